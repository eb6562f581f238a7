package com.telrolio.app.fragment;
import android.text.TextUtils;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * printReceipt reads the public fields below directly, so they must be populated before it is
 * called.
 */
public class FragmentPayment extends AbstractFragment {
    private GeneralSetting generalSetting;
    private PromotionSpecial promotionSpecial;
    private GiftCardPaymentTransaction giftCardPaymentTransaction;

    private TextView receiptDate;
    private TextView textTaxAndFeeAmount;
    private TextView textExtraChargeTax;
    private TextView textGifCardName;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private OutputStream printerSession;

    /**
     * Dereferenced with no null check on every non-PAXE800 print.
     */
    public SumReceiptInfo summaryReceiptInfo;
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    /**
     * Set only after a final retailer copy is printed; this method never resets it.
     */
    public boolean isRetailerPrinted = false;
    /**
     * More than one entry switches card details to one block per transaction.
     */
    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();

    /**
     * Prints one copy of the bill, with the sections chosen by comparing printerTitle
     * case-insensitively with the copy string resources. isFinal selects the footer and signature
     * parts, and creditCard, when non-null, limits card details to that one transaction.
     */
    private void printReceipt(String posPrinter, boolean isFinal, String printerTitle, DataCapTransactionDTO creditCard, Bill billNeedPrint) {

        // Reinitializes only when the connection is down, before a session is requested.
        if (!PrinterFactory.checkConnection()) {
            PrinterFactory.initialize(getContext());
        }

        // The temporary copy requests the connection named "Temporary"; every other title uses the
        // default one. The session is chosen before the PAXE800 check, so it is replaced even on
        // that path.
        if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.temporary_copy))) {
            printerSession = PrinterFactory.getPrinterConnection("Temporary");
        } else {
            printerSession = PrinterFactory.getPrinterConnection();
        }

        // On PAXE800 stations the whole receipt is handed to PrinterPOSLinkUtil. This return
        // happens before the try, so none of the code below runs, including the final sync reset.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(this, printerTitle, creditCard, posPrinter
                    , isFinal, billNeedPrint);
            return;
        }
        try {
            // Read once per call for the section flags. Later lines read settings from the
            // database again.
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            // Decides whether the retailer copy prints at all. A bill with a credit card amount of
            // exactly 0.00 needs getRetailerNonCard(); one above 0.00 needs getRetailerCard(). A
            // negative credit card amount matches neither test, so that copy still prints.
            if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                    && generalSetting.getRetailerNonCard() == false && summaryReceiptInfo.getCreditCard() == 0.00) {
                return;
            } else if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))
                    && generalSetting.getRetailerCard() == false && summaryReceiptInfo.getCreditCard() > 0.00) {
                return;
            }

            // Connection is checked again after the session is obtained. If it is down, only a
            // message is shown.
            if (PrinterFactory.checkConnection()) {
                printerSession.write(PrinterUtils.initialize);

                // begin print header
                printerSession.write(PrinterUtils.center);
                // The same title rule gates the header here, the body at the next block and the
                // summary further down. Customer copies follow their own customer flag. Retailer
                // copies use the non-card flag when the credit card amount is 0.00 and the card
                // flag when it is above 0.00. Every other title always gets the section.
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerHeader() == true)
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerHeader() == true && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardHeader() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))) {
                    PrinterUtils.printHeaderReceipt(printerSession, generalSetting);
                    PrinterUtils.printDoubleDash(printerSession);
                }
                // The receipt number and date line always prints, whatever the header flags. The
                // date is taken from the displayed text.
                printerSession.write(PrinterUtils.toLine(String.format("#%s", FormatUtils.formatBillNo(summaryReceiptInfo.getReceiptNo())), this.receiptDate.getText().toString()));
                PrinterUtils.printDoubleDash(printerSession);
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerBody() == true && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardBody() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerBody() == true)) {

                    // begin body receipt
                    int i = 0;
                    for (CustomerReceiptInfo customerReceiptInfo : customerReceiptInfos) {
                        // Separators go between customers, not before the first.
                        if (i++ > 0) {
                            PrinterUtils.printSingleDash(printerSession);
                        }

                        String strTech = generateTechServices(customerReceiptInfo);

                        if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false) {
                            PromotionSpecial promotionSpecial = mDatabase.getPromotionModel().getPromotionSpecial();

                            // The balance prints only when all of these hold: reward points are on
                            // and set to display, the customer id is above 20, the phone is
                            // present and does not contain "XXX" in any case, and a bill was
                            // passed in. Otherwise the name line falls through to the plain
                            // layouts.
                            if (promotionSpecial != null && promotionSpecial.getRewardPoint() == true && promotionSpecial.getDisplayRewardPoint()
                                    && customerReceiptInfo.getCustomer().getId() != null && customerReceiptInfo.getCustomer().getId() > 20L
                                    && customerReceiptInfo.getCustomer().getPhone() != null && customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX") == false
                                    && billNeedPrint != null) {
                                // The balance is points earned this bill rounded up, plus check-in
                                // points, plus the lifetime total, minus lifetime redeemed.
                                // Example: 12.3 earned, 1 check-in, 200 total, 50 redeemed gives
                                // 13 + 1 + 200 - 50 = 164.
                                int rewardPoint = (int) Math.ceil(customerReceiptInfo.getPointEarned()) + customerReceiptInfo.getCheckinPoint() + customerReceiptInfo.getCustomer().getTotalPointEarnedAll() - customerReceiptInfo.getCustomer().getTotalPointRedeemed();
                                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechOnCustomer()) {
                                    printerSession.write(PrinterUtils.toLine(customerReceiptInfo.getCustomer().getFirstName().toUpperCase() + String.format(" Pts Bal:%s", rewardPoint), strTech));
                                } else {
                                    PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), String.format("Pts Bal: %s", rewardPoint));
                                }
                            } else if (mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechOnCustomer()) {
                                PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), strTech);
                            } else {
                                PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), "");
                            }

                        } else {
                            PrinterUtils.printBoldLeft(printerSession, customerReceiptInfo.getCustomer().getFirstName(), strTech);
                        }

                        PrinterUtils.printHalfDash(printerSession);

                        int itemIndex = 0;
                        for (Service service : customerReceiptInfo.getServices()) {
                            itemIndex++;
                            // Discounts at or below 0.0001 count as none. Discounted names are cut
                            // to 22 characters to leave room for the bracketed amount; the others
                            // get 30.
                            if (service.getDiscount() > 0.0001) {
                                printerSession.write(PrinterUtils.toLine(itemIndex + ". "
                                        + FormatUtils.cutLineWithMaxLength(service.getName(), 22) + String.format(" [-$%s]"
                                        , new Object[]{FormatUtils.df2max.format(service.getDiscount()), FormatUtils.df2max.format(service.getSalePrice())})
                                        , FormatUtils.df2.format(service.getSalePrice())));
                            } else {
                                printerSession.write(PrinterUtils.toLine(itemIndex + ". "
                                        + FormatUtils.cutLineWithMaxLength(service.getName(), 30), FormatUtils.df2.format(service.getSalePrice())));

                            }
                        }
                        PrinterUtils.printLeftRightDash(printerSession);
                        PrinterUtils.printBoldLine(printerSession, "SubTotal", FormatUtils.df2.format(customerReceiptInfo.getSubTotal()));
                        // A zero combined promotion and discount prints "0.00" without the
                        // percent.
                        if (customerReceiptInfo.getPromotion() + customerReceiptInfo.getDiscount() == 0) {
                            printerSession.write(PrinterUtils.toLine("  Promo/Disc", "0.00"));
                        } else {
                            printerSession.write(PrinterUtils.toLine("  Promo/Disc " + customerReceiptInfo.getPercent(), "-" + FormatUtils.df2.format(customerReceiptInfo.getPromotion() + customerReceiptInfo.getDiscount())));
                        }
                        PrinterUtils.printBoldLine(printerSession, "Total", FormatUtils.df2.format(customerReceiptInfo.getTotal()));

                    }
                    PrinterUtils.printDoubleDash(printerSession);
                }
                // end body receipt
                // begin summary receipt
                if ((printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == false || ((generalSetting.getRetailerSubtotal() && this.summaryReceiptInfo.getCreditCard().doubleValue() == 0.00) || (generalSetting.getRetailerCardSubtotal() == true && this.summaryReceiptInfo.getCreditCard() > 0.00)))
                        && (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) == false || generalSetting.getCustomerSubtotal() == true)) {
                    PrinterUtils.printBoldLine(printerSession, "Grand Total", FormatUtils.df2.format(summaryReceiptInfo.getGrandTotal()));
                    // The minus sign is added only for a positive discount.
                    printerSession.write(PrinterUtils.toLine("  Discount", (summaryReceiptInfo.getDiscount().doubleValue() > 0.00 ? "-" : "") + FormatUtils.df2.format(summaryReceiptInfo.getDiscount())));
                    if (summaryReceiptInfo.getExtraCharge() > 0.00) {
                        printerSession.write(PrinterUtils.toLine("  Product Sales", FormatUtils.df2.format(summaryReceiptInfo.getExtraCharge())));
                        for (ExtraChargeDetail extraChargeDetail : this.extraChargeDetails) {
                            printerSession.write(PrinterUtils.toLine(
                                    "    " + extraChargeDetail.getName()
                                    , "(" + FormatUtils.df2.format(extraChargeDetail.getPrice()) + ")"
                            ));
                        }
                    }
                    if (summaryReceiptInfo.getGiftcardSales() > 0.00) {
                        printerSession.write(PrinterUtils.toLine("  GiftCard Sales", FormatUtils.df2.format(summaryReceiptInfo.getGiftcardSales())));
                        // Assumes giftCardPaymentTransaction is set whenever gift card sales are
                        // positive. Example: refill 50, discount 5, bonus 10, remaining 20 prints
                        // "(45.00)" and "[$ 60.00/80.00]". Printers narrower than 33 columns split
                        // this across two lines.
                        for (GiftCard giftCard : this.giftCardPaymentTransaction.getListRecipients()) {
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(PrinterUtils.toLine(
                                        "    " + FormatUtils.formatCode(giftCard.getCode())
                                        , "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"
                                ));
                                printerSession.write(PrinterUtils.toLine(
                                        "     [$ " + FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())
                                        + "/" + FormatUtils.df2.format(
                                                giftCard.getRemainingAmount() + giftCard.getRefill() + giftCard.getBonus()
                                        )
                                                + "]"
                                        , ""

                                ));
                            } else {
                                printerSession.write(PrinterUtils.toLine(
                                        "    " + FormatUtils.formatCode(giftCard.getCode())
                                                + " [$ " + FormatUtils.df2.format(giftCard.getRefill() + giftCard.getBonus())
                                                + "/" + FormatUtils.df2.format(
                                                giftCard.getRemainingAmount() + giftCard.getRefill() + giftCard.getBonus()
                                        )
                                                + "]"
                                        , "(" + FormatUtils.df2.format(giftCard.getRefill() - giftCard.getDiscount()) + ")"
                                ));
                            }
                        }
                    }
                    if (summaryReceiptInfo.getServiceFee() > 0) {
                        // The fee amount is read from the on-screen text, not from
                        // summaryReceiptInfo, so that view must be filled before printing. The
                        // same holds for the extra charge tax line.
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), textTaxAndFeeAmount.getText().toString()));
                    }
                    if (summaryReceiptInfo.getExtraChargeTax() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + String.format(GeneralSetting.EXTRA_CHARGE_TAX, new Object[]{FormatUtils.df2max.format(summaryReceiptInfo.getExtraChargeTaxRate())}), textExtraChargeTax.getText().toString()));
                    }
                    if (summaryReceiptInfo.getCardPaymentFee() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(),
                                FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee())));
                    }
                    if (summaryReceiptInfo.getConvenientFee() > 0) {
                        printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(),
                                FormatUtils.df2.format(summaryReceiptInfo.getConvenientFee())));
                    }
                    // Both branches print only when getCd() is positive. With waiveCd set, the
                    // base is the smallest of card payment, total due, and balance due plus card
                    // payment. That base times getCdRate()/100, rounded to cents, is printed once
                    // under getFeeName() and again negated under getCdName(), so the two lines
                    // cancel. Example: card payment 50, total due 80, balance due 30 gives min(50,
                    // 80, 80) = 50; at rate 3 both lines show 1.50, one as -1.50. Without waiveCd,
                    // getCd() is printed as is.
                    if (summaryReceiptInfo.getCd() > 0) {
                        if (summaryReceiptInfo.waiveCd) {
                            double CD = Math.min(Math.min(summaryReceiptInfo.getCardPayment(), summaryReceiptInfo.getTotalDue()), summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getCardPayment());
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                                    "-" + FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                        } else {
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(summaryReceiptInfo.getCd())));
                        }
                    } else {
                        // Reached when getCd() is not positive, the setting is enabled and cash is
                        // positive. Uses the same two-line cancelling pair as above, but the base
                        // is non-card payments instead of card payment. Example: non-card 40,
                        // total due 100, balance due 60 gives min(40, 100, 100) = 40; at rate 4
                        // both lines show 1.60.
                        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCash() > 0) {
                            double CD = Math.min(Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue()), summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments());
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                    FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                            printerSession.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                                    "-" + FormatUtils.df2.format(FormatUtils.round(CD * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2))));
                        }
                    }
                    PrinterUtils.printLeftRightDash(printerSession);
                }
                // end summary receipt
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                    // Each setFontSize(0, 1) is followed by setFontSize(0, 0) before normal lines
                    // resume; keep them paired.
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    PrinterUtils.printBoldLine(printerSession, "AMOUNT DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }
                // begin credit card receipt
                if (existedDataCap() && getContext().getString(R.string.retailer_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        DataCapTransactionDTO adjustment = getSaleOrAdjustFromForMulticards();

                        // A transaction whose process data contains "VOIDSALE" only changes the
                        // TIP label to say it cannot be adjusted. The amounts are unaffected.
                        boolean isVoid = adjustment != null && adjustment.getProcessData() != null
                                && adjustment.getProcessData().contains("VOIDSALE");

                        String tip = "  TIP";
                        if (isVoid) {
                            tip += " (CANNOT ADJUST)";
                        }
                        // With adjust-tip on, a zero tip prints as a blank with a write-in rule
                        // below it, and TOTAL DUE is blank too. With it off, the rule appears only
                        // when zero tips are hidden and the tip is 0.00. Otherwise the tip is
                        // printed, even as 0.00.
                        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                            printerSession.write(PrinterUtils.toLine(tip, summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                            printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                        } else {
                            printerSession.write(PrinterUtils.toLine(tip, generalSetting.getDisplay0Tip() == false && summaryReceiptInfo.getTip() == 0.00 ? "" : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                            if (generalSetting.getDisplay0Tip() == false && summaryReceiptInfo.getTip() == 0.00) {
                                printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                            }

                        }
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    } else {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    }
                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));

                } else if (getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));

                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        printerSession.write(PrinterUtils.toLine("  TIP", ""));
                        printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                    }
                    PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", "");
                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", "");
                    printerSession.write(PrinterUtils.setFontSize(0, 0));

                } else {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                        printerSession.write(PrinterUtils.toLine("  TIP", summaryReceiptInfo.getTip() == 0.00 ? "" : FormatUtils.df2.format(summaryReceiptInfo.getTip())));
                        if (summaryReceiptInfo.getTip() == 0.00) {
                            printerSession.write(PrinterUtils.toLine("  ", "----------------"));
                        }
                    }
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", summaryReceiptInfo.getTip() == 0.00 ? " " : FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    } else {
                        PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", FormatUtils.df2.format(summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()));
                    }

                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "PAYMENT", FormatUtils.df2.format(summaryReceiptInfo.getTotalPaymentUI()));
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }
                //end total due

                double cash = summaryReceiptInfo.getCash();
                // Payment lines are skipped only when exactly zero, so negative amounts still
                // print.
                if (cash != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Cash", FormatUtils.df2.format(summaryReceiptInfo.getCash())));
                }

                double giftCard = summaryReceiptInfo.getGiftCard();
                if (giftCard != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textGifCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getGiftCard())));
                }

                // use gc
                if (payments != null) {
                    for (Payment payment : payments) {
                        // Gift card uses print the gift code with getCheckingNumber() after "$ "
                        // in brackets.
                        if (payment.getType() == PaymentType.USEGIFTCARD) {
                            printerSession.write(PrinterUtils.toLine(
                                    String.format("    %s [%s]", new Object[]{FormatUtils.formatCode(payment.getGiftCode()),
                                            "$ " + payment.getCheckingNumber()})
                                    , "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
                        }
                    }
                }

                if (summaryReceiptInfo.getCreditCard() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textCreditCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getCreditCard())));
                }
                if (multiTransactions != null) {
                    for (DataCapTransactionDTO dataCapTransactionDTO : multiTransactions) {
                        // CardType.valueOf throws IllegalArgumentException when the stored card
                        // type is not an enum constant name. The outer catch then ends the print
                        // at this point, with no cut and no trailer. The same holds for every
                        // CardType/AcctType lookup below.
                        String cardTypeLabel = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();

                        // Transactions without data-cap details are skipped unless they are the
                        // creditCard passed in, matched by sequence number ignoring case. With a
                        // null creditCard, only data-cap transactions are listed.
                        if (!dataCapTransactionDTO.existedDataCap() && (creditCard == null
                                || !dataCapTransactionDTO.getSequenceNo().equalsIgnoreCase(creditCard.getSequenceNo()))) {
                            continue;
                        }

                        PrinterUtils.printBoldMiddle(printerSession,

                                String.format("    %s | %s  ", new Object[]{cardTypeLabel,
                                        dataCapTransactionDTO.getAcctNo()})
                                , dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""
                                , "(" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize()) + ")"
                        );
                    }
                }

                double debitCard = summaryReceiptInfo.getDebitCard();
                if (debitCard != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textDebitCardName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getDebitCard())));
                }

                double check = summaryReceiptInfo.getCheck();
                if (check != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  " + textCheckName.getText().toString(), FormatUtils.df2.format(summaryReceiptInfo.getCheck())));
                }

                if (summaryReceiptInfo.getRedeemedAmt() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Rewards", FormatUtils.df2.format(summaryReceiptInfo.getRedeemedAmt())));
                }
                // other
                if (summaryReceiptInfo.getOtherPayment() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("  Other", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment())));
                }
                if (summaryReceiptInfo.getOtherPayment1() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment1()))));
                }
                if (summaryReceiptInfo.getOtherPayment2() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment2()))));
                }
                if (summaryReceiptInfo.getOtherPayment3() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment3()))));
                }
                if (summaryReceiptInfo.getOtherPayment4() != 0.00) {
                    printerSession.write(PrinterUtils.toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment4()))));
                }
                if (summaryReceiptInfo.getOtherPayment5() != 0.00)
                    printerSession.write(PrinterUtils.toLine("    Others", String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getOtherPayment5()))));
                // cashrebate
                if (summaryReceiptInfo.getCashRebate() != 0.00)
                    printerSession.write(PrinterUtils.toLine("  " + generalSetting.getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(summaryReceiptInfo.getCashRebate()))));
                // Cash back prints as a negative amount.
                if (summaryReceiptInfo.getCashBack() > 0.00) {
                    printerSession.write(PrinterUtils.toLine("    Cash Back", FormatUtils.df2.format(summaryReceiptInfo.getCashBack() * -1d)));
                }

                printerSession.write("\n".getBytes());
                // Change
                if (!getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {
                    printerSession.write(PrinterUtils.setFontSize(0, 1));
                    // Change is compared in whole cents and printed negated. Example: 5.25 prints
                    // "-5.25", while 0.004 rounds to 0 and prints "0.00".
                    PrinterUtils.printBoldLine(printerSession, "CHANGE", Math.round(summaryReceiptInfo.getChange() * 100d) > 0l ? FormatUtils.df2.format(summaryReceiptInfo.getChange() * -1d) : "0.00");
                    printerSession.write(PrinterUtils.setFontSize(0, 0));
                }

                PrinterUtils.printDoubleDash(printerSession);

                // Card detail blocks are chosen in this order. A passed creditCard prints just
                // that card. Otherwise more than one entry in multiTransactions prints one block
                // per qualifying transaction. Otherwise a single block prints when data-cap
                // details exist or posPrinter is non-empty. Null fields print as empty strings.
                if (creditCard != null) {
                    String merchantID = creditCard.getMerchantID() == null ? "" : creditCard.getMerchantID();
                    String terminalID = creditCard.getTerminalID() == null ? "" : creditCard.getTerminalID();
                    String refNo = creditCard.getRefNo() == null ? "" : creditCard.getRefNo();
                    String authCode = creditCard.getAuthCode() == null ? "" : creditCard.getAuthCode();
                    String acctNo = creditCard.getAcctNo() == null ? "" : creditCard.getAcctNo();
                    String date = creditCard.getDate() == null ? "" : creditCard.getDate();
                    String time = creditCard.getTime() == null ? "" : creditCard.getTime();
                    String cardType = StringUtils.isEmptyString(creditCard.getCardType()) == true ? "" : CardType.valueOf(creditCard.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(creditCard.getAcctType()) == true ? "" : AcctType.valueOf(creditCard.getAcctType()).getDescription();
                    String amount = creditCard.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(creditCard.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                    // With an apiAdapter, date and time get their own line. Without one, the date
                    // goes on the right of the card line with every "/" and every capital "M"
                    // removed, and the time is not printed.
                    if (PrinterFactory.apiAdapter != null) {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                        printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                    } else {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                    }

                    PrinterUtils.printSeparator(printerSession, '*');
                } else if (multiTransactions != null && multiTransactions.size() > 1) {

                    // On a final retailer copy with credit, the payment terms print once above all
                    // the blocks. Printers narrower than 33 columns get payment_term_2.
                    if (existedCredit() == true && isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (PrinterUtils.MAXLENGTH < 33) {
                            printerSession.write(getContext().getString(R.string.payment_term_2).getBytes());
                        } else {
                            printerSession.write(getContext().getString(R.string.payment_term).getBytes());
                        }
                        printerSession.write("\n".getBytes());
                    }

                    for (DataCapTransactionDTO dataCapTransactionDTO : multiTransactions) {
                        // A non-empty posPrinter prints every transaction's block, including ones
                        // without data-cap details.
                        if (dataCapTransactionDTO.existedDataCap() || posPrinter.isEmpty() == false) {
                            if (isFinal == true && printerTitle.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransactionDTO.isPinDebit()) {
                                printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                            }
                            if (isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                                if (dataCapTransactionDTO.isPinDebit()) {
                                    printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                                } else {
                                    // Without a stored signature image, three feeds and a
                                    // signature rule are printed for signing by hand. PIN-debit
                                    // transactions get "PIN VERIFIED" instead of either.
                                    if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
                                        printerSession.write("\n".getBytes());
                                        printerSession.write("\n".getBytes());
                                        printerSession.write("x______________________________\n".getBytes());
                                    } else {
                                        PrinterUtils.printImage(printerSession, dataCapTransactionDTO.getLocalPathSign());
                                    }
                                    if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                                        printerSession.write(dataCapTransactionDTO.getNameOnCard().getBytes());
                                        printerSession.write("\n".getBytes());
                                    }
                                }
                                PrinterUtils.printSingleDash(printerSession);
                            }

                            String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                            String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                            String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                            String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                            String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                            String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                            String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                            String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                            String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) == true ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                            String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());

                            printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                            printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                            if (PrinterFactory.apiAdapter != null) {
                                printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                                printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                            } else {
                                printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                            }
                            PrinterUtils.printSeparator(printerSession, '*');
                        }
                    }

                } else if (existedDataCap() || posPrinter.length() > 0) {
                    // This path dereferences the returned transaction without a null check.
                    // getSaleOrAdjustFromForMulticards() must return a transaction whenever
                    // existedDataCap() is true or posPrinter is non-empty.
                    DataCapTransactionDTO dataCapTransactionDTO = getSaleOrAdjustFromForMulticards();
                    if (isFinal == true && printerTitle.equalsIgnoreCase("CUSTOMER COPY") && dataCapTransactionDTO.isPinDebit()) {
                        printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                    }
                    if (isFinal == true && printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                        if (dataCapTransactionDTO.isPinDebit()) {
                            printerSession.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                        } else {
                            if (PrinterUtils.MAXLENGTH < 33) {
                                printerSession.write(getContext().getString(R.string.payment_term_2).getBytes());
                            } else {
                                printerSession.write(getContext().getString(R.string.payment_term).getBytes());
                            }
                            printerSession.write("\n".getBytes());
                            if (TextUtils.isEmpty(dataCapTransactionDTO.getLocalPathSign())) {
                                printerSession.write("\n".getBytes());
                                printerSession.write("\n".getBytes());
                                printerSession.write("x______________________________\n".getBytes());
                            } else {
                                PrinterUtils.printImage(printerSession, dataCapTransactionDTO.getLocalPathSign());
                            }
                            if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                                printerSession.write(dataCapTransactionDTO.getNameOnCard().getBytes());
                                printerSession.write("\n".getBytes());
                            }
                        }
                        PrinterUtils.printSingleDash(printerSession);
                    }
                    String merchantID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                    String terminalID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                    String refNo = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                    String authCode = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                    String acctNo = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                    String date = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                    String time = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                    String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) == true ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) == true ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                    String amount = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());

                    printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                    printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                    if (PrinterFactory.apiAdapter != null) {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, ""));
                        printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                    } else {
                        printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                    }

                    PrinterUtils.printSingleDash(printerSession);
                }
                // The message's "[#fee_rate]" placeholder is replaced by getCd() formatted with
                // dfCurrency. It prints only when the amount is not waived, the setting is enabled
                // and getCd() is positive.
                boolean checkCdFee = summaryReceiptInfo.waiveCd == false && mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && summaryReceiptInfo.getCd() > 0.00 ? true : false;
                if (checkCdFee == true) {
                    String fee = "[" + mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(summaryReceiptInfo.getCd())) + "]";
                    printerSession.write(fee.getBytes());
                    printerSession.write("\n".getBytes());
                }
                // end credit card receipt
                if (isFinal) {
                    // begin footer receipt
                    if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.retailer_copy)) == true) {
                        isRetailerPrinted = true;
                    } else {
                        PrinterUtils.printFooterReceipt(printerSession, mDatabase.getGeneralSettingModel().getGeneralSetting());
                    }

                    // survey QR code on the customer copy
                    if (printerTitle.equalsIgnoreCase(getContext().getString(R.string.customer_copy)) && ConfigUtil.NETWORK_STATUS_ONLINE
                            && billNeedPrint != null && mDatabase.getGeneralSettingModel().getSurveySetting() != null
                            && mDatabase.getGeneralSettingModel().getSurveySetting().getEnableSurvey() == true
                            && mDatabase.getGeneralSettingModel().getSurveySetting().getEnableQRCode() == true) {
                        // The survey code uses the first customer bill's customer id, or 1 when
                        // the bill has none.
                        Long customerId = billNeedPrint.getCustomerBills() != null && billNeedPrint.getCustomerBills().size() > 0 ?
                                billNeedPrint.getCustomerBills().get(0).getCustomer().getId() : Long.valueOf(1L);
                        String url = mDatabase.getStation().getUriWeb() + "survey?c=" + NumberUtil
                                .encodeSurveyCode(mDatabase.getStation().getPosId(), customerId, billNeedPrint.getBillNo());
                        PrinterUtils.print_qr_code(this.printerSession, url);
                    }
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(printerTitle.getBytes());
                    // end footer receipt
                } else if (getContext().getString(R.string.temporary_copy).equalsIgnoreCase(printerTitle)) {

                    // Tip suggestions for the temporary copy come from a "|"-separated list that
                    // needs at least four entries, or indexing throws and the outer catch ends the
                    // print. Entries 0 and 1 share one line and entries 2 and 3 the next. Example:
                    // "15|18|20|25" with grand total 80 prints "12.00 (15%)" next to "14.40
                    // (18%)".
                    CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
                    if (custDisplaySetting.getDisplayTipByPercent()) {
                        String[] percentValueGroups = custDisplaySetting.getPercentValueGroup().split("[|]");
                        String[] percentLines = new String[4];
                        if (!TextUtils.isEmpty(percentValueGroups[0]) && TextUtils.isDigitsOnly(percentValueGroups[0])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[0]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[0] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (!TextUtils.isEmpty(percentValueGroups[1]) && TextUtils.isDigitsOnly(percentValueGroups[1])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[1]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[1] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentLines.length > 0) {
                            printerSession.write(PrinterUtils.toLine("    " + percentLines[0],
                                    percentLines.length > 1 ? percentLines[1] : ""));
                        }

                        if (!TextUtils.isEmpty(percentValueGroups[2]) && TextUtils.isDigitsOnly(percentValueGroups[2])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[2]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[2] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (!TextUtils.isEmpty(percentValueGroups[3]) && TextUtils.isDigitsOnly(percentValueGroups[3])) {
                            Integer percentValue = NumberUtil.parseInt(percentValueGroups[3]);
                            Double percentAmount = 0.00;
                            if (summaryReceiptInfo.getGrandTotal() != null) {
                                percentAmount = percentValue * summaryReceiptInfo.getGrandTotal() / 100;
                            }
                            percentLines[3] = String.format("%s (%s%%)"
                                    , FormatUtils.df2.format(percentAmount)
                                    , FormatUtils.df0.format(percentValue));
                        }
                        if (percentLines.length > 2) {
                            printerSession.write(PrinterUtils.toLine("    " + percentLines[2],
                                    percentLines.length > 3 ? percentLines[3] : ""));
                        }
                    }
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(getContext().getString(R.string.temporary_copy).getBytes());
                } else {
                    printerSession.write("\n".getBytes());
                    printerSession.write("\n".getBytes());
                    printerSession.write(getContext().getString(R.string.unofficial_copy).getBytes());
                }

                // Six feeds are written before the cut command.
                for (int i = 0; i < 6; i++) {
                    printerSession.write("\n".getBytes());
                }

                printerSession.write(PrinterUtils.paperCuter);

                PrinterUtils.endPrinterSession(printerSession);

                // With an apiAdapter, the calling thread waits three seconds after the session
                // ends, and sync stays set until the wait is over.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }

                sync.set(false);

            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
        } catch (Exception e) {
            // Any exception ends the print where it happens. Bytes already written stay sent, and
            // nothing is reported beyond the stack trace.
            e.printStackTrace();
        }
        // Runs after success, failure and the not-connected path alike. It is not reached by the
        // PAXE800 return above the try.
        sync.set(false);
    }

}
