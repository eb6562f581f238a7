package com.telrolio.app.printer;
import android.text.TextUtils;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.OutputStream;
import java.util.Objects;

public class PrinterUtils {
	/**
	 * Line width of the paper; values below 33 switch the receipt to the narrow layouts.
	 */
	public static int MAXLENGTH;
	public static final byte[] initialize;
	public static final byte[] paperCuter;
	/**
	 * Prints one copy of a revised ticket. typeBill chooses which sections appear and is printed
	 * as the label at the bottom. If the printer check fails, nothing is printed and no error is
	 * raised.
	 */
	public static void printFixedTicket(Bill bill, String customerNo, String typeBill, FixTicket fixTicket, DataCapTransactionDTO dataCapTransactionDTO) {
		OutputStream printCon;
		try {
			printCon = PrinterFactory.getPrinterConnection();
			// On a serial connection at a PAXE800 station, printing is handed to
			// PrinterPOSLinkUtil and nothing is written to printCon, although the connection has
			// already been fetched.
			if (Objects.equals(PrinterFactory.commType, "SERIAL")
					&& ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
				PrinterPOSLinkUtil.printFixedTicket(bill, customerNo, typeBill, fixTicket, dataCapTransactionDTO);
				return;
			}
			if (PrinterFactory.checkConnection()) {
				GeneralSetting setting = LocalDatabase.getInstance()
						.getGeneralSettingModel().getGeneralSetting();
				printCon.write(initialize);
				// The header is written through a new call to
				// PrinterFactory.getPrinterConnection() rather than through printCon.
				printHeaderReceipt(PrinterFactory.getPrinterConnection(), setting);
				printDoubleDash(printCon);
				printCon.write(toLine(String.format("#%s", FormatUtils.formatBillNo(customerNo)), DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a")));
				printDoubleDash(printCon);
				int i = 0;
				for (CustomerBill customer : bill.getCustomerBills()) {
					// Separators go only between customers, never before the first one.
					if (i > 0) {
						printSingleDash(printCon);
					}
					i++;
					// Only the retailer copy lists the technician services next to the customer
					// name.
					if (typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
						String info = AbstractFragment.generateTechServices(customer);
						printBoldLeft(printCon, customer.getCustomer().getFirstName(), info);
					} else {
						printBoldLeft(printCon, customer.getCustomer().getFirstName(), "");
					}
					printHalfDash(printCon);
					int count = 0;
					for (BillDetail billDetail : customer.getDetails()) {
						count++;
						// The 0.0001 threshold keeps floating-point residue from printing a
						// discount tag. The name is cut to 22 characters instead of 30 to leave
						// room for the "[-$x]" tag.
						if (billDetail.getServiceDiscount() > 0.0001) {
							printCon.write(
									toLine(count + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 22)
											+ String.format(" [-$%s]",
													FormatUtils.df2max.format(billDetail.getServiceDiscount()),
													FormatUtils.df2max.format(billDetail.getServicePrice()))
											+ (billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ (billDetail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
											(billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
													+ FormatUtils.df2.format(billDetail.getServicePrice())));
						} else {
							printCon.write(
									toLine(count + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30)
											+ (billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ (billDetail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
											(billDetail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "")
											+ FormatUtils.df2.format(billDetail.getServicePrice())));
						}
					}
					printLeftRightDash(printCon);
					printBoldLine(printCon, "SubTotal", FormatUtils.df2.format(customer.getSubTotal()));
					// A zero promotion-plus-discount prints "0.00" without the percent text.
					if (customer.getPromotion() + customer.getDiscount() == 0) {
						printCon.write(toLine("  Promo/Disc", "0.00"));
					} else {
						printCon.write(toLine("  Promo/Disc " + customer.getPercent(),
								"-" + FormatUtils.df2.format(customer.getPromotion() + customer.getDiscount())));
					}
					printBoldLine(printCon, "Total", FormatUtils.df2.format(customer.getTotal()));
				}
				printDoubleDash(printCon);
				printBoldLine(printCon, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
				// The minus sign is added only for a positive discount.
				printCon.write(toLine("  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount())));
				if (bill.getExtraCharge() > 0) {
					printCon.write(toLine("  Product Sales", FormatUtils.df2.format(bill.getExtraCharge())));
					for (ExtraChargeDetail detail : bill.getExtraChargeDetails()) {
						printCon.write(toLine("    " + detail.getName(), "(" + FormatUtils.df2.format(detail.getPrice()) + ")"));
					}
				}
				if (bill.getGcSales() > 0) {
					if (bill.getGiftCardPayment() != null) {
						printCon.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
						if (bill.getGiftCardPayment() != null) {
							for (GiftCard giftCard : bill.getGiftCardPayment().getListRecipients()) {
								// On narrow paper each recipient takes two lines: code with
								// charged amount (refill minus discount), then refill plus bonus
								// over remaining balance.
								if(MAXLENGTH < 33) {
									printCon.write(toLine("    " + FormatUtils.formatCode(giftCard.getCode()), "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"));
									printCon.write(toLine("     [$ "+FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())+"/"+FormatUtils.df2.format(giftCard.getRemainingAmount())+"]", ""));
								} else {
									printCon.write(toLine("    " + FormatUtils.formatCode(giftCard.getCode())+ " [$ "+FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())+"/"+FormatUtils.df2.format(giftCard.getRemainingAmount())+"]", "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"));
								}
							}
						}
					} else {
						printCon.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
					}
				}
				if (bill.getServiceFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee())));
				}
				if (bill.getExtraChargeTax() > 0) {
					printCon.write(toLine("  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax())));
				}
				if (bill.getCardPaymentFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee())));
				}
				if (bill.getConvenientFee() > 0) {
					printCon.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee())));
				}
				if(bill.getCd() > 0){
					if(bill.isWaive()){
						// The waived surcharge is printed twice, once as a fee and once as an
						// equal negative line, so the two cancel on the receipt. Example: card 50,
						// total due 40, balance due -10 gives min(50, 40, 40) = 40; at a rate of 3
						// that prints 1.20 and -1.20.
						double cdUsed = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),"-"+FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
					} else {
						// When the surcharge is not waived, the stored amount is printed as is,
						// with no offsetting line.
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(bill.getCd())));
					}
				} else {
					if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()){
						// With no surcharge on the bill but the feature enabled, the same pair is
						// based on non-card payments. Example: non-card 20, total due 30, balance
						// due 10 gives min(20, 30, 30) = 20; at a rate of 3.5 that prints 0.70 and
						// -0.70.
						double cdUsed = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
						printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),"-"+FormatUtils.df2.format(FormatUtils.round(cdUsed * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100d, 2))));
					}
				}
				printLeftRightDash(printCon);
				// The larger font is set before each bold total and reset to normal at 154.
				printCon.write(setFontSize(0, 1));
				printBoldLine(printCon, "AMOUNT DUE", ""+FormatUtils.df2.format(bill.getTotalDue()));
				printCon.write(toLine("  TIP", FormatUtils.df2.format(bill.getTip())));
				printCon.write(setFontSize(0, 1));
				printBoldLine(printCon, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
				printLeftRightDash(printCon);
				printBoldLine(printCon, "PAYMENT", ""+FormatUtils.df2.format(bill.getTotalPayment()));
				printCon.write(setFontSize(0, 0));
				if (bill.getCash() != 0) {
					printCon.write(toLine("  Cash", FormatUtils.df2.format(bill.getCash())));
				}
				if (bill.getGiftCard() != 0) {
					printCon.write(toLine("  Giftcard", FormatUtils.df2.format(bill.getGiftCard())));
				}
				if (bill.getCreditCard() != 0) {
					// A negative card amount means a refund and is shown as REFUNDED.
					if (bill.getCreditCard() < 0) {
						printBoldMiddle(printCon, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", ""+FormatUtils.df2.format(bill.getCreditCard()));
					} else {
						printCon.write(toLine("  Card Payment", FormatUtils.df2.format(bill.getCreditCard())));
					}
				}
				// Per-transaction lines appear only when the bill has more than one card
				// transaction.
				if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
					for (DataCapTransactionDTO dto : bill.getMultiTransactions()) {
						String cardType = "";
						if(StringUtils.isEmptyString(dto.getCardType()))
							cardType = "";
						else
							cardType = CardType.valueOf(dto.getCardType()).getDescription();

						// Return transactions are printed as REFUNDED in the middle column.
						if (dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
							printBoldMiddle(printCon, String.format("    %s | %s  ", cardType, dto.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(dto.getAuthorize()) + ")");
						} else {
							printCon.write(toLine(String.format("    %s | %s      %s", cardType, dto.getAcctNo(), (dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name()))?"REFUNDED":""), "(" + FormatUtils.df2.format(dto.getAuthorize()) + ")"));
						}
					}
				}
				if (bill.getDebitCard() != 0) {
					printCon.write(toLine("  PIN Debit", FormatUtils.df2.format(bill.getDebitCard())));
				}
				if (bill.getCheckAmount() != 0) {
					printCon.write(toLine("  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount())));
				}
				if (bill.getRedeemedAmt() != 0) {
					printCon.write(toLine("  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt())));
				}
				if (bill.getOtherPayment() != 0) {
					printCon.write(toLine("  Other", FormatUtils.df2.format(bill.getOtherPayment())));
				}
				if (bill.getOtherPayment1() != 0) {
					printCon.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1()))));
				}
				if (bill.getOtherPayment2() != 0) {
					printCon.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2()))));
				}
				if (bill.getOtherPayment3() != 0) {
					printCon.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3()))));
				}
				if (bill.getOtherPayment4() != 0) {
					printCon.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4()))));
				}
				if (bill.getOtherPayment5() != 0) {
					printCon.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5()))));
				}
				if(bill.getCashRebate() != 0){
					printCon.write(toLine("  "+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate()))));
				}
				if(bill.getCashBack() > 0){
					printCon.write(toLine("    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1)));
				}
				printCon.write(setFontSize(0, 1));
				// Change is tested after rounding to cents, so 0.004 gives round(0.4) = 0 and
				// prints "0.00". A positive change is shown as a negative amount.
				printBoldLine(printCon, "CHANGE", Math.round(bill.getChange() * 100) > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
                if(fixTicket.getRefundAmount() != 0) {
                    // A negative refund amount is labeled as a refund, and a positive one as an
                    // extra amount due.
                    printBoldLine(printCon, (fixTicket.getRefundAmount() < 0)?"-REFUND":"-EXTRA DUE", FormatUtils.df2.format(fixTicket.getRefundAmount()));
                }
			    printCon.write(setFontSize(0, 0));
				printDoubleDash(printCon);
				if(dataCapTransactionDTO != null) {
					if (dataCapTransactionDTO.existedDataCap()) {
						// On the customer copy, the name line and PIN VERIFIED are printed only
						// for PIN debit.
						if(typeBill.equalsIgnoreCase("CUSTOMER COPY")) {
							if(dataCapTransactionDTO.isPinDebit()) {
								printCon.write(toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
							}
						} 
						
						if(typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
							if (dataCapTransactionDTO.isPinDebit()) {
								printCon.write(
										toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
							} else {
								// Narrow paper gets the shorter payment-terms text.
								if (MAXLENGTH < 33) {
									printCon.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
								} else {
									printCon.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
								}
								printCon.write("\n".getBytes());
								// Without a stored signature image, blank lines and a line to sign
								// on are printed instead.
								if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
									printCon.write("\n".getBytes());
									printCon.write("\n".getBytes());
									printCon.write("x______________________________\n".getBytes());
								} else {
									printImage(printCon, dataCapTransactionDTO.getLocalPathSign());
								}
								if(!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())){
									printCon.write(dataCapTransactionDTO.getNameOnCard().getBytes());
									printCon.write("\n".getBytes());
								}
							}
							printSingleDash(printCon);
						}
					}

					// With an API adapter, the date goes on its own line. Otherwise it is appended
					// to the card line with slashes and "M" removed.
					if (PrinterFactory.apiAdapter != null) {
							String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : (dataCapTransactionDTO.getMerchantID());
							String TerminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : (dataCapTransactionDTO.getTerminalID());
							String RefNo = dataCapTransactionDTO.getRefNo() == null ? "" : (dataCapTransactionDTO.getRefNo());
							String AuthCode = dataCapTransactionDTO.getAuthCode() == null ? "" : (dataCapTransactionDTO.getAuthCode());
							String AcctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : (dataCapTransactionDTO.getAcctNo());
							String Date = dataCapTransactionDTO.getDate() == null ? "" : (dataCapTransactionDTO.getDate());
							String Time = dataCapTransactionDTO.getTime() == null ? "" : (dataCapTransactionDTO.getTime());
							String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
							String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
							String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
							printCon.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + TerminalID));
							printCon.write(toLine("-Trans ID: " + RefNo, "-App Code: " + AuthCode));
							printCon.write(toLine("-" + cardType + " | " + AcctNo + " | " + acctType + " | " + amount, ""));
							printCon.write(toLine(Date, ""));
					} else {
							String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : (dataCapTransactionDTO.getMerchantID());
							String TerminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : (dataCapTransactionDTO.getTerminalID());
							String RefNo = dataCapTransactionDTO.getRefNo() == null ? "" : (dataCapTransactionDTO.getRefNo());
							String AuthCode = dataCapTransactionDTO.getAuthCode() == null ? "" : (dataCapTransactionDTO.getAuthCode());
							String AcctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : (dataCapTransactionDTO.getAcctNo());
							String Date = dataCapTransactionDTO.getDate() == null ? "" : (dataCapTransactionDTO.getDate());
							String Time = dataCapTransactionDTO.getTime() == null ? "" : (dataCapTransactionDTO.getTime());
							String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
							String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
							String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$"+FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
							printCon.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + TerminalID));
							printCon.write(toLine("-Trans ID: " + RefNo, "-App Code: " + AuthCode));
							printCon.write(toLine("-" + cardType + " | " + AcctNo + " | " + acctType + " | " + amount, Date.replaceAll("/","").replace("M", "")));
					}
					printSingleDash(printCon);
				}
				
				// The fee message is printed only when the surcharge is enabled, present and not
				// waived. "[#fee_rate]" in the message is replaced with the surcharge amount
				// formatted as currency.
				if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()){
					printCon.write(("["+LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()))+"]").getBytes());
					printCon.write("\n".getBytes());
				}
				// The footer is printed only on the customer copy.
				if(typeBill.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))){
					printFooterReceipt(printCon, setting);
					printCon.write("\n".getBytes());
				}
				printCon.write("\n".getBytes());

				printCon.write("\n".getBytes());
				// The copy label is the last text, followed by six blank lines and then the cut.
				printCon.write(typeBill.getBytes());
				int cntPrint = 0;
				while(cntPrint < 6) {
					printCon.write("\n".getBytes());
					cntPrint++;
				}
				printCon.write(paperCuter);
				endPrinterSession(printCon);
				if (PrinterFactory.apiAdapter != null) {
					// This blocks the calling thread for three seconds whenever an API adapter is
					// set.
					Thread.sleep(3000);
				}
			}

		} catch (Exception e) {
			// Any failure is only logged. The ticket stops where it failed, and the caller is not
			// told.
			e.printStackTrace();
		}
	}
}
