/*
 * Turns each edit of an amount field into a cent count and writes it back, divided by 100 and
 * formatted with FormatUtils.df2, so that digits enter from the right. The cent count comes from
 * the parsed text, scaled by ten to the power of its fraction length and rounded. The watcher
 * removes itself for the rewrite and reattaches afterwards. Empty text is ignored, and a trailing
 * dot is only removed.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentMainScreenFull$9 implements TextWatcher
{
    final FragmentMainScreenFull this$0;
    final EditText val$editAmount;
    
    FragmentMainScreenFull$9(final FragmentMainScreenFull fragment, final EditText editAmount) {
        this.this$0 = fragment;
        this.val$editAmount = editAmount;
    }
    
    @Override
    public void afterTextChanged(final Editable editable) {
        // Removed so that the setText calls below do not run this method again.
        this.val$editAmount.removeTextChangedListener(this);
        if (editable.toString().length() > 0) {
            // For example, "2." is cut back to "2", with the cursor after it.
            if (editable.toString().substring(editable.toString().length() - 1).equals(".")) {
                this.val$editAmount.setText(this.val$editAmount.getText().toString().substring(0, editable.toString().length() - 1));
                this.val$editAmount.setSelection(this.val$editAmount.getText().toString().length());
            }
            else {
                // digits are shifted in as cents
                long n = Math.round(NumberUtil.parseDouble(editable.toString()));
                if (editable.toString().contains(".")) {
                    final String[] split = editable.toString().split("\\.");
                    // One fraction digit: "12.3" times 10 gives 123 cents, shown as 1.23.
                    if (split[1].length() == 1) {
                        n = Math.round(NumberUtil.parseDouble(editable.toString()) * 10.0);
                    }
                    // Two fraction digits follow an edit that kept the count: "2.34" becomes 234.
                    if (split[1].length() == 2) {
                        n = Math.round(NumberUtil.parseDouble(editable.toString()) * 100.0);
                    }
                    // Three fraction digits: "12.345" times 1000 rounds to 12345 cents, shown as
                    // 123.45, even when the product comes out as 12344.999….
                    if (split[1].length() == 3) {
                        n = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000.0);
                    }
                }
                // With no dot, the rounded value is used as cents: "75" is written as 0.75.
                this.val$editAmount.setText(FormatUtils.df2.format(n / 100.0));
                // Puts the cursor after the new text, since setText places it at the start.
                this.val$editAmount.setSelection(this.val$editAmount.getText().toString().length());
            }
        }
        this.val$editAmount.addTextChangedListener(this);
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
