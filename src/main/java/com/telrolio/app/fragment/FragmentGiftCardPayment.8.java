package com.telrolio.app.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.BitmapUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentGiftCardPayment extends AbstractFragment {
	private Customer custBuyer;
	private List<GiftCard> custRecipients;

	private boolean isRetailerPrinted = false;
	String printType = "";

	private DataCapTransactionDTO dataCapTransaction = null;

	// Prints the receipt body, then the signature image (if any), then the signature/footer section.
	private void printReceipt(SumGiftCardReceiptInfo receipt2, String copy, String methodTitle2, boolean official) {
		final POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
		final POSLinkPrinter.PrintDataFormatter signatureFormat = new POSLinkPrinter.PrintDataFormatter();
		GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

		// Only the credit card amount decides whether a retailer copy counts as a card or a
		// non-card sale; a debit-only payment counts as non-card. Each kind of retailer copy is
		// skipped entirely when its setting is off.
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

		// The customer copy always gets the header. The retailer copy gets it only when the header
		// setting for its card or non-card kind is on.
		if (!copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))
				|| (setting.getGiftcardRetailerHeader() && receipt2.getCreditCard() == 0)
				|| (setting.getGiftcardRetailerCardHeader() && receipt2.getCreditCard() > 0)) {
			PrinterPOSLinkUtil.printHeaderReceipt(formatter, setting);
			PrinterPOSLinkUtil.printDoubleDash(formatter);
		}

		PrinterPOSLinkUtil.printLine2(formatter, String.format("#%s", receipt2.getReceiptNo()),
				DateUtil.formatDate(receipt2.getDate(), "MM/dd | hh:mm a"));
		PrinterPOSLinkUtil.printDoubleDash(formatter);

		// The buyer block follows the same rule as the header: always on the customer copy, and on
		// the retailer copy only per setting.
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
			// A null or non-positive amount prints as "$ 0.00".
			PrinterPOSLinkUtil.printLine2(formatter, "   Remained Bal", (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getRemainingAmount()) : "$ 0.00"));
			PrinterPOSLinkUtil.printLine2(formatter, "   Refill Amt", (giftCard.getRefill() != null && giftCard.getRefill() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getRefill()) : "$ 0.00"));
			if (giftCard.isSelectedBonus()) {
				PrinterPOSLinkUtil.printLine2(formatter, "   Bonus", (giftCard.getBonus() != null && giftCard.getBonus() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getBonus()) : "$ 0.00"));
			} else {
				PrinterPOSLinkUtil.printLine2(formatter, "   Discount", (giftCard.getDiscount() != null && giftCard.getDiscount() > 0 ? "$ " + FormatUtils.df2.format(giftCard.getDiscount()) : "$ 0.00"));
			}
			// GC Pmt Due is refill minus discount and prints only when both are non-null; a bonus
			// never lowers it. For example, a refill of 100.00 with a discount of 10.00 prints "$
			// 90.00".
			PrinterPOSLinkUtil.printLine2(formatter, "   GC Pmt Due", (giftCard.getRefill() != null && giftCard.getDiscount() != null ? "$ " + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) : "$ 0.00"));
			// The balance adds the remaining amount, the refill and any positive bonus. The bonus
			// is added even when the discount line was shown instead. For example, 20.00 + 50.00 +
			// 5.00 prints "$ 75.00".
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

			// The last recipient is closed with a double dash and the others with a single one, so
			// the totals start after a double rule.
			if (i == custRecipients.size() - 1) {
				PrinterPOSLinkUtil.printDoubleDash(formatter);
			} else {
				PrinterPOSLinkUtil.printSingleDash(formatter);
			}
		}

		PrinterPOSLinkUtil.printBoldLine(formatter, "TOTAL DUE", "$ " + FormatUtils.df2.format(receipt2.getTotalDue()));
		formatter.addLineSeparator();
		PrinterPOSLinkUtil.printBoldLine(formatter, "PAYMENT    " + methodTitle2, "$ " + FormatUtils.df2.format(receipt2.getTotalPaymentUI()));

		if (receipt2.getCash() != 0) {
			PrinterPOSLinkUtil.printLine2(formatter, "  Cash", "$ " + FormatUtils.df2.format(receipt2.getCash()));
		}

		if (receipt2.getCreditCard() > 0) {
			// A positive amount requires at least one payment of this type, or get() throws. The
			// check number shown comes from the last such payment.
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

		// Change is rounded to whole cents before testing, so 0.004 prints "0.00". A positive
		// change prints negated; for example, 5.00 prints "-5.00".
		if (Math.round(receipt2.getChange() * 100) > 0) {
			PrinterPOSLinkUtil.printBoldLine(formatter, "CHANGE", FormatUtils.df2.format(-1 * receipt2.getChange()));
		} else {
			PrinterPOSLinkUtil.printBoldLine(formatter, "CHANGE", "0.00");
		}

		PrinterPOSLinkUtil.printDoubleDash(formatter);

		// Set when a captured signature image has to be printed after the receipt body.
		boolean shouldSign = false;
		// This block reads dataCapTransaction without a null check, so it must be set whenever
		// this branch is entered.
		if (existedDataCap() || methodTitle2.length() > 0) {
			boolean isRetailCopy = copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy));
			if (isRetailCopy) {
				if (dataCapTransaction.isPinDebit()) {
					PrinterPOSLinkUtil.printLine2(formatter, dataCapTransaction.getNameOnCard() == null ? "" : dataCapTransaction.getNameOnCard(), "PIN VERIFIED");
				} else {
					// Narrower paper uses the shorter terms text.
					if (com.telrolio.app.printer.PrinterUtils.MAXLENGTH < 33) {
						formatter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_giftcard_2));
					} else {
						formatter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_giftcard));
					}
					formatter.addLineSeparator();

					// Without a stored signature file, a blank line is printed for a hand
					// signature. Otherwise the image is printed as a separate job between the body
					// and the signature section.
					if (TextUtils.isEmpty(dataCapTransaction.getLocalPathSign())) {
						formatter.addLineSeparator();
						formatter.addLineSeparator();
						formatter.addCenterAlign().addNormalFont().addContent("x______________________________\n");
					} else {
						shouldSign = true;
					}

					if (!TextUtils.isEmpty(dataCapTransaction.getNameOnCard())) {
						signatureFormat.addCenterAlign().addNormalFont().addContent(dataCapTransaction.getNameOnCard());
						signatureFormat.addLineSeparator();
					}
				}

				PrinterPOSLinkUtil.printSingleDash(signatureFormat);
			}

			String merchantID = dataCapTransaction.getMerchantID() == null ? "" : dataCapTransaction.getMerchantID();
			String terminalID = dataCapTransaction.getTerminalID() == null ? "" : dataCapTransaction.getTerminalID();
			String refNo = dataCapTransaction.getRefNo() == null ? "" : dataCapTransaction.getRefNo();
			String authCode = dataCapTransaction.getAuthCode() == null ? "" : dataCapTransaction.getAuthCode();
			String accountNo = dataCapTransaction.getAcctNo() == null ? "" : dataCapTransaction.getAcctNo();
			String date = dataCapTransaction.getDate() == null ? "" : dataCapTransaction.getDate();
			String time = dataCapTransaction.getTime() == null ? "" : dataCapTransaction.getTime();
			// valueOf throws IllegalArgumentException when the stored text is not an exact
			// constant name of the enum.
			String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" : CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
			String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" : AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
			String authorized = dataCapTransaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransaction.getAuthorize());
			PrinterPOSLinkUtil.printLine2(signatureFormat, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID);
			PrinterPOSLinkUtil.printLine2(signatureFormat, "-Trans ID: " + refNo, "-App Code: " + authCode);
			// The date is printed with every "/" and "M" removed.
			PrinterPOSLinkUtil.printLine2(signatureFormat, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + authorized, date.replaceAll("/", "").replace("M", ""));
			PrinterPOSLinkUtil.printSingleDash(signatureFormat);
		}

		// An official retailer copy sets isRetailerPrinted and gets no footer; every other
		// official copy gets the footer before its copy label.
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
			signatureFormat.addLineSeparator();
			signatureFormat.addLineSeparator();
			// A non-official copy is labelled temporary only when that label was passed; any other
			// label prints as unofficial.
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

		// These blank lines feed the paper past the last printed line.
		for (int i = 0; i < 3; i++) {
			signatureFormat.addLineSeparator();
		}

		POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
		posLinkPrinter.setGray(4);
		posLinkPrinter.setPrintWidth(576);

		final String settingPath = LocalDatabase.getInstance().getContext().getFilesDir().getAbsolutePath() + "/setting.ini";
		// The jobs are submitted in the order body, signature image, signature section, so the
		// image lands between the terms and the transaction details. The listeners take no action
		// on either result.
		posLinkPrinter.print(formatter.build(), -1, SettingINI.getCommSettingFromFile(settingPath), new POSLinkPrinter.PrintListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(ProcessResult processResult) {
			}


		}, new boolean[0]);

		if (shouldSign) {
			if (dataCapTransaction != null && dataCapTransaction.existedDataCap() && !TextUtils.isEmpty(dataCapTransaction.getLocalPathSign())) {
				try {
					Bitmap bitmap = BitmapUtil.decodeFile(dataCapTransaction.getLocalPathSign());
					if (bitmap != null) {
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
	 * This task prints receipts in the background. It holds the fragment only weakly, so a
	 * destroyed fragment is not kept alive, and every step checks that the fragment still exists.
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
				reference.get().showProcessing();
			}
		}

		@Override
		protected Bill doInBackground(Bill... bills) {
			FragmentGiftCardPayment checkoutFragment = reference.get();
			if (checkoutFragment != null && checkoutFragment.isSafe()) {
				// printType may ask for both copies; the customer copy always prints before the
				// retailer copy.
				if (checkoutFragment.printType.contains("C")) {
					checkoutFragment.printCustomer();
				}
				if (checkoutFragment.printType.contains("R")) {
					checkoutFragment.printRetailer();
				}
			}
			// The result is always null; onPostExecute does not use its argument.
			return null;
		}

		@Override
		protected void onPostExecute(Bill bill) {
			FragmentGiftCardPayment checkoutFragment = reference.get();
			if (checkoutFragment != null && checkoutFragment.isSafe()) {
				// Processing is hidden after one second, and the transaction is completed whether
				// or not printing succeeded, but only while the fragment is still usable.
				checkoutFragment.hideProcessing(1 * 1000);
				checkoutFragment.completeAndCleanTransaction();
			}
		}

	}

}
