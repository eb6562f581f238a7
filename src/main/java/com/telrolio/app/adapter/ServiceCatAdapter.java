/*
 * Lists service categories as alternating table rows, each showing a one-based index, name,
 * description and display order, with edit and remove buttons. getView recycles row views through
 * a ViewHolder kept in the view tag and rebinds every field on each call. Both buttons pass the
 * row's category to the FragmentServiceCategory given by setFragmentService, so that must be set
 * before any button is clicked.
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
import com.telrolio.app.fragment.FragmentServiceCategory;
import com.telrolio.app.model.ServiceCategory;

import java.util.List;

public class ServiceCatAdapter extends BaseAdapter {
    private List<ServiceCategory> mData;
    private LayoutInflater inflater;

    public void setFragmentService(FragmentServiceCategory fragmentService) {
        this.fragmentService = fragmentService;
    }

    private FragmentServiceCategory fragmentService;

    public ServiceCatAdapter(Context context, List<ServiceCategory> data) {
        this.mData = data;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ServiceCategory getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids carry no meaning for this adapter.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_service_category_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ServiceCategory serviceCategory = getItem(position);
        holder.rowIndex.setText(String.valueOf(position + 1));
        // A null or empty name or description becomes an empty string, which clears text left over
        // from a recycled row.
        holder.txtName.setText(TextUtils.isEmpty(serviceCategory.getName()) ? "" : serviceCategory.getName());
        holder.txtDescription.setText(TextUtils.isEmpty(serviceCategory.getDescription()) ? "" : serviceCategory.getDescription());
        // The status column is hidden on every row.
        holder.txtStatus.setVisibility(View.GONE);
        // Display order shows only when it is set and positive: 3 shows 3, while null, 0 or a
        // negative value leave the cell blank.
        holder.txtDisplayOrder.setText(serviceCategory.getDisplayOrder() != null && serviceCategory.getDisplayOrder() > 0 ? String.valueOf(serviceCategory.getDisplayOrder()) : "");

        // Listeners are replaced on each bind, so they capture this row's category rather than one
        // from an earlier use of the recycled view.
        holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentService.renderCategoryServiceInfos(serviceCategory);
            }
        });

        holder.buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentService.confirmDeletedService(serviceCategory);
            }
        });
        // Even positions use service_table_row_event and odd ones use service_table_row_odd, set
        // on the whole row.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row and applies the sky and red button
     * effects to the edit and remove buttons.
     */
    static class ViewHolder {
        TextView rowIndex;
        TextView txtName;
        TextView txtDescription;
        TextView txtStatus;
        Button buttonEdit;
        Button buttonRemove;
        TextView txtDisplayOrder;

        private ViewHolder(View view) {
            rowIndex = (TextView) view.findViewById(R.id.rowIndex);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            txtDisplayOrder = (TextView) view.findViewById(R.id.txtDisplayOrder);
            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonRemove = (Button) view.findViewById(R.id.buttonRemove);
            AbstractFragment.setButtonEffect(buttonEdit, R.color.color_sky_bold);
            AbstractFragment.setButtonEffect(buttonRemove, R.color.color_red);
        }
    }

}
