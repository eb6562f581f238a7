package com.telrolio.app.printer;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Builds report receipts by writing text lines and control bytes to the connection from
 * PrinterFactory. A PAX E800 on a serial link is routed to PrinterPOSLinkUtil instead.
 */
public class PrinterUtils {

    private static final byte[] turnOnBold;
    private static final byte[] turnOffBold;
    public static final byte[] paperCuter;
    /**
     * Printable line width in characters. A width below 33 switches the TAR label to its short
     * form.
     */
    public static int MAXLENGTH;

    /**
     * Prints one tech's daily totals. Only IOException is caught here, so any other exception
     * reaches the caller.
     */
    public static void printTechDailySummary(GeneralSetting generalSetting, TechBillReport report, String title) {
        try {
            // An empty report prints nothing. This check must stay ahead of the details.get(0)
            // call further down.
            if (report.getTechBillDetails().isEmpty()) {
                return;
            }
            // The connection is fetched before the POSLink check, so it is fetched even when the
            // POSLink path prints instead.
            final OutputStream outputStream = PrinterFactory.getPrinterConnection();
            // The POSLink path returns before checkConnection, so that check never runs for it.
            if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                PrinterPOSLinkUtil.printTechDailySummary(generalSetting, report, title);
                return;
            }
            if (!PrinterFactory.checkConnection()) {
                return;
            }
            PrinterUtils.printHeaderReceipt(outputStream, generalSetting);
            PrinterUtils.printDoubleDash(outputStream);
            PrinterUtils.printBoldLeft(outputStream, title, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            PrinterUtils.printSingleDash(outputStream);
            outputStream.write(turnOnBold);
            List<TechBillDetail> details = report.getTechBillDetails();
            // The bracketed date comes from the first detail only, while the title line uses the
            // current time.
            outputStream.write(("[" + DateUtil.formatDate(details.get(0).getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
            outputStream.write(turnOffBold);
            outputStream.write("\n".getBytes());
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                PrinterUtils.printBoldLine(outputStream, "Total Services", FormatUtils.dfCurrency.format(report.getSubTotalSum()));
                outputStream.write(toLine("Services Deduction", FormatUtils.df2.format(report.getDeductionSum() * -1)));
            } else {
                PrinterUtils.printBoldLine(outputStream, "Total Services A/D", FormatUtils.dfCurrency.format(report.getSubTotalSum() - report.getDeductionSum()));
            }
            // Commission as a percent of services after deduction. For example, 40 commission on
            // 120 services less 20 deduction gives 40 * 100 / 100 = 40. If services equal the
            // deduction, double division yields Infinity or NaN rather than throwing. The value is
            // computed even when commission is hidden.
            double commPercent = report.getCommSum() * 100 / (report.getSubTotalSum() - report.getDeductionSum());
            if (generalSetting.getShowCommission()) {
                outputStream.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(report.getCommSum())));
            }
            if (report.getRewardsExpenseTechSum() > 0) {
                // The left value is the tech's share of rewards, and the right value is everything
                // else. For example, 15 in total with 10 from the tech prints (10 | 5).
                outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
            }
            // Only an exact zero prints "--". Any other amount is printed negated.
            outputStream.write(toLine("Discount", report.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(report.getPromoDiscExpenseSum() * -1)));
            // When Total Cash is shown, it replaces both the tips line and the TAR line.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
                outputStream.write(toLine("Total Cash", FormatUtils.df2.format(report.getTotalCash())));
            } else {
                outputStream.write(toLine("Total Tips", FormatUtils.df2.format(report.getTipSum())));
                if (generalSetting.getShowTAR()) {
                    // TAR is tips less tip reduction. For example, 50 - 5 = 45.
                    String totalTar = FormatUtils.df2.format(report.getTipSum() - report.getTipReductionSum());
                    String tarCounter = FormatUtils.df2.format(report.getTarAtCounterSum());

                    // The label without spaces keeps the line within narrower paper.
                    outputStream.write(toLine(MAXLENGTH < 33 ? "TAR/TAR Counter" : "TAR / TAR Counter", totalTar + " / " + tarCounter));
                }
            }
            if (generalSetting.getShowTechEarning()) {
                PrinterUtils.printBoldLine(outputStream, "Gross Earning", FormatUtils.dfCurrency.format(report.getEarningSum()));
            }

            PrinterUtils.printDoubleDash(outputStream);
            outputStream.write("\n\n".getBytes());
            outputStream.write("Tech Daily Summary\n".getBytes());
            {
                // Extra line feeds advance the paper before the cut command follows.
                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(PrinterUtils.paperCuter);
            }
            PrinterUtils.endPrinterSession(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the day-end report. Unlike the tech summary, it has no empty-report early return.
     */
    public static void printDayEndSummary(DayEndReport report, String title) {
        final OutputStream outputStream = PrinterFactory.getPrinterConnection();

        // This check runs outside the try, so an exception thrown here is not caught by this
        // method.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printDayEndSummary(report, title);
            return;
        }

        try {
            if (!PrinterFactory.checkConnection()) {
                return;
            }
            PrinterUtils.printHeaderReceipt(outputStream,LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting());
            PrinterUtils.printDoubleDash(outputStream);
            PrinterUtils.printBoldLeft(outputStream, "[" + title + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            PrinterUtils.printSingleDash(outputStream);
            PrinterUtils.printBoldLine(outputStream, "PAYMENT SUMMARY", FormatUtils.dfCurrency.format(report.getPaymentSummary()));
            {
                outputStream.write(toLine("Total Cash", FormatUtils.df2.format(report.getCash())));
                outputStream.write(toLine("Total Card Payment", FormatUtils.df2.format(report.getCredit())));
                outputStream.write(toLine("PIN Debit", FormatUtils.df2.format(report.getDebit())));
                outputStream.write(toLine("Total Check", FormatUtils.df2.format(report.getCheck())));
                outputStream.write(toLine("Total Giftcard", FormatUtils.df2.format(report.getGiftcard())));
                outputStream.write(toLine("Total Others", FormatUtils.df2.format(report.getOthers())));
                outputStream.write(toLine("Total Rewards", FormatUtils.df2.format(report.getRedeemedAmt())));
                outputStream.write(toLine("Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), FormatUtils.df2.format(report.getCashRebate())));
                if (report.getCdWaive() > 0) {
                    // Card total sent to the pinpad, after the waiver. For example, 200 credit +
                    // 50 debit - 5 waive prints (245). The line is shown only when a waiver
                    // exists.
                    outputStream.write(toLine("PINPAD Total", String.format("(%s)", FormatUtils.df2.format(report.getCredit() + report.getDebit() - report.getCdWaive()))));
                }
            }

            // PAYMENT DETAILS
            {
                outputStream.write("\n".getBytes());
                PrinterUtils.printBoldLine(outputStream, "PAYMENT DETAILS", "");
                outputStream.write(toLine("Total Services", FormatUtils.dfCurrency.format(report.getServices())));
                outputStream.write(toLine("Discount", FormatUtils.df2.format(report.getPromoDisc() * -1)));
                outputStream.write(toLine("Total Tips", FormatUtils.df2.format(report.getTip())));
                outputStream.write(toLine("Product Sales", FormatUtils.df2.format(report.getExtraCharge())));
                // An empty name falls back to the default label. A null name would throw, and the
                // catch below would end the print.
                outputStream.write(toLine(report.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : report.getTaxAndFeeName(), FormatUtils.df2.format(report.getTaxAndFee())));
                outputStream.write(toLine("Giftcard Sales", FormatUtils.df2.format(report.getGiftcardSales())));
                outputStream.write(toLine("Total Refund", FormatUtils.df2.format(report.getTotalRefund() * -1)));
                if (report.getCashBack() > 0) {
                    outputStream.write(toLine("Total Cash Back", String.format("(%s)", FormatUtils.df2.format(report.getCashBack()))));
                }
            }

            // SALON EARNINGS
            {
                outputStream.write("\n".getBytes());
                // The header subtracts the waiver and cash back, which are listed as negatives at
                // the end of this block. For example, 500 - 5 - 20 = 475.
                PrinterUtils.printBoldLine(outputStream, "SALON EARNINGS", FormatUtils.dfCurrency.format(report.getSalonEarnings() - report.getCdWaive() - report.getCashBack()));
                outputStream.write(toLine("Services Payment", FormatUtils.df2.format(report.getServicePayment())));
                // getDeduct() is compared through compareTo, so a null value would throw here.
                outputStream.write(toLine("Services Deduction", report.getDeduct().compareTo(0.0) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getDeduct()))));
                if (report.getRewardsExpenseTechSum() > 0) {
                    outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format((report.getRewardsExpenseTechSum())), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
                }
                // Discount absorbed by the salon is the total discount less the part charged as
                // expense. A result of zero prints "--".
                outputStream.write(toLine("Discount", report.getPromoDisc() - report.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getPromoDisc() - report.getPromoDiscExpense()))));
                outputStream.write(toLine("Tech Payouts", FormatUtils.df2.format(report.getTechPayouts() * -1)));
                outputStream.write(toLine("Giftcard Sales", FormatUtils.df2.format(report.getGiftcardSales())));
                outputStream.write(toLine("Product Sales", FormatUtils.df2.format(report.getExtraCharge())));
                outputStream.write(toLine(report.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : report.getTaxAndFeeName(), FormatUtils.df2.format(report.getTaxAndFee())));

                if (report.getCdWaive() > 0) {
                    outputStream.write(toLine("CD Wavier", FormatUtils.df2.format(report.getCdWaive() * -1)));
                }
                if (report.getCashBack() > 0) {
                    outputStream.write(toLine("Total Cash Back", FormatUtils.df2.format(report.getCashBack() * -1)));
                }
            }

            // TECH EARNINGS
            {
                outputStream.write("\n".getBytes());
                PrinterUtils.printBoldLine(outputStream, "TECH EARNINGS", FormatUtils.dfCurrency.format(report.getTechPayouts()));
                outputStream.write(toLine("Commission", FormatUtils.df2.format(report.getComm())));
                outputStream.write(toLine("Tip After Reduction", FormatUtils.df2.format(report.getTipAfterReduction())));

                if (report.getRewardsExpenseTechSum() > 0) {
                    outputStream.write(toLine("Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(report.getRewardsExpenseTechSum()), FormatUtils.df2.format(report.getRewardsExpenseSum() - report.getRewardsExpenseTechSum()))));
                }
                outputStream.write(toLine("Discount", report.getPromoDiscExpense().compareTo(0.0) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(report.getPromoDiscExpense()))));
                outputStream.write(toLine("Other Deductions", FormatUtils.df2.format(report.getOtherDeductionsAmtSum() * -1)));
            }

            // Transaction counts are printed only when the day-end setting enables them.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTransactionDetails()) {
                outputStream.write("\n".getBytes());
                PrinterUtils.printBoldLine(outputStream, "Total Transactions".toUpperCase(), FormatUtils.df0.format(report.getTotalTransaction()));
                outputStream.write(toLine("Total By Cash", FormatUtils.df0.format(report.getCashCount())));
                outputStream.write(toLine("Total By Cards", FormatUtils.df0.format(report.getCreditCount())));
                outputStream.write(toLine("Total By Check", FormatUtils.df0.format(report.getCheckCount())));
                outputStream.write(toLine("Total By Giftcard", FormatUtils.df0.format(report.getGiftcardCount())));
                outputStream.write(toLine("Total By Rewards", FormatUtils.df0.format(report.getRedeemedCount())));
                outputStream.write(toLine("Total By Others", FormatUtils.df0.format(report.getOthersCount())));
                outputStream.write(toLine("Total By Combination", FormatUtils.df0.format(report.getCombinedCount())));
            }

            PrinterUtils.printDoubleDash(outputStream);
            outputStream.write("\n".getBytes());
            outputStream.write("DayEnd Summary\n".getBytes());
            {
                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(PrinterUtils.paperCuter);
            }
            PrinterUtils.endPrinterSession(outputStream);
            if (PrinterFactory.apiAdapter != null) {
                // Pause after the session ends when printing through the API adapter
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
