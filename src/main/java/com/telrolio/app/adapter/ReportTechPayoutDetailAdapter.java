package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.report.ReportTechPayoutDetail;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

/**
 * Binds TechPayoutDetail records into payout summary rows, one per list item. The type field
 * switches between two layouts of the same columns. Type 1 fills the first two text columns with
 * the period's from/to dates, shows the payout date and hides the mobile number. Other type values
 * show the tech's nickname, first name and mobile, colored black when activated and red otherwise.
 * In type 1 each row opens a bill detail through the attached fragment, guarded by its sync flag.
 * Amounts show "--" when zero and use FormatUtils.dfReport on the first row and df2 on the others.
 * setCompare, setDetail, setType and setFragment must be called before rows are bound for them to
 * take effect.
 */
public class ReportTechPayoutDetailAdapter extends BaseAdapter {

    private List<TechPayoutDetail> list;
    private LayoutInflater inflater;
    /**
     * Needed only in type 1, where the row click calls into it; it must be set through setFragment
     * before such a click.
     */
    private ReportTechPayoutDetail fragment;
    /**
     * 1 selects the date-range layout; any other value selects the per-tech layout.
     */
    private int type = 0;
    private boolean isCompare = false;
    private boolean isDetail = false;

    public ReportTechPayoutDetailAdapter(Context context, List<TechPayoutDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    public void setFragment(ReportTechPayoutDetail fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TechPayoutDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the tech id as the row id, so rows for the same tech share an id.
        return getItem(position).getTechId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated with its holder stored in the tag; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_report_tech_payout_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TechPayoutDetail techPayoutDetail = getItem(position);

        // Only hides the spacer; nothing here shows it again once isCompare is false.
        if (isCompare) {
            holder.viewSpace.setVisibility(View.GONE);
        }

        // Changes the width on the spacer's existing layout params object to 4 pixels.
        if (isDetail) {
            ViewGroup.LayoutParams layoutParams = holder.viewSpace.getLayoutParams();
            layoutParams.width = 4;
        }

        // Alternates backgrounds by position parity on the row container, the parent of the index
        // cell.
        if (position % 2 == 0) {
            ((View) holder.no.getParent())
                    .setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) holder.no.getParent())
                    .setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Calls toString on the index, so every item must carry a non-null index.
        holder.no.setText(techPayoutDetail.getIndex().toString());

        // Date-range layout: the nickname and first-name cells are reused for the period's start
        // and end dates.
        if (type == 1) {
            holder.techNick.setText(DateUtil.formatDate(techPayoutDetail.getFromDate(), "MM/dd/yyyy"));
            holder.techFirst.setText(DateUtil.formatDate(techPayoutDetail.getToDate(), "MM/dd/yyyy"));
            holder.datePayouts.setText(DateUtil.formatDate(techPayoutDetail.getDatePayouts(), "MM/dd/yyyy"));
            holder.techMobile.setVisibility(View.GONE);

            // The listener is set on every bind and captures the current item, so a recycled row
            // always opens its own item. While fragment.sync is true further clicks are ignored,
            // and the first click sets it before showing the bill detail.
            convertView.setOnClickListener(view -> {
                if (!fragment.sync.get()) {
                    fragment.sync.set(true);
                    fragment.showTechBillDetail(techPayoutDetail);
                }
            });
        } else {
            // Status matching ignores case; any other status, including null, colors the three
            // tech cells red.
            if (UserStatus.ACTIVATED.name().equalsIgnoreCase(techPayoutDetail.getTechStatus())) {
                holder.techNick.setTextColor(Color.BLACK);
                holder.techFirst.setTextColor(Color.BLACK);
                holder.techMobile.setTextColor(Color.BLACK);
            } else {
                holder.techNick.setTextColor(Color.RED);
                holder.techFirst.setTextColor(Color.RED);
                holder.techMobile.setTextColor(Color.RED);
            }
            holder.datePayouts.setVisibility(View.GONE);
            holder.techNick.setText(techPayoutDetail.getTechNick());
            // Names get 5 pixels of start padding and are aligned to the text start.
            holder.techNick.setPaddingRelative(5, 0, 0, 0);
            holder.techNick.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.techFirst.setText(techPayoutDetail.getTechFirst());
            holder.techFirst.setPaddingRelative(5, 0, 0, 0);
            holder.techFirst.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
        // Filled in both layouts, though in type 1 the cell is hidden.
        holder.techMobile.setText(FormatUtils.formatPhoneNumber(techPayoutDetail.getTechMobile()));
        // Each amount follows one rule: exactly zero shows "--", otherwise the first row uses
        // dfReport and later rows use df2.
        holder.commission.setText(techPayoutDetail.getComm().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getComm()));
        holder.tipAfterReduction.setText(techPayoutDetail.getTipAfterReduction().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getTipAfterReduction()));
        holder.commCoverage.setText(techPayoutDetail.getCommCoverage().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getCommCoverage()));
        holder.commEarning.setText(techPayoutDetail.getCommEarning().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getCommEarning()));
        holder.totalPayouts.setText(techPayoutDetail.getTotalPayouts().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getTotalPayouts()));
        holder.cashPayouts.setText(techPayoutDetail.getCashPayouts().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getCashPayouts()));
        holder.checkPayouts.setText(techPayoutDetail.getCheckPayouts().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getCheckPayouts()));
        holder.commPO.setText(techPayoutDetail.toCommPO());
        holder.tipPO.setText(techPayoutDetail.toTipPO());

        // Total, cash and check parts of the HRC amount, each shown with the same zero and format
        // rule.
        holder.hrcTotal.setText(techPayoutDetail.getHrcAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getHrcAmt()));
        holder.hrcCash.setText(techPayoutDetail.getHrcCashAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getHrcCashAmt()));
        holder.hrcCheck.setText(techPayoutDetail.getHrcCheckAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getHrcCheckAmt()));

        // Total, cash and check parts of the other deductions.
        holder.otherTotal.setText(techPayoutDetail.getOtherDeductionsAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getOtherDeductionsAmt()));
        holder.otherCash.setText(techPayoutDetail.getOtherDeductionsCashAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getOtherDeductionsCashAmt()));
        holder.otherCheck.setText(techPayoutDetail.getOtherDeductionsCheckAmt().compareTo(0D) == 0 ? "--" : (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getOtherDeductionsCheckAmt()));
        // Negative salon-owed is shown as its absolute value in blue, for example -8 shows as 8;
        // zero or positive is shown unchanged in red.
        if (techPayoutDetail.getSalonOwed() < 0) {
            holder.salonOwned.setText(
                    position == 0
                            ? FormatUtils.dfReport.format(techPayoutDetail.getSalonOwed() * -1D)
                            : FormatUtils.df2.format(techPayoutDetail.getSalonOwed() * -1D)
            );
            holder.salonOwned.setTextColor(Color.BLUE);
        } else {
            holder.salonOwned.setText(
                    (position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(techPayoutDetail.getSalonOwed()));
            holder.salonOwned.setTextColor(Color.RED);
        }

        return convertView;
    }

    /**
     * Caches the row's child views, looked up once when the row is first inflated.
     */
    static class ViewHolder {

        TextView no;
        TextView techNick;
        TextView techFirst;
        TextView techMobile;
        TextView commission;
        TextView tipAfterReduction;
        TextView commCoverage;
        TextView salonOwned;
        TextView promoDisc;
        TextView commEarning;
        TextView commPO;
        TextView tipPO;
        TextView totalPayouts;
        TextView checkPayouts;
        TextView cashPayouts;

        TextView hrcTotal;
        TextView hrcCheck;
        TextView hrcCash;
        TextView otherTotal;
        TextView otherCheck;
        TextView otherCash;
        TextView datePayouts;
        TextView remarks;
        View viewSpace;

        private ViewHolder(View view) {
            no = (TextView) view.findViewById(R.id.tbRowIndex);
            techNick = (TextView) view.findViewById(R.id.techNick);
            techFirst = (TextView) view.findViewById(R.id.techFirst);
            techMobile = (TextView) view.findViewById(R.id.techMobile);
            commission = (TextView) view.findViewById(R.id.commission);
            tipAfterReduction = (TextView) view.findViewById(R.id.tipAfterReduction);
            commCoverage = (TextView) view.findViewById(R.id.commCoverage);
            salonOwned = (TextView) view.findViewById(R.id.salonOwned);
            promoDisc = (TextView) view.findViewById(R.id.promoDisc);
            commEarning = (TextView) view.findViewById(R.id.commEarning);
            commPO = (TextView) view.findViewById(R.id.commPO);
            tipPO = (TextView) view.findViewById(R.id.tipPO);
            totalPayouts = (TextView) view.findViewById(R.id.totalPayouts);
            checkPayouts = (TextView) view.findViewById(R.id.checkPayouts);
            cashPayouts = (TextView) view.findViewById(R.id.cashPayouts);

            hrcTotal = (TextView) view.findViewById(R.id.hrcTotal);
            hrcCheck = (TextView) view.findViewById(R.id.hrcCheck);
            hrcCash = (TextView) view.findViewById(R.id.hrcCash);
            otherTotal = (TextView) view.findViewById(R.id.otherTotal);
            otherCheck = (TextView) view.findViewById(R.id.otherCheck);
            otherCash = (TextView) view.findViewById(R.id.otherCash);
            datePayouts = (TextView) view.findViewById(R.id.datePayouts);
            remarks = (TextView) view.findViewById(R.id.remarks);
            viewSpace = view.findViewById(R.id.viewSpace);
        }
    }

    /**
     * Selects the row layout used from the next bind onward; 1 is the date-range layout.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * When true, each bind sets the spacer's width to 4 pixels.
     */
    public void setDetail(boolean detail) {
        isDetail = detail;
    }
}
