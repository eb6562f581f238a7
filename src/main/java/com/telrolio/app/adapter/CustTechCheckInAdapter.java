/*
 * Supplies technician rows for the check-in screen, choosing between the check-in layout and the
 * inactive check-in layout from the active flag. Active rows get a background drawable from the
 * technician's colour. A null colour and any colour outside the listed cases both fall back to the
 * blue item drawable. Inactive rows keep their layout's look. Every row then shows the nickname at
 * 20sp, in red bold when the technician is busy. getCount, getItem, getItemId and getView all
 * index into the constructor's list without copying it.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Tech;

import java.util.List;

public class CustTechCheckInAdapter extends BaseAdapter {
    private Context mContext;
    private List<Tech> lstTechs;
    private LayoutInflater inflater;

    public CustTechCheckInAdapter(Context mContext, List<Tech> lstTechs) {
        this.mContext = mContext;
        this.lstTechs = lstTechs;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return lstTechs.size();
    }

    @Override
    public Tech getItem(int i) {
        return lstTechs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the technician's id rather than the position, so it follows the technician
        // through reordering.
        return lstTechs.get(i).getId();
    }

    @Override
    public View getView(int i, View resultView, ViewGroup viewGroup) {
        TextView resultBtn;
        Tech tech = lstTechs.get(i);
        // Only a true flag takes this branch; null and false both use the inactive check-in
        // layout.
        if (tech.getActive() != null && tech.getActive()) {
            // A new row is inflated per call and the recycled view is ignored, so backgrounds and
            // text styles never leak from one row to another.
            resultView = inflater.inflate(R.layout.cust_presentation_tech_item_checkin, null);
            resultBtn = resultView.findViewById(R.id.tvTechName);
            // A null colour falls back to the blue drawable instead of entering this switch.
            if (tech.getTechColor() == null) {
                resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
            } else switch (tech.getTechColor()) {
                // BLUE and the numbered, light and dark variants map to btn_item drawables. The
                // other base colours map to btn_alt drawables.
                case BLUE:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                    break;
                case YELLOW:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow));

                    break;
                case PINK:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));

                    break;
                case VIOLET:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));

                    break;
                case BROWN:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));

                    break;
                case TEAL:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));

                    break;
                case GRAY:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_gray));

                    break;
                case ORANGE:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));

                    break;
                case PINK2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));

                    break;
                case DARKPINK:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));

                    break;
                case GRAY2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));

                    break;
                case ORANGE2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));

                    break;
                case TEAL2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));

                    break;
                case BROWN2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));

                    break;
                case VIOLET2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));

                    break;
                case DARKVIOLET:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));

                    break;
                case DARKBLUE:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));

                    break;
                case RED:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));

                    break;
                case LIGHTGREEN:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));

                    break;
                case DARKGREEN:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));

                    break;
                case YELLOW2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));

                    break;
                case BLUE2:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));

                    break;
                // Any constant without its own case is drawn with the blue item drawable, the same
                // as BLUE and a null colour.
                default:
                    resultBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));

            }
        } else {
            resultView = inflater.inflate(R.layout.cust_presentation_tech_item_inactive_checkin, null);
        }
        // The lookup is repeated because the inactive branch leaves resultBtn unassigned. Both
        // check-in layouts need a tvTechName view.
        resultBtn = resultView.findViewById(R.id.tvTechName);
        resultBtn.setText(tech.getNickName());
        // This is 20 scaled pixels, applied to active and inactive rows alike.
        resultBtn.setTextSize(20);
        // Busy technicians get red bold text. Non-busy rows need no reset, since each row is
        // freshly inflated.
        if (tech.getBusy()) {
            resultBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_red_2));
            resultBtn.setTypeface(null, Typeface.BOLD);
        }
        return resultView;
    }
}
