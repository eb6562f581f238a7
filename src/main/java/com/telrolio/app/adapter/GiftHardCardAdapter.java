/*
 * Builds an editable list of gift cards. Each row has a 1-based index, the card amounts, a
 * combined balance, the code, the expiration date, a remark, and edit and delete buttons. The
 * buttons hand the row's card back to the fragment set through setFragmentGiftHardCard, so that
 * fragment must be set before any button is pressed. Rows read straight from the list given to the
 * constructor.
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGiftHardCard;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class GiftHardCardAdapter extends BaseAdapter{

	private FragmentGiftHardCard fragmentGiftHardCard;
	private List<GiftCard> items;
	/**
	 * Static, so it is shared by all instances, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;

	public GiftHardCardAdapter(Context context, List<GiftCard> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds the fragment that the row buttons call; only the click listeners read it.
	 */
	public void setFragmentGiftHardCard(final FragmentGiftHardCard fragmentGiftHardCard){
		this.fragmentGiftHardCard = fragmentGiftHardCard;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores any recycled view, so the listeners below
		// always belong to this row's card.
		convertView = inflater.inflate(R.layout.layout_list_gifthardcard_adapter, null);
		final GiftCard item = getItem(position);
		
		((TextView)convertView.findViewById(R.id.tbRowIndex)).setText(String.valueOf((position+1)));
		((TextView)convertView.findViewById(R.id.tvMSR)).setText(item.getMsrId()!=null?item.getMsrId():"");
		((TextView)convertView.findViewById(R.id.tvRemain)).setText(item.getRemainingAmount()!=null?FormatUtils.df2max.format(item.getRemainingAmount()):"0.0");
		((TextView)convertView.findViewById(R.id.tvRefill)).setText(item.getRefill()!=null?FormatUtils.df2max.format(item.getRefill()):"");
		((TextView)convertView.findViewById(R.id.tvBonus)).setText(item.getBonus()!=null?FormatUtils.df2max.format(item.getBonus()):"");
		((TextView)convertView.findViewById(R.id.tvDiscount)).setText(item.getDiscount()!=null?FormatUtils.df2max.format(item.getDiscount()):"");
		
		
		
		// The balance is refill plus remaining plus bonus, with each null counted as nothing and
		// discount left out. For example, refill 50, remaining 5 and bonus 0 give 55.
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
		
		((TextView)convertView.findViewById(R.id.tvBalance)).setText(FormatUtils.df2max.format(total));
		((TextView)convertView.findViewById(R.id.tvGCCode)).setText(item.getCode()!=null?item.getCode():"");
		((TextView)convertView.findViewById(R.id.expirationDate)).setText(item.getExpirationDate() != null?DateUtil.formatDate(item.getExpirationDate(), "MM/dd/yyyy") : "");
		((TextView)convertView.findViewById(R.id.tvRemarks)).setText(item.getRemark()!=null?item.getRemark():"");
		
		final Button btnEdit = (Button)convertView.findViewById(R.id.btnEdit);
		AbstractFragment.setButtonEffect(btnEdit, R.color.color_dark);
		// The lambda captures this row's card, so the fragment acts on the card that was shown,
		// not on whatever sits at this position later.
		btnEdit.setOnClickListener(v -> fragmentGiftHardCard.editGiftCardInfo(item));
		
		final Button btnDelete = (Button)convertView.findViewById(R.id.btnDelete);
		AbstractFragment.setButtonEffect(btnDelete, R.color.color_red);
		btnDelete.setOnClickListener(v -> fragmentGiftHardCard.removedGiftCard(item));
		
		return convertView;
	}
}
