/*
 * Formats receipts, slips and reports and sends them to the POSLink printer. The covered documents
 * are payment receipts and reprints, corrected tickets, gift card sales, tech bills and briefs,
 * day-end and cycle-end summaries, payout and clock-in reports, and check-in slips. Each entry
 * method fills one or two POSLinkPrinter.PrintDataFormatter buffers through the shared helpers for
 * header, footer, dash lines and two or three column rows. Display switches are read from the
 * general, day-end and week-end settings in LocalDatabase. The method then sets gray level and
 * print width on the printer instance and submits its jobs in order: the body, an optional
 * signature bitmap, and a closing part. The listeners are empty, so job results are not acted on.
 */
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
import java.util.Arrays;
import java.util.Date;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.TechBill;
import android.content.Context;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechPayoutDetail;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintDataFormatter;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintListener;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import java.util.List;
import com.telrolio.app.model.TimeLogDetailDTO;
import java.util.Collections;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.ServiceCategory;
import java.util.Locale;

/**
 * Has only static methods and no fields, so calls share nothing but the printer instance each
 * method fetches and the settings read through LocalDatabase.getInstance() at print time. A
 * setting changed between two calls takes effect on the next document printed.
 */
public class PrinterPOSLinkUtil {
    /**
     * Returns a new ARGB_8888 bitmap that is left pixels wider than the input, with the added
     * columns white and the input drawn unscaled to their right. For a 384x120 signature and left
     * 200, the result is 584x120 with columns 0 to 199 white. The input is recycled here once it
     * has been drawn, so the caller must not touch it again. The returned bitmap belongs to the
     * caller.
     */
    public static Bitmap addPaddingLeftForBitmap(final Bitmap bitmap, final int left) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int newWidth = width + left;

        // A freshly created ARGB_8888 bitmap starts with all pixels zero, so the white fill below
        // is what makes the padding white rather than transparent.
        Bitmap result = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        // The source rectangle covers the whole input and the destination has the same size
        // shifted right by left, so drawBitmap copies pixels without scaling.
        Rect srcRect = new Rect(0 ,0, width, height);
        Rect dstRect = new Rect(left,0, width+left, height);

        canvas.drawBitmap(bitmap,srcRect,dstRect,null);

        // Frees the input's pixel memory at once, because only the padded copy is printed. The
        // isRecycled check avoids recycling a bitmap twice.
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
        // Builds the payment screen's receipt for one copy type from fragmentPayment's
        // summaryReceiptInfo, customers, payments and card transactions. formatter collects
        // everything down to the totals, payments and change. formatter2 collects the card holder
        // name, transaction rows, fee notice, footer and copy label, so a signature image can be
        // printed between the two jobs. When saleOrAdjust is given, its single transaction block
        // goes into formatter instead.
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        // formatter2 receives content only in the per-transaction loop, the fee notice and the
        // closing lines, and it is always sent as the last job.
        POSLinkPrinter.PrintDataFormatter formatter2 = new POSLinkPrinter.PrintDataFormatter();
        // Read once for the copy-type switches below. Later steps read the same settings again
        // through LocalDatabase and get the same values unless they change during the call.
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // A retailer copy of a bill with no card amount is not printed at all when the
        // retailer-non-card switch is off. This return happens before anything is queued, so the
        // sync flag cleared at the end of the method is left as it was.
        if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
            if (!generalSetting.getRetailerNonCard() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0) {
                return;
            }
        }
        // In the same way, a retailer copy of a bill with a positive card amount is dropped when
        // the retailer-card switch is off. With both switches off, no retailer copy ever prints.
        if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
            if (!generalSetting.getRetailerCard() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0) {
                return;
            }
        }

        // Header gate. Every non-retailer copy passes the first test; a retailer copy passes only
        // if the header switch matching its card or non-card case is on. Inside, a customer copy
        // also needs getCustomerHeader(). So a temporary copy always gets the header, and a
        // customer copy gets it only when that switch is set.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerHeader() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardHeader() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            // For any copy type other than the customer copy, this inner test is always true.
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy)) || generalSetting.getCustomerHeader()) {
                printHeaderReceipt(formatter, generalSetting);
                printDoubleDash(formatter);
            }
        }
        // Receipt number on the left and the current clock time on the right, not the bill's own
        // date, so a later print shows the time of printing.
        formatter.addLeftAlign().addContent(String.format("#%s", FormatUtils.formatBillNo(fragmentPayment.summaryReceiptInfo.getReceiptNo())));
        formatter.addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd | hh:mm a"));
        formatter.addLineSeparator();
        printDoubleDash(formatter);
        // Body gate with the same structure as the header gate, using the body switches for
        // retailer copies and getCustomerBody() for customer copies.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerBody() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardBody() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy))
                    || generalSetting.getCustomerBody()) {
                // Counts the customers printed so far, so the dash and blank line go between
                // customer blocks and never before the first one.
                int countCustomer = 0;
                for (CustomerReceiptInfo customerReceiptInfo : fragmentPayment.customerReceiptInfos) {
                    if (countCustomer > 0) {
                        printSingleDash(formatter);
                        formatter.addLineSeparator();
                    }
                    countCustomer++;
                    // The tech and services summary for this customer, placed in the right column
                    // of the name line when it is shown.
                    String generateTechServices = AbstractFragment.generateTechServices(customerReceiptInfo);
                    // A retailer copy always shows the tech summary beside the name and never
                    // shows a points balance.
                    if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                        formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName());
                        formatter.addRightAlign().addContent(generateTechServices);
                        formatter.addLineSeparator();
                    } else {
                        // The points balance is shown only when all of these hold: a promotion
                        // exists with reward points and balance display on, the customer id is
                        // present and above 20, and the phone is present and does not contain XXX
                        // in any letter case. If any test fails, the plain name line prints
                        // instead.
                        PromotionSpecial promotionSpecial = LocalDatabase.getInstance().getPromotionModel().getPromotionSpecial();
                        if (promotionSpecial == null || !promotionSpecial.getRewardPoint() || !promotionSpecial.getDisplayRewardPoint()
                                || customerReceiptInfo.getCustomer().getId() == null || customerReceiptInfo.getCustomer().getId() <= 20
                                || customerReceiptInfo.getCustomer().getPhone() == null
                                || customerReceiptInfo.getCustomer().getPhone().toUpperCase().contains("XXX")) {
                            // On customer-facing copies the tech summary appears only with
                            // getDisplayTechOnCustomer(); otherwise the right column is left
                            // empty.
                            formatter.addLeftAlign().addContent(customerReceiptInfo.getCustomer().getFirstName());
                            formatter.addRightAlign().addContent(
                                    generalSetting.getDisplayTechOnCustomer() ? generateTechServices : "");
                            formatter.addLineSeparator();
                        } else {
                            // Balance is this bill's earned points rounded up, plus check-in
                            // points, plus lifetime earned, minus lifetime redeemed. Example: 12.3
                            // earned becomes 13, then 13 + 5 + 100 − 40 gives 78. The int cast
                            // comes after the ceil, so fractional earned points always round up.
                            int value = (int) Math.ceil((double) customerReceiptInfo.getPointEarned()) + customerReceiptInfo.getCheckinPoint()
                                    + customerReceiptInfo.getCustomer().getTotalPointEarnedAll()
                                    - customerReceiptInfo.getCustomer().getTotalPointRedeemed();
                            // With tech display on, the balance is appended to the first name so
                            // the right column stays free for the tech summary. With it off, the
                            // balance takes the right column.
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
                    // A half-width dash under the name line opens the numbered service list.
                    printHalfDash(formatter);
                    int serviceNo = 0;
                    for (Service service : customerReceiptInfo.getServices()) {
                        serviceNo++;
                        // Any discount above 0.0001 counts as present, so float remainders near
                        // zero do not add a tag. Discounted names are cut to 15 characters to
                        // leave room for the discount tag, and other names are cut to 25.
                        // Numbering restarts at 1 for each customer.
                        if (service.getDiscount() > 0.0001d) {
                            formatter.addLeftAlign().addContent(
                                    serviceNo + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 15)
                                            + String.format(" [-$%s]", FormatUtils.df2max.format(service.getDiscount()), FormatUtils.df2max.format(service.getSalePrice())));
                            // The right column shows the stored sale price; the discount appears
                            // only as the tag on the left.
                            formatter.addRightAlign().addContent(FormatUtils.df2.format(service.getSalePrice()));
                            formatter.addLineSeparator();
                        } else {
                            formatter.addLeftAlign().addContent(serviceNo + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 25));
                            formatter.addRightAlign().addContent(FormatUtils.df2.format(service.getSalePrice()));
                            formatter.addLineSeparator();
                        }
                    }
                    // Underlines both columns before SubTotal, with 41 dashes on the left and 14
                    // on the right of the same line.
                    printLeftRightDash(formatter);
                    formatter.addLeftAlign().addContent("SubTotal");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(customerReceiptInfo.getSubTotal()));
                    formatter.addLineSeparator();
                    // Promotion and discount are added before the zero test, so one line covers
                    // both. For example, 3.00 + 2.00 prints -5.00 next to the percent text.
                    // Amounts that cancel to zero print no line.
                    if (customerReceiptInfo.getPromotion().doubleValue() + customerReceiptInfo.getDiscount().doubleValue() != 0.0d) {
                        formatter.addLeftAlign().addContent("  Promo/Disc " + customerReceiptInfo.getPercent());
                        formatter.addRightAlign().addContent(
                                "-" + FormatUtils.df2.format(customerReceiptInfo.getPromotion().doubleValue() + customerReceiptInfo.getDiscount().doubleValue()));
                        formatter.addLineSeparator();
                    }
                    // The customer total is printed as computed upstream; nothing is recalculated
                    // here.
                    formatter.addLeftAlign().addContent("Total");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(customerReceiptInfo.getTotal()));
                    formatter.addLineSeparator();
                }
                // Closes the body section and is skipped together with it when the gate fails.
                printDoubleDash(formatter);
            }
        }
        // Subtotal gate, with the same structure again, using the subtotal switches.
        if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))
                || (generalSetting.getRetailerSubtotal() && fragmentPayment.summaryReceiptInfo.getCreditCard() == 0.0d)
                || (generalSetting.getRetailerCardSubtotal() && fragmentPayment.summaryReceiptInfo.getCreditCard() > 0.0d)) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy))
                    || generalSetting.getCustomerSubtotal()) {
                // The grand total is followed by add-on lines from summaryReceiptInfo. Each add-on
                // prints only when its amount is positive, so zero and negative values leave no
                // line.
                formatter.addLeftAlign().addContent("Grand Total");
                formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getGrandTotal()));
                formatter.addLineSeparator();
                // Only a positive discount reaches this point, so the ternary always adds the
                // minus sign here.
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
                    // Each product sale item follows the Product Sales total, with its price in
                    // parentheses to show it is part of that total.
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
                // Fee labels come from the general settings, so the printed name follows the
                // store's configuration.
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
                // Three ways to show the amount from getCd(). When waiveCd is set, a computed fee
                // prints and then the same amount is cancelled under getCdName(). When it is not
                // set, the stored amount prints as charged. When no amount exists but the feature
                // is enabled, a computed fee and its cancelling line print.
                if (fragmentPayment.summaryReceiptInfo.getCd() > 0.0d) {
                    if (fragmentPayment.summaryReceiptInfo.waiveCd) {
                        // The waived base is the smallest of the card payment, the total due, and
                        // balance due plus card payment. Example: card 80, total due 100, balance
                        // due 0 gives min(min(80, 100), 80) = 80. At rate 3 both lines show 2.40,
                        // the second with a minus sign.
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

                        // Not waived: getCd() prints unchanged under the fee name, with no
                        // cancelling line.
                        printLine2(formatter, "  " +
                                LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCd()));

                    }
                } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                    // Same fee-and-cancel pair, based on non-card payments. Example: non-card 50,
                    // total due 120, balance due 70 gives min(min(50, 120), 70 + 50) = 50. At rate
                    // 4 this prints 2.00 and -2.00, after rounding to two places.
                    double min = Math.min(Math.min(fragmentPayment.summaryReceiptInfo.getNonCardPayments().doubleValue(),
                            fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()),
                            fragmentPayment.summaryReceiptInfo.getBalanceDue() + fragmentPayment.summaryReceiptInfo.getNonCardPayments().doubleValue());
                    printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                            FormatUtils.df2.format(FormatUtils.round(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() * min / 100.0d, 2)));
                    printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                            "-" + FormatUtils.df2.format(FormatUtils.round(min * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0d, 2)));
                }
                // The underline ending the totals section prints only inside the subtotal gate.
                printLeftRightDash(formatter);
            }
        }
        // AMOUNT DUE prints only when the tip line is enabled. Without a tip line, TOTAL DUE
        // carries the amount on its own.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            formatter.addLeftAlign().addContent("AMOUNT DUE");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue()));
            formatter.addLineSeparator();
        }
        // The first branch runs unless this is a retailer copy of a payment that has a card
        // transaction; that retailer case takes the else branch further down.
        if (!fragmentPayment.existedDataCap() || !fragmentPayment.getContext().getString(R.string.retailer_copy).equalsIgnoreCase(receiptType)) {
            // Temporary copy: TIP, TOTAL DUE and PAYMENT are left blank, with a writing line under
            // TIP, so they can be filled in by hand.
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
                // The tip prints as an amount, or stays blank with a writing line under it when
                // the tip is exactly zero.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                    // TIP
                    printLine2(formatter, "  TIP",
                            (fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d) ? "" : FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTip()));
                    if (fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d) {
                        printLine2(formatter, "  ", "----------------");
                    }
                }
                // With tip adjusting on and no tip yet, TOTAL DUE is left blank to be written in.
                // Otherwise it is total due plus tip, for example 50.00 + 7.50 = 57.50.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableAdjustTip()) {
                    formatter.addLeftAlign().addContent("TOTAL DUE");
                    formatter.addRightAlign().addContent(
                            fragmentPayment.summaryReceiptInfo.getTip().doubleValue() == 0.0d ? " " : FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()
                                    + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                    formatter.addLineSeparator();
                } else {
                    // Without tip adjusting the sum always prints; a zero tip gives just the total
                    // due.
                    formatter.addLeftAlign().addContent("TOTAL DUE");
                    formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalDue().doubleValue()
                            + fragmentPayment.summaryReceiptInfo.getTip().doubleValue()));
                    formatter.addLineSeparator();
                }
                printLeftRightDash(formatter);
                formatter.addLineSeparator();
                // PAYMENT shows getTotalPaymentUI(), the total shown on the payment screen, and
                // the per-method lines follow it.
                formatter.addLeftAlign().addContent("PAYMENT    ");
                formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getTotalPaymentUI()));
                formatter.addLineSeparator();
            }
        } else {
            // TIP
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                // Retailer copy with a card transaction. With tip adjusting on, a writing line
                // always follows the tip so it can be changed on paper. With it off, the tip
                // amount prints as stored, even when it is 0.00.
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
            // Same blank-or-sum rule for TOTAL DUE as in the branch above.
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
            // Payment breakdown. Each method prints only when its amount is nonzero, so negative
            // amounts still appear.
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
            // Each gift card redemption shows the formatted card code and its checking number in
            // brackets, with the amount used in parentheses.
            for (Payment payment : fragmentPayment.payments) {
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
            // A card transaction is listed when existedDataCap() is true, or when it is the
            // transaction just run (same sequence number as saveOrAdjust's sale). A Void tranCode
            // adds VOIDED. CardType.valueOf needs the stored type to equal an enum constant name
            // exactly, or it throws IllegalArgumentException.
            for (DataCapTransactionDTO transaction : fragmentPayment.multiTransactions) {
                String cardType = StringUtils.isEmptyString(transaction.getCardType()) ? "" : CardType.valueOf(transaction.getCardType()).getDescription();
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
            // Debit, check and rewards print after the card transactions, in that order, each only
            // when nonzero.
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
            // The other-payment total is followed by four sub-amounts under fixed labels, each in
            // parentheses and each printed only when nonzero.
            formatter.addLeftAlign().addContent("  Other");
            formatter.addRightAlign().addContent(FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getOtherPayment()));
            formatter.addLineSeparator();
        }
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
        // The cash rebate label comes from the settings, and the amount is printed in parentheses.
        if (fragmentPayment.summaryReceiptInfo.getCashRebate().doubleValue() != 0.0d) {
            formatter.addLeftAlign().addContent("  " + generalSetting.getCashRebateName());
            formatter.addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCashRebate())));
            formatter.addLineSeparator();
        }
        // Cash back prints as a negative amount, e.g. 20 prints -20.00.
        if (fragmentPayment.summaryReceiptInfo.getCashBack() > 0.0d) {
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getCashBack() * -1));
        }

        // No CHANGE line on a temporary copy or when change is exactly zero. Otherwise, change
        // that rounds to a positive number of cents prints negated, and anything else prints 0.00.
        // For example, 0.004 rounds to 0 cents and prints 0.00.
        if (fragmentPayment.getContext().getString(R.string.temporary_copy).equalsIgnoreCase(receiptType)
                || fragmentPayment.summaryReceiptInfo.getChange().doubleValue() == 0.0d) {
        } else {
            formatter.addLeftAlign().addContent("CHANGE");
            formatter.addRightAlign().addContent(Math.round(fragmentPayment.summaryReceiptInfo.getChange().doubleValue() * 100.0d) > 0
                    ? FormatUtils.df2.format(fragmentPayment.summaryReceiptInfo.getChange().doubleValue() * -1) : "0.00");
            formatter.addLineSeparator();
        }
        // The double dash closes the payment section of the first job.
        printDoubleDash(formatter);

        // Set when a processed transaction below has a locally stored signature file. It decides
        // whether a signature bitmap is sent between the two jobs.
        boolean existedSignature = false;
        // When saleOrAdjust is given, its transaction block goes straight into the first job and
        // the per-transaction loop is skipped, so existedSignature stays false and no image
        // prints.
        if (saleOrAdjust != null) {
            String formattedAuthorize;
            // Null transaction fields become empty strings, so the rows never print the word null.
            String merchID = saleOrAdjust.getMerchantID() == null ? "" : saleOrAdjust.getMerchantID();
            String termID = saleOrAdjust.getTerminalID() == null ? "" : saleOrAdjust.getTerminalID();
            String refNum = saleOrAdjust.getRefNo() == null ? "" : saleOrAdjust.getRefNo();
            String appCode = saleOrAdjust.getAuthCode() == null ? "" : saleOrAdjust.getAuthCode();
            String acctNo = saleOrAdjust.getAcctNo() == null ? "" : saleOrAdjust.getAcctNo();
            String datetime = saleOrAdjust.getDate() == null ? "" : saleOrAdjust.getDate();
            String time = saleOrAdjust.getTime() == null ? "" : saleOrAdjust.getTime();
            // Card and account types are stored as enum constant names; valueOf maps them to
            // display descriptions and throws if a name is unknown.
            String cardType = StringUtils.isEmptyString(saleOrAdjust.getCardType()) ? "" : CardType.valueOf(saleOrAdjust.getCardType()).getDescription();
            String acctType = StringUtils.isEmptyString(saleOrAdjust.getAcctType()) ? "" : AcctType.valueOf(saleOrAdjust.getAcctType()).getDescription();
            String authorize = "";
            // The authorized amount gets a dollar sign and two decimals, and stays empty when
            // absent.
            if (saleOrAdjust.getAuthorize() != null) {
                formattedAuthorize = "$" + FormatUtils.df2.format(saleOrAdjust.getAuthorize());
                authorize = formattedAuthorize;
            }
            // row 1
            formatter.addLeftAlign().addContent("-MID: " + merchID);
            // Row 1 is merchant and terminal ids, row 2 is reference number and approval code, row
            // 3 is card type, account, account type and amount on the left with date and time on
            // the right.
            formatter.addRightAlign().addContent("-TID: " + termID);
            formatter.addLineSeparator();
            // row 2
            formatter.addLeftAlign().addContent("-Trans ID: " + refNum);
            formatter.addRightAlign().addContent("-AppCode: " + appCode);
            formatter.addLineSeparator();
            // row 3
            formatter.addLeftAlign().addContent("-" + cardType + "|" + acctNo + "|" + acctType + "|" + authorize);
            formatter.addRightAlign().addContent(datetime + "|" + time);
            formatter.addLineSeparator();
            // A star separator at 80 percent of line width closes the single-transaction block.
            printSeparator(formatter, '*');
            formatter.addLineSeparator();
        } else {
            // The card agreement text prints on the final retailer copy of a bill with credit,
            // above the signature area.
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
            // Processes each transaction that has existedDataCap(), or every transaction when a
            // non-empty signature string was passed. signatureBase64 must be non-null because
            // isEmpty is called on it.
            for (DataCapTransactionDTO transaction : fragmentPayment.multiTransactions) {
                if (transaction.existedDataCap() || !signatureBase64.isEmpty()) {
                    // The signature or PIN area appears only on the final retailer copy; other
                    // copies get the transaction rows alone.
                    if (printFinal && receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                        // A PIN debit needs no signature, so it prints the holder name with PIN
                        // VERIFIED and clears existedSignature. The flag is overwritten on each
                        // processed transaction, so the last one decides. For example, a signed
                        // card followed by a PIN debit ends with false and no image.
                        if (transaction.isPinDebit()) {
                            printLine2(formatter, transaction.getNameOnCard() == null ? "" : transaction.getNameOnCard(), "PIN VERIFIED");
                            existedSignature = false;
                        } else {
                            // Without a signature file, three blank lines and a line to sign by
                            // hand are printed. With a file, the image printed later comes from
                            // getSaleOrAdjustFromForMulticards(), not from this transaction.
                            if (TextUtils.isEmpty(transaction.getLocalPathSign())) {
                                formatter.addLineSeparator();
                                formatter.addLineSeparator();
                                formatter.addLineSeparator();
                                formatter.addContent("x______________________________");
                                formatter.addLineSeparator();
                            } else {
                                existedSignature = true;
                            }
                            if (!TextUtils.isEmpty(transaction.getNameOnCard())) {
                                // The holder name goes to formatter2 so it prints below the
                                // signature image, which is sent between the two jobs.
                                formatter2.addCenterAlign().addContent(transaction.getNameOnCard());
                                formatter2.addLineSeparator();
                            }
                        }
                        // The dash after the signature or PIN area is still part of the first job.
                        printSingleDash(formatter);
                    }
                    // This transaction's rows go to formatter2, after the signature, in the same
                    // three-row layout as the single-transaction block.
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
                    formatter2.addLeftAlign().addContent("-Trans ID: " + refNum);
                    formatter2.addRightAlign().addContent("-AppCode: " + appCode);
                    formatter2.addLineSeparator();
                    // row 3
                    formatter2.addLeftAlign().addContent("-" + cardType + "|" + acctNo + "|" + acctType + "|" + authorize);
                    formatter2.addRightAlign().addContent(datetime + "|" + time);
                    formatter2.addLineSeparator();
                    // A single dash separates consecutive transactions in the closing part.
                    printSingleDash(formatter2);
                }
            }
        }

        // cd text
        if (!fragmentPayment.summaryReceiptInfo.waiveCd && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && fragmentPayment.summaryReceiptInfo.getCd() > 0) {
            // The fee notice appears only when the fee was charged: not waived, feature enabled,
            // and getCd() positive. The [#fee_rate] placeholder in the configured message is
            // replaced by the amount in dfCurrency format, and the result is bracketed.
            String format = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(fragmentPayment.summaryReceiptInfo.getCd()));
            formatter2.addCenterAlign().addNormalFont().addContent("[" + format + "]");
            formatter2.addLineSeparator();
        }
        // Final copies get the store footer (except the retailer copy) and the copy label.
        // Non-final prints get a temporary or unofficial label instead.
        if (printFinal) {
            if (!receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.retailer_copy))) {
                printFooterReceipt(formatter2, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            }
            // The survey code needs a customer copy, the online flag, a bill, and survey settings
            // with both the survey and QR switches on.
            if (receiptType.equalsIgnoreCase(fragmentPayment.getContext().getString(R.string.customer_copy)) && ConfigUtil.NETWORK_STATUS_ONLINE) {
                if (bill != null
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting() != null
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey()
                        && LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableQRCode()) {
                    // The customer id is 1 when the bill has no customer bills; otherwise it is
                    // the first customer bill's customer id.
                    Long customerId = 1L;
                    if (bill.getCustomerBills().size() > 0) {
                        customerId = bill.getCustomerBills().get(0).getCustomer().getId();
                    }
                    // Combines the station's web address with a code that
                    // NumberUtil.encodeSurveyCode builds from the station's POS id, that customer
                    // id and the receipt number.
                    String url = LocalDatabase.getInstance().getStation().getUriWeb() + "survey?c=" + NumberUtil.encodeSurveyCode(LocalDatabase.getInstance().getStation().getPosId(),
                            customerId, fragmentPayment.summaryReceiptInfo.getReceiptNo());
                }
            }
            // The copy label is followed by three blank lines of paper feed.
            formatter2.addCenterAlign().addContent(receiptType);
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
            formatter2.addLineSeparator();
        } else {
            // For a non-final print, a temporary copy gets its own label and every other copy type
            // is marked unofficial.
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
        // One printer instance serves all three jobs. Gray level 4 and width 576 are set before
        // the first print.
        printer.setGray(4);
        printer.setPrintWidth(576);
        if (printer != null) {
            // Job order is the first part (passed -1), the optional signature bitmap, then
            // formatter2 (passed 1). Each text job reads the communication settings from
            // setting.ini in the app's files directory.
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
                // The signature image comes from the primary sale or adjust transaction and prints
                // only if it has existedDataCap() and a local signature path.
                DataCapTransactionDTO primaryDto = fragmentPayment.getSaleOrAdjustFromForMulticards();
                if (primaryDto != null && primaryDto.existedDataCap() && !TextUtils.isEmpty(primaryDto.getLocalPathSign())) {
                    try {
                        Bitmap bitmap = BitmapUtil.decodeFile(primaryDto.getLocalPathSign());
                        if (bitmap != null) {
                            // 200 pixels of left padding move the signature in from the edge. The
                            // decoded bitmap is recycled inside addPaddingLeftForBitmap, and the
                            // padded copy is recycled in whichever listener runs.
                            final Bitmap finalBitmap = addPaddingLeftForBitmap(bitmap, 200);
                            if (finalBitmap != null) {
                                POSLinkPrinter.getInstance(fragmentPayment.getContext()).print(finalBitmap, -1, new POSLinkPrinter.PrintListener() {
                                    @Override
                                    public void onSuccess() {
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
                        // A failed decode or print of the image is only logged; the closing part
                        // below still prints.
                        e.printStackTrace();
                    }
                }
            }


            // The closing part holds the holder name, transaction rows, fee notice, footer and
            // copy label.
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
        // Clears the fragment's sync flag once all jobs have been handed to the printer. The two
        // early returns at the top leave it unchanged.
        fragmentPayment.sync.set(false);
    }

    /**
     * Static helpers that print the receipt header, footer, separator lines and two-column rows
     * through a POSLinkPrinter formatter, plus the technician bill brief section.
     */

    private static void addTechBillBriefs(POSLinkPrinter.PrintDataFormatter formatter, TechBill techBill) {
        String cashierReward = techBill.getBill().getStatus() == BillStatus.DONE ? "" : techBill.getBill().getStatus().name();
        formatter.addBigFont().addLeftAlign().addContent(String.format("%s      %s", FormatUtils.formatBillNo(techBill.getBill().getBillNo()), cashierReward));
        // The right column shows the tech's discount expense in parentheses, or nothing when it is
        // zero.
        formatter.addNormalFont().addRightAlign().addContent(techBill.getDiscountExpense().doubleValue() == 0 ? "" : String.format("(%s)", FormatUtils.df2.format(techBill.getDiscountExpense())));
        formatter.addLineSeparator();

        // One line per service. Names are cut to 16 characters when PrinterFactory.apiAdapter is
        // set and to 30 otherwise. Deleted services get - or --- and new ones get * or ***, using
        // the short forms when MAXLENGTH is below 33.
        for (BillDetail bd : techBill.getDetails()) {
            // With deductions shown, the right column is price then deduction, e.g. 40.00 | 5.00.
            // Otherwise it is the net 35.00. Deleted services also carry the marker before the
            // amount.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                formatter.addLeftAlign().addContent("  " + FormatUtils.cutLineWithMaxLength(bd.getServiceName(), PrinterFactory.apiAdapter != null ? 16 : 30) + (bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (bd.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                formatter.addRightAlign().addContent((bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + String.format("%s | %s", FormatUtils.df2.format(bd.getServicePrice()), FormatUtils.df2.format(bd.getDeduction())));
            } else {
                formatter.addLeftAlign().addContent("  " + FormatUtils.cutLineWithMaxLength(bd.getServiceName(), PrinterFactory.apiAdapter != null ? 16 : 30) + (bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (bd.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                formatter.addRightAlign().addContent((bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(bd.getServicePrice().doubleValue() - bd.getDeduction().doubleValue()));
            }
            formatter.addLineSeparator();
        }
        // The day-end setting picks cash amount or tip for each brief; the star prefix sets this
        // line apart from the service lines.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash())
            printLine2(formatter, "  Cash Amount", "* " + FormatUtils.df2.format(techBill.getCashAmount()));
        else
            printLine2(formatter, "  TIP", "* " + FormatUtils.df2.format(techBill.getTip()));
        // A blank line separates consecutive bills in the list.
        formatter.addLineSeparator();
    }

    public static void printHeaderReceipt(POSLinkPrinter.PrintDataFormatter formatter, GeneralSetting setting) {
        // Prints the store header from the '|'-separated header setting: the first field in big
        // font, then up to four more centered lines. A null or empty setting prints nothing.
        if (setting.getReceiptHeader() != null && setting.getReceiptHeader().length() > 0) {
            // Split drops trailing empty fields, so the parts are padded to five with nulls, which
            // print nothing. "A|B|C||" yields only three elements.
            String[] arr = Arrays.copyOf(setting.getReceiptHeader().split("[|]"), 5);
            String storeName = arr[0];
            String supportPhone = arr[1];
            String address1 = arr[2];
            String address2 = arr[3];
            String address3 = arr[4];
            // Each part prints only when non-empty, so gaps such as '||' print no blank line.
            if (!TextUtils.isEmpty(storeName)) {
                formatter.addCenterAlign().addBigFont().addContent(storeName);
                formatter.addLineSeparator();
            }
            // Fields three to five are nested inside this test, so an empty second field
            // suppresses them all. For example, 'N||L1|L2|L3' prints only N.
            if (!TextUtils.isEmpty(supportPhone)) {
                formatter.addCenterAlign().addContent(supportPhone);
                formatter.addLineSeparator();

                if (!TextUtils.isEmpty(address1)) {
                    formatter.addCenterAlign().addContent(address1);
                    formatter.addLineSeparator();
                }

                if (!TextUtils.isEmpty(address2)) {
                    // Only the fourth field goes through AbstractFragment.formatMobilePhone; the
                    // others print as stored.
                    formatter.addCenterAlign().addContent(AbstractFragment.formatMobilePhone(address2));
                    formatter.addLineSeparator();
                }

                if (!TextUtils.isEmpty(address3)) {
                    formatter.addCenterAlign().addContent(address3);
                    formatter.addLineSeparator();
                }
            }
        }
    }

    /**
     * Prints up to two footer lines, a star separator, up to four remark lines and a closing star
     * separator. Both separators print even when footer and remarks are empty, so every footer
     * adds at least two lines.
     */
    public static void printFooterReceipt(POSLinkPrinter.PrintDataFormatter formatter, GeneralSetting setting) {
        if (setting.getReceiptFooter() != null && setting.getReceiptFooter().length() > 0) {
            // Split drops trailing empty fields, so the parts are padded to two with nulls, which
            // print nothing.
            String[] arr = Arrays.copyOf(setting.getReceiptFooter().split("[|]"), 2);
            String line1 = arr[0];
            String line2 = arr[1];
            if (!TextUtils.isEmpty(line1)) {
                formatter.addCenterAlign().addContent(line1);
                formatter.addLineSeparator();
            }

            if (!TextUtils.isEmpty(line2)) {
                formatter.addCenterAlign().addContent(line2);
                formatter.addLineSeparator();
            }
        }

        // This separator always prints between the footer and the remarks.
        printSeparator(formatter, '*');

        if (setting.getReceiptRemarks() != null && setting.getReceiptRemarks().length() > 0) {
            // The remarks are padded to four parts as the footer is; a missing part prints nothing.
            String[] arr = Arrays.copyOf(setting.getReceiptRemarks().split("[|]"), 4);
            String line1 = arr[0];
            String line2 = arr[1];
            String line3 = arr[2];
            String line4 = arr[3];
            // A remark line prints only when it is longer than two characters, so short fillers
            // such as '--' are dropped. Nulls left by the padding are skipped.
            if (line1 != null && line1.length() > 2) {
                formatter.addCenterAlign().addContent(line1);
                formatter.addLineSeparator();
            }
            if (line2 != null && line2.length() > 2) {
                formatter.addCenterAlign().addContent(line2);
                formatter.addLineSeparator();
            }
            if (line3 != null && line3.length() > 2) {
                formatter.addCenterAlign().addContent(line3);
                formatter.addLineSeparator();
            }
            if (line4 != null && line4.length() > 2) {
                formatter.addCenterAlign().addContent(line4);
                formatter.addLineSeparator();
            }
        }

        printSeparator(formatter, '*');
    }

    /**
     * Prints a centered line of '=' one character per MAXLENGTH in normal font, e.g. 42 characters
     * when MAXLENGTH is 42. Many of the documents use it to frame headers and totals.
     */
    public static void printDoubleDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        // Casting the int to float and rounding gives the same number back, so the loop bound is
        // MAXLENGTH.
        long l = Math.round((float) PrinterUtils.MAXLENGTH);

        for (int i = 0; i < l; i += 1) {
            sb.append("=");
        }

        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    /**
     * Prints a centered line of the given character at 80 percent of MAXLENGTH, rounded. For
     * MAXLENGTH 42 that is 33.6, rounded to 34 characters.
     */
    public static void printSeparator(POSLinkPrinter.PrintDataFormatter formatter, Character character) {
        StringBuilder sb = new StringBuilder();
        long l = Math.round(PrinterUtils.MAXLENGTH * 0.8);
        for (int i = 0; i < l; i += 1) {
            sb.append(character);
        }
        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    /**
     * Prints a fixed 82 dashes centered, whatever MAXLENGTH is, unlike printDoubleDash.
     */
    public static void printSingleDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        long l = Math.round(82.0f);

        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }

        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    /**
     * Prints 41 dashes (82 / 2 in long division) left aligned; it opens item lists under a name
     * line.
     */
    public static void printHalfDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        long l = Math.round(82.0f) / 2;
        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }
        formatter.addNormalFont().addLeftAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    /**
     * Prints 41 dashes on the left and 14 on the right of one line, underlining the label and
     * amount columns before a total.
     */
    public static void printLeftRightDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();

        long l = Math.round(82.0f) / 2;
        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }
        formatter.addNormalFont().addLeftAlign().addContent(sb.toString());
        formatter.addNormalFont().addRightAlign().addContent("--------------");
        formatter.addLineSeparator();
    }

    /**
     * Basic two-column row: left and right text, both in normal font, then a line break. Most
     * lines in this class go through it.
     */
    public static void printLine2(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addNormalFont().addContent(left);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    /**
     * Three-column table row. The left text is trimmed, and the center and right share the right
     * column, with right padded to 20 by StringUtils.alignRight. When right contains a dot, two
     * spaces follow the center. So an amount row like 12.50 / 3.00 gets the gap, and a header like
     * CK / DIFF does not.
     */
    private static void printLine3(POSLinkPrinter.PrintDataFormatter formatter, String left, String center, String right) {
        left = left.trim();
        formatter.addLeftAlign().addNormalFont().addContent(left);
        String plusSpace = right.contains(".") ? "  " : "";
        formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s", center + plusSpace, StringUtils.alignRight(right, 20)));
        formatter.addLineSeparator();
    }

    /**
     * Normal-font left, big-font center with two leading spaces, normal-font right. Used for the
     * REFUNDED and VOIDED tags. The center part has no alignment call of its own.
     */
    public static void printBoldMiddle(POSLinkPrinter.PrintDataFormatter formatter, String left, String center, String right) {
        formatter.addLeftAlign().addNormalFont().addContent(left);
        formatter.addBigFont().addContent("  " + center);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    /**
     * Big-font left label with a normal-font right value, used for names and headers beside a
     * date.
     */
    public static void printBoldLeft(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addBigFont().addContent(left);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    /**
     * Both columns in big font, used for totals and section headings.
     */
    public static void printBoldLine(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addBigFont().addContent(left);
        formatter.addRightAlign().addBigFont().addContent(right);
        formatter.addLineSeparator();
    }


    /**
     * Prints one tech's receipt for one bill: services, service totals, commission, rewards,
     * promotion, discount, tip or cash, payment and earning, then payment types. It adds today's
     * turn and service amount when printButton is true. title is appended to the PAYMENT and TECH
     * EARNING labels.
     */
    public static void printTechBill(Context context, TechBill techBill, String title, boolean printButton) {

        PrintDataFormatter printDataFormatter = new PrintDataFormatter();
        GeneralSetting generalSettings = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        printDataFormatter.addCenterAlign().addBigFont().addContent("TECH RECEIPT");
        printDataFormatter.addLineSeparator();
        // The nickname goes big on the left, and the empty normal-font right value keeps the row
        // two-column.
        printDataFormatter
                .addBigFont()
                .addLeftAlign()
                .addContent(techBill.getTech().getNickName());
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        //Print Double Dash
        printDoubleDash(printDataFormatter);

        // Uses the bill number and the bill's own date, unlike the payment receipt, which prints
        // the current time.
        printDataFormatter.addLeftAlign().addContent(FormatUtils.formatBillNo(techBill.getBill().getBillNo()));
        printDataFormatter.addRightAlign().addContent(DateUtil.formatDate(techBill.getBill().getDate(), "MM/dd | hh:mm a"));
        printDataFormatter.addLineSeparator();

        //Print Single Dash
        printSingleDash(printDataFormatter);

        int serviceNo = 0;

        // Numbered service lines with the same delete and new markers as the briefs. The right
        // column is the full price when deductions print separately, and price minus deduction
        // otherwise (e.g. 40 − 5 = 35.00).
        for (BillDetail billDetail : techBill.getDetails()) {
            serviceNo++;
            if (generalSettings.getDisplayServiceDeductionTech()) {
                //Display full service price, deduction is printed separately
                printDataFormatter.addNormalFont().addLeftAlign().addContent(serviceNo + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30) + (billDetail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (billDetail.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                printDataFormatter.addNormalFont().addRightAlign().addContent((billDetail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(billDetail.getServicePrice()));
                printDataFormatter.addLineSeparator();
            } else {
                //Display service price with deducted amount
                printDataFormatter.addNormalFont().addLeftAlign().addContent(serviceNo + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30) + (billDetail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (billDetail.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                printDataFormatter.addNormalFont().addRightAlign().addContent((billDetail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(billDetail.getServicePrice() - billDetail.getDeduction()));
                printDataFormatter.addLineSeparator();
            }
        }

        printLeftRightDash(printDataFormatter);

        // Follows the service lines: SubTotal and Service Deduction as two lines, or a single net
        // Total Service A/D.
        if (generalSettings.getDisplayServiceDeductionTech()) {
            printDataFormatter.addBigFont().addLeftAlign().addContent("SubTotal");
            printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getSubTotal()));
            printDataFormatter.addLineSeparator();
            printDataFormatter.addNormalFont().addLeftAlign().addContent("  Service Deduction");
            printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getDeduction()));
            printDataFormatter.addLineSeparator();
        } else {
            //Print Tech Final Service Price
            printDataFormatter.addBigFont().addLeftAlign().addContent("Total Service A/D");
            printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getSubTotal() - techBill.getDeduction()));
            printDataFormatter.addLineSeparator();
        }

        //Print Tech Commission
        double earningPercentTech = (techBill.getEarning() * 100) / (techBill.getSubTotal() - techBill.getDeduction());
        // The commission percent on the line above is earning over net service. For example, 30
        // earned on 65 subtotal less 5 deduction gives 30 × 100 / 60 = 50, shown through
        // ReportTechBill.getEarningDisplay.
        if (generalSettings.getShowCommission()) {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(earningPercentTech)));
            printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getEarning()));
            printDataFormatter.addLineSeparator();
        }


        //Print Tech Rewards (tech part | other part)
        if (techBill.getRewardsExpenseTech() > 0) {
            // Rewards show the tech's share and the rest. For example, a total of 10 with a tech
            // share of 4 prints (4.00 | 6.00). Nothing prints when the tech share is not positive.
            printLine2(printDataFormatter, "  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(techBill.getRewardsExpenseTech()),
                    FormatUtils.df2.format(techBill.getRewardsExpense() - techBill.getRewardsExpenseTech())));
        }

        //print promotion
        String promotionCaptions = techBill.getPromotionCaption();
        // The promotion caption is names#values, with each half split on newlines and printed as
        // pairs by index; the first pair is labelled Promo. A caption without exactly one '#'
        // prints nothing. Indexing names by the count of values needs at least as many names as
        // values.
        if (promotionCaptions != null) {
            String[] splittedPromotionCaption = promotionCaptions.split("#");
            if (splittedPromotionCaption.length == 2) {
                String[] promotionName = splittedPromotionCaption[0].split("\n");
                String[] promotionValue = splittedPromotionCaption[1].split("\n");

                for (int i = 0; i < promotionValue.length; i++) {
                    printDataFormatter.addNormalFont().addLeftAlign().addContent((i == 0 ? "  Promo " : "        ") + promotionName[i]);
                    printDataFormatter.addNormalFont().addRightAlign().addContent(promotionValue[i]);
                    printDataFormatter.addLineSeparator();
                }
            }
        }

        //Print Tech Discount
        if (techBill.getDiscountExpense() == 0 && techBill.getDiscount() + techBill.getDiscountCust() > 0) {
            // Three discount cases. If there is no tech expense but there are discounts, the label
            // is Owner Expense. If the tech expense equals the discount total in cents, the label
            // is Tech Expense with one amount. Otherwise it is Tech Expense with expense and
            // total, e.g. (5.00 | 10.00). With everything zero, the second case matches and prints
            // (0.00).
            printDataFormatter.addNormalFont().addLeftAlign().addContent(PrinterUtils.MAXLENGTH < 33 ? "  Disc.(Owner Exp.)" : "  Discount (Owner Expense)");
            printDataFormatter.addNormalFont().addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
            printDataFormatter.addLineSeparator();
        } else if (Math.round(techBill.getDiscountExpense() * 100) == Math.round((techBill.getDiscount() + techBill.getDiscountCust()) * 100)) {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(PrinterUtils.MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)");
            printDataFormatter.addNormalFont().addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
            printDataFormatter.addLineSeparator();
        } else {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(PrinterUtils.MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)");
            printDataFormatter.addNormalFont().addRightAlign().addContent(String.format("(%s | %s)", FormatUtils.df2.format(techBill.getDiscountExpense()), FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
            printDataFormatter.addLineSeparator();
        }

        //PrintTech Tip
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            printLine2(printDataFormatter, "  Cash Amount", FormatUtils.df2.format(techBill.getCashAmount()));
        } else {
            printDataFormatter.addNormalFont().addLeftAlign().addContent("  TIP");
            printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getTip()));
            printDataFormatter.addLineSeparator();
            // TAR is tip minus reduction. The counter share is (100 − payout ratio) percent of it
            // when paid at the counter, and 0 otherwise. Example: tip 20, reduction 2 gives 18;
            // ratio 60 gives 0.4 × 18 = 7.20.
            double tipTotal = techBill.getTip() - techBill.getTipReduction();
            double tipTechCounter = !techBill.isPayAtCounter() ? 0 : ((100 - techBill.getTipCheckPayoutRatio()) / 100) * tipTotal;
            // The TAR and counter pair prints only with getShowTAR(); the tip line above prints
            // either way.
            if (generalSettings.getShowTAR()) {
                printDataFormatter.addNormalFont().addLeftAlign().addContent("  TAR/TAR Counter");
                printDataFormatter.addNormalFont().addRightAlign().addContent("(" + FormatUtils.df2.format(tipTotal) + "/" + FormatUtils.df2.format(tipTechCounter) + ")");
                printDataFormatter.addLineSeparator();
            }
        }

        //Print Payment
        printDataFormatter.addBigFont().addLeftAlign().addContent("PAYMENT     " + title);
        printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getPayment()));
        printDataFormatter.addLineSeparator();

        // The tech earning line prints only with getShowTechEarning(), and title follows the label
        // without a space.
        if (generalSettings.getShowTechEarning()) {
            printDataFormatter.addBigFont().addLeftAlign().addContent("TECH EARNING" + title);
            printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getTotalEarning()));
            printDataFormatter.addLineSeparator();
        }

        printSingleDash(printDataFormatter);

        printDataFormatter.addBigFont().addLeftAlign().addContent("PAYMENT TYPES:");
        printDataFormatter.addBigFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();
        // The payment types are collected into one string and added as a single centered content
        // item, each method with a leading space.
        printDataFormatter.addCenterAlign();
        StringBuilder stringBuilder = new StringBuilder();

        // Cash is net of change and compared in cents, e.g. 50 cash with 5 change prints 45. A net
        // amount under half a cent is skipped.
        if (Math.round((techBill.getBill().getCash() - techBill.getBill().getChange()) * 100) != 0) {
            stringBuilder.append(" Cash: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getCash() - techBill.getBill().getChange()));
        }

        // Card and debit amounts have getCd() subtracted unless the bill is waived, so the line
        // shows the payment without that fee.
        if (techBill.getBill().getCreditCard() != 0) {
            stringBuilder.append(" Card Payment: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getCreditCard() - (techBill.getBill().isWaive() ? 0 : techBill.getBill().getCd())));
        }

        if (techBill.getBill().getDebitCard() != 0) {
            stringBuilder.append(" Debit: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getDebitCard() - (techBill.getBill().isWaive() ? 0 : techBill.getBill().getCd())));
        }

        if (techBill.getBill().getCheckAmount() != 0) {
            stringBuilder.append(" Check: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getCheckAmount()));
        }

        if (techBill.getBill().getRedeemedAmt() != 0) {
            stringBuilder.append(" Rewards: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getRedeemedAmt()));
        }

        if (techBill.getBill().getGiftCard() != 0) {
            stringBuilder.append(" Giftcard: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getGiftCard()));
        }

        if (techBill.getBill().getOtherPayment() != 0) {
            stringBuilder.append(" Others: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getOtherPayment()));
        }

        printDataFormatter.addContent(stringBuilder.toString());

        //Today Turn
        if (printButton) {

            //Check show today turn or show today service amt is true or not
            if (generalSettings.getShowTodayTurn() || generalSettings.getShowTodayServAmt()) {

                // This section needs printButton and at least one of the two switches. It starts
                // with a line break because the payment types content ends without one.
                printDataFormatter.addLineSeparator();

                //Print Single Dash
                printSingleDash(printDataFormatter);

                if (generalSettings.getShowTodayTurn()) {
                    printDataFormatter.addNormalFont().addLeftAlign().addContent("Today Current Turn:");
                    printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.df2max.format(techBill.getTech().getTurn()));
                    printDataFormatter.addLineSeparator();
                }

                if (generalSettings.getShowTodayServAmt()) {
                    printDataFormatter.addNormalFont().addLeftAlign().addContent("Total Current Serv. Amt.:");
                    printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(techBill.getTech().getTotalPerDay()));
                    printDataFormatter.addLineSeparator();
                }
            }
        }

        // Three blank lines of feed end the receipt.
        for (int i = 0; i < 3; i++) {
            printDataFormatter.addLineSeparator();
        }

        // Get POSLinkPrinter Instance
        POSLinkPrinter mPrinter = POSLinkPrinter.getInstance(context);
        // Set gray level to 4
        mPrinter.setGray(4);
        mPrinter.setPrintWidth(576);
        // Print invoice content

        String filePath = context.getFilesDir().getAbsolutePath() + "/setting.ini";
        // The listener ignores both outcomes.
        PrintListener printListener = new PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        };

        // Single job, with the communication settings read from setting.ini in the context's files
        // directory.
        mPrinter.print(printDataFormatter.build(), 1, SettingINI.getCommSettingFromFile(filePath), printListener);
    }

    /**
     * Prints the cycle's payout table: one row per active tech with a nonzero total payout, then a
     * totals row from the report. It always returns true, because nothing in the method reports
     * failure.
     */
    static boolean printCycleEndTechPayout(LocalDatabase localDatabase, String maxDateStr, String startDate, String endDate, CycleEndReport cycleEndReport) {
        PrintDataFormatter printDataFormatter = new PrintDataFormatter();

        printDataFormatter.addLineSeparator();

        printDataFormatter.addCenterAlign().addBigFont().addContent("TECH PAYOUT DETAILS");
        printDataFormatter.addLineSeparator();
        printDataFormatter.addLineSeparator();
        // maxDateStr is uppercased and followed by the current time.
        printDataFormatter.addNormalFont().addLeftAlign().addContent(maxDateStr.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        // The cycle range goes in brackets in big font, with an empty right column.
        printDataFormatter.addBigFont().addLeftAlign().addContent("[" + startDate + " - " + endDate + "]");
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        //Print Single Dash
        printSingleDash(printDataFormatter);

        // The header row holds nick, total payout, and the check / diff pair, aligned by
        // printLine3's padding.
        printLine3(printDataFormatter, "TECH NICK", "TOTAL PO", "CK / DIFF");

        printSingleDash(printDataFormatter);

        // Each detail is matched to a tech by nickname. Unknown nicknames, techs whose status name
        // is not ACTIVATED, and zero totals are skipped. The totals row comes from the report, so
        // it can include payouts of techs skipped here.
        for (TechPayoutDetail techPayoutDetail : cycleEndReport.getTechPayoutDetails()) {
            Tech tech = localDatabase.getTechModel().findTechByNick(techPayoutDetail.getTechNick());

            // compareTo(0d) on the boxed total skips only exactly zero; negative totals still
            // print.
            if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name()) && techPayoutDetail.getTotalPayouts().compareTo(0d) != 0) {
                // Each row is nick, total payout, and check / cash payouts, all with two decimals.
                printLine3(printDataFormatter, techPayoutDetail.getTechNick(),
                        FormatUtils.df2.format(techPayoutDetail.getTotalPayouts()),
                        FormatUtils.df2.format(techPayoutDetail.getCheckPayouts()) + " / " + FormatUtils.df2.format(techPayoutDetail.getCashPayouts()));

            }
        }

        printSingleDash(printDataFormatter);

        // The totals row leaves the nick column empty.
        printLine3(printDataFormatter, "",
                FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()),
                FormatUtils.dfCurrency.format(cycleEndReport.getCheckPayouts()) + " / " + FormatUtils.df2.format(cycleEndReport.getCashPayouts()));


        for (int i = 0; i < 3; i++) {
            printDataFormatter.addLineSeparator();
        }

        // Get POSLinkPrinter Instance
        POSLinkPrinter mPrinter = POSLinkPrinter.getInstance(localDatabase.getContext());
        // Set gray level to 4
        mPrinter.setGray(4);
        mPrinter.setPrintWidth(576);
        // Print invoice content

        String filePath = localDatabase.getContext().getFilesDir().getAbsolutePath() + "/setting.ini";
        PrintListener printListener = new PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        };

        mPrinter.print(printDataFormatter.build(), 1, SettingINI.getCommSettingFromFile(filePath), printListener);

        return true;
    }


    /**
     * Prints a cycle summary titled with currentType. Sections are payment summary, payment
     * details, optional tip details, salon earnings, tech payouts, optional customer counts and
     * optional transaction counts. Exactly zero amounts print as '--'. The optional sections
     * follow the week-end process setting. It always returns true.
     */
    public static Boolean printCycleEndSummary(Context context, String currentType, String storeName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent(currentType + " Summary\n");
        formatter.addLineSeparator();
        formatter.addLineSeparator();
        // Store name uppercased plus the current time, with an empty right column.
        printLine2(formatter, storeName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"), "");
        formatter.addBigFont().addLeftAlign().addContent("[" + startDate + " - " + endDate + "]");
        formatter.addBigFont().addRightAlign().addContent("");
        formatter.addLineSeparator();
        printSingleDash(formatter);

        formatter.addBigFont().addLeftAlign().addContent("PAYMENT SUMMARY");
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(cycleEndReport.getPaymentSummary()));

        formatter.addLineSeparator();
        // Each numbered line prints '--' for exactly zero instead of 0.00, so blanks stand out
        // from small amounts.
        printLine2(formatter, "1.Total Cash", cycleEndReport.getCash() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCash()));
        printLine2(formatter, "2.Total Card Payment", cycleEndReport.getCredit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCredit()));
        printLine2(formatter, "3.PIN Debit", cycleEndReport.getDebit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getDebit()));
        printLine2(formatter, "4.Total Check", cycleEndReport.getCheck() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheck()));
        printLine2(formatter, "5.Total Giftcard", cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard()));
        printLine2(formatter, "6.Total Others", cycleEndReport.getOthers() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOthers()));
        printLine2(formatter, "7.Total Rewards", cycleEndReport.getRedeemedAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getRedeemedAmt()));
        printLine2(formatter, "8.Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), cycleEndReport.getCashRebate() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashRebate()));
        // PINPAD total is card plus debit minus the waived amount, shown only when something was
        // waived. For example, 500 + 100 − 12 prints (588.00).
        if (cycleEndReport.getCdWaive() > 0) {
            printLine2(formatter, "9.PINPAD Total", String.format("(%s)", FormatUtils.df2.format((cycleEndReport.getCredit() + cycleEndReport.getDebit() - cycleEndReport.getCdWaive()))));
        }
        formatter.addLineSeparator();

        formatter.addBigFont().addLeftAlign().addContent("PAYMENT DETAILS");
        formatter.addBigFont().addRightAlign().addContent("");

        formatter.addLineSeparator();
        printLine2(formatter, "1.Total Services", cycleEndReport.getServices() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getServices()));
        // Discount and refund print negated, e.g. 25 becomes -25.00.
        printLine2(formatter, "2.Discount", cycleEndReport.getPromoDisc() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getPromoDisc() * -1));
        printLine2(formatter, "3.Total Tips", cycleEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTip()));
        printLine2(formatter, "4.Product Sales", cycleEndReport.getExtraCharge() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getExtraCharge()));
        // The tax and fee label falls back to Taxes And Fees when the configured name is empty.
        printLine2(formatter, "5." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()));
        printLine2(formatter, "6.Giftcard Sales", cycleEndReport.getGiftcardSales() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcardSales()));
        printLine2(formatter, "7.Total Refund", cycleEndReport.getTotalRefund() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTotalRefund() * -1));
        if (cycleEndReport.getCashBack() > 0) {
            printLine2(formatter, "8.Total Cash Back", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCashBack())));
        }

        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTipDetails()) {
            formatter.addLineSeparator();
            formatter.addBigFont().addLeftAlign().addContent("TIP DETAILS");
            formatter.addBigFont().addRightAlign().addContent("");

            formatter.addLineSeparator();
            printLine2(formatter, "1.Total Tip", cycleEndReport.getTip() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTip()));
            // Tip reduction is total tip minus tip after reduction, negated. For example, 100 tip
            // with 92 after reduction prints -8.00.
            printLine2(formatter, "2.Tip Reduction ", (cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction()) == 0 ? "--" : FormatUtils.df2.format((cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction()) * -1));
            printLine2(formatter, "3.Tip After Reduction (TAR)", cycleEndReport.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipAfterReduction()));
            printLine2(formatter, "  TAR at counter", cycleEndReport.getTipCashAtCounter() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipCashAtCounter()));
        }

        formatter.addLineSeparator();
        formatter.addBigFont().addLeftAlign().addContent("SALON EARNINGS");
        formatter.addBigFont().addRightAlign().addContent("");

        formatter.addLineSeparator();
        //Minus cdwavier and Cashback
        printLine2(formatter, "1.Salon Earning", cycleEndReport.getSalonEarnings() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack()));
        printLine2(formatter, "  Service Deduction", (cycleEndReport.getDeduct() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getDeduct()))));
        // The salon's share of discount is the total discount minus the part the techs carry, e.g.
        // 40 − 15 prints (25.00).
        printLine2(formatter, "  Discount", cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense())));
        if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum())));
        }
        if (cycleEndReport.getCdWaive() > 0) {
            // The waived amount and cash back print as negatives under salon earnings, matching
            // what was subtracted above.
            printLine2(formatter, "   CD Wavier", FormatUtils.df2.format(cycleEndReport.getCdWaive() * -1));
        }
        if (cycleEndReport.getCashBack() > 0) {
            printLine2(formatter, "   Total Cash Back", String.format("%s", FormatUtils.df2.format(cycleEndReport.getCashBack() * -1)));
        }

        printLine2(formatter, "2.Giftcard Used", cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard() * -1));

        // The details switch adds variations, HRC and other deductions, and moves Final Salon
        // Earning from number 3 to number 7.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
            printLine2(formatter, "3.Variations", cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed() * -1));
            printLine2(formatter, "4.HRC Deduction", cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt()));

            printLine2(formatter, "5.Other Deductions", cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt()));

            printLine2(formatter, "6." + (cycleEndReport.getTaxAndFeeName().length() != 0 ? cycleEndReport.getTaxAndFeeName() : "Taxes And Fees"), cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()));
            formatter.addBigFont().addLeftAlign().addContent("7.Final Salon Earning");
            // Final salon earning also has the waived amount and cash back taken off, with '--'
            // when the raw value is zero.
            formatter.addBigFont().addRightAlign().addContent(cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack()));

            formatter.addLineSeparator();
        } else {
            formatter.addBigFont().addLeftAlign().addContent("3.Final Salon Earning");
            formatter.addBigFont().addRightAlign().addContent(cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack()));

            formatter.addLineSeparator();
        }

        formatter.addLineSeparator();
        formatter.addBigFont().addLeftAlign().addContent("TECH PAYOUTS");
        formatter.addBigFont().addRightAlign().addContent("");

        formatter.addLineSeparator();
        formatter.addBigFont().addLeftAlign().addContent("1.Total Tech Payouts");
        formatter.addBigFont().addRightAlign().addContent(cycleEndReport.getTechPayouts() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()));


        formatter.addLineSeparator();
        // With details on, the lines under total payouts are earnings, variations, negated
        // deductions, discount and rewards.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
            printLine2(formatter, "  Tech Earning", (cycleEndReport.getTechEarnings() == 0 ? "--" : FormatUtils.df2.format((cycleEndReport.getTechEarnings()))));
            // Variations print as stored here and negated under salon earnings.
            printLine2(formatter, "  Variations", (cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed())));
            printLine2(formatter, "  HRC Deduction", cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt() * -1));
            printLine2(formatter, "  Other Deductions", cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt() * -1));
            printLine2(formatter, "  Discount", (cycleEndReport.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDiscExpense()))));
            if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
                printLine2(formatter, "  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum())));
            }

        }

        printLine2(formatter, "2.Check Payouts", cycleEndReport.getCheckPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheckPayouts()));

        printLine2(formatter, "3.Diff Payouts", cycleEndReport.getCashPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashPayouts()));

        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayCustomer()) {
            formatter.addLineSeparator();
            formatter.addBigFont().addLeftAlign().addContent("CUSTOMER");
            formatter.addBigFont().addRightAlign().addContent("");

            formatter.addLineSeparator();
            // Walk-ins are total items minus appointments. For example, 30 − 8 prints 22, with df0
            // giving no decimals.
            printLine2(formatter, "1.Walk-in", cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt()));
            printLine2(formatter, "2.Appointment", cycleEndReport.getTotalAppt() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalAppt()));
            printSingleDash(formatter);
            printLine2(formatter, "3.New", cycleEndReport.getTotalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems()));
            printLine2(formatter, "4.Loyal", cycleEndReport.getTotalRoyalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalRoyalItems()));
            printLine2(formatter, "5.Vip", cycleEndReport.getTotalVipItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalVipItems()));
            printLine2(formatter, "6.STU", cycleEndReport.getTotalSTD() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalSTD()));
            printLine2(formatter, "7.NA", cycleEndReport.getTotalNA() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalNA()));
            printLine2(formatter, "8.First Time", cycleEndReport.getTotalFirstTimeItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalFirstTimeItems()));
        }

        //Print Payment details
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTransactionDetails()) {
            // Transaction counts print even when zero, unlike the amount lines above.
            formatter.addLineSeparator();
            formatter.addBigFont().addLeftAlign().addContent("Total Transactions".toUpperCase());
            formatter.addBigFont().addRightAlign().addContent(FormatUtils.df0.format(cycleEndReport.getTotalTransaction()));

            formatter.addLineSeparator();
            printLine2(formatter, "Total By Cash", FormatUtils.df0.format(cycleEndReport.getCashCount()));
            printLine2(formatter, "Total By Cards", FormatUtils.df0.format(cycleEndReport.getCreditCount()));
            printLine2(formatter, "Total By Check", FormatUtils.df0.format(cycleEndReport.getCheckCount()));
            printLine2(formatter, "Total By Giftcard", FormatUtils.df0.format(cycleEndReport.getGiftcardCount()));
            printLine2(formatter, "Total By Rewards", FormatUtils.df0.format(cycleEndReport.getRedeemedCount()));
            printLine2(formatter, "Total By Others", FormatUtils.df0.format(cycleEndReport.getOthersCount()));
            printLine2(formatter, "Total By Combination", FormatUtils.df0.format(cycleEndReport.getCombinedCount()));
        }

        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }
        // Uses the context passed in; the communication settings come from setting.ini in its
        // files directory.
        POSLinkPrinter pos_printer = POSLinkPrinter.getInstance(context);

        pos_printer.setGray(4);
        pos_printer.setPrintWidth(576);
        pos_printer.print(formatter.build(), 1, SettingINI.getCommSettingFromFile(context.getFilesDir().getAbsolutePath() + "/setting.ini") , new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        });

        return true;
    }

    /**
     * Builds receipts and prints them on the POSLink printer.
     */

	public static void printTechDailyDetails(DayEndReport dayEndReport, String shiftCode, LocalDatabase localDatabase) {
		// Prints the day-end per-tech table for a shift: one row per active tech with service,
		// deduction, discount, optional other deduction and tip, then the report totals. A TAR
		// section follows when TAR at counter exists.
		POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
		formatter.addLineSeparator();
		formatter.addCenterAlign().addBigFont().addContent("TECH DAILY DETAILS\n");
		formatter.addLineSeparator();

		printDoubleDash(formatter);

		formatter.addBigFont().addLeftAlign().addContent("[" + shiftCode + "]");
		formatter.addNormalFont().addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
		formatter.addLineSeparator();
		printSingleDash(formatter);
		// Other-deduction mode adds a fifth column, so the widths change from 10, 8, 8, 7 to 7, 6,
		// 7, 6, 6. Both layouts, with spaces, come to 36 characters.
		if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction())
		{
			formatter.addLeftAlign().addNormalFont().addContent("TECH NICK");
			formatter.addRightAlign().addNormalFont().addContent("SERV.     DED.     DISC.    O.DED    TIP");
			formatter.addLineSeparator();
		}
		else
		{
			formatter.addLeftAlign().addNormalFont().addContent("TECH NICK");
			formatter.addRightAlign().addNormalFont().addContent("SERVICE      DEDUCT       DISC.      TIP");
			formatter.addLineSeparator();
		}

		printSingleDash(formatter);

		// sum of TAR at counter over all techs; decides whether the TAR section is printed
		Double totalTip = .0;
		List<RevenueDetail> revenueDetails = dayEndReport.getRevenueDetails();
		// Each revenue detail is matched to a tech by nickname; techs not found or not ACTIVATED
		// get no row.
		for(RevenueDetail revenueDetail: revenueDetails ){
			Tech tech = localDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
			if(tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())){
				// Their TAR at counter is still added before skipping. So it can open the TAR
				// section even though their names never appear in it.
				totalTip = totalTip + revenueDetail.getTarAtCounter();
				continue;
			}
			if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction()) {
				formatter.addLeftAlign().addNormalFont().addContent(revenueDetail.getTechNick());
				// Zero amounts print '--', each right aligned to its column width.
				formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s %s %s %s"
						, StringUtils.alignRight(revenueDetail.getSubTotal() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getSubTotal()), 7)
						, StringUtils.alignRight(revenueDetail.getDeduct() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getDeduct()), 6)
						, StringUtils.alignRight(revenueDetail.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getPromoDiscExpense()), 7)
						, StringUtils.alignRight(revenueDetail.getOtherDeduction() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getOtherDeduction()), 6)
						, StringUtils.alignRight(revenueDetail.getTip() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getTip()), 6)));
				formatter.addLineSeparator();
			}
			else
			{
				formatter.addLeftAlign().addNormalFont().addContent(revenueDetail.getTechNick());
				formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s %s %s"
						, StringUtils.alignRight(revenueDetail.getSubTotal() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getSubTotal()), 10)
						, StringUtils.alignRight(revenueDetail.getDeduct() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getDeduct()), 8)
						, StringUtils.alignRight(revenueDetail.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getPromoDiscExpense()), 8)
						, StringUtils.alignRight(revenueDetail.getTip() == 0 ? "--" : FormatUtils.df2.format(revenueDetail.getTip()), 7)));
				formatter.addLineSeparator();
			}

			// Active techs add their TAR at counter after their row is printed.
			totalTip = totalTip + revenueDetail.getTarAtCounter();
			double otherDeduction = revenueDetail.getDeduct();
		}
		// The totals row uses the report's own sums, not sums of the printed rows.
		printSingleDash(formatter);
		if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction()) {
			formatter.addLeftAlign().addNormalFont().addContent("Total:");
			formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s %s %s %s"
				, StringUtils.alignRight(dayEndReport.getServices() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getServices()), 7)
				, StringUtils.alignRight(dayEndReport.getDeduct() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getDeduct()), 6)
				, StringUtils.alignRight(dayEndReport.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getPromoDiscExpense()), 7)
				, StringUtils.alignRight(dayEndReport.getOtherDeductionsAmtSum() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getOtherDeductionsAmtSum()), 6)
				, StringUtils.alignRight(dayEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getTip()), 6)));
			formatter.addLineSeparator();
		}
		else {
			formatter.addLeftAlign().addNormalFont().addContent("Total:");
			formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s %s %s"
				, StringUtils.alignRight(dayEndReport.getServices() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getServices()), 10)
				, StringUtils.alignRight(dayEndReport.getDeduct() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getDeduct()), 8)
				, StringUtils.alignRight(dayEndReport.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getPromoDiscExpense()), 8)
				, StringUtils.alignRight(dayEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(dayEndReport.getTip()), 7)));
			formatter.addLineSeparator();
		}

		// Three feeds separate the table from the optional TAR section.
		for (int i = 0; i < 3; i++) {
			formatter.addLineSeparator();
		}

		// The TAR section appears only when the summed TAR at counter is positive.
		if (totalTip > 0d) {
			formatter.addLineSeparator();
			formatter.addCenterAlign().addBigFont().addContent("TAR / TAR COUNTER\n");
			formatter.addLineSeparator();
			formatter.addLineSeparator();
			printDoubleDash(formatter);
			formatter.addBigFont().addLeftAlign().addContent("[" + shiftCode + "]");
			formatter.addNormalFont().addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));

			formatter.addLineSeparator();
			printSingleDash(formatter);
			// Columns are nick, tech first name, and TAR / TAR counter.
			printLine3(formatter, "TECH NICK", "TECH FIRST", "TAR/TAR COUNTER");
			printSingleDash(formatter);

			for (RevenueDetail revenueDetail : revenueDetails) {
				Tech tech = localDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
				if(tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())){
					continue;
				}
				// Only active techs with positive TAR at counter are listed, each as tip after
				// reduction / TAR at counter.
				if (revenueDetail.getTarAtCounter() > 0d) {
					printLine3(formatter, revenueDetail.getTechNick(), tech.getFirstName(), String.format("%s/%s", FormatUtils.df2.format(revenueDetail.getTipAfterReduction()), FormatUtils.df2.format(revenueDetail.getTarAtCounter())));
				}
			}

			for (int i = 0; i < 3; i++) {
				formatter.addLineSeparator();
			}
		}

		// The printer context and the setting.ini path both come from the LocalDatabase passed in.
		POSLinkPrinter printer = POSLinkPrinter.getInstance(localDatabase.getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(formatter.build(), 1, SettingINI.getCommSettingFromFile(localDatabase.getContext().getFilesDir().getAbsolutePath() + "/setting.ini"), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {
            }

            @Override
            public void onSuccess() {
            }
        });
	}

    /**
     * Prints the shift's day-end summary: store header, payment summary by method, payment
     * details, salon earnings, tech earnings and optional transaction counts. Unlike the cycle
     * summary, most zero amounts print as 0.00.
     */
    static void printDayEndSummary(DayEndReport dayEndReport, String shiftCode) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(formatter);

        formatter.addBigFont().addLeftAlign().addContent("[" + shiftCode + "]");
        formatter.addNormalFont().addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        formatter.addLineSeparator();
        printSingleDash(formatter);

        //payment summary
        formatter.addBigFont().addLeftAlign().addContent("PAYMENT SUMMARY");
        // The headline uses dfCurrency; the lines below use df2.
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(dayEndReport.getPaymentSummary()));
        formatter.addLineSeparator();

        printLine2(formatter, "Total Cash", FormatUtils.df2.format(dayEndReport.getCash()));
        printLine2(formatter, "Total Card Payment", FormatUtils.df2.format(dayEndReport.getCredit()));
        printLine2(formatter, "PIN Debit", FormatUtils.df2.format(dayEndReport.getDebit()));
        printLine2(formatter, "Total Check", FormatUtils.df2.format(dayEndReport.getCheck()));
        printLine2(formatter, "Total Giftcard", FormatUtils.df2.format(dayEndReport.getGiftcard()));
        printLine2(formatter, "Total Others", FormatUtils.df2.format(dayEndReport.getOthers()));
        printLine2(formatter, "Total Rewards", FormatUtils.df2.format(dayEndReport.getRedeemedAmt()));
        printLine2(formatter, "Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), FormatUtils.df2.format(dayEndReport.getCashRebate()));
        // PINPAD Total prints only when something was waived: card + debit − waived, in
        // parentheses.
        if(dayEndReport.getCdWaive() > 0)
            printLine2(formatter, "PINPAD Total", String.format("(%s)", FormatUtils.df2.format((dayEndReport.getCredit() + dayEndReport.getDebit() - dayEndReport.getCdWaive()))));

        formatter.addLineSeparator();

        //payment details
        formatter.addBigFont().addLeftAlign().addContent("PAYMENT DETAILS");
        formatter.addBigFont().addRightAlign().addContent("");
        formatter.addLineSeparator();

        printLine2(formatter, "Total Services", FormatUtils.dfCurrency.format(dayEndReport.getServices()));
        printLine2(formatter, "Discount", FormatUtils.df2.format(dayEndReport.getPromoDisc() * -1));
        printLine2(formatter, "Total Tips", FormatUtils.df2.format(dayEndReport.getTip()));
        printLine2(formatter, "Product Sales", FormatUtils.df2.format(dayEndReport.getExtraCharge()));
        printLine2(formatter, dayEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : dayEndReport.getTaxAndFeeName(), FormatUtils.df2.format(dayEndReport.getTaxAndFee()));
        printLine2(formatter, "Giftcard Sales", FormatUtils.df2.format(dayEndReport.getGiftcardSales()));
        printLine2(formatter, "Total Refund", FormatUtils.df2.format(dayEndReport.getTotalRefund() * -1));
        if(dayEndReport.getCashBack() > 0) {
            printLine2(formatter, "Total Cash Back", String.format("(%s)", FormatUtils.df2.format( dayEndReport.getCashBack())));
        }

        formatter.addLineSeparator();

        //salon earnings
        formatter.addBigFont().addLeftAlign().addContent("SALON EARNINGS");
        // The salon earnings headline takes the waived amount and cash back off the report value,
        // e.g. 900 − 10 − 15 = 875.
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(dayEndReport.getSalonEarnings() - dayEndReport.getCdWaive() - dayEndReport.getCashBack()));
        formatter.addLineSeparator();

        printLine2(formatter, "Services Payment", FormatUtils.df2.format(dayEndReport.getServicePayment()));
        // compareTo(0D) on the boxed deduction prints '--' only for exactly zero, and others in
        // parentheses.
        printLine2(formatter, "Services Deduction", dayEndReport.getDeduct().compareTo(0D) == 0 ? "--" : String.format("(%s)", (FormatUtils.df2.format(dayEndReport.getDeduct()))));

        if(dayEndReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format( dayEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format( dayEndReport.getRewardsExpenseSum() - dayEndReport.getRewardsExpenseTechSum())));
        }

        printLine2(formatter, "Discount", (dayEndReport.getPromoDisc() - dayEndReport.getPromoDiscExpense()) == 0 ? "--" : String.format("(%s)", (FormatUtils.df2.format(dayEndReport.getPromoDisc() - dayEndReport.getPromoDiscExpense()))));
        // Tech payouts print negated under salon earnings and again, unsigned, as the TECH
        // EARNINGS headline.
        printLine2(formatter, "Tech Payouts", (FormatUtils.df2.format(dayEndReport.getTechPayouts() * -1d)));
        printLine2(formatter, "Giftcard Sales", (FormatUtils.df2.format(dayEndReport.getGiftcardSales())));
        printLine2(formatter, "Product Sales", (FormatUtils.df2.format(dayEndReport.getExtraCharge())));
        printLine2(formatter, dayEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : dayEndReport.getTaxAndFeeName(), (FormatUtils.df2.format(dayEndReport.getTaxAndFee())));
        if(dayEndReport.getCdWaive() > 0) {
            printLine2(formatter, "CD Wavier", (FormatUtils.df2.format(- dayEndReport.getCdWaive())));
        }
        if(dayEndReport.getCashBack() > 0) {
            printLine2(formatter, "Total Cash Back", (FormatUtils.df2.format(- dayEndReport.getCashBack())));
        }
        formatter.addLineSeparator();

        //tech earnings
        formatter.addBigFont().addLeftAlign().addContent("TECH EARNINGS");
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(dayEndReport.getTechPayouts()));
        formatter.addLineSeparator();

        printLine2(formatter, "Commission", FormatUtils.df2.format(dayEndReport.getComm()));
        printLine2(formatter, "Tip After Reduction", FormatUtils.df2.format(dayEndReport.getTipAfterReduction()));
        if(dayEndReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format( dayEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format( dayEndReport.getRewardsExpenseSum() - dayEndReport.getRewardsExpenseTechSum())));
        }
        printLine2(formatter, "Discount", (dayEndReport.getPromoDiscExpense().compareTo(0D) == 0) ? "--" : String.format("(%s)", FormatUtils.df2.format(dayEndReport.getPromoDiscExpense())));
        printLine2(formatter, "Other Deductions", FormatUtils.df2.format(dayEndReport.getOtherDeductionsAmtSum() * -1d));

        // The day-end setting, not the week-end one, controls the transaction counts here.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTransactionDetails()) {
            formatter.addLineSeparator();
            formatter.addBigFont().addLeftAlign().addContent("Total Transactions");
            formatter.addBigFont().addRightAlign().addContent(FormatUtils.df0.format(dayEndReport.getTotalTransaction()));
            formatter.addLineSeparator();

            printLine2(formatter, "Total By Cash", FormatUtils.df0.format(dayEndReport.getCashCount()));
            printLine2(formatter, "Total By Cards", FormatUtils.df0.format(dayEndReport.getCreditCount()));
            printLine2(formatter, "Total By Check", FormatUtils.df0.format(dayEndReport.getCheckCount()));
            printLine2(formatter, "Total By Giftcard", FormatUtils.df0.format(dayEndReport.getGiftcardCount()));
            printLine2(formatter, "Total By Rewards", FormatUtils.df0.format(dayEndReport.getRedeemedCount()));
            printLine2(formatter, "Total By Others", FormatUtils.df0.format(dayEndReport.getOthersCount()));
            printLine2(formatter, "Total By Combination", FormatUtils.df0.format(dayEndReport.getCombinedCount()));
        }

        printDoubleDash(formatter);
        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("DayEnd Summary\n");

        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }

		POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        // The communication settings come from SettingINI.getCommSetting with the database's
        // context, not from a file path.
        printer.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Prints one tech's day summary from a TechBillReport: store header, shift code, the first
     * detail's date, service totals, commission, rewards, discount, tips or cash, and gross
     * earning.
     */
    static void printTechDailySummary(GeneralSetting generalSetting, TechBillReport billReport, String shiftCode) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(formatter, generalSetting);

        printDoubleDash(formatter);
        formatter.addLeftAlign().addBigFont().addContent(shiftCode);

        formatter.addRightAlign().addNormalFont().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        formatter.addLineSeparator();

        printSingleDash(formatter);
        // get(0) needs at least one tech bill detail; an empty list throws
        // IndexOutOfBoundsException before anything prints.
        TechBillDetail billDetail = billReport.getTechBillDetails().get(0);
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(billDetail.getTransDate(), "MM/dd/yyyy") + "]");
        formatter.addLineSeparator();
        // Service totals follow the same choice as the tech bill: gross plus a deduction line, or
        // a single net A/D line.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            formatter.addLeftAlign().addBigFont().addContent("Total Services");
            formatter.addRightAlign().addBigFont().addContent(FormatUtils.dfCurrency.format(billReport.getSubTotalSum()));
            formatter.addLineSeparator();

            printLine2(formatter, "Services Deduction",FormatUtils.df2.format(billReport.getDeductionSum() * -1d));
        }
        else{
            formatter.addLeftAlign().addBigFont().addContent("Total Services A/D");
            formatter.addRightAlign().addBigFont().addContent(FormatUtils.dfCurrency.format(billReport.getSubTotalSum() - billReport.getDeductionSum()));
            formatter.addLineSeparator();
        }
        // Percent on net services with a zero guard. For example, 90 commission on 200 − 20 gives
        // 50; a net of 0 gives 0.
        double comm = (billReport.getSubTotalSum() - billReport.getDeductionSum()) == 0 ? 0 : (billReport.getCommSum() * 100) / (billReport.getSubTotalSum() - billReport.getDeductionSum());

        if(generalSetting.getShowCommission())
            printLine2(formatter, String.format("Commission (%s)", ReportTechBill.getEarningDisplay(comm)), FormatUtils.df2.format(billReport.getCommSum()));

        if(billReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format( billReport.getRewardsExpenseTechSum()), FormatUtils.df2.format( billReport.getRewardsExpenseSum() - billReport.getRewardsExpenseTechSum())));
        }

        // Discount is the tech's discount expense, negated, or '--' when it is zero.
        printLine2(formatter, "Discount", (billReport.getPromoDiscExpenseSum() == 0) ? "--" : FormatUtils.df2.format(-1*billReport.getPromoDiscExpenseSum()));

        if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
            printLine2(formatter , "Total Cash" ,FormatUtils.df2.format(billReport.getTotalCash()));
        }
        else{
            printLine2(formatter , "Total Tips", FormatUtils.df2.format(billReport.getTipSum()));

            if(generalSetting.getShowTAR()) {
                // TAR is tips minus reductions, paired with the TAR at counter sum. Narrow
                // printers drop the spaces around the slash in the label.
                printLine2(formatter , (PrinterUtils.MAXLENGTH < 33) ? "TAR/TAR Counter" : "TAR / TAR Counter", FormatUtils.df2.format(billReport.getTipSum() - billReport.getTipReductionSum()) + " / " + FormatUtils.df2.format(billReport.getTarAtCounterSum()));
            }
        }

        if( generalSetting.getShowTechEarning()) {
            formatter.addLeftAlign().addBigFont().addContent("Gross Earning");
            formatter.addRightAlign().addBigFont().addContent(FormatUtils.dfCurrency.format(billReport.getEarningSum()));
            formatter.addLineSeparator();
        }
        printDoubleDash(formatter);

        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("Tech Daily Summary\n");

        // Two feeds end this summary, one fewer than most slips.
        for (int i = 0; i < 2; i++) {
            formatter.addLineSeparator();
        }

		POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onError(ProcessResult processResult) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Prints a tech's clock-in slip for a payout period. It shows one row per time log in
     * start-time order, total hours, pay rate and total payouts, all from reportCustom.
     */
    static void printTechTimeLogs(TechPayoutDetail reportCustom) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        printDoubleDash(formatter);

        formatter.addLeftAlign().addBigFont()
                .addContent(reportCustom.getTechNick());
        formatter.addRightAlign().addNormalFont()
                .addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        formatter.addLineSeparator();

        printDoubleDash(formatter);

        // Narrow printers (MAXLENGTH below 33) use the shorter label PO Period.
        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("%s - %s", DateUtil.formatDate(reportCustom.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(reportCustom.getToDate(), "MM/dd/yyyy")));
        formatter.addLineSeparator();
        formatter.addLeftAlign().addNormalFont()
                .addContent("Date");
        // Header columns are right aligned to 10, 12 and 12 so they sit over the rows from
        // toPrintPaxFormat().
        formatter.addRightAlign().addNormalFont()
                .addContent(String.format("%s %s %s",
                        StringUtils.alignRight("Clock in"  , 10),
                        StringUtils.alignRight("Clock out", 12),
                        StringUtils.alignRight("Total Hrs", 12)));
        formatter.addLineSeparator();
        formatter.addLeftAlign().addNormalFont()
                .addContent("----------------");
        formatter.addRightAlign().addNormalFont()
                .addContent(String.format("%s %s %s",
                        StringUtils.alignRight("----------------", 10),
                        StringUtils.alignRight("    ----------------", 12),
                        StringUtils.alignRight("    ----------------", 12)
                        ));
        formatter.addLineSeparator();

        // Sorts the report's own list in place by start time, so the caller sees the new order
        // afterwards. A null start time makes compareTo throw.
        Collections.sort(reportCustom.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        // Hours are summed as doubles while the rows print; FormatUtils.formatHHmm formats the sum
        // for the TOTAL line.
        double totalWorkingHours = 0.0D;
        for (TimeLogDetailDTO detail: reportCustom.getTimeLogReport().getTimeLogDetails()) {
            totalWorkingHours += detail.getWorkingHours();
            formatter.addLeftAlign().addNormalFont()
                    .addContent(DateUtil.formatDate(detail.getStartTime(), "MM/dd/yyyy"));
            formatter.addRightAlign().addNormalFont()
                    .addContent(detail.toPrintPaxFormat());
            formatter.addLineSeparator();
        }
        formatter.addLeftAlign().addNormalFont()
                .addContent("----------------");
        formatter.addRightAlign().addNormalFont()
                .addContent("----------------");
        formatter.addLineSeparator();

        formatter.addLeftAlign().addNormalFont()
                .addContent("TOTAL");
        String hhhmm = FormatUtils.formatHHmm(totalWorkingHours);
        formatter.addRightAlign().addNormalFont()
                .addContent(hhhmm);
        formatter.addLineSeparator();
        // The pay rate comes from the staff pay-rate history, or 0.00 when there is none. Label
        // and value are each padded to 10.
        formatter.addLeftAlign().addNormalFont()
                .addContent(String.format("%s %s",
                        StringUtils.padRight("Pay Rates:", 10),
                        StringUtils.padRight(reportCustom.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(reportCustom.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), 10)
                ));
        // Total payouts has the label right aligned to 15 and the amount to 8.
        formatter.addRightAlign().addNormalFont()
        .addContent(String.format("%s %s",
                StringUtils.alignRight("Total Payouts:", 15),
                StringUtils.alignRight(FormatUtils.dfCurrency.format(reportCustom.getTimeLogReport().getTotalSalary()), 8)
                ));

        formatter.addLineSeparator();

        printDoubleDash(formatter);

        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("Tech Clockin Details");
        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }
        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        // This print overload takes a trailing boolean array, passed empty here.
        printer.print(
                formatter.build(),
                1,
                SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()),
                new POSLinkPrinter.PrintListener() {

                    @Override
                    public void onSuccess() {
                        // Print the receipt successfully
                    }

                    @Override
                    public void onError(ProcessResult processResult) {
                        // Failed to print the receipt
                    }

                }, new boolean[0]
        );
    }

    /**
     * Same clock-in slip, but the rows, pay rate and total payouts come from activeBillReport's
     * time log report. Only the nickname and period come from reportCustom.
     */
    static void printTechTimeLogs(TechPayoutDetail reportCustom, TechBillReport activeBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        printDoubleDash(formatter);

        formatter.addLeftAlign().addBigFont()
                .addContent(reportCustom.getTechNick());
        formatter.addRightAlign().addNormalFont()
                .addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        formatter.addLineSeparator();

        printDoubleDash(formatter);

        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("%s - %s", DateUtil.formatDate(reportCustom.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(reportCustom.getToDate(), "MM/dd/yyyy")));
        formatter.addLineSeparator();
        formatter.addLeftAlign().addNormalFont()
                .addContent("Date");
        formatter.addRightAlign().addNormalFont()
                .addContent(String.format("%s %s %s",
                        StringUtils.alignRight("Clock in"  , 10),
                        StringUtils.alignRight("Clock out", 12),
                        StringUtils.alignRight("Total Hrs", 12)));
        formatter.addLineSeparator();
        formatter.addLeftAlign().addNormalFont()
                .addContent("----------------");
        formatter.addRightAlign().addNormalFont()
                .addContent(String.format("%s %s %s",
                        StringUtils.alignRight("----------------", 10),
                        StringUtils.alignRight("    ----------------", 12),
                        StringUtils.alignRight("    ----------------", 12)
                ));
        formatter.addLineSeparator();

        // Sorts activeBillReport's list in place by start time before summing and printing.
        Collections.sort(activeBillReport.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        double totalWorkingHours = 0.0D;
        for (TimeLogDetailDTO detail: activeBillReport.getTimeLogReport().getTimeLogDetails()) {
            totalWorkingHours += detail.getWorkingHours();
            formatter.addLeftAlign().addNormalFont()
                    .addContent(DateUtil.formatDate(detail.getStartTime(), "MM/dd/yyyy"));
            formatter.addRightAlign().addNormalFont()
                    .addContent(detail.toPrintPaxFormat());
            formatter.addLineSeparator();
        }
        formatter.addLeftAlign().addNormalFont()
                .addContent("----------------");
        formatter.addRightAlign().addNormalFont()
                .addContent("----------------");
        formatter.addLineSeparator();

        formatter.addLeftAlign().addNormalFont()
                .addContent("TOTAL");
        String hhhmm = FormatUtils.formatHHmm(totalWorkingHours);
        formatter.addRightAlign().addNormalFont()
                .addContent(hhhmm);
        formatter.addLineSeparator();
        formatter.addLeftAlign().addNormalFont()
                .addContent(String.format("%s %s",
                        StringUtils.padRight("Pay Rates:", 10),
                        StringUtils.padRight(activeBillReport.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(activeBillReport.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), 10)
                ));
        formatter.addRightAlign().addNormalFont()
                .addContent(String.format("%s %s",
                        StringUtils.alignRight("Total Payouts:", 15),
                        StringUtils.alignRight(FormatUtils.dfCurrency.format(activeBillReport.getTimeLogReport().getTotalSalary()), 8)
                ));

        formatter.addLineSeparator();

        printDoubleDash(formatter);

        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("Tech Clockin Details");
        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }
        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(
                formatter.build(),
                1,
                SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()),
                new POSLinkPrinter.PrintListener() {

                    @Override
                    public void onSuccess() {
                        // Print the receipt successfully
                    }

                    @Override
                    public void onError(ProcessResult processResult) {
                        // Failed to print the receipt
                    }

                }, new boolean[0]
        );
    }

    /**
     * Prints a tech payout receipt for a period. It shows an optional store header, a daily table
     * from activeBillReport, service and commission totals, then TAR, gross earning, optional
     * deductions and payouts from reportCustom.
     */
    static void printTechPayoutReceipt(TechPayoutDetail reportCustom, TechBillReport activeBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        //Header
        if (LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo() != null
                && LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo()
        ) {
            // The header prints only when applySalonInfo is true; null counts as false.
            printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }

        printDoubleDash(formatter);

        formatter.addLeftAlign().addBigFont()
                .addContent(reportCustom.getTechNick());
        formatter.addRightAlign().addNormalFont()
                .addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        formatter.addLineSeparator();

        printDoubleDash(formatter);

        // Narrow printers use PO Cycle as the period label.
        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "PO Cycle" : "Payout Period", String.format("%s - %s", DateUtil.formatDate(reportCustom.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(reportCustom.getToDate(), "MM/dd/yyyy")));
        formatter.addLineSeparator();
        //Service
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // With no discount expense the table has three columns: service, final commission and tip.
        // With any discount expense, a fourth discount column is added and the widths shrink to 9,
        // 9, 9, 8.
        if (activeBillReport.getDiscountExpenseSum().doubleValue() == 0.0){
            formatter.addLeftAlign().addNormalFont()
                    .addContent("Date");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s",
                            StringUtils.alignRight("Serv. $"  , 10),
                            StringUtils.alignRight("Final Comm $", 14),
                            StringUtils.alignRight("Tip $", 10))
                    );
            formatter.addLineSeparator();

            formatter.addLeftAlign().addNormalFont()
                    .addContent("----------------");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s",
                            StringUtils.alignRight("------------"  , 10),
                            StringUtils.alignRight("              ------------", 13),
                            StringUtils.alignRight("    ------------", 10))
                    );
            formatter.addLineSeparator();

            // Row text comes from TechBillDetail's print methods. The IncludedDeduct forms are
            // used when deductions are not shown separately.
            for (TechBillDetail detail : activeBillReport.getTechBillDetails()) {
                formatter.addLeftAlign().addNormalFont()
                        .addContent(DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy"));
                formatter.addRightAlign().addNormalFont()
                        .addContent(generalSetting.getDisplayServiceDeductionTech() ? detail.toPrintPaxFormat() : detail.toPrintPaxFormatIncludedDeduct());
                formatter.addLineSeparator();
            }
            formatter.addLeftAlign().addNormalFont()
                    .addContent("----------------");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s",
                            StringUtils.alignRight("------------"  , 10),
                            StringUtils.alignRight("              ------------", 13),
                            StringUtils.alignRight("    ------------", 10))
                    );
            formatter.addLineSeparator();
            formatter.addLeftAlign().addNormalFont()
                    .addContent("TOTAL");
            // The TOTAL row uses the report's matching print method, so it lines up with the
            // detail rows.
            formatter.addRightAlign().addNormalFont()
                    .addContent(
                            generalSetting.getDisplayServiceDeductionTech() ?
                                    activeBillReport.toPrintPaxFormat() :
                                    activeBillReport.toPrintPaxFormatIncludedDeduct()
                    );
            formatter.addLineSeparator();
        } else {
            formatter.addLeftAlign().addNormalFont()
                    .addContent("Date");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s %s",
                            StringUtils.alignRight("Serv. $"  , 9),
                            StringUtils.alignRight("Comm $", 9),
                            StringUtils.alignRight("Disc $", 9),
                            StringUtils.alignRight("Tip $", 8))
                    );
            formatter.addLineSeparator();
            formatter.addLeftAlign().addNormalFont()
                    .addContent("----------------");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s %s",
                            StringUtils.alignRight("--------"  , 10),
                            StringUtils.alignRight("--------", 10),
                            StringUtils.alignRight("--------", 10),
                            StringUtils.alignRight("-------", 9))
                    );
            formatter.addLineSeparator();
            for (TechBillDetail detail : activeBillReport.getTechBillDetails()) {
                formatter.addLeftAlign().addNormalFont()
                        .addContent(DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy"));
                formatter.addRightAlign().addNormalFont()
                        .addContent(generalSetting.getDisplayServiceDeductionTech() ? detail.toPrintPaxFormatIncludedDisc() : detail.toPrintPaxFormatIncludedDeductDisc());
                formatter.addLineSeparator();
            }
            formatter.addLeftAlign().addNormalFont()
                    .addContent("----------------");
            formatter.addRightAlign().addNormalFont()
                    .addContent(String.format("%s %s %s %s",
                            StringUtils.alignRight("--------"  , 10),
                            StringUtils.alignRight("--------", 10),
                            StringUtils.alignRight("--------", 10),
                            StringUtils.alignRight("-------", 9))
                    );
            formatter.addLineSeparator();
            formatter.addLeftAlign().addNormalFont()
                    .addContent("TOTAL");
            formatter.addRightAlign().addNormalFont()
                    .addContent(
                            generalSetting.getDisplayServiceDeductionTech() ?
                                    activeBillReport.toPrintPaxFormatIncludedDisc() : activeBillReport.toPrintPaxFormatIncludedDiscDeduct()
                    );
            formatter.addLineSeparator();
        }

        printDoubleDash(formatter);
        //Total Services A/D
        if (generalSetting.getDisplayServiceDeductionTech()) {
            // Either gross services plus a negative deduction line, or one net A/D line.
            double servicesGross = activeBillReport.getSubTotalSum();
            double servicesDeduction = activeBillReport.getDeductionSum();

            formatter.addLeftAlign().addBigFont()
                    .addContent("Total Services");
            formatter.addRightAlign().addBigFont()
                    .addContent(FormatUtils.dfCurrency.format(servicesGross));
            formatter.addLineSeparator();
            printLine2(formatter, "Services Deduction", FormatUtils.df2.format(servicesDeduction * -1.0D));
        }  else{
            formatter.addLeftAlign().addBigFont()
                    .addContent("Total Services A/D");
            formatter.addRightAlign().addBigFont()
                    .addContent(FormatUtils.dfCurrency.format(activeBillReport.getSubTotalSum() - activeBillReport.getDeductionSum()));
            formatter.addLineSeparator();
        }

        double sumPromo = activeBillReport.getPromoDiscExpenseSum();
        // Commission percent is taken on net services, e.g. comm 240 over (500 - 20) gives 50.
        // When net services are 0 the percent is 0.
        double commPer = (activeBillReport.getSubTotalSum() - activeBillReport.getDeductionSum()) == 0 ? 0 : activeBillReport.getCommSum() * 100.0 / (activeBillReport.getSubTotalSum() - activeBillReport.getDeductionSum());
        //Total Tips
        boolean displayTotalCash  = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash();
        // Tips print unless the day-end setting shows total cash. In that mode total cash prints
        // only when positive, so a zero total leaves no line.
        if(!displayTotalCash){
            printLine2(formatter, "Total Tips", reportCustom.getTip() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getTip()));
        } else if(reportCustom.getTotalCash() > 0.0D){
            printLine2(formatter, "  Total Cash", FormatUtils.df2.format(reportCustom.getTotalCash()));
        }

        //Commission
        printLine2(formatter, String.format("Commission (%s)",  ReportTechBill.getEarningDisplay(commPer)), activeBillReport.getCommSum() == 0.0D ? "--" : FormatUtils.df2.format(activeBillReport.getCommSum()));

        //Rewards (T | O)

        if(activeBillReport.getRewardsExpenseTechSum() > 0.0D){
            // Rewards print as the tech part and the other part, the other being the total minus
            // the tech part.
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)",
                    FormatUtils.df2.format(activeBillReport.getRewardsExpenseTechSum()),
                    FormatUtils.df2.format(activeBillReport.getRewardsExpenseSum() - activeBillReport.getRewardsExpenseTechSum())
            ));
        }
        //Discount
        printLine2(formatter, "Discount", sumPromo == 0.0D ? "--" : FormatUtils.df2.format(sumPromo * -1.0D));
        //Final Comm
        formatter.addLeftAlign().addBigFont()
                .addContent("Final Comm");
        // Final commission comes from getCommEarningSum(), with '--' when it is zero.
        formatter.addRightAlign().addBigFont()
                .addContent(activeBillReport.getCommEarningSum() == 0.0D ? "--" : FormatUtils.df2.format(activeBillReport.getCommEarningSum()));
        formatter.addLineSeparator();
        //TAR
        printLine2(formatter, "TAR", reportCustom.getTipAfterReduction() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getTipAfterReduction()));

        //Tech Gross Earning
        formatter.addLeftAlign().addBigFont()
                .addContent("Tech Gross Earning");
        formatter.addRightAlign().addBigFont()
                .addContent(activeBillReport.getEarningSum() == 0.0D ? "--" : FormatUtils.df2.format(activeBillReport.getEarningSum()));
        formatter.addLineSeparator();

        // Salon owed and commission coverage print as a pair separated by '/'; narrow printers
        // shorten the label.
        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "Comm Coverage" : "Salon Owed/Comm Coverage", String.format("%s/%s", FormatUtils.df2.format(reportCustom.getSalonOwed()), FormatUtils.df2.format(reportCustom.getCommCoverage())));
        boolean isDisplayTechPayoutDetails = LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails();
        // The week-end details switch adds the TAR counter, HRC and other deductions, each
        // negated, or '--' when zero.
        if(isDisplayTechPayoutDetails) {
            //TAR Counter
            printLine2(formatter, "TAR Counter", reportCustom.getTipCashAtCounter() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getTipCashAtCounter() == 0.0D ? 0.0D : (reportCustom.getTipCashAtCounter() * -1.0D)));
            //HRC Deduction
            printLine2(formatter, "HRC Deduction", reportCustom.getHrcAmt() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getHrcAmt() == 0.0D ? 0.0D : (reportCustom.getHrcAmt() * -1.0D)));
            //Other Deductions
            printLine2(formatter, "Other Deductions", reportCustom.getOtherDeductionsAmt() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getOtherDeductionsAmt() == 0.0D ? 0.0D : (reportCustom.getOtherDeductionsAmt() * -1.0D)));
        }

        //Total Payouts
        formatter.addLeftAlign().addBigFont()
                .addContent("Total Payouts");
        // Total payouts are followed by their check and diff parts.
        formatter.addRightAlign().addBigFont()
                .addContent(reportCustom.getTotalPayouts() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getTotalPayouts()));
        formatter.addLineSeparator();
        //Check Payout
        printLine2(formatter, "Check Payout", reportCustom.getCheckPayouts() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getCheckPayouts()));
        //Diff Payout
        printLine2(formatter, "Diff Payout", reportCustom.getCashPayouts() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getCashPayouts()));

        printDoubleDash(formatter);

        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("Tech Payout Receipt");
        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }
        // Single job, with an empty boolean array as the last argument.
        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        printer.setGray(4);
        printer.setPrintWidth(576);
        printer.print(
                formatter.build(),
                1,
                SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()),
                new POSLinkPrinter.PrintListener() {

                    @Override
                    public void onSuccess() {
                        // Print the receipt successfully
                    }

                    @Override
                    public void onError(ProcessResult processResult) {
                        // Failed to print the receipt
                    }

                }, new boolean[0]
        );
    }

    /**
     * Printing utility class specialized to POSLink Printer.
     */


    static void printCustomerBill(CustomerBill be, String mainTech, String support) {
        // Prints a services-and-tech slip for one customer bill. It shows name, bill number and
        // date, numbered services, subtotal, discount, payment with bank status, payment types,
        // main tech and an optional support tech.
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent("SERVICES / TECH\n");

        formatter.addLineSeparator();
        formatter.addLeftAlign().addBigFont().addContent(be.getCustomer().getFirstName());
        formatter.addLineSeparator();
        printSingleDash(formatter);

        // Uses the bill number and the bill's own date.
        String part1 = String.format("#%s", FormatUtils.formatBillNo(be.getBill().getBillNo()));
        String part2 = DateUtil.formatDate(be.getBill().getDate(), "MM/dd | hh:mm a");
        printLine2(formatter, part1, part2);


        printSingleDash(formatter);

        formatter.addLeftAlign().addBigFont().addContent("SERVICES:");
        formatter.addLineSeparator();

        printHalfDash(formatter);
        int i = 0;
        for (BillDetail d : be.getDetails()) {
            i++;
            // Discounted services cut names to 22 characters to fit the tag; others get a leading
            // space and 30.
            if (d.getServiceDiscount() > 0.0001) {
                printLine2(formatter, i + ". " + FormatUtils.cutLineWithMaxLength(d.getServiceName(), 22) + String.format(" [-$%s]", FormatUtils.df2max.format(d.getServiceDiscount()), FormatUtils.df2max.format(d.getServicePrice())), FormatUtils.df2.format(d.getServicePrice()));
            } else {
                printLine2(formatter, " " + i + ". " + FormatUtils.cutLineWithMaxLength(d.getServiceName(), 30), FormatUtils.df2.format(d.getServicePrice()));
            }

        }
        printLeftRightDash(formatter);

        formatter.addLeftAlign().addBigFont().addContent(" SubTotal");
        formatter.addRightAlign().addBigFont().addContent(FormatUtils.df2.format(be.getSubTotal()));
        formatter.addLineSeparator();
        // The discount has a minus sign only when positive; zero prints 0.00.
        printLine2(formatter, "  Discount", (be.getDiscount().doubleValue() > 0 ? "-" : "") + FormatUtils.df2.format(be.getDiscount()));
        // The bill's bank status text follows the PAYMENT label.
        formatter.addLeftAlign().addBigFont().addContent(" PAYMENT     " + be.getBill().getBankStatus());
        formatter.addRightAlign().addBigFont().addContent(FormatUtils.df2.format(be.getBill().getTotalPaymentUI()));
        formatter.addLineSeparator();

        printSingleDash(formatter);
        formatter.addLeftAlign().addBigFont().addContent("PAYMENT TYPES:");
        formatter.addRightAlign().addBigFont().addContent("");
        formatter.addLineSeparator();

        // Payment methods are joined on one centered line. Card and debit have getCd() taken off
        // unless the bill is waived, e.g. card 103 with 3 not waived prints 100.
        StringBuilder payment = new StringBuilder();
        // Cash here is gross, not net of change as on the tech receipt.
        if (be.getBill().getCash() != 0) {
            payment.append(" Cash: ").append(FormatUtils.dfCurrency.format(be.getBill().getCash()));
        }

        if (be.getBill().getCreditCard() != 0) {
            payment.append(" Card Payment: ").append(FormatUtils.dfCurrency.format(
                    be.getBill().getCreditCard() - (!be.getBill().isWaive() ? be.getBill().getCd() : 0)
            ));
        }
        if (be.getBill().getDebitCard() != 0) {
            payment.append(" Debit: ").append(FormatUtils.dfCurrency.format(
                    be.getBill().getDebitCard() - (!be.getBill().isWaive() ? be.getBill().getCd() : 0)
            ));
        }

        if (be.getBill().getCheckAmount() != 0) {
            payment.append(" Check: ").append(FormatUtils.dfCurrency.format(be.getBill().getCheckAmount()));
        }

        if (be.getBill().getRedeemedAmt() != 0) {
            payment.append(" Rewards: ").append(FormatUtils.dfCurrency.format(be.getBill().getRedeemedAmt()));
        }

        if (be.getBill().getGiftCard() != 0) {
            payment.append(" Giftcard: ").append(FormatUtils.dfCurrency.format(be.getBill().getGiftCard()));
        }

        if (be.getBill().getOtherPayment() != 0) {
            payment.append(" Others: ").append(FormatUtils.dfCurrency.format(be.getBill().getOtherPayment()));
        }
        payment.append("\n");
        formatter.addCenterAlign().addNormalFont().addContent(payment.toString());

        printSingleDash(formatter);
        formatter.addLeftAlign().addBigFont().addContent("MAIN TECH:");
        formatter.addRightAlign().addBigFont().addContent("");
        formatter.addLineSeparator();


        // mainTech prints as given. support must be non-null, is uppercased, and its section is
        // left out when empty.
        formatter.addCenterAlign().addNormalFont().addContent(mainTech);

        if (!support.isEmpty()) {
            formatter.addLineSeparator();
            formatter.addLeftAlign().addBigFont().addContent("SUPPORT TECH:");
            formatter.addRightAlign().addBigFont().addContent("");

            formatter.addLineSeparator();
            formatter.addCenterAlign().addNormalFont().addContent(support.toUpperCase());
        }


        // i is reused as the counter for the final feeds.
        int extraLine = 3;
        for (i = 0; i < extraLine; i++) {
            formatter.addLineSeparator();
        }


        POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        posLinkPrinter.setGray(4);
        posLinkPrinter.setPrintWidth(576);

        posLinkPrinter.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        }, new boolean[]{});

    }

    /**
     * Prints a summary for a group of tech bills, then a brief for each bill. The summary has
     * store header, header text with the current time, the first detail's date, service totals,
     * commission, rewards, discount, tips or cash, and gross earning.
     */
    static void printSumAndBriefs(String header, List<TechBill> techBills, TechBillReport techBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        printHeaderReceipt(formatter, setting);

        printDoubleDash(formatter);
        printBoldLeft(formatter, header, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        //print as bill date/created date as print date
        printSingleDash(formatter);
        // The date comes from the first tech bill detail, so the report needs at least one.
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(techBillReport.getTechBillDetails().get(0).getTransDate(), "MM/dd/yyyy") + "]");
        formatter.addLineSeparator();

        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            printBoldLine(formatter, "Total Services", FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum()));
            printLine2(formatter, "Services Deduction", FormatUtils.df2.format(techBillReport.getDeductionSum() * -1));
        } else {
            printBoldLine(formatter, "Total Services A/D", FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()));
        }


        // Total cash prints here only when the day-end setting is on and the amount is positive.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash() && techBillReport.getTotalCash() > 0) {
            printLine2(formatter, "   Total Cash", FormatUtils.df2.format(techBillReport.getTotalCash()));
        }


        // A net service of zero gives 0 percent instead of dividing by zero.
        double commPercent = (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()) == 0 ? 0 : (techBillReport.getCommSum() * 100 / (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()));
        if (setting.getShowCommission()) {
            printLine2(formatter, String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(techBillReport.getCommSum()));
        }


        if (techBillReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "Rewards (T | O)",
                    String.format("(%s | %s)", FormatUtils.df2.format(techBillReport.getRewardsExpenseTechSum()),
                            FormatUtils.df2.format(techBillReport.getRewardsExpenseSum() - techBillReport.getRewardsExpenseTechSum())));
        }


        printLine2(formatter, "Discount", techBillReport.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(-1 * techBillReport.getPromoDiscExpenseSum()));

        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            printLine2(formatter, "Total Cash", FormatUtils.df2.format(techBillReport.getTotalCash()));
        } else {
            printLine2(formatter, "Total Tips", FormatUtils.df2.format(techBillReport.getTipSum()));

            if (setting.getShowTAR()) {
                printLine2(formatter, "TAR / TAR Counter", FormatUtils.df2.format(techBillReport.getTipSum() - techBillReport.getTipReductionSum()) +
                        " / " + FormatUtils.df2.format(techBillReport.getTarAtCounterSum()));
            }
        }

        if (setting.getShowTechEarning()) {
            printBoldLine(formatter, "Gross Earning", FormatUtils.dfCurrency.format(techBillReport.getEarningSum()));
        }
        printDoubleDash(formatter);
        formatter.addLineSeparator();
        // Each brief is wrapped in try/catch, so an exception in one bill is logged and the
        // remaining bills still print.
        for (TechBill techBill : techBills) {
            try {
                addTechBillBriefs(formatter, techBill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Two feeds end the job.
        int extraLine = 2;
        for (int i = 0; i < extraLine; i++) {
            formatter.addLineSeparator();
        }

        POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        posLinkPrinter.setGray(4);
        posLinkPrinter.setPrintWidth(576);
        posLinkPrinter.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        }, new boolean[]{});
    }

    /**
     * Same header and date as printSumAndBriefs without the summary block; the briefs follow the
     * double dash directly.
     */
    static void printTechBriefs(String header, List<TechBill> techBills, TechBillReport techBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        printHeaderReceipt(formatter, setting);

        printDoubleDash(formatter);
        printBoldLeft(formatter, header, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        //print as bill date/created date as print date
        printSingleDash(formatter);
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(techBillReport.getTechBillDetails().get(0).getTransDate(), "MM/dd/yyyy") + "]");
        formatter.addLineSeparator();

        printDoubleDash(formatter);
        formatter.addLineSeparator();
        for (TechBill techBill : techBills) {
            try {
                addTechBillBriefs(formatter, techBill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int extraLine = 2;
        for (int i = 0; i < extraLine; i++) {
            formatter.addLineSeparator();
        }

        POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        posLinkPrinter.setGray(4);
        posLinkPrinter.setPrintWidth(576);
        posLinkPrinter.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        }, new boolean[]{});
    }

    /**
     * Prints a tech's daily receipt for date. It includes a summary from revDetail when
     * tech.isPrintSummary() is true, and one block per bill loaded from the tech bill model when
     * tech.isPrintDetail() is true. Both, either or neither may print.
     */
    static void printDayEndSummaryDetail(RevenueDetail revDetail, Tech tech, String date) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        String header = "";
        // Only the first '|' field of the receipt header heads this slip; an empty setting leaves
        // a blank big-font line.
        if (setting.getReceiptHeader() != null && setting.getReceiptHeader().length() > 0) {
            header = setting.getReceiptHeader().split("[|]")[0];
        }
        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent(header);
        formatter.addLineSeparator();
        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent("Daily Tech Receipt" + "\n");
        formatter.addLineSeparator();
        printDoubleDash(formatter);
        printBoldLeft(formatter, revDetail.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));

        formatter.addCenterAlign().addBigFont().addContent("[" + date + "]" + "\n");
        printDoubleDash(formatter);

        List<TechBill> billList;
        // The summary block's figures all come from revDetail, the day's totals for this tech.
        if (tech.isPrintSummary()) {
            // Service totals are either gross plus a negative deduction, or one net A/D line.
            if (setting.getDisplayServiceDeductionTech()) {
                printBoldLine(formatter, "Total Services", FormatUtils.dfCurrency.format(revDetail.getSubTotal()));
                printLine2(formatter, "Services Deduction", FormatUtils.df2.format(revDetail.getDeduct() * -1));
            } else {
                printBoldLine(formatter, "Total Services A/D", FormatUtils.dfCurrency.format(revDetail.getSubTotal() - revDetail.getDeduct()));
            }

            if (setting.getShowCommission()) {
                printLine2(formatter, "Comm", FormatUtils.df2.format(revDetail.getComm()));
            }

            if (revDetail.getRewardsExpenseTech() > 0) {
                printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(revDetail.getRewardsExpenseTech()), FormatUtils.df2.format(revDetail.getRewardsExpense() - revDetail.getRewardsExpenseTech())));
            }

            printLine2(formatter, "Discount", revDetail.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(-1 * revDetail.getPromoDiscExpense()));
            if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
                if (revDetail.getTotalCash() > 0) {
                    printLine2(formatter, "  Total Cash", FormatUtils.df2.format(revDetail.getTotalCash()));
                }
            } else {
                printLine2(formatter, "Total Tips", FormatUtils.df2.format(revDetail.getTip()));

                if (setting.getShowTAR()) {
                    printLine2(formatter, "TAR / TAR Counter", FormatUtils.df2.format(revDetail.getTipAfterReduction()) + " / " + FormatUtils.df2.format(revDetail.getTarAtCounter()));
                }
            }

            // Other deductions print only when positive.
            if (revDetail.getOtherDeduction() > 0) {
                printLine2(formatter, "Other Deductions", FormatUtils.df2.format(revDetail.getOtherDeduction()));
            }

            if (setting.getShowTechEarning()) {
                printLine2(formatter, "Tech Earning", FormatUtils.dfCurrency.format(revDetail.getTotalTechEarnings()));
            }

            printDoubleDash(formatter);
            formatter.addLineSeparator();
        }
        if (tech.isPrintDetail()) {
            // Bills are fetched for this tech and the station's POS id, with date as both start
            // and end, so only that day is covered.
            billList = LocalDatabase.getInstance().getTechBillModel().getTechBills(tech.getId(), LocalDatabase.getInstance().getStation().getPosId(), date, date);
            for (TechBill tt : billList) {
                printLine2(formatter, String.format("#%s", FormatUtils.formatBillNo(tt.getBill().getBillNo())), DateUtil.formatDate(tt.getBill().getCreatedDate(), "MM/dd | hh:mm a"));

                printSingleDash(formatter);
                int i = 0;
                for (BillDetail d : tt.getDetails()) {
                    i++;
                    if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                        printLine2(formatter, i + ". " + FormatUtils.cutLineWithMaxLength(d.getServiceName(), 30), FormatUtils.df2.format(d.getServicePrice()));
                    } else {
                        printLine2(formatter, i + ". " + FormatUtils.cutLineWithMaxLength(d.getServiceName(), 30), FormatUtils.df2.format(d.getServicePrice() - d.getDeduction()));
                    }
                }
                printLeftRightDash(formatter);
                if (setting.getDisplayServiceDeductionTech()) {
                    printBoldLine(formatter, " SubTotal", FormatUtils.df2.format(tt.getSubTotal()));
                    printLine2(formatter, "  Service Deduction", FormatUtils.df2.format(tt.getDeduction()));
                } else {
                    printBoldLine(formatter, " Total Services A/D", FormatUtils.df2.format(tt.getSubTotal() - tt.getDeduction()));
                }

                // Per-bill commission percent on net services. For example, 20 on 45 − 5 = 40
                // gives 50.
                double commPercent = tt.getEarning() * 100 / (tt.getSubTotal() - tt.getDeduction());
                printLine2(formatter, String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(tt.getEarning()));

                if (revDetail.getRewardsExpenseTech() > 0) {
                    printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(revDetail.getRewardsExpenseTech()), FormatUtils.df2.format(revDetail.getRewardsExpense() - revDetail.getRewardsExpenseTech())));
                }

                // The promotion caption and minus sign appear only when the promotion is positive;
                // otherwise the label is bare and the amount 0.00.
                printLine2(formatter, tt.getPromotion() > 0 ? String.format("  Promotion (%s)", tt.getPromotionCaption()) : "  Promotion", (tt.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(tt.getPromotion()));
                // Same three-way discount label as the tech receipt, always with the long wording.
                if (tt.getDiscountExpense() == 0 && tt.getDiscount() + tt.getDiscountCust() > 0) {
                    printLine2(formatter, "  Discount (Owner Expense)", String.format("(%s)", FormatUtils.df2.format(tt.getDiscount() + tt.getDiscountCust())));
                } else if (Math.round(tt.getDiscountExpense() * 100) == Math.round((tt.getDiscount() + tt.getDiscountCust()) * 100)) {
                    printLine2(formatter, "  Discount (Tech Expense)", String.format("(%s)", FormatUtils.df2.format(tt.getDiscount() + tt.getDiscountCust())));
                } else {
                    printLine2(formatter, "  Discount (Tech Expense)", String.format("(%s | %s)", FormatUtils.df2.format(tt.getDiscountExpense()), FormatUtils.df2.format(tt.getDiscount() + tt.getDiscountCust())));
                }


                if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
                    printLine2(formatter, "  Cash Amount", FormatUtils.df2.format(tt.getCashAmount()));
                } else {
                    printLine2(formatter, "  TIP", FormatUtils.df2.format(tt.getTip()));

                    double tipbr = tt.getTip() - tt.getTipReduction();
                    // The counter share is (100 − ratio) percent of TAR when paid at the counter.
                    // For example, 15 TAR with ratio 80 gives 3.00.
                    double tarAtCounter = tt.isPayAtCounter() ? (100 - tt.getTipCheckPayoutRatio()) / 100 * tipbr : 0;
                    printLine2(formatter, "  TAR / TAR Counter", "(" + (FormatUtils.df2.format(tipbr) + " / " + FormatUtils.df2.format(tarAtCounter)) + ")");
                }

                // Payment with bank status, then tech earning, then each of the bill's nonzero
                // payment methods.
                printBoldLine(formatter, " PAYMENT     " + tt.getBill().getBankStatus(), FormatUtils.df2.format(tt.getPayment()));
                printBoldLine(formatter, " TECH EARNING", FormatUtils.df2.format(tt.getTotalEarning()));
                if (tt.getBill().getCash() != 0) {
                    printLine2(formatter, "  Cash", FormatUtils.df2.format(tt.getBill().getCash()));
                }
                if (tt.getBill().getGiftCard() != 0) {
                    printLine2(formatter, "  Gift Card", FormatUtils.df2.format(tt.getBill().getGiftCard()));
                }
                if (tt.getBill().getCreditCard() != 0) {
                    printLine2(formatter, "  Card Payment ", FormatUtils.df2.format(tt.getBill().getCreditCard()));
                }
                if (tt.getBill().getDebitCard() != 0) {
                    printLine2(formatter, "  PIN Debit ", FormatUtils.df2.format(tt.getBill().getDebitCard()));
                }
                if (tt.getBill().getCheckAmount() != 0) {
                    printLine2(formatter, "  Check ", FormatUtils.df2.format(tt.getBill().getCheckAmount()));
                }
                if (tt.getBill().getRedeemedAmt() != 0) {
                    printLine2(formatter, "  Rewards", FormatUtils.df2.format(tt.getBill().getRedeemedAmt()));
                }
                if (tt.getBill().getOtherPayment() != 0) {
                    printLine2(formatter, "  Other", FormatUtils.df2.format(tt.getBill().getOtherPayment()));
                }

                // A double dash separates bills.
                printDoubleDash(formatter);
            }
        }

        int extraLine = 3;
        for (int i = 0; i < extraLine; i++) {
            formatter.addLineSeparator();
        }

        POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        posLinkPrinter.setGray(4);
        posLinkPrinter.setPrintWidth(576);

        posLinkPrinter.print(formatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        }, new boolean[]{});
    }


    /**
     * Reprints a saved bill. printDataFormatter gets the body down to CHANGE and the agreement
     * text. copyPrinter gets the transaction rows, REPRINT time, fee notice, footer and copy
     * label. A signature image is sent between the two when a retailer copy has a transaction with
     * a print command.
     */
    public static void printReceipt(Bill bill, String typePrinter, String headerPrinter) {
        final POSLinkPrinter.PrintDataFormatter printDataFormatter = new POSLinkPrinter.PrintDataFormatter();final POSLinkPrinter.PrintDataFormatter copyPrinter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        // The header uses the settings as they are now.
        PrinterPOSLinkUtil.printHeaderReceipt(printDataFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());

        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        PrinterPOSLinkUtil.printLine2(printDataFormatter, String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())), DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a"));
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        int k = 0;
        // Same customer blocks as the payment receipt, with delete and new markers on names and
        // delete markers on amounts; the tech summary always shows.
        for (CustomerBill customerBill : bill.getCustomerBills()) {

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
                if (detail.getServiceDiscount() > 0.0001) {
                    // Discounted lines cut names to 22 characters, other lines to 30.
                    PrinterPOSLinkUtil.printLine2(printDataFormatter, i+". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(),22) + String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice())) + ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ? "-" : "---" : "") + ((detail.getNew().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "*" : "***" : ""), ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "-" : "---" : "")+ FormatUtils.df2.format(detail.getServicePrice()));
                } else {
                    PrinterPOSLinkUtil.printLine2(printDataFormatter, i+". "  + FormatUtils.cutLineWithMaxLength(detail.getServiceName(),30) + ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ? "-" : "---" : "") + ((detail.getNew().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "*" : "***" : ""), ((detail.getDeleted().booleanValue()) ? PrinterUtils.MAXLENGTH < 33 ?  "-" : "---" : "")+ FormatUtils.df2.format(detail.getServicePrice()));
                }
            }
            PrinterPOSLinkUtil.printLeftRightDash(printDataFormatter);
            PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
            // A zero promotion plus discount still prints a Promo/Disc line with 0.00.
            if ((customerBill.getPromotion() + customerBill.getDiscount()) == 0) {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Promo/Disc", "0.00");
            } else {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Promo/Disc " + customerBill.getPercent(), "-" + FormatUtils.df2.format(customerBill.getPromotion() + customerBill.getDiscount()));
            }
            PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "Total", FormatUtils.df2.format(customerBill.getTotal()));
        }
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
        // The discount line always prints here, with a minus sign only when the discount is
        // positive.
        PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Discount", (bill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(bill.getDiscount()));


        if (bill.getExtraCharge() > 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Product Sales", FormatUtils.df2.format(bill.getExtraCharge()));
            for (ExtraChargeDetail extraChargeDetail : bill.getExtraChargeDetails()) {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "    " + extraChargeDetail.getName(), "(" + FormatUtils.df2.format(extraChargeDetail.getPrice()) + ")");
            }
        }
        // With gift card recipients, each sold card shows its code with refill minus discount, and
        // refill plus bonus over remaining in brackets. For example, refill 100, bonus 20,
        // discount 10, remaining 30 prints (90.00) and 120.00/30.00. Narrow printers put the
        // bracket on its own line.
        if (bill.getGcSales() > 0) {
            if (bill.getGiftCardPayment() != null) {
                int count = bill.getGiftCardPayment().getListRecipients().size();
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  GiftCard Sales", FormatUtils.df2.format(bill.getGcSales()));
                if (bill.getGiftCardPayment() != null) {
                    for (GiftCard gc : bill.getGiftCardPayment().getListRecipients()) {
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

        // Same three-way fee display as the payment receipt, driven by the bill's own amounts.
        if(bill.getCd() > 0){
            if(bill.isWaive()){
                double waive = Math.min(Math.min(bill.getCardPayment(),bill.getTotalDue()), ((bill.getBalanceDue())+bill.getCardPayment()));
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(waive * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100,2)));
            }else{
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
            }
        }else
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()){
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
        // Tip and total due always print on a reprint, with total due being amount due plus tip.
        PrinterPOSLinkUtil.printLine2(printDataFormatter, "  TIP", FormatUtils.df2.format(bill.getTip()));
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "TOTAL DUE", FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));
        PrinterPOSLinkUtil.printLeftRightDash(printDataFormatter);

        // typePrinter is appended to the PAYMENT label.
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "PAYMENT    "+typePrinter, "" + FormatUtils.df2.format(bill.getTotalPaymentUI()));

        if (bill.getCash() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Cash", FormatUtils.df2.format(bill.getCash()));
        }
        if (bill.getGiftCard() != 0) {
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Giftcard", FormatUtils.df2.format(bill.getGiftCard()));
        }
        for (Payment payment : bill.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")");
            }
        }
        // A negative card total marks a refund and shows the refund card number with a big
        // REFUNDED tag.
        if (bill.getCreditCard() != 0) {
            if (bill.getCreditCard() < 0) {
                PrinterPOSLinkUtil.printBoldMiddle(printDataFormatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                PrinterPOSLinkUtil.printLine2(printDataFormatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // 1 when the retailer copy carries a card signature and needs the agreement text
        int checkPrintCmd = 0;
        // Card transactions are listed individually only when there are at least two. Return
        // transactions get REFUNDED and Void ones get VOIDED.
        if ((bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1)) {
            for (DataCapTransactionDTO emvTransactionDetail : bill.getMultiTransactions()) {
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
            PrinterPOSLinkUtil.printLine2(printDataFormatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack()*-1));

        }
        PrinterPOSLinkUtil.printBoldLine(printDataFormatter, "CHANGE", (bill.getChange()>0)?FormatUtils.df2.format(bill.getChange()*-1):"0.00");
        PrinterPOSLinkUtil.printDoubleDash(printDataFormatter);

        // Transaction rows print only when typePrinter is non-null. A null type sets no print
        // command, so there is no agreement text and no signature image.
        if(typePrinter !=null) {
            // Bills with a transaction list get one block per transaction. Otherwise the bill's
            // single transaction is used if existedDataCap() is true.
            if ((bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 0)) {
                for (DataCapTransactionDTO dataCapTransactionDTO : bill.getMultiTransactions()) {
                    // A retailer copy with a print command on this transaction sets checkPrintCmd
                    // and opens its block with a dash separator. A PIN debit sets it back to 0, so
                    // the last transaction decides the final value.
                    if(headerPrinter.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy)) && dataCapTransactionDTO.getPrintCmd() != null){
                        checkPrintCmd = 1;
                        PrinterPOSLinkUtil.printSeparator(copyPrinter,'-');
                    }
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
                    // With PrinterFactory.apiAdapter set, the date gets its own line. Otherwise it
                    // sits right of the card row with every '/' and every 'M' removed.
                    if (PrinterFactory.apiAdapter != null) {
                        PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " +  acctType  + " | " + amount,"");
                        PrinterPOSLinkUtil.printLine2(copyPrinter, date,"");
                    } else {
                        PrinterPOSLinkUtil.printLine2(copyPrinter, "-" + cardType + " | " + acctNo + " | " + acctType + " | " + amount, (date).replaceAll("/","").replace("M",""));
                    }
                    PrinterPOSLinkUtil.printSeparator(copyPrinter, '*');
                }
            } else if (bill.getDataCapTransaction() != null && bill.getDataCapTransaction().existedDataCap()) {
                DataCapTransactionDTO dataCapTransactionDTO = bill.getDataCapTransaction();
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
                        copyPrinter.addLineSeparator();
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
        // The agreement text ends the body, so it prints just above the signature image.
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

        // A reprint marker with the current time opens the closing part.
        String footer = "REPRINT at " + DateUtil.formatDate(new Date(), "MM/dd | hh:mm a");
        copyPrinter.addCenterAlign().addNormalFont().addContent(footer);

        // The fee notice prints only when the fee was charged: feature enabled, amount positive
        // and not waived.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()){

            String waiveCDMessage = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage();
            waiveCDMessage = waiveCDMessage.replace("[#fee_rate]",FormatUtils.dfCurrency.format(bill.getCd()));

            copyPrinter.addLineSeparator();
            copyPrinter.addCenterAlign().addNormalFont().addContent("["+waiveCDMessage+"]");
            copyPrinter.addLineSeparator();
        }

        // Only the customer copy gets the store footer.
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
        printer.setGray(4);
        printer.setPrintWidth(576);
        // The body job goes first, then the signature image, then the closing part.
        printer.print(printDataFormatter.build(), -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult result) {
            }
        });
        if(checkPrintCmd ==1 ){
            // The image is fetched from the sale or adjust transaction's URL and scaled down by
            // PrinterUtils. It prints only if both steps give a bitmap; any exception is logged
            // and the closing part still prints.
            DataCapTransactionDTO dataCapTransactionDTO = bill.getSaleOrAdjustFromForMulticards();

            try {
                if (dataCapTransactionDTO != null && dataCapTransactionDTO.getPrintCmd() != null) {
                    Bitmap bitmap = PrinterUtils.getBitmapBackground(dataCapTransactionDTO.getUrlPathSign());
                    if(bitmap!=null) {
                        bitmap = PrinterUtils.scaleDown(bitmap);
                    }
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

        printer.print(copyPrinter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult result) {

            }
        });
    }

    /**
     * Prints a corrected ticket. deviceId takes the place of the bill number, and fixTicket's
     * refund amount adds a -REFUND or -EXTRA DUE line after CHANGE. Everything through the fee
     * notice is one job, and the footer and copy label are a second.
     */
    public static void printFixedTicket(Bill bill, String deviceId, String ticketCopy, FixTicket fixTicket, DataCapTransactionDTO trans) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        POSLinkPrinter.PrintDataFormatter ptCopyFormatter = new POSLinkPrinter.PrintDataFormatter();
        int index = 0;
        printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(formatter);
        printLine2(formatter, String.format("#%s", deviceId),
                DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a"));
        printDoubleDash(formatter);

        String percent;
        for (CustomerBill customerBill : bill.getCustomerBills()) {
            if (index > 0) {
                printSingleDash(formatter);
            }
            index++;
            // percent first holds the tech summary and later each discount tag; it only serves as
            // a scratch string.
            percent = AbstractFragment.generateTechServices(customerBill);
            // The tech summary shows only on the retailer copy.
            if (ticketCopy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy))) {
                printBoldLeft(formatter, customerBill.getCustomer().getFirstName(), percent);
            } else {
                printBoldLeft(formatter, customerBill.getCustomer().getFirstName(), "");
            }

            printHalfDash(formatter);
            int in = 0;

            for (BillDetail nm : customerBill.getDetails()) {
                in++;

                if (nm.getServiceDiscount() > 0.0001) {
                    percent = String.format(" [-$%s]", FormatUtils.df2max.format(nm.getServiceDiscount()), FormatUtils.df2max.format(nm.getServicePrice()));
                    printLine2(formatter, in + ". " + FormatUtils.cutLineWithMaxLength(nm.getServiceName(), 22) + percent + (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (nm.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : "")
                            , (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(nm.getServicePrice()));

                } else {
                    printLine2(formatter, in + ". " + FormatUtils.cutLineWithMaxLength(nm.getServiceName(), 30) + (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (nm.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : "")
                            , (nm.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(nm.getServicePrice()));

                }
            }
            printLeftRightDash(formatter);
            printBoldLine(formatter, "SubTotal", FormatUtils.df2.format(customerBill.getSubTotal()));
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

        // Same fee display as the other receipts; feeCash is rate × base / 100 before rounding to
        // two places.
        if (bill.getCd() > 0) {
            if (bill.isWaive()) {
                double cd = Math.min(Math.min(bill.getCardPayment(), bill.getTotalDue()), bill.getBalanceDue() + bill.getCardPayment());
                double feeCash = cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100;
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(feeCash, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2)));

            } else {
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
            }
        } else {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                double cd = Math.min(Math.min(bill.getNonCardPayments(), bill.getTotalDue()), bill.getBalanceDue() + bill.getNonCardPayments());
                double feeCash = cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100;
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(feeCash, 2)));
                printLine2(formatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(cd * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2)));
            }
        }
        printLeftRightDash(formatter);
        printBoldLine(formatter, "AMOUNT DUE", "" + FormatUtils.df2.format(bill.getTotalDue()));
        printLine2(formatter, "  TIP", FormatUtils.df2.format(bill.getTip()));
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
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(formatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                printLine2(formatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // Card transactions are listed when there are at least two: REFUNDED for returns and
        // VOIDED text for voids.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO cardPayment : bill.getMultiTransactions()) {
                String cardType;
                if (StringUtils.isEmptyString(cardPayment.getCardType())) {
                    cardType = "";
                } else {
                    cardType = CardType.valueOf(cardPayment.getCardType()).getDescription();
                }
                if (cardPayment.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
                    printBoldMiddle(formatter, String.format("    %s | %s  ", cardType, cardPayment.getAcctNo()), "REFUNDED", "(" + FormatUtils.df2.format(cardPayment.getAuthorize()) + ")");
                } else {
                    printLine2(formatter, String.format("    %s | %s      %s", cardType, cardPayment.getAcctNo(), cardPayment.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name()) ? "VOIDED" : ""), "(" + FormatUtils.df2.format(cardPayment.getAuthorize()) + ")");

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
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1));
        }
        printBoldLine(formatter, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
        // A negative refund amount is labelled -REFUND and a positive one -EXTRA DUE; for example,
        // -12.50 prints -REFUND with -12.50.
        if (fixTicket.getRefundAmount() != 0) {
            printBoldLine(formatter, (fixTicket.getRefundAmount() < 0 ? "-REFUND" : "-EXTRA DUE"), FormatUtils.df2.format(fixTicket.getRefundAmount()));
        }
        printDoubleDash(formatter);
        String cardType, acctType;
        // Transaction rows come only from trans; without it, just the dash follows.
        if (trans != null) {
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
            if(PrinterFactory.apiAdapter != null) {
                printLine2(formatter, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + balance, "");
                printLine2(formatter, date, "");
            } else {
                printLine2(formatter, "-" + cardType + " | " + accountNo + " | " + acctType + " | " + balance, date.replaceAll("/", "").replace("M", ""));

            }
        }
        printSingleDash(formatter);

        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String note = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            formatter.addCenterAlign().addNormalFont().addContent("[" + note + "]");
            formatter.addLineSeparator();
        }

        // Only the customer copy gets the footer.
        if (ticketCopy.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            ptCopyFormatter.addLineSeparator();
            printFooterReceipt(ptCopyFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        ptCopyFormatter.addLineSeparator();
        ptCopyFormatter.addLineSeparator();
        ptCopyFormatter.addCenterAlign().addNormalFont().addContent(ticketCopy);
        for (int i = 0; i < 3; i++) {
            ptCopyFormatter.addLineSeparator();
        }
        POSLinkPrinter poslinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        poslinkPrinter.setGray(4);
        poslinkPrinter.setPrintWidth(576);
        // The ticket body and the closing part are sent as two jobs.
        poslinkPrinter.print(formatter.build(), -1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        });
        poslinkPrinter.print(ptCopyFormatter.build(), 1, SettingINI.getCommSetting(LocalDatabase.getInstance().getContext()), new POSLinkPrinter.PrintListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ProcessResult processResult) {
            }
        });
    }

   

    /**
     * Prints a bill receipt with one transaction block, taken from dto when given, or else from
     * the bill's own transaction when existedDataCap() is true. No signature image or agreement
     * text prints.
     */
    public static void printReceipt(Bill bill, String paymentLabel, String copyName, DataCapTransactionDTO dto) {
        // amount, terminalId and cardType are assigned in whichever transaction branch runs.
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
        int times = 0;
        printDoubleDash(formatter);
        // Customer blocks are the same as on the reprint.
        for (CustomerBill custBill : bill.getCustomerBills()) {
            if (times > 0) {
                printSingleDash(formatter);
            }
            times++;
            String techServices = AbstractFragment.generateTechServices(custBill);
            printBoldLeft(formatter, custBill.getCustomer().getFirstName(), techServices);
            printHalfDash(formatter);
            int index = 0;
            for (BillDetail di : custBill.getDetails()) {
                index++;
                if (di.getServiceDiscount() > 0.0001) {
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
            if(custBill.getPromotion() + custBill.getDiscount() == 0)
                printLine2(formatter, "  Promo/Disc", "0.00");
            else
                printLine2(formatter, "  Promo/Disc " + custBill.getPercent(), "-" + FormatUtils.df2.format(custBill.getPromotion() + custBill.getDiscount()));
            printBoldLine(formatter, "Total", FormatUtils.df2.format(custBill.getTotal()));
        }

        printDoubleDash(formatter);
        printBoldLine(formatter, "Grand Total", FormatUtils.df2.format(bill.getGrandTotal()));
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
                printLine2(formatter, String.format("    %s [%s]", FormatUtils.formatCode(p.getGiftCode()), "$ " + p.getCheckingNumber()), "(" + FormatUtils.df2.format(p.getTotal()) + ")");
            }
        }
        if (bill.getCreditCard() != 0) {
            if (bill.getCreditCard() < 0) {
                printBoldMiddle(formatter, "  Card Payment(" + bill.getCardNumber(PaymentType.REFUND_CREDIT) + ") ", "REFUNDED", "" + FormatUtils.df2.format(bill.getCreditCard()));
            } else {
                printLine2(formatter, "  Card Payment", FormatUtils.df2.format(bill.getCreditCard()));
            }
        }
        // Card transactions are listed only when there are at least two. Among them, only those
        // with existedDataCap() or with the same sequence number as dto are shown.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            for (DataCapTransactionDTO ite : bill.getMultiTransactions()) {
                String cardType1 = StringUtils.isEmptyString(ite.getCardType()) ? "" : CardType.valueOf(ite.getCardType()).getDescription();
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
        if (bill.getCashBack() > 0) {
            printLine2(formatter, "    Cash Back", FormatUtils.df2.format(bill.getCashBack() * -1));
        }
        printBoldLine(formatter, "CHANGE", bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");

        printDoubleDash(formatter);
        // dto takes precedence over the bill's stored transaction.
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
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String message = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage()
                .replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            formatter.addCenterAlign().addNormalFont().addContent("[" + message + "]");
            formatter.addLineSeparator();
        }

        // Only the customer copy gets the footer; the copy label always prints.
        if (copyName.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.customer_copy))) {
            lastFormatter.addLineSeparator();
            printFooterReceipt(lastFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }
        lastFormatter.addLineSeparator();
        lastFormatter.addLineSeparator();

        lastFormatter.addCenterAlign().addNormalFont().addContent(copyName);
        for (int i = 0; i < 3; i++) {
            lastFormatter.addLineSeparator();
        }

        POSLinkPrinter printer = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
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


    /**
     * Prints a gift card sale. paymentFormatter holds the buyer, one block per recipient card, fee
     * lines, total due, payments and change. signPrinter holds the transaction rows, fee notice,
     * footer and label. The signature image goes between the two.
     */
    public static void printReceipt(GiftcardBillDTO bill, String receiptType, String payment, boolean isOfficialCopy) {
        POSLinkPrinter.PrintDataFormatter paymentFormatter = new POSLinkPrinter.PrintDataFormatter();
        POSLinkPrinter.PrintDataFormatter signPrinter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(paymentFormatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        printDoubleDash(paymentFormatter);
        printLine2(paymentFormatter, String.format("#%s", bill.getGiftcardBillNo()),
                DateUtil.formatDate(bill.getCreatedDate(), "MM/dd | hh:mm a"));
        printDoubleDash(paymentFormatter);
        // The buyer phone is formatted, or left blank when empty.
        printBoldLine(paymentFormatter, " BUYER    ", TextUtils.isEmpty(bill.getBuyerPhone()) ? "" : FormatUtils.formatPhoneNumber(bill.getBuyerPhone()));
        printLine2(paymentFormatter, "--------------", "");
        printLine2(paymentFormatter, "   First Name", TextUtils.isEmpty(bill.getBuyerName()) ? "": bill.getBuyerName());
        printLine2(paymentFormatter, "   Purchase Amt.", "$ " + FormatUtils.df2.format(bill.getPurchaseAmount()));
        printLine2(paymentFormatter, "   Bonus", "$ " + FormatUtils.df2.format(bill.getBonusAmount()));
        printLine2(paymentFormatter, "   Balance", "$ " + FormatUtils.df2.format(bill.getBalance()));
        printSingleDash(paymentFormatter);
        // Recipients are numbered from 1.
        for (int i = 0; i < bill.getGiftcards().size(); i++) {
            GiftCard giftCard = bill.getGiftcards().get(i);
            printBoldLine(paymentFormatter, " RECIPIENT " +  (i + 1), TextUtils.isEmpty(giftCard.getRecipientPhone()) ? "" : FormatUtils.formatPhoneNumber(giftCard.getRecipientPhone()));
            printLine2(paymentFormatter, "--------------", "");
            printLine2(paymentFormatter, "   First Name", TextUtils.isEmpty(giftCard.getRecipientName()) ? "": giftCard.getRecipientName());
            printLine2(paymentFormatter, "   MSR ID", TextUtils.isEmpty(giftCard.getMsrId()) ? "" : FormatUtils.formatMSRID(giftCard.getMsrId()));
            // Remaining balance and refill print as $ 0.00 when null or not positive.
            printLine2(paymentFormatter, "   Remained Bal", (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getRemainingAmount()): "$ 0.00");
            printLine2(paymentFormatter, "   Refill Amt", (giftCard.getRefill() != null && giftCard.getRefill() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getRefill()): "$ 0.00");
            // A positive bonus prints as Bonus; failing that, a positive discount prints as
            // Discount; otherwise Bonus $ 0.00 prints.
            if (giftCard.getBonus() != null && giftCard.getBonus() > 0) {
                printLine2(paymentFormatter, "   Bonus", (giftCard.getBonus() != null && giftCard.getBonus() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getBonus()): "$ 0.00");
            } else if (giftCard.getDiscount() != null && giftCard.getDiscount() > 0) {
                printLine2(paymentFormatter, "   Discount", (giftCard.getDiscount() != null && giftCard.getDiscount() > 0) ? "$ " + FormatUtils.df2.format(giftCard.getDiscount()): "$ 0.00");
            } else {
                printLine2(paymentFormatter, "   Bonus", "$ 0.00");
            }
            // A refill of 100 with a discount of 10 prints 90.00; a null discount counts as 0.
            // Without a refill it prints 0.00.
            printLine2(paymentFormatter, "   GC Pmt Due", (giftCard.getRefill() != null) ? "$ " + FormatUtils.df2.format(giftCard.getRefill() - (giftCard.getDiscount() != null ? giftCard.getDiscount() : 0)): "$ 0.00");
            // The new balance is remaining plus refill plus any positive bonus, with nulls
            // skipped. For example, 30 + 100 + 20 = 150.00.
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
            // A double dash follows the last card, and a single dash goes between cards.
            if (i == bill.getGiftcards().size() - 1) {
                printDoubleDash(paymentFormatter);
            } else {
                printSingleDash(paymentFormatter);
            }
        }
        // A charged fee prints alone. With none charged but the feature on, a fee on the whole
        // total due prints with its cancelling line. For example, 200 at rate 3 gives 6.00 and
        // -6.00.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0) {
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(bill.getCd()));
        } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
            double totalDue = bill.getTotalDue();
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(FormatUtils.round(totalDue*LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100, 2)));
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(), "-" + FormatUtils.df2.format(FormatUtils.round(totalDue*LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate()/100, 2)));
        }
        printBoldLine(paymentFormatter, "TOTAL DUE", "$ " + FormatUtils.df2.format(bill.getTotalDue()));
        paymentFormatter.addLineSeparator();
        // The payment text is appended to the PAYMENT label.
        printBoldLine(paymentFormatter, "PAYMENT    " + payment, "$ " + FormatUtils.df2.format(bill.getPayment()));
        if (bill.getCash() != 0) {
            printLine2(paymentFormatter, "  Cash", "$ " + FormatUtils.df2.format(bill.getCash()));
        }
        // Card and debit lines show bill.getCardNumber4Last for their payment type in parentheses.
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
        if (bill.getCashRebate() != 0) {
            printLine2(paymentFormatter, "  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));
        }
        paymentFormatter.addLineSeparator();
        // Change that rounds to positive cents prints negated; otherwise 0.00 prints.
        printBoldLine(paymentFormatter, "CHANGE", Math.round(bill.getChange() * 100) > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");
        printDoubleDash(paymentFormatter);
        DataCapTransactionDTO dto = bill.getDataCapTransaction();
        // The transaction block appears only when the bill's transaction has existedDataCap().
        // Without one, no signature image prints.
        if (dto != null && dto.existedDataCap()) {
            // The signature image needs the retailer copy and a print command; a PIN debit below
            // turns it off again.
            if (!receiptType.equalsIgnoreCase(LocalDatabase.getInstance().getContext().getString(R.string.retailer_copy)) || dto.getPrintCmd() == null) {
                shouldPrint = false;
            } else {
                shouldPrint = true;
                signPrinter.addLineSeparator();
                printSeparator(signPrinter, '-');
            }
            // PIN VERIFIED goes into the payment part. For a signed payment, the holder name goes
            // to signPrinter, below where the image prints.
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
                cardType = CardType.valueOf(dto.getCardType()).getDescription();
            }
            String acctType = "";
            if (!StringUtils.isEmptyString(dto.getAcctType())) {
                acctType = AcctType.valueOf(dto.getAcctType()).getDescription();
            }
            String amount = dto.getAuthorize() == null? "" : "$" + FormatUtils.df2.format(dto.getAuthorize());
            printLine2(signPrinter, LocalDatabase.getInstance().getContext().getString(R.string.merchantId) + merchantID, LocalDatabase.getInstance().getContext().getString(R.string.termId) + terminalID);
            printLine2(signPrinter, "-Trans ID: " + refNo, "-App Code: " + authCode);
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

        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && bill.getCd() > 0 && !bill.isWaive()) {
            String feeMessage = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage();
            feeMessage = feeMessage.replace("[#fee_rate]", FormatUtils.dfCurrency.format(bill.getCd()));
            signPrinter.addCenterAlign().addNormalFont().addContent("[" + feeMessage + "]");
            signPrinter.addLineSeparator();
        }

        // Official copies get the footer (except the retailer copy) and the copy label. Other
        // prints are marked temporary or unofficial.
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
        // dto is non-null here, because shouldPrint can only be true inside the branch that
        // checked it.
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
     * Prints a check-in slip for an order: name, date and check-in time, order number and current
     * time, temperature and status. When service printout is enabled it adds services or
     * categories, blank lines, drinks and remarks.
     */
    static void printCustFirst(Order order) {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        pre.addBigFont().addCenterAlign().addContent(order.getCustomer().getFirstName().toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        printLine2(pre, DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy") , String.format("Checkin: %s", DateUtil.formatDate(order.getWiTime(), "h:mm a")));
        // The order index is zero-padded to three digits with Locale.US, e.g. 7 prints #007.
        printLine2(pre, String.format(Locale.US, "#%03d", LocalDatabase.getInstance().getOrderModel().getOrderIndex(order)), String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a")));
        // Temperature is left out when empty; the status reads Appointment only for
        // OrderType.APPT.
        printLine2(pre, TextUtils.isEmpty(order.getTemp()) ? "": String.format("Temp: %s", order.getTemp()), String.format("Status: %s", (order.getType() == OrderType.APPT) ? "Appointment" : "Walk-in"));
        printSingleDash(pre);
        // The service printout setting decides between the full form and three feeds.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
            // Shows the chosen services, or their categories when none are chosen, with the
            // selected techs on the right.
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
            index = 0;
            // The Drinks heading prints once, before the first drink; no drinks means no heading.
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
            // Remarks are split on newlines. An empty remark still gives one empty line, since
            // splitting an empty string yields one element.
            String[] arrRemarks = remarks.split("\n");
            for (String r : arrRemarks) {
                printLine2(pre, "    " + r, "");
            }
            // Feeds pad the remarks area to six lines; six or more remark lines get no padding.
            for (int i = 0; i < 6 - arrRemarks.length; i++) {
                pre.addLineSeparator();
            }
        } else {
            // Without service printout, just three feeds follow.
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
     * Appointment slip with the same layout as the check-in slip but without order number,
     * temperature, status or drinks.
     */
    static void printAppt(Order order) {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        pre.addBigFont().addCenterAlign().addContent(order.getCustomer().getFirstName().toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        // The appointment time is taken from the order date's time of day.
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
            // Same fill to five numbered lines as the check-in slip.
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
     * Prints a blank walk-in slip with today's date and the current time, and '#' with no number.
     * With service printout enabled, it adds five empty numbered service lines and six feeds for
     * handwritten remarks.
     */
    static void printNotCheckin() {
        POSLinkPrinter.PrintDataFormatter pre = new POSLinkPrinter.PrintDataFormatter();
        pre.addBigFont().addCenterAlign().addContent("NOT CHECK-IN".toUpperCase());
        pre.addLineSeparator();
        printSingleDash(pre);
        printLine2(pre, DateUtil.formatDate(new Date(), "MM/dd/yyyy") , "");
        // No order exists, so the number is left blank after '#'.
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
