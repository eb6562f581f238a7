/*
 * Each getView call builds a fresh row bound to one BonusRange. The two fields start from the
 * item's stored values, and then a CentsWatcher on each field rewrites every edit into two-decimal
 * form and stores the parsed number in the item. Removing a row deletes it from the list given to
 * the constructor and leaves redrawing to SettingMembership, so the adapter itself never calls
 * notifyDataSetChanged.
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
import com.telrolio.app.fragment.setting.SettingMembership;
import com.telrolio.app.model.BonusRange;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

/**
 * Editable rows of charge amount / bonus percent pairs for the membership setting, on the same row
 * layout as the fee ranges. Typed values go straight into the BonusRange items of the shared list.
 * setSetting must be called before rows are drawn.
 */
public class BonusRangeAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, so removals made here change what the caller holds.
     */
    private List<BonusRange> list;
    private LayoutInflater inflater;
    /**
     * Null until setSetting is called, and getView dereferences it for the keyboard and for
     * removal.
     */
    private SettingMembership setting;

    public BonusRangeAdapter(Context context, List<BonusRange> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BonusRange getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, never reused, so each field carries only the
        // watcher added below, bound to this position's item.
        View v = inflater.inflate(R.layout.fee_range_adapter, null);
        TextView lblBonus = (TextView) v.findViewById(R.id.lblFee);
        lblBonus.setText("---> Bonus : %");

        final BonusRange item = list.get(position);
        final EditText edtAmount = (EditText) v.findViewById(R.id.edtAmount);
        final EditText edtBonus = (EditText) v.findViewById(R.id.edtFee);

        setting.getParent().registerShowNumberSymbolKeyBoard(edtAmount, false);
        setting.getParent().registerShowNumberSymbolKeyBoard(edtBonus, false);

        // The min/max filters bound the amount to 0 through 10000 and the bonus percent to 0
        // through 100.
        edtAmount.setFilters(new InputFilter[]{new InputFilterMinMax("0", "10000")});
        edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

        // Set before the watchers are attached, so the stored values are shown as they are.
        Double amount = item.getAmount();
        Double bonusPercent = item.getBonusPercent();
        edtAmount.setText(amount == null ? "" : FormatUtils.df2max.format(amount));
        edtBonus.setText(bonusPercent == null ? "" : FormatUtils.df2max.format(bonusPercent));

        // Each anonymous subclass captures this row's item, so a watcher writes only to the range
        // drawn at this position.
        edtAmount.addTextChangedListener(new CentsWatcher(edtAmount) {
            @Override
            void store(double value) {
                item.setAmount(value);
            }
        });
        edtBonus.addTextChangedListener(new CentsWatcher(edtBonus) {
            @Override
            void store(double value) {
                item.setBonusPercent(value);
            }
        });

        Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        // Removes by the position the row was drawn at; the setting redraws the whole list.
        btnRemove.setOnClickListener(__ -> {
            list.remove(position);
            setting.renderListRanges();
        });
        // The first range cannot be removed here.
        btnRemove.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        return v;
    }

    public void setSetting(SettingMembership setting) {
        this.setting = setting;
    }

    /**
     * The fee rows' right-to-left entry with two decimals: "5" reads 0.05, then "3" makes 0.53. A
     * trailing "." is dropped at once. Empty text leaves the item's value as it was.
     */
    private abstract static class CentsWatcher implements TextWatcher {
        private final EditText editText;

        CentsWatcher(EditText editText) {
            this.editText = editText;
        }

        abstract void store(double value);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached while the text is rewritten; otherwise each setText below
            // would call back into this method.
            editText.removeTextChangedListener(this);
            String text = s.toString();
            if (text.length() > 0) {
                if (text.endsWith(".")) {
                    // Typing a dot after "0.53" gives "0.53.", which is cut back to "0.53",
                    // because the decimal point comes from the format rather than from typing.
                    editText.setText(text.substring(0, text.length() - 1));
                } else {
                    // With no dot the digits are already a count of cents: "5" becomes 5, shown as
                    // 0.05.
                    long total = Math.round(NumberUtil.parseDouble(text));
                    if (text.contains(".")) {
                        // The number of digits after the dot sets the scale back to cents.
                        // Backspace on "0.53" leaves "0.5", one digit, and 0.5 × 10 = 5, shown as
                        // 0.05. Typing 3 into "0.05" gives "0.053", three digits, and 0.053 × 1000
                        // = 53, shown as 0.53.
                        String[] split = text.split("\\.");
                        if (split[1].length() == 1) {
                            total = Math.round(NumberUtil.parseDouble(text) * 10);
                        }
                        if (split[1].length() == 2) {
                            total = Math.round(NumberUtil.parseDouble(text) * 100);
                        }
                        if (split[1].length() == 3) {
                            total = Math.round(NumberUtil.parseDouble(text) * 1000);
                        }
                    }
                    editText.setText(FormatUtils.df2.format(((double) total) / 100));
                }
                // The cursor moves to the end so the next digit is appended on the right, where
                // the shift expects it.
                editText.setSelection(editText.getText().toString().length());
                // The item receives the number as reformatted, not as it was typed.
                store(NumberUtil.parseDouble(editText.getText().toString()));
            }
            // The watcher is re-attached for the next edit, including after empty text, where
            // nothing was rewritten.
            editText.addTextChangedListener(this);
        }
    }
}
