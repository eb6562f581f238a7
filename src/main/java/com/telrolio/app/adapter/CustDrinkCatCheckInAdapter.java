/*
 * Drives a RecyclerView of drink categories for check-in, using a check-in row layout with larger
 * text. selectedPosition starts at 0, so the first category counts as selected until the caller
 * changes it. onBindViewHolder compares each position with it and sets the name view's selected
 * state to match.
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
import com.telrolio.app.model.DrinkCategory;

import java.util.List;

public class CustDrinkCatCheckInAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<DrinkCategory> mData;
    private int selectedPosition = 0;

    public CustDrinkCatCheckInAdapter(Context mContext, List<DrinkCategory> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Only stores the index; rows already shown keep their state until they are bound again, for
     * example after the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_presentation_drink_category_item_checkin, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Every bind sets the selected flag to true or false, so a recycled holder never keeps the
     * previous flag. Every bind also sets the custom_service_cats_drawable background again.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((MyViewHolder)holder).name.setText(mData.get(position).getName());
        ((MyViewHolder)holder).name.setSelected(position == selectedPosition ? true : false);
        ((MyViewHolder)holder).name.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_service_cats_drawable));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvCategoryDrinkName);
            // Set once per created holder rather than on each bind; setTextSize with a bare float
            // uses scaled-pixel units, so this is 20 sp.
            name.setTextSize(20f);
        }
    }

}
