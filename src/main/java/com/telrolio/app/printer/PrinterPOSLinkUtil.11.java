package com.telrolio.app.printer;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;
import java.util.Locale;

/**
 * Builds and sends gift card receipts and check-in tickets to the POSLink printer.
 */
public class PrinterPOSLinkUtil {

    /**
     * Builds two formatters. paymentFormatter covers the header through the change line, and
     * signPrinter covers the card details, fee notice, footer and copy label. They are printed in
     * that order, with the signature image between them.
     */
    public static void printReceipt(GiftcardBillDTO bill, String receiptType, String payment, boolean isOfficialCopy) {
        POSLinkPrinter.PrintDataFormatter paymentFormatter = new POSLinkPrinter.PrintDataFormatter();
        POSLinkPrinter.PrintDataFormatter signPrinter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(paymentFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(paymentFormatter);
        printLine2(paymentFormatter, String.format("#%s", bill.getGiftcardBillNo()),
                DateUtil.formatDate(bill.getCreatedDate(), "MM/dd | hh:mm a"));
        printDoubleDash(paymentFormatter);
        printBoldLine(paymentFormatter, " BUYER    ", TextUtils.isEmpty(bill.getBuyerPhone()) ? "" : FormatUtils.formatPhoneNumber(bill.getBuyerPhone()));
        printLine2(paymentFormatter, "--------------", "");
        printLine2(paymentFormatter, "   First Name", TextUtils.isEmpty(bill.getBuyerName()) ? "": bill.getBuyerName());
        printLine2(paymentFormatter, "   Purchase Amt.", "$ " + FormatUtils.df2.format(bill.getPurchaseAmount()));
        printLine2(paymentFormatter, "   Bonus", "$ " + FormatUtils.df2.format(bill.getBonusAmount()));
        printLine2(paymentFormatter, "   Balance", "$ " + FormatUtils.df2.format(bill.getBalance()));
        printSingleDash(paymentFormatter);
        for (int i = 0; i < bill.getGiftcards().size(); i++) {
            GiftCard giftCard = bill.getGiftcards().get(i);
            printBoldLine(paymentFormatter, " RECIPIENT " +  (i + 1), TextUtils.isEmpty(giftCard.getRecipientPhone()) ? "" : FormatUtils.formatPhoneNumber(giftCard.getRecipientPhone()));
            printLine2(paymentFormatter, "--------------", "");
            printLine2(paymentFormatter, "   First Name", TextUtils.isEmpty(giftCard.getRecipientName()) ? "": giftCard.getRecipientName());
            printLine2(paymentFormatter, "   MSR ID", TextUtils.isEmpty(giftCard.getMsrId()) ? "" : FormatUtils.formatMSRID(giftCard.getMsrId()));
            printLine2(paymentFormatter, "   Remained Bal", (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getRemainingAmount()): "$ 0.00");
            printLine2(paymentFormatter, "   Refill Amt", (giftCard.getRefill() != null && giftCard.getRefill() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getRefill()): "$ 0.00");
            // Bonus wins over discount, so only one of the two rows prints. When neither is
            // positive, a zero Bonus row keeps the layout fixed.
            if (giftCard.getBonus() != null && giftCard.getBonus() > 0) {
                printLine2(paymentFormatter, "   Bonus", (giftCard.getBonus() != null && giftCard.getBonus() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getBonus()): "$ 0.00");
            } else if (giftCard.getDiscount() != null && giftCard.getDiscount() > 0) {
                printLine2(paymentFormatter, "   Discount", (giftCard.getDiscount() != null && giftCard.getDiscount() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getDiscount()): "$ 0.00");
            } else {
                printLine2(paymentFormatter, "   Bonus", "$ 0.00");
            }
            // This is shown only when both refill and discount are set. A refill of 100 with a
            // discount of 10 prints 90.00. Otherwise it prints 0.00.
            printLine2(paymentFormatter, "   GC Pmt Due", (giftCard.getRefill() != null && giftCard.getDiscount() != null) ? "$ " + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()): "$ 0.00");
            // The card balance is remaining + refill + positive bonus, and the discount is not
            // subtracted. For example, 10 + 50 + 5 = 65.00.
            Double balance = 0d;
            if (giftCard.getRemainingAmount() != null) {
                balance += giftCard.getRemainingAmount();
            }
            if (giftCard.getRefill() != null) {
                balance += giftCard.getRefill();
            }
            if (giftCard.getBonus() != null && giftCard.getBonus() > 0) {
                balance += giftCard.getBonus();
            }
            printLine2(paymentFormatter, "   Balance", balance > 0 ? "$ " + FormatUtils.df2.format(balance) : "$ 0.00");
            printLine2(paymentFormatter, "   GC Code", TextUtils.isEmpty(giftCard.getCode()) ? "": FormatUtils.formatCode(giftCard.getCode()));
            printLine2(paymentFormatter, "   Exp. Date", giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : "");
            // Only the last gift card closes with a double dash. The others are separated by a
            // single dash.
            if (i == bill.getGiftcards().size() - 1) {
                printDoubleDash(paymentFormatter);
            } else {
                printSingleDash(paymentFormatter);
            }
        }
        // A stored fee above zero is printed as is. With the fee enabled but none stored, the fee
        // is derived from the total due and cancelled by an equal discount line. For example, a
        // total of 50.00 at a rate of 3.5 prints 1.75 and then -1.75.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0) {
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
        } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            double totalDue = bill.getTotalDue();
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(totalDue*LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100, 2)));
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(totalDue*LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100, 2)));
        }
        printBoldLine(paymentFormatter, "TOTAL DUE", "$ " + FormatUtils.df2.format(bill.getTotalDue()));
        paymentFormatter.addLineSeparator();
        printBoldLine(paymentFormatter, "PAYMENT    " + payment, "$ " + FormatUtils.df2.format(bill.getPayment()));
        // Cash and Other use != 0, so negative amounts still print. Card and check rows appear
        // only when positive.
        if (bill.getCash() != 0) {
            printLine2(paymentFormatter, "  Cash", "$ " + FormatUtils.df2.format(bill.getCash()));
        }
        if (bill.getCreditCard() > 0) {
            printLine2(paymentFormatter, "  Card Payment (" + bill.getCardNumber4Last(PaymentType.CREDIT) + ")", "$ " + FormatUtils.df2.format(bill.getCreditCard()));
        }
        if (bill.getDebitCard() > 0) {
            printLine2(paymentFormatter, "  PIN Debit (" + bill.getCardNumber4Last(PaymentType.DEBIT) + ")", "$ " + FormatUtils.df2.format(bill.getDebitCard()));
        }
        if (bill.getCheckAmount() > 0) {
            printLine2(paymentFormatter, "   Check", "$ " + FormatUtils.df2.format(bill.getCheckAmount()));
        }
        if (bill.getOtherPayment() != 0) {
            printLine2(paymentFormatter, "   Other", "$ " + FormatUtils.df2.format(bill.getOtherPayment()));
        }

        // The signature image is printed only for the retailer copy of a non-PIN card payment
        boolean shouldPrint = true;
        // A cash rebate of either sign is shown in parentheses under its configured name.
        if (bill.getCashRebate() != 0) {
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));
        }
        paymentFormatter.addLineSeparator();
        // Rounding to cents first keeps tiny floating remainders from printing as change. A change
        // of 0.004 prints "0.00", while 5.25 prints with its sign flipped.
        printBoldLine(paymentFormatter, "CHANGE", Math.round(bill.getChange() * 100) > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
        printDoubleDash(paymentFormatter);
        DataCapTransactionDTO dto = bill.getDataCapTransaction();
        if (dto != null && dto.existedDataCap()) {
            // A non-retailer copy, or a transaction without a print command, never gets the
            // signature image. The retailer copy with a print command opens the card block with a
            // blank line and a dash rule.
            if (!receiptType.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy)) || dto.getPrintCmd() == null) {
                shouldPrint = false;
            } else {
                shouldPrint = true;
                signPrinter.addLineSeparator();
                printSeparator(signPrinter, '-');
            }
            // A PIN debit always turns the signature image off, even on the retailer copy. Its
            // cardholder name goes on the payment block with "PIN VERIFIED" instead of on the card
            // block.
            if (dto.isPinDebit()) {
                printLine2(paymentFormatter, dto.getNameOnCard() == null ? "" : dto.getNameOnCard(), "PIN VERIFIED");
                shouldPrint = false;
            } else if (!TextUtils.isEmpty(dto.getNameOnCard())) {
                signPrinter.addCenterAlign().addNormalFont().addContent(dto.getNameOnCard());
                signPrinter.addLineSeparator();
            }
            printSingleDash(signPrinter);
            String merchantID=dto.getMerchantID() == null ? "" : dto.getMerchantID();
            String terminalID=dto.getTerminalID() == null ? "" : dto.getTerminalID();
            String refNo=dto.getRefNo() == null ? "" : dto.getRefNo();
            String authCode=dto.getAuthCode() == null ? "" : dto.getAuthCode();
            String account=dto.getAcctNo() == null ? "" : dto.getAcctNo();
            String dateTime=dto.getDate() == null ? "": dto.getDate();
            if(dto.getTime()!=null){
                dto.getTime();
            }
            String cardType = "";
            if (!StringUtils.isEmptyString(dto.getCardType())) {
                // The stored card type must match a CardType constant name exactly, or valueOf
                // throws IllegalArgumentException out of this method. The same rule applies to
                // AcctType below.
                cardType = CardType.valueOf(dto.getCardType()).getDescription();
            }
            String acctType = "";
            if (!StringUtils.isEmptyString(dto.getAcctType())) {
                acctType = AcctType.valueOf(dto.getAcctType()).getDescription();
            }
            String amount = dto.getAuthorize() == null? "" : "$" + FormatUtils.df2.format(dto.getAuthorize());
            printLine2(signPrinter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + terminalID);
            printLine2(signPrinter, "-Trans ID: " + refNo, "-App Code: " + authCode);
            // With an API adapter the date prints unchanged on its own line. Otherwise it shares
            // the card line, with every "/" and every capital "M" removed, so "AM"/"PM" shrink to
            // "A"/"P".
            if(PrinterFactory.apiAdapter!=null){
                printLine2(signPrinter, "-"+cardType+" | " + account+" | "+acctType+" | "+amount, "");
                printLine2(signPrinter, dateTime, "");
            }else{
                printLine2(signPrinter, "-"+cardType+" | " + account+" | "+acctType+" | "+amount, dateTime.replaceAll("/","").replace("M",""));
            }
            printSingleDash(signPrinter);
        } else {
            shouldPrint = false;
        }

        // The fee notice is added only when a positive fee was charged and not waived.
        // "[#fee_rate]" in the configured message becomes the fee as currency.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String feeMessage = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage();
            feeMessage = feeMessage.replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            signPrinter.addCenterAlign().addNormalFont().addContent("[" + feeMessage + "]");
            signPrinter.addLineSeparator();
        }

        // Official copies that are not the retailer copy get the store footer, and every official
        // copy ends with the receipt type label. Unofficial copies print the temporary label only
        // on a case-insensitive match and the unofficial label for every other type.
        if(isOfficialCopy){
            if (!receiptType.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                printFooterReceipt(signPrinter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
                signPrinter.addLineSeparator();

            }
            signPrinter.addLineSeparator();
            signPrinter.addLineSeparator();
            signPrinter.addCenterAlign().addNormalFont().addContent(receiptType);
        }else{
            signPrinter.addLineSeparator();
            signPrinter.addLineSeparator();
            if (LocalDatabase.getInstance().getContext().getString(R.string.temporary_copy).equalsIgnoreCase(receiptType)) {
                signPrinter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.temporary_copy));
            } else {
                signPrinter.addCenterAlign().addNormalFont().addContent(LocalDatabase.getInstance().getContext().getString(R.string.unofficial_copy));
            }
        }
        for (int i = 0; i < 3; i++) {
            signPrinter.addLineSeparator();
        }
        POSLinkPrinter printer =  POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(paymentFormatter.build(), -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {

            }
            @Override
            public void onSuccess() {
            }
        });
        // Only the branch with a non-null transaction can leave shouldPrint true, so dto is never
        // null here. The signature image is sent after the payment block and before the
        // card-detail block, so it lands between them on paper.
        if (shouldPrint && dto.getPrintCmd() != null) {
            try {
                Bitmap firstSign = PrinterUtils.getBitmapBackground(dto.getUrlPathSign());
                if (firstSign != null) {
                    firstSign = PrinterUtils.scaleDown(firstSign);
                }

                if (firstSign != null) {
                    POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext()).print(firstSign, -1, new POSLinkPrinter.PrintListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(ProcessResult processResult) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printer.print(signPrinter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {

            }
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Prints the check-in ticket for an order: name, dates, queue number, temperature, visit type
     * and, when enabled, services, drinks and remarks.
     */
    static void printCustFirst(Order order) {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        // The customer and first name must be non-null, or toUpperCase throws before anything
        // prints.
        pre.addBigFont().addCenterAlign().addContent(order.getCustomer().getFirstName().toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        printLine2(pre, DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy") , String.format("Checkin: %s", DateUtil.formatDate(order.getWiTime(), "h:mm a")));
        // The order index is zero-padded to three digits, so 7 prints "#007". Locale.US keeps the
        // digits ASCII.
        printLine2(pre, String.format(Locale.US, "#%03d", LocalDatabase.getInstance().getOrderModel().getOrderIndex(order)), String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a")));
        printLine2(pre, TextUtils.isEmpty(order.getTemp()) ? "": String.format("Temp: %s", order.getTemp()), String.format("Status: %s", (order.getType() == OrderType.APPT) ? "Appointment" : "Walk-in"));
        printSingleDash(pre);
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
            printBoldLeft(pre, order.getSelectedServices().isEmpty() ? "Categories:": "Services:", order.getSelectingTechsDisplay());
            printHalfDash(pre);
            int index = 0;
            if (order.getSelectedServices().isEmpty()) {
                for (ServiceCategory s : order.getSelectedServicesCat()) {
                    index++;
                    printBoldLine(pre, "    " + index + ". " + FormatUtils.cutLineWithMaxLength(s.getName(), 30), "");
                }
            } else {
                for (Service s : order.getSelectedServices()) {
                    index++;
                    printBoldLine(pre, "    " + index + ". " + FormatUtils.cutLineWithMaxLength(s.getName(), 30), "");
                }
            }
            // Pads the numbered list to five rows. Two entries add blank rows 3 to 5, and five or
            // more add none.
            for (int i = index + 1; i < 6; i++) {
                printBoldLine(pre, "    " + i + ". ", "");
            }
            index = 0;
            // The Drinks header appears only before the first drink, so an empty list prints
            // nothing here.
            for (Drink s : order.getSelectedDrinks()) {
                if (index == 0) {
                    printBoldLine(pre, "Drinks:", "");
                }
                index++;
                printBoldLine(pre, "  " + index + ". " + FormatUtils.cutLineWithMaxLength(s.getName(), 30), "");
            }
            printSingleDash(pre);
            printBoldLine(pre, "Remarks:", "");
            String remarks = order.getRemarks() == null ? "": order.getRemarks();
            // Remarks are split on newlines and padded to six rows. Empty remarks give one blank
            // remark line plus five separators, and more than six lines adds no padding.
            String[] arrRemarks = remarks.split("\n");
            for (String r : arrRemarks) {
                printLine2(pre, "    " + r, "");
            }
            for (int i = 0; i < 6 - arrRemarks.length; i++) {
                pre.addLineSeparator();
            }
        } else {
            // With the service printout disabled, the ticket ends after three blank lines.
            for (int i = 0; i < 3; i++) {
                pre.addLineSeparator();
            }
        }
        POSLinkPrinter printer =  POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(pre.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {

            }
            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Prints the same ticket layout for an appointment without the check-in, temperature or drink
     * rows. The time shown comes from the order date.
     */
    static void printAppt(Order order) {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        pre.addBigFont().addCenterAlign().addContent(order.getCustomer().getFirstName().toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        printLine2(pre, DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy") , String.format("Appt: %s", DateUtil.formatDate(order.getOrderDate(), "h:mm a")));
        printSingleDash(pre);
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
            printBoldLeft(pre, order.getSelectedServices().isEmpty() ? "Categories:": "Services:", order.getSelectingTechsDisplay());
            printHalfDash(pre);
            int index = 0;
            if (order.getSelectedServices().isEmpty()) {
                for (ServiceCategory s : order.getSelectedServicesCat()) {
                    index++;
                    printBoldLine(pre, "    " + index + ". " + FormatUtils.cutLineWithMaxLength(s.getName(), 30), "");
                }
            } else {
                for (Service s : order.getSelectedServices()) {
                    index++;
                    printBoldLine(pre, "    " + index + ". " + FormatUtils.cutLineWithMaxLength(s.getName(), 30), "");
                }
            }
            for (int i = index + 1; i < 6; i++) {
                printBoldLine(pre, "    " + i + ". ", "");
            }
            printSingleDash(pre);
            printBoldLine(pre, "Remarks:", "");
            String remarks = order.getRemarks() == null ? "": order.getRemarks();
            String[] arrRemarks = remarks.split("\n");
            for (String r : arrRemarks) {
                printLine2(pre, "    " + r, "");
            }
            for (int i = 0; i < 6 - arrRemarks.length; i++) {
                pre.addLineSeparator();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                pre.addLineSeparator();
            }
        }
        POSLinkPrinter printer =  POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(pre.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {

            }
            @Override
            public void onSuccess() {

            }
        });

    }

    /**
     * Prints a blank ticket with today's date and the current time. It has five empty service rows
     * and six blank remark lines for handwriting.
     */
    static void printNotCheckin() {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        pre.addBigFont().addCenterAlign().addContent("NOT CHECK-IN".toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        printLine2(pre, DateUtil.formatDate(new Date(), "MM/dd/yyyy") , "");
        printLine2(pre, "#", String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a")));
        printSingleDash(pre);
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
            printBoldLeft(pre, "Services:", "");
            printHalfDash(pre);
            for (int i = 1; i < 6; i++) {
                printBoldLine(pre, "    " + i + ". ", "");
            }
            printSingleDash(pre);
            printBoldLine(pre, "Remarks:", "");
            for (int i = 0; i < 6; i++) {
                pre.addLineSeparator();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                pre.addLineSeparator();
            }
        }
        POSLinkPrinter printer =  POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(pre.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {

            }
            @Override
            public void onSuccess() {

            }
        });
    }
}
