package com.telrolio.app.printer;

import android.text.TextUtils;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

public class PrinterUtils {
    private static final byte[] turnOffBold;
    private static final byte[] turnOnBold;

    public static final byte[] paperCuter;
    public static final byte[] fontSizeBold;

    public static final byte[] center;
    public static final byte[] fontNormal;

    public static int MAXLENGTH;

    public static void printHeaderReceipt(OutputStream fout, GeneralSetting generalSetting) throws IOException {
        fout.write(PrinterUtils.center);
        //print header
        if (generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0) {
            String[] receiptHeaders = generalSetting.getReceiptHeader().split("[|]");
            String name = receiptHeaders[0];//line 1
            String address = receiptHeaders[1];//line 2
            String header3 = receiptHeaders[2];//line 3
            String phone = receiptHeaders[3];//line 4
            String header5 = receiptHeaders[4];//line 5
            if (!TextUtils.isEmpty(name)) {
                if (PrinterUtils.MAXLENGTH < 33) {
                    fout.write(setFontSize(0, 1));
                    fout.write(name.getBytes());
                    fout.write(("\n").getBytes());
                    fout.write(setFontSize(0, 0));
                } else {
                    if (name.length() > 24) {
                        fout.write(setFontSize(0, 1));

                        fout.write(new byte[]{});
                        fout.write(turnOnBold);
                        fout.write(name.getBytes());
                        fout.write(("\n").getBytes());
                        fout.write(setFontSize(0, 0));
                        fout.write(turnOffBold);
                        fout.write(new byte[]{});
                    } else {
                        fout.write(fontSizeBold);
                        fout.write(name.getBytes());
                        fout.write("\n".getBytes());
                        fout.write(fontNormal);
                    }

                }
            }
            if (!TextUtils.isEmpty(address)) {
                fout.write(address.getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(header3)) {
                fout.write(header3.getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(phone)) {
                fout.write(AbstractFragment.formatMobilePhone(phone).getBytes());
                fout.write(("\n").getBytes());
            }
            if (!TextUtils.isEmpty(header5)) {
                fout.write(header5.getBytes());
                fout.write(("\n").getBytes());
            }
        }
        fout.write(("\n").getBytes());
    }

    public static void printTechPayoutReceipt(OutputStream fout, TechPayoutDetail payout, TechBillReport report) throws IOException, InterruptedException {
        Collections.sort(report.getTechBillDetails(), (o1, o2) -> o1.getTransDate().compareTo(o2.getTransDate()));

        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechPayoutReceipt(payout, report);
            return;
        }

        if (LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo() != null
                && LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getApplySalonInfo()) {
            PrinterUtils.printHeaderReceipt(fout, LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
        }

        printDoubleDash(fout);

        printBoldLeft(fout, payout.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);

        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Cycle" : "Payout Period", String.format("", DateUtil.formatDate(payout.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(payout.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        final GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        if (PrinterUtils.MAXLENGTH < 33) {
            fout.write(String.format("", StringUtils.padRight("Date", 10),
                    StringUtils.padLeft("Serv. $", 11),
                    StringUtils.padLeft("", 11)).getBytes());
            fout.write(String.format("", StringUtils.padRight("----------", 10),
                    StringUtils.padLeft("-------", 11),
                    StringUtils.padLeft("-------", 11)).getBytes());
            for (TechBillDetail billDetail : report.getTechBillDetails()) {
                fout.write(billDetail.to30Format().getBytes());
            }

            fout.write(String.format("", StringUtils.padRight("----------", 10),
                    StringUtils.padLeft("-------", 11),
                    StringUtils.padLeft("-------", 11)).getBytes());
            fout.write(report.to30Format().getBytes());
        } else {
            if (report.getDiscountExpenseSum() == 0) {
                fout.write(String.format("", StringUtils.padRight("Date", 10),
                        StringUtils.padLeft("Serv. $", 10),
                        StringUtils.padLeft("Final Comm $", 12),
                        StringUtils.padLeft("", 11)).getBytes());
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 10),
                        StringUtils.padLeft("-------", 12),
                        StringUtils.padLeft("-------", 11)).getBytes());
                for (TechBillDetail billDetail : report.getTechBillDetails()) {
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        fout.write(billDetail.toPrintFormat().getBytes());
                    } else {
                        fout.write(billDetail.toPrintFormatIncludedDeduct().getBytes());
                    }
                }
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 10),
                        StringUtils.padLeft("-------", 12),
                        StringUtils.padLeft("-------", 11)).getBytes());
                if (generalSetting.getDisplayServiceDeductionTech()) {
                    fout.write(report.toPrintFormat().getBytes());
                } else {
                    fout.write(report.toPrintFormatIncludedDeduct().getBytes());
                }
            } else {
                fout.write(String.format("", StringUtils.padRight("Date", 10),
                        StringUtils.padLeft("Serv. $", 8),
                        StringUtils.padLeft("Comm $", 8),
                        StringUtils.padLeft("Disc $", 8),
                        StringUtils.padLeft("", 8)).getBytes());
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8)).getBytes());
                for (TechBillDetail billDetail : report.getTechBillDetails()) {
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        fout.write(billDetail.toPrintFormatIncludedDisc().getBytes());
                    } else {
                        fout.write(billDetail.toPrintFormatIncludedDeductDisc().getBytes());
                    }
                }
                fout.write(String.format("", StringUtils.padRight("----------", 10),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8),
                        StringUtils.padLeft("-------", 8)).getBytes());
                if (generalSetting.getDisplayServiceDeductionTech()) {
                    fout.write(report.toPrintFormatIncludedDisc().getBytes());
                } else {
                    fout.write(report.toPrintFormatIncludedDiscDeduct().getBytes());
                }
            }
        }


        printDoubleDash(fout);

        if (generalSetting.getDisplayServiceDeductionTech()) {
            printBoldLine(fout, "Total Services", FormatUtils.dfCurrency.format(report.getSubTotalSum()));
            fout.write(toLine("Services Deduction", FormatUtils.df2.format(report.getDeductionSum() * -1)));
        } else {
            printBoldLine(fout, "Total Services A/D", FormatUtils.dfCurrency.format(report.getSubTotalSum() - report.getDeductionSum()));
        }
        double commissionRate = (report.getCommSum() * 100 / (report.getSubTotalSum() - report.getDeductionSum()));

        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            fout.write(toLine("Total Cash", FormatUtils.df2.format(payout.getTotalCash())));
        } else {
            fout.write(toLine("Total Tips", payout.getTip() == 0 ? "--" : FormatUtils.df2.format(payout.getTip())));
        }

        fout.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commissionRate)), report.getCommSum() == 0 ? "--" : FormatUtils.df2.format(report.getCommSum())));

        if (report.getRewardsExpenseTechSum() > 0) {
            fout.write(toLine("Rewards (T | O)", String.format("", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
        }

        fout.write(toLine("Discount", report.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(report.getPromoDiscExpenseSum() * -1)));
        printBoldLine(fout, "Final Comm", report.getCommEarningSum() == 0 ? "--" : FormatUtils.df2.format(report.getCommEarningSum()));
        fout.write(toLine("", payout.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format(payout.getTipAfterReduction())));
        printBoldLine(fout, "Tech Gross Earning", report.getEarningSum() == 0 ? "--" : FormatUtils.df2.format(report.getEarningSum()));
        fout.write(toLine(MAXLENGTH < 33 ? "Comm Coverage" : "Salon Owed/Comm Coverage", String.format("", FormatUtils.df2.format(payout.getSalonOwed()),
                FormatUtils.df2.format(payout.getCommCoverage()))));

        if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {

            fout.write(toLine("TAR Counter", payout.getTipCashAtCounter() == 0d ? "--" : FormatUtils.df2.format(payout.getTipCashAtCounter() == 0 ? 0 : payout.getTipCashAtCounter() * -1)));
            fout.write(toLine("HRC Deduction", payout.getHrcAmt() == 0d ? "--" : FormatUtils.df2.format(payout.getHrcAmt() == 0 ? 0 : payout.getHrcAmt() * -1)));
            fout.write(toLine("Other Deductions", payout.getOtherDeductionsAmt() == 0d ? "--" : FormatUtils.df2.format(payout.getOtherDeductionsAmt() == 0 ? 0 : payout.getOtherDeductionsAmt() * -1)));
        }
        printBoldLine(fout, "Total Payouts", payout.getTotalPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getTotalPayouts()));
        fout.write(toLine("Check Payout", payout.getCheckPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getCheckPayouts())));
        fout.write(toLine("Diff Payout", payout.getCashPayouts() == 0 ? "--" : FormatUtils.df2.format(payout.getCashPayouts())));

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Payout Receipt".getBytes());
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        fout.write(paperCuter);
        endPrinterSession(fout);

        if (PrinterFactory.apiAdapter != null) {
            Thread.sleep(3000);
        }

    }

    public static void printTechTimeLogs(OutputStream fout, TechPayoutDetail detail, TechBillReport report) throws IOException {

        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechTimeLogs(detail, report);
            return;
        }

        printDoubleDash(fout);
        printBoldLeft(fout, detail.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);

        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("", DateUtil.formatDate(detail.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(detail.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        fout.write(String.format("", StringUtils.padRight("Date", 10),
                StringUtils.padLeft("Clock in", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("Clock out", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("Total Hrs", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("--------", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)).getBytes());


        Collections.sort(report.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        double totalTime = 0;
        for (TimeLogDetailDTO dto : report.getTimeLogReport().getTimeLogDetails()) {
            totalTime += dto.getWorkingHours();
            fout.write(dto.toPrintFormat().getBytes());
        }

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("TOTAL", 10),
                StringUtils.padLeft(FormatUtils.formatHHmm(totalTime), PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("Pay Rates:", 10),
                StringUtils.padRight(report.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(report.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), PrinterUtils.MAXLENGTH == 42 ? 7 : 10),
                StringUtils.padLeft("Total Payouts:", PrinterUtils.MAXLENGTH == 42 ? 14 : 15),
                StringUtils.padLeft(FormatUtils.dfCurrency.format(report.getTimeLogReport().getTotalSalary()), 8)
        ).getBytes());

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Clockin Details".getBytes());
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        fout.write(paperCuter);
        endPrinterSession(fout);

    }

    public static void printTechTimeLogs(OutputStream fout, TechPayoutDetail detail) throws IOException, InterruptedException {

        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechTimeLogs(detail);
            return;
        }

        printDoubleDash(fout);
        printBoldLeft(fout, detail.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy HH:mm"));
        printDoubleDash(fout);
        fout.write(toLine(PrinterUtils.MAXLENGTH < 33 ? "PO Period" : "Payout Period", String.format("", DateUtil.formatDate(detail.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(detail.getToDate(), "MM/dd/yyyy"))));
        fout.write(("\n").getBytes());
        fout.write(String.format("", StringUtils.padRight("Date", 10),
                StringUtils.padLeft("Clock in", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("Clock out", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("Total Hrs", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("--------", PrinterUtils.MAXLENGTH == 42 ? 9 : 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 12),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 10 : 11)).getBytes());


        Collections.sort(detail.getTimeLogReport().getTimeLogDetails(), (o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));

        double totalTime = 0;
        for (TimeLogDetailDTO dto : detail.getTimeLogReport().getTimeLogDetails()) {
            totalTime += dto.getWorkingHours();
            fout.write(dto.toPrintFormat().getBytes());
        }

        fout.write(String.format("", StringUtils.padRight("----------", 10),
                StringUtils.padLeft("---------", PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("TOTAL", 10),
                StringUtils.padLeft(FormatUtils.formatHHmm(totalTime), PrinterUtils.MAXLENGTH == 42 ? 31 : 35)
        ).getBytes());

        fout.write(String.format("", StringUtils.padRight("Pay Rates:", 10),
                StringUtils.padRight(detail.getTimeLogReport().getStaffPayRatesHistory() == null ? "0.00" : FormatUtils.dfCurrency.format(detail.getTimeLogReport().getStaffPayRatesHistory().getPayRates()), PrinterUtils.MAXLENGTH == 42 ? 7 : 10),
                StringUtils.padLeft("Total Payouts:", PrinterUtils.MAXLENGTH == 42 ? 14 : 15),
                StringUtils.padLeft(FormatUtils.dfCurrency.format(detail.getTimeLogReport().getTotalSalary()), 8)
        ).getBytes());

        printDoubleDash(fout);

        fout.write(("\n").getBytes());
        fout.write("Tech Clockin Details".getBytes());
        for (int i = 0; i < 6; i++) {
            fout.write(("\n").getBytes());
        }
        fout.write(paperCuter);
        endPrinterSession(fout);
        if (PrinterFactory.apiAdapter != null) {
            Thread.sleep(3000);
        }
    }

}
