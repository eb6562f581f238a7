/*
 * Binds customer survey records to rows of a report table, showing phone, first name, average
 * rating, bill number, payment, date, technician, reward points and referral option. Each row has
 * a button that asks the ReportSurvey given through setReportSurvey to load the detail for that
 * survey. A sync flag on that object is checked and then set before the call, so taps are ignored
 * while the flag is true. Rows reuse views through a ViewHolder, and alternate both their
 * background and the button's alignment by position parity.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.telrolio.app.fragment.report.ReportSurvey;
import com.telrolio.app.model.CustomerSurveyDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportSurveyAdapter extends BaseAdapter {

	private List<CustomerSurveyDTO> list;
	private LayoutInflater inflater;
	
	/**
	 * Receiver for the view-receipt taps. Until setReportSurvey is called it is null and the
	 * button does nothing.
	 */
	private ReportSurvey reportSurvey;
	
	public ReportSurveyAdapter(Context context, List<CustomerSurveyDTO> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setReportSurvey(ReportSurvey reportSurvey) {
		this.reportSurvey = reportSurvey;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomerSurveyDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_report_survey, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CustomerSurveyDTO surveys = getItem(position);
		holder.tbRowIndex.setText(String.valueOf(position+1));
		// An empty or null phone shows "N/A" instead of a formatted number.
		holder.mobile.setText(!TextUtils.isEmpty(surveys.getMobilePhone()) ? FormatUtils.formatPhoneNumber(surveys.getMobilePhone()) : "N/A");
		holder.custFirst.setText(surveys.getFirstName() !=null ? surveys.getFirstName() : "");
		holder.rating.setText(surveys.getAverageRate() != null ? FormatUtils.df1.format(surveys.getAverageRate()) : "N/A");
		holder.ticketNo.setText(surveys.getBillNo() != null ? FormatUtils.formatBillNo(surveys.getBillNo()) : "");
		// Only exactly zero is hidden as "--"; negative payments are still shown with "$ " and
		// df1.
		holder.amount.setText(surveys.getPayment() != null && surveys.getPayment().compareTo(0d) != 0 ? "$ "+FormatUtils.df1.format(surveys.getPayment()) : "--");
		// Date and time are joined with two spaces. A null created date leaves the cell empty.
		holder.serviceDate.setText(surveys.getCreatedDate() != null ? DateUtil.formatDate(surveys.getCreatedDate(), "MM/dd/yyyy") + "  "
				+ DateUtil.formatDate(surveys.getCreatedDate(), "h:mm a") : "");
		holder.serviceTech.setText(surveys.getServiceTech() == null ? "" : surveys.getServiceTech());
		holder.rewardPoint.setText(String.valueOf(surveys.getSurveyPointEarned()));
		holder.referralOption.setText(surveys.getReferralOption() == null ? "" : surveys.getReferralOption());
		
		// The listener is replaced on each bind so a recycled button loads the survey of its
		// current row, captured through the final local variable.
		holder.btnViewReceipt.setOnClickListener(v -> {
			if (reportSurvey != null && !reportSurvey.sync.get()) {
				// Setting the flag before loadDetail means a second tap during the same load finds
				// it true and is dropped.
				reportSurvey.sync.set(true);
				reportSurvey.loadDetail(surveys.getId());
			}
		});
		//Toggle positon
		if(position % 2 == 0) {
			((LinearLayout)holder.btnViewReceipt.getParent()).setGravity(Gravity.START);
			((View)holder.tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			((LinearLayout)holder.btnViewReceipt.getParent()).setGravity(Gravity.END);
			((View)holder.tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
		}
		return convertView;
	}
    
	/**
	 * Caches row views. setButtonEffect is applied once, when the holder is created for a newly
	 * inflated row.
	 */
	static class ViewHolder{
		TextView referralOption;
		TextView tbRowIndex;
		TextView mobile;
		TextView custFirst;
		TextView rating;
		TextView ticketNo;
		TextView amount;
		TextView serviceDate;
		TextView serviceTech;
		TextView rewardPoint;
		Button btnViewReceipt;
		
		private ViewHolder(View view) {
			referralOption = (TextView) view.findViewById(R.id.referralOption);
			tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
			mobile = (TextView) view.findViewById(R.id.mobile);
			custFirst = (TextView) view.findViewById(R.id.custFirst);
			rating = (TextView) view.findViewById(R.id.rating);
			ticketNo = (TextView) view.findViewById(R.id.ticketNo);
			amount = (TextView) view.findViewById(R.id.amount);
			serviceDate = (TextView) view.findViewById(R.id.serviceDate);
			serviceTech = (TextView) view.findViewById(R.id.serviceTech);
			rewardPoint = (TextView) view.findViewById(R.id.rewardPoint);
			btnViewReceipt = (Button) view.findViewById(R.id.btnViewReceipt);
			
			AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
		}
    }
}
