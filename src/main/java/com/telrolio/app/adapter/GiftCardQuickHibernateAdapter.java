/*
 * Fills one read-only row per gift card with the card id, recipient phone, remaining and refill
 * amounts, a bonus-or-discount figure, the payment due, a combined balance, the code and the
 * expiration date. The list given to the constructor is read directly by count and position, so
 * changes to it show on the next redraw. Null amounts are shown as 0 and null texts as empty, so
 * the row is still filled.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class GiftCardQuickHibernateAdapter extends BaseAdapter{

	private List<GiftCard> items;
	/**
	 * Static, so every instance shares it, and each constructor replaces it with an inflater for
	 * its own context.
	 */
	private static LayoutInflater inflater = null;
	public GiftCardQuickHibernateAdapter(Context context, List<GiftCard> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GiftCard getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is overwritten, so a recycled view is
		// never reused.
		convertView = inflater.inflate(R.layout.hibernation_adapter_giftcard_quick_sale, null);
		GiftCard item = getItem(position);
		
		((TextView)convertView.findViewById(R.id.tvMSR)).setText(item.getMsrId()!=null?item.getMsrId():"");
		((TextView)convertView.findViewById(R.id.tvPhone)).setText(item.getRecipientPhone()!=null?item.getRecipientPhone():"");
		((TextView)convertView.findViewById(R.id.tvRemain)).setText(FormatUtils.df2.format(item.getRemainingAmount()!=null?item.getRemainingAmount():0));
		((TextView)convertView.findViewById(R.id.tvRefill)).setText(FormatUtils.df2.format(item.getRefill()!=null?item.getRefill():0));
		
		TextView bonus = (TextView)convertView.findViewById(R.id.bonus);
		TextView tbBonus = (TextView)convertView.findViewById(R.id.tbBonus);
		
		// The card's bonus flag picks which of the two amounts fills this slot, and the label
		// changes to match.
		if(item.isSelectedBonus()){
			bonus.setText("Bonus:");
			tbBonus.setText(FormatUtils.df2max.format(item.getBonus()!=null?item.getBonus():0));
		}else{
			bonus.setText("Discount:");
			tbBonus.setText(FormatUtils.df2max.format(item.getDiscount()!=null?item.getDiscount() : 0));
		}
		
		TextView tbPmtDue = (TextView)convertView.findViewById(R.id.tbPmtDue);
		// In bonus mode the whole refill is due, with nothing taken off.
		if(item.isSelectedBonus()){
			tbPmtDue.setText(FormatUtils.df2max.format(item.getRefill()!=null?item.getRefill() : 0));
		}else{
			// A missing refill gives a due amount of 0, and a missing discount counts as 0. For
			// example, a refill of 100 with a discount of 10 is due 90.
			tbPmtDue.setText(FormatUtils.df2max.format(item.getRefill()!=null?item.getRefill()-(item.getDiscount()!=null?item.getDiscount() : 0) : 0));
		}
		
		// The balance adds refill, remaining and bonus, skipping nulls, and leaves discount out.
		// For example, refill 100, remaining 20 and bonus 10 give 130.
		Double total = 0D;
		if (item.getRefill() != null) {
			total = total + item.getRefill();
		}
		if (item.getRemainingAmount() != null) {
			total = total + item.getRemainingAmount();
		}
		if (item.getBonus() != null) {
			total = total + item.getBonus();
		}
		
		((TextView)convertView.findViewById(R.id.tvBalance)).setText(FormatUtils.df2.format(total));
		((TextView)convertView.findViewById(R.id.tvGCCode)).setText(item.getCode()!=null?item.getCode():"");
		((TextView)convertView.findViewById(R.id.expirationDate)).setText(item.getExpirationDate() != null?DateUtil.formatDate(item.getExpirationDate(), "MM/dd/yyyy") : "");
		return convertView;
	}

}
