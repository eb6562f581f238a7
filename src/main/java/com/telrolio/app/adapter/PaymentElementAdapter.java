/*
 * Shows payment elements as rows with service name and price, tech nickname, customer name and,
 * optionally, how long a busy tech has been serving. typeViewFlag chooses between the payment
 * layout and the hibernation layout. The row whose element id equals selectedPaymentId is painted
 * red. Every call inflates a new row and ignores the recycled view, so no row state carries over.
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
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class PaymentElementAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<PaymentElement> paymentElements;
	/**
	 * Compared with each element's id in getView; a new value shows only after the list redraws.
	 */
	private long selectedPaymentId = 0;
	/**
	 * A value of 1 selects the payment layout; any other value selects the hibernation layout.
	 */
	private int typeViewFlag = 1;//tu adapter dung trong man hinh payment

	public void setTypeViewFlag(int typeViewFlag) {
		this.typeViewFlag = typeViewFlag;
	}

	public void setSelectedPaymentId(long selectedPaymentId) {
		this.selectedPaymentId = selectedPaymentId;
	}

	public PaymentElementAdapter(Context context,
									List<PaymentElement> paymentElements,
									long selectedPaymentId) {
		this.paymentElements = paymentElements;
		this.inflater = LayoutInflater.from(context);
		this.selectedPaymentId = selectedPaymentId;
	}
	
	@Override
	public int getCount() {
		return paymentElements.size();
	}

	@Override
	public PaymentElement getItem(int position) {
		return paymentElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the element's own id, so the highlight follows the element, not its position.
		return paymentElements.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup style) {
		View v;
		if(typeViewFlag == 1){//man hinh payment
			v = inflater.inflate(R.layout.payment_element_adapter, null);
		}else{
			v = inflater.inflate(R.layout.hibernation_payment_element_adapter, null);
		}
		TextView servingPeriod = (TextView) v.findViewById(R.id.servingPeriod);
		servingPeriod.setText("");
		PaymentElement payment = paymentElements.get(position);		
		if(payment.getService() != null){
			// 1.ServiceName
			TextView serviceName = (TextView) v.findViewById(R.id.text_payment_serviceName);
			// The service name is wrapped by breakLine with 15 as its limit.
			serviceName.setText(FormatUtils.breakLine(payment.getService().getName(), 15));
			// 2.SalePrice
			TextView servicePrice = (TextView) v.findViewById(R.id.text_payment_servicePrice);
			// The sale price is shown in its default string form after a dollar sign.
			servicePrice.setText(String.format("$%s", payment.getService().getSalePrice()));
		}
		if (payment.getTech() != null) {
			// 3.Tech name
			TextView tech = (TextView) v.findViewById(R.id.text_payment_techName);
			String techName = FormatUtils.capitalize(payment.getTech().getNickName().trim());

			tech.setText(techName);

			//set serving period of tech
			Tech tech2 = payment.getTech();
			// The period appears only when the general setting enables serving duration, the tech
			// is flagged busy and has a start time.
			if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null
					&& Objects.equals(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServingDurationTech(), Boolean.TRUE)
					&& Objects.equals(tech2.getBusy(), Boolean.TRUE) && tech2.getStartTime() != null){
				// Both times are cut to whole minutes since the epoch before subtracting. A start
				// at 10:05:50 and a current time of 10:07:10 shows "2 m", even though only 80
				// seconds have passed.
				long currentTime = Calendar.getInstance().getTime().getTime()/60000;
				long startTime = tech2.getStartTime().getTime()/60000;

								servingPeriod.setText(String.format("%d m", (int)(currentTime - startTime)));
			}
		}
		if (payment.getCustomer() != null) {
        	// 2.Customer name
        	TextView customerName = (TextView) v.findViewById(R.id.text_payment_customer);
			customerName.setText(payment.getCustomer().getFirstName().trim());
        }
		// A red background marks the selected element; every other row is transparent.
		if(selectedPaymentId == getItemId(position)){
			v.setBackgroundColor(Color.RED);
		}else{
			v.setBackgroundColor(Color.TRANSPARENT);
		}

		return v;
	}
}
