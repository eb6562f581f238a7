package com.telrolio.app.printer;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.DayEndProcessSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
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
 * Produces ESC/POS byte streams for the receipts and reports the app prints.
 *
 * <p>Output is written directly to the open printer connection. When the printer
 * transport is serial and the station is a PAX E800, the print is delegated to
 * {@link PrinterPOSLinkUtil} instead.
 */
public class PrinterUtils {

    /** Default-size font; subsequent bold/size commands switch from here. */
    public static final byte[] fontNormal;
    /** Bold heading font. */
    public static final byte[] fontSizeBold;
    /** Centre-justify the following text. */
    public static final byte[] center;
    /** Issues a paper cut. */
    public static final byte[] paperCuter;
    /** Resets the printer to its initial state between jobs. */
    public static final byte[] initialize;
    /** Enables double-height text. */
    public static byte[] turnOnDoubleHeight;
    /** Resets double-height text back to normal. */
    public static byte[] turnOffDoubleHeight;

    public static void printSumAndBriefs(String titleImg, List<TechBill> bills, TechBillReport techBillReport) throws IOException {
        double sumCash = 0d;
        for (TechBill bill : bills) {
            sumCash += bill.getCashAmount();
        }
        techBillReport.setTotalCash(sumCash);
        OutputStream outputStream = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printSumAndBriefs(titleImg, bills, techBillReport);
            return;
        }

        if (outputStream == null) {
            return;
        }
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        DayEndProcessSetting dayEndProcessSetting = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting();

        // Header
        printHeaderReceipt(outputStream, generalSetting);
        printDoubleDash(outputStream);

        // [title]
        printBoldLeft(outputStream, titleImg, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printSingleDash(outputStream);
        outputStream.write(new byte[] {});

        List<TechBillDetail> details = techBillReport.getTechBillDetails();
        TechBillDetail detail = details.get(0);

        outputStream.write(("[" + DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
        outputStream.write(new byte[] {});
        outputStream.write("\n".getBytes());

        // Total Service
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            printBoldLine(outputStream, "Total Services",
                    FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum()));
            outputStream.write(toLine("Services Deduction",
                    FormatUtils.df2.format((double) techBillReport.getDeductionSum() * -1)));
        } else {
            printBoldLine(outputStream, "Total Services A/D",
                    FormatUtils.dfCurrency.format((double) techBillReport.getSubTotalSum() - (double) techBillReport.getDeductionSum()));
        }

        // Commission
        double percentComm = techBillReport.getCommSum() * 100 /
                (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum());
        if (generalSetting.getShowCommission()) {
            outputStream.write(toLine(String.format("Commission (%s)", ReportTechBill.getEarningDisplay(percentComm)), FormatUtils.df2.format(techBillReport.getCommSum())));
        }

        // Reward
        if (techBillReport.getRewardsExpenseTechSum() > 0d) {
            outputStream.write(toLine(
                    "Rewards (T | O)",
                    String.format("", FormatUtils.df2.format(techBillReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(techBillReport.getRewardsExpenseSum() - techBillReport.getRewardsExpenseTechSum())))
            );
        }


        // Discount
        outputStream.write(toLine("Discount",
                techBillReport.getPromoDiscExpenseSum() == 0d ? "--" :
                        FormatUtils.df2.format(techBillReport.getPromoDiscExpenseSum() * -1)));
        if (dayEndProcessSetting.isDisplayTotalCash()){
            outputStream.write(toLine(
                    "Total Cash",
                     FormatUtils.df2.format(techBillReport.getTotalCash())
            ));
        }else {
            // Total Tip
            outputStream.write(toLine("Total Tips", FormatUtils.df2.format(techBillReport.getTipSum())));
            if (generalSetting.getShowTAR()){
                outputStream.write(toLine("", FormatUtils.df2.format(techBillReport.getTipSum() - techBillReport.getTipReductionSum())+ " / " + FormatUtils.df2.format(techBillReport.getTarAtCounterSum())));
            }
        }

        // Tech Earning
        if (generalSetting.getShowTechEarning()) {
            printBoldLine(outputStream, "Gross Earning", FormatUtils.dfCurrency.format(techBillReport.getEarningSum()));
        }

        printDoubleDash(outputStream);
        outputStream.write("\n".getBytes());

        for (TechBill bill : bills) {
            try {
                printTechBillBrief(bill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < 6; i++) {
            outputStream.write("\n".getBytes());
        }
        printPaperCut(outputStream);
    }

    public static void printTechBriefs(String titleBtn, List<TechBill> bills, TechBillReport techBillReport) throws IOException {
        OutputStream outputStream = PrinterFactory.getPrinterConnection();

        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechBriefs(titleBtn, bills, techBillReport);
            return;
        }

        if (outputStream == null) {
            return;
        }
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();

        // Header
        printHeaderReceipt(outputStream, generalSetting);
        printDoubleDash(outputStream);

        // [title]
        printBoldLeft(outputStream, titleBtn, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        printSingleDash(outputStream);
        outputStream.write(new byte[] {});

        List<TechBillDetail> details = techBillReport.getTechBillDetails();
        TechBillDetail detail = details.get(0);

        outputStream.write(("[" + DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy") + "]\n").getBytes());
        outputStream.write(new byte[] {});
        outputStream.write("\n".getBytes());
        printDoubleDash(outputStream);
        outputStream.write("\n".getBytes());

        for (TechBill bill : bills) {
            try {
                printTechBillBrief(bill);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < 6; i++) {
            outputStream.write("\n".getBytes());
        }
        printPaperCut(outputStream);
    }

    public static void printDayEndSummaryDetail(RevenueDetail rpt, Tech tech, String date) {
        OutputStream outputStream = PrinterFactory.getPrinterConnection();

        if (Objects.equals(PrinterFactory.commType, "SERIAL") &&
                ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printDayEndSummaryDetail(rpt, tech, date);
            return;
        }
        try {
            if (PrinterFactory.checkConnection()) {
                GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
                String titleImg = generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0
                        ? generalSetting.getReceiptHeader().split("[|]")[0]
                        : "";

                //region Printing receipt header
                outputStream.write(initialize);
                outputStream.write(center);
                outputStream.write(fontSizeBold);
                outputStream.write(titleImg.getBytes());
                outputStream.write("\n".getBytes());
                outputStream.write(fontNormal);
                outputStream.write(turnOnDoubleHeight);
                outputStream.write("Daily Tech Receipt\n".getBytes());
                outputStream.write(turnOffDoubleHeight); //canceling double height mode
                printDoubleDash(outputStream);
                printBoldLeft(outputStream, rpt.getTechNick(), DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
                outputStream.write(new byte[] {});
                outputStream.write(("[" + date + "]\n").getBytes());
                outputStream.write(new byte[] {});
                // endregion

                printDoubleDash(outputStream);

                if (tech.isPrintSummary()) {
                    // region Printing summary info
                    // Total Services
                    if (generalSetting.getDisplayServiceDeductionTech()) {
                        printBoldLine(outputStream, "Total Services",
                                FormatUtils.dfCurrency.format(rpt.getSubTotal()));
                        outputStream.write(toLine("Services Deduction",
                                FormatUtils.df2.format(rpt.getDeduct() * -1)));
                    }else {
                        printBoldLine(outputStream, "Total Services A/D",
                                FormatUtils.dfCurrency.format(rpt.getSubTotal() - rpt.getDeduct()));
                    }
                    if (generalSetting.getShowCommission()) {
                        outputStream.write(toLine("Comm", FormatUtils.df2.format(rpt.getComm())));
                    }
                    if (rpt.getRewardsExpenseTech() > 0d) {
                        outputStream.write(toLine(
                                "Rewards (T | O)",
                                String.format("", FormatUtils.df2.format(rpt.getRewardsExpenseTech()), FormatUtils.df2.format(rpt.getRewardsExpense() - rpt.getRewardsExpenseTech())))
                        );
                    }

                    outputStream.write(toLine("Discount", rpt.getPromoDiscExpense() == 0 ? "--" : FormatUtils.df2.format(rpt.getPromoDiscExpense() * -1)));
                    if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
                        outputStream.write(toLine(
                                "Total Cash",
                                FormatUtils.df2.format(rpt.getTotalCash())
                        ));
                    }else {
                        outputStream.write(toLine("Total Tips", FormatUtils.df2.format(rpt.getTip())));
                        if (generalSetting.getShowTAR()){
                            outputStream.write(toLine("", FormatUtils.df2.format(rpt.getTipAfterReduction())+ " / " + FormatUtils.df2.format(rpt.getTarAtCounter())));
                        }
                    }
                    if (rpt.getOtherDeduction() > 0d) {
                        outputStream.write(toLine("Other Deductions", FormatUtils.df2.format(rpt.getOtherDeduction())));
                    }
                    if (generalSetting.getShowTechEarning()) {
                        outputStream.write(toLine("Tech Earning", FormatUtils.dfCurrency.format(rpt.getTotalTechEarnings())));
                    }

                    printDoubleDash(outputStream);
                    outputStream.write("\n".getBytes());
                    // endregion
                }

                if (tech.isPrintDetail()) {
                    // region Printing bill detail
                    List<TechBill> techBillList = LocalDatabase.getInstance().getTechBillModel().getTechBills(tech.getId(), LocalDatabase.getInstance().getStation().getPosId(), date, date);
                    for (TechBill bill : techBillList) {
                        outputStream.write(toLine(
                                String.format("", FormatUtils.formatBillNo(bill.getBill().getBillNo())),
                                DateUtil.formatDate(bill.getBill().getCreatedDate(), "")
                        ));
                        printSingleDash(outputStream);

                        int i = 0;
                        for (BillDetail billDetail : bill.getDetails()) {
                            ++i;

                            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                                outputStream.write(toLine(
                                        i + ". " + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30),
                                        FormatUtils.df2.format(billDetail.getServicePrice())));
                            }else {
                                outputStream.write(toLine(
                                        i + ". "  + FormatUtils.cutLineWithMaxLength(billDetail.getServiceName(), 30),
                                        FormatUtils.df2.format(billDetail.getServicePrice() - billDetail.getDeduction())));
                            }

                        }
                        printLeftRightDash(outputStream);

                        if (generalSetting.getDisplayServiceDeductionTech()) {
                            printBoldLine(outputStream, " SubTotal", FormatUtils.df2.format(bill.getSubTotal()));
                            outputStream.write(toLine("  Service Deduction", FormatUtils.df2.format(bill.getDeduction())));
                        }else {
                            printBoldLine(outputStream, " Total Services A/D", FormatUtils.df2.format(bill.getSubTotal() - bill.getDeduction()));
                        }
                        outputStream.write(toLine(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(bill.getEarning() * 100 / (bill.getSubTotal() - bill.getDeduction()))), FormatUtils.df2.format(bill.getEarning())));

                        if (bill.getRewardsExpenseTech() > 0) {
                            outputStream.write(toLine(
                                    "  Rewards (T | O)",
                                    String.format("", FormatUtils.df2.format(bill.getRewardsExpenseTech()), FormatUtils.df2.format(bill.getRewardsExpense() - bill.getRewardsExpenseTech()))
                            ));
                        }
                        outputStream.write(toLine(
                                (bill.getPromotion() > 0) ? String.format("  Promotion (%s)", bill.getPromotionCaption()) : "  Promotion",
                                ((bill.getPromotion() > 0) ? "-" : "") + FormatUtils.df2.format(bill.getPromotion()))
                        );
                        if (bill.getDiscountExpense() == 0.0 && (bill.getDiscount() + bill.getDiscountCust()) > 0.0) {
                            outputStream.write(toLine("  Discount (Owner Expense)", String.format("", FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        } else if (Math.round(bill.getDiscountExpense()*100) == Math.round((bill.getDiscount() + bill.getDiscountCust())*100)) {
                            outputStream.write(toLine("  Discount (Tech Expense)", String.format("", FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        } else {
                            outputStream.write(toLine("  Discount (Tech Expense)", String.format("", FormatUtils.df2.format(bill.getDiscountExpense()), FormatUtils.df2.format(bill.getDiscount() + bill.getDiscountCust()))));
                        }
                        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
                            outputStream.write(toLine(
                                    "  Cash Amount",
                                    FormatUtils.df2.format(bill.getCashAmount())
                            ));
                        }else {
                            outputStream.write(toLine("", FormatUtils.df2.format(bill.getTip())));
                            double taxTip = bill.getTip() - bill.getTipReduction();
                            double tarAtCounter = bill.isPayAtCounter() ? (100-bill.getTipCheckPayoutRatio())/100*taxTip : 0;
                            outputStream.write(toLine("", "(" + FormatUtils.df2.format(taxTip)+ " / " + FormatUtils.df2.format(tarAtCounter)+")"));
                        }

                        printBoldLine(outputStream, " PAYMENT     " + bill.getBill().getBankStatus(), FormatUtils.df2.format(bill.getPayment()));
                        printBoldLine(outputStream, " TECH EARNING", FormatUtils.df2.format(bill.getTotalEarning()));

                        if (bill.getBill().getCash() != 0) {
                            outputStream.write(toLine("  Cash", FormatUtils.df2.format(bill.getBill().getCash())));
                        }
                        if (bill.getBill().getGiftCard() != 0) {
                            outputStream.write(toLine("  Gift Card", FormatUtils.df2.format(bill.getBill().getGiftCard())));
                        }
                        if (bill.getBill().getCreditCard() != 0) {
                            outputStream.write(toLine("  Card Payment ", FormatUtils.df2.format(bill.getBill().getCreditCard())));
                        }
                        if (bill.getBill().getDebitCard() != 0) {
                            outputStream.write(toLine("  PIN Debit ", FormatUtils.df2.format(bill.getBill().getDebitCard())));
                        }
                        if (bill.getBill().getCheckAmount() != 0) {
                            outputStream.write(toLine("  Check ", FormatUtils.df2.format(bill.getBill().getCheckAmount())));
                        }
                        if (bill.getBill().getRedeemedAmt() != 0) {
                            outputStream.write(toLine("  Rewards", FormatUtils.df2.format(bill.getBill().getRedeemedAmt())));
                        }
                        if (bill.getBill().getOtherPayment() != 0) {
                            outputStream.write(toLine("  Other", FormatUtils.df2.format(bill.getBill().getOtherPayment())));
                        }

                        printDoubleDash(outputStream);
                    }
                    // endregion
                }

                for (int i = 0; i < 6; i++) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.write(paperCuter);
                endPrinterSession(outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
