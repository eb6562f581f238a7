package com.telrolio.app.printer;

import android.content.Context;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintDataFormatter;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintListener;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;

public class PrinterPOSLinkUtil {

    /**
     * Builds and prints one tech's receipt for a bill. Which lines appear depends on the general
     * settings. printButton adds the tech's current turn and daily service amount.
     */
    public static void printTechBill(Context context, TechBill techBill, String title, boolean printButton) {

        PrintDataFormatter printDataFormatter = new PrintDataFormatter();
        GeneralSetting generalSettings = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        printDataFormatter.addCenterAlign().addBigFont().addContent("TECH RECEIPT");
        printDataFormatter.addLineSeparator();
        printDataFormatter
                .addBigFont()
                .addLeftAlign()
                .addContent(techBill.getTech().getNickName());
        // An empty right-aligned part completes the left/right pair that each line here is built
        // from.
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        //Print Double Dash
        printDoubleDash(printDataFormatter);

        printDataFormatter.addLeftAlign().addContent(FormatUtils.formatBillNo(techBill.getBill().getBillNo()));
        printDataFormatter.addRightAlign().addContent(DateUtil.formatDate(techBill.getBill().getDate(), "MM/dd | hh:mm a"));
        printDataFormatter.addLineSeparator();

        //Print Single Dash
        printSingleDash(printDataFormatter);

        int serviceNo = 0;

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
                // Each line shows its own price after its deduction, which matches the
                // after-deduction total printed below.
                printDataFormatter.addNormalFont().addRightAlign().addContent((billDetail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(billDetail.getServicePrice() - billDetail.getDeduction()));
                printDataFormatter.addLineSeparator();
            }
        }

        printLeftRightDash(printDataFormatter);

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
            // Service total after deduction. For example, a subtotal of 50 with a deduction of 5
            // prints 45.00.
            printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getSubTotal() - techBill.getDeduction()));
            printDataFormatter.addLineSeparator();
        }

        //Print Tech Commission
        double earningPercentTech = (techBill.getEarning() * 100) / (techBill.getSubTotal() - techBill.getDeduction());
        // The percent is earning over the subtotal after deduction. For example, an earning of 24
        // on 40 - 0 gives 60.
        if (generalSettings.getShowCommission()) {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(earningPercentTech)));
            printDataFormatter.addNormalFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getEarning()));
            printDataFormatter.addLineSeparator();
        }


        //Print Tech Rewards (tech part | other part)
        if (techBill.getRewardsExpenseTech() > 0) {
            // T is the tech's share of the rewards expense and O is the rest. For example, an
            // expense of 10 with a tech share of 4 prints (4.00 | 6.00).
            printLine2(printDataFormatter, "  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(techBill.getRewardsExpenseTech()),
                    FormatUtils.df2.format(techBill.getRewardsExpense() - techBill.getRewardsExpenseTech())));
        }

        //print promotion
        String promotionCaptions = techBill.getPromotionCaption();
        if (promotionCaptions != null) {
            String[] splittedPromotionCaption = promotionCaptions.split("#");
            // The caption is read as "names#values", each side split on newlines into matching
            // rows; it is printed only when there is exactly one '#'.
            if (splittedPromotionCaption.length == 2) {
                String[] promotionName = splittedPromotionCaption[0].split("\n");
                String[] promotionValue = splittedPromotionCaption[1].split("\n");

                for (int i = 0; i < promotionValue.length; i++) {
                    // The first row is prefixed with "  Promo " and later rows with eight spaces,
                    // so every promotion name starts in the same column.
                    printDataFormatter.addNormalFont().addLeftAlign().addContent((i == 0 ? "  Promo " : "        ") + promotionName[i]);
                    printDataFormatter.addNormalFont().addRightAlign().addContent(promotionValue[i]);
                    printDataFormatter.addLineSeparator();
                }
            }
        }

        //Print Tech Discount
        if (techBill.getDiscountExpense() == 0 && techBill.getDiscount() + techBill.getDiscountCust() > 0) {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(PrinterUtils.MAXLENGTH < 33 ? "  Disc.(Owner Exp.)" : "  Discount (Owner Expense)");
            printDataFormatter.addNormalFont().addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
            printDataFormatter.addLineSeparator();
        } else if (Math.round(techBill.getDiscountExpense() * 100) == Math.round((techBill.getDiscount() + techBill.getDiscountCust()) * 100)) {
            printDataFormatter.addNormalFont().addLeftAlign().addContent(PrinterUtils.MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)");
            printDataFormatter.addNormalFont().addRightAlign().addContent(String.format("(%s)", FormatUtils.df2.format(techBill.getDiscount() + techBill.getDiscountCust())));
            printDataFormatter.addLineSeparator();
        } else {
            // Only the tech-paid part of the discount differs from the total here, so both are
            // printed as (tech expense | total discount).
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
            // This is the tip after reduction (TAR). For example, a tip of 20.00 with a 2.00
            // reduction gives 18.00.
            double tipTotal = techBill.getTip() - techBill.getTipReduction();
            // Zero unless the bill is paid at the counter. Otherwise it is the part of the tip
            // after reduction that is not covered by the check payout ratio.
            double tipTechCounter = !techBill.isPayAtCounter() ? 0 : ((100 - techBill.getTipCheckPayoutRatio()) / 100) * tipTotal;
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

        if (generalSettings.getShowTechEarning()) {
            printDataFormatter.addBigFont().addLeftAlign().addContent("TECH EARNING" + title);
            printDataFormatter.addBigFont().addRightAlign().addContent(FormatUtils.df2.format(techBill.getTotalEarning()));
            printDataFormatter.addLineSeparator();
        }

        printSingleDash(printDataFormatter);

        printDataFormatter.addBigFont().addLeftAlign().addContent("PAYMENT TYPES:");
        printDataFormatter.addBigFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();
        printDataFormatter.addCenterAlign();
        StringBuilder stringBuilder = new StringBuilder();

        // Cash is net of change and is compared in cents, so a leftover fraction of a cent does
        // not print a zero cash entry.
        if (Math.round((techBill.getBill().getCash() - techBill.getBill().getChange()) * 100) != 0) {
            stringBuilder.append(" Cash: ");
            stringBuilder.append(FormatUtils.dfCurrency.format(techBill.getBill().getCash() - techBill.getBill().getChange()));
        }

        if (techBill.getBill().getCreditCard() != 0) {
            stringBuilder.append(" Card Payment: ");
            // Unless the bill is waived, the card amount is shown less getCd(). The debit line
            // below subtracts the same getCd(), so it comes off both when both are nonzero.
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

        // All payment types share one centered line, each entry led by a space. The line is empty
        // when every amount is zero, and it has no separator yet.
        printDataFormatter.addContent(stringBuilder.toString());

        //Today Turn
        if (printButton) {

            //Check show today turn or show today service amt is true or not
            if (generalSettings.getShowTodayTurn() || generalSettings.getShowTodayServAmt()) {

                // This separator ends the payment-types line. When this block is skipped, the
                // first trailing separator ends it instead.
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

        // Three blank lines are fed after the last content.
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
        // Both callbacks are empty, so the print outcome is not reported anywhere.
        PrintListener printListener = new PrintListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(ProcessResult processResult) {

            }
        };

        // Communication settings are read from setting.ini in the app's files directory on every
        // print.
        mPrinter.print(printDataFormatter.build(), 1, SettingINI.getCommSettingFromFile(filePath), printListener);
    }

    /**
     * Prints the tech payout summary for a cycle: one row per active tech with a nonzero payout,
     * then the report totals.
     */
    static boolean printCycleEndTechPayout(LocalDatabase localDatabase, String maxDateStr, String startDate, String endDate, CycleEndReport cycleEndReport) {
        PrintDataFormatter printDataFormatter = new PrintDataFormatter();

        printDataFormatter.addLineSeparator();

        printDataFormatter.addCenterAlign().addBigFont().addContent("TECH PAYOUT DETAILS");
        printDataFormatter.addLineSeparator();
        printDataFormatter.addLineSeparator();
        printDataFormatter.addNormalFont().addLeftAlign().addContent(maxDateStr.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        printDataFormatter.addBigFont().addLeftAlign().addContent("[" + startDate + " - " + endDate + "]");
        printDataFormatter.addNormalFont().addRightAlign().addContent("");
        printDataFormatter.addLineSeparator();

        //Print Single Dash
        printSingleDash(printDataFormatter);

        printLine3(printDataFormatter, "TECH NICK", "TOTAL PO", "CK / DIFF");

        printSingleDash(printDataFormatter);

        for (TechPayoutDetail techPayoutDetail : cycleEndReport.getTechPayoutDetails()) {
            // Techs are looked up by nick name. A nick with no matching tech is skipped.
            Tech tech = localDatabase.getTechModel().findTechByNick(techPayoutDetail.getTechNick());

            // Rows are printed only for activated techs whose total payout is not zero.
            if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name()) && techPayoutDetail.getTotalPayouts().compareTo(0d) != 0) {
                printLine3(printDataFormatter, techPayoutDetail.getTechNick(),
                        FormatUtils.df2.format(techPayoutDetail.getTotalPayouts()),
                        FormatUtils.df2.format(techPayoutDetail.getCheckPayouts()) + " / " + FormatUtils.df2.format(techPayoutDetail.getCashPayouts()));

            }
        }

        printSingleDash(printDataFormatter);

        // Totals are taken from the report, not summed from the rows above, so they can differ
        // from the printed rows.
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

        // Always returns true, whatever the printer later reports.
        return true;
    }

}
