/*
 * Recomputes a charge label from a percentage typed into an input field, using the sale price of
 * the service held by the given payment element. After each edit the watcher detaches itself, caps
 * or prices the entry, writes the result to the label and then reattaches.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentMainScreenFull$12 implements TextWatcher
{
    final FragmentMainScreenFull this$0;
    final EditText val$userInput;
    final TextView val$chargeAmount;
    final PaymentElement val$paymentElement;
    
    FragmentMainScreenFull$12(final FragmentMainScreenFull fragment, final EditText userInput, final TextView chargeAmount, final PaymentElement paymentElement) {
        this.this$0 = fragment;
        this.val$userInput = userInput;
        this.val$chargeAmount = chargeAmount;
        this.val$paymentElement = paymentElement;
    }
    
    @Override
    public void afterTextChanged(final Editable editable) {
        // Detached so that the setText call below does not run this method again while it is still
        // running.
        this.val$userInput.removeTextChangedListener(this);
        // Empty or unparseable text falls to the else branch, which shows the full, undiscounted
        // sale price.
        if (editable.length() > 0 && NumberUtil.checkTextParseDouble(editable.toString())) {
            final double parseDouble = NumberUtil.parseDouble(editable.toString());
            // Entries above 100 are capped at "100", with the cursor moved to the end of that
            // text, and the charge becomes 0.0.
            if (parseDouble > 100.0) {
                this.val$userInput.setText("100");
                this.val$userInput.setSelection(this.val$userInput.getText().length());
                this.val$chargeAmount.setText(FormatUtils.df2.format(0.0));
            }
            else {
                // sale price reduced by the entered percentage
                final double n = this.val$paymentElement.getService().getSalePrice() - parseDouble / 100.0 * this.val$paymentElement.getService().getSalePrice();
                // Example: a sale price of 50 with 20 entered gives 50 - 0.2 * 50 = 40; an entry
                // of exactly 100 lands here and also yields 0.
                this.val$chargeAmount.setText(FormatUtils.df2.format(n));
            }
        }
        else {
            this.val$chargeAmount.setText(FormatUtils.df2.format(this.val$paymentElement.getService().getSalePrice()));
        }
        // Reattached last so that the next keystroke is handled again.
        this.val$userInput.addTextChangedListener(this);
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}
