/*
 * Recomputes the charge shown for a payment element each time its discount-percentage field
 * changes. A valid percentage lowers the service's sale price in proportion, and values above 100
 * are clamped in the field itself. Empty or unparseable text shows the full sale price.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentSelectPayment$12 implements TextWatcher {
    final FragmentSelectPayment this$0;
    final EditText val$userInput;
    final TextView val$chargeAmount;
    final PaymentElement val$paymentElement;

    FragmentSelectPayment$12(FragmentSelectPayment fragment, EditText userInput, TextView chargeAmount, PaymentElement paymentElement) {
        this.this$0 = fragment;
        this.val$userInput = userInput;
        this.val$chargeAmount = chargeAmount;
        this.val$paymentElement = paymentElement;
    }

    public void afterTextChanged(Editable editable) {
        // Detached while the method runs because the setText call below would fire this same
        // method again. It is re-attached after either branch.
        this.val$userInput.removeTextChangedListener(this);
        // Empty text, or text that NumberUtil.checkTextParseDouble rejects, goes to the else
        // branch, which shows the undiscounted sale price.
        if ((editable.length() > 0) && (NumberUtil.checkTextParseDouble(editable.toString()))) {
            double percent = NumberUtil.parseDouble(editable.toString());
            double charge;
            // The discount percentage is capped at 100
            if (percent > 100.0D) {
                this.val$userInput.setText("100");
                this.val$userInput.setSelection(this.val$userInput.getText().length());
                // At the clamp the charge is zero, the same result a 100 percent discount would
                // compute.
                charge = 0.0D;
            }
            else {
                // Price minus the given percentage of price: a sale price of 80 with 25 typed
                // gives 80 - 0.25 * 80 = 60.
                charge = this.val$paymentElement.getService().getSalePrice() - percent / 100.0D * this.val$paymentElement.getService().getSalePrice();
            }
            this.val$chargeAmount.setText(FormatUtils.df2.format(charge));
        }
        else {
            // Clearing the field therefore restores the full price rather than leaving the last
            // discounted figure on screen.
            this.val$chargeAmount.setText(FormatUtils.df2.format(this.val$paymentElement.getService().getSalePrice()));
        }
        this.val$userInput.addTextChangedListener(this);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
