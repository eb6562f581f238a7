/*
 * List adapter for the appointment settings page with the same row styling as
 * SettingAppointmentAdapter1: centred black text in rows 40sp tall, with the row at
 * settingAppointment.phonePosition drawn on grey.
 */
package com.telrolio.app.fragment.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class SettingAppointmentAdapter2 extends ArrayAdapter<String> {
    private final SettingAppointment settingAppointment;

    SettingAppointmentAdapter2(SettingAppointment settingAppointment, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.settingAppointment = settingAppointment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // applyDimension with COMPLEX_UNIT_SP scales by the display's scaled density, so at a
        // scaled density of 2 each row is 80 pixels tall.
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);

        // phonePosition is read on every call, so after it changes the grey row moves when the
        // list redraws. The transparent branch clears grey left on recycled views.
        if (position == this.settingAppointment.phonePosition) {
            view.setBackgroundColor(Color.GRAY);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }
}
