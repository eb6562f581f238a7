/*
 * Shows a list of Tech entries as nickname labels in a RecyclerView and highlights at most one of
 * them. The caller chooses the highlighted row with setSelectedPosition, which stores an index
 * that each bind compares against its position; the starting value of -1 matches no row.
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
import com.telrolio.app.model.Tech;

import java.util.List;

public class ApptTechAdapter extends  RecyclerView.Adapter {
    private Context mContext;

    private List<Tech> mData;

    /**
     * Index of the highlighted row, where -1 means none. Setting it does not rebind any rows, so
     * the caller must refresh the adapter for the highlight to move.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public  ApptTechAdapter(Context mContext, List<Tech> mData){
        this.mContext = mContext;
        this.mData = mData;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater  = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_appointment_layout_datetime_tech_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((MyViewHolder)holder).nickName.setText(mData.get(position).getNickName());
        ((MyViewHolder)holder).nickName.setSelected(position == selectedPosition);
        ((MyViewHolder)holder).nickName.setBackground(ContextCompat.getDrawable(mContext, R.drawable.seletor_tech));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView nickName;
        MyViewHolder (View itemView){
            super(itemView);
            nickName = (TextView)itemView.findViewById(R.id.tvTechNick);
        }
    }




}
