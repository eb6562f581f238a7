/*
 * A list adapter that shows one row per order: the date, the 12-hour time, the customer's first
 * name, the quantity and the remarks. Missing values (a null date, customer, name, quantity or
 * remarks, or an empty time) are shown as empty text rather than failing, and rows alternate
 * between two backgrounds.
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

public class ApptMultiQtyAdapter extends BaseAdapter {
	private List<Order> lstOrder;
	private LayoutInflater inflater;

	public ApptMultiQtyAdapter(Context context, List<Order> list) {
		this.lstOrder = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is swapped without a refresh being triggered, so the caller must notify the list
	 * view afterwards.
	 */
	public void setLstOrder(List<Order> lstOrder) {
		this.lstOrder = lstOrder;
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
		return lstOrder.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; the recycled convertView is not reused.
		final View view1 = inflater.inflate(R.layout.fragment_appointment_multi_qty, null);
		// Bind view
		TextView tvDate = (TextView) view1.findViewById(R.id.tvDate);
		TextView tvTime = (TextView) view1.findViewById(R.id.tvTime);
		TextView tvCustFirst = (TextView) view1.findViewById(R.id.tvCustFirst);
		TextView tvQty = (TextView) view1.findViewById(R.id.tvQty);
		TextView tvRemarks = (TextView) view1.findViewById(R.id.tvRemarks);

		Order item = getItem(position);

		tvDate.setText(item.getDate() == null ? "" : DateUtil.formatDate(item.getDate(), "MM/dd/yyyy"));

		// An "HH:mm" time is shown in 12-hour form, e.g. "14:05" becomes "02:05 PM".
		if (!TextUtils.isEmpty(item.getTime())) {
			tvTime.setText(DateUtil.convertDatetoStringByPattern("hh:mm a",
					DateUtil.formatStringToDate(item.getTime(), "HH:mm")));
		} else {
			tvTime.setText("");
		}

		tvCustFirst.setText(item.getCustomer() != null && item.getCustomer().getFirstName()!=null ? item.getCustomer().getFirstName() : "");
		tvQty.setText(item.getQuantity() == null ? "" : item.getQuantity().toString());
		tvRemarks.setText(item.getRemarks() != null ? item.getRemarks() : "");

		// Even positions use the first row background and odd positions the second, which gives
		// the striped look.
		if (position % 2 == 0) {
			view1.setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			view1.setBackgroundResource(R.drawable.service_table_row_odd);
		}

		return view1;
	}
}
