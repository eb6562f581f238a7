package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.pax.poslink.WebService;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentPayment extends AbstractFragment {
    private static final String TAG = "FragmentPayment";
    AutoDiscountSetting activedDiscountSetting;
    private Button btnAddCashBack;
    private Button btnAddTip;
    private Button btnApplyCashBack;
    private Button btnApplyDiscount;
    private Button btnApplyTip;
    private Button btnBankCardCredit;
    private Button btnComplete;
    private Button btnCreditCard;
    private Button btnCustomerInput;
    private LinearLayout btnEnableTipAdj;
    private Button btnGiftCard;
    private Button btnMulticards;
    private Button btnRemovePayment;
    private Button btnSwitchCashBack;
    private Button btnSwitchDiscount;
    private Button btnSwitchTip;
    private LinearLayout btnVoidPayment;
    AutoDiscountSetting checkinDiscountSetting;
    private TextView currentCustName;
    private GiftCard currentGiftcard;
    private Promotion currentPromotion;
    private EditText editCashBack;
    private AbstractFragment.ReverseTextWatcher editCashBackTextWatcher;
    private EditText editCheckingNumber;
    private EditText editDiscount;
    private EditText editGiftCardCode;
    private EditText editPaymentAmount;
    private EditText editPromotionCode;
    private EditText editRedeemValue;
    private AbstractFragment.ReverseTextWatcher editTipTextWatcher;
    private EditText editTipTotal;
    private EditText edtMSR;
    private GeneralSetting generalSetting;
    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    private TextView lblCashBackName;
    private TextView lblNumberStar;
    private TextView lblTipName;
    private PAXProcessPayment paxProcessPayment;
    private AlertDialog printDialog;
    private OutputStream printerSession;
    private TextView promotionCustText;
    private PromotionSpecial promotionSpecial;
    private TextView receiptDate;
    private TextView receiptName;
    private SumGiftCardReceiptInfo sumGiftCardReceiptInfo;
    public SumReceiptInfo summaryReceiptInfo;
    private TextView textCardFee;
    private TextView textCardFeeName;
    private TextView textCash;
    private TextView textCashBack;
    private TextView textCashBackPmt;
    private TextView textCashRebate;
    private TextView textCashRebateName;
    private TextView textCd;
    private TextView textCdName;
    private TextView textChange;
    private TextView textChangeName;
    private TextView textCheck;
    private TextView textCheckName;
    private TextView textConvenientFee;
    private TextView textConvenientFeeName;
    private TextView textCreditCard;
    private TextView textCreditCardName;
    private TextView textDebitCard;
    private TextView textDebitCardName;
    private TextView textDiscountSum;
    private TextView textEventLogs;
    private TextView textExtraCharge;
    private TextView textExtraChargeTax;
    private TextView textExtraChargeTaxName;
    private TextView textGifCardName;
    private TextView textGiftCard;
    private TextView textGiftCardSales;
    private TextView textGiftcardBalance;
    private TextView textGiftcardBalanceName;
    private TextView textGrandTotal;
    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;
    private TextView textPoint;
    private TextView textPromoPercent;
    private TextView textRedeemValue;
    private TextView textTaxAndFeeAmount;
    private TextView textTaxAndFeeName;
    private TextView textTipTotal;
    private TextView textTotalDueNew;
    private TextView textTotalPayment;
    private TextView totalDue;
    List<Order> turnTrackers;
    private TextView txtCurrentPoint;
    private TextView txtMaxRedeem;
    private View view;
    private Dialog waiverDialog;
    private double tipAdjusted = 0.0;
    private boolean enableAdjTip = false;
    public boolean enableDiscount = false;
    public boolean enableDiscountExpense = false;
    private String paymentType = "CASH";
    private List<Tech> techs = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<PaymentElement> paymentElements = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private boolean isLoadedData = false;
    public boolean isWaitCustomer = false;
    public boolean isRetailerPrinted = false;
    public int customerIndex = -1;
    private String eventLog = "";
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();
    private Gson gson = new Gson();
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    private int maxLengthMSR = 19;
    private int sequenceNo = 0;
    boolean waivedServiceFee = false;
    boolean waivedProductSaleTax = false;
    boolean waivedCardProcessingFee = false;
    boolean waivedCd = false;
    private WebService mGetIpFromWeb = new WebService("www.poslink.com/ws/process2.asmx/GetDeviceLocalIP");
    private Type typeJsonListPaymentGroup = new TypeToken<List<PaymentGroup>>() {}.getType();
    private Type typeJsonListExtraChargeDetail = new TypeToken<List<ExtraChargeDetail>>() {}.getType();
    /**
     * Read once when the fragment is built. Setting changes made after that are not picked up by
     * this final field.
     */
    public final double pointExpense = mDatabase.getGeneralSettingModel().getPromotionSetting().getPointExpense();
    String printType = "T";
    /**
     * Entry builds the amount from the right as digits are typed or deleted. The text is re-parsed
     * as cents and rewritten with two decimals. Amounts above the grand total are cut back.
     */
    private TextWatcher discountTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            if (text.length() > 0) {
                // Calling setText while this listener is still attached fires afterTextChanged
                // again with the dot removed, so that shorter text goes through the cents branch.
                if (text.substring(text.length() - 1).equals(".")) {
                    // a trailing dot is dropped
                    editDiscount.setText(editDiscount.getText().toString().substring(0, text.length() - 1));
                    editDiscount.setSelection(editDiscount.getText().toString().length());
                } else {
                    // Detached so the setText calls below don't re-enter this method; it is
                    // re-attached at the end of this branch.
                    editDiscount.removeTextChangedListener(this);
                    // the input is read as cents; a value above the grand total drops its last digit
                    long cents = Math.round(NumberUtil.parseDouble(text));
                    if (text.contains(".")) {
                        // split takes a regex, so the dot is escaped. Input like ".5" gives an
                        // empty parts[0], which is not read.
                        String[] parts = text.split("\\.");
                        // One decimal follows a deleted digit: "0.5" becomes 0.5 × 10 = 5 cents,
                        // so 0.05.
                        if (parts[1].length() == 1) {
                            cents = Math.round(NumberUtil.parseDouble(text) * 10.0);
                        }
                        // Three decimals follow a typed digit: "0.053" becomes 0.053 × 1000 = 53
                        // cents, so 0.53.
                        if (parts[1].length() == 3) {
                            cents = Math.round(NumberUtil.parseDouble(text) * 1000.0);
                        }
                    }
                    double discount = cents / 100.0;
                    // Needs summaryReceiptInfo to be set before the user can type a discount.
                    if (discount <= summaryReceiptInfo.getGrandTotal()) {
                        editDiscount.setText(FormatUtils.df2.format(discount));
                        editDiscount.setSelection(editDiscount.getText().toString().length());
                    } else {
                        // Integer division drops the last digit before scaling: 12345 cents
                        // becomes 1234, so 12.34. The shortened value is not compared with the
                        // grand total again.
                        double shortened = cents / 10L / 100.0;
                        editDiscount.setText(FormatUtils.df2.format(shortened));
                        editDiscount.setSelection(editDiscount.getText().toString().length());
                    }
                    editDiscount.addTextChangedListener(this);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };
    String paymentBillNoWeb = "";

    public GiftCardPaymentTransaction getGiftCardPaymentTransaction() {
        return giftCardPaymentTransaction;
    }

    public SumReceiptInfo getSummaryReceiptInfo() {
        return summaryReceiptInfo;
    }

    /**
     * Static, so the click lambdas reach the fragment only through the argument. Printing starts
     * from the dismiss listener, not from the buttons.
     */
    private static void showPrintDialog(FragmentPayment fragmentPayment, Bill billTemp) {
        LinearLayout buttonPrintGroup = new LinearLayout(fragmentPayment.getContext());
        buttonPrintGroup.setOrientation(LinearLayout.HORIZONTAL);
        buttonPrintGroup.setPadding(20, 20, 20, 20); // in pixels (left, top, right, bottom)

        Button btnAll = new Button(fragmentPayment.getContext());
        btnAll.setText("MERCHANT");
        btnAll.setTextColor(Color.WHITE);
        Drawable drawable = ContextCompat.getDrawable(fragmentPayment.getContext(), R.drawable.service_submit);
        btnAll.setBackground(drawable);
        btnAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnAll.setPadding(10, 10, 10, 10);
        setButtonEffect(btnAll, R.color.color_blue);
        // Each choice appends its letters to printType, which starts as "T": MERCHANT adds "R",
        // CUSTOMER adds "C" and BOTH adds "RC".
        btnAll.setOnClickListener(v -> {
            fragmentPayment.printDialog.dismiss();
            fragmentPayment.printType = fragmentPayment.printType + "R";
        });

        Button btnLeftSide = new Button(fragmentPayment.getContext());
        btnLeftSide.setText("CUSTOMER");
        btnLeftSide.setTextColor(Color.WHITE);
        Drawable drawable2 = ContextCompat.getDrawable(fragmentPayment.getContext(), R.drawable.service_submit);
        btnLeftSide.setBackground(drawable2);
        btnLeftSide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnLeftSide.setPadding(10, 10, 10, 10);
        setButtonEffect(btnLeftSide, R.color.color_blue);
        btnLeftSide.setOnClickListener(v -> {
            fragmentPayment.printDialog.dismiss();
            fragmentPayment.printType = fragmentPayment.printType + "C";
        });

        buttonPrintGroup.addView(btnAll);
        buttonPrintGroup.addView(btnLeftSide);

        // getLayoutParams is non-null only after addView, since adding to the LinearLayout assigns
        // default params. Those params are margin params, which lets the casts below succeed.
        btnAll.getLayoutParams().width = 150;
        btnAll.getLayoutParams().height = 60;

        btnLeftSide.getLayoutParams().width = 150;
        btnLeftSide.getLayoutParams().height = 60;

        ((ViewGroup.MarginLayoutParams) btnLeftSide.getLayoutParams()).setMargins(20, 0, 0, 0);


        Button btnRightSide = new Button(fragmentPayment.getContext());
        btnRightSide.setText("BOTH");
        btnRightSide.setTextColor(Color.WHITE);
        Drawable drawable1 = ContextCompat.getDrawable(fragmentPayment.getContext(), R.drawable.service_submit);
        btnRightSide.setBackground(drawable1);
        btnRightSide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnRightSide.setPadding(10, 10, 10, 10);
        setButtonEffect(btnRightSide, R.color.color_blue);
        btnRightSide.setOnClickListener(v -> {
            fragmentPayment.printDialog.dismiss();
            fragmentPayment.printType = fragmentPayment.printType + "RC";
        });

        buttonPrintGroup.addView(btnRightSide);
        btnRightSide.getLayoutParams().width = 150;
        btnRightSide.getLayoutParams().height = 60;
        ((ViewGroup.MarginLayoutParams) btnRightSide.getLayoutParams()).setMargins(20, 0, 0, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentPayment.getContext());
        //set title for alert dialog
        builder.setTitle("Please select to PRINT Receipt:");
        // Not cancelable, so back or an outside touch won't close it. Only the three buttons and
        // CANCEL lead to dismiss, and so to printing.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(buttonPrintGroup);

        //performing negative action
        builder.setNegativeButton("CANCEL", (dialogInterface, i) -> fragmentPayment.printDialog.dismiss());
        fragmentPayment.printDialog = builder.create();

        Bill finalBillTemp = billTemp;
        // Every way of closing the dialog lands here. This is the one place that starts the print
        // task.
        fragmentPayment.printDialog.setOnDismissListener(dialog -> {
            // A PAXE800 station prints at once, skipping the printer connection check used for
            // other stations.
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                new PrintTask(fragmentPayment).execute(finalBillTemp);
                return;
            }
            // One reconnect attempt. If the printer is still down, nothing is printed and the
            // screen returns to main.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(fragmentPayment.getContext());
                if (!PrinterFactory.checkConnection()) {
                    fragmentPayment.showMessage("PRINTER IS NOT CONNECTED");
                    fragmentPayment.cleanupAndBackToMain();
                    return;
                }
            }
            new PrintTask(fragmentPayment).execute(finalBillTemp);
        });
        fragmentPayment.printDialog.show();
    }

    /**
     * Sums gratuity only from entries where existedDataCap() is true. A null or empty list gives
     * 0.
     */
    private double getTipByMultiCard() {
        if (multiTransactions == null) return 0D;
        double totalGratuity = 0;
        for (DataCapTransactionDTO multiTransaction : multiTransactions) {
            if (multiTransaction.existedDataCap()) {
                totalGratuity += multiTransaction.getGratuityFromBill();
            }
        }
        return totalGratuity;
    }

}
