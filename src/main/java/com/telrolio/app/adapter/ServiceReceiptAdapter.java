/*
 * Renders each Service as a numbered name and a price for receipt-style lists. Text colour comes
 * from setTextColor, and text size from the ServiceReceiptType given by setServiceReceiptType. A
 * general setting decides whether the price is the sale price or the sale price less the
 * deduction. For customer-facing types, or a text colour of -1, it is set back to the sale price,
 * and any discount is appended to the name.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ServiceReceiptAdapter extends BaseAdapter {

    private List<Service> serviceList;
    private LayoutInflater inflater;
    /**
     * Defaults to MAIN_SCREEN, which changes no text size and keeps the layout's sizes.
     */
    private ServiceReceiptType serviceReceiptType = ServiceReceiptType.MAIN_SCREEN;
    private int textColor = Color.BLACK;

    public ServiceReceiptAdapter(Context context, List<Service> serviceList) {
        this.serviceList = serviceList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns this so both setters can be chained after the constructor; getView reads their
     * values on each bind.
     */
    public ServiceReceiptAdapter setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ServiceReceiptAdapter setServiceReceiptType(ServiceReceiptType serviceReceiptType) {
        this.serviceReceiptType = serviceReceiptType;
        return this;
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public Service getItem(int position) {
        return serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each Service's own id.
        return serviceList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_payment_service_receipt, parent, false);

            holder = new ViewHolderItem();
            holder.textName = (TextView) convertView.findViewById(R.id.text_serviceName);
            holder.textServicePrice = (TextView) convertView.findViewById(R.id.text_servicePrice);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolderItem) convertView.getTag();
        }

        // object item based on the position
        final Service currentItem = getItem(position);
        holder.textName.setTextColor(textColor);
        holder.textServicePrice.setTextColor(textColor);
        // Types are compared by enum name; CUSTOMER_SCREEN uses 18 px, but on the PAXE800 app type
        // the size is reset to 18 sp, which scales with screen density and font settings.
        if (serviceReceiptType.name().equals(ServiceReceiptType.CUSTOMER_SCREEN.name())) {
            holder.textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
            holder.textServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
            if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
                holder.textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                holder.textServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        } else if (serviceReceiptType.name().equals(ServiceReceiptType.CUSTOMER_BILL.name())) {
            // CUSTOMER_BILL uses a fixed 20 px size.
            holder.textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            holder.textServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        }
        // Numbering is 1-based, e.g. position 0 with name Cut shows "1. Cut".
        holder.textName.setText(String.format("%s. %s", position + 1, currentItem.getName()));
        // When DisplayServiceDeductionTech is true the sale price is shown as is; otherwise the
        // deduction is subtracted, e.g. sale 50 and deduction 5 show the df2 form of 45.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()){
            holder.textServicePrice.setText(FormatUtils.df2.format(currentItem.getSalePrice()));
        } else{
            holder.textServicePrice.setText(FormatUtils.df2.format(currentItem.getSalePrice() - currentItem.getDeduction()));
        }

        // Customer-facing types and a text colour of -1 show the full sale price, replacing
        // whichever price was set above.
        if (-1 == textColor
                || serviceReceiptType == ServiceReceiptType.CUSTOMER_SCREEN
                || serviceReceiptType == ServiceReceiptType.CUSTOMER_BILL
                || serviceReceiptType == ServiceReceiptType.CUSTOMER_REPORT){
            holder.textServicePrice.setText(FormatUtils.df2.format(currentItem.getSalePrice()));
            // The 0.0001 threshold treats tiny floating leftovers as no discount; a discount of 3
            // turns "1. Cut" into "1. Cut [-$" plus the df2max form of 3 and "]".
            if(currentItem.getDiscount() > 0.0001){
                holder.textName.setText(String.format("%s. %s [-$%s]", position + 1, currentItem.getName(), FormatUtils.df2max.format(currentItem.getDiscount())));
            }
        }

        return convertView;
    }

    /**
     * Holds the two TextViews found at inflation and is stored in the view tag for reuse.
     */
    static class ViewHolderItem {
        TextView textName;
        TextView textServicePrice;
    }
}
