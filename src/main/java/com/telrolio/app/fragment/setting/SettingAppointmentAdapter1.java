/*
 * List adapter for the appointment settings page. It draws each string row as centred black text
 * 40sp tall and greys the row at settingAppointment.phonePosition.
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

class SettingAppointmentAdapter1 extends ArrayAdapter<String> {

    private final SettingAppointment settingAppointment;

    SettingAppointmentAdapter1(SettingAppointment settingAppointment, Context context, int textViewResultId, List objects) {
        super(context, textViewResultId, objects);
        this.settingAppointment = settingAppointment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // The height is converted from sp, so it follows the font scale: at a scaled density of
        // 1.5, 40sp gives 60 pixels.
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        // Every other row is reset to transparent, because a recycled view may still carry the
        // grey of an earlier position.
        if (position == this.settingAppointment.phonePosition) {
            view.setBackgroundColor(Color.GRAY);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }


}
