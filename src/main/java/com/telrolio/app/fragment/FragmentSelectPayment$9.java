/*
 * Keeps an amount field in cents-first form while it is edited. Each change is parsed, shifted
 * into whole cents by its count of decimal digits, and divided by 100. The result is shown through
 * FormatUtils.df2, with the cursor pushed to the end.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentSelectPayment$9 implements TextWatcher {
    final FragmentSelectPayment this$0;
    final EditText val$editAmount;

    FragmentSelectPayment$9(FragmentSelectPayment fragment, EditText editAmount) {
        this.this$0 = fragment;
        this.val$editAmount = editAmount;
    }

    public void afterTextChanged(Editable editable) {
        // The listener comes off before any setText, or the rewrite would call this method again.
        this.val$editAmount.removeTextChangedListener(this);
        if (editable.toString().length() > 0) {
            String lastChar = editable.toString().substring(editable.toString().length() - 1);
            long scaled;
            if (lastChar.equals(".")) {
                // Ending on a dot just removes the dot: "7." becomes "7".
                this.val$editAmount.setText(this.val$editAmount.getText().toString().substring(0, editable.toString().length() - 1));
                this.val$editAmount.setSelection(this.val$editAmount.getText().toString().length());
            }
            else {
                // Shift the digits so that newly typed ones fill the amount from the cents end
                scaled = Math.round(NumberUtil.parseDouble(editable.toString()));
                if (editable.toString().contains(".")) {
                    String[] parts = editable.toString().split("\\.");
                    if (parts[1].length() == 2) {
                        // Two decimal digits stay as they are: "7.25" gives 725, shown as 7.25.
                        scaled = Math.round(NumberUtil.parseDouble(editable.toString()) * 100.0D);
                    }
                    if (parts[1].length() == 1) {
                        // One decimal digit, after a backspace: "7.2" gives 72, shown as 0.72.
                        scaled = Math.round(NumberUtil.parseDouble(editable.toString()) * 10.0D);
                    }
                    if (parts[1].length() == 3) {
                        // Three decimal digits, after a new digit: "7.259" gives 7259, shown as
                        // 72.59.
                        scaled = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000.0D);
                    }
                }
                double value = scaled / 100.0D;
                this.val$editAmount.setText(FormatUtils.df2.format(value));
                this.val$editAmount.setSelection(this.val$editAmount.getText().toString().length());
            }
        }
        // Restored on every path so later edits are handled, even when the text was empty.
        this.val$editAmount.addTextChangedListener(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
