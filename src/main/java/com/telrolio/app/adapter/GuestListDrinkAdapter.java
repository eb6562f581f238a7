/*
 * Shows a numbered list of drinks, with each row giving its 1-based number, name and sale price on
 * alternating backgrounds. Row views are recycled, and a ViewHolder kept in the view's tag holds
 * the two text views.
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

public class GuestListDrinkAdapter extends BaseAdapter {
    private List<Drink> lstDrink;
    private LayoutInflater inflater;

    public GuestListDrinkAdapter(Context context, List<Drink> drinkList) {
        this.lstDrink = drinkList;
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
        // The row id is the drink's own id rather than its position.
        return lstDrink.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GuestListDrinkAdapter.ViewHolder viewHolder;
        // Only a new view is inflated and given a holder; a recycled one already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.adapter_guest_list_drink_item, parent, false);
            viewHolder = new GuestListDrinkAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuestListDrinkAdapter.ViewHolder) convertView.getTag();
        }
        // Both branches set a background, so a recycled view never keeps the shade of its previous
        // position.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Position 0 with a drink named Tea shows "1. Tea".
        viewHolder.textDrinkName.setText("" + (position + 1) + ". " + getItem(position).getName());
        // The price is appended as it is after a dollar sign, with no number formatting.
        viewHolder.textDrinkPrice.setText("$" + getItem(position).getSalePrice());
        return convertView;
    }

    static class ViewHolder {
        TextView textDrinkName;
        TextView textDrinkPrice;

        private ViewHolder(View view) {
            this.textDrinkName = view.findViewById(R.id.textDrinkName);
            this.textDrinkPrice = view.findViewById(R.id.textDrinkPrice);

        }
    }
}
