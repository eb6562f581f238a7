package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;
import java.util.ArrayList;
import java.util.List;

public class FragmentPayment extends AbstractFragment {
    private View view;
    private Button btnCustomerInput;
    private TextView textEventLogs;
    private TextView textGrandTotal;
    private TextView textExtraCharge;
    private TextView textGiftCardSales;
    private TextView textTaxAndFeeName;
    private TextView textTaxAndFeeAmount;
    private TextView textExtraChargeTaxName;
    private TextView textExtraChargeTax;
    private TextView textCardFeeName;
    private TextView textCardFee;
    private TextView textDiscountSum;
    private TextView textTotalDueNew;
    private EditText edtMSR;
    private EditText editGiftCardCode;
    private EditText editCheckingNumber;
    private EditText editTipTotal;
    private EditText editPromotionCode;
    private EditText editCashBack;
    private EditText editPaymentAmount;
    private EditText editDiscount;
    private EditText editRedeemValue;
    private Button btnApplyDiscount;
    private Button btnSwitchDiscount;
    private TextView txtCurrentPoint;
    private TextView txtMaxRedeem;
    private Button btnAddTip;
    private Button btnApplyTip;
    private Button btnSwitchTip;
    private Button btnAddCashBack;
    private Button btnApplyCashBack;
    private Button btnSwitchCashBack;
    private Button btnBankCardCredit;
    private Button btnCreditCard;
    private Button btnMulticards;
    private AlertDialog printDialog;
    private Button btnGiftCard;
    private TextView totalDue;
    private TextView textTotalPayment;
    private TextView textCash;
    private TextView textCashRebateName;
    private TextView textConvenientFee;
    private TextView textConvenientFeeName;
    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;
    private TextView textCreditCard;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private TextView textGifCardName;
    private TextView textCheck;
    private TextView textDebitCard;
    private TextView textGiftCard;
    private TextView textCd;
    private TextView textCdName;
    private TextView textGiftcardBalanceName;
    private TextView receiptName;
    private TextView receiptDate;
    private TextView textPoint;
    private TextView textRedeemValue;
    private TextView currentCustName;
    private Button btnComplete;
    private TextView textTipTotal;
    private TextView textChange;
    private TextView textCashBackPmt;
    private TextView textChangeName;
    private Button btnRemovePayment;
    private boolean enableAdjTip = false;
    private Dialog waiverDialog;
    public boolean enableDiscount = false;

    private GiftCard currentGiftcard;
    private String paymentType = "CASH";
    private TextView textCashRebate;
    private TextView textCashBack;
    private TextView textGiftcardBalance;
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public int customerIndex = -1;
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<DataCapTransactionDTO>();
    public SumReceiptInfo summaryReceiptInfo;
    private TextView promotionCustText;
    private TextView textPromoPercent;
    private TextView lblTipName;
    private TextView lblCashBackName;
    private TextView lblNumberStar;
    private LinearLayout btnEnableTipAdj;
    private GeneralSetting generalSetting;
    private int maxLengthMSR = 19;
    boolean waivedServiceFee = false;
    boolean waivedProductSaleTax = false;
    boolean waivedCardProcessingFee = false;
    boolean waivedCd = false;
    private LinearLayout btnVoidPayment;
    private PAXProcessPayment paxProcessPayment;
    private ReverseTextWatcher editTipTextWatcher;
    private ReverseTextWatcher editCashBackTextWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        view = inflater.inflate(R.layout.fragment_payment, container, false);
        btnCustomerInput = view.findViewById(R.id.btnEnterCust);
        setButtonEffect(btnCustomerInput, R.color.color_blue_light_2);
        lblNumberStar = view.findViewById(R.id.lblNumberStar);
        btnCustomerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog("Warning", getContext().getString(R.string.network_turn_off_customer));
                    return;
                }
                FragmentPaymentCustomer fragmentPaymentCustomer = new FragmentPaymentCustomer();
                fragmentPaymentCustomer.setCancelable(false);
                fragmentPaymentCustomer.setFragmentPayment(FragmentPayment.this);
                fragmentPaymentCustomer.show(getActivity().getSupportFragmentManager().beginTransaction(),
                        fragmentPaymentCustomer.getClass().getSimpleName());
            }
        });
        textEventLogs = (TextView) view.findViewById(R.id.text_eventlogs);
        receiptName = (TextView) view.findViewById(R.id.receiptName);
        receiptDate = (TextView) view.findViewById(R.id.receiptDate);

        textGrandTotal = (TextView) view.findViewById(R.id.textGrandTotal);
        textExtraCharge = (TextView) view.findViewById(R.id.textExtraCharge);
        textGiftCardSales = (TextView) view.findViewById(R.id.textGiftCardSales);
        textTaxAndFeeName = (TextView) view.findViewById(R.id.textTaxAndFeeName);
        textTaxAndFeeAmount = (TextView) view.findViewById(R.id.textTaxAndFeeAmount);
        textExtraChargeTaxName = (TextView) view.findViewById(R.id.textExtraChargeTaxName);
        textExtraChargeTax = (TextView) view.findViewById(R.id.textExtraChargeTax);
        textCardFeeName = (TextView) view.findViewById(R.id.textCardFeeName);
        textCardFee = (TextView) view.findViewById(R.id.textCardFee);
        textConvenientFee = (TextView) view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = (TextView) view.findViewById(R.id.textConvenientFeeName);
        textCd = (TextView) view.findViewById(R.id.textCd);
        textCdName = (TextView) view.findViewById(R.id.textCdName);
        textDiscountSum = (TextView) view.findViewById(R.id.textDiscountSum);
        totalDue = (TextView) view.findViewById(R.id.textTotalDue);
        textTotalDueNew = (TextView) view.findViewById(R.id.textTotalDueNew);

        textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);
        textCash = (TextView) view.findViewById(R.id.textCash);
        textCashRebateName = (TextView) view.findViewById(R.id.textCashRebateName);
        textCashRebate = (TextView) view.findViewById(R.id.textCashRebate);
        textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
        textCreditCardName = (TextView) view.findViewById(R.id.textCreditCardName);
        textDebitCardName = (TextView) view.findViewById(R.id.textDebitCardName);
        textCheckName = (TextView) view.findViewById(R.id.textCheckName);
        textGiftCard = (TextView) view.findViewById(R.id.textGiftCard);
        textGifCardName = (TextView) view.findViewById(R.id.textGiftcardName);
        textOther = (TextView) view.findViewById(R.id.textOther);
        textOtherPayment1 = (TextView) view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = (TextView) view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = (TextView) view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = (TextView) view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = (TextView) view.findViewById(R.id.textOtherPayment5);
        textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
        textCheck = (TextView) view.findViewById(R.id.textCheck);
        textGiftcardBalanceName = (TextView) view.findViewById(R.id.textGiftcardBalanceName);
        textPoint = (TextView) view.findViewById(R.id.textPoint);
        textRedeemValue = (TextView) view.findViewById(R.id.textRedeemValue);
        btnVoidPayment = (LinearLayout) view.findViewById(R.id.btnVoidPayment);
        setButtonEffect(btnVoidPayment, R.color.color_red);
        btnVoidPayment.setOnClickListener(view -> {
            if (mDatabase.getGeneralSettingModel().getPromotionSetting().getEnablePasscodeVoidPayment()) {
                View viewDialogPasscode = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());
                alertdialogBuilder.setTitle("Enable Void Payment");
                alertdialogBuilder.setView(viewDialogPasscode);
                TextView label = viewDialogPasscode.findViewById(R.id.textView1);
                label.setText("Enter Passcode:");
                String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText editTextDialogUserInput = viewDialogPasscode.findViewById(R.id.editTextDialogUserInput);
                editTextDialogUserInput.setHint("");
                editTextDialogUserInput.setTextSize(30f);
                editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editTextDialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)}); // passcode is at most 5 characters
                final TextView leAccountMessage = viewDialogPasscode.findViewById(R.id.textViewErrorMessage);
                leAccountMessage.setPadding(0, 10, 0, 0);
                alertdialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("OK", (di, i) -> {
                            // replaced after show()
                        })
                        .setNegativeButton("CANCEL", (di, i) -> {
                            hideSoftKeyboard(editTextDialogUserInput);
                            sync.set(false);
                            di.cancel();
                        });
                AlertDialog alertd = alertdialogBuilder.create();
                if (editTextDialogUserInput.getText().length() > 0)
                    alertd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep the keyboard hidden when the dialog appears
                alertd.show();
                alertd.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(u -> {
                    Boolean wantToCloseLALogin = true;
                    String passcode = editTextDialogUserInput.getText().toString();
                    if (ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(discountPass)) {
                        hideSoftKeyboard(editTextDialogUserInput);
                    } else {
                        leAccountMessage.setText("Incorrect passcode");
                        wantToCloseLALogin = false;
                    }
                    if (wantToCloseLALogin) {
                        alertd.dismiss();
                        renderVoidPayment();
                    }
                    sync.set(false);
                });
            } else {
                renderVoidPayment();
            }
        });
        Button btnGiftCardSales = (Button) view.findViewById(R.id.btnGiftCardSales);
        setButtonEffect(btnGiftCardSales, R.color.color_teal);
        btnGiftCardSales.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                FragmentPaymentGCSales fragmentPaymentGCSales = new FragmentPaymentGCSales();
                fragmentPaymentGCSales.setFragmentPayment(this);
                fragmentPaymentGCSales.show(getActivity().getSupportFragmentManager().beginTransaction(),
                        fragmentPaymentGCSales.getClass().getSimpleName());
            }
        });
        final Button btnQueue = (Button) view.findViewById(R.id.btnPaymentQueue);
        setButtonEffect(btnQueue, R.color.color_green_bold);
        btnQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sync.get()) return;
                sync.set(true);
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_customer));
                    return;
                }
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnablePinDebit()) {
                    payDebit();
                } else {
                    (new LoadPaymentQueueTask(FragmentPayment.this)).execute();
                }
            }
        });
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnablePinDebit()) {
            btnQueue.setText("PIN Debit");
        }

        final Button btnWaiver = (Button) view.findViewById(R.id.btnWaiver);
        setButtonEffect(btnWaiver, R.color.color_green);
        View viewWaver = ((View) btnWaiver.getParent());
        viewWaver.setVisibility(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableWaiver() ? View.VISIBLE : View.GONE);
        btnWaiver.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                waivedCd = summaryReceiptInfo.waiveCd;
                waivedCardProcessingFee = summaryReceiptInfo.waiveCardProcessingFee;
                waivedServiceFee = summaryReceiptInfo.waiveServiceFee;
                waivedProductSaleTax = summaryReceiptInfo.waiveProductSaleTax;
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(20, 20, 20, 20);
                View viewSelectWaiver = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_waiver, null);
                Button btnServiceFee = viewSelectWaiver.findViewById(R.id.btnServiceFee);
                btnServiceFee.setText("Service\nFee");
                setButtonEffect(btnServiceFee, R.color.color_blue);
                btnServiceFee.setOnClickListener(view3 -> {
                    waivedServiceFee = !waivedServiceFee;
                    btnServiceFee.setBackground(ContextCompat.getDrawable(getContext(), waivedServiceFee ?
                            R.drawable.btn_unselect : R.drawable.appt_button_tech));
                    if (!waivedServiceFee) {
                        btnServiceFee.setText("Service\nFee");
                        btnServiceFee.setBackgroundResource(R.drawable.btn_select);
                    } else {
                        btnServiceFee.setText("ENABLE\nService Fee");
                        btnServiceFee.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                    }
                });
                Button btnProductTax = viewSelectWaiver.findViewById(R.id.btnProductTax);
                btnProductTax.setText("Product Sales\nFee");
                setButtonEffect(btnProductTax, R.color.color_blue);
                btnProductTax.setOnClickListener(view3 -> {
                    waivedProductSaleTax = !waivedProductSaleTax;
                    btnProductTax.setBackground(ContextCompat.getDrawable(getContext(), waivedProductSaleTax ?
                            R.drawable.btn_unselect : R.drawable.appt_button_tech));
                    if (!waivedProductSaleTax) {
                        btnProductTax.setText("Product Sales\nFee");
                        btnProductTax.setBackgroundResource(R.drawable.btn_select);
                    } else {
                        btnProductTax.setText("ENABLE\nProduct Sales Fee");
                        btnProductTax.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                    }
                });
                Button btnProcessingFee = viewSelectWaiver.findViewById(R.id.btnProcessingFee);
                btnProcessingFee.setText("Processing\nFee");
                setButtonEffect(btnProcessingFee, R.color.color_blue);
                btnProcessingFee.setOnClickListener(view3 -> {
                    waivedCardProcessingFee = !waivedCardProcessingFee;
                    btnProcessingFee.setBackground(ContextCompat.getDrawable(getContext(), waivedCardProcessingFee ?
                            R.drawable.btn_unselect : R.drawable.appt_button_tech));
                    if (!waivedCardProcessingFee) {
                        btnProcessingFee.setText("Processing\nFee");
                        btnProcessingFee.setBackgroundResource(R.drawable.btn_select);
                    } else {
                        btnProcessingFee.setText("ENABLE\nProcessing Fee");
                        btnProcessingFee.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                    }
                });
                Button btnCashDiscount = viewSelectWaiver.findViewById(R.id.btnCashDiscount);

                btnCashDiscount.setText("Cash Discount\n ");
                setButtonEffect(btnCashDiscount, R.color.color_blue);
                btnCashDiscount.setOnClickListener(view3 -> {
                    waivedCd = !waivedCd;
                    btnCashDiscount.setBackground(ContextCompat.getDrawable(getContext(), waivedCd ?
                            R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
                    if (!waivedCd) {
                        btnCashDiscount.setText("Cash Discount\n ");
                        btnCashDiscount.setBackgroundResource(R.drawable.btn_select);
                    } else {
                        btnCashDiscount.setText("ENABLE\nCash Discount");
                        btnCashDiscount.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                    }
                });
                btnServiceFee.setEnabled(generalSetting.getApplyTaxServiceOnly() && summaryReceiptInfo.getSubTotal() > 0.0);
                btnProductTax.setEnabled(generalSetting.getApplyTaxExtraOnly() && summaryReceiptInfo.getExtraCharge() > 0.0);
                btnProcessingFee.setEnabled(generalSetting.getApplyCardPaymentFee() && summaryReceiptInfo.getCardPayment() <= 0);
                btnCashDiscount.setEnabled(generalSetting.getEnableCd() && summaryReceiptInfo.getCardPayment() <= 0); // cash discount can only be waived when there is no card payment
                btnServiceFee.setAlpha(btnServiceFee.isEnabled() ? 1.0f : 0.5f);
                btnProductTax.setAlpha(btnProductTax.isEnabled() ? 1.0f : 0.5f);
                btnProcessingFee.setAlpha(btnProcessingFee.isEnabled() ? 1.0f : 0.5f);
                btnCashDiscount.setAlpha(btnCashDiscount.isEnabled() ? 1.0f : 0.5f);

                btnServiceFee.setBackground(ContextCompat.getDrawable(getContext(), waivedServiceFee ?
                        R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
                btnProductTax.setBackground(ContextCompat.getDrawable(getContext(), waivedProductSaleTax ?
                        R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
                btnProcessingFee.setBackground(ContextCompat.getDrawable(getContext(), waivedCardProcessingFee ?
                        R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
                btnCashDiscount.setBackground(ContextCompat.getDrawable(getContext(), waivedCd ?
                        R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));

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
                    btnProductTax.setText("Product Sales\nFee");
                    btnProductTax.setBackgroundResource(R.drawable.btn_select);
                } else {
                    btnProductTax.setText("ENABLE\nProduct Sales Fee");
                    btnProductTax.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                }

                if (!waivedServiceFee) {
                    btnServiceFee.setText("Service\nFee");
                    btnServiceFee.setBackgroundResource(R.drawable.btn_select);
                } else {
                    btnServiceFee.setText("ENABLE\nService Fee");
                    btnServiceFee.setBackgroundResource(R.drawable.appt_button_appt_cancel);
                }

                Button btnCancel = viewSelectWaiver.findViewById(R.id.btnCancel);
                setButtonEffect(btnCancel, R.color.color_red);
                Button btnSubmit = viewSelectWaiver.findViewById(R.id.btnSubmit);
                setButtonEffect(btnSubmit, R.color.color_blue);

                btnCancel.setOnClickListener(view3 -> {
                    waiverDialog.dismiss();
                });
                btnSubmit.setOnClickListener(view2 -> {
                    summaryReceiptInfo.waiveServiceFee = waivedServiceFee;
                    summaryReceiptInfo.waiveProductSaleTax = waivedProductSaleTax;
                    summaryReceiptInfo.waiveCardProcessingFee = waivedCardProcessingFee;
                    summaryReceiptInfo.waiveCd = waivedCd;
                    if (summaryReceiptInfo.waiveServiceFee)
                        summaryReceiptInfo.setServiceFee(0.0);
                    if (summaryReceiptInfo.waiveProductSaleTax)
                        summaryReceiptInfo.setExtraChargeTax(0.0);
                    if (summaryReceiptInfo.waiveCardProcessingFee)
                        summaryReceiptInfo.setCardPaymentFee(0.0);
                    renderSummaryReceipt();
                    waiverDialog.dismiss();
                });
                if (waiverDialog == null) {
                    waiverDialog = new Dialog(getContext());
                    waiverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    waiverDialog.setOnDismissListener(dialog -> sync.set(false));
                }
                waiverDialog.setContentView(viewSelectWaiver);
                waiverDialog.show();
            }
        });

        final Button btnPrintCR = (Button) view.findViewById(R.id.btnPrintCR);
        setButtonEffect(btnPrintCR, R.color.color_green);
        btnPrintCR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                if (verifyPayment2Print() && (multiTransactions.size() > 0 || mDatabase.getStation().isIntegratedPayment())) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(20, 20, 20, 20);
                    Button retailer_payment = new Button(getContext());
                    retailer_payment.setText("MERCHANT");
                    retailer_payment.setTextColor(Color.WHITE);
                    retailer_payment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    retailer_payment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    retailer_payment.setPadding(10, 10, 10, 10);
                    setButtonEffect(retailer_payment, R.color.color_blue);
                    retailer_payment.setOnClickListener(w -> {
                        printDialog.dismiss();
                        printReceipt(false, getContext().getString(R.string.retailer_copy), null);
                    });

                    Button customer_payment = new Button(getContext());
                    customer_payment.setText("CUSTOMER");
                    customer_payment.setTextColor(Color.WHITE);
                    customer_payment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    customer_payment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    customer_payment.setPadding(10, 10, 10, 10);
                    setButtonEffect(customer_payment, R.color.color_blue);
                    customer_payment.setOnClickListener(w -> {
                        printReceipt(false, getContext().getString(R.string.customer_copy), null);
                        printDialog.dismiss();
                    });

                    layout.addView(retailer_payment);
                    layout.addView(customer_payment);
                    retailer_payment.getLayoutParams().width = 150;
                    retailer_payment.getLayoutParams().height = 60;
                    customer_payment.getLayoutParams().width = 150;
                    customer_payment.getLayoutParams().height = 60;
                    ((ViewGroup.MarginLayoutParams) customer_payment.getLayoutParams()).setMargins(20, 0, 0, 0);

                    Button print_reprint = new Button(getContext());
                    print_reprint.setText("RE-PRINT");
                    print_reprint.setTextColor(Color.WHITE);
                    print_reprint.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    print_reprint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    print_reprint.setPadding(10, 10, 10, 10);
                    setButtonEffect(print_reprint, R.color.color_blue);
                    print_reprint.setOnClickListener(w -> {
                        printDialog.dismiss();
                        printReceipt(true, getContext().getString(R.string.retailer_copy), null);
                    });
                    if (existedDataCap()) {
                        layout.addView(print_reprint);
                        print_reprint.getLayoutParams().width = 150;
                        print_reprint.getLayoutParams().height = 60;
                        ((ViewGroup.MarginLayoutParams) print_reprint.getLayoutParams()).setMargins(20, 0, 0, 0);
                    }

                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());
                    alertdialogBuilder.setTitle("Please make selection");
                    alertdialogBuilder.setCancelable(false);
                    alertdialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertdialogBuilder.setView(layout);
                    alertdialogBuilder.setNegativeButton("CANCEL", (di, i) -> {
                        sync.set(false);
                    });
                    printDialog = alertdialogBuilder.create();
                    printDialog.show();
                } else {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setPadding(20, 20, 20, 20);
                    Button print_button = new Button(getContext());
                    print_button.setText("Print Receipt");
                    print_button.setTextColor(Color.WHITE);
                    print_button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    print_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    print_button.setPadding(10, 10, 10, 10);
                    setButtonEffect(print_button, R.color.color_blue);
                    print_button.setOnClickListener(w -> {
                        printReceipt(false, getContext().getString(R.string.temporary_copy), null);
                        printDialog.dismiss();
                        if (ConfigUtil.NETWORK_STATUS_ONLINE && !sync.get()) {
                            sync.set(true);
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Confirmation")
                                    .setMessage("Do you want to add to Queue?")
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("YES", (di, i) -> {
                                        addToQueue();
                                    })
                                    .setNegativeButton("NO", (di, i) -> {
                                        sync.set(false);
                                    }).show();
                        }
                    });
                    Button queue_button = new Button(getContext());
                    queue_button.setText("Add to Queue");
                    queue_button.setTextColor(Color.WHITE);
                    queue_button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    queue_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    queue_button.setPadding(10, 10, 10, 10);
                    setButtonEffect(queue_button, R.color.color_blue);
                    queue_button.setOnClickListener(w -> {
                        printDialog.dismiss();
                        addToQueue();
                    });
                    layout.addView(print_button);
                    layout.addView(queue_button);
                    print_button.getLayoutParams().width = 150;
                    print_button.getLayoutParams().height = 60;
                    queue_button.getLayoutParams().width = 150;
                    queue_button.getLayoutParams().height = 60;
                    ((ViewGroup.MarginLayoutParams) queue_button.getLayoutParams()).setMargins(20, 0, 0, 0);

                    Button void_button = new Button(getContext());
                    void_button.setText("Print VOIDED");
                    void_button.setTextColor(Color.WHITE);
                    void_button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    void_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    void_button.setPadding(10, 10, 10, 10);
                    setButtonEffect(void_button, R.color.color_blue);
                    void_button.setOnClickListener(w -> {
                        printDialog.dismiss();
                        for (DataCapTransactionDTO transactionDTO : multiTransactions) {
                            if (transactionDTO.isVoided()) {
                                printReceipt("VOIDED", true,
                                        getContext().getString(R.string.customer_copy), transactionDTO, null);
                            }
                        }
                    });
                    if (existedVoided()) {
                        layout.addView(void_button);
                        void_button.getLayoutParams().width = 150;
                        void_button.getLayoutParams().height = 60;
                        ((ViewGroup.MarginLayoutParams) void_button.getLayoutParams()).setMargins(20, 0, 0, 0);
                    }

                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());
                    alertdialogBuilder.setTitle("Please make selection");
                    alertdialogBuilder.setCancelable(false);
                    alertdialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertdialogBuilder.setView(layout);
                    alertdialogBuilder.setNegativeButton("CANCEL", (di, i) -> {
                        sync.set(false);
                    });
                    printDialog = alertdialogBuilder.create();
                    printDialog.show();
                }
            }
        });

        final Button btnEmailCR = (Button) view.findViewById(R.id.btnEmailCR);
        setButtonEffect(btnEmailCR, R.color.color_green);
        btnEmailCR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                if (verifyPayment()) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(20, 20, 20, 20);
                    Button retailer_payment = new Button(getContext());
                    retailer_payment.setText("Email");
                    retailer_payment.setTextColor(Color.WHITE);
                    retailer_payment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    retailer_payment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    retailer_payment.setPadding(10, 10, 10, 10);
                    setButtonEffect(retailer_payment, R.color.color_blue);
                    retailer_payment.setOnClickListener(w -> {
                        printDialog.dismiss();
                        emailCustomerReceipt();
                    });

                    Button customer_payment = new Button(getContext());
                    customer_payment.setText("SMS");
                    customer_payment.setTextColor(Color.WHITE);
                    customer_payment.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    customer_payment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    customer_payment.setPadding(10, 10, 10, 10);
                    setButtonEffect(customer_payment, R.color.color_blue);
                    customer_payment.setOnClickListener(w -> {
                        printDialog.dismiss();
                        smsCustomerReceipt();
                    });

                    layout.addView(retailer_payment);
                    layout.addView(customer_payment);
                    retailer_payment.getLayoutParams().width = 150;
                    retailer_payment.getLayoutParams().height = 60;
                    customer_payment.getLayoutParams().width = 150;
                    customer_payment.getLayoutParams().height = 60;
                    ((ViewGroup.MarginLayoutParams) customer_payment.getLayoutParams()).setMargins(20, 0, 0, 0);

                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());
                    alertdialogBuilder.setTitle("Please make selection");
                    alertdialogBuilder.setCancelable(false);
                    alertdialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertdialogBuilder.setView(layout);
                    alertdialogBuilder.setNegativeButton("CANCEL", (di, i) -> {
                        sync.set(false);
                    });
                    printDialog = alertdialogBuilder.create();
                    printDialog.show();
                }
            }
        });

        editPaymentAmount = (EditText) view.findViewById(R.id.paymentAmount);
        editPaymentAmount.setShowSoftInputOnFocus(false);
        editPaymentAmount.setOnClickListener(v -> {

        });
        editPaymentAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        editPaymentAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                editPaymentAmount.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    // drop a trailing decimal point
                    boolean lastSubChar = s.toString().substring(s.toString().length()-1).equals(".");
                    if(lastSubChar)
                    {
                        editPaymentAmount.setText(editPaymentAmount.getText().toString().substring(0,s.toString().length()-1));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    }
                    else {
                        double d;
                        long longval = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] decimalParts = s.toString().split("\\.");
                            if (decimalParts[1].length() == 1) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 10); //payment value input one decimal point only
                            }
                            if (decimalParts[1].length() == 3) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 1000); //payment value input three decimal points only
                            }
                        }
                        d = (double) longval / 100;
                        editPaymentAmount.setText(FormatUtils.df2.format(d));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    }
                }
                editPaymentAmount.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editCheckingNumber = (EditText) view.findViewById(R.id.editCheckingNumber);
        editCheckingNumber.setShowSoftInputOnFocus(false);

        edtMSR = (EditText) view.findViewById(R.id.edtMSR);
        edtMSR.setShowSoftInputOnFocus(false);
        edtMSR.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !sync.get()) {
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).read900(edtMSR, true);
                sync.set(false);
            }
        });
        edtMSR.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).read900(edtMSR, true);
                sync.set(false);
            }
        });
        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            int cardDigits = giftCardSetting.getNumberOfCardDigits();
            maxLengthMSR = (cardDigits + (cardDigits - 1) / 4); // digits plus one separator space per group of four
            if (maxLengthMSR > 20) {//set small font if the length is more than 20
                edtMSR.setTextSize(16);
            }
            InputFilter[] filtersMSR = new InputFilter[]{new InputFilter.LengthFilter(maxLengthMSR)};
            edtMSR.setFilters(filtersMSR);
        } else {
            maxLengthMSR = 19;
            InputFilter[] filtersMSR = new InputFilter[]{new InputFilter.LengthFilter(maxLengthMSR)};
            edtMSR.setFilters(filtersMSR);
        }
        edtMSR.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                edtMSR.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    reformatMSR(edtMSR, s);
                } else {
                    currentGiftcard = null; // field cleared: forget the current gift card so the next swipe or tap is validated again
                    editGiftCardCode.getText().clear();
                    textGiftcardBalance.setText("");
                }
                if (currentGiftcard == null) {
                    if (edtMSR.getText().length() == maxLengthMSR)
                        validateGiftCard();
                }
                edtMSR.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editGiftCardCode = (EditText) view.findViewById(R.id.editGiftCardCode);
        editGiftCardCode.setShowSoftInputOnFocus(false);
        editGiftCardCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    reformatCode(editGiftCardCode, s);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editPromotionCode = (EditText) view.findViewById(R.id.editPromotionCode);
        editPromotionCode.setShowSoftInputOnFocus(false);
        PromotionTextChangedListener promotionTextChangedListener = new PromotionTextChangedListener();
        promotionTextChangedListener.setFragmentPayment(this);
        editPromotionCode.addTextChangedListener(promotionTextChangedListener);

        /************************* number pad ************/
        final Button btnPoint = (Button) view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint, R.color.color_light_gray);
        btnPoint.setOnClickListener(v -> {
            appendText(".");
        });

        final Button btn0 = (Button) view.findViewById(R.id.btn0);
        setButtonEffect(btn0, R.color.color_light_gray);
        btn0.setOnClickListener(v -> {
            appendText("0");
        });

        final Button btn1 = (Button) view.findViewById(R.id.btnUnselectTech);
        setButtonEffect(btn1, R.color.color_light_gray);
        btn1.setOnClickListener(v -> {
            appendText("1");
        });

        final Button btn2 = (Button) view.findViewById(R.id.btnEditCust);
        setButtonEffect(btn2, R.color.color_light_gray);
        btn2.setOnClickListener(v -> {
            appendText("2");
        });

        final Button btn3 = (Button) view.findViewById(R.id.btnAssignMore);
        setButtonEffect(btn3, R.color.color_light_gray);
        btn3.setOnClickListener(v -> {
            appendText("3");
        });
        final Button btn4 = (Button) view.findViewById(R.id.btn4);
        setButtonEffect(btn4, R.color.color_light_gray);
        btn4.setOnClickListener(v -> {
            appendText("4");
        });
        final Button btn5 = (Button) view.findViewById(R.id.btn5);
        setButtonEffect(btn5, R.color.color_light_gray);
        btn5.setOnClickListener(v -> {
            appendText("5");
        });
        final Button btn6 = (Button) view.findViewById(R.id.btn6);
        setButtonEffect(btn6, R.color.color_light_gray);
        btn6.setOnClickListener(v -> {
            appendText("6");
        });
        final Button btn7 = (Button) view.findViewById(R.id.btn7);
        setButtonEffect(btn7, R.color.color_light_gray);
        btn7.setOnClickListener(v -> {
            appendText("7");
        });
        final Button btn8 = (Button) view.findViewById(R.id.btn8);
        setButtonEffect(btn8, R.color.color_light_gray);
        btn8.setOnClickListener(v -> {
            appendText("8");
        });
        final Button btn9 = (Button) view.findViewById(R.id.btn9);
        setButtonEffect(btn9, R.color.color_light_gray);
        btn9.setOnClickListener(v -> {
            appendText("9");
        });

        final Button btnTab = (Button) view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        btnTab.setOnClickListener(v -> {
            removeAlText();
        });

        final Button btnEnter = (Button) view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter, R.color.color_green);
        btnEnter.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (editPaymentAmount.getText().toString().trim().length() == 0) {
                showDialog("Information Dialog", "Please ENTER payment amount");
                editPaymentAmount.requestFocus();
            } else {
                addPayment();
                sync.set(false);
            }
        });

        final Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        btnDelete.setOnClickListener(v -> {
            removeText();
        });
        /************************ end number pad **************/
        editDiscount = (EditText) view.findViewById(R.id.editDiscount);
        editDiscount.setShowSoftInputOnFocus(false);
        final Button btnAddDiscount = (Button) view.findViewById(R.id.btnAddDiscount);
        setButtonEffect(btnAddDiscount, R.color.color_teal);
        btnApplyDiscount = (Button) view.findViewById(R.id.btnApplyDiscount);
        setButtonEffect(btnApplyDiscount, R.color.color_green);
        textDiscountSum = (TextView) view.findViewById(R.id.textDiscountSum);
        btnSwitchDiscount = (Button) view.findViewById(R.id.btnSwitchDiscount);
        setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        btnSwitchDiscount.setOnClickListener(v -> {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                editDiscount.addTextChangedListener(discountTextWatcher);
                editDiscount.getText().clear();
                editDiscount.setHint("$ XX.XX");
                editDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0.00D, summaryReceiptInfo.getGrandTotal().doubleValue()), new InputFilter.LengthFilter(9)});
            } else {
                btnSwitchDiscount.setText("[$]");
                editDiscount.removeTextChangedListener(discountTextWatcher);
                editDiscount.getText().clear();
                editDiscount.setHint("XX %");
                editDiscount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

            }
        });
        btnAddDiscount.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (summaryReceiptInfo.getTotalPayment() > 0) {
                showDialog("Verify Payment", "Please remove payment by pressing:\n- Remove Payment\n- Void Card Payment.");
            } else if (enableDiscount || !Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_PAY_DISC")) {
                editDiscount.setVisibility(View.VISIBLE);
                btnApplyDiscount.setVisibility(View.VISIBLE);
                btnSwitchDiscount.setVisibility(View.VISIBLE);
                textDiscountSum.setVisibility(View.GONE);
                editDiscount.requestFocus();
                sync.set(false);
            } else {
                View viewDialogPasscode = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getContext());
                alertdialogBuilder.setTitle("Passcode Requirement");
                alertdialogBuilder.setView(viewDialogPasscode);
                TextView label = viewDialogPasscode.findViewById(R.id.textView1);
                label.setText("Enter Passcode:");
                String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText editTextDialogUserInput = viewDialogPasscode.findViewById(R.id.editTextDialogUserInput);
                editTextDialogUserInput.setHint("");
                editTextDialogUserInput.setTextSize(30f);
                editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editTextDialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView leAccountMessage = viewDialogPasscode.findViewById(R.id.textViewErrorMessage);
                leAccountMessage.setPadding(0, 10, 0, 0);
                alertdialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (di, i) -> {
                            // replaced after show()
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(editTextDialogUserInput);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertd = alertdialogBuilder.create();
                if (editTextDialogUserInput.getText().length() > 0)
                    alertd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep the keyboard hidden when the dialog appears
                alertd.show();
                alertd.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(u -> {
                    String passcode = editTextDialogUserInput.getText().toString();
                    if (ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(discountPass)) {
                        hideSoftKeyboard(editTextDialogUserInput);
                        enableDiscount = true;
                        editDiscount.setVisibility(View.VISIBLE);
                        btnApplyDiscount.setVisibility(View.VISIBLE);
                        btnSwitchDiscount.setVisibility(View.VISIBLE);
                        textDiscountSum.setVisibility(View.GONE);
                        editDiscount.requestFocus();
                        alertd.dismiss();
                    } else {
                        boolean valid = false;
                        List<PermissionAccess> accesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_PAY_DISC");
                        for (PermissionAccess access : accesses) {
                            if (access.getAssign() &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null &&
                                    mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(passcode)
                            ) {
                                hideSoftKeyboard(editTextDialogUserInput);
                                editDiscount.setVisibility(View.VISIBLE);
                                btnApplyDiscount.setVisibility(View.VISIBLE);
                                btnSwitchDiscount.setVisibility(View.VISIBLE);
                                textDiscountSum.setVisibility(View.GONE);
                                editDiscount.requestFocus();
                                valid = true;
                                alertd.dismiss();
                            }
                        }
                        if (!valid) {
                            leAccountMessage.setText("Incorrect passcode");
                        }
                    }
                    sync.set(false);
                });
            }
        });
        btnApplyDiscount.setOnClickListener(v -> {
            if (!editDiscount.getText().toString().isEmpty()) {
                if (btnSwitchDiscount.getText().toString().contains("$")) {
                    double disc_percent = NumberUtil.parseDouble(editDiscount.getText().toString());
                    summaryReceiptInfo.setDiscountPercent(disc_percent);
                    summaryReceiptInfo.setDiscount(disc_percent / 100.0 * summaryReceiptInfo.getSubTotal());
                    addEventLogs(String.format("DISCOUNT: %s%% %n", editDiscount.getText().toString()));
                } else {
                    double disc = NumberUtil.parseDouble(editDiscount.getText().toString());
                    summaryReceiptInfo.setDiscount(disc);
                    if (summaryReceiptInfo.getGrandTotal() > 0)
                        summaryReceiptInfo.setDiscountPercent(disc * 100.0 / summaryReceiptInfo.getGrandTotal());
                    addEventLogs(String.format("DISCOUNT: $%s %n", editDiscount.getText().toString()));
                }
                updateDiscountPayment(summaryReceiptInfo.getDiscount(), summaryReceiptInfo.getDiscountPercent(), null);
            }
            editDiscount.getText().clear();
            editDiscount.setVisibility(View.GONE);
            btnApplyDiscount.setVisibility(View.GONE);
            btnSwitchDiscount.setVisibility(View.GONE);
            textDiscountSum.setVisibility(View.VISIBLE);
        });
        editDiscount.setVisibility(View.GONE);
        btnApplyDiscount.setVisibility(View.GONE);
        btnSwitchDiscount.setVisibility(View.GONE);

        editTipTotal = (EditText) view.findViewById(R.id.editTipTotal);
        editTipTotal.setShowSoftInputOnFocus(false);
        btnAddTip = (Button) view.findViewById(R.id.btnAddTip);
        setButtonEffect(btnAddTip, R.color.color_green_bold);
        btnApplyTip = (Button) view.findViewById(R.id.btnApplyTip);
        setButtonEffect(btnApplyTip, R.color.color_green);
        btnEnableTipAdj = (LinearLayout) view.findViewById(R.id.btnEnableTipAdj);
        lblTipName = (TextView) view.findViewById(R.id.lblTipName);
        setButtonEffect(btnEnableTipAdj, R.color.color_green_bold);
        textTipTotal = (TextView) view.findViewById(R.id.textTipTotal);
        textChange = (TextView) view.findViewById(R.id.textChange);
        textCashBackPmt = (TextView) view.findViewById(R.id.textCashBackPmt);
        textChangeName = (TextView) view.findViewById(R.id.textChangeName);
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            ((View) btnAddTip.getParent().getParent()).setVisibility(View.GONE);
            ((View) totalDue.getParent().getParent()).setVisibility(View.GONE);
        }
        btnAddTip.setOnClickListener(v -> {
            if (mDatabase.getStation().isIntegratedPayment() && existedOnlyOneSalesOrAdjusts()) {
                DataCapTransactionDTO adjustFrom = getSaleOrAdjustFromForMulticards();
                if (adjustFrom.getAcctType().toUpperCase().contains("DEBIT")) {
                    if(!summaryReceiptInfo.isEnterTip()){
                        enterTipTotal(0.0);
                    }
                    showDialog("Warning", "CANNOT ADJUST\n This is DEBIT method. Total amount charged is $" +
                            FormatUtils.df2.format(adjustFrom.getAuthorize()));
                } else {
                    editTipTotal.setVisibility(View.VISIBLE);
                    btnApplyTip.setVisibility(View.VISIBLE);
                    btnSwitchTip.setVisibility(View.VISIBLE);
                    textTipTotal.setVisibility(View.GONE);
                    editTipTotal.requestFocus();
                }
            } else {
                editTipTotal.setVisibility(View.VISIBLE);
                btnApplyTip.setVisibility(View.VISIBLE);
                btnSwitchTip.setVisibility(View.VISIBLE);
                textTipTotal.setVisibility(View.GONE);
                editTipTotal.requestFocus();
            }
        });
        btnSwitchTip = (Button) view.findViewById(R.id.btnSwitchTip);
        setButtonEffect(btnSwitchTip, R.color.color_teal);
        btnSwitchTip.setOnClickListener(v -> {
            if (btnSwitchTip.getText().toString().contains("$")) {
                btnSwitchTip.setText("[%]");
                editTipTotal.removeTextChangedListener(editTipTextWatcher);
                editTipTotal.addTextChangedListener(editTipTextWatcher);
                editTipTotal.getText().clear();
                editTipTotal.setHint("$ XX.XX");
                editTipTotal.setFilters(new InputFilter[]{new InputFilterMinMax(0.00D, 999.999D), new InputFilter.LengthFilter(9)});
            } else {
                btnSwitchTip.setText("[$]");
                editTipTotal.removeTextChangedListener(editTipTextWatcher);
                editTipTotal.getText().clear();
                editTipTotal.setHint("XX %");
                editTipTotal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            }
        });
        editTipTextWatcher = new ReverseTextWatcher(editTipTotal);
        editTipTotal.addTextChangedListener(editTipTextWatcher);
        btnEnableTipAdj.setOnClickListener(v -> {
            View viewAdjTip = LayoutInflater.from(getContext()).inflate(R.layout.layout_adj_tip_dialog, null);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setView(viewAdjTip)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("YES", (di, i) -> {
                        enableAdjTip = true;
                        setRemainingTip();
                        renderSummaryReceipt();
                    })
                    .setNegativeButton("NO", null).show();
        });
        btnApplyTip.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (!editTipTotal.getText().toString().isEmpty()) {
                double tip = NumberUtil.parseDouble(editTipTotal.getText().toString());
                if (btnSwitchTip.getText().toString().contains("$")) {
                    tip = NumberUtil.parseDouble(editTipTotal.getText().toString()) * summaryReceiptInfo.getTotalDue() / 100;
                    tip = FormatUtils.round(tip, 2);
                }
                enterTipTotal(tip);
                if (multiTransactions.size() > 1 && existedMultiSalesOrAdjusts()) {
                    FragmentPaymentMultiCards fragmentPaymentMulticards = new FragmentPaymentMultiCards();
                    fragmentPaymentMulticards.setAdjustTip(true);
                    fragmentPaymentMulticards.setCancelable(false);
                    fragmentPaymentMulticards.setFragmentPayment(this);
                    fragmentPaymentMulticards.show(
                            getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentMulticards.getClass().getSimpleName());
                }
            }
            editTipTotal.getText().clear();
            editTipTotal.setVisibility(View.GONE);
            btnApplyTip.setVisibility(View.GONE);
            btnSwitchTip.setVisibility(View.GONE);
            textTipTotal.setVisibility(View.VISIBLE);
            sync.set(false);
        });
        editTipTotal.setVisibility(View.GONE);
        btnApplyTip.setVisibility(View.GONE);
        btnSwitchTip.setVisibility(View.GONE);

        editCashBack = (EditText) view.findViewById(R.id.editCashBack);
        editCashBack.setShowSoftInputOnFocus(false);
        btnAddCashBack = (Button) view.findViewById(R.id.btnAddCashBack);
        setButtonEffect(btnAddCashBack, R.color.color_green_bold);
        btnApplyCashBack = (Button) view.findViewById(R.id.btnApplyCashBack);
        setButtonEffect(btnApplyCashBack, R.color.color_green);

        lblCashBackName = (TextView) view.findViewById(R.id.lblCashBackName);
        textCashBack = (TextView) view.findViewById(R.id.textCashBack);
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCashBack()) {
            ((View) btnAddCashBack.getParent().getParent()).setVisibility(View.GONE);
        } else {
            ((View) btnAddCashBack.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        btnAddCashBack.setOnClickListener(v -> {
            editCashBack.setVisibility(View.VISIBLE);
            btnApplyCashBack.setVisibility(View.VISIBLE);
            btnSwitchCashBack.setVisibility(View.VISIBLE);
            textCashBack.setVisibility(View.GONE);
            editCashBack.requestFocus();
        });
        btnSwitchCashBack = (Button) view.findViewById(R.id.btnSwitchCashBack);
        setButtonEffect(btnSwitchCashBack, R.color.color_teal);
        btnSwitchCashBack.setOnClickListener(v -> {
            if (btnSwitchCashBack.getText().toString().contains("$")) {
                btnSwitchCashBack.setText("[%]");
                editCashBack.removeTextChangedListener(editCashBackTextWatcher);
                editCashBack.addTextChangedListener(editCashBackTextWatcher);
                editCashBack.getText().clear();
                editCashBack.setHint("$ XX.XX");
                editCashBack.setFilters(new InputFilter[]{new InputFilterMinMax(0.00D, 999.999D), new InputFilter.LengthFilter(9)});
            } else {
                btnSwitchCashBack.setText("[$]");
                editCashBack.removeTextChangedListener(editCashBackTextWatcher);
                editCashBack.getText().clear();
                editCashBack.setHint("XX %");
                editCashBack.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            }
        });
        editCashBackTextWatcher = new ReverseTextWatcher(editCashBack);
        editCashBack.addTextChangedListener(editCashBackTextWatcher);

        btnApplyCashBack.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (!editCashBack.getText().toString().isEmpty()) {
                double cashBack = NumberUtil.parseDouble(editCashBack.getText().toString());

                if (btnSwitchCashBack.getText().toString().contains("$")) {
                    cashBack = NumberUtil.parseDouble(editCashBack.getText().toString()) * summaryReceiptInfo.getTotalDue() / 100;
                    cashBack = FormatUtils.round(cashBack, 2);
                }
                enterCashback(cashBack);
            }
            editCashBack.getText().clear();
            editCashBack.setVisibility(View.GONE);
            btnApplyCashBack.setVisibility(View.GONE);
            btnSwitchCashBack.setVisibility(View.GONE);
            textCashBack.setVisibility(View.VISIBLE);
            sync.set(false);
        });
        editCashBack.setVisibility(View.GONE);
        btnApplyCashBack.setVisibility(View.GONE);
        btnSwitchCashBack.setVisibility(View.GONE);

        btnRemovePayment = (Button) view.findViewById(R.id.btnRemovePayment);
        setButtonEffect(btnRemovePayment, R.color.color_red);
        btnRemovePayment.setOnClickListener(v -> {
            clearPayments();
        });

        final Button btnCash = (Button) view.findViewById(R.id.btnCash);
        setButtonEffect(btnCash, R.color.color_green_bold);
        btnCash.setOnClickListener(v -> {
            editPaymentAmount.getText().clear();
            editPaymentAmount.requestFocus();
            editPaymentAmount.setSelection(editPaymentAmount.getText().length());
            paymentType = "CASH";
        });

        btnBankCardCredit = (Button) view.findViewById(R.id.btnBankCardCredit);
        setButtonEffect(btnBankCardCredit, R.color.color_green_bold);
        btnBankCardCredit.setOnClickListener(v -> {
            if (summaryReceiptInfo.getCashBack().doubleValue() * 100.0 > 0.0) return;
            if (sync.get()) return;
            sync.set(true);
            payCredit("CREDIT");
        });
        Button btnBankCardDebit = (Button) view.findViewById(R.id.btnBankCardDebit);
        setButtonEffect(btnBankCardDebit, R.color.color_green_bold);
        btnBankCardDebit.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            View viewDialoguePinDebit = LayoutInflater.from(getContext()).inflate(R.layout.layout_pin_debit_dialog, null);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setView(viewDialoguePinDebit)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("YES", (di, i) -> {
                        payDebit();
                    })
                    .setNegativeButton("NO", (di, i) -> {
                        sync.set(false);
                    }).show();
        });
        btnMulticards = (Button) view.findViewById(R.id.btnMulticards);
        setButtonEffect(btnMulticards, R.color.color_green_bold);
        btnMulticards.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            showProcessing();
            FragmentPaymentMultiCards fragmentPaymentMulticards = new FragmentPaymentMultiCards();
            fragmentPaymentMulticards.setCancelable(false);
            fragmentPaymentMulticards.setFragmentPayment(this);
            fragmentPaymentMulticards.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentMulticards.getClass().getSimpleName());
        });
        btnCreditCard = (Button) view.findViewById(R.id.btnCreditCard);
        setButtonEffect(btnCreditCard, R.color.color_green_bold);
        CreditClickListener creditClickListener = new CreditClickListener();
        creditClickListener.setFragmentPayment(this);
        btnCreditCard.setOnClickListener(creditClickListener);

        Button btnDebitCard = (Button) view.findViewById(R.id.btnDebitCard);
        setButtonEffect(btnDebitCard, R.color.color_green_bold);
        DebitClickListener debitClickListener = new DebitClickListener();
        debitClickListener.setFragmentPayment(this);
        btnDebitCard.setOnClickListener(debitClickListener);

        if (mDatabase.getStation().isIntegratedPayment() && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnCreditCard.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnDebitCard.getParent()).setVisibility(View.GONE);
        } else
        if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnCreditCard.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnDebitCard.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) btnBankCardCredit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnBankCardDebit.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnCreditCard.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) btnDebitCard.getParent()).setVisibility(View.VISIBLE);
        }
        final Button btnCheck = (Button) view.findViewById(R.id.btnCheck);
        setButtonEffect(btnCheck, R.color.color_green_bold);
        btnCheck.setOnClickListener(v -> {
            double needPay = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
            editPaymentAmount.setText(FormatUtils.df0.format((needPay > 0 ? needPay : 0) * 100));
            editCheckingNumber.getText().clear();
            editCheckingNumber.requestFocus();
            editCheckingNumber.setHint("Check No.");
            editCheckingNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            paymentType = "CHECK";
        });
        final Button btnOtherPayment = (Button) view.findViewById(R.id.btnOtherPayment);
        setButtonEffect(btnOtherPayment, R.color.color_green_bold);
        btnOtherPayment.setOnClickListener(v -> {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
                if (sync.get()) return;
                sync.set(true);
                showProcessing();
                FragmentPaymentOtherPayments fragmentPaymentOtherPayments = new FragmentPaymentOtherPayments();
                fragmentPaymentOtherPayments.setFragmentPayment(this);
                fragmentPaymentOtherPayments.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentOtherPayments.getClass().getSimpleName());
            } else {
                double needPay = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                editPaymentAmount.setText(FormatUtils.df0.format((needPay > 0 ? needPay : 0) * 100));
                editPaymentAmount.requestFocus();
                editPaymentAmount.setSelection(editPaymentAmount.getText().length());
                paymentType = "OTHER PAYMENT";
            }
        });

        btnGiftCard = (Button) view.findViewById(R.id.btnGiftCard);
        setButtonEffect(btnGiftCard, R.color.color_green_bold);
        btnGiftCard.setOnClickListener(v -> {
            paymentType = "GIFTCARD";
            if (currentGiftcard == null) {
                editGiftCardCode.requestFocus();
            } else {
                double needPay = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();

                editPaymentAmount.setText(FormatUtils.df0.format((needPay > 0 ? (needPay > currentGiftcard.getRemainingAmount() ? currentGiftcard.getRemainingAmount() : needPay) : 0) * 100));
            }
        });
        Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        btnMainScreen.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before back to Main Screen.");
            } else {
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmBack() != null &&
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmBack()) {
                    backToMainScreen();
                } else {
                    Dialog dialogBack = new Dialog(getContext());
                    showConfirmDialog(dialogBack,
                            getContext().getString(R.string.confirm),
                            getContext().getString(R.string.msg_back_main_screen),
                            v1 -> {
                                dialogBack.dismiss();
                                backToMainScreen();
                            },
                            v1 -> {
                                sync.set(false);
                                dialogBack.dismiss();
                            }
                    );
                }
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancelTransaction);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before canceling.");
            } else {
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmCancel() != null &&
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmCancel()) {
                    cleanupAndBackToMain();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirm Cancellation")
                            .setMessage("Are you sure to CANCEL this transaction ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (di, i) -> {
                                cleanupAndBackToMain();
                            })
                            .setNegativeButton("NO", (di, i) -> {
                                sync.set(false);
                            }).show();
                }
            }
        });
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) && WindowPresenter.typeIndex >= 0) {
            btnCancel.setOnClickListener(v -> {
                WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                windowPresenter.testHibernate();
                windowPresenter.displayHibernationScreen(true);
                windowPresenter.getHibernationPresenter().renderSummary(summaryReceiptInfo, payments, this);
                windowPresenter.getHibernationPresenter().renderCustomerReceipts(customerReceiptInfos, true);
            });
        }

        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        setButtonEffect(btnComplete, R.color.color_green);
        CompleteClickListener completeClickListener = new CompleteClickListener();
        completeClickListener.setFragmentPayment(this);
        btnComplete.setOnClickListener(completeClickListener);

        final Button btnValidatePromotion = (Button) view.findViewById(R.id.btnValidatePromotion);
        setButtonEffect(btnValidatePromotion, R.color.color_teal);
        btnValidatePromotion.setOnClickListener(v -> {
            applyPromotion();
        });

        final Button btnNextCust = (Button) view.findViewById(R.id.btnNextCust);
        setButtonEffect(btnNextCust, R.color.color_teal);
        btnNextCust.setOnClickListener(v -> {
            getPromotionForCust(++customerIndex);
        });
        currentCustName = (TextView) view.findViewById(R.id.currentCustName);

        txtCurrentPoint = (TextView) view.findViewById(R.id.currentPoint);

        txtMaxRedeem = (TextView) view.findViewById(R.id.txtMaxRedeem);
        editRedeemValue = (EditText) view.findViewById(R.id.editRedeemValue);
        editRedeemValue.setShowSoftInputOnFocus(false);

        editRedeemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editRedeemValue.getText().clear();
                }
            }
        });

        editRedeemValue.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                editRedeemValue.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    boolean lastSubChar = s.toString().substring(s.toString().length()-1).equals(".");
                    if(lastSubChar)
                    {
                        editRedeemValue.setText(editRedeemValue.getText().toString().substring(0,s.toString().length()-1));
                        editRedeemValue.setSelection(editRedeemValue.getText().toString().length());
                    }
                    else {
                        double d;
                        long longval = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] decimalParts = s.toString().split("\\.");

                            if (decimalParts[1].length() == 1) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 10); //payment value input one decimal point only
                            }
                            if (decimalParts[1].length() == 3) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 1000); //payment value input three decimal points only
                            }
                        }
                        d = (double) longval / 100;
                        editRedeemValue.setText(FormatUtils.df2.format(d));
                        editRedeemValue.setSelection(editRedeemValue.getText().toString().length());
                    }
                }
                editRedeemValue.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        final Button btnRedeemPoint = (Button) view.findViewById(R.id.btnRedeemPoint);
        setButtonEffect(btnRedeemPoint, R.color.color_teal);
        btnRedeemPoint.setOnClickListener(v -> {
            redeemPoint();
        });

        promotionCustText = (TextView) view.findViewById(R.id.promotionCustText);
        textPromoPercent = (TextView) view.findViewById(R.id.textPromoPercent);
        textGiftcardBalance = (TextView) view.findViewById(R.id.textGiftcardBalance);
        final Button btnValidateGiftCard = (Button) view.findViewById(R.id.btnValidateGiftCard);
        setButtonEffect(btnValidateGiftCard, R.color.color_teal);
        btnValidateGiftCard.setOnClickListener(v -> {
            validateGiftCard();
        });

        if (mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            paxProcessPayment = new PAXProcessPayment(paymentType, getContext(), SettingINI.getCommSetting(getContext()));
        }
        LoadDataBackground loadDataBackground = new LoadDataBackground(this);
        loadDataBackground.execute();

        // show the customer button when reward point or spending promotions are active
        PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();
        if (promotionSpecial != null && (promotionSpecial.getRewardPoint() || promotionSpecial.isSpending()))
            btnCustomerInput.setVisibility(View.VISIBLE);

        // hide the enter-customer button unless the enter-customer setting is on
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnterCustomer() == null || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnterCustomer())
            btnCustomerInput.setVisibility(View.INVISIBLE);
        return view;
    }
}
