/*
 * Fills a table of coverage history records for a list view, one row per CoverageHistory. The
 * caller supplies the records with setList and, optionally, the TechCommCoverage screen with
 * setTechCommCoverage. getView then formats each record's dates, amount and cycle count into the
 * row and wires the row's edit button back to that screen. Row views are recycled through the
 * ViewHolder stored in each view's tag, so every displayed field, the edit button's visibility and
 * the background are set again on every call.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.TechCommCoverage;
import com.telrolio.app.model.CoverageHistory;
import com.telrolio.app.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommCoverageHistoryAdapter extends BaseAdapter {
    /**
     * Set only by setList; getCount and getItem read it directly, so setList must run before the
     * adapter is attached to a list.
     */
    private List<CoverageHistory> list;
    private LayoutInflater inflater;
    /**
     * Receiver of edit clicks; it may stay null, and then the edit button does nothing.
     */
    private TechCommCoverage techCommCoverage;

    public CommCoverageHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setTechCommCoverage(TechCommCoverage techCommCoverage) {
        this.techCommCoverage = techCommCoverage;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CoverageHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflate and look up child views only when no recycled view is offered; a recycled view
        // already carries its ViewHolder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_comm_coverage_detail, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final CoverageHistory commRateHistory = getItem(position);

        // The shown index is 1-based: position 0 displays 1.
        viewHolder.tbRowIndex.setText(String.valueOf(position + 1));

        viewHolder.type.setText(commRateHistory.isEnableByCycle() ? "BY-CYCLE" : "BY-DAY");
        // Each date is blank when absent; the creation date and creation time both come from
        // createdDate, split into a day part and a 24-hour time part.
        viewHolder.createDate.setText(commRateHistory.getCreatedDate() != null ? DateUtil.formatDate(commRateHistory.getCreatedDate(), "MM/dd/yyyy") : "");
        viewHolder.endDate.setText(commRateHistory.getEndedDate() != null ? DateUtil.formatDate(commRateHistory.getEndedDate(), "MM/dd/yyyy") : "");
        viewHolder.startDate.setText(commRateHistory.getStartedDate() != null ? DateUtil.formatDate(commRateHistory.getStartedDate(), "MM/dd/yyyy") : "");
        viewHolder.createTime.setText(commRateHistory.getCreatedDate() != null ? DateUtil.formatDate(commRateHistory.getCreatedDate(), "HH:mm") : "");

        // Only the first row prefixes the amount with a dollar sign; all rows round to one
        // decimal, so 12.34 shows as "$ 12.3" at position 0 and as "12.3" elsewhere.
        if (position == 0) {
            viewHolder.amount.setText(commRateHistory.getCoverageAmount() != null ? "$ " + String.format("%.1f", commRateHistory.getCoverageAmount()) : "");

        } else {
            viewHolder.amount.setText(commRateHistory.getCoverageAmount() != null ? String.format("%.1f", commRateHistory.getCoverageAmount()) : "");
        }
        // The cycle count is blank when it is null or not positive, so a count of 0 shows nothing.
        viewHolder.numOfWeeks.setText(commRateHistory.getNumberOfCycles() != null && commRateHistory.getNumberOfCycles() > 0 ? commRateHistory.getNumberOfCycles().toString() : "");
        // The listener captures this row's record and is replaced on each bind, so a recycled row
        // edits the record it shows now.
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (techCommCoverage != null) {
                    techCommCoverage.editCoverageHistory(commRateHistory);
                }
            }
        });
        Calendar calToday = Calendar.getInstance();

        // recycled rows may have had the edit button hidden for an ended coverage
        viewHolder.btnEdit.setVisibility(View.VISIBLE);
        // By-cycle records compare the end date with the date DateUtil.getSunday returns for
        // today, and by-day records compare it with the current moment. Date.after is strict, so
        // an end equal to the reference keeps the edit button.
        if (commRateHistory.isEnableByCycle()) {
            viewHolder.coverageStatus.setText("Y");
            viewHolder.remark.setText("");
            Date sunday = DateUtil.getSunday(calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH), calToday.get(Calendar.DAY_OF_MONTH));
            if (commRateHistory.getEndedDate() != null && sunday.after(commRateHistory.getEndedDate())) {
                viewHolder.btnEdit.setVisibility(View.GONE);
            }

        } else {
            // By-day rows show fixed or non-fixed status and an Everyday or Clock-in remark, while
            // by-cycle rows show Y and a blank remark.
            viewHolder.coverageStatus.setText(commRateHistory.isEnableFixed() ? "Fixed" : "Non-Fixed");
            viewHolder.remark.setText(commRateHistory.isEnableEveryday() ? "Everyday" : "Clock-in");
            if (commRateHistory.getEndedDate() != null && calToday.getTime().after(commRateHistory.getEndedDate())) {
                viewHolder.btnEdit.setVisibility(View.GONE);
            }
        }
        // Even positions, which are displayed rows 1, 3, 5 and so on, use the
        // service_table_row_event drawable and odd positions use service_table_row_odd, which
        // stripes the table.
        if (position % 2 == 0)
            view.setBackgroundResource(R.drawable.service_table_row_event);
        else
            view.setBackgroundResource(R.drawable.service_table_row_odd);

        return view;
    }




    /**
     * Caches a row's child views so that a recycled row skips findViewById; one holder is built
     * per inflated row.
     */
    static class ViewHolder {
        TextView tbRowIndex;
        TextView type;
        TextView createDate;
        TextView endDate;
        TextView createTime;
        TextView startDate;
        TextView coverageStatus;

        TextView amount;
        TextView numOfWeeks;
        TextView remark;

        Button btnEdit;
        private ViewHolder(View view) {
            tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
            type = (TextView) view.findViewById(R.id.type);
            createDate = (TextView) view.findViewById(R.id.createDate);
            createTime = (TextView) view.findViewById(R.id.createTime);
            coverageStatus = (TextView) view.findViewById(R.id.coverageStatus);
            startDate = (TextView) view.findViewById(R.id.startDate);

            amount = (TextView) view.findViewById(R.id.amount);
            numOfWeeks = (TextView) view.findViewById(R.id.numOfWeeks);
            endDate = (TextView) view.findViewById(R.id.endDate);
            remark = (TextView) view.findViewById(R.id.remark);

            btnEdit = (Button) view.findViewById(R.id.btnEdit);
           // Applied once when the holder is built, not on each bind.
           AbstractFragment.setButtonEffect(btnEdit, R.color.color_sky_bold);
        }
    }
    /**
     * Replaces the backing list without notifying observers; the caller decides when the list view
     * refreshes.
     */
    public void setList(List<CoverageHistory> list) {
        this.list = list;

    }


}
