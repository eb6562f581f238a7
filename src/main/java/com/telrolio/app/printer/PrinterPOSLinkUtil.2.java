package com.telrolio.app.printer;

import android.text.TextUtils;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;
import com.pax.poslink.peripheries.POSLinkPrinter;

/**
 * Static helpers that print the receipt header, footer, separator lines and two-column rows
 * through a POSLinkPrinter formatter, plus the technician bill brief section.
 */
public class PrinterPOSLinkUtil {

    private static void addTechBillBriefs(POSLinkPrinter.PrintDataFormatter formatter, TechBill techBill) {
        // The status name appears after the bill number only when the bill is not DONE.
        String cashierReward = techBill.getBill().getStatus() == BillStatus.DONE ? "" : techBill.getBill().getStatus().name();
        formatter.addBigFont().addLeftAlign().addContent(String.format("%s      %s", FormatUtils.formatBillNo(techBill.getBill().getBillNo()), cashierReward));
        // A zero discount still adds an empty right-aligned row, so the layout does not shift. A
        // nonzero discount prints in parentheses, e.g. "(5.00)".
        formatter.addNormalFont().addRightAlign().addContent(techBill.getDiscountExpense().doubleValue() == 0 ? "" : String.format("(%s)", FormatUtils.df2.format(techBill.getDiscountExpense())));
        formatter.addLineSeparator();

        for (BillDetail bd : techBill.getDetails()) {
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
                // The name is cut to 16 characters when apiAdapter is set, otherwise to 30.
                // Deleted lines get a dash marker and new lines a star marker, shortened to one
                // character when MAXLENGTH is below 33.
                formatter.addLeftAlign().addContent("  " + FormatUtils.cutLineWithMaxLength(bd.getServiceName(), PrinterFactory.apiAdapter != null ? 16 : 30) + (bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (bd.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                // Shows price and deduction side by side, e.g. "25.00 | 5.00".
                formatter.addRightAlign().addContent((bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + String.format("%s | %s", FormatUtils.df2.format(bd.getServicePrice()), FormatUtils.df2.format(bd.getDeduction())));
            } else {
                formatter.addLeftAlign().addContent("  " + FormatUtils.cutLineWithMaxLength(bd.getServiceName(), PrinterFactory.apiAdapter != null ? 16 : 30) + (bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + (bd.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""));
                // Shows the net amount instead, e.g. 25.00 - 5.00 prints "20.00".
                formatter.addRightAlign().addContent((bd.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "") + FormatUtils.df2.format(bd.getServicePrice().doubleValue() - bd.getDeduction().doubleValue()));
            }
            formatter.addLineSeparator();
        }
        // The day-end setting decides whether the cash amount or the tip closes the section.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash())
            printLine2(formatter, "  Cash Amount", "* " + FormatUtils.df2.format(techBill.getCashAmount()));
        else
            printLine2(formatter, "  TIP", "* " + FormatUtils.df2.format(techBill.getTip()));
        formatter.addLineSeparator();
    }

    public static void printHeaderReceipt(POSLinkPrinter.PrintDataFormatter formatter, GeneralSetting setting) {
        if (setting.getReceiptHeader() != null && setting.getReceiptHeader().length() > 0) {
            // Split drops trailing empty fields, so the header must hold five '|'-separated fields
            // with a non-empty last one, or the indexing below throws. "A|B|C||" yields only three
            // elements.
            String[] arr = setting.getReceiptHeader().split("[|]");
            String storeName = arr[0];
            String supportPhone = arr[1];
            String address1 = arr[2];
            String address2 = arr[3];
            String address3 = arr[4];
            if (!TextUtils.isEmpty(storeName)) {
                formatter.addCenterAlign().addBigFont().addContent(storeName);
                formatter.addLineSeparator();
            }
            if (!TextUtils.isEmpty(supportPhone)) {
                formatter.addCenterAlign().addContent(supportPhone);
                formatter.addLineSeparator();

                // The three address lines print only when the support phone is non-empty; an empty
                // phone hides them too.
                if (!TextUtils.isEmpty(address1)) {
                    formatter.addCenterAlign().addContent(address1);
                    formatter.addLineSeparator();
                }

                if (!TextUtils.isEmpty(address2)) {
                    // The second address field is formatted as a mobile phone number rather than
                    // printed raw.
                    formatter.addCenterAlign().addContent(AbstractFragment.formatMobilePhone(address2));
                    formatter.addLineSeparator();
                }

                if (!TextUtils.isEmpty(address3)) {
                    formatter.addCenterAlign().addContent(address3);
                    formatter.addLineSeparator();
                }
            }
        }
    }

    public static void printFooterReceipt(POSLinkPrinter.PrintDataFormatter formatter, GeneralSetting setting) {
        if (setting.getReceiptFooter() != null && setting.getReceiptFooter().length() > 0) {
            // The footer needs two '|'-separated fields with a non-empty second one, since split
            // drops trailing empties.
            String[] arr = setting.getReceiptFooter().split("[|]");
            String line1 = arr[0];
            String line2 = arr[1];
            if (!TextUtils.isEmpty(line1)) {
                formatter.addCenterAlign().addContent(line1);
                formatter.addLineSeparator();
            }

            if (!TextUtils.isEmpty(line2)) {
                formatter.addCenterAlign().addContent(line2);
                formatter.addLineSeparator();
            }
        }

        // This star separator prints even when there is no footer, so it always opens the remarks
        // block.
        printSeparator(formatter, '*');

        if (setting.getReceiptRemarks() != null && setting.getReceiptRemarks().length() > 0) {
            // The remarks need four '|'-separated fields with a non-empty fourth one.
            String[] arr = setting.getReceiptRemarks().split("[|]");
            String line1 = arr[0];
            String line2 = arr[1];
            String line3 = arr[2];
            String line4 = arr[3];
            // Lines of one or two characters are skipped as placeholders; only lines longer than
            // two characters print.
            if (line1.length() > 2) {
                formatter.addCenterAlign().addContent(line1);
                formatter.addLineSeparator();
            }
            if (line2.length() > 2) {
                formatter.addCenterAlign().addContent(line2);
                formatter.addLineSeparator();
            }
            if (line3.length() > 2) {
                formatter.addCenterAlign().addContent(line3);
                formatter.addLineSeparator();
            }
            if (line4.length() > 2) {
                formatter.addCenterAlign().addContent(line4);
                formatter.addLineSeparator();
            }
        }

        printSeparator(formatter, '*');
    }

    public static void printDoubleDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        // The rule spans the full MAXLENGTH width.
        long l = Math.round((float) PrinterUtils.MAXLENGTH);

        for (int i = 0; i < l; i += 1) {
            sb.append("=");
        }

        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    public static void printSeparator(POSLinkPrinter.PrintDataFormatter formatter, Character character) {
        StringBuilder sb = new StringBuilder();
        // The separator is 80% of the line width, rounded. A width of 48 gives 38.4, so 38
        // characters.
        long l = Math.round(PrinterUtils.MAXLENGTH * 0.8);
        for (int i = 0; i < l; i += 1) {
            sb.append(character);
        }
        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    public static void printSingleDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        // The width is fixed at 82 characters and does not follow MAXLENGTH.
        long l = Math.round(82.0f);

        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }

        formatter.addNormalFont().addCenterAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    public static void printHalfDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();
        // Half of the fixed 82, so 41 dashes.
        long l = Math.round(82.0f) / 2;
        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }
        formatter.addNormalFont().addLeftAlign().addContent(sb.toString());
        formatter.addLineSeparator();
    }

    public static void printLeftRightDash(POSLinkPrinter.PrintDataFormatter formatter) {
        StringBuilder sb = new StringBuilder();

        long l = Math.round(82.0f) / 2;
        for (int i = 0; i < l; i += 1) {
            sb.append("-");
        }
        formatter.addNormalFont().addLeftAlign().addContent(sb.toString());
        formatter.addNormalFont().addRightAlign().addContent("--------------");
        formatter.addLineSeparator();
    }

    public static void printLine2(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addNormalFont().addContent(left);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    private static void printLine3(POSLinkPrinter.PrintDataFormatter formatter, String left, String center, String right) {
        left = left.trim();
        formatter.addLeftAlign().addNormalFont().addContent(left);
        // Two extra spaces after the centre text apply only when the right value contains a '.'.
        // The right value is padded to 20 columns.
        String plusSpace = right.contains(".") ? "  " : "";
        formatter.addRightAlign().addNormalFont().addContent(String.format("%s %s", center + plusSpace, StringUtils.alignRight(right, 20)));
        formatter.addLineSeparator();
    }

    public static void printBoldMiddle(POSLinkPrinter.PrintDataFormatter formatter, String left, String center, String right) {
        formatter.addLeftAlign().addNormalFont().addContent(left);
        // The big-font centre text keeps the left alignment set just before it.
        formatter.addBigFont().addContent("  " + center);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    public static void printBoldLeft(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addBigFont().addContent(left);
        formatter.addRightAlign().addNormalFont().addContent(right);
        formatter.addLineSeparator();
    }

    public static void printBoldLine(POSLinkPrinter.PrintDataFormatter formatter, String left, String right) {
        formatter.addLeftAlign().addBigFont().addContent(left);
        formatter.addRightAlign().addBigFont().addContent(right);
        formatter.addLineSeparator();
    }

}
