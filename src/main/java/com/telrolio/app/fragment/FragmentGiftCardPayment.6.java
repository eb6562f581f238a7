package com.telrolio.app.fragment;

import android.text.TextUtils;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.OutputStream;
import java.util.List;

/**
 * Prints gift card sale receipts listing the buyer, each recipient, fees, payments and the card
 * transaction.
 */
public class FragmentGiftCardPayment extends AbstractFragment {

    private Customer custBuyer;
    private List<GiftCard> custRecipients;
    public SumGiftCardReceiptInfo summaryReceiptInfo;
    private OutputStream printerSession;
    private GeneralSetting generalSetting;

    private boolean isRetailerPrinted = false;
    private DataCapTransactionDTO dataCapTransaction = null;

    /**
     * Prints one copy of the receipt. copyType selects retailer, customer, temporary or unofficial
     * wording, and isLast marks the final copy, which gets the footer or sets isRetailerPrinted.
     */
    private void printReceipt( String paymentName, boolean isLast, String copyType) {
        // The PAXE800 station prints through the other overload with the summary passed in, and
        // nothing below runs for it.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            printReceipt(summaryReceiptInfo, copyType, paymentName, isLast);
            return;
        }
        try {
            // Connection is checked again after initialize because initialize may not connect. If
            // it still fails, only a message is shown.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                printerSession = PrinterFactory.getPrinterConnection();
                // This local hides the field for the rest of the block, so the footer below also
                // uses these freshly loaded settings.
                GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

                // Retailer copies are suppressed by settings. Whether a sale counts as a card sale
                // depends only on the credit card amount, so a debit-only sale follows the
                // non-card setting. Returning here skips the rest of the method, including the
                // paper cut and the reset of sync.
                if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                        && generalSetting.getGiftcardRetailerNonCard() == false
                        && summaryReceiptInfo.getCreditCard() == 0) {
                    return;
                }
                // Card sales print a retailer copy only when the card setting is on.
                if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                        && generalSetting.getGiftcardRetailerCard() == false
                        && summaryReceiptInfo.getCreditCard() > 0) {
                    return;
                }

                // The printer is reset and centred before any text, so the header starts from a
                // known state.
                printerSession.write(PrinterUtils.initialize);
                printerSession.write(PrinterUtils.center);
                // Non-retailer copies always get the header. A retailer copy gets it only when the
                // header setting for its card or non-card case is on.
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
                    if (recipient.isSelectedBonus()) {
                        printerSession.write(PrinterUtils.toLine("   Bonus",
                                recipient.getBonus() != null && recipient.getBonus() > 0 ? "$ " + FormatUtils.df2.format(recipient.getBonus()) : "$ 0.00"));
                    } else {
                        printerSession.write(PrinterUtils.toLine("   Discount",
                                recipient.getDiscount() != null && recipient.getDiscount() > 0 ? "$ " + FormatUtils.df2.format(recipient.getDiscount()) : "$ 0.00"));
                    }
                    // Payment due is refill minus discount. It is printed only when both are
                    // non-null and is printed even when a bonus was chosen. Example: refill 100
                    // and discount 10 print $ 90.00.
                    printerSession.write(PrinterUtils.toLine("   GC Pmt Due",
                            recipient.getRefill() != null && recipient.getDiscount() != null ? "$ " + FormatUtils.df2.format(recipient.getRefill() - recipient.getDiscount()) : "$ 0.00"));

                    // The balance is remaining amount + refill + bonus, counting the bonus only
                    // when it is positive; the discount is not subtracted. Example: remaining 20,
                    // refill 100 and bonus 15 give $ 135.00.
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
                    if (!TextUtils.isEmpty(recipient.getCode())) {
                        printerSession.write(PrinterUtils.toLine("   GC Code",
                                TextUtils.isEmpty(recipient.getCode()) ? "" : FormatUtils.formatCode(recipient.getCode())));
                    }
                    if (recipient.getExpirationDate() != null) {
                        printerSession.write(PrinterUtils.toLine("   Exp. Date",
                                recipient.getExpirationDate() != null ? DateUtil.formatDate(recipient.getExpirationDate(), "MM/dd/yyyy") : ""));
                    }
                    // The double dash after the last recipient separates them from the fee lines.
                    if (i == (custRecipients.size() - 1)) {
                        PrinterUtils.printDoubleDash(printerSession);
                    } else {
                        PrinterUtils.printSingleDash(printerSession);
                    }
                }
                // Fee names are read again from the LocalDatabase singleton rather than from the
                // settings loaded above.
                if (summaryReceiptInfo.getCardPaymentFee() > 0) {
                    printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance()
                            .getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee())));
                }
                if (summaryReceiptInfo.getConvenientFee() > 0) {
                    printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance()
                            .getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee())));
                }

                // A CD amount on the summary means the fee was charged. When it is waived, a fee
                // line and a matching negative discount line of the same size are printed, so they
                // net to zero. The base is min(card payment, total due, balance due + card
                // payment). Example: card 120, total due 100, balance due -20 gives min(120, 100,
                // 100) = 100, and a 3% rate prints 3.00 and -3.00.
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
                    // No CD was charged but CD is enabled. The same zero-net pair is computed,
                    // this time on non-card payments instead of the card payment.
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
                PrinterUtils.printBoldLine(printerSession, "TOTAL DUE",
                        "$ " + FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                printerSession.write("\n".getBytes());

                // BODY PAYMENT
                PrinterUtils.printBoldLine(printerSession, "PAYMENT    " + paymentName, "$ " + FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                printerSession.write(PrinterUtils.setFontSize(0, 0));
                // Cash and Other are printed whenever they are non-zero, negative included, while
                // card, debit and check amounts need to be above zero.
                if (summaryReceiptInfo.getCash().doubleValue() != 0)
                    printerSession.write(PrinterUtils.toLine("  Cash",
                            "$ " + FormatUtils.df2.format(summaryReceiptInfo.getCash())));
                //CREDIT CARD
                if (summaryReceiptInfo.getCreditCard() > 0) {
                    // The reference number comes from the last CREDIT_GIFTCARD payment. That list
                    // must hold at least one payment whenever the credit card amount is above
                    // zero. Otherwise get(-1) throws, and the catch below ends the receipt without
                    // a paper cut.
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
                // The sub-lines in parentheses break down the Other amount by method.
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
                // Change is rounded to cents before the test, and only a positive amount is
                // printed, with its sign flipped. Example: 5.00 prints -5.00, while 0.004 rounds
                // to 0 and prints 0.00.
                PrinterUtils.printBoldLine(printerSession, "CHANGE",
                        Math.round(summaryReceiptInfo.getChange() * 100) > 0 ? FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1) : "0.00");
                printerSession.write(PrinterUtils.setFontSize(0, 0));


                //LINE
                PrinterUtils.printDoubleDash(printerSession);

                // Everything in this block reads dataCapTransaction, so it must be set whenever
                // existedDataCap() is true or paymentName is non-empty. A plain cash sale with an
                // empty paymentName and no DataCap record skips the block.
                if (existedDataCap() || paymentName.length() > 0) {
                    // The customer copy is matched by literal text rather than by a string
                    // resource. PIN debit prints a verified line in place of a signature.
                    if (copyType.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransaction.isPinDebit()) {
                        printerSession.write(PrinterUtils.toLine(dataCapTransaction.getNameOnCard() == null ? ""
                                : dataCapTransaction.getNameOnCard(), "PIN VERIFIED"));
                    }
                    if (copyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (dataCapTransaction.isPinDebit()) {
                            printerSession.write(PrinterUtils.toLine(dataCapTransaction.getNameOnCard() == null ?
                                    "" : dataCapTransaction.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            // Printers narrower than 33 characters get the shorter terms text.
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(getContext().getString(R.string.payment_term_giftcard_2).getBytes());
                            } else {
                                printerSession.write(getContext().getString(R.string.payment_term_giftcard).getBytes());
                            }
                            printerSession.write("\n".getBytes());

                            // With no stored signature image, blank lines and a line to sign on
                            // are printed instead.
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
                    // valueOf throws IllegalArgumentException when the stored text names no
                    // CardType or AcctType constant. The outer catch then ends this receipt.
                    String cardType = StringUtils.isEmptyString(dataCapTransaction.getCardType()) ? "" :
                            CardType.valueOf(dataCapTransaction.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(dataCapTransaction.getAcctType()) ? "" :
                            AcctType.valueOf(dataCapTransaction.getAcctType()).getDescription();
                    String authorize = dataCapTransaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransaction.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID,
                            getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-" + "Trans ID: " + refNo, "-" + "App Code: " + authCode));
                    // With an API adapter, date and time go on their own line. Otherwise the date
                    // is shown on the right with slashes and "M" removed.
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
                // The fee message is printed only when CD is enabled, charged and not waived. Its
                // "[#fee_rate]" placeholder is replaced by the CD amount in currency format.
                if (!summaryReceiptInfo.waiveCd && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCd() > 0) {
                    descriptionCD = mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(summaryReceiptInfo.getCd()));
                    descriptionCD = "[" + descriptionCD + "]";
                    printerSession.write(descriptionCD.getBytes());
                    printerSession.write("\n".getBytes());
                }
                // On the last copy, a retailer copy sets isRetailerPrinted and gets no footer,
                // while other copies get the footer. The copy type text closes the receipt.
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
                    // Copies that are not last are labelled temporary when that type was asked
                    // for, and unofficial otherwise.
                    if(getContext().getString(R.string.temporary_copy).equalsIgnoreCase(copyType)) {
                        printerSession.write(getContext().getString(R.string.temporary_copy).getBytes());
                    } else {
                        printerSession.write(getContext().getString(R.string.unofficial_copy).getBytes());
                    }
                }

                for (int i = 0; i < 6; i++) {
                    printerSession.write("\n".getBytes());
                }
                printerSession.write(PrinterUtils.paperCuter);
                PrinterUtils.endPrinterSession(printerSession);
                // With an API adapter, the calling thread is held for 3 seconds before sync is
                // released, so the next print cannot start sooner.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }

                // Clearing sync marks this print as finished. The catch below clears it as well.
                sync.set(false);
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sync.set(false);
        }
    }
}
