/*
 * Lists drinks for check-in with name and sale price: each getView call inflates a new check-in
 * row for the Drink at that position, using larger text.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Drink;

import java.util.List;

public class CustDrinkCheckInAdapter extends BaseAdapter {

    private List<Drink> lstDrink;
    private LayoutInflater inflater;

    public CustDrinkCheckInAdapter(Context context, List<Drink> lstDrink) {
        this.lstDrink = lstDrink;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstDrink.size();
    }

    @Override
    public Drink getItem(int position) {
        return lstDrink.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are each drink's own id.
        return lstDrink.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.cust_presentation_drink_item_checkin, null);
        final TextView tvDrinkName = (TextView) view.findViewById(R.id.tvDrinkName);
        final TextView tvDrinkPrice = (TextView) view.findViewById(R.id.tvDrinkPrice);

        Drink drink = lstDrink.get(position);

        tvDrinkName.setText(drink.getName());
        // The price is appended as returned after a bare dollar sign, with no rounding; a double
        // sale price of 4.5 shows as "$4.5".
        tvDrinkPrice.setText("$" + drink.getSalePrice());
        // A bare float size is in scaled-pixel units, so both texts become 20 sp; it is set on
        // every call because each row is freshly inflated.
        tvDrinkName.setTextSize(20f);
        tvDrinkPrice.setTextSize(20f);
        return view;
    }

}
