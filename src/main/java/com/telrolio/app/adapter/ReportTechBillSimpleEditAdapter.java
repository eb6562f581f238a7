/*
 * Lists a technician's bills as alternating numbered rows with ticket number, subtotal, tip and
 * the turn count shown on a button. Tapping the button hands that row's TechBillDetail to the
 * parent fragment's editTurn. setParentFragment must be called before any button is tapped, since
 * the click handler reads that field.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentManualMonitorTurn;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportTechBillSimpleEditAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TechBillDetail> list;
    /**
     * Receives editTurn calls; null until setParentFragment is called.
     */
    private FragmentManualMonitorTurn parentFragment;

    public void setParentFragment(FragmentManualMonitorTurn parentFragment) {
        this.parentFragment = parentFragment;
    }

    public ReportTechBillSimpleEditAdapter(Context context, List<TechBillDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TechBillDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_tech_bill_simple_edit, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Alternates row backgrounds by position parity, reset on every bind for recycled rows.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        final TechBillDetail item = getItem(position);

        // 1-based numbering from the list position, for example position 0 shows "1".
        holder.no.setText(String.valueOf(position + 1));
        holder.tktNumber.setText(FormatUtils.formatBillNo(item.getBillNo()));
        // Exactly zero shows "--". Only row 0 uses dfReport, and the other rows use df2.
        holder.totalByService.setText(item.getSubTotal() == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getSubTotal()));
        holder.tips.setText(item.getTip() == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getTip()));
        // The turn count is the button's label and is formatted with df2max.
        holder.btnEditTurn.setText(FormatUtils.df2max.format(item.getNoOfTurn()));

        // The listener is replaced on every bind, so a recycled button edits the item it now
        // shows.
        holder.btnEditTurn.setOnClickListener(view1 -> parentFragment.editTurn(item));

        return view;
    }

    static class ViewHolder {
        TextView no;
        TextView totalByService;
        TextView tips;
        TextView tktNumber;
        Button btnEditTurn;

        View viewSpace;

        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            totalByService = (TextView) view.findViewById(R.id.totalByService);
            tips = (TextView) view.findViewById(R.id.tips);
            tktNumber = (TextView) view.findViewById(R.id.tktNumber);
            btnEditTurn = (Button) view.findViewById(R.id.btnEditTurn);
            // Applied once when the holder is created, not on each bind.
            AbstractFragment.setButtonEffect(btnEditTurn, R.color.color_teal);
        }
    }
}
