/*
 * Shows a list of time strings in a RecyclerView and highlights the one at selectedPosition
 * through the view's selected state. The selected-state highlight comes from the selector drawable
 * set as each item's background.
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

import java.util.List;

public class MinuteAdapter extends RecyclerView.Adapter {
    private List<String> mData;
    private Context mContext;
    /**
     * -1 means no item is highlighted, since no bound position equals it.
     */
    private int selectedPosition = -1;
    /**
     * Sends no change notification, so the new highlight appears only when rows are bound again,
     * for example after the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public MinuteAdapter(Context mContext, List<String> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        MyViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_appt_time, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final MyViewHolder vh = (MyViewHolder) holder;
        vh.time.setText(mData.get(pos));
        // Exactly one row is marked selected at a time, and recycled rows lose a stale highlight
        // because this is reset on every bind.
        vh.time.setSelected(pos == selectedPosition);
        vh.time.setBackground(ContextCompat.getDrawable(mContext, R.drawable.seletor_tech));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
