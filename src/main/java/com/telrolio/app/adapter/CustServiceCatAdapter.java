/*
 * Binds service categories to RecyclerView rows showing the category name, with one row marked
 * selected by index. Every row first gets the selector_service_cust background. Only when
 * ConfigUtil.APP_TYPE matches the PAXE800 station type, ignoring case, is that background replaced
 * by one picked from the category's color string and its own select flag. The two selections are
 * independent: the index sets the view's selected state, and the category flag chooses between
 * check and selector drawables.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;

import java.util.List;

public class CustServiceCatAdapter extends RecyclerView.Adapter {

    private List<ServiceCategory> serviceCategories;
    /**
     * Starts at 0, so the first row is marked selected until the caller sets another index.
     */
    private int selectedPosition = 0;
    private Context mContext;

    public CustServiceCatAdapter(Context mContext, List<ServiceCategory> serviceCategories) {
        this.mContext = mContext;
        this.serviceCategories = serviceCategories;
    }

    /**
     * Only stores the index; rows already bound keep their state until the caller has the adapter
     * rebind them.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_presentation_service_category_item, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.textView.setText(serviceCategories.get(position).getName());
        // Selection follows position equality. The flag is set before any background is chosen and
        // stays set if the PAXE800 branch swaps the background.
        myViewHolder.textView.setSelected(position == selectedPosition);
        myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_service_cust));
        ServiceCategory category = serviceCategories.get(position);

        // Any other app type keeps the selector_service_cust background set above.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            // A category with its select flag set gets a check drawable, e.g. color "TEAL" gives
            // btn_alt_teal_check; a null color, or a name outside the six listed, gets the green
            // check drawable.
            if (category.getSelect()) {
                if(category.getCategoryColor() != null) {
                    // String switch matching is exact and case-sensitive, so "teal" falls to the
                    // default.
                    switch(category.getCategoryColor()) {
                        case "PINK":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink_check));
                            break;
                        case "ORANGE":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange_check));
                            break;
                        case "TEAL":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal_check));
                            break;
                        case "BROWN":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown_check));
                            break;
                        case "VIOLET":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet_check));
                            break;
                        case "YELLOW":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow_check));
                            break;
                        default:
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_green_check));
                            break;
                    }
                } else {
                    myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_green_check));
                }
            } else  {
                // Unselected categories get the matching selector_btn drawable, with green for a
                // null or unknown color, e.g. "PINK" gives selector_btn_pink.
                if(category.getCategoryColor() != null) {
                    switch(category.getCategoryColor()) {
                        case "PINK":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_pink));
                            break;
                        case "ORANGE":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_orange));
                            break;
                        case "TEAL":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_teal));
                            break;
                        case "BROWN":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_brown));
                            break;
                        case "VIOLET":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_violet));
                            break;
                        case "YELLOW":
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_yellow));
                            break;
                        default:
                            myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
                            break;
                    }
                } else {
                    myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return serviceCategories.size();
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. It caches the name view so
     * binding skips repeated findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvCategoryServiceName);
        }
    }
}
