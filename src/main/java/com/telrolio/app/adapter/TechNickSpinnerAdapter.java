/*
 * Shows a list of strings in a spinner. The adapter keeps its own reference to the list for
 * getCount and getItem. The closed spinner row is a custom layout that shows the selected text
 * with a dropdown arrow on its right. getDropDownView is not overridden, so ArrayAdapter renders
 * the open list with simple_list_item_1, the resource passed to its constructor.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.app.R;

import java.util.List;

public class TechNickSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> data;
    private LayoutInflater inflater;

    public TechNickSpinnerAdapter(Context context, List<String> data) {
        super(context, android.R.layout.simple_list_item_1, data);
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so the text and arrow are
        // always set on a fresh view.
        convertView = inflater.inflate(R.layout.tech_nick_spinner_item, null);
        TextView message = convertView.findViewById(R.id.message);
        message.setText(getItem(position));
        // The arguments are left, top, right and bottom, and 0 means no drawable, so only the
        // right side gets the arrow.
        message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_dropdown_2, 0);
        message.setText(getItem(position));
        return convertView;
    }


}
