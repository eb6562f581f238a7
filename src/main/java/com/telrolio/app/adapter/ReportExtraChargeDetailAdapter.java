/*
 * Lists bills in a report table with their number, time, date, ticket, customer name and phone,
 * and extra charge. getView reuses rows through ViewHolder, stripes them by position and turns
 * them red when the bill has a bank status. The receipt button passes the row's bill straight to
 * the ReportExtraCharge screen set through setReportExtraCharge, and that screen's sync flag
 * blocks repeated taps.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.report.ReportExtraCharge;
import com.telrolio.app.model.Bill;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportExtraChargeDetailAdapter extends BaseAdapter {
    private List<Bill> list;
    private LayoutInflater inflater;
    /**
     * When true, rows hide their spacer view; it is set through the chainable setCompare.
     */
    private boolean isCompare = false;
    /**
     * Target of receipt taps; it must be set before any button is pressed, because the click
     * handler uses it directly.
     */
    private ReportExtraCharge reportExtraCharge;

    public void setReportExtraCharge(ReportExtraCharge reportExtraCharge) {
        this.reportExtraCharge = reportExtraCharge;
    }

    public ReportExtraChargeDetailAdapter setCompare(boolean compare) {
        this.isCompare = compare;
        return this;
    }

    public ReportExtraChargeDetailAdapter(Context context, List<Bill> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Bill getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_report_extra_charge_detail, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        Bill detail = getItem(position);

        // The sync flag is raised before the bill is shown, so later taps on any row do nothing
        // until the screen clears the flag.
        mViewHolder.btnViewReceipt.setOnClickListener(view -> {
            if (!reportExtraCharge.sync.get()) {
                reportExtraCharge.sync.set(true);
                reportExtraCharge.showCustomerBill(detail);
            }
        });

        // In compare mode the spacer is set to GONE, so it takes no room in the row.
        if (isCompare) {
            mViewHolder.viewSpace.setVisibility(View.GONE);
        }

        if (position % 2 == 0) {
            ((View) mViewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
            ((LinearLayout) mViewHolder.btnViewReceipt.getParent()).setGravity(Gravity.START);
        } else {
            ((View) mViewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
            ((LinearLayout) mViewHolder.btnViewReceipt.getParent()).setGravity(Gravity.END);
        }

        // The row number is 1-based and comes from the position, so position 0 shows 1.
        mViewHolder.no.setText((position + 1) + "");
        mViewHolder.calledTime.setText(DateUtil.formatDate(detail.getDate(), "hh:mm a"));
        mViewHolder.calledDate.setText(DateUtil.formatDate(detail.getDate(), "MM/dd/yyyy"));
        mViewHolder.tktNumber.setText(FormatUtils.formatBillNo(detail.getBillNo()));
        // The first name is shown only for a customer whose id is 20 or more; no customer, a null
        // id or an id such as 7 shows NA.
        mViewHolder.custFirst.setText((detail.getCustomer() != null && (detail.getCustomer().getId() != null && detail.getCustomer().getId() >= 20) ? detail.getCustomer().getFirstName() : "NA"));
        // The phone cell is blank when the bill has no customer.
        mViewHolder.custMobile.setText((detail.getCustomer() != null ? AbstractFragment.formatMobilePhone(detail.getCustomer().getPhone()) : ""));
        // getExtraCharge must not be null. A charge of exactly 0.0 shows --, and any other value,
        // such as 12.5, is formatted with dfReport on position 0 and with df2 elsewhere.
        mViewHolder.totalAmt.setText((detail.getExtraCharge().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getExtraCharge())));

        // getBankStatus must not be null. Any status turns the row red, and both branches set all
        // seven text colors, so a recycled row never keeps the previous row's colors.
        if (!detail.getBankStatus().isEmpty()) {
            mViewHolder.no.setTextColor(Color.RED);
            mViewHolder.custFirst.setTextColor(Color.RED);
            mViewHolder.custMobile.setTextColor(Color.RED);
            mViewHolder.totalAmt.setTextColor(Color.RED);
            mViewHolder.tktNumber.setTextColor(Color.RED);
            mViewHolder.calledDate.setTextColor(Color.RED);
            mViewHolder.calledTime.setTextColor(Color.RED);
        } else {
            mViewHolder.no.setTextColor(Color.BLACK);
            mViewHolder.custFirst.setTextColor(Color.BLACK);
            mViewHolder.custMobile.setTextColor(Color.BLACK);
            mViewHolder.totalAmt.setTextColor(Color.BLACK);
            mViewHolder.tktNumber.setTextColor(Color.BLACK);
            mViewHolder.calledDate.setTextColor(Color.BLACK);
            mViewHolder.calledTime.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Caches the row's views so that lookups happen once per inflated row; the holder is stored as
     * the row's tag.
     */
    static class ViewHolder {
        TextView no;
        TextView calledTime;
        TextView calledDate;
        TextView tktNumber;
        TextView custFirst;
        TextView custMobile;
        TextView totalAmt;
        Button btnViewReceipt;
        View viewSpace;
        private ViewHolder(View mView) {
            btnViewReceipt = mView.findViewById(R.id.btnViewReceipt);
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
            viewSpace = mView.findViewById(R.id.viewSpace);
            no = mView.findViewById(R.id.tbRowIndex);
            calledDate = mView.findViewById(R.id.calledDate);
            calledTime = mView.findViewById(R.id.calledTime);
            tktNumber = mView.findViewById(R.id.tktNumber);
            custFirst = mView.findViewById(R.id.custFirst);
            custMobile = mView.findViewById(R.id.custMobile);
            totalAmt = mView.findViewById(R.id.totalAmt);
        }
    }
}
