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
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

public class PrinterUtils {


    public static final byte[] paperCuter;
    public static final byte[] initialize;
    /**
     * Values below 33 select the narrow layout everywhere in printReceipt.
     */
    public static int MAXLENGTH;

    /**
     * Writes one full receipt for the bill to the printer stream in a fixed order: header,
     * per-customer services, totals and fees, payments, card details, then the footer and cut.
     * copy must be non-null, since it is compared and printed at the end. Stream failures surface
     * as IOException.
     */
    public static void printReceipt(Bill bill, String paymentMethod, String copy) throws IOException {
        OutputStream os = PrinterFactory.getPrinterConnection();
        // PAX E800 over serial is handed off entirely to PrinterPOSLinkUtil before the connection
        // check, and nothing is written to os here.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(bill, paymentMethod, copy);
            return;
        }
        // On a failed connection check, the method returns without printing and without reporting
        // an error.
        if (!PrinterFactory.checkConnection()) {
            return;
        }

        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // initialize goes out before any content, so every later font and bold change follows it.
        os.write(initialize);

        printHeaderReceipt(os, setting);

        printDoubleDash(os);
        String strTitle = String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo()));
        String strTime = DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a");
        os.write(toLine(strTitle, strTime));

        printDoubleDash(os);

        int countCustomer = 0;
        for (CustomerBill cusBill : bill.getCustomerBills()) {
            // A single dash separates customers; none is printed before the first.
            if (countCustomer > 0) {
                printSingleDash(os);
            }
            countCustomer++;
            String mTechName = AbstractFragment.generateTechServices(cusBill);
            printBoldLeft(os, cusBill.getCustomer().getFirstName(), mTechName);
            printHalfDash(os);

            int countDetail = 0;
            for (BillDetail detail : cusBill.getDetails()) {
                countDetail++;
                // Discounts at or below 0.0001 are treated as none. A discounted line cuts the
                // name to 22 characters so the " [-$x]" tag fits, instead of 30.
                if (detail.getServiceDiscount() > 0.0001) {
                    // Deleted lines carry '-' or '---' after the name and before the price, and
                    // new lines carry '*' or '***'. The short forms are used when MAXLENGTH is
                    // below 33.
                    os.write(toLine(String.valueOf(countDetail) + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice()))
                                    + (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + (detail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
                            (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(detail.getServicePrice())));
                } else {
                    os.write(toLine(String.valueOf(countDetail) + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30) + (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + (detail.getNew() ? (MAXLENGTH < 33 ? "*" : "***") : ""),
                            (detail.getDeleted() ? (MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(detail.getServicePrice())));
                }

            }
            printLeftRightDash(os);
            printBoldLine(os, "SubTotal", FormatUtils.df2.format(cusBill.getSubTotal()));
            // A zero promotion-plus-discount prints a fixed 0.00 without the percent.
            if (cusBill.getPromotion().doubleValue() + cusBill.getDiscount().doubleValue() == 0) {
                os.write(toLine("  Promo/Disc", "0.00"));
            } else {
                os.write(toLine("  Promo/Disc " + cusBill.getPercent(), "-" +
                        FormatUtils.df2.format((cusBill.getPromotion().doubleValue() + cusBill.getDiscount().doubleValue())))
                );
            }
            printBoldLine(os, "Total", FormatUtils.df2.format(cusBill.getTotal()));
        }
        printDoubleDash(os);

        printBoldLine(os, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));

        // The minus sign is added only for a positive discount.
        os.write(toLine("  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount())));

        if (bill.getExtraCharge() > 0) {
            os.write(toLine("  Product Sales", FormatUtils.df2.format(bill.getExtraCharge())));
            for (ExtraChargeDetail detail : bill.getExtraChargeDetails()) {
                os.write(toLine("    " + detail.getName(), "(" + FormatUtils.df2.format(detail.getPrice()) + ")"));
            }
        }
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {
                bill.getGiftCardPayment().getListRecipients().size();

                os.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));

                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard recipient : bill.getGiftCardPayment().getListRecipients()) {
                        // Below 33 columns, the code and the [refill+bonus/remaining] tag take two
                        // lines; otherwise they take one. The bracket shows refill plus bonus and
                        // the parentheses show refill minus discount, so refill 50, bonus 5 and
                        // discount 2 print [$ 55.00/...] and (48.00).
                        if (MAXLENGTH < 33) {
                            os.write(toLine("    " + FormatUtils.formatCode(recipient.getCode())
                                            ,
                                    "(" + FormatUtils.df2.format(recipient.getRefill() - recipient.getDiscount()) + ")"));
                            os.write(toLine("     [$ " + FormatUtils.df2.format(recipient.getRefill() + recipient.getBonus()) + "/" + FormatUtils.df2.format(recipient.getRemainingAmount()) + "]"
                                    ,
                                    ""));
                        } else {
                            os.write(toLine("    " + FormatUtils.formatCode(recipient.getCode()) + " [$ " + FormatUtils.df2.format(recipient.getRefill() + recipient.getBonus()) + "/" + FormatUtils.df2.format(recipient.getRemainingAmount()) + "]"
                                    ,
                                    "(" + FormatUtils.df2.format(recipient.getRefill() - recipient.getDiscount()) + ")"));
                        }
                    }
                }

            } else {
                os.write(toLine("  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales())));
            }


        }
        if (bill.getServiceFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee())));
        }
        if (bill.getExtraChargeTax() > 0) {
            os.write(toLine("  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax())));
        }
        if (bill.getCardPaymentFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee())));
        }
        if (bill.getConvenientFee() > 0) {
            os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee())));
        }

        // With cd above zero and waive set, the fee and an equal negative cd line are both
        // printed, so they cancel. The base is the card payment, capped by totalDue and by
        // balanceDue plus cardPayment. For example, cardPayment 40, totalDue 50, balanceDue -10
        // and cdRate 3 give min(40, 50, 30) = 30, printed as 0.90 and -0.90.
        if (bill.getCd() > 0) {

            if (bill.isWaive()) {
                double value = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));

                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            } else {
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd())));
            }


        } else {
            // When no cd was charged but cd is enabled, the same cancelling pair is printed. Here
            // the base is the non-card payments, capped the same way, so the receipt shows the fee
            // those payments avoided.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                double value = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));

                os.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(value * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            }
        }

        printLeftRightDash(os);

        // The size set here also covers TIP and the following lines until setFontSize(0, 0) after
        // the PAYMENT line.
        os.write(setFontSize(0, 1));
        printBoldLine(os, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        DataCapTransactionDTO dataForAdjust = bill.getSaleOrAdjustFromForMulticards();
        // The tip is marked as not adjustable when the multicard sale/adjust record's processData
        // contains VOIDSALE.
        os.write(toLine(dataForAdjust != null && dataForAdjust.getProcessData() != null && dataForAdjust.getProcessData().contains("VOIDSALE") ? "  TIP (CANNOT ADJUST)" : "  TIP", FormatUtils.df2.format(bill.getTip())));
        os.write(setFontSize(0, 1));
        // TOTAL DUE is the amount due plus the tip.
        printBoldLine(os, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        printLeftRightDash(os);

        // A null paymentMethod prints here as the text null and also skips the card detail block
        // below.
        printBoldLine(os, "PAYMENT" + "    " + paymentMethod, "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));
        os.write(setFontSize(0, 0));
        if (bill.getCash() != 0) {
            os.write(toLine("  Cash", FormatUtils.df2.format(bill.getCash())));
        }

        if (bill.getGiftCard() != 0) {
            os.write(toLine("  Giftcard", FormatUtils.df2.format(bill.getGiftCard())));
        }

        for (Payment payment : bill.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                // Each gift card used is listed under Giftcard, with its checking number in the
                // brackets.
                os.write(toLine(String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
            }
        }

        if (bill.getCreditCard() != 0) {
            // A negative card amount is a refund and is labelled REFUNDED with the refund card
            // number.
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(os, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                os.write(toLine("  Card Payment", FormatUtils.df2.format(bill.getCreditCard())));
            }
        }

        // Per-card lines appear only for more than one transaction, because a single card is
        // already covered by the Card Payment line. CardType.valueOf throws
        // IllegalArgumentException when cardType is not exactly a constant name.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO mtran : bill.getMultiTransactions()) {
                String cardType = StringUtils.isEmptyString(mtran.getCardType()) ? "" : CardType.valueOf(mtran.getCardType()).getDescription();
                // A Return prints REFUNDED, a Void prints VOIDED, and any other code leaves the
                // middle blank.
                if (mtran.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
                    printBoldMiddle(os, String.format("    %s | %s  ", cardType, mtran.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(mtran.getAuthorize()) + ")");
                } else {
                    printBoldMiddle(os, String.format("    %s | %s  ", cardType, mtran.getAcctNo()), mtran.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : "", "(" + FormatUtils.df2.format(mtran.getAuthorize()) + ")");
                }
            }
        }


        if (bill.getDebitCard() != 0) {
            os.write(toLine("  PIN Debit", FormatUtils.df2.format(bill.getDebitCard())));
        }

        if (bill.getCheckAmount() != 0) {
            os.write(toLine("  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount())));
        }
        if (bill.getRedeemedAmt() != 0) {
            os.write(toLine("  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt())));
        }

        if (bill.getOtherPayment() != 0) {
            os.write(toLine("  Other", FormatUtils.df2.format(bill.getOtherPayment())));
        }

        if (bill.getOtherPayment1() != 0) {
            os.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1()))));
        }
        if (bill.getOtherPayment2() != 0) {
            os.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2()))));
        }
        if (bill.getOtherPayment3() != 0) {
            os.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3()))));
        }
        if (bill.getOtherPayment4() != 0) {
            os.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4()))));
        }
        if (bill.getOtherPayment5() != 0) {
            os.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5()))));
        }
        if (bill.getCashRebate() != 0) {
            os.write(toLine("  " + setting.getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate()))));
        }
        if (bill.getCashBack() > 0) {
            // Cash back and change print as negatives; change that is not positive prints 0.00.
            os.write(toLine("    Cash Back", FormatUtils.df2.format(bill.getCashBack() * (-1))));
        }

        os.write("\n".getBytes());
        os.write(setFontSize(0, 1));

        printBoldLine(os, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * (-1)) : "0.00");
        os.write(setFontSize(0, 0));
        printDoubleDash(os);

        // The card detail block needs a non-null paymentMethod. A non-empty multi-transaction
        // list, even of size one, takes this path; otherwise the single DataCap transaction is
        // used.
        if (paymentMethod != null) {
            if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 0) {
                // In the multi-transaction path, the payment terms are printed once, before the
                // loop, and only on the retailer copy of a bill with credit. The
                // single-transaction path prints them per transaction unless it is PIN debit.
                if (bill.existedCredit() && copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                    if (MAXLENGTH < 33) {
                        os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
                    } else {
                        os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
                    }
                    os.write("\n".getBytes());
                }
                for (DataCapTransactionDTO mtran : bill.getMultiTransactions()) {
                    // This check matches the literal text CUSTOMER COPY, while the footer check
                    // below uses the customer_copy string resource.
                    if (copy.equalsIgnoreCase("CUSTOMER COPY")) {
                        if (mtran.isPinDebit()) {
                            os.write(toLine(mtran.getNameOnCard() == null ? "" : mtran.getNameOnCard(), "PIN VERIFIED"));
                        }
                    }
                    if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                        if (mtran.isPinDebit()) {
                            os.write(toLine(mtran.getNameOnCard() == null ? "" : mtran.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            // printCmd bytes are sent as they are. Without them, three blank lines
                            // and an x-line leave room to sign by hand.
                            if (mtran.getPrintCmd() != null) {
                                os.write(mtran.getPrintCmd());
                                os.write("--------------------\n".getBytes());
                            } else {

                                os.write("\n".getBytes());
                                os.write("\n".getBytes());
                                os.write("\n".getBytes());
                                os.write("x______________________________\n".getBytes());
                            }

                            if (!TextUtils.isEmpty(mtran.getNameOnCard())) {
                                os.write(mtran.getNameOnCard().getBytes());
                                os.write("\n".getBytes());
                            }

                        }

                    }

                    printSingleDash(os);

                    // Null fields become empty strings so the receipt never shows the text null.
                    String MID = mtran.getMerchantID() == null ? "" : mtran.getMerchantID();
                    String TID = mtran.getTerminalID() == null ? "" : mtran.getTerminalID();
                    String TID2 = mtran.getRefNo() == null ? "" : mtran.getRefNo();
                    String TID3 = mtran.getAuthCode() == null ? "" : mtran.getAuthCode();
                    String cardNumber = mtran.getAcctNo() == null ? "" : mtran.getAcctNo();
                    String strDate = mtran.getDate() == null ? "" : mtran.getDate();

                    String cardTypeDesc = StringUtils.isEmptyString(mtran.getCardType()) ? "" : CardType.valueOf(mtran.getCardType()).getDescription();

                    String acctTypeDesc = StringUtils.isEmptyString(mtran.getAcctType()) ? "" : AcctType.valueOf(mtran.getAcctType()).getDescription();
                    String balance = mtran.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(mtran.getAuthorize());

                    os.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + MID,
                            LocalDatabase.getInstance().getContext().getString(R.string.termId) + TID));
                    os.write(toLine("-Trans ID: " + TID2, "-App Code: " + TID3));
                    // With an apiAdapter, the date goes unchanged on its own line. Otherwise it
                    // shares the right side of the card line, with every '/' and every capital 'M'
                    // removed to shorten it.
                    if (PrinterFactory.apiAdapter != null) {
                        os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, ""));
                        os.write(toLine(strDate, ""));
                    } else {
                        os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, strDate.replaceAll("/", "").replace("M", "")));
                    }
                    // A '*' separator closes each transaction's block.
                    printSeparator(os, '*');
                }

            } else if (bill.getDataCapTransaction() != null && bill.getDataCapTransaction().existedDataCap()) {
                DataCapTransactionDTO transaction = bill.getDataCapTransaction();

                if (copy.equalsIgnoreCase("CUSTOMER COPY")) {
                    if (transaction.isPinDebit()) {
                        os.write(toLine(transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED"));
                    }
                }
                if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                    if (transaction.isPinDebit()) {
                        os.write(toLine(transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED"));
                    } else {
                        if (MAXLENGTH < 33) {
                            os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term_2).getBytes());
                        } else {
                            os.write(LocalDatabase.getInstance().getContext().getString(R.string.payment_term).getBytes());
                        }
                        os.write("\n".getBytes());
                        if (transaction.getPrintCmd() != null) {
                            os.write(transaction.getPrintCmd());
                            os.write("--------------------\n".getBytes());
                        } else {
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("x______________________________\n".getBytes());
                        }
                        if (!TextUtils.isEmpty(transaction.getNameOnCard())) {
                            os.write(transaction.getNameOnCard().getBytes());
                            os.write("\n".getBytes());
                        }

                    }

                }

                String MID = transaction.getMerchantID() == null ? "" : transaction.getMerchantID();
                String TID = transaction.getTerminalID() == null ? "" : transaction.getTerminalID();
                String TID2 = transaction.getRefNo() == null ? "" : transaction.getRefNo();
                String TID3 = transaction.getAuthCode() == null ? "" : transaction.getAuthCode();
                String cardNumber = transaction.getAcctNo() == null ? "" : transaction.getAcctNo();
                String strDate = transaction.getDate() == null ? "" : transaction.getDate();

                String cardTypeDesc = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();

                String acctTypeDesc = StringUtils.isEmptyString(transaction.getAcctType()) ? "" : AcctType.valueOf(transaction.getAcctType()).getDescription();
                String balance = transaction.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(transaction.getAuthorize());

                os.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + MID,
                        LocalDatabase.getInstance().getContext().getString(R.string.termId) + TID));
                os.write(toLine("-Trans ID: " + TID2, "-App Code: " + TID3));
                if (PrinterFactory.apiAdapter != null) {
                    os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, ""));
                    os.write(toLine(strDate, ""));
                } else {
                    os.write(toLine("-" + cardTypeDesc + " | " + cardNumber + " | " + acctTypeDesc + " | " + balance, strDate.replaceAll("/", "").replace("M", "")));
                }
                printSingleDash(os);
            }
        }

        // The REPRINT stamp with the current time is written on every call.
        os.write(("REPRINT at " + DateUtil.formatDate(new Date(), "MM/dd | hh:mm a")).getBytes());

        // The fee message appears only when cd is enabled, charged and not waived. The [#fee_rate]
        // placeholder is filled with the cd amount as currency, not with cdRate.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String message = "[" + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd())) + "]";

            os.write("\n".getBytes());
            os.write(message.getBytes());
            os.write("\n".getBytes());
        }
        // The footer is printed only on the customer copy.
        if (copy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            os.write("\n".getBytes());
            printFooterReceipt(os, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        os.write("\n".getBytes());
        os.write("\n".getBytes());
        // The copy label is the last text, followed by six line feeds, the cut bytes and the end
        // of the session.
        os.write(copy.getBytes());
        for (int i = 0; i < 6; i++) {
            os.write("\n".getBytes());
        }
        os.write(paperCuter);
        endPrinterSession(os);

    }


}
