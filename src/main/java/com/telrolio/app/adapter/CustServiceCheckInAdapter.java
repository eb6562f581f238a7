/*
 * Supplies the list rows for services on the check-in screen. Each row is a new inflation of the
 * check-in service layout. Its colour block gets a drawable chosen from the service's colour, and
 * the name and price are written as text. getCount, getItem, getItemId and getView all read the
 * list handed to the constructor, which is stored as given and never copied. Whether the price is
 * shown is read from the LocalDatabase settings on every getView call, so a changed setting
 * applies the next time rows are drawn.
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
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class CustServiceCheckInAdapter extends BaseAdapter {
    /**
     * Read directly on every call, so positions passed to getItem, getItemId and getView index
     * straight into the caller's list.
     */
    private List<Service> lstService;
    /**
     * Used only to resolve the background drawables for the colour block.
     */
    private Context mContext;
    private LayoutInflater inflater;

    public CustServiceCheckInAdapter(Context context, List<Service> lstService) {
        this.lstService = lstService;
        this.mContext = context;
        inflater = (LayoutInflater.from(context));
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
        // The row id is the service's own id, not its position, so an id stays with its service if
        // the list is reordered.
        return lstService.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view passed in is ignored. Nothing
        // set for an earlier row, such as a background or the price visibility, carries over, so
        // no field needs resetting.
        View resultView = inflater.inflate(R.layout.cust_presentation_service_item_checkin, null);
        RelativeLayout layoutColor = resultView.findViewById(R.id.layoutColor);
        TextView tvServiceName = resultView.findViewById(R.id.tvServiceName);
        TextView tvServicePrice = resultView.findViewById(R.id.tvServicePrice);
        Service service = lstService.get(i);

        // Maps each colour constant to its drawable. The value from getServiceColor goes straight
        // into the switch, so a service must carry a non-null colour; a Java enum switch on null
        // throws NullPointerException.
        switch (service.getServiceColor()) {
            case PINK:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
                break;
            case VIOLET:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet));
                break;
            case BROWN:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown));
                break;
            case TEAL:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal));
                break;
            case ORANGE:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange));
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

            // Any colour without its own case gets the same blue item drawable as BLUE.
            default:
                layoutColor.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
        }
        tvServiceName.setText(service.getName());
        // The price is joined to "$" using the value's default string form, with no number
        // formatting.
        tvServicePrice.setText("$" + service.getSalePrice());
        // setTextSize(float) is in scaled pixels, so both labels are 20sp whatever the layout
        // sets.
        tvServiceName.setTextSize(20);
        tvServicePrice.setTextSize(20);
        // The price shows only when the register settings object exists and its display-amount
        // flag is true. A missing settings object hides the price too. GONE, unlike INVISIBLE,
        // also removes the space the price would take in the row.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getRegisterSettingDto() != null &&
                LocalDatabase.getInstance().getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
            tvServicePrice.setVisibility(View.VISIBLE);
        } else {
            tvServicePrice.setVisibility(View.GONE);
        }

        return resultView;
    }
}
