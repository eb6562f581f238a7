/*
 * Shows customer report rows as table rows, reusing each row's ViewHolder. Each bind alternates
 * the row background. It colors every text red when the customer's bank status is non-empty, and
 * black otherwise. It then fills the columns from the CustomerDetail, using a blank or a dash for
 * missing numbers. setCompare hides a spacer view in each row.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.CustomerDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportCustomerDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CustomerDetail> list;
    /**
     * This flag can only hide the spacer. Once it is true, bound rows lose viewSpace; while it is
     * false, each row's spacer keeps whatever visibility it already has. It should be set before
     * the list draws its rows.
     */
    private boolean isCompare = false;

    public ReportCustomerDetailAdapter(Context context, List<CustomerDetail> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomerDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getCustomerId is unboxed here, so it must not be null when getItemId is called, even
        // though getView accepts a null id.
        return getItem(position).getCustomerId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportCustomerDetailAdapter.ViewHolder holder;
        View v = convertView;

        if (v == null) {
            // A recycled row already carries its ViewHolder as its tag; only a fresh inflate
            // builds and attaches one.
            v = inflater.inflate(R.layout.adapter_report_customer_detail, parent, false);
            holder = new ReportCustomerDetailAdapter.ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ReportCustomerDetailAdapter.ViewHolder) v.getTag();
        }

        final CustomerDetail po = getItem(position);

        if (isCompare) {
            holder.viewSpace.setVisibility(View.GONE);
        }
        // Even positions take the event background and odd positions the odd background, so
        // recycled rows always get the background for their current position.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // getBankStatus must not return null. Both branches set all fifteen texts, so a recycled
        // row never keeps the previous customer's color.
        if (!po.getBankStatus().isEmpty()) {
            holder.no.setTextColor(Color.RED);
            holder.custFirst.setTextColor(Color.RED);
            holder.custMobile.setTextColor(Color.RED);
            holder.textDoB.setTextColor(Color.RED);
            holder.classCust.setTextColor(Color.RED);
            holder.lastServDate.setTextColor(Color.RED);
            holder.lastServAmt.setTextColor(Color.RED);
            holder.noOfVisit.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
            holder.upToDateSpendings.setTextColor(Color.RED);
            holder.mainTechServ.setTextColor(Color.RED);
            holder.supportTechServ.setTextColor(Color.RED);
            holder.noOfDayUnReturn.setTextColor(Color.RED);
            holder.textPreference.setTextColor(Color.RED);
            holder.status.setTextColor(Color.RED);
        } else {
            holder.no.setTextColor(Color.BLACK);
            holder.custFirst.setTextColor(Color.BLACK);
            holder.custMobile.setTextColor(Color.BLACK);
            holder.textDoB.setTextColor(Color.BLACK);
            holder.classCust.setTextColor(Color.BLACK);
            holder.lastServDate.setTextColor(Color.BLACK);
            holder.lastServAmt.setTextColor(Color.BLACK);
            holder.noOfVisit.setTextColor(Color.BLACK);
            holder.remarks.setTextColor(Color.BLACK);
            holder.upToDateSpendings.setTextColor(Color.BLACK);
            holder.mainTechServ.setTextColor(Color.BLACK);
            holder.supportTechServ.setTextColor(Color.BLACK);
            holder.noOfDayUnReturn.setTextColor(Color.BLACK);
            holder.textPreference.setTextColor(Color.BLACK);
            holder.status.setTextColor(Color.BLACK);
        }

        // getIndex must be non-null. The shown number comes from the data, not from the position.
        holder.no.setText(po.getIndex().toString());
        // Customers with an id below 20 show NA instead of a name: id 7 gives NA, while id 20 or a
        // null id gives getFirstCust.
        holder.custFirst.setText((po.getCustomerId() != null
                && po.getCustomerId() < 20) ? "NA" : po.getFirstCust());
        holder.custMobile.setText(FormatUtils.formatPhoneNumber(po.getMobileCust()));
        holder.textDoB.setText(po.getDob());
        holder.classCust.setText(po.getClassCust());
        holder.lastServDate.setText(po.getLastDateService());
        // A null amount or visit count shows as blank rather than 0.
        holder.lastServAmt.setText(po.getLastServAmt() == null ? "" : FormatUtils.df2.format(po.getLastServAmt()));
        holder.noOfVisit.setText(po.getTotalNumberOfVisit() == null ? "" : FormatUtils.df0.format(po.getTotalNumberOfVisit()));
        holder.status.setText(po.getStatus());
        holder.upToDateSpendings.setText(po.getUptodateSpendings() != null ? FormatUtils.df2.format(po.getUptodateSpendings()) : "");
        holder.mainTechServ.setText(po.getMainTechLastServ());
        holder.supportTechServ.setText(po.getSupportTechLastServ());
        // Both null and 0 show as a dash, so a value of 0 looks the same as a missing one; 12
        // shows as 12.
        holder.noOfDayUnReturn.setText(po.getNoOfDateUnReturn() == null || po.getNoOfDateUnReturn() == 0 ? "-" : FormatUtils.df0.format(po.getNoOfDateUnReturn()));
        holder.remarks.setText(po.getRemarks());
        holder.textPreference.setText(po.getPreference());

        return v;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView no, custFirst, custMobile, textDoB, classCust,
                lastServDate, lastServAmt, noOfVisit, status,
                upToDateSpendings, mainTechServ, supportTechServ,
                noOfDayUnReturn, remarks, textPreference;
        View viewSpace;

        private ViewHolder(View v) {
            no = (TextView) v.findViewById(R.id.tbRowIndex);
            custFirst = (TextView) v.findViewById(R.id.custFirst);
            custMobile = (TextView) v.findViewById(R.id.custMobile);
            textDoB = (TextView) v.findViewById(R.id.textDoB);
            classCust = (TextView) v.findViewById(R.id.classCust);
            lastServDate = (TextView) v.findViewById(R.id.lastServDate);
            lastServAmt = (TextView) v.findViewById(R.id.lastServAmt);
            noOfVisit = (TextView) v.findViewById(R.id.noOfVisit);
            status = (TextView) v.findViewById(R.id.status);
            upToDateSpendings = (TextView) v.findViewById(R.id.upToDateSpendings);
            mainTechServ = (TextView) v.findViewById(R.id.mainTechServ);
            supportTechServ = (TextView) v.findViewById(R.id.supportTechServ);
            noOfDayUnReturn = (TextView) v.findViewById(R.id.noOfDayUnReturn);
            remarks = (TextView) v.findViewById(R.id.remarks);
            textPreference = (TextView) v.findViewById(R.id.textPreference);
            viewSpace = v.findViewById(R.id.viewSpace);
        }
    }
}
