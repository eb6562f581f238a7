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
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import com.telrolio.app.MainActivity;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;
import android.text.TextUtils;
import android.util.Log;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.util.DateUtil;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import android.widget.ListView;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.enumuration.ScreenType;
import java.util.Collections;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.pax.poslink.CommSetting;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import com.telrolio.app.model.PromotionTechExpense;
import android.graphics.Typeface;
import android.widget.ScrollView;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.TechBill;
import java.util.Arrays;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TurnValue;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.StringUtils;
import java.util.Iterator;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.telrolio.app.adapter.CustomerReceiptAdapter;
import com.telrolio.app.adapter.CustomerReceiptGiftcardAdapter;
import com.telrolio.app.adapter.TechReceiptRecyclerAdapter;
import android.os.AsyncTask;
import com.telrolio.app.adapter.MulticardAdapter;
import com.telrolio.app.model.PaymentBillDTO;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import com.pax.poslink.usb.UsbUtil;
import com.telrolio.app.model.PaymentRequestDTO;
import com.telrolio.app.enumuration.PromotionType;

/**
 * printReceipt reads the public fields below directly, so they must be populated before it is
 * called.
 */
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
    /**
     * Dereferenced with no null check on every non-PAXE800 print.
     */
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
    //payment list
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
    /**
     * A nonzero value means a tip change is pending and triggers the card adjust. It is reset to 0
     * when the adjust fails or is only partly approved.
     */
    private double tipAdjusted = 0.0;
    private boolean enableAdjTip = false;
    public boolean enableDiscount = false;
    public boolean enableDiscountExpense = false;
    /**
     * Set to CREDIT or DEBIT after an approved sale, and back to CASH after a failed one.
     *
     * Defaults to CASH until a tender button changes it.
     *
     * Defaults to CASH until an approved card transaction sets CREDIT or DEBIT.
     */
    private String paymentType = "CASH";
    private List<Tech> techs = new ArrayList<>();
    // customer data
    public List<Customer> customers = new ArrayList<>();
    //list display receipt
    //for sales receipt below
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<PaymentElement> paymentElements = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    /**
     * Cards looked up during this payment. Later lookups of the same code reuse these instances.
     */
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    /**
     * Holds promotions both from manual codes and from per-customer lookups.
     */
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private boolean isLoadedData = false;
    public boolean isWaitCustomer = false;
    /**
     * Set only after a final retailer copy is printed; this method never resets it.
     */
    public boolean isRetailerPrinted = false;
    /**
     * -1 means no customer has been selected yet.
     *
     * -1 means no customer has been processed yet. Loading data moves it to 0.
     */
    public int customerIndex = -1;
    /**
     * When non-empty, this is logged and shown after a completion attempt.
     */
    private String eventLog = "";
    /**
     * More than one entry switches card details to one block per transaction.
     *
     * Card transactions for this ticket, which the existed* checks scan.
     */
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
     *
     * This is read once when the fragment is built. Later changes to the setting are not seen by
     * this instance.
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
                        if (parts[1].length() == 2) {
                            cents = Math.round(NumberUtil.parseDouble(text) * 100.0);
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
    /**
     * A queue entry with this bill number is preselected when the payment queue opens.
     */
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
                            if (decimalParts[1].length() == 2) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 100); //payment value input two decimal points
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
            if (summaryReceiptInfo.getCashBack() * 100.0 > 0.0) return;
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
                            if (decimalParts[1].length() == 2) {
                                longval = Math.round(NumberUtil.parseDouble(s.toString()) * 100); //payment value input two decimal points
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

    /**
     * Records the bill tip, stops waiting for the customer, works out how much tip remains to
     * adjust on the card, and redistributes tips to techs when required.
     */
    public void enterTipTotal(double tipTotal) {
        summaryReceiptInfo.setTip(tipTotal);
        summaryReceiptInfo.setEnterTip(true);
        isWaitCustomer = false;
        addEventLogs(String.format("TIP: $ %s %n", tipTotal));
        setRemainingTip();
        // An adjust amount is kept only when the bill has exactly one sale or adjust that allows
        // adjusting. In every other case it is 0.
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
            if (dataCapTransactionDTO == null || dataCapTransactionDTO.getAdjustPrevention()) {
                tipAdjusted = 0;
            } else {
                // Only the part of the tip beyond what the sale already carried needs adjusting.
                // Example: tip entered 25, gratuity on the sale 20, so tipAdjusted is 5.
                tipAdjusted = tipTotal - dataCapTransactionDTO.getGratuityFromBill();
            }
        } else {
            tipAdjusted = 0;
        }
        // Tips are split automatically only when tech tips are not shown. A null evenByAmount
        // counts as false and splits by tech.
        if (!LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayTechTip()) {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEvenByAmount() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEvenByAmount()) {
                evenTipByAmount();
            } else {
                evenTipByTech();
            }
        }
        renderSummaryReceipt();
    }

    /**
     * Only records the cash back and redraws. It goes to the card only with the next charge.
     */
    public void enterCashback(double cashback) {
        summaryReceiptInfo.setCashBack(cashback);
        addEventLogs(String.format("CASH BACK: $ %s %n", cashback));
        renderSummaryReceipt();
    }
    private void payCredit(String acctType) {
        paymentType = acctType;
        // With auto-complete on, the tech tips must match the bill tip before charging.
        if (notMatchTips() && mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
            showDialog("Verify Payment", "Please correct Tech Tipping.");
            return;
        }

        // Only one card charge is allowed per bill through this path.
        if (existedDataCap()) {
            showDialog("Alert Payment", "Credit/Debit is already charged.");
            return;
        }

        // No charge while the customer is still entering the tip.
        if (isWaitCustomer) {
            showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
            return;
        }
        // Compared in whole cents so float noise cannot let a payment through. Example: payment
        // 50.00 against due plus tip 49.999999 gives 5000 >= 5000, which blocks it.
        if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
            return;
        }
        DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
        // Each new sale starts at sequence 1.
        sequenceNo = 1;
        dataCapTransactionDTO.setSequenceNo(String.valueOf(sequenceNo));
        dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
        dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
        dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
        dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
        // Credit already on the bill is added back because this charge covers it as well. Example:
        // due 80, payments 30 including 10 credit, so purchase is 80 - 30 + 10 = 60.
        double purchase = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
        double tip = summaryReceiptInfo.getTip();

        dataCapTransactionDTO.setPurchase(purchase);
        dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
        dataCapTransactionDTO.setGratuity(tip);
        // The tip on the sale is recorded here. enterTipTotal later subtracts it to get the extra
        // tip still to adjust.
        dataCapTransactionDTO.setGratuityFromBill(tip);
        if (dataCapTransactionDTO.getPurchase() <= 0) {
            // nothing left to purchase: charge the tip as purchase and skip the tip prompt
            dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
            dataCapTransactionDTO.setGratuity(0.0);
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
        dataCapTransactionDTO.setAcctType(acctType);
        // The tip prompt is turned off when the tip line is disabled or there are no techs to
        // receive tips.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        if (techReceiptInfoList.isEmpty()) {
            dataCapTransactionDTO.setOffTipPromt(true);
        }
        // When the fee is waived or disabled, the DTO carries no card fee and the fee row is
        // hidden.
        if (summaryReceiptInfo.waiveCardProcessingFee || !mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        } else {
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            dataCapTransactionDTO.setApplyCardPaymentFee(true);
            dataCapTransactionDTO.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
            dataCapTransactionDTO.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
            dataCapTransactionDTO.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            dataCapTransactionDTO.setApplyTipFee(generalSetting.getApplyTipFee());
            if (generalSetting.getFeeRangesData() != null) {
                dataCapTransactionDTO.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            }

            summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            // Fees are computed from the purchase and gratuity set above, so those must be final
            // before this call.
            dataCapTransactionDTO.setFeeForTipAndPurchase();
            summaryReceiptInfo.setCardPaymentFee(dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getFeeTip());
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (generalSetting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
            totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
            textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            // Uses the purchase after any tip fold above, so a tip-only charge also bears the CD.
            // Example: rate 4 on purchase 50.00 gives 2.00.
            double cdFee = FormatUtils.round(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dataCapTransactionDTO.getPurchase() / 100, 2);
            dataCapTransactionDTO.setCd(cdFee);
            summaryReceiptInfo.setCd(cdFee);
            dataCapTransactionDTO.setWaive(summaryReceiptInfo.waiveCd);
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            if (!summaryReceiptInfo.waiveCd && summaryReceiptInfo.getCd() > 0) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }
        // handle close tip line
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // Tip dialogs on the second display are closed before charging, so no tip can be entered
        // while the card runs.
        if (windowPresenter.getCountDisplay() > 1
                && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeTipDialogs();
        }
        // run task
        DataCapTask dataCapTask = new DataCapTask(this);
        dataCapTask.execute(dataCapTransactionDTO);
    }


    /**
     * Debit goes through the same flow as credit with account type DEBIT.
     */
    private void payDebit() {
        paymentType = "DEBIT";
        payCredit(paymentType);
    }

    /**
     * Queuing needs the network online. Otherwise only a warning is shown.
     */
    private void addToQueue() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off_queue));
            return;
        }
        PaymentRequest paymentRequest = createPaymentRequest();
        MakePaymentRequestTask makePaymentRequestTask = new MakePaymentRequestTask(this);
        makePaymentRequestTask.execute(paymentRequest);
    }

    private PaymentRequest createPaymentRequest() {
        // An earlier request passed in arguments is reused. When that argument is absent, Gson
        // yields null and a new STATION request is built.
        PaymentRequest request = gson.fromJson(getArguments().getString("paymentRequest"), PaymentRequest.class);
        if (request == null) {
            request = new PaymentRequest();
            request.setCreateDateOnTable(DateUtil.formatDate(new Date(), "MM/dd/yyyy  HH:mm"));
            request.setPadId(mDatabase.getTabletID());
            request.setType(PaymentRequestType.STATION);
        }
        // A reused request goes back to PENDING, unless a queued request for the same tablet bill
        // restores its status below.
        request.setStatus(PaymentRequestStatus.PENDING);
        request.setAddClient(getArguments().getBoolean("isAddClient"));
        request.setPaymentGroups(gson.fromJson(getArguments().getString("paymentGroups"), typeJsonListPaymentGroup));
        request.setBillNumber(summaryReceiptInfo.getReceiptNo());
        request.setPaymentAmounts(getArguments().getDouble("paymentAmounts"));
        request.setAddClientCustomer(gson.fromJson(getArguments().getString("addClientCustomer"), Customer.class));
        request.setExtraChargeDetails(extraChargeDetails);
        request.setNaCustomerID(getArguments().getLong("naCustomerID"));
        request.setPaymentEleId(getArguments().getInt("paymentEleId"));
        request.setMainCustomer(gson.fromJson(getArguments().getString("mainCustomer"), Customer.class));
        // A blank tablet bill number falls back to the "billNumber" argument.
        if (!TextUtils.isEmpty(getArguments().getString("bilNumberOnTablet"))) {
            request.setBilNumberOnTablet(getArguments().getString("bilNumberOnTablet"));
            // keep status and pad of an already queued request for the same tablet bill
            for (PaymentRequest paymentRequest : mDatabase.getPaymentRequestModel().getPaymentRequests()) {
                if (paymentRequest.getBilNumberOnTablet().equals(getArguments().getString("bilNumberOnTablet"))) {
                    request.setStatus(paymentRequest.getStatus());
                    request.setPadId(paymentRequest.getPadId());
                    break;
                }
            }
        } else {
            request.setBilNumberOnTablet(getArguments().getString("billNumber"));
        }
        // Overrides the default set above; any value other than STATION becomes TABLET.
        if (Objects.equals(getArguments().getString("paymentRequestType"), PaymentRequestType.STATION.name())) {
            request.setType(PaymentRequestType.STATION);
        } else {
            request.setType(PaymentRequestType.TABLET);
        }

        Log.d("FragmentPayment", "addToQueue: size of customers =" + customers.size());
        request.setTechs(techs);
        request.setCustomers(customers);
        request.setPaymentElements(paymentElements);
        request.setTechReceiptInfoList(techReceiptInfoList);
        request.setCustomerReceiptInfos(customerReceiptInfos);
        request.setCustomerReceiptGiftcards(customerReceiptGiftcards);
        request.setSummaryReceiptInfo(summaryReceiptInfo);
        request.setGiftcards(giftcards);
        request.setPayments(payments);
        request.setPromotions(promotions);
        request.setCurrentPromotion(currentPromotion);
        request.setCurrentGiftcard(currentGiftcard);
        request.setWaitCustomer(isWaitCustomer);
        request.setRetailerPrinted(isRetailerPrinted);
        request.setLoadedData(isLoadedData);
        request.setCustomerIndex(customerIndex);
        request.setMultiTransactions(multiTransactions);
        // The first receipt's customer replaces the main customer taken from arguments.
        if (customerReceiptInfos != null && customerReceiptInfos.size() >= 1) {
            request.setMainCustomer(customerReceiptInfos.get(0).getCustomer());
        }
        return request;
    }

    /**
     * Builds an Adjust for the single sale or adjust on the bill, keeping its ref no, sequence
     * number, signature and fees. With no such transaction it returns an empty DTO and sends
     * nothing.
     */
    private DataCapTransactionDTO adjustDataCap(double tipTotal, String uuid) {

        DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
        if (dataCapTransactionDTO == null) {
            return new DataCapTransactionDTO();
        }
        DataCapTransactionDTO dto = new DataCapTransactionDTO();
        dto.setUuid(uuid);
        dto.setSequenceNo(dataCapTransactionDTO.getSequenceNo());
        dto.setConvenientFee(dataCapTransactionDTO.getConvenientFee());
        dto.setCd(dataCapTransactionDTO.getCd());

        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(dataCapTransactionDTO.getPurchase());
        dto.setCashBack(dataCapTransactionDTO.getCashBack());
        // The adjust carries the sale's gratuity plus the new tip, not the new tip alone.
        dto.setGratuity(dataCapTransactionDTO.getGratuity() + tipTotal);
        dto.setGratuityFromBill(dataCapTransactionDTO.getGratuityFromBill());
        dto.setTranCode(EMVTransactionType.Adjust.name());
        dto.setPinDebit(dataCapTransactionDTO.isPinDebit());
        if (dto.getPurchase() <= 0) {
            dto.setGratuity(dto.getGratuity() + dto.getPurchase() - dataCapTransactionDTO.getPurchase());
            dto.setPurchase(dataCapTransactionDTO.getPurchase());
        }

        dto.setRefNo(dataCapTransactionDTO.getRefNo());
        dto.setLocalPathSign(dataCapTransactionDTO.getLocalPathSign());
        dto.setUrlPathSign(dataCapTransactionDTO.getUrlPathSign());
        dto.setNameOnCard(dataCapTransactionDTO.getNameOnCard());

        dto.setFeePurchase(dataCapTransactionDTO.getFeePurchase());
        dto.setFeeTip(dataCapTransactionDTO.getFeeTip());
        dto.setCd(dataCapTransactionDTO.getCd());
        dto.setWaive(dataCapTransactionDTO.isWaive());
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // Adjust fees are recomputed only when the fee is not waived and both the card fee and the
        // adjust-tip fee settings are on. Otherwise the fees copied from the sale stand.
        if (!summaryReceiptInfo.waiveCardProcessingFee && generalSetting.getApplyCardPaymentFee() && generalSetting.getApplyAdjustTipFee()) {
            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(generalSetting.getApplyTipFee());
            summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
            if (generalSetting.getFeeRangesData() != null) {
                dto.setListFeeRanges((List<FeeRange>) gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            }

            dto.setFeeForTipAndPurchase();
            // When the recomputed purchase fee differs from the one charged on the sale, the
            // charged purchase fee is kept and the difference becomes the tip fee. Example:
            // charged 1.50, recomputed 1.80, so feeTip is 0.30 and feePurchase stays 1.50.
            if (dataCapTransactionDTO.getFeePurchase().doubleValue() != dto.getFeePurchase().doubleValue()) {
                dto.setFeeTip(FormatUtils.round(dto.getFeePurchase() - dataCapTransactionDTO.getFeePurchase(), 2));
                dto.setFeePurchase(dataCapTransactionDTO.getFeePurchase());
            }
            summaryReceiptInfo.setCardPaymentFee(dto.getFeePurchase() + dto.getFeeTip());
        }

        DataCapTransactionDTO dataCapTransactionDTOResult;
        // On the PAX path the result gets this station's terminal and merchant IDs and is saved
        // explicitly. The DATACAP path returns what sendDataCapRequest gives.
        if (mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP)) {
            dataCapTransactionDTOResult = mDatabase.getDatacapModel().sendDataCapRequest(dto, mDatabase.getStation().getPosId());
        } else {
            paxProcessPayment.setPaymentType(dataCapTransactionDTO.getAcctType().toUpperCase());
            dataCapTransactionDTOResult = paxProcessPayment.process(dto);
            dataCapTransactionDTOResult.setTerminalID(mDatabase.getStation().getTerminalId());
            dataCapTransactionDTOResult.setMerchantID(mDatabase.getStation().getMerchantID());
            mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTOResult, mDatabase.getStation().getPosId());
        }
        return dataCapTransactionDTOResult;
    }

    private void renderVoidPayment() {
        // The sync flag stops a second void dialog from opening. NO clears it, while YES leaves it
        // set here.
        if (!sync.get()) {
            sync.set(true);
            // With more than one card charged, each card is handled in the multi-card dialog
            // instead of one void.
            if (multiTransactions.size() > 1 && existedMultiSalesOrAdjusts()) {
                FragmentPaymentMultiCards fragmentPaymentMultiCards = new FragmentPaymentMultiCards();
                fragmentPaymentMultiCards.setAdjustTip(true);
                fragmentPaymentMultiCards.setCancelable(false);
                fragmentPaymentMultiCards.setFragmentPayment(this);
                fragmentPaymentMultiCards.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentMultiCards.getClass().getSimpleName());
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm Void")
                        .setMessage("Are you sure to VOID this Payment ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialogInterface, i) -> voidPayment())
                        .setNegativeButton("NO", (dialogInterface, i) -> sync.set(false))
                        .show();
            }
        }
    }

    private void voidPayment() {
        if (existedDataCap()) {
            DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
            if (dataCapTransactionDTO != null) {
                DataCapTransactionDTO dataCapTransaction = new DataCapTransactionDTO();
                dataCapTransaction.setUuid(UUID.randomUUID().toString());
                dataCapTransaction.setBillNo(summaryReceiptInfo.getReceiptNo());
                dataCapTransaction.setSalonId(mDatabase.getStation().getPosId());
                dataCapTransaction.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                dataCapTransaction.setClientId(mDatabase.getStation().getClientId());
                dataCapTransaction.setTranCode(EMVTransactionType.Void.name());
                dataCapTransaction.setPurchase(dataCapTransactionDTO.getPurchase());
                dataCapTransaction.setCashBack(dataCapTransactionDTO.getCashBack());
                // Authorize is rounded to 2 decimals before it is sent.
                dataCapTransaction.setAuthorize(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
                dataCapTransaction.setGratuity(dataCapTransactionDTO.getGratuity());
                dataCapTransaction.setGratuityFromBill(dataCapTransactionDTO.getGratuityFromBill());
                dataCapTransaction.setRefNo(dataCapTransactionDTO.getRefNo());

                // The account type for the void follows the markers in the original processData.
                // VOIDCREDIT gives CREDIT, VOIDSALE gives DEBIT, and anything else keeps the
                // original type.
                if (dataCapTransactionDTO.getProcessData() != null && dataCapTransactionDTO.getProcessData().contains("VOIDCREDIT")) {
                    dataCapTransaction.setAcctType("CREDIT");
                } else if (dataCapTransactionDTO.getProcessData() != null && dataCapTransactionDTO.getProcessData().contains("VOIDSALE")) {
                    dataCapTransaction.setAcctType("DEBIT");
                } else {
                    dataCapTransaction.setAcctType(dataCapTransactionDTO.getAcctType());
                }
                dataCapTransaction.setVoidBefore(true);
                // The void reuses the original sequence number and ref no so it targets that
                // transaction.
                dataCapTransaction.setSequenceNo(dataCapTransactionDTO.getSequenceNo());
                dataCapTransaction.setConvenientFee(dataCapTransactionDTO.getConvenientFee());
                dataCapTransaction.setCd(dataCapTransactionDTO.getCd());

                // run task
                DataCapTask dataCapTask = new DataCapTask(this);
                dataCapTask.execute(dataCapTransaction);
            } else {
                showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
            }
        } else {
            showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
        }
    }

    /**
     * Checks the typed gift card code first; if it is empty or already loaded, falls back to the MSR field.
     */
    private void validateGiftCard() {
        // The sync flag blocks re-entry while a check is running. Only the empty-MSR branch clears
        // it here; every other branch returns with it still set.
        if (!sync.get()) {
            sync.set(true);
            // Hyphens are stripped so that a formatted code compares equal to the stored code.
            String giftCardCode = editGiftCardCode.getText().toString().replaceAll("-", "");
            if (!TextUtils.isEmpty(giftCardCode)) {
                // Skips the lookup when the typed code matches the card already loaded
                // (case-insensitive), and then checks the MSR field instead.
                if (currentGiftcard == null || !currentGiftcard.getCode().equalsIgnoreCase(giftCardCode)) {
                    // After hyphens are removed, a typed code must be longer than 9 characters to
                    // be looked up.
                    if (giftCardCode.length() > 9) {
                        new CheckGiftCardTask(this).execute(giftCardCode);
                        return;
                    }
                    showMessage("Invalid Giftcard Code: " + giftCardCode);
                    return;
                }
            }
            String msr = edtMSR.getText().toString().replaceAll("-", "");
            if (TextUtils.isEmpty(msr)) {
                editGiftCardCode.requestFocus();
                sync.set(false);
            } else if (msr.length() > 1) {
                new LoadGiftCardMSRTask(this).execute(msr);
            } else {
                showMessage("Invalid GC MSR: " + msr);
            }
        }
    }

    public void setWaitCustomer(boolean waitCustomer) {
        this.isWaitCustomer = waitCustomer;
    }

    public void evenTipByTech() {
        // Works in whole cents. For example, a 10.00 tip gives 1000; with 3 techs avg is 333 and 1
        // cent is left.
        long totalTip = Math.round(summaryReceiptInfo.getTip().doubleValue() * 100);
        // The tech list must not be empty, because a size of zero throws ArithmeticException here.
        long avgTip = totalTip / techReceiptInfoList.size();

        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setTip((double) avgTip / 100);
            totalTip -= avgTip;
        }
        // With a non-negative tip, floor division only leaves a remainder of zero or more, which
        // goes to the first tech. For example, 10.00 becomes 3.34, 3.33 and 3.33.
        if (totalTip > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        // Marks every split as computed rather than typed by hand.
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setEnterTip(false);
        }
        renderTechReceipts();
    }

    public void evenTipByAmount() {
        long totalTip = Math.round(summaryReceiptInfo.getTip().doubleValue() * 100);
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            long tip = 0;
            if (summaryReceiptInfo.getSubTotal().doubleValue() != 0) {
                // Splits the tip in proportion to each tech's subtotal, rounded to cents. For
                // example, tip 10.00 with subtotals 20 and 10 out of 30 gives 667 and 333. If the
                // summary subtotal is 0, every share is 0 and the whole tip goes to the first tech
                // below.
                tip = Math.round((techReceiptInfo.getSubTotal().doubleValue() * summaryReceiptInfo.getTip().doubleValue() * 100) / summaryReceiptInfo.getSubTotal().doubleValue());
            }
            techReceiptInfo.setTip((double) tip / 100);
            totalTip -= tip;
        }
        // Rounding each share can miss the total either way: a surplus goes to the first tech and
        // a deficit is taken from the last.
        if (totalTip > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        if (totalTip < 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(techReceiptInfoList.size() - 1);
            techReceiptInfo.setTip(techReceiptInfo.getTip() + ((double) totalTip / 100));
        }
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setEnterTip(false);
        }
        renderTechReceipts();
    }

    public void evenCashAmount() {
        // Get cash tendered base on change due (In case have change).
        double tendered = summaryReceiptInfo.getCash() - (summaryReceiptInfo.getChange() < 0 ? 0 : summaryReceiptInfo.getChange());
        // If nothing remains after change, use the cash amount as tendered amount.
        if (tendered < 0.0001) {
            tendered = summaryReceiptInfo.getCash();
        }

        // In case client not yet input anything.
        if (tendered < 0.0001) {
            tendered = 0;
        }

        // Convert tendered to cents. The rounding remainder goes to the first or last tech.
        long cashAmount = Math.round(tendered * 100);
        // Total payment across all techs.
        double summaryTotal = getTechTotalPayment();
        // When net payments sum to zero or less, no tech gets a share and any positive cash goes
        // to the first tech.
        if (summaryTotal > 0) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                // Uses the same terms as getTechTotalPayment, so the shares add up to the tendered
                // amount. For example, tendered 50.00 with nets 30 and 20 gives 30.00 and 20.00.
                long amountCalculate = Math.round(((techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscount() - techReceiptInfo.getDiscountCust() + techReceiptInfo.getTip()) * tendered * 100) / summaryTotal);
                techReceiptInfo.setCashAmount((double) amountCalculate / 100);
                cashAmount -= amountCalculate;
            }
        }
        if (cashAmount > 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(0);
            techReceiptInfo.setCashAmount(techReceiptInfo.getCashAmount() + ((double) cashAmount / 100));
        }
        if (cashAmount < 0) {
            TechReceiptInfo techReceiptInfo = techReceiptInfoList.get(techReceiptInfoList.size() - 1);
            techReceiptInfo.setCashAmount(techReceiptInfo.getCashAmount() + ((double) cashAmount / 100));
        }
        renderTechReceipts();
    }

    private double getTechTotalPayment() {
        double total = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            total += (techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscount() - techReceiptInfo.getDiscountCust() + techReceiptInfo.getTip());
        }
        return total;
    }

    public void clearGiftcardSales() {
        this.giftCardPaymentTransaction = null;
        summaryReceiptInfo.setGiftcardSales(0D);
        summaryReceiptInfo.setGiftCardPaymentTransaction(giftCardPaymentTransaction);
        renderSummaryReceipt();
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // The second display hides its gift card sales only when there is more than one display,
        // hibernation is showing and the presenter is in AdvPos mode.
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().hideGCSales();
        }
    }

    public void submitGiftcardSales(GiftCardPaymentTransaction giftCardPaymentTransaction) {
        this.giftCardPaymentTransaction = giftCardPaymentTransaction;

        Customer customer = this.giftCardPaymentTransaction.getBuyer();
        sumGiftCardReceiptInfo = new SumGiftCardReceiptInfo();
        sumGiftCardReceiptInfo.setDate(new Date());
        sumGiftCardReceiptInfo.setTotalDue(customer.getGiftCardPmtDue());
        summaryReceiptInfo.setGiftcardSales(sumGiftCardReceiptInfo.getTotalDue());
        summaryReceiptInfo.setGiftCardPaymentTransaction(this.giftCardPaymentTransaction);
        renderSummaryReceipt();

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().hideGCSales();
        }
    }

    private void renderExtras() {
        // Returns when the fragment has no context, such as when it is detached.
        if (getContext() == null) return;
        ListView listView = view.findViewById(R.id.listExtras);
        // Visibility follows the extraChargeDetails field, while the rows come from the
        // "extraChargeDetails" fragment argument.
        if (extraChargeDetails.size() == 0) {
            ((View)listView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)listView.getParent()).setVisibility(View.VISIBLE);
        }
        List<ExtraChargeDetail> extraChargeDetailList = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
        // Newest id first. A pair where either id is null compares as equal.
        Collections.sort(extraChargeDetailList, (o1, o2) -> {
            if (o1.getId() == null || o2.getId() == null) {
                return 0;
            }
            return o2.getId().compareTo(o1.getId());
        });
        ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extraChargeDetailList);
        adapter.setScreenType(ScreenType.PAYMENT);
        listView.setAdapter(adapter);

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            // The hibernation screen is shown again when not in AdvPos mode; in AdvPos mode it
            // receives the sorted extras instead.
            if (!windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.displayHibernationScreen(true);
            }

            if (windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().renderExtras(extraChargeDetailList);
            }

        }
    }



    /**
     * This fills the payment state either from "paymentGroups" on first load or from the saved
     * JSON when isLoadedData is true. It returns one warning line per deposit found, or an empty
     * string.
     */
    private String loadDataBackground() {
        StringBuilder messageWarning = new StringBuilder();
        isLoadedData = getArguments().getBoolean("isLoadedData");
        if (!isLoadedData) {
            List<PaymentGroup> pGroups = new ArrayList<>();
            if (getArguments() != null) {
                pGroups = gson.fromJson(getArguments().getString("paymentGroups"), typeJsonListPaymentGroup);
            } else {
                Log.d(getTag(), "onCreate: null bundle");
            }
            String billNumber = getArguments().getString("billNumber");

            for (PaymentGroup p : pGroups) {

                // Groups without elements add no customer here and are skipped again in the
                // receipt loop, so customers and customerReceiptInfos stay in the same order.
                if (!p.getPaymentElements().isEmpty()) {
                    int j = 0;
                    int idx = 0;

                    // the most expensive service marks the main tech
                    double highestPrice = 0.0;
                    // Only a strictly higher price moves the mark, so ties keep the earliest
                    // element. If every price is 0, the first element becomes main tech, and each
                    // group always ends with exactly one main tech.
                    for (PaymentElement pe : p.getPaymentElements()) {
                        if (pe.getService().getSalePrice() > highestPrice) {
                            highestPrice = pe.getService().getSalePrice();
                            idx = j;
                        }
                        pe.setMainTech(false);
                        j++;
                    }
                    p.getPaymentElements().get(idx).setMainTech(true);
                    paymentElements.addAll(p.getPaymentElements());

                    // Only customers with an id above 20 and a phone that does not contain "XXX"
                    // (any case) are reloaded from the local database. All others keep the data
                    // from the arguments.
                    if (p.getCustomer().getId() > 20 && p.getCustomer().getPhone() != null && !p.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                        p.setCustomer(mDatabase.getCustomerModel().getCustomerById(p.getCustomer().getId()));
                    }

                    customers.add(p.getCustomer());
                }
            }

            // get turn tracker
            turnTrackers = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
            // get wi and push to
            List<Order> wiTrackers = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
            // turnTrackers holds both TURN and WI orders since the start of today. checkTimeWI and
            // the deposit lookup below both read it, so it must be filled before either runs.
            turnTrackers.addAll(wiTrackers);
            promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecialInfos(mDatabase.getStation().getPosId());
            if(promotionSpecial != null){
                // The first-time promotion is dropped when it is disabled, not yet effective, or
                // already expired. A null field never disqualifies it.
                if((promotionSpecial.getEnableFirstTime() != null && !promotionSpecial.getEnableFirstTime())
                    || (promotionSpecial.getFirstTimeEffDate() != null && promotionSpecial.getFirstTimeEffDate().after(new Date()))
                    || (promotionSpecial.getFirstTimeExpDate() != null && promotionSpecial.getFirstTimeExpDate().before(new Date()))){
                    promotionSpecial = null;
                }
            }

            // This must run before the element loop below, because it fills
            // checkinDiscountSetting, which updateServiceDiscountCheckin reads.
            setDiscountSetting();

            for (PaymentElement pe : paymentElements) {
                boolean isAdded = false;
                // Techs are de-duplicated by id and kept in order of first appearance.
                for (Tech t : techs) {
                    if (pe.getTech().getId().equals(t.getId())) {
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    techs.add(mDatabase.getTechModel().findTechByIdInCache(pe.getTech().getId()));
                }

                // Order matters here. When the check-in hour range matches, the check-in step
                // replaces the service's discount and autoDiscount values left by the previous
                // call.
                updateServiceDiscount(pe);

                updateServiceDiscountCheckin(pe);
            }

            generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

            for (Tech t : techs) {
                List<Service> sers = new ArrayList<>();
                TechReceiptInfo techReceiptInfo = new TechReceiptInfo();
                double numOfTurns = 0.0d;
                int noOfGel = 0;
                int noOfMani = 0;
                double subTotalTech = 0.0;
                double deduction = 0.0;
                double acrylicSellAmt = 0d;
                for (PaymentElement pe : paymentElements) {
                    if (pe.getTech().getId().equals(t.getId())) {
                        numOfTurns += pe.getService().getNumberOfTurn();
                        if (pe.getService().isGel()) noOfGel++;
                        if (pe.getService().isMani()) noOfMani++;
                        sers.add(pe.getService());
                        subTotalTech += pe.getService().getSalePrice();
                        deduction +=  pe.getService().getDeduction();
                        if (pe.isMainTech()) {
                            techReceiptInfo.setMainTech(true);
                        }
                        pe.setDiscountAcrylic(getDiscountAcrylic(pe));
                        if(pe.getDiscountAcrylic() > 0){
                            // The acrylic amount is the sale price less the acrylic percent. For
                            // example, a price of 40 with 25 gives 40 - 0.25 * 40 = 30.
                            acrylicSellAmt += pe.getService().getSalePrice() - pe.getDiscountAcrylic()/100 * pe.getService().getSalePrice();
                        }
                    }
                }
                techReceiptInfo.setNoOfTurn(numOfTurns);
                techReceiptInfo.setNoOfGel(noOfGel);
                techReceiptInfo.setNoOfMani(noOfMani);
                techReceiptInfo.setDate(new Date());
                techReceiptInfo.setTech(t);
                techReceiptInfo.setServices(sers);
                techReceiptInfo.setReceiptNo(billNumber);
                techReceiptInfo.setSubTotal(subTotalTech);

                techReceiptInfo.setDeduction(deduction);
                techReceiptInfo.setAmountDisAcrylic(acrylicSellAmt);
//check deduction setting
                if(generalSetting.getSrvDeductByAmt() && generalSetting.getDeductRangesData() != null){
                    techReceiptInfo.setSrvDeductByAmt(generalSetting.getSrvDeductByAmt());
                    List<FeeRange> feeRanges = gson.fromJson(generalSetting.getDeductRangesData(), new TypeToken<List<FeeRange>>() {}.getType());
                    techReceiptInfo.setListDeductRanges(feeRanges);
                    techReceiptInfo.applyDeductionByTransPerTech();
                }
                techReceiptInfoList.add(techReceiptInfo);
            }

            summaryReceiptInfo = new SumReceiptInfo();
            summaryReceiptInfo.setReceiptNo(billNumber);
            summaryReceiptInfo.setDate(new Date());
            // get in house customer

            List<Long> customerIds = new ArrayList<>();
            // Null ids and ids of 20 or more are queried for promotions. The same test gates the
            // promotion and deposit matching below.
            for(Customer c : customers){
                if(c.getId() == null || c.getId() >= 20) {
                    customerIds.add(c.getId());
                }
            }
            if(customerIds.size() > 0){
                mDatabase.getPromotionModel().setTokenInfo(mDatabase.getAuthTokenInfo());
                List<Promotion> promotionInfoList = mDatabase.getPromotionModel().getPromotionForCustomers(customerIds, mDatabase.getStation().getPosId());
                if(promotionInfoList != null && promotionInfoList.size() > 0){
                    promotions.addAll(promotionInfoList);
                }
            }

            for (Customer c : customers) {
                if(c.getId() == null || c.getId() >= 20) {
                    for (Promotion promotion : promotions) {
                        // The c.getPromotion() == null check means the first matching promotion in
                        // the list wins and later matches for the same customer are ignored.
                        if (promotion.getCustomerId().longValue() == c.getId().longValue() && c.getPromotion() == null) {
                            promotion.setCustomerName(c.getFirstName());
                            c.setPromotion(promotion);
                        }
                    }
                    for (Order order : turnTrackers) {
                        // Only orders of this customer that carry a confirmation count as
                        // deposits. Each deposit is added to payments and summed into the matching
                        // other-payment slot of the summary.
                        if (order.getConfirmation() != null && Objects.equals(order.getCustomer().getId(), c.getId())) {
                            payments.add(order.getConfirmation());
                            // checkingNumber must be the exact name of an OtherPaymentType
                            // constant, otherwise valueOf throws IllegalArgumentException and
                            // loading stops.
                            OtherPaymentType paymentType = OtherPaymentType.valueOf(order.getConfirmation().getCheckingNumber());
                            Double total1 = order.getConfirmation().getTotal();
                            messageWarning.append("Deposited: " + paymentType + ": $ " + total1 + "\n");
                            switch (paymentType){
                                case PayPal:
                                    summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + total1);
                                    break;
                                case Venmo:
                                    summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + total1);
                                    break;
                                case Zelle:
                                    summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + total1);
                                    break;
                                case CashApp:
                                    summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + total1);
                                    break;
                                case Others:
                                    summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + total1);
                                    break;
                            }
                        }
                    }
                }
            }
            for (PaymentGroup p : pGroups) {
                if(p.getPaymentElements().isEmpty()) continue;
                List<Service> paymentElementServices = new ArrayList<>();
                HashMap<Long, Double> techAmountMaps = new HashMap<>();
                String techNickName = "";
                double autoDiscountCustomer = 0.0;
                double totalPrice = 0.0;

                for (PaymentElement pe : p.getPaymentElements()) {
                    if (pe.isMainTech()) techNickName = pe.getTech().getNickName();
                    pe.setCustomer(p.getCustomer());

                    paymentElementServices.add(pe.getService());

                    // calculate summary

                    totalPrice += pe.getService().getSalePrice();
                    // This sums the discount values set earlier by the discount updates, so this
                    // loop must run after them.
                    autoDiscountCustomer += pe.getService().getDiscount();
                    //to calculate total for each tech
                    if (techAmountMaps.containsKey(pe.getTech().getId())) {
                        // Sale prices are summed per tech id. For example, two services of 30 and
                        // 20 by one tech give 50.
                        techAmountMaps.put(pe.getTech().getId(), techAmountMaps.get(pe.getTech().getId()) + pe.getService().getSalePrice());
                    } else {
                        techAmountMaps.put(pe.getTech().getId(), pe.getService().getSalePrice());
                    }
                }

                //build customer receipt
                CustomerReceiptInfo customerReceiptInfo = new CustomerReceiptInfo();
                customerReceiptInfo.setCustomer(p.getCustomer());
                customerReceiptInfo.setTechNickName(techNickName);
                customerReceiptInfo.setDate(new Date());
                customerReceiptInfo.setServices(paymentElementServices);
                customerReceiptInfo.setAutoDiscount(autoDiscountCustomer);
                customerReceiptInfo.setSubTotal(totalPrice);
                customerReceiptInfo.setTechAmountMap(techAmountMaps);
                customerReceiptInfos.add(customerReceiptInfo);
                summaryReceiptInfo.setSubTotal(summaryReceiptInfo.getSubTotal() + totalPrice);
                summaryReceiptInfo.setGrandTotal(summaryReceiptInfo.getGrandTotal() + customerReceiptInfo.getTotal());
            }

            // get extra charge => should put it in summary
            extraChargeDetails = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
            double totalExtraChargePrice = 0d;
            for(ExtraChargeDetail extraChargeDetail : extraChargeDetails){
                totalExtraChargePrice +=  extraChargeDetail.getPrice();
            }
            // An extra-charge payment is added only for a positive total, and it starts as
            // PENDING.
            if(totalExtraChargePrice > 0){
                // set to summary
                summaryReceiptInfo.setExtraCharge(totalExtraChargePrice);
                // set to final payment
                Payment extraChargePayment = new Payment();
                extraChargePayment.setType(PaymentType.EXTRA_CHARGE);
                extraChargePayment.setTotal(summaryReceiptInfo.getExtraCharge());
                extraChargePayment.setStatus(PaymentStatus.PENDING);
                payments.add(extraChargePayment);
            }


            isLoadedData = true;
        } else {

            extraChargeDetails = gson.fromJson(getArguments().getString("extraChargeDetails"), typeJsonListExtraChargeDetail);
            techs = gson.fromJson(getArguments().getString("techs"), new TypeToken<List<Tech>>() {
            }.getType());
            customers = gson.fromJson(getArguments().getString("customers"), new TypeToken<List<Customer>>() {
            }.getType());
            paymentElements = gson.fromJson(getArguments().getString("paymentElements"), new TypeToken<List<PaymentElement>>() {
            }.getType());
            techReceiptInfoList = gson.fromJson(getArguments().getString("techReceiptInfoList"), new TypeToken<List<TechReceiptInfo>>() {
            }.getType());
            customerReceiptInfos = gson.fromJson(getArguments().getString("customerReceiptInfos"), new TypeToken<List<CustomerReceiptInfo>>() {
            }.getType());
            customerReceiptGiftcards = gson.fromJson(getArguments().getString("customerReceiptGiftcards"), new TypeToken<List<CustomerReceiptInfo>>() {
            }.getType());
            summaryReceiptInfo = gson.fromJson(getArguments().getString("summaryReceiptInfo"), SumReceiptInfo.class);

            giftcards = gson.fromJson(getArguments().getString("giftcards"), new TypeToken<List<GiftCard>>() {
            }.getType());
            payments = gson.fromJson(getArguments().getString("payments"), new TypeToken<List<Payment>>() {
            }.getType());

            // initialize promotion
            for(Customer c : customers){
                // Promotions are rebuilt only from those attached to restored customers.
                if(c.getPromotion() != null) promotions.add(c.getPromotion());
            }

            currentPromotion = gson.fromJson(getArguments().getString("currentPromotion"), Promotion.class);
            currentGiftcard = gson.fromJson(getArguments().getString("currentGiftcard"), GiftCard.class);
            isWaitCustomer = getArguments().getBoolean("isWaitCustomer");
            isRetailerPrinted = getArguments().getBoolean("isRetailerPrinted");
            customerIndex = getArguments().getInt("customerIndex");
            isLoadedData = true;

            multiTransactions = gson.fromJson(getArguments().getString("multiTransactions"), new TypeToken<List<DataCapTransactionDTO>>() {
            }.getType());
            // A missing list is replaced by an empty one, so later code can read its size.
            if(multiTransactions == null) multiTransactions = new ArrayList<>();
            DataCapTransactionDTO request = null;
            if(multiTransactions.size() > 0){
                request = multiTransactions.get(0);
                // A first stored transaction with a null or empty bill number cannot be looked up,
                // so it is dropped together with the stored request file.
                if(request.getBillNo() == null || (request.getBillNo() !=null && "".equals(request.getBillNo()) )){
                    multiTransactions.remove(request);
                    // delete data from storage file
                    SettingINI.deletePaymentRequestFromFile(getContext());
                    request = null;
                }
            }

            // An empty command status marks a stored card request whose outcome was never
            // recorded, so the terminal is asked for it by bill number with the timeout set to
            // "20000". The stored request file is deleted whether or not a response comes back.
            if (request != null && request.getCmdStatus().equals("")) {
                CommSetting commSetting = SettingINI.getCommSetting(getContext());
                commSetting.setTimeOut("20000");
                PAXProcessReport report = new PAXProcessReport(getContext(),commSetting);
                DataCapTransactionDTO response = report.retrieveTransaction(request.getBillNo(), null);
                SettingINI.deletePaymentRequestFromFile(getContext());
                if (response != null) {
                    request.setCmdStatus(response.getCmdStatus());
                    request.setAcctType(response.getAcctType());
                    request.setAuthorize(FormatUtils.round(response.getAuthorize(), 2));
                    request.setAcctNo(response.getAcctNo());
                    request.setTextResponse(response.getTextResponse());
                    request.setDate(response.getDate());
                    request.setRefNo(response.getRefNo());
                    request.setCardType(response.getCardType());
                    request.setAuthCode(response.getAuthCode());
                    if(summaryReceiptInfo != null){
                        // An account type containing "CREDIT" sets the credit card amount and
                        // anything else sets the debit card amount. The value replaces the
                        // previous one rather than adding to it.
                        if(response.getAcctType().contains("CREDIT")) summaryReceiptInfo.setCreditCard(request.getAuthorize());
                        else summaryReceiptInfo.setDebitCard(request.getAuthorize());
                        // When the recovered amount exceeds the amount due, the difference becomes
                        // the tip. For example, a payment of 55 against 50 due gives a tip of 5,
                        // and the purchase becomes 55 - 5 - cash back.
                        if(summaryReceiptInfo.getTotalPayment() > summaryReceiptInfo.getTotalDue()){
                            double tip = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue();
                            summaryReceiptInfo.setTip(tip);
                            request.setGratuity(summaryReceiptInfo.getTip());
                            request.setPurchase(response.getAuthorize() - request.getGratuity() - request.getCashBack());
                        }
                    }
                    // This remark marks the record as recovered from the stored request rather
                    // than completed live.
                    request.setRemarks("RETRIEVED FROM DISK");
                    request.setTerminalID(mDatabase.getStation().getTerminalId());
                    request.setMerchantID(mDatabase.getStation().getMerchantID());
                    mDatabase.getDatacapModel().saveDataCapRequest(request, mDatabase.getStation().getPosId());
                }
            }
        }

        return messageWarning.toString();
    }

    /**
     * The tech's last negative service type id selects a configured service type by its absolute
     * value, so -3 matches type 3. If none matches, the element keeps its current acrylic
     * discount.
     */
    private double getDiscountAcrylic(PaymentElement pe){
        long serviceTypeId = 0L;
        for(ServiceType serviceType : pe.getTech().getServiceTypes()){
            if(serviceType.getId() < 0){
                serviceTypeId = serviceType.getId();
            }
        }
        if(serviceTypeId < 0){
            List<ServiceType> configurations = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {
            }.getType());
            if(configurations != null){
                for(ServiceType serviceType : configurations){
                    if(serviceType.getId().longValue() == Math.abs(serviceTypeId)){
                        return serviceType.getDiscount();
                    }
                }
            }
        }
        return pe.getDiscountAcrylic();
    }

    /**
     * This does nothing without a check-in setting. Apply-all uses a percent of the sale price, so
     * 10 on 40 gives 4. Otherwise a matching detail sets a fixed amount, and the last match wins.
     */
    private void updateServiceDiscountCheckin(PaymentElement pe){
        if(checkinDiscountSetting == null) return;
        if(checkTimeWI(pe)){
            if(checkinDiscountSetting.getApplyAllService()){
                double discountPercent = checkinDiscountSetting.getDiscountPercent();
                pe.getService().setDiscount(pe.getService().getSalePrice() * discountPercent / 100);
                pe.getService().setAutoDiscount(discountPercent * pe.getService().getSalePrice() / 100);
            } else {
                for(DiscountServiceDetail dtl : checkinDiscountSetting.getDetailList()){
                    if(dtl.getServiceDTO().getId().equals(pe.getService().getId())){
                        pe.getService().setDiscount(dtl.getDiscount());
                        pe.getService().setAutoDiscount(dtl.getDiscount());
                    }
                }
            }
        }
    }

    /**
     * This is true when any of today's TURN or WI orders for the same customer has a walk-in time
     * strictly between fromHour:00:00 and toHour:00:00 today. A time exactly on either bound does
     * not count.
     */
    private boolean checkTimeWI(PaymentElement pe){
        for(Order order : turnTrackers){
            // if not for this customer
            if(!Objects.equals(order.getCustomer().getId(), pe.getCustomer().getId())) continue;
            for(HourRange range : checkinDiscountSetting.getHourRangeList()){
                java.util.Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, range.getFromHour());
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Date fromDate = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, range.getToHour());
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Date toDate = cal.getTime();

                if(fromDate.before(order.getWiTime()) && toDate.after(order.getWiTime())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only ACTIVATED settings count. A later setting in the list overrides an earlier one of the
     * same role.
     */
    private void setDiscountSetting(){
        Date today = new Date();
        // Locale.US keeps the abbreviation English, for example "Mon", which is compared
        // uppercased as "MON". The literal "All" is matched as written.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
        String dayOfTheWeek = sdf.format(today);
        for(AutoDiscountSetting setting : mDatabase.getPromotionModel().getDiscountSettingList()){
            if(setting.getStatus() != PromotionStatus.ACTIVATED) continue;
            if(setting.getType() == AutoDiscountSetting.HappyType.DAY){

                if(setting.getWeekdays().contains("All") || setting.getWeekdays().contains(dayOfTheWeek.toUpperCase())){
                    activedDiscountSetting = setting;
                }
            } else if(setting.getType() == AutoDiscountSetting.HappyType.HOUR){
                // A matching weekday always makes this the check-in setting. It becomes the active
                // payment discount only when applyToPayment is true and the current time is inside
                // a range.
                if(setting.getWeekdays().contains("All") || setting.getWeekdays().contains(dayOfTheWeek.toUpperCase())){
                    checkinDiscountSetting = setting;
                    for(HourRange range : setting.getHourRangeList()){
                        java.util.Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, range.getFromHour());
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        Date fromDate = cal.getTime();

                        // The end of the range runs to minute 59 and second 59, so a range from 14
                        // to 16 covers 14:00:00 through 16:59:59.
                        cal.set(Calendar.HOUR_OF_DAY, range.getToHour());
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        Date toDate = cal.getTime();

                        if(fromDate.before(today) && toDate.after(today)){
                            if(setting.getApplyToPayment() != null && setting.getApplyToPayment()) activedDiscountSetting = setting;
                        }
                    }
                }
            } else if(setting.getType() == AutoDiscountSetting.HappyType.MONTH){
                // if from date before today before to Date
                if(setting.getFromDate().before(today) && today.before(DateUtil.getEndDate(setting.getToDate()))){
                    activedDiscountSetting = setting;
                }
            }
        }
    }

    private void updateServiceDiscount(PaymentElement paymentElement) {

        if (activedDiscountSetting == null) {
            return;
        }
        // With apply-all, the discount is a percent of the sale price, for example 10% of 50 is 5.
        // Discount and auto-discount are always set to the same value.
        if (activedDiscountSetting.getApplyAllService()) {
            double discount = activedDiscountSetting.getDiscountPercent();
            paymentElement.getService().setDiscount(paymentElement.getService().getSalePrice() * discount / 100);
            paymentElement.getService().setAutoDiscount(paymentElement.getService().getSalePrice() * discount / 100);
        } else {
            // Otherwise the fixed amount of the matching detail is used. If several details match
            // the service, the last one wins. With no match the service is left unchanged.
            for (DiscountServiceDetail discountServiceDetail : activedDiscountSetting.getDetailList()) {
                if (discountServiceDetail.getServiceDTO().getId().equals(paymentElement.getService().getId())) {
                    paymentElement.getService().setDiscount(discountServiceDetail.getDiscount());
                    paymentElement.getService().setAutoDiscount(discountServiceDetail.getDiscount());
                }
            }
        }
    }

    private void emailCustomerReceipt() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getContext().getString(R.string.network_turn_off_email);
            showDialog("Warning", message);
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Email Customer Receipt");
        builder.setView(v);

        TextView textView = (TextView) v.findViewById(R.id.textView1);
        textView.setText("Enter email address:");

        final EditText userInput = (EditText) v.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("email@domain.com");

        // The first customer's email is filled in and mirrored to the verify view.
        if (!customerReceiptInfos.isEmpty()) {
            userInput.setText(customerReceiptInfos.get(0).getCustomer().getEmail());
            showVerifyEmail(customerReceiptInfos.get(0).getCustomer().getEmail());
        }
        userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showVerifyEmail(s.toString());
            }
        });
        final TextView textViewErrorMessage = (TextView) v.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        builder.setIcon(android.R.drawable.ic_dialog_email).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {

                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);

                    WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                    if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                            && windowPresenter.getHibernationPresenter() != null
                            && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                    dialog.cancel();
                });
        AlertDialog dialog = builder.create();

        // When the field is already filled, the keyboard is kept hidden at first.
        if (userInput.getText().length() > 0) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Any way of closing the dialog clears the sync flag.
        dialog.setOnDismissListener(dialog1 -> sync.set(false));

        dialog.show();

        EmailClickListener emailClickListener = new EmailClickListener(userInput, textViewErrorMessage, dialog);
        emailClickListener.setFragmentPayment(this);
        // the positive button validates before closing, so its listener is replaced after show()
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(emailClickListener);
    }

    /**
     * The text is mirrored only when a second display shows the hibernation view with isAdvPos
     * set.
     */
    private void showVerifyEmail(String s) {
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                && windowPresenter.getHibernationPresenter() != null
                && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().updateVerifyEmail(s);
        }
    }

    private void showVerifyPhone(String s) {
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                && windowPresenter.getHibernationPresenter() != null
                && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().updateVerifyPhone(s);
        }
    }

    private void smsCustomerReceipt() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            String message = getContext().getString(R.string.network_turn_off_sms);
            showDialog("Warning", message);
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Sms Customer Receipt");
        builder.setView(v);

        final TextView textView = (TextView) v.findViewById(R.id.textView1);
        textView.setText("Enter phone number:");

        final EditText userInput = (EditText) v.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("777-888-9999");

        if (!customerReceiptInfos.isEmpty()) {
            userInput.setText(formatMobilePhone(customerReceiptInfos.get(0).getCustomer().getPhone()));
            showVerifyPhone(formatMobilePhone(customerReceiptInfos.get(0).getCustomer().getPhone()));
        }

        userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Twelve characters fit ten digits and two dashes, as in the hint.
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
                // The watcher is detached while the phone is reformatted, so edits made by
                // reformatting don't run this callback again.
                userInput.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(userInput, s);
                }
                userInput.addTextChangedListener(this);
                showVerifyPhone(s.toString());
            }
        });
        final TextView textViewErrorMessage = (TextView) v.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        builder.setIcon(android.R.drawable.ic_menu_call).setCancelable(false)
                .setPositiveButton("Send", (dialog, id) -> {

                })
                .setNegativeButton("Cancel", (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                    WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                    if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()
                            && windowPresenter.getHibernationPresenter() != null
                            && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                });

        AlertDialog dialog = builder.create();

        if (userInput.getText().length() > 0) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        dialog.setOnDismissListener(dialog1 -> sync.set(false));
        dialog.show();

        SMSClickListener listener = new SMSClickListener(userInput, textViewErrorMessage, dialog);
        listener.setFragmentPayment(this);
        // The positive button is replaced after show() for the same reason as in the email dialog,
        // so a failed check keeps the dialog open.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(listener);

    }

    /**
     * Add new promotion
     */
    private void addPromotion(CustomerReceiptInfo customerReceiptInfo, Promotion promotion) {
        Double promotionAmount = customerReceiptInfo.getSubTotal() * promotion.getPercentage() / 100;
        // A percentage below 0.0001 counts as a fixed-amount promotion, capped at the promotable
        // amount. Example: promo 15, promotable 10 gives 10. Otherwise 25% of a subtotal of 80
        // gives 20.
        if (promotion.getPercentage() < 0.0001) {
            if (promotion.getPromoAmount() < customerReceiptInfo.getPromotable()) {
                promotionAmount = promotion.getPromoAmount();
            } else {
                promotionAmount = customerReceiptInfo.getPromotable();
            }
        }

        Payment payment = new Payment();
        payment.setType(PaymentType.USEPROMO);
        payment.setPercent(promotion.getPercentage());
        payment.setTotal(promotionAmount);
        payment.setCustomerId(customerReceiptInfo.getCustomer().getId());
        payment.setPromotionCode(promotion.getCode());
        payment.setPromotionId(promotion.getId());
        payment.setStatus(PaymentStatus.PENDING);
        payments.add(payment);
        customerReceiptInfo.setPromotion(customerReceiptInfo.getPromotion() + promotionAmount);
        customerReceiptInfo.getPromotions().add(promotion);
        for (Service service : customerReceiptInfo.getServices()) {
            service.setPromotionType(promotion.getType().toString());
            service.setPromotionExpensePercent(promotion.getTechExpense());
            // The promotion is split across services by sale price. A zero subtotal gives 0 and so
            // avoids division by zero. Example: sale 30 of subtotal 80 with promo 20 gives 7.5.
            Double servicePromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : service.getSalePrice() * promotionAmount / customerReceiptInfo.getSubTotal();
            service.setPromotion(servicePromotion);
            // Promo expense is that share times the tech expense percent. 7.5 at 10% gives 0.75.
            Double promoExpense = service.getPromotion() * service.getPromotionExpensePercent() / 100;
            service.setPromoExpense(promoExpense);
        }
        // calculate tech promotion
        setPromoExpenseForTechs(customerReceiptInfo, promotion, true);
        renderCustomerReceipts();
        renderTechReceipts();
    }

    private void setPromoExpenseForTechs(CustomerReceiptInfo customerReceiptInfo, Promotion promotion, boolean isAdd) {
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            Double techAmount = customerReceiptInfo.getTechAmountMap().get(techReceiptInfo.getTech().getId());
            // Techs with no amount for this customer keep their totals unchanged.
            if (techAmount == null) {
                continue;
            }
            // This uses the customer's total promotion, which addPromotion has already raised, not
            // just this promotion's amount. Example: total promo 20, subtotal 100, tech amount 40
            // gives techPromotion 8. At 10% tech expense that is 0.8.
            Double promoAmount = customerReceiptInfo.getPromotion();
            Double techPromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : techAmount * promoAmount / customerReceiptInfo.getSubTotal();

            double techPromoExpense = promotion.getTechExpense() / 100 * techPromotion;
            PromotionTechExpense promotionTechExpense = new PromotionTechExpense();
            promotionTechExpense.setPromotion(promotion);
            promotionTechExpense.setTechPromo(techPromotion);
            promotionTechExpense.setTechPromoExpense(techPromoExpense);

            if (isAdd) {
                Log.d("FragmentPayment", String.format("add PromoExpense: %s ( %s )", techPromotion, techPromoExpense));
                techReceiptInfo.setPromotion(techReceiptInfo.getPromotion() + techPromotion);
                techReceiptInfo.setPromoExpense(techReceiptInfo.getPromoExpense() + techPromoExpense);
                techReceiptInfo.getPromotionTechExpenses().add(promotionTechExpense);
            } else {
                Log.d("FragmentPayment", String.format("remove PromoExpense: %s ( %s )", techPromotion, techPromoExpense));
                techReceiptInfo.setPromotion(techReceiptInfo.getPromotion() - techPromotion);
                techReceiptInfo.setPromoExpense(techReceiptInfo.getPromoExpense() - techPromoExpense);
                // Removal builds a new PromotionTechExpense with the same values and passes it to
                // removePromotions.
                techReceiptInfo.removePromotions(promotionTechExpense);
            }
        }
    }

    private void clearPaymentWithType(PaymentType paymentType) {
        for (Payment payment : payments) {
            if (payment.getType() == paymentType) {
                // The loop must break right after remove(). Going on with the for-each after
                // changing the list would throw ConcurrentModificationException. Only the first
                // matching payment is removed.
                payments.remove(payment);
                break;
            }
        }
    }

    private void clearPaymentWithTypeAndChecking(PaymentType paymentType, String checkingNumber) {
        for (Payment payment : payments) {
            // The checking number of every payment of this type is read. A payment of the type
            // with a null checking number would throw here.
            if (payment.getType() == paymentType && payment.getCheckingNumber().equalsIgnoreCase(checkingNumber)) {
                payments.remove(payment);
                break;
            }
        }
    }

    public void clearPaymentForPromotion(Long customerId) {
        for (Payment payment : payments) {
            // A null customerId matches only promotion payments whose customer id is also null.
            // Only the first match is removed.
            if (customerId == null) {
                if (payment.getCustomerId() == null
                        && payment.getType() == PaymentType.USEPROMO) {
                    payments.remove(payment);
                    break;
                }
            } else {
                if (payment.getCustomerId() != null
                        && payment.getCustomerId().longValue() == customerId.longValue()
                        && payment.getType() == PaymentType.USEPROMO) {
                    payments.remove(payment);
                    break;
                }
            }
        }
    }

    private void clearPaymentForDiscount(Long customerId) {
        for (Payment payment : payments) {
            if (customerId == null) {
                if (payment.getCustomerId() == null
                        && payment.getType() == PaymentType.DISCOUNT) {
                    payments.remove(payment);
                    break;
                }
            } else {
                if (payment.getCustomerId() != null
                        && payment.getCustomerId().longValue() == customerId.longValue()
                        && payment.getType() == PaymentType.DISCOUNT) {
                    payments.remove(payment);
                    break;
                }
            }
        }

    }

    private void redeemPoint() {
        // getAndSet claims the flag in one step, so a second tap returns at once. Every return
        // below must clear it again.
        if (sync.getAndSet(true)) {
            return;
        }

        Customer customer = customerReceiptInfos.get(customerIndex).getCustomer();
        CustomerReceiptInfo customerReceiptInfo = customerReceiptInfos.get(customerIndex);

        double enterValue = NumberUtil.parseDouble(editRedeemValue.getText().toString());
        // An empty or zero entry does nothing.
        if (enterValue == 0) {
            sync.set(false);
            return;
        }
        int totalPoint = customer.getTotalPointEarnedAll() - customer.getTotalPointRedeemed();
        double totalMoney = customer.getTotalMoneyEarnedAll() - customer.getTotalMoneyRedeemed();
        // A redemption above the customer's unredeemed money is refused. A customer with zero
        // money left can therefore redeem nothing, and the divisions below are never by zero.
        if (enterValue > totalMoney) {
            showMessage("Invalid redeem Value!");
            sync.set(false);
            return;
        }
        summaryReceiptInfo.setRedeemedAmt(summaryReceiptInfo.getRedeemedAmt() + enterValue);
        // Points follow the money share, truncated by the int cast. Example: 500 points worth 50,
        // redeeming 10 gives 100 points. The same figure goes to the summary, the customer, the
        // receipt, the payment and the log.
        summaryReceiptInfo.setRedeemedPoint(summaryReceiptInfo.getRedeemedPoint() + (int) (totalPoint * enterValue / totalMoney));

        customer.setTotalPointRedeemed(customer.getTotalPointRedeemed() + (int) (totalPoint * enterValue / totalMoney));
        customer.setTotalMoneyRedeemed(customer.getTotalMoneyRedeemed() + enterValue);

        customerReceiptInfo.setRedeemedAmt(customerReceiptInfo.getRedeemedAmt() + enterValue);
        customerReceiptInfo.setRedeemedPoint(customerReceiptInfo.getRedeemedPoint() + (int) (totalPoint * enterValue / totalMoney));

        renderCustomerReceipts();
        // Rewards expense is only spread when the setting taken at construction is positive.
        if (pointExpense > 0.0d) {
            updatePointExpense(customerReceiptInfo, enterValue);
        }

        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        payment.setType(PaymentType.POINT);
        payment.setTotal(1d * enterValue);
        payment.setRedeemedPoint((int) (totalPoint * enterValue / totalMoney));
        payment.setCustomerId(customer.getId());
        payments.add(payment);
        editRedeemValue.getText().clear();
        addEventLogs(String.format("REDEEM POINT(%s): $%s\n", (int) (totalPoint * enterValue / totalMoney),
                enterValue));
        renderSummaryReceipt();
        getPromotionForCust(customerIndex);
        sync.set(false);
    }

    private void updatePointExpense(CustomerReceiptInfo customerReceiptInfo, double point) {
        for (Service service : customerReceiptInfo.getServices()) {
            // The redeemed value is spread over the services by sale price. A zero subtotal adds
            // 0.
            Double servicePromotion = customerReceiptInfo.getSubTotal() == 0 ? 0 : service.getSalePrice() * point / customerReceiptInfo.getSubTotal();
            service.setRewardsExpense(service.getRewardsExpense() + servicePromotion);
        }
        // apply the point expense to every tech
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // Every tech gets the same setting value, not a share of the redemption.
            techReceiptInfo.setPointExpenseTech(pointExpense);
        }
        renderTechReceipts();
    }

    private void applyPromotion() {
        if (currentPromotion != null) {
            if (editPromotionCode.getText().toString().trim().length() > 0) {
                // The sync flag guards against a double apply.
                if (!sync.get()) {
                    sync.set(true);
                    // A promotion can't be added once any payment has been taken.
                    if (summaryReceiptInfo.getTotalPayment() > 0.0) {
                        String message = "Please remove payment by pressing:\n- Remove Payment\n- Void Card Payment.";
                        showDialog("Verify Payment", message);
                        sync.set(false);
                        return;
                    }
                    Customer customer = customerReceiptInfos.get(customerIndex).getCustomer();
                    // A customer with an id above 20 can't use a promotion that is bound to a
                    // different customer.
                    if (customer.getId() != null && customer.getId() > 20 && !customer.getId().equals(currentPromotion.getCustomerId()) && currentPromotion.getCustomerId() != null) {
                        showMessage("Promotion CAN NOT apply for other customer!");
                        sync.set(false);
                        return;
                    }

                    // A customer-bound promotion moves the receipt onto the promotion's customer.
                    // An id below 20 is kept as naId before it is replaced, and the promotion is
                    // marked used.
                    if (currentPromotion.getCustomerId() != null) {
                        long customerIdOld = customer.getId();
                        if (customer.getId() != null && customer.getId() < 20) {
                            customer.setNaId(customer.getId());
                        }
                        customer.setId(currentPromotion.getCustomerId());
                        customer.setFirstName(currentPromotion.getCustomerName());
                        customer.setPosId(mDatabase.getStation().getPosId());
                        updateCustomer(customer, customerIdOld);
                        currentPromotion.setStatus(PromotionStatus.USED);
                    }
                    addPromotion(customerReceiptInfos.get(customerIndex), currentPromotion);
                    addEventLogs(String.format("PROMOTION: %s for customer %s\n", currentPromotion.getPromoDisplay(),
                            customer.getFirstName()));
                    getPromotionForCust(customerIndex);
                    // Gift cards are loaded in the background only for a customer not already in
                    // customerReceiptGiftcards. In that case sync stays set here and is not
                    // cleared in this method.
                    if (isExistCustomer(customer) == false) {
                        loadGiftCardBG(customer);
                    } else {
                        sync.set(false);
                    }

                }
            }
        } else {
            editPromotionCode.requestFocus();
        }

    }

    /**
     * This checks only customers whose gift cards were already loaded.
     */
    private boolean isExistCustomer(Customer customer) {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptGiftcards) {
            if (customer.getId().equals(customerReceiptInfo.getCustomer().getId())) {
                return true;
            }
        }
        return false;
    }

    private void loadGiftCardBG(Customer customer) {
        new LoadGiftCardForCustomer(this).execute(customer);
    }

    // update summary receipt
    private void updateSummaryReceipt() {
        // Totals are zeroed before they are summed again, so repeated calls don't count anything
        // twice.
        summaryReceiptInfo.setGrandTotal(0.0);
        summaryReceiptInfo.setPromotion(0.0);
        summaryReceiptInfo.setDiscountCust(0.0);
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            techReceiptInfo.setDiscountCust(Double.valueOf(0.0));
            techReceiptInfo.setDiscount(Double.valueOf(0.0));
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            summaryReceiptInfo.setGrandTotal(summaryReceiptInfo.getGrandTotal()
                    + customerReceiptInfo.getTotal());
            summaryReceiptInfo.setDiscountCust(summaryReceiptInfo.getDiscountCust() + customerReceiptInfo.getDiscount());
            summaryReceiptInfo.setPromotion(summaryReceiptInfo.getPromotion() + customerReceiptInfo.getPromotion());

            updateDiscountForTechsFromCust(customerReceiptInfo);

        }

        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // The receipt-level discount is shared by each tech's net amount after promotion and
            // customer discount. Example: net 40, discount 10, grand total 100 gives 4. A zero
            // grand total leaves the discount at the 0 set above.
            if (summaryReceiptInfo.getGrandTotal() > 0) {
                techReceiptInfo.setDiscount((techReceiptInfo.getSubTotal() - techReceiptInfo.getPromotion() - techReceiptInfo.getDiscountCust())
                        * summaryReceiptInfo.getDiscount()
                        / summaryReceiptInfo.getGrandTotal());
            }
            double discountExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
            // The general setting is only a default. A per-tech expense percent already set is
            // kept.
            if (techReceiptInfo.getDiscountExpenseTech() == null) {
                techReceiptInfo.setDiscountExpenseTech(discountExpense);
            }

            // Example: discount 4 plus customer discount 6 at 10% gives an expense of 1.
            techReceiptInfo.setDiscountExpense((techReceiptInfo.getDiscount() + techReceiptInfo.getDiscountCust()) * techReceiptInfo.getDiscountExpenseTech() / 100);
        }
        setRemainingTip();
        renderSummaryReceipt();
    }

    private void updateDiscountForTechsFromCust(CustomerReceiptInfo customerReceiptInfo) {
        double totalDiscountForTech = customerReceiptInfo.getDiscount();
        int index = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            Double techAmount = customerReceiptInfo.getTechAmountMap().get(techReceiptInfo.getTech().getId());
            if (techAmount == null) {
                continue;
            }
            // Every tech but the one at list position size - 1 gets a share in proportion to its
            // amount. That last one takes whatever discount is left, so the shares add up to the
            // customer discount exactly. Example: discount 10, subtotal 30, tech amounts 10 and 20
            // give 3.33 and 10 - 3.33 = 6.67. The index counts only techs that have an amount in
            // this customer's map.
            if (index < techReceiptInfoList.size() - 1) {
                double discountCustomerTech = customerReceiptInfo.getSubTotal() == 0 ? 0 : techAmount / customerReceiptInfo.getSubTotal()
                        * customerReceiptInfo.getDiscount();
                techReceiptInfo.setDiscountCust(techReceiptInfo.getDiscountCust() + discountCustomerTech);
                totalDiscountForTech -= discountCustomerTech;
            } else {
                techReceiptInfo.setDiscountCust(techReceiptInfo.getDiscountCust() + totalDiscountForTech);
            }
            index++;
        }
    }

    /**
     * Replaces this customer's discount: existing ones are cleared first, and a PENDING DISCOUNT
     * is added only for a positive amount, so zero just removes it. The discount entry controls
     * are hidden either way.
     */
    public void updateDiscountPayment(double discountAmount, double discountPercent, Long customerId) {
        clearPaymentForDiscount(customerId);
        if (discountAmount > 0.0) {
            Payment discountPayment = new Payment();
            discountPayment.setType(PaymentType.DISCOUNT);
            discountPayment.setPercent(discountPercent);
            discountPayment.setTotal(discountAmount);
            discountPayment.setStatus(PaymentStatus.PENDING);
            discountPayment.setCustomerId(customerId);
            payments.add(discountPayment);
        }

        renderCustomerReceipts();
        editDiscount.setVisibility(View.GONE);
        btnApplyDiscount.setVisibility(View.GONE);
        btnSwitchDiscount.setVisibility(View.GONE);
        textDiscountSum.setVisibility(View.VISIBLE);
    }


    private void addPayment() {
        if (paymentType.isEmpty())
            return;
        double amount = NumberUtil.parseDouble(editPaymentAmount.getText().toString());

        if (amount == 0) {
            showDialog("Invalid Amount", "Amount must be greater than 0");
            editPaymentAmount.requestFocus();
            return;
        }

        Payment payment = new Payment();

        payment.setStatus(PaymentStatus.PENDING);

        switch (paymentType) {
            case "CASH":
                payment.setType(PaymentType.CASH);
                payment.setTotal(amount);

                summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + amount);

                // The first cash payment made before any tip is entered fixes the tip at 0 and
                // stops waiting on the customer.
                if (!summaryReceiptInfo.isEnterTip()) {
                    summaryReceiptInfo.setEnterTip(true);
                    summaryReceiptInfo.setTip(0.0);
                    isWaitCustomer = false;
                }

                // Settings are re-read on every cash payment, so a change to the rebate setting
                // applies without reopening the screen.
                generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                if (generalSetting.getEnableCashRebate()) {
                    // The rebate base is the smallest of non-card payments, total due, and balance
                    // due plus non-card payments. E.g. non-card 60, due 100, balance due 40 gives
                    // min(60, 100, 100) = 60; at a rate of 3 the rebate is 1.80.
                    double amountCashRebate = Math.min(
                            Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue()),
                            (summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments()));

                    amountCashRebate = (amountCashRebate * generalSetting.getCashRebateRate()) / 100.0;
                    summaryReceiptInfo.setCashRebate(amountCashRebate);

                }

                break;
            case "CREDIT":
                // When existedDataCap() is true, no card payment is recorded and the entry fields
                // keep their text.
                if (existedDataCap()) {
                    return;
                }
                // Card payments need at least four characters in the checking number; checks need
                // only three.
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CREDIT);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + amount);
                break;
            case "DEBIT":
                if (existedDataCap()) {
                    return;
                }
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }

                payment.setType(PaymentType.DEBIT);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + amount);
                break;
            case "CHECK":
                if (editCheckingNumber.getText().toString().length() < 3) {
                    showDialog("Warning", "Please enter ck number!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CHECK);
                payment.setTotal(amount);
                payment.setCheckingNumber(editCheckingNumber.getText().toString());

                textCheckName.setText(String.format("Check (%s)", payment.getCheckingNumber()));

                summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + amount);

                break;

            case "GIFTCARD":

                if (this.currentGiftcard == null) {
                    showDialog("Invalid Giftcard", "Please enter VALID giftcard code!");
                    editGiftCardCode.requestFocus();
                    return;
                }
                ///compare remaining in currentgiftcard
                if (Math.round(amount * 100) > Math.round(currentGiftcard.getRemainingAmount() * 100)) {
                    showDialog("Invalid Amount", "Amount must be EQUAL or LESS than Gift Card Balance.");
                    editPaymentAmount.requestFocus();
                    return;
                }
                //Compare pay amount and remaining balance (total due plus tip minus payments)
                double balanceAmount = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                if (Math.round(amount * 100) > Math.round(balanceAmount * 100)) {
                    editPaymentAmount.requestFocus();
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(10, 10, 10, 10);

                    TextView textView = new TextView(getContext());
                    textView.setText("GC Amount must be EQUAL or LESS than");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setPadding(5, 5, 5, 5);
                    textView.setTextColor(Color.WHITE);
                    layout.addView(textView);

                    textView = new TextView(getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setText(String.format("$%s",FormatUtils.df2.format(balanceAmount)));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    textView.setPadding(5, 5, 5, 5);
                    layout.addView(textView);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Invalid Amount");

                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setView(layout);
                    alertDialog.setNeutralButton("OK", null);

                    alertDialog.create().show();

                    return;
                }
                double remaining = currentGiftcard.getRemainingAmount() - amount;
                // Keeps the card remainder at cents, e.g. 20.10 - 5.03 may come out as 15.069999…
                // and is stored as 15.07.
                remaining = Math.round(remaining * 100) / 100.0;

                payment.setType(PaymentType.USEGIFTCARD);
                // For gift card payments the checking number field carries the card's remaining
                // balance as text.
                payment.setCheckingNumber(FormatUtils.df2.format(remaining));
                payment.setGiftCode(currentGiftcard.getCode());
                payment.setGiftcardId(currentGiftcard.getId());
                payment.setCustomerId(currentGiftcard.getRecipientId());
                currentGiftcard.setUsedAmount(currentGiftcard.getUsedAmount() + amount);
                currentGiftcard.setRemainingAmount(remaining);
                // The payment total is the card's cumulative used amount after this charge, e.g.
                // 10.00 used earlier on this card object plus 5.00 now records 15.00.
                payment.setTotal(currentGiftcard.getUsedAmount());

                // Once the card is fully spent it is cleared, so the next GIFTCARD attempt hits
                // the null check until a new code is entered.
                if (remaining > 0) {
                    currentGiftcard.setStatus(GiftCardStatus.PARTIALUSED);
                    textGiftcardBalance.setText(FormatUtils.df2max.format(remaining));
                } else {
                    currentGiftcard.setStatus(GiftCardStatus.USED);
                    textGiftcardBalance.setText("");
                    editGiftCardCode.setText("");
                    currentGiftcard = null;
                }

                summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() + amount);

                break;
            case "OTHER PAYMENT":
                payment.setType(PaymentType.OTHER);
                payment.setTotal(amount);

                summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + amount);
                break;
        }

        payments.add(payment);

        // The log uses the typed text rather than the parsed amount, so it must be written before
        // the field is cleared below.
        addEventLogs((paymentType.equalsIgnoreCase("CASH") ? "CASH" : paymentType) + ": $ " + editPaymentAmount.getText().toString() + "\n");
        renderCustomerReceipts();
        renderSummaryReceipt();

        // Fields are cleared only after a payment is recorded; every early return leaves the entry
        // in place for correction.
        editPaymentAmount.getText().clear();
        editPaymentAmount.clearFocus();
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
    }

    /**
     * Reverts one customer's promotion. The first matching promotion goes back to ACTIVATED, the
     * first USEPROMO payment for that customer is dropped, and all per-service promotion figures
     * are zeroed.
     */
    public void removeCustomerPromotion(CustomerReceiptInfo custReceipt) {
        Long customerId = custReceipt.getCustomer().getId();
        for (Promotion pro : this.promotions) {
            if (pro.getCustomerId() != null && pro.getCustomerId().longValue() == customerId.longValue()) {
                pro.setStatus(PromotionStatus.ACTIVATED);
                break;
            }
        }
        for (Payment payment : this.payments) {
            if (payment.getType() == PaymentType.USEPROMO && payment.getCustomerId() != null && payment.getCustomerId().longValue() == customerId.longValue()) {
                // The break right after remove ends the for-each before its iterator is used
                // again, which avoids ConcurrentModificationException.
                this.payments.remove(payment);
                break;
            }
        }

        // Tech promo expenses must be reversed before the receipt's promotion list is cleared
        // below, or there would be nothing left to iterate.
        for (Promotion pro : custReceipt.getPromotions()) {
            setPromoExpenseForTechs(custReceipt, pro, false);
        }

        for (Service ser : custReceipt.getServices()) {
            ser.setPromotionType("");
            ser.setPromotionExpensePercent(0.0);
            ser.setPromotion(0.0);
            ser.setPromoExpense(0.0);
        }
        custReceipt.setPromotion(0.0);
        custReceipt.getPromotions().clear();

        addEventLogs("REMOVE PROMOTION for customer " + custReceipt.getCustomer().getFirstName() + "\n");
        // A customer carrying a naId is switched back to the placeholder identity "NA<naId>".
        if (custReceipt.getCustomer().getNaId() != null) {
            custReceipt.getCustomer().setId(custReceipt.getCustomer().getNaId());
            custReceipt.getCustomer().setFirstName("NA" + custReceipt.getCustomer().getNaId());
            currentCustName.setText(custReceipt.getCustomer().getFirstName());
        }

        getPromotionForCust(customerIndex);
        renderCustomerReceipts();
        renderTechReceipts();
    }

    /**
     * An index past the end wraps to 0. With no customers the method returns and customerIndex is
     * left unchanged.
     */
    public void getPromotionForCust(int index) {

        if(customers.isEmpty()) {
            return;
        }
        customerIndex = index;
        if (customerIndex >= customers.size()) {
            customerIndex = 0;
        }

        // This relies on customerReceiptInfos being indexed in step with customers.
        renderStarRating(customerReceiptInfos.get(customerIndex));

        Customer cust = customers.get(customerIndex);
        this.currentPromotion = cust.getPromotion();
        this.currentCustName.setText(cust.getFirstName());
        if (this.currentPromotion != null && this.currentPromotion.getStatus() == PromotionStatus.ACTIVATED) {
            this.textPromoPercent.setText(this.currentPromotion.getPromoDisplay());
            this.editPromotionCode.setText(FormatUtils.formatCode(this.currentPromotion.getCode()));
            this.promotionCustText.setText(this.currentPromotion.getCustomerName());
        } else {
            this.textPromoPercent.setText("");
            this.editPromotionCode.setText("");
            this.promotionCustText.setText("");
        }

        // reward points are shown only for real customers with a known phone number
        if(cust.getId() > 20L && cust.getPhone() != null && !cust.getPhone().toUpperCase().contains("XXX")) {
            String rewardFrom = "Point: ";
            // Balances are lifetime earned minus redeemed, e.g. 150 points earned and 40 redeemed
            // shows 110.
            int point = cust.getTotalPointEarnedAll() - cust.getTotalPointRedeemed();
            double value = cust.getTotalMoneyEarnedAll() - cust.getTotalMoneyRedeemed();

            txtCurrentPoint.setText(rewardFrom + FormatUtils.df0.format(point));
            String rewardTo = "Value: ";
            txtMaxRedeem.setText(rewardTo + FormatUtils.dfCurrency.format(value));
        }
        else
        {
            txtCurrentPoint.setText("");
            txtMaxRedeem.setText("");
        }

    }

    public void renderStarRating(CustomerReceiptInfo custRep)
    {
        // The star container uses INVISIBLE rather than GONE, so it keeps its layout space when
        // there is no rating.
        if(custRep.getCustomerRating() != null) {
            lblNumberStar.setText(FormatUtils.df0.format(custRep.getCustomerRating().intValue()));
            ((View)lblNumberStar.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)lblNumberStar.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * textEventLogs must sit directly inside a ScrollView or the cast fails. It scrolls to the
     * bottom so the newest entry stays visible.
     */
    public void addEventLogs(String log)
    {
        TextView text = textEventLogs;
        text.append(log);
        final ScrollView scrollView = ((ScrollView)text.getParent());
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    // Builds the completed bill (card tip adjust, gift card data, tech and customer bills,
    // reward points, payments) and saves it online, or offline when that is not possible.
    private Bill completeTransaction(String tipPayment) {

        // An adjust that is declined or only partly approved returns this Bill with nothing set,
        // and eventLog holds the reason.
        Bill bill = new Bill();
        // Cleared so the log reflects only this call.
        eventLog = "";
        // The adjust runs only when a card was charged and a tip change is pending. Other gateway
        // types skip the adjust and still build the bill.
        if (existedDataCap() && summaryReceiptInfo.getCreditCard() > 0f && tipAdjusted != 0f) {

            if (mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP) ||  mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                // do adjust
                double oldCreditCard = getSaleOrAdjustFromForMulticards().getAuthorize();
                DataCapTransactionDTO transactionDto = adjustDataCap(tipAdjusted, tipPayment);
                // If the adjust is not Approved, tip and card fee are restored from the latest
                // sale or adjust record and tipAdjusted goes back to 0. The call returns before
                // any bill data is filled.
                if (!transactionDto.getCmdStatus().equals(CmdStatus.Approved.name())) {

                    summaryReceiptInfo.setTip(transactionDto.getGratuityFromBill());
                    DataCapTransactionDTO saleOrAdjustTransactionDTO = getSaleOrAdjustFromForMulticards();
                    if (saleOrAdjustTransactionDTO != null) {
                        summaryReceiptInfo.setCardPaymentFee(saleOrAdjustTransactionDTO.getFeePurchase() + saleOrAdjustTransactionDTO.getFeeTip());
                    }

                    tipAdjusted = 0;
                    this.eventLog = "ADJUST is error, Status = " + transactionDto.getCmdStatus() + "\n";
                    return bill;
                }

                double adjustTotalAmount = FormatUtils.round((transactionDto.getPurchase() + transactionDto.getFeePurchase() + transactionDto.getGratuity() + transactionDto.getFeeTip()), 2);
                // Comparing whole cents keeps double rounding from sending a fully approved adjust
                // down the partial path. With purchase 40.00, fee 1.20, gratuity 10.00 and tip fee
                // 0.80, the total is 52.00. An authorize of 52.00 gives 5200, which is not below
                // 5200, so the full branch runs. An authorize of 50.00 gives 5000, so it is
                // partial.
                if (Math.round(transactionDto.getAuthorize() * 100) < Math.round(adjustTotalAmount * 100)) {
                    tipAdjusted = 0;
                    double tip;
                    // The card fee is recomputed on the approved total only when the fee is not
                    // waived and both the card fee and the adjust-tip fee settings are on.
                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee() && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyAdjustTipFee()) {

                        double feeFromTotalAmount = transactionDto.getFeeFromTotalAmt(transactionDto.getAuthorize());
                        this.summaryReceiptInfo.setCardPaymentFee(FormatUtils.round(feeFromTotalAmount, 2));
                        double diffFee = feeFromTotalAmount - transactionDto.getFeePurchase() - transactionDto.getFeeTip();
                        // The tip is the approved amount beyond the earlier authorization, minus
                        // the extra fee the larger total carries, plus the tip already on the
                        // bill. With an old amount of 41.20, an authorize of 50.00, a diffFee of
                        // 0.30 and a bill tip of 0, the tip is 8.50.
                        tip = transactionDto.getAuthorize() - oldCreditCard - diffFee + transactionDto.getGratuityFromBill();
                    } else {
                        tip = transactionDto.getAuthorize() - oldCreditCard + transactionDto.getGratuityFromBill();
                    }
                    transactionDto.setGratuityFromBill(FormatUtils.round(tip, 2));
                    transactionDto.setTerminalID(mDatabase.getStation().getTerminalId());
                    transactionDto.setMerchantID(mDatabase.getStation().getMerchantID());

                    summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDto.getAuthorize(), 2));
                    // The partly approved transaction is still recorded among the card elements
                    // before returning.
                    addElementForMulticards(transactionDto);
                    summaryReceiptInfo.setCreditCard(transactionDto.getAuthorize());
                    this.eventLog = "Insufficient Fund. Total Approval Amount: $" + FormatUtils.round(transactionDto.getAuthorize(), 2) + " / $" + FormatUtils.round(adjustTotalAmount, 2) + "\n";
                    return bill;
                } else {
                    transactionDto.setTerminalID(mDatabase.getStation().getTerminalId());
                    transactionDto.setMerchantID(mDatabase.getStation().getMerchantID());
                    addElementForMulticards(transactionDto);
                    summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDto.getAuthorize(), 2));
                    this.eventLog = "Adjust payment with tip $:" + transactionDto.getGratuity() + "\n";
                    // The log line above uses the host's gratuity; after that, the transaction's
                    // bill tip is set to the summary tip.
                    transactionDto.setGratuityFromBill(summaryReceiptInfo.getTip());
                    summaryReceiptInfo.setCardPaymentFee(transactionDto.getFeePurchase() + transactionDto.getFeeTip());
                }

            }
        }

        if (giftCardPaymentTransaction != null && sumGiftCardReceiptInfo != null) {
            giftCardPaymentTransaction.setCreatedDate(new Date());
            giftCardPaymentTransaction.setPosId(mDatabase.getStation().getPosId());
            bill.setGcSales(summaryReceiptInfo.getGiftcardSales());
            GiftcardBillDTO giftcardBillDTO = new GiftcardBillDTO();
            giftcardBillDTO.setPosId(mDatabase.getStation().getPosId());
            giftcardBillDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            String gcBillNo = "";
            // When online, the server's gift card bill number is tried first. An empty result,
            // including when offline, falls back to the local sequence.
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                gcBillNo = mDatabase.getPromotionModel().generateGiftCardBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex());
            }
            giftcardBillDTO.setGiftcardBillNo("".equals(gcBillNo) ? mDatabase.getBillSequenceModel().generateGiftcardBillForPos(mDatabase.getStation().getSuffixIndex()) : gcBillNo);
            giftcardBillDTO.setTotalDue(summaryReceiptInfo.getGiftcardSales());
            giftcardBillDTO.setPayment(summaryReceiptInfo.getGiftcardSales());
            Customer customer = giftCardPaymentTransaction.getBuyer();
            double purchase = customer.getGiftCardPurchase();
            double bonus = customer.getGiftCardBonus();
            double balance = customer.getGiftCardBalance();
            double discount = customer.getGiftCardDiscount();
            giftcardBillDTO.setPurchaseAmount(purchase);
            giftcardBillDTO.setBonusAmount(bonus);
            giftcardBillDTO.setBalance(balance);
            giftcardBillDTO.setDiscountAmount(discount);
            giftCardPaymentTransaction.setGiftcardBillDTO(giftcardBillDTO);
            // Dashes are stripped from code, MSR id and phone. Null or empty values are left as
            // they are.
            for (GiftCard giftCard : giftCardPaymentTransaction.getListRecipients()) {
                if (!TextUtils.isEmpty(giftCard.getCode())) {
                    giftCard.setCode(giftCard.getCode().replaceAll("-", ""));
                }
                if (!TextUtils.isEmpty(giftCard.getMsrId())) {
                    giftCard.setMsrId(giftCard.getMsrId().replaceAll("-", ""));
                }
                if (!TextUtils.isEmpty(giftCard.getRecipientPhone())) {
                    giftCard.setRecipientPhone(giftCard.getRecipientPhone().replaceAll("-", ""));
                }
            }
            bill.setGiftCardPayment(giftCardPaymentTransaction);
        }

        bill.setBillNo(summaryReceiptInfo.getReceiptNo());
        bill.setCash(summaryReceiptInfo.getCash());
        bill.setCashRebate(summaryReceiptInfo.getCashRebate());
        bill.setCheckAmount(summaryReceiptInfo.getCheck());
        bill.setTotalDue(summaryReceiptInfo.getTotalDue());
        bill.setCreditCard(summaryReceiptInfo.getCreditCard());
        bill.setDebitCard(summaryReceiptInfo.getDebitCard());
        bill.setGiftCard(summaryReceiptInfo.getGiftCard());
        bill.setOtherPayment(summaryReceiptInfo.getOtherPayment());
        bill.setOtherPayment1(summaryReceiptInfo.getOtherPayment1());
        bill.setOtherPayment2(summaryReceiptInfo.getOtherPayment2());
        bill.setOtherPayment3(summaryReceiptInfo.getOtherPayment3());
        bill.setOtherPayment4(summaryReceiptInfo.getOtherPayment4());
        bill.setOtherPayment5(summaryReceiptInfo.getOtherPayment5());
        bill.setPosId(mDatabase.getStation().getPosId());
        bill.setSuffixIndex(mDatabase.getStation().getSuffixIndex());

        bill.setStatus(BillStatus.DONE);
        bill.setTip(summaryReceiptInfo.getTip());
        bill.setDiscount(summaryReceiptInfo.getDiscount());
        bill.setDiscountCust(summaryReceiptInfo.getDiscountCust());
        bill.setPromotion(summaryReceiptInfo.getPromotion());
        bill.setExtraCharge(summaryReceiptInfo.getExtraCharge());
        bill.setServiceFeeRate(summaryReceiptInfo.getServiceFeeRate());
        bill.setExtraChargeTaxRate(summaryReceiptInfo.getExtraChargeTaxRate());
        bill.setCardPaymentFeeRate(summaryReceiptInfo.getCardPaymentFeeRate());
        bill.setServiceFee(summaryReceiptInfo.getServiceFee());
        bill.setExtraChargeTax(summaryReceiptInfo.getExtraChargeTax());
        bill.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee());
        bill.setConvenientFee(summaryReceiptInfo.getConvenientFee());
        bill.setCd(summaryReceiptInfo.getCd());
        bill.setWaive(summaryReceiptInfo.waiveCd);
        bill.setCashBack(summaryReceiptInfo.getCashBack());
        bill.setRedeemedPoint(summaryReceiptInfo.getRedeemedPoint());
        bill.setRedeemedAmt(summaryReceiptInfo.getRedeemedAmt());
        bill.setSubTotal(summaryReceiptInfo.getSubTotal());
        bill.setGrandTotal(summaryReceiptInfo.getGrandTotal());
        bill.setTotalPayment(summaryReceiptInfo.getTotalPayment());
        bill.setCreatedDate(new Date());
        bill.setDate(summaryReceiptInfo.getDate());
        bill.setChange(summaryReceiptInfo.getChange());
        // Ids are cleared and a creation time is stamped before the details are attached to the
        // bill.
        for (ExtraChargeDetail extraChargeDetail : extraChargeDetails) {
            extraChargeDetail.setId(null);
            extraChargeDetail.setCreatedDate(new Date());
        }
        bill.setExtraChargeDetails(extraChargeDetails);

        // These are today's TURN and WI orders from the local store. Every order whose customer is
        // on this receipt is marked COMPLETED with this bill number and that customer's techs,
        // then tracked on the bill. One customer can complete several orders.
        List<Order> listOrder = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        listOrder.addAll(mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date())));
        for (Order orderTurn : listOrder) {
            for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
                if (Objects.equals(orderTurn.getCustomer().getId(), customerReceiptInfo.getCustomer().getId())) {
                    orderTurn.setStatus(OrderStatus.COMPLETED);
                    orderTurn.setBillNo(bill.getBillNo());
                    orderTurn.setTechIds(new ArrayList<>(customerReceiptInfo.getTechAmountMap().keySet()));
                    bill.getTurnTrackers().add(orderTurn);
                }
            }
        }

        List<TechBill> pTechBills = new ArrayList<>();
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            TechBill techBill = new TechBill();
            techBill.setTech(techReceiptInfo.getTech());
            techBill.setTotal(techReceiptInfo.getTotal());
            techBill.setSubTotal(techReceiptInfo.getSubTotal());
            techBill.setAmountDisAcrylic(techReceiptInfo.getAmountDisAcrylic());
            techBill.setTip(techReceiptInfo.getTip());
            techBill.setCashAmount(techReceiptInfo.getCashAmount());
            techBill.setMainTech(techReceiptInfo.isMainTech());
            if (techReceiptInfo.getTech().getTipReduction() != null) {
                // Tip reduction is a percent of the tech's tip. A tip of 20 with a reduction of 10
                // gives 2.0, and a null reduction gives 0.
                techBill.setTipReduction((techReceiptInfo.getTip() * techReceiptInfo.getTech().getTipReduction()) / 100f);
            } else {
                techBill.setTipReduction(0.0);
            }
            techBill.setTipCheckPayoutRatio(techReceiptInfo.getTech().getTipCheckPayoutRatio());
            techBill.setCkCaRatio(techReceiptInfo.getTech().getCkCaRatio());
            techBill.setPayAtCounter(techReceiptInfo.getTech().isPayAtCounter());
            techBill.setDate(new Date());
            techBill.setCreatedDate(new Date());
            techBill.setEarning(techReceiptInfo.getEarning());
            techBill.setDeduction(techReceiptInfo.getDeduction());
            techBill.setPromoExpense(techReceiptInfo.getPromoExpense());
            techBill.setPromotionCaption(techReceiptInfo.getPromotionCaption());
            techBill.setRewardsExpense(techReceiptInfo.getRewardsExpense());
            techBill.setRewardsExpenseTech(techReceiptInfo.getRewardsExpenseTech());
            techBill.setPointExpenseTech(techReceiptInfo.getPointExpenseTech());
            techBill.setPromotion(techReceiptInfo.getPromotion());
            techBill.setDiscountCust(techReceiptInfo.getDiscountCust());
            // The bill discount is shared by each tech's net share of the grand total. With a
            // discount of 10, a grand total of 100, and a subtotal of 60 less promotion 5 and
            // customer discount 5, the share is 10 × 50 / 100 = 5. A zero grand total gives 0
            // instead of dividing by zero.
            techBill.setDiscount(bill.getGrandTotal() == 0 ? 0 : (bill.getDiscount() * (techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscountCust()) / bill.getGrandTotal()));
            techBill.setDiscountExpense(techReceiptInfo.getDiscountExpense());
            // Continuing that example with a tip of 8: 60 − 5 − 5 − 5 + 8 = 53.
            techBill.setPayment(techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscount() - techBill.getDiscountCust() + techBill.getTip());
            // In manual monitor mode no turns are recorded, here and on bill details.
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                techBill.setNoOfTurn(0.0);
            } else {
                techBill.setNoOfTurn(techReceiptInfo.getNoOfTurn());
            }
            techBill.setNoOfGel(techReceiptInfo.getNoOfGel());
            techBill.setNoOfMani(techReceiptInfo.getNoOfMani());
            // Only the main tech counts appointments. Each APPT tracker listing this tech adds one
            // to the tech's total and to this bill. With random-as-walk-in enabled, appointments
            // with a RANDOM tech or a random selection are not counted.
            if (techReceiptInfo.isMainTech()) {
                for (Order orderAppt : bill.getTurnTrackers()) {
                    if (orderAppt.getType() == OrderType.APPT && orderAppt.containsTechId(techBill.getTech().getId())
                            && (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableRandomAsWi() ||
                            (!(orderAppt.getTech().getTechType() == Tech.TechType.RANDOM) && !orderAppt.getRandomSelected()))) {
                        techBill.getTech().setTotalAppt(techBill.getTech().getTotalAppt() + 1);
                        techBill.setNoOfAppt(techBill.getNoOfAppt() + 1);
                    }
                }
            }
            // Generated after the appointment counts above are set.
            techBill.setTechDaily(genTechDailyForTech(techBill));
            pTechBills.add(techBill);
        }

        List<BillDetail> billDetails = new ArrayList<>();
        for (PaymentElement paymentElement : paymentElements) {
            BillDetail billDetail = new BillDetail();
            billDetail.setBillId(bill.getId());
            billDetail.setMainTech(paymentElement.isMainTech());
            billDetail.setCustomerId(paymentElement.getCustomer().getId());
            billDetail.setTechId(paymentElement.getTech().getId());
            billDetail.setTechNick(paymentElement.getTech().getNickName());
            billDetail.setServiceId(paymentElement.getService().getId());
            billDetail.setServiceName(paymentElement.getService().getName());
            billDetail.setServicePrice(paymentElement.getService().getSalePrice());
            billDetail.setOriginalPrice(paymentElement.getService().getOriginalPrice());
            billDetail.setComboServiceId(paymentElement.getService().getComboServiceId());
            billDetail.setDeduction(paymentElement.getService().getDeduction());
            billDetail.setServiceDiscount(paymentElement.getService().getDiscount());
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                billDetail.setNumberOfTurn(0.0);
            } else {
                billDetail.setNumberOfTurn(paymentElement.getService().getNumberOfTurn());
            }

            billDetail.setDiscountAcrylic(paymentElement.getDiscountAcrylic());
            billDetail.setPromotionType(paymentElement.getService().getPromotionType());
            billDetail.setPromotionExpensePercent(paymentElement.getService().getPromotionExpensePercent());
            billDetail.setRewardsExpense(paymentElement.getService().getRewardsExpense());

            // Each detail goes into the flat list and into every tech bill with the same tech id.
            for (TechBill tb : pTechBills) {
                if (Objects.equals(tb.getTech().getId(), billDetail.getTechId())) {
                    tb.getDetails().add(billDetail);
                }
            }
            billDetails.add(billDetail);
        }
        bill.setBillDetails(billDetails);
        bill.setDiscountByServices(0.0);

        // promotion
        PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();
        boolean isPointGiven = promotionSpecial != null && promotionSpecial.getRewardPoint();
        List<CustomerBill> pCustomerBills = new ArrayList<>();
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            //check-in
            if (isPointGiven && customerReceiptInfo.getCustomer().getId() > 20 && ConfigUtil.NETWORK_STATUS_ONLINE) {
                List<Order> todayCheckIn = mDatabase.getOrderModel().getCheckinsForCustomer(DateUtil.getStartDate(new Date()), DateUtil.getEndDate(new Date()),
                        customerReceiptInfo.getCustomer().getId(), mDatabase.getStation().getPosId());
                if (todayCheckIn.isEmpty() && !bill.containsWI(customerReceiptInfo.getCustomer().getId())) {
                    Order checkInTracker = new Order();
                    checkInTracker.setPosId(bill.getPosId());
                    checkInTracker.setBillNo(bill.getBillNo());
                    Tech tech = mDatabase.getTechModel().getRandomTech();
                    checkInTracker.setTech(tech);
                    checkInTracker.setCustomer(customerReceiptInfo.getCustomer());
                    checkInTracker.setCreatedDate(new Date());
                    checkInTracker.setLastModifiedDate(new Date());
                    checkInTracker.setWiTime(bill.getDate());
                    checkInTracker.setOrderDate(bill.getDate());
                    checkInTracker.setDate(bill.getDate());
                    checkInTracker.setType(OrderType.WI);
                    checkInTracker.setStatus(OrderStatus.COMPLETED);
                    customerReceiptInfo.setCheckinPoint(promotionSpecial.getCheckinPoint());
                    bill.getTurnTrackers().add(checkInTracker);
                }
            }

            CustomerBill customerBill = new CustomerBill();
            customerBill.setRedeemedAmt(customerReceiptInfo.getRedeemedAmt());
            customerBill.setTechNickName(customerReceiptInfo.getTechNickName());
            customerBill.setCustomerRating(customerReceiptInfo.getCustomerRating());
            customerBill.setCustomer(customerReceiptInfo.getCustomer());
            customerBill.setTotal(customerReceiptInfo.getTotal());
            customerBill.setSubTotal(customerReceiptInfo.getSubTotal());
            customerBill.setTip(customerReceiptInfo.getTip());
            customerBill.setPromotion(customerReceiptInfo.getPromotion());
            customerBill.setDiscount(customerReceiptInfo.getDiscount());
            customerBill.setCreatedDate(new Date());
            customerBill.setDate(new Date());

            if (isPointGiven) {
                // Positive change is taken out of cash, so cash 50 with change 5 earns points on
                // 45.
                double cash = summaryReceiptInfo.getCash() - ((summaryReceiptInfo.getChange() >= 0 ? summaryReceiptInfo.getChange() : 0));
                double tempPoint = cash * promotionSpecial.getPointByBillRate() + (summaryReceiptInfo.getCreditCard() + summaryReceiptInfo.getDebitCard()) * promotionSpecial.getPointByCreditRate()
                        + summaryReceiptInfo.getCheck() * promotionSpecial.getPointByCheckRate() + summaryReceiptInfo.getGiftCard() * promotionSpecial.getPointByGiftcardRate()
                        + summaryReceiptInfo.getOtherPayment() * promotionSpecial.getPointDiffRate();
                // This is points per dollar of total due plus tip. For example, 60 points over 100
                // + 20 gives 0.5, so a customer total of 40 gives 20 points. A zero base gives a
                // rate of 0.
                double rate = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() == 0 ? 0 :
                        (tempPoint / (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                // A reward-all customer earns on the grand total less discount; others earn on
                // their own total.
                double x = customerReceiptInfo.isRewardAll() ? summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount() : customerReceiptInfo.getTotal();

                double dpoint = rate * x;

                // When reward-all applies to the bill, only customers flagged reward-all earn
                // points; the rest get 0.
                if (rewardAll()) {
                    if (!customerReceiptInfo.isRewardAll()) {
                        dpoint = 0f;
                    }
                }


                // Rounded up, so 20.1 becomes 21 points.
                dpoint = Math.ceil(dpoint);
                customerReceiptInfo.setPointEarned(dpoint);
                customerBill.setPointEarned((int) dpoint);
                // Money is toMoney × points / fromPoint. With 100 points worth 5, 21 points gives
                // 1.05. A fromPoint of 0 gives 0.
                customerBill.setMoneyEarned(mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint() == 0 ? 0 : (mDatabase.getPromotionModel().getPromotionSpecial().getToMoney() * customerBill.getPointEarned() / mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint()));
                customerBill.setColorCodeEntry(!TextUtils.isEmpty(customerReceiptInfo.getColorCodeEntry()) ? customerReceiptInfo.getColorCodeEntry() : "");

            }

            pCustomerBills.add(customerBill);
        }
        for (GiftCard giftCard : giftcards) {
            // Only used or partly used gift cards go on the bill.
            if (giftCard.getStatus() == GiftCardStatus.USED || giftCard.getStatus() == GiftCardStatus.PARTIALUSED) {
                bill.getGiftcards().add(giftCard);
            }
        }
        for (Promotion promotion : promotions) {
            // Only USED promotions go on the bill.
            if (promotion.getStatus() == PromotionStatus.USED) {
                bill.getPromotions().add(promotion);
            }
        }
        for (Payment payment : payments) {
            // Every payment is marked PAID and stamped with the current time.
            payment.setStatus(PaymentStatus.PAID);
            payment.setBillId(bill.getId());
            payment.setCreatedDate(new Date());
        }
        bill.setPayments(payments);
        // The argument holds comma-separated tablet bill numbers. A null or empty value leaves the
        // list unset.
        String bilNumberOnTablet = getArguments().getString("bilNumberOnTablet");
        if (!TextUtils.isEmpty(bilNumberOnTablet)) {
            List<String> bilNumberOnTablets = new ArrayList<>();
            bill.setBilNumberOnTablets(Arrays.asList(bilNumberOnTablet.split(",")));
        }

        // Offline, tech and customer bills are passed to saveBillOffline instead of being set on
        // the bill here.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            bill = saveBillOffline(bill, pTechBills, pCustomerBills);
            return bill;
        }
        bill.setTechBills(pTechBills);
        bill.setCustomerBills(pCustomerBills);
        mDatabase.getBillModel().setTokenInfo(mDatabase.getAuthTokenInfo());
        // A 0 result from the server falls back to saving offline. Otherwise the stored payment
        // request file is deleted.
        if (mDatabase.getBillModel().createFullBill(bill) == 0) {
            bill = saveBillOffline(bill, pTechBills, pCustomerBills);
        } else {
            SettingINI.deletePaymentRequestFromFile(getContext());
        }

        return bill;
    }
    public boolean rewardAll() {
        boolean isRewardAll = false;
        for (CustomerReceiptInfo info : customerReceiptInfos) {
            if (info.isRewardAll()) {
                isRewardAll = true;
                break;
            }
        }
        return isRewardAll;
    }
    public Integer getEstimateValue() {
        int value = 0;
        for (CustomerReceiptInfo info : customerReceiptInfos) {
            // customers with ids 0..20 earn no points
            if (info.getCustomer().getId() >= 0 && info.getCustomer().getId() <= 20) {
                continue;
            }
            // Each customer's points are rounded up on their own, so 2.1 and 3.2 sum to 7.
            value += Math.ceil(info.getPointEarned());
        }
        return value;
    }
    private Bill saveBillOffline(Bill bill, List<TechBill> techBills, List<CustomerBill> customerBills) {
        // Children are detached so the bill row is stored first. They are saved afterwards against
        // the stored bill, then reattached so the caller gets the full bill.
        bill.setTechBills(null);
        bill.setCustomerBills(null);
        bill = mDatabase.getBillModel().saveLocal(bill);

        for (TechBill techBill : techBills) {
            techBill.setBill(bill);
            mDatabase.getTechBillModel().saveLocal(techBill);
            // Marked unsynced so the next sync uploads them.
            mDatabase.getTechDailyModel().saveLocal(techBill.getTechDaily().setSync(false));
            mDatabase.getTechModel().updateTurnValuesOffline(techBill.getTech().setSync(false));
        }

        for (CustomerBill customerBill : customerBills) {
            customerBill.setBill(bill);
            mDatabase.getCustomerBillModel().saveLocal(customerBill);
        }
        for (BillDetail billDetail : bill.getBillDetails()) {
            billDetail.setBillId(bill.getId());
            mDatabase.getBillDetailModel().saveLocal(billDetail);
        }
        for (Payment payment : bill.getPayments()) {
            payment.setBillId(bill.getId());
            mDatabase.getPaymentModel().saveLocal(payment);
        }
        for (Order order : bill.getTurnTrackers()) {
            order.setSync(false);
            mDatabase.getOrderModel().updateOrderToLocal(order);
        }
        bill.setTechBills(techBills);
        bill.setCustomerBills(customerBills);
        // The pending payment request is cleared only after everything is stored locally.
        SettingINI.deletePaymentRequestFromFile(getContext());
        mDatabase.forceSync.set(true);
        return bill;
    }
    private boolean isUsedPromotion(CustomerReceiptInfo customerReceiptInfo, Promotion promotion) {
        boolean used = false;
        for (Promotion p : customerReceiptInfo.getPromotions()) {
            // Promotions are matched by id, not by object identity.
            if (p.getId().equals(promotion.getId())) {
                used = true;
                break;
            }
        }

        return used;
    }
    private TechDaily genTechDailyForTech(TechBill techBill) {
        Tech tech = techBill.getTech();
        Gson gson = new Gson();
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (generalSetting.getTurnByPriceRange()) {
            List<TurnValue> turnValues = null;

            if (generalSetting.getTurnValueData() != null) {
                turnValues = gson.fromJson(generalSetting.getTurnValueData(), new TypeToken<List<TurnValue>>(){}.getType());
            }

            // With no usable range data, a single range is built from the flat turn value, so
            // reaching it gives exactly one turn.
            if (turnValues == null || turnValues.isEmpty()) {
                turnValues = new ArrayList<>();
                TurnValue turnValue = new TurnValue();
                turnValue.setAmount(generalSetting.getTurnValue());
                turnValue.setId(1L);
                turnValues.add(turnValue);
            }

            // The amount counted toward turns is what was carried from earlier bills plus this
            // bill's acrylic-discount amount, or its subtotal when that amount is effectively zero
            // (0.0001 or less).
            double totalHasCommission = tech.getAmountForCurrentTurn() + (techBill.getAmountDisAcrylic() > 0.0001 ? techBill.getAmountDisAcrylic() : techBill.getSubTotal());
            int totalTurn = 0;
            double remainAmount = totalHasCommission;
            tech.setAmountForLastTurn(techBill.getSubTotal());

            // the highest reached price range decides the number of turns
            for (TurnValue tValue : turnValues) {
                // Amounts are compared in whole cents so that float error such as 29.999999 still
                // reaches a 30.00 range. The last matching entry wins, so this relies on the list
                // being in ascending amount order. For ranges 30 (id 1) and 60 (id 2), a total of
                // 75 gives 2 turns and 15 left over.
                if (Math.round(totalHasCommission * 100) >= Math.round(tValue.getAmount() * 100)) {
                    totalTurn = tValue.getId().intValue();
                    remainAmount = totalHasCommission - tValue.getAmount();
                }
            }
            // The remainder is always carried when carryRemainAmount is set. Otherwise it resets
            // to zero once a turn is earned. With no turn earned, remainAmount is still the whole
            // total, and it is kept only if carry0Turn is set.
            if (generalSetting.getCarryRemainAmount() != null && generalSetting.getCarryRemainAmount()) {
                tech.setAmountForCurrentTurn(remainAmount);
            } else {
                if (totalTurn > 0) {//has add turn.
                    tech.setAmountForCurrentTurn(0.0);
                } else {
                    if (generalSetting.getCarry0Turn() != null && generalSetting.getCarry0Turn()) {
                        tech.setAmountForCurrentTurn(remainAmount);
                    } else {
                        tech.setAmountForCurrentTurn(0.0);
                    }
                }
            }

            techBill.setNoOfTurn((double) totalTurn);
            // When 0-turn appointments are enabled, a bill with appointments records its turn
            // count but adds nothing to the tech's turn total.
            if (!generalSetting.getEnable0TurnAppt() || techBill.getNoOfAppt() == 0) {
                tech.setTurn(tech.getTurn() + totalTurn);
            }
        } else {
            if (!generalSetting.getEnable0TurnAppt() || techBill.getNoOfAppt() == 0) {
                tech.setTurn(tech.getTurn() + techBill.getNoOfTurn());
            }
            tech.setAmountForLastTurn(techBill.getSubTotal());
            tech.setAmountForCurrentTurn(0.0);
        }

        tech.setTotalPerDay(tech.getTotalPerDay() + techBill.getSubTotal());
        tech.setTipPerDay(tech.getTipPerDay() + techBill.getTip());
        tech.setTotalTrans(tech.getTotalTrans() + 1);
        tech.setTotalGel(tech.getTotalGel() + techBill.getNoOfGel());
        tech.setTotalMani(tech.getTotalMani() + techBill.getNoOfMani());
        tech.setTotalServices(tech.getTotalServices() + techBill.getDetails().size());

        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());

        // A null or zero id counts as no row for today, so a fresh record is started.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
            techDaily = new TechDaily();
            techDaily.setPosId(mDatabase.getStation().getPosId());
            techDaily.setTechId(tech.getId());
            techDaily.setDate(new Date());
        }

        techDaily.setTimeAvailable(tech.getTimeAvailable());
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setClockin(tech.getClockin());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());
        techDaily.setBusy(tech.getBusy());
        techDaily.setTotalAppt(tech.getTotalAppt());
        techDaily.setTotalTrans(tech.getTotalTrans());
        techDaily.setTotalServices(tech.getTotalServices());
        techDaily.setTotalGel(tech.getTotalGel());
        techDaily.setTotalMani(tech.getTotalMani());
        techDaily.setActive(tech.getActive());

        return techDaily;
    }
    private void printReceipt(boolean payLater, String orderId, Bill bill) {
        printReceipt("", payLater, orderId, null, bill);
        sync.set(false);
    }

    /**
     * Prints one copy of the bill, with the sections chosen by comparing printerTitle
     * case-insensitively with the copy string resources. isFinal selects the footer and signature
     * parts, and creditCard, when non-null, limits card details to that one transaction.
     */
    private void printReceipt(String posPrinter, boolean isFinal, String printerTitle, DataCapTransactionDTO creditCard, Bill billNeedPrint) {

        // Reinitializes only when the connection is down, before a session is requested.
        if (!PrinterFactory.checkConnection()) {
            PrinterFactory.initialize(getContext());
        }

        // The temporary copy requests the connection named "Temporary"; every other title uses the
        // default one. The session is chosen before the PAXE800 check, so it is replaced even on
        // that path.
        if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.temporary_copy))) {
            printerSession = PrinterFactory.getPrinterConnection("Temporary");
        } else {
            printerSession = PrinterFactory.getPrinterConnection();
        }

        // On PAXE800 stations the whole receipt is handed to PrinterPOSLinkUtil. This return
        // happens before the try, so none of the code below runs, including the final sync reset.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(this, printerTitle, creditCard, posPrinter
                    , isFinal, billNeedPrint);
            return;
        }
        try {
            // Read once per call for the section flags. Later lines read settings from the
            // database again.
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            // Decides whether the retailer copy prints at all. A bill with a credit card amount of
            // exactly 0.00 needs getRetailerNonCard(); one above 0.00 needs getRetailerCard(). A
            // negative credit card amount matches neither test, so that copy still prints.
            if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                    && generalSetting.getRetailerNonCard() == false && summaryReceiptInfo.getCreditCard() == 0.00) {
                return;
            } else if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                    && generalSetting.getRetailerCard() == false && summaryReceiptInfo.getCreditCard() > 0.00) {
                return;
            }

            // Connection is checked again after the session is obtained. If it is down, only a
            // message is shown.
            if (PrinterFactory.checkConnection()) {
                printerSession.write(PrinterUtils.initialize);

                // begin print header
                printerSession.write(PrinterUtils.center);
                // The same title rule gates the header here, the body at the next block and the
                // summary further down. Customer copies follow their own customer flag. Retailer
                // copies use the non-card flag when the credit card amount is 0.00 and the card
                // flag when it is above 0.00. Every other title always gets the section.
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerHeader() == true)
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerHeader() == true && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardHeader() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))) {
                    PrinterUtils.printHeaderReceipt(printerSession, generalSetting);
                    PrinterUtils.printDoubleDash(printerSession);
                }
                // The receipt number and date line always prints, whatever the header flags. The
                // date is taken from the displayed text.
                printerSession.write(PrinterUtils.toLine(String.format("#%s", FormatUtils.formatBillNo(summaryReceiptInfo.getReceiptNo())), this.receiptDate.getText().toString()));
                PrinterUtils.printDoubleDash(printerSession);
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerBody() == true && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardBody() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerBody() == true)) {

                    // begin body receipt
                    int i = 0;
                    for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
                        // Separators go between customers, not before the first.
                        if (i++ > 0) {
                            PrinterUtils.printSingleDash(printerSession);
                        }

                        String strTech = generateTechServices(customerReceiptInfo);

                        if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false) {
                            PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();

                            // The balance prints only when all of these hold: reward points are on
                            // and set to display, the customer id is above 20, the phone is
                            // present and does not contain "XXX" in any case, and a bill was
                            // passed in. Otherwise the name line falls through to the plain
                            // layouts.
                            if (promotionSpecial != null && promotionSpecial.getRewardPoint() == true && promotionSpecial.getDisplayRewardPoint()
                                    && customerReceiptInfo.getCustomer().getId() != null && customerReceiptInfo.getCustomer().getId() > 20L
                                    && customerReceiptInfo.getCustomer().getPhone() != null && customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX") == false
                                    && billNeedPrint != null) {
                                // The balance is points earned this bill rounded up, plus check-in
                                // points, plus the lifetime total, minus lifetime redeemed.
                                // Example: 12.3 earned, 1 check-in, 200 total, 50 redeemed gives
                                // 13 + 1 + 200 - 50 = 164.
                                int rewardPoint = (int) Math.ceil(customerReceiptInfo.getPointEarned()) + customerReceiptInfo.getCheckinPoint() + customerReceiptInfo.getCustomer().getTotalPointEarnedAll() - customerReceiptInfo.getCustomer().getTotalPointRedeemed();
                                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechOnCustomer()) {
                                    printerSession.write(PrinterUtils.toLine(customerReceiptInfo.getCustomer().getFirstName().toUpperCase() + String.format(" Pts Bal:%s", rewardPoint), strTech));
                                } else {
                                    PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), String.format("Pts Bal: %s", rewardPoint));
                                }
                            } else if (mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechOnCustomer()) {
                                PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), strTech);
                            } else {
                                PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), "");
                            }

                        } else {
                            PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), strTech);
                        }

                        PrinterUtils.printHalfDash(printerSession);

                        int itemIndex = 0;
                        for (Service service : customerReceiptInfo.getServices()) {
                            itemIndex++;
                            // Discounts at or below 0.0001 count as none. Discounted names are cut
                            // to 22 characters to leave room for the bracketed amount; the others
                            // get 30.
                            if (service.getDiscount() > 0.0001) {
                                printerSession.write(PrinterUtils.toLine(itemIndex + ". "
                                        + FormatUtils.cutLineWithMaxLength(service.getName(), 22) + String.format(" [-$%s]"
                                        , new Object[]{FormatUtils.df2max.format(service.getDiscount()), FormatUtils.df2max.format(service.getSalePrice())})
                                        , FormatUtils.df2.format(service.getSalePrice())));
                            } else {
                                printerSession.write(PrinterUtils.toLine(itemIndex + ". "
                                        + FormatUtils.cutLineWithMaxLength(service.getName(), 30), FormatUtils.df2.format(service.getSalePrice())));

                            }
                        }
                        PrinterUtils.printLeftRightDash(printerSession);
                        PrinterUtils.printBoldLine(printerSession, "SubTotal", FormatUtils.df2.format(customerReceiptInfo.getSubTotal()));
                        // A zero combined promotion and discount prints "0.00" without the
                        // percent.
                        if (customerReceiptInfo.getPromotion() + customerReceiptInfo.getDiscount() == 0) {
                            printerSession.write(PrinterUtils.toLine("  Promo/Disc", "0.00"));
                        } else {
                            printerSession.write(PrinterUtils.toLine("  Promo/Disc " + customerReceiptInfo.getPercent(), "-" + FormatUtils.df2.format(customerReceiptInfo.getPromotion() + customerReceiptInfo.getDiscount())));
                        }
                        PrinterUtils.printBoldLine(printerSession, "Total", FormatUtils.df2.format(customerReceiptInfo.getTotal()));

                    }
                    PrinterUtils.printDoubleDash(printerSession);
                }
                // end body receipt
                // begin summary receipt
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerSubtotal() && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardSubtotal() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerSubtotal() == true)) {
                    PrinterUtils.printBoldLine(printerSession, "Grand Total", FormatUtils.df2.format(summaryReceiptInfo.getGrandTotal()));
                    // The minus sign is added only for a positive discount.
                    printerSession.write(PrinterUtils.toLine("  Discount", (summaryReceiptInfo.getDiscount().doubleValue() > 0.00 ? "-" : "") + FormatUtils.df2.format(summaryReceiptInfo.getDiscount())));
                    if (summaryReceiptInfo.getExtraCharge() > 0.00) {
                        printerSession.write(PrinterUtils.toLine("  Product Sales", FormatUtils.df2.format(summaryReceiptInfo.getExtraCharge())));
                        for (ExtraChargeDetail extraChargeDetail : this.extraChargeDetails) {
                            printerSession.write(PrinterUtils.toLine(
                                    "    " + extraChargeDetail.getName()
                                    , "(" + FormatUtils.df2.format(extraChargeDetail.getPrice()) + ")"
                            ));
                        }
                    }
                    if (summaryReceiptInfo.getGiftcardSales() > 0.00) {
                        printerSession.write(PrinterUtils.toLine("  GiftCard Sales", FormatUtils.df2.format(summaryReceiptInfo.getGiftcardSales())));
                        // Assumes giftCardPaymentTransaction is set whenever gift card sales are
                        // positive. Example: refill 50, discount 5, bonus 10, remaining 20 prints
                        // "(45.00)" and "[$ 60.00/80.00]". Printers narrower than 33 columns split
                        // this across two lines.
                        for (GiftCard giftCard : this.giftCardPaymentTransaction.getListRecipients()) {
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(PrinterUtils.toLine(
                                        "    " + FormatUtils.formatCode(giftCard.getCode())
                                        , "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"
                                ));
                                printerSession.write(PrinterUtils.toLine(
                                        "     [$ " + FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())
                                        + "/" + FormatUtils.df2.format(
                                                giftCard.getRemainingAmount() + giftCard.getRefill() + giftCard.getBonus()
                                        )
                                                + "]"
                                        , ""

                                ));
                            } else {
                                printerSession.write(PrinterUtils.toLine(
                                        "    " + FormatUtils.formatCode(giftCard.getCode())
                                                + " [$ " + FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())
                                                + "/" + FormatUtils.df2.format(
                                                giftCard.getRemainingAmount() + giftCard.getRefill() + giftCard.getBonus()
                                        )
                                                + "]"
                                        , "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"
                                ));
                            }
                        }
                    }
                    if (summaryReceiptInfo.getServiceFee() > 0) {
                        // The fee amount is read from the on-screen text, not from
                        // summaryReceiptInfo, so that view must be filled before printing. The
                        // same holds for the extra charge tax line.
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), textTaxAndFeeAmount.getText().toString()));
                    }
                    if (summaryReceiptInfo.getExtraChargeTax() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + String.format(GeneralSetting.EXTRA_CHARGE_TAX, new Object[]{FormatUtils.df2max.format(summaryReceiptInfo.getExtraChargeTaxRate())}), textExtraChargeTax.getText().toString()));
                    }
                    if (summaryReceiptInfo.getCardPaymentFee() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(),
                                FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee())));
                    }
                    if (summaryReceiptInfo.getConvenientFee() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(),
                                FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee())));
                    }
                    // Both branches print only when getCd() is positive. With waiveCd set, the
                    // base is the smallest of card payment, total due, and balance due plus card
                    // payment. That base times getCdRate()/100, rounded to cents, is printed once
                    // under getFeeName() and again negated under getCdName(), so the two lines
                    // cancel. Example: card payment 50, total due 80, balance due 30 gives min(50,
                    // 80, 80) = 50; at rate 3 both lines show 1.50, one as -1.50. Without waiveCd,
                    // getCd() is printed as is.
                    if (summaryReceiptInfo.getCd() > 0) {
                        if (summaryReceiptInfo.waiveCd) {
                            double CD = Math.min(Math.min(summaryReceiptInfo.getCardPayment(), summaryReceiptInfo.getTotalDue()), summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getCardPayment());
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                                    "-" + FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                        } else {
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(summaryReceiptInfo.getCd())));
                        }
                    } else {
                        // Reached when getCd() is not positive, the setting is enabled and cash is
                        // positive. Uses the same two-line cancelling pair as above, but the base
                        // is non-card payments instead of card payment. Example: non-card 40,
                        // total due 100, balance due 60 gives min(40, 100, 100) = 40; at rate 4
                        // both lines show 1.60.
                        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCash() > 0) {
                            double CD = Math.min(Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue()), summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments());
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                                    "-" + FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                        }
                    }
                    PrinterUtils.printLeftRightDash(printerSession);
                }
                // end summary receipt
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                    // Each setFontSize(0, 1) is followed by setFontSize(0, 0) before normal lines
                    // resume; keep them paired.
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    PrinterUtils.printBoldLine(printerSession, "AMOUNT DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }
                // begin credit card receipt
                if (existedDataCap() && getContext().getString(R.string.retailer_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        DataCapTransactionDTO adjustment = getSaleOrAdjustFromForMulticards();

                        // A transaction whose process data contains "VOIDSALE" only changes the
                        // TIP label to say it cannot be adjusted. The amounts are unaffected.
                        boolean isVoid = adjustment != null && adjustment.getProcessData() != null
                                && adjustment.getProcessData().contains("VOIDSALE");

                        String tip = "  TIP";
                        if (isVoid) {
                            tip += " (CANNOT ADJUST)";
                        }
                        // With adjust-tip on, a zero tip prints as a blank with a write-in rule
                        // below it, and TOTAL DUE is blank too. With it off, the rule appears only
                        // when zero tips are hidden and the tip is 0.00. Otherwise the tip is
                        // printed, even as 0.00.
                        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                            printerSession.write(PrinterUtils.toLine(tip, summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                            printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                        } else {
                            printerSession.write(PrinterUtils.toLine(tip, generalSetting.getDisplay0Tip() == false && summaryReceiptInfo.getTip() == 0.00 ? "" : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                            if (generalSetting.getDisplay0Tip() == false && summaryReceiptInfo.getTip() == 0.00) {
                                printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                            }

                        }
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    } else {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    }
                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));

                } else if (getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));

                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        printerSession.write(PrinterUtils.toLine("  TIP", ""));
                        printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                    }
                    PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", "");
                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", "");
                    printerSession.write(PrinterUtils.setFontSize(0, 0));

                } else {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        printerSession.write(PrinterUtils.toLine("  TIP", summaryReceiptInfo.getTip() == 0.00 ? "" : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                        if (summaryReceiptInfo.getTip() == 0.00) {
                            printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                        }
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    } else {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    }

                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }
                //end total due

                double cash = summaryReceiptInfo.getCash();
                // Payment lines are skipped only when exactly zero, so negative amounts still
                // print.
                if (cash != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Cash", FormatUtils.df2.format(summaryReceiptInfo.getCash())));
                }

                double giftCard = summaryReceiptInfo.getGiftCard();
                if (giftCard != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textGifCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getGiftCard())));
                }

                // use gc
                if (payments != null) {
                    for (Payment payment : payments) {
                        // Gift card uses print the gift code with getCheckingNumber() after "$ "
                        // in brackets.
                        if (payment.getType() == PaymentType.USEGIFTCARD) {
                            printerSession.write(PrinterUtils.toLine(
                                    String.format("    %s [%s]", new Object[]{FormatUtils.formatCode(payment.getGiftCode()),
                                            "$ " + payment.getCheckingNumber()})
                                    , "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
                        }
                    }
                }

                if (summaryReceiptInfo.getCreditCard() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textCreditCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getCreditCard())));
                }
                if (multiTransactions != null) {
                    for (DataCapTransactionDTO dataCapTransactionDTO : multiTransactions) {
                        // CardType.valueOf throws IllegalArgumentException when the stored card
                        // type is not an enum constant name. The outer catch then ends the print
                        // at this point, with no cut and no trailer. The same holds for every
                        // CardType/AcctType lookup below.
                        String cardTypeLabel = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();

                        // Transactions without data-cap details are skipped unless they are the
                        // creditCard passed in, matched by sequence number ignoring case. With a
                        // null creditCard, only data-cap transactions are listed.
                        if (!dataCapTransactionDTO.existedDataCap() && (creditCard == null
                                || !dataCapTransactionDTO.getSequenceNo().equalsIgnoreCase(creditCard.getSequenceNo()))) {
                            continue;
                        }

                        PrinterUtils.printBoldMiddle(printerSession,

                                String.format("    %s | %s  ", new Object[]{cardTypeLabel,
                                        dataCapTransactionDTO.getAcctNo()})
                                , dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""
                                , "(" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize()) + ")"
                        );
                    }
                }

                double debitCard = summaryReceiptInfo.getDebitCard();
                if (debitCard != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textDebitCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getDebitCard())));
                }

                double check = summaryReceiptInfo.getCheck();
                if (check != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textCheckName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getCheck())));
                }

                if (summaryReceiptInfo.getRedeemedAmt() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Rewards", FormatUtils.df2.format(summaryReceiptInfo.getRedeemedAmt())));
                }
                // other
                if (summaryReceiptInfo.getOtherPayment() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Other", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment())));
                }
                if (summaryReceiptInfo.getOtherPayment1() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1()))));
                }
                if (summaryReceiptInfo.getOtherPayment2() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2()))));
                }
                if (summaryReceiptInfo.getOtherPayment3() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3()))));
                }
                if (summaryReceiptInfo.getOtherPayment4() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4()))));
                }
                if (summaryReceiptInfo.getOtherPayment5() != 0.00)
                    printerSession.write(PrinterUtils.toLine("    Others", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5()))));
                // cashrebate
                if (summaryReceiptInfo.getCashRebate() != 0.00)
                    printerSession.write(PrinterUtils.toLine("  " + generalSetting.getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate()))));
                // Cash back prints as a negative amount.
                if (summaryReceiptInfo.getCashBack() > 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Cash Back", FormatUtils.df2.format(summaryReceiptInfo.getCashBack() * -1d)));
                }

                printerSession.write("\n".getBytes());
                // Change
                if (!getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    // Change is compared in whole cents and printed negated. Example: 5.25 prints
                    // "-5.25", while 0.004 rounds to 0 and prints "0.00".
                    PrinterUtils.printBoldLine(printerSession, "CHANGE", Math.round(summaryReceiptInfo.getChange() * 100d) > 0l ? FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1d) : "0.00");
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }

                PrinterUtils.printDoubleDash(printerSession);

                // Card detail blocks are chosen in this order. A passed creditCard prints just
                // that card. Otherwise more than one entry in multiTransactions prints one block
                // per qualifying transaction. Otherwise a single block prints when data-cap
                // details exist or posPrinter is non-empty. Null fields print as empty strings.
                if (creditCard != null) {
                    String merchantID = creditCard.getMerchantID() == null ? "" : creditCard.getMerchantID();
                    String terminalID = creditCard.getTerminalID() == null ? "" : creditCard.getTerminalID();
                    String refNo = creditCard.getRefNo() == null ? "" : creditCard.getRefNo();
                    String authCode = creditCard.getAuthCode() == null ? "" : creditCard.getAuthCode();
                    String acctNo = creditCard.getAcctNo() == null ? "" : creditCard.getAcctNo();
                    String date = creditCard.getDate() == null ? "" : creditCard.getDate();
                    String time = creditCard.getTime() == null ? "" : creditCard.getTime();
                    String cardType = StringUtils.isEmptyString(creditCard.getCardType()) == true ? "" : CardType.valueOf(creditCard.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(creditCard.getAcctType()) == true ? "" : AcctType.valueOf(creditCard.getAcctType()).getDescription();
                    String amount = creditCard.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(creditCard.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                    // With an apiAdapter, date and time get their own line. Without one, the date
                    // goes on the right of the card line with every "/" and every capital "M"
                    // removed, and the time is not printed.
                    if (PrinterFactory.apiAdapter != null) {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                        printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                    } else {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                    }

                    PrinterUtils.printSeparator(printerSession, '*');
                } else if (multiTransactions != null && multiTransactions.size() > 1) {

                    // On a final retailer copy with credit, the payment terms print once above all
                    // the blocks. Printers narrower than 33 columns get payment_term_2.
                    if (existedCredit() == true && isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (PrinterUtils.MAXLENGTH < 33) {
                            printerSession.write(getContext().getString(R.string.payment_term_2).getBytes());
                        } else {
                            printerSession.write(getContext().getString(R.string.payment_term).getBytes());
                        }
                        printerSession.write("\n".getBytes());
                    }

                    for (DataCapTransactionDTO dataCapTransactionDTO : multiTransactions) {
                        // A non-empty posPrinter prints every transaction's block, including ones
                        // without data-cap details.
                        if (dataCapTransactionDTO.existedDataCap() || posPrinter.isEmpty() == false) {
                            if (isFinal == true && printerTitle.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransactionDTO.isPinDebit()) {
                                printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                            }
                            if (isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                                if (dataCapTransactionDTO.isPinDebit()) {
                                    printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                                } else {
                                    // Without a stored signature image, three feeds and a
                                    // signature rule are printed for signing by hand. PIN-debit
                                    // transactions get "PIN VERIFIED" instead of either.
                                    if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
                                        printerSession.write("\n".getBytes());
                                        printerSession.write("\n".getBytes());
                                        printerSession.write("x______________________________\n".getBytes());
                                    } else {
                                        PrinterUtils.printImage(printerSession, dataCapTransactionDTO.getLocalPathSign());
                                    }
                                    if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                                        printerSession.write(dataCapTransactionDTO.getNameOnCard().getBytes());
                                        printerSession.write("\n".getBytes());
                                    }
                                }
                                PrinterUtils.printSingleDash(printerSession);
                            }

                            String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                            String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                            String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                            String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                            String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                            String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                            String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                            String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                            String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) == true ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                            String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());

                            printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                            printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                            if (PrinterFactory.apiAdapter != null) {
                                printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                                printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                            } else {
                                printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                            }
                            PrinterUtils.printSeparator(printerSession, '*');
                        }
                    }

                } else if (existedDataCap() || posPrinter.length() > 0) {
                    // This path dereferences the returned transaction without a null check.
                    // getSaleOrAdjustFromForMulticards() must return a transaction whenever
                    // existedDataCap() is true or posPrinter is non-empty.
                    DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
                    if (isFinal == true && printerTitle.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransactionDTO.isPinDebit()) {
                        printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                    }
                    if (isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (dataCapTransactionDTO.isPinDebit()) {
                            printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(getContext().getString(R.string.payment_term_2).getBytes());
                            } else {
                                printerSession.write(getContext().getString(R.string.payment_term).getBytes());
                            }
                            printerSession.write("\n".getBytes());
                            if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
                                printerSession.write("\n".getBytes());
                                printerSession.write("\n".getBytes());
                                printerSession.write("x______________________________\n".getBytes());
                            } else {
                                PrinterUtils.printImage(printerSession, dataCapTransactionDTO.getLocalPathSign());
                            }
                            if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                                printerSession.write(dataCapTransactionDTO.getNameOnCard().getBytes());
                                printerSession.write("\n".getBytes());
                            }
                        }
                        PrinterUtils.printSingleDash(printerSession);
                    }
                    String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                    String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                    String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                    String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                    String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                    String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                    String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                    String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) == true ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                    String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                    if (PrinterFactory.apiAdapter != null) {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                        printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                    } else {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                    }

                    PrinterUtils.printSingleDash(printerSession);
                }
                // The message's "[#fee_rate]" placeholder is replaced by getCd() formatted with
                // dfCurrency. It prints only when the amount is not waived, the setting is enabled
                // and getCd() is positive.
                boolean checkCdFee = summaryReceiptInfo.waiveCd == false && mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCd() > 0.00 ? true : false;
                if (checkCdFee == true) {
                    String fee = "[" + mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(summaryReceiptInfo.getCd())) + "]";
                    printerSession.write(fee.getBytes());
                    printerSession.write("\n".getBytes());
                }
                // end credit card receipt
                if (isFinal) {
                    // begin footer receipt
                    if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == true) {
                        isRetailerPrinted = true;
                    } else {
                        PrinterUtils.printFooterReceipt(printerSession, mDatabase.getGeneralSettingModel().getGeneralSetting());
                    }

                    // survey QR code on the customer copy
                    if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) && ConfigUtil.NETWORK_STATUS_ONLINE
                            && billNeedPrint != null && mDatabase.getGeneralSettingModel().getSurveySetting() != null
                            && mDatabase.getGeneralSettingModel().getSurveySetting().getEnableSurvey() == true
                            && mDatabase.getGeneralSettingModel().getSurveySetting().getEnableQRCode() == true) {
                        // The survey code uses the first customer bill's customer id, or 1 when
                        // the bill has none.
                        Long customerId = billNeedPrint.getCustomerBills() != null && billNeedPrint.getCustomerBills().size() > 0 ?
                                billNeedPrint.getCustomerBills().get(0).getCustomer().getId() : Long.valueOf(1L);
                        String url = mDatabase.getStation().getUriWeb() + "survey?c=" + NumberUtil
                                .encodeSurveyCode(mDatabase.getStation().getPosId(), customerId, billNeedPrint.getBillNo());
                        PrinterUtils.print_qr_code(this.printerSession, url);
                    }
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(printerTitle.getBytes());
                    // end footer receipt
                } else if (getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {

                    // Tip suggestions for the temporary copy come from a "|"-separated list of up
                    // to four entries; a missing entry is skipped like one that is not digits.
                    // Entries 0 and 1 share one line and entries 2 and 3 the next. Example:
                    // "15|18|20|25" with grand total 80 prints "12.00 (15%)" next to "14.40
                    // (18%)".
                    CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
                    if (custDisplaySetting.getDisplayTipByPercent()) {
                        String[] percentValueGroups = custDisplaySetting.getPercentValueGroup().split("[|]");
                        String[] percentLines = new String[4];
                        if (percentValueGroups.length > 0 && !TextUtils.isEmpty(percentValueGroups[0]) && TextUtils.isDigitsOnly(percentValueGroups[0])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[0]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[0] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentValueGroups.length > 1 && !TextUtils.isEmpty(percentValueGroups[1]) && TextUtils.isDigitsOnly(percentValueGroups[1])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[1]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[1] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentLines.length > 0) {
                            printerSession.write(PrinterUtils.toLine("    " + percentLines[0],
                                    percentLines.length > 1 ? percentLines[1] : ""));
                        }

                        if (percentValueGroups.length > 2 && !TextUtils.isEmpty(percentValueGroups[2]) && TextUtils.isDigitsOnly(percentValueGroups[2])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[2]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[2] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentValueGroups.length > 3 && !TextUtils.isEmpty(percentValueGroups[3]) && TextUtils.isDigitsOnly(percentValueGroups[3])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[3]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[3] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentLines.length > 2) {
                            printerSession.write(PrinterUtils.toLine("    " + percentLines[2],
                                    percentLines.length > 3 ? percentLines[3] : ""));
                        }
                    }
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(getContext().getString(R.string.temporary_copy).getBytes());
                } else {
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(getContext().getString(R.string.unofficial_copy).getBytes());
                }

                // Six feeds are written before the cut command.
                for (int i = 0; i < 6; i++) {
                    printerSession.write("\n".getBytes());
                }

                printerSession.write(PrinterUtils.paperCuter);

                PrinterUtils.endPrinterSession(printerSession);

                // With an apiAdapter, the calling thread waits three seconds after the session
                // ends, and sync stays set until the wait is over.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }

                sync.set(false);

            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
        } catch (Exception e) {
            // Any exception ends the print where it happens. Bytes already written stay sent, and
            // nothing is reported beyond the stack trace.
            e.printStackTrace();
        }
        // Runs after success, failure and the not-connected path alike. It is not reached by the
        // PAXE800 return above the try.
        sync.set(false);
    }

    private boolean verifyPayment() {
        // Amounts are compared as rounded cents so that floating-point sums such as 0.1 + 0.2
        // don't fail the check. The shortfall check is skipped whenever tipAdjusted is non-zero.
        if (tipAdjusted == 0 &&
                Math.round(summaryReceiptInfo.getTotalPayment() * 100) <
                        Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);

            TextView message = new TextView(getContext());
            message.setText("Please enter correct payment.");
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            message.setPadding(5, 5, 5, 5);
            layout.addView(message);

            TextView notes = new TextView(getContext());
            notes.setText("Notes: \"TOTAL PAYMENT\" must be equal or greater than \"TOTAL DUE\".");
            notes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            notes.setPadding(5, 5, 5, 5);
            layout.addView(notes);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Verify Payment");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(layout);
            builder.setNeutralButton("OK", null);
            // Dismissing the dialog resets sync so that another payment attempt can start.
            builder.setOnDismissListener(dialogInterface -> sync.set(false));
            builder.create().show();
            return false;
        }

        // Reached only when payment covers due plus tip; the tip split must then match the total
        // tip.
        if (notMatchTips()) {
            showDialog("Verify Payment", "Please correct Tech Tipping.");
            return false;
        }
        return true;
    }
    private boolean verifyPayment2Print() {
        boolean edit = false;
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO lastTransaction = getSaleOrAdjustFromForMulticards();

            // Printing is allowed despite a shortfall when one DataCap or PAX transaction exists
            // and the summary tip differs from its gratuity, or when there is no gratuity.
            if ((mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.DATACAP) || mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX))
                    && summaryReceiptInfo.getTip() > 0 &&
                    multiTransactions.size() == 1 &&
                    !Objects.equals(summaryReceiptInfo.getTip(),
                            (lastTransaction != null ? lastTransaction.getGratuity() : null))) {
                edit = true;
            }
        }
        return edit || Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100);
    }

    private boolean verifyPayment2PrintMulti() {
        return Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100);
    }

    /**
     * True when tech tips don't sum to the summary tip at cent precision; for example, a tip of
     * 10.00 split 6.00 and 4.00 leaves 0 and gives false.
     */
    private boolean notMatchTips() {
        double tip = summaryReceiptInfo.getTip();
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            tip -= techReceiptInfo.getTip();
        }
        return Math.round(tip * 100) != 0;
    }

    private void clearPayments() {
        // Nothing to clear when no payment has been applied.
        if (summaryReceiptInfo.getTotalPayment() == 0) return;
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
        // With a DataCap transaction only non-bank payments are cleared, since card charges stay
        // on record.
        if (existedDataCap()) {
            summaryReceiptInfo.clearNonBankPayments();
        } else {
            summaryReceiptInfo.clearPayments();
        }
        Iterator<Payment> iterator = payments.iterator();
        while (iterator.hasNext()) {
            Payment payment = iterator.next();
            // Card payments are kept while a DataCap transaction exists
            if (payment.getType() != PaymentType.DISCOUNT &&
                    payment.getType() != PaymentType.USEPROMO &&
                    ((payment.getType() != PaymentType.CREDIT && payment.getType() != PaymentType.DEBIT) || !existedDataCap())) {

                // Removing a point payment reverses the redemption on the matching customer before
                // promotions are recalculated.
                if (payment.getType() == PaymentType.POINT) {
                    for (Customer customer : customers) {
                        if (customer.getId().equals(payment.getCustomerId())) {
                            customer.setTotalPointRedeemed(customer.getTotalPointRedeemed() - payment.getRedeemedPoint());
                            customer.setTotalMoneyRedeemed(customer.getTotalMoneyRedeemed() - payment.getTotal());
                            getPromotionForCust(customerIndex);
                        }
                    }
                }
                iterator.remove();
            }
        }
        giftcards.clear();
        currentGiftcard = null;
        textGiftcardBalance.setText("");
        Log.d("FragmentPayment", "payments: " + payments);
        // The separator check keeps repeated clears from stacking the same log line.
        if (!textEventLogs.getText().toString().endsWith("---\n")) {
            addEventLogs("--- CLEAR ALL PAYMENTS ---\n");
        }
        // With exactly one sale or adjust, the tip not yet on the bill becomes the pending
        // adjustment unless that transaction blocks adjustment.
        if (existedOnlyOneSalesOrAdjusts()) {
            DataCapTransactionDTO transactionDTO = getSaleOrAdjustFromForMulticards();
            if (!transactionDTO.getAdjustPrevention())
                tipAdjusted = summaryReceiptInfo.getTip() - transactionDTO.getGratuityFromBill();
            else
                tipAdjusted = 0;
        } else {
            tipAdjusted = 0;
        }
        // Rewards are zeroed per customer and per service so that the receipts re-render without
        // redemptions.
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            customerReceiptInfo.setRedeemedAmt(0d);
            customerReceiptInfo.setRedeemedPoint(0);
            for (Service service : customerReceiptInfo.getServices()) {
                service.setRewardsExpense(0d);
            }
        }
        renderTechReceipts();
        renderSummaryReceipt();
        renderCustomerReceipts();
    }


    /**
     * When all techs but one have entered a tip, the remaining one gets the rest. For example, a
     * tip of 20.00 with entries of 8.00 and 5.00 gives the third tech 7.00.
     */
    public void setRemainingTip() {
        double tip = summaryReceiptInfo.getTip();
        TechReceiptInfo noTipTechReceiptInfo = null;
        int entered = 0;
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            if (techReceiptInfo.isEnterTip()) {
                tip = tip - techReceiptInfo.getTip();
                entered++;
            } else {
                noTipTechReceiptInfo = techReceiptInfo;
            }
        }
        if (noTipTechReceiptInfo != null && entered == techReceiptInfoList.size() - 1) {
            noTipTechReceiptInfo.setTip(tip);
            entered++;
        }
        // Once every tech has a tip, the entry flags are reset. An empty list also meets this and
        // changes nothing.
        if (entered == techReceiptInfoList.size()) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                techReceiptInfo.setEnterTip(false);
            }
        }
        // A zero summary tip wipes every tech tip, including values entered by hand.
        if (Math.round(summaryReceiptInfo.getTip() * 100) == 0) {
            for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
                techReceiptInfo.setTip(0d);
                techReceiptInfo.setEnterTip(false);
            }
        }

        renderTechReceipts();
        btnAddTip.setVisibility(View.VISIBLE);
        btnEnableTipAdj.setVisibility(View.GONE);
        // Without techs there is nobody to tip, so the button is hidden.
        if (techReceiptInfoList.isEmpty()) {
            btnAddTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws the whole payment panel from summaryReceiptInfo, payments and multiTransactions. It
     * also writes the service fee and extra charge tax back into summaryReceiptInfo.
     * summaryReceiptInfo and the bound views must be set; it returns early once the fragment has
     * no context, since the adapters below need one.
     */
    public void renderSummaryReceipt() {
        if (getContext() == null) {
            return;
        }
        // Any cash back disables every card payment button. The else branch re-enables them,
        // because this method runs again on the same views.
        if (summaryReceiptInfo.getCashBack() > 0) {
            btnCreditCard.setEnabled(false);
            btnCreditCard.setAlpha(0.3f);
            btnBankCardCredit.setEnabled(false);
            btnBankCardCredit.setAlpha(0.3f);
            btnMulticards.setEnabled(false);
            btnMulticards.setAlpha(0.3f);
        } else {
            btnCreditCard.setEnabled(true);
            btnCreditCard.setAlpha(1f);
            btnBankCardCredit.setEnabled(true);
            btnBankCardCredit.setAlpha(1f);
            btnMulticards.setEnabled(true);
            btnMulticards.setAlpha(1f);
        }
        if (summaryReceiptInfo.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }
        ((View) textCdName.getParent()).setVisibility(View.GONE);
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            if (summaryReceiptInfo.getCd() > 0) {
                textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        // The service fee is a percentage of grand total minus discount, rounded to 2 places. For
        // example, rate 5, total 40.00 and discount 10.00 give 0.05 * 30 = 1.50. When waived or
        // not configured, the fee is forced to 0 so a value left from an earlier render does not
        // carry over.
        if (!summaryReceiptInfo.waiveServiceFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTaxServiceOnly()) {
            summaryReceiptInfo.setServiceFeeRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeRate());
            double serviceFee = FormatUtils.round(summaryReceiptInfo.getServiceFeeRate() / 100 * (summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount()), 2);
            summaryReceiptInfo.setServiceFee(serviceFee);
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summaryReceiptInfo.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2max.format(summaryReceiptInfo.getServiceFeeRate())));
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            summaryReceiptInfo.setServiceFee(0.0);
        }

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // Row visibility follows only the stored fee, so a fee that rounds to 0.00 hides the row
        // even when the branch above showed it.
        if (summaryReceiptInfo.getServiceFee() > 0) {
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }


        // Tax applies to the extra charge alone. For example, rate 8.25 on 20.00 gives 1.65. When
        // waived or not configured, it is reset to 0, like the service fee.
        if (!summaryReceiptInfo.waiveProductSaleTax && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTaxExtraOnly()) {
            summaryReceiptInfo.setExtraChargeTaxRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getExtraChargeTaxRate());
            double extraChargeTax = FormatUtils.round(summaryReceiptInfo.getExtraChargeTaxRate() / 100 * summaryReceiptInfo.getExtraCharge(), 2);
            summaryReceiptInfo.setExtraChargeTax(extraChargeTax);
            textExtraChargeTax.setText(FormatUtils.df2.format(summaryReceiptInfo.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summaryReceiptInfo.getExtraChargeTaxRate())));
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        } else {
            summaryReceiptInfo.setExtraChargeTax(0.0);
        }
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (summaryReceiptInfo.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        // The fee and tax above are stored on summaryReceiptInfo before this call, and the change,
        // tip and totals below are read after it, so keep this order.
        calculateTipAdjustAndChange();

        Log.d("FragmentPayment", "renderSummaryReceipt: " + summaryReceiptInfo.toString());
        // render summaryReceiptInfo

        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summaryReceiptInfo.getReceiptNo())));
        receiptDate.setText(DateUtil.formatDate(summaryReceiptInfo.getDate(), "MM/dd | hh:mm a"));

        textGrandTotal.setText(FormatUtils.df2.format(summaryReceiptInfo.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summaryReceiptInfo.getExtraCharge()));
        textGiftCardSales.setText(FormatUtils.df2.format(summaryReceiptInfo.getGiftcardSales()));
        // When gift card sales are positive, getGiftCardPaymentTransaction() must be non-null.
        ListView listGiftcard = view.findViewById(R.id.listGiftcard);
        if (summaryReceiptInfo.getGiftcardSales() > 0.0) {
            PaymentGiftcardSalesAdapter adapterGiftcardSales = new PaymentGiftcardSalesAdapter(getContext(), summaryReceiptInfo.getGiftCardPaymentTransaction().getListRecipients());
            adapterGiftcardSales.setScreenType(ScreenType.PAYMENT);
            listGiftcard.setAdapter(adapterGiftcardSales);
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }
        // The cash back row shows whenever the setting is on, even at 0.00.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCashBack()) {
            textCashBack.setText(FormatUtils.df2.format(summaryReceiptInfo.getCashBack()));
            ((View) textCashBack.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashBack.getParent()).setVisibility(View.GONE);
        }
        totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
        // This total includes the tip, while totalDue above does not.
        textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
        textDiscountSum.setText(summaryReceiptInfo.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summaryReceiptInfo.getDiscount()) : "0.00");

        if (summaryReceiptInfo.getCashBack() > 0) {
            textCashBackPmt.setText(FormatUtils.df2.format(summaryReceiptInfo.getCashBack()));
            ((View) textCashBackPmt.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashBackPmt.getParent()).setVisibility(View.GONE);
        }
        // Change is shown negated: change 5.00 displays "-5.00" under CHANGE, and -3.00 displays
        // "3.00" under BALANCE DUE. Anything within half a cent of zero shows "0.00", which avoids
        // "-0.00". An exact 0 is labelled BALANCE DUE.
        textChange.setText(Math.round(summaryReceiptInfo.getChange() * 100) == 0 ? "0.00" : FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1));
        textChangeName.setText(summaryReceiptInfo.getChange() > 0 ? "CHANGE" : "BALANCE DUE");
        // Tip text is only rewritten when tip entry is on; otherwise the previous text stays.
        if (summaryReceiptInfo.isEnterTip()) {
            textTipTotal.setText(summaryReceiptInfo.getTip() > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getTip()) : "0.00");
        }
        textTotalPayment.setText(summaryReceiptInfo.getTotalPaymentUI() > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()) : "0.00");

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (summaryReceiptInfo.getTotalPayment() <= 0) {
            btnRemovePayment.setVisibility(View.INVISIBLE);
        } else {
            btnRemovePayment.setVisibility(View.VISIBLE);
        }

        // number of visible payment rows, used to size the blank filler below them
        int count = 0;

        // Cash and cash rebate rows show for any non-zero amount, negatives included; the other
        // rows need a positive amount.
        if (summaryReceiptInfo.getCash() != 0f) {
            count++;
            textCash.setText(FormatUtils.df2.format(summaryReceiptInfo.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCashRebate() != 0f) {
            count++;
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate())));
            // This reads the generalSetting field rather than mDatabase, so that field must be set
            // before rendering.
            textCashRebateName.setText(generalSetting.getCashRebateName());
            ((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCheck() > 0) {
            count++;
            textCheck.setText(FormatUtils.df2.format(summaryReceiptInfo.getCheck()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getRedeemedAmt() > 0) {
            count++;
            textPoint.setText(String.format("Rewards", summaryReceiptInfo.getRedeemedPoint()));
            textRedeemValue.setText(FormatUtils.df2.format(summaryReceiptInfo.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getGiftCard() > 0) {
            count++;
            textGiftCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }
        ListView listView = view.findViewById(R.id.listGiftCardPayment);
        List<Payment> listGCPayment = new ArrayList<>();
        for (Payment item : payments) {
            if (item.getType() == PaymentType.USEGIFTCARD) {
                listGCPayment.add(item);
            }
        }
        // The gift card list needs both a USEGIFTCARD payment and a positive gift card total;
        // either alone hides it.
        if (listGCPayment.size() > 0 && summaryReceiptInfo.getGiftCard() > 0) {
            listView.setAdapter(new PaymentAdapter(getContext(), listGCPayment));
            ((View) listView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listView.getParent()).setVisibility(View.GONE);
        }

        // The five sub-rows are only checked when the combined other payment is positive.
        // Otherwise all of them are hidden, whatever their own amounts.
        if (summaryReceiptInfo.getOtherPayment() > 0) {
            count++;
            textOther.setText(FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
            if (summaryReceiptInfo.getOtherPayment1() > 0) {
                count++;
                textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1())));
                ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment2() > 0) {
                count++;
                textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2())));
                ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment3() > 0) {
                count++;
                textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3())));
                ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment4() > 0) {
                count++;
                textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4())));
                ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
            }
            if (summaryReceiptInfo.getOtherPayment5() > 0) {
                count++;
                textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5())));
                ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }
        // Credit, then debit, then the void check below each set the tip button in turn, so the
        // last one that applies wins. Debit hides it even when credit showed it. With neither card
        // amount, the button keeps its previous state.
        if (summaryReceiptInfo.getCreditCard() > 0) {
            count++;
            textCreditCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
            btnAddTip.setText("Adjust Tip");
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                btnAddTip.setVisibility(View.VISIBLE);
            } else {
                btnAddTip.setVisibility(View.INVISIBLE);
            }
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getDebitCard() > 0) {
            count++;
            textDebitCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
            btnAddTip.setVisibility(View.INVISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }


        DataCapTransactionDTO multicardsSaleOrAdjustFrom = getSaleOrAdjustFromForMulticards();
        // A multicard sale or adjust whose process data contains "VOIDSALE" locks tip adjustment.
        boolean isVoidAdjustTip = multicardsSaleOrAdjustFrom != null && multicardsSaleOrAdjustFrom.getProcessData() != null && multicardsSaleOrAdjustFrom.getProcessData().contains("VOIDSALE");
        if (isVoidAdjustTip) {
            lblTipName.setText("Tip (CANNOT ADJUST)");
            btnAddTip.setVisibility(View.INVISIBLE);
        }


        // The card fee row needs three things: not waived, a positive fee, and the setting on. A
        // fixed-rate setting puts the rate in the label; otherwise the configured name is used.
        if (!summaryReceiptInfo.waiveCardProcessingFee && summaryReceiptInfo.getCardPaymentFee() > 0 && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        }
        // This sets the fee row again after the card rows, so its final text and visibility come
        // from this block.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());

            if (summaryReceiptInfo.getCd() > 0) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);

        }
        NoScrollableListView listViewMC = view.findViewById(R.id.listCardPayment);
        List<DataCapTransactionDTO> dataCapTransactionDTOs = new ArrayList<>();
        // Only entries with DataCap data are listed, and only while the credit card total is
        // positive.
        for (DataCapTransactionDTO item : multiTransactions) {
            if (item.existedDataCap()) {
                dataCapTransactionDTOs.add(item);
            }
        }
        if (dataCapTransactionDTOs.size() > 0 && summaryReceiptInfo.getCreditCard() > 0) {
            listViewMC.setAdapter(new PaymentMulticardAdapter(getContext(), dataCapTransactionDTOs));
            ((View) listViewMC.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listViewMC.getParent()).setVisibility(View.GONE);
        }
        // The info list and the void button's enclosing container are hidden first, then shown
        // together only when any transaction has DataCap data. This list takes the unfiltered
        // multiTransactions. After this, each payment row shown takes 24 from the 72 blank filler:
        // one row leaves 48, three leave 0.
        ListView lv = view.findViewById(R.id.listCardPaymentInfo);
        ((View) lv.getParent()).setVisibility(View.GONE);
        ((View) btnVoidPayment.getParent().getParent().getParent()).setVisibility(View.GONE);
        if (multiTransactions.size() > 0 && existedDataCap()) {
            lv.setAdapter(new PaymentMulticardInfoAdapter(getContext(), multiTransactions));
            ((View) lv.getParent()).setVisibility(View.VISIBLE);
            ((View) btnVoidPayment.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
        }
        (view.findViewById(R.id.layoutBlank)).getLayoutParams().height = 72 - 24 * count;

        // The summary is mirrored to the second screen only with more than one display,
        // hibernation showing, a presenter present and isAdvPos set.
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().renderSummary(summaryReceiptInfo, payments, FragmentPayment.this);
        }
    }

    /**
     * The arguments bundle must be non-null; it is emptied before leaving so a later open does not
     * reuse it.
     */
    private void cleanupAndBackToMain() {
        getArguments().clear();
        backToMainScreen();
    }

    /**
     * Clears the sync flag first. It closes the second screen's dialogs when that screen is up;
     * otherwise it only logs the display state. The MSR is reset only when hosted by MainActivity,
     * and navigation back happens last.
     */
    private void backToMainScreen() {
        sync.set(false);
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeAllDialog();
        } else {
            Log.i("KAIRO", String.format("backToMainScreen: %d %s %s", windowPresenter.getCountDisplay(),windowPresenter.isHibernationShowing(),windowPresenter.getHibernationPresenter()));
        }
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }

        backMainScreen();
    }

    /**
     * Each type adds to its own summary slot. Only a positive amount creates a pending payment,
     * with the type name stored as its checking number, and the summary is re-rendered in every
     * case.
     */
    public void addOtherPayment(OtherPaymentType otherPaymentType, double amount) {
        switch (otherPaymentType) {
            case Zelle:
                summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + amount);
                break;
            case CashApp:
                summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + amount);
                break;
            case PayPal:
                summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + amount);
                break;
            case Venmo:
                summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + amount);
                break;
            case Others:
                summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + amount);
                break;
            default:
                break;
        }
        if (amount > 0) {
            final Payment payment = new Payment();
            payment.setStatus(PaymentStatus.PENDING);
            payment.setType(PaymentType.OTHER);
            payment.setCheckingNumber(otherPaymentType.name());
            payment.setTotal(amount);
            this.payments.add(payment);
            addEventLogs(otherPaymentType.name() + ": $ " + amount + "\n");
        }
        renderSummaryReceipt();

    }

    /**
     * True when no customer id is above 20, including for an empty list.
     */
    public boolean isAllNA() {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            if (customerReceiptInfo.getCustomer().getId() > 20) {
                return false;
            }
        }
        return true;
    }


    /**
     * Change is recalculated first because cash counts toward points only net of change.
     */
    public void updateRewardPoint() {
        calculateTipAdjustAndChange();
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // This local value hides the field, so points always follow the setting stored in the
            // database.
            PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();
            if (promotionSpecial != null && promotionSpecial.getRewardPoint()) {
                // Points are a blend of per-tender rates, weighted by each tender's share of
                // totalDue plus tip, then applied to this customer's total. Example: cash 60 at
                // rate 2 and credit 40 at rate 1 over a due of 100 give (120 + 40) / 100 = 1.6 per
                // dollar, so a 50.00 customer earns 80 points. A zero due plus tip gives 0 points
                // and avoids dividing by zero. A negative change is not subtracted.
                customerReceiptInfo.setPointEarned(FormatUtils.round(
                        summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() == 0 ? 0 :
                        ((summaryReceiptInfo.getCash() - (summaryReceiptInfo.getChange() < 0 ? 0 : summaryReceiptInfo.getChange())) * promotionSpecial.getPointByBillRate()
                                + (summaryReceiptInfo.getCreditCard() + summaryReceiptInfo.getDebitCard()) * promotionSpecial.getPointByCreditRate()
                                + (summaryReceiptInfo.getCheck()) * promotionSpecial.getPointByCheckRate()
                                + (summaryReceiptInfo.getGiftCard()) * promotionSpecial.getPointByGiftcardRate()
                                + (summaryReceiptInfo.getOtherPayment()) * promotionSpecial.getPointDiffRate()
                        )
                                / (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())
                                * (customerReceiptInfo.isRewardAll() ? summaryReceiptInfo.getGrandTotal() - summaryReceiptInfo.getDiscount() : customerReceiptInfo.getTotal()), 2));
                // When rewardAll() holds, only customers flagged isRewardAll keep their points.
                if ( rewardAll() && !customerReceiptInfo.isRewardAll()) {
                    customerReceiptInfo.setPointEarned(0.0);
                }
                // Converts points to money. Example: 80 points with fromPoint 100 and toMoney 5
                // gives 4.00. A fromPoint of 0 gives 0.
                customerReceiptInfo.setMoneyEarned(mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint() == 0 ? 0 : customerReceiptInfo.getPointEarned() * mDatabase.getPromotionModel().getPromotionSpecial().getToMoney() / mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint());
            }

        }
    }

    private void renderTechReceipts() {
        if (getContext() == null) {
            return;
        }
        for (TechReceiptInfo techReceiptInfo : techReceiptInfoList) {
            // Tip after reduction. Example: tip 20.00 with tipReduction 10 gives 18.00.
            techReceiptInfo.setTar((techReceiptInfo.getTip()) * (100 - techReceiptInfo.getTech().getTipReduction()) / 100.0);
            // Commission on the subtotal after deduction. Example: subtotal 100, deduction 10 and
            // rate 60 give 54.00.
            techReceiptInfo.setEarning((techReceiptInfo.getSubTotal() - techReceiptInfo.getDeduction()) * techReceiptInfo.getTech().getCommissionRate() / 100.0);
            if (techReceiptInfo.getPromotion() > 0) {
                List<String> promoTexts = new ArrayList<>(),
                        promoValues = new ArrayList<>();
                for (PromotionTechExpense pe : techReceiptInfo.getPromotionTechExpenses()) {
                    // Shows the first letter of the promotion type and the expense split. Example:
                    // techExpense 30 shows "30 | 70".
                    promoTexts.add(String.format("(%s) t/o (%s)", pe.getPromotion().getType().name().substring(0, 1), pe.getPromotion().getTechExpense().intValue() + " | " + (100 - pe.getPromotion().getTechExpense().intValue())));
                    promoValues.add(String.format("(%s | %s)", FormatUtils.df2.format(pe.getTechPromoExpense()),

                            FormatUtils.df2.format(pe.getTechPromo()-pe.getTechPromoExpense())

                    ));
                }

                // Texts and values are joined separately, and a single '#' separates the two
                // halves of the caption.
                techReceiptInfo.setPromotionCaption(TextUtils.join("\n", promoTexts) + "#" + TextUtils.join("\n", promoValues));
            } else {
                techReceiptInfo.setPromotionCaption("");
            }
        }
        RecyclerView recyclerTechReceipts = view.findViewById(R.id.tech_receipts);
        recyclerTechReceipts.setAdapter(new TechReceiptRecyclerAdapter(getContext(), R.layout.adapter_payment_tech_receipt, techReceiptInfoList, this));
        recyclerTechReceipts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Unlike renderCustomerReceipts, this skips the gift card list and the summary update. It also
     * pushes to the second display whenever isAdvPos is set.
     */
    public void renderCustomerReceipts2() {

        if (getContext() == null) {
            return;
        }
        updateRewardPoint();
        ListView customerReceiptsListView = view.findViewById(R.id.customer_receipts);
        CustomerReceiptAdapter customerReceiptAdapter = new CustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, customerReceiptInfos);
        customerReceiptAdapter.setFragmentPayment(this);
        customerReceiptsListView.setAdapter(customerReceiptAdapter);
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        if (wp.getHibernationPresenter().isAdvPos) {
            boolean displayRewardPoint = (mDatabase.getPromotionModel().getPromotionSpecial() != null
                    && (mDatabase.getPromotionModel().getPromotionSpecial().getDisplayRewardPoint() && mDatabase.getPromotionModel().getPromotionSpecial().getRewardPoint()));
            wp.getHibernationPresenter().renderCustomerReceipts(customerReceiptInfos, displayRewardPoint);
        }

    }

    public void renderCustomerReceipts() {
        if (getContext() == null) {
            return;
        }
        updateRewardPoint();
        ListView customerReceiptsListView = view.findViewById(R.id.customer_receipts);
        CustomerReceiptAdapter customerReceiptAdapter = new CustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, customerReceiptInfos);
        customerReceiptAdapter.setFragmentPayment(this);
        customerReceiptsListView.setAdapter(customerReceiptAdapter);
        ListView customerReceiptsGiftCardAdapter = view.findViewById(R.id.customerReceiptsGiftcard);
        CustomerReceiptGiftcardAdapter customerReceiptGiftcardAdapter = new CustomerReceiptGiftcardAdapter(getContext(), customerReceiptGiftcards);
        customerReceiptsGiftCardAdapter.setAdapter(customerReceiptGiftcardAdapter);
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        // The second display is updated only when more than one display exists and its screen is
        // showing.
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing() && wp.getHibernationPresenter() != null) {
            if (!wp.getHibernationPresenter().isAdvPos) {
                wp.displayHibernationScreen(true);
            }
            if (wp.getHibernationPresenter().isAdvPos) {
                boolean displayRewardPoint = (mDatabase.getPromotionModel().getPromotionSpecial() != null
                        && (mDatabase.getPromotionModel().getPromotionSpecial().getDisplayRewardPoint() && mDatabase.getPromotionModel().getPromotionSpecial().getRewardPoint()));
                wp.getHibernationPresenter().renderCustomerReceipts(customerReceiptInfos, displayRewardPoint);
            }
        }

        updateSummaryReceipt();
    }


    public boolean existedDataCap() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean existedVoided() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.isVoided()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs at least two card transactions. existedOnlyOneSalesOrAdjusts needs exactly one. A null
     * list counts as zero in both.
     */
    private boolean existedMultiSalesOrAdjusts() {
        int existedCount = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    existedCount++;
                }
            }
        }
        return existedCount >= 2;
    }

    public boolean existedOnlyOneSalesOrAdjusts() {
        int existedCount = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    existedCount++;
                }
            }
        }
        return existedCount == 1;
    }

    /**
     * Counts a card transaction only when it is not PIN debit.
     */
    public boolean existedCredit() {
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap() && !dto.isPinDebit()) {
                    return true;
                }
            }
        }
        return false;
    }

    public double getTotalPurchased() {
        double total = 0;
        if (multiTransactions != null) {
            for (DataCapTransactionDTO dto : multiTransactions) {
                if (dto.existedDataCap()) {
                    total += dto.getPurchase();
                }
            }
        }
        return total;
    }

    /**
     * The retailer copy is not printed on S300 or when isRetailerPrinted is set.
     */
    public void finishMulticard() {
        if (!mDatabase.isS300() && !isRetailerPrinted && verifyPayment2PrintMulti()
                && existedDataCap()
        ) {
            String copy = getContext().getString(R.string.retailer_copy);
            printReceipt(true, copy, null);
        }
        if (verifyPayment2PrintMulti() && (existedDataCap()) && mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
            // The sync flag is cleared before the summary is rendered and completion is clicked
            // automatically.
            sync.set(false);
            renderSummaryReceipt();
            btnComplete.performClick();
        }
    }


    /**
     * Returns the first approved Sale or Adjust in list order, or null when there is none. Both
     * codes are compared by enum name.
     */
    public DataCapTransactionDTO getSaleOrAdjustFromForMulticards() {
        DataCapTransactionDTO saleOrAdjustTransactionDTO = null;
        for (DataCapTransactionDTO dto : multiTransactions) {
            if (!(dto.getTranCode().equals(EMVTransactionType.Sale.name()) || dto.getTranCode().equals(EMVTransactionType.Adjust.name()))) {
                continue;
            }
            if (!dto.getCmdStatus().equals(CmdStatus.Approved.name())) {
                continue;
            }
            saleOrAdjustTransactionDTO = dto;
            break;
        }
        return saleOrAdjustTransactionDTO;
    }

    /**
     * Recomputes change and may use up tipAdjusted. Each call changes tipAdjusted, so calling it
     * twice can give a different change. Example: change 5.00 with tipAdjusted 3.00 gives change
     * 2.00 and tipAdjusted 0; change 2.00 with tipAdjusted 3.00 gives change 0 and tipAdjusted
     * 1.00.
     */
    private void calculateTipAdjustAndChange() {

        double change = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTip();
        // Without any card transaction there is no tip to reconcile, so a leftover adjustment is
        // dropped.
        if(!existedDataCap()){
            tipAdjusted=0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\ntipAdjusted= " + tipAdjusted);
        if (tipAdjusted != 0) {
            DataCapTransactionDTO saleOrAdjustTran = getSaleOrAdjustFromForMulticards();
            // Uses the gratuity on the first approved Sale or Adjust instead of the summary tip,
            // so the card's own tip sets the change.
            change = FormatUtils.round(summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - saleOrAdjustTran.getGratuityFromBill(), 2);
            sb.append("\nchange= " + change);
            if (change > 0 && tipAdjusted > 0) {
                if (change >= tipAdjusted) {
                    sb.append("\nUPDATE change= " + (change - tipAdjusted) + " tipAdjusted= " + 0.0);
                    change = change - tipAdjusted;
                    tipAdjusted = 0.0;
                } else {
                    tipAdjusted = tipAdjusted - change;
                    sb.append("\nUPDATE change= " + 0.0 + " tipAdjusted= " + tipAdjusted);
                    change = 0;
                }
            } else if (change < 0 && tipAdjusted < 0 && FormatUtils.round(change, 2) == FormatUtils.round(tipAdjusted, 2)) {
                change = 0;
                sb.append("\nchange= " + change + " tipAdjusted= " + tipAdjusted);

            } else {
                sb.append("\nchange= " + change + " tipAdjusted= " + tipAdjusted);

            }
        }

        // Rounded to cents before storing, so reward points and receipts see the same value.
        change = FormatUtils.round(change, 2);
        summaryReceiptInfo.setChange(change);
        sb.append("\nFINAL change= " + change);
        Log.d("FragmentPayment", "renderSummaryReceipt: " + sb.toString());
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            evenCashAmount();
        }
    }


    public void updateFirstTimePromo() {

        if (promotionSpecial == null) {
            return;
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // Customers with an empty phone, or a phone containing "XXX" in any case, are skipped.
            // Their discounts are neither applied nor removed.
            if (!TextUtils.isEmpty(customerReceiptInfo.getCustomer().getPhone()) && !customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                // A first-time customer has a negative id, zero visits, or usage below 0.0001.
                if (customerReceiptInfo.getCustomer().getId() < 0 || customerReceiptInfo.getCustomer().getTotalVisits() == 0 || customerReceiptInfo.getCustomer().getTotalAmountUsaged() < 0.0001) {
                    boolean hasDiscount = false;
                    double discountOnFirstTime = promotionSpecial.getFirstTimePercent();
                    double discountOnFirtTimeAmount = promotionSpecial.getFirstTimePromoAmount();
                    // A zero percent is derived from the fixed amount, capped at the subtotal.
                    // Example: amount 10 on a subtotal of 40 gives 25%; on a subtotal of 8 it
                    // gives 100%. A subtotal near zero leaves 0%, but hasDiscount still becomes
                    // true if there are services.
                    if (discountOnFirstTime < 0.0001 && customerReceiptInfo.getSubTotal() > 0.0001) {
                        discountOnFirstTime = (customerReceiptInfo.getSubTotal() > discountOnFirtTimeAmount ? discountOnFirtTimeAmount : customerReceiptInfo.getSubTotal()) * 100 / customerReceiptInfo.getSubTotal();
                    }
                    for (Service service : customerReceiptInfo.getServices()) {
                        service.setDiscount(service.getSalePrice() * discountOnFirstTime / 100);
                        service.setAutoDiscount(service.getSalePrice() * discountOnFirstTime / 100);
                        hasDiscount = true;
                    }
                    if (hasDiscount) {
                        customerReceiptInfo.setDiscountFirstTime(true);
                        customerReceiptInfo.setAutoDiscount(customerReceiptInfo.getDiscount());
                        String message = String.format("DISCOUNT on First Time: $%s for customer %s \n", FormatUtils.df2max.format(customerReceiptInfo.getDiscount()), customerReceiptInfo.getCustomer().getFirstName());
                        // The log entry is added only if the same text is not already in the log,
                        // so repeated calls don't duplicate it.
                        if (!textEventLogs.getText().toString().contains(message)) {
                            addEventLogs(message);
                        }
                    }
                } else {
                    // Removal happens only if the first-time flag was set. It zeroes every service
                    // discount, not only the first-time part.
                    if (customerReceiptInfo.isDiscountFirstTime()) {
                        customerReceiptInfo.setDiscountFirstTime(false);
                        for (Service service : customerReceiptInfo.getServices()) {
                            service.setDiscount(0.0);
                            service.setAutoDiscount(0.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only inside one of the configured hour ranges. It overwrites any discount already on
     * each service.
     */
    public void updateAutoDiscount() {
        if (checkinDiscountSetting == null) {
            return;
        }
        if (!checkTimeWI2()) {
            return;
        }
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            boolean hasDiscount = false;
            for (Service service : customerReceiptInfo.getServices()) {
                // Apply-all uses a percent of the sale price. Otherwise each matching service gets
                // the detail's fixed amount, and a later matching detail replaces an earlier one.
                if (checkinDiscountSetting.getApplyAllService()) {
                    double discountPercent = checkinDiscountSetting.getDiscountPercent();
                    service.setDiscount(service.getSalePrice() * discountPercent / 100);
                    service.setAutoDiscount(service.getSalePrice() * discountPercent / 100);
                    hasDiscount = true;
                } else {
                    for (DiscountServiceDetail detail : checkinDiscountSetting.getDetailList()) {
                        if (detail.getServiceDTO().getId().equals(service.getId())) {
                            service.setDiscount(detail.getDiscount());
                            service.setAutoDiscount(detail.getDiscount());
                            hasDiscount = true;
                        }
                    }
                }
            }
            if (hasDiscount) {
                customerReceiptInfo.setAutoDiscount(customerReceiptInfo.getDiscount());
                String message = String.format("AUTO DISCOUNT BY SERVICES: $%s for customer %s \n", FormatUtils.df2max.format(customerReceiptInfo.getDiscount()), customerReceiptInfo.getCustomer().getFirstName());
                if (!textEventLogs.getText().toString().contains(message)) {
                    addEventLogs(message);
                }
            }
        }
    }

    /**
     * Each range is built on today's date at whole hours, with strict bounds. Example: 9 to 17
     * matches 9:00:01 to 16:59:59. A range whose toHour is not after fromHour, such as 22 to 2,
     * never matches. An empty list returns false.
     */
    private boolean checkTimeWI2() {
        Calendar cal = null;
        for (HourRange hourRange : checkinDiscountSetting.getHourRangeList()) {
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourRange.getFromHour());
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date fromTime = cal.getTime();
            cal.set(Calendar.HOUR_OF_DAY, hourRange.getToHour());
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date toTime = cal.getTime();
            if (fromTime.before(new Date()) && toTime.after(new Date())) {
                return true;
            }
        }
        return false;
    }

    public void showGuestListDialog(int customerIndex,Customer customer) {
        // Set before opening the dialog and cleared only if there is no fragment manager.
        sync.set(true);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        FragmentGuestListDialog fragmentGuestListDialog = new FragmentGuestListDialog();
        fragmentGuestListDialog.setFragmentPayment(this);
        fragmentGuestListDialog.setPositionCustomer(customerIndex);
        fragmentGuestListDialog.setCustomer(customer);
        fragmentGuestListDialog.show(ft, fragmentGuestListDialog.getClass().getSimpleName());

    }

    public boolean existedCustMobile(String phone) {
        for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
            // Matching ignores case, and customers without a phone are skipped.
            if (customerReceiptInfo.getCustomer().getPhone() != null && customerReceiptInfo.getCustomer().getPhone().equalsIgnoreCase(phone)) {
                return true;
            }
        }
        return false;
    }

    public void addCustomer(Customer customer,int position) {
        // Looks up the customer in a background task for the given receipt position.
        new GetCustomerInfoTask().setmReference(FragmentPayment.this).setPosition(position).execute(customer);
    }

    public void renderGCSales(List<GiftCard> newGCs) {
        if (getContext() == null) {
            return;
        }
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing() && wp.getHibernationPresenter() != null) {
            // Gift card sales are shown only on the advanced second display.
            if (wp.getHibernationPresenter().isAdvPos) {
                wp.getHibernationPresenter().displayGCSales(newGCs);
            }
        }

    }

    private void removeRedeemPoint(long customerId) {
        // Removal goes through the iterator so the loop over payments stays valid.
        for (Iterator<Payment> it = this.payments.iterator(); it.hasNext(); ) {
            Payment payment = it.next();
            if (payment.getType() == PaymentType.POINT && customerId == payment.getCustomerId()) {
                // Runs once per removed point payment and uses the customerIndex field, not
                // customerId.
                getPromotionForCust(customerIndex);
                it.remove();
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending upload does not keep it alive. If the fragment is
     * gone or not safe, the upload is skipped and false is returned. The result is ignored.
     * Uploads one signature image for the transaction ID given at construction. It does nothing
     * when the fragment is gone or not isSafe().
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentPayment> fFragmentPaymentRef;
        String fullPathSignFileName = "";
        private Long tranId;

        UploadSignatureAsyncTask(FragmentPayment fragment, Long tranId) {
            fFragmentPaymentRef = new WeakReference<>(fragment);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            fullPathSignFileName = args[0];

            FragmentPayment fragment = fFragmentPaymentRef.get();

            if (fragment == null || !fragment.isSafe()) {
                return false;
            }

            ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragment.mDatabase.getAuthTokenInfo().getAccess_token());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

    public void payCredit(DataCapTransactionDTO dto, Double purchase, Double tip, final MulticardAdapter adapter) {

        //set sequenceNo data cap
        sequenceNo++;
        // The sequence number rises on every sale request and never resets in this class. Adjust
        // and void requests reuse the number the dto already has.
        dto.setSequenceNo(String.valueOf(sequenceNo));
        // Every request, including adjusts and voids, gets a fresh UUID.
        dto.setUuid(UUID.randomUUID().toString());
        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(purchase);
        dto.setGratuity(tip);
        dto.setGratuityFromBill(tip);

        // A zero or negative purchase takes the tip as its amount and sends no separate gratuity,
        // with the tip prompt turned off. For example, purchase 0 and tip 5 are sent as purchase 5
        // and gratuity 0.
        if (dto.getPurchase() <= 0) {
            dto.setPurchase(dto.getGratuity() + dto.getPurchase());
            dto.setGratuity(0.0);
            dto.setOffTipPromt(true);
        }

        dto.setTranCode(EMVTransactionType.Sale.name());

        dto.setAcctType(dto.getAcctType());
        // The tip prompt is skipped when the tip line is disabled or no technician receipt info is
        // present.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            dto.setOffTipPromt(true);
        }

        if (techReceiptInfoList.isEmpty()) {
            dto.setOffTipPromt(true);
        }

        paymentType = dto.getAcctType();

        if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            GeneralSetting fSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(fSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(fSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(fSetting.getApplyTipFee());
            if (fSetting.getFeeRangesData() != null) {
                // Fee ranges are parsed from JSON only when data is present; otherwise the dto
                // keeps whatever list it already had.
                List<FeeRange> listFeeRanges = gson.fromJson(fSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType());
                dto.setListFeeRanges(listFeeRanges);
            }

            summaryReceiptInfo.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            // Fees must be computed here, before getFeePurchase and getFeeTip are read for the
            // running card fee below.
            dto.setFeeForTipAndPurchase();

            //update view
            summaryReceiptInfo.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee() + dto.getFeePurchase() + dto.getFeeTip());
            // The card fee adds up across cards, because each sale adds its own purchase and tip
            // fee to the receipt total.
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if (fSetting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(fSetting.getCardPaymentFeeName());
            }
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
            totalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
            textTotalDueNew.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));

        } else {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            // The rate is a percentage of the purchase, rounded to cents. For example, rate 3.5 on
            // a 40.00 purchase gives 1.40. The amount is added to the receipt total even when
            // waived; waiving only hides the row.
            double cd = FormatUtils.round(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dto.getPurchase() / 100.0, 2);
            dto.setCd(cd);
            summaryReceiptInfo.setCd(summaryReceiptInfo.getCd() + cd);
            dto.setWaive(summaryReceiptInfo.waiveCd);
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            if (!summaryReceiptInfo.waiveCd && summaryReceiptInfo.getCd() > 0) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // Tip dialogs on the second display are closed before the terminal task starts.
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
            windowPresenter.getHibernationPresenter().closeTipDialogs();
        }

        new PaxMultiCardTask(this, adapter).execute(dto);
    }

    public void adjustTip(DataCapTransactionDTO dto, double purchase, double tip, final MulticardAdapter adapter) {
        // The current fees must be read before setFeeForTipAndPurchase overwrites them, because
        // both the delta below and the running total depend on them.
        double curFeePurchase = dto.getFeePurchase(), curFeeTip = dto.getFeeTip();

        dto.setUuid(UUID.randomUUID().toString());
        dto.setBillNo(summaryReceiptInfo.getReceiptNo());
        dto.setSalonId(mDatabase.getStation().getPosId());
        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dto.setClientId(mDatabase.getStation().getClientId());
        dto.setPurchase(purchase);
        dto.setGratuity(tip);
        dto.setGratuityFromBill(tip);
        dto.setTranCode(EMVTransactionType.Adjust.name());
        dto.setAcctType(dto.getAcctType());
        paymentType = dto.getAcctType();

        GeneralSetting fSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // An adjust adds a fee only when the adjust-tip fee setting is on, in addition to the
        // usual card fee conditions.
        if (!summaryReceiptInfo.waiveCardProcessingFee && fSetting.getApplyCardPaymentFee() && fSetting.getApplyAdjustTipFee()) {
            dto.setApplyCardPaymentFee(true);
            dto.setApplyCardRateFixed(fSetting.getApplyCardRateFixed());
            dto.setApplyCardFeeRanges(fSetting.getApplyCardFeeRanges());
            dto.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            dto.setApplyTipFee(fSetting.getApplyTipFee());

            summaryReceiptInfo.setCardPaymentFeeRate(fSetting.getCardPaymentFeeRate());
            if (fSetting.getFeeRangesData() != null) {
                List<FeeRange> listFeeRanges = gson.fromJson(fSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType());
                dto.setListFeeRanges(listFeeRanges);
            }

            dto.setFeeForTipAndPurchase();
            // When the recomputed purchase fee differs from the one already charged, the
            // difference is booked as tip fee and the purchase fee stays at its old value. For
            // example, old 1.00 and new 1.30 give feeTip 0.30 and feePurchase 1.00. This replaces
            // the tip fee that setFeeForTipAndPurchase just computed.
            if (curFeePurchase != dto.getFeePurchase()) {
                dto.setFeeTip(FormatUtils.round(dto.getFeePurchase() - curFeePurchase, 2));
                dto.setFeePurchase(curFeePurchase);
            }

            // Only the net change is added to the running card fee: new purchase fee plus new tip
            // fee, minus the two fees captured before the adjust.
            summaryReceiptInfo.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee()
                    + dto.getFeePurchase() + dto.getFeeTip() - curFeePurchase - curFeeTip);
        }

        new PaxMultiCardTask(this, adapter).execute(dto);
    }

    /**
     * This handles an approved sale. The convenient fee is added to the receipt, the card is added
     * to the multicard list, and a PENDING payment is recorded for the authorized amount. It then
     * logs the charge, stores the signature image when present, and saves the payment request to a
     * file.
     */
    private static void executeSaleApprovedPaxMultiCardTask(DataCapTransactionDTO dto, final FragmentPayment paxFragment) {
        paxFragment.summaryReceiptInfo.setConvenientFee(paxFragment.summaryReceiptInfo.getConvenientFee() + dto.getConvenientFee());
        paxFragment.addElementForMulticards(dto);
        PaymentStatus paymentStatus = PaymentStatus.PENDING;
        final Payment payment = new Payment();
        payment.setStatus(paymentStatus);
        payment.setTotal(FormatUtils.round(dto.getAuthorize(), 2));
        payment.setCheckingNumber(dto.getAcctNo());
        // Any account type that is null or does not contain CREDIT is recorded as DEBIT.
        if (dto.getAcctType() != null && dto.getAcctType().toUpperCase().contains("CREDIT")) {
            dto.setAcctType("CREDIT");
            payment.setType(PaymentType.CREDIT);
        }
        else {
            dto.setAcctType("DEBIT");
            payment.setType(PaymentType.DEBIT);
        }
        paxFragment.payments.add(payment);

        // A set-back tip fee is added to the running card fee. The payment is then marked
        // adjustPrevention when purchase, tip and both fees, rounded to cents, exceed the
        // authorized amount less the convenient fee. For example, 50 + 10 + 1.80 = 61.80 against
        // 62.00 authorized with no convenient fee gives false.
        if (dto.getSetBackFeeTip())
            paxFragment.summaryReceiptInfo.setCardPaymentFee(paxFragment.summaryReceiptInfo.getCardPaymentFee() + dto.getFeeTip());
        //set adjustPrevention if total exceeds authorize
        if (FormatUtils.round((dto.getGratuity() + dto.getPurchase() + dto.getFeeTip() + dto.getFeePurchase()), 2)
                > FormatUtils.round((dto.getAuthorize() - dto.getConvenientFee()), 2))
            dto.setAdjustPrevention(true);
        else
            dto.setAdjustPrevention(false);
        paxFragment.addEventLogs(String.format("%s (%s)", paxFragment.paymentType, dto.getAcctNo()) + ": $ " + FormatUtils.df2max.format(dto.getAuthorize()) + "\n");
        // This branches on the fragment's paymentType, the account type stored when the request
        // was sent, not on the CREDIT/DEBIT value just written to the dto. A type matching neither
        // leaves both card totals unchanged.
        if (paxFragment.paymentType.equalsIgnoreCase("CREDIT")) {
            payment.setType(PaymentType.CREDIT);
            paxFragment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            paxFragment.summaryReceiptInfo.setCreditCard(paxFragment.getSummaryReceiptInfo().getCreditCard() + dto.getAuthorize());
        } else if (paxFragment.paymentType.equalsIgnoreCase("DEBIT")) {
            payment.setType(PaymentType.DEBIT);
            paxFragment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            paxFragment.summaryReceiptInfo.setDebitCard(paxFragment.getSummaryReceiptInfo().getDebitCard() + dto.getAuthorize());
        }
        //upload signature file to server
        final boolean useSignature = (paxFragment.mDatabase.isS300()
                && !TextUtils.isEmpty(dto.getSigFileName())
                && !TextUtils.isEmpty(dto.getSigData()));

        // A signature is stored only on S300 devices, and only when both a file name and signature
        // data came back.
        if(useSignature){
            String path = paxFragment.getContext().getExternalCacheDir() + File.separator + "Signatures";

            File file = new File(path.substring(1));
            if (!file.exists())
                file.mkdir();

            try {
                String fullPathSignFileName = path.substring(1) + File.separatorChar + dto.getSigFileName();
                fullPathSignFileName = SettingINI.ConvertDataSigToPic(fullPathSignFileName, "png", dto.getSigData());
                paxFragment.updateSignPath(dto, fullPathSignFileName);

                // An upload starts only for a non-blank image path while the network flag is
                // online, and it is keyed by the transaction id. When offline, only the local path
                // is kept through updateSignPath.
                if (fullPathSignFileName != null && fullPathSignFileName.trim().length() > 0) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        new UploadSignatureAsyncTask(paxFragment, dto.getId()).execute(fullPathSignFileName);
                    }
                }
            }catch (IOException io){
                io.printStackTrace();
            }
        }

        // The payment request file is rewritten after every approved sale, whether or not a
        // signature was stored.
        SettingINI.savePaymentRequestToFile(paxFragment.createPaymentRequest(), paxFragment.getContext());

    }

    /**
     * Rebuilds the card, fee, convenient-fee and cd totals from zero out of multiTransactions, so
     * earlier running sums are discarded. Entries without a DataCap record are skipped. An
     * existing entry must have a non-null account type, and any type without CREDIT counts as
     * debit.
     */
    private static void recalculateFeeForCardPayment(FragmentPayment paxFragment) {
        paxFragment.summaryReceiptInfo.setCreditCard(0.0);
        paxFragment.summaryReceiptInfo.setDebitCard(0.0);
        paxFragment.summaryReceiptInfo.setCardPaymentFee(0.0);
        paxFragment.summaryReceiptInfo.setConvenientFee(0.0);
        paxFragment.summaryReceiptInfo.setCd(0.0);

        for (DataCapTransactionDTO dto : paxFragment.multiTransactions) {
            if (!dto.existedDataCap()) continue;
            if (dto.getAcctType().contains("CREDIT")) {
                paxFragment.summaryReceiptInfo.setCreditCard(paxFragment.getSummaryReceiptInfo().getCreditCard() + dto.getAuthorize());
            } else {
                paxFragment.summaryReceiptInfo.setDebitCard(paxFragment.getSummaryReceiptInfo().getDebitCard() + dto.getAuthorize());
            }

            paxFragment.summaryReceiptInfo.setCardPaymentFee(paxFragment.getSummaryReceiptInfo().getCardPaymentFee() + dto.getFeePurchase() + dto.getFeeTip());
            paxFragment.summaryReceiptInfo.setConvenientFee(paxFragment.summaryReceiptInfo.getConvenientFee() + dto.getConvenientFee());
            paxFragment.summaryReceiptInfo.setCd(paxFragment.summaryReceiptInfo.getCd() + dto.getCd());

        }
    }

    /**
     * update cac lich su thanh toan trong 1 hoa don
     *
     * @param paymentBillDTO
     */
    public void updatePaymentList(PaymentBillDTO paymentBillDTO) {
        // A bill with null or empty details changes nothing, not even paymentBillNoWeb.
        if (paymentBillDTO.getDetails() == null || paymentBillDTO.getDetails().isEmpty())
            return;
        paymentBillNoWeb = paymentBillDTO.getPaymentBillNo();
        // Trường hợp thêm lịch sử thanh toán
        for (Iterator<Payment> i = payments.listIterator(); i.hasNext(); ) {
            // Only payments that carry a bill id are removed, and their totals are first taken off
            // the matching bucket. Local payments without a bill id are kept.
            Payment pay = i.next();
            // Xoá các payment cũ
            if (pay.getPaymentBillId() != null) {
                switch (pay.getType()) {
                    case CASH:
                        summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() - pay.getTotal());
                        break;
                    case CREDIT:
                        summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() - pay.getTotal());
                        break;
                    case DEBIT:
                        summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() - pay.getTotal());
                        break;
                    case CHECK:
                        summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() - pay.getTotal());
                        break;
                    case OTHER:
                        summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() - pay.getTotal());
                        break;
                    case USEGIFTCARD:
                        summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() - pay.getTotal());
                        break;
                }
                i.remove();
            }
        }
        payments.addAll(paymentBillDTO.getDetails());
        // The event log is rebuilt only from the bill details, so log lines for kept local
        // payments are lost.
        textEventLogs.setText("");
        // The card fee is reset and hidden here. Only a CREDIT detail brings it back, and then it
        // is set to the bill's fee rather than summed per payment.
        summaryReceiptInfo.setCardPaymentFeeRate(0.0);
        summaryReceiptInfo.setCardPaymentFee(0.0);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        for (Payment payment : paymentBillDTO.getDetails()) {
            switch (payment.getType()) {
                case USEGIFTCARD:
                    summaryReceiptInfo.setGiftCard(summaryReceiptInfo.getGiftCard() + payment.getTotal());
                    break;
                case CASH:
                    summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + payment.getTotal());
                    break;
                case CREDIT:
                    summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + payment.getTotal());
                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                        summaryReceiptInfo.setCardPaymentFeeRate(paymentBillDTO.getCardPaymentFeeRate() != null ? paymentBillDTO.getCardPaymentFeeRate() : 0.0);
                        summaryReceiptInfo.setCardPaymentFee(paymentBillDTO.getCardPaymentFee() != null ? paymentBillDTO.getCardPaymentFee() : 0.0);

                        textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
                        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                            textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
                        } else {
                            textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
                        }
                        ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
                    }
                    break;
                case DEBIT:
                    summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + payment.getTotal());
                    break;
                case CHECK:
                    summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + payment.getTotal());
                    break;
                case OTHER:
                    summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + payment.getTotal());
                    break;
            }

            //update Payment Logs
            addEventLogs((payment.getType().name().equalsIgnoreCase("CASH") ? "CASH" : payment.getType().name()) + ": $ " + payment.getTotal().toString() + "\n");
        }
        // A null tip on the bill is treated as 0.
        enterTipTotal(paymentBillDTO.getTip() != null ? paymentBillDTO.getTip() : 0.0);
        renderCustomerReceipts();
        renderSummaryReceipt();
    }

    /**
     * A void sends only a new UUID, the Void code and the voidBefore flag. It leaves the sequence
     * number, fees and receipt totals untouched.
     */
    public void voidPayment(DataCapTransactionDTO dto, MulticardAdapter adapter) {
        dto.setUuid(UUID.randomUUID().toString());
        dto.setTranCode(EMVTransactionType.Void.name());
        dto.setAcctType(dto.getAcctType());
        dto.setVoidBefore(true);
        paymentType = dto.getAcctType();
        new PaxMultiCardTask(this, adapter).execute(dto);
    }

    /**
     * Keeps one entry per sequence number. An approved Sale already stored is never replaced by a
     * later Sale with the same sequence number. Any other match is replaced in place, and an
     * unmatched entry is appended. Stored entries need a non-null sequence number.
     */
    private void addElementForMulticards(DataCapTransactionDTO transactionDTO) {
        if (multiTransactions.size() == 0) {
            multiTransactions.add(transactionDTO);
        } else {
            boolean found = false;
            for (int i = 0; i < multiTransactions.size(); i++) {
                DataCapTransactionDTO temp = multiTransactions.get(i);
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo()) && temp.getTranCode().equals(EMVTransactionType.Sale.name())
                        && temp.getCmdStatus().equals(CmdStatus.Approved.name())
                        && transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
                    return;
                }
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo())) {
                    multiTransactions.set(i, transactionDTO);
                    found = true;
                    break;
                }
            }
            if (!found) {
                multiTransactions.add(transactionDTO);
            }
        }
    }

    /**
     * Sets the path on the stored entry with the same sequence number, not on the argument. Only
     * the first match is updated, and nothing happens when there is no match.
     */
    private void updateSignPath(DataCapTransactionDTO transactionDTO, String sigPath) {
        if (multiTransactions.size() > 0) {
            for (int i = 0; i < multiTransactions.size(); i++) {
                DataCapTransactionDTO temp = multiTransactions.get(i);
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo())) {
                    temp.setLocalPathSign(sigPath);
                    return;
                }
            }
        }
    }

    /**
     * Every element whose customer ID equals id gets the new customer. Each element must have a
     * non-null customer.
     */
    public void updateCustomer(Customer customer, long id) {
        for (PaymentElement payment : paymentElements) {
            if (Objects.equals(payment.getCustomer().getId(), id)) {
                payment.setCustomer(customer);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("FragmentPayment", "onResume() renderCustomerReceipts");
        if (summaryReceiptInfo != null) {
            renderCustomerReceipts();
        }
    }

    /**
     * Runs one card request off the UI thread. It holds the fragment weakly, so every step
     * re-checks that the fragment still exists and isSafe() before touching it.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
        private WeakReference<FragmentPayment> paymentReference;
        private boolean isRetrieve = false;

        DataCapTask(FragmentPayment fragment) {
            paymentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragment = paymentReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessingAbort(fragment.paxProcessPayment);
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
            FragmentPayment fragment = paymentReference.get();
            DataCapTransactionDTO dto = null;
            if (fragment != null && fragment.isSafe()) {

                // Without a gateway type, or with any gateway other than PAX, the request goes
                // through the datacap model. That path skips the UUID check, the multi-card list
                // and the saved request file.
                if (fragment.mDatabase.getStation().getGatewayType() == null
                        || !fragment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    dto = fragment.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOS[0], fragment.mDatabase.getStation().getPosId());
                    return dto;
                }
                // Each UUID is sent to the PAX terminal at most once per fragment instance. A
                // repeat returns null, and onPostExecute treats null as nothing to do.
                if (fragment.datacapTransMap.containsKey(dataCapTransactionDTOS[0].getUuid())) {
                    return null;
                }
                // The UUID is marked before the terminal call, so a second execute with the same
                // DTO is dropped even while the first is still waiting on the terminal.
                fragment.datacapTransMap.put(dataCapTransactionDTOS[0].getUuid(), true);
                // Sale and Void are recorded in multiTransactions and written to the request file
                // before the terminal is contacted. The pending state is therefore on disk
                // whatever the terminal call does.
                if (dataCapTransactionDTOS[0].getTranCode().equals(EMVTransactionType.Sale.name())
                        || dataCapTransactionDTOS[0].getTranCode().equals(EMVTransactionType.Void.name())
                ) {
                    dataCapTransactionDTOS[0].setTerminalID(fragment.mDatabase.getStation().getTerminalId());
                    dataCapTransactionDTOS[0].setMerchantID(fragment.mDatabase.getStation().getMerchantID());

                    fragment.addElementForMulticards(dataCapTransactionDTOS[0]);

                    SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
                }
                fragment.paxProcessPayment.setPaymentType(dataCapTransactionDTOS[0].getAcctType());
                dto = fragment.paxProcessPayment.process(dataCapTransactionDTOS[0]);
                dto.setTerminalID(fragment.mDatabase.getStation().getTerminalId());
                dto.setMerchantID(fragment.mDatabase.getStation().getMerchantID());

                // A Failed Sale whose text response is present but blank is treated as an unknown
                // outcome. It is looked up again rather than saved.
                isRetrieve = dto.getCmdStatus() != null && dto.getCmdStatus().equals(CmdStatus.Failed.name())
                        && (dto.getTextResponse() != null && dto.getTextResponse().trim().length() == 0) &&
                        (dto.getTranCode() != null && dto.getTranCode().equals(EMVTransactionType.Sale.name()));
                // A USB receive error on a Sale asks for USB permission again, then retrieves. Any
                // exception from the permission request is ignored so the retrieval still happens.
                if (dto.getCmdStatus() != null && dto.getCmdStatus().equals(CmdStatus.Error.name())
                        && (dto.getTranCode() != null && dto.getTranCode().equals(EMVTransactionType.Sale.name()))
                        && dto.getRemarks().trim().equals("ERROR RECV DATA ERROR") && fragment.mDatabase.getStation().getCommType().trim().equals("USB")
                ) {
                    try {
                        UsbUtil.requestUSBPermissionIfNeed(fragment.getContext());
                    } catch (Exception e) {
                    }
                    // retrieve the transaction afterwards
                    isRetrieve = true;
                }
                // Only settled outcomes are saved here. Results that go to retrieval are not saved
                // in this path.
                if (!isRetrieve) {
                    //save it to datacap
                    fragment.mDatabase.getDatacapModel().saveDataCapRequest(dto, fragment.mDatabase.getStation().getPosId());
                }
            }
            return dto;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO transactionDTO) {
            FragmentPayment fragment = paymentReference.get();
            if (fragment != null && fragment.isSafe()) {
                super.onPostExecute(transactionDTO);
                fragment.hideProcessing();
                // sync is cleared for every result, including null, so the screen is never left
                // locked after a request.
                fragment.sync.set(false);
                if (transactionDTO == null) {
                    return;
                }
                // Retrieval is decided before the bill number check, so a retried result leaves
                // billNo untouched.
                if (isRetrieve) {//send to retrieve back
                    RetrieveTask retrieveTask = new RetrieveTask(fragment, false);
                    retrieveTask.execute(transactionDTO);
                    return;
                }

                // getBillNo() must be non-null here. Once a card result comes back for the current
                // bill, billNo and gcBillNo are cleared.
                if (transactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
                    fragment.mDatabase.getBillModel().billNo = null;
                    fragment.mDatabase.getPromotionModel().gcBillNo = null;
                }

                if (transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
                    if (transactionDTO.getCmdStatus()
                            .equals(CmdStatus.Approved.name())) {

                        executeSaleApproved(transactionDTO, fragment);

                    } else {
                        // Duplicate and timeout results are looked up again. The early return
                        // keeps paymentType and the rendered totals as they were.
                        if (transactionDTO.getCmdStatus().equals(CmdStatus.DupTransaction.name()) || transactionDTO.getCmdStatus().equals(CmdStatus.Timeout.name())) {
                            RetrieveTask retrieveTask = new RetrieveTask(fragment, false);
                            retrieveTask.execute(transactionDTO);
                            return;
                        } else if ((transactionDTO.getTextResponse() != null && transactionDTO.getTextResponse().contains("NEED REMOVE CARD FIRST"))
                                || (fragment.multiTransactions.size() == 1 && transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) && transactionDTO.getCmdStatus()
                                .equals(CmdStatus.Approved.name()))) {
                            //ignore this message
                            Log.i("FragmentPayment", "NEED TO BE REVIEWED");
                            fragment.sync.set(false);
                        } else {
                            // A declined Sale is kept in the multi-card list, and all card amounts
                            // and fees are zeroed. The saved request is deleted. CmdStatus.valueOf
                            // needs the status to be an exact constant name.
                            fragment.addElementForMulticards(transactionDTO);

                            fragment.summaryReceiptInfo.setConvenientFee(0);
                            fragment.summaryReceiptInfo.setCd(0);
                            fragment.summaryReceiptInfo.setCardPaymentFee(0.0);

                            fragment.clearPaymentWithType(PaymentType.DEBIT);
                            fragment.clearPaymentWithType(PaymentType.CREDIT);

                            fragment.summaryReceiptInfo.setCreditCard(0.0);
                            fragment.summaryReceiptInfo.setDebitCard(0.0);
                            fragment.summaryReceiptInfo.setCardPaymentFee(0.0);

                            SettingINI.deletePaymentRequestFromFile(fragment.getContext());

                            fragment.sync.set(false);
                            fragment.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(transactionDTO.getCmdStatus())
                                    .getDescription().toUpperCase() + ".\nPlease retry again or insert a different card");
                        }
                        // Every non-approved Sale that is not sent to retrieval falls back to
                        // CASH.
                        fragment.paymentType = "CASH";
                    }
                } else if (transactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
                    if (transactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        fragment.summaryReceiptInfo.setConvenientFee(0);
                        fragment.summaryReceiptInfo.setCd(0);
                        fragment.summaryReceiptInfo.setCardPaymentFee(0.0);

                        fragment.clearPaymentWithType(PaymentType.DEBIT);
                        fragment.clearPaymentWithType(PaymentType.CREDIT);

                        fragment.summaryReceiptInfo.setCreditCard(0.0);
                        fragment.summaryReceiptInfo.setDebitCard(0.0);
                        fragment.summaryReceiptInfo.setCardPaymentFee(0.0);
                        // After a void, the tip goes back to the gratuity recorded on the bill,
                        // not to zero.
                        fragment.summaryReceiptInfo.setTip(transactionDTO.getGratuityFromBill());
                        fragment.isRetailerPrinted = false;

                        fragment.addEventLogs("VOID payment\n");

                        fragment.addElementForMulticards(transactionDTO);
                        fragment.updateSummaryReceipt();

                        //check print void receipt or not
                        if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt() != null
                                && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt()) {
                            fragment.printReceipt("VOIDED", true, fragment.getContext().getString(R.string.customer_copy), transactionDTO, null);
                        }

                        SettingINI.deletePaymentRequestFromFile(fragment.getContext());

                    } else {
                        fragment.showMessage("VOID is error, Status = " + transactionDTO.getCmdStatus());
                        fragment.addEventLogs("VOID is error, Status = " + transactionDTO.getCmdStatus() + "\n");
                        // After a failed void, the result is relabelled as an approved Sale before
                        // the request file is rewritten, so the card payment still counts as
                        // standing.
                        transactionDTO.setCmdStatus(CmdStatus.Approved.name());
                        transactionDTO.setTranCode(EMVTransactionType.Sale.name());

                        SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
                        fragment.sync.set(false);
                    }
                } else if (transactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {

                }

                // This runs for every settled result, including Adjust, which has no handling of
                // its own.
                fragment.setRemainingTip();

                //render it
                fragment.renderSummaryReceipt();
                fragment.renderCustomerReceipts();
            }
        }
    }

    /**
     * Applies one approved card sale. The convenience fee adds to the running total, because
     * several cards can pay one bill.
     */
    private static void executeSaleApproved(DataCapTransactionDTO transactionDTO, FragmentPayment fragment) {
        fragment.summaryReceiptInfo.setConvenientFee(fragment.summaryReceiptInfo.getConvenientFee() + transactionDTO.getConvenientFee());

        fragment.addElementForMulticards(transactionDTO);
        fragment.editCheckingNumber.setText(transactionDTO.getAcctNo());

        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        if (transactionDTO.getGratuity() > 0) {
            fragment.enterTipTotal(transactionDTO.getGratuity());
        }
        if (transactionDTO.getSetBackFeeTip()) {
            fragment.summaryReceiptInfo.setCardPaymentFee(fragment.summaryReceiptInfo.getCardPaymentFee() + transactionDTO.getFeeTip());
        }

        // Worked example: purchase 50 and gratuity 10 with no fees gives 60. If authorize is 55
        // with no convenience fee, 60 > 55, so later adjustment is blocked.
        double totalPaymentInput = FormatUtils.round(transactionDTO.getGratuity() + transactionDTO.getPurchase() + transactionDTO.getFeeTip() + transactionDTO.getFeePurchase(), 2);
        double originAmountFromCard = FormatUtils.round(transactionDTO.getAuthorize() - transactionDTO.getConvenientFee(), 2);
        if (totalPaymentInput > originAmountFromCard) {
            transactionDTO.setAdjustPrevention(true);
        } else {
            transactionDTO.setAdjustPrevention(false);
        }

        payment.setTotal(FormatUtils.round(transactionDTO.getAuthorize(), 2));

        double t = transactionDTO.getPurchase() + transactionDTO.getFeePurchase()
                + transactionDTO.getGratuity() + transactionDTO.getFeeTip();
        // Partial approval is detected by comparing whole cents, which avoids double rounding
        // noise. Example: authorize 40.00 against t = 60.00 gives 4000 < 6000, so this is an
        // insufficient fund.
        if (Math.round((payment.getTotal() - transactionDTO.getConvenientFee()) * 100) < Math.round(t * 100)) {
            double cardFee = 0.0;
            if (!fragment.summaryReceiptInfo.waiveCardProcessingFee && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                cardFee = transactionDTO.getFeeFromTotalAmt(payment.getTotal());
                fragment.summaryReceiptInfo.setCardPaymentFee(FormatUtils.round(cardFee, 2));
            }
            // On a partial approval the tip is what is left after the card fee and purchase.
            // Example: total 40, fee 0, purchase 30 gives tip 10. With purchase 50 the tip is 0,
            // never negative.
            double paymentAfterFee = payment.getTotal() - cardFee;
            if (paymentAfterFee <= transactionDTO.getPurchase()) {
                fragment.summaryReceiptInfo.setTip(0.0);
            } else {
                fragment.summaryReceiptInfo.setTip(FormatUtils.round(paymentAfterFee - transactionDTO.getPurchase(), 2));
            }

            fragment.showDialog("Warning", "Insufficient Fund. Total Approval Amount: $"
                            + FormatUtils.round(transactionDTO.getAuthorize().doubleValue(), 2)
                            + " / $" + FormatUtils.round(t, 2)
            );
        }

        payment.setCheckingNumber(transactionDTO.getAcctNo());

        // Any account type without CREDIT, including null, is booked as DEBIT.
        if (transactionDTO.getAcctType() != null && transactionDTO.getAcctType().toUpperCase().contains("CREDIT")) {
            fragment.paymentType = "CREDIT";
        } else {
            fragment.paymentType = "DEBIT";
        }
        transactionDTO.setAcctType(fragment.paymentType);

        if (fragment.paymentType.contains("CREDIT")) {
            payment.setType(PaymentType.CREDIT);
            fragment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            fragment.summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDTO.getAuthorize(), 2));
        } else if (fragment.paymentType.contains("DEBIT")) {
            payment.setType(PaymentType.DEBIT);
            fragment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            fragment.summaryReceiptInfo.setDebitCard(FormatUtils.round(transactionDTO.getAuthorize(), 2));
        }

        if (fragment.summaryReceiptInfo.getCardPaymentFee() > 0.0) {
            fragment.textCardFee.setText(FormatUtils.df2.format(fragment.summaryReceiptInfo.getCardPaymentFee()));
            if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                fragment.textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(fragment.summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                fragment.textCardFeeName.setText(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) fragment.textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        // Existing payments of this type are cleared before the new one is added, so the new
        // payment is never removed by its own clear.
        fragment.clearPaymentWithType(payment.getType());
        fragment.payments.add(payment);


        fragment.addEventLogs((!fragment.paymentType.equalsIgnoreCase("CASH") ? fragment.paymentType : "CASH") + ": $ " + FormatUtils.round(transactionDTO.getAuthorize().doubleValue(), 2) + "\n");
        fragment.renderSummaryReceipt();

        boolean saveSign2Local = (fragment.mDatabase.isS300())
                && (!TextUtils.isEmpty(transactionDTO.getSigFileName())
                && !TextUtils.isEmpty(transactionDTO.getSigData()));

        if (saveSign2Local) {
            // The directory and the signature file both use the same substring(1) path, so they
            // always point to the same folder.
            String tempPath = fragment.getContext().getExternalCacheDir() + java.io.File.separator + "Signatures";
            java.io.File file;
            file = new java.io.File(tempPath.substring(1));
            if (!file.exists()) file.mkdir();
            try {
                String signPath = SettingINI.ConvertDataSigToPic(tempPath.substring(1)
                        + File.separatorChar + transactionDTO.getSigFileName(), "png", transactionDTO.getSigData());
                //update at multi transaction as well
                fragment.updateSignPath(transactionDTO, signPath);
                // The signature is uploaded only when a non-empty path was produced and the
                // network is online. The upload result is not reported back.
                if (signPath != null && signPath.trim().length() > 0) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        UploadSignatureAsyncTask uploadSignatureAsyncTask = new UploadSignatureAsyncTask(fragment, transactionDTO.getId());
                        uploadSignatureAsyncTask.execute(signPath);
                    }
                }
                // When the signature is saved locally, the retailer copy is not printed
                // automatically. Only auto-complete runs.
                if(fragment.verifyPayment2Print()) {
                    if(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
                        fragment.sync.set(false);
                        fragment.renderSummaryReceipt();
                        fragment.btnComplete.performClick();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The retailer copy is printed before auto-complete clicks Complete.
            if(fragment.verifyPayment2Print()) {
                //auto print retailer
                fragment.printReceipt(true,fragment.getContext().getString(R.string.retailer_copy),null); //print merchant copy
            }
            if(fragment.verifyPayment2Print()) {
                if(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
                    fragment.sync.set(false);
                    fragment.renderSummaryReceipt();
                    fragment.btnComplete.performClick();
                }
            }
        }
        // After every approved sale, tip adjustment is disabled and the current payment state is
        // written to the request file.
        fragment.enableAdjTip = false;
        SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
    }


    /**
     * Prints the bill copies chosen by printType, then any tech receipts. When the task completes
     * and the fragment is still usable, it cleans up and returns to the main screen.
     */
    private static class PrintTask extends AsyncTask<Bill, Void, Bill> {
        private WeakReference<FragmentPayment> reference;

        PrintTask(FragmentPayment fragmentPayment) {
            this.reference = new WeakReference<FragmentPayment>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null) {
                fragmentIncPPayment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... bills) {

            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null && fragmentIncPPayment.isSafe()) {
                Bill paymentDTO = bills[0];
                // "C" prints the customer copy and "R" the retailer copy. The default "T" contains
                // neither, so only tech receipts can print.
                if (fragmentIncPPayment.printType.contains("C")) {
                    fragmentIncPPayment.printReceipt(true, fragmentIncPPayment.getContext().getString(R.string.customer_copy), bills[0]);
                }
                if (fragmentIncPPayment.printType.contains("R")) {
                    fragmentIncPPayment.printReceipt(true, fragmentIncPPayment.getContext().getString(R.string.retailer_copy), bills[0]);
                }
                //end printing

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getPrintTechReceipt()) {
                    if (PrinterFactory.checkConnection()) {
                        // One try covers the whole loop, so the first failing tech bill stops the
                        // rest. The exception is swallowed, so cleanup still runs.
                        try {
                            for (TechBill techBill : paymentDTO.getTechBills()) {
                                techBill.setBill(paymentDTO);
                                PrinterUtils.printTechBill(techBill, "", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // doInBackground always returns null. onPostExecute uses only the fragment reference.
            return null;
        }

        @Override
        protected void onPostExecute(Bill data) {
            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null && fragmentIncPPayment.isSafe()) {
                fragmentIncPPayment.hideProcessing(1000L);
                fragmentIncPPayment.cleanupAndBackToMain();
            }
        }
    }

    /**
     * Each callback fetches the fragment again through the weak reference and does nothing if it
     * is gone or not safe.
     */
    private static class LoadPaymentQueueTask extends AsyncTask<Void, Void, List<PaymentBillDTO>> {
        private WeakReference<FragmentPayment> paymentReference;

        LoadPaymentQueueTask(FragmentPayment fragmentPayment) {
            paymentReference = new WeakReference<>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe())
                fragmentPayment.showProcessing();
        }

        @Override
        protected List<PaymentBillDTO> doInBackground(Void... voids) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
                return fragmentPayment.mDatabase.getDatacapModel().getPaymentQueues(fragmentPayment.mDatabase.getStation().getPosId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PaymentBillDTO> paymentBillDTOS) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
//                Make sure its not null
                if (paymentBillDTOS == null)
                    paymentBillDTOS = new ArrayList<>();

                // Only the first entry whose bill number equals paymentBillNoWeb is preselected.
                for (PaymentBillDTO paymentBillDTO: paymentBillDTOS) {
                    if (Objects.equals(paymentBillDTO.getPaymentBillNo(), fragmentPayment.paymentBillNoWeb)) {
                        paymentBillDTO.setSelected(true);
                        break;
                    }
                }

                FragmentPaymentQueue fragmentPaymentQueue = new FragmentPaymentQueue();
                // The queue dialog receives this fragment's own arguments Bundle with
                // "paymentqueues" added, so the key is also visible through this fragment.
                Bundle bundle = fragmentPayment.getArguments();

                if (bundle == null)
                    bundle = new Bundle();

                bundle.putString("paymentqueues", new Gson().toJson(paymentBillDTOS));

                fragmentPaymentQueue.setArguments(bundle);
                fragmentPaymentQueue.setFragmentPayment(fragmentPayment);
                fragmentPaymentQueue.show(fragmentPayment.getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentQueue.getClass().getSimpleName());
                this.cancel(true);
            }
        }
    }

    /**
     * This task completes the bill in the background, then prints, opens the drawer and asks about
     * customer receipts on the UI thread.
     */
    private static class CompletePaymentTask extends AsyncTask<String, Void, Bill> {
        private String uuid = "";

        private boolean isRun = false;

        private WeakReference<FragmentPayment> paymentReference;

        CompletePaymentTask(FragmentPayment fragmentPayment) {
            paymentReference = new WeakReference<>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe())
                fragmentPayment.showProcessing();
        }

        @Override
        protected Bill doInBackground(String... uuids) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
                uuid = uuids[0];
                // isRun lets a task instance run completeTransaction at most once. The caller must
                // pass at least one uuid, or uuids[0] throws.
                if (!isRun) {
                    isRun = true;
                    return fragmentPayment.completeTransaction(uuid);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            super.onPostExecute(bill);
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
//            Add event logs if necessary
                if (!fragmentPayment.eventLog.isEmpty())
                    fragmentPayment.addEventLogs(fragmentPayment.eventLog);

                // A null bill means completeTransaction did not run or returned nothing. sync must
                // be released here, or every later payment action is ignored.
                if (bill == null) {
                    fragmentPayment.sync.set(false);
                    fragmentPayment.hideProcessing();
                    return;
                }

//            Case the bill was not saved
                if (bill.getBillNo() == null) {
//                Update remaining tip
                    fragmentPayment.setRemainingTip();

                    if (!fragmentPayment.eventLog.isEmpty()) {
                        fragmentPayment.showMessage(fragmentPayment.eventLog);
                        fragmentPayment.renderSummaryReceipt();
                    }
                    fragmentPayment.sync.set(false);
                    fragmentPayment.hideProcessing();
                    return;
                }

//            Close hibernation dialogs
                fragmentPayment.closeAllDialogHibernate();

                fragmentPayment.renderSummaryReceipt();

//            Print retailer when complete
                if (!fragmentPayment.mDatabase.getStation().isIntegratedPayment()) {
                    fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.retailer_copy), null);
                }

//            For S300, we won't care to check isRetailerPrinted attr
                if (fragmentPayment.mDatabase.isS300()) {
                    fragmentPayment.hideProcessing();
                    // The cash drawer opens only when cash, check or other payment is above zero.
                    // Card-only bills never open it.
                    if (fragmentPayment.summaryReceiptInfo.getCash() > 0 || fragmentPayment.summaryReceiptInfo.getCheck() > 0 || fragmentPayment.summaryReceiptInfo.getOtherPayment() > 0) {
                        fragmentPayment.openCashierDraw();
                    }
                    showPrintDialog(fragmentPayment, bill);
                } else {
                    if (!fragmentPayment.isRetailerPrinted) {
//                    Print retailer copy if not printed yet
                        fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.retailer_copy), null);
                    }

                    if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getPrintTechReceipt() && PrinterFactory.checkConnection()) {
                        try {
                            // Each tech bill is given its parent bill before printing. Print
                            // errors are swallowed so that the drawer and the customer receipt
                            // dialog still follow.
                            for (TechBill techBill : bill.getTechBills()) {
                                techBill.setBill(bill);
                                // PAXE800 builds print through POSLink, and all other station
                                // types use PrinterUtils.
                                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                                    PrinterPOSLinkUtil.printTechBill(fragmentPayment.getContext(), techBill, "", true);
                                } else {
                                    PrinterUtils.printTechBill(techBill, "", true);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (fragmentPayment.summaryReceiptInfo.getCash() > 0 || fragmentPayment.summaryReceiptInfo.getCheck() > 0 || fragmentPayment.summaryReceiptInfo.getOtherPayment() > 0) {
                        fragmentPayment.openCashierDraw();
                    }

                    fragmentPayment.hideProcessing();
//                Android: Print Customer Dialog
                    final Dialog dialogCustomerReceipt = new Dialog(fragmentPayment.getContext());
                    fragmentPayment.showConfirmDialog(dialogCustomerReceipt, fragmentPayment.getContext().getString(R.string.confirm), "Do you want to PRINT Customer Receipt ?", v -> {
                        // Without multiple sales or adjusts, exactly one customer copy is printed
                        // and no count is asked for.
                        if (!fragmentPayment.existedMultiSalesOrAdjusts()) {
                            fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.customer_copy), bill);
                            fragmentPayment.cleanupAndBackToMain();
                        } else {
                            // This is a one-element array so the lambda can reassign the builder
                            // it captures.
                            final AlertDialog.Builder[] builder = {new AlertDialog.Builder(fragmentPayment.getContext())};
                            builder[0].setTitle("How many copies?");
                            builder[0].setIcon(android.R.drawable.ic_dialog_alert);
                            final View viewDiaLogCopy = fragmentPayment.getLayoutInflater().inflate(R.layout.layout_input_dialog, null);
                            builder[0].setView(viewDiaLogCopy);
                            final TextView lbUserInput = viewDiaLogCopy.findViewById(R.id.textView1);
                            lbUserInput.setVisibility(View.GONE);
                            lbUserInput.setText("");
                            final EditText userInput = viewDiaLogCopy.findViewById(R.id.editTextDialogUserInput);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.END;
                            userInput.setLayoutParams(params);
                            // The one-character limit allows 0 to 9 copies. Entering 0 prints
                            // nothing but still cleans up and returns to main.
                            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

                            final TextView errorMessage = viewDiaLogCopy.findViewById(R.id.textViewErrorMessage);

                            builder[0] = builder[0].setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                                fragmentPayment.sync.set(false);
                            }).setNegativeButton("CANCEL", (dialog, id) -> {
                                fragmentPayment.hideSoftKeyboard(userInput);
                                dialog.cancel();
                                fragmentPayment.cleanupAndBackToMain();
                            });
                            final AlertDialog alert = builder[0].create();
                            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
                            wmlp.gravity = Gravity.CENTER;
                            wmlp.y = 5;
                            // sync is released as soon as the copies dialog appears, and again on
                            // dismiss, so the rest of the screen is not left locked while it
                            // waits.
                            alert.setOnShowListener(dialog -> fragmentPayment.sync.set(false));
                            alert.setOnDismissListener(dialog -> fragmentPayment.sync.set(false));
                            alert.show();
                            Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                            // The positive button's listener is replaced after show() so that
                            // invalid input leaves the dialog open. The handler passed to
                            // setPositiveButton only runs if this override is removed.
                            button.setOnClickListener(viewButton -> {
//                            Check for a valid number of copies
                                int copies = 0;
                                boolean valid = true;
                                if (!NumberUtil.checkTextParseInteger(userInput.getText().toString())) {
                                    valid = false;
                                    userInput.requestFocus();
                                    errorMessage.setText("Please enter number of copies!");
                                } else {
                                    copies = NumberUtil.parseInt(userInput.getText().toString());
                                }
                                if (valid) {
                                    fragmentPayment.hideSoftKeyboard(userInput);
                                    alert.dismiss();
                                    for (int i = 0; i < copies; i++) {
                                        fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.customer_copy), bill);
                                    }
                                    fragmentPayment.cleanupAndBackToMain();
                                }
                            });
                        }
                        dialogCustomerReceipt.dismiss();
                    }, v -> {
                        fragmentPayment.cleanupAndBackToMain();

                        dialogCustomerReceipt.dismiss();
                    });
                }
            }
        }
    }

    /**
     * This watches the promotion field and starts a promotion check once the text forms a complete
     * code.
     */
    private class PromotionTextChangedListener implements TextWatcher {
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is not reformatted, but it still passes through the length checks below.
            if (s.toString().length() > 0) {
                reformatCode(editPromotionCode, s);
            }

            String code = s.toString().trim().replaceAll("-", "");
            // A code is looked up only at 10 characters after dashes are removed, or at 6 numeric
            // characters whose first two digits exceed 90. For example "951234" qualifies, while
            // "123456" is ignored until more is typed.
            if (code.length() == 10 || (code.length() == 6 && NumberUtil.checkTextParseDouble(code) && NumberUtil.parseInt(code.substring(0, 2)) > 90)) {
                // The promotion already applied is not checked again, so reformatting or retyping
                // the same code is a no-op.
                if (currentPromotion != null && code.equalsIgnoreCase(currentPromotion.getCode())) {
                    return;
                }
//            Check for saved code field
                if (code.length() == 10) {
                    // Only 10-character codes are matched against promotions already loaded.
                    for (Promotion promotion : promotions) {
                        if (code.equalsIgnoreCase(promotion.getCode())) {
                            if (promotion.getStatus() == PromotionStatus.USED || promotion.getCustomerId() == null) {
                                if (!sync.get()) {
                                    sync.set(true);
                                    CheckPromotionTask task = new CheckPromotionTask(fragmentPayment);
                                    // For a known promotion that is used or has no customer, the
                                    // result handler runs directly on the UI thread with the local
                                    // object, and no background lookup is made. The sync flag is
                                    // set first, as it would be for a real task.
                                    task.onPostExecute(promotion);
                                }
                                return;
                            } else {
                                for (Payment payment : payments) {
                                    if (payment.getType() == PaymentType.USEPROMO && Objects.equals(payment.getPromotionCode(), promotion.getCode())) {
                                        showMessage("Promotion Code: " + promotion.getCode() + " has already used");
                                        // Clearing the field calls this watcher again with empty
                                        // text, which matches neither length rule, so nothing
                                        // further runs.
                                        editPromotionCode.setText("");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // A promotion that is known but not yet applied falls through to the remote check.
                // While sync is held, typed codes are ignored, not queued.
                if (!sync.get()) {
                    sync.set(true);
                    new CheckPromotionTask(fragmentPayment).execute(code);
                }
            }
        }
    }

    /**
     * This handles the credit button, either charging through the integrated terminal or filling
     * the amount for manual entry.
     */
    private class CreditClickListener implements View.OnClickListener {
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        @Override
        public void onClick(View v) {
//        Skip while there is cash back
            if (summaryReceiptInfo.getCashBack() * 100 > 0)
                return;

            if (!sync.get()) {
                sync.set(true);
                // The payment type is set to CREDIT before either branch runs, even when one of
                // the alert branches stops the charge.
                paymentType = "CREDIT";
//            If it is online and uses integrated payment
                if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    } else if (isWaitCustomer) {
                        showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
                    } else if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
                    } else {
                        DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
                        dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
                        dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
                        dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
                        dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());

//                    Checking amount
                        double amount = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
                        double tip = summaryReceiptInfo.getTip();
                        dataCapTransactionDTO.setPurchase(amount);
                        dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
                        dataCapTransactionDTO.setGratuity(tip);
                        dataCapTransactionDTO.setGratuityFromBill(tip);

//                    Case no purchase amount left
                        if (dataCapTransactionDTO.getPurchase() <= 0) {
                            dataCapTransactionDTO.setGratuity(0.0D);
                            dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

                        dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
                        dataCapTransactionDTO.setAcctType("CREDIT");
                        // The tip prompt is also turned off when the tip line is disabled or there
                        // are no tech receipts.
                        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

                        if (techReceiptInfoList.isEmpty()) {
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

//                    Close tip dialogs on the second display
                        final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                        if (windowPresenter.getCountDisplay() > 1) {
                            if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
                                windowPresenter.getHibernationPresenter().closeTipDialogs();
                            }
                        }

                        DataCapTask dataCapTask = new DataCapTask(fragmentPayment);
                        dataCapTask.execute(dataCapTransactionDTO);
                    }
                } else {
                    // Offline or non-integrated credit fills the amount field in cents, floored at
                    // 0. For example, 12.34 becomes "1234".
                    double creditAmount = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    if (creditAmount <= 0)
                        creditAmount = 0;

                    editPaymentAmount.setText(FormatUtils.df0.format(creditAmount * 100));
                    editCheckingNumber.getText().clear();
                    // The check-number field is reused for the card's last four digits and limited
                    // to 4 characters.
                    editCheckingNumber.setHint("xxxx");
                    editCheckingNumber.requestFocus();

                    editCheckingNumber.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(4)
                    });

                    // No task is started on this path, so sync is released immediately.
                    sync.set(false);
                }
            }
        }
    }

    /**
     * This sends the receipt by email after validating the address.
     */
    private class EmailClickListener implements View.OnClickListener {
        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        EmailClickListener(EditText editText, TextView textViewMessage, AlertDialog alertDialog) {
            this.userInput = editText;
            this.errorMessage = textViewMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean validEmailCheck = true;
            String email = userInput.getText().toString();
//                Check email validation
            if (isValidEmail(email)) {
//                Hide keyboard
                hideSoftKeyboard(userInput);

                PaymentRequestDTO request = new PaymentRequestDTO();
                request.setEmails(email);

                request.setCustomerReceiptInfos(customerReceiptInfos);
                request.setSummaryReceiptInfo(summaryReceiptInfo);
                request.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                request.setExtraChargeDetails(extraChargeDetails);
                // Email requests include the multiple transactions, and SMS requests do not.
                request.setMultiTransactions(multiTransactions);

                // Card and check names are sent only when that tender amount is non-zero.
                if (summaryReceiptInfo.getCreditCard() != 0)
                    request.setTextCreditCardName(textCreditCardName.getText().toString());
                if (summaryReceiptInfo.getDebitCard() != 0)
                    request.setTextDebitCardName(textDebitCardName.getText().toString());
                if (summaryReceiptInfo.getCheck() != 0)
                    request.setTextCheckName(textCheckName.getText().toString());

                EmailCustomerReceiptTask emailCustomerReceiptTask = new EmailCustomerReceiptTask(fragmentPayment);
                emailCustomerReceiptTask.execute(request);
            } else {
                // An invalid address leaves the dialog open with an error.
                validEmailCheck = false;
                errorMessage.setText("Invalid email address");
            }

            if (validEmailCheck) {
                alertDialog.dismiss();
//                Hide verify dialog on the second display
                final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                if (windowPresenter.getCountDisplay() > 1) {
                    // The verify dialog on the second display is hidden only in advPos mode.
                    if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                }
            }
        }
    }

    /**
     * This sends the receipt by SMS after validating the number, and an invalid number keeps the
     * dialog open.
     */
    private class SMSClickListener implements View.OnClickListener {
        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        SMSClickListener(EditText editText, TextView textViewMessage, AlertDialog alertDialog) {
            this.userInput = editText;
            this.errorMessage = textViewMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean validPhoneCheck = true;
            String phone = userInput.getText().toString();
//                Check phone validation
            if (isValidPhone(phone)) {
//                Hide keyboard
                hideSoftKeyboard(userInput);

                PaymentRequestDTO request = new PaymentRequestDTO();
                request.setPhone(phone);

                request.setCustomerReceiptInfos(customerReceiptInfos);
                request.setSummaryReceiptInfo(summaryReceiptInfo);
                request.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                request.setExtraChargeDetails(extraChargeDetails);

                if (summaryReceiptInfo.getCreditCard() != 0)
                    request.setTextCreditCardName(textCreditCardName.getText().toString());
                if (summaryReceiptInfo.getDebitCard() != 0)
                    request.setTextDebitCardName(textDebitCardName.getText().toString());
                if (summaryReceiptInfo.getCheck() != 0)
                    request.setTextCheckName(textCheckName.getText().toString());

                SMSCustomerReceiptTask smsCustomerReceiptTask = new SMSCustomerReceiptTask(fragmentPayment);
                smsCustomerReceiptTask.execute(request);
            } else {
                validPhoneCheck = false;
                errorMessage.setText("Invalid Phone Number");
            }

            if (validPhoneCheck) {
                alertDialog.dismiss();
//                Hide verify dialog on the second display
                final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                if (windowPresenter.getCountDisplay() > 1) {
                    if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                }
            }
        }
    }

	private class CompleteClickListener implements View.OnClickListener {
		private FragmentPayment fragmentPayment;

		public FragmentPayment getFragmentPayment() {
			return fragmentPayment;
		}

		void setFragmentPayment(FragmentPayment fragmentPayment) {
			this.fragmentPayment = fragmentPayment;
		}

		@Override
		public void onClick(View v) {
			// sync acts as a click lock, so a second tap cannot start a second completion while
			// one is in progress. Choosing NO releases it.
			if (!sync.get()) {
				sync.set(true);
				if (verifyPayment()) {
					// The confirmation is skipped only when the setting is explicitly false. A
					// null setting still shows the dialog.
					if (mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmComplete() != null && !mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmComplete()) {
						new CompletePaymentTask(fragmentPayment).execute(UUID.randomUUID().toString());
					} else {
						new AlertDialog.Builder(getContext())
								.setTitle("Confirm Completion")
								.setMessage("Are you sure to COMPLETE this transaction ?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setPositiveButton("YES", (dialog, which) -> {
									new CompletePaymentTask(fragmentPayment).execute(UUID.randomUUID().toString());
								})
								.setNegativeButton("NO", (dialog, which) -> {
									sync.set(false);
								})
								.show();
					}
				}
			}
		}
	}

	private class DebitClickListener implements View.OnClickListener {
		private FragmentPayment fragmentPayment;

		public FragmentPayment getFragmentPayment() {
			return fragmentPayment;
		}

		void setFragmentPayment(FragmentPayment fragmentPayment) {
			this.fragmentPayment = fragmentPayment;
		}

		@Override
		public void onClick(View v) {
			if (!sync.get()) {
				sync.set(true);
				paymentType = PaymentType.DEBIT.name();
				if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
					// A bill takes at most one integrated debit charge.
					if (existedDataCap()) {
						showDialog("Alert Debit Payment", "Debit is already charged.");
					} else {
						if (isWaitCustomer) {
							showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
						} else if (Math.round(summaryReceiptInfo.getTotalPayment()*100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())*100)) {
							showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
						} else {
							DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
							// Each attempt gets a new uuid, which PaxMultiCardTask uses to reject
							// a repeat run of the same DTO.
							dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
							dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
							dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
							dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
							dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
							// The credit card amount is added back because totalPayment already
							// includes it. With due 50, payment 30 and credit card 20, purchase is
							// 40.
							double purchase = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
							double tip = summaryReceiptInfo.getTip();
							dataCapTransactionDTO.setPurchase(purchase);
							dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
							dataCapTransactionDTO.setGratuity(tip);
							dataCapTransactionDTO.setGratuityFromBill(tip);
							dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
							// When nothing is left to buy, the card prompt must not ask for a tip.
							if (dataCapTransactionDTO.getPurchase() <= 0) {
								dataCapTransactionDTO.setGratuity(0.0);
								dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
								dataCapTransactionDTO.setOffTipPromt(true);
							}
							dataCapTransactionDTO.setAcctType("DEBIT");
							if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
								dataCapTransactionDTO.setOffTipPromt(true);
							}
							if (techReceiptInfoList.isEmpty()) {
								dataCapTransactionDTO.setOffTipPromt(true);
							}

							WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
							// On a two-display station the customer-side tip dialogs are closed
							// before the terminal sale starts.
							if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
								if(windowPresenter.getHibernationPresenter() != null) {
									windowPresenter.getHibernationPresenter().closeTipDialogs();
								}
							}

							new DataCapTask(fragmentPayment).execute(dataCapTransactionDTO);
						}
					}
				} else {
					// This is the manual entry path, used when payment is not integrated or the
					// network is offline. The amount field takes cents digits: a due of 12.34
					// shows as "1234", and a negative due shows as "0".
					double due = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
					editPaymentAmount.setText(FormatUtils.df0.format(((due > 0) ? due : 0) * 100));
					editCheckingNumber.getText().clear();
					editCheckingNumber.requestFocus();
					editCheckingNumber.setHint("xxxx");
					editCheckingNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					// No task runs on this path, so the click lock is released right away.
					sync.set(false);
				}
			}
		}
	}

	private static class RetrieveTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
		private WeakReference<FragmentPayment> paymentReference;
		boolean isRun = false;
		boolean isFromMulti = false;

		RetrieveTask(FragmentPayment fragment, boolean isFromMulti) {
			this.paymentReference = new WeakReference<>(fragment);
			this.isFromMulti = isFromMulti;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.showProcessing();
			}
		}

		@Override
		protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
			// isRun stops a second background run on the same task instance.
			if (isRun) {
				return null;
			}
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				isRun = true;
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				long dateL = date.getTime();
				CommSetting commSetting = SettingINI.getCommSetting(fragment.getContext());
				commSetting.setTimeOut("20000");

				PAXProcessReport processPayment = new PAXProcessReport(fragment.getContext(), commSetting);


				// The terminal is queried by bill number only. Its result fields are copied onto
				// the caller's DTO, so uuid, purchase and tran code stay as they were sent.
				DataCapTransactionDTO dataCapTransactionDTO = processPayment.retrieveTransaction(dataCapTransactionDTOS[0].getBillNo(), null);
				dataCapTransactionDTOS[0].setCmdStatus(dataCapTransactionDTO.getCmdStatus());
				dataCapTransactionDTOS[0].setAcctType(dataCapTransactionDTO.getAcctType());
				dataCapTransactionDTOS[0].setAuthorize(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
				dataCapTransactionDTOS[0].setAcctNo(dataCapTransactionDTO.getAcctNo());
				dataCapTransactionDTOS[0].setTextResponse(dataCapTransactionDTO.getTextResponse());
				dataCapTransactionDTOS[0].setDate(dataCapTransactionDTO.getDate());
				dataCapTransactionDTOS[0].setRefNo(dataCapTransactionDTO.getRefNo());
				dataCapTransactionDTOS[0].setCardType(dataCapTransactionDTO.getCardType());
				dataCapTransactionDTOS[0].setAuthCode(dataCapTransactionDTO.getAuthCode());
				// RETRIEVED is appended so saved records show they came from a lookup rather than
				// a live sale.
				dataCapTransactionDTOS[0].setRemarks(dataCapTransactionDTOS[0].getRemarks() + " RETRIEVED");
				dataCapTransactionDTOS[0].setTerminalID(fragment.mDatabase.getStation().getTerminalId());
				dataCapTransactionDTOS[0].setMerchantID(fragment.mDatabase.getStation().getMerchantID());
				fragment.mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTOS[0], fragment.mDatabase.getStation().getPosId());
				return dataCapTransactionDTOS[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
			FragmentPayment fragment = paymentReference.get();

			if (fragment != null && fragment.isSafe()) {

				fragment.hideProcessing();
				super.onPostExecute(dataCapTransactionDTO);

				if (dataCapTransactionDTO == null) {
					fragment.sync.set(false);
					return;
				}

				// The pending bill number is cleared only when this result belongs to the current
				// bill.
				if (dataCapTransactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
					fragment.mDatabase.getBillModel().billNo = null;
					fragment.mDatabase.getPromotionModel().gcBillNo = null;
				}


				if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						if (isFromMulti) {
							executeSaleApprovedPaxMultiCardTask(dataCapTransactionDTO, fragment);
						} else {
							executeSaleApproved(dataCapTransactionDTO, fragment);
						}
					} else {
						// A declined sale is still added to the multicard list and fees are
						// recalculated. In the single-card flow, card payments are also dropped
						// and the payment type falls back to CASH.
						fragment.addElementForMulticards(dataCapTransactionDTO);
						recalculateFeeForCardPayment(fragment);
						if (!isFromMulti) {
							fragment.clearPaymentWithType(PaymentType.DEBIT);
							fragment.clearPaymentWithType(PaymentType.CREDIT);
							fragment.paymentType = PaymentType.CASH.name();
							fragment.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(dataCapTransactionDTO.getCmdStatus()).getDescription().toUpperCase() + ".\nPlease retry again or insert a different card");
						}
						fragment.sync.set(false);
						// The outcome is final, so the saved payment request is discarded.
						SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					}
				} else {
					SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					fragment.sync.set(false);
				}
				fragment.setRemainingTip();
				fragment.renderSummaryReceipt();
				cancel(true);
			}


		}
	}

	private static class PaxMultiCardTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
		private WeakReference<FragmentPayment> paymentReference;
		private WeakReference<MulticardAdapter> multicardAdapterReference;
		private boolean isRetrieved = false;

		PaxMultiCardTask(FragmentPayment fragment, MulticardAdapter multicardAdapter) {
			this.paymentReference = new WeakReference<>(fragment);
			this.multicardAdapterReference = new WeakReference<>(multicardAdapter);
		}

		public WeakReference<MulticardAdapter> getMulticardAdapterReference() {
			return multicardAdapterReference;
		}

		public void setMulticardAdapterReference(WeakReference<MulticardAdapter> multicardAdapterReference) {
			this.multicardAdapterReference = multicardAdapterReference;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentPayment fragmentPayment = paymentReference.get();
			if (fragmentPayment != null && fragmentPayment.isSafe()) {
				fragmentPayment.showProcessingAbort(fragmentPayment.paxProcessPayment);
			}
		}

		@Override
		protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
			FragmentPayment fragmentPayment = paymentReference.get();
			if (fragmentPayment != null && fragmentPayment.isSafe()) {
				if (fragmentPayment.mDatabase.getStation().getGatewayType() != null && fragmentPayment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
					// The uuid is the duplicate guard: a DTO whose uuid is already in the map is
					// never sent to the terminal a second time, and a null result makes
					// onPostExecute release sync.
					if (fragmentPayment.datacapTransMap.containsKey(dataCapTransactionDTOS[0].getUuid())) {
						return null;
					} else {
						fragmentPayment.datacapTransMap.put(dataCapTransactionDTOS[0].getUuid(), true);
					}


					dataCapTransactionDTOS[0].setTerminalID(fragmentPayment.mDatabase.getStation().getTerminalId());
					dataCapTransactionDTOS[0].setMerchantID(fragmentPayment.mDatabase.getStation().getMerchantID());

					DataCapTransactionDTO dataCapTransactionDTO = dataCapTransactionDTOS[0];

					if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) || dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
						if(dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
							fragmentPayment.addElementForMulticards(dataCapTransactionDTO);
						}
						// Sale and Void requests are written to file before the terminal call. The
						// outcome branches delete the file once a result is final and leave it in
						// place when the result still needs review.
						SettingINI.savePaymentRequestToFile(fragmentPayment.createPaymentRequest(), fragmentPayment.getContext());
					}

					fragmentPayment.paxProcessPayment.setPaymentType(dataCapTransactionDTO.getAcctType());

					DataCapTransactionDTO dataCapRes = fragmentPayment.paxProcessPayment.process(dataCapTransactionDTO);

					// A declined Sale with a blank text response leaves the outcome unknown, so
					// the result is not saved here and the transaction is looked up on the
					// terminal through RetrieveTask instead.
					if (dataCapRes.getCmdStatus() != null && dataCapRes.getCmdStatus().equals(CmdStatus.Failed.name()) && dataCapRes.getTextResponse() != null && dataCapRes.getTextResponse().trim().length() == 0 && dataCapRes.getTranCode() != null && dataCapRes.getTranCode().equals(EMVTransactionType.Sale.name())) {
						isRetrieved = true;
					}

					// A USB receive error on a Sale also leaves the outcome unknown. USB
					// permission is requested again and any exception from that is ignored, so the
					// retrieve is still scheduled.
					if (dataCapRes.getCmdStatus() != null && dataCapRes.getCmdStatus().equals(CmdStatus.Error.name()) && dataCapRes.getTranCode() != null && dataCapRes.getTranCode().equals(EMVTransactionType.Sale.name()))
						if (dataCapRes.getRemarks().trim().equals("ERROR RECV DATA ERROR") && fragmentPayment.mDatabase.getStation().getCommType().trim().equals("USB")) {
							try {
								UsbUtil.requestUSBPermissionIfNeed(fragmentPayment.getContext());
							} catch (Exception e) {
							}
							isRetrieved = true;
						}

					// While a retrieve is pending, nothing is saved here. RetrieveTask saves the
					// merged result once the terminal answers.
					if (!isRetrieved) {
						fragmentPayment.mDatabase.getDatacapModel().saveDataCapRequest(dataCapRes, fragmentPayment.mDatabase.getStation().getPosId());
					}

					return dataCapRes;
				} else {
					// Gateways other than PAX send the request through the datacap model, and
					// neither the dedupe map nor the payment request file is used.
					return fragmentPayment.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOS[0], fragmentPayment.mDatabase.getStation().getPosId());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
			FragmentPayment fragment = paymentReference.get();
			MulticardAdapter multicardAdapter = this.multicardAdapterReference.get();
			if (fragment != null && fragment.isSafe()) {
				if (multicardAdapter == null) {
					return;
				}
				// Now we are sure we can safely access our fragment
				if (dataCapTransactionDTO == null) {
					fragment.sync.set(false);
					return;
				}
				super.onPostExecute(dataCapTransactionDTO);

				if (isRetrieved) {
					new RetrieveTask(fragment, true).execute(dataCapTransactionDTO);
					fragment.hideProcessing();
					return;
				}

				if (dataCapTransactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
					fragment.mDatabase.getBillModel().billNo = null;
					fragment.mDatabase.getPromotionModel().gcBillNo = null;
				}


				if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						executeSaleApprovedPaxMultiCardTask(dataCapTransactionDTO, fragment);
					} else {
						// For a duplicate or timed-out sale the real result is fetched from the
						// terminal. RetrieveTask re-renders the summary, so the refresh below is
						// skipped.
						if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.DupTransaction.name()) || dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Timeout.name())) {
							new RetrieveTask(fragment, true).execute(dataCapTransactionDTO);
							return;
						}

						// A card-still-inserted response keeps the saved payment request on file.
						// Every other decline deletes it.
						if ((dataCapTransactionDTO.getTextResponse() != null && dataCapTransactionDTO.getTextResponse().contains("NEED REMOVE CARD FIRST")) || (dataCapTransactionDTO.getTranCode() != null && dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) && dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name()))) {
							Log.i("FragmentPayment", "NEED TO BE REVIEWED");
							fragment.sync.set(false);
						} else {
							SettingINI.deletePaymentRequestFromFile(fragment.getContext());
							fragment.sync.set(false);
						}
						recalculateFeeForCardPayment(fragment);
					}
				} else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						fragment.isRetailerPrinted = false;
						String message = String.format("VOID %s (%s)\n", fragment.paymentType, dataCapTransactionDTO.getAcctNo());
						// Only the credit payment whose checking value matches this account number
						// is removed.
						fragment.clearPaymentWithTypeAndChecking(PaymentType.CREDIT, dataCapTransactionDTO.getAcctNo());
						fragment.addEventLogs(message);
						recalculateFeeForCardPayment(fragment);
						fragment.calculateTipAdjustAndChange();
						if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt() != null && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt()) {
							fragment.printReceipt("VOIDED", true, fragment.getContext().getString(R.string.customer_copy), dataCapTransactionDTO, null);
						}
						SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					} else {
						fragment.showMessage("VOID is error, Status = " + dataCapTransactionDTO.getCmdStatus());
						fragment.addEventLogs("VOID is error, Status = " + dataCapTransactionDTO.getCmdStatus() + "\n");
						// A failed void re-saves the request so it stays on file.
						SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
					}
				} else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						String message = String.format("Adjust %s (%s) with TIP:$ %s\n", fragment.paymentType, dataCapTransactionDTO.getAcctNo(), dataCapTransactionDTO.getGratuity());
						// The total includes purchase and tip fees. For example, purchase 40, fee
						// 1.20, tip 8 and tip fee 0.24 give 49.44.
						double totalPay = FormatUtils.round(dataCapTransactionDTO.getPurchase() + dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getFeeTip(), 2);
						// A partial approval caps gratuityFromBill at the authorized amount. With
						// authorize 45 against 49.44, the log reports 45 of 49.44.
						if (Math.round(dataCapTransactionDTO.getAuthorize() * 100) < Math.round(totalPay * 100)) {
							dataCapTransactionDTO.setGratuityFromBill(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
							message = "Insufficient Fund. Total Approval Amount: $" + FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2) + " / $" + FormatUtils.round(totalPay, 2) + "\n";
						}
						fragment.addEventLogs(message);
						fragment.sync.set(false);
					} else {
						fragment.showMessage("ADJUST is error, Status = " + dataCapTransactionDTO.getCmdStatus());
						fragment.addEventLogs("ADJUST is error, Status = " + dataCapTransactionDTO.getCmdStatus() + "\n");
					}
					recalculateFeeForCardPayment(fragment);
				}
				// Remaining amounts are recomputed against the current tip after any sale, void or
				// adjust.
				multicardAdapter.getFragmentPaymentMultiCards().updateRemains(fragment.summaryReceiptInfo.getTip());
				multicardAdapter.notifyDataSetChanged();
				fragment.renderSummaryReceipt();
				fragment.renderCustomerReceipts();
				fragment.hideProcessing();
			}
		}
	}

	private static class MakePaymentRequestTask extends AsyncTask<PaymentRequest, Void, PaymentRequest> {
		private WeakReference<FragmentPayment> paymentReference;

		MakePaymentRequestTask(FragmentPayment fragment) {
			this.paymentReference = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.showProcessing();
			}
		}

		@Override
		protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {

				fragment.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequests[0], fragment.mDatabase.getStation().getPosId());
				return paymentRequests[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(PaymentRequest paymentRequest) {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {

				fragment.hideProcessing();
				fragment.sync.set(false);
				// A non-null status means the request was queued. Only then does the fragment
				// leave the payment screen, and sync was already released above.
				if (paymentRequest != null && paymentRequest.getStatus() != null) {
					// The bill number is cleared only when the queued request is for the current
					// bill.
					if (paymentRequest.getBillNumber().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
						fragment.mDatabase.getBillModel().billNo = null;
						fragment.mDatabase.getPromotionModel().gcBillNo = null;
					}

					fragment.showDialog(fragment.getContext().getString(R.string.information), "Payment request added to queue SUCCESSFULLY", 2000);
					fragment.cleanupAndBackToMain();
				}
			}
		}

	}

    /**
     * Looks up a gift card by the MSR value in s[0]. Like every task here, it holds the fragment
     * weakly and stops at each step if the fragment is gone or not isSafe.
     */
    private static class LoadGiftCardMSRTask extends AsyncTask<String, Object, GiftCard> {

        private WeakReference<FragmentPayment> paymentReference;

        LoadGiftCardMSRTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getPromotionModel().getGiftCardByMSRId(payment.mDatabase.getStation().getPosId(), s[0], payment.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(giftCard);
            // Cleared first so a card from an earlier lookup never survives an invalid or rejected
            // result.
            payment.currentGiftcard = null;
            if (giftCard == null) {
                payment.showMessage("Invalid GC MSR: " + payment.edtMSR.getText().toString().trim());
                payment.edtMSR.requestFocus();
                payment.textGiftcardBalance.setText("");
            } else {
                if (giftCard.getCode() != null && !TextUtils.isEmpty(giftCard.getCode())) {
                    // Matches cards already in this session, ignoring case, so the session's
                    // existing instance is reused instead of adding a second copy. Cards marked
                    // USED are rejected.
                    for (GiftCard g : payment.giftcards) {
                        if (g.getCode() != null && g.getCode().equalsIgnoreCase(giftCard.getCode())) {
                            if (g.getStatus() == GiftCardStatus.USED) {
                                payment.showMessage("Giftcard: " + payment.editGiftCardCode.getText().toString().trim() + " had already used");
                                payment.textGiftcardBalance.setText("");
                                // This early return skips the reset at the end, so sync is cleared
                                // here.
                                payment.sync.set(false);
                                return;
                            }
                            payment.currentGiftcard = g;
                            break;
                        }
                    }
                }

                // A null code becomes empty so later code reads a non-null code. Such a card never
                // matches the session list above and is always added as new.
                if (giftCard.getCode() == null) {
                    giftCard.setCode("");
                }
                if (payment.currentGiftcard == null) {
                    payment.currentGiftcard = giftCard;
                    payment.giftcards.add(giftCard);
                }

                // Only this MSR path labels membership cards differently. The code lookup always
                // shows the gift card label.
                if (giftCard.getType() == GiftCard.Type.MEMBERSHIP) {
                    payment.textGiftcardBalanceName.setText("Membership\nBalance");
                } else {
                    payment.textGiftcardBalanceName.setText("Gift Card\nBalance");
                }

                // The displayed values come from currentGiftcard, which may be the session's
                // instance rather than the card just returned.
                payment.editGiftCardCode.setText(FormatUtils.formatCode(payment.currentGiftcard.getCode()));
                payment.textGiftcardBalance.setText(FormatUtils.df2.format(payment.currentGiftcard.getRemainingAmount()));
                // Triggered only after the code and balance fields are filled.
                payment.btnGiftCard.performClick();
            }
            // Reached on both the invalid and success paths.
            payment.sync.set(false);
        }
    }

    /**
     * Looks up a gift card by code. Unlike the MSR lookup, a result with an empty code is treated
     * as invalid.
     */
    private static class CheckGiftCardTask extends AsyncTask<String, Object, GiftCard> {

        private WeakReference<FragmentPayment> paymentReference;

        CheckGiftCardTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getPromotionModel().findGiftCardByCode(s[0], payment.mDatabase.getStation().getPosId(), payment.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(giftCard);
            payment.currentGiftcard = null;
            // Null and empty codes are both rejected, so the loop below can compare codes
            // directly.
            if (giftCard == null || giftCard.getCode() == null || TextUtils.isEmpty(giftCard.getCode())) {
                payment.showMessage("Invalid Giftcard Code: " + payment.editGiftCardCode.getText().toString().trim());
                payment.editGiftCardCode.requestFocus();
                payment.textGiftcardBalance.setText("");
            } else {
                for (GiftCard g : payment.giftcards) {
                    if (g.getCode().equalsIgnoreCase(giftCard.getCode())) {
                        if (g.getStatus() == GiftCardStatus.USED) {
                            payment.showMessage("Giftcard: " + payment.editGiftCardCode.getText().toString().trim() + " had already used");
                            payment.textGiftcardBalance.setText("");
                            return;
                        }
                        payment.currentGiftcard = g;
                        break;
                    }
                }
                if (payment.currentGiftcard == null) {
                    payment.currentGiftcard = giftCard;
                    payment.giftcards.add(giftCard);
                }
                payment.textGiftcardBalanceName.setText("Gift Card\nBalance");
                payment.editGiftCardCode.setText(FormatUtils.formatCode(payment.currentGiftcard.getCode()));
                payment.textGiftcardBalance.setText(FormatUtils.df2.format(payment.currentGiftcard.getRemainingAmount()));
                payment.btnGiftCard.performClick();
                payment.sync.set(false);
            }
        }
    }

    /**
     * Sends the receipt by SMS. On completion, the phone number from the returned request is
     * shown.
     */
    private static class SMSCustomerReceiptTask extends AsyncTask<PaymentRequestDTO, Object, PaymentRequestDTO> {

        private WeakReference<FragmentPayment> paymentReference;

        SMSCustomerReceiptTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected PaymentRequestDTO doInBackground(PaymentRequestDTO... paymentRequestDTOS) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getReportModel().smsCustomerReceipt(paymentRequestDTOS[0]);
        }

        @Override
        protected void onPostExecute(PaymentRequestDTO dto) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(payment.getContext());
            // The verify dialog is hidden only with more than one display, hibernation showing,
            // and an advertising presenter in use.
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().hideVerifyDialog();
            }
            payment.showMessage("Receipt sent to " + dto.getPhone());
            cancel(true);
        }
    }

    private static class EmailCustomerReceiptTask extends AsyncTask<PaymentRequestDTO, Object, PaymentRequestDTO> {

        private WeakReference<FragmentPayment> paymentReference;

        EmailCustomerReceiptTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected PaymentRequestDTO doInBackground(PaymentRequestDTO... paymentRequestDTOS) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getReportModel().sendEmailCustomerReceipt(paymentRequestDTOS[0]);
        }

        @Override
        protected void onPostExecute(PaymentRequestDTO dto) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            super.onPostExecute(dto);
            payment.hideProcessing();
            // A null result from the email send ends quietly after hiding the progress indicator.
            if (dto == null) return;
            WindowPresenter windowPresenter = WindowPresenter.getInstance(payment.getContext());
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().hideVerifyDialog();
            }
            payment.showMessage("Receipt sent to " + dto.getEmails());
            cancel(true);
        }
    }

    private static class CheckPromotionTask extends AsyncTask<String, Object, Promotion> {

        private WeakReference<FragmentPayment> paymentReference;

        CheckPromotionTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected Promotion doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            // Once a promotion is current, it is returned as is and the code in s[0] is ignored.
            if (payment.currentPromotion == null) {
                return payment.mDatabase.getPromotionModel().findPromotionBycode(s[0], payment.mDatabase.getStation().getPosId());
            }
            return payment.currentPromotion;
        }


        @Override
        protected void onPostExecute(Promotion promotion) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(promotion);
            // Cleared before any validation, so every outcome below leaves sync false.
            payment.sync.set(false);
            // A promotion tied to a customer is rejected if a USEPROMO payment with the same code
            // is already in this sale. Objects.equals lets two null codes count as a match.
            if (promotion != null && promotion.getStatus() != PromotionStatus.USED) {
                if (promotion.getCustomerId() != null) {
                    for (Payment p : payment.payments) {
                        if (p.getType() == PaymentType.USEPROMO && Objects.equals(p.getPromotionCode(), promotion.getCode())) {
                            payment.showMessage("Promotion Code: " + promotion.getCode() + " has already used");
                            payment.editPromotionCode.setText("");
                            return;
                        }
                    }
                }
            }
            // A null promotion, or one without a positive id, is rejected even when it passed the
            // duplicate check above.
            if (promotion == null || promotion.getId() == null || promotion.getId() <= 0) {
                payment.showMessage("Invalid Promotion Code: " + payment.editPromotionCode.getText().toString().trim());
                payment.editPromotionCode.requestFocus();
                payment.textPromoPercent.setText("");
                payment.promotionCustText.setText("");
            } else {
                // Uses customerIndex to pick the receipt, so it must point at an existing entry
                // when a promotion is checked.
                CustomerReceiptInfo customerReceiptInfo = payment.customerReceiptInfos.get(payment.customerIndex);
                Customer customer = customerReceiptInfo.getCustomer();
                // A campaign promotion marked first-time is allowed only when at least one of
                // these holds: customer id below 20, zero visits, or total usage under 0.0001. The
                // 0.0001 tolerance treats tiny floating-point remainders as never used.
                boolean apply = (customer.getId() < 20 || customer.getTotalVisits() == 0 || customer.getTotalAmountUsaged() < 0.0001);
                if (promotion.getType() == PromotionType.CAMPAIGN && promotion.isApplyFirstTime() && !apply) {
                    payment.showMessage("Invalid Promotion Code " + payment.editPromotionCode.getText().toString().trim() + " for customer " + customer.getFirstName());
                    payment.editPromotionCode.requestFocus();
                    payment.textPromoPercent.setText("");
                    payment.promotionCustText.setText("");
                } else if (payment.isUsedPromotion(customerReceiptInfo, promotion)) {
                    payment.showMessage("Promotion Code: " + promotion.getCode() + " has already used for customer " + customer.getFirstName());
                    payment.editPromotionCode.requestFocus();
                    payment.textPromoPercent.setText("");
                    payment.promotionCustText.setText("");
                } else {
                    // An accepted promotion becomes current, so later checks reuse it instead of
                    // looking up a new code.
                    payment.currentPromotion = promotion;
                    payment.promotionCustText.setText(promotion.getCustomerName());
                    payment.textPromoPercent.setText(promotion.getPromoDisplay());
                    payment.promotions.add(promotion);
                }
            }
        }
    }

    /**
     * For customers with id above 20, a receipt entry is added to customerReceiptGiftcards even
     * when no gift card is found. Only the first gift card returned is attached.
     */
    private static class LoadGiftCardForCustomer extends AsyncTask<Customer, Object, Boolean> {
        private WeakReference<FragmentPayment> paymentReference;

        LoadGiftCardForCustomer(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Customer... customers) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return false;
            Customer c = customers[0];
            // A null id, or an id of 20 or less, skips the lookup and reports false.
            if (c.getId() != null && c.getId() > 20) {
                CustomerReceiptInfo customerReceiptInfo = new CustomerReceiptInfo();
                customerReceiptInfo.setCustomer(c);
                payment.customerReceiptGiftcards.add(customerReceiptInfo);
                // The gift card lookup runs on the background thread. The receipts are redrawn
                // afterward in onPostExecute.
                List<GiftCard> giftCards = payment.mDatabase.getPromotionModel().getGiftCardForRecipient(c.getId(), payment.mDatabase.getStation().getPosId());
                if (giftCards != null && giftCards.size() > 0) {
                    customerReceiptInfo.setGiftCard(giftCards.get(0));
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            if (aBoolean == null) {
                payment.sync.set(false);
                return;
            }
            super.onPostExecute(aBoolean);
            payment.renderCustomerReceipts();
            payment.sync.set(false);
            cancel(true);
        }
    }

    private static class LoadDataBackground extends AsyncTask<Void, Void, String> {

        private WeakReference<FragmentPayment> paymentReference;

        LoadDataBackground(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected String doInBackground(Void... voids) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.loadDataBackground();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null means the fragment went away during the background step. An empty string still
            // runs the rest, only without a log entry.
            if (s == null) return;
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;

            if (!TextUtils.isEmpty(s)) {
                payment.addEventLogs(s);
            }
            // Only an approved transaction adds a payment. Its authorized amount becomes the
            // total, rounded to 2 places on the summary.
            DataCapTransactionDTO dataCapTransaction = payment.getSaleOrAdjustFromForMulticards();
            if (dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                Payment p = new Payment();
                p.setStatus(PaymentStatus.PENDING);
                p.setTotal(dataCapTransaction.getAuthorize());
                p.setCheckingNumber(dataCapTransaction.getAcctNo());
                // An account type containing CREDIT, in any case, becomes CREDIT. Anything else,
                // including a null type, becomes DEBIT.
                if (dataCapTransaction.getAcctType() != null && dataCapTransaction.getAcctType().toUpperCase().contains("CREDIT")) {
                    payment.paymentType = "CREDIT";
                } else {
                    payment.paymentType = "DEBIT";
                }
                // Writes the normalized type back so the transaction matches the payment type
                // chosen here.
                dataCapTransaction.setAcctType(payment.paymentType);
                if (payment.paymentType.contains("CREDIT")) {
                    p.setType(PaymentType.CREDIT);
                    payment.textCreditCardName.setText(String.format("Card Payment (%s)", p.getCheckingNumber()));
                    payment.summaryReceiptInfo.setCreditCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
                } else if (payment.paymentType.contains("DEBIT")) {
                    p.setType(PaymentType.DEBIT);
                    payment.textDebitCardName.setText(String.format("PIN Debit (%s)", p.getCheckingNumber()));
                    payment.summaryReceiptInfo.setDebitCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
                }
                // Runs before the add, so the new pending card payment is not among those cleared.
                payment.clearPaymentWithType(p.getType());
                payment.payments.add(p);
            }
            payment.hideProcessing();

            // With no tech receipts, the tip is forced to 0 and flagged for manual entry.
            if (payment.techReceiptInfoList.isEmpty()) {
                payment.summaryReceiptInfo.setTip(0.0);
                payment.summaryReceiptInfo.setEnterTip(true);
            }
            for (CustomerReceiptInfo customerReceiptInfo : payment.customerReceiptInfos) {
                // Discounts below 0.0001 count as none and are not logged or applied.
                if (customerReceiptInfo.getDiscount() < 0.0001) continue;
                if (customerReceiptInfo.getSubTotal() > 0.0001) {
                    // Percent is derived from the amount, e.g. a discount of 5 on a subtotal of 40
                    // gives 12.5. Subtotals at or below 0.0001 skip this to avoid dividing by
                    // zero, leaving the percent as it was.
                    customerReceiptInfo.setDiscountPercent(customerReceiptInfo.getDiscount() * 100 / customerReceiptInfo.getSubTotal());
                }
                payment.addEventLogs(String.format("AUTO DISCOUNT BY SERVICES: $%s for customer %s \n",
                        FormatUtils.df2max.format(customerReceiptInfo.getDiscount()),
                        customerReceiptInfo.getCustomer().getFirstName()));
                payment.updateDiscountPayment(customerReceiptInfo.getDiscount(), customerReceiptInfo.getDiscountPercent(),
                        customerReceiptInfo.getCustomer().getId());
            }
            payment.updateFirstTimePromo();
            payment.renderCustomerReceipts();
            payment.renderExtras();
            // Advanced before the promotion lookup. Starting from -1, the first load asks for
            // customer 0.
            payment.customerIndex++;
            payment.getPromotionForCust(payment.customerIndex);
        }
    }

    private static class GetCustomerInfoTask extends AsyncTask<Customer, Void, Customer> {
        private WeakReference<FragmentPayment> mReference;

        /**
         * Index into both customerReceiptInfos and customers. Both lists must already hold an
         * entry here when onPostExecute runs.
         */
        private int position = 0;

        public GetCustomerInfoTask setPosition(int position) {
            this.position = position;
            return this;
        }

        GetCustomerInfoTask setmReference(FragmentPayment fragment) {
            this.mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return;
            fragmentPayment.showProcessing();
        }

        @Override
        protected Customer doInBackground(Customer... customers) {
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return null;
            Customer c = customers[0];
            if (c != null) {
                try {
                    // Only ids above 20 trigger a promotion lookup, and only the first result is
                    // attached. A failed lookup is logged and the customer is still returned
                    // unchanged.
                    if (c.getId() != null && c.getId() > 20) {
                        List<Promotion> promotions = fragmentPayment.mDatabase.getPromotionModel().getPromotionForCustomer(c.getId(), fragmentPayment.mDatabase.getStation().getPosId());
                        if (promotions != null && promotions.size() > 0) {
                            Promotion promotion = promotions.get(0);
                            promotion.setCustomerName(c.getFirstName());

                            c.setPromotion(promotion);
                            if (c.getPromotion() != null) {
                                fragmentPayment.promotions.add(c.getPromotion());
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return c;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return;
            fragmentPayment.hideProcessing();
            if (customer == null || customer.getId() == null) return;
            // Read before setCustomer below, so this is the previous customer's id. The promotion
            // and redeem-point removal apply only to ids above 20.
            long custId = fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
            if (custId > 20) {
                fragmentPayment.removeCustomerPromotion(fragmentPayment.customerReceiptInfos.get(position));
                fragmentPayment.removeRedeemPoint(custId);
            }
            // Both lists are updated at the same position to keep them aligned.
            fragmentPayment.customerReceiptInfos.get(position).setCustomer(customer);
            fragmentPayment.customers.set(position, customer);
            // Negative ids are passed as their absolute value, so -7 becomes 7. Positive ids pass
            // unchanged, and 0 stays 0.
            fragmentPayment.updateCustomer(customer, custId > 0 ? custId : -1L * custId);

            // Reloads the promotion for this position after the customer changes, then redraws the
            // receipts.
            fragmentPayment.getPromotionForCust(position);
            fragmentPayment.renderCustomerReceipts();
        }
    }
}
