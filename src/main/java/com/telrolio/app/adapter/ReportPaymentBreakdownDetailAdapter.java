/*
 * Feeds a list view with one table row per PaymentBreakdownDetail, showing its index, date,
 * transaction count, totals by category, amounts per payment method, five numbered other-payment
 * cells and remarks. Rows are inflated once with their TextViews cached in a ViewHolder held in
 * the view tag, and each bind refills every cell from the item at that position. Zero amounts
 * render as "--". Position 0 formats with FormatUtils.dfReport and later rows with
 * FormatUtils.df2, while the transaction count always uses FormatUtils.df0. When the holder is
 * built, the general setting read from LocalDatabase decides whether the parent of the first
 * numbered other-payment cell is collapsed.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.PaymentBreakdownDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ReportPaymentBreakdownDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<PaymentBreakdownDetail> list;
	/**
	 * Adapter-wide flag read on each bind; when true every row bound afterwards hides its
	 * viewSpace, and nothing here shows it again.
	 */
	private boolean isCompare = false;

	/**
	 * Unlike the offline detail adapter this setter returns nothing, and it only affects rows
	 * bound after the call.
	 */
	public void setCompare(boolean isCompare) {
		this.isCompare = isCompare;
	}

	public ReportPaymentBreakdownDetailAdapter(Context context,
			List<PaymentBreakdownDetail> list) {
		// The list is kept by reference, so getCount and getItem always read its current contents.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PaymentBreakdownDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's own index narrowed with intValue(), which unboxes getIndex, so
		// every item needs a non-null index.
		return getItem(position).getIndex().intValue();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Inflates and tags a new holder when no recycled row is given; otherwise it reuses the
		// holder from the recycled row's tag.
		if (view == null) {
			view = inflater.inflate(
					R.layout.adapter_report_payment_breakdown_detail,
					viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PaymentBreakdownDetail billsRes = getItem(i);

		if (isCompare) {
			holder.viewSpace.setVisibility(View.GONE);
		}

		// The background is reset on every bind because recycled rows keep their old one: even
		// positions get service_table_row_event and odd positions get service_table_row_odd.
		if (i % 2 == 0)
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_event);
		else
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_odd);

		// Unlike the offline adapter's 1-based position, this shows the item's stored index, so
		// the numbering follows the data rather than the row order.
		holder.no.setText(billsRes.getIndex().toString());
		// The date is rendered with the month/day/year pattern through DateUtil.
		holder.date.setText(DateUtil.formatDate(billsRes.getTrandate(),
				"MM/dd/yyyy"));
		// The transaction count uses df0 on every row, and a zero count shows as a number rather
		// than "--".
		holder.totalTrans.setText(FormatUtils.df0.format(billsRes
				.getTotalTrans()));
		// Same rule as every amount cell below: exactly zero shows "--", otherwise position 0 uses
		// dfReport and any other position df2.
		holder.totalByService.setText(billsRes.getTotalServices().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalServices()) : FormatUtils.df2
				.format(billsRes.getTotalServices()));
		// The discount cell combines the discount and promotion totals: 4.00 + 1.50 shows 5.50.
		// Only a sum of exactly 0 shows "--".
		if (Double.compare((billsRes.getTotalDiscount()
				+ billsRes.getTotalPromotion()), 0) == 0) {
			holder.totalDiscount.setText("--");
		} else {
			holder.totalDiscount.setText(i == 0 ? FormatUtils.dfReport
					.format((billsRes.getTotalDiscount()
							+ billsRes.getTotalPromotion())) : FormatUtils.df2
					.format((billsRes.getTotalDiscount()
							+ billsRes.getTotalPromotion())));
		}

		holder.totalByTip.setText(billsRes.getTotalTips().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalTips()) : FormatUtils.df2
				.format(billsRes.getTotalTips()));
		holder.totalGiftCard.setText(billsRes.getTotalGifts().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalGifts()) : FormatUtils.df2
				.format(billsRes.getTotalGifts()));
		holder.totalByOthers.setText(billsRes.getTotalOthers().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalOthers()) : FormatUtils.df2
				.format(billsRes.getTotalOthers()));
		holder.totalTaxesAndFees.setText(billsRes.getTotalTaxAndFee()
				.compareTo(Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalTaxAndFee())
				: FormatUtils.df2.format(billsRes.getTotalTaxAndFee()));
		holder.totalRefund.setText(billsRes.getTotalRefund().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getTotalRefund()) : FormatUtils.df2
				.format(billsRes.getTotalRefund()));
		// The grand total is shown as stored on the item, not recomputed from the cells above.
		holder.grandTotal.setText(billsRes.getGrandTotal().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getGrandTotal()) : FormatUtils.df2
				.format(billsRes.getGrandTotal()));
		holder.textCashRebate
		.setText(billsRes.getCashRebate().compareTo(Double.valueOf(0)) == 0 ? "--"
				: i == 0 ? FormatUtils.dfReport.format(billsRes
						.getCashRebate()) : FormatUtils.df2.format(billsRes
								.getCashRebate()));
		holder.textCash.setText(billsRes.getCash()
				.compareTo(Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getCash()) : FormatUtils.df2.format(billsRes
						.getCash()));
		holder.textCheck.setText(billsRes.getCheck()
				.compareTo(Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getCheck()) : FormatUtils.df2.format(billsRes
						.getCheck()));
		holder.textCreditCard
		.setText(billsRes.getCardPayment().compareTo(Double.valueOf(0)) == 0 ? "--"
				: i == 0 ? FormatUtils.dfReport.format(billsRes
						.getCardPayment()) : FormatUtils.df2.format(billsRes
								.getCardPayment()));
		// The debit card cell is filled from getRedeemedAmt.
		holder.textDebitCard.setText(billsRes.getRedeemedAmt().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getRedeemedAmt()) : FormatUtils.df2
				.format(billsRes.getRedeemedAmt()));
		holder.textGiftCard.setText(billsRes.getGiftcard().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getGiftcard()) : FormatUtils.df2
				.format(billsRes.getGiftcard()));
		// textOther shows getOtherPayments, separate from the numbered getOtherPayment1 to
		// getOtherPayment5 cells below. Those cells are filled on every bind even when their
		// container is collapsed.
		holder.textOther
		.setText(billsRes.getOtherPayments().compareTo(Double.valueOf(0)) == 0 ? "--"
				: i == 0 ? FormatUtils.dfReport.format(billsRes
						.getOtherPayments()) : FormatUtils.df2
						.format(billsRes.getOtherPayments()));
		holder.textOtherPayment1.setText(billsRes.getOtherPayment1().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getOtherPayment1()) : FormatUtils.df2
				.format(billsRes.getOtherPayment1()));
		holder.textOtherPayment2.setText(billsRes.getOtherPayment2().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getOtherPayment2()) : FormatUtils.df2
				.format(billsRes.getOtherPayment2()));
		holder.textOtherPayment3.setText(billsRes.getOtherPayment3().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getOtherPayment3()) : FormatUtils.df2
				.format(billsRes.getOtherPayment3()));
		holder.textOtherPayment4.setText(billsRes.getOtherPayment4().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getOtherPayment4()) : FormatUtils.df2
				.format(billsRes.getOtherPayment4()));
		holder.textOtherPayment5.setText(billsRes.getOtherPayment5().compareTo(
				Double.valueOf(0)) == 0 ? "--" : i == 0 ? FormatUtils.dfReport
				.format(billsRes.getOtherPayment5()) : FormatUtils.df2
				.format(billsRes.getOtherPayment5()));
		// Remarks are set as given, with no "--" substitution.
		holder.remarks.setText(billsRes.getRemarks());
		return view;
	}

	/**
	 * Holds the row's view lookups, built once per inflated row and then reused through the view
	 * tag.
	 */
	static class ViewHolder {

		TextView date, no, totalTrans, totalRefund, totalByService,
		totalDiscount, totalByTip, totalGiftCard, totalByOthers,
		totalTaxesAndFees, grandTotal, textCashRebate, textCash,
		textCheck, textCreditCard, textDebitCard, textGiftCard,
		textOtherPayment5, remarks, textOtherPayment1,
		textOtherPayment2, textOtherPayment3, textOtherPayment4,
		textOther;

		View viewSpace;

		private ViewHolder(View view) {
			no = (TextView) view.findViewById(R.id.tbRowIndex);
			totalRefund = (TextView) view.findViewById(R.id.totalRefund);
			totalByService = (TextView) view.findViewById(R.id.totalByService);
			totalDiscount = (TextView) view.findViewById(R.id.totalDiscount);
			totalByTip = (TextView) view.findViewById(R.id.totalByTip);
			totalByOthers = (TextView) view.findViewById(R.id.totalByOthers);
			grandTotal = (TextView) view.findViewById(R.id.grandTotal);

			textCashRebate = (TextView) view.findViewById(R.id.textCashRebate);
			textCash = (TextView) view.findViewById(R.id.textCash);
			textCheck = (TextView) view.findViewById(R.id.textCheck);
			textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
			textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
			textGiftCard = (TextView) view.findViewById(R.id.textGiftCard);
			textOther = (TextView) view.findViewById(R.id.textOther);
			// The settings check after these lookups collapses textOtherPayment1's parent. It runs
			// only when a holder is built, once per inflated row, so a changed setting reaches
			// only rows inflated afterwards. A null setting or null flag leaves the cells visible.
			textOtherPayment1 = (TextView) view
					.findViewById(R.id.textOtherPayment1);
			textOtherPayment2 = (TextView) view
					.findViewById(R.id.textOtherPayment2);
			textOtherPayment3 = (TextView) view
					.findViewById(R.id.textOtherPayment3);
			textOtherPayment4 = (TextView) view
					.findViewById(R.id.textOtherPayment4);
			textOtherPayment5 = (TextView) view
					.findViewById(R.id.textOtherPayment5);

			// Hide the extra other-payment columns when multiple other payments are disabled
			if (LocalDatabase.getInstance().getGeneralSettingModel()
					.getGeneralSetting() != null
					&& LocalDatabase.getInstance().getGeneralSettingModel()
					.getGeneralSetting().getMultiOtherPayments() != null
					&& !LocalDatabase.getInstance().getGeneralSettingModel()
					.getGeneralSetting().getMultiOtherPayments()) {
				((View) textOtherPayment1.getParent())
				.setVisibility(View.GONE);
			}

			viewSpace = view.findViewById(R.id.viewSpace);
			date = (TextView) view.findViewById(R.id.date);
			totalTrans = (TextView) view.findViewById(R.id.totalTrans);
			totalGiftCard = (TextView) view.findViewById(R.id.totalGiftCard);
			totalTaxesAndFees = (TextView) view
					.findViewById(R.id.totalTaxesAndFees);
			remarks = (TextView) view.findViewById(R.id.remarks);
		}
	}
}
