package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentGiftCardPayment extends AbstractFragment {
	private Customer custBuyer;
	private GiftCardPaymentTransaction giftCardPaymentTransaction;
	public SumGiftCardReceiptInfo summaryReceiptInfo;
	private List<Payment> payments = new ArrayList<>();
	private String giftCardMsg = "";
	private DataCapTransactionDTO dataCapTransaction = null;

    /**
     * The bill is saved first so it has an id. Every payment and gift card is then stamped with
     * that id before being stored locally, and the returned bill is the saved one, not the
     * argument.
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

        // Flags the local records for the next sync with the server.
        mDatabase.forceSync.set(true);
        return giftcardBillDTO;
    }

    /**
     * Builds the gift card bill from the buyer's totals and the receipt summary, then saves it to
     * the server or locally. It always returns true: when offline or when the upload throws, the
     * bill is saved locally instead of being reported as a failure.
     */
    private boolean completeTransaction() {

		giftCardPaymentTransaction.setCreatedDate(new Date());
		giftCardPaymentTransaction.setPosId(mDatabase.getStation().getPosId());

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

		giftcardBillDTO.setTotalDue(GCTotal);
		giftcardBillDTO.setPayment(summaryReceiptInfo.getTotalPayment());
		giftcardBillDTO.setChange(summaryReceiptInfo.getChange());
		giftcardBillDTO.setCash(summaryReceiptInfo.getCash());
		giftcardBillDTO.setCashRebate(summaryReceiptInfo.getCashRebate());
		giftcardBillDTO.setConvenientFee(summaryReceiptInfo.getConvenientFee());
		giftcardBillDTO.setCd(summaryReceiptInfo.getCd());

		giftcardBillDTO.setCardPaymentFee(summaryReceiptInfo.getCardPaymentFee());
		giftcardBillDTO.setCardPaymentFeeRate(summaryReceiptInfo.getCardPaymentFeeRate());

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

		// Every collected payment is marked PAID with the current time before being attached to
		// the transaction.
		for (Payment payment : payments) {
			payment.setStatus(PaymentStatus.PAID);
			payment.setCreatedDate(new Date());
		}
		giftCardPaymentTransaction.setListPayments(payments);
        // Dashes are stripped before saving, so a code like 1234-5678 is stored as 12345678.
        // TextUtils.isEmpty skips null and empty fields.
        for (GiftCard giftcard : giftCardPaymentTransaction.getListRecipients()) {
            if (!TextUtils.isEmpty(giftcard.getCode()))
                giftcard.setCode(giftcard.getCode().replaceAll("-", ""));
            if (!TextUtils.isEmpty(giftcard.getMsrId()))
                giftcard.setMsrId(giftcard.getMsrId().replaceAll("-", ""));
            if (!TextUtils.isEmpty(giftcard.getRecipientPhone()))
                giftcard.setRecipientPhone(giftcard.getRecipientPhone().replaceAll("-", ""));

        }
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			saveGCBillOffline(giftcardBillDTO, payments, giftCardPaymentTransaction.getListRecipients());
			return true;
		}
		mDatabase.getPromotionModel().setTokenInfo(mDatabase.getAuthTokenInfo());
		try {
			mDatabase.getPromotionModel().saveGiftCardPayment(giftCardPaymentTransaction);
		} catch (Exception e) {
            // A failed upload falls back to the same local save as offline mode.
            saveGCBillOffline(giftcardBillDTO, payments, giftCardPaymentTransaction.getListRecipients());
			return true;
		}

		// The pending request file is deleted only after the server accepted the transaction. Both
		// local-save paths above keep it.
		SettingINI.deleteGiftCardPaymentRequestFromFile(getContext());
		return true;
	}


	/**
	 * Builds a new list of payments whose type name matches. It is empty when none match and
	 * leaves this.payments unchanged.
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
		// Only the first payment of this type is removed. The break is required, because the
		// for-each loop would throw ConcurrentModificationException on its next step after
		// remove().
		for (Payment item : payments) {
			if (item.getType() == pt) {
				payments.remove(item);
				break;
			}
		}
	}

	/**
	 * True only for an approved DataCap command that is not a void.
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
	 * Asks for an address prefilled from the buyer, then sends the receipt. Nothing is sent while
	 * offline.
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
		// Mirrors the prefilled address on the customer display before the user edits it.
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
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						hideSoftKeyboard(emailEditText);
						// update hibernation.
						WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
						// The customer-facing verify dialog exists only with more than one
						// display, hibernation showing and an AdvPos presenter.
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
		// With an address or number already filled in, the soft keyboard stays hidden until the
		// user taps the field.
		if (emailEditText.getText().length() > 0) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// show it
		alertDialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the sync flag however the dialog closes.
				sync.set(false);

			}
		});
		// Dialog buttons exist only after show(). Replacing the listener here keeps the dialog
		// open when the Send handler rejects the input, because the builder's listener above would
		// always dismiss it.
		Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new BtnEmailOnClickListener(emailEditText, textViewError, alertDialog, this));
	}

	/**
	 * Same flow as the email receipt, but for a phone number that is reformatted as it is typed.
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
		// Twelve characters fits the hint's format, 10 digits plus two dashes, e.g. 777-888-9999.
		smsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		smsEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(final Editable arg0) {
				// reformatPhone edits the same Editable. The watcher is detached during the edit
				// so the change does not re-enter afterTextChanged, then reattached.
				smsEditText.removeTextChangedListener(this);
				if (arg0.length() > 0) {
					reformatPhone(smsEditText, arg0);
				}
				smsEditText.addTextChangedListener(this);
				// arg0 is the live Editable, so the customer display gets the reformatted text.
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
				sync.set(false);

			}
		});
		Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new BtnSMSOnClickListener(smsEditText, textViewError, alertDialog, this));
	}

	/**
	 * Pushes the typed address to the second-screen verify view, only when that view is shown in
	 * AdvPos mode.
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
	 * Pushes the typed phone number to the second-screen verify view under the same conditions as
	 * the email.
	 */
	private void showVerifyPhone(String phone) {
		WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
		if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
			if (windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
				windowPresenter.getHibernationPresenter().updateVerifyPhone(phone);
			}
		}
	}
}
