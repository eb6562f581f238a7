/*
 * Recomputes a charge label from a discount percentage after each edit. The charge is the service
 * sale price less that share. It is zero once the percentage passes 100, and the field is then
 * reset to "100". It is the full price when the field is empty or not a number.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentMainScreen$12 implements TextWatcher {
  final FragmentMainScreen fragment;

  final EditText userInput;

  final TextView chargeAmount;

  final PaymentElement paymentElement;

  FragmentMainScreen$12(
      FragmentMainScreen fragment,
      EditText userInput,
      TextView chargeAmount,
      PaymentElement paymentElement) {
    this.fragment = fragment;
    this.userInput = userInput;
    this.chargeAmount = chargeAmount;
    this.paymentElement = paymentElement;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Detached so the setText calls below do not run this watcher again; it is reattached as the
    // last step.
    userInput.removeTextChangedListener(this);
    double percent = 0;
    if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
      percent = NumberUtil.parseDouble(s.toString());
      if (percent > 100) {
        userInput.setText("100");
        userInput.setSelection(userInput.getText().length());
        chargeAmount.setText(FormatUtils.df2.format(0.0));
      } else {
        // With a sale price of 200 and 15 typed, 200 - 15/100*200 gives 170.
        double discount =
            paymentElement.getService().getSalePrice()
                - percent / 100 * paymentElement.getService().getSalePrice();
        chargeAmount.setText(FormatUtils.df2.format(discount));
      }

    } else {
      // Empty or unparsable text means no discount is taken off.
      chargeAmount.setText(FormatUtils.df2.format(paymentElement.getService().getSalePrice()));
    }
    userInput.addTextChangedListener(this);
  }
}
