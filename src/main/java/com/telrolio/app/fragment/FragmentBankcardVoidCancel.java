/*
 * Drives a screen for voiding or cancelling (refunding) a paid ticket. The operator types a ticket
 * number on an on-screen keypad, a background search loads the bill, and the receipt panel renders
 * its totals, payments and card transactions. A void or cancel then goes one of four ways: an
 * offline bill-level void or cancel through the bill model, a single-card request to a local
 * terminal, a remote void or cancel request, or a per-card request for multi-card bills. Each
 * AsyncTask holds the fragment through a WeakReference and shows a processing indicator before it
 * runs. The state they share is the loaded summary, the isCancel/isVoid mode pair, a UUID map that
 * stops one request from running twice, and the inherited sync flag that blocks overlapping
 * searches and dialogs.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.FixTicketCustomerReceiptAdapter;
import com.telrolio.app.adapter.MulticardAdapter;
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
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One fragment serves both modes. onCreateView picks the starting mode from isCancel, and the tabs
 * switch between modes afterwards. Each switch clears the loaded bill.
 */
public class FragmentBankcardVoidCancel extends AbstractFragment {
    private static final String TAG = "VOIDCANCEL";
    /**
     * Holds the UUIDs of DTOs already submitted by RemoteVoidCancelTask, PaxMultiCardTask and
     * DataCapTask. The map is private and entries are only ever added, never removed, so a DTO
     * whose UUID is present is logged as a duplicate and dropped. Every void or cancel builds a
     * DTO with a fresh UUID, so this blocks only re-execution of the same DTO, not a second
     * deliberate attempt.
     */
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    /**
     * Holds the sequence numbers of card transactions sent to the PAX terminal from the multi-card
     * path. It is cleared whenever a bill is loaded or the view is reset.
     */
    public ConcurrentHashMap<String, Boolean> processMap = new ConcurrentHashMap<>();
    /**
     * Set to true when a multi-card void or cancel comes back declined. It is reset to false when
     * a bill is loaded or the view is reset, when the operator declines the print prompt, and
     * after a multi-card result if the summary reports no approved transaction.
     */
    public boolean alert = false;
    private View dashline;
    ListView listCardPayment;
    ListView listCardPaymentInfo;
    private TextView receiptName;
    private TextView receiptDate;
    private TextView textGrandTotal;
    private TextView textDiscountSum;
    private TextView totalDue;
    private TextView textTotalDueNew;
    private TextView textTotalPayment;
    private TextView textTipSum;
    private TextView textCreditCard;
    private TextView textDebitCard;
    private TextView textCheck;
    private TextView textGiftCard;
    private TextView textCashRebate;
    private TextView textOther;
    private TextView textCash;
    private TextView textCreditCardName;
    private TextView textCashRebateName;
    private TextView textExtraCharge;
    private TextView textTaxAndFeeName;
    private TextView textTaxAndFeeAmount;
    private TextView textConvenientFee;
    private TextView textConvenientFeeName;
    private TextView textCd;
    private TextView textExtraChargeTaxName;
    private TextView textExtraChargeTax;
    private TextView textCardFeeName;
    private TextView textCardFee;
    private TextView textGiftCardSales;
    private ListView listGiftcard;
    private TextView textCdName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private TextView textGiftcardName;
    private TextView textMerchantId;
    private TextView textTerminalID;
    private TextView textStatus;
    private TextView textTransId;
    private TextView textAppCode;
    private TextView textPaymentInfo;
    private TextView textPaymentDate;
    private EditText editRemarks;
    private EditText textTicketNo;
    private EditText textTicketNo2;
    private EditText textTicketNo3;
    private View view;
    /**
     * Once true, the S_SETTLEMENT and S_REFUND passcode prompts are skipped. onStart reads it from
     * the arguments, and the settlement screen receives it in its bundle.
     */
    public boolean isPassedByMaster = false;

    private PAXProcessPayment paxProcessPayment;
    private TechBillAdapter techReceiptAdapter;
    private FixTicketCustomerReceiptAdapter receiptAdapter;
    private OutputStream printerSession;

    /**
     * The bill currently displayed, or null when none is loaded. renderSummary and both
     * void/cancel paths dereference it without checking, so every action button tests it first.
     */
    private Bill summary;
    /**
     * setCancel keeps isCancel and isVoid opposite. The offline-bill path in cancelPayment and
     * voidPayment also sets isVoid on its own just before VoidCancelBill reads it.
     */
    public boolean isCancel = false;
    public boolean isVoid = true;
    /**
     * The single-card transaction of the loaded bill. DataCapTask replaces it with the terminal's
     * response, and existedDataCap reads its status.
     */
    private DataCapTransactionDTO dataCapTransaction = null;

    private Button btnPrintVoid;
    private Button btnVoid;
    private Button btnVoidPayment;
    private Button btnPrintCancel;
    private Button btnCancelPayment;
    private Button btnCancelRefund;


    /**
     * Restores the passcode flag, then pre-fills the ticket prefix. The cast unboxes whatever is
     * stored under PassedByMaster, so any arguments bundle must carry that key, or unboxing a null
     * will throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            isPassedByMaster = (Boolean) getArguments().get("PassedByMaster");
        }

        // Only a prefix of exactly 7 characters is used. Its first 4 characters go into field one
        // and the next 3 into field two, for example "1234567" becomes "1234" and "567". Focus
        // then moves to field three, whose focus listener empties it, so the operator types only
        // the tail.
        String ticketNo = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
        if (ticketNo.length() == 7) {
            textTicketNo.setText(ticketNo.substring(0, 4));
            textTicketNo2.setText(ticketNo.substring(4, 7));
            textTicketNo3.requestFocus();
        }
    }

    /**
     * Binds the views and wires the keypad and action buttons, then applies the starting mode. In
     * cancel mode that step can open the refund passcode dialog while the view is still being
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bankcard_void, container, false);

        listCardPayment = view.findViewById(R.id.listCardPayment);
        listCardPaymentInfo = view.findViewById(R.id.listCardPaymentInfo);

        textTicketNo = view.findViewById(R.id.textTicketNo);
        textTicketNo2 = view.findViewById(R.id.textTicketNo2);
        textTicketNo3 = view.findViewById(R.id.textTicketNo3);
        // The system soft keyboard is suppressed on the three ticket fields because their input
        // comes from the keypad buttons wired further down.
        textTicketNo.setShowSoftInputOnFocus(false);
        textTicketNo2.setShowSoftInputOnFocus(false);
        textTicketNo3.setShowSoftInputOnFocus(false);

        // Gaining focus empties a field. This means the requestFocus calls in the text watchers
        // clear the next field before the carried-over character is written into it.
        textTicketNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    textTicketNo.getText().clear();
                }
            }
        });
        textTicketNo2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    textTicketNo2.getText().clear();
                }
            }
        });
        textTicketNo3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    textTicketNo3.getText().clear();
                }
            }
        });

        // Field one holds four characters. When a fifth arrives, the first four stay and the fifth
        // moves into field two with the cursor at its end, so "12345" becomes "1234" and "5". The
        // setText call re-fires this watcher with length 4, so it does not loop.
        textTicketNo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 5) {
                    textTicketNo.setText(s.toString().substring(0, 4));

                    textTicketNo2.requestFocus();
                    textTicketNo2.setText(s.toString().substring(4, 5));
                    textTicketNo2.setSelection(textTicketNo2.getText().toString().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Field two holds three characters. A fourth is carried into field three, so "6789"
        // becomes "678" and "9". Field three has no watcher and accepts any length.
        textTicketNo2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 4) {
                    textTicketNo2.setText(s.toString().substring(0, 3));

                    textTicketNo3.requestFocus();
                    textTicketNo3.setText(s.toString().substring(3, 4));
                    textTicketNo3.setSelection(textTicketNo3.getText().toString().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The remarks text is copied into every void or return DTO built below, and renderNewView
        // clears it.
        editRemarks = view.findViewById(R.id.editRemarks);
        textCreditCardName = view.findViewById(R.id.textCreditCardName);
        textDebitCardName = view.findViewById(R.id.textDebitCardName);
        textCheckName = view.findViewById(R.id.textCheckName);
        textGiftcardName = view.findViewById(R.id.textGiftcardName);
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
        textTipSum = view.findViewById(R.id.textTipSum);
        textTotalPayment = view.findViewById(R.id.textTotalPayment);

        textCash = view.findViewById(R.id.textCash);
        textCreditCard = view.findViewById(R.id.textCreditCard);
        textGiftCard = view.findViewById(R.id.textGiftCard);
        textOther = view.findViewById(R.id.textOther);
        textDebitCard = view.findViewById(R.id.textDebitCard);
        textCheck = view.findViewById(R.id.textCheck);
        textCashRebateName = view.findViewById(R.id.textCashRebateName);
        textCashRebate = view.findViewById(R.id.textCashRebate);
        TextView textRefund = view.findViewById(R.id.textRefund);
        TextView textRefundName = view.findViewById(R.id.textRefundName);

        dashline = view.findViewById(R.id.dashline);
        textMerchantId = view.findViewById(R.id.textMerchantId);
        textTerminalID = view.findViewById(R.id.textTerminalID);
        textStatus = view.findViewById(R.id.textStatus);
        textTransId = view.findViewById(R.id.textTransId);
        textAppCode = view.findViewById(R.id.textAppCode);
        textPaymentInfo = view.findViewById(R.id.textPaymentInfo);
        textPaymentDate = view.findViewById(R.id.textPaymentDate);

        // This is the same view as editRemarks. Its system keyboard is suppressed and
        // registerShowKeyBoard is hooked to it with the values given.
        EditText searchByTechSummaryValue = view.findViewById(R.id.editRemarks);
        searchByTechSummaryValue.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(searchByTechSummaryValue, 720, 530, 1200, 350);

        // The view with id btnSearch starts the ticket search. It shares one listener class with
        // the Enter key.
        Button btnOpenDrawer = view.findViewById(R.id.btnSearch);
        setButtonEffect(btnOpenDrawer, R.color.color_teal);


        btnOpenDrawer.setOnClickListener(new BtnSearchOnClickListener(this));

        btnVoid = view.findViewById(R.id.btnVoid);
        setButtonEffect(btnVoid, R.color.color_green);
        btnVoidPayment = view.findViewById(R.id.btnVoidPayment);
        // These visibility calls are provisional. The renderVoid or renderCancel call near the end
        // of this method sets which action and print buttons stay visible.
        btnVoidPayment.setVisibility(View.VISIBLE);
        setButtonEffect(btnVoidPayment, R.color.color_red);
        btnPrintVoid = view.findViewById(R.id.btnPrintVoid);
        btnPrintVoid.setVisibility(View.VISIBLE);
        setButtonEffect(btnPrintVoid);

        btnCancelRefund = view.findViewById(R.id.btnCancelRefund);
        setButtonEffect(btnCancelRefund, R.color.color_green);
        btnCancelPayment = view.findViewById(R.id.btnCancelPayment);
        btnCancelPayment.setVisibility(View.VISIBLE);
        setButtonEffect(btnCancelPayment, R.color.color_red);
        btnPrintCancel = view.findViewById(R.id.btnPrintCancel);
        btnPrintCancel.setVisibility(View.VISIBLE);
        setButtonEffect(btnPrintCancel);

        // The void tab switches mode at once. The cancel tab may first demand a passcode.
        btnVoid.setOnClickListener(view -> {
            renderVoid();
        });

        btnCancelRefund.setOnClickListener(view -> {
            renderCancel();
        });

        Button btnSettlement = view.findViewById(R.id.btnSettlement);
        setButtonEffect(btnSettlement, R.color.color_green);
        btnSettlement.setOnClickListener(view -> {
            // The passcode prompt appears only while the S_SETTLEMENT permission check is enabled
            // and no passcode has been accepted yet. Otherwise the else branch navigates straight
            // to settlement.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTLEMENT") && !isPassedByMaster) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                final View layoutDialog = layoutInflater.inflate(R.layout.layout_input_dialog, null);

                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getContext());
                confirmDialogBuilder.setTitle("Passcode Requirement");
                confirmDialogBuilder.setView(layoutDialog);
                TextView training = layoutDialog.findViewById(R.id.textView1);
                training.setText("Enter Passcode:");

                String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText editText = layoutDialog.findViewById(R.id.editTextDialogUserInput);
                editText.setHint("");
                editText.setTextSize(30);
                editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // The passcode is entered as masked digits, and the length filter caps it at five
                // characters.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

                final TextView textView = layoutDialog.findViewById(R.id.textViewErrorMessage);
                textView.setPadding(0, 10, 0, 0);

                // The positive button gets a no-op here and its real listener is attached after
                // show(). The builder's button handling dismisses the dialog on any tap, while a
                // listener set directly on the shown button keeps the dialog open, so a wrong
                // passcode can display an error instead.
                confirmDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                            // Do nothing on positive button
                        }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                    // Cancelling releases the sync flag so other guarded actions can run again.
                    hideSoftKeyboard(editText);
                    dialog.cancel();
                    sync.set(false);
                });


                // create an alert dialog
                AlertDialog alertD = confirmDialogBuilder.create();
                if (editText.getText().length() > 0) {
                    alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertD.show();

                // Three inputs are accepted: ConfigUtil.MASTER_PASS matched exactly, the discount
                // passcode matched case-insensitively, or the passcode of an activated staff
                // member assigned to S_SETTLEMENT. Only the first two set isPassedByMaster. A
                // staff passcode navigates carrying the flag's current value.
                alertD.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view6 -> {
                    final String val = editText.getText().toString();
                    if (ConfigUtil.MASTER_PASS.equals(val) || val.equalsIgnoreCase(passcode)) {
                        isPassedByMaster = true;
                        hideSoftKeyboard(editText);

                        // Replaces the content container with the settlement fragment. When this
                        // fragment has arguments, that same Bundle object is reused, so putBoolean
                        // also writes into this fragment's arguments before they are handed over.
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager == null) {
                            return;
                        }
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        Fragment myFragment = new FragmentBankcardSettlement();
                        transaction.replace(R.id.fragment_container, myFragment);
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }

                        bundle.putBoolean("PassedByMaster", isPassedByMaster);
                        myFragment.setArguments(bundle);
                        transaction.commit();
                        alertD.dismiss();
                    } else {
                        // The loop stops at the first matching staff entry. A null from
                        // getActivatedStaffsbyId, or a null passcode, skips that entry. If nothing
                        // matches, the dialog stays open showing the error.
                        boolean isCorrectPasscode = false;
                        for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTLEMENT")) {
                            if (permissionAccess.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(val)) {
                                hideSoftKeyboard(editText);

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) {
                                    return;
                                }
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                Fragment myFragment = new FragmentBankcardSettlement();
                                transaction.replace(R.id.fragment_container, myFragment);
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }

                                bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                myFragment.setArguments(bundle);
                                transaction.commit();
                                alertD.dismiss();
                                isCorrectPasscode = true;
                                break;
                            }
                        }

                        if (!isCorrectPasscode) {
                            textView.setText("Incorrect passcode");
                        }
                    }
                    // The sync flag is released after every OK tap, whether or not the passcode
                    // matched.
                    sync.set(false);
                });
            } else {
                // No gate applies here, so navigation goes ahead with the flag as it stands.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment myFragment = new FragmentBankcardSettlement();
                transaction.replace(R.id.fragment_container, myFragment);
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putBoolean("PassedByMaster", isPassedByMaster);
                myFragment.setArguments(bundle);
                transaction.commit();
            }
        });

        // Nothing happens while no bill is loaded. A bill with a single card transaction goes
        // through a confirmation to voidPayment(). Any other bill opens the multi-card dialog,
        // which is given a reference to this fragment.
        btnVoidPayment.setOnClickListener(view -> {
            if (summary != null) {
                if (summary.getDataCapTransaction() != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Confirmation")
                            .setMessage("Are you sure to VOID this payment ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (dialog, which) -> {
                                voidPayment();
                            })
                            .setNegativeButton("NO", null).show();
                } else {

                    FragmentPaymentMultiCards fragment = new FragmentPaymentMultiCards();
                    fragment.setCancelable(false);
                    fragment.setFragmentBankcardVoidCancel(this);
                    fragment.show(getActivity().getSupportFragmentManager().beginTransaction(), fragment.getClass().getSimpleName());
                }
            }

        });

        // Mirrors the void button. A single-transaction bill confirms and calls cancelPayment(),
        // and any other bill opens the same multi-card dialog.
        btnCancelPayment.setOnClickListener(view -> {
            if (summary != null) {
                if (summary.getDataCapTransaction() != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Confirmation")
                            .setMessage("Are you sure to CANCEL this payment ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (dialog, which) -> {
                                cancelPayment();
                            })
                            .setNegativeButton("NO", null).show();
                } else {
                    FragmentPaymentMultiCards fragment = new FragmentPaymentMultiCards();
                    fragment.setCancelable(false);
                    fragment.setFragmentBankcardVoidCancel(this);
                    fragment.show(getActivity().getSupportFragmentManager().beginTransaction(), fragment.getClass().getSimpleName());
                }
            }
        });

        // Reprints the customer copy labelled VOIDED. No transaction DTO is passed to the printer.
        btnPrintVoid.setOnClickListener(view -> {
            if (summary != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Confirmation")
                        .setMessage("Are you sure to PRINT this voided ticket ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            printVoidedCustomer(null);
                        })
                        .setNegativeButton("NO", null).show();
            }
        });

        // Reprints the customer copy labelled CANCELLED, again without a transaction DTO.
        btnPrintCancel.setOnClickListener(view -> {
            if (summary != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Confirmation")
                        .setMessage("Are you sure to PRINT this cancelled ticket ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            printCanceledCustomer(null);
                        })
                        .setNegativeButton("NO", null).show();
            }
        });

        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // The sync flag ensures repeated taps open only one confirmation. Both answers release the
        // flag before dismissing.
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v1 -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, v1 -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        Button btnPoint = view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint, R.color.color_light_gray);
        // Each keypad key sends its character to appendText. The layout ids btnUnselectTech,
        // btnEditCust and btnAssignMore are used here for the digits 1, 2 and 3.
        btnPoint.setOnClickListener(v -> appendText("."));

        Button btn0 = view.findViewById(R.id.btn0);
        setButtonEffect(btn0, R.color.color_light_gray);
        btn0.setOnClickListener(v -> appendText("0"));

        Button btn1 = view.findViewById(R.id.btnUnselectTech);
        setButtonEffect(btn1, R.color.color_light_gray);
        btn1.setOnClickListener(v -> appendText("1"));

        Button btn2 = view.findViewById(R.id.btnEditCust);
        setButtonEffect(btn2, R.color.color_light_gray);
        btn2.setOnClickListener(v -> appendText("2"));

        Button btn3 = view.findViewById(R.id.btnAssignMore);
        setButtonEffect(btn3, R.color.color_light_gray);
        btn3.setOnClickListener(v -> appendText("3"));

        Button btn4 = view.findViewById(R.id.btn4);
        setButtonEffect(btn4, R.color.color_light_gray);
        btn4.setOnClickListener(v -> appendText("4"));

        Button btn5 = view.findViewById(R.id.btn5);
        setButtonEffect(btn5, R.color.color_light_gray);
        btn5.setOnClickListener(v -> appendText("5"));

        Button btn6 = view.findViewById(R.id.btn6);
        setButtonEffect(btn6, R.color.color_light_gray);
        btn6.setOnClickListener(v -> appendText("6"));

        Button btn7 = view.findViewById(R.id.btn7);
        setButtonEffect(btn7, R.color.color_light_gray);
        btn7.setOnClickListener(v -> appendText("7"));

        Button btn8 = view.findViewById(R.id.btn8);
        setButtonEffect(btn8, R.color.color_light_gray);
        btn8.setOnClickListener(v -> appendText("8"));

        Button btn9 = view.findViewById(R.id.btn9);
        setButtonEffect(btn9, R.color.color_light_gray);
        btn9.setOnClickListener(v -> appendText("9"));

        Button btnTab = view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        // Clears all three ticket fields at once.
        btnTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textTicketNo.getText().clear();
                textTicketNo2.getText().clear();
                textTicketNo3.getText().clear();
            }
        });

        Button btnDelete = view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        // Delete is routed to removeText.
        btnDelete.setOnClickListener(v -> removeText());

        Button btnEnter = view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter, R.color.color_green);
        // Enter runs the same search as the search button, so either one reads the three fields
        // and starts SearchTicketTask.
        btnEnter.setOnClickListener(new BtnSearchOnClickListener(this));

        // The starting mode comes from isCancel, which is public and can be set before the view is
        // created. It defaults to void.
        if (isCancel) {
            renderCancel();
        } else {
            renderVoid();
        }

        // The PAX client is built only for a PAX gateway. PaxMultiCardTask and DataCapTask use it
        // only on that same gateway branch.
        if (PaymentGatewayType.PAX.equals(mDatabase.getStation().getGatewayType())) {
            paxProcessPayment = new PAXProcessPayment("", getContext(), SettingINI.getCommSetting(getContext()));
        }
        return view;
    }

    /**
     * Switches to cancel (refund) mode. While S_REFUND is enforced and no passcode has been
     * accepted, the same three-way passcode dialog as settlement must pass first; otherwise the
     * switch is immediate. Switching selects the cancel tab, shows only the Cancel Payment action
     * and calls renderNewView, so a bill loaded in void mode must be searched again.
     */
    private void renderCancel() {
        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REFUND") && !isPassedByMaster) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            final View layoutDialog = layoutInflater.inflate(R.layout.layout_input_dialog, null);

            AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getContext());
            confirmDialogBuilder.setTitle("Passcode Requirement");
            confirmDialogBuilder.setView(layoutDialog);
            TextView training = layoutDialog.findViewById(R.id.textView1);
            training.setText("Enter Passcode:");

            String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
            final EditText editText = layoutDialog.findViewById(R.id.editTextDialogUserInput);
            editText.setHint("");
            editText.setTextSize(30);
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

            final TextView textView = layoutDialog.findViewById(R.id.textViewErrorMessage);
            textView.setPadding(0, 10, 0, 0);

            confirmDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        // Do nothing on positive button
                    }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                hideSoftKeyboard(editText);
                dialog.cancel();
                sync.set(false);
            });

            // create an alert dialog
            AlertDialog alertD = confirmDialogBuilder.create();
            if (editText.getText().length() > 0) {
                alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            alertD.show();

            alertD.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view6 -> {
                final String val = editText.getText().toString();
                // The master or discount passcode sets the flag and keeps it for later prompts.
                // The staff branch below passes the flag's current value instead.
                if (ConfigUtil.MASTER_PASS.equals(val) || val.equalsIgnoreCase(passcode)) {
                    isPassedByMaster = true;
                    hideSoftKeyboard(editText);
                    setCancel(true, isPassedByMaster);

                    btnCancelRefund.setSelected(true);
                    btnCancelPayment.setVisibility(View.VISIBLE);
                    btnPrintCancel.setVisibility(View.GONE);

                    btnVoid.setSelected(false);
                    btnVoidPayment.setVisibility(View.GONE);
                    btnPrintVoid.setVisibility(View.GONE);

                    renderNewView();
                    alertD.dismiss();
                } else {

                    boolean isCorrectPasscode = false;
                    for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REFUND")) {
                        if (permissionAccess.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(val)) {
                            hideSoftKeyboard(editText);
                            setCancel(true, isPassedByMaster);

                            btnCancelRefund.setSelected(true);
                            btnCancelPayment.setVisibility(View.VISIBLE);
                            btnPrintCancel.setVisibility(View.GONE);

                            btnVoid.setSelected(false);
                            btnVoidPayment.setVisibility(View.GONE);
                            btnPrintVoid.setVisibility(View.GONE);
                            renderNewView();
                            alertD.dismiss();
                            isCorrectPasscode = true;
                            break;
                        }
                    }

                    // A wrong passcode leaves the mode unchanged and keeps the dialog open.
                    if (!isCorrectPasscode) textView.setText("Incorrect passcode");
                }
                sync.set(false);
            });
        } else {
            setCancel(true, isPassedByMaster);

            btnCancelRefund.setSelected(true);
            btnCancelPayment.setVisibility(View.VISIBLE);
            btnPrintCancel.setVisibility(View.GONE);

            btnVoid.setSelected(false);
            btnVoidPayment.setVisibility(View.GONE);
            btnPrintVoid.setVisibility(View.GONE);
            renderNewView();
        }
    }

    /**
     * Void mode needs no passcode. The passcode flag is carried over unchanged, and renderNewView
     * drops any bill that was loaded.
     */
    private void renderVoid() {
        setCancel(false, isPassedByMaster);

        btnVoid.setSelected(true);
        btnVoidPayment.setVisibility(View.VISIBLE);
        btnPrintVoid.setVisibility(View.GONE);

        btnCancelRefund.setSelected(false);
        btnCancelPayment.setVisibility(View.GONE);
        btnPrintCancel.setVisibility(View.GONE);

        renderNewView();
    }

    /**
     * Uses the offline-bill path when a gateway is set, it is not PAX, and the bill number's third
     * character is '9': the whole bill is cancelled through VoidCancelBill with isVoid false and
     * the station suffix stamped on the bill. Otherwise it builds a Return request from the bill's
     * card transaction, and does nothing if there is none. Callers have already checked that
     * summary is non-null.
     */
    private void cancelPayment() {
        if (mDatabase.getStation().getGatewayType() != null && !mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX) && summary.getBillNo().charAt(2) == '9') {
            isVoid = false;
            summary.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            new VoidCancelBill(this).execute(summary);
        } else {
            DataCapTransactionDTO dataCapTransaction = summary.getDataCapTransaction();
            if (dataCapTransaction == null) {
                return;
            }
            // The new DTO copies the amounts, authorization, reference number, account type and
            // sequence number from the original transaction. It gets a fresh UUID as its duplicate
            // key and the typed remarks.
            DataCapTransactionDTO dto = new DataCapTransactionDTO();
            dto.setUuid(UUID.randomUUID().toString());
            dto.setBillNo(summary.getBillNo());
            dto.setSalonId(mDatabase.getStation().getPosId());
            dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            dto.setClientId(mDatabase.getStation().getClientId());
            dto.setTranCode(EMVTransactionType.Return.name());
            dto.setRemarks(editRemarks.getText().toString());
            dto.setPurchase(dataCapTransaction.getPurchase());
            dto.setCashBack(dataCapTransaction.getCashBack());
            dto.setGratuity(dataCapTransaction.getGratuity());
            dto.setAuthorize(dataCapTransaction.getAuthorize());
            dto.setRefNo(dataCapTransaction.getRefNo());
            dto.setAcctType(dataCapTransaction.getAcctType());
            dto.setSequenceNo(dataCapTransaction.getSequenceNo());
            // The request goes to the local DataCapTask only when commType and terminalId are
            // non-empty and commType is "USB", or "TCP" with a pin pad IP. Because && binds
            // tighter than ||, USB needs no IP. For example, TCP with an empty IP, or any setup
            // without a terminalId, goes to RemoteVoidCancelTask.
            if (mDatabase.getStation().getCommType() != null && mDatabase.getStation().getCommType().trim().length() > 0
                    && mDatabase.getStation().getTerminalId() != null && mDatabase.getStation().getTerminalId().length() > 0) {
                if (mDatabase.getStation().getCommType().equals("USB") || mDatabase.getStation().getCommType().equals("TCP") && mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0) {
                    new DataCapTask(this).execute(dto);
                } else {
                    new RemoteVoidCancelTask(this).execute(dto);
                }
            } else {
                new RemoteVoidCancelTask(this).execute(dto);
            }
        }
    }

    private void printCanceledRetail(DataCapTransactionDTO dto) {
        printReceipt("CANCELLED", getContext().getString(R.string.retailer_copy), dto);
    }

    private void printCanceledCustomer(DataCapTransactionDTO dto) {
        printReceipt("CANCELLED", getContext().getString(R.string.customer_copy), dto);
    }

    /**
     * Works like cancelPayment, but sends a Void and sets isVoid to true on the offline-bill path.
     */
    private void voidPayment() {
        if (mDatabase.getStation().getGatewayType() != null && !mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX) && summary.getBillNo().charAt(2) == '9') {
            isVoid = true;
            summary.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            new VoidCancelBill(this).execute(summary);
        } else {
            DataCapTransactionDTO dataCapTransaction = summary.getDataCapTransaction();
            if (dataCapTransaction == null) {
                return;
            }
            DataCapTransactionDTO dto = new DataCapTransactionDTO();
            dto.setUuid(UUID.randomUUID().toString());
            dto.setBillNo(summary.getBillNo());
            dto.setSalonId(mDatabase.getStation().getPosId());
            dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            dto.setClientId(mDatabase.getStation().getClientId());
            dto.setTranCode(EMVTransactionType.Void.name());
            dto.setRemarks(editRemarks.getText().toString());
            dto.setPurchase(dataCapTransaction.getPurchase());
            dto.setCashBack(dataCapTransaction.getCashBack());
            dto.setGratuity(dataCapTransaction.getGratuity());
            dto.setAuthorize(dataCapTransaction.getAuthorize());
            dto.setRefNo(dataCapTransaction.getRefNo());
            // The account type is derived from processData: text containing "VOIDCREDIT" gives
            // CREDIT, otherwise "VOIDSALE" gives DEBIT, otherwise the stored type is used. The
            // checks run in that order, so text containing both markers yields CREDIT.
            if(dataCapTransaction.getProcessData() != null && dataCapTransaction.getProcessData().contains("VOIDCREDIT")){
                dto.setAcctType("CREDIT");
            } else if(dataCapTransaction.getProcessData() != null && dataCapTransaction.getProcessData().contains("VOIDSALE")){
                dto.setAcctType("DEBIT");
            } else {
                dto.setAcctType(dataCapTransaction.getAcctType());
            }
            dto.setSequenceNo(dataCapTransaction.getSequenceNo());
            // A single-card void is sent with voidBefore set to false, while the multi-card
            // request builder sets it to true.
            dto.setVoidBefore(false);
            if (mDatabase.getStation().getCommType() != null && mDatabase.getStation().getCommType().trim().length() > 0
                    && mDatabase.getStation().getTerminalId() != null && mDatabase.getStation().getTerminalId().length() > 0) {
                if (mDatabase.getStation().getCommType().equals("USB") || mDatabase.getStation().getCommType().equals("TCP") && mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0) {
                    new DataCapTask(this).execute(dto);
                } else {
                    new RemoteVoidCancelTask(this).execute(dto);
                }
            } else {
                new RemoteVoidCancelTask(this).execute(dto);
            }
        }
    }

    private void printVoidedRetail(DataCapTransactionDTO dto) {
        printReceipt("VOIDED", getContext().getString(R.string.retailer_copy), dto);
    }

    private void printVoidedCustomer(DataCapTransactionDTO dto) {
        printReceipt("VOIDED", getContext().getString(R.string.customer_copy), dto);
    }

    /**
     * Sends the DTO through the datacap model's requestRemoteVoidOrCancel on a background thread.
     * onPostExecute only hides the processing indicator; it does not re-render the summary or
     * print.
     */
    private static class RemoteVoidCancelTask extends AsyncTask<DataCapTransactionDTO, Void, Boolean> {
        private WeakReference<FragmentBankcardVoidCancel> vcBankCardReference;

        RemoteVoidCancelTask(FragmentBankcardVoidCancel context) {
            vcBankCardReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().showProcessing();
            }
        }

        protected Boolean doInBackground(DataCapTransactionDTO... dtos) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            // If the fragment is gone or not safe, null is returned and nothing is sent.
            if (ctx == null || !ctx.isSafe()) {
                return null;
            }

            // A UUID that has already been submitted is logged and skipped. Otherwise it is
            // recorded before the request goes out.
            if (ctx.datacapTransMap.containsKey(dtos[0].getUuid())) {
                Log.i(TAG, "DUP FOR " + dtos[0].toString());
                return null;
            }

            ctx.datacapTransMap.put(dtos[0].getUuid(), true);
            return ctx.mDatabase.getDatacapModel().requestRemoteVoidOrCancel(dtos[0], dtos[0].getSalonId());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().hideProcessing();
            }
        }
    }

    /**
     * The background tasks use this to reach the loaded bill. It returns null when no bill is
     * shown.
     */
    public Bill getSummary() {
        return summary;
    }

    /**
     * As an inner class, this listener reads the ticket fields directly. The stored fragment
     * reference is only handed on to SearchTicketTask.
     */
    private class BtnSearchOnClickListener implements View.OnClickListener {
        private FragmentBankcardVoidCancel vcFragBankCard;

        BtnSearchOnClickListener(FragmentBankcardVoidCancel vcFragBankCard) {
            this.vcFragBankCard = vcFragBankCard;
        }


        public void onClick(View arg0) {
            // Joins the three fields, so "1234", "567" and "89" give "123456789". An all-empty
            // entry does nothing.
            String ticketNo = textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString();
            textTicketNo3.clearFocus();
            if (ticketNo.isEmpty()) {
                return;
            }
            // The sync flag blocks a second search while one is running. SearchTicketTask releases
            // it in onPostExecute.
            if (!sync.get()) {
                sync.set(true);
                new SearchTicketTask(vcFragBankCard).execute(ticketNo);
            }
        }
    }

    /**
     * Looks up a bill by its number in the background. If the bill is found it is loaded; if not,
     * the screen is reset with a message.
     */
    private static class SearchTicketTask extends AsyncTask<String, Void, Bill> {

        private WeakReference<FragmentBankcardVoidCancel> vcBankCardReference;

        SearchTicketTask(FragmentBankcardVoidCancel context) {
            vcBankCardReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().showProcessing();
            }
        }

        protected Bill doInBackground(String... ticketNos) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (vcBankCardReference.get() != null) {
                // The two flags passed are !isCancel and isCancel, so the lookup follows the
                // current mode. The mode is read when the background work runs, not when the
                // search was tapped.
                return vcBankCardReference.get().mDatabase.getBillModel().getBillByBillNo(vcBankCardReference.get().mDatabase.getStation().getPosId(), ticketNos[0], !ctx.isCancel, ctx.isCancel);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bill result) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return;
            }
            ctx.hideProcessing();

            // A found bill is rendered. Otherwise the typed number is reported as not found for
            // the current mode and the screen is cleared.
            if (result != null) {
                ctx.renderOldBill(result);
            } else {
                if (ctx.isCancel) {
                    ctx.showMessage("The TicketNo: " + ctx.textTicketNo.getText().toString() + ctx.textTicketNo2.getText().toString() + ctx.textTicketNo3.getText().toString() + " has not been found for cancellation.");
                } else {
                    ctx.showMessage("The TicketNo: " + ctx.textTicketNo.getText().toString() + ctx.textTicketNo2.getText().toString() + ctx.textTicketNo3.getText().toString() + " has not been found for void.");
                }
                ctx.summary = null;
                ctx.renderNewView();
            }
            // The sync flag is released only after the fragment passes the safety check above.
            ctx.sync.set(false);

        }
    }

    /**
     * Performs the offline-bill path, calling voidOrCancelBill with the fragment's isVoid flag.
     * The returned bill replaces summary and is re-rendered. A null result hides the indicator and
     * leaves the screen untouched, with no message.
     */
    private static class VoidCancelBill extends AsyncTask<Bill, Object, Bill> {

        private WeakReference<FragmentBankcardVoidCancel> vcBankCardReference;

        VoidCancelBill(FragmentBankcardVoidCancel context) {
            vcBankCardReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().showProcessing();
            }
        }

        protected Bill doInBackground(Bill... params) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx != null) {
                return ctx.mDatabase.getBillModel().voidOrCancelBill(params[0], ctx.isVoid);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return;
            }
            super.onPostExecute(bill);
            ctx.hideProcessing();
            if (bill != null) {
                ctx.summary = bill;
                if (ctx.isVoid) {
                    ctx.showMessage("The ticket has been voided successfully !");
                } else {
                    ctx.showMessage("The ticket has been cancelled successfully !");
                }
            } else {
                return;
            }
            ctx.renderSummary();
        }
    }


    /**
     * Loads a searched bill into the screen. If the bill has a fix bill, that bill's line details
     * and totals are first merged into the main bill, which is changed in place.
     */
    private void renderOldBill(Bill bill) {
        if (bill.getFixBill() != null) {
            int i = 0;
            for (CustomerBill copy : bill.getFixBill().getCustomerBills()) {
                // Customer bills are paired by position: the i-th customer bill of the fix bill
                // feeds the i-th of the main bill. get(i) throws if the fix bill has more customer
                // bills than the main bill.
                CustomerBill orginal = bill.getCustomerBills().get(i);

                orginal.getDetails().addAll(copy.getDetails());
                i++;
            }


            // Each total is summed, for example a grand total of 50 plus a fix grand total of 20
            // shows 70. Tip, cash and card amounts are not added together.
            bill.setGrandTotal(bill.getGrandTotal() + bill.getFixBill().getGrandTotal());
            bill.setDiscount(bill.getDiscount() + bill.getFixBill().getDiscount());
            bill.setExtraCharge(bill.getExtraCharge() + bill.getFixBill().getExtraCharge());
            bill.setTotalDue(bill.getTotalDue() + bill.getFixBill().getTotalDue());
            bill.setTotalPayment(bill.getTotalPayment() + bill.getFixBill().getTotalPayment());
            bill.setServiceFee(bill.getServiceFee() + bill.getFixBill().getServiceFee());
            bill.setExtraChargeTax(bill.getExtraChargeTax() + bill.getFixBill().getExtraChargeTax());

        }
        this.summary = bill;

        // Any alert left from a previous bill is cleared, along with the PAX sequence tracking.
        this.alert = false;
        this.processMap.clear();

        dataCapTransaction = bill.getDataCapTransaction();
        renderTechReceipts();
        ListView listTickets = view.findViewById(R.id.customer_receipts);
        // The receipt list is built from the merged customer bills and tagged with the DATACAP
        // receipt type. renderCustomerReceipts then refreshes it and draws the summary.
        receiptAdapter = new FixTicketCustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, summary.getCustomerBills());
        receiptAdapter.setSelected(-1);
        receiptAdapter.setServiceReceiptType(ServiceReceiptType.DATACAP);
        listTickets.setAdapter(receiptAdapter);
        renderCustomerReceipts();

        LinearLayout layoutOffline = view.findViewById(R.id.layoutOffline);

        // The offline layout appears under the same condition that sends void and cancel down the
        // offline-bill path.
        if (mDatabase.getStation().getGatewayType() != null && !mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX) && summary.getBillNo().charAt(2) == '9') {
            layoutOffline.setVisibility(View.VISIBLE);
        } else {
            layoutOffline.setVisibility(View.INVISIBLE);
        }

        // Applies only in void mode. Void Payment is hidden when the loaded transaction's terminal
        // ID differs from the station's after trimming, so " T01" matches "T01". A null on either
        // side keeps the button visible, and a bill with no transactions keeps whatever visibility
        // it had.
        if (!isCancel && summary != null) {
            if (summary.getDataCapTransaction() != null) {
                if (summary.getDataCapTransaction().getTerminalID() != null && mDatabase.getStation().getTerminalId() != null && !summary.getDataCapTransaction().getTerminalID().trim().equals(mDatabase.getStation().getTerminalId().trim())) {
                    btnVoidPayment.setVisibility(View.GONE);
                } else {
                    btnVoidPayment.setVisibility(View.VISIBLE);
                }
            } else if (summary.getMultiTransactions() != null && !summary.getMultiTransactions().isEmpty()) {

                // For multi-card bills only the first transaction's terminal is compared.
                if (summary.getMultiTransactions().get(0).getTerminalID() != null && mDatabase.getStation().getTerminalId() != null && !summary.getMultiTransactions().get(0).getTerminalID().trim().equals(mDatabase.getStation().getTerminalId().trim())) {
                    btnVoidPayment.setVisibility(View.GONE);
                } else {
                    btnVoidPayment.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists the bill's tech bills in a fresh adapter every time a bill is loaded.
     */
    private void renderTechReceipts() {
        ListView listTicketsTech = view.findViewById(R.id.tech_receipts);
        techReceiptAdapter = new TechBillAdapter(getContext(), R.layout.adapter_payment_tech_receipt, summary.getTechBills());
        listTicketsTech.setAdapter(techReceiptAdapter);
    }

    /**
     * Refreshes the customer receipt list, then draws the totals panel from summary.
     */
    private void renderCustomerReceipts() {
        receiptAdapter.notifyDataSetChanged();
        renderSummary();
    }

    /**
     * Returns the screen to its empty state: no bill, alert cleared, PAX tracking cleared, both
     * adapters emptied, zero totals, optional rows hidden and remarks cleared. The adapters are
     * null until the first bill is loaded, hence the null checks.
     */
    public void renderNewView() {
        this.summary = null;
        this.alert = false;
        this.processMap.clear();
        renderExtras(null);
        if (receiptAdapter != null) {
            receiptAdapter.clear();
        }
        if (techReceiptAdapter != null) {
            techReceiptAdapter.clear();
        }

        receiptName.setText("");
        receiptDate.setText("");
        textGrandTotal.setText(FormatUtils.df2.format(0));
        textExtraCharge.setText(FormatUtils.df2.format(0));
        textDiscountSum.setText("0.00");

        ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        ((View) listGiftcard.getParent()).setVisibility(View.GONE);

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);

        totalDue.setText(FormatUtils.df2.format(0));
        textTotalDueNew.setText("0.00");
        textTipSum.setText(FormatUtils.df2.format(0));
        textTotalPayment.setText(FormatUtils.df2.format(0));

        ((View) textCash.getParent()).setVisibility(View.GONE);
        ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        ((View) textCheck.getParent()).setVisibility(View.GONE);
        ((View) textOther.getParent()).setVisibility(View.GONE);
        ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        ((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);

        dashline.setVisibility(View.GONE);
        ((View) textMerchantId.getParent()).setVisibility(View.GONE);
        ((View) textTransId.getParent()).setVisibility(View.GONE);
        ((View) textPaymentInfo.getParent()).setVisibility(View.GONE);
        ((View) textStatus.getParent()).setVisibility(View.GONE);
        editRemarks.setText("");
    }

    /**
     * Draws the totals panel from summary, which must be non-null. Most optional rows appear only
     * for positive amounts; cash and cash rebate appear whenever they are non-zero, and credit
     * card also shows negative values as refunds.
     */
    private void renderSummary() {
        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
        receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));
        textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));
        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // The row is hidden first and shown again only for a positive fee. The label takes the
        // configured name and the rate, so a rate of 10 gives "<name> (10%)".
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

        if (summary.getCd() > 0 && summary.isWaive() == false && summary.isWaive() == false) {
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        // The extra-charge tax row stays hidden unless the tax is positive. Its label is formatted
        // from EXTRA_CHARGE_TAX with the rate.
        if (summary.getExtraChargeTax() > 0) {
            textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (summary.getCardPaymentFee() > 0) {
            textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
            // With the fixed-rate setting on, the card fee label comes from the CARD_FEE format
            // and the rate. With it off, the configured card fee name is used.
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        // The gift card sales amount is always written, but its row shows only when the amount is
        // positive.
        textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));
        if (summary.getGcSales() > 0) {
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }

        // The recipient list appears whenever a gift card payment exists, even if the gift card
        // sales amount is zero.
        if (summary.getGiftCardPayment() != null) {
            PaymentGiftcardSalesAdapter paymentGiftcardSalesAdapter = new PaymentGiftcardSalesAdapter(getContext(), summary.getGiftCardPayment().getListRecipients());
            listGiftcard.setAdapter(paymentGiftcardSalesAdapter);
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
        }

        // A discount of 5 shows as "-5.00". Zero or negative discounts show "0.00".
        textDiscountSum.setText(summary.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summary.getDiscount()) : "0.00");
        totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()));
        // The second total-due figure adds the tip, so a total due of 40 with a tip of 6 shows
        // "46.00".
        textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue() + summary.getTip()));
        textTipSum.setText(FormatUtils.df2.format(summary.getTip()));
        textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPayment()));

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

        // A negative credit card amount means a refund. It is labelled REFUNDED with the
        // REFUND_CREDIT card number, and an amount of zero hides the row.
        if (summary.getCreditCard() > 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)", summary.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else if (summary.getCreditCard() < 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)    REFUNDED", summary.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        // With more than one multi-card transaction, a per-card list is shown and the label
        // reverts to the plain "Card Payment", overriding the text set just above.
        if (this.summary.getMultiTransactions() != null && this.summary.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(getContext(), this.summary.getMultiTransactions());
            listCardPayment.setAdapter(adapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);

            textCreditCardName.setText("Card Payment");
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }

        if (summary.getGiftCard() > 0) {
            textGiftcardName.setText("Giftcard (" + summary.getCardNumber(PaymentType.USEGIFTCARD) + ")");
            textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment() > 0) {
            textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
        }

        if (summary.getDebitCard() > 0) {
            textDebitCardName.setText("PIN Debit" + " (" + summary.getCardNumber(PaymentType.DEBIT) + ")");
            textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }


        if (summary.getCheckAmount() > 0) {
            textCheckName.setText("Check" + " (" + summary.getCardNumber(PaymentType.CHECK) + ")");
            textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutBlank = (LinearLayout) view.findViewById(R.id.layoutBlank);
        ViewGroup.LayoutParams params = layoutBlank.getLayoutParams();
        // Zeroes the height on the blank spacer's existing layout params object.
        params.height = 0;

        ((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);

        // The card info list appears for one or more multi-card transactions. The single merchant,
        // transaction, payment-info and status rows are hidden in both branches.
        if (summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 0) {
            PaymentMulticardInfoAdapter adapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
            listCardPaymentInfo.setAdapter(adapter);
            ((View) listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);

            dashline.setVisibility(View.VISIBLE);
            ((View) textMerchantId.getParent()).setVisibility(View.GONE);
            ((View) textTransId.getParent()).setVisibility(View.GONE);
            ((View) textPaymentInfo.getParent()).setVisibility(View.GONE);
            ((View) textStatus.getParent()).setVisibility(View.GONE);
        } else {
            dashline.setVisibility(View.GONE);
            ((View) textMerchantId.getParent()).setVisibility(View.GONE);
            ((View) textTransId.getParent()).setVisibility(View.GONE);
            ((View) textPaymentInfo.getParent()).setVisibility(View.GONE);
            ((View) textStatus.getParent()).setVisibility(View.GONE);
        }

        // Extra charges are drawn last, from the bill's own list.
        renderExtras(summary.getExtraChargeDetails());
    }


    /**
     * Hides the extras list when the list is null or empty. A non-null list is sorted in place by
     * id, descending, so ids 3, 7 and 5 become 7, 5 and 3, and every id must be non-null. A null
     * list becomes an empty adapter so old rows disappear.
     */
    private void renderExtras(List<ExtraChargeDetail> list) {
        ListView listExtras = view.findViewById(R.id.listExtras);
        if ((list == null) || list.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
        }
        if (list != null) {
            Collections.sort(list, (lhs, rhs) -> rhs.getId().compareTo(lhs.getId()));
        } else {
            list = new ArrayList<>();
        }
        ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), list);
        extraChargeAdapter.setScreenType(ScreenType.PAYMENT);
        listExtras.setAdapter(extraChargeAdapter);
    }

    /**
     * Builds the request for one card of a multi-card bill from the given transaction. The later
     * assignments are the ones that take effect: the UUID is regenerated, the tran code is Void
     * when isVoid is set and Return otherwise, and voidBefore ends up true. summary must be
     * loaded, since its bill number is read.
     */
    public void voidPayment(DataCapTransactionDTO paxDatacaps, MulticardAdapter multicardAdapter) {
        DataCapTransactionDTO dto = new DataCapTransactionDTO();

        dto.setUuid(UUID.randomUUID().toString());
        dto.setBillNo(summary.getBillNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setTranCode(EMVTransactionType.Void.name());
        dto.setRemarks(editRemarks.getText().toString());
        dto.setPurchase(paxDatacaps.getPurchase());
        dto.setCashBack(paxDatacaps.getCashBack());
        dto.setGratuity(paxDatacaps.getGratuity());
        dto.setAuthorize(paxDatacaps.getAuthorize());
        dto.setRefNo(paxDatacaps.getRefNo());
        dto.setAcctType(paxDatacaps.getAcctType());
        dto.setSequenceNo(paxDatacaps.getSequenceNo());
        dto.setVoidBefore(false);
        dto.setUuid(UUID.randomUUID().toString());
        if (isVoid) {
            dto.setTranCode(EMVTransactionType.Void.name());
        } else {
            dto.setTranCode(EMVTransactionType.Return.name());
        }
        dto.setAcctType(paxDatacaps.getAcctType());
        dto.setVoidBefore(true);
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        new PaxMultiCardTask(this, multicardAdapter).execute(dto);
    }

    /**
     * Sends one multi-card void or return in the background. It then updates that card's row in
     * the caller's adapter and re-renders the bill.
     */
    private static class PaxMultiCardTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentBankcardVoidCancel> vcBankCardReference;
        private WeakReference<MulticardAdapter> multicardAdapterReference;

        PaxMultiCardTask(FragmentBankcardVoidCancel context, MulticardAdapter multicardAdapter) {
            vcBankCardReference = new WeakReference<>(context);
            multicardAdapterReference = new WeakReference<>(multicardAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().showProcessing();
            }
        }

        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... params) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return null;
            }
            if (ctx.mDatabase.getStation().getGatewayType() != null && ctx.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                // The PAX payment type is the account type in upper case, so the account type must
                // be non-null on this path.
                ctx.paxProcessPayment.setPaymentType(params[0].getAcctType().toUpperCase());
                if (ctx.datacapTransMap.containsKey(params[0].getUuid())) {
                    Log.i(TAG, "DUP FOR " + params[0].toString());
                    return null;
                }
                ctx.datacapTransMap.put(params[0].getUuid(), true);
                // Records the sequence number in processMap and stamps the station's terminal and
                // merchant IDs before the PAX call.
                ctx.processMap.put(params[0].getSequenceNo(), true);
                params[0].setTerminalID(ctx.mDatabase.getStation().getTerminalId());
                params[0].setMerchantID(ctx.mDatabase.getStation().getMerchantID());
                // The PAX response replaces the DTO. voidBefore stays true unless the bill has
                // exactly one sale or adjust and it is this card (matching sequence number), in
                // which case it becomes false. The response is saved and then returned.
                params[0] = ctx.paxProcessPayment.process(params[0]);
                params[0].setVoidBefore(true);
                if (ctx.getSummary().existedOnlyOneSalesOrAdjusts() && ctx.getSummary().getSaleOrAdjustFromForMulticards().getSequenceNo().equalsIgnoreCase(params[0].getSequenceNo())) {
                    params[0].setVoidBefore(false);
                }
                ctx.mDatabase.getDatacapModel().saveDataCapRequest(params[0], ctx.mDatabase.getStation().getPosId());
                return params[0];
            } else {
                // Other gateways use sendDataCapRequest and return its response as is.
                return ctx.mDatabase.getDatacapModel().sendDataCapRequest(params[0], ctx.mDatabase.getStation().getPosId());
            }

        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO result) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            MulticardAdapter multicardAdapter = multicardAdapterReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return;
            }
            super.onPostExecute(result);
            ctx.hideProcessing();
            if (result == null) {
                return;
            }
            // On an approved Void, the adapter row at currentPosition takes the returned status
            // and tran code, the bill is re-rendered and the customer copy is printed. The success
            // dialog shows only when the summary reports no approved datacap transaction. Closing
            // it offers a retailer copy and opens the drawer unless the app type is PAXE800.
            if (result.getTranCode().equals(EMVTransactionType.Void.name())) {
                if (result.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    multicardAdapter.getItem(multicardAdapter.currentPosition).setCmdStatus(result.getCmdStatus());
                    multicardAdapter.getItem(multicardAdapter.currentPosition).setTranCode(result.getTranCode());
                    ctx.renderSummary();
                    ctx.printVoidedCustomer(result);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx.getContext());
                    builder.setMessage("The ticket has been voided successfully!");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Close",
                            (dialog, id) -> {
                                new AlertDialog.Builder(ctx.getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to PRINT this voided ticket?")
                                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                        .setPositiveButton("YES", (dialog1, which) -> {
                                            ctx.printVoidedRetail(result);
                                            if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                                                ctx.openCashierDraw();
                                            }

                                        }).setNegativeButton("NO", (dialog2, which) -> {
                                    ctx.alert = false;
                                }).create().show();
                            });
                    AlertDialog dialog = builder.create();
                    if (!ctx.getSummary().existedDataCap()) {
                        dialog.show();
                    }

                } else {
                    // A declined void raises the alert flag and shows the returned status.
                    ctx.alert = true;
                    ctx.showMessage("Can not VOID, Status = " + result.getCmdStatus());
                }
            } else if (result.getTranCode().equals(EMVTransactionType.Return.name())) {
                // An approved Return follows the same steps as a void, but the printed copies are
                // labelled CANCELLED and the message says refunded.
                if (result.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    multicardAdapter.getItem(multicardAdapter.currentPosition).setCmdStatus(result.getCmdStatus());
                    multicardAdapter.getItem(multicardAdapter.currentPosition).setTranCode(result.getTranCode());
                    ctx.renderSummary();
                    ctx.printCanceledCustomer(result);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx.getContext());
                    builder.setMessage("The ticket has been refunded successfully!");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Close",
                            (dialog, id) -> {
                                new AlertDialog.Builder(ctx.getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to PRINT this cancelled ticket?")
                                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                        .setPositiveButton("YES", (dialog1, which) -> {
                                            ctx.printCanceledRetail(result);
                                            if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                                                ctx.openCashierDraw();
                                            }

                                        }).setNegativeButton("NO", (dialog2, which) -> {
                                    ctx.alert = false;
                                })
                                        .create().show();
                            });
                    AlertDialog dialog = builder.create();
                    if (!ctx.getSummary().existedDataCap()) {
                        dialog.show();
                    }

                } else {
                    ctx.alert = true;
                    ctx.showMessage("Can not CANCEL, Status = " + result.getCmdStatus());
                }
            }
            // Runs after every non-null result: re-render, clear the alert if the summary has no
            // approved datacap transaction, and refresh the adapter so the row's new status
            // appears.
            ctx.renderSummary();
            if (!ctx.getSummary().existedDataCap()) {
                ctx.alert = false;
            }
            multicardAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Sends a single-card void or return. On a PAX gateway it goes through the PAX client and the
     * response is saved with voidBefore false. Other gateways use sendDataCapRequest.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentBankcardVoidCancel> vcBankCardReference;

        DataCapTask(FragmentBankcardVoidCancel context) {
            vcBankCardReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (vcBankCardReference.get() != null) {
                vcBankCardReference.get().showProcessing();
            }
        }

        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... params) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return null;
            }

            if (ctx.mDatabase.getStation().getGatewayType() != null && ctx.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                ctx.paxProcessPayment.setPaymentType(params[0].getAcctType().toUpperCase());
                if (ctx.datacapTransMap.containsKey(params[0].getUuid())) {
                    Log.i(TAG, "DUP FOR " + params[0].toString());
                    return null;
                }
                ctx.datacapTransMap.put(params[0].getUuid(), true);
                params[0].setTerminalID(ctx.mDatabase.getStation().getTerminalId());
                params[0].setMerchantID(ctx.mDatabase.getStation().getMerchantID());
                // On the PAX path the fragment's dataCapTransaction is assigned on the background
                // thread. onPostExecute assigns it again from the result.
                ctx.dataCapTransaction = ctx.paxProcessPayment.process(params[0]);
                ctx.dataCapTransaction.setVoidBefore(false);
                ctx.mDatabase.getDatacapModel().saveDataCapRequest(ctx.dataCapTransaction, ctx.mDatabase.getStation().getPosId());
                return ctx.dataCapTransaction;
            } else {
                return ctx.mDatabase.getDatacapModel().sendDataCapRequest(params[0], ctx.mDatabase.getStation().getPosId());
            }
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO result) {
            FragmentBankcardVoidCancel ctx = vcBankCardReference.get();
            if (ctx == null || !ctx.isSafe()) {
                return;
            }
            super.onPostExecute(result);
            ctx.hideProcessing();
            if (result == null) {
                return;
            }

            // The result becomes the current transaction and is stamped with the station's IDs on
            // either gateway path.
            ctx.dataCapTransaction = result;
            ctx.dataCapTransaction.setTerminalID(ctx.mDatabase.getStation().getTerminalId());
            ctx.dataCapTransaction.setMerchantID(ctx.mDatabase.getStation().getMerchantID());
            if (result.getTranCode().equals(EMVTransactionType.Void.name())) {
                // On an approved void: re-render, print the retailer copy, and open the drawer
                // unless the app type is PAXE800. Then comes the success dialog, followed by a
                // customer-copy prompt. Either answer resets the screen so the next ticket can be
                // searched. The copy order is the reverse of the multi-card path.
                if (result.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    ctx.renderSummary();
                    ctx.printVoidedRetail(result);

                    if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        ctx.openCashierDraw();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx.getContext());
                    builder1.setMessage("The ticket has been voided successfully!");
                    builder1.setCancelable(false);
                    builder1.setNegativeButton("Close",
                            (dialog, id) -> {
                                new AlertDialog.Builder(ctx.getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to PRINT this voided ticket for Customer?")
                                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                        .setPositiveButton("YES", (dialog1, which) -> {
                                            ctx.printVoidedCustomer(result);
                                            ctx.renderNewView();
                                        }).setNegativeButton("NO", (dialog2, which) -> {
                                    ctx.renderNewView();
                                }).create().show();
                            });
                    AlertDialog dialog = builder1.create();
                    dialog.show();

                } else {
                    // A declined void shows the status and keeps the bill loaded, so the action
                    // can be tried again.
                    ctx.showMessage("Can not VOID, Status = " + result.getCmdStatus());
                }
            } else if (result.getTranCode().equals(EMVTransactionType.Return.name())) {
                // An approved Return follows the void steps, with CANCELLED copies and a refunded
                // message.
                if (result.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    ctx.renderSummary();
                    ctx.printCanceledRetail(result);

                    if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        ctx.openCashierDraw();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx.getContext());
                    builder.setMessage("The ticket has been refunded successfully!");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Close",
                            (dialog, id) -> {
                                new AlertDialog.Builder(ctx.getContext()).setTitle("Confirmation")
                                        .setMessage("Do you want to PRINT this cancelled ticket for Customer?")
                                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                        .setPositiveButton("YES", (dialog1, which) -> {
                                            ctx.printCanceledCustomer(result);
                                            ctx.renderNewView();
                                        }).setNegativeButton("NO", (dialog2, which) -> {
                                    ctx.renderNewView();
                                }).create().show();
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ctx.showMessage("Can not CANCEL, Status = " + result.getCmdStatus());
                }
            }

        }
    }


    /**
     * True only when a transaction is loaded and its status equals Approved. The status must be
     * non-null whenever a transaction exists.
     */
    private boolean existedDataCap() {
        return dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name());
    }

    /**
     * Sets the mode pair together, so isVoid is always the opposite of the cancel flag given. It
     * also overwrites the passcode flag with the value passed.
     */
    public void setCancel(boolean cancel, boolean isPasscodeValid) {
        this.isCancel = cancel;
        this.isVoid = !cancel;
        this.isPassedByMaster = isPasscodeValid;
    }

    /**
     * Connects the printer if needed, then prints the loaded bill with the record and copy labels.
     * The DTO is null for the reprint buttons. An IOException is printed as a stack trace and not
     * rethrown, so callers carry on with their dialogs and the drawer.
     */
    private void printReceipt(String recordLabel, String copyLabel, DataCapTransactionDTO dataCapTransactionDTO) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            PrinterUtils.printReceipt(this.summary, recordLabel, copyLabel, dataCapTransactionDTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
