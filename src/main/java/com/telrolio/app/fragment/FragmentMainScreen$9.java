/*
 * Gives an amount field cash-register entry: each edit is parsed, its digits are taken as
 * hundredths, divided back by 100 and written through FormatUtils.df2, so digits appear from the
 * right. A trailing dot is deleted instead of parsed, and an empty field is untouched. The watcher
 * leaves the field while it writes, so its own setText cannot fire it again.
 */
package com.telrolio.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

class FragmentMainScreen$9 implements TextWatcher {
  final FragmentMainScreen fragment;

  final EditText editAmount;

  FragmentMainScreen$9(
      FragmentMainScreen fragment,
      EditText editAmount) {
    this.fragment = fragment;
    this.editAmount = editAmount;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    editAmount.removeTextChangedListener(this);
    if (s.toString().length() > 0) {
      String lastDigit = s.toString().substring(s.toString().length() - 1);
      if (lastDigit.equals(".")) {
        editAmount.setText(editAmount.getText().toString().substring(0, s.toString().length() - 1));
        editAmount.setSelection(editAmount.getText().toString().length());
      } else {
        double scaleOfBillPayant = Math.round(NumberUtil.parseDouble(s.toString()));
        // With four or more decimals none of these branches runs, and the whole-number rounding
        // from above is kept.
        if (s.toString().contains(".")) {
          String parts[] = s.toString().split("\\.");
          if (parts[1].length() == 1) {
            scaleOfBillPayant = Math.round((NumberUtil.parseDouble(s.toString())) * 10);
          }
          // With exactly two decimals, 12.34 scales to 1234, keeping 12.34.
          if (parts[1].length() == 2) {
            scaleOfBillPayant = Math.round((NumberUtil.parseDouble(s.toString())) * 100);
          }
          if (parts[1].length() == 3) {
            // A third decimal comes from typing after two: 0.078 scales to 78 and becomes 0.78.
            scaleOfBillPayant = Math.round((NumberUtil.parseDouble(s.toString())) * 1000);
          }
        }
        scaleOfBillPayant = scaleOfBillPayant / 100f;
        editAmount.setText(FormatUtils.df2.format(scaleOfBillPayant));
        editAmount.setSelection(editAmount.getText().toString().length());
      }
    }
    editAmount.addTextChangedListener(this);
  }
}
