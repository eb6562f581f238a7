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
import com.telrolio.app.fragment.setting.SettingClockInTurnTracker;
import com.telrolio.app.model.TurnValue;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.NumberUtil;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the turn value table: the amount a ticket must reach to count as "1 Turn", "2 Turns" and
 * so on, by the row's id. Edits go straight into the TurnValue items; an emptied field leaves the
 * amount unset, which the setting's validation reports. setSetting must be called first.
 */
public class TurnValueAdapter extends BaseAdapter {
    private List<TurnValue> list;
    private LayoutInflater inflater;
    private SettingClockInTurnTracker setting;

    public TurnValueAdapter(Context context, List<TurnValue> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TurnValue getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.adapter_turn_value, null);
        final TurnValue item = getItem(position);

        TextView textName = (TextView) rowView.findViewById(R.id.textName);
        textName.setText(item.getId() == 1 ? "1 Turn" : String.format("%s Turns", item.getId()));

        final EditText edtAmount = (EditText) rowView.findViewById(R.id.edtAmount);
        edtAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        setting.getParent().registerShowNumberSymbolKeyBoard(edtAmount, false);
        Double amount = item.getAmount();
        // Written without thousands separators, which the digits filter would refuse.
        edtAmount.setText(amount == null ? "" : String.format(Locale.US, "%.2f", amount));
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setAmount(NumberUtil.checkTextParseDouble(s.toString()) ? NumberUtil.parseDouble(s.toString()) : null);
            }
        });

        Button btnRemove = (Button) rowView.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        // Removes by the position the row was drawn at; renderListTurn redraws the list.
        btnRemove.setOnClickListener(v -> {
            list.remove(position);
            setting.renderListTurn();
        });
        // The "1 Turn" row stays.
        btnRemove.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        return rowView;
    }

    public void setSetting(SettingClockInTurnTracker setting) {
        this.setting = setting;
    }
}
