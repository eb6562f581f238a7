/*
 * Lists combo names in a RecyclerView and marks the one at selectedPosition as selected, giving it
 * its own background.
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
import com.telrolio.app.model.ComboService;

import java.util.List;

public class ComboRecyclerAdapter extends RecyclerView.Adapter {

    private List<ComboService> mData;
    private Context mContext;
    /**
     * Starts at 0, so the first combo is marked until the caller picks another.
     */
    private int selectedPosition = 0;

    /**
     * Only stores the index; the caller must refresh the adapter for the rows to redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView comboName ;

        MyViewHolder(View itemView) {
            super(itemView);
            comboName = (TextView) itemView.findViewById(R.id.tvTechNick);
        }
    }
    
    public ComboRecyclerAdapter(Context mContext, List<ComboService> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }
    

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attach set to false, because RecyclerView attaches the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_combo, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Each bind sets the name and the selected state, and only the selected row is given the combo
     * background here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyViewHolder) holder).comboName.setText(mData.get(position).getName());
        ((MyViewHolder) holder).comboName.setSelected(position == selectedPosition);
        if (position == selectedPosition) {
            ((MyViewHolder) holder).comboName.setBackground(ContextCompat.getDrawable(mContext, R.drawable.seletor_combo));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



}
