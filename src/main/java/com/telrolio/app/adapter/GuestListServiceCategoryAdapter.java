/*
 * Shows a numbered list of service categories, one name per row on alternating row backgrounds.
 * Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.ServiceCategory;

import java.util.List;

public class GuestListServiceCategoryAdapter extends BaseAdapter {

    private List<ServiceCategory> serviceCategoryList;
    private LayoutInflater inflater;

    public GuestListServiceCategoryAdapter(Context context, List<ServiceCategory> serviceCategoryList) {
        this.serviceCategoryList = serviceCategoryList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return serviceCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category's own id, not its position.
        return serviceCategoryList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GuestListServiceCategoryAdapter.ViewHolder viewHolder;
        // Only a new view is inflated and given a holder; recycled views reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate( R.layout.adapter_guest_list_service_cat_item, parent, false);
            viewHolder = new GuestListServiceCategoryAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuestListServiceCategoryAdapter.ViewHolder) convertView.getTag();
        }

        // Even positions get one drawable and odd positions the other, and setting it both ways
        // stops a recycled row from keeping the wrong shade.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Numbering starts at 1, so position 2 with a category named Hair shows "3. Hair".
        viewHolder.textName.setText("" + (position + 1) + ". " + serviceCategoryList.get(position).getName());
        return convertView;
    }

    /**
     * Holds the single name view so it is looked up only once per inflated row.
     */
    static class ViewHolder {
        TextView textName;

        private ViewHolder(View view) {
            this.textName = view.findViewById(R.id.textName);

        }

    }
}
