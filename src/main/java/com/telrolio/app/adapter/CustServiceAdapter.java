/*
 * Renders each Service as a colored tile with its name and a currency-formatted sale price. The
 * service's selected flag picks the row layout, its color enum picks the tile background, and the
 * register settings in LocalDatabase decide whether the price is shown. Items are identified by
 * the service id. The list is held by reference, so changes to it appear on the next redraw after
 * the caller notifies the adapter.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class CustServiceAdapter extends BaseAdapter{

    /**
     * Shared with the caller; getItem, getItemId and getView all index into it by position.
     */
    private List<Service> lstService;
    private Context mContext;
    private LayoutInflater inflater;

    public CustServiceAdapter(Context mContext, List<Service> lstService) {
        this.lstService = lstService;
        this.mContext = mContext;
        // The inflater is built once from the given context and reused for every row, though each
        // getView call still inflates a new view instead of reusing the one passed in.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return lstService.size();
    }

    @Override
    public Service getItem(int i) {
        return lstService.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the service's own id, so a row's id follows its service when the list is reordered.
        return lstService.get(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Service item = getItem(position);
        View v;
        // A selected service gets the separate checked layout. Both layouts must contain
        // layoutColor, tvServiceName and tvServicePrice, since those ids are looked up without
        // null checks.
        if(!item.getSelect()){
            v = inflater.inflate(R.layout.cust_presentation_service_item, null);
        }else{
            v = inflater.inflate(R.layout.cust_presentation_service_item_checked, null);
        }
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layoutColor);
        TextView textView1 = (TextView) v.findViewById(R.id.tvServiceName);
        TextView textView2 = (TextView) v.findViewById(R.id.tvServicePrice);
        // Same element as item, fetched again from the list.
        Service service = lstService.get(position);
        // A switch on an enum needs a non-null color, or it throws NullPointerException. The six
        // base colors map to btn_alt drawables and the rest map to btn_item drawables, e.g.
        // ORANGE2 gives btn_item_orange_2 and PINK2 gives btn_item_light_pink.
        switch (item.getServiceColor()){
            case PINK:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
                break;
            case ORANGE:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));
                break;
            case TEAL:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));
                break;
            case BROWN:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));
                break;
            case VIOLET:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));
                break;
            case YELLOW:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow));
                break;
            case BLUE:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                break;
            case PINK2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));
                break;
            case DARKPINK:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));
                break;
            case GRAY2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));
                break;
            case ORANGE2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));
                break;
            case TEAL2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));
                break;
            case BROWN2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));
                break;
            case VIOLET2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));
                break;
            case DARKVIOLET:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));
                break;
            case DARKBLUE:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));
                break;
            case RED:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));
                break;
            case LIGHTGREEN:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));
                break;
            case DARKGREEN:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));
                break;
            case YELLOW2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));
                break;
            case BLUE2:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));
                break;
            // Any enum value without its own case falls back to the same blue drawable as BLUE.
            default:
                layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                break;
        }
        textView1.setText(service.getName());
        // dfCurrency formats the sale price, and the text is set even when the price is then
        // hidden.
        textView2.setText(FormatUtils.dfCurrency.format(service.getSalePrice()));
        // The price shows only when a register setting exists and enables service amounts; a
        // missing setting hides it. The settings are looked up twice for every row drawn.
        if(LocalDatabase.getInstance().getGeneralSettingModel().getRegisterSettingDto()!=null
            &&LocalDatabase.getInstance().getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()){
            textView2.setVisibility(View.VISIBLE);
        }else{
            textView2.setVisibility(View.GONE);
        }
        return v;
    }
}
