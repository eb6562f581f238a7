package com.telrolio.app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private double minValue;
    private double maxValue;

    public InputFilterMinMax(double min, double max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.minValue = NumberUtil.parseDouble(min);
        // Unparseable bounds count as 0, and the upper bound is never below 10.
        this.maxValue = Math.max(10, NumberUtil.parseDouble(max));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {

            // Rebuilds the field text as it would read after the edit. Returning null accepts the
            // change, while "" drops it.
            String oldText = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());

            // Text that does not parse counts as 0, so an emptied field passes when 0 is in range
            // or can still grow into it.
            double input = NumberUtil.parseDouble(oldText.substring(0, dstart) + source.toString() + oldText.substring(dstart, oldText.length()));


            if (isInRange(minValue, maxValue, input)
                    || canStillReachRange(Math.min(minValue, maxValue), Math.max(minValue, maxValue), input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // Bounds may come in either order and are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    private boolean canStillReachRange(double low, double high, double c) {
        // A partial value below the range may still grow into it as more digits are typed.
        if (c < 0 || c >= low)
            return false;
        double from = c;
        double to = c;
        while (from <= high) {
            from = from * 10;
            to = to * 10 + 9;
            if (to >= low && from <= high)
                return true;
        }
        return false;
    }
}
