package com.telrolio.app.util;

import android.text.Editable;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Keeps amounts typed on the number keyboards well formed. Called from afterTextChanged with the
 * text as it was before the change; text that breaks the rule is put back to that text.
 */
public class NumericKeyBoardTransformationMethod {

    /**
     * Digits with at most two decimals: "12", "12.", "12.5", ".5".
     */
    private static final Pattern AMOUNT = Pattern.compile("^[0-9]*(\\.[0-9]{0,2})?$");

    /**
     * Money amount: a typed currency symbol is dropped and the whole part gets thousands
     * separators, which NumberUtil.parseDouble ignores. "1234.5" becomes "1,234.5"; a third
     * decimal or a second point brings back the previous text.
     */
    public static void onAfterTexChangedMoney(EditText input, Editable editable, String previousText, String symbol) {
        String text = editable.toString();
        if (symbol != null && !symbol.isEmpty()) {
            text = text.replace(symbol, "");
        }
        text = text.replace(",", "");
        if (!AMOUNT.matcher(text).matches()) {
            String previous = previousText == null ? "" : previousText;
            if (symbol != null && !symbol.isEmpty()) {
                previous = previous.replace(symbol, "");
            }
            text = previous.replace(",", "");
            if (!AMOUNT.matcher(text).matches()) {
                text = "";
            }
        }
        replaceText(input, editable, groupThousands(text));
    }

    /**
     * Plain number no greater than max, at most two decimals: with max 100, "100" stays and "101"
     * brings back the previous text.
     */
    public static void onAfterTexChangedNumber(EditText input, Editable editable, String previousText, int max) {
        String text = editable.toString();
        if (AMOUNT.matcher(text).matches() && (text.isEmpty() || text.equals(".") || NumberUtil.parseDouble(text) <= max)) {
            return;
        }
        String previous = previousText == null ? "" : previousText;
        if (!AMOUNT.matcher(previous).matches() || (!previous.isEmpty() && !previous.equals(".") && NumberUtil.parseDouble(previous) > max)) {
            previous = "";
        }
        replaceText(input, editable, previous);
    }

    private static String groupThousands(String text) {
        int point = text.indexOf('.');
        String whole = point < 0 ? text : text.substring(0, point);
        String rest = point < 0 ? "" : text.substring(point);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(whole.charAt(i));
        }
        return sb.append(rest).toString();
    }

    /**
     * Setting the text runs the field's watchers again; they then see well formed text and leave
     * it, so there is no loop.
     */
    private static void replaceText(EditText input, Editable editable, String text) {
        if (text.equals(editable.toString())) {
            return;
        }
        input.setText(text);
        input.setSelection(input.getText().length());
    }
}
