package com.telrolio.app.printer;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

public class PrinterPOSLinkUtil {
    /**
     * Builds one receipt as two print jobs. The body goes into formatter, and the footer and copy
     * label go into ptCopyFormatter. The body is sent first.
     */
    public static void printFixedTicket(Bill bill, String deviceId, String ticketCopy, FixTicket fixTicket, DataCapTransactionDTO trans) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        // Holds only what follows the body: the footer on the customer copy, the copy label and
        // the trailing feed lines.
        POSLinkPrinter.PrintDataFormatter ptCopyFormatter = new POSLinkPrinter.PrintDataFormatter();
        int index = 0;
        printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(formatter);
        printLine2(formatter, String.format("#%s", deviceId),
                DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a"));
        printDoubleDash(formatter);

        String percent;
        for (CustomerBill customerBill : bill.getCustomerBills()) {
            // Puts a single dash between customer blocks but not before the first one.
            if (index > 0) {
                printSingleDash(formatter);
            }
            index++;
            // The technician summary is printed only on the retailer copy. The customer copy gets
            // an empty right column.
            percent = AbstractFragment.generateTechServices(customerBill);
            if (ticketCopy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                printBoldLeft(formatter, customerBill.getCustomer().getFirstName(), percent);
            } else {
                printBoldLeft(formatter, customerBill.getCustomer().getFirstName(), "");
            }

            printHalfDash(formatter);
            int in = 0;

            for (BillDetail nm : customerBill.getDetails()) {
                in++;

                // Uses a small threshold so that float noise near zero is not printed as a
                // discount.
                if (nm.getServiceDiscount() > 0.0001) {
                    percent = String.format(" [-$%s]", FormatUtils.df2max.format(nm.getServiceDiscount()), FormatUtils.df2max.format(nm.getServicePrice()));
                    // With a discount the name is cut to 22 characters to leave room for the
                    // suffix, and without one to 30. Deleted items get "-" or "---" after the name
                    // and before the price, and new items get "*" or "***". The short markers are
                    // used when PrinterUtils.MAXLENGTH is below 33.
                    printLine2(formatter, in + ". " + FormatUtils.cutLineWithMaxLength(nm.getServiceName(), 22) + percent + (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (nm.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : "")
                            , (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(nm.getServicePrice()));

                } else {
                    printLine2(formatter, in + ". " + FormatUtils.cutLineWithMaxLength(nm.getServiceName(), 30) + (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (nm.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : "")
                            , (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(nm.getServicePrice()));

                }
            }
            printLeftRightDash(formatter);
            printBoldLine(formatter, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
            // When promotion plus discount is exactly zero, the line shows 0.00 without the
            // percent text.
            if (customerBill.getPromotion() + customerBill.getDiscount() == 0) {
                printLine2(formatter, "  Promo/Disc", "0.00");
            } else {
                printLine2(formatter, "  Promo/Disc " + customerBill.getPercent(),
                        "-" + FormatUtils.df2.format(customerBill.getPromotion() + customerBill.getDiscount()));
            }
            printBoldLine(formatter, "Total", FormatUtils.df2.format(customerBill.getTotal()));
        }
        printDoubleDash(formatter);
        printBoldLine(formatter, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
        // A minus sign is added only for a positive discount, so a zero discount prints as 0.00.
        printLine2(formatter, "  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount()));
        if (bill.getExtraCharge() > 0) {
            printLine2(formatter, "  Product Sales", FormatUtils.df2.format(bill.getExtraCharge()));
            for (ExtraChargeDetail ext : bill.getExtraChargeDetails()) {
                printLine2(formatter, "    " + ext.getName(), "(" + FormatUtils.df2.format(ext.getPrice()) + ")");
            }
        }
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {

                bill.getGiftCardPayment().getListRecipients().size();
                printLine2(formatter, "  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales()));
                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard gcDetail : bill.getGiftCardPayment().getListRecipients()) {
                        // Narrow printers split each gift card over two lines: the code with its
                        // amount, then the loaded value and remaining amount. Wider printers use
                        // one line.
                        if(PrinterUtils.MAXLENGTH < 33) {
                            printLine2(formatter, "    " + FormatUtils.formatCode(gcDetail.getCode()),
                                    "(" + FormatUtils.df2.format(gcDetail.getRefill() - gcDetail.getDiscount()) + ")");
                            printLine2(formatter, "     [$ " + FormatUtils.df2.format((gcDetail.getRefill() + gcDetail.getBonus())) + "/" + FormatUtils.df2.format(gcDetail.getRemainingAmount()) + "]","");
                        } else {
                            printLine2(formatter, "    " + FormatUtils.formatCode(gcDetail.getCode()) + " [$ " + FormatUtils.df2.format((gcDetail.getRefill() + gcDetail.getBonus())) + "/" + FormatUtils.df2.format(gcDetail.getRemainingAmount()) + "]"
                                    , "(" + FormatUtils.df2.format(gcDetail.getRefill() - gcDetail.getDiscount()) + ")");
                        }
                    }
                }
            } else {
                printLine2(formatter, "  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales()));
            }
        }
        if (bill.getServiceFee() > 0.f) {
            printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee()));
        }
        if (bill.getExtraChargeTax() > 0) {
            printLine2(formatter, "  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax()));
        }
        if (bill.getCardPaymentFee() > 0) {
            printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee()));
        }
        if (bill.getConvenientFee() > 0) {
            printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee()));
        }

        if (bill.getCd() > 0) {
            if (bill.isWaive()) {
                // When the fee is waived, the base is the smallest of card payment, total due, and
                // balance due plus card payment. For example, with card 50, total due 80 and
                // balance due -10, the base is min(50, 80, 40) = 40. At a rate of 3 the fee is
                // 1.20. The fee line and the negative discount line below carry the same value, so
                // they cancel on the receipt.
                double cd = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
                double feeCash = cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100;
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(feeCash, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2)));

            } else {
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
            }
        } else {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                // No fee was charged but the setting is on, so the same calculation runs on
                // non-card payments. It prints a fee line and an equal discount line.
                double cd = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
                double feeCash = cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100;
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(feeCash, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2)));
            }
        }
        printLeftRightDash(formatter);
        printBoldLine(formatter, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        printLine2(formatter, "  TIP", FormatUtils.df2.format(bill.getTip()));
        // TOTAL DUE is AMOUNT DUE plus tip.
        printBoldLine(formatter, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        printLeftRightDash(formatter);
        printBoldLine(formatter, "PAYMENT" + "    ", "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));
        if (bill.getCash() != 0) {
            printLine2(formatter, "  Cash", FormatUtils.df2.format(bill.getCash()));
        }
        if (bill.getGiftCard() != 0) {
            printLine2(formatter, "  Giftcard", FormatUtils.df2.format(bill.getGiftCard()));
        }
        for (Payment pm : bill.getPayments()) {
            if (pm.getType() == PaymentType.USEGIFTCARD) {
                printLine2(formatter, String.format("    %s [%s]", FormatUtils.formatCode(pm.getGiftCode()), "$ " + pm.getCheckingNumber()), "(" + FormatUtils.df2.format(pm.getTotal()) + ")");
            }
        }
        if (bill.getCreditCard() != 0) {
            // A negative card amount is treated as a refund. It is labelled REFUNDED with the card
            // number from the REFUND_CREDIT payment.
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(formatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                printLine2(formatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // Per-card lines are printed only when there is more than one card transaction. A single
        // card shows only the total above.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO cardPayment : bill.getMultiTransactions()) {
                String cardType;
                if (StringUtils.isEmptyString(cardPayment.getCardType())) {
                    cardType = "";
                } else {
                    // Enum valueOf needs the exact constant name and throws
                    // IllegalArgumentException otherwise. Only null or empty values are guarded.
                    cardType = CardType.valueOf(cardPayment.getCardType()).getDescription();
                }
                if (cardPayment.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
                    printBoldMiddle(formatter, String.format("    %s | %s  ", cardType, cardPayment.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(cardPayment.getAuthorize()) + ")");
                } else {
                    printLine2(formatter, String.format("    %s | %s      %s", cardType, cardPayment.getAcctNo(), cardPayment.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name()) ? "REFUNDED" : ""), "(" + FormatUtils.df2.format(cardPayment.getAuthorize()) + ")");

                }
            }
        }
        if (bill.getDebitCard() != 0) {
            printLine2(formatter, "  Debit Card", FormatUtils.df2.format(bill.getDebitCard()));
        }
        if (bill.getCheckAmount() != 0) {
            printLine2(formatter, "  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount()));
        }
        if (bill.getRedeemedAmt() != 0) {
            printLine2(formatter, "  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt()));
        }
        if (bill.getOtherPayment() != 0) {
            printLine2(formatter, "  Other", FormatUtils.df2.format(bill.getOtherPayment()));
        }
        if (bill.getOtherPayment1() != 0) {
            printLine2(formatter, "    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1())));
        }
        if (bill.getOtherPayment2() != 0) {
            printLine2(formatter, "    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2())));
        }
        if (bill.getOtherPayment3() != 0) {
            printLine2(formatter, "    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3())));
        }
        if (bill.getOtherPayment4() != 0) {
            printLine2(formatter, "    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4())));
        }
        if (bill.getOtherPayment5() != 0) {
            printLine2(formatter, "    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5())));
        }
        if (bill.getCashRebate() != 0) {
            printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));
        }
        if (bill.getCashBack() > 0) {
            // Cash back and change are printed as negative amounts. Change of zero or less prints
            // as 0.00.
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1));
        }
        printBoldLine(formatter, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
        if (fixTicket.getRefundAmount() != 0) {
            // A negative refund amount is labelled -REFUND and a positive one -EXTRA DUE. The
            // value is printed with its own sign.
            printBoldLine(formatter, (fixTicket.getRefundAmount() < 0 ? "-REFUND" : "-EXTRA DUE"), FormatUtils.df2.format(fixTicket.getRefundAmount()));
        }
        printDoubleDash(formatter);
        String cardType, acctType;
        if (trans != null) {
            // Null transaction fields become empty strings so the concatenations below never print
            // "null".
            String testerChId = trans.getMerchantID() == null ? "" : trans.getMerchantID();
            String testerTranID = trans.getTerminalID() == null ? "" : trans.getTerminalID();
            String traceNo = trans.getRefNo() == null ? "" : trans.getRefNo();
            String useCode = trans.getAuthCode() == null ? "" : trans.getAuthCode();
            String accountNo = trans.getAcctNo() == null ? "" : trans.getAcctNo();
            String date = trans.getDate() == null ? "" : trans.getDate();
            String time = trans.getTime() == null ? "" : trans.getTime();
            if (StringUtils.isEmptyString(trans.getCardType())) {
                cardType = "";
            } else {
                cardType = CardType.valueOf(trans.getCardType()).getDescription();
            }
            if (StringUtils.isEmptyString(trans.getAcctType())) {
                acctType = "";
            } else {
                acctType = AcctType.valueOf(trans.getAcctType()).getDescription();
            }
            String balance = trans.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(trans.getAuthorize());
            printLine2(formatter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + testerChId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + testerTranID);
            printLine2(formatter, "-Trans ID: " + traceNo, "-App Code: " + useCode);
            // With an API adapter the date gets its own line. Otherwise it shares the card line,
            // with slashes and "M" stripped to shorten it.
            if(PrinterFactory.apiAdapter != null) {
                printLine2(formatter, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + balance, "");
                printLine2(formatter, date, "");
            } else {
                printLine2(formatter, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + balance, date.replaceAll("/", "").replace("M", ""));

            }
        }
        printSingleDash(formatter);

        // The fee note appears only when the fee feature is on, a fee was charged, and it was not
        // waived. [#fee_rate] is replaced with the fee amount in currency format.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String note = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            formatter.addCenterAlign().addNormalFont().addContent("[" + note + "]");
            formatter.addLineSeparator();
        }

        // The footer appears only on the customer copy. The copy label below is printed on every
        // copy.
        if (ticketCopy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            ptCopyFormatter.addLineSeparator();
            printFooterReceipt(ptCopyFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        ptCopyFormatter.addLineSeparator();
        ptCopyFormatter.addLineSeparator();
        ptCopyFormatter.addCenterAlign().addNormalFont().addContent(ticketCopy);
        // Three blank lines feed paper past the copy label.
        for (int i = 0; i < 3; i++) {
            ptCopyFormatter.addLineSeparator();
        }
        POSLinkPrinter poslinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        // Gray level and print width are set before both print calls below.
        poslinkPrinter.setGray(4);
        poslinkPrinter.setPrintWidth(576);
        // Both listeners are empty, so a print error never reaches the caller of this method.
        poslinkPrinter.print(formatter.build(), -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        });
        // The trailer is sent as a second job right after the body. Each job is built from its own
        // formatter.
        poslinkPrinter.print(ptCopyFormatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        });
    }

   }
