/*
 * Binds a list of ServiceCategory items into RecyclerView rows, each a single TextView showing the
 * category name. The adapter keeps one selected index, which callers set through setSelectedPos,
 * and marks the row at that index as selected during binding. Each row's background drawable
 * depends on two things: the category's color name and whether the category reports getSelect() as
 * true. So a row's look depends on both the adapter's index and the model's own flag. The category
 * list is held by reference, so changes to it show only after the caller notifies the adapter.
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
import com.telrolio.app.model.ServiceCategory;

import java.util.List;

public class ServiceCategoryAdapter extends RecyclerView.Adapter<ServiceCategoryAdapter.ServiceCategoryViewHolder> {

    /**
     * ContextCompat.getDrawable needs this context on every bind to resolve the background
     * drawables.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, and both the row count and the bound data
     * are read from it directly.
     */
    private List<ServiceCategory> serviceCategories;
    /**
     * Index of the row marked selected. It starts at 0, so the first row is selected until
     * changed, and a negative value selects no row.
     */
    private int selectedPos = 0;

    public ServiceCategoryAdapter(Context context, List<ServiceCategory> categories) {
        this.mContext = context;
        serviceCategories = categories;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index and does not notify the adapter, so rows already on screen keep their
     * old selected state until the caller triggers a rebind.
     */
    public void setSelectedPos(int pos) {
        selectedPos = pos;
    }

    @Override
    public ServiceCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = inflater.inflate(R.layout.adapter_service_cat, parent, false);
        return new ServiceCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ServiceCategoryViewHolder holder, final int position) {
        final ServiceCategory serviceCategory = serviceCategories.get(position);
        holder.textView.setText(serviceCategory.getName());
        // Compares against selectedPos, so at most one row is selected. With selectedPos 2, rows
        // 0, 1 and 3 get false, and any value outside the list range leaves every row unselected.
        holder.textView.setSelected(position == selectedPos);

        // The string switch matches case-sensitively through equals. So "pink", or any name not
        // listed, falls to the default green selector, as does a null color.
        if (serviceCategory.getCategoryColor() != null) {
            switch (serviceCategory.getCategoryColor()) {
                case "PINK":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_pink));
                    break;
                case "ORANGE":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_orange));
                    break;
                case "TEAL":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_teal));
                    break;
                case "BROWN":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_brown));
                    break;
                case "VIOLET":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_violet));
                    break;
                case "YELLOW":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_yellow));
                    break;
                case "BLUE":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_blue));
                    break;
                case "PINK2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_pink));
                    break;
                case "DARKPINK":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_pink));
                    break;
                case "GRAY2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_gray_2));
                    break;
                case "ORANGE2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_orange_2));
                    break;
                case "TEAL2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_teal_2));
                    break;
                case "BROWN2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_brown_2));
                    break;
                case "VIOLET2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_violet));
                    break;
                case "DARKVIOLET":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_violet));
                    break;
                case "DARKBLUE":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_blue));
                    break;
                case "RED":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_red));
                    break;
                case "LIGHTGREEN":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_green));
                    break;
                case "DARKGREEN":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_dark_green));
                    break;
                case "YELLOW2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_yellow_2));
                    break;
                case "BLUE2":
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_item_light_blue));
                    break;
                default:
                    holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
                    break;
            }
        } else {
            holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
        }
        // With a negative index no row is selected, and the background is reset to the green
        // selector here.
        if(selectedPos<0){
            holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
        }
        // This choice runs on every bind and sets the background the row ends with. A category
        // flagged by getSelect() gets a check drawable and any other gets a selector drawable.
        // Only PINK, ORANGE, TEAL, BROWN, VIOLET and YELLOW have their own drawables here, so
        // "BLUE2" or "DARKGREEN" end up with the green variant.
        if (serviceCategory.getSelect()) {
            if (serviceCategory.getCategoryColor() != null) {
                switch (serviceCategory.getCategoryColor()) {
                    case "PINK":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink_check));
                        break;
                    case "ORANGE":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_orange_check));
                        break;
                    case "TEAL":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_teal_check));
                        break;
                    case "BROWN":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_brown_check));
                        break;
                    case "VIOLET":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_violet_check));
                        break;
                    case "YELLOW":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_yellow_check));
                        break;
                    // Any name outside the six base colors uses the green check drawable, and a
                    // null color does the same in the else branch.
                    default:
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_green_check));
                        break;
                }
            } else {
                holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_green_check));
            }
        } else {
            // Unflagged categories get the plain selector for their base color, mirroring the
            // check branch above.
            if (serviceCategory.getCategoryColor() != null) {
                switch (serviceCategory.getCategoryColor()) {
                    case "PINK":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_pink));
                        break;
                    case "ORANGE":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_orange));
                        break;
                    case "TEAL":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_teal));
                        break;
                    case "BROWN":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_brown));
                        break;
                    case "VIOLET":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_violet));
                        break;
                    case "YELLOW":
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_yellow));
                        break;
                    default:
                        holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
                        break;
                }
            } else {
                holder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_btn_green));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the list must not be null when the RecyclerView asks for
        // the count.
        return serviceCategories.size();
    }

    /**
     * Looks up the TextView once per holder, so binding a recycled row does not repeat
     * findViewById.
     */
    class ServiceCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        ServiceCategoryViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textServiceCategory);
        }
    }
}
