/*
 * Lists each customer's receipt in a row. A row shows the customer's first name and a nested,
 * non-scrolling grid of services, filled by a fresh ServiceReceiptAdapter in customer-screen mode
 * with white text. It also shows promotion and discount amounts with a minus sign when positive,
 * the subtotal and total, and, when setRewardPoint has turned it on and the customer passes the
 * checks, a points balance. The row layout switches to an e800 variant for PAXE800 stations.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class HibernationCustomerReceiptAdapter extends ArrayAdapter<CustomerReceiptInfo> {
    private LayoutInflater inflater;
    private Context context;
    private boolean isRewardPoint = false;

    /**
     * The flag is read on each getView, so it affects rows bound after the call.
     */
    public void setRewardPoint(boolean rewardPoint) {
        isRewardPoint = rewardPoint;
    }

    public HibernationCustomerReceiptAdapter(Context context, int resource, List<CustomerReceiptInfo> objects) {
        super(context, resource, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hibernation_customer_receipt_adapter, parent, false);

            if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
                convertView = inflater.inflate(R.layout.hibernation_customer_receipt_adapter_e800, parent, false);
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerReceiptInfo item = getItem(position);

        // A null item leaves the view as it was, so a recycled view keeps the previous row's
        // contents.
        if(item == null) return convertView;

        // A missing customer or first name shows an empty name.
        holder.customerName.setText(item.getCustomer() != null && item.getCustomer().getFirstName() != null ? item.getCustomer().getFirstName() : "");

        // A new nested adapter is created on every bind, so the service grid always matches this
        // row's item.
        ServiceReceiptAdapter adapter = new ServiceReceiptAdapter(context, item.getServices());
        adapter.setServiceReceiptType(ServiceReceiptType.CUSTOMER_SCREEN);
        adapter.setTextColor(Color.WHITE);
        holder.serviceList.setAdapter(adapter);

        // Positive amounts are shown as deductions: a promotion of 5 shows as "-" followed by df2
        // of 5.0. Zero or negative values are shown without the added sign. The discount below
        // follows the same rule.
        if (item.getPromotion() > 0) {
            holder.textPromotion.setText(String.format("-%s", FormatUtils.df2.format(item.getPromotion().doubleValue())));
        } else {
            holder.textPromotion.setText(FormatUtils.df2.format(item.getPromotion().doubleValue()));
        }

        if (item.getDiscount() > 0) {
            holder.textDiscount.setText(String.format("-%s", FormatUtils.df2.format(item.getDiscount().doubleValue())));
        } else {
            holder.textDiscount.setText(FormatUtils.df2.format(item.getDiscount().doubleValue()));
        }

        holder.textSubTotal.setText(FormatUtils.df2.format(item.getSubTotal().doubleValue()));
        holder.textTotal.setText(FormatUtils.df2.format(item.getTotal().doubleValue()));
        // The balance shows only when reward points are on, the customer id is above 20, and the
        // phone is present and does not contain "XXX" in any letter case. A row without a
        // customer shows no balance.
        if(isRewardPoint && item.getCustomer() != null && item.getCustomer().getId() != null
                && item.getCustomer().getId() > 20
                && item.getCustomer().getPhone() != null
                && !item.getCustomer().getPhone().toUpperCase().contains("XXX")) {
            // The balance is total points earned minus points redeemed; for example 150 earned and
            // 40 redeemed is formatted as 110 with df0 inside " [ Pts Bal: … ]".
            holder.textPointBalance.setText(String.format(" [ Pts Bal: %s ]",FormatUtils.df0.format((item.getCustomer().getTotalPointEarnedAll() - item.getCustomer().getTotalPointRedeemed()))));
            holder.textPointBalance.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE hides the balance but keeps its space, so the row layout does not shift.
            holder.textPointBalance.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's six TextViews and the service grid, looked up once when the row view is
     * inflated.
     */
    private static class ViewHolder {
        TextView customerName, textPromotion, textDiscount, textSubTotal, textTotal,textPointBalance;
        NoScrollableGridView serviceList;

        ViewHolder(View rowView) {
            textPointBalance= (TextView) rowView.findViewById(R.id.textPointBalance);
            customerName = (TextView) rowView.findViewById(R.id.customerName);
            textPromotion = (TextView) rowView.findViewById(R.id.textPromotion);
            textDiscount = (TextView) rowView.findViewById(R.id.textDiscount);
            textSubTotal = (TextView) rowView.findViewById(R.id.textSubTotal);
            textTotal = (TextView) rowView.findViewById(R.id.textTotal);
            serviceList = (NoScrollableGridView) rowView.findViewById(R.id.serviceList);
        }
    }
}
