/*
 * Lists a technician's bills as alternating numbered rows, each with ticket number, service
 * subtotal, tip and turn count. The showTurn flag hides or shows the turn column on every row, and
 * it is read on each bind. Zero amounts show "--", and the first row's amounts use a different
 * format from the rest.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportTechBillSimpleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TechBillDetail> list;
    /**
     * Read on every bind, so a change reaches visible rows only after they are bound again.
     */
    private boolean showTurn = true;

    public void setShowTurn(boolean showTurn) {
        this.showTurn = showTurn;
    }

    public ReportTechBillSimpleAdapter(Context context, List<TechBillDetail> list) {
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
            view = inflater.inflate(R.layout.adapter_report_tech_bill_simple, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Even positions get the "event" background and odd positions the "odd" one, set on every
        // bind to override a recycled row's old background.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        final TechBillDetail item = getItem(position);

        // Row numbers are 1-based and come from the list position, not from any field of the item.
        holder.no.setText(String.valueOf(position + 1));
        holder.tktNumber.setText(FormatUtils.formatBillNo(item.getBillNo()));
        // Exactly zero shows "--". Row 0 formats with dfReport and later rows with df2.
        holder.totalByService.setText(item.getSubTotal() == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getSubTotal()));
        holder.tips.setText(item.getTip() == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getTip()));
        holder.txtNoOfTurn.setText(FormatUtils.df2max.format(item.getNoOfTurn()));

        // The turn text is always filled in; visibility alone follows showTurn.
        holder.txtNoOfTurn.setVisibility(showTurn ? View.VISIBLE : View.GONE);
        return view;
    }

    static class ViewHolder {
        TextView no;
        TextView totalByService;
        TextView tips;
        TextView tktNumber;
        TextView txtNoOfTurn;

        View viewSpace;

        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            totalByService = (TextView) view.findViewById(R.id.totalByService);
            tips = (TextView) view.findViewById(R.id.tips);
            tktNumber = (TextView) view.findViewById(R.id.tktNumber);
            txtNoOfTurn = (TextView) view.findViewById(R.id.txtNoOfTurn);
        }
    }
}
