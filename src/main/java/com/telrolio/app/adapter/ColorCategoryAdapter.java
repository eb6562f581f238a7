/*
 * Fills a list of color categories with one row per item, showing a 1-based row number, name,
 * description and an ENABLE or DISABLE status. Edit and remove buttons on each row hand that row's
 * category to the fragment set through setFragmentColor, so that fragment must be set before any
 * button is pressed. Rows alternate between two backgrounds.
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
import com.telrolio.app.fragment.FragmentColorCategory;
import com.telrolio.app.model.ColorCategory;

import java.util.List;

public class ColorCategoryAdapter extends BaseAdapter {
    /**
     * getCount and getItem index straight into this list, so it must not be null.
     */
    private List<ColorCategory> mData;
    private LayoutInflater inflater;
    private FragmentColorCategory fragmentColor;


    public ColorCategoryAdapter(Context context, List<ColorCategory> data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }



    /**
     * Edit and remove clicks on every row call into this fragment.
     */
    public void setFragmentColor(FragmentColorCategory fragmentColor) {
        this.fragmentColor = fragmentColor;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ColorCategory getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on each call, and convertView is not reused.
        View v = inflater.inflate(R.layout.layout_drink_category_item, null);
        final ColorCategory category = getItem(position);
        TextView rowIndex = (TextView) v.findViewById(R.id.rowIndex);
        // Positions start at 0, so position 0 shows as row 1.
        rowIndex.setText(String.valueOf(position + 1));
        TextView name = (TextView) v.findViewById(R.id.txtName);
        name.setText(category.getName());
        TextView description = (TextView) v.findViewById(R.id.txtDescription);
        description.setText(category.getDescription());
        TextView status = (TextView) v.findViewById(R.id.txtStatus);
        // Only a value equal to Boolean.TRUE shows ENABLE; any other value shows DISABLE.
        status.setText(category.getStatus() == Boolean.TRUE ? "ENABLE" : "DISABLE");

        Button btnEdit = (Button) v.findViewById(R.id.buttonEdit);
        // Both handlers capture this row's category, so the fragment acts on the item that was
        // shown.
        btnEdit.setOnClickListener(v1 -> {
            fragmentColor.renderEditInfos(category);
        });

        Button btnRemove = (Button) v.findViewById(R.id.buttonRemove);
        btnRemove.setOnClickListener(v12 -> {
            fragmentColor.confirmDeletedService(category);
        });

        // Even positions, such as position 0 shown as row 1, use the event drawable and odd ones
        // use the odd drawable, which stripes the table.
        if (position % 2 == 0) {
            v.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            v.setBackgroundResource(R.drawable.service_table_row_odd);
        }

        AbstractFragment.setButtonEffect(btnRemove);
        AbstractFragment.setButtonEffect(btnEdit);
        return v;
    }
}
