/*
 * Binds a list of per-technician RevenueDetail rows into a report table for a list widget. getView
 * reuses row views through a ViewHolder kept as the view's tag, and picks the staff layout when
 * the shared LocalDatabase instance has staffAccess set. It then fills each column from the item.
 * The constructor's list is held as given, so getCount and getItem read it as it currently stands.
 * Row 0 is formatted with FormatUtils.dfReport and every later row with df2, and zero amounts show
 * "--" instead of a number.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;

public class ReportRevenueDetailAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied; getCount, getItem and getItemId all index into it.
     */
    private List<RevenueDetail> list;
    private LayoutInflater inflater;
    /**
     * When true, getView hides the row's viewSpace; it stays false until setCompare is called.
     */
    private boolean isCompare = false;

    public ReportRevenueDetailAdapter(Context context, List<RevenueDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RevenueDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the technician id as the row id rather than the position.
        return getItem(i).getTechId();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows get a new ViewHolder; recycled rows recover theirs from the
        // tag, so the layout choice below is made once per created view.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_revenue_detail, parent, false);
            // With staffAccess set, the staff layout replaces the default inflation, and the
            // holder is built from the staff layout.
            if (LocalDatabase.getInstance().staffAccess)
                view = inflater.inflate(R.layout.adapter_report_revenue_detail_staff, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RevenueDetail item = getItem(i);

        if (isCompare){
            holder.viewSpace.setVisibility(View.GONE);
        }

        // Even positions get the event background and odd positions the odd one; it is applied to
        // the parent of the index cell so the whole row is shaded.
        if (i % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        holder.no.setText(String.valueOf(item.getIndex()));
        holder.techNick.setText(item.getTechNick());
        holder.techMobile.setText(FormatUtils.formatPhoneNumber(item.getTechMobile()));
        holder.totalTrans.setText(FormatUtils.df0.format(item.getTotalTrans()));
        // A zero subtotal shows "--"; otherwise position 0 uses dfReport and every later position
        // df2, and the money columns below repeat the same choice.
        holder.totalByService.setText(item.getSubTotal().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getSubTotal()));
        // Shows the promo discount expense, then the promo discount itself in blue after a bar,
        // parsed as HTML; a zero promoDisc shows "--" even when the expense is not zero.
        holder.promoDisc.setText(item.getPromoDisc().compareTo(0d) ==0?"--":Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", (i==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getPromoDiscExpense()), FormatUtils.df2.format(item.getPromoDisc()))));
        holder.payment.setText(item.getPayment().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getPayment()));
        holder.deduct.setText(item.getDeduct().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getDeduct()));
        holder.commission.setText(item.getComm().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getComm()));
        holder.tips.setText(item.getTip().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTip()));
        holder.tipAfterDeduct.setText(item.getTipAfterReduction().compareTo(0d) ==0?"--":(i == 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTipAfterReduction()));
        holder.totalTechEarn.setText(item.getTotalTechEarnings().compareTo(0d)==0?"--":(i== 0? FormatUtils.dfReport:FormatUtils.df2).format(item.getTotalTechEarnings()));
        holder.salonsEarning.setText(item.getSalonEarnings().compareTo(0d)==0?"--":(i==0? FormatUtils.dfReport:FormatUtils.df2).format(item.getSalonEarnings()));
        // The void and cancel columns show a single space instead of "--" when zero, and cancel is
        // shown as an absolute value, so -12 and 12 both render as 12 through df2.
        holder.voidAmt.setText(item.getVoidAmt() == 0? " ":FormatUtils.df2.format(item.getVoidAmt()));
        holder.cancelAmt.setText(item.getCancelAmt() == 0? " ":FormatUtils.df2.format(Math.abs(item.getCancelAmt())));

        // Only layouts that contain rewardExpenseTech give a non-null view here, so this block
        // runs only for those layouts.
        if(holder.rewardExpenseTech != null){
            // Shows the technician share of the rewards expense, then in blue the remainder: a
            // rewardsExpense of 10 with a tech share of 4 renders as 4, then 6 after the bar.
            holder.rewardExpenseTech.setText(item.getRewardsExpenseTech().compareTo(0D)==0?"--":Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", (i==0?FormatUtils.dfReport:FormatUtils.df2).format(item.getRewardsExpenseTech()),FormatUtils.df2.format(item.getRewardsExpense() - item.getRewardsExpenseTech()))));
            // The whole reward row is visible only when the configured point expense is above
            // zero.
            double pointExpense =LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();
            ((View)holder.rewardExpenseTech.getParent()).setVisibility(pointExpense > 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Affects only rows bound by later getView calls.
     */
    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    /**
     * Caches the column views, looked up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        View viewSpace;
        TextView no;
        TextView techNick;
        TextView techMobile;
        TextView totalTrans;
        TextView promoDisc;
        TextView payment;
        TextView deduct;
        TextView commission;
        TextView tips;
        TextView tipAfterDeduct;
        TextView totalTechEarn;
        TextView salonsEarning;
        TextView voidAmt;
        TextView cancelAmt;
        TextView rewardExpenseTech;
        TextView totalByService;
        private ViewHolder(View view) {
            rewardExpenseTech = ((TextView) view.findViewById(R.id.rewardExpenseTech));
            viewSpace = view.findViewById(R.id.viewSpace);
            no = ((TextView) view.findViewById(R.id.tbRowIndex));
            techNick = ((TextView) view.findViewById(R.id.techNick));
            techMobile = ((TextView) view.findViewById(R.id.techMobile));
            totalTrans = ((TextView) view.findViewById(R.id.totalTrans));
            promoDisc = ((TextView) view.findViewById(R.id.promoDisc));
            payment = ((TextView) view.findViewById(R.id.payment));
            deduct = ((TextView) view.findViewById(R.id.deduct));
            commission = ((TextView) view.findViewById(R.id.commission));
            totalByService = ((TextView)view.findViewById(R.id.totalByService));
            tips = ((TextView) view.findViewById(R.id.tips));
            tipAfterDeduct = ((TextView) view.findViewById(R.id.tipAfterDeduct));
            totalTechEarn = ((TextView) view.findViewById(R.id.totalTechEarn));
            salonsEarning = ((TextView) view.findViewById(R.id.salonsEarning));
            voidAmt = ((TextView) view.findViewById(R.id.voidAmt));
            cancelAmt = ((TextView) view.findViewById(R.id.cancelAmt));
        }
    }
}
