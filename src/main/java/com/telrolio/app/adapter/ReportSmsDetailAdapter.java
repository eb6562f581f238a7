/*
 * Binds SMS history records to rows of a report table, showing recipient, first name, send time,
 * purpose, description, message text, quantity, status and remark. getView reuses recycled rows
 * through a ViewHolder and alternates row backgrounds by position. setCompare returns the adapter
 * so it can be chained after construction and, when true, hides a spacer view in each row.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.SMSHistoryDTO;
import com.telrolio.app.util.DateUtil;

import java.util.List;

public class ReportSmsDetailAdapter extends BaseAdapter {

	private List<SMSHistoryDTO> list;
	private LayoutInflater inflater;
	/**
	 * When true, each bound row hides its spacer. When false, the spacer keeps whatever visibility
	 * the layout or an earlier bind gave it.
	 */
	private boolean isCompare = false;

	public ReportSmsDetailAdapter setCompare(boolean isCompare) {
		this.isCompare = isCompare;
		return this;
	}

	public ReportSmsDetailAdapter(Context context, List<SMSHistoryDTO> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SMSHistoryDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids and the displayed number both come from the record's index, not the list
		// position.
		return getItem(position).getIndex();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_report_sms_detail, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SMSHistoryDTO sms = getItem(position);
		// This only ever sets GONE; nothing here makes the spacer visible again.
		if (isCompare) {
			holder.viewSpace.setVisibility(View.GONE);
		}
		if(position % 2 == 0) {
			((View)holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			((View)holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
		}
		
		holder.no.setText(String.valueOf(sms.getIndex()));
		holder.smsTo.setText(AbstractFragment.formatMobilePhone(sms.getRecipientPhone()));
		holder.custFirst.setText(sms.getFirstName());
		holder.smsDate.setText(DateUtil.formatDate(sms.getCreatedDate(), "MM/dd/yyyy h:mm a"));
		holder.smsPurpose.setText(sms.getPurpose());
		holder.smsDescription.setText(sms.getDescription());
		// Line breaks become "--" so the message reads as one line. "\r\n" is replaced first so a
		// CRLF pair yields a single "--" instead of a stray "\r" followed by "--".
		holder.smsMessage.setText(sms.getMessage().replaceAll("\r\n", "--").replaceAll("\n", "--"));
		// A missing quantity is shown as 1.
		holder.quantity.setText(sms.getQuantity() == null ? "1" : sms.getQuantity().toString());
		// Status is shown by its enum constant name; null gives an empty cell.
		holder.status.setText(sms.getStatus() != null ? sms.getStatus().name() : "");
		holder.remarks.setText(sms.getRemark());
		return convertView;
	}
    
	static class ViewHolder{
    	View viewSpace;
    	TextView no;
		TextView smsTo;
		TextView custFirst;
		TextView smsDate;
		TextView smsPurpose;
		TextView smsDescription;
		TextView smsMessage;
		TextView quantity;
		TextView status;
		TextView remarks;
		
		private ViewHolder(View view) {
			viewSpace = view.findViewById(R.id.viewSpace);
			no = (TextView) view.findViewById(R.id.tbRowIndex);
			smsTo = (TextView) view.findViewById(R.id.smsTo);
			custFirst = (TextView) view.findViewById(R.id.custFirst);
			smsDate = (TextView) view.findViewById(R.id.smsDate);
			smsPurpose = (TextView) view.findViewById(R.id.smsPurpose);
			smsDescription = (TextView) view.findViewById(R.id.smsDescription);
			smsMessage = (TextView) view.findViewById(R.id.smsMessage);
			quantity = (TextView) view.findViewById(R.id.quantity);
			status = (TextView) view.findViewById(R.id.status);
			remarks = (TextView) view.findViewById(R.id.remarks);
		}
    }
}
