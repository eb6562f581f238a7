package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.setting.SettingClockInTurnTracker;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;
import java.util.Locale;

/**
 * One row per service type with its discount, the percent taken off the service price when a
 * tech of that type does the service (as the tech's acrylic discount is). Edits go straight into the ServiceType items, which the setting saves back into the
 * appointment setting. setSetting must be called before rows are drawn.
 */
public class ServiceTypeDiscountAdapter extends BaseAdapter {
    private List<ServiceType> list;
    private LayoutInflater inflater;
    private SettingClockInTurnTracker setting;

    public ServiceTypeDiscountAdapter(Context context, List<ServiceType> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ServiceType getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.adapter_service_type_discount, null);
        final ServiceType item = getItem(position);

        TextView textName = (TextView) rowView.findViewById(R.id.textName);
        textName.setText(item.getName());

        final EditText edtDiscount = (EditText) rowView.findViewById(R.id.edtDiscount);
        edtDiscount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2), new InputFilterMinMax(0, 100)});
        setting.getParent().registerShowNumberSymbolKeyBoard(edtDiscount, false);
        Double discount = item.getDiscount();
        // Written without thousands separators, which the digits filter would refuse.
        edtDiscount.setText(discount == null ? "" : String.format(Locale.US, "%.2f", discount));
        edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field means no discount.
                item.setDiscount(NumberUtil.parseDouble(s.toString()));
            }
        });

        if (position % 2 == 0) {
            rowView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            rowView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return rowView;
    }

    public void setSetting(SettingClockInTurnTracker setting) {
        this.setting = setting;
    }
}
