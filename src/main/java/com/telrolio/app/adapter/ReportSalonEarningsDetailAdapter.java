/*
 * Binds a list of dated SalonEarningDetail rows into a salon earnings report table. getView reuses
 * rows through a ViewHolder tag and fills each money column from the item. It also shows a divider
 * where a row falls in a different commission cycle than the row before it. The cycle kind is read
 * from the shared LocalDatabase general settings on every bind after row 0: bi-monthly, monthly,
 * or weekly for any other value. Row 0 uses FormatUtils.dfReport and later rows use df2; zero
 * amounts show "--", and the owed amount is colored by its sign.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.SalonEarningDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ReportSalonEarningsDetailAdapter extends BaseAdapter {
    private List<SalonEarningDetail> list;
    private LayoutInflater inflater;
    /**
     * When true, getView hides the row's viewSpace; it is set only through setCompare.
     */
    private boolean isCompare = false;

    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    public ReportSalonEarningsDetailAdapter(Context context, List<SalonEarningDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SalonEarningDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's index field, not its list position.
        return getItem(i).getIndex();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a ViewHolder cached as the tag; recycled rows reuse it, so every column
        // below is rewritten on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_salon_earnings_detail, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SalonEarningDetail item = getItem(i);
        // Show the divider where a new commission cycle starts compared to the previous row
        if(i > 0){
            // Each branch below sets the divider's visibility explicitly, so a recycled row does
            // not keep the state from its previous position. Only adjacent rows are compared, so
            // the divider follows list order.
            String cycle = LocalDatabase.getInstance().getGeneralSettingModel().getCommissionSetting().getCycle();
            // The match ignores case, so a lower-case setting value also selects this branch.
            if(cycle.equalsIgnoreCase("BI_MONTHLY")){
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
                String cm = monthFormat.format(item.getTrandate());
                String pm = monthFormat.format(getItem(i-1).getTrandate());
                // A different year-month always starts a new half-month cycle, for example day 28
                // of one month followed by day 3 of the next.
                if(cm.compareToIgnoreCase(pm) != 0)
                    holder.divider.setVisibility(View.VISIBLE);
                else{
                    // getDate gives the day of the month in the default time zone.
                    int cday = item.getTrandate().getDate();
                    int pday = getItem(i-1).getTrandate().getDate();
                    // Each month splits into days 1 to 15 and days 16 onward. A previous day of 14
                    // and a current day of 16 give pday < 16 and cday > 15, so the divider shows;
                    // days 3 and 9 share a half and hide it.
                    if((pday < 16 && cday > 15) || (cday < 16 && pday > 15))
                        holder.divider.setVisibility(View.VISIBLE);
                    else holder.divider.setVisibility(View.GONE);
                }
            }else if(cycle.equalsIgnoreCase("MONTHLY")){
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
                String cm = monthFormat.format(item.getTrandate());
                String pm = monthFormat.format(getItem(i-1).getTrandate());
                // Monthly cycles show the divider only where the year-month string changes between
                // adjacent rows.
                if(cm.compareToIgnoreCase(pm) != 0)
                    holder.divider.setVisibility(View.VISIBLE);
                else holder.divider.setVisibility(View.GONE);
            }else{
                // Any cycle value other than the two above is treated as weekly, and the check
                // compares week-of-year numbers formatted as strings.
                SimpleDateFormat monthFormat = new SimpleDateFormat("w", Locale.US);
                // A French-locale Gregorian calendar starts weeks on Monday, so a Sunday followed
                // by the next Monday gets different week numbers and a divider.
                monthFormat.setCalendar(GregorianCalendar.getInstance(Locale.FRANCE));
                String cm = monthFormat.format(item.getTrandate());
                String pm = monthFormat.format(getItem(i-1).getTrandate());
                if(cm.compareToIgnoreCase(pm) != 0)
                    holder.divider.setVisibility(View.VISIBLE);
                else holder.divider.setVisibility(View.GONE);
            }
        } else {
            // The first row has no predecessor, so it never shows a divider.
            holder.divider.setVisibility(View.GONE);
        }
        if (i % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        holder.no.setText(String.valueOf(item.getIndex()));
        holder.date.setText(DateUtil.formatDate(item.getTrandate(), "MM/dd/yyyy"));
        holder.totalTrans.setText(FormatUtils.df0.format(item.getTotalTrans()));
        // Shows the promo discount minus its expense, then the full promo discount in blue: a
        // promoDisc of 10 with an expense of 3 renders as 7, then 10 after the bar. A zero
        // promoDisc shows "--".
        holder.promoDisc.setText(item.getPromoDisc().compareTo(0d)==0? "--":Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",i == 0? (FormatUtils.dfReport.format(item.getPromoDisc() - item.getPromoDiscExpense())): (FormatUtils.df2.format(item.getPromoDisc() - item.getPromoDiscExpense())), FormatUtils.df2.format(item.getPromoDisc()))));
        // Each money column shows "--" at zero; otherwise it formats with dfReport at position 0
        // and df2 elsewhere.
        holder.payment.setText(item.getPayment().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getPayment()));
        holder.deduct.setText(item.getDeduct().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getDeduct()));
        holder.commission.setText(item.getComm().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getComm()));
        holder.tipAfterReduction.setText(item.getTipAfterReduction().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTipAfterReduction()));
        holder.techPayouts.setText(item.getTechPayouts().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTechPayouts()));
        holder.tipReduct.setText(item.getTipReduct().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTipReduct()));
        holder.giftcardSales.setText(item.getGiftcardSales().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getGiftcardSales()));
        holder.textExtraCharge.setText(item.getExtraCharge().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getExtraCharge()));
        holder.textTaxAndFee.setText(item.getTaxAndFee().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTaxAndFee()));
        holder.salonsEarning.setText(item.getSalonEarnings().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getSalonEarnings()));
        holder.commCoverage.setText(item.getCommCoverage().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getCommCoverage()));
        holder.commEarning.setText(item.getCommEarning().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getCommEarning()));
        // A negative owed amount is negated and drawn in blue, so -25 shows as 25; zero and
        // positive values keep their sign, are drawn in red and never show "--".
        if (item.getSalonOwed() < 0) {
            holder.salonOwned.setText(i== 0? FormatUtils.dfReport.format(item.getSalonOwed() * -1): FormatUtils.df2.format(item.getSalonOwed() * -1));
            holder.salonOwned.setTextColor(Color.BLUE);
        } else{
            holder.salonOwned.setText((i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getSalonOwed()));
            holder.salonOwned.setTextColor(Color.RED);
        }
        // Only hides the spacer; no other column depends on the compare flag.
        if(isCompare){
            holder.viewSpace.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the views found once per inflated row; the divider is the weekDivider view, used for
     * every cycle kind.
     */
    static class ViewHolder {

        View divider;
        TextView no;
        TextView date;
        TextView totalTrans;
        TextView promoDisc;
        TextView payment;
        TextView deduct;
        TextView commission;
        TextView tipAfterReduction;
        TextView techPayouts;
        TextView tipReduct;
        TextView giftcardSales;
        TextView textExtraCharge;
        TextView salonsEarning;
        TextView textTaxAndFee;
        TextView commCoverage;
        TextView salonOwned;
        TextView commEarning;
        View viewSpace;

        private ViewHolder(View view) {

            divider = view.findViewById(R.id.weekDivider);
            no = ((TextView) view.findViewById(R.id.tbRowIndex));
            date = (TextView) view.findViewById(R.id.date);
            totalTrans = (TextView) view.findViewById(R.id.totalTrans);
            promoDisc = (TextView) view.findViewById(R.id.promoDisc);
            payment = (TextView) view.findViewById(R.id.payment);
            deduct = (TextView) view.findViewById(R.id.deduct);
            commission = (TextView) view.findViewById(R.id.commission);
            commCoverage = (TextView) view.findViewById(R.id.commCoverage);
            salonOwned = (TextView) view.findViewById(R.id.salonOwned);
            commEarning = (TextView) view.findViewById(R.id.commEarning);
            tipAfterReduction = (TextView) view.findViewById(R.id.tipAfterReduction);
            techPayouts = (TextView) view.findViewById(R.id.techPayouts);
            tipReduct = (TextView) view.findViewById(R.id.tipReduct);
            giftcardSales = (TextView) view.findViewById(R.id.giftcardSales);
            textExtraCharge = (TextView) view.findViewById(R.id.textExtraCharge);
            salonsEarning = (TextView) view.findViewById(R.id.salonsEarning);
            textTaxAndFee = (TextView) view.findViewById(R.id.textTaxAndFee);
            viewSpace = view.findViewById(R.id.viewSpace);
        }
    }
}
