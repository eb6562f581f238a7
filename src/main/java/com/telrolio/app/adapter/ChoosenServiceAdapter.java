/*
 * Lists the chosen services in a ListView, each row showing the service name and its sale price
 * after a "$ " prefix, both at text size 10.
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

import java.util.List;

public class ChoosenServiceAdapter extends BaseAdapter {
    private List<Service> serviceList;
    private Context mContext;
    private LayoutInflater inflater;

    public ChoosenServiceAdapter(Context c, List<Service> lstService) {
        mContext = c;
        serviceList = lstService;
        inflater = LayoutInflater.from(c);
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
        // Row ids come from the service ids, so a service listed twice gives two rows with the
        // same id.
        return serviceList.get(position).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        getItem(i);
        View rowView = inflater.inflate(R.layout.adapter_choosen_service, null);
        final TextView textName = (TextView) rowView.findViewById(R.id.txtserviceName);
        final TextView textPrice = (TextView) rowView.findViewById(R.id.txtservicePrice);
        textName.setText(serviceList.get(i).getName());
        textName.setTextSize(10f);
        // The price is shown as getSalePrice().toString() after "$ ", so the digits follow that
        // value's own string form.
        textPrice.setText("$ " + serviceList.get(i).getSalePrice().toString());
        textPrice.setTextSize(10f);
        return rowView;
    }


    /**
     * Holds the same two text views that getView finds by id.
     */
    static class ViewHolder {
        TextView textName;
        TextView textServicePrice;

        private ViewHolder(View view) {
            textName = (TextView) view.findViewById(R.id.txtserviceName);
            textServicePrice = (TextView)view.findViewById(R.id.txtservicePrice);
        }
    }
}
