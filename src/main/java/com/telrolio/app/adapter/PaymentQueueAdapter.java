/*
 * Binds a list of payment bills to rows showing a running row number, date, time, formatted bill
 * number and three money amounts, with buttons to view a bill's details or pick it. Rows are
 * recycled through a ViewHolder kept in each row's tag. Both buttons call back into the
 * FragmentPaymentQueue given through setFragmentPaymentQueue and share that fragment's sync flag,
 * so only one tap at a time is handled across all rows. The fragment must be set before any row is
 * tapped. Only the first row puts a dollar sign on its amounts, and rows alternate backgrounds by
 * position.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPaymentQueue;
import com.telrolio.app.model.PaymentBillDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class PaymentQueueAdapter extends BaseAdapter {
    /**
     * Backing list. It may be null, and getCount then reports zero rows, but getItem assumes a
     * valid index into a non-null list.
     */
    private List<PaymentBillDTO> mData;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Target of every button callback. It is set after construction and read on each tap, not when
     * rows are bound.
     */
    private FragmentPaymentQueue fragmentPaymentQueue;

    public PaymentQueueAdapter(Context context, List<PaymentBillDTO> mData) {
        this.mContext = context;
        this.mData = mData;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public PaymentBillDTO getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle. A new one is inflated with the parent for
        // layout params but left unattached, and its child views are cached in a holder stored in
        // the tag. Otherwise the cached holder is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_payment_queue_adapter, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PaymentBillDTO item = getItem(i);

        // Row numbers are one-based, so position 0 shows 1.
        holder.rowIndex.setText(String.valueOf(i + 1));

        // Date and time come from the same value in two patterns. A null date leaves both blank
        // rather than throwing.
        holder.date.setText(item.getDate() != null ? DateUtil.formatDate(item.getDate(), "MM/dd/yyyy") : "");

        holder.time.setText(item.getDate() != null ? DateUtil.formatDate(item.getDate(), "h:mm a") : "");

        holder.refNo.setText(item.getPaymentBillNo() != null ? FormatUtils.formatPaymentQueueBillNo(item.getPaymentBillNo()) : "");
        
        // Only the first row prefixes amounts with "$ ", marking the column's currency. A null
        // amount shows "$ 0.00" there and "0.00" on other rows.
        if (i == 0) {
            holder.totalPayment.setText(item.getTotalPayment() != null ? "$ "+FormatUtils.df2.format(item.getTotalPayment()) : "$ 0.00");
            holder.serviceAmt.setText(item.getSubTotal() != null ?  "$ "+FormatUtils.df2.format(item.getSubTotal()) : "$ 0.00");
            holder.tipAmt.setText(item.getTip() != null ? "$ "+FormatUtils.df2.format(item.getTip()): "$ 0.00");
        } else {
            holder.totalPayment.setText(item.getTotalPayment() != null ? FormatUtils.df2.format(item.getTotalPayment()) : "0.00");
            holder.serviceAmt.setText(item.getSubTotal() != null ? FormatUtils.df2.format(item.getSubTotal()) : "0.00");
            holder.tipAmt.setText(item.getTip() != null ? FormatUtils.df2.format(item.getTip()): "0.00");
        }


        // Listeners are replaced on every bind, so a recycled row acts on the item now at its
        // position, captured as final for the closure.
        holder.btnViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored while another action holds the shared flag. The flag is
                // raised before the details render and left raised on success, so later taps on
                // any row stay ignored until other code clears it. A bill with no details clears
                // the flag at once and does nothing.
                if (getFragmentPaymentQueue().sync.get()) {
                    return;
                }
                getFragmentPaymentQueue().sync.set(true);
                if (item.getDetails() != null && !item.getDetails().isEmpty()) {
                    getFragmentPaymentQueue().renderPaymentDetail(item);
                } else {
                    getFragmentPaymentQueue().sync.set(false);
                }

            }
        });

        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Selecting always clears the flag and dismisses the queue, whether or not the
                // bill had details to pass to renderPaymentList.
                if (getFragmentPaymentQueue().sync.get()) {
                    return;
                }
                getFragmentPaymentQueue().sync.set(true);
                if (item.getDetails() != null && !item.getDetails().isEmpty()) {
                    getFragmentPaymentQueue().renderPaymentList(item);
                }
                getFragmentPaymentQueue().sync.set(false);
                getFragmentPaymentQueue().dismiss();
            }
        });
        
        if (item.isSelected()) {
            holder.btnSelect.setVisibility(View.GONE);
            holder.textSelected.setVisibility(View.VISIBLE);
        } else {
            // reset state left over from a recycled row
            holder.btnSelect.setVisibility(View.VISIBLE);
            holder.textSelected.setVisibility(View.GONE);
        }
        
        // Even positions get the left-aligned button container and one background drawable; odd
        // positions get the other drawable, so row colours alternate.
        if (i % 2 == 0) {
            ((LinearLayout) holder.btnViewDetail.getParent()).setGravity(Gravity.START);
            view.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            view.setBackgroundResource(R.drawable.service_table_row_odd_for_payment_request);
        }

        return view;
    }

    public FragmentPaymentQueue getFragmentPaymentQueue() {
        return fragmentPaymentQueue;
    }

    public void setFragmentPaymentQueue(FragmentPaymentQueue fragmentPaymentQueue) {
        this.fragmentPaymentQueue = fragmentPaymentQueue;
    }

    /**
     * Holds each row's child views, looked up once when the row is inflated. The button press
     * effects are also applied here, so they are set once per row view rather than on every bind.
     */
    static class ViewHolder {
        TextView rowIndex;
        TextView date,time,refNo, totalPayment, serviceAmt, tipAmt;
        Button btnViewDetail,btnSelect;
        TextView textSelected;
        private ViewHolder(View v) {
            rowIndex = (TextView) v.findViewById(R.id.rowIndex);
            date = (TextView) v.findViewById(R.id.date);
            time = (TextView) v.findViewById(R.id.time);
            refNo = (TextView) v.findViewById(R.id.refNo);
            totalPayment = (TextView) v.findViewById(R.id.totalPayment);
            serviceAmt = (TextView) v.findViewById(R.id.serviceAmt);
            tipAmt = (TextView) v.findViewById(R.id.tipAmt);
            textSelected = (TextView) v.findViewById(R.id.textSelected);
            btnViewDetail = (Button) v.findViewById(R.id.btnViewDetail);
            AbstractFragment.setButtonEffect(btnViewDetail);
            btnSelect = (Button) v.findViewById(R.id.btnSelect);
            AbstractFragment.setButtonEffect(btnSelect, R.color.color_blue);
        }
    }
}
