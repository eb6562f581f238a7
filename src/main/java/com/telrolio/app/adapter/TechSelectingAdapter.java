/*
 * Shows a list of Tech entries in a RecyclerView, one row per tech with its nickname and its
 * payment total formatted by FormatUtils.dfReport. The adapter keeps a reference to the list it is
 * given and reads it on every count and bind, so the rows follow that list's current contents.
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
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class TechSelectingAdapter extends RecyclerView.Adapter<TechSelectingAdapter.TechViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private List<Tech> techList;
    private int spanCount = 9;

    public TechSelectingAdapter(Context context, List<Tech> techList, int spanCount) {
        this.spanCount = spanCount;
        this.mContext = context;
        this.techList = techList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public TechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_tech_selecting, parent, false);
        return new TechViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TechViewHolder holder, int position) {
        Tech tech =  techList.get(position);
        // The pink background goes on the view that contains textName rather than on itemView.
        // Every bind sets the same drawable, so all rows look alike.
        View v = (View) holder.textName.getParent();
        v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_alt_pink));
        holder.textName.setText(tech.getNickName());
        holder.textTotal.setText(FormatUtils.dfReport.format(tech.getPaymentTotal()));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so an empty list shows no rows.
        return techList.size();
    }

    class TechViewHolder extends RecyclerView.ViewHolder {
        private TextView textName, textTotal;

        TechViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textName);
            textTotal = itemView.findViewById(R.id.textTotal);
        }
    }
}
