/*
 * Binds each Service of the list to a two-text row with alternating background stripes: on the
 * left a 1-based number and the name, on the right the sale price.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

/**
 * Lists an order's services as numbered rows showing name and price.
 */
public class GuestListServiceAdapter extends BaseAdapter {
    private List<Service> lstService;
    private LayoutInflater inflater;

    public GuestListServiceAdapter(Context context, List<Service> serviceList) {
        this.lstService = serviceList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstService.size();
    }

    @Override
    public Service getItem(int position) {
        return lstService.get(position);
    }

    @Override
    public long getItemId(int position) {
        return lstService.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GuestListServiceAdapter.ViewHolder viewHolder;
        // A row is inflated only when there is none to reuse, and its ViewHolder is kept as the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_guest_list_service_item, parent, false);
            viewHolder = new GuestListServiceAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuestListServiceAdapter.ViewHolder) convertView.getTag();
        }
        // Stripe is set on every call because a recycled row may carry the other stripe.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        Service service = getItem(position);
        // Position 0 is shown as "1. " followed by the name.
        viewHolder.textServiceName.setText("" + (position + 1) + ". " + service.getName());
        Double price = service.getSalePrice();
        // A null price blanks the field, which a recycled row needs because it may still show
        // another service's price. A plus-amount service gets a trailing "+" after its price.
        viewHolder.textServicePrice.setText(price == null ? "" : "$" + FormatUtils.df2.format(price) + (service.isPlusAmount() ? "+" : ""));
        return convertView;
    }

    static class ViewHolder {
        TextView textServiceName;
        TextView textServicePrice;

        private ViewHolder(View view) {
            this.textServiceName = view.findViewById(R.id.text_serviceName);
            this.textServicePrice = view.findViewById(R.id.text_servicePrice);
        }
    }
}
