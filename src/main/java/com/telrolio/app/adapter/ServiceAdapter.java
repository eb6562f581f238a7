/*
 * Supplies service tiles for a grid. Each getView call inflates a fresh view and chooses the
 * selected or unselected layout from the service's select flag. It then paints the tile's
 * layoutColor background from the service colour, marks discounted prices in bold red, and sets
 * the name, font size and price text. The font size is read on every call from the general
 * settings of the LocalDatabase singleton.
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
import com.telrolio.app.model.Service;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    /**
     * Context kept for resolving drawables and colours through ContextCompat.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list, indexed directly by getCount, getItem and getItemId; a tile's id is its
     * service's id.
     */
    private List<Service> serviceList;

    public ServiceAdapter(Context context, List<Service> serviceList) {
        mContext = context;
        this.serviceList = serviceList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return this.serviceList.size();
    }

    @Override
    public Service getItem(int position) {
        return this.serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.serviceList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Service service = getItem(position);

        inflater.inflate(R.layout.adapter_service, null);
        View gridView = null;
        // convertView is ignored and a new view is inflated each time, so styling set on one tile
        // cannot carry over to another. Because the parent passed is null, the layout root's own
        // layout_ attributes are not applied.
        if (!service.getSelect()) {
            gridView = inflater.inflate(R.layout.adapter_service, null);
        } else {
            gridView = inflater.inflate(R.layout.adapter_service_selected, null);
        }
        LinearLayout linearLayout = (LinearLayout) gridView.findViewById(R.id.layoutColor);
        // Maps each colour value to a drawable; BLUE and any value without a case both use
        // btn_item_blue.
        switch (service.getServiceColor()) {
            case PINK: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
            }
            break;
            case ORANGE: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));
            }
            break;
            case TEAL: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));
            }
            break;
            case BROWN: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));
            }
            break;
            case VIOLET: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));
            }
            break;
            case YELLOW: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow));
            }
            break;
            case BLUE: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
            }
            break;

            case PINK2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));
            }
            break;
            case DARKPINK: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));
            }
            break;
            case GRAY2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));
            }
            break;
            case ORANGE2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));
            }
            break;
            case TEAL2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));
            }
            break;
            case BROWN2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));
            }
            break;
            case VIOLET2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));
            }
            break;
            case DARKVIOLET: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));
            }
            break;
            case DARKBLUE: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));
            }
            break;
            case RED: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));
            }
            break;
            case LIGHTGREEN: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));
            }
            break;
            case DARKGREEN: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));
            }
            break;
            case YELLOW2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));
            }
            break;
            case BLUE2: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));
            }
            break;
            default: {
                linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
            }
            break;
        }
        final TextView textServiceName = (TextView) gridView.findViewById(R.id.text_serviceName);
        final TextView textServicePrice = (TextView) gridView.findViewById(R.id.text_servicePrice);
        // Only an auto discount above 0.0001 counts as a discount, so floating-point values that
        // are effectively zero leave the price in its default style.
        if (this.serviceList.get(position).getAutoDiscount() > 0.0001) {

            textServicePrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            textServicePrice.setTypeface(null, Typeface.BOLD);
        }
        textServiceName.setText(this.serviceList.get(position).getName());
        // intValue drops any fraction of the configured size, so 14.7 becomes 14;
        // TextView.setTextSize(float) reads the value in sp.
        textServiceName.setTextSize(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getServiceFontSize().intValue());
        // The price reads $ followed by the sale price's string form, with a trailing + when
        // isPlusAmount, so a price printed as 25 with the plus flag shows $ 25+.
        textServicePrice.setText(String.format("$ %s%s", getItem(position).getSalePrice(), getItem(position).isPlusAmount() ? "+" : ""));

        return gridView;
    }

    /**
     * Holds lookups for the name and price views of a service tile.
     */
    static class ViewHolder {
        TextView textName;
        TextView textServicePrice;

        private ViewHolder(View view) {
            textName = (TextView) view.findViewById(R.id.text_serviceName);
            textServicePrice = (TextView) view.findViewById(R.id.text_servicePrice);
        }

    }
}
