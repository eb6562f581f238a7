package com.telrolio.app.printer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.Service;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.BitmapUtil;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;

public class PrinterPOSLinkUtil {
    /**
     * Returns a copy of the bitmap widened by left pixels, with a white strip on the left and the
     * image drawn after it, e.g. 300x100 with left 200 gives 500x100 with the image at x 200 to
     * 500. The input bitmap is recycled, so the caller must not use it afterwards. A width plus
     * left of zero or less makes Bitmap.createBitmap throw.
     */
    public static Bitmap addPaddingLeftForBitmap(final Bitmap bitmap, final int left) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int newWidth = width + left;

        Bitmap result = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        // Fill first so the added strip prints white and not transparent.
        canvas.drawColor(Color.WHITE);

        Rect srcRect = new Rect(0 ,0, width, height);
        Rect dstRect = new Rect(left,0, width+left, height);

        canvas.drawBitmap(bitmap,srcRect,dstRect,null);

        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return  result;
    }

    /*
     *
     * Print to device
     *
     */
    public static void printReceipt(final FragmentPayment fragmentPayment, final String receiptType, final DataCapTransactionDTO saleOrAdjust, final String signatureBase64, boolean printFinal, Bill bill) {
        // Two buffers are built because a signature image may have to print between them:
        // formatter holds everything down to the payment block, and formatter2 holds the card
        // details, the name on card, the fee note and the footer that follow the signature.
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        POSLinkPrinter.PrintDataFormatter formatter2 = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // A retailer copy is skipped entirely, with nothing printed and sync left unchanged, when
        // its setting for this kind of sale is off. Non-card means a card total of exactly zero,
        // card means above zero.
        if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
            if (!generalSetting.getRetailerNonCard() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0) {
                return;
            }
        }
        if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
            if (!generalSetting.getRetailerCard() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0) {
                return;
            }
        }

        // Each section uses the same two-level gate. A retailer copy shows the section only if the
        // matching non-card or card flag is set. A customer copy shows it only if the customer
        // flag is set. Any other receipt type always shows it. A negative card total matches
        // neither retailer flag, so the section is left out of a retailer copy.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerHeader() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardHeader() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy)) || generalSetting.getCustomerHeader()) {
                printHeaderReceipt(formatter, generalSetting);
                printDoubleDash(formatter);
            }
        }
        // The time printed is the moment of printing, not the time of the bill.
        formatter.addLeftAlign().addContent(String.format("#%s", FormatUtils.formatBillNo(fragmentPayment.summaryReceiptInfo.getReceiptNo())));
        formatter.addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd | hh:mm a"));
        formatter.addLineSeparator();
        printDoubleDash(formatter);
        // Same gate as the header, using the body flags.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerBody() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardBody() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy))
                    || generalSetting.getCustomerBody()) {
                int i2 = 0;
                for (CustomerReceiptInfo customerReceiptInfo : fragmentPayment.customerReceiptInfos) {
                    // A dash separator goes between customers, never before the first one.
                    if (i2 > 0) {
                        printSingleDash(formatter);
                        formatter.addLineSeparator();
                    }
                    i2++;
                    String generateTechServices = AbstractFragment.generateTechServices(customerReceiptInfo);
                    if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                        formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName());
                        formatter.addRightAlign().addContent(generateTechServices);
                        formatter.addLineSeparator();
                    } else {
                        PromotionSpecial promotionSpecial = LocalDatabase.getInstance().getPromotionModel().getPromotionSpecial();
                        // The points balance is shown only when reward points and their display
                        // are both enabled and the customer id is above 20. The phone must also be
                        // present and must not contain "XXX" in any case. Otherwise only the name,
                        // and the techs if configured, are printed.
                        if (promotionSpecial == null || !promotionSpecial.getRewardPoint() || !promotionSpecial.getDisplayRewardPoint()
                                || customerReceiptInfo.getCustomer().getId() == null || customerReceiptInfo.getCustomer().getId() <= 20
                                || customerReceiptInfo.getCustomer().getPhone() == null
                                || customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                            formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName());
                            formatter.addRightAlign().addContent(
                                    generalSetting.getDisplayTechOnCustomer() ? generateTechServices : "");
                            formatter.addLineSeparator();
                        } else {
                            // Balance = this visit's earned points rounded up, plus check-in
                            // points, plus lifetime earned, minus redeemed. E.g. earned 4.2
                            // becomes 5, plus 1 check-in, plus 100, minus 30, giving 76.
                            int value = (int) Math.ceil((double) customerReceiptInfo.getPointEarned()) + customerReceiptInfo.getCheckinPoint()
                                    + customerReceiptInfo.getCustomer().getTotalPointEarnedAll()
                                    - customerReceiptInfo.getCustomer().getTotalPointRedeemed();
                            if (generalSetting.getDisplayTechOnCustomer()) {
                                formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName() + String.format(" Pts Bal:%s", value));
                                formatter.addRightAlign().addContent(generateTechServices);
                            } else {
                                formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName());
                                formatter.addRightAlign().addContent(String.format("Pts Bal: %s", value));
                            }
                            formatter.addLineSeparator();
                        }
                    }
                    printHalfDash(formatter);
                    int i5 = 0;
                    for (Service service : customerReceiptInfo.getServices()) {
                        i5++;
                        // Discounts of 0.0001 or less count as none, so floating-point leftovers
                        // print no tag. Names are cut to 15 characters when the discount tag
                        // follows and to 25 otherwise, so the line fits.
                        if (service.getDiscount() > 0.0001d) {
                            formatter.addLeftAlign().addContent(
                                    i5 + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 15)
                                            + String.format(" [-$%s]", FormatUtils.df2max.format(service.getDiscount()), FormatUtils.df2max.format(service.getSalePrice())));
                            formatter.addRightAlign().addContent(FormatUtils.df2.format(service.getSalePrice()));
                            formatter.addLineSeparator();
                        } else {
                            formatter.addLeftAlign().addContent(i5 + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 25));
                            formatter.addRightAlign().addContent(FormatUtils.df2.format(service.getSalePrice()));
                            formatter.addLineSeparator();
                        }
                    }
                    printLeftRightDash(formatter);
                    formatter.addLeftAlign().addContent("SubTotal");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(customerReceiptInfo.getSubTotal()));
                    formatter.addLineSeparator();
                    // Promotion and discount print as one combined negative line. If their sum is
                    // zero, including values that cancel each other, the line is left out.
                    if (customerReceiptInfo.getPromotion().doubleValue() + customerReceiptInfo.getDiscount().doubleValue() != 0.0d) {
                        formatter.addLeftAlign().addContent("  Promo/Disc " + customerReceiptInfo.getPercent());
                        formatter.addRightAlign().addContent(
                                "-" + FormatUtils.df2.format(customerReceiptInfo.getPromotion().doubleValue() + customerReceiptInfo.getDiscount().doubleValue()));
                        formatter.addLineSeparator();
                    }
                    formatter.addLeftAlign().addContent("Total");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(customerReceiptInfo.getTotal()));
                    formatter.addLineSeparator();
                }
                printDoubleDash(formatter);
            }
        }
        // Same gate as the header, using the subtotal flags.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerSubtotal() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardSubtotal() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy))
                    || generalSetting.getCustomerSubtotal()) {
                formatter.addLeftAlign().addContent("Grand Total");
                formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getGrandTotal()));
                formatter.addLineSeparator();
                if (fragmentPayment.summaryReceiptInfo.getDiscount() > 0.0d) {
                    formatter.addLeftAlign().addContent("  Discount");
                    formatter.addRightAlign().addContent((fragmentPayment.summaryReceiptInfo.getDiscount().doubleValue() > 0.0d ? "-" : "")
                            + FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getDiscount()));
                    formatter.addLineSeparator();
                }
                if (fragmentPayment.summaryReceiptInfo.getExtraCharge() > 0.0d) {
                    formatter.addLeftAlign().addContent("  Product Sales");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getExtraCharge()));
                    formatter.addLineSeparator();
                    for (ExtraChargeDetail extraChargeDetail : fragmentPayment.extraChargeDetails) {
                        formatter.addLeftAlign().addContent("    " + extraChargeDetail.getName());
                        formatter.addRightAlign().addContent("(" + FormatUtils.df2.format(extraChargeDetail.getPrice()) + ")");
                        formatter.addLineSeparator();
                    }
                }
                if (fragmentPayment.summaryReceiptInfo.getGiftcardSales() > 0.0d) {
                    formatter.addLeftAlign().addContent("  GiftCard Sales");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getGiftcardSales()));
                    formatter.addLineSeparator();
                }
                if (fragmentPayment.summaryReceiptInfo.getServiceFee() > 0.0d) {
                    formatter.addLeftAlign().addContent(
                            "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFeeName());
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getServiceFee()));
                    formatter.addLineSeparator();
                }
                if (fragmentPayment.summaryReceiptInfo.getExtraChargeTax() > 0.0d) {
                    formatter.addLeftAlign().addContent("  Product Sales tax");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getExtraChargeTax()));
                    formatter.addLineSeparator();
                }
                if (fragmentPayment.summaryReceiptInfo.getCardPaymentFee() > 0.0d) {
                    formatter.addLeftAlign().addContent(
                            "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCardPaymentFee()));
                    formatter.addLineSeparator();
                }
                if (fragmentPayment.summaryReceiptInfo.getConvenientFee() > 0.0d) {
                    printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getConvenientFee()));
                }
                // When a stored CD amount exists and is waived, the fee is recomputed from card
                // payment and printed together with an equal negative line under the CD name. The
                // two lines cancel on the receipt. When it is not waived, the stored amount is
                // printed as a plain fee.
                if (fragmentPayment.summaryReceiptInfo.getCd() > 0.0d) {
                    if (fragmentPayment.summaryReceiptInfo.waiveCd) {
                        // Base = min(card payment, total due, balance due + card payment). E.g.
                        // card 50, due 80, balance 10 gives min(50, 80, 60) = 50, and at rate 3
                        // the fee is 1.50 and the CD line is -1.50.
                        double min = Math.min(Math.min(
                                                fragmentPayment.summaryReceiptInfo.getCardPayment().doubleValue(),
                                                fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()),
                                fragmentPayment.summaryReceiptInfo.getBalanceDue()
                                        + fragmentPayment.summaryReceiptInfo.getCardPayment().doubleValue());

                        printLine2(formatter,
                                "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                                FormatUtils.df2.format(
                                        FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * min / 100.0d,
                                                2)));
                        printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" +
                                FormatUtils.df2.format(FormatUtils.round(min * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0d, 2)));

                    } else {

                        printLine2(formatter, "  " +
                                LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCd()));

                    }
                } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                    // E.g. non-card 40, due 100, balance -5 gives min(40, 100, 35) = 35, and at
                    // rate 4 each line shows 1.40.
                    double min = Math.min(Math.min(fragmentPayment.summaryReceiptInfo.getNonCardPayments().doubleValue(),
                            fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()),
                            fragmentPayment.summaryReceiptInfo.getBalanceDue() + fragmentPayment.summaryReceiptInfo.getNonCardPayments().doubleValue());
                    printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                            FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * min / 100.0d, 2)));
                    printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                            "-" + FormatUtils.df2.format(FormatUtils.round(min * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0d, 2)));
                }
                printLeftRightDash(formatter);
            }
        }
        // AMOUNT DUE is the total before tip and appears only when the tip line is enabled.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            formatter.addLeftAlign().addContent("AMOUNT DUE");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue()));
            formatter.addLineSeparator();
        }
        // The first branch covers every copy except a retailer copy of a sale with DataCap data;
        // that case takes the else branch.
        if (!fragmentPayment.existedDataCap() || !fragmentPayment.getContext().getString(R.string.retailer_copy).equalsIgnoreCase(receiptType)) {
            // A temporary copy leaves TIP, TOTAL DUE and PAYMENT blank so they can be written in
            // by hand.
            if (fragmentPayment.getContext().getString(R.string.temporary_copy).equalsIgnoreCase(receiptType)) {
                formatter.addLineSeparator();
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                    formatter.addLeftAlign().addContent("  TIP");
                    formatter.addRightAlign().addContent("");
                    formatter.addLineSeparator();
                    formatter.addLeftAlign().addContent("  ");
                    formatter.addRightAlign().addContent("----------------");
                    formatter.addLineSeparator();
                }
                formatter.addLeftAlign().addContent("TOTAL DUE");
                formatter.addRightAlign().addContent("");
                formatter.addLineSeparator();
                printLeftRightDash(formatter);
                formatter.addLineSeparator();
                formatter.addLeftAlign().addContent("PAYMENT");
                formatter.addRightAlign().addContent("");
                formatter.addLineSeparator();
            } else {
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                    // TIP
                    printLine2(formatter, "  TIP",
                            (fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d) ? "" : FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTip()));
                    // A ruled write-in line is added only when no tip has been recorded yet.
                    if (fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d) {
                        printLine2(formatter, "  ", "----------------");
                    }
                }
                // With tip adjustment enabled, TOTAL DUE stays blank until a tip exists, since the
                // final total is not known yet. Without it, due plus tip is always printed, even
                // when the tip is zero.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                    formatter.addLeftAlign().addContent("TOTAL DUE");
                    formatter.addRightAlign().addContent(
                            fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d ? " " : FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()
                                    + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                    formatter.addLineSeparator();
                } else {
                    formatter.addLeftAlign().addContent("TOTAL DUE");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()
                            + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                    formatter.addLineSeparator();
                }
                printLeftRightDash(formatter);
                formatter.addLineSeparator();
                formatter.addLeftAlign().addContent("PAYMENT    ");
                formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalPaymentUI()));
                formatter.addLineSeparator();
            }
        } else {
            // TIP
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                // On a retailer DataCap copy with tip adjustment, the write-in rule is printed
                // even when a tip is already set.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                    formatter.addLeftAlign().addContent("  TIP");
                    formatter.addRightAlign().addContent(
                            (fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d) ? " " : FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTip()));
                    formatter.addLineSeparator();

                    formatter.addLeftAlign().addContent("  ");
                    formatter.addRightAlign().addContent("----------------");
                    formatter.addLineSeparator();
                } else {
                    formatter.addLeftAlign().addContent("  TIP");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTip()));
                    formatter.addLineSeparator();
                }
            }
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                formatter.addLeftAlign().addContent("TOTAL DUE");
                formatter.addRightAlign().addContent(fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d ? " " : FormatUtils.df2.format(
                        fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue() + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                formatter.addLineSeparator();
            } else {
                formatter.addLeftAlign().addContent("TOTAL DUE");
                formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue() + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                formatter.addLineSeparator();
            }
            printLeftRightDash(formatter);
            formatter.addLineSeparator();

            formatter.addLeftAlign().addContent("PAYMENT");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalPaymentUI()));
            formatter.addLineSeparator();
        }
        // cash
        if (fragmentPayment.summaryReceiptInfo.getCash().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Cash");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCash()));
            formatter.addLineSeparator();
        }
        // giftcard
        if (fragmentPayment.summaryReceiptInfo.getGiftCard().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Giftcard");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getGiftCard()));
            formatter.addLineSeparator();
        }
        // for use gift card
        if (fragmentPayment.payments != null) {
            for (Payment payment : fragmentPayment.payments) {
                // Only gift cards used as payment are listed, each showing its code and the value
                // from getCheckingNumber.
                if (payment.getType() == PaymentType.USEGIFTCARD) {
                    formatter.addLeftAlign().addContent(
                            String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()));
                    formatter.addRightAlign().addContent("(" + FormatUtils.df2.format(payment.getTotal()) + ")");
                    formatter.addLineSeparator();
                }
            }
        }

        // credit card
        if (fragmentPayment.summaryReceiptInfo.getCreditCard().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Card Payment");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCreditCard()));
            formatter.addLineSeparator();
        }

        // multi transactions
        if (fragmentPayment.multiTransactions != null) {
            for (DataCapTransactionDTO transaction : fragmentPayment.multiTransactions) {
                // A non-empty card type must match a CardType constant exactly, or valueOf throws
                // and nothing is printed.
                String cardType = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();
                // Only transactions with DataCap data, or the one being printed as saleOrAdjust
                // (matched by sequence number), are listed under Card Payment.
                if (transaction.existedDataCap() || (saleOrAdjust != null && transaction.getSequenceNo().equalsIgnoreCase(saleOrAdjust.getSequenceNo()))) {
                    formatter.addLeftAlign().addContent(String.format("    %s | %s  %s", cardType, transaction.getAcctNo(),
                            transaction.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""));
                    formatter.addRightAlign().addContent("(" + FormatUtils.df2.format(transaction.getAuthorize()) + ")");
                    formatter.addLineSeparator();
                }

            }
        }

        // debit card
        if (fragmentPayment.summaryReceiptInfo.getDebitCard().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Debit Card");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getDebitCard()));
            formatter.addLineSeparator();
        }
        // check
        if (fragmentPayment.summaryReceiptInfo.getCheck().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Check");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCheck()));
            formatter.addLineSeparator();
        }
        // rewards
        if (fragmentPayment.summaryReceiptInfo.getRedeemedAmt().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Rewards");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getRedeemedAmt()));
            formatter.addLineSeparator();
        }
        // other payment
        if (fragmentPayment.summaryReceiptInfo.getOtherPayment().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  Other");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment()));
            formatter.addLineSeparator();
        }
        // Paired with the Other line above as indented sub-lines in parentheses.
        if (fragmentPayment.summaryReceiptInfo.getOtherPayment1().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("    PayPal");
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment1())));
            formatter.addLineSeparator();
        }
        if (fragmentPayment.summaryReceiptInfo.getOtherPayment2().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("    Venmo");
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment2())));
            formatter.addLineSeparator();
        }
        if (fragmentPayment.summaryReceiptInfo.getOtherPayment3().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("    Zelle");
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment3())));
            formatter.addLineSeparator();
        }
        if (fragmentPayment.summaryReceiptInfo.getOtherPayment4().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("    CashApp");
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment4())));
            formatter.addLineSeparator();
        }
        if (fragmentPayment.summaryReceiptInfo.getCashRebate().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  " + generalSetting.getCashRebateName());
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCashRebate())));
            formatter.addLineSeparator();
        }
        if (fragmentPayment.summaryReceiptInfo.getCashBack() > 0.0d) {
            // Cash back is printed as a negative amount.
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCashBack() * -1));
        }

        // No CHANGE line is printed on a temporary copy or when the change is zero.
        if (fragmentPayment.getContext().getString(R.string.temporary_copy).equalsIgnoreCase(receiptType)
                || fragmentPayment.summaryReceiptInfo.getChange().doubleValue() == 0.0d) {
        } else {
            formatter.addLeftAlign().addContent("CHANGE");
            // Change is printed negated. Anything that rounds to zero cents or below prints
            // "0.00", e.g. 0.004 gives 0.00 and 2.5 gives -2.50.
            formatter.addRightAlign().addContent(Math.round(fragmentPayment.summaryReceiptInfo.getChange().doubleValue() * 100.0d) > 0
                    ? FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getChange().doubleValue() * -1) : "0.00");
            formatter.addLineSeparator();
        }
        printDoubleDash(formatter);

        boolean existedSignature = false;
        // When a single saleOrAdjust transaction is given, its details go into the first buffer
        // and no signature image or agreement text is printed.
        if (saleOrAdjust != null) {
            String formattedAuthorize;
            String merchID = saleOrAdjust.getMerchantID() == null ? "" : saleOrAdjust.getMerchantID();
            String termID = saleOrAdjust.getTerminalID() == null ? "" : saleOrAdjust.getTerminalID();
            String refNum = saleOrAdjust.getRefNo() == null ? "" : saleOrAdjust.getRefNo();
            String appCode = saleOrAdjust.getAuthCode() == null ? "" : saleOrAdjust.getAuthCode();
            String acctNo = saleOrAdjust.getAcctNo() == null ? "" : saleOrAdjust.getAcctNo();
            String datetime = saleOrAdjust.getDate() == null ? "" : saleOrAdjust.getDate();
            String time = saleOrAdjust.getTime() == null ? "" : saleOrAdjust.getTime();
            // Card and account types must match their enum constants or valueOf throws.
            String cardType = StringUtils.isEmptyString(saleOrAdjust.getCardType()) ? "" : CardType.valueOf(saleOrAdjust.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(saleOrAdjust.getAcctType()) ? "" : AcctType.valueOf(saleOrAdjust.getAcctType()).getDescription();
            String authorize = "";
            if (saleOrAdjust.getAuthorize() != null) {
                formattedAuthorize = "$" + FormatUtils.df2.format(saleOrAdjust.getAuthorize());
                authorize = formattedAuthorize;
            }
            // row 1
            formatter.addLeftAlign().addContent("-MID: " + merchID);
            formatter.addRightAlign().addContent("-TID: " + termID);
            formatter.addLineSeparator();
            // row 2
            formatter.addLeftAlign().addContent("-TID: " + refNum);
            formatter.addRightAlign().addContent("-AppCode: " + appCode);
            formatter.addLineSeparator();
            // row 3
            formatter.addLeftAlign().addContent("-" + cardType + "|" + acctNo + "|" + acctType + "|" + authorize);
            formatter.addRightAlign().addContent(datetime + "|" + time);
            formatter.addLineSeparator();
            printSeparator(formatter, '*');
            formatter.addLineSeparator();
        } else {
            // The agreement text appears only on the final retailer copy when a credit payment
            // exists.
            if (printFinal && fragmentPayment.existedCredit() && receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                formatter.addCenterAlign().addContent("I agree to pay the above PAYMENT");
                formatter.addLineSeparator();
                formatter.addCenterAlign().addContent("amount according to card issuer");
                formatter.addLineSeparator();
                formatter.addCenterAlign().addContent("agreement. (Merchant agreement ");
                formatter.addLineSeparator();
                formatter.addCenterAlign().addContent(" if credit voucher)");
                formatter.addLineSeparator();
            }
            for (DataCapTransactionDTO transaction : fragmentPayment.multiTransactions) {
                // signatureBase64 must be non-null here, because isEmpty is called on it directly.
                if (transaction.existedDataCap() || !signatureBase64.isEmpty()) {
                    if (printFinal && receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                        if (transaction.isPinDebit()) {
                            printLine2(formatter, transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED");
                            // A PIN-debit transaction clears the flag, so a signature found on an
                            // earlier transaction in the list is not printed if a PIN-debit one
                            // comes after it.
                            existedSignature = false;
                        } else {
                            // With no saved signature file, blank lines and an x line are left for
                            // a handwritten signature. Otherwise the image is printed between the
                            // two buffers.
                            if (TextUtils.isEmpty(transaction.getLocalPathSign())) {
                                formatter.addLineSeparator();
                                formatter.addLineSeparator();
                                formatter.addLineSeparator();
                                formatter.addContent("x______________________________");
                                formatter.addLineSeparator();
                            } else {
                                existedSignature = true;
                            }
                            // The name goes into formatter2, so it prints below the signature
                            // image.
                            if (!TextUtils.isEmpty(transaction.getNameOnCard())) {
                                formatter2.addCenterAlign().addContent(transaction.getNameOnCard());
                                formatter2.addLineSeparator();
                            }
                        }
                        printSingleDash(formatter);
                    }
                    String merchID = transaction.getMerchantID() == null ? "" : transaction.getMerchantID();
                    String termID = transaction.getTerminalID() == null ? "" : transaction.getTerminalID();
                    String refNum = transaction.getRefNo() == null ? "" : transaction.getRefNo();
                    String appCode = transaction.getAuthCode() == null ? "" : transaction.getAuthCode();
                    String acctNo = transaction.getAcctNo() == null ? "" : transaction.getAcctNo();
                    String datetime = transaction.getDate() == null ? "" : transaction.getDate();
                    String time = transaction.getTime() == null ? "" : transaction.getTime();
                    String cardType = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();
                    String acctType = StringUtils.isEmptyString(transaction.getAcctType()) ? "" : AcctType.valueOf(transaction.getAcctType()).getDescription();
                    String authorize = "";
                    if (transaction.getAuthorize() != null) {
                        authorize = "$" + FormatUtils.df2.format(transaction.getAuthorize());
                    }
                    // row 1
                    formatter2.addLeftAlign().addContent("-MID: " + merchID);
                    formatter2.addRightAlign().addContent("-TID: " + termID);
                    formatter2.addLineSeparator();
                    // row 2
                    formatter2.addLeftAlign().addContent("-TID: " + refNum);
                    formatter2.addRightAlign().addContent("-AppCode: " + appCode);
                    formatter2.addLineSeparator();
                    // row 3
                    formatter2.addLeftAlign().addContent("-" + cardType + "|" + acctNo + "|" + acctType + "|" + authorize);
                    formatter2.addRightAlign().addContent(datetime + "|" + time);
                    formatter2.addLineSeparator();
                    printSingleDash(formatter2);
                }
            }
        }

        // cd text
        if (!fragmentPayment.summaryReceiptInfo.waiveCd && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && fragmentPayment.summaryReceiptInfo.getCd() > 0) {
            // "[#fee_rate]" in the message is replaced by the CD amount formatted as currency, not
            // by the rate.
            String format = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(fragmentPayment.summaryReceiptInfo.getCd()));
            formatter2.addCenterAlign().addNormalFont().addContent("[" + format + "]");
            formatter2.addLineSeparator();
        }
        // A final print gets the footer (except on a retailer copy) and the receipt type as its
        // closing label. A non-final print is labelled temporary or unofficial instead.
        if (printFinal) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                printFooterReceipt(formatter2, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            }
            if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy)) && ConfigUtil.NETWORK_STATUS_ONLINE) {
                if (bill != null
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting() != null
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey()
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableQRCode()) {
                    // Defaults to customer id 1 when the bill has no customers, otherwise the
                    // first customer's id is used.
                    Long customerId = 1L;
                    if (bill.getCustomerBills().size() > 0) {
                        customerId = ((CustomerBill) bill.getCustomerBills().get(0)).getCustomer().getId();
                    }
                    String url = LocalDatabase.getInstance().getStation().getUriWeb() + "survey?c=" + NumberUtil.encodeSurveyCode(LocalDatabase.getInstance().getStation().getPosId(),
                            customerId, fragmentPayment.summaryReceiptInfo.getReceiptNo());
                }
            }
            formatter2.addCenterAlign().addContent(receiptType);
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
        } else {
            if (fragmentPayment.getContext().getString(R.string.temporary_copy).equalsIgnoreCase(receiptType)) {
                formatter2.addContent(fragmentPayment.getContext().getString(R.string.temporary_copy));
            } else {
                formatter2.addContent(fragmentPayment.getContext().getString(R.string.unofficial_copy));
            }
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
        }
        //Print
        POSLinkPrinter printer = POSLinkPrinter.getInstance(fragmentPayment.getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        if (printer != null) {
            // The requests are issued in this order: body, then signature image, then formatter2.
            printer.print(formatter.build(), -1,
                    SettingINI.getCommSettingFromFile(fragmentPayment.getContext().getFilesDir().getAbsolutePath() + "/setting.ini"),
                    new POSLinkPrinter.PrintListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(ProcessResult processResult) {
                        }

                    });
            //Print signature
            if(existedSignature) {
                // The image comes from the primary multi-card transaction, not necessarily from
                // the transaction that set the flag.
                DataCapTransactionDTO primaryDto = fragmentPayment.getSaleOrAdjustFromForMulticards();
                if (primaryDto != null && primaryDto.existedDataCap() && !TextUtils.isEmpty(primaryDto.getLocalPathSign())) {
                    try {
                        Bitmap bitmap = BitmapUtil.decodeFile(primaryDto.getLocalPathSign());
                        if (bitmap != null) {
                            // Pads the image 200 pixels on the left. The decoded bitmap is
                            // recycled inside that call.
                            final Bitmap finalBitmap = addPaddingLeftForBitmap(bitmap, 200);
                            if (finalBitmap != null) {
                                POSLinkPrinter.getInstance(fragmentPayment.getContext()).print(finalBitmap, -1, new POSLinkPrinter.PrintListener() {
                                    @Override
                                    public void onSuccess() {
                                        // The padded bitmap is recycled in both outcomes, so it
                                        // must not be reused after this request.
                                        finalBitmap.recycle();
                                    }

                                    @Override
                                    public void onError(ProcessResult processResult) {
                                        finalBitmap.recycle();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Failures to decode or print the image are caught here, so the formatter2
                        // part is still printed.
                        e.printStackTrace();
                    }
                }
            }


            printer.print(formatter2.build(), 1,
                    SettingINI.getCommSettingFromFile(fragmentPayment.getContext().getFilesDir().getAbsolutePath() + "/setting.ini"),
                    new POSLinkPrinter.PrintListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(ProcessResult processResult) {
                        }

                    });
        }
        // Cleared as soon as the requests are issued. The listeners are empty, so nothing here
        // waits for printing to finish.
        fragmentPayment.sync.set(false);
    }
}
