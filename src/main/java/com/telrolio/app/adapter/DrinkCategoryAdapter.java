/*
 * Renders drink category table rows, each with a 1-based index, name, description and an
 * ENABLE/DISABLE label. Each row's edit and remove buttons forward the item to
 * FragmentDrinkCategory, and rows alternate their background by position.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentDrinkCategory;
import com.telrolio.app.model.DrinkCategory;

import java.util.List;
import java.util.Objects;

public class DrinkCategoryAdapter extends BaseAdapter {

    private List<DrinkCategory> mData;

    private LayoutInflater inflater;
    private FragmentDrinkCategory fragmentDrink;

    public DrinkCategoryAdapter(Context context, List<DrinkCategory> items) {
        this.mData = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFragmentService(FragmentDrinkCategory fragmentDrink) {
        this.fragmentDrink = fragmentDrink;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DrinkCategory getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is ignored.
        View result = inflater.inflate(R.layout.layout_drink_category_item, null);
        DrinkCategory item = getItem(position);
        TextView rowIndex = (TextView) result.findViewById(R.id.rowIndex);
        rowIndex.setText(String.valueOf(position + 1));

        TextView name = (TextView) result.findViewById(R.id.txtName);
        // TextUtils.isEmpty is true for null as well as "", so a missing name shows as empty text.
        String nameItem = !TextUtils.isEmpty(item.getName()) ? item.getName() : "";
        name.setText(nameItem);

        TextView description = (TextView) result.findViewById(R.id.txtDescription);
        String descriptionItem = !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : "";
        description.setText(descriptionItem);

        TextView status = (TextView) result.findViewById(R.id.txtStatus);
        // Objects.equals with true handles a null status, which shows DISABLE, as false does.
        status.setText(Objects.equals(item.getStatus(), true) ? "ENABLE" : "DISABLE");

        Button buttonEdit = (Button) result.findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(view -> {
            this.fragmentDrink.renderDrinkCategoryInfo(item);
        });

        Button buttonRemove = (Button) result.findViewById(R.id.buttonRemove);
        buttonRemove.setOnClickListener(view -> {
            this.fragmentDrink.confirmDeletedService(item);
        });

        // Button effects are applied only when a fragment is set. The click handlers above use
        // fragmentDrink directly, so it must be set before any click.
        if (fragmentDrink != null) {
            AbstractFragment.setButtonEffect(buttonRemove,  R.color.color_red);
            AbstractFragment.setButtonEffect(buttonEdit, R.color.color_sky_bold);
        }

        // Even positions (row numbers 1, 3, 5...) use the event drawable, and odd positions use
        // the odd one.
        if (position % 2 == 0) {
            result.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            result.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return result;
    }
}
