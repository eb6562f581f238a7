/*
 * Feeds a list view with one table row per PromotionDetail, showing its index, bathID, issue and
 * expiry dates, customer fields, code, details, discount, usage split, status and remarks. As in
 * the other report adapters, rows are inflated once with a ViewHolder kept in the view tag and
 * refilled on every bind. Position 0 is formatted by FormatUtils.dfReport and later rows by
 * FormatUtils.df2. The discount cell shows either a percentage or a fixed amount, and the three
 * usage cells show "--" unless usage is positive.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.PromotionDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportPromotionDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<PromotionDetail> list;
	/**
	 * Adapter-wide flag read on each bind; when true, rows bound afterwards hide their viewSpace.
	 */
	private boolean isCompare = false;

	public void setCompare(boolean isCompare) {
		this.isCompare = isCompare;
	}

	public ReportPromotionDetailAdapter(Context context,
			List<PromotionDetail> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PromotionDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's index narrowed with intValue(), so each item needs a non-null
		// index.
		return getItem(position).getIndex().intValue();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_report_promotion_detail,
					viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		PromotionDetail promo = getItem(i);
		if (isCompare) {
			holder.viewSpace.setVisibility(View.GONE);
		}
		// The background is set on every bind since recycled rows keep the previous one: even
		// positions get service_table_row_event and odd positions get service_table_row_odd.
		if (i % 2 == 0)
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_event);
		else
			((View) holder.no.getParent())
					.setBackgroundResource(R.drawable.service_table_row_odd);

		// The number cell shows the item's stored index, not its list position.
		holder.no.setText(promo.getIndex().toString());
		holder.bathID.setText(promo.getBathID());
		holder.dateIssue.setText(DateUtil.formatDate(promo.getDateIssue(),
				"MM/dd/yyyy"));
		holder.custFirst.setText(promo.getFirstCust());
		holder.custMobile
				.setText(FormatUtils.formatPhoneNumber(promo.getMobileCust()));
		holder.expDate.setText(DateUtil.formatDate(promo.getExpDate(),
				"MM/dd/yyyy"));
		holder.promoCode.setText(FormatUtils.formatCode(promo.getCode()));
		holder.promoDetails.setText(promo.getPromoDetails());
		// A percent below 0.0001 counts as none, so the cell shows the fixed promo amount instead,
		// or "--" when that amount is below 0.001. The fixed amount always uses dfReport, whatever
		// the row.
		if (promo.getDiscountPercent() < 0.0001) {
			holder.discountPercent
					.setText(promo.getPromoAmount() < 0.001 ? "--"
							: FormatUtils.dfReport
									.format(promo.getPromoAmount()));
		} else {
			// The percent is scaled by 100 for the percent format: a stored 15 becomes 0.15 before
			// formatting.
			holder.discountPercent.setText(FormatUtils.percent.format(promo
					.getDiscountPercent() / 100.0));
		}
		holder.classCust.setText(promo.getClassCust());
		// The owner share, technician share and usage amount are shown only for positive usage;
		// zero or negative usage shows "--" in all three.
		if (promo.getUsageAmt() > 0) {
			holder.bearerOwner
					.setText(i == 0 ? FormatUtils.dfReport.format(promo
							.getBearerOwner()) : FormatUtils.df2.format(promo
							.getBearerOwner()));
			holder.bearerTech
					.setText(i == 0 ? FormatUtils.dfReport.format(promo
							.getBearerTech()) : FormatUtils.df2.format(promo
							.getBearerTech()));
			holder.usageAmt
					.setText(i == 0 ? FormatUtils.dfReport.format(promo
							.getUsageAmt()) : FormatUtils.df2.format(promo
							.getUsageAmt()));
		} else {
			holder.bearerOwner.setText("--");
			holder.bearerTech.setText("--");
			holder.usageAmt.setText("--");
		}
		// Status and remarks are shown as given, with no "--" substitution.
		holder.status.setText(promo.getStatus());
		holder.remarks.setText(promo.getRemarks());
		return view;
	}

	/**
	 * Caches the row's lookups so findViewById runs once per inflated row.
	 */
	static class ViewHolder {

		TextView no, bathID, dateIssue, custFirst, custMobile, expDate,
				promoCode, promoDetails, discountPercent, usageAmt, classCust,
				bearerOwner, bearerTech, status, remarks;

		View viewSpace;

		private ViewHolder(View view) {
			no = (TextView) view.findViewById(R.id.tbRowIndex);
			bathID = (TextView) view.findViewById(R.id.bathID);
			dateIssue = (TextView) view.findViewById(R.id.dateIssue);
			custFirst = (TextView) view.findViewById(R.id.custFirst);
			custMobile = (TextView) view.findViewById(R.id.custMobile);
			expDate = (TextView) view.findViewById(R.id.expDate);
			promoCode = (TextView) view.findViewById(R.id.promoCode);
			promoDetails = (TextView) view.findViewById(R.id.promoDetails);
			discountPercent = (TextView) view
					.findViewById(R.id.discountPercent);
			usageAmt = (TextView) view.findViewById(R.id.usageAmt);
			classCust = (TextView) view.findViewById(R.id.classCust);
			bearerOwner = (TextView) view.findViewById(R.id.bearerOwner);
			bearerTech = (TextView) view.findViewById(R.id.bearerTech);
			status = (TextView) view.findViewById(R.id.status);
			remarks = (TextView) view.findViewById(R.id.remarks);
			viewSpace = view.findViewById(R.id.viewSpace);
		}
	}
}
