/*
 * Binds a list of Bill records to the table rows of a ticket report. getView reuses row views
 * through a ViewHolder stored as the view tag. It fills the index, bill number, date, time and
 * money columns, then picks a blue, red or black colour scheme and a remarks text from the bill's
 * flags and status. The first row formats money with dfReport and also deducts the convenient fee
 * and cd from its payment column, while later rows use df2. A ReportTicket given through
 * setReportTicket receives loadDetail calls from each row's receipt button, and setCompare,
 * chained after construction, hides the spacer view.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.report.ReportTicket;
import com.telrolio.app.model.Bill;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportTicketDetailAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference and not copied here; getCount, getItem and getItemId index
     * it directly, so positions must stay within its size.
     */
    private List<Bill> list;
    private LayoutInflater inflater;
    private boolean isCompare = false;

    public void setReportTicket(ReportTicket reportTicket) {
        this.reportTicket = reportTicket;
    }

    /**
     * Receiver of receipt-button clicks; it may stay null, and clicks then do nothing.
     */
    private ReportTicket reportTicket;

    /**
     * Returns this so it can be chained onto the constructor; when true, getView hides each row's
     * viewSpace.
     */
    public ReportTicketDetailAdapter setCompare(boolean compare) {
        isCompare = compare;
        return this;
    }

    public ReportTicketDetailAdapter(Context context, List<Bill> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Bill getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bill's own id rather than its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and have their child lookups cached; recycled rows reuse the
        // ViewHolder from the tag, so every field below has to be set on each bind or an earlier
        // bill's values would show.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_report_ticket_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Bill item = getItem(position);
        if (isCompare) {
            holder.viewSpace.setVisibility(View.GONE);
        }
        // Alternates row backgrounds by position, so position 0 gets service_table_row_event.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Shows a one-based index: position 0 displays 1.
        holder.no.setText(FormatUtils.df0.format(position + 1));
        // Bill numbers containing GC or RF go through formatGCBillNo, and all others go through
        // formatBillNo.
        if (item.getBillNo().contains("GC") || item.getBillNo().contains("RF")) {
            holder.billNo.setText(FormatUtils.formatGCBillNo(item.getBillNo()));
        } else {
            holder.billNo.setText(FormatUtils.formatBillNo(item.getBillNo()));
        }

        // The same date is shown twice, once as a 12-hour time such as 3:05 PM and once as
        // MM/dd/yyyy.
        holder.time.setText(DateUtil.formatDate(item.getDate(), "h:mm a"));
        holder.date.setText(DateUtil.formatDate(item.getDate(), "MM/dd/yyyy"));
        // The first row uses dfReport, and its payment column also deducts the convenient fee and
        // cd: totalPayment 50, change 5, convenientFee 1 and cd 2 show 42. Later rows show
        // totalPayment minus change only, so 50 minus 5 gives 45.
        if (position == 0) {
            holder.grandTotal.setText(FormatUtils.dfReport.format(item.getGrandTotal()));
            holder.tip.setText(FormatUtils.dfReport.format(item.getTip()));
            holder.totalPayment.setText(FormatUtils.dfReport.format(item.getTotalPayment() - item.getChange() - item.getConvenientFee() - item.getCd()));
        } else {
            holder.grandTotal.setText(FormatUtils.df2.format(item.getGrandTotal()));
            holder.tip.setText(FormatUtils.df2.format(item.getTip()));
            holder.totalPayment.setText(FormatUtils.df2.format(item.getTotalPayment() - item.getChange()));
        }

        // Blue: fixed tickets and quick gift card sales; red: cancelled, deleted, voided or fixed-from tickets
        if (item.getFixedTicket() || item.getQuickGCSales()) {
            holder.no.setTextColor(Color.BLUE);
            holder.date.setTextColor(Color.BLUE);
            holder.time.setTextColor(Color.BLUE);
            holder.billNo.setTextColor(Color.BLUE);
            holder.grandTotal.setTextColor(Color.BLUE);
            holder.tip.setTextColor(Color.BLUE);
            holder.totalPayment.setTextColor(Color.BLUE);
            holder.remarks.setTextColor(Color.BLUE);
            holder.paymentMethods.setTextColor(Color.BLUE);
            // Each of the three branches sets every colour and the remarks text, which keeps a
            // recycled row from keeping an earlier bill's scheme. A bill that is both fixed and a
            // quick gift card sale ends with FIXED, because that assignment runs second.
            if (item.getQuickGCSales()) {
                holder.remarks.setText("");
            }
            if (item.getFixedTicket()) {
                holder.remarks.setText("FIXED");
            }
        } else if (!TextUtils.isEmpty(item.getBankStatus()) || item.getStatus() == BillStatus.CANCELLED || item.getStatus() == BillStatus.DELETED || item.getStatus() == BillStatus.VOIDED || !item.getFixBillNo().isEmpty()) {
            holder.no.setTextColor(Color.RED);
            holder.billNo.setTextColor(Color.RED);
            holder.date.setTextColor(Color.RED);
            holder.time.setTextColor(Color.RED);
            holder.grandTotal.setTextColor(Color.RED);
            holder.tip.setTextColor(Color.RED);
            holder.totalPayment.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
            holder.paymentMethods.setTextColor(Color.RED);
            // In the red scheme a fix bill number takes priority: with a bank status the remark
            // reads CANCEL ticket plus that number, and otherwise FIX ticket plus that number.
            if (!item.getFixBillNo().isEmpty()) {
                if (!TextUtils.isEmpty(item.getBankStatus())) {
                    holder.remarks.setText(String.format("CANCEL ticket %s", item.getFixBillNo()));
                } else {
                    holder.remarks.setText(String.format("FIX ticket %s", item.getFixBillNo()));
                }
            } else {
                if (item.getStatus() == BillStatus.VOIDED) {
                    holder.remarks.setText("VOIDED");
                } else {
                    // Tech nicks and remarks are joined with a colon only when remarks are
                    // non-empty, so AB with late gives AB : late, and AB with empty remarks gives
                    // AB.
                    holder.remarks.setText(String.format("%s%s", item.getTechNicks(), item.getRemarks().isEmpty() ? "" : " : " + item.getRemarks()));
                }
            }
        } else {
            // Default scheme for a bill that is not fixed, not a quick gift card sale, not
            // cancelled, deleted or voided, has no bank status and has no fix bill number.
            holder.no.setTextColor(Color.BLACK);
            holder.billNo.setTextColor(Color.BLACK);
            holder.date.setTextColor(Color.BLACK);
            holder.time.setTextColor(Color.BLACK);
            holder.grandTotal.setTextColor(Color.BLACK);
            holder.tip.setTextColor(Color.BLACK);
            holder.totalPayment.setTextColor(Color.BLACK);
            holder.remarks.setTextColor(Color.BLACK);
            holder.remarks.setText(String.format("%s%s", item.getTechNicks(), item.getRemarks().isEmpty() ? "" : " : " + item.getRemarks()));
            holder.paymentMethods.setTextColor(Color.BLACK);
        }
        holder.paymentMethods.setText(item.getPaymentMethods());
        // A new listener is set on every bind, so it captures the current row's bill and not the
        // one a recycled view showed before.
        holder.btnViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != reportTicket) {
                    reportTicket.loadDetail(item);
                }
            }
        });
        // The receipt button sits at the start of even rows and at the end of odd rows; the
        // background is applied again with the same alternation.
        if (position % 2 == 0) {
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.START);
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.END);
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return convertView;
    }


    /**
     * Caches the row's child views so that findViewById runs once per inflated row; the
     * constructor also applies the dark button effect to the receipt button.
     */
    static class ViewHolder {

        Button btnViewReceipt;
        TextView no;
        TextView billNo;
        TextView date;
        TextView time;
        TextView grandTotal;
        TextView tip;
        TextView totalPayment;
        TextView remarks;
        TextView paymentMethods;
        View viewSpace;

        private ViewHolder(View view) {
            btnViewReceipt = (Button) view.findViewById(R.id.btnViewReceipt);
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
            viewSpace = view.findViewById(R.id.viewSpace);
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            billNo = (TextView) view.findViewById(R.id.billNo);
            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            grandTotal = (TextView) view.findViewById(R.id.grandTotal);
            tip = (TextView) view.findViewById(R.id.tip);
            totalPayment = (TextView) view.findViewById(R.id.totalPayment);
            remarks = (TextView) view.findViewById(R.id.remarks);
            paymentMethods = (TextView) view.findViewById(R.id.paymentMethods);
        }
    }
}
