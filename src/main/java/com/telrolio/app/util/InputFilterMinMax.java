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

            // Text that does not parse counts as 0, so an emptied field passes only when 0 is in
            // range.
            double input = NumberUtil.parseDouble(oldText.substring(0, dstart) + source.toString() + oldText.substring(dstart, oldText.length()));


            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // Bounds may come in either order and are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
