/*
 * Shows a single header column of hour labels beside a time grid. The RecyclerView adapter always
 * reports one item. Each bind empties that item's LinearLayout and rebuilds it: first a blank
 * spacer cell, then one bold white TextView per entry of TimeUtil.ARR_HOURS. Every cell uses
 * height 0 with a weight, so the weights divide the column's height among the cells.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.util.TimeUtil;

public class HeaderTimeAdapter extends RecyclerView.Adapter<HeaderTimeAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;

    public HeaderTimeAdapter(Context context, String[] arr) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HeaderTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_header_time, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HeaderTimeAdapter.ViewHolder viewHolder, int position) {
        // Bound views can be rebound, so old cells are removed first; without this every bind
        // would append another full set of labels.
        viewHolder.techColumn.removeAllViews();

        TextView t = new TextView(mContext);
        t.setTextSize(20);
        // Weight 0.6 against 1 for each hour makes the spacer 60% as tall as an hour cell; with N
        // hours the total weight is N + 0.6.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f);
        t.setLayoutParams(p);
        t.setPadding(0,0,0,0);
        t.setGravity(Gravity.CENTER);
        t.setText("");
        viewHolder.techColumn.addView(t);

        for (String time : TimeUtil.ARR_HOURS) {
            TextView t1 = new TextView(mContext);
            t1.setTextSize(20);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            // The 8 px bottom margin spaces the hour cells apart.
            p1.setMargins(0, 0, 0, 8);
            t1.setLayoutParams(p1);
            t1.setPadding(0,0,0,0);
            t1.setGravity(Gravity.CENTER);
            t1.setText(time);
            t1.setTextColor(Color.WHITE);
            t1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.techColumn.addView(t1);
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Exactly one row, the whole hour column, is ever shown.
        return 1;
    }

    /**
     * Holds the LinearLayout (techLayout) that onBindViewHolder clears and refills with the spacer
     * and hour cells.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout techColumn;

        ViewHolder(View itemView) {
            super(itemView);
            techColumn  = (LinearLayout) itemView.findViewById(R.id.techLayout);
        }
    }
}
