/*
 * Shows appointment check-in records as striped table rows, reusing inflated rows through a
 * ViewHolder kept in the row tag. Null or empty text fields become blank. The called time fills
 * both the date and time columns, and missing reward points show as "0".
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.AppointmentDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportCheckInDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AppointmentDetail> list;

    public ReportCheckInDetailAdapter(Context context, List<AppointmentDetail> data) {
        super();
        list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem is never reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public AppointmentDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // Inflation happens only without a recycled view. A reused row keeps its old text until
        // each field below overwrites it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_report_check_in_detail, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        AppointmentDetail appt = getItem(position);
        // The index is read without a null check, unlike the other fields.
        vh.tbRowIndex.setText(appt.getIndex().toString());
        // A phone number is formatted only when present. Null or empty gives a blank cell.
        vh.mobile.setText(!TextUtils.isEmpty(appt.getMobileCust()) ? FormatUtils.formatPhoneNumber(appt.getMobileCust()) : "");
        vh.custFirst.setText(!TextUtils.isEmpty(appt.getFirstCust()) ? appt.getFirstCust() : "");
        vh.classCust.setText(!TextUtils.isEmpty(appt.getClassCust()) ? appt.getClassCust() : "");
        vh.status.setText(!TextUtils.isEmpty(appt.getStatus()) ? appt.getStatus() : "");
        // The same called time feeds two columns. For example, one timestamp gives "MM/dd/yyyy"
        // here and "h:mm a" on the next line. Both are blank when it is null.
        vh.dateCheckIn.setText(appt.getCalledTime() != null ? DateUtil.formatDate(appt.getCalledTime(), "MM/dd/yyyy") : "");
        vh.timeCheckIn.setText(appt.getCalledTime() != null ? DateUtil.formatDate(appt.getCalledTime(), "h:mm a") : "");
        vh.techNick.setText(!TextUtils.isEmpty(appt.getTechNick()) ? appt.getTechNick() : "");
        vh.apptTime.setText(!TextUtils.isEmpty(appt.getApptTime()) ? appt.getApptTime() : "");
        // Null points show "0" rather than blank, so the column always holds a number.
        vh.rewardPoint.setText(appt.getCheckinPointEarned() != null ? appt.getCheckinPointEarned().toString() : "0");
        vh.remarks.setText(!TextUtils.isEmpty(appt.getRemarks()) ? appt.getRemarks() : "");
        vh.temp.setText(!TextUtils.isEmpty(appt.getTemp()) ? appt.getTemp() : "");

        // Even positions get one stripe drawable and odd positions the other. It is applied to the
        // parent of the index cell.
        if (position % 2 == 0) {
            ((View) vh.tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) vh.tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return convertView;
    }

    /**
     * Caches the twelve cell views of one inflated row, looked up once in the constructor.
     */
    static class ViewHolder {
        TextView tbRowIndex;
        TextView mobile;
        TextView custFirst;
        TextView classCust;
        TextView status;
        TextView dateCheckIn;
        TextView timeCheckIn;
        TextView techNick;
        TextView apptTime;
        TextView rewardPoint;
        TextView remarks;
        TextView temp;

        private ViewHolder(View v) {
            tbRowIndex = v.findViewById(R.id.tbRowIndex);
            mobile = v.findViewById(R.id.mobile);
            custFirst = v.findViewById(R.id.custFirst);
            classCust = v.findViewById(R.id.classCust);
            status = v.findViewById(R.id.status);
            dateCheckIn = v.findViewById(R.id.dateCheckIn);
            timeCheckIn = v.findViewById(R.id.timeCheckIn);
            techNick = v.findViewById(R.id.techNick);
            apptTime = v.findViewById(R.id.apptTime);
            rewardPoint = v.findViewById(R.id.rewardPoint);
            remarks = v.findViewById(R.id.remarks);
            temp = v.findViewById(R.id.temp);
        }
    }
}
