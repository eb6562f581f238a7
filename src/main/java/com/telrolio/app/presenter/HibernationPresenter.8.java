package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerGiftCardReceiptAdapter;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGiftCardPayment;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class HibernationPresenter extends AbstractPresenter {

	private LinearLayout paymentScreen, customerReceiptsLayout;
	private Customer CUST_INFO;
	private Order ORDER_INFO;
	private FragmentGiftCardPayment fragmentGiftCardPayment;
	private EditText txtGiftCardMsg;
	private View layoutView;

	private KeyBoardDialog keyBoardDialog;
	private TextView textNotice;
	private LocalDatabase mDatabase;
	private AlertDialog confirmCancelDialog;
	private boolean isCustomerReceipt = false;
	private boolean isCustomerGiftCardReceipt = false;

	private void renderSaveConfirmationDialogGiftCard() {
		View content;
		content = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_confirm_giftcard_dialog , null);
		// Any earlier confirm dialog is closed first so two never stack.
		if(confirmCancelDialog != null) {
			if(confirmCancelDialog.isShowing())
				confirmCancelDialog.dismiss();
		}
		if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()))
			confirmCancelDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
		else
			confirmCancelDialog = new AlertDialog.Builder(getContext()).create();
		confirmCancelDialog.setView(content);
		// A tap outside closes the dialog without touching isMsgInputFinish, so the flag keeps
		// whatever value it had.
		confirmCancelDialog.setCanceledOnTouchOutside(true);
		// A transparent window background lets the inflated layout draw its own shape.
		confirmCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView)content.findViewById(R.id.txtTitle)).setText("Confirm SAVE");
		((TextView)content.findViewById(R.id.message)).setText("Are you sure to SEND this message to recipient(s)?");
		Button btnYes = (Button) content.findViewById(R.id.btnYes);
		btnYes.setText("OK");
		// Closes the custom keyboard and drops focus before marking the message finished.
		btnYes.setOnClickListener(v -> {
			if (keyBoardDialog != null) {
				if (keyBoardDialog.isShowing()) {
					keyBoardDialog.dismiss();
				}
			}
			txtGiftCardMsg.clearFocus();
			fragmentGiftCardPayment.isMsgInputFinish = true;
			confirmCancelDialog.dismiss();
		});
		Button btnNo = (Button) content.findViewById(R.id.btnNo);
		btnNo.setText("CANCEL");
		// Marks input unfinished and puts focus back on the message field so editing can continue.
		btnNo.setOnClickListener(v -> {
			confirmCancelDialog.dismiss();
			fragmentGiftCardPayment.isMsgInputFinish = false;
			txtGiftCardMsg.requestFocus();
			txtGiftCardMsg.performClick();
		});
		// setType with WindowPresenter.winType can make show() throw; on failure a toast reports
		// the type and the dialog is never positioned.
		try {
			confirmCancelDialog.getWindow().setType(WindowPresenter.winType);
			confirmCancelDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("confirmCancelDialog with type %d ERROR: %s",WindowPresenter.winType,e.getMessage()),Toast.LENGTH_LONG).show();
			return;
		}
		// Positioned only after a successful show: 600 px wide, its right edge 60 px from the
		// screen's right edge and its bottom 235 px above the screen's bottom.
		confirmCancelDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp = confirmCancelDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.END;
		wmlp.x = 60;
		wmlp.y = 235;
		confirmCancelDialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * The flag makes the receipt layout inflate only once; later calls, from either render method,
	 * reuse the same customerReceiptsLayout and its views. textNotice and layoutView must already
	 * be set.
	 */
	private void makeCustomerGiftCardReceiptScreen() {
		if (!isCustomerGiftCardReceipt) {
			isCustomerGiftCardReceipt = true;
			isCustomerReceipt = false;
			paymentScreen = (LinearLayout) layoutView.findViewById(R.id.paymentScreen);
			paymentScreen.removeAllViewsInLayout();
			customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.hibernation_customer_giftcard_receipt, null);
			customerReceiptsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			paymentScreen.addView(customerReceiptsLayout);
		}

		textNotice.setVisibility(View.GONE);
	}

	public void renderCustomerGiftCardReceipts(List<GiftCard> listGiftCard, final FragmentGiftCardPayment fragmentGiftCardPayment) {
		makeCustomerGiftCardReceiptScreen();
		ListView listView = (ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts);

		CustomerGiftCardReceiptAdapter customerReceiptAdapter = new CustomerGiftCardReceiptAdapter(getContext(), listGiftCard);
		customerReceiptAdapter.setScreenType(ScreenType.OPPOSITE1);
		listView.setAdapter(customerReceiptAdapter);
		txtGiftCardMsg = (EditText)customerReceiptsLayout.findViewById(R.id.txtGiftCardMsg);
		registerShowKeyBoard(txtGiftCardMsg);
		// The watcher reads this field rather than the parameter, so it always talks to the most
		// recently passed fragment.
		this.fragmentGiftCardPayment = fragmentGiftCardPayment;
		txtGiftCardMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit pushes the text to the fragment and clears the finished flag, so the
				// user has to confirm again with Save or Skip.
				HibernationPresenter.this.fragmentGiftCardPayment.setGiftCardMsg(s.toString());
				HibernationPresenter.this.fragmentGiftCardPayment.isMsgInputFinish = false;

			}
		});
		Button btnSkip = (Button) customerReceiptsLayout.findViewById(R.id.btnSkip);
		AbstractFragment.setButtonEffect(btnSkip, R.color.color_red);
		btnSkip.setOnClickListener(v -> renderSkipConfirmationDialogGiftCard());
		Button btnSave = (Button) customerReceiptsLayout.findViewById(R.id.btnSave);
		AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);
		btnSave.setOnClickListener(v -> renderSaveConfirmationDialogGiftCard());
	}

	/**
	 * Fills the shared receipt layout with totals and one row per nonzero payment kind, then pads
	 * with blank rows.
	 */
	public void renderGiftCardSummary(GeneralSetting generalSetting, SumGiftCardReceiptInfo sumGiftcardReceiptInfo, List<Payment> listGiftcardPayment) {
		makeCustomerGiftCardReceiptScreen();
		TextView tvReceiptName = (TextView) customerReceiptsLayout.findViewById(R.id.receiptName);
		tvReceiptName.setText(String.format("#%s", sumGiftcardReceiptInfo.getReceiptNo()));

		TextView tvReceiptDate = (TextView) customerReceiptsLayout.findViewById(R.id.receiptDate);
		tvReceiptDate.setText(DateUtil.formatDate(sumGiftcardReceiptInfo.getDate(), "MM/dd | hh:mm a"));

		TextView tvTotalDue = (TextView) customerReceiptsLayout.findViewById(R.id.textTotalDue);
		tvTotalDue.setText(String.format("$ %s", FormatUtils.df2.format(sumGiftcardReceiptInfo.getTotalDue())));

		TextView tvTotalPayment = (TextView) customerReceiptsLayout.findViewById(R.id.textTotalPayment);
		tvTotalPayment.setText(String.format("$ %s", FormatUtils.df2.format(sumGiftcardReceiptInfo.getTotalPayment())));

		// number of payment rows shown; decides how many blank filler rows stay visible
		int count = 0;
		LinearLayout layoutCash = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCash);
		// Cash and cash rebate are shown when nonzero, negatives included; the card, check and
		// other rows need a value above zero.
		if (sumGiftcardReceiptInfo.getCash().doubleValue() != 0) {
			layoutCash.setVisibility(View.VISIBLE);
			TextView textCash = (TextView) customerReceiptsLayout.findViewById(R.id.textCash);
			textCash.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCash()));
			count++;
		} else {
			layoutCash.setVisibility(View.GONE);
		}
		LinearLayout layoutCashRebate = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
		if (sumGiftcardReceiptInfo.getCashRebate().doubleValue() != 0) {
			layoutCashRebate.setVisibility(View.VISIBLE);
			count++;
			TextView textCashRebate = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebate);
			TextView textCashRebateName = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebateName);
			textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(sumGiftcardReceiptInfo.getCashRebate())));
			textCashRebateName.setText(generalSetting.getCashRebateName());
		} else {
			layoutCashRebate.setVisibility(View.GONE);
		}

		LinearLayout layoutCreditCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
		if (sumGiftcardReceiptInfo.getCreditCard() > 0) {
			layoutCreditCard.setVisibility(View.VISIBLE);
			count++;
			// When the credit card total is above zero, listGiftcardPayment must hold at least one
			// CREDIT_GIFTCARD payment; the label shows the checking number of the last one.
			List<Payment> creditCardPayments = filterPaymentType(listGiftcardPayment, PaymentType.CREDIT_GIFTCARD);
			TextView tvCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvCreditCard);
			tvCreditCard.setText(String.format("Card Payment (%s)", creditCardPayments.get(creditCardPayments.size() - 1).getCheckingNumber()));
			TextView textCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.textCreditCard);
			textCreditCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCreditCard()));
		} else {
			layoutCreditCard.setVisibility(View.GONE);
		}

		LinearLayout layoutGiftCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
		if (sumGiftcardReceiptInfo.getGiftCard() > 0) {
			layoutGiftCard.setVisibility(View.VISIBLE);
			count++;
			TextView textGiftCard = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCard);
			textGiftCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getGiftCard()));
		} else {
			layoutGiftCard.setVisibility(View.GONE);
		}

		LinearLayout layoutDebitCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
		if (sumGiftcardReceiptInfo.getDebitCard() > 0) {
			layoutDebitCard.setVisibility(View.VISIBLE);
			count++;
			// Same rule as the card row: at least one DEBIT_GIFTCARD payment must exist when the
			// debit total is above zero.
			List<Payment> debitGiftcardPayments = filterPaymentType(listGiftcardPayment, PaymentType.DEBIT_GIFTCARD);
			TextView tvDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvDebitCard);
			tvDebitCard.setText(String.format("PIN Debit (%s)", debitGiftcardPayments.get(debitGiftcardPayments.size() - 1).getCheckingNumber()));
			TextView textDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.textDebitCard);
			textDebitCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getDebitCard()));
		} else {
			layoutDebitCard.setVisibility(View.GONE);
		}

		LinearLayout layoutCheck = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCheck);
		if (sumGiftcardReceiptInfo.getCheck() > 0) {
			layoutCheck.setVisibility(View.VISIBLE);
			count++;
			// Same rule: at least one CHECK_GIFTCARD payment must exist when the check total is
			// above zero.
			List<Payment> checkGiftcardPayment  = filterPaymentType(listGiftcardPayment, PaymentType.CHECK_GIFTCARD);
			TextView tvCheck = (TextView) customerReceiptsLayout.findViewById(R.id.tvCheck);
			tvCheck.setText(String.format("Check (%s)", checkGiftcardPayment.get(checkGiftcardPayment.size() - 1).getCheckingNumber()));
			TextView textCheck = (TextView) customerReceiptsLayout.findViewById(R.id.textCheck);
			textCheck.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCheck()));
		} else {
			layoutCheck.setVisibility(View.GONE);
		}
		LinearLayout layoutOther = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutOther);
		if (sumGiftcardReceiptInfo.getOtherPayment() > 0) {
			layoutOther.setVisibility(View.VISIBLE);
			count++;
			TextView textOther = (TextView) customerReceiptsLayout.findViewById(R.id.textOther);
			textOther.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getOtherPayment()));
		} else {
			layoutOther.setVisibility(View.GONE);
		}

		// Blank rows pad the list to at least three rows; for example, cash plus check gives count
		// 2, so only layoutBlank3 stays visible.
		if (count == 0) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count == 1) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count == 2) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count >= 3) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
		}
	}

	private void registerShowKeyBoard(EditText editText) {
		// The system keyboard is suppressed; the custom KeyBoardDialog is opened only from a
		// confirmed single tap below.
		editText.setShowSoftInputOnFocus(false);
		GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1,
								   float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
									float arg2, float arg3) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}
		});
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			// This fires only after the double-tap timeout, so a double tap never opens the
			// keyboard.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent arg0) {

				if (keyBoardDialog != null) {
					if (keyBoardDialog.isShowing()) {
						keyBoardDialog.dismiss();
					}
				}

				int location[] = new int[2];
				editText.getLocationInWindow(location);

				// Clearing fires the TextWatcher too, so opening the keyboard empties the
				// fragment's message and marks input unfinished.
				editText.getText().clear();
				// place the on-screen keyboard away from the tapped field
				keyBoardDialog = new KeyBoardDialog(getContext(),
						0, location[1] > 530 ? 80 : 720,
						1920, 460, true);
				keyBoardDialog.registerView(editText);
				keyBoardDialog.showKeyBoard();

				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent arg0) {
				return false;
			}
		});
		// Returning false lets the EditText still handle the touch itself, so focus and cursor
		// placement keep working.
		editText.setOnTouchListener((v, event) -> {
			mGestureDetector.onTouchEvent(event);
			return false;
		});
	}

	/**
	 * Matches by enum name and keeps input order; returns a new list, which is empty when nothing
	 * matches.
	 */
	private List<Payment> filterPaymentType(List<Payment> payments, PaymentType type) {
		List<Payment> cash = new ArrayList<>();
		for(Payment p : payments) {
			if(p.getType().name().equals(type.name()))
				cash.add(p);
		}
		return cash;
	}
	/**
	 * Clearing the text fires the TextWatcher, which sets isMsgInputFinish to false, so the flag
	 * must be set to true after the clear; swapping these two lines would leave skip unfinished.
	 */
	private void renderSkipConfirmationDialogGiftCard() {
		txtGiftCardMsg.setText("");
		fragmentGiftCardPayment.isMsgInputFinish = true;
	}

	public void editGiftCardMsg() {
		if(txtGiftCardMsg != null){
			txtGiftCardMsg.setEnabled(true);
		}
	}
	/**
	 * CUST_INFO, ORDER_INFO and mDatabase must be set. Blank phone and name fields get fixed
	 * placeholder values before saving.
	 */
	private void doSave() {
		if (TextUtils.isEmpty(CUST_INFO.getPhone()))
			CUST_INFO.setPhone("XXXXXXXXXX");

		if (TextUtils.isEmpty(CUST_INFO.getFirstName()))
			CUST_INFO.setFirstName("Unk");
		if (TextUtils.isEmpty(CUST_INFO.getLastName()))
			CUST_INFO.setLastName("Unk");

		// Birthday is always cleared and classification is reset to NEW on every save; the created
		// date is set only for a customer without an id.
		CUST_INFO.setBirthday(null);
		if (CUST_INFO.getId() == null)
			CUST_INFO.setCreatedDate(new Date());

		CUST_INFO.setClassification(Classification.NEW);
		CUST_INFO.setLastModifiedDate(new Date());
		CUST_INFO.setStatus(UserStatus.ACTIVATED);
		CUST_INFO.setPosId(mDatabase.getStation().getPosId());

		ORDER_INFO.setCustomer(CUST_INFO);
		// A new order becomes a walk-in with an empty time; an existing appointment is turned into
		// a walk-in, and other statuses are kept.
		if (ORDER_INFO.getId() == null) {
			ORDER_INFO.setStatus(OrderStatus.WI);
			ORDER_INFO.setWiTime(new Date());
			ORDER_INFO.setType(OrderType.WI);
			ORDER_INFO.setTime("");
		} else {
			if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
				ORDER_INFO.setStatus(OrderStatus.WI);
				ORDER_INFO.setWiTime(new Date());
			}
		}
		ORDER_INFO.setOrderDate(new Date());
		ORDER_INFO.setWiTime(new Date());

		// A random tech is assigned only when it has an id; otherwise the order stays without a
		// tech.
		if (ORDER_INFO.getTech() == null) {
			Tech tech = mDatabase.getTechModel().getRandomTech();
			if (tech != null && tech.getId() != null)
				ORDER_INFO.setTech(tech);
		}
		ORDER_INFO.setCreatedDate(new Date());
		ORDER_INFO.setLastModifiedDate(new Date());
		ORDER_INFO.setRemarks("Direct checkin");
		ORDER_INFO.setInterest("");
		ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
		// A new order, or one with a null or empty uuid, gets a fresh random uuid; an existing
		// order keeps its uuid.
		if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null
				|| (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid()
				.length() == 0)) {
			ORDER_INFO.setUuid(UUID.randomUUID().toString());
		}
		mDatabase.getGeneralSettingModel().getRegisterSettingDto();
		new CreateOrderTask(this).execute();
	}

	@SuppressWarnings("unused")
	private void LOGGER(String msg) {
	}

	/**
	 * Holds the presenter weakly so a pending runnable does not keep it alive; run only closes the
	 * confirm dialog if it is showing.
	 */
	private static class CreateOrderRunnable implements Runnable {
		private WeakReference<HibernationPresenter> customerReference;

		CreateOrderRunnable(HibernationPresenter reference) {
			this.customerReference = new WeakReference<>(reference);
		}

		@Override
		public void run() {
			if (customerReference.get().confirmCancelDialog != null) {
				if (customerReference.get().confirmCancelDialog.isShowing())
					customerReference.get().confirmCancelDialog.dismiss();
			}
		}
	}
}
