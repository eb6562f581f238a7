package com.telrolio.app.printer;
import android.graphics.Bitmap;
import android.text.TextUtils;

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
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;

/**
 * Builds one bill receipt for the POSLink printer as up to three jobs: the bill body, an optional
 * signature image, then the card-transaction block and footer. headerPrinter must not be null,
 * since it is compared and printed. A null typePrinter skips the card block and the agreement
 * text.
 */
public class PrinterPOSLinkUtil {

    public static void printReceipt(Bill bill, String typePrinter, String headerPrinter) {
        // The body and the card block go to separate formatters so the signature bitmap can be
        // printed between them. The agreement text lands in the body, above the signature, and the
        // card details land below it.
        final POSLinkPrinter.PrintDataFormatter printDataFormatter = new POSLinkPrinter.PrintDataFormatter();final POSLinkPrinter.PrintDataFormatter copyPrinter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        PrinterPOSLinkUtil.printHeaderReceipt(printDataFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());

        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        // Example: the bill date prints as "03/15 | 02:05 PM", right-aligned next to the bill
        // number.
        PrinterPOSLinkUtil.printLine2(printDataFormatter, String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())), DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a"));
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        int k = 0;
        for (CustomerBill customerBill : bill.getCustomerBills()) {

            // A single dash separates customers, with none before the first.
            if (k > 0) {
                PrinterPOSLinkUtil.printSingleDash(printDataFormatter);
            }
            k++;
            String techService = AbstractFragment.generateTechServices(customerBill);
            PrinterPOSLinkUtil.printBoldLeft(printDataFormatter, customerBill.getCustomer().getFirstName(), techService);
            PrinterPOSLinkUtil.printHalfDash(printDataFormatter);

            int i =0;
            for(BillDetail detail : customerBill.getDetails()){
                i++;
                // The 0.0001 threshold keeps floating-point residue from printing as a discount.
                // The name is cut to 22 characters to leave room for the "[-$x]" tag, and to 30
                // otherwise.
                if (detail.getServiceDiscount() > 0.0001) {
                    // Deleted lines get a "-" after the name and before the price; new lines get a
                    // "*" after the name. Narrow paper (MAXLENGTH under 33) uses one mark, wider
                    // paper uses three.
                    PrinterPOSLinkUtil.printLine2(printDataFormatter, i+". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(),22) + String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice())) + ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ? "-" : "---" : "") + ((detail.getNew().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "*" : "***" : ""), ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "-" : "---" : "")+ FormatUtils.df2.format(detail.getServicePrice()));
                } else {
                    PrinterPOSLinkUtil.printLine2(printDataFormatter, i+". "  + FormatUtils.cutLineWithMaxLength(detail.getServiceName(),30) + ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ? "-" : "---" : "") + ((detail.getNew().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "*" : "***" : ""), ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "-" : "---" : "")+ FormatUtils.df2.format(detail.getServicePrice()));
                }
            }
            PrinterPOSLinkUtil.printLeftRightDash(printDataFormatter);
            PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
            // Exact comparison: only a sum of exactly zero prints the plain 0.00 line.
            if ((customerBill.getPromotion() + customerBill.getDiscount()) == 0) {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Promo/Disc", "0.00");
            } else {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Promo/Disc " + customerBill.getPercent(), "-" + FormatUtils.df2.format(customerBill.getPromotion() + customerBill.getDiscount()));
            }
            PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "Total", FormatUtils.df2.format(customerBill.getTotal()));
        }
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
        // The minus sign appears only for a positive discount; zero prints 0.00.
        PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount()));


        if (bill.getExtraCharge() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Product Sales", FormatUtils.df2.format(bill.getExtraCharge()));
            // Each product appears in parentheses under the total product sales line.
            for (ExtraChargeDetail extraChargeDetail : bill.getExtraChargeDetails()) {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "    " + extraChargeDetail.getName(), "(" + FormatUtils.df2.format(extraChargeDetail.getPrice()) + ")");
            }
        }
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {
                int count = bill.getGiftCardPayment().getListRecipients().size();
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales()));
                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard gc : bill.getGiftCardPayment().getListRecipients()) {
                        // Narrow paper splits the code and the bracketed amounts onto two lines.
                        // The parenthesized amount is refill minus discount; the bracket shows
                        // refill plus bonus, then the remaining balance. Example: refill 100,
                        // discount 10, bonus 20 prints (90.00) and [$ 120.00/...].
                        if (PrinterUtils.MAXLENGTH < 33) {
                            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    " + FormatUtils.formatCode(gc.getCode()), "(" + FormatUtils.df2.format(gc.getRefill() - gc.getDiscount()) + ")");
                            PrinterPOSLinkUtil.printLine2(printDataFormatter, "     [$ " + FormatUtils.df2.format(gc.getRefill() + gc.getBonus()) + "/" + FormatUtils.df2.format(gc.getRemainingAmount()) + "]", "");
                        } else {
                            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    " + FormatUtils.formatCode(gc.getCode()) + " " + "[$ " + FormatUtils.df2.format(gc.getRefill() + gc.getBonus()) + "/" + FormatUtils.df2.format(gc.getRemainingAmount()) + "]", "(" + FormatUtils.df2.format(gc.getRefill() - gc.getDiscount()) + ")");
                        }
                    }

                }
            } else {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales()));
            }

        }
        if (bill.getServiceFee() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(bill.getServiceFee()));
        }
        if (bill.getExtraChargeTax() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Product Sales Tax", FormatUtils.df2.format(bill.getExtraChargeTax()));
        }

        if (bill.getCardPaymentFee() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(bill.getCardPaymentFee()));
        }

        if(bill.getCd() > 0){
            if(bill.isWaive()){
                // The fee and the matching discount use the same base and print the same amount,
                // so they cancel on the receipt. Example: card 50, total due 80, balance due -10
                // gives min(50, 80, 40) = 40; with a rate of 3 both lines show 1.20.
                double waive = Math.min(Math.min(bill.getCardPayment(),bill.getTotalDue()), ((bill.getBalanceDue())+bill.getCardPayment()));
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));
            }else{
                // Not waived: the stored fee is printed alone, with no offsetting discount line.
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
            }
        }else
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()){
            // Reached only when the bill carries no fee but the feature is enabled. The base is
            // the non-card payments instead of the card payment, again printed as an equal fee and
            // discount.
            double waive = Math.min(Math.min(bill.getNonCardPayments(),bill.getTotalDue()), ((bill.getBalanceDue())+bill.getNonCardPayments()));
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));

        }

        if (bill.getConvenientFee() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(bill.getConvenientFee()));
        }
        PrinterPOSLinkUtil.printLeftRightDash(printDataFormatter);
        // ADJUSTED TOTAL + TIP
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        PrinterPOSLinkUtil.printLine2(printDataFormatter, "  TIP", FormatUtils.df2.format(bill.getTip()));
        // Sum of amount due and tip, e.g. 42.50 + 8.00 prints 50.50.
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        PrinterPOSLinkUtil.printLeftRightDash(printDataFormatter);

        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "PAYMENT    "+typePrinter, "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));

        if (bill.getCash() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Cash", FormatUtils.df2.format(bill.getCash()));
        }
        if (bill.getGiftCard() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Giftcard", FormatUtils.df2.format(bill.getGiftCard()));
        }
        for (Payment payment : bill.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                // Each gift card used is listed under the Giftcard total, with its checking number
                // shown after "$ ".
                PrinterPOSLinkUtil.printLine2(printDataFormatter, String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")");
            }
        }
        if (bill.getCreditCard() != 0) {
            // A negative card total is a refund and is labelled with the refund card's number.
            if (bill.getCreditCard() < 0) {
                PrinterPOSLinkUtil.printBoldMiddle(printDataFormatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // 1 when the retailer copy carries a card signature and needs the agreement text
        int checkPrintCmd = 0;
        // Per-card lines print only when the bill has more than one transaction; a single card is
        // covered by the Card Payment line above. Each transaction's tran code must not be null.
        if ((bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1)) {
            for (DataCapTransactionDTO emvTransactionDetail : bill.getMultiTransactions()) {
                // An empty card type prints blank. A non-empty one must be the name of a CardType
                // constant, or Enum.valueOf throws IllegalArgumentException before any print job
                // is sent.
                String cardType = StringUtils.isEmptyString(emvTransactionDetail.getCardType()) ? "" : CardType.valueOf(emvTransactionDetail.getCardType()).getDescription();
                if(emvTransactionDetail.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())){
                    PrinterPOSLinkUtil.printBoldMiddle(printDataFormatter, String.format("    %s | %s  ", cardType, emvTransactionDetail.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(emvTransactionDetail.getAuthorize()) + ")");
                } else {
                    PrinterPOSLinkUtil.printBoldMiddle(printDataFormatter, String.format("    %s | %s  ", cardType, emvTransactionDetail.getAcctNo()), emvTransactionDetail.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : "", "(" + FormatUtils.df2.format(emvTransactionDetail.getAuthorize()) + ")");
                }
            }
        }

        if (bill.getDebitCard() != 0.0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Debit Card", FormatUtils.df2.format(bill.getDebitCard()));
        }

        if (bill.getCheckAmount() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Check (" + bill.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(bill.getCheckAmount()));
        }

        if (bill.getRedeemedAmt() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Rewards", FormatUtils.df2.format(bill.getRedeemedAmt()));
        }

        if (bill.getOtherPayment() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Other", FormatUtils.df2.format(bill.getOtherPayment()));

        }
        if (bill.getOtherPayment1() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    PayPal", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1())));

        }
        if (bill.getOtherPayment2() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    Venmo", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2())));

        }
        if (bill.getOtherPayment3() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    Zelle", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3())));

        }
        if (bill.getOtherPayment4() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    CashApp", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4())));

        }
        if (bill.getOtherPayment5() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    Others", String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5())));

        }
        if (bill.getCashRebate() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " +generalSetting.getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));

        }
        if (bill.getCashBack() > 0) {
            // Cash back is printed as a negative amount, e.g. 20 as -20.00.
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack()*-1));

        }
        // Change that is zero or negative prints as 0.00; positive change prints negated, e.g.
        // 5.25 as -5.25.
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "CHANGE", (bill.getChange()>0)?FormatUtils.df2.format(bill.getChange()*-1):"0.00");
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);

        if(typePrinter !=null) {
            // Unlike the per-card lines above, this block also runs for a list with one entry. The
            // single DataCap transaction is used only when the list is null or empty.
            if ((bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 0)) {
                for (DataCapTransactionDTO dataCapTransactionDTO : bill.getMultiTransactions()) {
                    if(headerPrinter.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy)) && dataCapTransactionDTO.getPrintCmd() != null){
                        checkPrintCmd = 1;
                        PrinterPOSLinkUtil.printSeparator(copyPrinter,'-');
                    }
                    // PIN debit clears the flag, and each later transaction can overwrite it. So
                    // the agreement text depends on the last transaction that was either PIN debit
                    // or carried a print command on the retailer copy.
                    if(dataCapTransactionDTO.isPinDebit()){
                        checkPrintCmd = 0;
                        PrinterPOSLinkUtil.printLine2(copyPrinter, dataCapTransactionDTO.getNameOnCard() == null ? "" :dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED");
                    }else{
                        if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                            copyPrinter.addCenterAlign().addNormalFont().addContent(dataCapTransactionDTO.getNameOnCard());
                            copyPrinter.addLineSeparator();
                        }
                    }
                    String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                    String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                    String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                    String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                    String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                    String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                    String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                    String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                    String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : ("$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize()));
                    PrinterPOSLinkUtil.printLine2(copyPrinter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId)+terminalID);
                    PrinterPOSLinkUtil.printLine2(copyPrinter, "-Trans ID: " + refNo, "-App Code: " + authCode);
                    if (PrinterFactory.apiAdapter != null) {
                        PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " +  acctType  + " | " + amount,"");
                        PrinterPOSLinkUtil.printLine2(copyPrinter, date,"");
                    } else {
                        // Without the API adapter the date shares the card line, right-aligned,
                        // with every "/" and every capital "M" removed; e.g. "01/02 AM" becomes
                        // "0102 A". With the adapter, the date gets its own line unchanged.
                        PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, (date).replaceAll("/","").replace("M",""));
                    }
                    PrinterPOSLinkUtil.printSeparator(copyPrinter, '*');
                }
            } else if (bill.getDataCapTransaction() != null && bill.getDataCapTransaction().existedDataCap()) {
                DataCapTransactionDTO dataCapTransactionDTO = bill.getDataCapTransaction();
                // The agreement text is armed only on the retailer copy, and only when the
                // transaction has a print command.
                if(!headerPrinter.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy)) || dataCapTransactionDTO.getPrintCmd() == null){
                    checkPrintCmd = 0;
                }else{
                    checkPrintCmd = 1;
                    PrinterPOSLinkUtil.printSeparator(copyPrinter,'-');
                }
                if(dataCapTransactionDTO.isPinDebit()){
                    checkPrintCmd = 0;
                    PrinterPOSLinkUtil.printLine2(copyPrinter, dataCapTransactionDTO.getNameOnCard() == null ? "" :dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED");
                }else{
                    if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                        copyPrinter.addCenterAlign().addNormalFont().addContent(dataCapTransactionDTO.getNameOnCard());
                    }
                }
                PrinterPOSLinkUtil.printSingleDash(copyPrinter);
                String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : ("$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize()));

                PrinterPOSLinkUtil.printLine2(copyPrinter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId)+terminalID);
                PrinterPOSLinkUtil.printLine2(copyPrinter, "-Trans ID: " + refNo, "-App Code: " + authCode);
                if (PrinterFactory.apiAdapter != null) {
                    PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " +  acctType  + " | " + amount,"");
                    PrinterPOSLinkUtil.printLine2(copyPrinter, date,"");
                } else {
                    PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, (date).replaceAll("/","").replace("M",""));
                }
                PrinterPOSLinkUtil.printSingleDash(copyPrinter);
            }
        }else{
            checkPrintCmd =0;
        }
        if(checkPrintCmd == 1){
            printDataFormatter.addCenterAlign().addContent("I agree to pay the above PAYMENT");
            printDataFormatter.addLineSeparator();
            printDataFormatter.addCenterAlign().addContent("amount according to card issuer");
            printDataFormatter.addLineSeparator();
            printDataFormatter.addCenterAlign().addContent("agreement. (Merchant agreement ");
            printDataFormatter.addLineSeparator();
            printDataFormatter.addCenterAlign().addContent(" if credit voucher)");
            printDataFormatter.addLineSeparator();
        }

        // Added on every call, for every copy, with the current time.
        String footer = "REPRINT at " + DateUtil.formatDate(new Date(), "MM/dd | hh:mm a");
        copyPrinter.addCenterAlign().addNormalFont().addContent(footer);

        // Shown only when the feature is on and an unwaived fee was charged. "[#fee_rate]" is
        // replaced by the fee amount from getCd(), so getFeeMessage must not be null here.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()){

            String waiveCDMessage = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage();
            waiveCDMessage = waiveCDMessage.replace("[#fee_rate]",FormatUtils.dfCurrency.format(bill.getCd()));

            copyPrinter.addLineSeparator();
            copyPrinter.addCenterAlign().addNormalFont().addContent("["+waiveCDMessage+"]");
            copyPrinter.addLineSeparator();
        }

        // The store footer goes only on the customer copy; the copy label below prints on every
        // copy.
        if(headerPrinter.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))){
            copyPrinter.addLineSeparator();

            printFooterReceipt(copyPrinter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        copyPrinter.addLineSeparator();
        copyPrinter.addLineSeparator();
        copyPrinter.addCenterAlign().addNormalFont().addContent(headerPrinter);
        for(int i = 0; i< 3; i++){
            copyPrinter.addLineSeparator();
        }
        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        // The same printer instance sends every job below, so these settings apply to each.
        printer.setGray(4);
        printer.setPrintWidth(576);
        // The listeners are empty, so print errors are neither reported nor retried.
        printer.print(printDataFormatter.build(), -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult result) {
            }
        });
        if(checkPrintCmd ==1 ){
            // The signature comes from this bill-level lookup, not from the loop above. Nothing
            // prints if it is null or has no print command.
            DataCapTransactionDTO dataCapTransactionDTO = bill.getSaleOrAdjustFromForMulticards();

            // Any failure loading, scaling or printing the signature is only logged, so the card
            // block below still prints.
            try {
                if (dataCapTransactionDTO != null && dataCapTransactionDTO.getPrintCmd() != null) {
                    Bitmap bitmap = PrinterUtils.getBitmapBackground(dataCapTransactionDTO.getUrlPathSign());
                    if(bitmap!=null) {
                        bitmap = PrinterUtils.scaleDown(bitmap);
                    }
                    // Checked again because scaling may yield null.
                    if(bitmap != null) {
                        try {
                            printer.print(bitmap, -1, new POSLinkPrinter.PrintListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(ProcessResult result) {

                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // Sent last, so the card block and footer follow the signature image.
        printer.print(copyPrinter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult result) {

            }
        });
    }

}
