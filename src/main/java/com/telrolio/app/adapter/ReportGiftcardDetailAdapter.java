/*
 * Binds a list of GiftcardDetail records to the rows of a gift-card report table shown by an
 * Android list widget. getView reuses row views through a ViewHolder kept in each row's tag, then
 * fills every cell. Dates and times go through DateUtil, and phone, code and MSR ID through
 * FormatUtils. Whether the record's status is blank decides which amount columns show numbers and
 * which show "--". Voided or canceled records are painted red, and the others are painted black.
 * getCount and getItem read the stored list on every call, so its size and order at that moment
 * decide the rows.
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

public class ReportGiftcardDetailAdapter extends BaseAdapter {
    /**
     * Stored as given, not copied; must be non-null, since getCount calls size() on it.
     */
    private List<GiftcardDetail> list;
    private LayoutInflater inflater;
    /**
     * Read once per row in getView; only a true value has any effect there.
     */
    private boolean isCompare = false;

    /**
     * When true, each row bound afterwards hides viewSpace (View.GONE). A false value leaves
     * whatever visibility the reused row already has.
     */
    public void setCompare(boolean isCompare) {
        this.isCompare = isCompare;
    }

    /**
     * The inflater comes from the given context and is reused for every row this adapter inflates.
     */
    public ReportGiftcardDetailAdapter(Context context, List<GiftcardDetail> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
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
        // The id is the record's own index, unboxed from getIndex, not the list position; records
        // with equal indexes share an id, and a null index throws here.
        return getItem(i).getIndex();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        ViewHolder holder;
        // A null view means the list has no row to reuse. Inflating with attachToRoot false lets
        // the parent supply layout params without adding the row twice.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adapter_report_giftcard_detail, viewGroup, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Amount cells below show "--" when the value is zero. Discount, current balance and
        // previous balance are rounded to cents before that test: a discount of 0.004 gives
        // round(0.4) = 0 and shows "--", while 0.006 gives 1 and is formatted. Balances are also
        // formatted after rounding, so 3.456 becomes round(345.6) / 100 = 3.46. Position 0 formats
        // with dfReport and every other position with df2.
        GiftcardDetail item = getItem(i);
        // Only hides the spacer. Nothing in getView shows it again, so a reused row keeps it
        // hidden.
        if (isCompare)
            holder.viewSpace.setVisibility(View.GONE);
        // No.
        if (i % 2 == 0)
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        else
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        // The row background is chosen by position parity just above: positions 0, 2 and 4 take
        // service_table_row_event, and 1, 3 and 5 take service_table_row_odd. The index is printed
        // with toString, so a null index throws.
        holder.no.setText(item.getIndex().toString());
        // Trans date
        holder.transDate.setText(DateUtil.formatDate(item.getTrandate(), "MM/dd/yyyy"));
        // Trans time
        holder.transTime.setText(DateUtil.formatDate(item.getTrantime(), "h:mm a"));

        // Customer first
        holder.custFirst.setText(item.getFirstCust());
        // Customer mobile
        holder.custMobile.setText(FormatUtils.formatPhoneNumber(item.getMobileCust()));
        // GiftCard code
        holder.giftcardCode.setText(FormatUtils.formatCode(item.getCode()));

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
            // Last Amt Purchase
            holder.lastAmtPurchase.setText("--");
            // Refill
            holder.refill.setText(item.getRefill().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getRefill()));
            // Bonus
            holder.bonus.setText(item.getBonus().compareTo(0d) == 0 ? "--" : ((i == 0) ? FormatUtils.dfReport : FormatUtils.df2).format(item.getBonus()));
            // Discount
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
            // Status is matched ignoring case, but remarks are matched as a case-sensitive
            // substring: "voided" in remarks does not trigger this, while "PRE-VOIDED" does. A
            // status that is blank after trim() takes the first amount branch above, and a null
            // status throws there.
            holder.no.setTextColor(Color.RED);
            holder.transDate.setTextColor(Color.RED);
            holder.transTime.setTextColor(Color.RED);
            holder.custFirst.setTextColor(Color.RED);
            holder.custMobile.setTextColor(Color.RED);
            holder.msrId.setTextColor(Color.RED);
            holder.giftcardCode.setTextColor(Color.RED);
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
            // Color is set in both branches because a reused row keeps the color of the record it
            // last showed. Only refill turns red for a REFUND status, with all other cells black.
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
            holder.giftcardCode.setTextColor(Color.BLACK);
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
     * Holds the row's views so that findViewById runs once per inflated row, not once per bind.
     */
    static class ViewHolder {
        TextView no, transDate, transTime, custFirst, custMobile, giftcardCode, msrId, lastAmtPurchase,
                refill, bonus, discount, currentBalance, lastUsed, preBalance, tktNumber,
                status, clientId, remarks;
        /**
         * Kept as a plain View, since only its visibility is changed.
         */
        View viewSpace;

        /**
         * Each id must exist in adapter_report_giftcard_detail. A missing one leaves a null field,
         * and setText on it throws in getView.
         */
        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            transDate = (TextView) view.findViewById(R.id.date);
            transTime = (TextView) view.findViewById(R.id.time);
            custFirst = (TextView) view.findViewById(R.id.custFirst);
            custMobile = (TextView) view.findViewById(R.id.custMobile);
            giftcardCode = (TextView) view.findViewById(R.id.giftcardCode);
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
