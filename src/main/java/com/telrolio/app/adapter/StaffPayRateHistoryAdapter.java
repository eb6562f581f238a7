/*
 * Shows staff pay-rate history entries as rows with the created date and time, the pay cycle, the
 * rate, the effective date, the status, the contracted hours and the days per cycle, on
 * alternating backgrounds. Each row's Edit button forwards its entry to the attached StaffPayRates
 * screen. The button is shown only for PENDING entries when that screen is attached.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StaffPayRateStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.StaffPayRates;
import com.telrolio.app.model.StaffPayRatesHistory;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class StaffPayRateHistoryAdapter extends BaseAdapter{

	private List<StaffPayRatesHistory> list;
	private LayoutInflater inflater;
	private StaffPayRates staffPayRates;
	
	public StaffPayRateHistoryAdapter(Context cotext,List<StaffPayRatesHistory> lst){
		this.list = lst;
		this.inflater = LayoutInflater.from(cotext);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public StaffPayRatesHistory getItem(int index) {
		return this.list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return this.getItem(index).getId();
	}

	@Override
	public View getView(int index, View view, ViewGroup vg) {
		view = this.inflater.inflate(R.layout.adapter_staff_pay_rate_detail, null);
		final StaffPayRatesHistory payRate = this.getItem(index);
		
		((TextView)view.findViewById(R.id.tbRowIndex)).setText(String.valueOf(index + 1) + ".");  
		
		TextView txtCreateDate = ((TextView)view.findViewById(R.id.createDate));
		TextView txtCreateTime = ((TextView)view.findViewById(R.id.createTime));
		
		// A missing created date clears both fields instead of leaving the layout's default text.
		if(payRate.getCreatedDate() != null) {
			txtCreateDate.setText(DateUtil.formatDate(payRate.getCreatedDate(), "MM/dd/yyyy"));
			txtCreateTime.setText(DateUtil.formatDate(payRate.getCreatedDate(), "HH:mm"));
		}else{
			txtCreateDate.setText("");
			txtCreateTime.setText("");
		}
		
		TextView txtCycleName = ((TextView)view.findViewById(R.id.cycleName));
		// Flags are checked in priority order hourly, daily, weekly, so an entry with none set is
		// shown as MONTHLY.
		if(payRate.getHourly()) txtCycleName.setText("HOURLY");
		else if(payRate.getDaily()) txtCycleName.setText("DAILY");
		else if(payRate.getWeekly()) txtCycleName.setText("WEEKLY");
		else txtCycleName.setText("MONTHLY");
		
		TextView txtPayRates = ((TextView)view.findViewById(R.id.payRate));
		// Only the first row carries the "$ " prefix. A null rate shows "$ 0.00" there and "0.00"
		// on later rows.
		if(index == 0){
			txtPayRates.setText(payRate.getPayRates() != null ? "$ " + FormatUtils.df2.format(payRate.getPayRates()) : "$ 0.00");  
		}else{
			txtPayRates.setText(payRate.getPayRates() != null ? FormatUtils.df2.format(payRate.getPayRates()) : "0.00");

		}
		
		
		((TextView)view.findViewById(R.id.effectiveDate)).setText(DateUtil.formatDate(payRate.getStartedDate(), "MM/dd/yyyy"));  
		
		TextView txtStatus = ((TextView)view.findViewById(R.id.status));
		if (payRate.getStatus() != null) {
			// INACTIVATED is matched case-insensitively and shown as "IN-ACTIVATED"; any other
			// status is shown as stored.
			if(payRate.getStatus().equalsIgnoreCase(StaffPayRateStatus.INACTIVATED.name())){
				txtStatus.setText("IN-ACTIVATED");  
			}else{
				txtStatus.setText(payRate.getStatus());  
			}
		}else{
			txtStatus.setText("");
		}
		

		((TextView)view.findViewById(R.id.contractedHour)).setText(payRate.getContractedHours() != null ? String.valueOf(payRate.getContractedHours().intValue()) : "0");
		((TextView)view.findViewById(R.id.noOfDayCycle)).setText(payRate.getDaysPerCycle() != null ? String.valueOf(payRate.getDaysPerCycle().intValue()) : "0"); 
		
		Button btnEdit = ((Button) view.findViewById(R.id.btnEdit));
		AbstractFragment.setButtonEffect(btnEdit, R.color.color_sky_bold);
		// The screen is checked at click time, so a listener set before setStaffPayRates does
		// nothing until a screen is attached.
		btnEdit.setOnClickListener(v -> {
			if (staffPayRates != null) {
				staffPayRates.editPayRateHistory(payRate);
			}
		});
		// Without a screen attached, the button keeps the layout's default visibility. INVISIBLE
		// keeps the column width so rows stay aligned.
		if (staffPayRates != null){
			// Only pending entries can be edited
			if (payRate.getStatus() != null && payRate.getStatus().equalsIgnoreCase(StaffPayRateStatus.PENDING.name())) {
				btnEdit.setVisibility(View.VISIBLE);
			} else {
				btnEdit.setVisibility(View.INVISIBLE);
			}
		}
		
		 // Even indexes use the event drawable and odd indexes use the odd drawable, which gives
		 // striped rows.
		 if(index % 2 == 0){
			 view.setBackgroundResource(R.drawable.service_table_row_event);  
	     }else{
	    	 view.setBackgroundResource(R.drawable.service_table_row_odd); 
	    	 
	     }
		return view;
	}

	/**
	 * Must be set before the list is drawn, because getView reads it to decide whether the Edit
	 * button is shown.
	 */
	public void setStaffPayRates(StaffPayRates staffPayRates) {
		this.staffPayRates = staffPayRates;
	}

}
