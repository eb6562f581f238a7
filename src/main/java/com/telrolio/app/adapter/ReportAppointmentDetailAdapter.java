/*
 * Renders appointment report rows from recycled views, with a ViewHolder that caches each row's
 * text views and the mobile field's original text colors. Each row shows call date and time,
 * customer, class, appointment date and time, technician, status, ticket number and remarks, on
 * alternating backgrounds. setType(1) hides the customer name and mobile, and setCompare(true)
 * hides the leading spacer. When a ReportAppointment is set, the mobile number is checked against
 * the black list and passed list in its database's appointment setting, and the row is marked "X"
 * in red or "Removed"; without one, the black-list column is hidden. The setters affect rows drawn
 * after they are called.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.report.ReportAppointment;
import com.telrolio.app.model.AppointmentDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportAppointmentDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppointmentDetail> list;

    /**
     * When true, rows hide their leading spacer view.
     */
    private boolean isCompare = false;
    /**
     * 1 hides customer name and mobile; any other value shows them.
     */
    private int type = 0;

    /**
     * Source of the black-list settings and of the context for the red color; null hides the
     * black-list column.
     */
    private ReportAppointment reportAppointment;

    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    /**
     * Caches the row's views so a recycled row needs no findViewById calls for its fields.
     */
    static class ViewHolder {
        View viewSpace;
        TextView no;
        TextView calledDate;
        TextView calledTime;
        TextView custFirst;
        TextView custMobile;
        TextView classCust;
        TextView appointmentDate;
        TextView appointmentTime;
        TextView requestTech;
        TextView status;
        TextView tktNumber;
        View spaceBlackList;
        TextView blackList;
        TextView remarks;
        /**
         * Captured when the holder is built, so a recycled row that was turned red can be reset to
         * its original colors.
         */
        ColorStateList custMobileColors;

        private ViewHolder(View view) {
            viewSpace = view.findViewById(R.id.viewSpace);
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            calledDate = (TextView) view.findViewById(R.id.calledDate);
            calledTime = (TextView) view.findViewById(R.id.calledTime);
            custFirst = (TextView) view.findViewById(R.id.custFirst);
            custMobile = (TextView) view.findViewById(R.id.custMobile);
            classCust = (TextView) view.findViewById(R.id.classCust);
            appointmentDate = (TextView) view.findViewById(R.id.appointmentDate);
            appointmentTime = (TextView) view.findViewById(R.id.appointmentTime);
            requestTech = (TextView) view.findViewById(R.id.requestTech);
            status = (TextView) view.findViewById(R.id.status);
            tktNumber = (TextView) view.findViewById(R.id.tktNumber);
            spaceBlackList = view.findViewById(R.id.spaceBlackList);
            blackList = (TextView) view.findViewById(R.id.blackList);
            remarks = (TextView) view.findViewById(R.id.remarks);
            custMobileColors = custMobile.getTextColors();
        }
    }

    public ReportAppointmentDetailAdapter(Context context, List<AppointmentDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppointmentDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the customer id, so two appointments of the same customer share an item id.
        return getItem(i).getCustomerId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and tags a holder only when no recycled row is given; otherwise the tagged
        // holder is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_appointment_detail, viewGroup, false);
            holder = new ReportAppointmentDetailAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ReportAppointmentDetailAdapter.ViewHolder) view.getTag();
        }
        final AppointmentDetail item = getItem(i);

        holder.viewSpace = view.findViewById(R.id.viewSpace);

        if (isCompare) {
            holder.viewSpace.setVisibility(View.GONE);
        }

        // Even positions (first, third, ... row) use one background and odd positions the other.
        if (i % 2 == 0)
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        else
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);

        holder.no.setText(item.getIndex().toString());
        // Dates print as month/day/four-digit year, times in 12-hour form such as 9:05 PM.
        holder.calledDate.setText((DateUtil.formatDate(item.getCalledDate(), "MM/dd/yyyy")));
        holder.calledTime.setText(DateUtil.formatDate(item.getCalledTime(), "h:mm a"));
        holder.custFirst.setText(item.getFirstCust());

        if (type == 1) {
            holder.custMobile.setVisibility(View.GONE);
            holder.custFirst.setVisibility(View.GONE);
        } else {
            holder.custMobile.setText(FormatUtils.formatPhoneNumber(item.getMobileCust()));
            holder.custFirst.setText(item.getFirstCust());
        }

        holder.classCust.setText(item.getClassCust());
        holder.appointmentDate.setText(DateUtil.formatDate(item.getApptDate(), "MM/dd/yyyy"));
        holder.appointmentTime.setText(item.getApptTime());
        holder.requestTech.setText(item.getTechNick());
        holder.status.setText(item.getStatus());
        holder.tktNumber.setText(item.getTktNumber());

        // The marker and color are reset before the check because the holder may come from a row
        // that was marked earlier.
        holder.blackList.setText("");
        holder.custMobile.setTextColor(holder.custMobileColors);

        if (reportAppointment != null) {
            // A black-list match needs the setting to exist, the awareness flag to be non-null and
            // true, and the list to contain the exact mobile string; the null checks come first so
            // a missing setting or list skips the mark.
            if (reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware() != null
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware()
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones() != null
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones().contains(item.getMobileCust())) {
                holder.blackList.setText("X");
                holder.custMobile.setTextColor(ContextCompat.getColor(reportAppointment.getContext(), R.color.color_red));
            } else if (reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting() != null
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getPassedListPhones() != null
                    && reportAppointment.mDatabase.getGeneralSettingModel().getAppointmentSetting().getPassedListPhones().contains(item.getMobileCust())) {
                // The passed list is checked only when the number is not black-listed, so a number
                // on both lists shows "X"; the awareness flag is not consulted here.
                holder.blackList.setText("Removed");
            }
        } else {
            // Without a report fragment both the spacer and the marker column are hidden.
            holder.spaceBlackList.setVisibility(View.GONE);
            holder.blackList.setVisibility(View.GONE);
        }

        holder.remarks.setText(item.getRemarks());
        return view;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReportAppointment(ReportAppointment reportAppointment) {
        this.reportAppointment = reportAppointment;
    }
}
