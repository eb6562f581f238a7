/*
 * Lists the payment's customers, showing each one's first name and whether a gift card is attached
 * ("avail") or not ("none"). The customer id is used as the item id.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.CustomerReceiptInfo;

import java.util.List;

public class CustomerReceiptGiftcardAdapter extends BaseAdapter {

    private List<CustomerReceiptInfo> list;

    private LayoutInflater inflater;

    public CustomerReceiptGiftcardAdapter(Context context, List<CustomerReceiptInfo> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomerReceiptInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return list.get(i).getCustomer().getId();
    }

    @Override
    public View getView(int pos, View vg, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view argument is never reused.
        View view = inflater.inflate(
                R.layout.adapter_payment_customer_giftcard, null);

        TextView custFirst = (TextView) view.findViewById(R.id.custFirst);
        TextView state = (TextView) view.findViewById(R.id.state);
        CustomerReceiptInfo item = list.get(pos);
        custFirst.setText(item.getCustomer().getFirstName());
        state.setText(item.getGiftCard() == null ? "none" : "avail");
        return view;
    }
}
