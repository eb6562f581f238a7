/*
 * Builds one table row per Order for a grouped appointment report, showing the row number, date,
 * time, phone, first name, duration, guest count and remarks, plus a details button. The 12- or
 * 24-hour time choice is read from LocalDatabase once, in the constructor, so a change to that
 * setting shows only in a new adapter. A details click goes to whichever report fragment was
 * registered through a setter, with the row's Order and position. If both fragments are
 * registered, the multi-tech one receives the click because its listener is set last.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentReportApptByGroup;
import com.telrolio.app.fragment.appt.FragmentReportApptMultiTech;
import com.telrolio.app.model.Order;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.Date;
import java.util.List;

public class ReportApptGroupAdapter extends BaseAdapter {

    private List<Order> lstOrder;
    private LayoutInflater inflater;
    private FragmentReportApptByGroup reportApptByGroup;
    private FragmentReportApptMultiTech fragmentReportApptMultiTech;
    /**
     * Stays false, meaning 12-hour display, when LocalDatabase has no instance at construction
     * time.
     */
    private boolean is24HFormat = false;

    public ReportApptGroupAdapter(Context context, List<Order> origin) {
        this.lstOrder = origin;

        LocalDatabase instance = LocalDatabase.getInstance();
        if (instance != null) {
            is24HFormat = instance.isCheck24HFormatForAppt();
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstOrder.size();
    }

    @Override
    public Order getItem(int position) {
        return lstOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored; with a null
        // parent, layout attributes on the XML root are not applied.
        view = inflater.inflate(R.layout.adapter_appt_layout_report_group, null);
        final Order order = getItem(position);
        ((TextView)view.findViewById(R.id.rowIndex)).setText(String.valueOf(position + 1));
        ((TextView)view.findViewById(R.id.date)).setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(),
                "MM/dd/yyyy") : "");
        TextView tvTime = (TextView) view.findViewById(R.id.time);
        if (!TextUtils.isEmpty(order.getTime()))  {
            // Stored time is parsed as "HH:mm", so "14:05" shows as "14:05" in 24-hour mode and as
            // "2:05 PM" (English locale) otherwise.
            Date date = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            if (is24HFormat) {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("H:mm", date));
            } else {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", date));
            }
        } else {
            tvTime.setText("");
        }
        ((TextView)view.findViewById(R.id.mobile))
                .setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getPhone())
                        ? FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()) : "");
        ((TextView)view.findViewById(R.id.custFirst))
                .setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getFirstName()) ?
                        order.getCustomer().getFirstName() : "");
        Button btnDetails = (Button) view.findViewById(R.id.btnDetails);
        AbstractFragment.setButtonEffect(btnDetails , R.color.color_sky_bold);
        // Both checks run, so when both fragments are set the second setOnClickListener replaces
        // the first.
        if (reportApptByGroup != null) {
            btnDetails.setOnClickListener(view1 -> reportApptByGroup.getGroupDetail(order, position));
    }
        if (fragmentReportApptMultiTech != null) {
            btnDetails.setOnClickListener(view1 -> fragmentReportApptMultiTech.getGroupDetail(order, position));
        }
        TextView durationTv = ((TextView)view.findViewById(R.id.duration));
        // Duration and guest count use toString of the boxed values and show blank when null.
        if (order.getDuration() != null) {
            durationTv.setText(order.getDuration().toString());
        } else {
            durationTv.setText("");
        }
        TextView noGuestTv = ((TextView)view.findViewById(R.id.noOfGuest));
        if (order.getQuantity() != null) {
            noGuestTv.setText(order.getQuantity().toString());
        } else {
            noGuestTv.setText("");
        }

        ((TextView)view.findViewById(R.id.remarks))
                .setText(!TextUtils.isEmpty(order.getRemarks()) ? order.getRemarks(): "");
        // Set background color
        if (position%2 == 0) {
            // Only even rows (0-based) set the button's parent gravity to START; the cast requires
            // that parent to be a LinearLayout.
            LinearLayout linearLayout = (LinearLayout) btnDetails.getParent();
            linearLayout.setGravity(Gravity.START);
            view.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            view.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return view;
    }

    public void setReportApptByGroup(FragmentReportApptByGroup reportApptByGroup) {
        this.reportApptByGroup = reportApptByGroup;
    }

    public void setFragmentReportApptMultiTech(FragmentReportApptMultiTech fragmentReportApptMultiTech) {
        this.fragmentReportApptMultiTech = fragmentReportApptMultiTech;
    }
}
