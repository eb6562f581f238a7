/*
 * Shows gift cards being sold on the payment screen, one row per card in the given list. Each row
 * shows the card's identifiers and amounts, labels the third amount as bonus or discount by the
 * card's bonus flag, and computes a balance from refill, remaining amount and bonus. Edit and
 * Delete pass the row's card to the FragmentPaymentGCSales set through setFragmentPaymentGCSales,
 * which must be set before either button is tapped.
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
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentPaymentGCSales;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class GiftCardQuickAdapter extends BaseAdapter {
	/**
	 * Static and shared by all instances; each constructor replaces it with an inflater for its
	 * own context.
	 */
	private static LayoutInflater inflater = null;
	private List<GiftCard> items;
	private FragmentPaymentGCSales fragmentPaymentGCSales;

	public GiftCardQuickAdapter(Context context, List<GiftCard> items) {
		// The list is kept by reference, so edits to it appear on the next refresh.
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
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final View view = inflater.inflate(R.layout.adapter_giftcard_quick_sales, null);
		final GiftCard item = getItem(position);
		((TextView) view.findViewById(R.id.tvMSR)).setText(item.getMsrId() != null ? item.getMsrId() : "");
		((TextView) view.findViewById(R.id.tvPhone)).setText(item.getRecipientPhone() != null ? FormatUtils.formatPhoneNumber(item.getRecipientPhone()) : "");
		((TextView) view.findViewById(R.id.tvRemain)).setText(FormatUtils.df2max.format(item.getRemainingAmount() != null ? item.getRemainingAmount() : 0));
		((TextView) view.findViewById(R.id.tvRefill)).setText(FormatUtils.df2max.format(item.getRefill() != null ? item.getRefill() : 0));

		// tbBonus shows the amount while bonus shows its label.
		TextView tvBonus = (TextView) view.findViewById(R.id.tbBonus);
		TextView bonusTxt = (TextView) view.findViewById(R.id.bonus);
		// In bonus mode the bonus is shown, otherwise the discount, with a null amount shown as 0.
		if(item.isSelectedBonus()) {
			bonusTxt.setText("Bonus:");
			tvBonus.setText(FormatUtils.df2max.format(item.getBonus() != null ? item.getBonus() : 0));
		} else {
			bonusTxt.setText("Discount:");
			tvBonus.setText(FormatUtils.df2max.format(item.getDiscount() != null ? item.getDiscount() : 0));
		}

		// In bonus mode the payment due is the refill. In discount mode it is the refill minus the
		// discount, a null discount counting as 0. Example: 100 and 10 give 90.
		TextView tvPmtDue = (TextView) view.findViewById(R.id.tbPmtDue);
		if(item.isSelectedBonus()) {
			tvPmtDue.setText(FormatUtils.df2max.format(item.getRefill() != null ? item.getRefill() : 0));
		} else {
			tvPmtDue.setText(FormatUtils.df2max.format(item.getRefill() != null ? item.getRefill() - (item.getDiscount() != null ? item.getDiscount() : 0) : 0));
		}
		// Balance adds refill, remaining amount and bonus, skipping nulls; the bonus is counted
		// even when the discount is shown: 50, 0 and 5 give 55.
		Double subTotal = 0d;
		if(item.getRefill() != null) subTotal += item.getRefill();
		if(item .getRemainingAmount() != null) subTotal += item.getRemainingAmount();

		if(item.getBonus() != null) subTotal += item.getBonus();
		((TextView) view.findViewById(R.id.tvBalance)).setText(FormatUtils.df2max.format(subTotal));

		((TextView) view.findViewById(R.id.tvGCCode)).setText(item.getCode() != null ? item.getCode() : "");

		((TextView) view.findViewById(R.id.expirationDate)).setText(item.getExpirationDate() != null ? DateUtil.formatDate(item.getExpirationDate(),"MM/dd/yyyy") : "");
		Button btnEdit = (Button) view.findViewById(R.id.btnEdit);
		AbstractDialogFragment.setButtonEffect(btnEdit, R.color.color_teal);
		// Both buttons hand this row's card to the payment fragment, which has to be set first.
		btnEdit.setOnClickListener(v -> fragmentPaymentGCSales.editGiftCardInfo(item));

		Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
		AbstractDialogFragment.setButtonEffect(btnDelete, R.color.color_red);
		btnDelete.setOnClickListener(v -> fragmentPaymentGCSales.removedGiftCard(item));
		return view;
	}

	public void setFragmentPaymentGCSales(FragmentPaymentGCSales fragmentPaymentGCSales) {
		this.fragmentPaymentGCSales = fragmentPaymentGCSales;
	}
}
