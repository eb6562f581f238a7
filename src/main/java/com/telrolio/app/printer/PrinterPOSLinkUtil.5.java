package com.telrolio.app.printer;

import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.report.ReportTechBill;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;
import java.util.Date;
import java.util.List;

/**
 * Builds receipts and prints them on the POSLink printer.
 */
public class PrinterPOSLinkUtil  {

	/**
	 * Prints per-tech service, deduction, discount, optional other deduction and tip for active
	 * techs, then a totals line. A TAR section is added only when TAR at counter was collected.
	 */
	public static void printTechDailyDetails(DayEndReport dayEndReport, String shiftCode, LocalDatabase localDatabase) {
		POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
		formatter.addLineSeparator();
		formatter.addCenterAlign().addBigFont().addContent("TECH DAILY DETAILS\n");
		formatter.addLineSeparator();

		printDoubleDash(formatter);

		// The shift code and the date share one printed line: left part, right part, then the
		// separator.
		formatter.addBigFont().addLeftAlign().addContent("[" + shiftCode + "]");
		formatter.addNormalFont().addRightAlign().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
		formatter.addLineSeparator();
		printSingleDash(formatter);
		// With other deductions shown, the row uses five columns of widths 7, 6, 7, 6 and 6 plus
		// four spaces, which is 36 characters. Without them it uses four columns of widths 10, 8,
		// 8 and 7 plus three spaces, also 36 characters. Header, rows and total must keep the same
		// widths to stay aligned.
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
		for(RevenueDetail revenueDetail: revenueDetails ){
			Tech tech = localDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
			if(tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())){
				// Techs not found by nick or not ACTIVATED get no row, but their TAR at counter
				// still counts toward totalTip. So the TAR section can be triggered by a tech it
				// will not list.
				totalTip = totalTip + revenueDetail.getTarAtCounter();
				continue;
			}
			if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction()) {
				formatter.addLeftAlign().addNormalFont().addContent(revenueDetail.getTechNick());
				// Zero amounts print as "--" instead of 0.00. The widths must match the totals
				// line below.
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

			totalTip = totalTip + revenueDetail.getTarAtCounter();
			double otherDeduction = revenueDetail.getDeduct();
		}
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

		for (int i = 0; i < 3; i++) {
			formatter.addLineSeparator();
		}

		// The TAR section is printed only when at least one detail, active or not, has a positive
		// TAR at counter.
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
			printLine3(formatter, "TECH NICK", "TECH FIRST", "TAR/TAR COUNTER");
			printSingleDash(formatter);

			for (RevenueDetail revenueDetail : revenueDetails) {
				Tech tech = localDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
				// Same active-tech filter as the first loop, so both sections list the same techs.
				if(tech == null || !tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())){
					continue;
				}
				// Only active techs with a positive TAR at counter get a row. The row shows tip
				// after reduction, then TAR at counter, for example "36.00/10.00".
				if (revenueDetail.getTarAtCounter() > 0d) {
					printLine3(formatter, revenueDetail.getTechNick(), tech.getFirstName(), String.format("%s/%s", FormatUtils.df2.format(revenueDetail.getTipAfterReduction()), FormatUtils.df2.format(revenueDetail.getTarAtCounter())));
				}
			}

			for (int i = 0; i < 3; i++) {
				formatter.addLineSeparator();
			}
		}

		POSLinkPrinter printer = POSLinkPrinter.getInstance(localDatabase.getContext());
        // Gray level and print width are set the same way in all three reports.
        printer.setGray(4);
        printer.setPrintWidth(576);
        // This report reads the comm settings from setting.ini in the app files directory. The
        // other two reports use SettingINI.getCommSetting with the context.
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
     * Prints the shift's day-end summary: payments by type, payment details, salon earnings, tech
     * earnings and, when enabled in settings, transaction counts.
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
        // Shown only when a CD waive exists: card plus debit minus the waive. For example, 100 +
        // 20 - 3 prints "(117.00)".
        if(dayEndReport.getCdWaive() > 0)
            printLine2(formatter, "PINPAD Total", String.format("(%s)", FormatUtils.df2.format((dayEndReport.getCredit() + dayEndReport.getDebit() - dayEndReport.getCdWaive()))));

        formatter.addLineSeparator();

        //payment details
        formatter.addBigFont().addLeftAlign().addContent("PAYMENT DETAILS");
        formatter.addBigFont().addRightAlign().addContent("");
        formatter.addLineSeparator();

        printLine2(formatter, "Total Services", FormatUtils.dfCurrency.format(dayEndReport.getServices()));
        // Discounts and refunds are negated so they print as deductions.
        printLine2(formatter, "Discount", FormatUtils.df2.format(dayEndReport.getPromoDisc() * -1));
        printLine2(formatter, "Total Tips", FormatUtils.df2.format(dayEndReport.getTip()));
        printLine2(formatter, "Product Sales", FormatUtils.df2.format(dayEndReport.getExtraCharge()));
        // An empty tax-and-fee name falls back to the fixed label "Taxes And Fees".
        printLine2(formatter, dayEndReport.getTaxAndFeeName().length() == 0 ? "Taxes And Fees" : dayEndReport.getTaxAndFeeName(), FormatUtils.df2.format(dayEndReport.getTaxAndFee()));
        printLine2(formatter, "Giftcard Sales", FormatUtils.df2.format(dayEndReport.getGiftcardSales()));
        printLine2(formatter, "Total Refund", FormatUtils.df2.format(dayEndReport.getTotalRefund() * -1));
        if(dayEndReport.getCashBack() > 0) {
            printLine2(formatter, "Total Cash Back", String.format("(%s)", FormatUtils.df2.format( dayEndReport.getCashBack())));
        }

        formatter.addLineSeparator();

        //salon earnings
        formatter.addBigFont().addLeftAlign().addContent("SALON EARNINGS");
        // The header figure takes the CD waive and cash back out of salon earnings. For example,
        // 500 - 3 - 10 prints 487.00. The lines below list those two items as negatives.
        formatter.addBigFont().addRightAlign().addContent(FormatUtils.dfCurrency.format(dayEndReport.getSalonEarnings() - dayEndReport.getCdWaive() - dayEndReport.getCashBack()));
        formatter.addLineSeparator();

        printLine2(formatter, "Services Payment", FormatUtils.df2.format(dayEndReport.getServicePayment()));
        printLine2(formatter, "Services Deduction", dayEndReport.getDeduct().compareTo(0D) == 0 ? "--" : String.format("(%s)", (FormatUtils.df2.format(dayEndReport.getDeduct()))));

        if(dayEndReport.getRewardsExpenseTechSum() > 0) {
            // T is the tech share of rewards expense and O is the rest. For example, a total of 15
            // with a tech share of 5 prints "(5.00 | 10.00)".
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format( dayEndReport.getRewardsExpenseTechSum()), FormatUtils.df2.format( dayEndReport.getRewardsExpenseSum() - dayEndReport.getRewardsExpenseTechSum())));
        }

        // The salon side of the discount is the promo discount minus the part recorded as promo
        // discount expense. For example, 20 - 8 prints "(12.00)". It prints "--" when they are
        // equal.
        printLine2(formatter, "Discount", (dayEndReport.getPromoDisc() - dayEndReport.getPromoDiscExpense()) == 0 ? "--" : String.format("(%s)", (FormatUtils.df2.format(dayEndReport.getPromoDisc() - dayEndReport.getPromoDiscExpense()))));
        // Tech payouts are shown negative here because they leave the salon total. They are shown
        // positive as the tech earnings header below.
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
        // Only the promo discount expense appears on the tech side, so this line and the
        // salon-side discount together add up to the full promo discount.
        printLine2(formatter, "Discount", (dayEndReport.getPromoDiscExpense().compareTo(0D) == 0) ? "--" : String.format("(%s)", FormatUtils.df2.format(dayEndReport.getPromoDiscExpense())));
        printLine2(formatter, "Other Deductions", FormatUtils.df2.format(dayEndReport.getOtherDeductionsAmtSum() * -1d));

        // Transaction counts are printed only when the day-end setting enables them.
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
     * Prints one tech's daily summary from the bill report. Commission, TAR and gross earning
     * lines are each controlled by the general settings.
     */
    static void printTechDailySummary(GeneralSetting generalSetting, TechBillReport billReport, String shiftCode) {
        POSLinkPrinter.PrintDataFormatter formatter = new POSLinkPrinter.PrintDataFormatter();
        printHeaderReceipt(formatter, generalSetting);

        printDoubleDash(formatter);
        formatter.addLeftAlign().addBigFont().addContent(shiftCode);

        formatter.addRightAlign().addNormalFont().addContent(DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
        formatter.addLineSeparator();

        printSingleDash(formatter);
        // The report needs at least one bill detail, because get(0) throws on an empty list. The
        // first detail's transaction date labels the whole summary.
        TechBillDetail billDetail = billReport.getTechBillDetails().get(0);
        formatter.addCenterAlign().addBigFont().addContent("[" + DateUtil.formatDate(billDetail.getTransDate(), "MM/dd/yyyy") + "]");
        formatter.addLineSeparator();
        // Either the gross services are shown with a separate negative deduction line, or a single
        // net "A/D" figure is shown.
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
        // Commission rate as a percentage of net services. For example, commSum 60 with services
        // 150 and deduction 30 gives 60 * 100 / 120 = 50.
        double comm = (billReport.getCommSum() * 100) / (billReport.getSubTotalSum() - billReport.getDeductionSum());

        if(generalSetting.getShowCommission())
            printLine2(formatter, String.format("Commission (%s)", ReportTechBill.getEarningDisplay(comm)), FormatUtils.df2.format(billReport.getCommSum()));

        if(billReport.getRewardsExpenseTechSum() > 0) {
            printLine2(formatter, "Rewards (T | O)", String.format("(%s | %s)", FormatUtils.df2.format( billReport.getRewardsExpenseTechSum()), FormatUtils.df2.format( billReport.getRewardsExpenseSum() - billReport.getRewardsExpenseTechSum())));
        }

        printLine2(formatter, "Discount", (billReport.getPromoDiscExpenseSum() == 0) ? "--" : FormatUtils.df2.format(-1*billReport.getPromoDiscExpenseSum()));

        // When total cash is displayed, the tips and TAR lines are left out entirely.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()){
            printLine2(formatter , "Total Cash" ,FormatUtils.df2.format(billReport.getTotalCash()));
        }
        else{
            printLine2(formatter , "Total Tips", FormatUtils.df2.format(billReport.getTipSum()));

            if(generalSetting.getShowTAR()) {
                // The shorter label is used on narrow layouts so it fits beside the value. The
                // value is tips minus tip reduction, then TAR at counter, for example "36.00 /
                // 10.00".
                printLine2(formatter , (PrinterUtils.MAXLENGTH < 33) ? "TAR/TAR Counter" : "TAR / TAR Counter", FormatUtils.df2.format(billReport.getTipSum() - billReport.getTipReductionSum()) + " / " + FormatUtils.df2.format(billReport.getTarAtCounterSum()));
            }
        }

        // Gross earning is printed only when tech earnings are enabled in the general settings.
        if( generalSetting.getShowTechEarning()) {
            formatter.addLeftAlign().addBigFont().addContent("Gross Earning");
            formatter.addRightAlign().addBigFont().addContent(FormatUtils.dfCurrency.format(billReport.getEarningSum()));
            formatter.addLineSeparator();
        }
        printDoubleDash(formatter);

        formatter.addLineSeparator();
        formatter.addCenterAlign().addNormalFont().addContent("Tech Daily Summary\n");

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
}
