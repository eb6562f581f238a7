/*
 * Binds a list of Service records to table rows of the service management screen, showing each
 * item's fields as text in a recycled row. Each row keeps its views in a ViewHolder stored in the
 * view tag. The edit and remove buttons pass that row's Service to the FragmentService given
 * through setFragmentService. That fragment also supplies the general settings that hide the
 * display-order and turn columns. setData only swaps the list reference and does not call
 * notifyDataSetChanged itself.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.FormatUtils;

import java.util.List;
import java.util.Objects;

public class ServiceManagementAdapter extends BaseAdapter {
    private Context mContext;

    private List<Service> mData;

    private LayoutInflater inflater;
    /**
     * Optional collaborator; while it is null the two settings checks in getView are skipped, and
     * it is also the target of both row buttons.
     */
    private FragmentService fragmentService;

    public ServiceManagementAdapter(Context mContext, List<Service> mData) {
        this.mContext = mContext;
        // The list is held by reference, so getCount and getItem always read the caller's current
        // contents.
        this.mData = mData;
        inflater = LayoutInflater.from(mContext);
    }

    public List<Service> getData() {
        return mData;
    }

    public void setData(List<Service> mData) {
        this.mData = mData;
    }

    public void setFragmentService(FragmentService fragmentService) {
        this.fragmentService = fragmentService;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Service getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
        // when a new row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_service_adapter, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // get current item to be displayed
        final Service currentItem = getItem(position);

        // set the result into desiring view
        // update data to view
        holder.rowIndex.setText(String.valueOf(position + 1));
        // Each text falls back to an empty string on null or empty data, so a recycled row never
        // keeps the previous item's text.
        holder.txtCategory.setText(!TextUtils.isEmpty(currentItem.getCategoryName()) ? currentItem.getCategoryName() : "");
        holder.txtName.setText(!TextUtils.isEmpty(currentItem.getName()) ? currentItem.getName() : "");
        // Price is formatted by df2 and gets a trailing "+" when isPlusAmount is true, e.g. a sale
        // price of 25 shows the df2 form of 25 followed by "+"; a null price shows nothing.
        holder.txtPrice.setText(currentItem.getSalePrice() != null ? FormatUtils.df2.format(currentItem.getSalePrice()) + (currentItem.isPlusAmount() ? "+" : "") : "");
        holder.txtDeduct.setText(currentItem.getDeduction() != null ? FormatUtils.df2.format(currentItem.getDeduction()) : "");
        holder.txtDuration.setText(currentItem.getTime() != null ? currentItem.getTime().toString() : "");
        holder.txtNoTurn.setText(currentItem.getNumberOfTurn() != null ? String.valueOf(currentItem.getNumberOfTurn()) : "");
        holder.txtDisplayOrder.setText(currentItem.getDisplayOrder() != null ? String.valueOf(currentItem.getDisplayOrder()) : "");
        // Objects.equals against true treats a null Boolean as false, so the display-order column
        // is hidden only when ServiceDisplayByPrice is explicitly true.
        if (fragmentService != null &&
                fragmentService.mDatabase.getGeneralSettingModel().getGeneralSetting() != null &&
                Objects.equals(fragmentService.mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice(), true)) {
            holder.txtDisplayOrder.setVisibility(View.GONE);
        }
        holder.txtDescription.setText(!TextUtils.isEmpty(currentItem.getDescription()) ? currentItem.getDescription() : "");

        // The lambdas capture this position's item, so a recycled row's buttons act on the item it
        // currently shows.
        holder.buttonEdit.setOnClickListener(view -> fragmentService.renderServiceInfo(currentItem));
        holder.buttonRemove.setOnClickListener(v -> fragmentService.confirmDeletedService(currentItem));

        // Positions are zero-based, so rows numbered 1, 3, 5 in rowIndex get the even-row
        // drawable.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // The negated check hides the turn count unless TurnByService is explicitly true, so a
        // null setting hides it as well.
        if (fragmentService != null &&
                fragmentService.mDatabase.getGeneralSettingModel().getGeneralSetting() != null &&
                !Objects.equals(fragmentService.mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), true)) {
            holder.txtNoTurn.setVisibility(View.GONE);
        }

        return convertView;
    }

    private Context getContext() {
        return mContext;
    }



    /**
     * Caches a row's child views once per inflated row; the press effect colours for the edit and
     * remove buttons are also applied here, once per row rather than on every bind.
     */
    static class ViewHolder {
        LinearLayout layoutEditBtn;
        TextView rowIndex;
        TextView txtCategory;
        TextView txtDescription;
        TextView txtDeduct;
        TextView txtNoTurn;
        TextView txtDuration;
        TextView txtName;
        TextView txtPrice;
        TextView txtStatus;
        TextView txtDisplayOrder;
        Button buttonEdit;
        Button buttonRemove;

        private ViewHolder(View view) {
            layoutEditBtn = view.findViewById(R.id.layoutEditBtn);
            rowIndex = view.findViewById(R.id.rowIndex);
            txtCategory = view.findViewById(R.id.txtCategory);
            txtDescription = view.findViewById(R.id.txtDescription);
            txtDeduct = view.findViewById(R.id.txtDeduct);
            txtNoTurn = view.findViewById(R.id.txtNoTurn);
            txtDuration = view.findViewById(R.id.txtDuration);
            txtName = view.findViewById(R.id.txtName);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtDisplayOrder = view.findViewById(R.id.txtDisplayOrder);
            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonRemove = (Button) view.findViewById(R.id.buttonRemove);

            AbstractFragment.setButtonEffect(buttonEdit, R.color.color_sky_bold);
            AbstractFragment.setButtonEffect(buttonRemove, R.color.color_red);
        }

    }
}
