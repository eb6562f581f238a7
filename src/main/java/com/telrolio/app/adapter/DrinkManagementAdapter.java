/*
 * Renders drink table rows through a ViewHolder that finds the views and applies the button
 * effects once per inflated row. getView rebinds text and click handlers on every call, so a
 * reused view always reflects its current item. setData swaps the backing list without calling
 * notifyDataSetChanged, so the caller must do that for the list to redraw.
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentDrink;
import com.telrolio.app.model.Drink;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class DrinkManagementAdapter extends BaseAdapter {
    private List<Drink> mData;
    private LayoutInflater inflater;
    private FragmentDrink fragmentDrink;

    /**
     * Built once per inflated view and kept in its tag, so the lookups and button styling are not
     * repeated on rebinds.
     */
    static class ViewHolder {
        TextView rowIndex, txtCategory, txtName, txtPrice, txtDescription;
        Button buttonEdit, buttonRemove;

        private ViewHolder(View view) {
            rowIndex = (TextView) view.findViewById(R.id.rowIndex);
            txtCategory = (TextView) view.findViewById(R.id.txtCategory);

            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);

            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonRemove = (Button) view.findViewById(R.id.buttonRemove);

            AbstractFragment.setButtonEffect(buttonEdit, R.color.color_sky_bold);
            AbstractFragment.setButtonEffect(buttonRemove, R.color.color_red);


        }
    }

    public DrinkManagementAdapter(Context context, List<Drink> items) {
        this.mData = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<Drink> data) {
        this.mData = data;
    }

    public void setFragmentDrink(FragmentDrink fragmentDrink) {
        this.fragmentDrink = fragmentDrink;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Drink getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against parent with attach set to false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = inflater.inflate(R.layout.layout_drink_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Drink item = getItem(position);

        holder.rowIndex.setText((String.valueOf(position + 1)));

        // String.valueOf turns a null category or name into the text "null" instead of throwing.
        holder.txtCategory.setText(String.valueOf(item.getCategoryName()));
        holder.txtName.setText(String.valueOf(item.getName()));
        holder.txtPrice.setText(FormatUtils.df2.format(item.getSalePrice()));
        holder.txtDescription.setText(item.getDescription());

        // Handlers are replaced on every bind, so a recycled row's buttons act on its current
        // item.
        holder.buttonEdit.setOnClickListener(view -> {
            this.fragmentDrink.renderEditInfos(item);
        });


        holder.buttonRemove.setOnClickListener(view -> {
            fragmentDrink.confirmDeletedItem(item);
        });

        // Stripes rows by position, as in the category table: even positions use the event
        // drawable, and odd positions use the odd one.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return convertView;
    }
}
