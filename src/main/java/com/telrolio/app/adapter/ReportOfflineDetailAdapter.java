/*
 * Feeds a list view with one table row per Bill, showing its bill number, service subtotal,
 * discounts, tip, extra charge, tax and fee, net payment and per-method payment amounts. getView
 * inflates a row layout once, caches its TextViews in a ViewHolder stored in the view tag, and on
 * every bind refills each cell from the Bill at that position. Zero amounts render as "--".
 * Position 0 is formatted with FormatUtils.dfReport and every later row with FormatUtils.df2.
 * setCompare is meant to be called before rows bind, and collapses each row's spacer view.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Bill;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportOfflineDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Bill> list;
	/**
	 * Adapter-wide flag read on each bind; when true every row bound afterwards hides its
	 * viewSpace, and nothing here makes it visible again.
	 */
	private boolean isCompare = false;

	/**
	 * Returns this so the call can be chained straight onto the constructor.
	 */
	public ReportOfflineDetailAdapter setCompare(boolean isCompare) {
		this.isCompare = isCompare;
		return this;
	}

	public ReportOfflineDetailAdapter(Context context, List<Bill> list) {
		// The list is kept by reference, so later edits to it show up when the list view next
		// queries getCount and getItem.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Bill getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when the item or its id is null, so several rows can report id 0.
		if (getItem(position) != null && getItem(position).getId() != null)
			return getItem(position).getId();
		else
			return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means no recycled row is available, so one is inflated and its holder pinned
		// in the tag; otherwise the holder cached in the recycled view's tag is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_report_offline_detail,
					viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Bill billsRes = getItem(i);

		if (isCompare) {
			holder.viewSpace.setVisibility(View.GONE);
		}

		// The background is set on every bind because a recycled row keeps its last one; even
		// positions get service_table_row_event and odd positions get service_table_row_odd,
		// applied to the index cell's parent.
		if (i % 2 == 0)
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_event);
		else
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_odd);

		// Shows the 1-based position, not the bill id: position 0 shows 1.
		holder.no.setText(String.valueOf(i + 1));
		holder.billNo.setText(FormatUtils.formatBillNo(billsRes.getBillNo()));
		// Each amount cell follows the same rule: exactly zero shows "--", otherwise position 0
		// uses dfReport and any other position df2.
		holder.totalByService.setText(billsRes.getSubTotal().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getSubTotal()) : FormatUtils.df2
				.format(billsRes.getSubTotal()));
		// The discount cell sums three fields: for example, discount 2.00, customer discount 1.00
		// and promotion 0.50 give 3.50. Only a sum of exactly 0 shows "--".
		if (Double.compare((billsRes.getDiscount() + billsRes.getDiscountCust()
				+ billsRes.getPromotion()), 0) == 0) {
			holder.totalDiscount.setText("--");
		} else {
			holder.totalDiscount.setText(i == 0 ? FormatUtils.dfReport
					.format((billsRes.getDiscount()
							+ billsRes.getDiscountCust() + billsRes
							.getPromotion())) : FormatUtils.df2
					.format((billsRes.getDiscount() + billsRes
							.getDiscountCust() + billsRes.getPromotion())));
		}

		holder.totalByTip.setText(billsRes.getTip().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTip()) : FormatUtils.df2.format(billsRes
				.getTip()));

		holder.totalByOthers.setText(billsRes.getExtraCharge().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getExtraCharge()) : FormatUtils.df2
				.format(billsRes.getExtraCharge()));
		holder.totalByTaxesAndFees.setText(billsRes.getTaxAndFee().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTaxAndFee()) : FormatUtils.df2
				.format(billsRes.getTaxAndFee()));

		// The grand total is payment net of change: total payment 100.00 with change 5.00 shows
		// 95.00.
		if (Double.compare(
				(billsRes.getTotalPayment().doubleValue() - billsRes
						.getChange().doubleValue()), 0) == 0) {
			holder.grandTotal.setText("--");
		} else {
			holder.grandTotal.setText(i == 0 ? FormatUtils.dfReport
					.format((billsRes.getTotalPayment().doubleValue() - billsRes
							.getChange().doubleValue())) : FormatUtils.df2
					.format((billsRes.getTotalPayment().doubleValue() - billsRes
							.getChange().doubleValue())));
		}
		// Cash is also shown net of change: cash 50.00 with change 10.00 shows 40.00. A difference
		// of exactly 0 shows "--".
		holder.textCash
				.setText(billsRes.getCash().doubleValue()
						- billsRes.getChange().doubleValue() == 0 ? "--" : i == 0 ? FormatUtils.dfReport
						.format((billsRes.getCash().doubleValue() - billsRes
								.getChange().doubleValue())) : FormatUtils.df2
						.format((billsRes.getCash().doubleValue() - billsRes
								.getChange().doubleValue())));

		holder.textCheck.setText(billsRes.getCheckAmount().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getCheckAmount()) : FormatUtils.df2
				.format(billsRes.getCheckAmount()));
		holder.textCreditCard.setText(billsRes.getCardPayment().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getCardPayment()) : FormatUtils.df2
				.format(billsRes.getCardPayment()));
		// The debit card cell is filled from getRedeemedAmt.
		holder.textDebitCard.setText(billsRes.getRedeemedAmt().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getRedeemedAmt()) : FormatUtils.df2
				.format(billsRes.getRedeemedAmt()));
		holder.textGiftCard.setText(billsRes.getGiftCard().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getGiftCard()) : FormatUtils.df2
				.format(billsRes.getGiftCard()));

		holder.textOther.setText(billsRes.getOtherPayment() == 0 ? "--"
				: i == 0 ? FormatUtils.dfReport.format(billsRes
						.getOtherPayment()) : FormatUtils.df2
						.format(billsRes.getOtherPayment()));

		return view;
	}

	/**
	 * Caches the row's view lookups so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	static class ViewHolder {

		TextView no, billNo, totalByService, totalDiscount, totalByTip,
		totalByOthers, totalByTaxesAndFees, grandTotal, textCash,
		textCheck, textCreditCard, textDebitCard, textGiftCard,
		textOther;
		View viewSpace;

		private ViewHolder(View view) {
			no = (TextView) view.findViewById(R.id.tbRowIndex);
			billNo = (TextView) view.findViewById(R.id.billNo);
			totalByService = (TextView) view.findViewById(R.id.totalByService);
			totalDiscount = (TextView) view.findViewById(R.id.totalDiscount);
			totalByTip = (TextView) view.findViewById(R.id.totalByTip);
			totalByOthers = (TextView) view.findViewById(R.id.totalByOthers);
			totalByTaxesAndFees = (TextView) view
					.findViewById(R.id.totalByTaxesAndFees);
			grandTotal = (TextView) view.findViewById(R.id.grandTotal);

			textCash = (TextView) view.findViewById(R.id.textCash);
			textCheck = (TextView) view.findViewById(R.id.textCheck);
			textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
			textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
			textGiftCard = (TextView) view.findViewById(R.id.textGiftCard);
			textOther = (TextView) view.findViewById(R.id.textOther);
			viewSpace = view.findViewById(R.id.viewSpace);
		}
	}
}
