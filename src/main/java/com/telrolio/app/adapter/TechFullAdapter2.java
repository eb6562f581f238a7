/*
 * Supplies tech tiles to an AdapterView through BaseAdapter and inflates a new row for every
 * getView call. Numbering counts up from 1 by default, or counts down from the value given to
 * setTotalSize when that value is positive. An entry whose id is null is drawn as an empty
 * bordered placeholder and returned early. Other entries get a color background, a total and turn
 * count gated by the general settings, busy styling, an optional queued marker, the first
 * customer's name and the next appointment time.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class TechFullAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<Tech> techList;
    private LayoutInflater inflater;
    /**
     * Zero means ascending numbering. A positive value makes the numbers count down, so with 5 the
     * positions 0 to 4 show "5." to "1.".
     */
    private int totalSize = 0;

    public TechFullAdapter2(Context mContext, List<Tech> techList) {
        this.mContext = mContext;
        this.techList = techList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return techList.size();
    }

    @Override
    public Tech getItem(int position) {
        return techList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Derived from totalSize, so with the default 0 the ids are 0, -1, -2 and so on. With
        // totalSize 5 they match the displayed numbers 5 down to 1.
        return totalSize - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tech tech = getItem(position);
        // convertView is discarded and a new row is inflated each time. Because of this, nothing
        // carries over between positions, and the later branches need no else branch to reset
        // colors or clear text.
        convertView = inflater.inflate(R.layout.adapter_tech_full_2, null);
        LinearLayout layoutColor = convertView.findViewById(R.id.layoutColor);
        TextView textNo = convertView.findViewById(R.id.textNo);
        TextView totalPerDay = convertView.findViewById(R.id.adapter_tech_totalPerDay);
        TextView turn = convertView.findViewById(R.id.adapter_tech_turn);
        TextView queued = convertView.findViewById(R.id.queued);
        // Everything starts hidden, so a placeholder row returned early never shows a total, turn
        // or queued marker. Real techs turn these on below according to the settings.
        queued.setVisibility(View.GONE);
        totalPerDay.setVisibility(View.INVISIBLE);
        turn.setVisibility(View.INVISIBLE);

        // Ascending number by default, such as " 1." for position 0. It is overwritten with
        // totalSize - position when a total size has been set.
        textNo.setText(String.format("%1$2s.", position + 1));
        if (totalSize > 0)
            textNo.setText(String.format("%1$2s.", totalSize - position));

        // A tech without an id is treated as an empty slot. It gets only the bordered background
        // and its number, and the method returns before the name, color or values are filled in.
        if (tech.getId() == null) {
            layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_border));
            return convertView;
        }

        // Only these eight colors are mapped here. Any other color leaves the layout's own
        // background; a null color is drawn as BLUE.
        switch (tech.getTechColor() != null ? tech.getTechColor() : Tech.TechColor.BLUE) {
            case PINK:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
                break;
            case GRAY:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_gray));
                break;
            case ORANGE:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));
                break;
            case TEAL:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));
                break;
            case BROWN:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));
                break;
            case VIOLET:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));
                break;
            case YELLOW:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow));
                break;
            case BLUE:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                break;
        }

        // Same dollar-sign padding as the recycler tile adapter: "$" above five characters, "$ "
        // at five, "$  " at four, and no sign at three or fewer.
        totalPerDay.setText(FormatUtils.df2.format(tech.getTotalPerDay()));
        if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 5) {
            totalPerDay.setText(String.format("$%s", FormatUtils.df2.format(tech.getTotalPerDay())));
        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 4) {
            totalPerDay.setText(String.format("$ %s", FormatUtils.df2.format(tech.getTotalPerDay())));
        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 3) {
            totalPerDay.setText(String.format("$  %s", FormatUtils.df2.format(tech.getTotalPerDay())));
        }
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowTotalAmountInMain()) {
            totalPerDay.setVisibility(View.VISIBLE);
        } else {
            totalPerDay.setVisibility(View.INVISIBLE);
        }
        turn.setText(FormatUtils.df2max.format(tech.getTurn()));
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowNoOfTurnInMain()) {
            turn.setVisibility(View.VISIBLE);
        } else {
            turn.setVisibility(View.INVISIBLE);
        }
        TextView textName = convertView.findViewById(R.id.textName);
        textName.setText(tech.getNickName());

        // Busy and explicitly active techs get red bold text and a half-transparent background.
        // The queued block below may override the text styling.
        if (tech.getBusy() && tech.getActive() != null && tech.getActive()) {
            textName.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            textName.setTypeface(null, Typeface.BOLD);
            layoutColor.setAlpha(0.5f);
        }

        //Queued indicator
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getQueueIndicator()) {
            // Runs only when the queue indicator setting is on and getQueued() is non-empty. The
            // marker is then shown, and the name is red bold if the tech is busy, whatever its
            // active flag, or yellow and normal weight otherwise.
            if (!tech.getQueued().isEmpty()) {
                queued.setVisibility(View.VISIBLE);
                if (tech.getBusy()) {
                    textName.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
                    textName.setTypeface(null, Typeface.BOLD);
                } else {
                    textName.setTextColor(ContextCompat.getColor(mContext, R.color.color_yellow));
                    textName.setTypeface(null, Typeface.NORMAL);
                }
            }
        }

        TextView custFirst = convertView.findViewById(R.id.custFirst);
        // No else branch is needed, because the row was just inflated and the field starts with
        // its layout text.
        if (!tech.getTurnTrackers().isEmpty()) {
            custFirst.setText(tech.getTurnTrackers().get(0).getFirstName());
        }

        TextView appointmentTime = convertView.findViewById(R.id.appointmentTime);
        if (tech.hasNextAppointment()) {
            // Every capital "M" is removed from the appointment string, so "2:15 PM" is shown as
            // "2:15 P".
            appointmentTime.setText(tech.getNextAppointment().replaceAll("M", ""));
        }

        return convertView;
    }

    /**
     * Takes effect on the next getView call, so the caller has to refresh the list for the
     * displayed numbers and ids to change.
     */
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

}
