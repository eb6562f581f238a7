package com.telrolio.app.printer;

import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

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
	 * Prints the tech daily details slip and, when any revenue detail carries a TAR at counter, a
	 * second cut slip listing it. Does nothing when the setting is off or the printer check fails.
	 */
	public static void printTechDailyDetails(DayEndReport report, String section, LocalDatabase database) {
		// check setting
		if (!database.getGeneralSettingModel().getDayEndProcessSetting().isEnableTechDailyDetails())
			return;
		OutputStream out = PrinterFactory.getPrinterConnection();
		// A PAX E800 on a serial link prints through POSLink instead, so the stream obtained above
		// goes unused on that path.
		if(Objects.equals(PrinterFactory.commType, "SERIAL")
				&& ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
			PrinterPOSLinkUtil.printTechDailyDetails(report, section, database);
			return;
		}
		try {
			if (PrinterFactory.checkConnection()) {
				out.write(PrinterUtils.initialize);

				out.write(PrinterUtils.center);
				out.write(PrinterUtils.turnOnBold);
				out.write(PrinterUtils.turnOnDoubleHeight);
				out.write("TECH DAILY DETAILS\n".getBytes());
				out.write(PrinterUtils.turnOffDoubleHeight);
				out.write(PrinterUtils.turnOffBold);
				PrinterUtils.printDoubleDash(out);
				PrinterUtils.printBoldLeft(out, "[" + section + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
				PrinterUtils.printSingleDash(out);
				// Below 33 columns only nick, service and tip fit: 10 + 12 + 10 = 32 characters
				// plus the newline.
				if (MAXLENGTH < 33) {
					out.write(("TECH NICK      SERVICE       TIP\n").getBytes());
				} else {
					// Header and rows read this setting from the singleton, while the totals row
					// reads it from the passed database. Both must agree or the columns will not
					// line up.
					if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting()
							.isDisplayOtherDeduction()) {
						// With other deduction at 42 columns: 9+6+5+6+5+6 = 37 plus 5 separators =
						// 42. The wider layout uses 41 + 5 = 46.
						if (MAXLENGTH == 42)
							out.write("TECH NICK  SERV.  DED.  DISC.  O.DED   TIP\n".getBytes());
						else
							out.write("TECH NICK   SERV.   DED.   DISC.  O.DED    TIP\n".getBytes());
					} else {
						if (MAXLENGTH == 42)
							out.write("TECH NICK   SERVICE  DEDUCT   DISC.    TIP\n".getBytes());
						else
							out.write("TECH NICK    SERVICE   DEDUCT    DISC.     TIP\n".getBytes());
					}
				}

				printSingleDash(out);
				Double tarSum = 0d;
				// Zero amounts print as "--" so empty columns stand out.
				for (RevenueDetail revenue : report.getRevenueDetails()) {
					Tech tech = database.getTechModel().findTechByNick(revenue.getTechNick());
					// Unknown nicks and techs that are not ACTIVATED get no row.
					if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
						if (MAXLENGTH < 33) {
							out.write((String.format("%s%s%s\n", StringUtils.padRight(revenue.getTechNick(), 10),
									StringUtils.padLeft(
											revenue.getSubTotal().doubleValue() == 0d ? "--"
													: FormatUtils.df2.format(revenue.getSubTotal()),
											12),
									StringUtils.padLeft(
											revenue.getTip().doubleValue() == 0d ? "--"
													: FormatUtils.df2.format(revenue.getTip()),
											10))).getBytes());
						} else {
							if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting()
									.isDisplayOtherDeduction()) {
								out.write((String.format("%s %s %s %s %s %s\n",
										StringUtils.padRight(revenue.getTechNick(), 9),
										StringUtils.padLeft(
												revenue.getSubTotal().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getSubTotal()),
												MAXLENGTH == 42 ? 6 : 7),
										StringUtils.padLeft(
												revenue.getDeduct().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getDeduct()),
												MAXLENGTH == 42 ? 5 : 6),
										StringUtils.padLeft(
												revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
												MAXLENGTH == 42 ? 6 : 7),
										StringUtils.padLeft(
												revenue.getOtherDeduction().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getOtherDeduction()),
												MAXLENGTH == 42 ? 5 : 6),
										StringUtils.padLeft(
												revenue.getTip().doubleValue() == 0d ? "--"
														: FormatUtils.df2.format(revenue.getTip()),
												6))).getBytes());
							} else {
								// At 42 columns: 9+8+7+7+7 = 38 plus 4 separators = 42. The wider
								// layout uses 42 + 4 = 46.
								if (MAXLENGTH == 42) {
									out.write((String.format("%s %s %s %s %s\n",
											StringUtils.padRight(revenue.getTechNick(), 9),
											StringUtils.padLeft(
													revenue.getSubTotal().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getSubTotal()),
													8),
											StringUtils.padLeft(
													revenue.getDeduct().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getDeduct()),
													7),
											StringUtils.padLeft(
													revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
													7),
											StringUtils.padLeft(
													revenue.getTip().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getTip()),
													7))).getBytes());
								} else {
									out.write((String.format("%s %s %s %s %s\n",
											StringUtils.padRight(revenue.getTechNick(), 9),
											StringUtils.padLeft(
													revenue.getSubTotal().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getSubTotal()),
													10),
											StringUtils.padLeft(
													revenue.getDeduct().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getDeduct()),
													8),
											StringUtils.padLeft(
													revenue.getPromoDiscExpense().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getPromoDiscExpense()),
													8),
											StringUtils.padLeft(
													revenue.getTip().doubleValue() == 0d ? "--"
															: FormatUtils.df2.format(revenue.getTip()),
													7))).getBytes());
								}
							}
						}
					}
					// TAR is summed for every revenue detail, including those skipped above, so it
					// alone decides whether the TAR slip prints.
					tarSum += revenue.getTarAtCounter();
					revenue.getDeduct().doubleValue();
				}
				printSingleDash(out);
				// Totals come from the report fields, not from the printed rows, so they include
				// techs without a row.
				if (MAXLENGTH < 33) {
					out.write((String.format("%s%s%s\n", StringUtils.padRight("Total:", 10),
							StringUtils.padLeft(
									report.getServices().doubleValue() == 0d ? "--"
											: FormatUtils.df2.format(report.getServices()),
									12),
							StringUtils.padLeft(
									report.getTip().doubleValue() == 0d ? "--"
											: FormatUtils.df2.format(report.getTip()),
									10))).getBytes());
				} else {
					if (database.getGeneralSettingModel().getDayEndProcessSetting().isDisplayOtherDeduction()) {
						out.write((String.format("%s %s %s %s %s %s\n", StringUtils.padRight("Total:", 9),
								StringUtils.padLeft(
										report.getServices().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getServices()),
										MAXLENGTH == 42 ? 6 : 7),
								StringUtils
										.padLeft(report.getDeduct().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getDeduct()), MAXLENGTH == 42 ? 5 : 6),
								StringUtils.padLeft(
										report.getPromoDiscExpense().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getPromoDiscExpense()),
										MAXLENGTH == 42 ? 6 : 7),
								StringUtils.padLeft(
										report.getOtherDeductionsAmtSum().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getOtherDeductionsAmtSum()),
										MAXLENGTH == 42 ? 5 : 6),
								StringUtils.padLeft(
										report.getTip().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getTip()),
										6))).getBytes());
					} else {
						out.write((String.format("%s %s %s %s %s\n", StringUtils.padRight("Total:", 9),
								StringUtils.padLeft(
										report.getServices().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getServices()),
										MAXLENGTH == 42 ? 8 : 10),
								StringUtils
										.padLeft(report.getDeduct().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getDeduct()), MAXLENGTH == 42 ? 7 : 8),
								StringUtils.padLeft(
										report.getPromoDiscExpense().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getPromoDiscExpense()),
										MAXLENGTH == 42 ? 7 : 8),
								StringUtils.padLeft(
										report.getTip().doubleValue() == 0d ? "--"
												: FormatUtils.df2.format(report.getTip()),
										7))).getBytes());
					}
				}

				// Six blank lines feed the last row out before the cut.
				for (int i = 0; i < 6; i++) {
					out.write("\n".getBytes());
				}
				out.write(PrinterUtils.paperCuter);
				PrinterUtils.endPrinterSession(out);
				// Only the first slip prints when no TAR was found.
				if (tarSum == 0d) {
					return;
				}
				// TAR
				out.write(PrinterUtils.initialize);
				// The TAR slip is a separate receipt with its own header, sent after the first
				// session has ended.
				out.write(PrinterUtils.center);
				out.write(PrinterUtils.turnOnBold);
				out.write(PrinterUtils.turnOnDoubleHeight);
				out.write("TAR / TAR COUNTER\n".getBytes());
				out.write(PrinterUtils.turnOffDoubleHeight);
				out.write(PrinterUtils.turnOffBold);
				PrinterUtils.printDoubleDash(out);
				PrinterUtils.printBoldLeft(out, "[" + section + "]", DateUtil.formatDate(new Date(), "MM/dd/yyyy h:mm a"));
				PrinterUtils.printSingleDash(out);
				out.write(toLine("TECH NICK", "TECH FIRST", "TAR/TAR COUNTER"));
				PrinterUtils.printSingleDash(out);
				for (RevenueDetail revenue : report.getRevenueDetails()) {
					Tech tech = database.getTechModel().findTechByNick(revenue.getTechNick());
					// A row needs a positive TAR at counter, while the slip itself prints for any
					// nonzero sum.
					if (tech != null && tech.getUserStatus().name().equals(UserStatus.ACTIVATED.name())
							&& revenue.getTarAtCounter() > 0)
						out.write(toLine(revenue.getTechNick(), tech.getFirstName(),
								String.format("%s/%s",
										FormatUtils.df2.format(revenue.getTipAfterReduction()),
										FormatUtils.df2.format(revenue.getTarAtCounter()))));
				}
				for (int i = 0; i < 6; i++) {
					out.write("\n".getBytes());
				}
				out.write(PrinterUtils.paperCuter);
				PrinterUtils.endPrinterSession(out);
			}
		} catch (IOException e) {
			// A write failure is only logged, so a slip may stop partway with no cut.
			e.printStackTrace();
		}
	}
}
