/*
 * Fills a tech management table, one row per Tech, and reuses row views through a ViewHolder
 * stored in each view's tag. Each bind writes the row index, names, formatted mobile number,
 * commission, status and remarks, and alternates the row background. The edit button sends the
 * row's tech to renderTechInfo on the FragmentTech. The second button becomes either a deactivate
 * or an activate action depending on the tech's status, calling confirmDeActivate or
 * confirmActivate. setFragmentTech must be called before any row button is tapped, because the
 * click handlers call that fragment directly.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.Tech;

import java.util.List;

public class TechManagementAdapter extends BaseAdapter {
    private Context mContext;
    private List<Tech> techList;
    private FragmentTech mFragment;
    private LayoutInflater inflater;

    public TechManagementAdapter(Context mContext, List<Tech> techList) {
        this.mContext = mContext;
        this.techList = techList;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only replaces the reference; rows already drawn change only after the caller notifies the
     * adapter that the data changed.
     */
    public void setTechList(List<Tech> techList) {
        this.techList = techList;
    }

    public void setFragmentTech(FragmentTech mFragment){
        this.mFragment=mFragment;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data is
        // loaded.
        if (techList == null)
            return 0;
        return techList.size();
    }

    @Override
    public Tech getItem(int position) {
        return techList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tech item;
        ViewHolder holder;

        // A new row is inflated only when there is no view to reuse. Otherwise the holder saved in
        // the tag is used, which is why every field below must be written on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_tech_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Held in a local variable so that the click lambdas below capture this row's tech. A
        // later bind of the same view replaces both the listeners and the captured tech.
        item = getItem(position);

        AbstractFragment.setButtonEffect(holder.buttonEdit, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(holder.buttonRemove, R.color.color_red);

        holder.tbRowIndex.setText(String.valueOf(position + 1));
        holder.tbFirstName.setText(item.getFirstName());
        holder.tbLastName.setText(item.getLastName());
        holder.tbNickName.setText(item.getNickName());
        // TextUtils.isEmpty treats both null and "" as empty, so a missing phone shows a blank
        // cell instead of going to formatMobilePhone. A null commission is also shown as blank.
        holder.tbMobile.setText(TextUtils.isEmpty(item.getMobilePhone()) ? "" : AbstractFragment.formatMobilePhone(item.getMobilePhone()));
        holder.tbCommission.setText(item.getCommissionRate() == null ? "" : item.getCommissionRate().toString());
        // The enum names are compared, and a null status falls into the inactive branch. Both
        // branches set the label, color, button text, background and listener, so a reused row
        // never keeps the button of the other state.
        if (item.getUserStatus() != null && item.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
            holder.tbStatus.setText("Active");
            holder.tbStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_black));
            holder.buttonRemove.setText(mContext.getString(R.string.deactivate));
            holder.buttonRemove.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_cancel));
            holder.buttonRemove.setOnClickListener(v -> {
                mFragment.confirmDeActivate(item);
            });
            AbstractFragment.setButtonEffect(holder.buttonRemove, R.color.color_red);
        } else {
            holder.tbStatus.setText("In-Active");
            holder.tbStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            holder.buttonRemove.setText(mContext.getString(R.string.activate));
            holder.buttonRemove.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_add));
            holder.buttonRemove.setOnClickListener(v -> {
                mFragment.confirmActivate(item);
            });
            AbstractFragment.setButtonEffect(holder.buttonRemove, R.color.color_green);
        }
        holder.tbRemarks.setText(item.getRemarks() != null ? item.getRemarks() : "");

        holder.buttonEdit.setOnClickListener(v -> {
            mFragment.renderTechInfo(item);
        });

        // Even positions (0, 2, 4…) get one row drawable and odd positions the other, giving a
        // striped table. The background is set on every bind because views are reused.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            convertView.setBackgroundResource(R.drawable.service_table_row_odd);
        }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the view lookups made
     * once per inflated row.
     */
    static class ViewHolder {
        LinearLayout layoutEditBtn;
        TextView tbRowIndex;
        TextView tbFirstName;
        TextView tbLastName;
        TextView tbNickName;
        TextView tbMobile;
        TextView tbCommission;
        TextView tbStatus;
        TextView tbRemarks;

        Button buttonEdit;
        Button buttonRemove;

        private ViewHolder(View view) {
            layoutEditBtn = (LinearLayout) view.findViewById(R.id.layoutEditBtn);
            tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
            tbFirstName = (TextView) view.findViewById(R.id.tbFirstName);
            tbLastName = (TextView) view.findViewById(R.id.tbLastName);
            tbNickName = (TextView) view.findViewById(R.id.tbNickName);
            tbMobile = (TextView) view.findViewById(R.id.tbMobile);
            tbCommission = (TextView) view.findViewById(R.id.tbCommission);
            tbStatus = (TextView) view.findViewById(R.id.tbStatus);
            tbRemarks = (TextView) view.findViewById(R.id.tbRemarks);

            buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
            buttonRemove = (Button) view.findViewById(R.id.buttonRemove);
        }
    }
}
