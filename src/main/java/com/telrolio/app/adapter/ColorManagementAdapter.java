/*
 * Fills a table of colors with a 1-based row number, category name, name and description on each
 * row, and stripes the rows by position. Edit and remove buttons pass that row's Color to the
 * fragment given by setFragmentColor, which must be set before a button is pressed. setData swaps
 * the list the adapter reads from.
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
import com.telrolio.app.fragment.FragmentColor;
import com.telrolio.app.model.Color;

import java.util.List;

public class ColorManagementAdapter extends BaseAdapter {
    private List<Color> mData;
    private LayoutInflater inflater;
    private FragmentColor fragmentColor;


    public ColorManagementAdapter(Context context, List<Color> data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced; the list view shows the new rows once it redraws, for
     * example after notifyDataSetChanged.
     */
    public void setData(List<Color> mData) {
        this.mData = mData;
    }


    public void setFragmentColor(FragmentColor fragmentColor) {
        this.fragmentColor = fragmentColor;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Color getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each call inflates a fresh row instead of reusing convertView.
        View v = inflater.inflate(R.layout.layout_color_adapter, null);
        final Color color = getItem(position);
        TextView rowIndex = (TextView) v.findViewById(R.id.rowIndex);
        rowIndex.setText(String.valueOf(position + 1));

        TextView category = (TextView) v.findViewById(R.id.txtCategory);
        // String.valueOf turns a null category name into the text null rather than throwing.
        category.setText(String.valueOf(color.getCategoryName()));

        TextView name = (TextView) v.findViewById(R.id.txtName);
        name.setText(String.valueOf(color.getName()));


        TextView description = (TextView) v.findViewById(R.id.txtDescription);
        description.setText(color.getDescription());

        Button btnEdit = (Button) v.findViewById(R.id.buttonEdit);
        // Both click handlers capture this row's Color, so the fragment acts on the item that was
        // displayed.
        btnEdit.setOnClickListener(v1 -> {
            fragmentColor.renderEditInfos(color);
        });

        Button btnRemove = (Button) v.findViewById(R.id.buttonRemove);
        btnRemove.setOnClickListener(v12 -> {
            fragmentColor.confirmDeletedService(color);
        });

        // Position 0 and the other even positions get the event background, and odd positions get
        // the odd one.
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
