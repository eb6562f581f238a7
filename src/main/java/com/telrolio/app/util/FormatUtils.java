/*
 * Formats numbers, identifiers and printer text for display. The static DecimalFormat fields hold
 * fixed patterns and are shared by every caller. Most identifier helpers return null or too-short
 * input unchanged, strip any existing dashes, then reinsert dashes at fixed offsets. The line
 * helpers either wrap text by words or truncate it, and truncation depends on
 * PrinterFactory.apiAdapter.
 */
package com.telrolio.app.util;

import com.telrolio.app.printer.PrinterFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class FormatUtils {
    public static DecimalFormat df0 = new DecimalFormat("#,##0");
    public static DecimalFormat df1 = new DecimalFormat("#,##0.0");
    public static DecimalFormat df2 = new DecimalFormat("#,##0.00");
    public static DecimalFormat df2max = new DecimalFormat("#,##0.##");
    public static DecimalFormat dfCurrency = new DecimalFormat("$ #,##0.00");
    public static DecimalFormat dfReport = new DecimalFormat("$ #,##0.00  ");
    public static DecimalFormat percent = new DecimalFormat("##0 %");
    public static  DecimalFormat dfPax = new DecimalFormat("##0");

    /**
     * Removes every newline, then inserts exactly one after the first 10 characters, splitting the
     * code over two printed lines.
     */
    public static String formatColorCode(String code) {
        if (code == null || code.length() < 11) {
            return code;
        }

        code = code.replaceAll("\n", "");

        code = code.substring(0, 10) + "\n" + code.substring(10);
        return code;
    }

    /**
     * Groups are 4, 3 and the rest, so "12345678901" becomes "1234-567-8901". The length check
     * runs before dashes are removed.
     */
    public static String formatBillNo(String billNo) {
        if (billNo == null || billNo.length() < 8) {
            return billNo;
        }
        billNo = billNo.replaceAll("-", "");
        return billNo.substring(0, 4) + "-" + billNo.substring(4, 7) + "-" + billNo.substring(7);
    }

    /**
     * Only the first four characters are split off, so "12345678" becomes "1234-5678".
     */
    public static String formatPaymentQueueBillNo(String billNo) {
        if (billNo == null || billNo.length() < 8) {
            return billNo;
        }
        billNo = billNo.replaceAll("-", "");

        return billNo.substring(0, 4) + "-" + billNo.substring(4);
    }

    /**
     * Groups are 2, 4 and the rest, so "1234567890" becomes "12-3456-7890".
     */
    public static String formatGCBillNo(String billNo) {
        if (billNo == null || billNo.length() < 6) {
            return billNo;
        }
        billNo = billNo.replaceAll("-", "");
        return billNo.substring(0, 2) + "-" + billNo.substring(2, 6) + "-" + billNo.substring(6);
    }
    /**
     * Groups are 3, 3 and the rest, so "5551234567" becomes "555-123-4567".
     */
    public static String formatPhoneNumber(String billNo) {
        if (billNo == null || billNo.length() < 7) {
            return billNo;
        }
        billNo = billNo.replaceAll("-", "");
        return billNo.substring(0, 3) + "-" + billNo.substring(3, 6) + "-" + billNo.substring(6);
    }
    /**
     * Same grouping as formatPhoneNumber, but the middle three digits are replaced, so
     * "5551234567" becomes "555-XXX-4567".
     */
    public static String formatSymbolPhoneNumber(String billNo) {
        if (billNo == null || billNo.length() < 7) {
            return billNo;
        }
        billNo = billNo.replaceAll("-", "");
        return billNo.substring(0, 3) + "-XXX-" + billNo.substring(6);
    }

    public static String formatCode(String code) {
        if (code == null || code.length() < 7) {
            return code;
        }
        code = code.replaceAll("-", "");
        return code.substring(0, 2) + "-" + code.substring(2, 6) + "-" + code.substring(6);
    }

    /**
     * The lookahead in the pattern keeps a trailing dash off exact multiples of four, so
     * "12345678" becomes "1234-5678" and "1234567890" becomes "1234-5678-90".
     */
    public static String formatMSRID(String code) {
        if (code == null || code.length() < 4) {
            return code;
        }
        code = code.replaceAll("-", "");
        // insert a dash after every group of 4 characters except at the end
        return code.replaceAll("(.{4})(?!$)", "$1-");
    }

    /**
     * BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675 at two places
     * rounds HALF_UP to 2.68. A negative places value throws.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Splitting on single spaces yields empty words for repeated spaces, and those are skipped, so
     * "hELLO  world" becomes "Hello World".
     */
    public static String capitalize(String input) {
        String[] words = input.toLowerCase().split(" ");
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0 && word.length() > 0) {
                res.append(" ");
            }

            if (word.length() > 0) {
                String capitalizedWord = word.substring(0, 1).toUpperCase() + word.substring(1);
                res.append(capitalizedWord);
            }
        }
        return res.toString();
    }

    /**
     * Characters outside printable ASCII become spaces. A break is added only after a line already
     * exceeds maxLength, so a line can overrun by one word. With maxLength 10, "aaaa bbbb cccc
     * dddd" becomes "aaaa bbbb cccc" and "dddd".
     */
    public static String breakLine(String source, int maxLength) {
        if (source.length() < maxLength + 1) {
            return source;
        }
        String input = source.replaceAll("[^\\x20-\\x7e]", " ");
        String[] words = input.split(" ");
        StringBuilder res = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            if (line.length() > maxLength) {
                res = new StringBuilder(res.toString().trim());
                res.append("\n");
                line = new StringBuilder();
            }
            line.append(word);
            line.append(" ");
            res.append(word);
            res.append(" ");
        }
        return res.toString().trim();
    }

    /**
     * Integer division shortens the limit first, so 48 becomes 32 when an adapter is set.
     */
    public static String cutLineWithMaxLength(String source, int maxLength) {
        if (PrinterFactory.apiAdapter != null) {
            // shorter line when an API printer adapter is in use
            maxLength = (2 * maxLength / 3);
        }
        if (source.length() < maxLength + 1) {
            return source;
        }
        return source.substring(0, maxLength);
    }

    /**
     * Dashes go before indexes 3 and 5, so "123456789" becomes "123-45-6789".
     */
    public static String formatMSR2TechOrStaff(String str) {
        str = str.replaceAll("-", "");
        StringBuilder msrIdBuilder = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {


            if (i == 3 || i == 5)
                msrIdBuilder.append("-");
            msrIdBuilder.append(str.charAt(i));

        }

        return msrIdBuilder.toString();
    }

    /**
     * Hours are cast down to whole seconds and seconds are not printed, so 1.75 gives "1 h 45 m".
     */
    public static String formatHHmm(Double hours) {

        int totalSecs = (int) (hours * 3600);
        int hr = totalSecs / 3600;
        int min = (totalSecs % 3600) / 60;
        int sec = totalSecs % 60;

        return String.format(Locale.US, "%d h %d m", hr, min);
    }
}
