/*
 * Lists colors by name: each getView call inflates a new row for the Color at that position, taken
 * from the list given at construction.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Color;

import java.util.List;

public class CustColorAdapter extends BaseAdapter {

    private List<Color> lstColors;
    private LayoutInflater inflater;

    public CustColorAdapter(Context context, List<Color> lstColors) {
        this.lstColors = lstColors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstColors.size();
    }

    @Override
    public Color getItem(int position) {
        return lstColors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each color's own id.
        return lstColors.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call, so only the name has to be set.
        View view = inflater.inflate(R.layout.cust_presentation_color_item, null);
        final TextView tvColorName = (TextView) view.findViewById(R.id.tvColorName);

        Color color = lstColors.get(position);
        tvColorName.setText(color.getName());

        return view;
    }

}
