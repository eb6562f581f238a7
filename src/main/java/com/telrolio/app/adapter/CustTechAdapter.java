/*
 * Supplies list rows for technicians, choosing one of two layouts from the active flag. Active
 * technicians get a background drawable chosen from their colour, while inactive ones keep the
 * inactive layout's own look. Both kinds of row then get the same nickname and busy styling.
 * getCount, getItem, getItemId and getView all read the constructor's list directly.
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

public class CustTechAdapter extends BaseAdapter {
    private Context mContext;
    private List<Tech> lstTechs;
    private LayoutInflater inflater;

    public CustTechAdapter(Context mContext, List<Tech> lstTechs) {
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
        // The row id is the technician's id, not the position.
        return lstTechs.get(i).getId();
    }

    @Override
    public View getView(int i, View resultView, ViewGroup viewGroup) {
        TextView resultBtn;
        Tech tech = lstTechs.get(i);
        // A null active flag counts as inactive, the same as false.
        if (tech.getActive() != null && tech.getActive()) {
            // Each call inflates a new row and overwrites the passed-in view, so no colour or text
            // style from an earlier row carries into this one.
            resultView = inflater.inflate(R.layout.cust_presentation_tech_item, null);
            resultBtn = resultView.findViewById(R.id.tvTechName);
            // There is no default case, so colours not listed keep the layout's own background. A
            // null colour is drawn as BLUE.
            switch (tech.getTechColor() != null ? tech.getTechColor() : Tech.TechColor.BLUE) {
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
            }
        } else {
            resultView = inflater.inflate(R.layout.cust_presentation_tech_item_inactive, null);
        }
        // The lookup is repeated after the branch because the inactive branch never assigns
        // resultBtn. Both layouts must therefore contain a tvTechName view.
        resultBtn = resultView.findViewById(R.id.tvTechName);
        resultBtn.setText(tech.getNickName());
        // Busy technicians get red bold text. Other rows keep the layout's text style, which needs
        // no explicit reset because the row was just inflated.
        if (tech.getBusy()) {
            resultBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_red_2));
            resultBtn.setTypeface(null, Typeface.BOLD);
        }
        return resultView;
    }
}
