package com.telrolio.app.printer;

import android.content.Context;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;

public class PrinterPOSLinkUtil {

    /**
     * Builds the cycle-end summary and sends it to the POSLink printer. The result is always true
     * and does not reflect the print outcome, because both listener callbacks below do nothing.
     * storeName, the report and getTaxAndFeeName() must be non-null, since they are dereferenced
     * directly. Throughout, a value that is exactly zero prints as "--".
     */
    public static Boolean printCycleEndSummary(Context context, String currentType, String storeName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent(currentType + " Summary\n");
        formatter.addLineSeparator();
        formatter.addLineSeparator();
        printLine2(formatter, storeName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"), "");
        // A left-aligned item followed by a right-aligned one forms a label/value pair. The empty
        // right item keeps that layout for heading rows.
        formatter.addBigFont().addLeftAlign().addContent("[" + startDate + " - " + endDate + "]");
        formatter.addBigFont().addRightAlign().addContent("");
        formatter.addLineSeparator();
        printSingleDash(formatter);

        formatter.addBigFont().addLeftAlign().addContent("PAYMENT SUMMARY");
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(cycleEndReport.getPaymentSummary()));

        formatter.addLineSeparator();
        printLine2(formatter, "1.Total Cash", cycleEndReport.getCash() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCash()));
        printLine2(formatter, "2.Total Card Payment", cycleEndReport.getCredit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCredit()));
        printLine2(formatter, "3.PIN Debit", cycleEndReport.getDebit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getDebit()));
        printLine2(formatter, "4.Total Check", cycleEndReport.getCheck() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheck()));
        printLine2(formatter, "5.Total Giftcard", cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard()));
        printLine2(formatter, "6.Total Others", cycleEndReport.getOthers() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOthers()));
        printLine2(formatter, "7.Total Rewards", cycleEndReport.getRedeemedAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getRedeemedAmt()));
        // The cash rebate label is read from general settings at print time, so it follows the
        // current setting rather than the report.
        printLine2(formatter, "8.Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), cycleEndReport.getCashRebate() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashRebate()));
        if (cycleEndReport.getCdWaive() > 0) {
            // Only printed when there is a CD waive. The value is credit + debit - waive in
            // parentheses. For example, 100 + 20 - 3 prints (117).
            printLine2(formatter, "9.PINPAD Total", String.format("(%s)", FormatUtils.df2.format((cycleEndReport.getCredit() + cycleEndReport.getDebit() - cycleEndReport.getCdWaive()))));
        }
        formatter.addLineSeparator();

        formatter.addBigFont().addLeftAlign().addContent("PAYMENT DETAILS");
        formatter.addBigFont().addRightAlign().addContent("");

        formatter.addLineSeparator();
        printLine2(formatter, "1.Total Services", cycleEndReport.getServices() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getServices()));
        // Negated so the discount reads as a reduction. For example, 5 prints -5.
        printLine2(formatter, "2.Discount", cycleEndReport.getPromoDisc() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getPromoDisc() * -1));
        printLine2(formatter, "3.Total Tips", cycleEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTip()));
        printLine2(formatter, "4.Product Sales", cycleEndReport.getExtraCharge() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getExtraCharge()));
        // An empty tax and fee name falls back to the fixed label. A null name would throw here.
        printLine2(formatter, "5." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()));
        printLine2(formatter, "6.Giftcard Sales", cycleEndReport.getGiftcardSales() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcardSales()));
        printLine2(formatter, "7.Total Refund", cycleEndReport.getTotalRefund() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTotalRefund() * -1));
        // Printed only when positive, as a bare amount in parentheses, unlike the negated form
        // under salon earnings.
        if (cycleEndReport.getCashBack() > 0) {
            printLine2(formatter, "8.Total Cash Back", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCashBack())));
        }

        // Section toggles are read from the week-end process settings on every call. A change
        // takes effect on the next print.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTipDetails()) {
            formatter.addLineSeparator();
            formatter.addBigFont().addLeftAlign().addContent("TIP DETAILS");
            formatter.addBigFont().addRightAlign().addContent("");

            formatter.addLineSeparator();
            printLine2(formatter, "1.Total Tip", cycleEndReport.getTip() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTip()));
            // The reduction is the tip minus the tip after reduction, negated. For example, tip 50
            // and TAR 45 print -5.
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
        // The salon-side discount is the total promo discount minus the part in promoDiscExpense,
        // which appears under tech payouts. For example, 10 - 4 prints (6).
        printLine2(formatter, "  Discount", cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense())));
        if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
            // Shows the tech share and the remainder of the total rewards expense. For example,
            // sum 12 and tech 5 print (5 | 7). The row appears only when the tech share is
            // positive, so a remainder on its own is never printed.
            printLine2(formatter, "  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum())));
        }
        if (cycleEndReport.getCdWaive() > 0) {
            printLine2(formatter, "   CD Wavier", FormatUtils.df2.format(cycleEndReport.getCdWaive() * -1));
        }
        if (cycleEndReport.getCashBack() > 0) {
            printLine2(formatter, "   Total Cash Back", String.format("%s", FormatUtils.df2.format(cycleEndReport.getCashBack() * -1)));
        }

        printLine2(formatter, "2.Giftcard Used", cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard() * -1));

        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
            // Variations, HRC and other deductions appear here with the opposite sign from the
            // tech payout rows. One side's credit is the other side's debit.
            printLine2(formatter, "3.Variations", cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed() * -1));
            printLine2(formatter, "4.HRC Deduction", cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt()));

            printLine2(formatter, "5.Other Deductions", cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt()));

            printLine2(formatter, "6." + (cycleEndReport.getTaxAndFeeName().length() != 0 ? cycleEndReport.getTaxAndFeeName() : "Taxes And Fees"), cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()));
            formatter.addBigFont().addLeftAlign().addContent("7.Final Salon Earning");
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
        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
            printLine2(formatter, "  Tech Earning", (cycleEndReport.getTechEarnings() == 0 ? "--" : FormatUtils.df2.format((cycleEndReport.getTechEarnings()))));
            // Signs here are the mirror of the salon earnings rows: salonOwed is positive, while
            // HRC and other deductions are negated.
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
            // Walk-ins are derived as total items minus appointments. For example, 30 - 12 prints
            // 18.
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

        // Three trailing separators add blank space after the last row.
        for (int i = 0; i < 3; i++) {
            formatter.addLineSeparator();
        }
        POSLinkPrinter pos_printer = POSLinkPrinter.getInstance(context);

        // Gray level and print width are set on the shared printer instance before printing, so
        // they apply to this job.
        pos_printer.setGray(4);
        pos_printer.setPrintWidth(576);
        // Communication settings are read from setting.ini in the app's files directory on each
        // print.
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
}
