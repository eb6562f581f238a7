package com.telrolio.app.printer;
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
import com.telrolio.app.model.Payment;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class PrinterUtils {
    public static final byte[] initialize;
    public static final byte[] paperCuter;

    /**
     * Prints a full bill receipt. A null printTransactionReceipt falls back to the bill's own
     * DataCap transaction for the card-detail block. The title is printed at the bottom and also
     * decides whether the footer appears.
     */
    public static void printReceipt(Bill billContainer, String transactionTypeName, String title, DataCapTransactionDTO printTransactionReceipt) throws IOException {
        OutputStream connection;
        connection = PrinterFactory.getPrinterConnection();
        // A PAX E800 on a serial connection prints through POSLink instead
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(billContainer, transactionTypeName, title, printTransactionReceipt);
            return;
        }
        // When the check fails, nothing is printed and no exception is raised; the call simply
        // returns.
        if (PrinterFactory.checkConnection()) {
            connection.write(initialize);
            printHeaderReceipt(connection, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            printDoubleDash(connection);
            connection.write(toLine(String.format("#%s", FormatUtils.formatBillNo(billContainer.getBillNo())), DateUtil.formatDate(billContainer.getDate(), "MM/dd | hh:mm a")));
            printDoubleDash(connection);
            int index = 0;
            for (CustomerBill customerBill : billContainer.getCustomerBills()) {
                // The separator goes between customers only, never before the first one.
                if (index > 0) {
                    printSingleDash(connection);
                }
                index++;
                String techServices = AbstractFragment.generateTechServices(customerBill);
                printBoldLeft(connection, customerBill.getCustomer().getFirstName(), techServices);
                printHalfDash(connection);
                int detailIndex = 0;
                for (BillDetail billDetail : customerBill.getDetails()) {
                    detailIndex++;
                    // Discounts at or below 0.0001 count as none, so float noise does not print a
                    // discount tag. The name is cut to 22 characters instead of 30 to leave room
                    // for the tag on the same line.
                    if (billDetail.getServiceDiscount() > 0.0001) {
                        connection.write(toLine(detailIndex + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(billDetail.getServiceDiscount()), FormatUtils.df2max.format(billDetail.getServicePrice())), FormatUtils.df2.format(billDetail.getServicePrice())));
                    } else {
                        connection.write(toLine(detailIndex + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30), FormatUtils.df2.format(billDetail.getServicePrice())));
                    }
                }
                printLeftRightDash(connection);
                printBoldLine(connection, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
                // A zero combined promotion and discount prints a plain "0.00", with no percent
                // and no minus sign.
                if (customerBill.getPromotion() + customerBill.getDiscount() == 0) {
                    connection.write(toLine("  Promo/Disc", "0.00"));
                } else {

                    connection.write(toLine("  Promo/Disc " + customerBill.getPercent(), "-" + FormatUtils.df2.format(customerBill.getPromotion() + customerBill.getDiscount())));
                }
                printBoldLine(connection, "Total", FormatUtils.df2.format(customerBill.getTotal()));
            }

            printDoubleDash(connection);
            printBoldLine(connection, "Grand Total", FormatUtils.df2.format(billContainer.getGrandTotal()));
            // The minus sign is added only for a positive discount, so a zero discount prints
            // "0.00".
            connection.write(toLine("  Discount", (billContainer.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(billContainer.getDiscount())));
            if (billContainer.getExtraCharge() > 0.0) {
                connection.write(toLine("  Product Sales", FormatUtils.df2.format(billContainer.getExtraCharge())));
                for (ExtraChargeDetail value : billContainer.getExtraChargeDetails()) {
                    connection.write(toLine("    " + value.getName(), "(" + FormatUtils.df2.format(value.getPrice()) + ")"));
                }
            }
            if (billContainer.getServiceFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2.format(billContainer.getServiceFee())));
            }
            if (billContainer.getExtraChargeTax() > 0.0) {
                connection.write(toLine("  Product Sales Tax", FormatUtils.df2.format(billContainer.getExtraChargeTax())));
            }
            if (billContainer.getCardPaymentFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(billContainer.getCardPaymentFee())));
            }
            if (billContainer.getConvenientFee() > 0.0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(billContainer.getConvenientFee())));
            }
            if (billContainer.getCd() > 0.0) {
                if (billContainer.isWaive()) {
                    // The amount the fee is computed on is capped three ways: the card payment,
                    // the amount due, and balance due plus card payment. Example: card 50, due 40,
                    // balance -5 gives min(50, 40, 45) = 40, and at a rate of 3 the fee is 1.20.
                    double cardPayment = Math.min(Math.min(billContainer.getCardPayment().doubleValue(), billContainer.getTotalDue().doubleValue()), billContainer.getBalanceDue() + billContainer.getCardPayment().doubleValue());

                    // The waived fee prints twice with the same rounded value, once as a charge
                    // and once below as a negative line. The two cancel on paper and leave the
                    // totals unchanged.
                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * cardPayment / 100, 2))));
                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cardPayment * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                } else {
                    connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(billContainer.getCd())));
                }
            } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                // No cd amount was charged but the setting is on. The same charge-and-credit pair
                // is printed on the non-card payments, capped the same way as the waived card case
                // above.
                double nonCardPayments = Math.min(Math.min(billContainer.getNonCardPayments().doubleValue(), billContainer.getTotalDue().doubleValue()), billContainer.getBalanceDue() + billContainer.getNonCardPayments().doubleValue());
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * nonCardPayments / 100, 2))));
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(nonCardPayments * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
            }

            printLeftRightDash(connection);
            // This size stays in effect through the totals and payment lines until setFontSize(0,
            // 0) after the PAYMENT line.
            connection.write(setFontSize(0, 1));
            printBoldLine(connection, "AMOUNT DUE", "" + FormatUtils.df2.format(billContainer.getTotalDue()));
            connection.write(toLine("  TIP", FormatUtils.df2.format(billContainer.getTip())));
            connection.write(setFontSize(0, 1));
            // Tip is added on top of the amount due, e.g. 40.00 + 8.00 prints 48.00.
            printBoldLine(connection, "TOTAL DUE", FormatUtils.df2.format(billContainer.getTotalDue() + billContainer.getTip()));
            printLeftRightDash(connection);
            printBoldLine(connection, "PAYMENT    " + transactionTypeName, "" + FormatUtils.df2.format(billContainer.getTotalPaymentUI()));
            connection.write(setFontSize(0, 0));
            if (billContainer.getCash() != 0) {
                connection.write(toLine("  Cash", FormatUtils.df2.format(billContainer.getCash())));
            }
            if (billContainer.getGiftCard() != 0) {
                connection.write(toLine("  Giftcard", FormatUtils.df2.format(billContainer.getGiftCard())));
            }
            // Each gift card used is listed under the Giftcard total, with its code and checking
            // number in brackets.
            for (Payment payment : billContainer.getPayments()) {
                if (payment.getType() == PaymentType.USEGIFTCARD) {
                    connection.write(toLine(String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
                }
            }
            if (billContainer.getCreditCard() != 0) {
                // A negative card amount is shown as a refund together with the refund card's
                // number.
                if (billContainer.getCreditCard() < 0) {
                    printBoldMiddle(connection, "  Card Payment(" + billContainer.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(billContainer.getCreditCard()));
                } else {
                    connection.write(toLine("  Card Payment", FormatUtils.df2.format(billContainer.getCreditCard())));
                }
            }
            if (null != billContainer.getMultiTransactions()) {
                for (DataCapTransactionDTO transaction : billContainer.getMultiTransactions()) {
                    // An empty card type prints blank. Any other value must match a CardType
                    // constant name exactly, or valueOf throws IllegalArgumentException and
                    // printing stops partway.
                    String cardType = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();
                    // A transaction row is printed when it carries DataCap data, or when it is the
                    // transaction this receipt is being printed for (matched by sequence number,
                    // ignoring case).
                    if (transaction.existedDataCap() || (printTransactionReceipt != null && transaction.getSequenceNo().equalsIgnoreCase(printTransactionReceipt.getSequenceNo()))) {
                        printBoldMiddle(connection, String.format("    %s | %s  ", cardType, transaction.getAcctNo()), (transaction.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""), "(" + FormatUtils.df2.format(transaction.getAuthorize()) + ")");
                    }
                }
            }
            if (billContainer.getDebitCard() != 0) {
                connection.write(toLine("   PIN Debit", FormatUtils.df2.format(billContainer.getDebitCard())));
            }
            if (billContainer.getCheckAmount() != 0) {
                connection.write(toLine("  Check (" + billContainer.getCardNumber(PaymentType.CHECK) + ")", FormatUtils.df2.format(billContainer.getCheckAmount())));
            }
            if (billContainer.getRedeemedAmt() != 0) {
                connection.write(toLine("  Rewards", FormatUtils.df2.format(billContainer.getRedeemedAmt())));
            }
            if (billContainer.getOtherPayment() != 0) {
                connection.write(toLine("  Other", FormatUtils.df2.format(billContainer.getOtherPayment())));
            }

            if (billContainer.getOtherPayment1() != 0) {
                connection.write(toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment1()))));
            }
            if (billContainer.getOtherPayment2() != 0) {
                connection.write(toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment2()))));
            }
            if (billContainer.getOtherPayment3() != 0) {
                connection.write(toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment3()))));
            }
            if (billContainer.getOtherPayment4() != 0) {
                connection.write(toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment4()))));
            }
            if (billContainer.getOtherPayment5() != 0) {
                connection.write(toLine("    Others", String.format("(%s)", FormatUtils.df2.format(billContainer.getOtherPayment5()))));
            }

            if (billContainer.getCashRebate() != 0) {
                connection.write(toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(billContainer.getCashRebate()))));
            }
            if (billContainer.getCashBack() > 0) {
                // Cash back is handed to the customer, so it is printed as a negative amount.
                connection.write(toLine("    Cash Back", FormatUtils.df2.format(billContainer.getCashBack() * -1)));
            }
            connection.write("\n".getBytes());
            connection.write(setFontSize(0, 1));
            // Change is printed negated. Zero or negative change prints "0.00".
            printBoldLine(connection, "CHANGE", billContainer.getChange() > 0. ? FormatUtils.df2.format(billContainer.getChange() * -1) : "0.00");
            connection.write(setFontSize(0, 0));
            printDoubleDash(connection);
            // The transaction passed in by the caller takes precedence over the bill's own DataCap
            // transaction. When neither exists, the merchant and card block is skipped.
            if (null != printTransactionReceipt) {
                DataCapTransactionDTO dataCapTransactionDTO = printTransactionReceipt;
                String mId = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String tId = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String transId = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String appCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String cardNumber = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String acqDate = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String accountType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
                connection.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + mId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + tId));
                connection.write(toLine("-Trans ID: " + transId, "-App Code: " + appCode));
                // With an API adapter, the date goes on its own line unchanged. Otherwise it sits
                // at the right of the card line with every "/" and capital "M" removed.
                if (PrinterFactory.apiAdapter != null) {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, ""));
                    connection.write(toLine(acqDate, ""));
                } else {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, acqDate.replaceAll("/", "").replace("M", "")));
                }
            } else if(billContainer.existedDataCap()) {
                DataCapTransactionDTO dataCapTransactionDTO = billContainer.getDataCapTransaction();
                String mId = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String tId = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String transId = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String appCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String cardNumber = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String acqDate = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String accountType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());
                connection.write(toLine(LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + mId, LocalDatabase.getInstance().getContext().getString(R.string.termId) + tId));
                connection.write(toLine("-Trans ID: " + transId, "-App Code: " + appCode));
                if (PrinterFactory.apiAdapter != null) {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, ""));
                    connection.write(toLine(acqDate, ""));
                } else {
                    connection.write(toLine("-" + cardType + " | " + cardNumber + " | " + accountType + " | " + amount, acqDate.replaceAll("/", "").replace("M", "")));
                }
            }
            printSingleDash(connection);
            // The message only appears when a cd amount was actually charged and not waived.
            // "[#fee_rate]" is replaced by that amount in currency format, and the whole message
            // is wrapped in brackets.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && billContainer.getCd() > 0 && !billContainer.isWaive()) {
                connection.write(("[" + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(billContainer.getCd())) + "]").getBytes());
                connection.write("\n".getBytes());
            }
            // The footer is printed only on the customer copy; the title is compared
            // case-insensitively with the localized string.
            if (title.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
                printFooterReceipt(PrinterFactory.getPrinterConnection(), LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
                connection.write("\n".getBytes());
            }
            connection.write("\n".getBytes());
            connection.write("\n".getBytes());
            connection.write(title.getBytes());

            // Six blank lines advance the paper after the title, before the cut command.
            for (int i = 0; i < 6; i++)
                connection.write("\n".getBytes());

            connection.write(paperCuter);
            // The session ends only after the cut has been written.
            endPrinterSession(connection);
        }
    }

}
