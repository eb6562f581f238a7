/*
 * Lists payments as rows showing the formatted gift code and the total in parentheses, with the
 * text size chosen by the screen type set through setScreenType, which defaults to PAYMENT.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.Payment;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {

	private List<Payment> list;
	private LayoutInflater inflater;
	private ScreenType screenType = ScreenType.PAYMENT;

	public PaymentAdapter(Context context, List<Payment> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public PaymentAdapter setScreenType(ScreenType screenType) {
		this.screenType = screenType;
		return this;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Payment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated without a parent on every call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.adapter_payment_giftcard_sales, null);

		TextView textName = convertView.findViewById(R.id.textName), textPrice = convertView.findViewById(R.id.textPrice);
		Payment model = getItem(position);

		textName.setText(String.format("%s", FormatUtils.formatCode(model.getGiftCode())));
		textPrice.setText(String.format("(%s)", FormatUtils.df2.format(model.getTotal())));

		// OPPOSITE1 ends at 14 raw pixels, which ignores screen density. PAYMENT uses 14 scaled
		// pixels, and other screen types keep the layout's size.
		if(screenType == ScreenType.OPPOSITE1){
			textName.setTextSize(7);
			textPrice.setTextSize(7);

			textName.setTextSize(TypedValue.COMPLEX_UNIT_PX,14);
			textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,14);

		} else if(screenType == ScreenType.PAYMENT){
			textName.setTextSize(14f);
			textPrice.setTextSize(14f);
		}

		return convertView;
	}

}
