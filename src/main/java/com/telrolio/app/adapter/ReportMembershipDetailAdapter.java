/*
 * Binds a list of GiftcardDetail records to the rows of a membership report table for an Android
 * list widget. It uses the same row-recycling ViewHolder pattern as the gift-card report and its
 * own row layout, which has no gift-card code column. getView formats dates, times, phone and MSR
 * ID, then fills the amount cells according to whether the status is blank. Voided or canceled
 * records are painted red. getCount and getItem read the stored list on every call.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.GiftcardDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportMembershipDetailAdapter extends BaseAdapter {
    /**
     * Stored by reference and must be non-null; its current contents decide the row count and
     * order.
     */
    private List<GiftcardDetail> list;
    private LayoutInflater inflater;
    /**
     * Consulted once per bound row; false leaves the spacer's visibility as the reused row had it.
     */
    private boolean isCompare = false;

    /**
     * The inflater is derived from the context once, here.
     */
    public ReportMembershipDetailAdapter(Context context, List<GiftcardDetail> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen stay as they are until
     * rebound.
     */
    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftcardDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the record's index, not its position; equal indexes give equal ids, and a null
        // index throws when unboxed.
        return getItem(i).getIndex();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        ViewHolder holder;
        if (rowView == null) {
            // Inflated without attaching so the parent list can add the row itself, with layout
            // params taken from the parent.
            rowView = inflater.inflate(R.layout.adapter_report_membership_item, viewGroup, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            // Reused rows still show the previous record's values until every cell below is
            // overwritten.
            holder = (ViewHolder) rowView.getTag();
        }

        // Amount cells show "--" for zero values. Discount and both balances are rounded to cents
        // first: 0.004 gives round(0.4) = 0 and shows "--". Position 0 uses dfReport and every
        // other position uses df2.
        GiftcardDetail item = getItem(i);

        // Only hides the spacer; a false flag does not restore it on a reused row.
        if (isCompare) {
            holder.viewSpace.setVisibility(View.GONE);
        }

        // No.
        if (i % 2 == 0)
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        else
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        // The background chosen just above alternates by position: even positions take
        // service_table_row_event and odd positions take service_table_row_odd.
        holder.no.setText(item.getIndex().toString());
        // Trans date
        holder.transDate.setText(DateUtil.formatDate(item.getTrandate(), "MM/dd/yyyy"));
        // Trans time
        holder.transTime.setText(DateUtil.formatDate(item.getTrantime(), "h:mm a"));

        // Customer first
        holder.custFirst.setText(item.getFirstCust());
        // Customer mobile
        holder.custMobile.setText(FormatUtils.formatPhoneNumber(item.getMobileCust()));
        //MSR_ID
        holder.msrId.setText(FormatUtils.formatMSRID(item.getMsrId()));
        // Empty status: balance fields show "--"
        if (item.getStatus().trim().isEmpty()) {
            // Last Amt Purchase
            holder.lastAmtPurchase.setText(item.getLastAmtPurchase().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getLastAmtPurchase()));
            // Refill
            holder.refill.setText(item.getRefill().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getRefill()));
            // Bonus
            holder.bonus.setText(item.getBonus().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getBonus()));
            // discount
            holder.discount.setText(Math.round(item.getDiscount() * 100) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getDiscount()));

            // Current Balance
            holder.currentBalance.setText("--");
            // Last used
            holder.lastUsed.setText("--");
            // Pre balance
            holder.preBalance.setText("--");
        } else {
            // Unlike the gift-card report, a record with a non-blank status still shows its last
            // purchase amount, which is "--" only when that amount is zero.
            holder.lastAmtPurchase.setText("--");
            // Last Amt Purchase
            holder.lastAmtPurchase.setText(item.getLastAmtPurchase().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getLastAmtPurchase()));
            // Refill
            holder.refill.setText(item.getRefill().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getRefill()));
            // Bonus
            holder.bonus.setText(item.getBonus().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getBonus()));
            // discount
            holder.discount.setText(Math.round(item.getDiscount() * 100) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getDiscount()));

            // Current Balance
            holder.currentBalance.setText(Math.round(item.getCurrentBalance() * 100) / 100d == 0d ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(Math.round(item.getCurrentBalance() * 100) / 100d));
            // Last used
            holder.lastUsed.setText(item.getLastUsage().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getLastUsage()));

            // Pre balance
            holder.preBalance.setText(Math.round(item.getPreviousBalance() * 100) / 100d == 0d ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(Math.round(item.getPreviousBalance() * 100) / 100d));
        }

        // Voided or canceled rows in red
        if (item.getStatus().equalsIgnoreCase("VOIDED") ||
                item.getStatus().equalsIgnoreCase("CANCELED") ||
                item.getRemarks().contains("VOIDED") ||
                item.getRemarks().contains("CANCELED")) {
            // Status is compared ignoring case; remarks are searched for an upper-case substring,
            // so lower-case "voided" in remarks does not trigger this branch.
            holder.no.setTextColor(Color.RED);
            holder.transDate.setTextColor(Color.RED);
            holder.transTime.setTextColor(Color.RED);
            holder.custFirst.setTextColor(Color.RED);
            holder.custMobile.setTextColor(Color.RED);
            holder.msrId.setTextColor(Color.RED);
            holder.lastAmtPurchase.setTextColor(Color.RED);
            holder.refill.setTextColor(Color.RED);
            holder.bonus.setTextColor(Color.RED);
            holder.discount.setTextColor(Color.RED);
            holder.currentBalance.setTextColor(Color.RED);
            holder.lastUsed.setTextColor(Color.RED);
            holder.preBalance.setTextColor(Color.RED);
            holder.tktNumber.setTextColor(Color.RED);
            holder.status.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
        } else {
            // Every colored cell is set in both branches because recycled rows keep their previous
            // colors. For a REFUND status only refill turns red.
            if (item.getStatus().equalsIgnoreCase("REFUND"))
                holder.refill.setTextColor(Color.RED);
            else
                holder.refill.setTextColor(Color.BLACK);
            holder.no.setTextColor(Color.BLACK);
            holder.transDate.setTextColor(Color.BLACK);
            holder.transTime.setTextColor(Color.BLACK);
            holder.custFirst.setTextColor(Color.BLACK);
            holder.custMobile.setTextColor(Color.BLACK);
            holder.msrId.setTextColor(Color.BLACK);
            holder.lastAmtPurchase.setTextColor(Color.BLACK);
            holder.bonus.setTextColor(Color.BLACK);
            holder.discount.setTextColor(Color.BLACK);
            holder.currentBalance.setTextColor(Color.BLACK);
            holder.lastUsed.setTextColor(Color.BLACK);
            holder.preBalance.setTextColor(Color.BLACK);
            holder.tktNumber.setTextColor(Color.BLACK);
            holder.status.setTextColor(Color.BLACK);
            holder.remarks.setTextColor(Color.BLACK);
        }
        // Ticket number
        holder.tktNumber.setText(item.getTktNumber());
        //Status
        holder.status.setText(item.getStatus());

        // Client ID
        holder.clientId.setText(!TextUtils.isEmpty(item.getClientId()) ? item.getClientId() : "");
        // Remarks
        holder.remarks.setText(item.getRemarks());
        // Client ID shows an empty string when it is null or empty.
        return rowView;
    }

    /**
     * Holds the row's views so lookups run once per inflated row.
     */
    static class ViewHolder {
        View viewSpace;
        TextView no, transDate, transTime, custFirst, custMobile, msrId, lastAmtPurchase,
                refill, bonus, discount, currentBalance, lastUsed, preBalance, tktNumber,
                status, clientId, remarks;

        /**
         * Every id must be present in adapter_report_membership_item, or the matching field stays
         * null and getView throws on it.
         */
        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            transDate = (TextView) view.findViewById(R.id.date);
            transTime = (TextView) view.findViewById(R.id.time);
            custFirst = (TextView) view.findViewById(R.id.custFirst);
            custMobile = (TextView) view.findViewById(R.id.custMobile);

            msrId = (TextView) view.findViewById(R.id.msrId);
            lastAmtPurchase = (TextView) view.findViewById(R.id.lastAmtPurchase);
            refill = (TextView) view.findViewById(R.id.refill);
            bonus = (TextView) view.findViewById(R.id.bonus);
            discount = (TextView) view.findViewById(R.id.discount);
            currentBalance = (TextView) view.findViewById(R.id.currentBalance);
            lastUsed = (TextView) view.findViewById(R.id.lastUsed);
            preBalance = (TextView) view.findViewById(R.id.preBalance);
            tktNumber = (TextView) view.findViewById(R.id.tktNumber);
            status = (TextView) view.findViewById(R.id.status);
            clientId = (TextView) view.findViewById(R.id.clientId);
            remarks = (TextView) view.findViewById(R.id.remarks);
            viewSpace = view.findViewById(R.id.viewSpace);
        }
    }
}
