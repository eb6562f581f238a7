/*
 * Shows one employee's clock-in and clock-out entries as striped rows, each with a button that
 * asks the host ReportClockInDetail to load details for that entry's start time and user. A fresh
 * row is inflated on every call. The host's sync flag lets a tap start a load only while no load
 * is marked as running.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.report.ReportClockInDetail;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportClockInDetailAdapter extends BaseAdapter {

    private List<TimeLog> list;
    private LayoutInflater inflater;
    /**
     * Supplied through setReportClockInDetail. It must be set before any row button is tapped,
     * because the click handler reads its sync field.
     */
    private ReportClockInDetail reportClockInDetail;

    public ReportClockInDetailAdapter(Context context, List<TimeLog> data) {
        super();
        list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TimeLog getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        TimeLog item;

        // Every call inflates a new row with no parent, and the passed-in view is ignored.
        view = inflater.inflate(R.layout.adapter_report_clock_in_detail, null);

        item = getItem(index);
        final TimeLog model = item;

        TextView tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView clockIn = (TextView) view.findViewById(R.id.clockIn);
        TextView clockOut = (TextView) view.findViewById(R.id.clockOut);
        TextView workingHours = (TextView) view.findViewById(R.id.workingHours);
        TextView remarks = (TextView) view.findViewById(R.id.remarks);
        Button btnViewReceipt = (Button) view.findViewById(R.id.btnViewReceipt);

        AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
        // A tap acts only while sync is false. It sets sync to true before calling loadDetail, so
        // further taps do nothing until sync is false again.
        btnViewReceipt.setOnClickListener(view1 -> {
            if(!reportClockInDetail.sync.get()){
                reportClockInDetail.sync.set(true);
                if (reportClockInDetail != null) {
                    reportClockInDetail.loadDetail(model.getStartTime(), model.getUserId());
                }
            }
        });


        // The number comes from the position, not from the record. Position 0 shows "1.".
        tbRowIndex.setText(String.valueOf(index + 1) + ".");
        // The start time fills both the date column and the clock-in column. The end time supplies
        // only a time.
        date.setText(model.getStartTime() != null ? DateUtil.formatDate(model.getStartTime(), "MM/dd/yyyy") : "");
        clockIn.setText(model.getStartTime() != null ? DateUtil.formatDate(model.getStartTime(), "h:mm a") : "");
        clockOut.setText(model.getEndTime() != null ? DateUtil.formatDate(model.getEndTime(), "h:mm a") : "");
        workingHours.setText(model.getWorkingHours() != null ? FormatUtils.formatHHmm(model.getWorkingHours()) : "");
        remarks.setText(model.getRemark() != null ? model.getRemark() : "");

        // On even rows, the button's LinearLayout parent is also set to start gravity. Odd rows
        // keep their layout default.
        if (index % 2 == 0) {
            ((LinearLayout) btnViewReceipt.getParent()).setGravity(Gravity.START);
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        return view;

    }

    /**
     * Must be called before rows are tapped, because each row's click handler uses this host.
     */
    public void setReportClockInDetail(ReportClockInDetail reportClockInDetail) {
        this.reportClockInDetail = reportClockInDetail;
    }

}
