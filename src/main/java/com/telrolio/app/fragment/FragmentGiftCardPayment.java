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

public class FragmentGiftCardPayment extends AbstractFragment {
	private static final String TAG = "GIFTCARDPAYMENT";
	private Customer custBuyer;
	public SumGiftCardReceiptInfo summaryReceiptInfo;
	private List<GiftCard> custRecipients;
	private EditText edtGiftCardMsg;

	private TextView textTotalDue;
	private TextView textTotalPayment;
	private TextView textChange;

	private EditText editPaymentAmount;
	private EditText editCheckingNumber;
	private EditText onFocusEditText;
	private Button buttonEnter;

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

	private View view;

	private AlertDialog printDialog;
	private TextView receiptDate;
	private TextView receiptName;
	private ListView customer_receipts;
	private PAXProcessPayment paxProcessPayment;
	private GeneralSetting generalSetting;
	private Gson gson = new Gson();
	private boolean isCompleteTransaction = false;
	private List<Payment> payments = new ArrayList<>();

	private GiftCardPaymentTransaction giftCardPaymentTransaction;
	/**
	 * Holds the enum constant's name rather than the enum, and defaults to CASH_GIFTCARD until
	 * changed.
	 */
	private String paymentType = PaymentType.CASH_GIFTCARD.name();
	private Dialog waiverDialog;
	boolean waivedServiceFee = false;
	boolean waivedProductSaleTax = false;
	boolean waivedCardProcessingFee = false;
	boolean waivedCd = false;
	public boolean isMsgInputFinish = true;
	/**
	 * Starts empty rather than null, so it can be read before any message is entered.
	 */
	private String giftCardMsg = "";
	private OutputStream printerSession;
	private boolean isRetailerPrinted = false;
	/**
	 * ConcurrentHashMap allows access from several threads but rejects null keys and values.
	 */
	private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
	String printType = "";
	private DataCapTransactionDTO dataCapTransaction = null;

	@Override
	public void onStart() {
		// Android requires calling through to the superclass onStart; skipping it throws a
		// SuperNotCalledException.
		super.onStart();
		// Load screen data in the background, then reset the card reader
		LoadDataBackground loadData = new LoadDataBackground(this);
		// A new loader is built on every start, so each return to this screen reloads its data;
		// onStart does not wait for the load to finish.
		loadData.execute();
		// The MSR reset runs only when hosted by MainActivity; when detached or under another
		// activity it is skipped.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).resetMSR();
		}

	}

}
