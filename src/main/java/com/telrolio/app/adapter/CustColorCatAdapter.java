/*
 * Drives a RecyclerView of color categories, each row showing a category name, with one row marked
 * as selected. selectedPosition starts at 0, so the first category counts as selected until the
 * caller changes it. onBindViewHolder compares each position with it and sets the name view's
 * selected state to match.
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
import com.telrolio.app.model.ColorCategory;

import java.util.List;

public class CustColorCatAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ColorCategory> mData;
    private int selectedPosition = 0;

    public CustColorCatAdapter(Context mContext, List<ColorCategory> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Only stores the index; rows already on screen keep their old state until they are bound
     * again, for example after the caller notifies the adapter of a change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_presentation_color_category_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Every bind sets the selected flag explicitly to true or false, so a recycled holder never
     * keeps the flag from its previous position. Every bind also sets the selector_service_cust
     * drawable again as the name's background.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((MyViewHolder)holder).name.setText(mData.get(position).getName());
        ((MyViewHolder)holder).name.setSelected(position == selectedPosition ? true : false);
        ((MyViewHolder)holder).name.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_service_cust));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the name view, which is looked up once per created row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvCategoryDrinkName);
        }
    }

}
