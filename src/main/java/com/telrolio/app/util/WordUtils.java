/*
 * Title-cases the first letter of each whitespace-separated word, leaving every other character
 * unchanged.
 */
package com.telrolio.app.util;

public class WordUtils {

    /**
     * Null delimiters mean any whitespace separates words: "hello wORLD" gives "Hello WORLD".
     */
    public static String capitalize(String str) {
        return capitalize(str, null);
    }

    /**
     * A null or empty string, or an empty delimiter array, is returned as is. A run of delimiters
     * keeps capitalizeNext true, so "a  b" gives "A  B".
     */
    private static String capitalize(String str, char[] delimiters) {
        int delimLen = delimiters == null ? -1 : delimiters.length;
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        int strLen = str.length();
        StringBuilder buffer = new StringBuilder(strLen);
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);

            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * With no array, Character.isWhitespace decides; otherwise ch must equal a listed delimiter.
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }
}
