/*
 * Binds a list of settlement records to rows of a report table and shows, for each one, its index,
 * creation date and time, whether it was submitted automatically, and several money and count
 * totals. Most of the totals are computed here from the record's purchase, return, void,
 * cancellation, tip and cd getters rather than read directly. getView reuses recycled rows through
 * a ViewHolder kept in the view tag. The first row's amounts are prefixed with "$ ", the other
 * rows show bare numbers, and rows alternate between two background drawables by position parity.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportSettlementDetailAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference and not copied, so changes to it show up only after the
	 * caller notifies the adapter.
	 */
	private List<DataCapSettlementDTO> list;
	private LayoutInflater inflater;
	
	public ReportSettlementDetailAdapter(Context context, List<DataCapSettlementDTO> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DataCapSettlementDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the record's own id, so a row's id follows its data and not its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its holder attached only when there is no recycled view;
		// otherwise the holder from the earlier inflation is reused, so the view lookups run once
		// per row view.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_report_settlement_detail, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataCapSettlementDTO settlement = getItem(position);
		
		// The index shown is one-based and comes from the list position, not from the record.
		holder.no.setText(String.valueOf(position+1));
		holder.date.setText(settlement.getCreatedDate() != null ? DateUtil.formatDate(settlement.getCreatedDate(), "MM/dd/yyyy") : "");
		holder.time.setText(settlement.getCreatedDate() != null ? DateUtil.formatDate(settlement.getCreatedDate(), "h:mm a") : "");
		// A null auto flag leaves the mode blank instead of picking either label.
		holder.submittedMode.setText(settlement.getAuto() != null ? (settlement.getAuto().booleanValue() ? "AUTO" : "MANUAL") : "");
		
		// Position 0 takes a separate branch whose computations match the other rows but whose
		// amounts carry a "$ " prefix. Its bank card payment test is != 0 rather than > 0.001.
		if(position ==0){
			holder.totalPayment.setText((settlement.getPaymentSummary() != null && settlement.getPaymentSummary().doubleValue() > 0.001) ? ("$ "+FormatUtils.df2.format(settlement.getPaymentSummary())) : "--");
			holder.cardPayment.setText((settlement.getCardPayment() != null && settlement.getCardPayment().doubleValue() > 0.001) ? ("$ "+FormatUtils.df2.format(settlement.getCardPayment())) : "--");
			// Any amount at or below 0.001, including zero and negative values, is shown as "--"
			// rather than a number.
			holder.cd.setText(settlement.getCd() > 0.001 ? "$ "+FormatUtils.df2.format(settlement.getCd()) : "--");
			
			//Total Pos Payment & Transaction
			double totalPosPayment = 	settlement.getDatacapCreditPurchase() + 
										settlement.getDatacapDebitPurchase() - 
										settlement.getDatacapVoidPurchase() - 
										settlement.getDatacapCancellationPurchase() -
										settlement.getCd();
			// Example: credit 100 + debit 50 - void 10 - cancellation 5 - cd 3 gives 132, which is
			// formatted with df2. A result of 0 or below shows "--".
			holder.totalPosPayment.setText(totalPosPayment > 0.001 ? "$ "+FormatUtils.df2.format(totalPosPayment) : "--");
			
			// Void counts are subtracted but cancel counts are added. Example: credit 4 + debit 2
			// - void 1 + cancel 1 gives 6.
			int totalPosTrans = settlement.getCreditPurchaseCount() + settlement.getDebitPurchaseCount() - 
								settlement.getVoidPurchaseCount() + 
								settlement.getCancelPurchaseCount();
			holder.totalPosTrans.setText(totalPosTrans > 0 ? String.valueOf(totalPosTrans) : "--");
			
			double totalPosTip = 	settlement.getDatacapTipForCreditPurchase() + 
										settlement.getDatacapTipForDebitPurchase() - 
										settlement.getDatacapTipForVoidPurchase();
			holder.totalPosTip.setText(totalPosTip > 0.001 ? "$ "+FormatUtils.df2.format(totalPosTip) : "--");
			
			//Total Other Payment & Transaction
			double totalBankCardPayment = 	settlement.getDatacapCreditReturn() + 
												settlement.getDatacapDebitReturn() - 
												settlement.getDatacapVoidReturn() - 
												settlement.getDatacapCancellationReturn() -
												settlement.getCd();
			// In this row only zero is hidden, so a negative bank card total is still printed with
			// the "$ " prefix.
			holder.totalBankCardPayment.setText(totalBankCardPayment != 0 ? "$ "+FormatUtils.df2.format(totalBankCardPayment) : "--");
			
			// Example: credit returns 3 + debit returns 1 - void returns 2 gives 2. A result of 0
			// or below shows "--".
			int totalBankCardTrans = settlement.getCreditReturnCount() + settlement.getDebitReturnCount() - settlement.getVoidReturnCount();
			holder.totalBankCardTrans.setText(totalBankCardTrans > 0 ? String.valueOf(totalBankCardTrans) : "--");
			
			//Total Void Payment & Transaction
			holder.totalVoid.setText((settlement.getDatacapVoidPurchase() != null && settlement.getDatacapVoidPurchase().doubleValue() > 0.001) ? "$ "+FormatUtils.df2.format(settlement.getDatacapVoidPurchase()) : "--");
			
			//Total Refund Payment & Transaction
			holder.totalRefund.setText((settlement.getDatacapCancellationPurchase() != null && settlement.getDatacapCancellationPurchase().doubleValue() > 0.001) ? "$ "+FormatUtils.df2.format(settlement.getDatacapCancellationPurchase()) : "--");
		
		} else {
			holder.totalPayment.setText((settlement.getPaymentSummary() != null && settlement.getPaymentSummary().doubleValue() > 0.001) ? FormatUtils.df2.format(settlement.getPaymentSummary()) : "--");
			holder.cardPayment.setText((settlement.getCardPayment() != null && settlement.getCardPayment().doubleValue() > 0.001) ? FormatUtils.df2.format(settlement.getCardPayment()) : "--");
			holder.cd.setText(settlement.getCd() > 0.001 ? FormatUtils.df2.format(settlement.getCd()) : "--");
			
			//Total Pos Payment & Transaction
			double totalPosPayment = 	settlement.getDatacapCreditPurchase() + 
										settlement.getDatacapDebitPurchase() - 
										settlement.getDatacapVoidPurchase() - 
										settlement.getDatacapCancellationPurchase() -
										settlement.getCd();
			holder.totalPosPayment.setText(totalPosPayment > 0.001 ? FormatUtils.df2.format(totalPosPayment) : "--");
			
			int totalPosTrans = settlement.getCreditPurchaseCount() + settlement.getDebitPurchaseCount() - 
								settlement.getVoidPurchaseCount() + 
								settlement.getCancelPurchaseCount();
			holder.totalPosTrans.setText(totalPosTrans > 0 ? String.valueOf(totalPosTrans) : "--");
			
			double totalPosTip = 	settlement.getDatacapTipForCreditPurchase() + 
										settlement.getDatacapTipForDebitPurchase() - 
										settlement.getDatacapTipForVoidPurchase();
			holder.totalPosTip.setText(totalPosTip > 0.001 ? FormatUtils.df2.format(totalPosTip) : "--");
			
			//Total Other Payment & Transaction
			double totalBankCardPayment = 	settlement.getDatacapCreditReturn() + 
												settlement.getDatacapDebitReturn() - 
												settlement.getDatacapVoidReturn() - 
												settlement.getDatacapCancellationReturn() -
												settlement.getCd();
			// Unlike row 0, a negative or zero bank card total shows "--" here.
			holder.totalBankCardPayment.setText(totalBankCardPayment > 0.001 ? FormatUtils.df2.format(totalBankCardPayment) : "--");
			
			int totalBankCardTrans = settlement.getCreditReturnCount() + settlement.getDebitReturnCount() - settlement.getVoidReturnCount();
			holder.totalBankCardTrans.setText(totalBankCardTrans > 0 ? String.valueOf(totalBankCardTrans) : "--");
			
			//Total Void Payment & Transaction
			holder.totalVoid.setText((settlement.getDatacapVoidPurchase() != null && settlement.getDatacapVoidPurchase().doubleValue() > 0.001) ? FormatUtils.df2.format(settlement.getDatacapVoidPurchase()) : "--");
			
			//Total Refund Payment & Transaction
			holder.totalRefund.setText((settlement.getDatacapCancellationPurchase() != null && settlement.getDatacapCancellationPurchase().doubleValue() > 0.001) ? FormatUtils.df2.format(settlement.getDatacapCancellationPurchase()) : "--");
		
		}
		
		// The background is set on every bind because a recycled row keeps the drawable from its
		// previous position. Even positions use one drawable and odd positions the other.
		if(position%2==0){
			((View)holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
		}else{
			((View)holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
		}
		return convertView;
	}
   
    /**
     * Caches the row's TextViews so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder{
    	TextView no;
		TextView date;
		TextView time;
		TextView submittedMode;
		TextView totalPayment;
		TextView cardPayment;
		TextView cd;
		TextView totalPosPayment;
		TextView totalPosTrans;
		TextView totalPosTip;
		TextView totalBankCardPayment;
		TextView totalBankCardTrans;
		TextView totalVoid;
		TextView totalRefund;
		
		private ViewHolder(View view) {
			no = (TextView) view.findViewById(R.id.tbRowIndex);
			date = (TextView) view.findViewById(R.id.date);
			time = (TextView) view.findViewById(R.id.time);
			submittedMode = (TextView) view.findViewById(R.id.submittedMode);
			totalPayment = (TextView) view.findViewById(R.id.totalPayment);
			cardPayment = (TextView) view.findViewById(R.id.cardPayment);
			cd = (TextView) view.findViewById(R.id.cd);
			totalPosPayment = (TextView) view.findViewById(R.id.totalPosPayment);
			totalPosTrans = (TextView) view.findViewById(R.id.totalPosTrans);
			totalPosTip = (TextView) view.findViewById(R.id.totalPosTip);
			totalBankCardPayment = (TextView) view.findViewById(R.id.totalBankCardPayment);
			totalBankCardTrans = (TextView) view.findViewById(R.id.totalBankCardTrans);
			totalVoid = (TextView) view.findViewById(R.id.totalVoid);
			totalRefund = (TextView) view.findViewById(R.id.totalRefund);
		}
    }
}
