/*
 * Binds service categories to RecyclerView rows in the standard category item layout. Each row
 * gets its name, the row at selectedPosition is marked selected, and every row gets the same
 * custom_service_cats_drawable background whatever the category color.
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

public class CustServiceCatNewAdapter extends RecyclerView.Adapter {

    private List<ServiceCategory> serviceCategories;
    /**
     * Defaults to 0, so the first category is highlighted until setSelectedPosition changes it.
     * That setter does not rebind rows, so the caller must refresh the list.
     */
    private int selectedPosition = 0;
    private Context mContext;

    public CustServiceCatNewAdapter(Context mContext, List<ServiceCategory> serviceCategories) {
        this.mContext = mContext;
        this.serviceCategories = serviceCategories;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cust_presentation_service_category_item, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.textView.setText(serviceCategories.get(position).getName());
        // Selection is by index only; the category's own select flag is not consulted here.
        myViewHolder.textView.setSelected(position == selectedPosition);
        myViewHolder.textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_service_cats_drawable));
    }

    @Override
    public int getItemCount() {
        return serviceCategories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the tvCategoryServiceName view, found once when the holder is created.
         */
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvCategoryServiceName);
        }
    }
}
