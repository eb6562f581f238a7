/*
 * Lists automatic discount settings, one row per setting, showing when it applies, whether it
 * covers all services, and its status. Its buttons call back into the parent PromotionDiscount to
 * edit, deactivate or show details. The time text depends on the setting type: hour ranges plus
 * weekdays, weekdays only, or a date range. setParent returns the adapter so it can be chained
 * after the constructor, and it must be called before any button is clicked because the handlers
 * use the parent directly.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.promotion.PromotionDiscount;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.util.DateUtil;

import java.util.List;

public class   DiscountSettingAdapter extends BaseAdapter {
    private List<AutoDiscountSetting> list ;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Not the same as getView's ViewGroup parameter, which has the same name. The click lambdas
     * reach this field through this.parent.
     */
    private PromotionDiscount parent;

    public DiscountSettingAdapter setParent(PromotionDiscount parent) {
        this.parent = parent;
        return this;
    }

    public DiscountSettingAdapter(Context mContext, List<AutoDiscountSetting> list) {
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AutoDiscountSetting getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so no state carries over between rows.
        convertView = inflater.inflate(R.layout.adapter_discount_setting, null);
        AutoDiscountSetting discountSetting = list.get(position);
        TextView textTime = (TextView) convertView.findViewById(R.id.tvTime);
        TextView textCriteria = (TextView) convertView.findViewById(R.id.tvCriteria);
        TextView textStatus = (TextView) convertView.findViewById(R.id.tvStatus);

        if (discountSetting.getType() == AutoDiscountSetting.HappyType.HOUR) {
            String time = "";
            if (discountSetting.getHourRangeList() != null) {
                // Hour ranges are joined with ", ". Two ranges A and B give "A, B", followed by "
                // >> " and the weekdays.
                time = TextUtils.join(", ", discountSetting.getHourRangeList());
            }
            // With no hour range list the text starts with " >> ". The trim below removes that
            // leading space.
            time += " >> " + discountSetting.getWeekdays();
            textTime.setText(time.trim());
        } else if (discountSetting.getType() == AutoDiscountSetting.HappyType.DAY) {
            textTime.setText(discountSetting.getWeekdays());
        } else if (discountSetting.getType() == AutoDiscountSetting.HappyType.MONTH) {
            // Both ends of the range are formatted as month/day/year and joined with " - ".
            textTime.setText(String.format("%s - %s",
                    DateUtil.formatDate(discountSetting.getFromDate(), "MM/dd/yyyy"),
                    DateUtil.formatDate(discountSetting.getToDate(), "MM/dd/yyyy")));
        }

        if (discountSetting.getApplyAllService()) {
            textCriteria.setText("All Services");
        } else {
            textCriteria.setText("Specified Service(s)");
        }

        Button buttonEdit = convertView.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(buttonEdit, R.color.color_teal);
        buttonEdit.setOnClickListener(view -> {
            this.parent.edit(discountSetting);
        });

        Button buttonStatus = convertView.findViewById(R.id.btnStatus);
        // Only ACTIVATED settings show a deactivate button, which asks the parent to confirm. Any
        // other status hides the button and shows the status label in red.
        if (discountSetting.getStatus() == PromotionStatus.ACTIVATED) {
            textStatus.setText(mContext.getString(R.string.active));
            textStatus.setTextColor(Color.BLACK);
            buttonStatus.setText(mContext.getString(R.string.deactivate));
            buttonStatus.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_cancel));

            buttonStatus.setOnClickListener(view -> {
                this.parent.confirmDeActivate(discountSetting);
            });
            AbstractFragment.setButtonEffect(buttonStatus, R.color.color_red);
            // Visibility of the edit button is set only in the active branch. In the other branch
            // the layout's default applies.
            buttonEdit.setVisibility(View.VISIBLE);
        } else {
            textStatus.setText(mContext.getString(R.string.inactive));
            textStatus.setTextColor(Color.RED);
            buttonStatus.setVisibility(View.GONE);
        }

        Button showDetail = convertView.findViewById(R.id.btnViewDetail);
        AbstractFragment.setButtonEffect(showDetail, R.color.color_light_grey);
        // Every row gets a detail button, whatever its status.
        showDetail.setOnClickListener(view -> {
            this.parent.showDetail(discountSetting);
        });

        return convertView;
    }

}
