/*
 * Binds each TechBill to a card showing its ticket number, creation date, a nested grid of its
 * service details, tip and totals. General settings, read from LocalDatabase on every bind, decide
 * the layout. They choose whether the deduction gets its own line or is folded into the services
 * total, whether the tip line appears, and whether the cash amount is shown.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ReportTechBillFullAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TechBill> list;

    public ReportTechBillFullAdapter(Context context, List<TechBill> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TechBill getItem(int i) {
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
            view = inflater.inflate(R.layout.adapter_report_tech_bill_full, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TechBill item = getItem(position);
        holder.ticketNo.setText(FormatUtils.formatBillNo(item.getBill().getBillNo()));
        holder.receiptDate.setText(
                DateUtil.formatDate(item.getBill().getCreatedDate(), "MM/dd | hh:mm a"));

        // A new ServiceSwapTechAdapter is built on each bind, so the nested grid always reflects
        // the current item's details.
        holder.serviceList.setAdapter(new ServiceSwapTechAdapter(context, item.getDetails()));

        boolean isServicesAdDisplay = LocalDatabase.getInstance().getGeneralSettingModel()
                .getGeneralSetting().getDisplayServiceDeductionTech();

        // With the deduction shown, the subtotal ("--" when zero) and the negated deduction are
        // listed separately, for example 12.5 shown as -12.5. Otherwise the label changes, the
        // deduction row is hidden, and the total is subtotal minus deduction, for example 100 − 15
        // = 85.
        if (isServicesAdDisplay) {
            holder.totalByService.setText(
                    item.getSubTotal() == 0 ? "--" : FormatUtils.dfCurrency.format(item.getSubTotal()));
            holder.textDeduction.setText(
                    FormatUtils.df2.format(item.getDeduction() * -1));
        } else {
            holder.textTotalServices.setText("Total Services A/D");
            ((View) holder.textDeduction.getParent()).setVisibility(View.GONE);
            holder.totalByService.setText(
                    FormatUtils.dfCurrency.format(item.getSubTotal() - item.getDeduction()));
        }

        // The tip text is always set; the setting below decides only whether its row is visible.
        holder.textTip.setText(item.getTip() == 0 ? "--" : FormatUtils.df2.format(item.getTip()));
        boolean enableTipLine = LocalDatabase.getInstance().getGeneralSettingModel()
                .getGeneralSetting().getEnableTipLine();
        if (!enableTipLine) {
            ((View) holder.textTip.getParent()).setVisibility(View.GONE);
        }

        boolean isDisplayTotalCash = LocalDatabase.getInstance().getGeneralSettingModel()
                .getDayEndProcessSetting().isDisplayTotalCash();
        // The cash row's visibility is set in both branches, so a recycled card matches the
        // current setting.
        if (isDisplayTotalCash) {
            ((View) holder.cashAmount.getParent()).setVisibility(View.VISIBLE);
            holder.cashAmount.setText(FormatUtils.df2.format(item.getCashAmount()));
        } else {
            ((View) holder.cashAmount.getParent()).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the card's view lookups, stored as the view tag and reused when the card is recycled.
     */
    static class ViewHolder {
        TextView no;
        TextView totalByService;
        TextView textTotalServices;
        TextView textDeduction;
        TextView textTip;
        TextView cashAmount;
        TextView ticketNo;
        TextView receiptDate;
        NoScrollableGridView serviceList;

        View viewSpace;

        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            totalByService = (TextView) view.findViewById(R.id.textSubTotal);
            textTotalServices = (TextView) view.findViewById(R.id.textTotalServices);
            textDeduction = (TextView) view.findViewById(R.id.textDeduction);
            textTip = (TextView) view.findViewById(R.id.textTip);
            cashAmount = (TextView) view.findViewById(R.id.cashAmount);
            ticketNo = (TextView) view.findViewById(R.id.ticketNo);
            receiptDate = (TextView) view.findViewById(R.id.receipt_date);
            serviceList = (NoScrollableGridView) view.findViewById(R.id.serviceList);
        }
    }
}
