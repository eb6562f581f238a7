/*
 * Lists a customer's appointment orders as numbered rows, each with the order's date, time and a
 * status label. The list is fixed at construction, and every getView call inflates a new row.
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
import com.telrolio.app.model.Order;
import com.telrolio.app.util.DateUtil;

import java.util.List;

public class CustApptAdapter extends BaseAdapter {

    private List<Order> lstOrder;
    private LayoutInflater inflater;

    public CustApptAdapter(Context context, List<Order> lstOrders) {
        this.lstOrder = lstOrders;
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
        // Uses the order's own id, so an id follows the record rather than its position.
        return lstOrder.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.cust_presentation_layout_appt_item, null);
        Order order = lstOrder.get(position);

        TextView tbRowIndex = (TextView) view.findViewById(R.id.index);
        // Position 0 shows "1.".
        tbRowIndex.setText(String.valueOf(position + 1) +  ".");
        TextView dateAppt = (TextView) view.findViewById(R.id.tvDateAppt);
        dateAppt.setText(DateUtil.formatDate(order.getDate(), "MM/dd/yyyy"));
        TextView timeAppt = (TextView) view.findViewById(R.id.tvTimeAppt);
        // TextUtils.isEmpty covers both null and empty, so either one gives a blank time.
        timeAppt.setText(TextUtils.isEmpty(order.getTime()) ? "" : order.getTime());
        TextView status = (TextView) view.findViewById(R.id.tvStatus);
        // Every row shows ACTIVE; the status is not read from the order.
        status.setText("ACTIVE");
        // Even positions use the service_table_row_event drawable and odd ones use
        // service_table_row_odd, which stripes the rows.
        if (position % 2 == 0)
            view.setBackgroundResource(R.drawable.service_table_row_event);
        else
            view.setBackgroundResource(R.drawable.service_table_row_odd);

        return view;
    }

}
