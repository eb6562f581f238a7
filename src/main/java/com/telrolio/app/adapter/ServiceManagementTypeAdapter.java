/*
 * Shows services as numbered rows with category, name and price. When the appointment settings
 * require it, each row also gets one checkbox per service type, marking whether that service uses
 * the type. The type list is parsed from JSON in the LocalDatabase appointment setting on every
 * getView call, so each bound row works on its own list. Ticking a box flips the sign of that
 * type's id, marks the Service unsynced and hands the whole list to the Service. The selection
 * therefore lives in the model, not in the view.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ServiceManagementTypeAdapter extends BaseAdapter {
    private Context mContext;

    private List<Service> mData;

    private LayoutInflater inflater;
    private FragmentService fragmentService;

    public ServiceManagementTypeAdapter(Context mContext, List<Service> mData) {
        this.mContext = mContext;
        this.mData = mData;
        inflater = LayoutInflater.from(mContext);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflates the layout_service_adapter_new row; a recycled view instead reuses the
            // ViewHolder kept in its tag.
            convertView = inflater.inflate(R.layout.layout_service_adapter_new, parent, false);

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
        holder.txtCategory.setText(!TextUtils.isEmpty(currentItem.getCategoryName()) ? currentItem.getCategoryName() : "");
        holder.txtName.setText(!TextUtils.isEmpty(currentItem.getName()) ? currentItem.getName() : "");
        // A plus-amount service shows its df2 price followed by "+"; a null sale price leaves the
        // field empty.
        holder.txtPrice.setText(currentItem.getSalePrice() != null ? FormatUtils.df2.format(currentItem.getSalePrice()) + (currentItem.isPlusAmount() ? "+" : "") : "");


        // Gson builds a fresh list from the stored ServiceTypeData JSON on each call; a null
        // result skips the checkbox section below.
        List<ServiceType> serviceTypes = new Gson().fromJson(LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>(){}.getType());

        if (LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes()
                && serviceTypes != null) {
            // Removes checkboxes left by the item a recycled row showed before, before this item's
            // set is added.
            holder.layoutEditBtn.removeAllViews();
            // For each configured type, an item type with the same name lends its id, so the sign
            // stored on the item decides the initial tick; a type with no name match keeps the id
            // from the settings JSON.
            for (ServiceType type : serviceTypes) {
                for (ServiceType itemType : currentItem.getServiceTypes()) {
                    if (type.getName().contentEquals(itemType.getName())) {
                        type.setId(itemType.getId());
                    }
                }
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(type.getName());
                checkBox.setTextColor(Color.BLACK);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                checkBox.setPadding(0, 0, 10, 0);
                // A negative id means selected: -4 starts ticked, 4 starts unticked, and 0 reads
                // as unticked.
                checkBox.setChecked(type.getId() < 0);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Checking stores minus the absolute id and unchecking stores plus it, e.g. 4
                    // becomes -4 and then 4 again; an id of 0 stays 0 either way.
                    type.setId(Math.abs(type.getId()) * (isChecked ? -1 : 1));
                    // Marks the Service as changed and stores the whole list as its service types,
                    // including types that matched no name.
                    currentItem.setSync(false);
                    currentItem.setServiceTypes(serviceTypes);
                });
                holder.layoutEditBtn.addView(checkBox);
            }
        }

        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }

        return convertView;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Holds only the fields this row layout binds; layoutEditBtn is the container that receives
     * the type checkboxes.
     */
    static class ViewHolder {
        LinearLayout layoutEditBtn;
        TextView rowIndex;
        TextView txtCategory;
        TextView txtName;
        TextView txtPrice;

        private ViewHolder(View view) {
            layoutEditBtn = view.findViewById(R.id.layoutEditBtn);
            rowIndex = view.findViewById(R.id.rowIndex);
            txtCategory = view.findViewById(R.id.txtCategory);
            txtName = view.findViewById(R.id.txtName);
            txtPrice = view.findViewById(R.id.txtPrice);
        }

    }
}
