/*
 * Supplies a ListView-style widget with one row per string in the given time-label array. Each row
 * is inflated from adapter_time_header, and its tvTime is set to the label. The text size is
 * applied in sp from the size field, which defaults to 20 and can be changed through setSize.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;

public class HeaderTimeApptAdapter extends BaseAdapter {
    private String[] timeLabels;
    private LayoutInflater inflater;
    private float size = 20;

    public HeaderTimeApptAdapter(Context context, String[] timeLabels) {
        this.timeLabels = timeLabels;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The new size is used the next time getView builds a row, for example after
     * notifyDataSetChanged; rows already on screen keep their old size until then.
     */
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public int getCount() {
        // The row count is the array length, so the array must be non-null.
        return timeLabels.length;
    }

    @Override
    public String getItem(int position) {
        return timeLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.adapter_time_header, null);
        String time = getItem(position);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setText(time);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return convertView;
    }
}
