/*
 * Lists one employee's time log entries for the history report as striped rows. It shows clock-in
 * time, clock-out time, formatted worked hours and remark. A new row is inflated on every getView
 * call, and null fields show blank.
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

public class ReportClockInHistoryAdapter extends BaseAdapter {

    private List<TimeLog> list;
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return list.size();
    }

    public ReportClockInHistoryAdapter(Context context, List<TimeLog> data) {
        super();
        list = data;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public TimeLog getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        TimeLog item;

        // The passed-in view is ignored, so rows are never recycled. They are inflated with no
        // parent.
        view = inflater.inflate(R.layout.adapter_report_clock_in_history, null);

        item = getItem(index);
        final TimeLog model = item;


        TextView tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
        TextView timeIn = (TextView) view.findViewById(R.id.timeIn);
        TextView timeOut = (TextView) view.findViewById(R.id.timeOut);
        TextView workingHours = (TextView) view.findViewById(R.id.workingHours);
        TextView remarks = (TextView) view.findViewById(R.id.remarks);


        // Rows are numbered from the position plus one, so the first row shows "1.".
        tbRowIndex.setText(String.valueOf(index + 1) + ".");
        // Only the time of day is shown here, with no date column. Null start or end times leave
        // the cell blank.
        timeIn.setText(model.getStartTime() != null ? DateUtil.formatDate(model.getStartTime(), "h:mm a") : "");
        timeOut.setText(model.getEndTime() != null ? DateUtil.formatDate(model.getEndTime(), "h:mm a") : "");
        workingHours.setText(model.getWorkingHours() != null ? (FormatUtils.formatHHmm(model.getWorkingHours())) : "");
        remarks.setText(model.getRemark() != null ? model.getRemark() : "");


        // Even and odd positions alternate between the two row drawables, set on the parent of the
        // index cell.
        if (index % 2 == 0) {
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        return view;

    }

}
