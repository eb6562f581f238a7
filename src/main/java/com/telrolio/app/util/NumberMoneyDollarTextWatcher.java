package com.telrolio.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watcher for price fields: a dollar amount with thousands separators and at most two decimals,
 * as NumericKeyBoardTransformationMethod.onAfterTexChangedMoney keeps it.
 */
public class NumberMoneyDollarTextWatcher implements TextWatcher {
    private final EditText editText;
    private String previousText = "";

    public NumberMoneyDollarTextWatcher(EditText editText) {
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
        NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(editText, s, previousText, "$");
    }
}
