/*
 * Builds the tech tiles for the main screen. Active techs get a coloured background chosen from
 * their TechColor, and other techs use a separate inactive layout. Each tile shows the day's
 * total, the turn count, the nickname, the first names of tracked customers and the next
 * appointment time. Visibility and highlighting follow the general settings read from
 * LocalDatabase on every row. The screen type comes only from the three-argument constructor; with
 * the two-argument one it stays null, so the guest-list adjustments never apply.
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
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class TechAdapter extends BaseAdapter {

    private List<Tech> lstTech;
    private LayoutInflater inflater;
    private Context mContext;
    private ScreenType screenType;

    public TechAdapter(Context context, List<Tech> lstTech) {
        this.mContext = context;
        this.lstTech = lstTech;
        this.inflater = LayoutInflater.from(context);
    }

    public TechAdapter(Context context, List<Tech> lstTech, ScreenType screenType) {
        this.screenType = screenType;
        this.mContext = context;
        this.lstTech = lstTech;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.lstTech.size();
    }

    @Override
    public Tech getItem(int index) {
        return this.lstTech.get(index);
    }

    @Override
    public long getItemId(int index) {
        return this.lstTech.get(index).getId();
    }

    @Override
    public View getView(int index, View view, ViewGroup vg) {
        Tech tech = this.getItem(index);
        // A null active flag counts as inactive and gets the plain inactive layout with no colour.
        if (tech.getActive() != null && tech.getActive()) {
            view = inflater.inflate(R.layout.adapter_tech, null);
            ViewGroup layoutColor = (ViewGroup) view.findViewById(R.id.layoutColor);
            // A null color is drawn as BLUE.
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
                case PINK2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));
                    break;
                case DARKPINK:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));
                    break;
                case GRAY2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));
                    break;
                case ORANGE2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));
                    break;
                case TEAL2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));
                    break;
                case BROWN2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));
                    break;
                case VIOLET2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));
                    break;
                case DARKVIOLET:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));
                    break;
                case DARKBLUE:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));
                    break;

                case RED:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));
                    break;
                case LIGHTGREEN:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));
                    break;
                case DARKGREEN:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));
                    break;

                case YELLOW2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));
                    break;
                case BLUE2:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));
                    break;

                default:
                    layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                    break;

            }

        } else {
            // The inactive layout must still contain every view id looked up below, because the
            // rest of the method runs for both layouts.
            view = inflater.inflate(R.layout.adapter_tech_inactive, null);

        }

        TextView txtTotalPaid = ((TextView) view.findViewById(R.id.adapter_tech_totalPerDay));
        txtTotalPaid.setText(FormatUtils.df2.format(tech.getTotalPerDay()));
        // Spacing after the dollar sign shrinks as the formatted total grows. For example,
        // "123.45" (6 characters) becomes "$123.45", "12.50" becomes "$ 12.50", "1.50" becomes "$
        // 1.50", and strings of 3 or fewer characters keep no dollar sign.
        if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 5) {
            txtTotalPaid.setText(String.format("$%s", FormatUtils.df2.format(tech.getTotalPerDay())));

        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 4) {
            txtTotalPaid.setText(String.format("$ %s", FormatUtils.df2.format(tech.getTotalPerDay())));

        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 3) {
            txtTotalPaid.setText(String.format("$  %s", FormatUtils.df2.format(tech.getTotalPerDay())));
        }
        // Display Total Amount Tech ?
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowTotalAmountInMain()) {
            txtTotalPaid.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tile layout fixed when the total is hidden.
            txtTotalPaid.setVisibility(View.INVISIBLE);
        }

        TextView txtTechTurn = ((TextView) view.findViewById(R.id.adapter_tech_turn));
        txtTechTurn.setText(FormatUtils.df2max.format(tech.getTurn()));
        // Display Number of Tech Turn ?
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowNoOfTurnInMain()) {
            txtTechTurn.setVisibility(View.VISIBLE);
        } else {
            txtTechTurn.setVisibility(View.INVISIBLE);
        }
        TextView txtTechName = ((TextView) view.findViewById(R.id.adapter_tech_name));
        txtTechName.setText(tech.getNickName());
        // The busy highlight is applied here only to active techs, and the queued block below may
        // restyle the name.
        if (tech.getBusy() && tech.getActive() != null && tech.getActive()) {
            txtTechName.setTextColor(ContextCompat.getColor(mContext, R.color.color_tech_busy));
            txtTechName.setTypeface(null, Typeface.BOLD);

        }

        TextView txtQueued = ((TextView) view.findViewById(R.id.queued));
        // Hidden by default. It is shown only when the queue-indicator setting is on and the tech
        // has queued entries.
        txtQueued.setVisibility(View.GONE);
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getQueueIndicator() && !tech.getQueued().isEmpty()) {
            txtQueued.setVisibility(View.VISIBLE);
            // For a queued tech, busy keeps the bold busy colour; otherwise the name switches to
            // the normal-weight queue colour.
            if (tech.getBusy()) {
                txtTechName.setTextColor(ContextCompat.getColor(mContext, R.color.color_tech_busy));
                txtTechName.setTypeface(null, Typeface.BOLD);

            } else {
                txtTechName.setTextColor(ContextCompat.getColor(mContext, R.color.color_tech_queue));
                txtTechName.setTypeface(null, Typeface.NORMAL);
            }

            // On the full guest list, a queued tech always gets the queue colour, even when busy,
            // though the bold weight set above stays.
            if (screenType == ScreenType.MAIN_FULL_GUESTLIST) {
                txtTechName.setTextColor(ContextCompat.getColor(mContext, R.color.color_tech_queue));

            }
        }
        // Joins tracked customers' first names with ", ", so Ann and Bo give "Ann, Bo".
        String customerNames = "";
        if (!tech.getTurnTrackers().isEmpty()) {
            for (Customer customer : tech.getTurnTrackers()) {
                if ("".equals(customerNames)) {
                    customerNames = (customer.getFirstName());
                } else {
                    customerNames += (", " + customer.getFirstName());
                }
            }
        }

        TextView txtCustomerNew = (TextView) view.findViewById(R.id.custFirst);
        // With no tracked customers, the field keeps the layout's default text.
        if (!tech.getTurnTrackers().isEmpty()) {
            txtCustomerNew.setText(customerNames);
        }
        // The full guest list hides the queued marker even when it was shown above, and gives the
        // customer names a zero-width, weight 1.8 slot.
        if (screenType == ScreenType.MAIN_FULL_GUESTLIST) {
            txtQueued.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearLayoutParams = new  LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.8f);
            txtCustomerNew.setLayoutParams(linearLayoutParams);
        }
        TextView txtAppointmentTime = (TextView) view.findViewById(R.id.appointmentTime);
        if (tech.hasNextAppointment()) {
            // Every capital M is removed, so "10:30 AM" is shown as "10:30 A".
            txtAppointmentTime.setText(tech.getNextAppointment().replaceAll("M", ""));
        }
        return view;
    }
}
