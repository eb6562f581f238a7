/*
 * Binds each Tech in a list to a grid tile in a RecyclerView. Each tile shows a numbered nickname
 * on a background chosen by the tech's color, plus the daily total, turn count, first customer
 * name and next appointment time. Whether the total and turn count are shown is read from the
 * general settings in the LocalDatabase singleton on every bind, so a settings change appears once
 * rows are rebound. Each TechViewHolder records the name's default color, typeface and background
 * alpha when it is created. Every bind either applies the busy styling or restores those defaults,
 * so a recycled holder never keeps the look of an earlier tech.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class TechFullAdapter extends RecyclerView.Adapter<TechFullAdapter.TechViewHolder> {

    private Context mContext;
    /**
     * Kept as the reference passed in, so getItemCount and onBindViewHolder read the caller's list
     * directly; edits to it show only after the caller notifies the adapter.
     */
    private List<Tech> techList;
    private LayoutInflater inflater;

    private int spanCount = 9;
    /**
     * Added to the one-based position to give the displayed number. For example, with startIndex 9
     * the first row reads "10." instead of " 1.".
     */
    private int startIndex = 0;

    public TechFullAdapter(Context mContext, List<Tech> techList, int spanCount) {
        this.spanCount = spanCount;
        this.mContext = mContext;
        this.techList = techList;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the offset; tiles that are already bound keep their old numbers until they are
     * bound again.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public TechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the layout params come from the
        // RecyclerView's parent while the RecyclerView itself attaches the view.
        View view = inflater.inflate(R.layout.adapter_tech_full, parent, false);
        return new TechViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TechViewHolder holder, int position) {
        // position comes from the RecyclerView and must be below techList.size(), the same list
        // getItemCount reports.
        Tech tech = techList.get(position);

        // A null color is drawn as BLUE. Colors not listed fall back to the blue item drawable.
        switch (tech.getTechColor() != null ? tech.getTechColor() : Tech.TechColor.BLUE) {
            case PINK:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
                break;
            case GRAY:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_gray));
                break;
            case ORANGE:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));
                break;
            case TEAL:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));
                break;
            case BROWN:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));
                break;
            case VIOLET:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));
                break;
            case YELLOW:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow));
                break;
            case BLUE:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                break;
            case PINK2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));
                break;
            case DARKPINK:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));
                break;
            case GRAY2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));
                break;
            case ORANGE2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));
                break;
            case TEAL2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));
                break;
            case BROWN2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));
                break;
            case VIOLET2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));
                break;
            case DARKVIOLET:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));
                break;
            case DARKBLUE:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));
                break;
            case RED:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));
                break;
            case LIGHTGREEN:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));
                break;
            case DARKGREEN:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));
                break;
            case YELLOW2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));
                break;
            case BLUE2:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));
                break;
            default:
                holder.layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                break;
        }

        holder.textName.setText(tech.getNickName());
        // "%1$2s." right-aligns the number in two characters and adds a dot. Position 0 with
        // startIndex 0 gives " 1.", and position 11 gives "12.".
        holder.textNo.setText(String.format("%1$2s.", position + 1 + startIndex));

        // Only a tech that is busy and also explicitly active, with a non-null getActive that is
        // true, is drawn in red bold at half opacity. The else branch puts back the defaults saved
        // in the holder; without it, a reused holder would stay red and faded for an idle tech.
        if (tech.getBusy() && tech.getActive() != null && tech.getActive()) {
            holder.textName.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            holder.textName.setTypeface(null, Typeface.BOLD);
            holder.layoutColor.setAlpha(0.5f);
        } else {
            holder.textName.setTextColor(holder.defaultNameColors);
            holder.textName.setTypeface(holder.defaultNameTypeface);
            holder.layoutColor.setAlpha(holder.defaultLayoutAlpha);
        }

        // The text is first set without a prefix, and then a dollar sign is added with padding
        // that depends on the formatted length. More than five characters gets "$", exactly five
        // gets "$ ", and exactly four gets "$  ", which keeps the digits roughly aligned. Three
        // characters or fewer keep no dollar sign; for example "12.50" becomes "$ 12.50".
        holder.totalPerDay.setText(FormatUtils.df2.format(tech.getTotalPerDay()));
        if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 5) {
            holder.totalPerDay.setText(String.format("$%s", FormatUtils.df2.format(tech.getTotalPerDay())));
        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 4) {
            holder.totalPerDay.setText(String.format("$ %s", FormatUtils.df2.format(tech.getTotalPerDay())));
        } else if (FormatUtils.df2.format(tech.getTotalPerDay()).length() > 3) {
            holder.totalPerDay.setText(String.format("$  %s", FormatUtils.df2.format(tech.getTotalPerDay())));
        }
        // INVISIBLE rather than GONE keeps the view's space, so the tile layout does not shift
        // when the setting is off.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowTotalAmountInMain()) {
            holder.totalPerDay.setVisibility(View.VISIBLE);
        } else {
            holder.totalPerDay.setVisibility(View.INVISIBLE);
        }

        // The turn value is formatted with df2max and, like the total, is hidden but still takes
        // up space when the setting is off.
        holder.turn.setText(FormatUtils.df2max.format(tech.getTurn()));
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getShowNoOfTurnInMain()) {
            holder.turn.setVisibility(View.VISIBLE);
        } else {
            holder.turn.setVisibility(View.INVISIBLE);
        }

        // The first turn tracker's first name is shown. With an empty list the field is cleared.
        if (!tech.getTurnTrackers().isEmpty()) {
            holder.custFirst.setText(tech.getTurnTrackers().get(0).getFirstName());
        } else {
            holder.custFirst.setText("");
        }

        // replaceAll removes every capital "M" from the string, so "10:30 AM" becomes "10:30 A".
        // Without an appointment the field is cleared so that a recycled holder shows no stale
        // time.
        if (tech.hasNextAppointment()) {
            holder.appointmentTime.setText(tech.getNextAppointment().replaceAll("M", ""));
        } else {
            holder.appointmentTime.setText("");
        }

        if (tech.getBusy() && tech.getActive() != null && tech.getActive()) {
            holder.layoutColor.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return techList.size();
    }

    /**
     * Finds the tile's views once per inflated layout and keeps them for later binds.
     */
    class TechViewHolder extends RecyclerView.ViewHolder {
        private TextView textNo;
        private TextView textName;
        LinearLayout layoutColor;
        TextView totalPerDay;
        TextView turn;
        TextView queued;
        TextView custFirst;
        TextView appointmentTime;
        /**
         * These three fields hold the layout's own styling. They are read before any bind changes
         * it and are what the non-busy branch restores.
         */
        private ColorStateList defaultNameColors;
        private Typeface defaultNameTypeface;
        private float defaultLayoutAlpha;

        TechViewHolder(View view) {
            super(view);
            textName = view.findViewById(R.id.textName);
            textNo = view.findViewById(R.id.textNo);
            layoutColor = view.findViewById(R.id.layoutColor);
            // The defaults must be read here, right after inflation; read after a busy bind they
            // would capture the red, bold, faded state instead.
            defaultNameColors = textName.getTextColors();
            defaultNameTypeface = textName.getTypeface();
            defaultLayoutAlpha = layoutColor.getAlpha();
            totalPerDay = view.findViewById(R.id.adapter_tech_totalPerDay);
            turn = view.findViewById(R.id.adapter_tech_turn);
            // The queued view is optional in this layout and is hidden whenever it is present;
            // this adapter never shows it.
            queued = view.findViewById(R.id.queued);
            if (queued != null) queued.setVisibility(View.GONE);
            custFirst = view.findViewById(R.id.custFirst);
            appointmentTime = view.findViewById(R.id.appointmentTime);
        }
    }
}
