package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.telrolio.app.model.ServiceType;

import java.util.List;

/**
 * One checkbox per service type for the service or tech being edited. As in
 * ServiceManagementTypeAdapter, the sign of a type's id holds the choice: negative means checked.
 * The caller saves the same list, so the choices made here are what gets stored. With
 * singleChoice, checking a type unchecks the others.
 */
public class ServiceTypeAssignAdapter extends BaseAdapter {
    private Context mContext;
    private List<ServiceType> list;
    private boolean singleChoice;

    public ServiceTypeAssignAdapter(Context context, List<ServiceType> list) {
        this(context, list, false);
    }

    public ServiceTypeAssignAdapter(Context context, List<ServiceType> list, boolean singleChoice) {
        this.mContext = context;
        this.list = list;
        this.singleChoice = singleChoice;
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
        return Math.abs(list.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ServiceType type = getItem(position);
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(type.getName());
        checkBox.setTextColor(Color.BLACK);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        checkBox.setPadding(0, 0, 10, 0);
        // Set before the listener, so drawing the row changes nothing.
        checkBox.setChecked(type.getId() < 0);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 7 becomes -7 when checked and 7 again when unchecked.
            type.setId(Math.abs(type.getId()) * (isChecked ? -1 : 1));
            if (singleChoice && isChecked) {
                for (ServiceType other : list) {
                    if (other != type) {
                        other.setId(Math.abs(other.getId()));
                    }
                }
                notifyDataSetChanged();
            }
        });
        return checkBox;
    }
}
