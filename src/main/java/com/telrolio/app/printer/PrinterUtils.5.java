package com.telrolio.app.printer;

import com.github.anastaciocintra.output.TcpIpOutputStream;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

/**
 * Static helpers that write cycle-end reports to the receipt printer. The byte arrays are raw
 * printer command sequences written straight into the output stream, so their order in the stream
 * is the formatting.
 */
public class PrinterUtils {
    public static final byte[] fontNormal;
    public static final byte[] fontSizeBold;
    public static final byte[] center;
    private static final byte[] turnOnBold;
    private static final byte[] turnOffBold;
    public static final byte[] paperCuter;
    public static final byte[] initialize;
    public static byte[] turnOnDoubleHeight;
    public static byte[] turnOffDoubleHeight;
    /**
     * Paper width in characters. Layouts below switch to a two-line row when it is under 33.
     */
    public static int MAXLENGTH;

    /**
     * Prints the cycle-end summary. Returns true when nothing was printed because the printer is
     * not connected, and false only when an exception is thrown. Any exception, including a null
     * storeFullName or tax-and-fee name, is caught and turned into false.
     */
    public static Boolean printCycleEndSummary(String reportTitle, String storeFullName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        OutputStream printerStream = PrinterFactory.getPrinterConnection();
        // A serial PAX E800 station prints through POSLink instead, so the stream fetched above
        // goes unused on that path.
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            return PrinterPOSLinkUtil.printCycleEndSummary(LocalDatabase.getInstance().getContext(), reportTitle, storeFullName, startDate, endDate, cycleEndReport);
        }
        try {
            if (PrinterFactory.checkConnection() == true) {
                // Reset the printer first so alignment and font settings left by an earlier job do
                // not carry into this one.
                printerStream.write(initialize);
                // printer align center
                printerStream.write(center);
                // bold and big font
                printerStream.write(turnOnBold);
                printerStream.write(fontSizeBold);
                // Print report title with bold format
                printerStream.write(((reportTitle + " Summary").toString() + "\n").getBytes());
                printerStream.write("\n".getBytes());
                // back to normal font
                printerStream.write(fontNormal);
                printerStream.write(turnOffBold);

                // The header time is the moment of printing, not the report range. The range is
                // printed on the next line.
                String headerFooterMsg = String.format("%s", storeFullName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
                printerStream.write(toLine(headerFooterMsg, ""));
                printBoldLine(printerStream, "[" + startDate + " - " + endDate + "]", "");
                printSingleDash(printerStream);
                printBoldLine(printerStream, "PAYMENT SUMMARY", FormatUtils.dfCurrency.format(cycleEndReport.getPaymentSummary()));
                // Every amount that is exactly zero prints as "--" instead of 0.00. This applies
                // throughout the report.
                printerStream.write(toLine("1.Total Cash", (cycleEndReport.getCash() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCash()))));
                printerStream.write(toLine("2.Total Card Payment", (cycleEndReport.getCredit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCredit()))));
                printerStream.write(toLine("3.PIN Debit", (cycleEndReport.getDebit() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getDebit()))));
                printerStream.write(toLine("4.Total Check", (cycleEndReport.getCheck() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheck()))));
                printerStream.write(toLine("5.Total Giftcard", (cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard()))));
                printerStream.write(toLine("6.Total Others", (cycleEndReport.getOthers() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOthers()))));
                printerStream.write(toLine("7.Total Rewards", (cycleEndReport.getRedeemedAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getRedeemedAmt()))));
                printerStream.write(toLine("8.Total " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCashRebateName(), (cycleEndReport.getCashRebate() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashRebate()))));
                // Printed only when there is a card-discount waiver. The amount is credit plus
                // debit minus the waiver: 100 + 20 - 5 prints "(115.00)".
                if (cycleEndReport.getCdWaive() > 0) {
                    printerStream.write(toLine("9.PINPAD Total", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCredit() + cycleEndReport.getDebit() - cycleEndReport.getCdWaive()))));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "PAYMENT DETAILS", "");
                printerStream.write(toLine("1.Total Services", (cycleEndReport.getServices() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getServices()))));
                // Discount and refund are printed negated so they read as deductions.
                printerStream.write(toLine("2.Discount", (cycleEndReport.getPromoDisc() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getPromoDisc() * -1))));
                printerStream.write(toLine("3.Total Tips", (cycleEndReport.getTip() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTip()))));
                printerStream.write(toLine("4.Product Sales", (cycleEndReport.getExtraCharge() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getExtraCharge()))));
                // An empty tax-and-fee name falls back to "Taxes And Fees". A null name throws and
                // fails the whole print.
                printerStream.write(toLine("5." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), (cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()))));
                printerStream.write(toLine("6.Giftcard Sales", (cycleEndReport.getGiftcardSales() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcardSales()))));
                printerStream.write(toLine("7.Total Refund", (cycleEndReport.getTotalRefund() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTotalRefund() * -1))));
                // Cash back is printed only when positive. The same amount is subtracted from the
                // salon earning figures below.
                if(cycleEndReport.getCashBack() > 0){
                    printerStream.write(toLine("8.Total Cash Back", String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getCashBack()))));
                }
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTipDetails()) {
                    printerStream.write("\n".getBytes());
                    printBoldLine(printerStream, "TIP DETAILS", "");
                    printerStream.write(toLine("1.Total Tip", (cycleEndReport.getTip() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTip()))));
                    // Reduction is tip minus tip after reduction, printed negated. A tip of 50
                    // with 45 after reduction prints -5.00.
                    printerStream.write(toLine("2.Tip Reduction ", (cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format((cycleEndReport.getTip() - cycleEndReport.getTipAfterReduction()) * -1))));
                    printerStream.write(toLine("3.Tip After Reduction (TAR)", (cycleEndReport.getTipAfterReduction() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipAfterReduction()))));
                    printerStream.write(toLine("  TAR at counter", (cycleEndReport.getTipCashAtCounter() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTipCashAtCounter()))));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "SALON EARNINGS", "");
                // The "--" test uses the raw salon earnings, but the printed value also subtracts
                // the waiver and the cash back. Earnings of 1000, a waiver of 5 and cash back of
                // 20 print 975. Raw earnings of zero print "--" even if the adjusted value would
                // not be zero.
                printerStream.write(toLine("1.Salon Earning", (cycleEndReport.getSalonEarnings() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack()))));
                printerStream.write(toLine("  Service Deduction", (cycleEndReport.getDeduct() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getDeduct())))));
                // Salon discount is the promo discount minus the promo discount expense, which is
                // printed separately under tech payouts.
                printerStream.write(toLine("  Discount", ((cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense()) == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDisc() - cycleEndReport.getPromoDiscExpense())))));
                if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
                    // The second figure is the total rewards expense minus the tech share: a sum
                    // of 30 and a tech share of 10 prints "(10.00 | 20.00)".
                    printerStream.write(toLine("  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum()))));
                }
                if (cycleEndReport.getCdWaive() > 0) {
                    printerStream.write(toLine("   CD Wavier", FormatUtils.df2.format(cycleEndReport.getCdWaive() * -1)));
                }
                if(cycleEndReport.getCashBack() > 0){
                    printerStream.write(toLine("   Total Cash Back", String.format("%s", FormatUtils.df2.format(cycleEndReport.getCashBack() * -1))));
                }
                printerStream.write(toLine("2.Giftcard Used", (cycleEndReport.getGiftcard() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getGiftcard() * -1))));
                // The numbering of the final line depends on this setting: 7 with payout details,
                // 3 without. Keep both branches in step if lines are added.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
                    // Variations and the deductions are shown with opposite signs here and in the
                    // tech payout section (118-120), because they move money between salon and
                    // techs.
                    printerStream.write(toLine("3.Variations", (cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed() * -1))));
                    printerStream.write(toLine("4.HRC Deduction", (cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt()))));
                    printerStream.write(toLine("5.Other Deductions", (cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt()))));
                    printerStream.write(toLine("6." + (cycleEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : cycleEndReport.getTaxAndFeeName()), (cycleEndReport.getTaxAndFee() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTaxAndFee()))));
                    printBoldLine(printerStream, "7.Final Salon Earning", (cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack())));
                } else {
                    printBoldLine(printerStream, "3.Final Salon Earning", (cycleEndReport.getFinalSalonEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getFinalSalonEarnings() - cycleEndReport.getCdWaive() - cycleEndReport.getCashBack())));
                }
                printerStream.write("\n".getBytes());
                printBoldLine(printerStream, "TECH PAYOUTS", "");
                printBoldLine(printerStream, "1.Total Tech Payouts", (cycleEndReport.getTechPayouts() == 0 ? "--" : FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts())));
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTechPayoutDetails()) {
                    printerStream.write(toLine("  Tech Earning", (cycleEndReport.getTechEarnings() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getTechEarnings()))));
                    printerStream.write(toLine("  Variations", (cycleEndReport.getSalonOwed() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getSalonOwed()))));
                    printerStream.write(toLine("  HRC Deduction", (cycleEndReport.getHrcAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getHrcAmt() * -1))));
                    printerStream.write(toLine("  Other Deductions", (cycleEndReport.getOtherDeductionsAmt() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getOtherDeductionsAmt() * -1))));
                    printerStream.write(toLine("  Discount", (cycleEndReport.getPromoDiscExpense() == 0 ? "--" : String.format("(%s)", FormatUtils.df2.format(cycleEndReport.getPromoDiscExpense())))));
                    if (cycleEndReport.getRewardsExpenseTechSum() > 0) {
                        printerStream.write(toLine("  Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(cycleEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format(cycleEndReport.getRewardsExpenseSum() - cycleEndReport.getRewardsExpenseTechSum()))));
                    }
                }
                printerStream.write(toLine("2.Check Payouts", (cycleEndReport.getCheckPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCheckPayouts()))));
                printerStream.write(toLine("3.Diff Payouts", (cycleEndReport.getCashPayouts() == 0 ? "--" : FormatUtils.df2.format(cycleEndReport.getCashPayouts()))));

                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayCustomer()) {
                    printerStream.write("\n".getBytes());
                    printBoldLine(printerStream, "CUSTOMER", "");
                    // Walk-ins are total items minus appointments: 40 items and 12 appointments
                    // prints 28.
                    printerStream.write(toLine("1.Walk-in", ((cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt()) == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems() - cycleEndReport.getTotalAppt()))));
                    printerStream.write(toLine("2.Appointment", (cycleEndReport.getTotalAppt() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalAppt()))));
                    // Print single dash for separator
                    printSingleDash(printerStream);
                    printerStream.write(toLine("3.New", (cycleEndReport.getTotalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalItems()))));
                    printerStream.write(toLine("4.Loyal", (cycleEndReport.getTotalRoyalItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalRoyalItems()))));
                    printerStream.write(toLine("5.Vip", (cycleEndReport.getTotalVipItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalVipItems()))));
                    printerStream.write(toLine("6.STU", (cycleEndReport.getTotalSTD() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalSTD()))));
                    printerStream.write(toLine("7.NA", (cycleEndReport.getTotalNA() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalNA()))));
                    printerStream.write(toLine("8.First Time", cycleEndReport.getTotalFirstTimeItems() == 0 ? "--" : FormatUtils.df0.format(cycleEndReport.getTotalFirstTimeItems())));
                }
                if (LocalDatabase.getInstance().getGeneralSettingModel().getWeekEndProcessSetting().isDisplayTransactionDetails()) {
                    printerStream.write("\n".getBytes());
                    // Transaction counts print as numbers even when zero. They do not get the "--"
                    // treatment.
                    printBoldLine(printerStream, "Total Transactions".toUpperCase(), FormatUtils.df0.format(cycleEndReport.getTotalTransaction()));
                    printerStream.write(toLine("Total By Cash", FormatUtils.df0.format(cycleEndReport.getCashCount())));
                    printerStream.write(toLine("Total By Cards", FormatUtils.df0.format(cycleEndReport.getCreditCount())));
                    printerStream.write(toLine("Total By Check", FormatUtils.df0.format(cycleEndReport.getCheckCount())));
                    printerStream.write(toLine("Total By Giftcard", FormatUtils.df0.format(cycleEndReport.getGiftcardCount())));
                    printerStream.write(toLine("Total By Rewards", FormatUtils.df0.format(cycleEndReport.getRedeemedCount())));
                    printerStream.write(toLine("Total By Others", FormatUtils.df0.format(cycleEndReport.getOthersCount())));
                    printerStream.write(toLine("Total By Combination", FormatUtils.df0.format(cycleEndReport.getCombinedCount())));
                }
                //Print the feed line and cut
                for (int i = 0; i < 6; i++) printerStream.write("\n".getBytes());
                printerStream.write(paperCuter);
                endPrinterSession(printerStream);
                // Blocks the calling thread for 3 seconds whenever an API adapter is set.
                if (PrinterFactory.apiAdapter != null) {
                    Thread.sleep(3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Prints one row per tech with a non-zero payout. It returns true without printing when the
     * printer is not connected, and false on any exception.
     */
    public static boolean printCycleEndTechPayout(LocalDatabase localDatabase, String storeFullName, String startDate, String endDate, CycleEndReport cycleEndReport) {
        OutputStream printerStream = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL") && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            return PrinterPOSLinkUtil.printCycleEndTechPayout(localDatabase, storeFullName, startDate, endDate, cycleEndReport);
        }
        try {
            if (PrinterFactory.checkConnection() == false) {
                return true;
            }
            printerStream.write(initialize);
            printerStream.write(center);
            printerStream.write(turnOnBold);
            printerStream.write(turnOnDoubleHeight);
            printerStream.write(("TECH PAYOUT DETAILS\n").getBytes());
            printerStream.write("\n".getBytes());
            printerStream.write(turnOffDoubleHeight);
            printerStream.write(turnOffBold);
            String headerFooterMsg = String.format("%s", storeFullName.toUpperCase() + ", " + DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
            printerStream.write(toLine(headerFooterMsg, ""));
            printBoldLine(printerStream, "[" + startDate + " - " + endDate + "]", "");
            printSingleDash(printerStream);
            // Three-column header. Rows below use the same three-column toLine.
            printerStream.write(toLine("TECH NICK", "TOTAL PO", "CK / DIFF"));
            printSingleDash(printerStream);
            for (TechPayoutDetail payout : cycleEndReport.getTechPayoutDetails()) {
                Tech tech = localDatabase.getTechModel().findTechByNick(payout.getTechNick());
                // Techs that are not found by nick, or not ACTIVATED, are left out. The totals at
                // the bottom come from the report itself, so they can differ from the sum of the
                // printed rows.
                if (tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
                    continue;
                }
                // A payout of exactly zero prints no row.
                if (payout.getTotalPayouts().compareTo(0d) != 0) {
                    // On paper narrower than 33 characters the cash payout goes on its own line
                    // under the check column. Otherwise it is joined as "check / cash" in the
                    // third column.
                    if (MAXLENGTH < 33) {
                        printerStream.write(PrinterUtils.toLine(payout.getTechNick(), FormatUtils.df2.format(payout.getTotalPayouts()), FormatUtils.df2.format(payout.getCheckPayouts())));
                        printerStream.write(PrinterUtils.toLine("", FormatUtils.df2.format(payout.getCashPayouts())));
                    } else {
                        printerStream.write(PrinterUtils.toLine(payout.getTechNick(), FormatUtils.df2.format(payout.getTotalPayouts()), FormatUtils.df2.format(payout.getCheckPayouts()) + " / " + FormatUtils.df2.format(payout.getCashPayouts())));
                    }
                }
            }
            printSingleDash(printerStream);
            // Same narrow/wide split as the rows, applied to the report totals.
            if (MAXLENGTH < 33) {
                printerStream.write(PrinterUtils.toLine("", FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()), FormatUtils.dfCurrency.format(cycleEndReport.getCheckPayouts())));
                printerStream.write(toLine("", FormatUtils.df2.format(cycleEndReport.getCashPayouts())));
            } else {
                printerStream.write(PrinterUtils.toLine("", FormatUtils.dfCurrency.format(cycleEndReport.getTechPayouts()), FormatUtils.dfCurrency.format(cycleEndReport.getCheckPayouts()) + " / " + FormatUtils.df2.format(cycleEndReport.getCashPayouts())));
            }
            for (int i = 0; i < 6; i++) printerStream.write("\n".getBytes());
            printerStream.write(paperCuter);
            endPrinterSession(printerStream);
            if (PrinterFactory.apiAdapter != null) {
                Thread.sleep(3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes a cut and ends the session, so anything still buffered is sent along with the cut.
     */
    public static void printPaperCut(OutputStream printerStream) throws IOException {
        printerStream.write(paperCuter);
        endPrinterSession(printerStream);
    }

    /**
     * Delivers a finished job. A buffered stream is sent to the API adapter and/or the USB
     * connection. When both exist, both receive the same bytes. A TCP/IP stream is flushed and
     * closed, so it cannot be written again after this call.
     */
    public static void endPrinterSession(OutputStream printerStream) throws IOException {
        if (printerStream instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream outputStream = (ByteArrayOutputStream) printerStream;
            if (PrinterFactory.apiAdapter != null) {
                PrinterFactory.apiAdapter.print(outputStream.toByteArray());
            }
            if (Objects.equals(PrinterFactory.commType, "USB") && PrinterFactory.usbConnection != null) {
                if (PrinterFactory.usbConnection.isConnected() == false) {
                    // Reopen the USB link if it was dropped, so the write below has a live
                    // connection.
                    PrinterFactory.usbConnection.open();
                }
                PrinterFactory.usbConnection.write(outputStream.toByteArray());
            }
            // Clear the buffer so the next job does not resend this one's bytes.
            outputStream.reset();
        }
        if (printerStream instanceof TcpIpOutputStream) {
            TcpIpOutputStream outputStream = (TcpIpOutputStream) printerStream;
            outputStream.flush();
            outputStream.close();
        }
    }

}
