/*
 * Lists the customer groups of one payment request. Each row shows the group customer's first name
 * above a non-scrolling grid of that group's services, fed by a nested ServiceReceiptAdapter.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Service;

import java.util.ArrayList;
import java.util.List;

public class PaymentServiceAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;

	private List<PaymentGroup> paymentGroups;
	
	public PaymentServiceAdapter(Context context, List<PaymentGroup> data) {
		mContext = context;
		paymentGroups = data;
		inflater = LayoutInflater.from(mContext);
	}
    @Override
	public int getCount() {
		// Expects a non-null list; there is no null guard here.
		return paymentGroups.size();
	}

	@Override
	public PaymentGroup getItem(int i) {
		return paymentGroups.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	/**
	 * Ignores its argument and returns this adapter, so a call can be chained after construction.
	 */
	public PaymentServiceAdapter setTextColor(int white) {
		return this;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Each row is inflated fresh. The services are gathered in element order, one entry per
		// element, so duplicates stay and a null service is passed on as is.
		view = inflater.inflate(R.layout.adapter_payment_request_service, null);
		PaymentGroup paymentGroup = getItem(i);

		TextView custFirstName = (TextView) view.findViewById(R.id.custFirst);
		if(paymentGroup.getCustomer() != null){
			if(paymentGroup.getCustomer().getFirstName() != null){
				custFirstName.setText(paymentGroup.getCustomer().getFirstName());
			}
		}
		NoScrollableGridView serviceList = (NoScrollableGridView) view.findViewById(R.id.serviceList);
		
		List<Service> services = new ArrayList<>();
		for(PaymentElement element: paymentGroup.getPaymentElements()){
			services.add(element.getService());
		}
		ServiceReceiptAdapter noScrollableListViewAdapter = new ServiceReceiptAdapter(this.mContext, services);
	    serviceList.setAdapter(noScrollableListViewAdapter);
		
		return view;
	}

}
