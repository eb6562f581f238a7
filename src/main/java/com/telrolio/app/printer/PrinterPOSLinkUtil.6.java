package com.telrolio.app.printer;

import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

import java.util.Collections;
import java.util.Date;

/**
 * Builds tech receipts (time logs, payout summary) with the POSLink formatter and sends each to
 * the printer in one print call.
 */
public class PrinterPOSLinkUtil {
    /**
     * Prints the clock-in log from the time log report held by reportCustom itself; the tech nick
     * and date range also come from reportCustom.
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

        // On narrow paper (MAXLENGTH under 33) the shorter label is used so the label and date
        // range fit on one line.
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

        // Sorts the caller's list in place by start time, oldest first, so the list stays
        // reordered after printing. A detail with a null start time makes compareTo throw.
        Collections.sort(reportCustom.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        // Hours are summed as doubles before formatting, e.g. 7.5 + 8.25 gives 15.75, which
        // formatHHmm turns into the TOTAL text. An empty log prints only the headers and a total
        // of 0.0 hours.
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
        // With no pay rate history the literal "0.00" is shown instead of going through
        // dfCurrency.
        formatter.addLeftAlign().addNormalFont()
                .addContent(String.format("%s %s",
                        StringUtils.padRight("Pay Rates:", 10),
                        StringUtils.padRight(reportCustom.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(reportCustom.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), 10)
                ));
        // Total Payouts here is the time log report's total salary, not the payout amount printed
        // on the payout receipt.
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
        // Gray level and print width are set on the printer before every print, so each receipt
        // goes out with the same settings.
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
     * Same layout as the single-argument overload, but the tech nick and dates come from
     * reportCustom while the time logs, pay rate and total salary come from activeBillReport.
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

        // Reorders activeBillReport's time log list in place by start time; a null start time
        // makes compareTo throw.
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
     * Payout receipt: optional salon header, a per-transaction table, then a summary of services,
     * tips, commission, deductions and payouts. Amounts that are exactly 0.0 print as "--".
     */
    static void printTechPayoutReceipt(TechPayoutDetail reportCustom, TechBillReport activeBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();

        //Header
        if (LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo() != null
                && LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo()
        ) {
            // The salon header is printed only when applySalonInfo is Boolean true. The null check
            // comes first because unboxing a null Boolean would throw.
            printHeaderReceipt(formatter, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }

        printDoubleDash(formatter);

        formatter.addLeftAlign().addBigFont()
                .addContent(reportCustom.getTechNick());
        formatter.addRightAlign().addNormalFont()
                .addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        formatter.addLineSeparator();

        printDoubleDash(formatter);

        // The short label here is "PO Cycle", unlike "PO Period" in the time log receipts.
        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "PO Cycle" : "Payout Period", String.format("%s - %s", DateUtil.formatDate(reportCustom.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(reportCustom.getToDate(), "MM/dd/yyyy")));
        formatter.addLineSeparator();
        //Service
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        // An exact zero discount sum selects the three-column table. Any nonzero value, including
        // a negative one, adds a "Disc $" column, and the header, dash rows, detail rows and total
        // must all use the four-column widths together.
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

            for (TechBillDetail detail : activeBillReport.getTechBillDetails()) {
                formatter.addLeftAlign().addNormalFont()
                        .addContent(DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy"));
                // When service deductions are shown separately, rows use the plain format and the
                // deduction appears later as its own summary line. Otherwise rows use the variant
                // with the deduction included. The TOTAL row below must pick the same variant.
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
                // Same choice as in the three-column table, using the variants that also carry the
                // discount column.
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
        // When net services are 0 the double division gives Infinity or NaN rather than throwing,
        // and that value is passed to getEarningDisplay.
        double commPer = activeBillReport.getCommSum() * 100.0 / (activeBillReport.getSubTotalSum() - activeBillReport.getDeductionSum());
        //Total Tips
        boolean displayTotalCash  = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash();
        // When total cash is not displayed, the Total Tips line always prints ("--" for zero).
        // When it is displayed, the Total Cash line prints only for a positive amount, and nothing
        // prints otherwise.
        if(!displayTotalCash){
            printLine2(formatter, "Total Tips", reportCustom.getTip() == 0.0D ? "--" : FormatUtils.df2.format(reportCustom.getTip()));
        } else if(reportCustom.getTotalCash() > 0.0D){
            printLine2(formatter, "  Total Cash", FormatUtils.df2.format(reportCustom.getTotalCash()));
        }

        //Commission
        printLine2(formatter, String.format("Commission (%s)",  ReportTechBill.getEarningDisplay(commPer)), activeBillReport.getCommSum() == 0.0D ? "--" : FormatUtils.df2.format(activeBillReport.getCommSum()));

        //Rewards (T | O)

        if(activeBillReport.getRewardsExpenseTechSum() > 0.0D){
            // Printed only when the tech rewards part is positive. The first value is the tech
            // part and the second is the rest of the rewards total, e.g. total 30 with tech 10
            // gives "(10.00 | 20.00)".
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
        // Final Comm, Tech Gross Earning and Total Payouts use the big font, as do the other
        // headline totals.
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

        // Both values always print joined by a slash, even when zero. The narrow layout shortens
        // only the label.
        printLine2(formatter, PrinterUtils.MAXLENGTH < 33 ? "Comm Coverage" : "Salon Owed/Comm Coverage", String.format("%s/%s", FormatUtils.df2.format(reportCustom.getSalonOwed()), FormatUtils.df2.format(reportCustom.getCommCoverage())));
        boolean isDisplayTechPayoutDetails = LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails();
        // Counter tips, HRC and other deductions are listed only when the week-end setting asks
        // for payout details. Each prints negated, e.g. 12.5 shows as -12.50.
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
        // Blank lines are added after the footer title before the print job is built.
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
}
