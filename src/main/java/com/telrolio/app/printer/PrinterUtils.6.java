package com.telrolio.app.printer;

import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DayEndProcessSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Prints receipts by writing text and control-byte sequences straight to the printer stream from
 * PrinterFactory. MAXLENGTH is the line width in characters; below 33, shorter labels and
 * one-character marks are used.
 */
public class PrinterUtils {
    public static final byte[] center;
    private static final byte[] turnOnBold;
    private static final byte[] turnOffBold;
    public static final byte[] paperCuter;
    public static final byte[] initialize;
    public static byte[] turnOnDoubleHeight;
    public static byte[] turnOffDoubleHeight;
    public static int MAXLENGTH;

    /**
     * Compact form: one header line, then one line per service and a closing tip or cash line. It
     * writes no initialize, cut or session end of its own.
     */
    private static void printTechBillBrief(TechBill billModel) throws Exception {
        OutputStream ops = PrinterFactory.getPrinterConnection();
        printBoldLeft(ops,
                String.format("%s  %s", FormatUtils.formatBillNo(billModel.getBill().getBillNo()),
                        billModel.getBill().getStatus() == BillStatus.DONE ? "" : billModel.getBill().getStatus().name()),
                billModel.getDiscountExpense() == 0 ? "" : String.format("(%s)", FormatUtils.df2.format(billModel.getDiscountExpense())));
        StringBuilder strLine;
        for (BillDetail detail : billModel.getDetails()) {
            boolean displayServiceDeductionTech = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech();
            // service names are cut shorter when printing through the API adapter
            int maxNameLength = PrinterFactory.apiAdapter == null ? 30 : 16;
            strLine = new StringBuilder();
            // A deleted service gets "-" or "---" after its name, and the same mark before its
            // amount, so it is flagged on both sides. A new service gets "*" or "***".
            strLine.append("  ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), maxNameLength)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
            String deletedMark = detail.getDeleted() ? MAXLENGTH >= 33 ? "---" : "-" : "";
            if (displayServiceDeductionTech) {
                ops.write(toLine(strLine.toString(), deletedMark + String.format("%s | %s", FormatUtils.df2.format(detail.getServicePrice()), FormatUtils.df2.format(detail.getDeduction()))));
            } else {
                ops.write(toLine(strLine.toString(), deletedMark + FormatUtils.df2.format(detail.getServicePrice() - detail.getDeduction())));
            }
        }
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            ops.write(toLine("  Cash Amount", "* " + FormatUtils.df2.format(billModel.getCashAmount())));
        } else {
            ops.write(toLine("  TIP", "* " + FormatUtils.df2.format(billModel.getTip())));
        }
        ops.write("\n".getBytes());
    }

    public static void printTechBill(
            TechBill billModel,
            String cardInfo, boolean isPrintBrief) throws Exception {
        OutputStream ops = PrinterFactory.getPrinterConnection();
        // On a PAX E800 with a serial connection, printing goes to PrinterPOSLinkUtil and nothing
        // is written to ops.
        if (Objects.equals(PrinterFactory.commType, "SERIAL")
                && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printTechBill(LocalDatabase.getInstance().getContext(), billModel, cardInfo, true);
            return;
        }
        StringBuilder strLine = new StringBuilder();
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        DayEndProcessSetting dayEndProcessSetting = LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting();

        // Order matters: initialize comes first, and bold and double height are switched off right
        // after the title so later lines print at normal size.
        ops.write(initialize);
        ops.write(center);
        ops.write(turnOnBold);

        ops.write(turnOnDoubleHeight);
        ops.write("TECH RECEIPT\n".getBytes());
        ops.write(turnOffBold);
        ops.write(turnOffDoubleHeight);
        //tech
        printBoldLine(ops, billModel.getTech().getNickName(), "");
        printDoubleDash(ops);
        //bill no
        ops.write(toLine(FormatUtils.formatBillNo(billModel.getBill().getBillNo()), DateUtil.formatDate(billModel.getBill().getDate(), "MM/dd | hh:mm a")));
        //list service
        printSingleDash(ops);
        // Services are numbered from 1 in list order.
        int i = 0;
        for (BillDetail detail : billModel.getDetails()) {
            i++;
            if (generalSetting.getDisplayServiceDeductionTech()) {
                strLine = new StringBuilder();
                strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
                ops.write(toLine(strLine.toString(), (detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "") + FormatUtils.df2.format(detail.getServicePrice())));
            } else {
                strLine = new StringBuilder();
                strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30)).append(detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "").append(detail.getNew() ? MAXLENGTH >= 33 ? "***" : "*" : "");
                ops.write(toLine(strLine.toString(), (detail.getDeleted() ? MAXLENGTH < 33 ? "-" : "---" : "") + FormatUtils.df2.format(detail.getServicePrice() - detail.getDeduction())));
            }
        }

        printLeftRightDash(ops);

        if (generalSetting.getDisplayServiceDeductionTech()) {
            printBoldLine(ops, "SubTotal", FormatUtils.df2.format(billModel.getSubTotal()));
            strLine = new StringBuilder();
            strLine.append("  Service Deduction");
            ops.write(toLine(strLine.toString(), FormatUtils.df2.format(billModel.getDeduction())));

        } else
            printBoldLine(ops, "Total Service A/D", FormatUtils.df2.format(billModel.getSubTotal() - billModel.getDeduction()));
        // When subtotal minus deduction is zero, this double division gives NaN or Infinity, not
        // an exception. It is only printed when commission display is on.
        double commissionPercent = billModel.getEarning() * 100 / (billModel.getSubTotal() - billModel.getDeduction());
        //commission
        strLine = new StringBuilder();
        if (generalSetting.getShowCommission()) {
            strLine.append(String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(commissionPercent)));
            ops.write(toLine(strLine.toString(), FormatUtils.df2.format(billModel.getEarning())));
        }

        //rewards
        strLine = new StringBuilder();
        // The tech share is shown first, and the rest of the rewards expense second. For example,
        // tech 3.00 of a 10.00 total prints "(3.00 | 7.00)".
        if (billModel.getRewardsExpenseTech() > 0) {
            strLine.append(String.format("  Rewards (T | O)"));
            ops.write(toLine(strLine.toString(), String.format("(%s | %s)", FormatUtils.df2.format(billModel.getRewardsExpenseTech()), FormatUtils.df2.format(billModel.getRewardsExpense() - billModel.getRewardsExpenseTech()))));
        }
        //Promo
        String promotionCaptionJoined = billModel.getPromotionCaption();
        if (promotionCaptionJoined != null) {
            // A caption of the form "captions#amounts" has one entry per line on each side. For
            // example, "A\nB#5.00\n3.00" prints "  Promo A ... 5.00" and "        B ... 3.00". The
            // amount list sets the row count, so the caption side needs at least as many lines.
            // Any other number of '#' parts falls back to the single Promotion line.
            String[] promotionCaptionList = promotionCaptionJoined.split("#");
            if (promotionCaptionList.length == 2) {
                String[] promoCaptionArr = promotionCaptionList[0].split("\n");
                String[] promoSizeArr = promotionCaptionList[1].split("\n");
                for (int k = 0; k < promoSizeArr.length; k++) {
                    ops.write(toLine(k == 0 ? "  Promo " + promoCaptionArr[k] : "        " + promoCaptionArr[k], promoSizeArr[k]));
                }
            } else {
                ops.write(toLine(billModel.getPromotion() > 0 ? String.format("  Promotion (%s)", billModel.getPromotionCaption()) : "  Promotion", (billModel.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(billModel.getPromotion())));
            }
        } else
            ops.write(toLine(billModel.getPromotion() > 0 ? String.format("  Promotion (%s)", billModel.getPromotionCaption()) : "  Promotion", (billModel.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(billModel.getPromotion())));

        //discount
        if ((billModel.getDiscountExpense() == 0 && (billModel.getDiscount() + billModel.getDiscountCust()) > 0)) {
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Owner Exp.)" : "  Discount (Owner Expense)", String.format("(%s)", FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));
        } else if (Math.round(billModel.getDiscountExpense() * 100) != Math.round((billModel.getDiscount() + billModel.getDiscountCust()) * 100))
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)", String.format("(%s | %s)", FormatUtils.df2.format(billModel.getDiscountExpense()), FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));
        else
            ops.write(toLine(MAXLENGTH < 33 ? "  Disc.(Tech Exp.)" : "  Discount (Tech Expense)", String.format("(%s)", FormatUtils.df2.format(billModel.getDiscount() + billModel.getDiscountCust()))));

        //Tip
        if (dayEndProcessSetting.isDisplayTotalCash()) {
            ops.write(toLine("  Cash Amount", FormatUtils.df2.format(billModel.getCashAmount())));
        } else {
            ops.write(toLine("  TIP", FormatUtils.df2.format(billModel.getTip())));

            //TAR
            double tip = billModel.getTip() - billModel.getTipReduction();
            double tarCashCounter = 0;
            if (billModel.isPayAtCounter()) {
                tarCashCounter = (100 - billModel.getTipCheckPayoutRatio()) / 100 * tip;
            }
            if (generalSetting.getShowTAR())
                ops.write(toLine("  TAR/TAR Counter", "(" + FormatUtils.df2.format(tip) + "/" + FormatUtils.df2.format(tarCashCounter) + ")"));
        }
        //payment
        printBoldLine(ops, "PAYMENT     " + cardInfo, FormatUtils.df2.format(billModel.getPayment()));

        //Tech Earning
        if (generalSetting.getShowTechEarning())
            printBoldLine(ops, "TECH EARNING", FormatUtils.df2.format(billModel.getTotalEarning()));

        printSingleDash(ops);
        printBoldLine(ops, "PAYMENT TYPES:", "");
        ops.write(center);
        strLine = new StringBuilder();
        //cash
        if (Math.round((billModel.getBill().getCash() - billModel.getBill().getChange()) * 100) != 0) {
            strLine.append(" Cash: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCash() - billModel.getBill().getChange()));
        }
        //card
        if (billModel.getBill().getCreditCard() != 0) {
            strLine.append(" Card Payment: ");
            // The card amount has getCd() taken off unless the bill is waived. Debit below follows
            // the same rule.
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCreditCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
        }
        //debit
        if (billModel.getBill().getDebitCard() != 0) {
            strLine.append(" Debit: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getDebitCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
        }
        //check
        if (billModel.getBill().getCheckAmount() != 0) {
            strLine.append(" Check: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCheckAmount()));
        }
        //rewards
        if (billModel.getBill().getRedeemedAmt() != 0) {
            strLine.append(" Rewards: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getRedeemedAmt()));
        }
        //giftcard
        if (billModel.getBill().getGiftCard() != 0) {
            strLine.append(" Giftcard: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getGiftCard()));
        }
        //other
        if (billModel.getBill().getOtherPayment() != 0) {
            strLine.append(" Others: ");
            strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getOtherPayment()));

        }
        // No newline is written here. The brief section adds its own, and otherwise the paper feed
        // below ends the line.
        ops.write(strLine.toString().getBytes());

        // Today's turn and service amount are printed only for the brief variant, and only when at
        // least one of those settings is on.
        if (isPrintBrief && (generalSetting.getShowTodayTurn() || generalSetting.getShowTodayServAmt())) {
            ops.write("\n".getBytes());
            printSingleDash(ops);
            if (generalSetting.getShowTodayTurn())
                ops.write(toLine("Today Current Turn:", FormatUtils.df2max.format(billModel.getTech().getTurn())));
            if (generalSetting.getShowTodayServAmt())
                ops.write(toLine("Total Current Serv. Amt.:", FormatUtils.dfCurrency.format(billModel.getTech().getTotalPerDay())));
        }
        // Six blank lines are fed before the cut command.
        for (int j = 0; j < 6; j++) ops.write("\n".getBytes());

        ops.write(paperCuter);
        endPrinterSession(ops);
        // With the API adapter, the calling thread is blocked for 3 seconds after the session
        // ends. An interrupt surfaces through the thrown Exception.
        if (PrinterFactory.apiAdapter != null)
            Thread.sleep(3000);
    }

    /**
     * Only IOException is caught and logged here. Other exceptions reach the caller. techMain and
     * techOther must not be null, since both are dereferenced.
     */
    public static void printCustomerBill(
            CustomerBill billModel,
            String techMain, String techOther) {
        int i;
        StringBuilder strLine = new StringBuilder();
        OutputStream ops = PrinterFactory.getPrinterConnection();
        if (Objects.equals(PrinterFactory.commType, "SERIAL")
                && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printCustomerBill(billModel, techMain, techOther);
            return;
        }
        try {

            ops.write(initialize);
            ops.write(center);
            ops.write(turnOnDoubleHeight);
            ops.write("SERVICES / TECH\n".getBytes());
            ops.write(turnOffDoubleHeight);
            printBoldLine(ops, billModel.getCustomer().getFirstName(), "");
            printSingleDash(ops);
            ops.write(toLine(String.format("#%s", FormatUtils.formatBillNo(billModel.getBill().getBillNo())), DateUtil.formatDate(billModel.getBill().getDate(), "MM/dd | hh:mm a")));
            printSingleDash(ops);
            //list service

            printBoldLine(ops, "SERVICES:", "");
            printHalfDash(ops);
            i = 0;
            for (BillDetail detail : billModel.getDetails()) {
                i++;
                // Discounts at or below 0.0001 are treated as float noise and print the plain
                // line. A real discount shortens the name to 22 characters to make room for the
                // "[-$x]" tag.
                if (detail.getServiceDiscount() > 0.0001) {
                    strLine = new StringBuilder();
                    strLine.append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 22)).append(String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice())));
                    ops.write(toLine(strLine.toString(), FormatUtils.df2.format(detail.getServicePrice())));
                } else {
                    strLine = new StringBuilder();
                    strLine.append(" ").append(i).append(". ").append(FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30));
                    ops.write(toLine(strLine.toString(), FormatUtils.df2.format(detail.getServicePrice())));
                }
            }
            printLeftRightDash(ops);
            //total
            printBoldLine(ops, " SubTotal", FormatUtils.df2.format(billModel.getSubTotal()));
            //discount
            strLine = new StringBuilder();
            // The minus sign is shown only for a positive discount. A zero discount prints "0.00".
            strLine.append(billModel.getDiscount() > 0 ? "-" : "").append(FormatUtils.df2.format(billModel.getDiscount()));
            ops.write(toLine("  Discount", strLine.toString()));

            //payment
            printBoldLine(ops, " PAYMENT     " + billModel.getBill().getBankStatus(), FormatUtils.df2.format(billModel.getBill().getTotalPayment()));
            //payment tender
            printSingleDash(ops);
            printBoldLine(ops, "PAYMENT TYPES:", "");
            ops.write(center);

            strLine = new StringBuilder();
            //cash
            if (billModel.getBill().getCash() != 0) {
                strLine.append(" Cash: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCash()));
            }
            //card
            if (billModel.getBill().getCreditCard() != 0) {
                strLine.append(" Card Payment: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCreditCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
            }
            //debit
            if (billModel.getBill().getDebitCard() != 0) {
                strLine.append(" Debit: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getDebitCard() - (!billModel.getBill().isWaive() ? billModel.getBill().getCd() : 0)));
            }
            //check
            if (billModel.getBill().getCheckAmount() != 0) {
                strLine.append(" Check: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getCheckAmount()));
            }
            //rewards
            if (billModel.getBill().getRedeemedAmt() != 0) {
                strLine.append(" Rewards: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getRedeemedAmt()));
            }
            //giftcard
            if (billModel.getBill().getGiftCard() != 0) {
                strLine.append(" Giftcard: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getGiftCard()));
            }
            //other
            if (billModel.getBill().getOtherPayment() != 0) {
                strLine.append(" Others: ");
                strLine.append(FormatUtils.dfCurrency.format(billModel.getBill().getOtherPayment()));

            }
            // Unlike the tech receipt, the newline is appended here because the MAIN TECH section
            // follows directly.
            ops.write(strLine.append("\n").toString().getBytes());

            printSingleDash(ops);
            printBoldLine(ops, "MAIN TECH:", "");
            ops.write(techMain.toUpperCase().getBytes());
            //support
            if (!techOther.isEmpty()) {
                ops.write("\n".getBytes());
                printBoldLine(ops, "SUPPORT TECH:", "");
                ops.write(techOther.toUpperCase().getBytes());
            }
            for (int j = 0; j < 6; j++) ops.write("\n".getBytes());

            ops.write(paperCuter);
            endPrinterSession(ops);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
