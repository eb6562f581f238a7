package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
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
import com.telrolio.app.fragment.setting.SettingAppointment;
import com.telrolio.app.model.ServiceType;

import java.util.List;

/**
 * Rows naming the service types of the appointment setting. Typed names go straight into the
 * ServiceType items of the shared list, which the setting saves as JSON. setSetting must be called
 * before rows are drawn.
 */
public class ServiceTypeAdapter extends BaseAdapter {
    private List<ServiceType> list;
    private LayoutInflater inflater;
    private SettingAppointment setting;

    public ServiceTypeAdapter(Context context, List<ServiceType> list) {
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
        View rowView = inflater.inflate(R.layout.adapter_service_type_setting, null);
        final ServiceType item = getItem(position);

        TextView rowIndex = (TextView) rowView.findViewById(R.id.rowIndex);
        rowIndex.setText(String.valueOf(position + 1));

        final EditText edtName = (EditText) rowView.findViewById(R.id.edtName);
        setting.getParent().registerShowKeyBoard(edtName);
        edtName.setText(item.getName());
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setName(s.toString().trim());
            }
        });

        Button btnRemove = (Button) rowView.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        // Removes by the position the row was drawn at; renderListTurn redraws the list.
        btnRemove.setOnClickListener(v -> {
            list.remove(position);
            setting.renderListTurn();
        });
        // The first type stays, as the setting always keeps at least one.
        btnRemove.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        return rowView;
    }

    public void setSetting(SettingAppointment setting) {
        this.setting = setting;
    }
}
