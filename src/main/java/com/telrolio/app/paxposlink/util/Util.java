package com.telrolio.app.paxposlink.util;

public class Util {

    /**
     * Index of the first entry equal to value, or -1 when none is (or either argument is null).
     */
    public static int findStringId(String[] items, String value) {
        if (items == null || value == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            if (value.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }
}
