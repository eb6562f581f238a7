/*
 * Edits a list of FeeRange entries, one row per entry, each with an amount field and a fee field.
 * Every getView call inflates a fresh row and attaches watchers that reformat typed digits into a
 * two-decimal value and copy non-empty text back into that row's FeeRange, so the list passed in
 * is changed in place. The adapter serves one of two setting screens, chosen by calling setSetting
 * or setOtherDeductionsSetting. One of them must be set before rows are drawn, because getView
 * uses it to register the number keyboard and the remove button uses it to re-render.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.setting.SettingMISC;
import com.telrolio.app.fragment.setting.SettingOtherDeductions;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

public class FeeRangeAdapter extends BaseAdapter {
    private List<FeeRange> list;
    private LayoutInflater inflater;
    /**
     * Checked first everywhere; when null, otherDeductionsSetting is used instead.
     */
    private SettingMISC setting;
    /**
     * When set, the fee label is changed to read as a deduction.
     */
    private SettingOtherDeductions otherDeductionsSetting = null;

    public FeeRangeAdapter(Context context, List<FeeRange> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FeeRange getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = inflater.inflate(R.layout.fee_range_adapter, null);
        TextView lblFee = (TextView) v.findViewById(R.id.lblFee);

        // For the deductions screen only the label changes; the fields and watchers are the same
        // for both screens.
        if (this.otherDeductionsSetting != null) {
            lblFee.setText("---> Deduction : $");
        }

        final FeeRange item = list.get(position);
        final EditText edtAmount = (EditText) v.findViewById(R.id.edtAmount);
        final EditText edtFee = (EditText) v.findViewById(R.id.edtFee);

        // If setting is null, otherDeductionsSetting must not be null, or the else branch throws.
        if (this.setting != null) {
            this.setting.getParent().registerShowNumberSymbolKeyBoard(edtFee, false);
            this.setting.getParent().registerShowNumberSymbolKeyBoard(edtAmount, false);
        } else {
            this.otherDeductionsSetting.getParent().registerShowNumberSymbolKeyBoard(edtFee, false);
            this.otherDeductionsSetting.getParent().registerShowNumberSymbolKeyBoard(edtAmount, false);
        }

        // The amount field gets InputFilterMinMax bounds of 0 to 10000, the fee field 0 to 100.
        edtAmount.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10000")});
        edtFee.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        // The initial value is set before any watcher is attached, so it is neither reformatted
        // nor written back to the item.
        edtFee.setText(item.getFee() == null ? "" : FormatUtils.df2max.format(item.getFee()));
        edtFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while it rewrites the text, since setText would otherwise call this
                // watcher again and recurse.
                edtFee.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    // A trailing dot is stripped instead of kept, so the user cannot type a
                    // decimal point; digits shift into place instead.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        edtFee.setText(edtFee.getText().toString().substring(0, s.toString().length() - 1));
                        edtFee.setSelection(edtFee.getText().toString().length());
                    } else {
                        // Reads the text as cents: the number is scaled by 10 raised to the count
                        // of decimals shown (one to three), rounded, then divided by 100. Typing 4
                        // after 1.23 gives 1.234, so 1234 / 100 = 12.34; deleting back to 1.2
                        // gives 12 / 100 = 0.12; a plain 5 gives 0.05. With four or more decimals,
                        // total stays the rounded whole number.
                        long total = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] split = s.toString().split("\\.");
                            if (split[1].length() == 1) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (split[1].length() == 2) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                            if (split[1].length() == 3) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                        }

                        double formatUp = ((double) total) / 100;
                        edtFee.setText(FormatUtils.df2.format(formatUp));
                        edtFee.setSelection(edtFee.getText().toString().length());
                    }
                }
                // Reattached in every case, including empty text, so the next edit is handled
                // again.
                edtFee.addTextChangedListener(this);
            }
        });

        edtFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves the item's previous fee in place rather than clearing it.
                if (s.toString().length() > 0) {
                    item.setFee(NumberUtil.parseDouble(s.toString()));
                }
            }
        });

        // As with the fee, the initial amount is set before the amount watchers are attached.
        edtAmount.setText(item.getAmount() != null ? FormatUtils.df2max.format(item.getAmount()) : "");
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text keeps the previous amount on the item.
                if (s.toString().length() > 0) {
                    item.setAmount(NumberUtil.parseDouble(s.toString()));
                }
            }
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same cents-style reformatting as the fee field, detaching itself
                // around setText to avoid re-entry.
                edtAmount.removeTextChangedListener(this);
                if (s.toString().length() > 0) {
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        edtAmount.setText(edtAmount.getText().toString().substring(0, s.toString().length() - 1));
                        edtAmount.setSelection(edtAmount.getText().toString().length());
                    } else {
                        long total = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] split = s.toString().split("\\.");
                            if (split[1].length() == 1) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (split[1].length() == 2) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                            if (split[1].length() == 3) {
                                total = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                        }

                        double formatUp = ((double) total) / 100;
                        edtAmount.setText(FormatUtils.df2.format(formatUp));
                        edtAmount.setSelection(edtAmount.getText().toString().length());
                    }
                }
                edtAmount.addTextChangedListener(this);
            }
        });

        Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        // Removes by the position captured when this row was drawn, then asks whichever setting
        // screen is attached to redraw its fee list.
        btnRemove.setOnClickListener(__ -> {
            list.remove(position);
            if (setting != null) {
                setting.renderListFees();
            } else {
                this.otherDeductionsSetting.renderListFees();
            }
        });
        // INVISIBLE keeps the button's space in the layout; only rows after the first show it, so
        // the first fee range cannot be removed from here.
        btnRemove.setVisibility(View.INVISIBLE);
        if (position > 0) {
            btnRemove.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public void setSetting(SettingMISC setting) {
        this.setting = setting;
    }

    public void setOtherDeductionsSetting(SettingOtherDeductions setting) {
        this.otherDeductionsSetting = setting;
    }
}
