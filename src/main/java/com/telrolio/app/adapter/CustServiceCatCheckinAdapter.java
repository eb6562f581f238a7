/*
 * Binds service categories to RecyclerView rows in the check-in category layout. Each row shows
 * the category name at 22sp, the row at selectedPosition is marked selected, and every row gets
 * the same background drawable.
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

public class CustServiceCatCheckinAdapter extends RecyclerView.Adapter {

    private List<ServiceCategory> mData;
    /**
     * Defaults to 0, so the first category starts selected. setSelectedPosition only stores the
     * index, and the caller must rebind rows to show the change.
     */
    private int selectedPosition = 0;
    private Context mContext;

    public CustServiceCatCheckinAdapter(Context mContext, List<ServiceCategory> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_presentation_service_category_item_checkin, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.name.setText(mData.get(position).getName());
        myViewHolder.name.setSelected(position == selectedPosition);
        // The background is set again on every bind, after the selected flag, and it does not
        // depend on the category.
        myViewHolder.name.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_service_cats_drawable));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvCategoryServiceName);
            // setTextSize with a plain float uses scaled pixels, so names render at 22sp; it runs
            // once per created holder, not on each bind.
            name.setTextSize(22F);
        }
    }
}
