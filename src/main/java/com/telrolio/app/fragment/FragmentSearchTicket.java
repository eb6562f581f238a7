/*
 * Looks up a finished ticket by a three-part ticket number and shows its customer and technician
 * receipts, totals and payments. From there the user can reprint, email or text the receipt,
 * delete the ticket, or move into the fix, tip-adjust and swap-tech screens. onCreateView binds
 * every view and handler and ends with renderAdjust, which shows an empty screen; onStart then
 * fills the ticket-number fields from the arguments or from the station's bill-number prefix. The
 * Search and Enter buttons start SearchTicketTask, whose result goes through renderOldBill (which
 * may merge a linked fix bill) into summary, and renderSummary then fills the totals. The
 * inherited sync flag keeps actions from overlapping: handlers set it before starting and clear it
 * when their work or dialog ends.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerReceiptSwapTechAdapter;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.adapter.TechBillSwapAdapter;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.BillRequestDTO;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.TechBill;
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
import java.util.Iterator;
import java.util.List;

public class FragmentSearchTicket extends AbstractFragment {

    private View view;
    private String paymentType = "CASH";
    private Button btnRemovePayment, btnApplyTip, btnDeleteTicket, btnPrintRetailer, btnPrintCustomer, btnPrintTech;
    private CustomerReceiptSwapTechAdapter receiptAdapter;
    private TechBillSwapAdapter techReceiptAdapter;
    /**
     * Becomes true from the "PassedByMaster" argument or after the master or discount passcode is
     * entered. While it is true, the delete, fix, adjust-tip and swap-tech buttons skip their
     * passcode prompt, and the value is passed on in the arguments of each fix screen that is
     * opened.
     */
    boolean isPassedByMaster = false;
    private Button btnCustomerInput, btnAddTip, btnAdjustPayment;
    /**
     * The bill being shown. It is null until a search succeeds, and renderNewView and a successful
     * delete set it back to null. When the found bill links to a fix bill, this holds that fix
     * bill with the new amounts merged in, not the bill returned by the search.
     */
    public Bill summary;
    private TextView textRefund, textRefundName, textGiftcardName, textCheckName, headerMsg;
    private TextView receiptName, receiptDate, textGrandTotal, totalDue, textTotalDueNew, textTipTotal, textTaxAndFeeName, textTaxAndFeeAmount, textConvenientFee, textConvenientFeeName, textCd, textCdName, textExtraChargeTax, textExtraChargeTaxName, textCardFee, textCardFeeName;
    private TextView textExtraCharge, textDiscountSum, textTotalPayment, textCash, textCashRebate, textCashRebateName, textCreditCard, textCreditCardName, textGiftCard, textOther, textOtherPayment1, textOtherPayment2, textOtherPayment3, textOtherPayment4, textOtherPayment5,
            textDebitCard, textDebitCardName, textPoint, textRedeemValue, textCheck, textGiftCardSales, textChange;
    private EditText editRemarks, textTicketNo, textTicketNo2, textTicketNo3, editTipTotal;
    Button btnPrintCR, btnEmailCR;
    private View dashline;
    private EditText editPaymentAmount;
    ListView listGiftCardPayment, listCardPayment, listCardPaymentInfo;
    private ListView listGiftcard;
    /**
     * The email/SMS or print chooser that was shown last, kept so that the buttons built inside it
     * can dismiss it before they run their action.
     */
    private AlertDialog printDialog;
    /**
     * Share of the bill-level discount in the grand total of the last searched bill, for example
     * 10 / 100 = 0.1. It is assigned only when that grand total is above zero, so a zero-total
     * bill keeps the value from the previous search. renderOldBill spreads it over each service
     * line.
     */
    private double discountPercent = 0;
    /**
     * Card transaction taken from the searched bill, stamped with the station's terminal and
     * merchant IDs in renderOldBill; existedDataCap checks it for an approved status.
     */
    private DataCapTransactionDTO dataCapTransaction = null;

    private Bill getSummary() {
        return summary;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            if (getArguments().get("ticketNo") != null) {
                String ticketNoFromParrent = (String) getArguments().get("ticketNo");
                // Only a number of at least seven characters is restored, because setTicketNo cuts
                // fixed 4- and 3-character parts and would throw on anything shorter. Setting the
                // third part to three or more characters also writes the number back into the
                // arguments through that field's watcher.
                if (ticketNoFromParrent != null && ticketNoFromParrent.length() >= 7) {
                    setTicketNo(ticketNoFromParrent);
                }
            } else {
                //LAST BILL NO WHEN ENTER SEARCH TICKET
                String billNo = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
                // The prefix is used only when it is exactly seven characters, split 4 + 3.
                // Focusing the third part afterwards clears it through its focus listener, so the
                // cursor waits there for the remaining digits.
                if (billNo.length() == 7) {
                    textTicketNo.setText(billNo.substring(0, 4));
                    textTicketNo2.setText(billNo.substring(4, 7));
                    textTicketNo3.requestFocus();
                }
            }
            // The master-pass flag comes back in the same Bundle that the fix screens received, so
            // returning from one of them keeps the passcode prompts skipped.
            if (getArguments().get("PassedByMaster") != null) {
                isPassedByMaster = (boolean) getArguments().get("PassedByMaster");
            }
        } else {
            // Without arguments the screen always starts from the station's bill-number prefix,
            // filled the same way as above.
            String billNo = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
            if (billNo.length() == 7) {
                textTicketNo.setText(billNo.substring(0, 4));
                textTicketNo2.setText(billNo.substring(4, 7));
                textTicketNo3.requestFocus();
            }
        }
    }

    /**
     * Splits a full ticket number into the three input fields: characters 0-3, 4-6 and everything
     * from 7 on. For example, "12345678901" gives "1234", "567" and "8901". The caller must ensure
     * a length of at least 7.
     */
    private void setTicketNo(String ticketNo) {
        textTicketNo.setText(ticketNo.substring(0, 4));
        textTicketNo2.setText(ticketNo.substring(4, 7));
        textTicketNo3.setText(ticketNo.substring(7, ticketNo.length()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every control and wires its handler. The final call to renderAdjust leaves the
        // screen empty and hibernating until a ticket is searched.
        view = inflater.inflate(R.layout.fragment_fix_search_ticket, container, false);
        btnEmailCR = (Button) view.findViewById(R.id.btnEmailCR);
        setButtonEffect(btnEmailCR, R.color.color_blue);
        // Opens a small chooser between Email and SMS. sync stays set while the chooser is open;
        // CANCEL clears it, and the email and SMS dialogs clear it when they are dismissed.
        btnEmailCR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                final LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(20, 20, 20, 20);
                Button btnEmail = new Button(getContext());
                btnEmail.setText("Email");
                btnEmail.setTextColor(Color.WHITE);
                btnEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                btnEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnEmail.setPadding(10, 10, 10, 10);
                setButtonEffect(btnEmail, R.color.color_blue);
                btnEmail.setOnClickListener(v1 -> {
                    printDialog.dismiss();
                    emailCustomerReceipt();
                });
                Button btnSMS = new Button(getContext());
                btnSMS.setText("SMS");
                btnSMS.setTextColor(Color.WHITE);
                btnSMS.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                btnSMS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnSMS.setPadding(10, 10, 10, 10);
                setButtonEffect(btnSMS, R.color.color_blue);
                btnSMS.setOnClickListener(v2 -> {
                    printDialog.dismiss();
                    smsCustomerReceipt();
                });
                layout.addView(btnEmail);
                layout.addView(btnSMS);
                // Layout params exist only after a button has been added to the layout, so the 170
                // x 70 pixel sizes and the left margin are applied after addView.
                btnEmail.getLayoutParams().width = 170;
                btnEmail.getLayoutParams().height = 70;
                btnSMS.getLayoutParams().width = 170;
                btnSMS.getLayoutParams().height = 70;
                ((ViewGroup.MarginLayoutParams) btnSMS.getLayoutParams()).setMargins(20, 0, 0, 0);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Please make selection");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setView(layout);
                alertDialogBuilder.setNegativeButton("CANCEL", (dialog, id) -> {
                    sync.set(false);
                });
                printDialog = alertDialogBuilder.create();
                printDialog.show();
            }
        });
        btnPrintCR = (Button) view.findViewById(R.id.btnPrintCR);
        setButtonEffect(btnPrintCR, R.color.color_blue);
        // Opens a chooser between the merchant, customer and tech copies, each of which calls the
        // matching print helper after closing the chooser.
        btnPrintCR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                final LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(20, 20, 20, 20);
                Button btnRetailerCopy = new Button(getContext());
                btnRetailerCopy.setText("Print\n Merchant Copy");
                btnRetailerCopy.setTextColor(Color.WHITE);
                btnRetailerCopy.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                btnRetailerCopy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnRetailerCopy.setPadding(10, 10, 10, 10);
                setButtonEffect(btnRetailerCopy, R.color.color_blue);
                btnRetailerCopy.setOnClickListener(v1 -> {
                    printDialog.dismiss();
                    clickToBtnPrintRetailer();
                });
                Button btnCustomerCopy = new Button(getContext());
                btnCustomerCopy.setText("Print\n Customer Copy");
                btnCustomerCopy.setTextColor(Color.WHITE);
                btnCustomerCopy.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                btnCustomerCopy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnCustomerCopy.setPadding(10, 10, 10, 10);
                setButtonEffect(btnCustomerCopy, R.color.color_blue);
                btnCustomerCopy.setOnClickListener(v2 -> {
                    printDialog.dismiss();
                    clickToPrintCustomer();
                });
                Button btnTechCopy = new Button(getContext());
                btnTechCopy.setText("Print\n Tech Copy");
                btnTechCopy.setTextColor(Color.WHITE);
                btnTechCopy.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                btnTechCopy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                btnTechCopy.setPadding(10, 10, 10, 10);
                setButtonEffect(btnTechCopy, R.color.color_blue);
                btnTechCopy.setOnClickListener(v3 -> {
                    printDialog.dismiss();
                    clickToPrintTech();
                });
                layout.addView(btnRetailerCopy);
                layout.addView(btnCustomerCopy);
                layout.addView(btnTechCopy);
                btnRetailerCopy.getLayoutParams().width = 170;
                btnRetailerCopy.getLayoutParams().height = 70;
                btnCustomerCopy.getLayoutParams().width = 170;
                btnCustomerCopy.getLayoutParams().height = 70;
                ((ViewGroup.MarginLayoutParams) btnCustomerCopy.getLayoutParams()).setMargins(20, 0, 0, 0);
                btnTechCopy.getLayoutParams().width = 170;
                btnTechCopy.getLayoutParams().height = 70;
                ((ViewGroup.MarginLayoutParams) btnTechCopy.getLayoutParams()).setMargins(20, 0, 0, 0);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Please make selection");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setView(layout);
                alertDialogBuilder.setNegativeButton("CANCEL", (dialog, id) -> {
                    sync.set(false);
                });
                printDialog = alertDialogBuilder.create();
                // Each print helper starts only when sync is false, so the lock taken to open this
                // chooser is released as soon as it is shown. Otherwise none of the three copy
                // buttons could print.
                printDialog.setOnShowListener(dialog -> sync.set(false));
                printDialog.show();
            }
        });
        textPoint = (TextView) view.findViewById(R.id.textPoint);
        textRedeemValue = (TextView) view.findViewById(R.id.textRedeemValue);
        listCardPayment = (ListView) view.findViewById(R.id.listCardPayment);
        listCardPaymentInfo = (ListView) view.findViewById(R.id.listCardPaymentInfo);
        listGiftCardPayment = (ListView) view.findViewById(R.id.listGiftCardPayment);
        headerMsg = (TextView) view.findViewById(R.id.headerMsg);
        final GridView grid = (GridView) view.findViewById(R.id.gridActiveTech);
        textTicketNo = (EditText) view.findViewById(R.id.textTicketNo);
        textTicketNo2 = (EditText) view.findViewById(R.id.textTicketNo2);
        textTicketNo3 = (EditText) view.findViewById(R.id.textTicketNo3);
        // The system keyboard is suppressed for all three parts; digits arrive from the on-screen
        // number buttons through appendText.
        textTicketNo.setShowSoftInputOnFocus(false);
        textTicketNo2.setShowSoftInputOnFocus(false);
        textTicketNo3.setShowSoftInputOnFocus(false);

        // Gaining focus empties a part. The watchers below therefore request focus on the next
        // part before writing the carried-over digit into it; in the opposite order the digit
        // would be cleared again.
        textTicketNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo.getText().clear();
                }
            }
        });

        textTicketNo2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo2.getText().clear();
                }
            }
        });

        textTicketNo3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo3.getText().clear();
                }
            }
        });

        // Once a fifth character reaches the first part, it keeps four and moves the fifth into
        // the second part. For example, "12345" becomes "1234" and "5". The setText call fires
        // this watcher again with four characters, which does nothing.
        textTicketNo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 5) {
                    textTicketNo.setText(s.toString().substring(0, 4));
                    textTicketNo2.requestFocus();
                    textTicketNo2.setText(s.toString().substring(4, 5));
                    textTicketNo2.setSelection(textTicketNo2.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Same spill-over for the second part at four characters: "5678" becomes "567", and "8"
        // moves into the third part.
        textTicketNo2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 4) {
                    textTicketNo2.setText(s.toString().substring(0, 3));
                    textTicketNo3.requestFocus();
                    textTicketNo3.setText(s.toString().substring(3, 4));
                    textTicketNo3.setSelection(textTicketNo3.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // When the third part has three or more characters, the joined number is stored under
        // "ticketNo" in this fragment's arguments, for example "1234" + "567" + "890" =
        // "1234567890". onStart reads it back, and the fix screens receive this same Bundle.
        textTicketNo3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= 3) {
                    Bundle data = FragmentSearchTicket.this.getArguments();
                    if (data == null) {
                        data = new Bundle();
                    }
                    data.putString("ticketNo", textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString());
                    FragmentSearchTicket.this.setArguments(data);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        editRemarks = (EditText) view.findViewById(R.id.editRemarks);
        textCreditCardName = (TextView) view.findViewById(R.id.textCreditCardName);
        textDebitCardName = (TextView) view.findViewById(R.id.textDebitCardName);
        textCheckName = (TextView) view.findViewById(R.id.textCheckName);
        textGiftcardName = (TextView) view.findViewById(R.id.textGiftcardName);

        receiptName = (TextView) view.findViewById(R.id.receiptName);
        receiptDate = (TextView) view.findViewById(R.id.receiptDate);
        textGrandTotal = (TextView) view.findViewById(R.id.textGrandTotal);

        textExtraCharge = (TextView) view.findViewById(R.id.textExtraCharge);
        textTaxAndFeeName = (TextView) view.findViewById(R.id.textTaxAndFeeName);
        textTaxAndFeeAmount = (TextView) view.findViewById(R.id.textTaxAndFeeAmount);
        textConvenientFee = (TextView) view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = (TextView) view.findViewById(R.id.textConvenientFeeName);
        textCd = (TextView) view.findViewById(R.id.textCd);
        textCdName = (TextView) view.findViewById(R.id.textCdName);
        textExtraChargeTaxName = (TextView) view.findViewById(R.id.textExtraChargeTaxName);
        textExtraChargeTax = (TextView) view.findViewById(R.id.textExtraChargeTax);
        textCardFeeName = (TextView) view.findViewById(R.id.textCardFeeName);
        textCardFee = (TextView) view.findViewById(R.id.textCardFee);

        textDiscountSum = (TextView) view.findViewById(R.id.textDiscountSum);
        totalDue = (TextView) view.findViewById(R.id.textTotalDue);
        textTotalDueNew = (TextView) view.findViewById(R.id.textTotalDueNew);
        textTipTotal = (TextView) view.findViewById(R.id.textTipTotal);

        textGiftCardSales = (TextView) view.findViewById(R.id.textGiftCardSales);
        listGiftcard = (ListView) view.findViewById(R.id.listGiftcard);

        textChange = (TextView) view.findViewById(R.id.textChange);
        editTipTotal = (EditText) view.findViewById(R.id.editTipTotal);

        // The tip editor uses only the on-screen keypad. Its watcher treats the typed digits as
        // cents and reformats the text on every change.
        editTipTotal.setShowSoftInputOnFocus(false);
        editTipTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // A trailing "." is removed at once. The listener is still attached, so the
                    // shortened text passes through this watcher again and is formatted by the
                    // else branch.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        FragmentSearchTicket.this.editTipTotal.setText(FragmentSearchTicket.this.editTipTotal.getText().toString().substring(0, s.toString().length() - 1));
                        FragmentSearchTicket.this.editTipTotal.setSelection(FragmentSearchTicket.this.editTipTotal.getText().toString().length());
                    } else {
                        // Detaching during the rewrite stops the setText below from calling this
                        // watcher recursively; it is attached again at the end.
                        FragmentSearchTicket.this.editTipTotal.removeTextChangedListener(this);
                        // Digits are shifted as cents, and the power of ten depends on the number
                        // of decimals. Starting from empty, typing "1" gives 1, which becomes
                        // 0.01. Typing "5" gives "0.015": three decimals, times 1000, giving 15
                        // and then 0.15. Typing "2" gives "0.152", which becomes 152 and then
                        // 1.52. Deleting gives "1.5": one decimal, times 10, giving 15 and then
                        // 0.15 again.
                        long value = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] parts = s.toString().split("\\.");
                            if (parts[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (parts[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if (parts[1].length() == 2) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }
                        // The cent count is turned back into an amount, written through
                        // FormatUtils.df2, and the cursor is moved to the end so the next digit is
                        // appended.
                        double valueDouble = (value / 100.0);
                        FragmentSearchTicket.this.editTipTotal.setText(FormatUtils.df2.format(valueDouble));
                        FragmentSearchTicket.this.editTipTotal.setSelection(FormatUtils.df2.format(valueDouble).length());
                        FragmentSearchTicket.this.editTipTotal.addTextChangedListener(this);
                    }
                }
            }
        });

        btnPrintRetailer = (Button) view.findViewById(R.id.btnPrintRetailer);
        setButtonEffect(btnPrintRetailer, R.color.color_blue);
        // These three buttons print directly, without the chooser; each helper checks sync itself.
        btnPrintRetailer.setOnClickListener(v -> clickToBtnPrintRetailer());

        btnPrintCustomer = (Button) view.findViewById(R.id.btnPrintCustomer);
        setButtonEffect(btnPrintCustomer, R.color.color_blue);
        btnPrintCustomer.setOnClickListener(v -> clickToPrintCustomer());

        btnPrintTech = (Button) view.findViewById(R.id.btnPrintTech);
        setButtonEffect(btnPrintTech, R.color.color_blue);
        btnPrintTech.setOnClickListener(v -> clickToPrintTech());
        btnDeleteTicket = (Button) view.findViewById(R.id.btnDeleteTicket);
        setButtonEffect(btnDeleteTicket, R.color.color_red);
        btnDeleteTicket.setOnClickListener(v -> {
            // A passcode is asked only when the S_DELETE_TKT permission is enabled and no master
            // passcode was accepted earlier; otherwise the ticket is deleted straight away.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_DELETE_TKT") && !isPassedByMaster) {
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle("Passcode Requirement");
                alertDialogBuilder.setView(promptsView);
                TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
                tv1.setText("Enter Passcode:");
                // Besides the master passcode, the promotion setting's discount passcode also
                // counts as an override for this action.
                String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);

                // The OK listener given here is empty. The real handler is installed on the button
                // after show(), which keeps the dialog open when the passcode is wrong so the
                // error text can appear.
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                            sync.set(false);
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String passcode = userInput.getText().toString();
                    // The master or discount passcode sets isPassedByMaster, so later protected
                    // actions in this screen skip the prompt. Any other passcode is accepted only
                    // from staff assigned to S_DELETE_TKT who are currently active and whose
                    // stored passcode matches, compared ignoring case.
                    if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
                        List<PermissionAccess> logicList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_DELETE_TKT");
                        boolean validPasscode = false;
                        for (PermissionAccess l : logicList
                        ) {
                            if (l.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
                                hideSoftKeyboard(userInput);
                                // deleteTicket only starts DeleteTicketTask, so sync is cleared
                                // right away here and cleared again when the task finishes.
                                if (!sync.get()) {
                                    sync.set(true);
                                    deleteTicket();
                                    sync.set(false);
                                }
                                alertDialog.dismiss();
                                validPasscode = true;
                                break;
                            }
                        }
                        if (!validPasscode) {
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        isPassedByMaster = true;
                        hideSoftKeyboard(userInput);
                        if (!sync.get()) {
                            sync.set(true);
                            deleteTicket();
                            sync.set(false);
                        }
                        alertDialog.dismiss();
                    }
                    // sync is cleared after every OK press, whether the passcode was accepted or
                    // rejected.
                    sync.set(false);
                });

            } else {
                if (!sync.get()) {
                    sync.set(true);
                    deleteTicket();
                    sync.set(false);
                }
            }
        });
        btnAddTip = (Button) view.findViewById(R.id.btnAddTip);
        setButtonEffect(btnAddTip, R.color.color_green_bold);
        btnApplyTip = (Button) view.findViewById(R.id.btnApplyTip);
        setButtonEffect(btnApplyTip, R.color.color_green);

        textTipTotal = (TextView) view.findViewById(R.id.textTipTotal);

        // Switches the tip row into edit mode: the editor and the apply button appear, and the
        // read-only tip total is hidden.
        btnAddTip.setOnClickListener(v -> {
            editTipTotal.setVisibility(View.VISIBLE);
            btnApplyTip.setVisibility(View.VISIBLE);
            textTipTotal.setVisibility(View.GONE);
            editTipTotal.requestFocus();
        });

        textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);
        textCash = (TextView) view.findViewById(R.id.textCash);
        textCashRebateName = (TextView) view.findViewById(R.id.textCashRebateName);
        textCashRebate = (TextView) view.findViewById(R.id.textCashRebate);

        textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
        textGiftCard = (TextView) view.findViewById(R.id.textGiftCard);
        textOther = (TextView) view.findViewById(R.id.textOther);
        textOtherPayment1 = (TextView) view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = (TextView) view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = (TextView) view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = (TextView) view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = (TextView) view.findViewById(R.id.textOtherPayment5);
        textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
        textCheck = (TextView) view.findViewById(R.id.textCheck);
        textRefund = (TextView) view.findViewById(R.id.textRefund);
        textRefundName = (TextView) view.findViewById(R.id.textRefundName);
        // When the tip line setting is off, the tip and total-due rows are hidden for good on this
        // screen.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            ((View) textTipTotal.getParent()).setVisibility(View.GONE);
            ((View) totalDue.getParent()).setVisibility(View.GONE);
        }
        dashline = view.findViewById(R.id.dashline);
        final EditText editText = (EditText) view.findViewById(R.id.editRemarks);
        editText.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(editText, 720, 530, 1200, 350);

        Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_teal);
        btnSearch.setOnClickListener(new SearchOnClickListener(this));
        btnCustomerInput = (Button) view.findViewById(R.id.btnCustomerInput);
        setButtonEffect(btnCustomerInput, R.color.color_teal);
        btnCustomerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Customer input needs the network, so offline it only warns.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog("Warning", getContext().getString(R.string.network_turn_off_customer));
                    return;
                }

                // The customer-input dialog opens only for a loaded bill with a customer list, and
                // it receives this fragment so it can work with summary.
                if (summary != null && summary.getCustomerBills() != null) {
                    FragmentCustomerInputSearchTicket p = new FragmentCustomerInputSearchTicket();
                    p.setCancelable(false);
                    p.setFragmentSearchTicket(FragmentSearchTicket.this);
                    p.show(FragmentSearchTicket.this.getActivity().getSupportFragmentManager().beginTransaction(), p.getClass().getSimpleName());
                }
            }
        });

        btnRemovePayment = (Button) view.findViewById(R.id.btnRemovePayment);
        setButtonEffect(btnRemovePayment, R.color.color_red);
        // Removes every pending payment from the loaded bill and takes its total off totalPayment.
        // Cash and other payments are also taken off their own bucket. For example, pending cash
        // of 20 with totalPayment 50 and cash 30 leaves 30 and 10. The iterator's remove avoids
        // changing the list while looping over it.
        btnRemovePayment.setOnClickListener(v -> {
            if (summary != null) {
                Iterator<Payment> it = summary.getPayments().listIterator();
                while (it.hasNext()) {
                    Payment p = it.next();
                    if (p.getStatus() == PaymentStatus.PENDING) {
                        summary.setTotalPayment(summary.getTotalPayment() - p.getTotal());
                        if (p.getType() == PaymentType.CASH) {
                            summary.setCash(summary.getCash() - p.getTotal());
                        } else if (p.getType() == PaymentType.OTHER) {
                            summary.setOtherPayment(summary.getOtherPayment() - p.getTotal());
                        }
                        it.remove();
                    }
                }
                renderSummary();
            }
        });
        // The remove-payment row stays hidden until renderSummary finds a pending payment.
        View buttonBlankPayment = ((View) btnRemovePayment.getParent());
        buttonBlankPayment.setVisibility(View.GONE);
        btnAdjustPayment = (Button) view.findViewById(R.id.btnAdjustPayment);
        btnAdjustPayment.setVisibility(View.VISIBLE);
        setButtonEffect(btnAdjustPayment, R.color.color_red);

        Button btnFixTicket = (Button) view.findViewById(R.id.btnFixTicket);
        setButtonEffect(btnFixTicket, R.color.color_green);
        btnFixTicket.setOnClickListener(v -> {

            // Same passcode gate as delete, using permission S_FIX_SERVICE. On success this screen
            // is replaced by FragmentFixTicket.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_SERVICE") && !isPassedByMaster) {
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle("Passcode Requirement");
                alertDialogBuilder.setView(promptsView);
                TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
                tv1.setText("Enter Passcode:");
                String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                            sync.set(false);
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String passcode = userInput.getText().toString();
                    if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
                        List<PermissionAccess> logicList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_SERVICE");
                        boolean validPasscode = false;
                        for (PermissionAccess l : logicList
                        ) {
                            if (l.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
                                hideSoftKeyboard(userInput);
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                if (manager == null) return;
                                FragmentTransaction fTrans = manager.beginTransaction();
                                Fragment temp = new FragmentFixTicket();
                                fTrans.replace(R.id.fragment_container, temp);
                                // The new screen gets this fragment's own Bundle, so the stored
                                // ticketNo travels with it. The PassedByMaster flag is therefore
                                // also written into this fragment's arguments, where onStart reads
                                // it back.
                                Bundle data = getArguments();
                                if (null == data) {
                                    data = new Bundle();
                                }
                                data.putBoolean("PassedByMaster", isPassedByMaster);
                                temp.setArguments(data);
                                fTrans.commit();
                                alertDialog.dismiss();
                                validPasscode = true;
                                break;
                            }
                        }
                        if (!validPasscode) {
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        isPassedByMaster = true;
                        hideSoftKeyboard(userInput);
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        if (manager == null) return;
                        FragmentTransaction fTrans = manager.beginTransaction();
                        Fragment temp = new FragmentFixTicket();
                        fTrans.replace(R.id.fragment_container, temp);
                        Bundle data = getArguments();
                        if (null == data) {
                            data = new Bundle();
                        }
                        data.putBoolean("PassedByMaster", isPassedByMaster);
                        temp.setArguments(data);
                        fTrans.commit();
                        alertDialog.dismiss();
                    }
                    sync.set(false);
                });
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager == null) return;
                FragmentTransaction fTrans = manager.beginTransaction();
                Fragment temp = new FragmentFixTicket();
                fTrans.replace(R.id.fragment_container, temp);
                Bundle data = getArguments();
                if (null == data) {
                    data = new Bundle();
                }
                data.putBoolean("PassedByMaster", isPassedByMaster);
                temp.setArguments(data);
                fTrans.commit();
            }


        });

        Button btnAdjTp = (Button) view.findViewById(R.id.btnAdjustTip);
        setButtonEffect(btnAdjTp, R.color.color_green);
        btnAdjTp.setOnClickListener(v -> {

            // Passcode gate for permission S_FIX_ADJUST, leading to FragmentFixTicketAdjTip with
            // the same shared Bundle.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST") && !isPassedByMaster) {
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle("Passcode Requirement");
                alertDialogBuilder.setView(promptsView);
                TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
                tv1.setText("Enter Passcode:");
                String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                            sync.set(false);
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String passcode = userInput.getText().toString();
                    if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
                        List<PermissionAccess> logicList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST");
                        boolean validPasscode = false;
                        for (PermissionAccess l : logicList
                        ) {
                            if (l.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
                                hideSoftKeyboard(userInput);
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                if (manager == null) return;
                                FragmentTransaction fTrans = manager.beginTransaction();
                                Fragment temp = new FragmentFixTicketAdjTip();
                                fTrans.replace(R.id.fragment_container, temp);
                                Bundle data = getArguments();
                                if (null == data) {
                                    data = new Bundle();
                                }
                                data.putBoolean("PassedByMaster", isPassedByMaster);
                                temp.setArguments(data);
                                fTrans.commit();
                                alertDialog.dismiss();
                                validPasscode = true;
                                break;
                            }
                        }
                        if (!validPasscode) {
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        hideSoftKeyboard(userInput);
                        isPassedByMaster = true;
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        if (manager == null) return;
                        FragmentTransaction fTrans = manager.beginTransaction();
                        Fragment temp = new FragmentFixTicketAdjTip();
                        fTrans.replace(R.id.fragment_container, temp);
                        Bundle data = getArguments();
                        if (null == data) {
                            data = new Bundle();
                        }
                        data.putBoolean("PassedByMaster", isPassedByMaster);
                        temp.setArguments(data);
                        fTrans.commit();
                        alertDialog.dismiss();
                    }
                    sync.set(false);
                });
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager == null) return;
                FragmentTransaction fTrans = manager.beginTransaction();
                Fragment temp = new FragmentFixTicketAdjTip();
                fTrans.replace(R.id.fragment_container, temp);
                Bundle data = getArguments();
                if (null == data) {
                    data = new Bundle();
                }
                data.putBoolean("PassedByMaster", isPassedByMaster);
                temp.setArguments(data);
                fTrans.commit();
            }
        });

        Button btnSwpTech = (Button) view.findViewById(R.id.btnSwapTech);
        setButtonEffect(btnSwpTech, R.color.color_green);
        btnSwpTech.setOnClickListener(v -> {
            // Passcode gate for permission S_FIX_TECH, leading to FragmentFixTicketSwapTech with
            // the same shared Bundle.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_TECH") && !isPassedByMaster) {
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle("Passcode Requirement");
                alertDialogBuilder.setView(promptsView);
                TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
                tv1.setText("Enter Passcode:");
                String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                            sync.set(false);
                        });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                    String passcode = userInput.getText().toString();
                    if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
                        List<PermissionAccess> logicList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_TECH");
                        boolean validPasscode = false;
                        for (PermissionAccess l : logicList
                        ) {
                            if (l.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(l.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
                                hideSoftKeyboard(userInput);
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                if (manager == null) return;
                                FragmentTransaction fTrans = manager.beginTransaction();
                                Fragment temp = new FragmentFixTicketSwapTech();
                                fTrans.replace(R.id.fragment_container, temp);
                                Bundle data = getArguments();
                                if (null == data) {
                                    data = new Bundle();
                                }
                                data.putBoolean("PassedByMaster", isPassedByMaster);
                                temp.setArguments(data);
                                fTrans.commit();
                                alertDialog.dismiss();
                                validPasscode = true;
                                break;
                            }
                        }
                        if (!validPasscode) {
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        isPassedByMaster = true;
                        hideSoftKeyboard(userInput);
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        if (manager == null) return;
                        FragmentTransaction fTrans = manager.beginTransaction();
                        Fragment temp = new FragmentFixTicketSwapTech();
                        fTrans.replace(R.id.fragment_container, temp);
                        Bundle data = getArguments();
                        if (null == data) {
                            data = new Bundle();
                        }
                        data.putBoolean("PassedByMaster", isPassedByMaster);
                        temp.setArguments(data);
                        fTrans.commit();
                        alertDialog.dismiss();
                    }
                    sync.set(false);
                });
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager == null) return;
                FragmentTransaction fTrans = manager.beginTransaction();
                Fragment temp = new FragmentFixTicketSwapTech();
                fTrans.replace(R.id.fragment_container, temp);
                Bundle data = getArguments();
                if (null == data) {
                    data = new Bundle();
                }
                data.putBoolean("PassedByMaster", isPassedByMaster);
                temp.setArguments(data);
                fTrans.commit();
            }
        });


        Button btnSearchTicket = (Button) view.findViewById(R.id.btnSearchTicket);
        // Marks the Search Ticket tab as the current screen; no click handler is attached to it.
        btnSearchTicket.setSelected(true);

        Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // Asks for confirmation before leaving; sync stays set until either confirm button is
        // pressed, and both clear it.
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), (View.OnClickListener) view1 -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, (View.OnClickListener) view2 -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        Button btnPoint = (Button) view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint, R.color.color_light_gray);
        btnPoint.setOnClickListener(v -> {
            // the decimal point key is inactive on this screen
        });

        Button btn0 = (Button) view.findViewById(R.id.btn0);
        setButtonEffect(btn0, R.color.color_light_gray);
        btn0.setOnClickListener(v -> {
            appendText("0");
        });

        // The digit buttons for 1, 2 and 3 are found under the ids btnUnselectTech, btnEditCust
        // and btnAssignMore in this layout, and each one appends its digit like the other number
        // keys.
        Button btn1 = (Button) view.findViewById(R.id.btnUnselectTech);
        setButtonEffect(btn1, R.color.color_light_gray);
        btn1.setOnClickListener(v -> {
            appendText("1");
        });

        Button btn2 = (Button) view.findViewById(R.id.btnEditCust);
        setButtonEffect(btn2, R.color.color_light_gray);
        btn2.setOnClickListener(v -> {
            appendText("2");
        });

        Button btn3 = (Button) view.findViewById(R.id.btnAssignMore);
        setButtonEffect(btn3, R.color.color_light_gray);
        btn3.setOnClickListener(v -> {
            appendText("3");
        });

        Button btn4 = (Button) view.findViewById(R.id.btn4);
        setButtonEffect(btn4, R.color.color_light_gray);
        btn4.setOnClickListener(v -> {
            appendText("4");
        });

        Button btn5 = (Button) view.findViewById(R.id.btn5);
        setButtonEffect(btn5, R.color.color_light_gray);
        btn5.setOnClickListener(v -> {
            appendText("5");
        });

        Button btn6 = (Button) view.findViewById(R.id.btn6);
        setButtonEffect(btn6, R.color.color_light_gray);
        btn6.setOnClickListener(v -> {
            appendText("6");
        });

        Button btn7 = (Button) view.findViewById(R.id.btn7);
        setButtonEffect(btn7, R.color.color_light_gray);
        btn7.setOnClickListener(v -> {
            appendText("7");
        });

        Button btn8 = (Button) view.findViewById(R.id.btn8);
        setButtonEffect(btn8, R.color.color_light_gray);
        btn8.setOnClickListener(v -> {
            appendText("8");
        });

        Button btn9 = (Button) view.findViewById(R.id.btn9);
        setButtonEffect(btn9, R.color.color_light_gray);
        btn9.setOnClickListener(v -> {
            appendText("9");
        });

        Button btnTab = (Button) view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        // Clears all three ticket-number parts at once.
        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTicketNo.getText().clear();
                textTicketNo2.getText().clear();
                textTicketNo3.getText().clear();
            }
        });

        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        btnDelete.setOnClickListener(v -> {
            removeText();
        });

        editPaymentAmount = (EditText) view.findViewById(R.id.paymentAmount);
        Button btnEnter = (Button) view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter, R.color.color_green);
        // Enter runs the same search as the Search button.
        btnEnter.setOnClickListener(new SearchOnClickListener(this));
        renderAdjust();
        return view;
    }

    /**
     * Prints one slip per technician of the loaded bill. Each TechBill first gets its link back to
     * summary, then prints with an empty label when the bill is DONE and the status name
     * otherwise. Unlike the other prints, it does not try to reconnect the printer, and any
     * exception is only logged.
     */
    private void clickToPrintTech() {
        if (!sync.get()) {
            sync.set(true);
            if (PrinterFactory.checkConnection()) {
                try {
                    for (TechBill techBill : getSummary().getTechBills()) {
                        techBill.setBill(getSummary());
                        PrinterUtils.printTechBill(techBill, techBill.getBill().getStatus() == BillStatus.DONE ? "" : techBill.getBill().getStatus().name(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
            sync.set(false);
        }
    }

    /**
     * Prints the customer copy on the calling thread after one reconnect attempt. The label is
     * chosen in this order: the bank status when present, "ORG FIXED" for a fixed ticket, "FIXED"
     * when a fix bill number is set, and otherwise an empty string.
     */
    private void clickToPrintCustomer() {
        if (!sync.get()) {
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
                if (!PrinterFactory.checkConnection()) {
                    showMessage("PRINTER IS NOT CONNECTED");
                    return;
                }
            }
            if (!TextUtils.isEmpty(summary.getBankStatus())) {
                printReceipt(summary.getBankStatus(), getContext().getString(R.string.customer_copy));
            } else if (summary.getFixedTicket()) {
                printReceipt("ORG FIXED", getContext().getString(R.string.customer_copy));
            } else if (summary.getFixBillNo() != null && summary.getFixBillNo().trim().length() > 0) {
                printReceipt("FIXED", getContext().getString(R.string.customer_copy));
            } else {
                printReceipt("", getContext().getString(R.string.customer_copy));
            }
            sync.set(false);
        }
    }

    /**
     * Uses the same reconnect check, then hands the merchant copy to PrintTask; sync is cleared
     * when that task finishes.
     */
    private void clickToBtnPrintRetailer() {
        if (!sync.get()) {
            sync.set(true);
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
                if (!PrinterFactory.checkConnection()) {
                    showMessage("PRINTER IS NOT CONNECTED");
                    return;
                }
            }
            new PrintTask(this).execute();

        }
    }

    /**
     * Prints the merchant copy off the UI thread while the processing indicator is shown. It holds
     * the fragment weakly and does nothing once the fragment is gone or its isSafe check fails.
     */
    private static class PrintTask extends AsyncTask<String, Void, Bill> {
        private WeakReference<FragmentSearchTicket> reference;

        PrintTask(FragmentSearchTicket fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }

        }

        @Override
        protected Bill doInBackground(String... param) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            // Uses the same label order as clickToPrintCustomer, with the retailer-copy category.
            if (!TextUtils.isEmpty(fragment.summary.getBankStatus())) {
                fragment.printReceipt(fragment.summary.getBankStatus(), fragment.getContext().getString(R.string.retailer_copy));
            } else if (fragment.summary.getFixedTicket()) {
                fragment.printReceipt("ORG FIXED", fragment.getContext().getString(R.string.retailer_copy));
            } else if (fragment.summary.getFixBillNo() != null && fragment.summary.getFixBillNo().trim().length() > 0) {
                fragment.printReceipt("FIXED", fragment.getContext().getString(R.string.retailer_copy));
            } else {
                fragment.printReceipt("", fragment.getContext().getString(R.string.retailer_copy));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing(1000L);
            fragment.sync.set(false);
        }
    }

    private void smsCustomerReceipt() {
        // Sending by SMS needs the network, so offline it only warns.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off_sms));
            return;
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Sms Customer Receipt");
        alertDialogBuilder.setView(promptsView);
        TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
        tv1.setText("Enter phone number:");
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("777-888-9999");
        // The number is prefilled from the first customer on the bill; when there are no customers
        // the field starts empty.
        if (!summary.getCustomerBills().isEmpty()) {
            userInput.setText(formatMobilePhone(summary.getCustomerBills().get(0).getCustomer().getPhone()));
        }

        userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 12-character limit matches the hint format, ten digits and two dashes as in
        // "777-888-9999".
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches before reformatting so that reformatPhone's edits do not
                // call it again.
                userInput.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(userInput, s);
                }
                userInput.addTextChangedListener(this);

            }
        });
        TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
        errorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_menu_call).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // The dismiss listener is the only place this dialog clears sync; it runs after a
        // successful send as well as after Cancel.
        alertDialog.setOnDismissListener(dialog -> sync.set(false));
        alertDialog.show();
        SMSClickListener smsClick = new SMSClickListener(userInput, errorMessage, alertDialog);
        smsClick.setFragmentSearchTicket(this);
        // The Send handler is set after show(), so an invalid number keeps the dialog open with
        // the error shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(smsClick);
    }

    /**
     * True when any customer on the loaded bill has this phone number, compared ignoring case;
     * customers without a phone are skipped. It needs a non-null summary.
     */
    public boolean existedCustMobile(String inputMobile) {
        for (CustomerBill customerBill : summary.getCustomerBills()
        ) {
            if (customerBill.getCustomer().getPhone() != null && customerBill.getCustomer().getPhone().equalsIgnoreCase(inputMobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same dialog pattern as the SMS version, prefilled with the first customer's email and
     * validated by EmailClickListener.
     */
    private void emailCustomerReceipt() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off_email));
            return;
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Email Customer Receipt");
        alertDialogBuilder.setView(promptsView);
        TextView tv1 = (TextView) promptsView.findViewById(R.id.textView1);
        tv1.setText("Enter email address:");
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("email@domain.com");
        if (!summary.getCustomerBills().isEmpty()) {
            userInput.setText(summary.getCustomerBills().get(0).getCustomer().getEmail());
        }

        userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView errorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
        errorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_email).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {
                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        alertDialog.setOnDismissListener(dialog -> sync.set(false));
        alertDialog.show();
        EmailClickListener emailClick = new EmailClickListener(userInput, errorMessage, alertDialog);
        emailClick.setFragmentSearchTicket(this);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(emailClick);
    }

    private void deleteTicket() {
        // Sends the bill currently shown; the result of the delete is handled in
        // DeleteTicketTask.onPostExecute.
        new DeleteTicketTask(this).execute(summary);
    }

    /**
     * Shows the adjust-payment button and resets everything else to the empty screen.
     */
    private void renderAdjust() {
        btnAdjustPayment.setVisibility(View.VISIBLE);
        renderNewView();
    }

    /**
     * Loads a search result into summary. When the result has a linked fix bill, the result's
     * lines and amounts are merged into that fix bill, which is then shown instead of the result.
     * The method then sets the header, takes the card transaction, spreads discounts over each
     * service line and binds the receipt lists.
     */
    private void renderOldBill(Bill result) {
        if (result.getFixBill() != null) {
            // isExited is reset to false for every new line before the old lines are checked, so
            // its starting value is never read.
            boolean isExited = true;
            Bill fixBill = result.getFixBill();

            //OLD BILLING
            for (CustomerBill oldCustomerBill : fixBill.getCustomerBills()
            ) {
                for (CustomerBill newCustomerBill : result.getCustomerBills()
                ) {
                    // Only customer bills with the same customer id are merged; others in either
                    // bill are left as they are.
                    if (!oldCustomerBill.getCustomer().getId().equals(newCustomerBill.getCustomer().getId())) {
                        continue;
                    }
                    for (BillDetail nBills : newCustomerBill.getDetails()
                    ) {
                        isExited = false;
                        for (BillDetail oBills : oldCustomerBill.getDetails()
                        ) {
                            // A new line whose service id and name both match an old line marks
                            // that old line deleted and is not added. A new line with no match is
                            // appended to the old customer bill. For example, old lines A and B
                            // with new lines B and C leave A, B marked deleted, and C appended.
                            if (oBills.getServiceId().equals(nBills.getServiceId()) && oBills.getServiceName().equals(nBills.getServiceName())) {
                                oBills.setDeleted(true);
                                isExited = true;
                            }

                        }
                        if (!isExited) {
                            oldCustomerBill.getDetails().add(nBills);
                        }
                    }
                    // The amounts of each matching customer pair are added into the old customer
                    // bill.
                    oldCustomerBill.setSubTotal(oldCustomerBill.getSubTotal() + newCustomerBill.getSubTotal());
                    oldCustomerBill.setDiscount(oldCustomerBill.getDiscount() + newCustomerBill.getDiscount());
                    oldCustomerBill.setPromotion(oldCustomerBill.getPromotion() + newCustomerBill.getPromotion());
                    oldCustomerBill.setTotal(oldCustomerBill.getTotal() + newCustomerBill.getTotal());
                }
            }

            //OLD TECH BILLING
            for (TechBill oldTechBill : fixBill.getTechBills()) {
                for (TechBill newTechBill : result.getTechBills()) {
                    // Technician bills are merged the same way by tech id. Deduction, customer
                    // discount and tip are added as well, and each merged tech bill is pointed at
                    // the search result.
                    if (oldTechBill.getTech().getId().equals(newTechBill.getTech().getId())) {
                        for (BillDetail nBills : newTechBill.getDetails()
                        ) {
                            isExited = false;
                            for (BillDetail oBills : oldTechBill.getDetails()
                            ) {
                                if (oBills.getServiceId().equals(nBills.getServiceId()) && oBills.getServiceName().equals(nBills.getServiceName())) {
                                    oBills.setDeleted(true);
                                    isExited = true;
                                }
                            }
                            if (!isExited) {
                                oldTechBill.getDetails().add(nBills);
                            }
                        }
                        oldTechBill.setDeduction(oldTechBill.getDeduction() + newTechBill.getDeduction());
                        oldTechBill.setSubTotal(oldTechBill.getSubTotal() + newTechBill.getSubTotal());
                        oldTechBill.setDiscount(oldTechBill.getDiscount() + newTechBill.getDiscount());
                        oldTechBill.setPromotion(oldTechBill.getPromotion() + newTechBill.getPromotion());
                        oldTechBill.setDiscountCust(oldTechBill.getDiscountCust() + newTechBill.getDiscountCust());
                        oldTechBill.setTotal(oldTechBill.getTotal() + newTechBill.getTotal());
                        oldTechBill.setTip(oldTechBill.getTip() + newTechBill.getTip());
                        oldTechBill.setBill(result);
                    }
                }
            }

            // Identity fields such as the bill number, date, fix flags and remarks come from the
            // search result, while the money fields are sums of both bills.
            fixBill.setBillNo(result.getBillNo());
            fixBill.setDate(result.getDate());
            fixBill.setFixedTicket(result.getFixedTicket());
            fixBill.setFixBillNo(result.getFixBillNo());
            fixBill.setRemarks(result.getRemarks());
            fixBill.setGrandTotal(result.getGrandTotal() + fixBill.getGrandTotal());
            fixBill.setTip(result.getTip() + fixBill.getTip());
            fixBill.setDiscount(result.getDiscount() + fixBill.getDiscount());
            fixBill.setExtraCharge(result.getExtraCharge() + fixBill.getExtraCharge());
            fixBill.setServiceFee(result.getServiceFee() + fixBill.getServiceFee());
            fixBill.setExtraChargeTax(result.getExtraChargeTax() + fixBill.getExtraChargeTax());
            fixBill.setCardPaymentFee(result.getCardPaymentFee() + fixBill.getCardPaymentFee());
            fixBill.setTotalDue(result.getTotalDue() + fixBill.getTotalDue());
            // A negative cash amount in the result counts as change given back. For example,
            // result cash -5 with fix change 2 gives change 7, and totalPayment is not summed in
            // that case. Otherwise cash and totalPayment are both summed.
            if (result.getCash() < 0) {
                fixBill.setChange(-result.getCash() + fixBill.getChange());
            } else {
                fixBill.setCash(fixBill.getCash() + result.getCash());
                fixBill.setTotalPayment(result.getTotalPayment() + fixBill.getTotalPayment());
            }
            fixBill.setCreditCard(fixBill.getCreditCard() + result.getCreditCard());
            this.summary = fixBill;
            // A new list is built with the fix bill's card transactions first and the result's
            // after them, so neither original list is modified.
            List<DataCapTransactionDTO> list = new ArrayList<>();
            if (summary.getMultiTransactions() != null) {
                list.addAll(summary.getMultiTransactions());
            }
            if (result.getMultiTransactions() != null) {
                list.addAll(result.getMultiTransactions());
            }
            summary.setMultiTransactions(list);
            // The result's payments are appended to the fix bill's own payment list in place.
            summary.getPayments().addAll(result.getPayments());
        } else {
            this.summary = result;
        }

        // Header priority: deleted first, then a bank status, then a fixed ticket or a fix bill
        // number (both show the remarks), and otherwise a prompt to verify.
        if (summary.getStatus() == BillStatus.DELETED) {
            headerMsg.setText("TICKET DELETED");
        } else if (!TextUtils.isEmpty(summary.getBankStatus())) {
            headerMsg.setText("FIX - " + summary.getBankStatus());
        } else if (summary.getFixedTicket()) {
            headerMsg.setText("FIX - " + summary.getRemarks());
        } else if (summary.getFixBillNo() != null && summary.getFixBillNo().trim().length() > 0) {
            headerMsg.setText("FIX - " + summary.getRemarks());
        } else {
            headerMsg.setText("PLEASE VERIFY TICKET");
        }

        // The card transaction always comes from the search result, even when a fix bill is shown,
        // and it gets the station's terminal and merchant IDs.
        this.dataCapTransaction = result.getDataCapTransaction();
        if (this.dataCapTransaction != null) {
            this.dataCapTransaction.setTerminalID(mDatabase.getStation().getTerminalId());
            this.dataCapTransaction.setMerchantID(mDatabase.getStation().getMerchantID());
        }
        // The tech list is bound before the discounts are spread over the lines below.
        renderTechReceipts();
        // The ratio comes from the search result, not from the merged bill.
        if (result.getGrandTotal() > 0) {
            discountPercent = result.getDiscount() / result.getGrandTotal();
        }
        for (CustomerBill customerBill : this.summary.getCustomerBills()) {
            // Percentages missing on a customer bill are derived once and stored. For example,
            // subtotal 80 with discount 8 and promotion 16 gives 0.1 and 0.2; a zero subtotal
            // gives 0 for both.
            if (customerBill.getDiscountPercent() == null) {
                double disCountPer = customerBill.getSubTotal() == 0 ? 0 : customerBill.getDiscount() / customerBill.getSubTotal();
                double promotionPer = customerBill.getSubTotal() == 0 ? 0 : customerBill.getPromotion() / customerBill.getSubTotal();
                customerBill.setDiscountPercent(disCountPer);
                customerBill.setPromotionPercent(promotionPer);
            }
            for (BillDetail detail : customerBill.getDetails()
            ) {
                // Per line with price 50, promotion 0.2, customer discount 0.1, service discount 5
                // and discountPercent 0.1: promotion = 10, discountCust = 5, and discount = 0.1 ×
                // (50 × 0.8 − 5) = 3.5.
                detail.setPromotion(customerBill.getPromotionPercent() * detail.getServicePrice());
                detail.setDiscountCust(customerBill.getDiscountPercent() * detail.getServicePrice());
                detail.setDiscount(discountPercent * (detail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - detail.getServiceDiscount()));
                // The computed discounts are copied onto the result's tech bill lines that have
                // the same line id.
                for (TechBill techBill : result.getTechBills()
                ) {
                    for (BillDetail techDetail : techBill.getDetails()
                    ) {
                        if (detail.getId().equals(techDetail.getId())) {
                            techDetail.setDiscount(detail.getDiscount());
                            techDetail.setDiscountCust(detail.getDiscountCust());
                        }
                    }
                }
            }
        }
        ListView lvBillsView = (ListView) view.findViewById(R.id.customer_receipts);
        receiptAdapter = new CustomerReceiptSwapTechAdapter(this.getContext(), R.layout.adapter_payment_customer_receipt, this.summary.getCustomerBills());
        receiptAdapter.setSelected(0);
        // Customer receipts are shown read-only, with the first one selected.
        receiptAdapter.setViewOnly(true);
        lvBillsView.setAdapter(receiptAdapter);
        // Ends by refreshing the list and filling all the totals through renderSummary.
        renderCustomerReceipts();
    }


    /**
     * Rebuilds the tech receipt list over summary's tech bills; summary must already be set.
     */
    private void renderTechReceipts() {
        ListView lvBillsView = (ListView) view.findViewById(R.id.tech_receipts);
        techReceiptAdapter = new TechBillSwapAdapter(this.getContext(), R.layout.adapter_payment_tech_receipt, this.summary.getTechBills());
        lvBillsView.setAdapter(techReceiptAdapter);
    }

    /**
     * Refreshes the customer list and then all totals. It needs receiptAdapter and summary, so it
     * can be called only after a ticket has been loaded.
     */
    public void renderCustomerReceipts() {
        receiptAdapter.notifyDataSetChanged();
        renderSummary();
    }


    /**
     * Returns the screen to its empty state: no bill, cleared lists and extras, zeroed totals,
     * every optional payment and fee row hidden, the print, email and delete buttons invisible,
     * and then the hibernation screen.
     */
    private void renderNewView() {
        summary = null;
        if (receiptAdapter != null) {
            receiptAdapter.clear();
        }
        if (techReceiptAdapter != null) {
            techReceiptAdapter.clear();
        }
        renderExtras(null);

        receiptName.setText("");
        receiptDate.setText("");
        textGrandTotal.setText(FormatUtils.df2.format(0));
        textExtraCharge.setText(FormatUtils.df2.format(0));
        textDiscountSum.setText("0.00");
        totalDue.setText(FormatUtils.df2.format(0));
        textTotalDueNew.setText(FormatUtils.df2.format(0));
        textTipTotal.setText(FormatUtils.df2.format(0));
        textChange.setText(FormatUtils.df2.format(0));
        ((ViewGroup) textChange.getParent()).setVisibility(View.GONE);
        ((ViewGroup) textRefund.getParent()).setVisibility(View.GONE);
        editTipTotal.setVisibility(View.GONE);
        btnApplyTip.setVisibility(View.GONE);
        btnAddTip.setVisibility(View.GONE);
        btnPrintRetailer.setVisibility(View.INVISIBLE);
        btnPrintCustomer.setVisibility(View.INVISIBLE);
        btnPrintTech.setVisibility(View.INVISIBLE);
        btnDeleteTicket.setVisibility(View.INVISIBLE);
        btnEmailCR.setVisibility(View.INVISIBLE);
        btnPrintCR.setVisibility(View.INVISIBLE);
        ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        ((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);

        ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        ((View) listGiftcard.getParent()).setVisibility(View.GONE);

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);

        textTotalPayment.setText(FormatUtils.df2.format(0));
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
        dashline.setVisibility(View.GONE);
        editRemarks.setText("");
        displayHibernationScreen();
    }

    /**
     * Fills every total and payment row from summary, which must not be null. Each optional row is
     * shown only when its amount applies, and hidden otherwise.
     */
    private void renderSummary() {

        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
        receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));
        textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));
        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // The service fee row shows the fee name with its rate, and appears only when the fee is
        // above zero.
        if (summary.getServiceFee() > 0) {
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summary.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2max.format(summary.getServiceFeeRate())));
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        }
        if (summary.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(summary.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        // This fee row is shown only when it is above zero and the bill does not waive it.
        if (summary.getCd() > 0 && !summary.isWaive()) {
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (summary.getExtraChargeTax() > 0) {
            textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (summary.getCardPaymentFee() > 0) {
            this.textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
            // With a fixed card rate the label shows the rate; otherwise it uses the configured
            // card-fee name.
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed() == true) {
                this.textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));
            } else {
                this.textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }
        textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));
        if (summary.getGcSales() > 0) {
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }
        // A gift card sale on the bill shows its recipients in their own list.
        if (summary.getGiftCardPayment() != null) {
            PaymentGiftcardSalesAdapter adapter = new PaymentGiftcardSalesAdapter(getContext(), summary.getGiftCardPayment().getListRecipients());
            listGiftcard.setAdapter(adapter);
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
        }

        // The discount is shown as a negative amount, or as "0.00" when there is none.
        textDiscountSum.setText(summary.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summary.getDiscount()) : "0.00");
        totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()));
        // For example, total due 80 with tip 10 shows 90 as the new total due.
        textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue() + summary.getTip()));
        textTipTotal.setText(FormatUtils.df2.format(summary.getTip()));
        btnAddTip.setVisibility(View.GONE);
        // Payments minus what was owed. For example, payment 100 against due 90 and tip 5 leaves
        // 5.
        double extraDue = summary.getTotalPayment() - summary.getTotalDue() - summary.getTip();
        // The change row is shown only when the change rounds to a non-zero cent amount; 0.004
        // rounds to 0 and stays hidden. This method never hides the row; renderNewView does.
        if (Math.round(summary.getChange() * 100) != 0) {
            ((ViewGroup) textChange.getParent()).setVisibility(View.VISIBLE);
        }
        // Change is displayed as a negative figure.
        textChange.setText(summary.getChange() > 0 ? FormatUtils.df2.format(-1 * summary.getChange()) : "0.00");
        textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPaymentUI()));
        btnPrintCR.setVisibility(View.VISIBLE);
        btnEmailCR.setVisibility(View.VISIBLE);
        btnPrintRetailer.setVisibility(View.VISIBLE);
        btnPrintCustomer.setVisibility(View.VISIBLE);
        btnPrintTech.setVisibility(View.VISIBLE);
        btnDeleteTicket.setVisibility(View.VISIBLE);
        // Delete is hidden for a deleted ticket, a fixed ticket, or a bill shown through its fix
        // bill.
        if (summary.getStatus().equals(BillStatus.DELETED) || summary.getFixedTicket() || summary.getFixBill() != null) {
            btnDeleteTicket.setVisibility(View.INVISIBLE);
        }
        // On a station with integrated payment, any non-zero credit or debit amount also hides
        // delete.
        if (mDatabase.getStation().isIntegratedPayment() && (summary.getCreditCard().compareTo(0d) != 0 || summary.getDebitCard().compareTo(0d) != 0)) {
            btnDeleteTicket.setVisibility(View.INVISIBLE);
        }
        ViewGroup buttonBlankPayment = ((ViewGroup) btnRemovePayment.getParent());
        buttonBlankPayment.setVisibility(View.GONE);
        double refundAmount = extraDue;
        boolean isPending = false;
        // Any pending payment shows the remove-payment row.
        for (Payment payment : summary.getPayments()) {
            if (payment.getStatus() == PaymentStatus.PENDING) {
                isPending = true;
            }
        }
        if (isPending) {
            ((ViewGroup) btnRemovePayment.getParent()).setVisibility(View.VISIBLE);
        }
        // Refund = change − extraDue, rounded to cents and stored on the bill. Payment 100 against
        // due 80, no tip and no change gives −20, shown in red as REFUND. Payment 70 against due
        // 80 gives 10, shown in green as EXTRA DUE. Zero hides the row.
        refundAmount = summary.getChange() - refundAmount;
        refundAmount = FormatUtils.round(refundAmount, 2);
        summary.setRefundAmount(refundAmount);
        if (refundAmount != 0) {
            textRefund.setText(FormatUtils.df2.format(refundAmount));
            if (refundAmount < 0) {
                textRefundName.setText("REFUND");
                textRefundName.setTextColor(Color.RED);
                textRefund.setTextColor(Color.RED);
            } else {
                textRefundName.setText("EXTRA DUE");
                textRefundName.setTextColor(Color.GREEN);
                textRefund.setTextColor(Color.GREEN);
            }
            ((ViewGroup) textRefund.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) textRefund.getParent()).setVisibility(View.GONE);
        }
        if (summary.getCash() != 0) {
            textCash.setText(FormatUtils.df2.format(summary.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (summary.getCashRebate() != 0) {
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summary.getCashRebate())));
            textCashRebateName.setText(generalSetting.getCashRebateName());
            ((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        }
        // A positive card amount shows the credit card number; a negative amount shows the refund
        // card number and is marked REFUNDED.
        if (summary.getCreditCard() > 0) {
            textCreditCardName.setText("Card Payment (" + summary.getCardNumber(PaymentType.CREDIT) + ")");
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else if (summary.getCreditCard() < 0) {
            textCreditCardName.setText("Card Payment (" + summary.getCardNumber(PaymentType.REFUND_CREDIT) + ")" + "    REFUNDED");
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        // With more than one card transaction, the per-card list is shown and the single-card
        // label is replaced by a generic one.
        if (summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(getContext(), summary.getMultiTransactions());
            listCardPayment.setAdapter(adapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
            textCreditCardName.setText("Card Payment ");
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }
        if (summary.getGiftCard() > 0) {
            textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }
        List<Payment> listUseGC = new ArrayList<>();
        for (Payment payment : summary.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD)
                listUseGC.add(payment);
        }

        // Gift card payments are listed only when there is at least one and the gift card total is
        // above zero.
        if (listUseGC.size() > 0 && summary.getGiftCard() > 0) {
            PaymentAdapter adapter = new PaymentAdapter(getContext(), listUseGC);
            listGiftCardPayment.setAdapter(adapter);
            ((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }
        if (summary.getOtherPayment() > 0) {
            textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
        }
        // The five extra payment amounts are shown in parentheses, each only when it is above
        // zero.
        if (summary.getOtherPayment1() > 0) {
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())));
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }
        if (summary.getOtherPayment2() > 0) {
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())));
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }
        if (summary.getOtherPayment3() > 0) {
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())));
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }
        if (summary.getOtherPayment4() > 0) {
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())));
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }
        if (summary.getOtherPayment5() > 0) {
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())));
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        if (summary.getDebitCard() > 0) {
            textDebitCardName.setText("PIN Debit (" + summary.getCardNumber(PaymentType.DEBIT) + ")");
            textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }
        if (summary.getCheckAmount() > 0) {
            textCheckName.setText("Check (" + summary.getCardNumber(PaymentType.CHECK) + ")");
            textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }
        // Redeemed points control the visibility of the whole point row, which also holds the
        // redeemed value.
        if (summary.getRedeemedAmt() > 0) {
            textRedeemValue.setText(FormatUtils.df2.format(summary.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }
        LinearLayout layoutBlank = view.findViewById(R.id.layoutBlank);
        // The blank spacer is collapsed to zero height whenever a bill is shown.
        layoutBlank.getLayoutParams().height = 0;
        dashline.setVisibility(View.GONE);
        ((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);
        // Card transaction details appear, together with the dash line, whenever at least one
        // transaction exists.
        if (summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 0) {
            PaymentMulticardInfoAdapter adapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
            listCardPaymentInfo.setAdapter(adapter);
            ((View) listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            dashline.setVisibility(View.VISIBLE);
        }
        renderExtras(summary.getExtraChargeDetails());
    }

    /**
     * Binds the extra-charge list. Null or empty input hides the row; null is replaced with an
     * empty list so the adapter always has one. A non-null list is sorted in place by id, highest
     * first, which also reorders the bill's own list.
     */
    private void renderExtras(List<ExtraChargeDetail> extraChargeDetails) {
        final ListView listView = view.findViewById(R.id.listExtras);
        if (extraChargeDetails != null && extraChargeDetails.size() != 0) {
            ((View) listView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listView.getParent()).setVisibility(View.GONE);
        }
        if (extraChargeDetails == null) {
            extraChargeDetails = new ArrayList<>();
        } else {
            Collections.sort(extraChargeDetails, (o1, o2) -> o2.getId().compareTo(o1.getId()));
        }
        ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
        extraChargeAdapter.setScreenType(ScreenType.PAYMENT);
        listView.setAdapter(extraChargeAdapter);
    }

    /**
     * Deletes the ticket off the UI thread while the processing indicator shows. A null result
     * leaves the ticket shown and reports "wait for API"; success reports the number and resets
     * the screen. sync is cleared in every case once the fragment is still present.
     */
    private static class DeleteTicketTask extends AsyncTask<Bill, Void, Bill> {
        private WeakReference<FragmentSearchTicket> reference;

        DeleteTicketTask(FragmentSearchTicket fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... params) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            return fragment.mDatabase.getBillModel().deleteTicket(params[0]);
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();
            if (result != null) {
                fragment.showMessage("The Ticket No: " + fragment.textTicketNo.getText().toString() + "-" + fragment.textTicketNo2.getText().toString() + "-" + fragment.textTicketNo3.getText().toString() + " has been Deleted");
                fragment.summary = null;
                fragment.renderNewView();
            } else {
                fragment.showMessage("wait for API");
            }
            fragment.sync.set(false);
        }
    }

    /**
     * Looks up the bill by the station's POS id and the joined ticket number, off the UI thread.
     */
    private static class SearchTicketTask extends AsyncTask<String, Void, Bill> {
        private WeakReference<FragmentSearchTicket> reference;

        SearchTicketTask(FragmentSearchTicket fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String... params) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            Bill result = fragment.mDatabase.getBillModel().getBillByBillNoForSearchTicket(fragment.mDatabase.getStation().getPosId(), params[0]);
            if (result == null || result.getMultiTransactions() == null) {
                return result;
            }
            List<DataCapTransactionDTO> list = result.getMultiTransactions();
            // Each card transaction that has a signature path gets the image loaded, scaled down
            // and converted by PrinterUtils, and the result is stored on the item as its print
            // command. Transactions whose image does not load are left unchanged.
            for (DataCapTransactionDTO item : list) {
                if (!TextUtils.isEmpty(item.getUrlPathSign())) {
                    Bitmap bitmap = PrinterUtils.getBitmapBackground(item.getUrlPathSign());
                    if (bitmap != null) {
                        Bitmap scaledBitMap = PrinterUtils.scaleDown(bitmap);
                        item.setPrintCmd(PrinterUtils.decodeBitmap(scaledBitMap));
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentSearchTicket fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;

            // The progress dialog is dismissed directly. A found bill goes through renderOldBill;
            // a missing one reports the joined number and resets the screen.
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            if (result != null) {
                fragment.renderOldBill(result);
            } else {
                fragment.showMessage("The Ticket No: " + fragment.textTicketNo.getText().toString() + "-" + fragment.textTicketNo2.getText().toString() + "-" + fragment.textTicketNo3.getText().toString() + " has not been found for SEARCH TICKET");
                fragment.summary = null;
                fragment.renderNewView();
            }
            fragment.sync.set(false);
        }
    }

    /**
     * Sends the email request off the UI thread. A null response closes the progress dialog
     * without any message; otherwise it reports the address.
     */
    private static class EmailCustomerReceiptTask extends AsyncTask<BillRequestDTO, Object, BillRequestDTO> {
        private WeakReference<FragmentSearchTicket> paymentReference;

        EmailCustomerReceiptTask(FragmentSearchTicket fragment) {
            this.paymentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected BillRequestDTO doInBackground(BillRequestDTO... params) {
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            return fragment.mDatabase.getReportModel().sendEmailCustomerReceipt(params[0]);
        }

        @Override
        protected void onPostExecute(BillRequestDTO refundResponseDTO) {
            super.onPostExecute(refundResponseDTO);
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            if (refundResponseDTO == null) {
                return;
            }
            fragment.showMessage("Receipt sent to " + refundResponseDTO.getEmails());
        }
    }

    /**
     * Handles Send in the email dialog. Only a valid address builds the request and closes the
     * dialog; an invalid one leaves it open with an error. The request carries summary, the
     * general settings, and the card and check labels exactly as rendered on screen, each only
     * when its amount is non-zero.
     */
    private class EmailClickListener implements View.OnClickListener {

        private EditText userInput;
        private AlertDialog alertDialog;
        private TextView errorMessage;
        private FragmentSearchTicket fragmentSearchTicket;

        public FragmentSearchTicket getFragmentSearchTicket() {
            return fragmentSearchTicket;
        }

        void setFragmentSearchTicket(FragmentSearchTicket fragmentSearchTicket) {
            this.fragmentSearchTicket = fragmentSearchTicket;
        }

        EmailClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean okClicked = true;
            String s_email = userInput.getText().toString();
            if (AbstractFragment.isValidEmail(s_email)) {
                hideSoftKeyboard(userInput);
                BillRequestDTO billRequestDTO = new BillRequestDTO();
                billRequestDTO.setEmails(s_email);
                billRequestDTO.setSummaryReceiptInfo(summary);
                billRequestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                if (summary.getCreditCard().doubleValue() != 0) {
                    billRequestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summary.getDebitCard().doubleValue() != 0) {
                    billRequestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summary.getCheckAmount().doubleValue() != 0) {
                    billRequestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new EmailCustomerReceiptTask(this.fragmentSearchTicket).execute(billRequestDTO);
            } else {
                okClicked = false;
                errorMessage.setText("Invalid email address");
            }

            if (okClicked) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * SMS counterpart of the email task; unlike it, a null response is reported as an error.
     */
    private static class SMSCustomerReceiptTask extends AsyncTask<BillRequestDTO, Object, BillRequestDTO> {
        private WeakReference<FragmentSearchTicket> paymentReference;

        SMSCustomerReceiptTask(FragmentSearchTicket fragment) {
            this.paymentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected BillRequestDTO doInBackground(BillRequestDTO... params) {
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            return fragment.mDatabase.getReportModel().smsCustomerReceipt(params[0]);
        }

        @Override
        protected void onPostExecute(BillRequestDTO refundResponseDTO) {
            FragmentSearchTicket fragment = paymentReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            super.onPostExecute(refundResponseDTO);

            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            if (refundResponseDTO == null) {
                fragment.showMessage("ERROR on sending Receipt");
            } else {
                fragment.showMessage("Receipt sent to " + refundResponseDTO.getPhone());
            }
            this.cancel(true);
        }
    }

    /**
     * Handles Send in the SMS dialog and builds the same request as the email listener, keyed by
     * phone number instead of address.
     */
    private class SMSClickListener implements View.OnClickListener {

        private EditText userInput;
        private AlertDialog alertDialog;
        private TextView errorMessage;
        private FragmentSearchTicket fragmentSearchTicket;

        public FragmentSearchTicket getFragmentSearchTicket() {
            return fragmentSearchTicket;
        }

        void setFragmentSearchTicket(FragmentSearchTicket fragmentSearchTicket) {
            this.fragmentSearchTicket = fragmentSearchTicket;
        }

        SMSClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean okClicked = true;
            String s_phone = userInput.getText().toString();
            if (AbstractFragment.isValidPhone(s_phone)) {
                hideSoftKeyboard(userInput);
                BillRequestDTO billRequestDTO = new BillRequestDTO();
                billRequestDTO.setPhone(s_phone);
                billRequestDTO.setSummaryReceiptInfo(summary);
                billRequestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                if (summary.getCreditCard().doubleValue() != 0) {
                    billRequestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summary.getDebitCard().doubleValue() != 0) {
                    billRequestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summary.getCheckAmount().doubleValue() != 0) {
                    billRequestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new SMSCustomerReceiptTask(this.fragmentSearchTicket).execute(billRequestDTO);
            } else {
                okClicked = false;
                errorMessage.setText("Invalid Phone Number");
            }

            if (okClicked) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Tries one reconnect when the printer is not connected, then prints summary with the given
     * copy label and category anyway; an IOException is only logged. It runs on a background
     * thread from PrintTask and on the UI thread from clickToPrintCustomer.
     */
    private void printReceipt(String copyName, String category) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            PrinterUtils.printReceipt(summary, copyName,category);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean existedDataCap() {
        // True only when a card transaction was loaded and its command status equals the Approved
        // name.
        return this.dataCapTransaction != null && this.dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name());
    }

    /**
     * Starts a search from the three joined parts. Clearing focus from the third part does not
     * erase it, because the focus listeners clear a field only when it gains focus. An all-empty
     * number releases sync without searching.
     */
    private class SearchOnClickListener implements View.OnClickListener {

        private FragmentSearchTicket fSearchTicket;

        SearchOnClickListener(FragmentSearchTicket fSearchTicket) {
            this.fSearchTicket = fSearchTicket;
        }

        @Override
        public void onClick(View v) {
            if (!sync.get()) {
                sync.set(true);
                String ticketNo = textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString();
                textTicketNo3.clearFocus();
                if (!TextUtils.isEmpty(ticketNo)) {
                    new SearchTicketTask(fSearchTicket).execute(ticketNo);
                } else {
                    sync.set(false);
                }
            }
        }
    }
}
