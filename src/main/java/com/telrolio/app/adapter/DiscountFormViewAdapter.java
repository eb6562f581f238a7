/*
 * Shows discount rows read-only: category, service, sale price, final price, and either the
 * percent or the amount of the discount for each DiscountServiceDetail. Row views are reused
 * through a ViewHolder kept in the view's tag. Every field is rewritten on each bind, so a
 * recycled view keeps nothing from its previous row.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.promotion.PromotionDiscount;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class DiscountFormViewAdapter extends BaseAdapter {
    private  List<DiscountServiceDetail> serviceDetails ;
    private Context mContext;
    private LayoutInflater inflater;
    private PromotionDiscount promotionDiscount;

    public DiscountFormViewAdapter(Context context, List<DiscountServiceDetail> list ) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.serviceDetails = list;

    }

    public void setPromotionDiscount(PromotionDiscount promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public List<DiscountServiceDetail> getServiceDetails() {
        return serviceDetails;
    }

    @Override
    public int getCount() {
        return serviceDetails.size();
    }

    @Override
    public DiscountServiceDetail getItem(int position) {
        return serviceDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated only when none is offered for reuse. The holder is stored as the tag
        // so later calls can skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView    = inflater.inflate(R.layout.adapter_discount_view_item, null);
            holder.categories =(TextView) convertView.findViewById(R.id.categories);
            holder.services =(TextView) convertView.findViewById(R.id.services);
            holder.textDiscount  = convertView.findViewById(R.id.textDiscount);
            holder.textPrice  = convertView.findViewById(R.id.textPrice);
            holder.textFinalPrice  = convertView.findViewById(R.id.textFinalPrice);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DiscountServiceDetail item = serviceDetails.get(position);
        holder.categories.setText(item.getCategory().getName());

        // Each row must already have a service, since its name and price are read here.
        holder.services.setText(item.getServiceDTO().getName());
        holder.textPrice.setText(FormatUtils.df2max.format(item.getServiceDTO().getSalePrice()));
        // Final price is sale price minus discount. For example, 80 with a discount of 20 shows
        // 60.
        holder.textFinalPrice.setText(FormatUtils.df2max.format(item.getServiceDTO().getSalePrice() - item.getDiscount()));
        // A discountPercent below 0.001 counts as no percent, and the amount is shown instead. For
        // example, percent 0 with discount 5 shows 5, and percent 15 shows 15.
        if (item.getDiscountPercent() < 0.001) {
            holder.textDiscount.setText(FormatUtils.df2max.format(item.getDiscount()));
        } else {
            holder.textDiscount.setText(FormatUtils.df2max.format(item.getDiscountPercent()));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView categories;
        TextView services;
        EditText textDiscount;
        EditText textPrice;
        EditText textFinalPrice;
    }

}
