package com.telrolio.app.util;

import java.util.regex.Pattern;

/**
 * Text helpers for fixed-width receipt lines. Widths count characters; text longer than the width
 * is returned whole.
 */
public class StringUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Compares like String.compareTo, with null before any text.
     */
    public static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * Right-justifies: spaces go before the text, "12.50" in 8 gives "   12.50".
     */
    public static String padLeft(String text, int width) {
        String value = text == null ? "" : text;
        return repeat(' ', width - value.length()) + value;
    }

    /**
     * Left-justifies: spaces go after the text.
     */
    public static String padRight(String text, int width) {
        String value = text == null ? "" : text;
        return value + repeat(' ', width - value.length());
    }

    /**
     * Like padLeft, after dropping the text's own leading and trailing spaces, so "    ----" in 6
     * gives "  ----".
     */
    public static String alignRight(String text, int width) {
        return padLeft(text == null ? "" : text.trim(), width);
    }

    /**
     * Centres the text; an odd leftover space goes on the right, "ab" in 5 gives " ab  ".
     */
    public static String center(String text, int width) {
        String value = text == null ? "" : text;
        int space = width - value.length();
        if (space <= 0) {
            return value;
        }
        int left = space / 2;
        return repeat(' ', left) + value + repeat(' ', space - left);
    }

    /**
     * True for a dotted IPv4 address such as "192.168.1.20", each part 0 to 255.
     */
    public static boolean isValidInet4Address(String address) {
        return address != null && IPV4.matcher(address.trim()).matches();
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
