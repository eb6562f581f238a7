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
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

/**
 * Builds a receipt for one bill in two formatters, the body and the closing part, and sends both
 * to the POSLink printer.
 */
public class PrinterPOSLinkUtil {
    /**
     * The dto may be null, in which case the bill's own DataCap transaction is printed if it has
     * one. The copyName is printed at the bottom and also decides whether the footer appears.
     */
    public static void printReceipt(Bill bill, String paymentLabel, String copyName, DataCapTransactionDTO dto) {
        String amount;
        String terminalId;
        String cardType;
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        POSLinkPrinter.PrintDataFormatter lastFormatter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(formatter);
        printLine2(formatter,
                String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())),
                DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a"));
        // Counts customers so that a single dash separates customers but never comes before the
        // first one.
        int times = 0;
        printDoubleDash(formatter);
        for (CustomerBill custBill : bill.getCustomerBills()) {
            if (times > 0) {
                printSingleDash(formatter);
            }
            times++;
            String techServices = AbstractFragment.generateTechServices(custBill);
            printBoldLeft(formatter, custBill.getCustomer().getFirstName(), techServices);
            printHalfDash(formatter);
            // Item numbering restarts at 1 for each customer.
            int index = 0;
            for (BillDetail di : custBill.getDetails()) {
                index++;
                // Anything at or below 0.0001 counts as no discount, which absorbs floating-point
                // residue. Discounted rows cut the name to 22 characters to leave room for the "
                // [-$x]" tag, while other rows allow 30.
                if (di.getServiceDiscount() > 0.0001) {
                    // Deleted items are marked with "-" and new items with "*". Both marks use the
                    // short form when PrinterUtils.MAXLENGTH is below 33.
                    printLine2(formatter,
                        index + ". " + FormatUtils.cutLineWithMaxLength(di.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(di.getServiceDiscount()), FormatUtils.df2max.format(di.getServicePrice())) +
                            (di.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") +
                            (di.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""),
                        (di.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") +
                            FormatUtils.df2.format(di.getServicePrice()));
                } else {
                    printLine2(formatter,
                        index + ". " + FormatUtils.cutLineWithMaxLength(di.getServiceName(), 30) +
                            (di.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") +
                            (di.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""),
                        (di.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") +
                            FormatUtils.df2.format(di.getServicePrice()));
                }
            }
            printLeftRightDash(formatter);
            printBoldLine(formatter, "SubTotal", FormatUtils.df2.format(custBill.getSubTotal()));
            // A zero promo plus discount prints a plain 0.00 without the percent. Any other value
            // is printed negated.
            if(custBill.getPromotion() + custBill.getDiscount() == 0)
                printLine2(formatter, "  Promo/Disc", "0.00");
            else
                printLine2(formatter, "  Promo/Disc " + custBill.getPercent(), "-" + FormatUtils.df2.format(custBill.getPromotion() + custBill.getDiscount()));
            printBoldLine(formatter, "Total", FormatUtils.df2.format(custBill.getTotal()));
        }

        printDoubleDash(formatter);
        printBoldLine(formatter, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
        // The minus sign is added only for a positive discount, so zero prints as 0.00.
        printLine2(formatter, "  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount()));
        if (bill.getExtraCharge() > 0) {
            printLine2(formatter, "  Product Sales", FormatUtils.df2.format(bill.getExtraCharge()));
            for (ExtraChargeDetail billExtraChargeDetail : bill.getExtraChargeDetails()) {
                printLine2(formatter, "    " + billExtraChargeDetail.getName(), "(" + FormatUtils.df2.format(billExtraChargeDetail.getPrice()) + ")");
            }
        }
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {
                bill.getGiftCardPayment().getListRecipients().size();
                String textGCSales = "  GiftCard Sales";
                printLine2(formatter, textGCSales, FormatUtils.df2.format(bill.getGcSales()));
                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard gc : bill.getGiftCardPayment().getListRecipients()) {
                        // Narrow paper splits each gift card across two lines. Example: refill
                        // 100, bonus 10, discount 5 prints (95.00), which is the price paid, and
                        // then [$ 110.00/remaining].
                        if (PrinterUtils.MAXLENGTH < 33) {
                            printLine2(formatter, "    " + FormatUtils.formatCode(gc.getCode()), "(" + FormatUtils.df2.format(gc.getRefill() - gc.getDiscount()) + ")");
                            printLine2(formatter, "     [$ " + FormatUtils.df2.format(gc.getRefill() + gc.getBonus()) + "/" + FormatUtils.df2.format(gc.getRemainingAmount()) + "]", "");
                        } else {
                            printLine2(formatter, "    " + FormatUtils.formatCode(gc.getCode()) + " [$ " + FormatUtils.df2.format(gc.getRefill() + gc.getBonus()) + "/" + FormatUtils.df2.format(gc.getRemainingAmount()) + "]", "(" + FormatUtils.df2.format(gc.getRefill() - gc.getDiscount()) + ")");
                        }
                    }
                }
            } else {
                String textGCSales = String.format("  GiftCard Sales");
                printLine2(formatter, textGCSales, FormatUtils.df2.format(bill.getGcSales()));
            }
        }
        if (bill.getServiceFee() > 0) {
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
                // Waived fee: show the fee on the card part and the matching discount that cancels it
                double totalCard = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * totalCard / 100.0, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(totalCard * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2)));
            } else {
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
            }
        } else {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                // When the bill carries no fee but the feature is enabled, the fee is shown on
                // non-card payments with an equal discount. Example: non-card 40, total due 100,
                // balance due 0 gives min(40, 100, 40) = 40, and a rate of 4 shows 1.60 and -1.60.
                double totalNonCard = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * totalNonCard / 100.0, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(totalNonCard * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2)));
            }
        }

        printLeftRightDash(formatter);
        printBoldLine(formatter, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        printLine2(formatter, "  TIP", FormatUtils.df2.format(bill.getTip()));
        printBoldLine(formatter, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        printLeftRightDash(formatter);
        printBoldLine(formatter, "PAYMENT    " + paymentLabel, "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));
        if (bill.getCash() != 0)
            printLine2(formatter, "  Cash", FormatUtils.df2.format(bill.getCash()));
        if (bill.getGiftCard() != 0)
            printLine2(formatter, "  Giftcard", FormatUtils.df2.format(bill.getGiftCard()));
        for (Payment p : bill.getPayments()) {
            if (p.getType() == PaymentType.USEGIFTCARD) {
                // Each gift card used as payment shows its code and checking number, with the
                // amount applied in parentheses.
                printLine2(formatter, String.format("    %s [%s]", FormatUtils.formatCode(p.getGiftCode()), "$ " + p.getCheckingNumber()), "(" + FormatUtils.df2.format(p.getTotal()) + ")");
            }
        }
        if (bill.getCreditCard() != 0) {
            // A negative card amount is shown as a refund, labelled with the card number of the
            // REFUND_CREDIT payment.
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(formatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                printLine2(formatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // The per-card breakdown appears only when there is more than one transaction. A single
        // card is covered by the summary line above.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO ite : bill.getMultiTransactions()) {
                // Enum valueOf throws IllegalArgumentException if the stored card type is not a
                // CardType constant name. Only an empty value is mapped to "".
                String cardType1 = StringUtils.isEmptyString(ite.getCardType()) ? "" : CardType.valueOf(ite.getCardType()).getDescription();
                // && binds tighter than ||, so the dto null check guards only the sequence-number
                // match. Transactions that already exist in DataCap print regardless of dto.
                if (ite.existedDataCap() || dto != null && ite.getSequenceNo().equalsIgnoreCase(dto.getSequenceNo()))
                    printBoldMiddle(formatter, String.format("    %s | %s  ", cardType1, ite.getAcctNo()), (ite.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name())) ? "VOIDED" : "", "(" + FormatUtils.df2.format(ite.getAuthorize()) + ")");
            }
        }
        if (bill.getDebitCard() != 0)
            printLine2(formatter, "  Debit Card", FormatUtils.df2.format(bill.getDebitCard()));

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
        // Cash back and change are money going out, so they are printed as negative values.
        if (bill.getCashBack() > 0) {
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1));
        }
        // Zero or negative change prints as 0.00.
        printBoldLine(formatter, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");

        printDoubleDash(formatter);
        // A dto passed in takes precedence over the bill's stored DataCap transaction. Null fields
        // become "" so the concatenated lines never show "null".
        if (dto != null) {
            String merchantId = dto.getMerchantID() == null ? "" : dto.getMerchantID();
            terminalId = dto.getTerminalID() == null ? "" : dto.getTerminalID();
            String refNo = dto.getRefNo() == null ? "" : dto.getRefNo();
            String appCode = dto.getAuthCode() == null ? "" : dto.getAuthCode();
            String acctNo = dto.getAcctNo() == null ? "" : dto.getAcctNo();
            String date = dto.getDate() == null ? "" : dto.getDate();
            cardType = StringUtils.isEmptyString(dto.getCardType()) ? "" : CardType.valueOf(dto.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(dto.getAcctType()) ? "" : AcctType.valueOf(dto.getAcctType()).getDescription();
            amount = dto.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dto.getAuthorize());

            printLine2(formatter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + terminalId);
            printLine2(formatter, "-Trans ID: " + refNo, "-App Code: " + appCode);
            // With an API adapter the date gets its own line. Otherwise it shares the card line,
            // with every "/" and "M" removed so it is shorter.
            if(PrinterFactory.apiAdapter != null) {
                printLine2(formatter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, "");
                printLine2(formatter, date, "");
            } else
                printLine2(formatter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", ""));
        } else if (bill.existedDataCap()) {
            DataCapTransactionDTO dtoDataCap = bill.getDataCapTransaction();
            String merchantId = dtoDataCap.getMerchantID() == null ? "" : dtoDataCap.getMerchantID();
            terminalId = dtoDataCap.getTerminalID() == null ? "" : dtoDataCap.getTerminalID();
            String refNo = dtoDataCap.getRefNo() == null ? "" : dtoDataCap.getRefNo();
            String appCode = dtoDataCap.getAuthCode() == null ? "" : dtoDataCap.getAuthCode();
            String acctNo = dtoDataCap.getAcctNo() == null ? "" : dtoDataCap.getAcctNo();
            String date = dtoDataCap.getDate() == null ? "" : dtoDataCap.getDate();
            cardType = StringUtils.isEmptyString(dtoDataCap.getCardType()) ? "" : CardType.valueOf(dtoDataCap.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(dtoDataCap.getAcctType()) ? "" : AcctType.valueOf(dtoDataCap.getAcctType()).getDescription();
            amount = dtoDataCap.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dtoDataCap.getAuthorize());

            printLine2(formatter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + terminalId);
            printLine2(formatter, "-Trans ID: " + refNo, "-App Code: " + appCode);
            if(PrinterFactory.apiAdapter != null) {
                printLine2(formatter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, "");
                printLine2(formatter, date, "");
            } else
                printLine2(formatter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", ""));
        }


        printSingleDash(formatter);
        // The fee notice prints only when the feature is on, the bill has a fee and the fee is not
        // waived. The [#fee_rate] placeholder is replaced with the bill's fee amount formatted as
        // currency.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String message = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage()
                .replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            formatter.addCenterAlign().addNormalFont().addContent("[" + message + "]");
            formatter.addLineSeparator();
        }

        // Only the customer copy gets the store footer. Every copy gets the copy label.
        if (copyName.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            lastFormatter.addLineSeparator();
            printFooterReceipt(lastFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        lastFormatter.addLineSeparator();
        lastFormatter.addLineSeparator();

        lastFormatter.addCenterAlign().addNormalFont().addContent(copyName);
        // Trailing blank lines follow the copy label.
        for (int i = 0; i < 3; i++) {
            lastFormatter.addLineSeparator();
        }

        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        // Gray level and print width are set once on the shared printer instance before either job
        // is sent.
        printer.setGray(4);
        printer.setPrintWidth(576);
        // Receipt body and closing part (footer and copy label) are sent as two print jobs
        byte[] templateFormatter = formatter.build();
        printer.print(templateFormatter, -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        });
        byte[] bytesCusCopy = lastFormatter.build();
        printer.print(bytesCusCopy, 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        });
    }
}
