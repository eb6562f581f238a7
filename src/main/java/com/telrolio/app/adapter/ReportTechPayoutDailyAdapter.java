/*
 * Binds a list of TechBillDetail records into the rows of a day-by-day payout table. getView
 * reuses recycled rows through a ViewHolder stored in the view's tag and fills one column per
 * amount. Any amount equal to zero is shown as dashes instead of a number. The first row formats
 * amounts with FormatUtils.dfReport and every later row with FormatUtils.df2. The byCycle flag,
 * set through the chainable setByCycle, hides the commission block of each row it binds.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ReportTechPayoutDailyAdapter extends BaseAdapter {

    /**
     * Backing data, held by reference; count, items and ids all read it directly.
     */
    private List<TechBillDetail> list;
    private LayoutInflater inflater;
    /**
     * When true, getView hides layoutComm in each row it binds; it is false unless setByCycle is
     * called.
     */
    private boolean byCycle = false;

    /**
     * Returns this so the call can be chained onto the constructor, and it should be set before
     * rows are bound.
     */
    public ReportTechPayoutDailyAdapter setByCycle(boolean byCycle) {
        this.byCycle = byCycle;
        return this;
    }

    public ReportTechPayoutDailyAdapter(Context context, List<TechBillDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TechBillDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the model's index value, or the position when the index is null.
        Integer index = getItem(position).getIndex();
        return index == null ? position : index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means a new row is inflated and its holder is stored in the tag;
        // otherwise the holder saved in the recycled row's tag is reused, so lookups run once per
        // row.
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_report_tech_payout_daily, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final TechBillDetail techBillDetail = getItem(position);

        // Even and odd positions get different backgrounds, applied to the parent of the index
        // cell, which is the row container.
        if (position % 2 == 0) {
            ((View) holder.no.getParent())
                    .setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent())
                    .setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // A null index leaves the cell blank instead of showing "null".
        holder.no.setText(techBillDetail.getIndex() == null ? "" : techBillDetail.getIndex().toString());
        holder.totalTrans.setText(
                techBillDetail.getTotalTrans() == 0 ? "--" : techBillDetail.getTotalTrans() + "");
        holder.time.setText(DateUtil.formatDate(techBillDetail.getTransDate(),"MM/dd/yyyy"));
        // The four reduction amounts are summed; an exact zero shows "--", otherwise the sum is
        // formatted, for example promotion 2 plus discount 3 with the others 0 gives 5.
        holder.promoDisc.setText(Double.compare(techBillDetail.getPromotion() +
                techBillDetail.getDiscount() +
                techBillDetail.getDiscountCust() +
                techBillDetail.getDiscountByServices(), 0D) == 0 ? "--" :
                (
                        position == 0
                                ? FormatUtils.dfReport.format(techBillDetail.getPromotion() +
                                techBillDetail.getDiscount() +
                                techBillDetail.getDiscountCust() +
                                techBillDetail.getDiscountByServices())
                                : FormatUtils.df2.format(techBillDetail.getPromotion() +
                                techBillDetail.getDiscount() +
                                techBillDetail.getDiscountCust() +
                                techBillDetail.getDiscountByServices())
                ));
        // A non-zero promotion/discount expense replaces the text set above with HTML: the expense
        // in red, a bar, then getPromoDisc in blue; if getPromoDisc is exactly zero the cell shows
        // "--" even though the expense is not zero.
        if (techBillDetail.getPromoDiscExpense() != 0) {
            holder.promoDisc.setText(
                    techBillDetail.getPromoDisc().compareTo(0D) == 0 ? "--" : Html.fromHtml(
                            String.format("<font color='red'>%s</font> | <font color='blue'>%s</font>",
                                    (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail
                                            .getPromoDiscExpense()),
                                    FormatUtils.df2.format(techBillDetail.getPromoDisc())
                            )));
        }
        // These amounts are unboxed through compareTo, so each getter must return a non-null
        // Double for the row to bind.
        holder.payment.setText(
                techBillDetail.getPayment().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2)
                        .format(techBillDetail.getPayment()));
        holder.deduct.setText(techBillDetail.getDeduction().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getDeduction()));
        holder.commission.setText(techBillDetail.getComm().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getComm()));
        holder.tips.setText(techBillDetail.getTip().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getTip()));
        // Tip net of its reduction, for example a tip of 20 with a reduction of 5 shows 15.
        Double tipAfterDeduct = techBillDetail.getTip() - techBillDetail.getTipReduction();
        holder.tipAfterDeduct.setText(tipAfterDeduct.compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(tipAfterDeduct));
        holder.tarAtCounter.setText(
                techBillDetail.getTarAtCounter().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2)
                        .format(techBillDetail.getTarAtCounter()));
        // With zero coverage both the coverage and salon-owed cells show three dashes, and
        // salonOwned keeps whatever text color it last had.
        if (techBillDetail.getCommCoverage().compareTo(0D) == 0) {
            holder.commCoverage.setText("---");
            holder.salonOwned.setText("---");
        } else {
            holder.commCoverage.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getCommCoverage()));
            // A negative amount is shown as its absolute value in blue, for example -12.5 shows as
            // 12.5; zero or positive is shown as is in red.
            if (techBillDetail.getSalonOwed() < 0) {
                holder.salonOwned.setText(
                        position == 0
                                ? FormatUtils.dfReport.format(techBillDetail.getSalonOwed() * -1D)
                                : FormatUtils.df2.format(techBillDetail.getSalonOwed() * -1D));
                holder.salonOwned.setTextColor(Color.BLUE);
            } else {
                holder.salonOwned.setText(
                        (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getSalonOwed()));
                holder.salonOwned.setTextColor(Color.RED);
            }
        }
        holder.commEarning.setText(techBillDetail.getCommEarning().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getCommEarning()));
        // findViewById returns null when the inflated layout has no rewardExpenseTech view, so
        // this block runs only for layouts that include it.
        if (holder.rewardExpenseTech != null) {
            // Shows the tech's share of the reward expense, then in blue the rest of the total,
            // for example a total of 10 with a tech share of 4 shows 4 | 6.
            holder.rewardExpenseTech.setText(techBillDetail.getRewardsExpenseTech().compareTo(0D) == 0 ? "--" : Html.fromHtml(
                    String.format("%s | <font color='blue'>%s</font>",
                            (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techBillDetail.getRewardsExpenseTech()),
                            FormatUtils.df2.format(techBillDetail.getRewardsExpense() - techBillDetail.getRewardsExpenseTech()
                            ))));
            // The reward row is visible only when the general setting's point expense is above
            // zero.
            double rewardSalon = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();
            ((View) holder.rewardExpenseTech.getParent()).setVisibility(rewardSalon > 0 ? View.VISIBLE : View.GONE);
        }
        holder.totalTechEarn.setText(
                techBillDetail.getEarning().compareTo(0D) == 0 ? "--" : (
                        position == 0
                                ? FormatUtils.dfReport.format(techBillDetail.getEarning())
                                : FormatUtils.df2.format(techBillDetail.getEarning())));
        holder.tarPO.setText(techBillDetail.toTipPO());

        // Only hides; a row bound while byCycle is true is not made visible again here.
        if(byCycle){
            holder.layoutComm.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Caches the row's child views so getView does not search the hierarchy on every bind.
     */
    static class ViewHolder {
        LinearLayout layoutComm;
        TextView no;
        TextView time;
        TextView totalTrans;
        TextView promoDisc;
        TextView payment;
        TextView deduct;
        TextView commission;
        TextView tips;
        TextView tipAfterDeduct;
        TextView tarAtCounter;
        TextView commCoverage;
        TextView salonOwned;
        TextView totalTechEarn;
        TextView commEarning;
        TextView tarPO;
        TextView rewardExpenseTech;

        private ViewHolder(View view) {
            rewardExpenseTech = (TextView) view.findViewById(R.id.rewardExpenseTech);
            layoutComm = (LinearLayout) view.findViewById(R.id.layoutComm);
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            time = (TextView) view.findViewById(R.id.time);
            totalTrans = (TextView) view.findViewById(R.id.totalTrans);
            promoDisc = (TextView) view.findViewById(R.id.promoDisc);
            payment = (TextView) view.findViewById(R.id.payment);
            deduct = (TextView) view.findViewById(R.id.deduct);
            commission = (TextView) view.findViewById(R.id.commission);
            tips = (TextView) view.findViewById(R.id.tips);
            tipAfterDeduct = (TextView) view.findViewById(R.id.tipAfterDeduct);
            tarAtCounter = (TextView) view.findViewById(R.id.tarAtCounter);
            tarPO = (TextView) view.findViewById(R.id.tarPO);
            totalTechEarn = (TextView) view.findViewById(R.id.totalTechEarn);
            commCoverage = (TextView) view.findViewById(R.id.commCoverage);
            commEarning = (TextView) view.findViewById(R.id.commEarning);
            salonOwned = (TextView) view.findViewById(R.id.salonOwned);
        }
    }

}
