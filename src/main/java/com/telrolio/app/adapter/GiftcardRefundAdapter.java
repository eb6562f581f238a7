/*
 * Lists the history entries of a gift card as table rows. The entry's status decides the row type:
 * a refill row shows refill, bonus or discount, and amount paid, and a usage row shows the amount
 * used. Row views are recycled through a ViewHolder kept in each view's tag. Row 0 formats amounts
 * with dfReport and later rows use df2. Backgrounds alternate between two drawables by even or odd
 * position. Voided, cancelled and refunded entries are drawn in red in the index, date, refill and
 * last-used columns.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class GiftcardRefundAdapter extends BaseAdapter {

    private List<GiftCard> list;
    private LayoutInflater inflater;


    public GiftcardRefundAdapter(Context context, List<GiftCard> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftCard getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
        // The first time a row view is built, its child views are looked up once and kept in the
        // tag, and recycled views skip those lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_giftcard_refund_detail, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        GiftCard item = getItem(position);

        // The background goes on the parent of the index cell, which is the row container holding
        // it.
        if (position % 2 == 0) {
            ((View) viewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) viewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        viewHolder.no.setText(String.valueOf(position + 1));
        viewHolder.transDate.setText(DateUtil.formatDate(item.getCreatedDate(), "MM/dd/yyyy h:mm a"));
        
        // Partly used, used and refunded entries are usage rows: the refill, bonus and amount
        // columns show dashes and the used amount goes in last used.
        if(item.getStatus().equals(GiftCardStatus.PARTIALUSED) || item.getStatus().equals(GiftCardStatus.REFUND) ||item.getStatus().equals(GiftCardStatus.USED)) {
        	viewHolder.refill.setText("---");
        	// Bonus colour is reset here because a recycled view may still carry red from an
        	// earlier discount row.
        	viewHolder.bonus.setTextColor(Color.BLACK);
        	viewHolder.bonus.setText("---");
        	viewHolder.amount.setText("---");
        	viewHolder.lastUsed.setText(position==0?FormatUtils.dfReport.format(item.getUsedAmount()):FormatUtils.df2.format(item.getUsedAmount()));
        	double curretnBalance = Math.round(item.getRemainingAmount() * 100.0) / 100.0;
        	String curretnBalanceStr = FormatUtils.df2.format(curretnBalance);
        }else {
        	viewHolder.refill.setText((position==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getRefill()));
        	double curretnBalance = Math.round(item.getRemainingAmount() * 100.0) / 100.0;
        	String curretnBalanceStr = FormatUtils.df2.format(curretnBalance);
        	viewHolder.lastUsed.setText("---");
        	// bonus
        	if (item.getDiscount()>0.001) {
        		viewHolder.bonus.setTextColor(Color.RED);
        		viewHolder.bonus.setText((position==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getDiscount()));
        	}else {
        		viewHolder.bonus.setTextColor(Color.BLACK);
        		viewHolder.bonus.setText((position==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getBonus()));
        	}
        	// amount
        	viewHolder.amount.setText((position==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getRefill().doubleValue() - item.getDiscount().doubleValue()));
        }

        viewHolder.currentBalance.setText(position==0?FormatUtils.dfReport.format(item.getRemainingAmount()):FormatUtils.df2.format(item.getRemainingAmount()));
        // REFUND appears in both status checks, so a refund is a usage row that is also drawn in
        // red.
        if(item.getStatus().equals(GiftCardStatus.VOIDED) || item.getStatus().equals(GiftCardStatus.CANCELLED) || item.getStatus().equals(GiftCardStatus.REFUND)) {
        	viewHolder.no.setTextColor(Color.RED);
        	viewHolder.transDate.setTextColor(Color.RED);
        	viewHolder.refill.setTextColor(Color.RED);
        	viewHolder.lastUsed.setTextColor(Color.RED);
        }else {
        	viewHolder.no.setTextColor(Color.BLACK);
        	viewHolder.transDate.setTextColor(Color.BLACK);
        	viewHolder.refill.setTextColor(Color.BLACK);
        	viewHolder.lastUsed.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Caches the seven text views of a row so getView does not search the layout each time.
     */
    static class ViewHolder {
        TextView no;
        TextView transDate;
        TextView refill;
        TextView lastUsed;
        TextView bonus;
        TextView amount;
        TextView currentBalance;


        private ViewHolder(View view) {
            this.no = view.findViewById(R.id.tbRowIndex);
            this.transDate = view.findViewById(R.id.date);
            this.refill = view.findViewById(R.id.refill);
            this.lastUsed = view.findViewById(R.id.lastUsed);
            this.bonus = view.findViewById(R.id.bonus);
            this.amount = view.findViewById(R.id.amount);
            this.currentBalance = view.findViewById(R.id.currentBalance);
        }
    }
}
