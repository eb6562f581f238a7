/*
 * Fills a list with one row per TimeLog, showing a 1-based index, the start and end times in "h:mm
 * a" form, the hours worked and the remark, on alternating row backgrounds.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeLogAdapter extends BaseAdapter {

    private List<TimeLog> listTimeLog;
    private LayoutInflater inflater;

    public TimeLogAdapter(Context context, List<TimeLog> listTimeLog) {
        this.listTimeLog = listTimeLog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listTimeLog.size();
    }

    @Override
    public TimeLog getItem(int position) {
        return listTimeLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the log's own id, so the item id follows the record rather than its position.
        return listTimeLog.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        // A fresh row is inflated on every call and convertView goes unused, so every field below
        // is set on a new view.
        v = inflater.inflate(R.layout.time_log_adapter, null);
        TimeLog timeLog = listTimeLog.get(position);
        TextView indexTextView = v.findViewById(R.id.index);
        // The index starts at 1, so position 0 shows "1.".
        indexTextView.setText(String.valueOf(position + 1) + ".");
        TextView startTimeTextView = v.findViewById(R.id.startTime);
        // A missing start time shows as blank text.
        if (timeLog.getStartTime() != null) {
            startTimeTextView.setText(DateUtil.formatDate(timeLog.getStartTime(), "h:mm a"));
        } else {
            startTimeTextView.setText("");
        }
        TextView endTimeTextView = v.findViewById(R.id.endTime);
        TextView workingHoursTextView = v.findViewById(R.id.workingHours);
        if (timeLog.getEndTime() != null) {
            endTimeTextView.setText(DateUtil.formatDate(timeLog.getEndTime(), "h:mm a"));
            // working hours
            if (timeLog.getStartTime() != null) {
                long difference = timeLog.getEndTime().getTime() - timeLog.getStartTime().getTime();
                double differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
                workingHoursTextView.setText(differenceInSeconds > 0 ? FormatUtils.df2.format((differenceInSeconds / 3600)) : "");
            } else {
                workingHoursTextView.setText("");
            }
        } else {
            endTimeTextView.setText("");
            workingHoursTextView.setText("");
        }
        TextView remarksTextView = v.findViewById(R.id.remarks);
        remarksTextView.setText(timeLog.getRemark());
        // Even rows use the event drawable and odd rows use the odd drawable, which gives the list
        // its stripes.
        if (position % 2 == 0) {
            v.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            v.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return v;
    }
}
