/*
 * Looks up a finished ticket by a three-part number and shows its totals, tenders and per-tech
 * tips. Staff can change the tip and send the change to the card terminal, the server or the local
 * bill store, then print adjusted receipts. onCreateView wires the views and keypad; a search runs
 * SearchTicketTask, and renderOldBill makes the result the shared summary and records oldTip,
 * oldCardPaymentFee and dataCapTransaction as the baseline for later checks. Tip edits pass
 * through enterTipTotal, setRemainingTip, renderTechReceipts and renderSummary. The adjust button
 * leads to DataCapTask, a server request or AdjustBillTask, while multi-card bills go through
 * adjustTip and PaxMultiCardTask. A successful single-card or bill adjustment ends in
 * showPrintDialog, PrintTask and renderNewView, which clears summary again; the inherited sync
 * flag and needToSubmit gate navigation throughout.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.FixTicketCustomerReceiptAdapter;
import com.telrolio.app.adapter.MulticardAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.adapter.TechBillAdapter;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * mDatabase, sync, showProcessing, hideProcessing, showDialog, showMessage, appendText,
 * removeText, registerShowKeyBoard and setButtonEffect are not declared here, so they come from
 * AbstractFragment or its ancestors.
 */
public class FragmentFixTicketAdjTip extends AbstractFragment {

    /**
     * Log tag, written only when PaxMultiCardTask skips a request whose uuid it has already sent.
     */
    private static final String TAG = "ADJTIP";

    /**
     * The row holding textPoint is shown only when the bill has a redeemed amount, and that amount
     * is written into textRedeemValue.
     */
    private TextView textPoint;
    private TextView textRedeemValue;

    private View dashline;
    private EditText editRemarks;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private TextView textGiftcardName;
    /**
     * listCardPaymentInfo shows per-card details whenever the bill has any multi-card
     * transactions. listCardPayment lists the cards only when there are more than one.
     * listGiftCardPayment lists the gift-card tenders.
     */
    ListView listCardPaymentInfo;
    ListView listCardPayment;
    ListView listGiftCardPayment;
    private ListView listGiftcard;

    private TextView receiptName;
    private TextView receiptDate;

    private TextView textGrandTotal;
    private TextView textExtraCharge;

    private TextView textTaxAndFeeName;
    private TextView textTaxAndFeeAmount;

    private TextView textConvenientFee;
    private TextView textConvenientFeeName;

    private TextView textCd;
    private TextView textCdName;

    private TextView textExtraChargeTaxName;
    private TextView textExtraChargeTax;

    private TextView textCardFeeName;
    private TextView textCardFee;

    private TextView textGiftCardSales;
    private TextView textDiscountSum;
    private TextView totalDue;
    private TextView textTipTotal;
    private TextView textTotalDueNew;

    /**
     * The ticket number is typed into three fields of four characters, three characters and the
     * remainder. The watchers in onCreateView move overflow from one field to the next, and the
     * concatenation of all three is the search key.
     */
    private EditText textTicketNo;
    private EditText textTicketNo2;
    private EditText textTicketNo3;

    /**
     * Hidden tip editor shown by btnAddTip; its watcher rewrites the text into a two-decimal
     * amount as digits are entered.
     */
    private EditText editTipTotal;
    private Button btnAddTip;
    private TextView lblTipName;

    private Button btnApplyTip;
    private TextView textCashRebateName;
    private TextView textCashRebate;
    private TextView textTotalPayment;
    private TextView textCash;
    private TextView textCreditCard;
    private TextView textGiftCard;
    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;
    private TextView textDebitCard;
    private TextView textCheck;
    private TextView textChange;

    /**
     * Built in renderOldBill for the loaded bill's customer receipts and cleared in renderNewView,
     * so it is null until the first ticket is found.
     */
    private FixTicketCustomerReceiptAdapter receiptAdapter;
    /**
     * Rebuilt by every renderTechReceipts call. renderSummary reads its count to decide whether
     * Add Tip is offered, so renderTechReceipts must run before renderSummary.
     */
    private TechBillAdapter techReceiptAdapter;

    /**
     * Root of the inflated layout, kept because the render methods look up further child views
     * from it after onCreateView returns.
     */
    private View view;
    /**
     * The bill currently on screen, or null when nothing is loaded. Handlers check it to decide
     * between confirming before navigation and navigating at once, and most render and adjust
     * methods dereference it without a check.
     */
    private Bill summary;
    /**
     * Static, so it is shared by every instance of this fragment. renderAdjust sets it to false,
     * and SearchTicketTask passes it and its negation to getBillByBillNo.
     */
    private static boolean isCancel;

    /**
     * Saves the bill's current tip through the bill model on a worker thread, then reports success
     * and offers printing. It runs when a bill needs no card-terminal call: after
     * verifyPayment2PrintMulti passes, or in the branch of adjustPayment that skips the card path.
     */
    private static class AdjustBillTask extends AsyncTask<Bill, Object, Bill> {

        /**
         * A weak reference lets the fragment be collected if it is destroyed while the task runs;
         * every callback re-reads it and does nothing when it is gone.
         */
        private WeakReference<FragmentFixTicketAdjTip> reference;

        AdjustBillTask(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
            this.reference = new WeakReference<FragmentFixTicketAdjTip>(fragmentFixTicketAdjTip);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... bills) {
            // The save is skipped if the fragment has been collected, but the bill is still
            // returned so onPostExecute receives the same object.
            if (reference.get() != null) {
                reference.get().mDatabase.getBillModel().adjustTip(bills[0]);
            }
            return bills[0];
        }

        @Override
        protected void onPostExecute(Bill bill) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            // onPostExecute runs on the UI thread. It touches views only when the fragment still
            // exists and passes its isSafe check; otherwise the saved tip stays in storage without
            // any message.
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                super.onPostExecute(bill);
                fragmentFixTicketAdjTip.hideProcessing();
                // The message is built as a plain TextView so it can be passed to showDialog as a
                // custom view with larger white text.
                TextView textView = new TextView(fragmentFixTicketAdjTip.getContext());
                textView.setText("The ticket has been Adjusted successfully !");
                textView.setPadding(10, 20, 10, 20);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(24f);
                // Dismissing the success dialog, by any means, opens the print-choice dialog. The
                // screen is therefore not cleared until printing is chosen or cancelled.
                fragmentFixTicketAdjTip.showDialog(null, textView, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showPrintDialog(fragmentFixTicketAdjTip);
                    }
                });
            }
        }
    }

    /**
     * Bound to the layout's btnPrintVoid view. renderAdjust hides it, so its print handler can
     * only run if some other path makes it visible again.
     */
    private Button btnPrintAdjust;

    private Button btnAdjustPayment;

    private boolean isRetailerPrinted;
    /**
     * Kept on the fragment so the MERCHANT, CUSTOMER and BOTH buttons and the CANCEL handler, all
     * created in the static showPrintDialog, can dismiss the same dialog.
     */
    private AlertDialog printDialog;
    private TextView lblInfoMsg;
    /**
     * Records uuids already sent to the PAX terminal. PaxMultiCardTask and DataCapTask return null
     * when the uuid is present, so the same request object cannot be processed twice.
     * adjustPayment and adjustTip assign a fresh uuid before each attempt, so a deliberate retry
     * still goes through.
     */
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Created at the end of onCreateView only when the station's gateway type is PAX. Both card
     * tasks use it only under the same gateway check.
     */
    private PAXProcessPayment paxProcessPayment;
    /**
     * The loaded bill's single card transaction, taken from the bill in renderOldBill. DataCapTask
     * replaces it with the terminal's response, and the adjust button checks its tran code and
     * status.
     */
    private DataCapTransactionDTO dataCapTransaction;


    /**
     * Prints the copies named in printType after the print-choice dialog closes: "C" for customer,
     * "R" for retailer, "RC" for both. It then clears the screen.
     */
    private static class PrintTask extends AsyncTask<Bill, Void, Bill> {

        private WeakReference<FragmentFixTicketAdjTip> reference;

        PrintTask(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
            this.reference = new WeakReference<FragmentFixTicketAdjTip>(fragmentFixTicketAdjTip);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }


        @Override
        protected Bill doInBackground(Bill... bills) {
            // Printing runs on the worker thread and is skipped when the fragment is gone or fails
            // its isSafe check.
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                // Printer Retailer and customer
                if (fragmentFixTicketAdjTip.printType.contains("C")) {
                    fragmentFixTicketAdjTip.printAdjustedCustomer();
                }
                if(fragmentFixTicketAdjTip.printType.contains("R")) {
                    fragmentFixTicketAdjTip.printAdjustedRetail();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bills) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                fragmentFixTicketAdjTip.hideProcessing(1000);
                // Clearing the screen after printing also resets printType, summary, oldTip and
                // needToSubmit for the next ticket.
                fragmentFixTicketAdjTip.renderNewView();
            }
        }
    }

    /**
     * True once a master or discount passcode has been accepted, or when the arguments carry
     * PassedByMaster=true. While true, Fix Service and Swap Tech skip the passcode prompt, and the
     * value is forwarded to those screens.
     */
    boolean isPassedByMaster = false;

    public Bill getSummary() {
        return summary;
    }

    /**
     * Restores the ticket fields each time the fragment starts. A stored "ticketNo" argument is
     * split into the three fields; otherwise the first two fields are prefilled from a generated
     * prefix.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            if (getArguments().get("ticketNo") != null) {
                String ticketNo = (String) getArguments().get("ticketNo");
                // Only a number of seven or more characters is applied, because setTicketNo cuts
                // fixed four- and three-character pieces and would throw on anything shorter. A
                // shorter value leaves the fields unchanged.
                if (ticketNo != null && ticketNo.length() >= 7) {
                    setTicketNo(ticketNo);
                }
            } else {
                // With arguments but no stored number, the fields are prefilled from the generated
                // prefix for this station's suffix index. For a seven-character prefix such as
                // 1234567, the first field gets 1234, the second 567, and focus moves to the
                // third. A prefix of any other length is ignored.
                String ticketNo =  mDatabase.getBillSequenceModel().
                        generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
                if(ticketNo.length() == 7) {
                    textTicketNo.setText(ticketNo.substring(0, 4));
                    textTicketNo2.setText(ticketNo.substring(4, 7));
                    textTicketNo3.requestFocus();
                }
            }
            // A PassedByMaster entry in the arguments carries an earlier passcode approval into
            // this screen.
            if (getArguments().get("PassedByMaster") != null) {
                isPassedByMaster = (Boolean) getArguments().get("PassedByMaster");
            }
        }
        else {
            // With no arguments at all, the same prefix prefill is applied.
            String ticketNo =  mDatabase.getBillSequenceModel().
                    generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
            if(ticketNo.length() == 7) {
                textTicketNo.setText(ticketNo.substring(0, 4));
                textTicketNo2.setText(ticketNo.substring(4, 7));
                textTicketNo3.requestFocus();
            }
        }
    }

    /**
     * Expects at least seven characters. For 12345678901, the fields become 1234, 567 and 8901.
     */
    private void setTicketNo(String ticketNo) {
        textTicketNo.setText(ticketNo.substring(0, 4));
        textTicketNo2.setText(ticketNo.substring(4, 7));
        textTicketNo3.setText(ticketNo.substring(7, ticketNo.length()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflates the layout, wires the ticket keypad, tip editor, navigation and adjust buttons,
        // and leaves the screen empty through renderAdjust before the first search.
        view = inflater.inflate(R.layout.fragment_fix_tip, container, false);
        textPoint = view.findViewById(R.id.textPoint);
        textRedeemValue = view.findViewById(R.id.textRedeemValue);
        textTicketNo = view.findViewById(R.id.textTicketNo);
        textTicketNo2 = view.findViewById(R.id.textTicketNo2);
        textTicketNo3 = view.findViewById(R.id.textTicketNo3);
        // The system keyboard is suppressed for the ticket fields; digits arrive through the
        // on-screen keypad buttons wired further down.
        textTicketNo.setShowSoftInputOnFocus(false);
        textTicketNo2.setShowSoftInputOnFocus(false);
        textTicketNo3.setShowSoftInputOnFocus(false);
        // Focusing any ticket field clears it, so re-entering a part starts from empty. The
        // overflow watchers rely on this when they move focus before writing the carried
        // character.
        textTicketNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    textTicketNo.getText().clear();
                }
            }
        });
        textTicketNo2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    textTicketNo2.getText().clear();
                }
            }
        });
        textTicketNo3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    textTicketNo3.getText().clear();
                }
            }
        });
        // Once the first field holds five characters, the fifth moves into the second field.
        textTicketNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing, bro
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For 12345, the first field is cut back to 1234, the second field gains focus
                // (and is cleared by its focus listener), and then receives 5. Setting the
                // shortened text re-enters this watcher with four characters, which does nothing.
                if(s.toString().length() == 5) {
                    textTicketNo.setText(s.toString().substring(0, 4));
                    // Focus must move before the carried character is written, because the focus
                    // listener clears the field and would otherwise erase it.
                    textTicketNo2.requestFocus();
                    textTicketNo2.setText(s.toString().substring(4, 5));
                    textTicketNo2.setSelection(textTicketNo2.getText().toString().length());
                }
            }
        });
        textTicketNo2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing, bro
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same overflow for the second field at four characters. For 5678, the second
                // field keeps 567 and the third receives 8 after gaining focus.
                if(s.toString().length() == 4) {
                    textTicketNo2.setText(s.toString().substring(0, 3));
                    textTicketNo3.requestFocus();
                    textTicketNo3.setText(s.toString().substring(3, 4));
                    textTicketNo3.setSelection(textTicketNo3.getText().toString().length());
                }
            }
        });
        textTicketNo3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Do nothing, bro
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the third part has three or more characters, the full number is stored in
                // the arguments. Screens opened with getArguments() receive it, and onStart can
                // refill the fields. For 1234, 567 and 890, the stored value is 1234567890.
                if(s.toString().length() >= 3) {
                    Bundle bundle = getArguments();
                    if(bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("ticketNo", textTicketNo.getText().toString() +
                            textTicketNo2.getText().toString() + textTicketNo3.getText().toString());
                    setArguments(bundle);
                }
            }
        });

        editRemarks = view.findViewById(R.id.editRemarks);
        textCreditCardName = view.findViewById(R.id.textCreditCardName);
        textDebitCardName = view.findViewById(R.id.textDebitCardName);
        textCheckName = view.findViewById(R.id.textCheckName);
        textGiftcardName = view.findViewById(R.id.textGiftcardName);

        listCardPaymentInfo = view.findViewById(R.id.listCardPaymentInfo);
        listCardPayment = view.findViewById(R.id.listCardPayment);
        listGiftCardPayment = view.findViewById(R.id.listGiftCardPayment);
        receiptName = view.findViewById(R.id.receiptName);
        receiptDate = view.findViewById(R.id.receiptDate);

        textGrandTotal = view.findViewById(R.id.textGrandTotal);
        textExtraCharge = view.findViewById(R.id.textExtraCharge);

        textTaxAndFeeName = view.findViewById(R.id.textTaxAndFeeName);
        textTaxAndFeeAmount = view.findViewById(R.id.textTaxAndFeeAmount);

        textConvenientFee = view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = view.findViewById(R.id.textConvenientFeeName);

        textCd = view.findViewById(R.id.textCd);
        textCdName = view.findViewById(R.id.textCdName);

        textExtraChargeTaxName = view.findViewById(R.id.textExtraChargeTaxName);
        textExtraChargeTax = view.findViewById(R.id.textExtraChargeTax);

        textCardFeeName = view.findViewById(R.id.textCardFeeName);
        textCardFee = view.findViewById(R.id.textCardFee);

        textGiftCardSales = view.findViewById(R.id.textGiftCardSales);
        listGiftcard = view.findViewById(R.id.listGiftcard);

        textDiscountSum = view.findViewById(R.id.textDiscountSum);
        totalDue = view.findViewById(R.id.textTotalDue);
        textTotalDueNew = view.findViewById(R.id.textTotalDueNew);

        textTipTotal = view.findViewById(R.id.textTipTotal);
        editTipTotal = view.findViewById(R.id.editTipTotal);
        // The tip editor also relies on the on-screen keypad rather than the system keyboard.
        editTipTotal.setShowSoftInputOnFocus(false);
        // Rewrites the tip text after each change so typed digits shift in from the right,
        // cash-register style.
        editTipTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() > 0) {
                    // A trailing point is removed at once. Setting the shorter text calls this
                    // watcher again, and the remaining text is then reformatted like any other
                    // entry. For 12., the text becomes 12, which is read as 12 cents.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editTipTotal.setText(editTipTotal.getText().toString().substring(0, s.toString().length() - 1));
                        editTipTotal.setSelection(editTipTotal.getText().toString().length());

                    } else {
                        // The watcher removes itself while it writes the formatted text, so its
                        // own setText does not call it again, and re-registers at the end.
                        editTipTotal.removeTextChangedListener(this);
                        // With no decimal point the number is taken as whole cents. For example,
                        // "7" becomes 7 cents. Exactly two decimal digits are taken as they stand.
                        long cents = Math.round(NumberUtil.parseDouble(s.toString()));
                        // The number of digits after the point sets the scale.
                        if(s.toString().contains(".")) {
                            String[] f = s.toString().split("\\.");
                            // One decimal digit appears after a deletion. For 1.2, the value is
                            // multiplied by 10 and gives 12 cents, shown as 0.12.
                            if(f[1].length() == 1) {
                                cents = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            // Three decimal digits appear after a digit is added to a two-decimal
                            // value. For 1.255, the value is multiplied by 1000 and gives 1255
                            // cents, shown as 12.55.
                            if(f[1].length() == 3) {
                                cents = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if(f[1].length() == 2) {
                                cents = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }
                        // The whole-cent count becomes a currency amount. The cursor is then put
                        // at the end of the formatted text so the next digit is appended.
                        double amount = (double) cents / 100;
                        editTipTotal.setText(FormatUtils.df2.format(amount));
                        editTipTotal.setSelection(FormatUtils.df2.format(amount).length());
                        editTipTotal.addTextChangedListener(this);
                    }
                }
            }
        });
        btnAddTip = view.findViewById(R.id.btnAddTip);
        lblTipName = view.findViewById(R.id.lblTipName);
        setButtonEffect(btnAddTip, R.color.color_green_bold);
        btnApplyTip = view.findViewById(R.id.btnApplyTip);
        setButtonEffect(btnApplyTip, R.color.color_green);
        textTipTotal = view.findViewById(R.id.textTipTotal);

        // Shows the tip editor and Apply button in place of the tip total. renderNewView hides
        // this button, and only renderSummary shows it, so the editor is reachable only while a
        // bill is loaded.
        btnAddTip.setOnClickListener(view1 -> {
            editTipTotal.setVisibility(View.VISIBLE);
            btnApplyTip.setVisibility(View.VISIBLE);
            textTipTotal.setVisibility(View.GONE);
            editTipTotal.requestFocus();
        });
        // Applies the entered tip to the loaded bill and redistributes it across techs. The editor
        // is hidden again whether or not anything was entered.
        btnApplyTip.setOnClickListener(view1 -> {
            if(!editTipTotal.getText().toString().isEmpty()) {
                enterTipTotal(NumberUtil.parseDouble(editTipTotal.getText().toString()));
                // With more than one card transaction, the tip must also be split across cards.
                // The multi-card dialog opens in tip-adjust mode, cannot be cancelled, and is
                // given this fragment.
                if(summary.getMultiTransactions().size() > 1) {
                    FragmentPaymentMultiCards fragmentPaymentMultiCards = new FragmentPaymentMultiCards();
                    fragmentPaymentMultiCards.setAdjustTip(true);
                    fragmentPaymentMultiCards.setCancelable(false);
                    fragmentPaymentMultiCards.setFragmentFixTicketAdjTip(this);
                    fragmentPaymentMultiCards.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentMultiCards.getClass().getSimpleName());
                }
            }
            editTipTotal.getText().clear();
            editTipTotal.setVisibility(View.GONE);
            btnApplyTip.setVisibility(View.GONE);
            textTipTotal.setVisibility(View.VISIBLE);
        });

        textCashRebateName = view.findViewById(R.id.textCashRebateName);
        textCashRebate = view.findViewById(R.id.textCashRebate);

        textTotalPayment = view.findViewById(R.id.textTotalPayment);
        textCash = view.findViewById(R.id.textCash);
        textCreditCard = view.findViewById(R.id.textCreditCard);
        textGiftCard = view.findViewById(R.id.textGiftCard);

        textOther = view.findViewById(R.id.textOther);
        textOtherPayment1 = view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = view.findViewById(R.id.textOtherPayment5);

        textDebitCard = view.findViewById(R.id.textDebitCard);
        textCheck = view.findViewById(R.id.textCheck);

        textChange = view.findViewById(R.id.textChange);

        TextView textRefund = view.findViewById(R.id.textRefund);
        TextView textRefundName = view.findViewById(R.id.textRefundName);

        // When the tip line is disabled in general settings, the rows holding the tip total and
        // the total due are hidden for the life of this view.
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (!generalSetting.getEnableTipLine()) {
            ((View) textTipTotal.getParent()).setVisibility(View.GONE);
            ((View) totalDue.getParent()).setVisibility(View.GONE);
        }

        dashline = view.findViewById(R.id.dashline);
        // Set event show keyboard for edit text field
        EditText editRemarks = view.findViewById(R.id.editRemarks);
        editRemarks.setShowSoftInputOnFocus(false);
        // Show keyboard screen
        registerShowKeyBoard(editRemarks, 720, 530, 1200, 350, 40, 40);

        Button btnSearch = view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_teal);
        // Button's on click action
        btnSearch.setOnClickListener(new BtnSearchOnClickListener(this));

        // The adjust button is shown here, but renderOldBill may hide it again for a bill from
        // another terminal or a voided PIN-debit sale.
        btnAdjustPayment = view.findViewById(R.id.btnAdjustPayment);
        btnAdjustPayment.setVisibility(View.VISIBLE);
        setButtonEffect(btnAdjustPayment, R.color.color_red);

        // Button print adjusted receipt
        btnPrintAdjust = view.findViewById(R.id.btnPrintVoid);
        // Made visible here, but renderAdjust at the end of onCreateView hides it again.
        btnPrintAdjust.setVisibility(View.VISIBLE);
        setButtonEffect(btnPrintAdjust);

        // Message line that renderOldBill fills when the sale cannot be adjusted.
        lblInfoMsg = (TextView) view.findViewById(R.id.lblInfoMsg);

        final Button btnFixTicket = view.findViewById(R.id.btnFixTicket);
        setButtonEffect(btnFixTicket, R.color.color_green);
        // Button's on click action
        btnFixTicket.setOnClickListener(view1 -> {
            // Navigation to Fix Service needs a passcode when the S_FIX_SERVICE permission check
            // is on and no passcode has yet been accepted. Otherwise it proceeds directly, subject
            // to the sync and needToSubmit checks.
            if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_SERVICE") && !isPassedByMaster) {
                // The passcode prompt is built from the shared input-dialog layout and styled here
                // for numeric, hidden entry.
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Passcode Requirement");
                alert.setView(viewInflated);
                TextView tv = (TextView) viewInflated.findViewById(R.id.textView1);
                tv.setText("Enter Passcode:");
                final String discountPassCode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText editTextDialogUserInput = (EditText) viewInflated.findViewById(R.id.editTextDialogUserInput);
                editTextDialogUserInput.setHint("");
                editTextDialogUserInput.setTextSize(30);
                editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editTextDialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // Entry is limited to five characters.
                editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView textViewErrorMessage = viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);
                // The positive button gets an empty listener here. A real one is attached after
                // show(), so the dialog stays open on a wrong passcode instead of closing
                // automatically.
                alert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg),
                                (dialog, which) -> {
                                })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel hides the keyboard, closes the prompt and releases the shared
                            // sync flag.
                            hideSoftKeyboard(editTextDialogUserInput);
                            dialog.cancel();
                            sync.set(false); // Unlock current event
                        });
                final AlertDialog dialog = alert.create();
                if (editTextDialogUserInput.getText().length() > 0) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                dialog.show();
                // The button only exists after show(). Replacing its click listener takes over the
                // default dismiss, so the dialog closes only where the handler calls dismiss().
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(view2 -> {
                    String userInput = editTextDialogUserInput.getText().toString();
                    // The master passcode from ConfigUtil and the promotion discount passcode are
                    // accepted; the discount passcode is compared without regard to case. Only
                    // this branch sets isPassedByMaster.
                    if ( (ConfigUtil.MASTER_PASS.equals(userInput)) || (userInput.equalsIgnoreCase(discountPassCode)) ) {
                        isPassedByMaster = true;
                        hideSoftKeyboard(editTextDialogUserInput);

                        // Nothing happens while another event holds sync. Pending multi-card
                        // adjustments, marked by needToSubmit, block leaving the screen until they
                        // are submitted.
                        if (!sync.get()) {
                            if(needToSubmit) {
                                showDialog("Warning", "Please Submit Adjustment.");
                                return;
                            }
                            // With a bill loaded, leaving needs a YES/NO confirmation and sync is
                            // held until it is answered. With nothing loaded, the screen switches
                            // at once.
                            if (summary != null) {
                                sync.set(true);
                                new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to go to Fix Service ?").setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("YES",
                                                (dialog3, which) -> {
                                                    sync.set(false);
                                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    if (fragmentManager == null) {
                                                        return;
                                                    }
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    Fragment fragment = new FragmentFixTicket();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                                                    // The current arguments, which may already hold
                                                    // ticketNo, are reused and extended with
                                                    // PassedByMaster so the next screen can skip its own
                                                    // prompt.
                                                    Bundle bundle = getArguments();
                                                    if (bundle == null) {
                                                        bundle = new Bundle();
                                                    }
                                                    bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                                    fragment.setArguments(bundle);
                                                    fragmentTransaction.commit();
                                                }).setNegativeButton("NO",
                                        (dialog3, which) -> {
                                            sync.set(false);
                                        }).show();
                            } else {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) {
                                    return;
                                }
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                Fragment fragment = new FragmentFixTicket();
                                fragmentTransaction.replace(R.id.fragment_container, fragment);
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                fragment.setArguments(bundle);
                                fragmentTransaction.commit();
                            }
                        }
                        dialog.dismiss();
                    } else {
                        // Otherwise the input is matched against staff passcodes. Only staff
                        // assigned to S_FIX_SERVICE who are active and have a passcode are
                        // checked, case-insensitively. A match here does not set isPassedByMaster,
                        // so false is forwarded.
                        boolean isFound = false;
                        for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),
                                "S_FIX_SERVICE") ) {
                            if (permissionAccess.getAssign() &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(userInput)) {
                                isFound = true;

                                hideSoftKeyboard(editTextDialogUserInput);

                                if (!sync.get()) {
                                    if(needToSubmit) {
                                        showDialog("Warning", "Please Submit Adjustment.");
                                        return;
                                    }
                                    if (summary != null) {
                                        sync.set(true);
                                        new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                                .setMessage("Do you want to go to Fix Service ?").setCancelable(false)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton("YES",
                                                        (dialog3, which) -> {
                                                            sync.set(false);
                                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                            if (fragmentManager == null) {
                                                                return;
                                                            }
                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                            Fragment fragment = new FragmentFixTicket();
                                                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                                                            Bundle bundle = getArguments();
                                                            if (bundle == null) {
                                                                bundle = new Bundle();
                                                            }
                                                            bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                                            fragment.setArguments(bundle);
                                                            fragmentTransaction.commit();
                                                        }).setNegativeButton("NO",
                                                (dialog3, which) -> {
                                                    sync.set(false);
                                                }).show();
                                    } else {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        if (fragmentManager == null) {
                                            return;
                                        }
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Fragment fragment = new FragmentFixTicket();
                                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                                        Bundle bundle = getArguments();
                                        if (bundle == null) {
                                            bundle = new Bundle();
                                        }
                                        bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.commit();
                                    }
                                }
                                // The first matching staff member ends the search and closes the
                                // prompt.
                                dialog.dismiss();
                                break;
                            }
                        }
                        // The prompt stays open with an error line so another passcode can be
                        // tried.
                        if (!isFound) {
                            textViewErrorMessage.setText("Incorrect passcode");
                        }
                    }
                    // Runs after every OK press, matched or not, and releases the shared flag.
                    sync.set(false); // Unlock current event
                });

            } else {
                // Without a passcode requirement, the same sync, needToSubmit and confirmation
                // rules apply. The arguments are passed on unchanged, without adding
                // PassedByMaster.
                if (!sync.get()) {
                    if(needToSubmit) {
                        showDialog("Warning", "Please Submit Adjustment.");
                        return;
                    }
                    if (summary != null) {
                        sync.set(true);
                        new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                .setMessage("Do you want to go to Fix Service ?").setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES",
                                        (dialog, which) -> {
                                            sync.set(false);
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            if (fragmentManager == null) {
                                                return;
                                            }
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            Fragment fragment = new FragmentFixTicket();
                                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                                            fragment.setArguments(getArguments());
                                            fragmentTransaction.commit();

                                        }).setNegativeButton("NO",
                                (dialog2, which) -> {
                                    sync.set(false);
                                }).show();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager == null) {
                            return;
                        }
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new FragmentFixTicket();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragment.setArguments(getArguments());
                        fragmentTransaction.commit();
                    }
                }
            }
        });

        final Button btnSearchTicket = view.findViewById(R.id.btnSearchTicket);
        setButtonEffect(btnSearchTicket, R.color.color_green);
        // Button's on click action
        btnSearchTicket.setOnClickListener(v -> {
            // Leaving for Search Ticket follows the same rules: it is ignored while sync is held,
            // blocked by pending multi-card adjustments, and confirmed first when a bill is
            // loaded.
            if (!sync.get()) {
                if(needToSubmit) {
                    showDialog("Warning", "Please Submit Adjustment.");
                    return;
                }
                if (summary != null) {
                    sync.set(true);
                    new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                            .setMessage("Do you want to go to Search Ticket ?").setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES",
                                    (dialog, which) -> {
                                        sync.set(false);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        if (fragmentManager == null) {
                                            return;
                                        }
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Fragment fragment = new FragmentSearchTicket();
                                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                                        // The arguments, including any stored ticketNo, go to the
                                        // search screen.
                                        fragment.setArguments(getArguments());
                                        fragmentTransaction.commit();
                                    }).setNegativeButton("NO",
                            (dialog, which) -> {
                                sync.set(false);
                            }).show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = new FragmentSearchTicket();
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragment.setArguments(getArguments());
                    fragmentTransaction.commit();
                }
            }
        });
        // Swap Tech
        final Button btnSwapTech = view.findViewById(R.id.btnSwapTech);
        setButtonEffect(btnSwapTech, R.color.color_green);
        // Button's on click action
        btnSwapTech.setOnClickListener(v -> {
            // Swap Tech uses the same passcode pattern as Fix Service, checked against S_FIX_TECH
            // and leading to FragmentFixTicketSwapTech.
            if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_TECH") && !isPassedByMaster) {
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Passcode Requirement");
                alert.setView(viewInflated);
                TextView tv = (TextView) viewInflated.findViewById(R.id.textView1);
                tv.setText("Enter Passcode:");
                final String discountPassCode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText editTextDialogUserInput = (EditText) viewInflated.findViewById(R.id.editTextDialogUserInput);
                editTextDialogUserInput.setHint("");
                editTextDialogUserInput.setTextSize(30);
                editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editTextDialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView textViewErrorMessage = viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);
                alert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg),
                                (dialog, which) -> {
                                })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            hideSoftKeyboard(editTextDialogUserInput);
                            dialog.cancel();
                            sync.set(false); // Unlock current event
                        });
                final AlertDialog dialog = alert.create();
                if (editTextDialogUserInput.getText().length() > 0) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                dialog.show();
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(view2 -> {
                    String userInput = editTextDialogUserInput.getText().toString();
                    // Master or discount passcode: records the approval in isPassedByMaster and
                    // forwards it.
                    if ( (ConfigUtil.MASTER_PASS.equals(userInput)) || (userInput.equalsIgnoreCase(discountPassCode)) ) {
                        isPassedByMaster = true;
                        hideSoftKeyboard(editTextDialogUserInput);

                        if (!sync.get()) {
                            if(needToSubmit) {
                                showDialog("Warning", "Please Submit Adjustment.");
                                return;
                            }
                            if (summary != null) {
                                sync.set(true);
                                new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to go to Fix Tech ?").setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("YES",
                                                (dialog3, which) -> {
                                                    sync.set(false);
                                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                    if (fragmentManager == null) {
                                                        return;
                                                    }
                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    Fragment fragment = new FragmentFixTicketSwapTech();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                                                    Bundle bundle = getArguments();
                                                    if (bundle == null) {
                                                        bundle = new Bundle();
                                                    }
                                                    bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                                    fragment.setArguments(bundle);
                                                    fragmentTransaction.commit();
                                                }).setNegativeButton("NO",
                                        (dialog3, which) -> {
                                            sync.set(false);
                                        }).show();
                            } else {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) {
                                    return;
                                }
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                Fragment fragment = new FragmentFixTicketSwapTech();
                                fragmentTransaction.replace(R.id.fragment_container, fragment);
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                fragment.setArguments(bundle);
                                fragmentTransaction.commit();
                            }
                        }
                        dialog.dismiss();
                    } else {
                        // Staff passcodes are checked against S_FIX_TECH assignments. A match
                        // navigates but leaves isPassedByMaster unchanged.
                        boolean isFound = false;
                        for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),
                                "S_FIX_TECH") ) {
                            if (permissionAccess.getAssign() &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(userInput)) {
                                isFound = true;

                                hideSoftKeyboard(editTextDialogUserInput);

                                if (!sync.get()) {
                                    if(needToSubmit) {
                                        showDialog("Warning", "Please Submit Adjustment.");
                                        return;
                                    }
                                    if (summary != null) {
                                        sync.set(true);
                                        new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                                .setMessage("Do you want to go to Fix Tech ?").setCancelable(false)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton("YES",
                                                        (dialog3, which) -> {
                                                            sync.set(false);
                                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                            if (fragmentManager == null) {
                                                                return;
                                                            }
                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                            Fragment fragment = new FragmentFixTicketSwapTech();
                                                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                                                            Bundle bundle = getArguments();
                                                            if (bundle == null) {
                                                                bundle = new Bundle();
                                                            }
                                                            bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                                            fragment.setArguments(bundle);
                                                            fragmentTransaction.commit();

                                                        }).setNegativeButton("NO",
                                                (dialog3, which) -> {
                                                    sync.set(false);
                                                }).show();
                                    } else {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        if (fragmentManager == null) {
                                            return;
                                        }
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Fragment fragment = new FragmentFixTicketSwapTech();
                                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                                        Bundle bundle = getArguments();
                                        if (bundle == null) {
                                            bundle = new Bundle();
                                        }
                                        bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.commit();
                                    }
                                }
                                dialog.dismiss();
                                break;
                            }
                        }
                        if (!isFound) {
                            textViewErrorMessage.setText("Incorrect passcode");
                        }
                    }
                    sync.set(false); // Unlock current event
                });

            } else {
                // No passcode required: navigates under the usual sync and needToSubmit rules and
                // forwards the arguments unchanged.
                if (!sync.get()) {
                    if(needToSubmit) {
                        showDialog("Warning", "Please Submit Adjustment.");
                        return;
                    }
                    if (summary != null) {
                        sync.set(true);
                        new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                                .setMessage("Do you want to go to Fix Tech ?").setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES",
                                        (dialog, which) -> {
                                            sync.set(false);
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            if (fragmentManager == null) {
                                                return;
                                            }
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            Fragment fragment = new FragmentFixTicketSwapTech();
                                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                                            fragment.setArguments(getArguments());
                                            fragmentTransaction.commit();

                                        }).setNegativeButton("NO",
                                (dialog, which) -> {
                                    sync.set(false);
                                }).show();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager == null) {
                            return;
                        }
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment fragment = new FragmentFixTicketSwapTech();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragment.setArguments(getArguments());
                        fragmentTransaction.commit();
                    }
                }
            }
        });

        // The Adjust Tip mode button is only drawn in its selected state; no click handler is
        // attached here.
        Button btnAdjustTip = view.findViewById(R.id.btnAdjustTip);
        btnAdjustTip.setSelected(true);
        // Checks run in order: a bill must be loaded, tech tips must add up to the bill tip, and
        // the tip must differ from the loaded value. Only then is a card or bill adjustment
        // started.
        btnAdjustPayment.setOnClickListener(v -> {
            // Prevent in case of nothing to show
            if (summary == null) {
                return;
            }
            // Validate tip to display message
            if(notMatchTips()) {
                showDialog("Verify Adjustment", "Please correct Tech Tipping.");
                return;
            }
            if(tipNotChange()) {
                showDialog("Verify Adjustment", "Please input New Tip Amount.");
                return;
            }
            // With a single card transaction on the bill, anything other than an approved Void
            // goes through the confirmed card adjustment. For example, an approved Sale or a
            // declined Void leads to adjustPayment, while an approved Void falls through to the
            // payment check below.
            if (summary != null && dataCapTransaction != null) {
                if (!dataCapTransaction.getTranCode().equals(EMVTransactionType.Void.name())
                        || !dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {

                    new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                            .setMessage("Are you sure to ADJUST this payment ?").setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES",
                                    (dialog, which) -> {
                                        adjustPayment();
                                    }).setNegativeButton("NO", null).show();

                    return;
                }
            }
            // Without a single card transaction, or when it is an approved Void, the tip is saved
            // to the bill only if recorded payments cover due plus tip. Otherwise nothing happens
            // and no message is shown.
            if(verifyPayment2PrintMulti()) {
                new FragmentFixTicketAdjTip.AdjustBillTask(FragmentFixTicketAdjTip.this).execute(summary);
            }

        });
        // Prints the customer copy directly from the click handler after confirmation, without
        // PrintTask.
        btnPrintAdjust.setOnClickListener(view -> {
            if (summary != null) {
                new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                        .setMessage("Are you sure to PRINT this adjusted ticket ?").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES",
                                (dialog, which) -> {
                                    printAdjustedCustomer();
                                }).setNegativeButton("NO", null).show();
            }
        });
        final Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // Button's on click action
        btnMainScreen.setOnClickListener(v -> {
            // Returning to the main screen is blocked while multi-card adjustments are pending
            // submission.
            if(needToSubmit) {
                showDialog("Warning", "Please Submit Adjustment.");
                return;
            }

            // Both choices of the confirmation release sync before closing. Only the confirming
            // choice returns to the main screen.
            final Dialog dialog = new Dialog(getContext());
            // Confirm back to main screen
            showConfirmDialog(dialog, getContext().getString(R.string.confirm),
                    getContext().getString(R.string.msg_back_main_screen),
                    dialog1 -> {
                        sync.set(false);
                        dialog.dismiss();
                        // Back to main screen
                        backMainScreen();
                    }, v1 -> {
                        sync.set(false);
                        dialog.dismiss();
                    });
        });

        Button btnPoint = view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint, R.color.color_light_gray);
        // Button's on click action
        btnPoint.setOnClickListener(v -> {

        });

        Button btn0 = view.findViewById(R.id.btn0);
        setButtonEffect(btn0, R.color.color_light_gray);
        // Button 0's on click action
        btn0.setOnClickListener(view -> appendText("0"));

        // The view with this id serves as a digit key on the ticket keypad.
        Button btnUnselectTech = view.findViewById(R.id.btnUnselectTech);
        setButtonEffect(btnUnselectTech, R.color.color_light_gray);
        // Button 1's on click action
        btnUnselectTech.setOnClickListener(view -> appendText("1"));

        Button btnEditCust = view.findViewById(R.id.btnEditCust);
        setButtonEffect(btnEditCust, R.color.color_light_gray);
        // Button 2's on click action
        btnEditCust.setOnClickListener(view -> appendText("2"));

        Button btnAssignMore = view.findViewById(R.id.btnAssignMore);
        setButtonEffect(btnAssignMore, R.color.color_light_gray);
        // Button 3's on click action
        btnAssignMore.setOnClickListener(view -> appendText("3"));

        Button btn4 = view.findViewById(R.id.btn4);
        setButtonEffect(btn4, R.color.color_light_gray);
        // Button 4's on click action
        btn4.setOnClickListener(view -> appendText("4"));

        Button btn5 = view.findViewById(R.id.btn5);
        setButtonEffect(btn5, R.color.color_light_gray);
        // Button 5's on click action
        btn5.setOnClickListener(view -> appendText("5"));

        Button btn6 = view.findViewById(R.id.btn6);
        setButtonEffect(btn6, R.color.color_light_gray);
        // Button 6's on click action
        btn6.setOnClickListener(view -> appendText("6"));

        Button btn7 = view.findViewById(R.id.btn7);
        setButtonEffect(btn7, R.color.color_light_gray);
        // Button 7's on click action
        btn7.setOnClickListener(view -> appendText("7"));

        Button btn8 = view.findViewById(R.id.btn8);
        setButtonEffect(btn8, R.color.color_light_gray);
        // Button 8's on click action
        btn8.setOnClickListener(view -> appendText("8"));

        Button btn9 = view.findViewById(R.id.btn9);
        setButtonEffect(btn9, R.color.color_light_gray);
        // Button 9's on click action
        btn9.setOnClickListener(view -> appendText("9"));

        // This key clears all three ticket fields at once.
        Button btnTab = view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        // Button Tab's on click action
        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textTicketNo.getText().clear();
                textTicketNo2.getText().clear();
                textTicketNo3.getText().clear();
            }
        });

        Button btnDelete = view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        // Button Delete's on click action
        btnDelete.setOnClickListener(view -> removeText());

        // Enter starts the same search as the Search button.
        Button btnEnter = view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter, R.color.color_green);
        // Button Enter's on click action
        btnEnter.setOnClickListener(new BtnSearchOnClickListener(this));


        // Puts the screen into its empty state, with no bill, adjust mode and all rows hidden,
        // before any search.
        renderAdjust();

        // The terminal link object is created only for PAX gateways. Other gateways send requests
        // through the datacap model instead.
        if (mDatabase.getStation().getGatewayType() != null
                && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            paxProcessPayment = new PAXProcessPayment("",getContext(), SettingINI.getCommSetting(getContext()));
        }

        return view;
    }

    /**
     * Check whether the tip is unchanged
     */
    private boolean tipNotChange() {
        // Compares whole cents, so rounding noise does not count as a change. A current tip of
        // 5.004 against a loaded 5.00 gives 500 on both sides and counts as unchanged.
        return Math.round(summary.getTip() * 100) == Math.round(oldTip * 100);
    }

    /**
     * Check whether the tech tips don't add up to the total tip
     */
    private boolean notMatchTips() {
        // Subtracts every tech's tip from the bill tip and compares the remainder in cents. A
        // 10.00 tip split as 6.00 and 3.99 leaves 0.01, which is 1 cent, so the check reports a
        // mismatch.
        double tip = summary.getTip();

        for (TechBill techBill : summary.getTechBills()) {
            tip -= techBill.getTip();
        }

        return Math.round(tip * 100) != 0;
    }

    /**
     * Sets the bill tip, lets setRemainingTip hand any remainder to the one tech without an
     * entered tip, then redraws techs before totals, as renderSummary needs the rebuilt tech
     * adapter.
     */
    public void enterTipTotal(double tipTotal) {
        summary.setTip(tipTotal);
        setRemainingTip();
        renderTechReceipts();
        renderSummary();
    }

    /**
     * Techs whose tip was typed in are flagged isEnterTip. When all but one tech are flagged, the
     * unflagged one receives whatever is left of the bill tip.
     */
    public void setRemainingTip() {
        double tip = summary.getTip();
        TechBill nonEnterTipTechBill = null;
        int nTechEnterTip = 0;
        for (TechBill techBill : summary.getTechBills()) {
            if (techBill.isEnterTip()) {
                tip -= techBill.getTip();
                nTechEnterTip++;
            } else {
                nonEnterTipTechBill = techBill;
            }
        }

        // For a 20.00 tip with A entered at 8.00, B at 5.00 and C unflagged, C gets 7.00. With two
        // unflagged techs nothing is assigned. A bill with one tech and no entries gives that tech
        // the whole tip.
        if (nonEnterTipTechBill != null && nTechEnterTip == (summary.getTechBills().size() - 1)) {
            nonEnterTipTechBill.setTip(tip);
            nTechEnterTip++;
        }
        // Once every tech has a value, all flags are cleared so the next manual entry starts a
        // fresh split.
        if (nTechEnterTip == summary.getTechBills().size()) {
            for (TechBill techBill : summary.getTechBills()) {
                techBill.setEnterTip(false);
            }
        }
    }

    /**
     * Resets the static cancel flag, then shows the adjust button and hides the print button
     * before clearing the view.
     */
    private void renderAdjust() {
        setCancel(false);
        btnAdjustPayment.setVisibility(View.VISIBLE);
        btnPrintAdjust.setVisibility(View.GONE);
        renderNewView();
    }

    /**
     * Print Receipt
     */
    private void printAdjustedRetail() {
        // Prints the loaded bill with print type ADJUSTED, labelled with the retailer-copy string.
        printReceipt("ADJUSTED", getContext().getString(R.string.retailer_copy));
    }

    /**
     * Same as printAdjustedRetail, but labelled with the customer-copy string.
     */
    private void printAdjustedCustomer() {
        printReceipt("ADJUSTED", getContext().getString(R.string.customer_copy));
    }


    /**
     * Sends a tip adjustment for the single card transaction of the loaded bill. It needs a
     * non-null dataCapTransaction; the adjust button calls it only then.
     */
    private void adjustPayment() {
        // The card path is taken when the gateway is unset, is PAX, or the bill number's third
        // character is not 9. The opposite case, a non-PAX gateway with 9 in that position, is the
        // one that shows layoutOffline in renderOldBill and saves the bill through AdjustBillTask.
        if (mDatabase.getStation().getGatewayType() == null || mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)
                || summary.getBillNo().charAt(2) != '9') {
            // This is the same object as dataCapTransaction, not a copy, so every setter below
            // also changes the transaction held by the fragment.
            DataCapTransactionDTO dataCapTransactionDTO = dataCapTransaction;
            // A fresh uuid per attempt means the duplicate guard in DataCapTask does not block a
            // retry of the same bill.
            dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
            dataCapTransactionDTO.setBillNo(summary.getBillNo());
            dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
            dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Adjust.name());
            dataCapTransactionDTO.setPinDebit(summary.getDataCapTransaction().isPinDebit());

            // The remarks typed on screen travel with the adjustment request.
            dataCapTransactionDTO.setRemarks(editRemarks.getText().toString());
            dataCapTransactionDTO.setRefNo(summary.getDataCapTransaction().getRefNo());
            dataCapTransactionDTO.setAcctType(summary.getDataCapTransaction().getAcctType());
            dataCapTransactionDTO.setSequenceNo(summary.getDataCapTransaction().getSequenceNo());
            dataCapTransactionDTO.setVoidBefore(false);
            dataCapTransactionDTO.setLocalPathSign(summary.getDataCapTransaction().getLocalPathSign());
            dataCapTransactionDTO.setUrlPathSign(summary.getDataCapTransaction().getUrlPathSign());
            dataCapTransactionDTO.setNameOnCard(summary.getDataCapTransaction().getNameOnCard());
            dataCapTransactionDTO.setConvenientFee(summary.getDataCapTransaction().getConvenientFee());
            dataCapTransactionDTO.setCd(summary.getDataCapTransaction().getCd());
            dataCapTransactionDTO.setWaive(summary.getDataCapTransaction().isWaive());

            // The purchase stays as recorded; only the gratuity, both gratuity fields, changes to
            // the bill's new tip, and the bill's cash-back amount is attached.
            double purchase = dataCapTransaction.getPurchase();
            double tip = summary.getTip();
            dataCapTransactionDTO.setPurchase(purchase);
            dataCapTransactionDTO.setCashBack(summary.getCashBack());
            dataCapTransactionDTO.setGratuity(tip);
            dataCapTransactionDTO.setGratuityFromBill(tip);
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Adjust.name());

            if(dataCapTransactionDTO.getPurchase() <= 0) {
                dataCapTransactionDTO.setGratuity(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase() - dataCapTransaction.getPurchase());
                dataCapTransactionDTO.setPurchase(dataCapTransaction.getPurchase());
            }

            dataCapTransactionDTO.setFeePurchase(dataCapTransaction.getFeePurchase());
            dataCapTransactionDTO.setFeeTip(dataCapTransaction.getFeeTip());

            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            Gson gson = new Gson();
            // Card fees are recalculated only when both card payment fees and adjust-tip fees are
            // enabled. The rate, fixed-rate and range options and the fee ranges are copied from
            // general settings before the calculation.
            if(generalSetting.getApplyCardPaymentFee() && generalSetting.getApplyAdjustTipFee()) {

                dataCapTransactionDTO.setApplyCardPaymentFee(true);
                dataCapTransactionDTO.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
                dataCapTransactionDTO.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());

                dataCapTransactionDTO.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                dataCapTransactionDTO.setApplyTipFee(generalSetting.getApplyTipFee());
                summary.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                // Fee ranges are stored as JSON text in settings and parsed into FeeRange objects
                // with Gson.
                if(generalSetting.getFeeRangesData() != null) {
                    dataCapTransactionDTO.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                    }.getType()));
                }

                dataCapTransactionDTO.setFeeForTipAndPurchase();
                if(dataCapTransaction.getFeePurchase().doubleValue() != dataCapTransactionDTO.getFeePurchase().doubleValue()) {
                    dataCapTransactionDTO.setFeeTip(FormatUtils.round((dataCapTransactionDTO.getFeePurchase() - dataCapTransaction.getFeePurchase()), 2));
                    dataCapTransactionDTO.setFeePurchase(dataCapTransaction.getFeePurchase());
                }

                // The bill's card fee becomes the request's purchase fee plus tip fee.
                summary.setCardPaymentFee(dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getFeeTip());
            }
            // The request goes to the local terminal only when the station has a terminal id and
            // either a USB link, or a TCP link with a pin-pad IP address. Any missing value sends
            // it to the server instead.
            if (mDatabase.getStation().getCommType() == null || mDatabase.getStation().getCommType().trim().length() <= 0
                    || mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0
                    || (!mDatabase.getStation().getCommType().equals("USB")
                    && (!mDatabase.getStation().getCommType().equals("TCP")
                    || mDatabase.getStation().getPinPadIpAddress() == null
                    || mDatabase.getStation().getPinPadIpAddress().length() <= 0))) {
            /* Send request to server */
                summary.setDataCapTransaction(dataCapTransactionDTO);
                // The request is attached to the bill and submitted through the datacap model with
                // the station's POS id. No DataCapTask runs, so the screen is not updated or
                // printed here.
                mDatabase.getDatacapModel().requestAdjust(summary, mDatabase.getStation().getPosId());
            } else {
                // Terminal path: DataCapTask processes the request on a worker thread and updates
                // the bill and screen when it returns.
                new FragmentFixTicketAdjTip.DataCapTask(this).execute(dataCapTransactionDTO);
            }
        } else {
            // The bill is stamped with this station's suffix index before it is saved without a
            // card call.
            summary.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            new FragmentFixTicketAdjTip.AdjustBillTask(this).execute(summary);
        }
    }

    /**
     * When the multi-card flow finishes with a changed tip, navigation is blocked until the
     * adjustment is submitted. renderOldBill and renderNewView clear the flag.
     */
    public void finishMulticard() {
        if(!tipNotChange()) {
            needToSubmit = true;
        }
    }

    private boolean verifyPayment2PrintMulti() {
        // Compares cents of total payment against due plus tip. For a payment of 50.00, due of
        // 45.00 and tip of 5.00, 5000 is at least 5000 and passes; a 6.00 tip gives 5100 and
        // fails.
        return Math.round(summary.getTotalPayment() * 100) >= Math.round((summary.getTotalDue() + summary.getTip()) * 100);
    }

    /**
     * Set by finishMulticard and cleared when a bill is loaded or the screen is reset. While true,
     * the navigation buttons show a warning instead of leaving.
     */
    private boolean needToSubmit = false;
    /**
     * Prepares one card's share of a multi-card tip adjustment, with the purchase and tip amounts
     * given by the caller, then runs PaxMultiCardTask. The adapter is handed through so the
     * multi-card dialog can be refreshed afterwards.
     */
    public void adjustTip(DataCapTransactionDTO dataCapTransactionDTO, double payment, double tip, MulticardAdapter multicardAdapter) {
        // The card's current fees are captured first, because setFeeForTipAndPurchase overwrites
        // them and the difference is needed below.
        double feePurchase = dataCapTransactionDTO.getFeePurchase();
        double feeTip = dataCapTransactionDTO.getFeeTip();
        // A new uuid per card request keeps the duplicate guard in PaxMultiCardTask from blocking
        // a retry.
        dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
        dataCapTransactionDTO.setBillNo(summary.getBillNo());
        dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
        dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
        dataCapTransactionDTO.setPurchase(payment);
        dataCapTransactionDTO.setGratuity(tip);
        dataCapTransactionDTO.setGratuityFromBill(tip);
        dataCapTransactionDTO.setTranCode(EMVTransactionType.Adjust.name());
        dataCapTransactionDTO.setAcctType(dataCapTransactionDTO.getAcctType());
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        Gson gson = new Gson();
        // Fees are recalculated only when card payment fees and adjust-tip fees are both enabled,
        // using the rate, range and fixed-rate options from general settings.
        if(generalSetting.getApplyCardPaymentFee() && generalSetting.getApplyAdjustTipFee()) {
            dataCapTransactionDTO.setApplyCardPaymentFee(true);
            dataCapTransactionDTO.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
            dataCapTransactionDTO.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
        
            dataCapTransactionDTO.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            dataCapTransactionDTO.setApplyTipFee(generalSetting.getApplyTipFee());
            summary.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            if(generalSetting.getFeeRangesData() != null) {
                dataCapTransactionDTO.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            }

            dataCapTransactionDTO.setFeeForTipAndPurchase();
            // When the recalculated purchase fee differs from the captured one, the increase is
            // booked as tip fee and the purchase fee is restored. With 1.50 captured and 1.80
            // recalculated, the tip fee becomes 0.30 and the purchase fee stays 1.50.
            if(feePurchase != dataCapTransactionDTO.getFeePurchase()) {
                dataCapTransactionDTO.setFeeTip(FormatUtils.round((dataCapTransactionDTO.getFeePurchase() - feePurchase), 2));
                dataCapTransactionDTO.setFeePurchase(feePurchase);
            }

            // The bill's card fee is shifted by this card's fee change only. A bill fee of 3.00
            // with this card going from 1.00 plus 0.20 to 1.00 plus 0.50 becomes 3.30.
            summary.setCardPaymentFee( summary.getCardPaymentFee() + dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getFeeTip() - feePurchase - feeTip);
        }
        new FragmentFixTicketAdjTip.PaxMultiCardTask(this, multicardAdapter).execute(dataCapTransactionDTO);
    }

    public void evenTipByTech() {
        // Splits the tip in whole cents across techs. 10.00 across three techs gives 333 cents
        // each, and the leftover 1 cent makes the first tech's tip 3.34.
        long totalTip = Math.round(summary.getTip() * 100);
        // Needs at least one tech bill; with none, the long division throws ArithmeticException.
        long tipPerTech = totalTip / summary.getTechBills().size();
        for (TechBill techBill : summary.getTechBills()) {
            techBill.setTip(tipPerTech / 100.0);
            totalTip -= tipPerTech;
        }
        // Leftover cents go to the first tech
        if (totalTip > 0) {
            TechBill techBill = summary.getTechBills().get(0);
            techBill.setTip(techBill.getTip() + totalTip / 100.0);
        }
        // Clearing the entered flags makes the even split the baseline for setRemainingTip.
        for (TechBill techBill : summary.getTechBills()) {
            techBill.setEnterTip(false);
        }
        renderTechReceipts();
    }

    /**
     * Splits the tip in proportion to each tech's subtotal, rounded to cents. A 10.00 tip over
     * subtotals of 30 and 70 gives 3.00 and 7.00.
     */
    public void evenTipByAmount() {
        long totalTip = Math.round(summary.getTip() * 100);
        for (TechBill techBill : summary.getTechBills()) {
            long techTip = 0;
            // With a zero bill subtotal, every share is zero, and the whole tip later goes to the
            // first tech as remainder.
            if (summary.getSubTotal() != 0) {
                techTip = Math.round(techBill.getSubTotal() * summary.getTip() * 100 / summary.getSubTotal());
            }
            techBill.setTip(techTip / 100.0);
            totalTip -= techTip;
        }
        // Rounding remainder goes to the first tech, overshoot is taken from the last one
        if (totalTip > 0) {
            TechBill techBill = summary.getTechBills().get(0);
            techBill.setTip(techBill.getTip() + totalTip / 100.0);
        }
        // Rounding can overshoot. A 0.05 tip split over two equal subtotals gives 3 cents each,
        // totalling 6, so the last tech loses 1 cent and ends at 0.02.
        if (totalTip < 0) {
            TechBill techBill = summary.getTechBills().get(summary.getTechBills().size() - 1);
            techBill.setTip(techBill.getTip() + totalTip / 100.0);
        }
        for (TechBill techBill : summary.getTechBills()) {
            techBill.setEnterTip(false);
        }
        renderTechReceipts();
    }

    /**
     * Processes one card's tip adjustment for a multi-card bill. On PAX gateways it calls the
     * terminal, rebuilds the bill's card totals from all card transactions and saves the bill.
     * Otherwise the request goes through the datacap model. Afterwards the multi-card dialog is
     * told the expected tip.
     */
    private static class PaxMultiCardTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentFixTicketAdjTip> reference;
        private WeakReference<MulticardAdapter> multicardAdapterReference;
        /**
         * Set when the terminal approves less than the amount asked for. This task records it but
         * does not read it again.
         */
        private boolean isPartialApproval = false;
        /**
         * Starts at 1 and holds the amount asked for only after an approval.
         */
        private double totalNeedToAuthorize = 1;
        /**
         * The bill tip when the request was sent, passed to updateRemains in onPostExecute.
         */
        private double tipExpected = 0;

        PaxMultiCardTask(FragmentFixTicketAdjTip activity, MulticardAdapter multicardAdapter) {
            this.reference = new WeakReference<FragmentFixTicketAdjTip>(activity);
            this.multicardAdapterReference = new WeakReference<MulticardAdapter>(multicardAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOs) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                // PAX gateway only; any other gateway sends the request through sendDataCapRequest
                // and returns its result.
                if (fragmentFixTicketAdjTip.mDatabase.getStation().getGatewayType() != null
                        && fragmentFixTicketAdjTip.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // The card's authorized amount before adjustment, used to work out a partial
                    // approval.
                    double oldAuthorize = dataCapTransactionDTOs[0].getAuthorize();
                    // The terminal is told the card's account type, upper-cased, before
                    // processing.
                    fragmentFixTicketAdjTip.paxProcessPayment.setPaymentType(dataCapTransactionDTOs[0].getAcctType().toUpperCase());

                    // A uuid seen before makes the task return null, which onPostExecute treats as
                    // nothing to do.
                    if(fragmentFixTicketAdjTip.datacapTransMap.containsKey(dataCapTransactionDTOs[0].getUuid())) {
                        Log.i(FragmentFixTicketAdjTip.TAG, "DUP FOR " + dataCapTransactionDTOs[0].toString());
                        return null;
                    }
                    fragmentFixTicketAdjTip.datacapTransMap.put(dataCapTransactionDTOs[0].getUuid(), true);
                    tipExpected = fragmentFixTicketAdjTip.summary.getTip();
                    dataCapTransactionDTOs[0].setTerminalID(fragmentFixTicketAdjTip.mDatabase.getStation().getTerminalId());
                    dataCapTransactionDTOs[0].setMerchantID(fragmentFixTicketAdjTip.mDatabase.getStation().getMerchantID());
                    // The terminal call blocks on this worker thread and returns a response object
                    // whose status decides what follows.
                    DataCapTransactionDTO dataCapTransactionDTO = fragmentFixTicketAdjTip.paxProcessPayment.process(dataCapTransactionDTOs[0]);
                    dataCapTransactionDTO.setVoidBefore(false);
                    if(dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        // The amount requested is purchase, purchase fee, gratuity and tip fee
                        // added together. 40.00, 1.20, 8.00 and 0.24 make 49.44; an approval of
                        // 45.00 is partial.
                        totalNeedToAuthorize = dataCapTransactionDTO.getPurchase() + dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getFeeTip();
                        if(dataCapTransactionDTO.getAuthorize() < totalNeedToAuthorize) {
                            isPartialApproval = true;
                            double tip = 0;
                            if (fragmentFixTicketAdjTip.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()
                                    && fragmentFixTicketAdjTip.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyAdjustTipFee()) {
                                // With adjust-tip fees enabled, the fee is recalculated from the
                                // approved total and stored on the bill rounded to cents.
                                double newFee = dataCapTransactionDTO.getFeeFromTotalAmt(dataCapTransactionDTO.getAuthorize());
                                fragmentFixTicketAdjTip.summary.setCardPaymentFee(FormatUtils.round(newFee, 2));
                                double diffFee = newFee - fragmentFixTicketAdjTip.oldCardPaymentFee;
                                // The tip is the old tip plus the authorized increase minus the
                                // fee increase. With an old authorization of 41.20, 45.00
                                // approved, a new fee of 1.35 against an old fee of 1.20 and an
                                // old tip of 0, the tip becomes 3.65.
                                tip = (dataCapTransactionDTO.getAuthorize() - oldAuthorize - diffFee) + fragmentFixTicketAdjTip.oldTip;
                            } else {
                                // Without fee recalculation, the whole authorized increase counts
                                // as tip.
                                tip = (dataCapTransactionDTO.getAuthorize() - oldAuthorize) + fragmentFixTicketAdjTip.oldTip;
                            }
                            fragmentFixTicketAdjTip.summary.setTip(tip);
                            fragmentFixTicketAdjTip.setRemainingTip();
                        }
                        // Credit and card-fee totals are reset so they can be rebuilt from the
                        // card list.
                        fragmentFixTicketAdjTip.summary.setCreditCard(0.0);
                        fragmentFixTicketAdjTip.summary.setCardPaymentFee(0.0);

                        double tip = 0;
                        // Only transactions that report existedDataCap count. The bill tip becomes
                        // the sum of their gratuityFromBill values, credit is the sum of their
                        // authorized amounts, and card fees are the sum of their purchase and tip
                        // fees.
                        for(DataCapTransactionDTO t: fragmentFixTicketAdjTip.summary.getMultiTransactions()) {
                            if(!t.existedDataCap()) {
                                continue;
                            }
                            tip += t.getGratuityFromBill();
                            fragmentFixTicketAdjTip.summary.setCreditCard(fragmentFixTicketAdjTip.summary.getCreditCard() + t.getAuthorize());
                            fragmentFixTicketAdjTip.summary.setCardPaymentFee(fragmentFixTicketAdjTip.summary.getCardPaymentFee() + t.getFeePurchase() + t.getFeeTip());
                        }
                        // After the bill tip is replaced by the card sum, setRemainingTip hands
                        // any remainder to the one tech without an entered tip.
                        fragmentFixTicketAdjTip.summary.setTip(tip);
                        fragmentFixTicketAdjTip.setRemainingTip();
                        // Total payment is rebuilt as cash plus check, credit, debit, other
                        // payment, redeemed amount and gift card.
                        fragmentFixTicketAdjTip.summary.setTotalPayment(fragmentFixTicketAdjTip.summary.getCash()
                                + fragmentFixTicketAdjTip.summary.getCheckAmount()
                                + fragmentFixTicketAdjTip.summary.getCreditCard()
                                + fragmentFixTicketAdjTip.summary.getDebitCard()
                                + fragmentFixTicketAdjTip.summary.getOtherPayment()
                                + fragmentFixTicketAdjTip.summary.getRedeemedAmt()
                                + fragmentFixTicketAdjTip.summary.getGiftCard());
                        // The bill is saved only on approval.
                        fragmentFixTicketAdjTip.mDatabase.getBillModel().adjustTip(fragmentFixTicketAdjTip.summary);
                    }
                    // The terminal response is recorded whether it was approved or not.
                    fragmentFixTicketAdjTip.mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTO, fragmentFixTicketAdjTip.mDatabase.getStation().getPosId());
                    return dataCapTransactionDTO;
                } else {
                    // For any other gateway, the terminal steps and bill totals above are skipped;
                    // the request goes through sendDataCapRequest and its response is returned.
                    return fragmentFixTicketAdjTip.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOs[0], fragmentFixTicketAdjTip.mDatabase.getStation().getPosId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
            super.onPostExecute(dataCapTransactionDTO);
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            MulticardAdapter multicardAdapter = multicardAdapterReference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                // Null means the fragment was gone during the background step or the request was a
                // duplicate. Only the progress indicator is closed.
                if (dataCapTransactionDTO == null) {
                    fragmentFixTicketAdjTip.hideProcessing();
                    return;
                }
                // Only Adjust responses change the screen. An approval redraws the totals; a
                // decline shows a message.
                if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {
                    if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        fragmentFixTicketAdjTip.renderSummary();
                    } else {
                        // Declines on accounts whose type contains CREDIT report the status. Any
                        // other account type gets the PIN-debit message.
                        if (dataCapTransactionDTO.getAcctType() != null && dataCapTransactionDTO.getAcctType().contains("CREDIT")) {
                            fragmentFixTicketAdjTip.showMessage("Can not ADJUST, Status = " + dataCapTransactionDTO.getCmdStatus());
                        } else {
                            fragmentFixTicketAdjTip.showMessage("This is a PIN debit charge. CANNOT adjust tip.");
                        }
                    }
                }
                // The multi-card dialog is refreshed with the tip expected at send time whatever
                // the outcome. A collected adapter would fail here.
                multicardAdapter.getFragmentPaymentMultiCards().updateRemains(tipExpected);
                fragmentFixTicketAdjTip.hideProcessing();
            }
        }
    }

    /**
     * Builds the MERCHANT, CUSTOMER and BOTH choice dialog. Each button sets printType and
     * dismisses; the dismiss listener then connects the printer if needed and starts PrintTask.
     * CANCEL sets no print type and clears the screen itself.
     */
    private static void showPrintDialog(final FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
        LinearLayout linearLayout = new LinearLayout(fragmentFixTicketAdjTip.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(20, 20, 20, 20);
        // Button retailer
        final Button btnPrinterRetailer = new Button(fragmentFixTicketAdjTip.getContext());
        btnPrinterRetailer.setText("MERCHANT");
        btnPrinterRetailer.setTextColor(Color.WHITE);
        btnPrinterRetailer.setBackground(ContextCompat.getDrawable(fragmentFixTicketAdjTip.getContext(), R.drawable.service_submit));
        btnPrinterRetailer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnPrinterRetailer.setPadding(10, 10, 10, 10);
        setButtonEffect(btnPrinterRetailer, R.color.color_blue);
        // R prints only the retailer copy in PrintTask.
        btnPrinterRetailer.setOnClickListener(view1 -> {
            fragmentFixTicketAdjTip.printType = "R";
            fragmentFixTicketAdjTip.printDialog.dismiss();
        });
        // Button customer
        final Button btnPrinterCustomer = new Button(fragmentFixTicketAdjTip.getContext());
        btnPrinterCustomer.setText("CUSTOMER");
        btnPrinterCustomer.setTextColor(Color.WHITE);
        btnPrinterCustomer.setBackground(ContextCompat.getDrawable(fragmentFixTicketAdjTip.getContext(), R.drawable.service_submit));
        btnPrinterCustomer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnPrinterCustomer.setPadding(10, 10, 10, 10);
        setButtonEffect(btnPrinterCustomer, R.color.color_blue);
        btnPrinterCustomer.setOnClickListener(view1 -> {
            fragmentFixTicketAdjTip.printType = "C";
            fragmentFixTicketAdjTip.printDialog.dismiss();
        });
        linearLayout.addView(btnPrinterRetailer);
        linearLayout.addView(btnPrinterCustomer);
        // A new view has no layout params until it is added to a parent, so sizes and margins are
        // set only after addView.
        btnPrinterRetailer.getLayoutParams().width = 150;
        btnPrinterRetailer.getLayoutParams().height = 60;

        btnPrinterCustomer.getLayoutParams().width = 150;
        btnPrinterCustomer.getLayoutParams().height = 60;
        ((LinearLayout.MarginLayoutParams)btnPrinterCustomer.getLayoutParams()).setMargins(20, 0, 0, 0);

        // Button BOTH
        final Button btnPrinterBoth = new Button(fragmentFixTicketAdjTip.getContext());
        btnPrinterBoth.setText("BOTH");
        btnPrinterBoth.setTextColor(Color.WHITE);
        btnPrinterBoth.setBackground(ContextCompat.getDrawable(fragmentFixTicketAdjTip.getContext(), R.drawable.service_submit));
        btnPrinterBoth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnPrinterBoth.setPadding(10, 10, 10, 10);
        setButtonEffect(btnPrinterBoth, R.color.color_blue);
        btnPrinterBoth.setOnClickListener(view1 -> {
            // RC makes PrintTask print the customer copy and then the retailer copy.
            fragmentFixTicketAdjTip.printType = "RC";
            fragmentFixTicketAdjTip.printDialog.dismiss();
        });

        linearLayout.addView(btnPrinterBoth);
        btnPrinterBoth.getLayoutParams().width = 150;
        btnPrinterBoth.getLayoutParams().height = 60;
        ((LinearLayout.MarginLayoutParams)btnPrinterBoth.getLayoutParams()).setMargins(20, 0, 0, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentFixTicketAdjTip.getContext());
        builder.setTitle("Please select to PRINT Adjusted Receipt:");
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(linearLayout);
        // Cancelling resets the screen even though nothing is printed.
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            fragmentFixTicketAdjTip.printDialog.dismiss();
            fragmentFixTicketAdjTip.renderNewView();
        });
        // Stored on the fragment so the buttons, created before the dialog exists, can dismiss it
        // by reference.
        fragmentFixTicketAdjTip.printDialog = builder.create();
        // Every dismissal releases sync. With a print type chosen, printing starts only if the
        // printer is connected after at most one initialize attempt.
        fragmentFixTicketAdjTip.printDialog.setOnDismissListener(dialogInterface -> {
            fragmentFixTicketAdjTip.sync.set(false);
            if(!fragmentFixTicketAdjTip.printType.isEmpty()) {
                // A failed reconnection shows a message and clears the screen instead of printing.
                if(!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(fragmentFixTicketAdjTip.getContext());
                    if(!PrinterFactory.checkConnection()) {
                        fragmentFixTicketAdjTip.showMessage("PRINTER IS NOT CONNECTED");
                        fragmentFixTicketAdjTip.sync.set(false);
                        fragmentFixTicketAdjTip.renderNewView();
                        return;
                    }
                }
                // PrintTask receives the bill but reads printType from the fragment, and clears
                // the screen when it ends.
                new PrintTask(fragmentFixTicketAdjTip).execute(fragmentFixTicketAdjTip.summary);
            }
        });
        fragmentFixTicketAdjTip.printDialog.show();
    }

    /**
     * Empty means no copy was chosen. Set by the print dialog buttons and reset by renderNewView.
     */
    String printType = "";

    /**
     * Loads a bill by its full ticket number on a worker thread, then shows it or reports that
     * there is no record. It releases the sync flag taken by the search listener.
     */
    private static class SearchTicketTask extends AsyncTask<String, Void, Bill> {

        private WeakReference<FragmentFixTicketAdjTip> reference;

        SearchTicketTask(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
            this.reference = new WeakReference<FragmentFixTicketAdjTip>(fragmentFixTicketAdjTip);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String... strings) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                // The static cancel flag picks the lookup: the call passes the negated flag and
                // then the flag, so false searches with the arguments true and false.
                Bill bill = fragmentFixTicketAdjTip.mDatabase.getBillModel().getBillByBillNo(
                        fragmentFixTicketAdjTip.mDatabase.getStation().getPosId(), strings[0], !FragmentFixTicketAdjTip.isCancel, FragmentFixTicketAdjTip.isCancel
                );
                // Each card transaction with a signature path has its signature image turned into
                // printer data here, in the background, so printing later needs no image work.
                if(bill != null && bill.getMultiTransactions() != null) {
                    for (DataCapTransactionDTO dataCapTransaction : bill.getMultiTransactions()) {
                        if(!TextUtils.isEmpty(dataCapTransaction.getUrlPathSign())) {
                            Bitmap bitmapBg = PrinterUtils.getBitmapBackground(dataCapTransaction.getUrlPathSign());
                            if(bitmapBg != null) {
                                dataCapTransaction.setPrintCmd(PrinterUtils.decodeBitmap(PrinterUtils.scaleDown(bitmapBg)));
                            }
                        }
                    }
                }
                return bill;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                fragmentFixTicketAdjTip.hideProcessing();
                // A found bill becomes the summary; a missing one clears the screen and the
                // baseline tip.
                if (bill != null) {
                    fragmentFixTicketAdjTip.renderOldBill(bill);
                } else {
                    if (isCancel) {
                        fragmentFixTicketAdjTip.showMessage("The Ticket No: " + fragmentFixTicketAdjTip.textTicketNo.getText().toString()
                                + "-" + fragmentFixTicketAdjTip.textTicketNo2.getText().toString()
                                + "-" + fragmentFixTicketAdjTip.textTicketNo3.getText().toString() + " - NO RECORD.");
                    } else {
                        fragmentFixTicketAdjTip.showMessage("The Ticket No: " + fragmentFixTicketAdjTip.textTicketNo.getText().toString()
                                + "-" + fragmentFixTicketAdjTip.textTicketNo2.getText().toString()
                                + "-" + fragmentFixTicketAdjTip.textTicketNo3.getText().toString() + " - NO RECORD.");
                    }
                    fragmentFixTicketAdjTip.summary = null;
                    fragmentFixTicketAdjTip.oldTip = 0;
                    fragmentFixTicketAdjTip.renderNewView();
                }
                // Released only when the fragment is still present; otherwise the flag stays as
                // the search left it.
                fragmentFixTicketAdjTip.sync.set(false);
            }
        }
    }

    /**
     * Writes the shared static flag, which affects every instance of this screen.
     */
    private void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    private void renderOldBill(Bill bill) {
        // A fix bill's amounts are merged into the loaded bill for display. Customer bill i of the
        // fix bill adds its details to customer bill i of the bill, so the bill needs at least as
        // many customer bills as the fix bill.
        if (bill.getFixBill() != null) {
            int i = 0;
            for (CustomerBill customerBill : bill.getFixBill().getCustomerBills()) {
                bill.getCustomerBills().get(i).getDetails().addAll(customerBill.getDetails());
                i++;
            }
            // Grand total, discount, extra charge, total due, total payment, service fee and
            // extra-charge tax each become the sum of both bills.
            bill.setGrandTotal(bill.getGrandTotal() + bill.getFixBill().getGrandTotal());
            bill.setDiscount(bill.getDiscount() + bill.getFixBill().getDiscount());
            bill.setExtraCharge(bill.getExtraCharge() + bill.getFixBill().getExtraCharge());
            bill.setTotalDue(bill.getTotalDue() + bill.getFixBill().getTotalDue());
            bill.setTotalPayment(bill.getTotalPayment() + bill.getFixBill().getTotalPayment());
            bill.setServiceFee(bill.getServiceFee() + bill.getFixBill().getServiceFee());
            bill.setExtraChargeTax(bill.getExtraChargeTax() + bill.getFixBill().getExtraChargeTax());
        }
        // Loading a bill clears any pending multi-card submission and records the baseline values:
        // oldTip for tipNotChange, and oldTip and oldCardPaymentFee for the partial-approval tip
        // formula.
        needToSubmit = false;
        this.summary = bill;
        oldTip = bill.getTip();
        oldCardPaymentFee = bill.getCardPaymentFee();
        dataCapTransaction = bill.getDataCapTransaction();
        // Render Tech Receipt
        renderTechReceipts();
        // Render Customer Receipt
        ListView customerReceipts = view.findViewById(R.id.customer_receipts);
        receiptAdapter = new FixTicketCustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, summary.getCustomerBills());
        receiptAdapter.setSelected(-1);
        receiptAdapter.setServiceReceiptType(ServiceReceiptType.DATACAP);
        customerReceipts.setAdapter(receiptAdapter);
        renderCustomerReceipts();

        LinearLayout layoutOffline = (LinearLayout) view.findViewById(R.id.layoutOffline);
        // The offline layout appears for a non-PAX gateway when the bill number's third character
        // is 9. This is the same case that adjustPayment saves without a card call.
        if(mDatabase.getStation().getGatewayType() != null && !mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)
            && summary.getBillNo().charAt(2) == '9') {
            layoutOffline.setVisibility(View.VISIBLE);
        } else {
            layoutOffline.setVisibility(View.INVISIBLE);
        }

        if(summary != null) {
            if(summary.getDataCapTransaction() != null) {
                // A card processed on another terminal hides the adjust button; ids are compared
                // after trimming. When either id is missing the button is shown.
                if (summary.getDataCapTransaction().getTerminalID() != null
                        && mDatabase.getStation().getTerminalId() != null
                        && !summary.getDataCapTransaction().getTerminalID().trim().equals(mDatabase.getStation().getTerminalId().trim())) {
                    // Hide adjust payment button
                    btnAdjustPayment.setVisibility(View.GONE);
                } else {
                    // Show adjust payment button
                    btnAdjustPayment.setVisibility(View.VISIBLE);
                }
            } else {
                if (summary.getMultiTransactions() != null && !summary.getMultiTransactions().isEmpty()) {
                    // Only the first card of a multi-card bill is checked against the terminal.
                    // A ticket paid without a card has none.
                    if (summary.getMultiTransactions().get(0).getTerminalID() != null
                            && mDatabase.getStation().getTerminalId() != null
                            && !summary.getMultiTransactions().get(0).getTerminalID().trim().equals(mDatabase.getStation().getTerminalId().trim())) {
                        // Hide adjust payment button
                        btnAdjustPayment.setVisibility(View.GONE);
                    } else {
                        // Show adjust payment button
                        btnAdjustPayment.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // A sale or adjust record whose processing data contains VOIDSALE is treated as a
        // PIN-debit charge. The tip is labelled as not adjustable and both tip and adjust buttons
        // are hidden.
        DataCapTransactionDTO saleOrAdjust = summary != null ? summary.getSaleOrAdjustFromForMulticards() : null;
        boolean isVoidPin = saleOrAdjust != null
                && saleOrAdjust.getProcessData() != null
                && saleOrAdjust.getProcessData().contains("VOIDSALE");
        if(isVoidPin) {
            lblTipName.setText("Tip (CANNOT ADJUST)");
            // Hidden add tip
            btnAddTip.setVisibility(View.INVISIBLE);
            // Hide adjust payment button
            btnAdjustPayment.setVisibility(View.GONE);
            lblInfoMsg.setText("This is a PIN debit charge. CANNOT ADJUST!");
            lblInfoMsg.setVisibility(View.VISIBLE);
        }
        // Add Tip is offered exactly when the adjust button is visible, so a tip cannot be edited
        // on a bill that cannot be adjusted.
        btnAddTip.setVisibility(btnAdjustPayment.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    public void renderTechReceipts() {
        // Render Tech Receipt
        ListView techReceipts = view.findViewById(R.id.tech_receipts);
        // A new adapter over the bill's own tech bill list, so tips changed through it change the
        // bill directly. The adapter is given this fragment.
        techReceiptAdapter = new TechBillAdapter(getContext(), R.layout.adapter_payment_tech_receipt, summary.getTechBills());
        techReceiptAdapter.setFragmentFixTicketAdjTip(this);
        techReceipts.setAdapter(techReceiptAdapter);

    }

    private void renderCustomerReceipts() {
        receiptAdapter.notifyDataSetChanged();
        renderSummary();
    }

    /**
     * Clears the bill, print type, pending flag and baseline tip, empties both receipt lists and
     * the extras, zeroes the totals and hides every optional row. This is the state between
     * tickets.
     */
    private void renderNewView() {
        printType = "";
        summary = null;
        needToSubmit = false;
        oldTip = 0;
        if (receiptAdapter != null)
            receiptAdapter.clear();
        if (techReceiptAdapter != null)
            techReceiptAdapter.clear();

        // Passing null gives the extras list an empty adapter and hides its row.
        renderExtras(null);

        receiptName.setText("");
        receiptDate.setText("");
        textGrandTotal.setText(FormatUtils.df2.format(0L));
        textExtraCharge.setText(FormatUtils.df2.format(0L));

        textDiscountSum.setText("0.00");
        totalDue.setText(FormatUtils.df2.format(0L));
        textTotalDueNew.setText(FormatUtils.df2.format(0L));
        textTipTotal.setText(FormatUtils.df2.format(0L));
        editTipTotal.setVisibility(View.GONE);
        btnApplyTip.setVisibility(View.GONE);
        btnAddTip.setVisibility(View.GONE);

        ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        ((View) listGiftcard.getParent()).setVisibility(View.GONE);
        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        ((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);

        textTotalPayment.setText(FormatUtils.df2.format(0L));

        ((View) textCash.getParent()).setVisibility(View.GONE);
        ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        ((View) textGiftCard.getParent()).setVisibility(View.GONE);

        ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        ((View) textCheck.getParent()).setVisibility(View.GONE);
        ((View) textOther.getParent()).setVisibility(View.GONE);
        ((View) textPoint.getParent()).setVisibility(View.GONE);

        ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);

        textChange.setText(FormatUtils.df2.format(0L));
        ((ViewGroup) textChange.getParent()).setVisibility(View.GONE);

        dashline.setVisibility(View.GONE);
        editRemarks.setText("");

        displayHibernationScreen();
    }

    /**
     * Redraws the totals and tender rows from summary, which must be non-null. Rows are shown only
     * for non-zero amounts. It also reads techReceiptAdapter, so renderTechReceipts must have run
     * first.
     */
    public void renderSummary() {
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // Show sum
        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
        // The receipt date is formatted with a month/day, hour:minute AM/PM pattern.
        receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));

        textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // The service-fee label shows the configured fee name and rate. A rate of 3.5 appears as
        // the name followed by (3.5%).
        if(summary.getServiceFee() > 0) {
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summary.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2max.format(summary.getServiceFeeRate())));
            ((View)textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        }

        if(summary.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(summary.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        // This fee row is shown only when the amount is positive and not waived.
        if(summary.getCd() > 0 && !summary.isWaive()) {
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if(summary.getExtraChargeTax() > 0) {
            textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));

            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
            ((View)textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if(summary.getCardPaymentFee() > 0) {
            textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
            // With a fixed card rate, the label uses the CARD_FEE format with the bill's rate;
            // otherwise it shows the configured fee name.
            if(mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));

        if(summary.getGcSales() > 0) {
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }
        // So tien quy doi diem
        if(summary.getRedeemedAmt() > 0) {
            textRedeemValue.setText(FormatUtils.df2.format(summary.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }
        // Hien thi gift card
        if(summary.getGiftCardPayment() != null) {
            PaymentGiftcardSalesAdapter paymentGiftcardSalesAdapter = new PaymentGiftcardSalesAdapter( getContext(), summary.getGiftCardPayment().getListRecipients());
            listGiftcard.setAdapter(paymentGiftcardSalesAdapter);
            ((View)listGiftcard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)listGiftcard.getParent()).setVisibility(View.GONE);
        }
        // A positive discount is shown with a leading minus sign; zero or less shows 0.00.
        textDiscountSum.setText(summary.getDiscount() > 0 ?  "-" + FormatUtils.df2.format(summary.getDiscount()) : "0.00");
        totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()));
        // The new total is due plus tip; for 45.00 due and a 5.00 tip, it shows 50.00.
        textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue() + summary.getTip()));
        textTipTotal.setText(FormatUtils.df2.format(summary.getTip()));
        // Add Tip is hidden when the bill has no tech receipts, since there is nobody to give a
        // tip to.
        btnAddTip.setVisibility(View.VISIBLE);
        if (techReceiptAdapter.getCount() == 0) {
            btnAddTip.setVisibility(View.GONE);
        }

        // Positive change is shown negated, so 2.50 appears as -2.50.
        textChange.setText(summary.getChange() > 0 ? FormatUtils.df2.format(summary.getChange() * -1) : "0.00");
        // The change row is shown when change rounds to non-zero cents. Only renderNewView hides
        // it again.
        if(Math.round(summary.getChange() * 100) != 0) {
            ((ViewGroup) textChange.getParent()).setVisibility(View.VISIBLE);
        }

        // Total payment is shown as getTotalPaymentUI rather than the stored total payment.
        textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPaymentUI()));
        if(summary.getCash() != 0) {
            textCash.setText(FormatUtils.df2.format(summary.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }

        // Cash rebate is shown in parentheses under its configured name.
        if(summary.getCashRebate() != 0) {
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summary.getCashRebate())));
            textCashRebateName.setText(generalSetting.getCashRebateName());
            ((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        }

        // A positive card amount shows the credit card number. A negative one shows the refund
        // card number and a REFUNDED label.
        if(summary.getCreditCard() > 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)", summary.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else if(summary.getCreditCard() < 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)    REFUNDED", summary.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }
        // With more than one card, each card is listed and the label drops the single card number.
        if(summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter paymentMulticardAdapter = new PaymentMulticardAdapter(getContext(), summary.getMultiTransactions());
            listCardPayment.setAdapter(paymentMulticardAdapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
            textCreditCardName.setText("Card Payment");
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }

        if(summary.getDebitCard() > 0) {
            textDebitCardName.setText(String.format("PIN Debit (%s)", summary.getCardNumber(PaymentType.DEBIT)));
            textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }

        if(summary.getCheckAmount() > 0) {
            textCheckName.setText(String.format("Check (%s)", summary.getCardNumber(PaymentType.CHECK)));
            textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }

        if(summary.getGiftCard() > 0) {
            textGiftcardName.setText(String.format("Giftcard (%s)", summary.getCardNumber(PaymentType.USEGIFTCARD)));
            textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }

        // Gift-card tenders are collected from the payments, but their list is shown only when the
        // bill's gift-card total is also positive.
        List<Payment> listGiftCard = new ArrayList();
        for (Payment p : summary.getPayments()) {
            if (p.getType() == PaymentType.USEGIFTCARD) {
                listGiftCard.add(p);
            }
        }

        if(listGiftCard.size() > 0 && summary.getGiftCard() > 0) {
            PaymentAdapter paymentAdapter = new PaymentAdapter(getContext(), listGiftCard);
            listGiftCardPayment.setAdapter(paymentAdapter);
            ((View)listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }
        // Other Payment
        if(summary.getOtherPayment() > 0) {
            textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
        }

        // Each of the five other-payment breakdown rows appears in parentheses when its amount is
        // positive.
        if(summary.getOtherPayment1() > 0) {
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())));
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment2() > 0) {
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())));
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment3() > 0) {
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())));
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment4() > 0) {
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())));
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment5() > 0) {
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())));
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }
        // Recover height was get wrong
        ((LinearLayout) view.findViewById(R.id.layoutBlank)).getLayoutParams().height = 0;
        ((View)listCardPaymentInfo.getParent()).setVisibility(View.GONE);
        // Per-card info and the dividing line appear when the bill has any multi-card
        // transactions.
        if (summary.getMultiTransactions().size() > 0) {
            PaymentMulticardInfoAdapter paymentMulticardInfoAdapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
            listCardPaymentInfo.setAdapter(paymentMulticardInfoAdapter);
            ((View)listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            dashline.setVisibility(View.VISIBLE);
        } else {
            dashline.setVisibility(View.GONE);
        }
        renderExtras(summary.getExtraChargeDetails());
    }

    /**
     * Shows or hides the extras row, then fills the list; null is handled by showing an empty
     * list.
     */
    private void renderExtras(List<ExtraChargeDetail> extraChargeDetails) {
        ListView listExtras = view.findViewById(R.id.listExtras);
        if(extraChargeDetails == null || extraChargeDetails.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
        }
        if(extraChargeDetails != null) {
            // Sorts the caller's list in place, newest id first, so the bill's own extra-charge
            // list is reordered.
            Collections.sort(extraChargeDetails, (c1, c2) -> c2.getId().compareTo(c1.getId()));
        } else {
            extraChargeDetails = new ArrayList<>();
        }
        ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
        extraChargeAdapter.setScreenType(ScreenType.PAYMENT);
        listExtras.setAdapter(extraChargeAdapter);
    }

    /**
     * Shared by the Search and Enter buttons. It is an inner class, so it reads the ticket fields
     * and sync straight from the fragment.
     */
    private class BtnSearchOnClickListener implements View.OnClickListener {

        private FragmentFixTicketAdjTip ftAdjTip;

        BtnSearchOnClickListener(FragmentFixTicketAdjTip fragmentFixTicketAdjTip) {
            this.ftAdjTip = fragmentFixTicketAdjTip;
        }

        @Override
        public void onClick(View view) {

            // The key is the three parts concatenated without separators.
            String ticketNo = textTicketNo.getText().toString() + textTicketNo2.getText().toString()
                    + textTicketNo3.getText().toString();
            // Clearing focus from the last part means its focus listener will clear it if it is
            // focused again.
            textTicketNo3.clearFocus();
            // Empty input or a held sync flag ignores the press, which stops duplicate searches.
            // SearchTicketTask releases the flag when it finishes.
            if (ticketNo.isEmpty() || sync.get()) {
                return;
            }

            sync.set(true);
            new FragmentFixTicketAdjTip.SearchTicketTask(this.ftAdjTip).execute(ticketNo);
        }
    }

    /**
     * Tries once to initialize the printer when it is not connected, then prints the loaded bill
     * with the given type and copy label. An IOException is only logged.
     */
    private void printReceipt(String printType, String copyType) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            PrinterUtils.printReceipt(summary, printType, copyType);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the loaded single-card transaction exists and its status is Approved.
     */
    private boolean existedDataCap() {
        return dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name());
    }

    /**
     * Baseline tip and card fee from the loaded bill, set in renderOldBill. oldTip is reset to 0
     * when the screen or a failed search clears the bill.
     */
    private double oldTip = 0.0, oldCardPaymentFee = 0.0;

    /**
     * Processes a single-card tip adjustment. On PAX it calls the terminal and, when approved,
     * updates the bill's card amounts and stores the bill locally or through the bill model. Other
     * gateways use the datacap model. onPostExecute then redraws and offers printing or warns
     * about a partial approval.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentFixTicketAdjTip> reference;
        /**
         * Read in onPostExecute: a partial approval shows the shortfall and skips the print
         * dialog. totalNeedToAuthorize holds the amount requested after an approval.
         */
        private boolean isPartialApproval = false;
        private double totalNeedToAuthorize = 1;

        DataCapTask(FragmentFixTicketAdjTip activity) {
            this.reference = new WeakReference<FragmentFixTicketAdjTip>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOs) {
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                if (fragmentFixTicketAdjTip.mDatabase.getStation().getGatewayType() != null
                        && fragmentFixTicketAdjTip.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // The old authorized amount is read before the fragment's transaction is
                    // replaced by the terminal response.
                    double oldAuthorize = fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize();
                    // The terminal is given the account type of the bill's stored transaction.
                    fragmentFixTicketAdjTip.paxProcessPayment.setPaymentType(fragmentFixTicketAdjTip.summary.getDataCapTransaction().getAcctType().toUpperCase());

                    // A repeated uuid returns null before the terminal is reached.
                    if(fragmentFixTicketAdjTip.datacapTransMap.containsKey(dataCapTransactionDTOs[0].getUuid())) {
                        return null;
                    }
                    fragmentFixTicketAdjTip.datacapTransMap.put(dataCapTransactionDTOs[0].getUuid(), true);
                    dataCapTransactionDTOs[0].setTerminalID(fragmentFixTicketAdjTip.mDatabase.getStation().getTerminalId());
                    dataCapTransactionDTOs[0].setMerchantID(fragmentFixTicketAdjTip.mDatabase.getStation().getMerchantID());
                    // The terminal response replaces the fragment's transaction at once, so later
                    // steps here and in onPostExecute read the response.
                    fragmentFixTicketAdjTip.dataCapTransaction = fragmentFixTicketAdjTip.paxProcessPayment.process(dataCapTransactionDTOs[0]);
                    fragmentFixTicketAdjTip.dataCapTransaction.setVoidBefore(false);
                    if(fragmentFixTicketAdjTip.dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        // The requested total is rounded to cents before the comparison, so
                        // floating-point residue such as 49.440000000000005 does not make an exact
                        // 49.44 approval look partial.
                        totalNeedToAuthorize = FormatUtils.round(fragmentFixTicketAdjTip.dataCapTransaction.getPurchase() 
                            + fragmentFixTicketAdjTip.dataCapTransaction.getFeePurchase() 
                            + fragmentFixTicketAdjTip.dataCapTransaction.getGratuity() 
                            + fragmentFixTicketAdjTip.dataCapTransaction.getFeeTip(), 2);
                        // For a partial approval, the tip is recalculated from the approved
                        // amount, the old authorized amount, the old tip and, when adjust-tip fees
                        // apply, the fee difference.
                        if(fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize() < totalNeedToAuthorize ) {
                            isPartialApproval = true;
                            double tip = 0;
                            if(fragmentFixTicketAdjTip.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee() 
                                && fragmentFixTicketAdjTip.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyAdjustTipFee()) {
                                double newFee = fragmentFixTicketAdjTip.dataCapTransaction.getFeeFromTotalAmt(fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize());
                                fragmentFixTicketAdjTip.summary.setCardPaymentFee(FormatUtils.round(newFee, 2));
                                double diffFee = newFee - fragmentFixTicketAdjTip.oldCardPaymentFee;
                                // With 41.20 previously authorized, 45.00 approved, a new fee of
                                // 1.35 against an old fee of 1.20 and an old tip of 2.00, the tip
                                // becomes 45.00 - 41.20 - 0.15 + 2.00 = 5.65.
                                tip = (fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize() - oldAuthorize - diffFee) + fragmentFixTicketAdjTip.oldTip;
                            } else {
                                tip = (fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize() - oldAuthorize) + fragmentFixTicketAdjTip.oldTip;
                            }
                            fragmentFixTicketAdjTip.summary.setTip(tip);
                        }
                        // The approved amount replaces the credit or debit tender, depending on
                        // account type; any other type leaves both unchanged.
                        if (fragmentFixTicketAdjTip.dataCapTransaction.getAcctType().equalsIgnoreCase("CREDIT")) {
                            fragmentFixTicketAdjTip.summary.setCreditCard(fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize());
                        } else if (fragmentFixTicketAdjTip.dataCapTransaction.getAcctType().equalsIgnoreCase("DEBIT")) {
                            fragmentFixTicketAdjTip.summary.setDebitCard(fragmentFixTicketAdjTip.dataCapTransaction.getAuthorize());
                        }
                        fragmentFixTicketAdjTip.summary.setTotalPayment(fragmentFixTicketAdjTip.summary.getCash() + fragmentFixTicketAdjTip.summary.getCheckAmount()
                                + fragmentFixTicketAdjTip.summary.getCreditCard() + fragmentFixTicketAdjTip.summary.getDebitCard()
                                + fragmentFixTicketAdjTip.summary.getOtherPayment()
                                + fragmentFixTicketAdjTip.summary.getRedeemedAmt() + fragmentFixTicketAdjTip.summary.getGiftCard());

                        // While offline, the bill is marked unsynced with a pending tip sync and
                        // saved locally. Otherwise it goes through the bill model.
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            fragmentFixTicketAdjTip.summary.setSync(false);
                            fragmentFixTicketAdjTip.summary.setSyncTip(true);
                            fragmentFixTicketAdjTip.saveBillOffline(fragmentFixTicketAdjTip.summary, fragmentFixTicketAdjTip.summary.getTechBills());
                        } else {
                            fragmentFixTicketAdjTip.mDatabase.getBillModel().adjustTip(fragmentFixTicketAdjTip.summary);
                        }
                    }
                    // The terminal response is recorded whether it was approved or not.
                    fragmentFixTicketAdjTip.mDatabase.getDatacapModel().saveDataCapRequest(fragmentFixTicketAdjTip.dataCapTransaction, fragmentFixTicketAdjTip.mDatabase.getStation().getPosId());
                    return fragmentFixTicketAdjTip.dataCapTransaction;
                } else {
                    // For any other gateway, no bill totals are changed here; the request goes
                    // through sendDataCapRequest, and onPostExecute applies an approval.
                    return fragmentFixTicketAdjTip.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOs[0], fragmentFixTicketAdjTip.mDatabase.getStation().getPosId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
            super.onPostExecute(dataCapTransactionDTO);
            FragmentFixTicketAdjTip fragmentFixTicketAdjTip = reference.get();
            if (fragmentFixTicketAdjTip != null && fragmentFixTicketAdjTip.isSafe()) {
                // The progress indicator is closed before the null check, so a duplicate or
                // aborted request still ends with it hidden.
                fragmentFixTicketAdjTip.hideProcessing();
                if (dataCapTransactionDTO == null) {
                    return;
                }

                // The result becomes the fragment's transaction and is stamped with this station's
                // terminal and merchant ids. That keeps renderOldBill's terminal check and later
                // adjustments consistent.
                fragmentFixTicketAdjTip.dataCapTransaction = dataCapTransactionDTO;
                fragmentFixTicketAdjTip.dataCapTransaction.setTerminalID(fragmentFixTicketAdjTip.mDatabase.getStation().getTerminalId());
                fragmentFixTicketAdjTip.dataCapTransaction.setMerchantID(fragmentFixTicketAdjTip.mDatabase.getStation().getMerchantID());

                // An approved Adjust updates the credit or debit tender and total payment again,
                // then redraws the summary before deciding between the warning and the print
                // dialog.
                if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {
                    if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        if (fragmentFixTicketAdjTip.dataCapTransaction.getAcctType().equalsIgnoreCase("CREDIT"))
                            fragmentFixTicketAdjTip.summary.setCreditCard(dataCapTransactionDTO.getAuthorize());
                        else if (fragmentFixTicketAdjTip.dataCapTransaction.getAcctType().equalsIgnoreCase("DEBIT"))
                            fragmentFixTicketAdjTip.summary.setDebitCard(dataCapTransactionDTO.getAuthorize());
                        fragmentFixTicketAdjTip.summary.setTotalPayment(fragmentFixTicketAdjTip.summary.getCash() + fragmentFixTicketAdjTip.summary.getCheckAmount()
                                + fragmentFixTicketAdjTip.summary.getCreditCard() + fragmentFixTicketAdjTip.summary.getDebitCard()
                                + fragmentFixTicketAdjTip.summary.getOtherPayment()
                                + fragmentFixTicketAdjTip.summary.getRedeemedAmt() + fragmentFixTicketAdjTip.summary.getGiftCard());
                        fragmentFixTicketAdjTip.renderSummary();
                        // A partial approval shows approved against requested, for example $45.0 /
                        // $49.44, and returns without offering to print.
                        if(isPartialApproval) {
                            fragmentFixTicketAdjTip.showDialog("Warning Message", "Insufficient Fund. Total Approval Amount: $" + FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2) + " / $" + FormatUtils.round(totalNeedToAuthorize, 2));
                            return;
                        }
                        // A full approval opens the print-choice dialog, which clears the screen
                        // when it closes.
                        showPrintDialog(fragmentFixTicketAdjTip);
                    } else {
                        // A declined Adjust only shows its status; the bill and screen keep their
                        // values.
                        fragmentFixTicketAdjTip.showMessage("Can not ADJUST, Status = " + dataCapTransactionDTO.getCmdStatus());
                    }
                }
            }
        }
    }

    /**
     * Stores the bill and its tech bills locally for later syncing.
     */
    private Bill saveBillOffline(Bill bill, List<TechBill> techBillList) {
        // The tech bills are detached and the id cleared before saveLocal. The tech bills are then
        // saved one by one, each pointing at the returned local bill, and reattached afterwards.
        bill.setTechBills(null);
        bill.setId(null);
        Bill billLocal = mDatabase.getBillModel().saveLocal(bill);
        for (TechBill techBill : techBillList) {
            techBill.setBill(billLocal);
            mDatabase.getTechBillModel().saveLocal(techBill);
        }
        billLocal.setTechBills(techBillList);
        // After the local save, the payment request file is deleted and forceSync is raised so the
        // stored bill is picked up by the sync process.
        SettingINI.deletePaymentRequestFromFile(getContext());
        mDatabase.forceSync.set(true);
        return billLocal;
    }
}
