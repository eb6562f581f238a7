package com.telrolio.app.printer;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;
import java.util.List;

/**
 * Printing utility class specialized to POSLink Printer.
 */
public class PrinterPOSLinkUtil {


    /**
     * Prints the customer-facing bill: customer, bill number and time, services, totals, tenders,
     * then the main tech and any support techs.
     */
    static void printCustomerBill(CustomerBill be, String mainTech, String support) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        formatter.addLineSeparator();
        formatter.addCenterAlign().addBigFont().addContent("SERVICES / TECH\n");

        formatter.addLineSeparator();
        formatter.addLeftAlign().addBigFont().addContent(be.getCustomer().getFirstName());
        formatter.addLineSeparator();
        printSingleDash(formatter);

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
            // Discounts at or below 0.0001 are treated as none, so float residue does not add a
            // discount tag. The name is cut to 22 characters here, not 30, to leave room for the "
            // [-$x]" tag on the same line.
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
        // The minus sign is added only for a positive discount. Zero prints the formatted value
        // with no sign.
        printLine2(formatter, "  Discount", (be.getDiscount().doubleValue() > 0 ? "-" : "") + FormatUtils.df2.format(be.getDiscount()));
        formatter.addLeftAlign().addBigFont().addContent(" PAYMENT     " + be.getBill().getBankStatus());
        formatter.addRightAlign().addBigFont().addContent(FormatUtils.df2.format(be.getBill().getTotalPaymentUI()));
        formatter.addLineSeparator();

        printSingleDash(formatter);
        formatter.addLeftAlign().addBigFont().addContent("PAYMENT TYPES:");
        formatter.addRightAlign().addBigFont().addContent("");
        formatter.addLineSeparator();

        StringBuilder payment = new StringBuilder();
        // Every tender with a nonzero amount, including a negative one, is appended to one
        // centered line. If none qualify, only the newline prints.
        if (be.getBill().getCash() != 0) {
            payment.append(" Cash: ").append(FormatUtils.dfCurrency.format(be.getBill().getCash()));
        }

        // Card and debit are shown net of getCd() unless the bill is waived. For example, a card
        // amount of 53.00 with cd 3.00 and no waive prints 50.00.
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


        formatter.addCenterAlign().addNormalFont().addContent(mainTech);

        // support must not be null, because isEmpty() is called on it directly. An empty string
        // skips the whole support block.
        if (!support.isEmpty()) {
            formatter.addLineSeparator();
            formatter.addLeftAlign().addBigFont().addContent("SUPPORT TECH:");
            formatter.addRightAlign().addBigFont().addContent("");

            formatter.addLineSeparator();
            formatter.addCenterAlign().addNormalFont().addContent(support.toUpperCase());
        }


        int extraLine = 3;
        for (i = 0; i < extraLine; i++) {
            formatter.addLineSeparator();
        }


        // Every print method in this class uses these same gray and width settings.
        POSLinkPrinter posLinkPrinter = POSLinkPrinter.getInstance(LocalDatabase.getInstance().getContext());
        posLinkPrinter.setGray(4);
        posLinkPrinter.setPrintWidth(576);

        // Both callbacks are empty, so the outcome of the print is not reported to the caller.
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
     * Prints the shop header, report totals for the period, then one brief per tech bill in list
     * order, and sends it all to the POSLink printer.
     */
    static void printSumAndBriefs(String header, List<TechBill> techBills, TechBillReport techBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        printHeaderReceipt(formatter, setting);

        printDoubleDash(formatter);
        printBoldLeft(formatter, header, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        //print as bill date/created date as print date
        printSingleDash(formatter);
        // Precondition: getTechBillDetails() must hold at least one entry, because get(0) throws
        // on an empty list. The first detail's transaction date labels the whole report.
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(((TechBillDetail) techBillReport.getTechBillDetails().get(0)).getTransDate(), "MM/dd/yyyy") + "]");
        formatter.addLineSeparator();

        // With the deduction setting on, gross services and the deduction print as separate lines.
        // With it off, a single net line prints, so subtotal 200 and deduction 15 show as 185.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            printBoldLine(formatter, "Total Services", FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum()));
            printLine2(formatter, "Services Deduction", FormatUtils.df2.format(techBillReport.getDeductionSum() * -1));
        } else {
            printBoldLine(formatter, "Total Services A/D", FormatUtils.dfCurrency.format(techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()));
        }


        // Printed only when the setting is on and the cash total is positive.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash() && techBillReport.getTotalCash() > 0) {
            printLine2(formatter, "   Total Cash", FormatUtils.df2.format(techBillReport.getTotalCash()));
        }


        // The commission percent is taken against net services, meaning subtotal minus deduction.
        // For example, comm 74, subtotal 200 and deduction 15 give 74 * 100 / 185 = 40.
        double commPercent = (techBillReport.getCommSum() * 100 / (techBillReport.getSubTotalSum() - techBillReport.getDeductionSum()));
        if (setting.getShowCommission()) {
            printLine2(formatter, String.format("Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(techBillReport.getCommSum()));
        }


        if (techBillReport.getRewardsExpenseTechSum() > 0) {
            // Rewards split: T is the tech's share and O is the rest of the total. For example, a
            // total of 10 with a tech share of 4 prints "(4.00 | 6.00)". The line only appears
            // when the tech share is positive.
            printLine2(formatter, "Rewards (T | O)",
                    String.format("(%s | %s)", FormatUtils.df2.format(techBillReport.getRewardsExpenseTechSum()),
                            FormatUtils.df2.format(techBillReport.getRewardsExpenseSum() - techBillReport.getRewardsExpenseTechSum())));
        }


        // Exactly zero prints "--". Any other value prints negated.
        printLine2(formatter, "Discount", techBillReport.getPromoDiscExpenseSum() == 0 ? "--" : FormatUtils.df2.format(-1 * techBillReport.getPromoDiscExpenseSum()));

        // With display-total-cash on, this Total Cash line replaces the tips and TAR lines.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            printLine2(formatter, "Total Cash", FormatUtils.df2.format(techBillReport.getTotalCash()));
        } else {
            printLine2(formatter, "Total Tips", FormatUtils.df2.format(techBillReport.getTipSum()));

            if (setting.getShowTAR()) {
                // TAR is tips minus tip reduction. For example, tips 50 and reduction 5 print 45
                // before the counter amount.
                printLine2(formatter, "TAR / TAR Counter", FormatUtils.df2.format(techBillReport.getTipSum() - techBillReport.getTipReductionSum()) +
                        " / " + FormatUtils.df2.format(techBillReport.getTarAtCounterSum()));
            }
        }

        if (setting.getShowTechEarning()) {
            printBoldLine(formatter, "Gross Earning", FormatUtils.dfCurrency.format(techBillReport.getEarningSum()));
        }
        printDoubleDash(formatter);
        formatter.addLineSeparator();
        // Each brief is wrapped separately. A failing bill is logged and skipped so the remaining
        // briefs and the print job still go out.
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
     * Same layout as printSumAndBriefs without the totals block: header, date, then one brief per
     * tech bill.
     */
    static void printTechBriefs(String header, List<TechBill> techBills, TechBillReport techBillReport) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        printHeaderReceipt(formatter, setting);

        printDoubleDash(formatter);
        printBoldLeft(formatter, header, DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        //print as bill date/created date as print date
        printSingleDash(formatter);
        // Same precondition as the summary report: the detail list must not be empty, because
        // get(0) throws on an empty list.
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(((TechBillDetail) techBillReport.getTechBillDetails().get(0)).getTransDate(), "MM/dd/yyyy") + "]");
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
     * Prints one tech's daily receipt. The summary block is gated by tech.isPrintSummary(), and
     * per-bill details loaded from the local database are gated by tech.isPrintDetail().
     */
    static void printDayEndSummaryDetail(RevenueDetail revDetail, Tech tech, String date) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        GeneralSetting setting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        String header = "";
        if (setting.getReceiptHeader() != null && setting.getReceiptHeader().length() > 0) {
            // The header text is everything before the first "|". For example, "Shop|Address"
            // prints "Shop". The pipe is bracketed because a bare "|" means alternation in a
            // regex. A null or empty header leaves a blank big-font line.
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
        // Summary and detail are controlled by separate tech flags. Either, both or neither can
        // print. With neither, only the header section prints.
        if (tech.isPrintSummary()) {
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
                // Cash is shown only when positive. When display-total-cash is off, tips and TAR
                // print instead.
                if (revDetail.getTotalCash() > 0) {
                    printLine2(formatter, "  Total Cash", FormatUtils.df2.format(revDetail.getTotalCash()));
                }
            } else {
                printLine2(formatter, "Total Tips", FormatUtils.df2.format(revDetail.getTip()));

                if (setting.getShowTAR()) {
                    printLine2(formatter, "TAR / TAR Counter", FormatUtils.df2.format(revDetail.getTipAfterReduction()) + " / " + FormatUtils.df2.format(revDetail.getTarAtCounter()));
                }
            }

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
            // Passing the same date as both start and end limits the bills to that one day, this
            // tech and this station's POS id.
            billList = LocalDatabase.getInstance().getTechBillModel().getTechBills(tech.getId(), LocalDatabase.getInstance().getStation().getPosId(), date, date);
            for (TechBill tt : billList) {
                printLine2(formatter, String.format("#%s", FormatUtils.formatBillNo(tt.getBill().getBillNo())), DateUtil.formatDate(tt.getBill().getCreatedDate(), "MM/dd | hh:mm a"));

                printSingleDash(formatter);
                int i = 0;
                for (BillDetail d : tt.getDetails()) {
                    i++;
                    // With the deduction setting on, item prices print gross. With it off, each
                    // price prints net of its own deduction.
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

                // The per-bill commission percent uses the same net base as the summary. For
                // example, earning 30 on subtotal 80 with deduction 5 gives 30 * 100 / 75 = 40.
                double commPercent = tt.getEarning() * 100 / (tt.getSubTotal() - tt.getDeduction());
                printLine2(formatter, String.format("  Commission (%s)", ReportTechBill.getEarningDisplay(commPercent)), FormatUtils.df2.format(tt.getEarning()));

                if (revDetail.getRewardsExpenseTech() > 0) {
                    printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format(revDetail.getRewardsExpenseTech()), FormatUtils.df2.format(revDetail.getRewardsExpense() - revDetail.getRewardsExpenseTech())));
                }

                printLine2(formatter, tt.getPromotion() > 0 ? String.format("  Promotion (%s)", tt.getPromotionCaption()) : "  Promotion", (tt.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(tt.getPromotion()));
                // Classifies who bore the discount. A zero tech expense with a positive total
                // means the owner paid it all. Equal amounts, compared in whole cents through
                // Math.round of the value times 100 so float noise does not split them, mean the
                // tech paid it all. Anything else prints "(tech share | total)".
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
                    // Only pay-at-counter bills get a counter amount: the TAR times (100 minus the
                    // tip check payout ratio) divided by 100. Other bills print zero.
                    double tarAtCounter = tt.isPayAtCounter() ? (100 - tt.getTipCheckPayoutRatio()) / 100 * tipbr : 0;
                    printLine2(formatter, "  TAR / TAR Counter", "(" + (FormatUtils.df2.format(tipbr) + " / " + FormatUtils.df2.format(tarAtCounter)) + ")");
                }

                printBoldLine(formatter, " PAYMENT     " + tt.getBill().getBankStatus(), FormatUtils.df2.format(tt.getPayment()));
                printBoldLine(formatter, " TECH EARNING", FormatUtils.df2.format(tt.getTotalEarning()));
                // Tenders here print gross, without the getCd() adjustment used on the customer
                // bill. Each prints only when nonzero.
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
}
