/*
 * Runs the payment step of a gift card sale. It turns the JSON transaction passed in the arguments
 * into a buyer, a list of recipients and a SumGiftCardReceiptInfo running total, lets the clerk
 * add cash, check, other and card tenders, and finally saves the bill and prints the receipts.
 * onStart runs LoadDataBackground, which calls loadDataBackground off the UI thread and then
 * renders the recipient list and the summary on this screen and, when it is showing, on the
 * hibernation presenter. Manual tenders go from the keypad through paymentType and addPayment into
 * summaryReceiptInfo and the payments list. Terminal charges and voids go through DataCapTask:
 * RetrieveTask looks up timed-out charges again, and executeSaleApproved records approvals and
 * saves the transaction to file. Complete runs CompletePaymentTask, which saves online or locally,
 * prints, and returns a result to the target fragment, while dataCapTransaction with
 * existedDataCap decides which card, void and print actions are open.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.MainActivity;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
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
import android.view.ViewGroup;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.adapter.CustomerGiftCardReceiptAdapter;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.CommSetting;
import java.util.Date;
import android.os.AsyncTask;
import android.text.TextUtils;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.UUID;
import android.app.Activity;
import android.content.Intent;
import com.telrolio.app.printer.PrinterFactory;
import java.util.Objects;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.printer.PrinterUtils;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import com.telrolio.app.model.GiftcardBillDTO;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.telrolio.app.model.Bill;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.util.BitmapUtil;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.PaymentGiftcardRequestDTO;
import com.telrolio.app.paxposlink.PAXProcessManage;
import android.util.Log;

/**
 * Payment screen for a gift card sale. It records cash, check, other and card payments against
 * summaryReceiptInfo, and offers waivers, void, and printing or sending the receipt. Button
 * handlers share the sync flag as a one-action-at-a-time guard. Each handler that sets it must
 * clear it on every way out, or every guarded button stays dead.
 *
 * Gift card sale receipt screen. Holds the running payment summary and the payments list, and
 * mirrors both to the hibernation presenter when it is showing.
 *
 * Prints gift card sale receipts listing the buyer, each recipient, fees, payments and the card
 * transaction.
 *
 * Payment screen for a gift card sale: card buttons either start an integrated card charge or, on
 * non-integrated stations, prefill a manual entry, and the receipt tasks send the receipt by SMS
 * or email.
 */
public class FragmentGiftCardPayment extends AbstractFragment {
	private static final String TAG = "GIFTCARDPAYMENT";
	/**
	 * The buyer taken from the transaction argument. It supplies the total due, the buyer block on
	 * printed receipts, the buyer row in the recipient list and the default email and phone
	 * offered in the send dialogs.
	 */
	private Customer custBuyer;
	/**
	 * Running totals for the sale. loadDataBackground replaces it with a new instance on every
	 * load, so totals held only in memory do not survive a restart of the fragment. Every tender
	 * path adds into it, and renderSummaryReceipt, the printers and completeTransaction read from
	 * it.
	 */
	public SumGiftCardReceiptInfo summaryReceiptInfo;
	/**
	 * Recipients from the transaction argument. Each one gets its own block on the receipt, in
	 * list order, and the list goes into both the SMS and the email requests.
	 */
	private List<GiftCard> custRecipients;
	/**
	 * Free-text message to recipients. CompletePaymentTask copies its text into giftCardMsg on the
	 * UI thread before the background save runs.
	 */
	private EditText edtGiftCardMsg;

	private TextView textTotalDue;
	private TextView textTotalPayment;
	private TextView textChange;

	/**
	 * Amount field fed only by the on-screen keypad. Its TextWatcher rewrites every edit into a
	 * two-decimal amount.
	 */
	private EditText editPaymentAmount;
	/**
	 * Holds a check number or the last digits of a card, depending on the tender. The check button
	 * limits it to 7 characters and the manual card buttons limit it to 4. executeSaleApproved
	 * fills it with the account number returned by the terminal.
	 */
	private EditText editCheckingNumber;
	/**
	 * Last EditText seen with focus. appendText keeps typing into it even after focus has moved to
	 * a view that is not an EditText.
	 */
	private EditText onFocusEditText;
	/**
	 * Assigned in setUpNumberKeyBoard. onCreateView calls that before it styles this button, so
	 * the field is already set when setButtonEffect reads it.
	 */
	private Button buttonEnter;

	/**
	 * Void button container. renderSummaryReceipt shows its parent only while an approved,
	 * unvoided sale exists.
	 */
	private LinearLayout btnVoidPayment;

	private TextView textConvenientFeeName;
	private TextView textConvenientFee;

	private TextView textCashRebateName;
	private TextView textCashRebate;

	private TextView textOtherPayment1;
	private TextView textOtherPayment2;
	private TextView textOtherPayment3;
	private TextView textOtherPayment4;
	private TextView textOtherPayment5;

	private TextView textCardFeeName;
	private TextView textCardFee;

	private TextView textCash;

	private TextView textCheckName;
	private TextView textCheck;

	private TextView textCdName;
	private TextView textCd;

	private TextView textCreditCardName;
	private TextView textCreditCard;

	private TextView textDebitCardName;
	private TextView textDebitCard;

	private TextView textOther;

	/**
	 * Root of the inflated layout. renderSummaryReceipt looks up the card-detail text views
	 * through it on every render.
	 */
	private View view;

	/**
	 * One field shared by several dialogs: the send chooser, the print chooser and the
	 * post-completion print dialog. Each new dialog overwrites it, and button handlers dismiss
	 * whichever dialog is stored at that moment.
	 */
	private AlertDialog printDialog;
	private TextView receiptDate;
	private TextView receiptName;
	private ListView customer_receipts;
	/**
	 * Created once in onCreateView. DataCapTask pushes the current paymentType into it before
	 * every PAX call.
	 */
	private PAXProcessPayment paxProcessPayment;
	/**
	 * Settings read once at view creation. addPayment and the waiver dialog use this copy, while
	 * most other code reads settings fresh from LocalDatabase.
	 */
	private GeneralSetting generalSetting;
	private Gson gson = new Gson();
	/**
	 * Reported to the target fragment as COMPLETE_GK_TRAN, TRUE or FALSE, by returnGiftCardScreen.
	 * Both a confirmed cancel and completeAndCleanTransaction set it.
	 */
	private boolean isCompleteTransaction = false;
	/**
	 * Individual tender records, each added as PENDING. loadDataBackground may replace this list
	 * with a cached one, and completeTransaction marks every entry PAID before saving.
	 */
	private List<Payment> payments = new ArrayList<>();

	/**
	 * Parsed from the payment_gc_transaction argument. It carries the buyer, the recipients and
	 * the sale type. After a card sale it also carries the card transaction and the payments list,
	 * which are written to the recovery file.
	 */
	private GiftCardPaymentTransaction giftCardPaymentTransaction;
	/**
	 * Holds the enum constant's name rather than the enum, and defaults to CASH_GIFTCARD until
	 * changed.
	 *
     * The current tender kind. Each tender button overwrites it. Its value at view creation is
     * also what the PAX processor gets, and later reassignments do not reach that object.
	 *
     * Each card button overwrites this before doing anything else, so it reflects the last button
     * tapped.
	 */
	private String paymentType = PaymentType.CASH_GIFTCARD.name();
	/**
	 * Created once on first use and then reused. Its dismiss listener clears sync, so both Cancel
	 * and Submit release the guard.
	 */
	private Dialog waiverDialog;
	boolean waivedServiceFee = false;
	boolean waivedProductSaleTax = false;
	/**
	 * waivedCardProcessingFee and waivedCd are working copies of the summary's waiver flags. Each
	 * opening of the waiver dialog reloads them, and only Submit writes them back.
	 */
	boolean waivedCardProcessingFee = false;
	boolean waivedCd = false;
	/**
	 * While false, verifyPayment refuses Complete and receipt sending. The edit-message
	 * confirmation and setGiftCardMsg set it false; LoadDataBackground sets it true again when it
	 * runs its single-screen branch.
	 */
	public boolean isMsgInputFinish = true;
	/**
	 * Filled in CompletePaymentTask.onPreExecute so that completeTransaction, running in the
	 * background, does not have to read the EditText.
	 */
	private String giftCardMsg = "";
	/**
	 * Byte stream to an ESC/POS style printer, taken from PrinterFactory. printReceipt writes the
	 * whole slip to it and then ends the session.
	 */
	private OutputStream printerSession;
	/**
	 * Set when an official retailer copy reaches the end of either print routine.
	 * CompletePaymentTask skips reprinting the retailer copy when it is set, and an approved void
	 * clears it.
	 */
	private boolean isRetailerPrinted = false;
	/**
	 * UUIDs of transactions already sent to the PAX terminal. DataCapTask returns null for a UUID
	 * it has seen, so the same request object is never charged twice. The map is concurrent
	 * because background tasks write to it.
	 */
	private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
	/**
	 * Chosen in showPrintDialog: R for retailer, C for customer, RC for both. Empty means the
	 * dismiss listener prints nothing.
	 */
	String printType = "";
	/**
	 * The current card transaction, or null when there is none. It may hold a pending, approved,
	 * declined or voided result, and existedDataCap narrows that to an approved, unvoided sale.
	 */
	private DataCapTransactionDTO dataCapTransaction = null;

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this screen reloads from the arguments and
		// rebuilds the totals from scratch.
		super.onStart();
		// Load screen data in the background, then reset the card reader
		LoadDataBackground loadData = new LoadDataBackground(this);
		// The task holds this fragment weakly. It shows the processing indicator before loading
		// and renders the screen after loading.
		loadData.execute();
		// resetMSR runs right after the load task starts and does not wait for it to finish.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).resetMSR();
		}

	}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Snapshot taken before the PAX processor is built. It also backs the waiver dialog's
        // enable checks.
        generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        paxProcessPayment = new PAXProcessPayment(paymentType, getContext(), SettingINI.getCommSetting(getContext()));
        // Inflated without a parent, so the root view's layout parameters do not come from the
        // container.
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
        // The edit-message button is guarded by sync. Both dialog buttons release the guard,
        // because the dialog cannot be dismissed any other way.
        btnEditGiftCardMsg.setOnClickListener(view -> {
            if (sync.get()) return;
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirm")
                    .setMessage("Are you sure to EDIT the giftcard message?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                        // Blocks Complete and receipt sending until the flag is set true again,
                        // while the hibernation presenter opens its own message editor.
                        isMsgInputFinish = false;
                        WindowPresenter instance = WindowPresenter.getInstance(getContext());
                        if(instance.getHibernationPresenter() != null)
                            instance.getHibernationPresenter().editGiftCardMsg();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> sync.set(false))
                    .show();
        });

        // Sends the receipt by email or SMS, but only after verifyPayment passes.
        Button btnSmsCR = (Button) view.findViewById(R.id.btnSmsCR);
        setButtonEffect(btnSmsCR, R.color.color_green);
        btnSmsCR.setOnClickListener(view -> {
            if (sync.get()) return;
            sync.set(true);
            // On failure verifyPayment has already shown the reason, either the unfinished message
            // or the short payment.
            if (!verifyPayment()) {
                return;
            }
            // The chooser is built in code: a horizontal row holding Email and SMS buttons inside
            // an AlertDialog.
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
            // Closes the chooser first. emailCustomerReceipt then opens its own dialog, whose
            // dismiss listener releases sync.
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

            horizontalLayout.addView(submitBtn1);
            horizontalLayout.addView(submitBtn2);
            // Width and height are set only after addView, because a view has no LayoutParams
            // until it is added to a parent.
            submitBtn1.getLayoutParams().width = 150;
            submitBtn1.getLayoutParams().height = 60;
            submitBtn2.getLayoutParams().width = 150;
            submitBtn2.getLayoutParams().height = 60;
            // The cast works because LinearLayout.LayoutParams extends MarginLayoutParams. The
            // 20-pixel left margin separates the two buttons.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) submitBtn2.getLayoutParams();
            params.setMargins(20, 0, 0, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Please make selection");
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(horizontalLayout);
            // The chooser is not cancelable, so CANCEL and the two tender buttons are the only
            // ways out, and only CANCEL releases sync here.
            builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
            printDialog = builder.create();
            printDialog.show();
        });

        btnVoidPayment = (LinearLayout) view.findViewById(R.id.btnVoidPayment);
        setButtonEffect(btnVoidPayment, R.color.color_red);
        // Void keeps sync set through the confirmation. On YES, the guard stays set until
        // DataCapTask finishes and clears it.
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
        // Return and Cancel Transaction each do their own sync check inside the confirm method.
        btnReturn.setOnClickListener(v -> {
            confirmReturnGiftCardScreen();
        });

        Button btnCancelTransaction = (Button) view.findViewById(R.id.btnCancelTransaction);
        btnCancelTransaction.setOnClickListener(v -> {
            confirmCancelTransaction();
        });

        // The keypad is wired before the button styling below, which needs buttonEnter to be set.
        setUpNumberKeyBoard(view);

        editCheckingNumber = (EditText) view.findViewById(R.id.editCheckingNumber);
        // Stops the system keyboard from appearing, so digits come only from the on-screen keypad
        // through appendText.
        editCheckingNumber.setShowSoftInputOnFocus(false);


        editPaymentAmount = (EditText) view.findViewById(R.id.paymentAmount);
        editPaymentAmount.setShowSoftInputOnFocus(false);
        // Eight characters including the decimal point, which caps the amount at 99999.99.
        editPaymentAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // Makes the keypad shift digits in from the right, like a cash register. Typing 1 gives
        // 0.01. Typing 2 next makes the text 0.012, which has three decimals, so it becomes 12
        // cents, 0.12. Typing 5 then gives 1.25. Deleting the last digit of 1.25 leaves 1.2, one
        // decimal, which becomes 12 cents, 0.12 again.
        editPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener detaches while it rewrites the text, so its own setText does not
                // call it again; it reattaches at the end.
                editPaymentAmount.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    long value = 0;
                    // A trailing point is stripped, and the result is left unformatted until the
                    // next edit.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editPaymentAmount.setText(editPaymentAmount.getText().toString().substring(0, s.toString().length() - 1));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    } else {
                        // Text with no point counts as cents. The check and other buttons write
                        // balances this way, so 2550 becomes 25.50.
                        value = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] formats = s.toString().split("\\.");
                            // The multiplier turns the typed decimal back into whole cents
                            // according to how many fraction digits there are. Four or more
                            // fraction digits keep only the rounded whole number.
                            if (formats[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (formats[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if (formats[1].length() == 2) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }
                        // value is in cents, so dividing by 100 gives dollars for display through
                        // df2.
                        double amount = value / 100.0d;
                        editPaymentAmount.setText(FormatUtils.df2.format(amount));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    }
                }
                editPaymentAmount.addTextChangedListener(this);
            }
        });


        Button btnCash = (Button) view.findViewById(R.id.btnCash);
        // Cash starts from an empty amount rather than the prefilled balance, and it leaves the
        // check/card field untouched.
        btnCash.setOnClickListener(view -> {
            double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
            editPaymentAmount.getText().clear();
            editPaymentAmount.requestFocus();
            editPaymentAmount.setSelection(editPaymentAmount.getText().length());
            // paymentType is only read later, when Enter calls addPayment.
            paymentType = PaymentType.CASH_GIFTCARD.name();
        });

        Button btnCheck = (Button) view.findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(view -> {
            double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
            // Prefills the remaining balance as whole cents, and the watcher formats it. For
            // example, due 40 plus tip 0 minus paid 15 is 15.00 at 1500... and so on: a due of 40
            // with 15 paid writes 2500, shown as 25.00. A negative balance becomes 0.
            editPaymentAmount.setText(FormatUtils.df0.format((total > 0 ? total : 0) * 100));
            editCheckingNumber.getText().clear();
            editCheckingNumber.requestFocus();
            // Check numbers are limited to 7 characters, and addPayment requires at least 3.
            editCheckingNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            paymentType = PaymentType.CHECK_GIFTCARD.name();
        });

        Button btnOtherPayment = (Button) view.findViewById(R.id.btnOtherPayment);
        setButtonEffect(btnOtherPayment, R.color.color_green_bold);
        btnOtherPayment.setOnClickListener(view -> {
            // Three calls guard against a missing settings row and a null Boolean before unboxing.
            // When multi other payments are on, a separate dialog collects the split.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null &&
                    LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
                // Only this branch uses the sync guard. The plain branch just prefills the amount.
                if (sync.get()) return;
                sync.set(true);
                showProcessing();
                FragmentPaymentOtherPayments fragmentPaymentOtherPayments = new FragmentPaymentOtherPayments();
                // The dialog fragment gets a reference back to this fragment, through which it can
                // reach public members such as addOtherPayment.
                fragmentPaymentOtherPayments.setFragmentGiftCardPayment(this);
                fragmentPaymentOtherPayments.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentOtherPayments.getClass().getSimpleName());
            } else {
                double total = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                // Same cents prefill as the check button. The other tender is recorded only when
                // Enter is pressed.
                editPaymentAmount.setText(FormatUtils.df0.format((total > 0 ? total : 0) * 100));
                editPaymentAmount.requestFocus();
                editPaymentAmount.setSelection(editPaymentAmount.getText().length());
                paymentType = PaymentType.OTHER_GIFTCARD.name();
            }
        });

        Button btnCredit = (Button) view.findViewById(R.id.btnCreditCard);
        // The plain credit and debit listeners either prefill a manual entry or, on integrated
        // stations, charge without fee setup. The bank card listeners always charge, with fee and
        // cash discount setup.
        btnCredit.setOnClickListener(new BtnCreditOnClickListener(this));
        Button btnDebit = (Button) view.findViewById(R.id.btnDebitCard);
        btnDebit.setOnClickListener(new BtnDebitOnClickListener(this));
        Button btnBankCardCredit = (Button) view.findViewById(R.id.btnBankCardCredit);
        setButtonEffect(btnBankCardCredit, R.color.color_green_bold);
        btnBankCardCredit.setOnClickListener(new BtnBankcardOnClickListener(this));
        Button btnBankCardDebit = (Button) view.findViewById(R.id.btnBankCardDebit);
        setButtonEffect(btnBankCardDebit, R.color.color_green_bold);
        btnBankCardDebit.setOnClickListener(new BtnBankcardDebitOnClickListener(this));

        // PAX gateway stations, and integrated stations that are online, get the bank card
        // buttons. Everyone else gets the plain buttons, including integrated stations that are
        // offline; there BtnCreditOnClickListener still sees isIntegratedPayment() and sends a
        // sale, but without the fee and cash discount fields.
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
            // clearPayments keeps any approved terminal charge, along with discount and promo
            // records.
            clearPayments();
        });

        Button btnComplete = (Button) view.findViewById(R.id.btnComplete);
        // The listener runs verifyPayment and a confirmation, then CompletePaymentTask.
        btnComplete.setOnClickListener(new BtnCompleteOnClickListener(this));

        Button btnWaiver = (Button) view.findViewById(R.id.btnWaiver);
        setButtonEffect(btnWaiver, R.color.color_green);
        ((View) btnWaiver.getParent()).setVisibility(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableWaiver() ? View.VISIBLE : View.GONE);
        btnWaiver.setOnClickListener(view -> {

            if (sync.get()) return;
            sync.set(true);

            // Copies the committed waiver state into the working flags, so anything toggled and
            // then cancelled is dropped the next time the dialog opens.
            waivedCd = summaryReceiptInfo.waiveCd;
            waivedCardProcessingFee = summaryReceiptInfo.waiveCardProcessingFee;

            LinearLayout horizontalLayout = new LinearLayout(getContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setPadding(20, 20, 20, 20);

            // Only the processing fee and cash discount toggles are used. The service fee and
            // product tax buttons in this layout are hidden.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_waiver, null);
            Button btnGiftCardMsg = rootView.findViewById(R.id.btnServiceFee);
            btnGiftCardMsg.setText("Service\nFee");
            btnGiftCardMsg.setVisibility(View.GONE);
            Button btnSurcharge = rootView.findViewById(R.id.btnProductTax);
            btnSurcharge.setText("Product Sales\nFee");
            btnSurcharge.setVisibility(View.GONE);
            Button btnProcessingFee = rootView.findViewById(R.id.btnProcessingFee);
            btnProcessingFee.setText("Processing\nFee");
            setButtonEffect(btnProcessingFee, R.color.color_blue);
            btnProcessingFee.setOnClickListener(view1 -> {
                // Each tap flips the working flag. The setBackgroundResource in the if/else
                // replaces the background set just before it, so a waived fee shows the cancel
                // style with the label ENABLE, which offers the opposite action.
                waivedCardProcessingFee = !waivedCardProcessingFee;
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
            btnGiftCardMsg.setEnabled(generalSetting.getApplyTaxServiceOnly() && summaryReceiptInfo.getSubTotal() > 0);
            btnSurcharge.setEnabled(generalSetting.getApplyTaxExtraOnly() && summaryReceiptInfo.getExtraCharge() > 0);
            // The two usable toggles are enabled only when their setting is on and no card amount
            // exists yet, so they lock once a card has been charged.
            btnProcessingFee.setEnabled(generalSetting.getApplyCardPaymentFee() && summaryReceiptInfo.getCardPayment() <= 0);
            btnCashDiscount.setEnabled(generalSetting.getEnableCd() && summaryReceiptInfo.getCardPayment() <= 0);
            // Half opacity marks a disabled toggle.
            btnGiftCardMsg.setAlpha(btnGiftCardMsg.isEnabled() ? 1f : 0.5f);
            btnSurcharge.setAlpha(btnSurcharge.isEnabled() ? 1f : 0.5f);
            btnProcessingFee.setAlpha(btnProcessingFee.isEnabled() ? 1f : 0.5f);
            btnCashDiscount.setAlpha(btnCashDiscount.isEnabled() ? 1f : 0.5f);
            // The four if/else blocks below replace these backgrounds with setBackgroundResource,
            // so the final look comes from those blocks.
            btnGiftCardMsg.setBackground(ContextCompat.getDrawable(getContext(), waivedServiceFee ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnSurcharge.setBackground(ContextCompat.getDrawable(getContext(), waivedProductSaleTax ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnProcessingFee.setBackground(ContextCompat.getDrawable(getContext(), waivedCardProcessingFee ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
            btnCashDiscount.setBackground(ContextCompat.getDrawable(getContext(), waivedCd ? R.drawable.appt_button_appt_cancel : R.drawable.appt_button_tech));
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

            // Cancel only dismisses. The dismiss listener releases sync, and the working flags are
            // thrown away.
            btnCancel.setOnClickListener(view1 -> waiverDialog.dismiss());
            btnSubmit.setOnClickListener(view1 -> {
                // Submit commits both flags. Waiving the processing fee zeroes the fee at once,
                // while un-waiving leaves it at 0 until a bank card button recalculates it.
                summaryReceiptInfo.waiveCardProcessingFee = waivedCardProcessingFee;
                summaryReceiptInfo.waiveCd = waivedCd;
                if (summaryReceiptInfo.waiveCardProcessingFee) summaryReceiptInfo.setCardPaymentFee(0.0);
                renderSummaryReceipt();
                waiverDialog.dismiss();
            });
            // The dismiss listener is attached only once, when the dialog is first created. Each
            // opening swaps in a freshly inflated content view.
            if (waiverDialog == null) {
                waiverDialog = new Dialog(getContext());
                waiverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            // Three branches. A fully paid sale on an integrated station, or with any card
            // transaction, gets the full chooser. Otherwise an approved void gets a temporary or
            // voided print. Anything else gets an unofficial receipt. When payment is short,
            // verifyPayment2Print has already released sync, so the two later branches open with
            // the guard free.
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
                // false is passed on as isLast. The slip ends with the unofficial-copy text
                // instead of the copy name and leaves isRetailerPrinted unchanged.
                submitBtn1.setOnClickListener(view1 -> {
                    printDialog.dismiss();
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
                    // Prints on the UI thread before dismissing. Unlike MERCHANT, the chooser
                    // stays up until printing returns.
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
                    // Re-print is an official retailer copy. With isLast true it ends with the
                    // copy name and sets isRetailerPrinted.
                    printReceipt(true, getContext().getString(R.string.retailer_copy));
                });

                // Offered only while an approved, unvoided sale exists.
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
                    // The VOIDED label follows PAYMENT on the slip, and a non-empty label forces
                    // the card details block to print.
                    printReceipt("VOIDED", true, getContext().getString(R.string.customer_copy));
                });

                // Shown only when the stored transaction is an approved void.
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
                // Second branch: an approved void with no full chooser. It offers a temporary copy
                // or a VOIDED copy.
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
                    // The temporary_copy text makes the slip end with that marker instead of the
                    // unofficial one.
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
                // Last branch: a receipt marked unofficial with an empty copy type, so none of the
                // retailer suppression rules apply.
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Print \"Un-Official\" Receipt ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (DialogInterface dialog, int which) -> {
                            // sync is released at the end of printReceipt when the printer is
                            // connected.
                            printReceipt(false, "");
                        })
                        .setNegativeButton("NO", (DialogInterface dialog, int which) -> sync.set(false))
                        .create()
                        .show();
            }
        });

        setButtonEffect(btnReturn, R.color.color_green);
        setButtonEffect(buttonEnter, R.color.color_green);
        setButtonEffect(btnCancelTransaction, R.color.color_red);
        setButtonEffect(btnCash, R.color.color_green_bold);
        setButtonEffect(btnCheck, R.color.color_green_bold);
        setButtonEffect(btnCredit, R.color.color_green_bold);
        setButtonEffect(btnDebit, R.color.color_green_bold);
        setButtonEffect(btnRemovePayment, R.color.color_red);
        setButtonEffect(btnComplete, R.color.color_green);

        // Every listener above is attached, but the data is filled in later by LoadDataBackground,
        // after this view exists.
        return view;
    }

    public void setGiftCardMsg(String msg){
        // Returns quietly when the fragment is detached, because the view fields may be gone.
        if(getContext() == null)return;
        edtGiftCardMsg.setText(msg);
        // Setting the text from outside marks input as unfinished, so verifyPayment keeps blocking
        // until the flag is set true again.
        isMsgInputFinish = false;
    }

    /**
     * Adds an amount from the multi-other-payment dialog to one of five per-kind buckets, then
     * records it as a single OTHER tender.
     */
    public void addOtherPayment(OtherPaymentType type, double pmtPayAmountVal) {
        switch (type) {
            case PayPal: {
                summaryReceiptInfo.setOtherPayment1(summaryReceiptInfo.getOtherPayment1() + pmtPayAmountVal);
                break;
            }
            case Venmo: {
                summaryReceiptInfo.setOtherPayment2(summaryReceiptInfo.getOtherPayment2() + pmtPayAmountVal);
                break;
            }
            case Zelle: {
                summaryReceiptInfo.setOtherPayment3(summaryReceiptInfo.getOtherPayment3() + pmtPayAmountVal);
                break;
            }
            case CashApp: {
                summaryReceiptInfo.setOtherPayment4(summaryReceiptInfo.getOtherPayment4() + pmtPayAmountVal);
                break;
            }
            case Others: {
                summaryReceiptInfo.setOtherPayment5(summaryReceiptInfo.getOtherPayment5() + pmtPayAmountVal);
                break;
            }
        }

        // Only a positive amount creates a record and moves the totals. A zero or negative amount
        // still changes its bucket above. For example, 20 in the third bucket adds 20 to
        // otherPayment3, otherPayment and totalPayment.
        if (pmtPayAmountVal > 0) {
            Payment p = new Payment();
            p.setStatus(PaymentStatus.PENDING);
            p.setType(PaymentType.OTHER);
            // The kind's enum name is stored in the checking number field of the record.
            p.setCheckingNumber(type.name());
            p.setTotal(pmtPayAmountVal);
            payments.add(p);
            summaryReceiptInfo.setTotalPayment( summaryReceiptInfo.getTotalPayment() + pmtPayAmountVal);
            summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + pmtPayAmountVal);
        }
        // Redraws this screen and, when it is showing, the hibernation summary.
        renderSummaryReceipt();
    }

    /**
     * Runs on a background thread from LoadDataBackground.doInBackground. It touches only data,
     * never views, and may block on a terminal lookup.
     */
    private boolean loadDataBackground() {
        // A fresh summary on every load. Totals are rebuilt only from cached payments.
        summaryReceiptInfo = new SumGiftCardReceiptInfo();
        if (getArguments() != null) {
            // Without arguments, only the empty summary is set, and the buyer, recipients and
            // transaction keep their previous values.
            String payment_gc_transaction = getArguments().getString("payment_gc_transaction");
            giftCardPaymentTransaction = new Gson().fromJson(payment_gc_transaction, GiftCardPaymentTransaction.class);
            custBuyer = giftCardPaymentTransaction.getBuyer();
            custRecipients = giftCardPaymentTransaction.getListRecipients();
            summaryReceiptInfo.setDate(new Date());
            // generateBillNo may reach the server, which is why this runs off the UI thread.
            summaryReceiptInfo.setReceiptNo(generateBillNo());
            // The amount due is the buyer's gift card payment due. Tip is not set here and stays
            // at the summary's default.
            summaryReceiptInfo.setTotalDue(custBuyer.getGiftCardPmtDue());

            dataCapTransaction = giftCardPaymentTransaction.getDataCapTransaction();
            // A cached transaction without a status is looked up again on the terminal
            if (dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals("")) {
                CommSetting commSetting = SettingINI.getCommSetting(getContext());
                commSetting.setTimeOut("20000");
                PAXProcessReport ppr = new PAXProcessReport(getContext(), commSetting);
                // The lookup uses the gift card bill number and replaces the cached transaction
                // with the terminal's record, which may be null.
                dataCapTransaction = ppr.retrieveTransaction(dataCapTransaction.getGiftcardBillNo(), null);

                // A looked-up charge that was not approved removes the recovery file, so it is not
                // restored on the next load. An approved one keeps the file.
                if (dataCapTransaction != null && !dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                    SettingINI.deleteGiftCardPaymentRequestFromFile(getContext());
                }
            }
            if(giftCardPaymentTransaction.getListPayments() != null) {
                // Cached records replace the list, and renderPaymentFromCache adds their totals
                // into the new summary.
                payments = giftCardPaymentTransaction.getListPayments();
                renderPaymentFromCache();
            }
        }
        // Always true. LoadDataBackground treats null as meaning the fragment was collected before
        // the load ran.
        return true;
    }

    /**
     * Builds the rows of the on-screen receipt list: a buyer row, only for the GIFTCARD type,
     * followed by each recipient.
     */
    private void renderCustomerRecipients() {
        List<GiftCard> listGiftCards = new ArrayList<>();
        GiftCard buyer4Show = new GiftCard();
        buyer4Show.setBuyer(true);
        buyer4Show.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
        buyer4Show.setRecipientName(custBuyer.getFirstName());
        buyer4Show.setRefill(custBuyer.getGiftCardPurchase());
        buyer4Show.setBonus(custBuyer.getGiftCardBonus());
        buyer4Show.setDiscount(custBuyer.getGiftCardDiscount());

        // Total balance is refill plus bonus, and is set only when the bonus is not null. For
        // example, a purchase of 100 with a bonus of 10 shows 110.
        if(buyer4Show.getBonus() != null)
            buyer4Show.setTotalBalance(buyer4Show.getRefill() + buyer4Show.getBonus());

        // Buyer rows appear only for the GIFTCARD type. Other types list recipients only.
        if(giftCardPaymentTransaction.getType() == GiftCard.Type.GIFTCARD) {
            listGiftCards.add(buyer4Show);
        }
        listGiftCards.addAll(custRecipients);
        CustomerGiftCardReceiptAdapter customerGiftCardReceiptAdapter = new CustomerGiftCardReceiptAdapter(getContext(), listGiftCards);
        customer_receipts.setAdapter(customerGiftCardReceiptAdapter);

        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        // The customer display gets the same rows only while the hibernation screen is showing and
        // its presenter is in adv-pos mode.
        if (windowPresenter.getHibernationPresenter() != null && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter()!=null && windowPresenter.getHibernationPresenter().isAdvPos) {
            windowPresenter.getHibernationPresenter().renderCustomerGiftCardReceipts(listGiftCards, this);
        }
    }
    private void renderSummaryReceipt() {
        // Change is payment minus due minus tip, clamped at 0 and stored back. A due of 45 with no
        // tip and 50 paid gives 5, shown below as -5.00.
        double change = summaryReceiptInfo.getTotalPayment() - summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTip();
        change = change > 0 ? change : 0;
        summaryReceiptInfo.setChange(change);

        GeneralSetting gs = mDatabase.getGeneralSettingModel().getGeneralSetting();
        String mReceiptHeader = "";
        String[] mListHeader = null;
        // The receipt header setting may hold several parts split by the pipe character, and the
        // first part is taken.
        if (gs.getReceiptHeader() != null && gs.getReceiptHeader().length() > 0) {
            mListHeader = gs.getReceiptHeader().split("[|]");
            mReceiptHeader = mListHeader[0];
        }
        receiptName.setText(String.format("#%s", summaryReceiptInfo.getReceiptNo()));
        receiptDate.setText(DateUtil.formatDate(summaryReceiptInfo.getDate(), "MM/dd | hh:mm a"));
        textTotalDue.setText(String.format("$ %s", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue())));
        textTotalPayment.setText(String.format("$ %s", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI())));

        // Each fee row shows only when its amount is positive. Its visibility is set on the parent
        // row, not on the text view.
        if(summaryReceiptInfo.getConvenientFee()>0){
            textConvenientFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View)textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        // The cash discount row needs the setting on, no waiver, and an amount above 0.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && !summaryReceiptInfo.waiveCd) {
            textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            if (summaryReceiptInfo.getCd() > 0) {
                ((View)textCdName.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View)textCdName.getParent()).setVisibility(View.GONE);
            }
        } else {
            ((View)textCdName.getParent()).setVisibility(View.GONE);
        }

        // A fixed-rate card fee shows its rate through CARD_FEE. Otherwise the configured fee name
        // is used.
        if (!summaryReceiptInfo.waiveCardProcessingFee && summaryReceiptInfo.getCardPaymentFee() > 0 && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
            if(mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()){
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
            }else{
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCardFeeName.getParent()).setVisibility(View.GONE);
        }

        change = summaryReceiptInfo.getChange();
        // Change is shown as a negative number, or 0.00 when there is none.
        textChange.setText(change > 0 ? FormatUtils.df2.format(change * -1) : "0.00");
        // Counts the tender rows that become visible, so the blank spacer can shrink to match.
        int rowInfo = 0;
        // Cash uses != 0, so a negative cash total still shows. The other tenders show only when
        // positive.
        if (summaryReceiptInfo.getCash() != 0) {
            textCash.setText(FormatUtils.df2.format(summaryReceiptInfo.getCash()));
            ((View)textCash.getParent()).setVisibility(View.VISIBLE);
            rowInfo++;
        } else {
            ((View)textCash.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getCashRebate() != 0) {
            rowInfo++;
            // The cash rebate is shown in parentheses, as a deduction.
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate())));
            textCashRebateName.setText(gs.getCashRebateName());
            ((View)textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCashRebate.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getOtherPayment() > 0) {
            rowInfo++;
            textOther.setText(FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment()));
            ((View)textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOther.getParent()).setVisibility(View.GONE);
        }

        // The five other-payment buckets are drawn in the same way as sub-rows.
        if (summaryReceiptInfo.getOtherPayment1() > 0) {
            rowInfo++;
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1())));
            ((View)textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment1.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment2() > 0) {
            rowInfo++;
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2())));
            ((View)textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment2.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment3() > 0) {
            rowInfo++;
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3())));
            ((View)textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment3.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment4() > 0) {
            rowInfo++;
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4())));
            ((View)textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment4.getParent()).setVisibility(View.GONE);
        }
        if (summaryReceiptInfo.getOtherPayment5() > 0) {
            rowInfo++;
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5())));
            ((View)textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCreditCard() > 0) {
            rowInfo++;
            textCreditCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getCreditCard()));
            ((View)textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCreditCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getDebitCard() > 0) {
            rowInfo++;
            textDebitCard.setText(FormatUtils.df2.format(summaryReceiptInfo.getDebitCard()));
            ((View)textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textDebitCard.getParent()).setVisibility(View.GONE);
        }

        if (summaryReceiptInfo.getCheck() > 0) {
            rowInfo++;
            textCheck.setText(FormatUtils.df2.format(summaryReceiptInfo.getCheck()));
            ((View)textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textCheck.getParent()).setVisibility(View.GONE);
        }

        TextView textMerchantId = view.findViewById(R.id.textMerchantId);
        TextView textTerminalID = view.findViewById(R.id.textTerminalID);
        TextView textStatus = view.findViewById(R.id.textStatus);
        TextView textTransID = view.findViewById(R.id.textTransId);
        TextView textAppCode = view.findViewById(R.id.textAppCode);
        TextView textPaymentInfo = view.findViewById(R.id.textPaymentInfo);
        TextView textPaymentDate = view.findViewById(R.id.textPaymentDate);
        TextView textCardholder = view.findViewById(R.id.textCardholder);
        TextView textPin = view.findViewById(R.id.textPIN);
        textPin.setVisibility(View.GONE);

        // The card block shows for any stored transaction, whether declined, approved or voided.
        // The void button appears only for an approved, unvoided sale; INVISIBLE keeps its space
        // in the layout, while having no transaction removes it with GONE.
        if (dataCapTransaction != null) {
            ((View)textMerchantId.getParent()).setVisibility(View.VISIBLE);
            ((View)textTransID.getParent()).setVisibility(View.VISIBLE);
            ((View)textPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            ((View)textStatus.getParent()).setVisibility(View.VISIBLE);
            ((View)textCardholder.getParent()).setVisibility(View.VISIBLE);
            // The cardholder name is trimmed and upper-cased, or left empty when missing.
            textCardholder.setText(String.format("%s", (dataCapTransaction.getNameOnCard() != null ? dataCapTransaction.getNameOnCard().trim().toUpperCase() : "")));
            // The PIN line appears only for PIN debit.
            if(dataCapTransaction.isPinDebit()){
                textPin.setVisibility(View.VISIBLE);
            }

            String merchantId = dataCapTransaction.getMerchantID() == null ? "" : dataCapTransaction.getMerchantID();
            String terminalId = dataCapTransaction.getTerminalID() == null ? "" : dataCapTransaction.getTerminalID();
            String refNum = dataCapTransaction.getRefNo() == null ? "" : dataCapTransaction.getRefNo();
            String authCode = dataCapTransaction.getAuthCode() == null ? "" : dataCapTransaction.getAuthCode();
            String accountNo = dataCapTransaction.getAcctNo() == null ? "" : dataCapTransaction.getAcctNo();
            String date = dataCapTransaction.getDate() == null ? "" : dataCapTransaction.getDate();
            String time = dataCapTransaction.getTime() == null ? "" : dataCapTransaction.getTime();
            // Empty type names print as blank. A non-empty name that is not a CardType or AcctType
            // constant makes valueOf throw IllegalArgumentException.
            String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" : CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" : AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
            String amount = (dataCapTransaction.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransaction.getAuthorize()));
            textMerchantId.setText(String.format("%s%s", getContext().getString(R.string.merchantId), merchantId));
            textTerminalID.setText(String.format("%s%s", getContext().getString(R.string.termId), terminalId));
            textTransID.setText(String.format("-Trans ID: %s", refNum));
            textAppCode.setText(String.format("-App Code: %s", authCode));
            // Card line format is type, account number, account type and authorized amount,
            // separated by pipes.
            textPaymentInfo.setText(String.format("-%s | %s | %s | %s", cardType, accountNo, acctType, amount));
            textPaymentDate.setText(String.format("%s %s", date, time));
            textStatus.setText(String.format("-Status: %s", dataCapTransaction.getCmdStatus()));
            if(existedDataCap()) {
                ((View) btnVoidPayment.getParent()).setVisibility(View.VISIBLE);
            }else{
                ((View) btnVoidPayment.getParent()).setVisibility(View.INVISIBLE);
            }
         } else {
            ((View)textMerchantId.getParent()).setVisibility(View.GONE);
            ((View)textTransID.getParent()).setVisibility(View.GONE);
            ((View)textPaymentInfo.getParent()).setVisibility(View.GONE);
            ((View)textStatus.getParent()).setVisibility(View.GONE);
            ((View)textCardholder.getParent()).setVisibility(View.GONE);
            ((View) btnVoidPayment.getParent()).setVisibility(View.GONE);
         }

        // The blank row shrinks by one row height for each visible payment row
        int h = 72;
        LinearLayout layoutRowBlank = view.findViewById(R.id.layoutRowBlank);
        // The height is in pixels. One visible row leaves 48, two leave 24 and three leave 0.
        layoutRowBlank.getLayoutParams().height = h - rowInfo * 24;
        WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
        if (windowPresenter.getHibernationPresenter() != null && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter()!=null && windowPresenter.getHibernationPresenter().isAdvPos) {
            // Sends the summary and the payments list to the customer display under the same
            // showing and adv-pos conditions as the recipient list.
            windowPresenter.getHibernationPresenter().renderGiftCardSummary(gs, summaryReceiptInfo, payments);
        }
    }

    /**
     * Picks the receipt number for this sale, preferring the server sequence when online.
     */
    private String generateBillNo() {
        String giftCardBillNo = "";
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            // Online stations ask the promotion model for a number tied to this POS and suffix.
            giftCardBillNo = mDatabase.getPromotionModel().generateGiftCardBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex());
        }
        // An empty result, whether offline or a failed request, falls back to the local bill
        // sequence.
        if ("".equals(giftCardBillNo)) {
            giftCardBillNo = mDatabase.getBillSequenceModel().generateGiftcardBillForPos(mDatabase.getStation().getSuffixIndex());
        }
        return giftCardBillNo;
    }

    private void confirmReturnGiftCardScreen() {
        if (!sync.get()) {
            sync.set(true);

            // An approved card charge must be voided before leaving. Otherwise the charge would no
            // longer appear on any receipt screen.
            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before return.");
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to return the giftcard screen?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // sync is cleared before returnGiftCardScreen, which pops this
                            // fragment.
                            sync.set(false);
                            returnGiftCardScreen();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        }

    }

    /**
     * Same as Return, but a confirmed cancel reports COMPLETE_GK_TRAN as TRUE to the target
     * fragment.
     */
    private void confirmCancelTransaction() {
        if (!sync.get()) {
            sync.set(true);

            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before canceling.");
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm Cancellation")
                        .setMessage("Are you sure to CANCEL this transaction?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Marks the sale complete, so the caller receives TRUE, unlike the
                            // plain Return path.
                            isCompleteTransaction = true;
                            sync.set(false);
                            returnGiftCardScreen();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false)).show();
            }

        }
    }

    /**
     * Wires the on-screen keypad. Every key goes through appendText, which writes to the focused
     * field.
     */
    private void setUpNumberKeyBoard(View rootView) {
        final Button btnPoint = (Button) rootView.findViewById(R.id.btnPoint);
        btnPoint.setOnClickListener(v -> appendText("."));

        final Button btn0 = (Button) rootView.findViewById(R.id.btn0);
        btn0.setOnClickListener(v -> appendText("0"));

        final Button btn1 = (Button) rootView.findViewById(R.id.btnUnselectTech);
        btn1.setOnClickListener(v -> appendText("1"));

        final Button btn2 = (Button) rootView.findViewById(R.id.btnEditCust);
        btn2.setOnClickListener(v -> appendText("2"));

        final Button btn3 = (Button) rootView.findViewById(R.id.btnAssignMore);
        btn3.setOnClickListener(v -> appendText("3"));

        final Button btn4 = (Button) rootView.findViewById(R.id.btn4);
        btn4.setOnClickListener(v -> appendText("4"));

        final Button btn5 = (Button) rootView.findViewById(R.id.btn5);
        btn5.setOnClickListener(v -> appendText("5"));

        final Button btn6 = (Button) rootView.findViewById(R.id.btn6);
        btn6.setOnClickListener(v -> appendText("6"));

        final Button btn7 = (Button) rootView.findViewById(R.id.btn7);
        btn7.setOnClickListener(v -> appendText("7"));

        final Button btn8 = (Button) rootView.findViewById(R.id.btn8);
        btn8.setOnClickListener(v -> appendText("8"));

        final Button btn9 = (Button) rootView.findViewById(R.id.btn9);
        btn9.setOnClickListener(v -> appendText("9"));

        buttonEnter = (Button) rootView.findViewById(R.id.btnEnter);
        // Enter records the typed amount as the current tender. sync is released after addPayment
        // whichever way it exits, including its early returns for missing digits.
        buttonEnter.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // An empty amount shows a prompt and puts focus back on the amount field.
            if (editPaymentAmount.getText().toString().trim().length() == 0) {
                showDialog("Information Dialog", "Please ENTER payment amount");
                editPaymentAmount.requestFocus();
            } else {
                addPayment();
                sync.set(false);
            }
        });

        final Button btnDelete = (Button) rootView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> removeText());

        final Button btnTab = (Button) rootView.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        // The tab key clears the field through removeAlText, unlike delete, which removes one
        // character.
        btnTab.setOnClickListener(v -> removeAlText());

        setButtonEffect(btnPoint, R.color.color_dark);
        setButtonEffect(btn0, R.color.color_dark);
        setButtonEffect(btn1, R.color.color_dark);
        setButtonEffect(btn2, R.color.color_dark);
        setButtonEffect(btn3, R.color.color_dark);
        setButtonEffect(btn4, R.color.color_dark);
        setButtonEffect(btn5, R.color.color_dark);
        setButtonEffect(btn6, R.color.color_dark);
        setButtonEffect(btn7, R.color.color_dark);
        setButtonEffect(btn8, R.color.color_dark);
        setButtonEffect(btn9, R.color.color_dark);
        setButtonEffect(btnDelete, R.color.color_red);
    }

    /**
     * Voids the approved card sale by sending a new Void request built from it.
     */
    private void voidPayment() {
        if (existedDataCap()) {
            // This local shadows the field. In this method, this.dataCapTransaction is the sale
            // being voided.
            DataCapTransactionDTO dataCapTransaction = new DataCapTransactionDTO();
            // A fresh UUID keeps datacapTransMap from rejecting the void as a repeat of the sale.
            dataCapTransaction.setUuid(UUID.randomUUID().toString());
            dataCapTransaction.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
            dataCapTransaction.setSalonId(mDatabase.getStation().getPosId());
            dataCapTransaction.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            dataCapTransaction.setClientId(mDatabase.getStation().getClientId());
            dataCapTransaction.setTranCode(EMVTransactionType.Void.name());
            dataCapTransaction.setPurchase(this.dataCapTransaction.getPurchase());
            dataCapTransaction.setAuthorize(this.dataCapTransaction.getAuthorize());
            dataCapTransaction.setGratuity(this.dataCapTransaction.getGratuity());
            // The void reuses the sale's reference number and amounts, so the terminal can match
            // it to the sale.
            dataCapTransaction.setRefNo(this.dataCapTransaction.getRefNo());

            // A process-data marker decides the account type: VOIDCREDIT gives CREDIT and VOIDSALE
            // gives DEBIT. Without either marker, the sale's own type is used.
            if (this.dataCapTransaction.getProcessData() != null && this.dataCapTransaction.getProcessData().contains("VOIDCREDIT")) {
                dataCapTransaction.setAcctType("CREDIT");
            } else if (this.dataCapTransaction.getProcessData() != null && this.dataCapTransaction.getProcessData().contains("VOIDSALE")) {
                dataCapTransaction.setAcctType("DEBIT");
            } else {
                dataCapTransaction.setAcctType(this.dataCapTransaction.getAcctType());
            }
            // Both the request and the stored sale are flagged. The sale stays in the field until
            // an approved void result replaces it in DataCapTask.
            dataCapTransaction.setVoidBefore(true);
            this.dataCapTransaction.setVoidBefore(true);
            new DataCapTask(this).execute(dataCapTransaction);
        } else {
            // Nothing approved to void, so no request is sent.
            showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
        }
    }

    /**
     * Records an approved terminal sale as this screen's card tender. It runs on the UI thread
     * from DataCapTask or RetrieveTask.
     */
    private static void executeSaleApproved(DataCapTransactionDTO dataCapTransaction, FragmentGiftCardPayment fragmentGiftCardPayment) {
        // Shows the account number returned by the terminal in the card digits field.
        fragmentGiftCardPayment.editCheckingNumber.setText(dataCapTransaction.getAcctNo());
        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        payment.setTotal(dataCapTransaction.getAuthorize());
        payment.setCheckingNumber(dataCapTransaction.getAcctNo());
        // Any account type containing CREDIT, case ignored, counts as credit. Everything else,
        // including a null type, counts as debit.
        if (dataCapTransaction.getAcctType() != null && dataCapTransaction.getAcctType().toUpperCase().contains("CREDIT")) {
            fragmentGiftCardPayment.paymentType = "CREDIT_GIFTCARD";
        } else {
            fragmentGiftCardPayment.paymentType = "DEBIT_GIFTCARD";
        }
        if (fragmentGiftCardPayment.paymentType.equalsIgnoreCase("CREDIT_GIFTCARD")) {
            payment.setType(PaymentType.CREDIT_GIFTCARD);
            fragmentGiftCardPayment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            // Replaces rather than adds to the credit total, using the authorized amount rounded
            // to two places by FormatUtils.round.
            fragmentGiftCardPayment.summaryReceiptInfo.setCreditCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
        } else if (fragmentGiftCardPayment.paymentType.equalsIgnoreCase("DEBIT_GIFTCARD")) {
            payment.setType(PaymentType.DEBIT_GIFTCARD);
            fragmentGiftCardPayment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            // Debit also replaces its total with the rounded authorized amount.
            fragmentGiftCardPayment.summaryReceiptInfo.setDebitCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
        }
        // The convenience fee comes from the terminal result, not from local settings.
        fragmentGiftCardPayment.summaryReceiptInfo.setConvenientFee(dataCapTransaction.getConvenientFee());
        /* replace any earlier payment of the same type */
        fragmentGiftCardPayment.clearPaymentWithType(payment.getType());
        // Exactly one record per card type is kept for the terminal charge.
        fragmentGiftCardPayment.payments.add(payment);

        // A signature counts only when both the file name and the signature data are present.
        boolean exitsSig = !TextUtils.isEmpty(dataCapTransaction.getSigFileName()) && !TextUtils.isEmpty(dataCapTransaction.getSigData());

        if (exitsSig) {
            String filePath = fragmentGiftCardPayment.getContext().getExternalCacheDir() + File.separator + "Signatures";
            String fullpath = "";
            File file = new File(filePath.substring(1));

            if (!file.exists()) {
                file.mkdir();
            }

            try {
                fullpath = SettingINI.ConvertDataSigToPic(filePath.substring(1) + File.separatorChar + dataCapTransaction.getSigFileName(),
                        "png", dataCapTransaction.getSigData());

                // The local path is stored only if the stored transaction has the same sequence
                // number.
                fragmentGiftCardPayment.updateSignPath(dataCapTransaction, fullpath);

                /*upload file*/
                if (fullpath != null && fullpath.trim().length() > 0) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        // Uploaded only when online and the conversion produced a path.
                        new FragmentGiftCardPayment.UploadSignatureAsyncTask(fragmentGiftCardPayment, dataCapTransaction.getId()).execute(fullpath);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Without a signature, the official retailer copy prints at once. That sets
            // isRetailerPrinted, so completion does not print it again.
            fragmentGiftCardPayment.printReceipt(true, fragmentGiftCardPayment.getContext().getString(R.string.retailer_copy));
        }

        // Saves the current transaction and tender list to the recovery file, so a restart can
        // restore this paid state.
        fragmentGiftCardPayment.giftCardPaymentTransaction.setDataCapTransaction(fragmentGiftCardPayment.dataCapTransaction);
        fragmentGiftCardPayment.giftCardPaymentTransaction.setListPayments(fragmentGiftCardPayment.payments);
        SettingINI.saveGiftCardPaymentRequestToFile(fragmentGiftCardPayment.giftCardPaymentTransaction, fragmentGiftCardPayment.getContext());
    }

    /**
     * Stores the signature path only when sequence numbers match, so a stale callback cannot
     * attach a signature to a different transaction.
     */
    private void updateSignPath(DataCapTransactionDTO transactionResponseDTO, String fullPathSignFileName) {
        if (dataCapTransaction.getSequenceNo().equals(transactionResponseDTO.getSequenceNo())) {
            dataCapTransaction.setLocalPathSign(fullPathSignFileName);
        }
    }


    @Override
    public void appendText(String text) {
        // Remembers the focused field. Keys pressed while a button holds focus still go to the
        // last EditText.
        if (getActivity().getCurrentFocus() instanceof EditText) {
            onFocusEditText = (EditText) getActivity().getCurrentFocus();
        }
        if (onFocusEditText != null) {
            // A point is refused in an empty field and in a field that already has one. The amount
            // watcher always leaves a point, so after the first digit only digits get through
            // there.
            if ((onFocusEditText.getText().length() == 0 || onFocusEditText.getText().toString().contains(".")) && text.equals(".")) {
                return;
            }
            int start = onFocusEditText.getSelectionStart();
            int end = onFocusEditText.getSelectionEnd();
            // The selection is swapped when reversed, because Editable.replace needs start not
            // greater than end.
            if (start > end) {
                start = onFocusEditText.getSelectionEnd();
                end = onFocusEditText.getSelectionStart();
            }
            // Typed text replaces the current selection, or is inserted at the cursor when nothing
            // is selected.
            onFocusEditText.getText().replace(start, end, text);
            // Collapses the selection to its end, so the cursor sits after the inserted text.
            onFocusEditText.setSelection(onFocusEditText.getSelectionEnd());
        }
    }

    /**
     * Turns the typed amount into a PENDING Payment for the current paymentType and adds it to the
     * matching summary total.
     */
    private void addPayment() {
        // With no tender chosen, nothing is recorded.
        if (paymentType.isEmpty()) {
            return;
        }

        String paymentAmount = editPaymentAmount.getText().toString();
        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        // Only the five _GIFTCARD names have cases. Other values, such as CREDIT or DEBIT set by
        // the bank card buttons, fall to default, which adds a Payment with no type or total and
        // leaves the summary as it was.
        switch (paymentType) {
            case "CASH_GIFTCARD":
                payment.setType(PaymentType.CASH_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                // Cash adds to the running cash total, so several cash entries add up.
                summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + NumberUtil.parseDouble(paymentAmount));
                if (generalSetting.getEnableCashRebate()) {
                    // The rebate is recomputed from the whole non-card total and replaces the
                    // earlier value. With non-card 60, due 100, balance due 40 and rate 3: min(60,
                    // 100) is 60, min(60, 40 + 60) is 60, and 60 × 3 / 100 gives 1.80.
                    double cashRebateAmount = Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue());
                    cashRebateAmount = Math.min(cashRebateAmount, summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments());
                    cashRebateAmount = cashRebateAmount * generalSetting.getCashRebateRate() / 100;
                    summaryReceiptInfo.setCashRebate(cashRebateAmount);
                }
                break;
            case "OTHER_GIFTCARD":
                payment.setType(PaymentType.OTHER_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "CREDIT_GIFTCARD":
                // Once an approved terminal sale exists, a manual card entry is dropped silently.
                if (existedDataCap()) {
                    return;
                }
                // At least four characters are needed. The card buttons cap the field at four, so
                // in practice exactly four.
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning Message", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CREDIT_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textCreditCardName.setText("Card Payment (" + payment.getCheckingNumber() + ")");
                // Manual credit adds to any earlier credit amount, unlike executeSaleApproved,
                // which replaces it.
                summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "DEBIT_GIFTCARD":
                if (existedDataCap()) {
                    return;
                }
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning Message", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.DEBIT_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textDebitCardName.setText("PIN Debit (" + payment.getCheckingNumber() + ")");
                summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "CHECK_GIFTCARD":
                // A check needs at least three characters of its number.
                if (editCheckingNumber.getText().toString().length() < 3) {
                    showDialog("Warning Message", "Please enter ck number!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CHECK_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textCheckName.setText("Check (" + payment.getCheckingNumber() + ")");
                summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + NumberUtil.parseDouble(paymentAmount));
                break;
            default:
                break;
        }

        // The record is added even when the switch fell to default. Clearing the amount triggers
        // the watcher with empty text, which changes nothing.
        payments.add(payment);
        renderSummaryReceipt();
        editPaymentAmount.getText().clear();
        editPaymentAmount.clearFocus();
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
    }

    /**
     * Removes entered tenders while keeping what cannot be undone here: discounts, promos and an
     * approved terminal charge.
     */
    private void clearPayments() {
        if (existedDataCap()) {
            // With an approved charge only non-bank totals reset. Otherwise every tender total
            // resets.
            summaryReceiptInfo.clearNonBankPayments();
        } else {
            summaryReceiptInfo.clearPayments();
        }
        // An explicit iterator allows removal during the walk without
        // ConcurrentModificationException.
        Iterator<Payment> it = payments.iterator();
        while (it.hasNext()) {
            Payment thisPayment = it.next();
            if (thisPayment.getType() != PaymentType.DISCOUNT && thisPayment.getType() != PaymentType.USEPROMO) {
                // Card records stay only while an approved charge exists. Manual card entries are
                // removed when there is none.
                if (thisPayment.getType() == PaymentType.CREDIT_GIFTCARD || thisPayment.getType() == PaymentType.DEBIT_GIFTCARD) {
                    if (existedDataCap()) {
                        continue;
                    }
                }
                it.remove();
            }
        }

        // Both the recipient list and the summary are redrawn, on this screen and the customer
        // display.
        renderCustomerRecipients();
        renderSummaryReceipt();
    }

    /**
     * Holds the fragment weakly, so a running upload does not keep a closed screen alive.
     * Uploads the signature image for tranId with the current access token. It returns false and
     * uploads nothing once the fragment is gone or not safe.
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentGiftCardPayment> fFragmentRef;
        /**
         * Server id of the card transaction that the image belongs to.
         */
        private Long tranId;
        String fullPathSignFileName = "";

        UploadSignatureAsyncTask(FragmentGiftCardPayment fragment, Long tranId) {
            this.fFragmentRef = new WeakReference<>(fragment);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(final String... args) {
            // The file path is the first execute argument.
            fullPathSignFileName = args[0];
            FragmentGiftCardPayment fragment = fFragmentRef.get();
            if (fragment != null && fragment.isSafe()) {
                // The access token is read at upload time from the fragment's database.
                ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragment.mDatabase.getAuthTokenInfo().getAccess_token());
                return true;
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Adds each cached record's total back into its summary bucket. Called on the fresh summary
     * from loadDataBackground, so nothing is counted twice.
     */
    private void renderPaymentFromCache() {
        for (Payment payment : payments) {
            // OTHER records from addOtherPayment match no case, so neither otherPayment nor the
            // five buckets get them back. The cash rebate is not recomputed here either.
            switch (payment.getType().name()) {
                case "CASH_GIFTCARD":
                    summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + payment.getTotal());
                    break;
                case "CHECK_GIFTCARD":
                    summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + payment.getTotal());
                    break;
                case "CREDIT_GIFTCARD":
                    summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + payment.getTotal());
                    break;
                case "DEBIT_GIFTCARD":
                    summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + payment.getTotal());
                    break;
                case "OTHER_GIFTCARD":
                    summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + payment.getTotal());
                    break;
            }
        }
    }

    /**
     * Checks full payment before printing. It compares cents rounded with Math.round, so float
     * noise cannot fail the check: 0.1 + 0.2 rounds to 30 cents, the same as a due of 0.30.
     */
    private boolean verifyPayment2Print() {
        if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) < Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            // Releases sync itself on a short payment, so the print handler's fallback branches
            // run with the guard open.
            sync.set(false);
            return false;
        }
        return true;
    }

    /**
     * Gate for Complete and sending receipts: the message must be finished and payment must cover
     * due plus tip.
     */
    private boolean verifyPayment() {
        if (!isMsgInputFinish) {
            showDialog(getContext().getString(R.string.warning), "Please wait for customer to\nfinish with the message to recipient(s).");
            return false;
        }
        // Payment must cover the total due plus tip
        if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) < Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
            showDialog("Verify Payment", "Can not complete transaction, the payment amount should be equal the total amount");
            return false;
        }
        return true;
    }

    /**
     * Post-completion print chooser for S300 stations. Buttons only record printType and dismiss,
     * and the dismiss listener does the printing.
     */
    private static void showPrintDialog(FragmentGiftCardPayment payment) {
        LinearLayout linearLayout = new LinearLayout(payment.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(20, 20, 20, 20);

        Button button = new Button(payment.getContext());
        button.setText("MERCHANT");
        button.setTextColor(Color.WHITE);
        button.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setPadding(10, 10, 10, 10);
        setButtonEffect(button, R.color.color_blue);
        // R, C and RC select retailer, customer or both. PrintTask checks them with contains.
        button.setOnClickListener(v -> {
            payment.printType = "R";
            payment.printDialog.dismiss();
        });

        Button button2 = new Button(payment.getContext());
        button2.setText("CUSTOMER");
        button2.setTextColor(Color.WHITE);
        button2.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button2.setPadding(10, 10, 10, 10);
        setButtonEffect(button2, R.color.color_blue);
        button2.setOnClickListener(v -> {
            payment.printType = "C";
            payment.printDialog.dismiss();
        });
        linearLayout.addView(button);
        linearLayout.addView(button2);
        button.getLayoutParams().width = 150;
        button.getLayoutParams().height = 60;
        button2.getLayoutParams().width = 150;
        button2.getLayoutParams().height = 60;
        ((ViewGroup.MarginLayoutParams) button2.getLayoutParams()).setMargins(20, 0, 0, 0);
        Button button3 = new Button(payment.getContext());
        button3.setText("BOTH");
        button3.setTextColor(Color.WHITE);
        button3.setBackground(ContextCompat.getDrawable(payment.getContext(), R.drawable.service_submit));
        button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button3.setPadding(10, 10, 10, 10);
        setButtonEffect(button3, R.color.color_blue);
        button3.setOnClickListener(v -> {
            payment.printType = "RC";
            payment.printDialog.dismiss();
        });
        linearLayout.addView(button3);
        button3.getLayoutParams().width = 150;
        button3.getLayoutParams().height = 60;
        ((ViewGroup.MarginLayoutParams) button3.getLayoutParams()).setMargins(20, 0, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(payment.getContext());
        builder.setTitle("Please select to PRINT Receipt:");
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(linearLayout);
        // Cancel finishes the sale without printing. The dismiss listener still runs afterwards,
        // but with printType empty it prints nothing.
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            payment.sync.set(false);
            payment.completeAndCleanTransaction();
        });
        payment.printDialog = builder.create();
        payment.printDialog.setOnDismissListener(dialog -> {
            payment.sync.set(false);
            // Tries to connect once more before printing. If still unconnected, the sale is
            // finished with a message instead.
            if (!payment.printType.isEmpty()) {
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(payment.getContext());
                    if (!PrinterFactory.checkConnection()) {
                        payment.showMessage("PRINTER IS NOT CONNECTED");
                        payment.completeAndCleanTransaction();
                        return;
                    }
                }
                (new PrintTask(payment)).execute();
            }
        });
        payment.printDialog.show();
    }

    /**
     * Leaves this screen, reports the outcome to the target fragment, and pops the back stack or
     * goes to the main screen.
     */
    private void returnGiftCardScreen() {
        WindowPresenter wp = WindowPresenter.getInstance(getContext());
        // Dialogs on the second display are closed only when more than one display exists and the
        // hibernation screen is up.
        if (wp.getCountDisplay() > 1 && wp.isHibernationShowing()) {
            if (wp.getHibernationPresenter() != null) {
                wp.getHibernationPresenter().closeAllDialog();
            }
        }

        displayHibernationScreen();

        Intent intent = new Intent();
        if (isCompleteTransaction) {
            intent.putExtra("COMPLETE_GK_TRAN", "TRUE");
        } else {
            intent.putExtra("COMPLETE_GK_TRAN", "FALSE");
        }
        // The result reaches the target fragment through a direct onActivityResult call, always as
        // RESULT_OK. Only the extra tells completion from return.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // Without back stack entries, the fragment was not pushed, so the main screen is shown
        // instead of popping.
        if (Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            backMainScreen();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Official customer copy. PrintTask calls this on its background thread.
     */
    private void printCustomer() {
        printReceipt(true, getContext().getString(R.string.customer_copy));
    }

    /**
     * Official retailer copy, also called from PrintTask's background thread.
     */
    private void printRetailer() {
        printReceipt(true, getContext().getString(R.string.retailer_copy));
    }

    /**
     * Ends the sale after saving. It wipes tenders and arguments, marks the sale complete and
     * leaves the screen.
     */
    private void completeAndCleanTransaction() {
        summaryReceiptInfo.clearPayments();
        payments.clear();
        if (getArguments() != null) {
            // Clears the bundle that held the transaction JSON.
            getArguments().clear();
        }
        isCompleteTransaction = true;
        returnGiftCardScreen();
    }

    /**
     * The boolean is passed on as isLast. True prints an official copy ending with the copy name,
     * and false ends with the temporary or unofficial marker.
     */
    private void printReceipt(boolean isCustomerCopy, String strCustomerCopy) {
        printReceipt("", isCustomerCopy, strCustomerCopy);
    }

    /**
     * Printing for everything except PAXE800 stations, which use the POSLink formatter version.
     * paymentName follows PAYMENT on the slip, and a non-empty one forces the card block.
     */
    private void printReceipt( String paymentName, boolean isLast, String copyType) {
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            printReceipt(summaryReceiptInfo, copyType, paymentName, isLast);
            return;
        }
        try {
            // Reconnects once if needed. If it is still not connected, only a message is shown.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                printerSession = PrinterFactory.getPrinterConnection();
                GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

                // Retailer copies are suppressed by settings. Whether a sale counts as a card sale
                // depends only on the credit card amount, so a debit-only sale follows the
                // non-card setting. Returning here releases sync and skips the rest of the
                // method, including the paper cut.
                if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                        && generalSetting.getGiftcardRetailerNonCard() == false
                        && summaryReceiptInfo.getCreditCard() == 0) {
                    sync.set(false);
                    return;
                }
                if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                        && generalSetting.getGiftcardRetailerCard() == false
                        && summaryReceiptInfo.getCreditCard() > 0) {
                    sync.set(false);
                    return;
                }

                // Resets the printer and centers text before the header.
                printerSession.write(PrinterUtils.initialize);
                printerSession.write(PrinterUtils.center);
                // Non-retailer copies always get the header. A retailer copy gets it only when the
                // matching setting is on, with card or non-card decided by whether the credit card
                // amount is above 0.
                if (!copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) ||
                        (generalSetting.getGiftcardRetailerHeader() == true
                                && summaryReceiptInfo.getCreditCard() == 0) ||
                        (generalSetting.getGiftcardRetailerCardHeader() == true
                                && summaryReceiptInfo.getCreditCard() > 0)) {

                    PrinterUtils.printHeaderReceipt(printerSession, generalSetting);
                    PrinterUtils.printDoubleDash(printerSession);
                }

                // Print receipt NO & printDate
                printerSession.write(PrinterUtils.toLine(String.format("#%s", summaryReceiptInfo.getReceiptNo()),
                        DateUtil.formatDate(summaryReceiptInfo.getDate(), "MM/dd | hh:mm a")));
                PrinterUtils.printDoubleDash(printerSession);

                // BUYER
                if (!copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) ||
                        (generalSetting.getGiftcardRetailerBuyer() == true
                                && summaryReceiptInfo.getCreditCard() == 0) ||
                        (generalSetting.getGiftcardRetailerCardBuyer() == true
                                && summaryReceiptInfo.getCreditCard() > 0)) {

                    PrinterUtils.printBoldLine(printerSession, " BUYER    ", TextUtils.isEmpty(custBuyer.getPhone()) ? "" : formatMobilePhone(custBuyer.getPhone()));
                    printerSession.write(PrinterUtils.toLine("--------------", ""));
                    printerSession.write(PrinterUtils.toLine("   First Name", TextUtils.isEmpty(custBuyer.getFirstName()) ? "" : custBuyer.getFirstName()));
                    // These lines come from the buyer record, not from the summary.
                    printerSession.write(PrinterUtils.toLine("   Purchase Amt.", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardPurchase())));
                    printerSession.write(PrinterUtils.toLine("   Bonus", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardBonus())));
                    printerSession.write(PrinterUtils.toLine("   Balance", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardBalance())));
                    PrinterUtils.printSingleDash(printerSession);
                }

                // RECIPIENT
                for (int i = 0; i < custRecipients.size(); i++) {
                    GiftCard recipient = custRecipients.get(i);
                    PrinterUtils.printBoldLine(printerSession, " RECIPIENT " + (i + 1),
                            TextUtils.isEmpty(recipient.getRecipientPhone()) ? "" : formatMobilePhone(recipient.getRecipientPhone()));
                    printerSession.write(PrinterUtils.toLine("--------------", ""));
                    printerSession.write(PrinterUtils.toLine("   First Name", TextUtils.isEmpty(recipient.getRecipientName()) ? "" : recipient.getRecipientName()));

                    printerSession.write(PrinterUtils.toLine("   MSR ID",
                            TextUtils.isEmpty(recipient.getMsrId()) ? ""
                                    : FormatUtils.formatMSRID(recipient.getMsrId())));

                    printerSession.write(PrinterUtils.toLine("   Remained Bal",
                            recipient.getRemainingAmount() != null && recipient.getRemainingAmount() > 0 ? "$ " + FormatUtils.df2.format(recipient.getRemainingAmount()) : "$ 0.00"));
                    printerSession.write(PrinterUtils.toLine("   Refill Amt",
                            recipient.getRefill() != null && recipient.getRefill() > 0 ? "$ " + FormatUtils.df2.format(recipient.getRefill()) : "$ 0.00"));
                    // A recipient shows a bonus or a discount line, never both, depending on
                    // isSelectedBonus.
                    if (recipient.isSelectedBonus()) {
                        printerSession.write(PrinterUtils.toLine("   Bonus",
                                recipient.getBonus() != null && recipient.getBonus() > 0 ? "$ " + FormatUtils.df2.format(recipient.getBonus()) : "$ 0.00"));
                    } else {
                        printerSession.write(PrinterUtils.toLine("   Discount",
                                recipient.getDiscount() != null && recipient.getDiscount() > 0 ? "$ " + FormatUtils.df2.format(recipient.getDiscount()) : "$ 0.00"));
                    }
                    // Payment due is refill minus discount, a null discount counting as 0. It is
                    // printed even when a bonus was chosen. Example: refill 100 and discount 10
                    // print $ 90.00.
                    printerSession.write(PrinterUtils.toLine("   GC Pmt Due",
                            recipient.getRefill() != null ? "$ " + FormatUtils.df2.format(recipient.getRefill() - (recipient.getDiscount() != null ? recipient.getDiscount() : 0)) : "$ 0.00"));

                    // Balance is remaining plus refill plus any positive bonus, and a discount
                    // does not reduce it. Remaining 20, refill 100 and bonus 10 print $ 130.00.
                    Double totalBalance = 0D;
                    if (recipient.getRemainingAmount() != null) {
                        totalBalance += recipient.getRemainingAmount();
                    }
                    if (recipient.getRefill() != null) {
                        totalBalance += recipient.getRefill();
                    }
                    if (recipient.getBonus() != null && recipient.getBonus() > 0) {
                        totalBalance += recipient.getBonus();
                    }
                    printerSession.write(PrinterUtils.toLine("   Balance", totalBalance > 0 ? "$ " + FormatUtils.df2.format(totalBalance) : "$ 0.00"));
                    // The code line prints only when a code exists, formatted by
                    // FormatUtils.formatCode.
                    if (!TextUtils.isEmpty(recipient.getCode())) {
                        printerSession.write(PrinterUtils.toLine("   GC Code",
                                TextUtils.isEmpty(recipient.getCode()) ? "" : FormatUtils.formatCode(recipient.getCode())));
                    }
                    if (recipient.getExpirationDate() != null) {
                        printerSession.write(PrinterUtils.toLine("   Exp. Date",
                                recipient.getExpirationDate() != null ? DateUtil.formatDate(recipient.getExpirationDate(), "MM/dd/yyyy") : ""));
                    }
                    if (i == (custRecipients.size() - 1)) {
                        PrinterUtils.printDoubleDash(printerSession);
                    } else {
                        PrinterUtils.printSingleDash(printerSession);
                    }
                }
                // The card fee prints whenever positive. A waiver had already set it to 0.
                if (summaryReceiptInfo.getCardPaymentFee() > 0) {
                    printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance()
                            .getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee())));
                }
                if (summaryReceiptInfo.getConvenientFee() > 0) {
                    printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance()
                            .getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee())));
                }

                // With a positive cash discount, a waived one prints the fee and an equal negative
                // discount, computed on the card amount. For example, card 50, due 50, balance 0
                // and rate 3 give 1.50 and -1.50. An unwaived one prints only the fee.
                if (summaryReceiptInfo.getCd() > 0) {
                    if (summaryReceiptInfo.waiveCd) {
                        double amount = Math.min(Math.min((double) summaryReceiptInfo.getCardPayment(), summaryReceiptInfo.getTotalDue())
                                , summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getCardPayment());
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName()
                                , FormatUtils.df2.format(FormatUtils.round(amount * LocalDatabase.getInstance()
                                        .getGeneralSettingModel().getGeneralSetting().getCdRate() / 100D, 2))));
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName()
                                , "-" + FormatUtils.df2.format(FormatUtils.round(amount * LocalDatabase.getInstance()
                                        .getGeneralSettingModel().getGeneralSetting().getCdRate() / 100D, 2))));
                    } else {
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName()
                                , FormatUtils.df2.format(summaryReceiptInfo.getCd())));
                    }
                } else {
                    // When no discount was charged but the feature is on, the same fee and offset
                    // pair is computed on non-card payments. Non-card 40, due 40, balance 0 and
                    // rate 4 print 1.60 and -1.60.
                    if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                        double amount = Math.min(Math.min((double) summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue())
                                , summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments());
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName()
                                , FormatUtils.df2.format(FormatUtils.round(amount * LocalDatabase.getInstance()
                                        .getGeneralSettingModel().getGeneralSetting().getCdRate() / 100D, 2))));
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName()
                                , "-" + FormatUtils.df2.format(FormatUtils.round(amount * LocalDatabase.getInstance()
                                        .getGeneralSettingModel().getGeneralSetting().getCdRate() / 100D, 2))));
                    }
                }

                PrinterUtils.printLeftRightDash(printerSession);

                //TOTAL DUE
                printerSession.write(PrinterUtils.setFontSize(0, 1));
                // TOTAL DUE and the PAYMENT heading print at the larger font size, which goes back
                // to normal after the heading.
                PrinterUtils.printBoldLine(printerSession, "TOTAL DUE",
                        "$ " + FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                printerSession.write("\n".getBytes());

                // BODY PAYMENT
                PrinterUtils.printBoldLine(printerSession, "PAYMENT    " + paymentName, "$ " + FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                printerSession.write(PrinterUtils.setFontSize(0, 0));
                // Cash prints when it is not zero. Card and check lines print only when positive.
                if (summaryReceiptInfo.getCash().doubleValue() != 0)
                    printerSession.write(PrinterUtils.toLine("  Cash",
                            "$ " + FormatUtils.df2.format(summaryReceiptInfo.getCash())));
                //CREDIT CARD
                if (summaryReceiptInfo.getCreditCard() > 0) {
                    // The local list shadows the payments field. The label uses the last credit
                    // record's number, while the amount is the summary total, not that record's.
                    List<Payment> payments = filterPaymentType(PaymentType.CREDIT_GIFTCARD);
                    printerSession.write(PrinterUtils.toLine("  Card Payment ("
                            + payments.get(payments.size() - 1).getCheckingNumber()
                            + ")", "$ " + FormatUtils.df2.format(summaryReceiptInfo.getCreditCard())));
                }

                //DEBIT CARD
                if (summaryReceiptInfo.getDebitCard() > 0) {
                    List<Payment> payments = filterPaymentType(PaymentType.DEBIT_GIFTCARD);
                    printerSession.write(PrinterUtils.toLine("  PIN Debit ("
                            + payments.get(payments.size() - 1).getCheckingNumber()
                            + ")", "$ " + FormatUtils.df2.format(summaryReceiptInfo.getDebitCard())));
                }

                //CHECK
                if (summaryReceiptInfo.getCheck() > 0) {
                    List<Payment> payments = filterPaymentType(PaymentType.CHECK_GIFTCARD);
                    printerSession.write(PrinterUtils.toLine("   Check ("
                                    + payments.get(payments.size() - 1).getCheckingNumber()
                                    + ")",
                            "$ " + FormatUtils.df2.format(summaryReceiptInfo.getCheck())));
                }

                //OTHER
                if (summaryReceiptInfo.getOtherPayment().doubleValue() != 0)
                    printerSession.write(PrinterUtils.toLine("   Other",
                            "$ " + FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment())));
                // The five other-payment buckets print in parentheses, each labeled with a fixed
                // name.
                if (summaryReceiptInfo.getOtherPayment1().doubleValue() != 0) {
                    printerSession.write(PrinterUtils.toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1()))));
                }
                if (summaryReceiptInfo.getOtherPayment2().doubleValue() != 0) {
                    printerSession.write(PrinterUtils.toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2()))));
                }
                if (summaryReceiptInfo.getOtherPayment3().doubleValue() != 0) {
                    printerSession.write(PrinterUtils.toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3()))));
                }
                if (summaryReceiptInfo.getOtherPayment4().doubleValue() != 0) {
                    printerSession.write(PrinterUtils.toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4()))));
                }
                if (summaryReceiptInfo.getOtherPayment5().doubleValue() != 0) {
                    printerSession.write(PrinterUtils.toLine("    Others", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5()))));
                }
                printerSession.write("\n".getBytes());

                //CHANGE
                printerSession.write(PrinterUtils.setFontSize(0, 1));
                // Change prints as a negative amount only when it rounds to at least one cent.
                // 0.004 rounds to 0 and prints 0.00.
                PrinterUtils.printBoldLine(printerSession, "CHANGE",
                        Math.round(summaryReceiptInfo.getChange() * 100) > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1) : "0.00");
                printerSession.write(PrinterUtils.setFontSize(0, 0));


                //LINE
                PrinterUtils.printDoubleDash(printerSession);

                // The card section prints for an approved sale, or whenever a payment label such
                // as VOIDED is given. In that case the field holds the approved void.
                if (existedDataCap() || paymentName.length() > 0) {
                    // Matches copyType against the literal CUSTOMER COPY, case ignored.
                    if (copyType.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransaction.isPinDebit()) {
                        printerSession.write(PrinterUtils.toLine(dataCapTransaction.getNameOnCard() == null ? ""
                                : dataCapTransaction.getNameOnCard(), "PIN VERIFIED"));
                    }
                    // On retailer copies, PIN debit prints PIN VERIFIED. Any other card prints the
                    // terms, a signature image or a blank line, and the cardholder name.
                    if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (dataCapTransaction.isPinDebit()) {
                            printerSession.write(PrinterUtils.toLine(dataCapTransaction.getNameOnCard() == null ?
                                    "" : dataCapTransaction.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            // Narrow printers, under 33 characters per line, get the shorter terms
                            // text.
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(getContext().getString(R.string.payment_term_giftcard_2).getBytes());
                            } else {
                                printerSession.write(getContext().getString(R.string.payment_term_giftcard).getBytes());
                            }
                            printerSession.write("\n".getBytes());

                            // With no saved signature image, two feeds and a blank signature line
                            // are printed for signing by hand.
                            if (TextUtils.isEmpty(dataCapTransaction.getLocalPathSign())) {
                                printerSession.write("\n".getBytes());
                                printerSession.write("\n".getBytes());
                                printerSession.write("x______________________________\n".getBytes());
                            } else {
                                PrinterUtils.printImage(printerSession, dataCapTransaction.getLocalPathSign());
                            }
                            if (!TextUtils.isEmpty(dataCapTransaction.getNameOnCard())) {
                                printerSession.write(dataCapTransaction.getNameOnCard().getBytes());
                                printerSession.write("\n".getBytes());
                            }
                        }
                        PrinterUtils.printSingleDash(printerSession);
                    }
                    //Print dataCap
                    String merchantID = dataCapTransaction.getMerchantID() == null ? "" : dataCapTransaction.getMerchantID();
                    String terminalID = dataCapTransaction.getTerminalID() == null ? "" : dataCapTransaction.getTerminalID();
                    String refNo = dataCapTransaction.getRefNo() == null ? "" : dataCapTransaction.getRefNo();
                    String authCode = dataCapTransaction.getAuthCode() == null ? "" : dataCapTransaction.getAuthCode();
                    String acctNo = dataCapTransaction.getAcctNo() == null ? "" : dataCapTransaction.getAcctNo();
                    String date = dataCapTransaction.getDate() == null ? "" : dataCapTransaction.getDate();
                    String time = dataCapTransaction.getTime() == null ? "" : dataCapTransaction.getTime();
                    String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" :
                            CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" :
                            AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
                    String authorize = dataCapTransaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransaction.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID,
                            getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-" + "Trans ID: " + refNo, "-" + "App Code: " + authCode));
                    // With an API adapter, the card line and the date and time print on separate
                    // lines. Otherwise the date is squeezed onto the card line with slashes and M
                    // characters removed, and the time is left out.
                    if (PrinterFactory.apiAdapter != null) {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " +
                                acctNo + " | " + acctType + " | " + authorize, ""));
                        printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                    } else {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " +
                                acctNo + " | " + acctType + " | " + authorize, date.replaceAll("/", "").replace("M", "") + ""));
                    }
                    PrinterUtils.printSingleDash(printerSession);
                }
                String descriptionCD = "";
                // The fee note prints only for an unwaived, enabled, positive cash discount. The
                // amount is formatted as currency into the [#fee_rate] placeholder.
                if (!summaryReceiptInfo.waiveCd && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCd() > 0) {
                    descriptionCD = mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(summaryReceiptInfo.getCd()));
                    descriptionCD = "[" + descriptionCD + "]";
                    printerSession.write(descriptionCD.getBytes());
                    printerSession.write("\n".getBytes());
                }
                // Official copies end with the copy name. A retailer copy only sets
                // isRetailerPrinted and skips the footer, while other copies print the footer.
                if (isLast) {
                    if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        isRetailerPrinted = true;
                    } else {
                        PrinterUtils.printFooterReceipt(printerSession, generalSetting);
                        printerSession.write("\n".getBytes());
                    }

                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(copyType.getBytes());
                } else {
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    if(getContext().getString(R.string.temporary_copy).equalsIgnoreCase(copyType)) {
                        printerSession.write(getContext().getString(R.string.temporary_copy).getBytes());
                    } else {
                        printerSession.write(getContext().getString(R.string.unofficial_copy).getBytes());
                    }
                }

                // Six feeds move the last line past the cutter before the cut.
                for (int i = 0; i < 6; i++) {
                    printerSession.write("\n".getBytes());
                }
                printerSession.write(PrinterUtils.paperCuter);
                PrinterUtils.endPrinterSession(printerSession);
                // Blocks the calling thread for three seconds when an API adapter is in use. Some
                // callers run this on the UI thread.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }

                // sync is released only after a full print. The suppressed copies above release it
                // early, and a missing printer leaves it alone.
                sync.set(false);
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sync.set(false);
        }
    }

    /**
     * Local fallback for saving the sale. The bill is stored first, so its returned id can link
     * each payment and gift card.
     */
    private GiftcardBillDTO saveGCBillOffline(GiftcardBillDTO giftcardBillDTO,List<Payment> listData, List<GiftCard> listGiftCards) {
        giftcardBillDTO = mDatabase.getPromotionModel().saveGCBillToLocal(giftcardBillDTO);

        for (Payment payment : listData) {
            payment.setGiftcardBillId(giftcardBillDTO.getId());
            mDatabase.getPaymentModel().saveLocal(payment);
        }
        for (GiftCard giftCard : listGiftCards) {
            giftCard.setGiftcardBillId(giftcardBillDTO.getId());
            mDatabase.getPromotionModel().saveGiftcardToLocal(giftCard);
        }

        // Sets forceSync to true after the local save.
        mDatabase.forceSync.set(true);
        return giftcardBillDTO;
    }

    /**
     * Runs on CompletePaymentTask's background thread. It builds the bill, marks tenders PAID and
     * saves online, falling back to local storage. Always returns true.
     */
    private boolean completeTransaction() {

		giftCardPaymentTransaction.setCreatedDate(new Date());
		giftCardPaymentTransaction.setPosId(mDatabase.getStation().getPosId());

		// Buyer amounts are unboxed into doubles, so a null value throws here.
		final double GCPurchaseAmount = custBuyer.getGiftCardPurchase();
		final double GCBonusAmount = custBuyer.getGiftCardBonus();
		final double GCBalance = custBuyer.getGiftCardBalance();
		final double GCDiscountAmount = custBuyer.getGiftCardDiscount();
		final String GCRemark = custBuyer.getGiftCardRemarks();
		final double GCTotal = custBuyer.getGiftCardPmtDue();
		GiftcardBillDTO giftcardBillDTO = new GiftcardBillDTO();
		giftcardBillDTO.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
		giftcardBillDTO.setPurchaseAmount(GCPurchaseAmount);
		giftcardBillDTO.setBonusAmount(GCBonusAmount);
		giftcardBillDTO.setBalance(GCBalance);
		giftcardBillDTO.setRemark(GCRemark);
		giftcardBillDTO.setDiscountAmount(GCDiscountAmount);
		giftcardBillDTO.setPosId(mDatabase.getStation().getPosId());
		giftcardBillDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());

		// The total due comes from the buyer's payment due, which is also what loadDataBackground
		// put in the summary.
		giftcardBillDTO.setTotalDue(GCTotal);
		giftcardBillDTO.setPayment(summaryReceiptInfo.getTotalPayment());
		giftcardBillDTO.setChange(summaryReceiptInfo.getChange());
		giftcardBillDTO.setCash(summaryReceiptInfo.getCash());
		giftcardBillDTO.setCashRebate(summaryReceiptInfo.getCashRebate());
		giftcardBillDTO.setConvenientFee(summaryReceiptInfo.getConvenientFee());
		giftcardBillDTO.setCd(summaryReceiptInfo.getCd());

		giftcardBillDTO.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee());
		giftcardBillDTO.setCardPaymentFeeRate(summaryReceiptInfo.getCardPaymentFeeRate());

		// The bill's waive flag records only the cash discount waiver.
		giftcardBillDTO.setWaive(summaryReceiptInfo.waiveCd);
		giftcardBillDTO.setCreditCard(summaryReceiptInfo.getCreditCard());
		giftcardBillDTO.setDebitCard(summaryReceiptInfo.getDebitCard());
		giftcardBillDTO.setCheckAmount(summaryReceiptInfo.getCheck());
		giftcardBillDTO.setOtherPayment(summaryReceiptInfo.getOtherPayment());
		giftcardBillDTO.setOtherPayment1(summaryReceiptInfo.getOtherPayment1());
		giftcardBillDTO.setOtherPayment2(summaryReceiptInfo.getOtherPayment2());
		giftcardBillDTO.setOtherPayment3(summaryReceiptInfo.getOtherPayment3());
		giftcardBillDTO.setOtherPayment4(summaryReceiptInfo.getOtherPayment4());
		giftcardBillDTO.setOtherPayment5(summaryReceiptInfo.getOtherPayment5());

		giftcardBillDTO.setGiftcardMessage(giftCardMsg);
		giftcardBillDTO.setType(giftCardPaymentTransaction.getType());
		giftCardPaymentTransaction.setGiftcardBillDTO(giftcardBillDTO);

		// Every tender, whatever its type, gets status PAID and the current time.
		for (Payment payment : payments) {
			payment.setStatus(PaymentStatus.PAID);
			payment.setCreatedDate(new Date());
		}
		giftCardPaymentTransaction.setListPayments(payments);
        // Dashes are stripped from codes, MSR ids and phone numbers before saving. A code shown as
        // ABCD-EFGH is saved as ABCDEFGH.
        for (GiftCard giftcard : giftCardPaymentTransaction.getListRecipients()) {
            if (!TextUtils.isEmpty(giftcard.getCode()))
                giftcard.setCode(giftcard.getCode().replaceAll("-", ""));
            if (!TextUtils.isEmpty(giftcard.getMsrId()))
                giftcard.setMsrId(giftcard.getMsrId().replaceAll("-", ""));
            if (!TextUtils.isEmpty(giftcard.getRecipientPhone()))
                giftcard.setRecipientPhone(giftcard.getRecipientPhone().replaceAll("-", ""));

        }
		// Offline stations save locally and skip the server.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			saveGCBillOffline(giftcardBillDTO, payments, giftCardPaymentTransaction.getListRecipients());
			return true;
		}
		// The current auth token is handed to the promotion model before the server call.
		mDatabase.getPromotionModel().setTokenInfo(mDatabase.getAuthTokenInfo());
		try {
			mDatabase.getPromotionModel().saveGiftCardPayment(giftCardPaymentTransaction);
		} catch (Exception e) {
            // Any server failure falls back to the local save and still reports success.
            saveGCBillOffline(giftcardBillDTO, payments, giftCardPaymentTransaction.getListRecipients());
			return true;
		}

		// The recovery file is removed only after an online save succeeds. Both local paths return
		// earlier and leave it.
		SettingINI.deleteGiftCardPaymentRequestFromFile(getContext());
		return true;
	}


	/**
	 * Returns the records of one type, in list order, as a new list. The local shadows the field.
	 */
	private List<Payment> filterPaymentType(PaymentType paymentType) {
		List<Payment> payments = new ArrayList<>();
		for (Payment payment : this.payments) {
			if (payment.getType().name().equals(paymentType.name())) {
				payments.add(payment);
			}
		}
		return payments;
	}

	// remove a payment with a pt type.
	private void clearPaymentWithType(PaymentType pt) {
		// Removes only the first match. The break right after remove also ends the for-each before
		// it can throw ConcurrentModificationException.
		for (Payment item : payments) {
			if (item.getType() == pt) {
				payments.remove(item);
				break;
			}
		}
	}

	/**
	 * True only for an approved sale that has not been voided. A declined sale, an approved void
	 * and no transaction all return false.
	 */
	private boolean existedDataCap() {
		if (dataCapTransaction == null
				|| !dataCapTransaction.getCmdStatus().equals(
				CmdStatus.Approved.name())
				|| dataCapTransaction.getTranCode().equals(
				EMVTransactionType.Void.name())) {
			return false;
		}

		return true;
	}

	/**
	 * Asks for an address, prefilled with the buyer's email, and sends the receipt through
	 * EmailReceiptTask. Offline stations only get a warning.
	 */
	private void emailCustomerReceipt() {
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog("Warning", getContext().getString(R.string.network_turn_off_email));
			return;
		}
		LayoutInflater li = LayoutInflater.from(getContext());
		View promptsView = li.inflate(R.layout.layout_input_dialog, null);
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle("Email Customer Receipt");
		alertDialogBuilder.setView(promptsView);
		final TextView tv1 = (TextView) promptsView
				.findViewById(R.id.textView1);
		tv1.setText("Enter email address:");
		final EditText emailEditText = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		emailEditText.setHint("email@domain.com");
		emailEditText.setText(custBuyer.getEmail());
		// The customer display mirrors the address as it is prefilled and on every edit.
		showVerifyEmail(custBuyer.getEmail());
		emailEditText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		emailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(final Editable arg0) {
				showVerifyEmail(arg0.toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		final TextView textViewError = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
		textViewError.setPadding(0, 10, 0, 0);
		alertDialogBuilder
				.setIcon(android.R.drawable.ic_dialog_email)
				.setCancelable(false)
				.setPositiveButton("Send",
						new DialogInterface.OnClickListener() {
							// Placeholder listener. After show, the positive button gets
							// BtnEmailOnClickListener, which can keep the dialog open on invalid
							// input.
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						hideSoftKeyboard(emailEditText);
						// update hibernation.
						WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
						if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
							if (windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
								windowPresenter.getHibernationPresenter().hideVerifyDialog();
							}
						}
						dialog.cancel();
					}
				});

		// create alert dialog
		final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		// The soft keyboard stays hidden when an address is already filled in.
		if (emailEditText.getText().length() > 0) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// show it
		alertDialog.show();
		// Closing the dialog, whether by Send or Cancel, releases sync.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sync.set(false);

			}
		});
		// getButton returns the button only after show, which is why the real Send listener is
		// attached here.
		Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new BtnEmailOnClickListener(emailEditText, textViewError, alertDialog, this));
	}

	/**
	 * Same flow as email, for a phone number prefilled with the buyer's formatted phone.
	 */
	private void smsCustomerReceipt() {
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog("Warning", getContext().getString(R.string.network_turn_off_sms));
			return;
		}
		LayoutInflater li = LayoutInflater.from(getContext());
		View promptsView = li.inflate(R.layout.layout_input_dialog, null);
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle("Sms Customer Receipt");
		alertDialogBuilder.setView(promptsView);
		final TextView tv1 = (TextView) promptsView
				.findViewById(R.id.textView1);
		tv1.setText("Enter phone number:");
		final EditText smsEditText = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		smsEditText.setHint("777-888-9999");
		smsEditText.setText(formatMobilePhone(custBuyer.getPhone()));
		showVerifyPhone(formatMobilePhone(custBuyer.getPhone()));
		smsEditText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		smsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Twelve characters fit a ten-digit number with two dashes, like the hint.
		smsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		smsEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(final Editable arg0) {
				// The watcher detaches while reformatPhone edits the text, so it does not call
				// itself again.
				smsEditText.removeTextChangedListener(this);
				if (arg0.length() > 0) {
					reformatPhone(smsEditText, arg0);
				}
				smsEditText.addTextChangedListener(this);
				showVerifyPhone(arg0.toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		final TextView textViewError = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
		textViewError.setPadding(0, 10, 0, 0);
		alertDialogBuilder
				.setIcon(android.R.drawable.ic_menu_call)
				.setCancelable(false)
				.setPositiveButton("Send",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						hideSoftKeyboard(smsEditText);
						dialog.cancel();
						// update hibernation.
						WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
						if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
							if (windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
								windowPresenter.getHibernationPresenter().hideVerifyDialog();
							}
						}
					}

				});

		// create alert dialog
		final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		if (smsEditText.getText().length() > 0) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		alertDialog.getWindow().getAttributes();
		// show it
		alertDialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Releases sync when the SMS dialog closes by either button.
				sync.set(false);

			}
		});
		Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new BtnSMSOnClickListener(smsEditText, textViewError, alertDialog, this));
	}

	/**
	 * Mirrors the typed email to the customer display only with more than one display, the
	 * hibernation screen showing and adv-pos mode.
	 */
	private void showVerifyEmail(String email) {
		WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
		if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
			if (windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
				windowPresenter.getHibernationPresenter().updateVerifyEmail(email);
			}
		}
	}

	/**
	 * Phone version of the same mirroring.
	 */
	private void showVerifyPhone(String phone) {
		WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
		if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
			if (windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
				windowPresenter.getHibernationPresenter().updateVerifyPhone(phone);
			}
		}
	}

	// Prints the receipt body, then the signature image (if any), then the signature/footer section.
	private void printReceipt(SumGiftCardReceiptInfo receipt2, String copy, String methodTitle2, boolean official) {
		// The body goes to formatter and the tail to signatureFormat. A signature image prints
		// between the two jobs.
		final POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
		final POSLinkPrinter.PrintDataFormatter signatureFormat = new POSLinkPrinter.PrintDataFormatter();
		GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

		// Same retailer suppression as the ESC/POS path: no retailer copy for non-card sales or
		// card sales when the matching setting is off.
		if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))
				&& !setting.getGiftcardRetailerNonCard()) {
			if (receipt2.getCreditCard() == 0) {
				return;
			}
		}
		if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))
				&& !setting.getGiftcardRetailerCard()) {
			if (receipt2.getCreditCard() > 0) {
				return;
			}
		}

		// Header and buyer block follow the same copy and setting rules as the ESC/POS path.
		if (!copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))
				|| (setting.getGiftcardRetailerHeader() && receipt2.getCreditCard() == 0)
				|| (setting.getGiftcardRetailerCardHeader() && receipt2.getCreditCard() > 0)) {
			PrinterPOSLinkUtil.printHeaderReceipt(formatter, setting);
			PrinterPOSLinkUtil.printDoubleDash(formatter);
		}

		PrinterPOSLinkUtil.printLine2(formatter, String.format("#%s", receipt2.getReceiptNo()),
				DateUtil.formatDate(receipt2.getDate(), "MM/dd | hh:mm a"));
		PrinterPOSLinkUtil.printDoubleDash(formatter);

		if (!copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))
				|| (setting.getGiftcardRetailerBuyer() && receipt2.getCreditCard() == 0)
				|| (setting.getGiftcardRetailerCardBuyer() && receipt2.getCreditCard() > 0)) {
			PrinterPOSLinkUtil.printBoldLine(formatter, " BUYER    ", TextUtils.isEmpty(custBuyer.getPhone()) ? "" : formatMobilePhone(custBuyer.getPhone()));
			PrinterPOSLinkUtil.printLine2(formatter, "--------------", "");
			PrinterPOSLinkUtil.printLine2(formatter, "   First Name", TextUtils.isEmpty(custBuyer.getFirstName()) ? "" : custBuyer.getFirstName());
			PrinterPOSLinkUtil.printLine2(formatter, "   Purchase Amt.", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardPurchase()));
			PrinterPOSLinkUtil.printLine2(formatter, "   Bonus", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardBonus()));
			PrinterPOSLinkUtil.printLine2(formatter, "   Balance", "$ " + FormatUtils.df2.format(custBuyer.getGiftCardBalance()));
			PrinterPOSLinkUtil.printSingleDash(formatter);
		}

		for (int i = 0; i < custRecipients.size(); i++) {
			GiftCard giftCard = custRecipients.get(i);
			PrinterPOSLinkUtil.printBoldLine(formatter, " RECIPIENT " + (i + 1), TextUtils.isEmpty(giftCard.getRecipientPhone()) ? "" : formatMobilePhone(giftCard.getRecipientPhone()));
			PrinterPOSLinkUtil.printLine2(formatter, "--------------", "");
			PrinterPOSLinkUtil.printLine2(formatter, "   First Name", TextUtils.isEmpty(giftCard.getRecipientName()) ? "" : giftCard.getRecipientName());
			PrinterPOSLinkUtil.printLine2(formatter, "   MSR ID", TextUtils.isEmpty(giftCard.getMsrId()) ? "" : FormatUtils.formatMSRID(giftCard.getMsrId()));
			PrinterPOSLinkUtil.printLine2(formatter, "   Remained Bal", (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getRemainingAmount()) : "$ 0.00"));
			PrinterPOSLinkUtil.printLine2(formatter, "   Refill Amt", (giftCard.getRefill() != null && giftCard.getRefill() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getRefill()) : "$ 0.00"));
			if (giftCard.isSelectedBonus()) {
				PrinterPOSLinkUtil.printLine2(formatter, "   Bonus", (giftCard.getBonus() != null && giftCard.getBonus() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getBonus()) : "$ 0.00"));
			} else {
				PrinterPOSLinkUtil.printLine2(formatter, "   Discount", (giftCard.getDiscount() != null && giftCard.getDiscount() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getDiscount()) : "$ 0.00"));
			}
			// GC Pmt Due is refill minus discount, a null discount counting as 0; a bonus never
			// lowers it. For example, a refill of 100.00 with a discount of 10.00 prints "$
			// 90.00".
			PrinterPOSLinkUtil.printLine2(formatter, "   GC Pmt Due", (giftCard.getRefill() != null ? "$ " + FormatUtils.df2.format(giftCard.getRefill() - (giftCard.getDiscount() != null ? giftCard.getDiscount() : 0)) : "$ 0.00"));
			// Balance is remaining plus refill plus positive bonus. For example, remaining 20,
			// refill 100 and bonus 10 print $ 130.00.
			Double balance = 0.0;
			if (giftCard.getRemainingAmount() != null) {
				balance += giftCard.getRemainingAmount();
			}
			if (giftCard.getRefill() != null) {
				balance += giftCard.getRefill();
			}
			if (giftCard.getBonus() != null && giftCard.getBonus() > 0) {
				balance += giftCard.getBonus();
			}
			PrinterPOSLinkUtil.printLine2(formatter, "   Balance", (balance > 0 ? "$ " + FormatUtils.df2.format(balance) : "$ 0.00"));
			if (!TextUtils.isEmpty(giftCard.getCode())) {
				PrinterPOSLinkUtil.printLine2(formatter, "   GC Code", TextUtils.isEmpty(giftCard.getCode()) ? "" : FormatUtils.formatCode(giftCard.getCode()));
			}
			if (giftCard.getExpirationDate() != null) {
				PrinterPOSLinkUtil.printLine2(formatter, "   Exp. Date", (giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : ""));
			}

			if (i == custRecipients.size() - 1) {
				PrinterPOSLinkUtil.printDoubleDash(formatter);
			} else {
				PrinterPOSLinkUtil.printSingleDash(formatter);
			}
		}

		// Unlike the ESC/POS path, TOTAL DUE and PAYMENT print without a font size change.
		PrinterPOSLinkUtil.printBoldLine(formatter, "TOTAL DUE", "$ " + FormatUtils.df2.format(receipt2.getTotalDue()));
		formatter.addLineSeparator();
		PrinterPOSLinkUtil.printBoldLine(formatter, "PAYMENT    " + methodTitle2, "$ " + FormatUtils.df2.format(receipt2.getTotalPaymentUI()));

		if (receipt2.getCash() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "  Cash", "$ " + FormatUtils.df2.format(receipt2.getCash()));
		}

		if (receipt2.getCreditCard() > 0) {
			// As in the ESC/POS path, the label uses the last record of the type while the amount
			// is the summary total.
			List<Payment> payments = filterPaymentType(PaymentType.CREDIT_GIFTCARD);
			Payment payment = payments.get(payments.size() - 1);
			PrinterPOSLinkUtil.printLine2(formatter, "  Card Payment (" + payment.getCheckingNumber() + ")", "$ " + FormatUtils.df2.format(receipt2.getCreditCard()));
		}

		if (receipt2.getDebitCard() > 0) {
			List<Payment> payments = filterPaymentType(PaymentType.DEBIT_GIFTCARD);
			Payment payment = payments.get(payments.size() - 1);
			PrinterPOSLinkUtil.printLine2(formatter, "  PIN Debit (" + payment.getCheckingNumber() + ")", "$ " + FormatUtils.df2.format(receipt2.getDebitCard()));
		}

		if (receipt2.getCheck() > 0) {
			List<Payment> payments = filterPaymentType(PaymentType.CHECK_GIFTCARD);
			Payment payment = payments.get(payments.size() - 1);
			PrinterPOSLinkUtil.printLine2(formatter, "   Check (" + payment.getCheckingNumber() + ")", "$ " + FormatUtils.df2.format(receipt2.getCheck()));
		}

		if (receipt2.getOtherPayment() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "   Other", "$ " + FormatUtils.df2.format(receipt2.getOtherPayment()));
		}

		if (receipt2.getOtherPayment1() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "    PayPal", String.format("(%s)", FormatUtils.df2.format(receipt2.getOtherPayment1())));
		}

		if (receipt2.getOtherPayment2() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "    Venmo", String.format("(%s)", FormatUtils.df2.format(receipt2.getOtherPayment2())));
		}

		if (receipt2.getOtherPayment3() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "    Zelle", String.format("(%s)", FormatUtils.df2.format(receipt2.getOtherPayment3())));
		}

		if (receipt2.getOtherPayment4() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "    CashApp", String.format("(%s)", FormatUtils.df2.format(receipt2.getOtherPayment4())));
		}

		if (receipt2.getOtherPayment5() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "    Others", String.format("(%s)", FormatUtils.df2.format(receipt2.getOtherPayment5())));
		}

		formatter.addLineSeparator();

		// Change prints as negative only when it rounds to at least one cent.
		if (Math.round(receipt2.getChange() * 100) > 0) {
			PrinterPOSLinkUtil.printBoldLine(formatter, "CHANGE", FormatUtils.df2.format(-1 * receipt2.getChange()));
		} else {
			PrinterPOSLinkUtil.printBoldLine(formatter, "CHANGE", "0.00");
		}

		PrinterPOSLinkUtil.printDoubleDash(formatter);

		// Set when a captured signature image has to be printed after the receipt body.
		boolean shouldSign = false;
		// Same rule as the ESC/POS path: an approved sale or a payment label prints the card
		// section.
		if (existedDataCap() || methodTitle2.length() > 0) {
			boolean isRetailCopy = copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy));
			if (isRetailCopy) {
				// PIN debit prints PIN VERIFIED in the body. Otherwise the terms go in the body
				// and the cardholder name goes in the tail, so it prints under the signature
				// image.
				if (dataCapTransaction.isPinDebit()) {
					PrinterPOSLinkUtil.printLine2(formatter, dataCapTransaction.getNameOnCard() == null ? "" : dataCapTransaction.getNameOnCard(), "PIN VERIFIED");
				} else {
					if (com.telrolio.app.printer.PrinterUtils.MAXLENGTH < 33) {
						formatter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_giftcard_2));
					} else {
						formatter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_giftcard));
					}
					formatter.addLineSeparator();

					if (TextUtils.isEmpty(dataCapTransaction.getLocalPathSign())) {
						formatter.addLineSeparator();
						formatter.addLineSeparator();
						formatter.addCenterAlign().addNormalFont().addContent("x______________________________\n");
					} else {
						// A saved image is printed by its own job between the body and the tail.
						shouldSign = true;
					}

					if (!TextUtils.isEmpty(dataCapTransaction.getNameOnCard())) {
						signatureFormat.addCenterAlign().addNormalFont().addContent(dataCapTransaction.getNameOnCard());
						signatureFormat.addLineSeparator();
					}
				}

				// The separator after the signature area is added only for retailer copies.
				PrinterPOSLinkUtil.printSingleDash(signatureFormat);
			}

			String merchantID = dataCapTransaction.getMerchantID() == null ? "" : dataCapTransaction.getMerchantID();
			String terminalID = dataCapTransaction.getTerminalID() == null ? "" : dataCapTransaction.getTerminalID();
			String refNo = dataCapTransaction.getRefNo() == null ? "" : dataCapTransaction.getRefNo();
			String authCode = dataCapTransaction.getAuthCode() == null ? "" : dataCapTransaction.getAuthCode();
			String accountNo = dataCapTransaction.getAcctNo() == null ? "" : dataCapTransaction.getAcctNo();
			String date = dataCapTransaction.getDate() == null ? "" : dataCapTransaction.getDate();
			String time = dataCapTransaction.getTime() == null ? "" : dataCapTransaction.getTime();
			String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" : CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
			String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" : AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
			String authorized = dataCapTransaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransaction.getAuthorize());
			// Card details go into the tail for every copy. The date is squeezed with slashes and
			// M characters removed, and the time is not printed.
			PrinterPOSLinkUtil.printLine2(signatureFormat, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID);
			PrinterPOSLinkUtil.printLine2(signatureFormat, "-Trans ID: " + refNo, "-App Code: " + authCode);
			PrinterPOSLinkUtil.printLine2(signatureFormat, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + authorized, date.replaceAll("/", "").replace("M", ""));
			PrinterPOSLinkUtil.printSingleDash(signatureFormat);
		}

		// Official copies end with the copy name. A retailer copy sets isRetailerPrinted and skips
		// the footer.
		if (official) {
			if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
				isRetailerPrinted = true;
			} else {
				PrinterPOSLinkUtil.printFooterReceipt(signatureFormat, setting);
				signatureFormat.addLineSeparator();
			}
			signatureFormat.addLineSeparator();
			signatureFormat.addLineSeparator();
			signatureFormat.addCenterAlign()
					.addNormalFont()
					.addContent(copy);
		} else {
			// Non-official copies end with the temporary or unofficial marker.
			signatureFormat.addLineSeparator();
			signatureFormat.addLineSeparator();
			if (LocalDatabase.getInstance().getContext().getString(R.string.temporary_copy).equalsIgnoreCase(copy)) {
				signatureFormat.addCenterAlign()
						.addNormalFont()
						.addContent(LocalDatabase.getInstance().getContext().getString(R.string.temporary_copy));
			} else {
				signatureFormat.addCenterAlign()
						.addNormalFont()
						.addContent(LocalDatabase.getInstance().getContext().getString(R.string.unofficial_copy));
			}
		}

		for (int i = 0; i < 3; i++) {
			signatureFormat.addLineSeparator();
		}

		POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
		posLinkPrinter.setGray(4);
		posLinkPrinter.setPrintWidth(576);

		// Communication settings for the first print job are read from setting.ini in the app's
		// files directory.
		final String settingPath = LocalDatabase.getInstance().getContext().getFilesDir().getAbsolutePath() + "/setting.ini";
		// The listeners are empty, so no print result reaches the screen.
		posLinkPrinter.print(formatter.build(), -1, SettingINI.getCommSettingFromFile(settingPath), new POSLinkPrinter.PrintListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(ProcessResult processResult) {
			}


		}, new boolean[0]);

		// The image prints only if a path was set, the transaction still reports an approved
		// charge and the file decodes.
		if (shouldSign) {
			if (dataCapTransaction != null && dataCapTransaction.existedDataCap() && !TextUtils.isEmpty(dataCapTransaction.getLocalPathSign())) {
				try {
					Bitmap bitmap = BitmapUtil.decodeFile(dataCapTransaction.getLocalPathSign());
					if (bitmap != null) {
						// The bitmap is padded on the left by 200 before printing.
						Bitmap addPaddingLeftToImage = PrinterPOSLinkUtil.addPaddingLeftForBitmap(bitmap, 200);
						POSLinkPrinter.getInstance(getContext()).print(addPaddingLeftToImage, -1, new POSLinkPrinter.PrintListener() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError(ProcessResult processResult) {
							}
						}, new boolean[0]);
					}
				} catch (Exception e) {
					// Failure to decode or print the image shows a toast. The tail still prints
					// afterwards.
					Toast.makeText(getContext(), "Print GC Image ERR: " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}

		posLinkPrinter.print(signatureFormat.build(), 1, new POSLinkPrinter.PrintListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(ProcessResult processResult) {
			}


		}, new boolean[0]);
	}

	/**
	 * Prints the copies chosen in showPrintDialog off the UI thread, then finishes the sale.
	 */
	private static class PrintTask extends AsyncTask<Bill, Void, Bill> {
		private WeakReference<FragmentGiftCardPayment> reference;

		PrintTask(FragmentGiftCardPayment reference) {
			this.reference = new WeakReference<>(reference);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (reference.get() != null) {
				// Shows the processing indicator while printing runs.
				reference.get().showProcessing();
			}
		}

		@Override
		protected Bill doInBackground(Bill... bills) {
			FragmentGiftCardPayment checkoutFragment = reference.get();
			if (checkoutFragment != null && checkoutFragment.isSafe()) {
				// C is checked before R, so with RC the customer copy prints first.
				if (checkoutFragment.printType.contains("C")) {
					checkoutFragment.printCustomer();
				}
				if (checkoutFragment.printType.contains("R")) {
					checkoutFragment.printRetailer();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bill bill) {
			FragmentGiftCardPayment checkoutFragment = reference.get();
			if (checkoutFragment != null && checkoutFragment.isSafe()) {
				// Hides the indicator, passing 1000, then cleans up and leaves the screen.
				checkoutFragment.hideProcessing(1 * 1000);
				checkoutFragment.completeAndCleanTransaction();
			}
		}

	}

    /**
     * Saves the sale in the background, then runs the post-sale printing, cash drawer and receipt
     * prompts on the UI thread.
     */
    private static class CompletePaymentTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        CompletePaymentTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();

            if (giftCardPayment == null
                    || !giftCardPayment.isSafe()) {
                return;
            }

            // The message is read on the UI thread, so the background save does not touch views.
            giftCardPayment.giftCardMsg = giftCardPayment.edtGiftCardMsg.getText().toString();
            giftCardPayment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();
            if (giftCardPayment != null) {
                return giftCardPayment.completeTransaction();
            }
            // null means the fragment was collected. completeTransaction itself always returns
            // true.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();
            if (giftCardPayment == null
                    || !giftCardPayment.isSafe()) {
                return;
            }
            // With the fragment gone during the save, only the indicator is hidden.
            if (result == null) {
                giftCardPayment.hideProcessing();
                return;
            }

            // Connects the printer once before any copy is printed.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(giftCardPayment.getContext());
            }
            if (PrinterFactory.checkConnection()) {
                giftCardPayment.printerSession = PrinterFactory.getPrinterConnection();
            }
            // Non-integrated stations print the official retailer copy here. If settings suppress
            // it, isRetailerPrinted stays false and the later retailer call is suppressed the same
            // way.
            if (!giftCardPayment.mDatabase.getStation().isIntegratedPayment()) {
                giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.retailer_copy));
            }
            giftCardPayment.hideProcessing();

            // S300 stations open the drawer, then offer the three-way print chooser.
            if (giftCardPayment.mDatabase.isS300()) {
                // cash, check or other payments need the cash drawer
                if (giftCardPayment.summaryReceiptInfo.getCash() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getCheck() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getOtherPayment() > 0.0) {
                    giftCardPayment.openCashierDraw();
                }
                showPrintDialog(giftCardPayment);
            } else {
                // Other stations print the retailer copy unless a copy already printed, open the
                // drawer, then ask about the customer copy.
                if (!giftCardPayment.isRetailerPrinted) {
                    giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.retailer_copy));
                }
                if (giftCardPayment.summaryReceiptInfo.getCash() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getCheck() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getOtherPayment() > 0.0) {
                    giftCardPayment.openCashierDraw();
                }
                new AlertDialog.Builder(giftCardPayment.getContext())
                        .setTitle("Confirmation")
                        .setMessage("Do you want to PRINT Customer Receipt ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialog, which) -> {
                            giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.customer_copy));
                            giftCardPayment.sync.set(false);
                            giftCardPayment.completeAndCleanTransaction();
                        })
                        .setNegativeButton("NO", (dialog, which) -> {
                            giftCardPayment.sync.set(false);
                            giftCardPayment.completeAndCleanTransaction();
                        })
                        .create()
                        .show();
            }
        }
    }


    /**
     * Fetches the signature captured on the PAX terminal, converts it to an image and uploads it.
     */
    private static class GetSignaturePAXAsyncTask extends AsyncTask<CommSetting, Void, String> {
        CommSetting commset;
        private WeakReference<FragmentGiftCardPayment> fFragmentRef;
        private DataCapTransactionDTO transactionDTO;

        GetSignaturePAXAsyncTask(FragmentGiftCardPayment context, DataCapTransactionDTO transactionDTO) {
            this.fFragmentRef = new WeakReference<>(context);
            this.transactionDTO = transactionDTO;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(CommSetting... settings) {
            commset = settings[0];
            // Five-second timeout for the signature request.
            commset.setTimeOut("5000");


            FragmentGiftCardPayment f = fFragmentRef.get();
            if (f != null && f.isSafe()) {
                PAXProcessManage PAXManager = new PAXProcessManage(f.getContext(), commset);
                //Check folder
                String folder = f.getContext().getExternalCacheDir() + File.separator + "Signatures";
                File dir;
                dir = new File(folder);
                if (!dir.exists()) {
                    dir.mkdir();
                }


                // The terminal writes the signature into the Signatures folder under the external
                // cache, and the returned name is converted to BMP.
                String signFullFileName = PAXManager.process("GETSIGNATURE", folder);
                try {
                    signFullFileName = SettingINI.ConvertSigToPic(signFullFileName, "bmp");

                    // The path is stored on the current transaction field, not on the
                    // transactionDTO this task was given.
                    f.dataCapTransaction.setLocalPathSign(signFullFileName);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returns the converted path, or the raw name from the terminal after an
                // IOException.
                return signFullFileName;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String signFullFileName) {
            // The upload uses the given transaction's id. A collected fragment passes null, and
            // the upload task then skips the upload.
            new UploadSignatureAsyncTask(fFragmentRef.get(), transactionDTO.getId()).execute(signFullFileName);
        }
    }

    /**
     * Inner class, so it reads the fragment's fields directly. gcPayment only feeds the task.
     */
    private class BtnEmailOnClickListener implements View.OnClickListener {

        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentGiftCardPayment gcPayment;

        BtnEmailOnClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog, FragmentGiftCardPayment gcPayment) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View v) {
            boolean wantToCloseDialog = true;
            String emailContent = userInput.getText().toString();
            // A valid address builds the request and starts EmailReceiptTask. An invalid one shows
            // an error and keeps the dialog open.
            if (isValidEmail(emailContent)) {
                hideSoftKeyboard(userInput);
                PaymentGiftcardRequestDTO requestDTO = new PaymentGiftcardRequestDTO();
                requestDTO.setCustRecipients(custRecipients);
                // Buyer row built like the on-screen one, but without the discount. A purchase of
                // 100 with a bonus of 10 gives a total balance of 110.
                GiftCard buyer = new GiftCard();
                buyer.setBuyer(true);
                buyer.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
                buyer.setRecipientName(custBuyer.getFirstName());
                buyer.setRefill(custBuyer.getGiftCardPurchase());
                buyer.setBonus(custBuyer.getGiftCardBonus());
                if (buyer.getBonus() != null) {
                    buyer.setTotalBalance(buyer.getRefill() + buyer.getBonus());
                }
                requestDTO.setBuyer(buyer);
                requestDTO.setSummaryReceiptInfo(summaryReceiptInfo);
                requestDTO.setEmails(emailContent);
                requestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                // Tender labels are sent only for tenders that have a nonzero amount.
                if (summaryReceiptInfo.getCreditCard() != 0.0) {
                    requestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summaryReceiptInfo.getDebitCard() != 0.0) {
                    requestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summaryReceiptInfo.getCheck() != 0.0) {
                    requestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new EmailReceiptTask(gcPayment).execute(requestDTO);
            } else {
                errorMessage.setText("Invalid email address");
                wantToCloseDialog = false;
            }
            // Closing the dialog also hides the verify panel on the customer display.
            if (wantToCloseDialog) {
                alertDialog.dismiss();
                WindowPresenter windows = WindowPresenter.getInstance(getContext());
                if (windows.getCountDisplay() > 1
                        && windows.isHibernationShowing()
                        && windows.getHibernationPresenter() != null
                        && windows.getHibernationPresenter().isAdvPos) {
                    windows.getHibernationPresenter().hideVerifyDialog();
                }
            }
        }
    }

    private class BtnSMSOnClickListener implements View.OnClickListener {

        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentGiftCardPayment gcPayment;

        BtnSMSOnClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog, FragmentGiftCardPayment gcPayment) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View v) {
            boolean wantToCloseDialog = true;
            String phoneNumber = userInput.getText().toString();
            // A valid number builds the same request as email, with the phone number instead of
            // addresses.
            if (isValidPhone(phoneNumber)) {
                hideSoftKeyboard(userInput);
                PaymentGiftcardRequestDTO requestDTO = new PaymentGiftcardRequestDTO();
                requestDTO.setPhone(phoneNumber);
                GiftCard buyer = new GiftCard();
                buyer.setBuyer(true);
                buyer.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
                buyer.setRecipientName(custBuyer.getFirstName());
                buyer.setRefill(custBuyer.getGiftCardPurchase());
                buyer.setBonus(custBuyer.getGiftCardBonus());
                if (buyer.getBonus() != null) {
                    buyer.setTotalBalance(buyer.getRefill() + buyer.getBonus());
                }
                requestDTO.setBuyer(buyer);
                requestDTO.setCustRecipients(custRecipients);
                requestDTO.setSummaryReceiptInfo(summaryReceiptInfo);
                requestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                if (summaryReceiptInfo.getCreditCard() != 0.0) {
                    requestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summaryReceiptInfo.getDebitCard() != 0.0) {
                    requestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summaryReceiptInfo.getCheck() != 0.0) {
                    requestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new SMSReceiptTask(gcPayment).execute(requestDTO);
            } else {
                errorMessage.setText("Invalid Phone Number");
                wantToCloseDialog = false;
            }
            // Closes the dialog and the customer display's verify panel only after a valid number.
            if (wantToCloseDialog) {
                alertDialog.dismiss();
                WindowPresenter windows = WindowPresenter.getInstance(getContext());
                if (windows.getCountDisplay() > 1
                        && windows.isHibernationShowing()
                        && windows.getHibernationPresenter() != null
                        && windows.getHibernationPresenter().isAdvPos) {
                    windows.getHibernationPresenter().hideVerifyDialog();
                }
            }
        }
    }

    /**
     * Integrated debit charge with card fee and cash discount setup.
     */
    private class BtnBankcardDebitOnClickListener implements View.OnClickListener {

        private FragmentGiftCardPayment gcPayment;

        BtnBankcardDebitOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (sync.get()) {
                return;
            }

            sync.set(true);
            // The plain DEBIT string reaches the PAX processor through DataCapTask.
            // executeSaleApproved later overwrites it based on the returned account type.
            paymentType = "DEBIT";
            // Refuses a second charge while an approved one exists.
            if (existedDataCap()) {
                showDialog("Alert Payment", "Credit/Debit is already charged.");
            } else if (summaryReceiptInfo.getTotalPayment() >= (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())) {
                showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
            } else {
                DataCapTransactionDTO tran = new DataCapTransactionDTO();
                tran.setUuid(UUID.randomUUID().toString());
                tran.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                tran.setSalonId(mDatabase.getStation().getPosId());
                tran.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                tran.setClientId(mDatabase.getStation().getClientId());

                // Purchase is the remaining due without the tip, and the tip travels as gratuity.
                // Due 80, paid 30 and tip 5 send purchase 50 and gratuity 5.
                tran.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment());
                tran.setGratuity(summaryReceiptInfo.getTip());
                tran.setTranCode(EMVTransactionType.Sale.name());
                // Fee rules go onto the request unless the fee is waived or the setting is off.
                if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                    GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                    tran.setApplyCardPaymentFee(true);
                    tran.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
                    tran.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
                    tran.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                    tran.setApplyTipFee(generalSetting.getApplyTipFee());

                     // Fee ranges are stored as JSON and parsed by Gson into a typed FeeRange
                     // list.
                     if (generalSetting.getFeeRangesData() != null) {
                        tran.setListFeeRanges(gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                        }.getType()));
                     }
                    summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
               // Computes the request's fee amounts. The purchase fee plus the tip fee become the
               // summary's card fee.
               tran.setFeeForTipAndPurchase();
                    summaryReceiptInfo.setCardPaymentFee(tran.getFeePurchase() + tran.getFeeTip());
                    textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));


                    if (generalSetting.getApplyCardRateFixed()) {
                        textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
                    } else {
                        textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
                    }

                    ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
                    textTotalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                } else {
                    ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
                }

                // The cash discount is rate times purchase over 100, rounded to two places. Rate
                // 3.5 on 50 gives 1.75. It is stored even when waived, and the waiver flag travels
                // with the request.
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                    double cd = mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * tran.getPurchase() / 100;
                    cd = FormatUtils.round( cd, 2 );
                    tran.setCd(cd);
                    tran.setWaive(summaryReceiptInfo.waiveCd);

                    summaryReceiptInfo.setCd(cd);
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

                // sync is released when DataCapTask finishes.
                new DataCapTask(gcPayment).execute(tran);
            }
        }
    }


    /**
     * Completes the sale after verifyPayment and a confirmation.
     */
    private class BtnCompleteOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnCompleteOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }
        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                if (verifyPayment()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirm transaction")
                            .setMessage("Do you want to COMPLETE this transaction ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) ->
                                    new CompletePaymentTask(gcPayment).execute("")
                            )
                            .setNegativeButton(android.R.string.no, (dialogInterface, i) ->
                                    sync.set(false)
                            ).show();

                }
            }
        }
    }

    /**
     * Integrated credit charge. It mirrors the debit bank card listener, with CREDIT as the
     * payment type.
     */
    private class BtnBankcardOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnBankcardOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = "CREDIT";
                if (existedDataCap()) {
                    showDialog("Alert Payment", "Credit/Debit is already charged.");
                } else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                    showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                }else {
                    DataCapTransactionDTO dto = new DataCapTransactionDTO();
                    dto.setUuid(UUID.randomUUID().toString());
                    dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                    dto.setSalonId(mDatabase.getStation().getPosId());
                    dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                    dto.setClientId(mDatabase.getStation().getClientId());
                    // Purchase is the remaining due, and the tip goes separately as gratuity.
                    dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment());
                    dto.setGratuity(summaryReceiptInfo.getTip());
                    dto.setTranCode(EMVTransactionType.Sale.name());

                    if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                        dto.setApplyCardPaymentFee(true);
                        dto.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
                        dto.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
                        dto.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                        dto.setApplyTipFee(generalSetting.getApplyTipFee());
                        if (generalSetting.getFeeRangesData() != null) {
                            List<FeeRange> feeRanges = gson.fromJson(generalSetting.getFeeRangesData(),
                                    new TypeToken<List<FeeRange>>() {
                                    }.getType());
                            dto.setListFeeRanges(feeRanges);
                        }
                        summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                        dto.setFeeForTipAndPurchase();
                        summaryReceiptInfo.setCardPaymentFee(dto.getFeePurchase()+dto.getFeeTip());
                        textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));
                        if(generalSetting.getApplyCardRateFixed()){
                            textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
                        } else {
                            textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
                        }
                        ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
                        textTotalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                    }else{
                        ((View)textCardFeeName.getParent()).setVisibility(View.GONE);
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                        // Rounding is applied to the rate times purchase divided by 100.
                        double cd = FormatUtils.round((mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * dto.getPurchase()) / 100, 2);
                        dto.setCd(cd);
                        dto.setWaive(summaryReceiptInfo.waiveCd);
                        summaryReceiptInfo.setCd(cd);
                        textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
                        textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                        if (summaryReceiptInfo.getCd() > 0)
                            ((View)textCdName.getParent()).setVisibility(View.VISIBLE);
                        else
                            ((View)textCdName.getParent()).setVisibility(View.GONE);
                    }else{
                        ((View)textCdName.getParent()).setVisibility(View.GONE);
                    }
                    // The sale runs in DataCapTask, which releases sync when done.
                    new DataCapTask(gcPayment).execute(dto);
                }
            }

        }
    }

    /**
     * Plain debit button. It prefills a manual entry on non-integrated stations and sends a
     * fee-free sale on integrated ones.
     */
    private class BtnDebitOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnDebitOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = PaymentType.DEBIT_GIFTCARD.name();
                // Manual path: prefill the balance in cents, clear and focus the four-digit field,
                // and release the guard at once.
                if (!mDatabase.getStation().isIntegratedPayment()) {
                    double totalLeft = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    editPaymentAmount.setText(FormatUtils.df0.format((totalLeft > 0 ? totalLeft : 0) * 100));
                    editCheckingNumber.getText().clear();
                    editCheckingNumber.requestFocus();
                    editCheckingNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                    sync.set(false);
                } else {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    } else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                    } else {
                        DataCapTransactionDTO dto = new DataCapTransactionDTO();
                        dto.setUuid(UUID.randomUUID().toString());
                        dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                        dto.setSalonId(mDatabase.getStation().getPosId());
                        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dto.setClientId(mDatabase.getStation().getClientId());
                        // Earlier credit is added back into the purchase. Due 100 with 60 paid, 20
                        // of it credit, sends 60. No gratuity is set.
                        dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard());
                        dto.setTranCode(EMVTransactionType.Sale.name());
                        new DataCapTask(gcPayment).execute(dto);
                    }
                }
            }
        }
    }

    /**
     * Plain credit button, the same as plain debit except for the tender type.
     */
    private class BtnCreditOnClickListener implements View.OnClickListener{
        private FragmentGiftCardPayment gcPayment;
        BtnCreditOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            if (!sync.get()) {
                sync.set(true);
                paymentType = PaymentType.CREDIT_GIFTCARD.name();
                if (!mDatabase.getStation().isIntegratedPayment()) {
                    double totalLeft = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    editPaymentAmount.setText(FormatUtils.df0.format((totalLeft > 0 ? totalLeft : 0) * 100));
                    editCheckingNumber.getText().clear();
                    editCheckingNumber.requestFocus();
                    editCheckingNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                    sync.set(false);
                } else {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    }  else if (summaryReceiptInfo.getTotalPayment() >= summaryReceiptInfo.getTotalDue()+summaryReceiptInfo.getTip()) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
                    } else {
                        DataCapTransactionDTO dto = new DataCapTransactionDTO();
                        dto.setUuid(UUID.randomUUID().toString());
                        dto.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                        dto.setSalonId(mDatabase.getStation().getPosId());
                        dto.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dto.setClientId(mDatabase.getStation().getClientId());
                        // Adds the earlier credit back, as the debit version does.
                        dto.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment()+summaryReceiptInfo.getCreditCard());
                        dto.setTranCode(EMVTransactionType.Sale.name());
                        new DataCapTask(gcPayment).execute(dto);
                    }
                }
            }
        }
    }

    /**
     * Sends the receipt by SMS through the report model in the background.
     */
    private static class SMSReceiptTask extends AsyncTask<PaymentGiftcardRequestDTO, Object, PaymentGiftcardRequestDTO> {
        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        SMSReceiptTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentGiftcardRequestDTO doInBackground(PaymentGiftcardRequestDTO... paymentCardDTOs) {
            if(giftCardReference.get() != null) {
                // The report model returns the request after sending. Null means failure or a
                // collected fragment.
                return giftCardReference.get().mDatabase.getReportModel().smsCustomerReceipt(paymentCardDTOs[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentGiftcardRequestDTO dto) {
            FragmentGiftCardPayment frm = giftCardReference.get();
            if(frm == null || !frm.isSafe()) {
                return;
            }
            frm.hideProcessing();
            // A null result only hides the indicator. The dialog's dismiss listener had already
            // released sync.
            if(dto == null) { return; }
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(frm.getContext());
            if (windowPresenter.getCountDisplay() > 1){
                if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos){
                    windowPresenter.getHibernationPresenter().hideVerifyDialog();
                }
            }
            // Confirms the number that the result reports.
            frm.showMessage("Receipt sent to " + dto.getPhone());
            cancel(true);
            frm.sync.set(false);
        }
    }

    /**
     * Email version of the same task.
     */
    private static class EmailReceiptTask extends AsyncTask<PaymentGiftcardRequestDTO, Object, PaymentGiftcardRequestDTO> {
        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        EmailReceiptTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentGiftcardRequestDTO doInBackground(PaymentGiftcardRequestDTO... abstractPaymentDTOs) {
            if(giftCardReference.get() != null) {
                // Null from the report model ends quietly after hiding the indicator.
                return giftCardReference.get().mDatabase.getReportModel().sendEmailCustomerReceipt(abstractPaymentDTOs[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentGiftcardRequestDTO dto) {
            FragmentGiftCardPayment frm = giftCardReference.get();
            if(frm == null || !frm.isSafe()) {
                return;
            }
            frm.hideProcessing();
            if(dto == null) { return; }
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(frm.getContext());
            if (windowPresenter.getCountDisplay() > 1){
                if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos){
                    windowPresenter.getHibernationPresenter().hideVerifyDialog();
                }
            }
            frm.showMessage("Receipt sent to " + dto.getEmails());
            cancel(true);
            frm.sync.set(false);
        }
    }


    /**
     * Asks the terminal again about a sale that timed out or was reported as a duplicate, and
     * handles the answer as a normal sale result.
     */
    private static class RetrieveTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO>{

        private WeakReference<FragmentGiftCardPayment> giftCardReference;
        boolean isRun = false;

        RetrieveTask(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                activity.showProcessing();
            }

        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... respond) {
            // isRun lets a single instance do the lookup only once.
            if(isRun){
                return null;
            }

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                isRun = true;
                CommSetting commSetting = SettingINI.getCommSetting(activity.getContext());
                commSetting.setTimeOut("20000");
                PAXProcessReport paxProcessReport = new PAXProcessReport(activity.getContext(), commSetting);
                // Looks the sale up by gift card bill number, with a longer timeout. No answer
                // ends the task with null.
                DataCapTransactionDTO retrieveRespond = paxProcessReport.retrieveTransaction(respond[0].getGiftcardBillNo(), null);
                if (retrieveRespond == null) {
                    return null;
                }

                // Copies the terminal's answer into the original request, so its UUID and amounts
                // are kept.
                respond[0].setCmdStatus(retrieveRespond.getCmdStatus());
                respond[0].setAcctType(retrieveRespond.getAcctType());
                respond[0].setAuthorize(FormatUtils.round(retrieveRespond.getAuthorize(), 2));
                respond[0].setAcctNo(retrieveRespond.getAcctNo());
                respond[0].setTextResponse(retrieveRespond.getTextResponse());
                respond[0].setDate(retrieveRespond.getDate());
                respond[0].setRefNo(retrieveRespond.getRefNo());
                respond[0].setCardType(retrieveRespond.getCardType());
                respond[0].setAuthCode(retrieveRespond.getAuthCode());
                // RETRIEVED is appended to the remarks, marking the record as looked up again.
                respond[0].setRemarks(respond[0].getRemarks() + " RETRIEVED");
                // Station terminal and merchant ids are stamped on before saving, as DataCapTask
                // does.
                respond[0].setTerminalID(activity.mDatabase.getStation().getTerminalId());
                respond[0].setMerchantID(activity.mDatabase.getStation().getMerchantID());
                activity.mDatabase.getDatacapModel().saveDataCapRequest(respond[0], activity.mDatabase.getStation().getPosId());
                return respond[0];
            }else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO respond) {

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity !=null && activity.isSafe()) {
                activity.hideProcessing();
                super.onPostExecute(respond);
                if (respond == null) {
                    activity.sync.set(false);
                    return;
                }
                //remove bill after datacap manually
                if (respond.getBillNo().equalsIgnoreCase(activity.mDatabase.getBillModel().billNo)) {
                    activity.mDatabase.getBillModel().billNo = null;
                    activity.mDatabase.getPromotionModel().gcBillNo = null;
                }
                if (respond.getTranCode().equals(EMVTransactionType.Sale.name())) {

                    ///AUTHORIZED OR DECLINED BY HOST
                    activity.dataCapTransaction = respond;
                    // Approval is recorded as a normal sale. Anything else resets the card amounts
                    // and fees and warns.
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        executeSaleApproved(respond, activity);
                    } else {
                        activity.summaryReceiptInfo.setConvenientFee(0.00d);
                        activity.summaryReceiptInfo.setCd(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        // This path removes one DEBIT and one CREDIT record, but not the _GIFTCARD
                        // types.
                        activity.clearPaymentWithType(PaymentType.DEBIT);
                        activity.clearPaymentWithType(PaymentType.CREDIT);

                        activity.summaryReceiptInfo.setCreditCard(0.00d);
                        activity.summaryReceiptInfo.setDebitCard(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        // The recovery file is removed, so the declined charge is not restored.
                        SettingINI.deleteGiftCardPaymentRequestFromFile(activity.getContext());

                        // The status name goes through CmdStatus.valueOf for its description, so
                        // an unknown name throws IllegalArgumentException.
                        activity.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(respond.getCmdStatus()).getDescription().toUpperCase() + ".\n" + "Please retry again or insert a different card");
                    }
                    activity.renderSummaryReceipt();
                } else {
                    // Non-sale results only release the guard.
                    activity.sync.set(false);
                }
                cancel(true);
            }
        }
    }

    /**
     * Sends a sale or void to the terminal or gateway in the background and applies the result on
     * the UI thread.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        DataCapTask(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... respond) {
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {

                // PAX stations talk to the terminal directly. Other gateways go through the
                // datacap model.
                if (activity.mDatabase.getStation().getGatewayType() != null
                        && activity.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // The processor was built with the initial paymentType, so the current one is
                    // pushed in before every call.
                    activity.paxProcessPayment.setPaymentType(activity.paymentType);

                    // A request already sent returns null, and the UI then only releases the
                    // guard.
                    if (activity.datacapTransMap.containsKey(respond[0].getUuid())) {
                        return null;
                    }
                    activity.datacapTransMap.put(respond[0].getUuid(), true);
                    //save balance amount to pay again
                    if (respond[0].getTranCode().equals(EMVTransactionType.Sale.name())) {
                        activity.dataCapTransaction = respond[0];
                        activity.dataCapTransaction.setTerminalID(activity.mDatabase.getStation().getTerminalId());
                        activity.dataCapTransaction.setMerchantID(activity.mDatabase.getStation().getMerchantID());
                        activity.giftCardPaymentTransaction.setDataCapTransaction(activity.dataCapTransaction);
                        activity.giftCardPaymentTransaction.setListPayments(activity.payments);
                        SettingINI.saveGiftCardPaymentRequestToFile(activity.giftCardPaymentTransaction, activity.getContext());
                    }

                    // Blocks until the terminal answers. The result is stamped with station ids
                    // and saved locally.
                    DataCapTransactionDTO result = activity.paxProcessPayment.process(respond[0]);
                    result.setTerminalID(activity.mDatabase.getStation().getTerminalId());
                    result.setMerchantID(activity.mDatabase.getStation().getMerchantID());
                    activity.mDatabase.getDatacapModel().saveDataCapRequest(result, activity.mDatabase.getStation().getPosId());
                    return result;
                } else {
                    // Other gateways return the response straight from the datacap model.
                    return activity.mDatabase.getDatacapModel().sendDataCapRequest(respond[0], activity.mDatabase.getStation().getPosId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO respond) {

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity !=null && activity.isSafe()) {
                super.onPostExecute(respond);
                activity.hideProcessing();
                // sync is released before the outcome is handled, so the later dialogs and the
                // void print prompt run with the guard open.
                activity.sync.set(false);
                if (respond == null) {
                    return;
                }
                if (respond.getTranCode().equals(EMVTransactionType.Sale.name())) {

                    ///AUTHORIZED OR DECLINED BY HOST
                    activity.dataCapTransaction = respond;
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        executeSaleApproved(respond, activity);
                    } else {
                        // Duplicate or timeout results are looked up again by RetrieveTask, and
                        // this run returns without redrawing.
                        if (respond.getCmdStatus().equals(CmdStatus.DupTransaction.name())
                                || respond.getCmdStatus().equals(CmdStatus.Timeout.name())) {
                            //Try call to datacap to check status of this transaction again
                            new RetrieveTask(activity).execute(respond);
                            return;

                        } else if ((respond.getTextResponse() != null && respond.getTextResponse().contains("NEED REMOVE CARD FIRST"))
                                || (respond.getTranCode().equals(EMVTransactionType.Sale.name()) && respond.getCmdStatus().equals(CmdStatus.Approved.name()))) {
                            Log.i("GIFTCARDPAYMENT","NEED TO BE REVIEWED");
                            activity.sync.set(false);
                        } else {

                            // Any other failure resets the card fees and totals, removes one
                            // record of each card type, deletes the recovery file and warns.
                            activity.summaryReceiptInfo.setConvenientFee(0.00d);
                            activity.summaryReceiptInfo.setCd(0.00d);
                            activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                            activity.clearPaymentWithType(PaymentType.CREDIT_GIFTCARD);
                            activity.clearPaymentWithType(PaymentType.CREDIT);
                            activity.clearPaymentWithType(PaymentType.DEBIT_GIFTCARD);
                            activity.clearPaymentWithType(PaymentType.DEBIT);

                            activity.summaryReceiptInfo.setCreditCard(0.00d);
                            activity.summaryReceiptInfo.setDebitCard(0.00d);
                            activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                            SettingINI.deleteGiftCardPaymentRequestFromFile(activity.getContext());

                            activity.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(respond.getCmdStatus()).getDescription().toUpperCase() + ".\n" + "Please retry again or insert a different card");
                        }
                        // After a non-approved sale, the tender resets to cash.
                        activity.paymentType = PaymentType.CASH_GIFTCARD.name();
                    }
                    activity.renderSummaryReceipt();
                } else if (respond.getTranCode().equals(EMVTransactionType.Void.name())) {
                    // An approved void clears card amounts and fees and stores the void as the
                    // current transaction. existedDataCap then turns false and Print VOIDED is
                    // offered.
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        activity.summaryReceiptInfo.setConvenientFee(0.00d);
                        activity.summaryReceiptInfo.setCd(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        activity.clearPaymentWithType(PaymentType.CREDIT_GIFTCARD);
                        activity.clearPaymentWithType(PaymentType.CREDIT);
                        activity.clearPaymentWithType(PaymentType.DEBIT_GIFTCARD);
                        activity.clearPaymentWithType(PaymentType.DEBIT);

                        activity.summaryReceiptInfo.setCreditCard(0.00d);
                        activity.summaryReceiptInfo.setDebitCard(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);
                        //Print VOID RECEIPT
                        activity.isRetailerPrinted = false;
                        activity.dataCapTransaction = respond;
                        activity.renderSummaryReceipt();
                        // YES takes the guard and prints a voided customer copy. NO only closes
                        // the dialog.
                        new AlertDialog.Builder(activity.getContext()).setTitle("Confirmation").setMessage("Do you want to PRINT VOIDED receipt ?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton("YES", (dialog, which) -> {
                            if (activity.sync.get()) {
                                return;
                            }
                            activity.sync.set(true);
                            activity.printReceipt("VOIDED", true, activity.getContext().getString(R.string.customer_copy));
                        }).setNegativeButton("NO", null).show();
                    } else {
                        // A failed void shows its status and releases the guard.
                        activity.showMessage("VOID is error, Status = " + respond.getCmdStatus());
                        activity.sync.set(false);
                    }
                }
            }
        }
    }

    /**
     * Loads the transaction in the background and then renders the screen.
     */
    private static class LoadDataBackground extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        LoadDataBackground(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (giftCardReference.get() != null) {
                // Loading runs on the background thread, including any terminal lookup and bill
                // number request.
                return giftCardReference.get().loadDataBackground();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // null means the fragment was collected before loading.
            if (aBoolean == null) {
                return;
            }
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                super.onPostExecute(aBoolean);
                if (giftCardReference.get() != null) {
                    giftCardReference.get().hideProcessing();
                }
                WindowPresenter window = WindowPresenter.getInstance(activity.getContext());
                // Several displays, with the hibernation screen up and not in adv-pos mode, switch
                // the second display to hibernation before rendering. The message state is kept in
                // this case.
                if (window.getCountDisplay() > 1 && window.isHibernationShowing() && window.getHibernationPresenter() != null && !window.getHibernationPresenter().isAdvPos) {
                    window.displayHibernationScreen(true);
                    activity.renderCustomerRecipients();
                    activity.renderSummaryReceipt();
                } else {

                    // Otherwise the message is reset, finished and empty, before rendering.
                    activity.isMsgInputFinish = true;
                    activity.edtGiftCardMsg.setText("");
                    activity.renderCustomerRecipients();
                    activity.renderSummaryReceipt();
                }
            }
        }
    }
}
