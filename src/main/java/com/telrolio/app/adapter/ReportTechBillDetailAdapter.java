/*
 * Binds each TechBillDetail in the list to one row of a revenue report table, choosing a staff
 * layout when the local database grants staff access. Each row is coloured by bill type and
 * status, alternates its background, and formats each money column, showing "--" when a value is
 * exactly zero. A row's receipt button starts a LoadTechBillDetail task, which fetches the full
 * TechBill from the fragment's database off the main thread and passes it to the fragment's
 * showTechBillDetail. The fragment's sync flag is set on the click and cleared in onPostExecute,
 * so no new load starts while it is set. setFragment must be called before any receipt button is
 * tapped, because the click handler reads the fragment.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.report.ReportRevenueDetail;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportTechBillDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TechBillDetail> list;
    /**
     * Target of receipt lookups and owner of the sync flag; stays null until setFragment is
     * called.
     */
    private ReportRevenueDetail fragment;

    public ReportTechBillDetailAdapter(Context context, List<TechBillDetail> list) {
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
        // The row id is the bill id, so two rows share an id when two items carry the same bill
        // id.
        return getItem(i).getBillId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_tech_bill_detail, viewGroup, false);
            // With staff access, the staff layout replaces the view just inflated, and the holder
            // is built from that view; any id missing from the chosen layout comes back null from
            // findViewById, and only rewardExpenseTech is null-checked below.
            if (LocalDatabase.getInstance().staffAccess) {
                view = inflater.inflate(R.layout.adapter_report_tech_bill_detail_staff, viewGroup, false);
            }
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TechBillDetail item = getItem(position);

        // The listener is rebound on every bind because a recycled row may have shown a different
        // item; the lambda captures this row's item.
        holder.btnViewReceipt.setOnClickListener(view1 -> {
            // The sync flag keeps a second LoadTechBillDetail from starting until onPostExecute
            // clears it.
            if (!fragment.sync.get()) {
                fragment.sync.set(true);
                new LoadTechBillDetail().setmReference(fragment).execute(item);
            }
        });

        // Even rows get the "event" background and a start-aligned button, odd rows the "odd"
        // background and an end-aligned button, so row 0 is left-aligned and row 1 right-aligned.
        if (position % 2 == 0) {
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.START);
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.END);
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        // Red wins over blue: a type 3 bill with a non-empty status is red, and blue applies only
        // to type 3 with an empty status. Every branch sets every column, because a recycled row
        // still has the previous item's colours. getStatus must not return null, since isEmpty is
        // called on it.
        if (item.getBillType() == 2 || !item.getStatus().isEmpty()) {
            holder.no.setTextColor(Color.RED);
            holder.tktNumber.setTextColor(Color.RED);
            holder.time.setTextColor(Color.RED);
            holder.custFirst.setTextColor(Color.RED);
            holder.custMobile.setTextColor(Color.RED);
            holder.promoDisc.setTextColor(Color.RED);
            holder.payment.setTextColor(Color.RED);
            holder.deduct.setTextColor(Color.RED);
            holder.commission.setTextColor(Color.RED);
            holder.totalByService.setTextColor(Color.RED);
            holder.tips.setTextColor(Color.RED);
            holder.tipAfterDeduct.setTextColor(Color.RED);
            holder.totalTechEarn.setTextColor(Color.RED);
            holder.stTotal.setTextColor(Color.RED);
            holder.status.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
        } else if (item.getBillType() == 3) {
            holder.no.setTextColor(Color.BLUE);
            holder.tktNumber.setTextColor(Color.BLUE);
            holder.time.setTextColor(Color.BLUE);
            holder.custFirst.setTextColor(Color.BLUE);
            holder.custMobile.setTextColor(Color.BLUE);
            holder.promoDisc.setTextColor(Color.BLUE);
            holder.payment.setTextColor(Color.BLUE);
            holder.deduct.setTextColor(Color.BLUE);
            holder.commission.setTextColor(Color.BLUE);
            holder.totalByService.setTextColor(Color.BLUE);
            holder.tips.setTextColor(Color.BLUE);
            holder.tipAfterDeduct.setTextColor(Color.BLUE);
            holder.totalTechEarn.setTextColor(Color.BLUE);
            holder.stTotal.setTextColor(Color.BLUE);
            holder.status.setTextColor(Color.BLUE);
            holder.remarks.setTextColor(Color.BLUE);
        } else {
            holder.no.setTextColor(Color.BLACK);
            holder.tktNumber.setTextColor(Color.BLACK);
            holder.time.setTextColor(Color.BLACK);
            holder.custFirst.setTextColor(Color.BLACK);
            holder.custMobile.setTextColor(Color.BLACK);
            holder.promoDisc.setTextColor(Color.BLACK);
            holder.payment.setTextColor(Color.BLACK);
            holder.deduct.setTextColor(Color.BLACK);
            holder.commission.setTextColor(Color.BLACK);
            holder.totalByService.setTextColor(Color.BLACK);
            holder.tips.setTextColor(Color.BLACK);
            holder.tipAfterDeduct.setTextColor(Color.BLACK);
            holder.totalTechEarn.setTextColor(Color.BLACK);
            holder.stTotal.setTextColor(Color.BLACK);
            holder.status.setTextColor(Color.BLACK);
            holder.remarks.setTextColor(Color.BLACK);
        }

        // Bill types above 1 hide the receipt button and use a 30 px row; other types show the
        // button at 50 px. Layout param heights are in pixels.
        if (item.getBillType() > 1) {
            holder.btnViewReceipt.setVisibility(View.GONE);
            ((LinearLayout) holder.no.getParent()).getLayoutParams().height = 30;
        } else {
            holder.btnViewReceipt.setVisibility(View.VISIBLE);
            ((LinearLayout) holder.no.getParent()).getLayoutParams().height = 50;
        }

        // A null index leaves the number cell blank instead of showing "null".
        holder.no.setText(item.getIndex() == null ? "" : item.getIndex().toString());
        holder.tktNumber.setText(FormatUtils.formatBillNo(item.getBillNo()));
        holder.time.setText(DateUtil.formatDate(item.getTransDate(), "MM/dd/yyyy h:mm a"));
        holder.custFirst.setText(item.getFirtName());
        holder.custMobile.setText(FormatUtils.formatPhoneNumber(item.getMobile()));

        // The promo column is the sum of four discount values, for example 1.0 + 2.0 + 0.5 + 0.5 =
        // 4.0. Only an exact sum of 0.0 shows "--". Row 0 uses dfReport and every other row uses
        // df2.
        double totalPromo = item.getPromotion() + item.getDiscount() + item.getDiscountCust();
        totalPromo += item.getDiscountByServices();
        holder.promoDisc.setText(Double.compare(totalPromo, 0.0) == 0 ? "--" : position == 0 ? FormatUtils.dfReport.format(totalPromo) : FormatUtils.df2.format(totalPromo));

        // A non-zero promo/discount expense overrides the text and colour set above, even on blue
        // or black rows. The cell shows the expense in red, then the promo discount in blue
        // through HTML. A zero getPromoDisc shows "--" instead.
        if (item.getPromoDiscExpense() != 0) {
            holder.promoDisc.setTextColor(Color.RED);
            holder.promoDisc.setText(item.getPromoDisc().compareTo(0d) == 0 ? "--"
                    : Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", position == 0 ? FormatUtils.dfReport.format(item.getPromoDiscExpense()) : FormatUtils.df2.format(item.getPromoDiscExpense()), FormatUtils.df2.format(item.getPromoDisc()))));
        }
        // Each money cell follows the same rule: exactly zero shows "--", row 0 formats with
        // dfReport and other rows with df2. compareTo is called on these getters' results, so they
        // must not return null.
        holder.totalByService.setText(item.getSubTotal().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getSubTotal()));
        holder.payment.setText(item.getPayment().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getPayment()));
        holder.deduct.setText(item.getDeduction().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getDeduction()));
        holder.commission.setText(item.getComm().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getComm()));
        holder.tips.setText(item.getTip().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getTip()));
        // Tip after deduction is tip minus tip reduction, for example 10 − 2 = 8. It shows "--"
        // when the difference is exactly zero.
        holder.tipAfterDeduct.setText(Double.compare(item.getTip() - item.getTipReduction(), 0) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getTip() - item.getTipReduction()));
        holder.totalTechEarn.setText(item.getEarning().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getEarning()));
        holder.stTotal.setText(item.getStTotal().compareTo(0d) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getStTotal()));
        holder.status.setText(item.getStatus());
        holder.remarks.setText(item.getRemarks());
        // Present only when the inflated layout contains rewardExpenseTech.
        if(holder.rewardExpenseTech != null){
            // The first figure is the technician's reward expense. The blue figure is the total
            // reward expense minus that share, for example 8 total and 5 tech gives "5 | 3" after
            // formatting. A zero technician share shows "--".
            holder.rewardExpenseTech.setText(item.getRewardsExpenseTech().compareTo(0d) == 0
                    ? "--"
                    : Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",
                    (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(item.getRewardsExpenseTech()),
                    FormatUtils.df2.format(item.getRewardsExpense() - item.getRewardsExpenseTech()))));

            // The reward expense cell's parent is shown only when the point expense setting is
            // positive.
            double expenseSetting = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getPointExpense();

            ((View) holder.rewardExpenseTech.getParent()).setVisibility(expenseSetting > 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Must be called before the list can receive receipt clicks.
     */
    public void setFragment(ReportRevenueDetail fragment) {
        this.fragment = fragment;
    }

    /**
     * Caches the row's views, stored as the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView rewardExpenseTech;
        Button btnViewReceipt;
        View viewSpace;
        TextView no;
        TextView promoDisc;
        TextView payment;
        TextView deduct;
        TextView commission;
        TextView totalByService;
        TextView tips;
        TextView tipAfterDeduct;
        TextView totalTechEarn;
        TextView tktNumber;
        TextView time;
        TextView custFirst;
        TextView custMobile;
        TextView stTotal;
        TextView status;
        TextView remarks;

        private ViewHolder(View view) {
            rewardExpenseTech = (TextView) view.findViewById(R.id.rewardExpenseTech);
            btnViewReceipt = (Button) view.findViewById(R.id.btnViewReceipt);
            // The button effect is applied once, when the holder is created, not on each bind.
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);

            viewSpace = view.findViewById(R.id.viewSpace);
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            promoDisc = (TextView) view.findViewById(R.id.promoDisc);
            payment = (TextView) view.findViewById(R.id.payment);
            deduct = (TextView) view.findViewById(R.id.deduct);
            commission = (TextView) view.findViewById(R.id.commission);
            totalByService = (TextView) view.findViewById(R.id.totalByService);
            tips = (TextView) view.findViewById(R.id.tips);
            tipAfterDeduct = (TextView) view.findViewById(R.id.tipAfterDeduct);
            totalTechEarn = (TextView) view.findViewById(R.id.totalTechEarn);
            tktNumber = (TextView) view.findViewById(R.id.tktNumber);
            time = (TextView) view.findViewById(R.id.time);
            custFirst = (TextView) view.findViewById(R.id.custFirst);
            custMobile = (TextView) view.findViewById(R.id.custMobile);
            stTotal = (TextView) view.findViewById(R.id.stTotal);
            status = (TextView) view.findViewById(R.id.status);
            remarks = (TextView) view.findViewById(R.id.remarks);
        }
    }

    /**
     * Fetches a TechBill for one TechBillDetail. It holds the fragment through a WeakReference, so
     * a running task does not keep the fragment alive. Each UI step does nothing once the fragment
     * is collected or isSafe returns false.
     */
    private static class LoadTechBillDetail extends AsyncTask<TechBillDetail, Object, TechBill> {
        private WeakReference<ReportRevenueDetail> mReference;
        /**
         * Set in doInBackground and read in onPostExecute, so showTechBillDetail receives both the
         * row item and the loaded bill.
         */
        private TechBillDetail item;

        void setItem(TechBillDetail item) {
            this.item = item;
        }

        LoadTechBillDetail setmReference(final ReportRevenueDetail fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportRevenueDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected TechBill doInBackground(TechBillDetail... params) {
            // Returns null when the fragment is gone or not safe, which makes onPostExecute skip
            // showing the detail.
            final ReportRevenueDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                setItem(params[0]);
                return fragment.mDatabase.getTechBillModel().getTechBillById(params[0].getTechBillId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(TechBill techBill) {
            super.onPostExecute(techBill);
            final ReportRevenueDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // A null result, meaning the bill was not found or the fragment had gone, skips
                // the detail view. The sync flag is cleared and processing hidden only while the
                // fragment is still present and safe.
                if (techBill != null) {
                    fragment.showTechBillDetail(techBill, item);
                }
                fragment.sync.set(false);
                fragment.hideProcessing();
            }
        }
    }
}
