package com.telrolio.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import java.util.regex.Pattern;

/**
 * Watcher for plain dollar fields (deduction, amount): digits with at most two decimals and no
 * separators. A typed "$" is dropped; any other bad input brings back the text before the change.
 */
public class NumberDollarTextWatcher implements TextWatcher {
    private static final Pattern AMOUNT = Pattern.compile("^[0-9]*(\\.[0-9]{0,2})?$");

    private final EditText editText;
    private String previousText = "";

    public NumberDollarTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().replace("$", "");
        if (!AMOUNT.matcher(text).matches()) {
            text = AMOUNT.matcher(previousText).matches() ? previousText : "";
        }
        // setText runs this watcher again with text that passes, which changes nothing.
        if (!text.equals(s.toString())) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }
}
