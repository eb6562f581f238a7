package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment screen for a gift card sale. It records cash, check, other and card payments against
 * summaryReceiptInfo, and offers waivers, void, and printing or sending the receipt. Button
 * handlers share the sync flag as a one-action-at-a-time guard. Each handler that sets it must
 * clear it on every way out, or every guarded button stays dead.
 */
public class FragmentGiftCardPayment extends AbstractFragment {
    private View view;
    private AlertDialog printDialog;
    private Dialog waiverDialog;
    private GeneralSetting generalSetting;
    /**
     * Read by every payment and waiver handler without a null check, so it must be assigned before
     * the user can press any of them.
     */
    public SumGiftCardReceiptInfo summaryReceiptInfo;
    private List<Payment> payments = new ArrayList<>();
    /**
     * The current tender kind. Each tender button overwrites it. Its value at view creation is
     * also what the PAX processor gets, and later reassignments do not reach that object.
     */
    private String paymentType = PaymentType.CASH_GIFTCARD.name();
    /**
     * Working copies of the waiver choices. The waiver dialog edits these and writes them back to
     * summaryReceiptInfo only on Submit, so Cancel leaves the receipt unchanged.
     */
    boolean waivedServiceFee = false;
    boolean waivedProductSaleTax = false;
    boolean waivedCardProcessingFee = false;
    boolean waivedCd = false;

    private TextView textCd;
    private TextView textCdName;
    private TextView textCardFeeName;
    private TextView textCardFee;
    private TextView textConvenientFee;
    private TextView textConvenientFeeName;
    private TextView receiptName;
    private TextView receiptDate;
    private TextView textTotalDue;
    private TextView textCash;
    private TextView textCheck;
    private TextView textCreditCard;
    private TextView textDebitCard;
    private TextView textOther;
    private TextView textOtherPayment5;
    private TextView textOtherPayment4;
    private TextView textOtherPayment3;
    private TextView textOtherPayment2;
    private TextView textOtherPayment1;
    private TextView textTotalPayment;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private TextView textCashRebate;
    private TextView textCashRebateName;
    private EditText editCheckingNumber;
    private TextView textChange;
    private LinearLayout btnVoidPayment;
    private EditText editPaymentAmount;
    private EditText edtGiftCardMsg;
    private ListView customer_receipts;
    private PAXProcessPayment paxProcessPayment;
    /**
     * Cleared when the user confirms editing the gift card message, to mark that message entry is
     * in progress.
     */
    public boolean isMsgInputFinish = true;
    private Button buttonEnter;
    /**
     * Stays null until a card transaction is attached. The print handler uses null here and the
     * tran code and status to pick which receipt options to offer.
     */
    private DataCapTransactionDTO dataCapTransaction = null;

    /**
     * Builds the screen, wires every button, and chooses which card buttons to show from the
     * station's gateway. The settings snapshot and the PAX processor are created before the view,
     * so handlers can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        paxProcessPayment = new PAXProcessPayment(paymentType, getContext(), SettingINI.getCommSetting(getContext()));
        // Inflated with a null parent, so the root's own layout_* attributes from XML are not
        // applied until the fragment attaches the view.
        view = inflater.inflate(R.layout.fragment_giftcard_payment, null);
        receiptName = (TextView) view.findViewById(R.id.receiptName);
        receiptDate = (TextView) view.findViewById(R.id.receiptDate);
        textCardFeeName = (TextView) view.findViewById(R.id.textCardFeeName);
        textCardFee = (TextView) view.findViewById(R.id.textCardFee);
        textConvenientFee = (TextView) view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = (TextView) view.findViewById(R.id.textConvenientFeeName);
        textCd = (TextView) view.findViewById(R.id.textCd);
        textCdName = (TextView) view.findViewById(R.id.textCdName);
        textTotalDue = (TextView) view.findViewById(R.id.textTotalDue);
        textCash = (TextView) view.findViewById(R.id.textCash);
        textCashRebateName = (TextView) view.findViewById(R.id.textCashRebateName);
        textCashRebate = (TextView) view.findViewById(R.id.textCashRebate);
        textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
        textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
        textCheck = (TextView) view.findViewById(R.id.textCheck);
        textOther = (TextView) view.findViewById(R.id.textOther);
        textOtherPayment1 = (TextView) view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = (TextView) view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = (TextView) view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = (TextView) view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = (TextView) view.findViewById(R.id.textOtherPayment5);
        textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);
        textCreditCardName = (TextView) view.findViewById(R.id.textCreditCardName);
        textDebitCardName = (TextView) view.findViewById(R.id.textDebitCardName);
        textCheckName = (TextView) view.findViewById(R.id.textCheckName);
        textChange = (TextView) view.findViewById(R.id.textChange);
        customer_receipts = (ListView) view.findViewById(R.id.customer_receipts);

        edtGiftCardMsg = view.findViewById(R.id.edtGiftCardMsg);
        Button btnEditGiftCardMsg = (Button) view.findViewById(R.id.btnEditGiftCardMsg);
        btnEditGiftCardMsg.setOnClickListener(view -> {
            // A second tap while a dialog is open is ignored. Both dialog answers release the
            // guard.
            if (sync.get()) return;
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirm")
                    .setMessage("Are you sure to EDIT the giftcard message?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                        isMsgInputFinish = false;
                        WindowPresenter instance = WindowPresenter.getInstance(getContext());
                        // The hibernation presenter may be absent. In that case only the flag
                        // changes, and no editor opens.
                        if(((WindowPresenter) instance).getHibernationPresenter() != null)
                            ((WindowPresenter) instance).getHibernationPresenter().editGiftCardMsg();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> sync.set(false))
                    .show();
        });

        Button btnSmsCR = (Button) view.findViewById(R.id.btnSmsCR);
        setButtonEffect(btnSmsCR, R.color.color_green);
        btnSmsCR.setOnClickListener(view -> {
            if (sync.get()) return;
            sync.set(true);
            // Sending needs a verified payment. On this early return the guard stays set.
            if (!verifyPayment()) {
                return;
            }
            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setPadding(20, 20, 20, 20);

            Button submitBtn1 = new Button(getContext());
            submitBtn1.setText("Email");
            submitBtn1.setTextColor(Color.WHITE);
            submitBtn1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
            submitBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            submitBtn1.setPadding(10, 10, 10, 10);
            setButtonEffect(submitBtn1, R.color.color_blue);
            // Email and SMS both dismiss the chooser first, then hand off. Neither releases sync
            // here.
            submitBtn1.setOnClickListener(view1 -> {
                printDialog.dismiss();
                emailCustomerReceipt();
            });

            Button submitBtn2 = new Button(getContext());
            submitBtn2.setText("SMS");
            submitBtn2.setTextColor(Color.WHITE);
            submitBtn2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
            submitBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            submitBtn2.setPadding(10, 10, 10, 10);
            setButtonEffect(submitBtn2, R.color.color_blue);
            submitBtn2.setOnClickListener(view1 -> {
                printDialog.dismiss();
                smsCustomerReceipt();
            });

            // LinearLayout creates the child LayoutParams inside addView. The width, height and
            // margin changes below must therefore follow the addView calls, or getLayoutParams
            // returns null.
            horizontalLayout.addView(submitBtn1);
            horizontalLayout.addView(submitBtn2);
            submitBtn1.getLayoutParams().width = 150;
            submitBtn1.getLayoutParams().height = 60;
            submitBtn2.getLayoutParams().width = 150;
            submitBtn2.getLayoutParams().height = 60;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitBtn2.getLayoutParams();
            // Only the second button gets a left margin, which puts a 20px gap between the two.
            params.setMargins(20, 0, 0, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Please make selection");
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(horizontalLayout);
            builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
            printDialog = builder.create();
            printDialog.show();
        });

        btnVoidPayment = (LinearLayout) view.findViewById(R.id.btnVoidPayment);
        setButtonEffect(btnVoidPayment, R.color.color_red);
        btnVoidPayment.setOnClickListener(view -> {
            if (sync.get()) return;
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirm Void").setMessage("Are you sure to VOID Payment ?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("YES", (DialogInterface dialog, int which) -> voidPayment())
                    .setNegativeButton("NO", (DialogInterface dialog, int which) -> sync.set(false))
                    .show();
        });


        Button btnReturn = (Button) view.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(v -> {
            confirmReturnGiftCardScreen();
        });

        Button btnCancelTransaction = (Button) view.findViewById(R.id.btnCancelTransaction);
        btnCancelTransaction.setOnClickListener(v -> {
            confirmCancelTransaction();
        });

        setUpNumberKeyBoard(view);

        editCheckingNumber = (EditText) view.findViewById(R.id.editCheckingNumber);
        editCheckingNumber.setShowSoftInputOnFocus(false);


        editPaymentAmount = (EditText) view.findViewById(R.id.paymentAmount);
        editPaymentAmount.setShowSoftInputOnFocus(false);
        // The 8-character cap includes the decimal point, so the largest entry is 99999.99.
        editPaymentAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        editPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener removes itself while it rewrites the text. Otherwise each setText
                // would fire this callback again and recurse.
                editPaymentAmount.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    long value = 0;
                    // A trailing "." is dropped rather than kept. The field never holds a
                    // half-typed decimal, and each change is reformatted as a cent amount.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editPaymentAmount.setText(editPaymentAmount.getText().toString().substring(0, s.toString().length() - 1));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    } else {
                        // Text is treated as cents entered from the right. With no point, "1234"
                        // gives 1234 cents, which is 12.34.
                        value = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] formats = s.toString().split("\\.");
                            // One decimal place means a digit was deleted. "12.3" times 10 is 123
                            // cents, so the amount shifts right to 1.23.
                            if (formats[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            // Three decimal places means a digit was appended. "12.345" times 1000
                            // is 12345 cents, so the amount shifts left to 123.45.
                            if (formats[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                        }
                        // The cent count is turned back into dollars before formatting, and the
                        // cursor is put at the end so the next keypress appends.
                        double amount = value / 100.0d;
                        editPaymentAmount.setText(FormatUtils.df2.format(amount));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    }
                }
                editPaymentAmount.addTextChangedListener(this);
            }
        });


        Button btnCash = (Button) view.findViewById(R.id.btnCash);
        btnCash.setOnClickListener(view -> {
            // The remaining balance computed here is not used. Cash starts from an empty amount
            // field.
            double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
            editPaymentAmount.getText().clear();
            editPaymentAmount.requestFocus();
            editPaymentAmount.setSelection(editPaymentAmount.getText().length());
            paymentType = PaymentType.CASH_GIFTCARD.name();
        });

        Button btnCheck = (Button) view.findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(view -> {
            double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
            // The remaining balance is the total due plus tip minus payments already taken,
            // clamped at 0. It is written as cents so the watcher divides by 100 again, so 25.50
            // becomes 2550 and shows as 25.50.
            editPaymentAmount.setText(FormatUtils.df0.format((total > 0 ? total : 0) * 100));
            editCheckingNumber.getText().clear();
            editCheckingNumber.requestFocus();
            // Check numbers are limited to 7 characters. This filter is set on every Check tap,
            // not at creation.
            editCheckingNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            paymentType = PaymentType.CHECK_GIFTCARD.name();
        });

        Button btnOtherPayment = (Button) view.findViewById(R.id.btnOtherPayment);
        setButtonEffect(btnOtherPayment, R.color.color_green_bold);
        btnOtherPayment.setOnClickListener(view -> {
            // A null setting or a null multi-other-payments flag counts as off and falls through
            // to single other-payment entry.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
                // The guard is checked only on the multi-payment path. The single-entry path below
                // only fills fields.
                if (sync.get()) return;
                sync.set(true);
                showProcessing();
                FragmentPaymentOtherPayments fragmentPaymentOtherPayments = new FragmentPaymentOtherPayments();
                // The dialog gets this fragment so it can post its payments back here. It is shown
                // while the processing indicator is up.
                fragmentPaymentOtherPayments.setFragmentGiftCardPayment(this);
                fragmentPaymentOtherPayments.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentOtherPayments.getClass().getSimpleName());
            } else {
                double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                // The amount is pre-filled with the clamped remaining balance in cents, using the
                // same cents convention as the Check button.
                editPaymentAmount.setText(FormatUtils.df0.format((total > 0 ? total : 0) * 100));
                editPaymentAmount.requestFocus();
                editPaymentAmount.setSelection(editPaymentAmount.getText().length());
                paymentType = PaymentType.OTHER_GIFTCARD.name();
            }
        });

        Button btnCredit = (Button) view.findViewById(R.id.btnCreditCard);
        btnCredit.setOnClickListener(new BtnCreditOnClickListener(this));
        Button btnDebit = (Button) view.findViewById(R.id.btnDebitCard);
        btnDebit.setOnClickListener(new BtnDebitOnClickListener(this));
        Button btnBankCardCredit = (Button) view.findViewById(R.id.btnBankCardCredit);
        setButtonEffect(btnBankCardCredit, R.color.color_green_bold);
        btnBankCardCredit.setOnClickListener(new BtnBankcardOnClickListener(this));
        Button btnBankCardDebit = (Button) view.findViewById(R.id.btnBankCardDebit);
        setButtonEffect(btnBankCardDebit, R.color.color_green_bold);
        btnBankCardDebit.setOnClickListener(new BtnBankcardDebitOnClickListener(this));

        // PAX stations, and integrated stations while online, take cards through the bank card
        // buttons. Every other station records card payments manually through the plain credit and
        // debit buttons. Exactly one pair is visible.
        if (mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnCredit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnDebit.getParent()).setVisibility(View.GONE);
        } else if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnCredit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnDebit.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnCredit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnDebit.getParent()).setVisibility(View.VISIBLE);
        }

        Button btnRemovePayment = (Button) view.findViewById(R.id.btnRemovePayment);
        btnRemovePayment.setOnClickListener(view -> {
            clearPayments();
        });

        Button btnComplete = (Button) view.findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(new BtnCompleteOnClickListener(this));

        Button btnWaiver = (Button) view.findViewById(R.id.btnWaiver);
        setButtonEffect(btnWaiver, R.color.color_green);
        ((View) btnWaiver.getParent()).setVisibility(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableWaiver() ? View.VISIBLE : View.GONE);
        btnWaiver.setOnClickListener(view -> {

            if (sync.get()) return;
            sync.set(true);

            // The dialog always starts from the receipt's current waiver state, not from earlier
            // unsubmitted toggles.
            waivedCd = summaryReceiptInfo.waiveCd;
            waivedCardProcessingFee = summaryReceiptInfo.waiveCardProcessingFee;

            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setPadding(20, 20, 20, 20);

            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_waiver, null);
            Button btnGiftCardMsg = rootView.findViewById(R.id.btnServiceFee);
            btnGiftCardMsg.setText("Service\nFee");
            // The service fee and product sales buttons are hidden. Their enable and label state
            // below follows waivedServiceFee and waivedProductSaleTax, which this screen never
            // changes.
            btnGiftCardMsg.setVisibility(View.GONE);
            Button btnSurcharge = rootView.findViewById(R.id.btnProductTax);
            btnSurcharge.setText("Product Sales\nFee");
            btnSurcharge.setVisibility(View.GONE);
            Button btnProcessingFee = rootView.findViewById(R.id.btnProcessingFee);
            btnProcessingFee.setText("Processing\nFee");
            setButtonEffect(btnProcessingFee, R.color.color_blue);
            btnProcessingFee.setOnClickListener(view1 -> {
                waivedCardProcessingFee = !waivedCardProcessingFee;
                // The drawable set last wins. The setBackgroundResource in the branch below
                // replaces this background.
                btnProcessingFee.setBackground(ContextCompat.getDrawable(getContext(), waivedCardProcessingFee ? R.drawable.btn_unselect : R.drawable.appt_button_tech));
                if (!waivedCardProcessingFee) {
                    btnProcessingFee.setText("Processing\nFee");
                    btnProcessingFee.setBackgroundResource(R.drawable.btn_select);
                } else {
                    btnProcessingFee.setText("ENABLE\nProcessing Fee");
                    btnProcessingFee.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                }
            });
            Button btnCashDiscount = rootView.findViewById(R.id.btnCashDiscount);
            btnCashDiscount.setText("Cash Discount\n ");
            setButtonEffect(btnCashDiscount, R.color.color_blue);
            btnCashDiscount.setOnClickListener(view1 -> {
                waivedCd = !waivedCd;
                btnCashDiscount.setBackground(ContextCompat.getDrawable(getContext(), waivedCd ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
                if (!waivedCd) {
                    btnCashDiscount.setText("Cash Discount\n ");
                    btnCashDiscount.setBackgroundResource(R.drawable.btn_select);
                } else {
                    btnCashDiscount.setText("ENABLE\nCash Discount");
                    btnCashDiscount.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                }
            });
            // Enable rules use the generalSetting snapshot taken in onCreateView. Processing fee
            // and cash discount waivers are allowed only while no card payment has been recorded,
            // meaning the card payment is 0 or less.
            btnGiftCardMsg.setEnabled(generalSetting.getApplyTaxServiceOnly() && summaryReceiptInfo.getSubTotal() > 0);
            btnSurcharge.setEnabled(generalSetting.getApplyTaxExtraOnly() && summaryReceiptInfo.getExtraCharge() > 0);
            btnProcessingFee.setEnabled(generalSetting.getApplyCardPaymentFee() && summaryReceiptInfo.getCardPayment() <= 0);
            btnCashDiscount.setEnabled(generalSetting.getEnableCd() && summaryReceiptInfo.getCardPayment() <= 0);
            // Disabled buttons are drawn at half opacity.
            btnGiftCardMsg.setAlpha(btnGiftCardMsg.isEnabled() ? 1f : 0.5f);
            btnSurcharge.setAlpha(btnSurcharge.isEnabled() ? 1f : 0.5f);
            btnProcessingFee.setAlpha(btnProcessingFee.isEnabled() ? 1f : 0.5f);
            btnCashDiscount.setAlpha(btnCashDiscount.isEnabled() ? 1f : 0.5f);
            btnGiftCardMsg.setBackground(ContextCompat.getDrawable(getContext(), waivedServiceFee ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnSurcharge.setBackground(ContextCompat.getDrawable(getContext(), waivedProductSaleTax ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnProcessingFee.setBackground(ContextCompat.getDrawable(getContext(), waivedCardProcessingFee ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnCashDiscount.setBackground(ContextCompat.getDrawable(getContext(), waivedCd ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            // These branches set the labels and colors for the copied waiver state, so a reopened
            // dialog shows what was last submitted.
            if (!waivedCardProcessingFee) {
                btnProcessingFee.setText("Processing\nFee");
                btnProcessingFee.setBackgroundResource(R.drawable.btn_select);
            } else {
                btnProcessingFee.setText("ENABLE\nProcessing Fee");
                btnProcessingFee.setBackgroundResource(R.drawable.appt_button_appt_cancel);
            }
            if (!waivedCd) {
                btnCashDiscount.setText("Cash Discount\n ");
                btnCashDiscount.setBackgroundResource(R.drawable.btn_select);
            } else {
                btnCashDiscount.setText("ENABLE\nCash Discount");
                btnCashDiscount.setBackgroundResource(R.drawable.appt_button_appt_cancel);
            }
            if (!waivedProductSaleTax) {
                btnSurcharge.setText("Product Sales\nFee");
                btnSurcharge.setBackgroundResource(R.drawable.btn_select);
            } else {
                btnSurcharge.setText("ENABLE\nProduct Sales Fee");
                btnSurcharge.setBackgroundResource(R.drawable.appt_button_appt_cancel);
            }
            if (!waivedServiceFee) {
                btnGiftCardMsg.setText("Service\nFee");
                btnGiftCardMsg.setBackgroundResource(R.drawable.btn_select);
            } else {
                btnGiftCardMsg.setText("ENABLE\nService Fee");
                btnGiftCardMsg.setBackgroundResource(R.drawable.appt_button_appt_cancel);
            }

            Button btnCancel = rootView.findViewById(R.id.btnCancel);
            setButtonEffect(btnCancel, R.color.color_red);
            Button btnSubmit = rootView.findViewById(R.id.btnSubmit);
            setButtonEffect(btnSubmit, R.color.color_blue);

            btnCancel.setOnClickListener(view1 -> waiverDialog.dismiss());
            btnSubmit.setOnClickListener(view1 -> {
                // Submit writes the choices back. Waiving the processing fee also zeroes the card
                // payment fee before the receipt is redrawn. Turning the waiver off again does not
                // restore the fee here.
                summaryReceiptInfo.waiveCardProcessingFee = waivedCardProcessingFee;
                summaryReceiptInfo.waiveCd = waivedCd;
                if (summaryReceiptInfo.waiveCardProcessingFee) summaryReceiptInfo.setCardPaymentFee(0.0);
                renderSummaryReceipt();
                waiverDialog.dismiss();
            });
            // The dialog is built once and reused, and only its content view is replaced on each
            // open. Its dismiss listener releases sync, so both Cancel and Submit free the guard.
            if (waiverDialog == null) {
                waiverDialog = new Dialog(getContext());
                waiverDialog.requestWindowFeature(1);
                waiverDialog.setOnDismissListener(dialog -> sync.set(false));
            }
            waiverDialog.setContentView(rootView);
            waiverDialog.show();
        });

        Button btnPrintCR = (Button) view.findViewById(R.id.btnPrintCR);
        setButtonEffect(btnPrintCR, R.color.color_green);
        btnPrintCR.setOnClickListener(view -> {
            if (sync.get()) return;
            sync.set(true);

            // The full chooser is offered when payment verification for printing passes and either
            // a card transaction exists or the station is integrated.
            if (verifyPayment2Print() && (dataCapTransaction != null || mDatabase.getStation().isIntegratedPayment())) {
                LinearLayout horizontalLayout = new LinearLayout(getContext());
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalLayout.setPadding(20, 20, 20, 20);

                Button submitBtn1 = new Button(getContext());
                submitBtn1.setText("MERCHANT");
                submitBtn1.setTextColor(Color.WHITE);
                submitBtn1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn1.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn1, R.color.color_blue);
                submitBtn1.setOnClickListener(view1 -> {
                    printDialog.dismiss();
                    // MERCHANT prints the retailer copy. RE-PRINT below also prints the retailer
                    // copy, but with the first argument set to true.
                    printReceipt(false, getContext().getString(R.string.retailer_copy));
                });

                Button submitBtn2 = new Button(getContext());
                submitBtn2.setText("CUSTOMER");
                submitBtn2.setTextColor(Color.WHITE);
                submitBtn2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn2.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn2, R.color.color_blue);
                submitBtn2.setOnClickListener(view1 -> {
                    printReceipt(false, getContext().getString(R.string.customer_copy));
                    printDialog.dismiss();
                });

                horizontalLayout.addView(submitBtn1);
                horizontalLayout.addView(submitBtn2);
                submitBtn1.getLayoutParams().width = 150;
                submitBtn1.getLayoutParams().height = 60;
                submitBtn2.getLayoutParams().width = 150;
                submitBtn2.getLayoutParams().height = 60;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitBtn2.getLayoutParams();
                params.setMargins(20, 0, 0, 0);

                Button submitBtn4 = new Button(getContext());
                submitBtn4.setText("RE-PRINT");
                submitBtn4.setTextColor(Color.WHITE);
                submitBtn4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn4.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn4, R.color.color_blue);
                submitBtn4.setOnClickListener(view1 -> {
                    printDialog.dismiss();
                    printReceipt(true, getContext().getString(R.string.retailer_copy));
                });

                // RE-PRINT is offered only when existedDataCap reports a card record.
                if (existedDataCap()) {
                    horizontalLayout.addView(submitBtn4);
                    submitBtn4.getLayoutParams().width = 150;
                    submitBtn4.getLayoutParams().height = 60;
                    ViewGroup.MarginLayoutParams paramsSubmit = (ViewGroup.MarginLayoutParams) submitBtn4.getLayoutParams();
                    paramsSubmit.setMargins(20, 0, 0, 0);
                }

                Button submitBtn5 = new Button(getContext());
                submitBtn5.setText("Print VOIDED");
                submitBtn5.setTextColor(Color.WHITE);
                submitBtn5.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn5.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn5, R.color.color_blue);
                submitBtn5.setOnClickListener(view1 -> {
                    printDialog.dismiss();
                    printReceipt("VOIDED", true, getContext().getString(R.string.customer_copy));
                });

                // Print VOIDED appears only for a void that was approved. The same test chooses
                // the second branch below.
                if (dataCapTransaction != null &&
                        dataCapTransaction.getTranCode().equals(EMVTransactionType.Void.name()) &&
                        dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    horizontalLayout.addView(submitBtn5);
                    submitBtn5.getLayoutParams().width = 150;
                    submitBtn5.getLayoutParams().height = 60;
                    ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) submitBtn5.getLayoutParams();
                    params4.setMargins(20, 0, 0, 0);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Please make selection");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(horizontalLayout);
                builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
                printDialog = builder.create();
                printDialog.show();
            } else if (dataCapTransaction != null &&
                    dataCapTransaction.getTranCode().equals(EMVTransactionType.Void.name()) &&
                    dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                LinearLayout horizontalLayout = new LinearLayout(getContext());
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalLayout.setGravity(Gravity.CENTER);
                horizontalLayout.setPadding(20, 20, 20, 20);
                Button submitBtn1 = new Button(getContext());
                submitBtn1.setText("Print Receipt");
                submitBtn1.setTextColor(Color.WHITE);
                submitBtn1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn1.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn1, R.color.color_blue);
                submitBtn1.setOnClickListener(view1 -> {
                    printReceipt(false, getContext().getString(R.string.temporary_copy));
                    printDialog.dismiss();
                });
                horizontalLayout.addView(submitBtn1);
                submitBtn1.getLayoutParams().width = 150;
                submitBtn1.getLayoutParams().height = 60;

                Button submitBtn2 = new Button(getContext());
                submitBtn2.setText("Print VOIDED");
                submitBtn2.setTextColor(Color.WHITE);
                submitBtn2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                submitBtn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                submitBtn2.setPadding(10, 10, 10, 10);
                setButtonEffect(submitBtn2, R.color.color_blue);
                submitBtn2.setOnClickListener(view1 -> {
                    printDialog.dismiss();

                    printReceipt("VOIDED", true, getContext().getString(R.string.customer_copy));
                });
                horizontalLayout.addView(submitBtn2);
                submitBtn2.getLayoutParams().width = 150;
                submitBtn2.getLayoutParams().height = 60;
                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) submitBtn2.getLayoutParams();
                params2.setMargins(20, 0, 0, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Please make selection");
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(horizontalLayout);
                builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
                printDialog = builder.create();
                printDialog.show();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Print \"Un-Official\" Receipt ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (DialogInterface dialog, int which) -> {
                            printReceipt(false, "");
                        })
                        .setNegativeButton("NO", (DialogInterface dialog, int which) -> sync.set(false))
                        .create()
                        .show();
            }
        });

        // These buttons get their press effect only after all handlers are wired. buttonEnter must
        // already hold a view when this line runs.
        setButtonEffect(btnReturn, R.color.color_green);
        setButtonEffect(buttonEnter, R.color.color_green);
        setButtonEffect(btnCancelTransaction, R.color.color_red);
        setButtonEffect(btnCash, R.color.color_green_bold);
        setButtonEffect(btnCheck, R.color.color_green_bold);
        setButtonEffect(btnCredit, R.color.color_green_bold);
        setButtonEffect(btnDebit, R.color.color_green_bold);
        setButtonEffect(btnRemovePayment, R.color.color_red);
        setButtonEffect(btnComplete, R.color.color_green);

        return view;
    }

}
