/*
 * Fills a table of commission rate history, one row per CommRateHistory, showing creation,
 * effective and end dates with commission, check ratio, deduction and difference figures. setList
 * supplies both the records and the TechCommRate screen that receives edit clicks, so it must run
 * before the adapter is used or clicked. Every getView call inflates a fresh row, and the first
 * row is formatted apart from the rest, with a bold commission and a percent sign on each figure.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.TechCommRate;
import com.telrolio.app.model.CommRateHistory;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class CommRateHistoryAdapter extends BaseAdapter {
    private List<CommRateHistory> list;
    private LayoutInflater inflater;
    /**
     * Clicks call it directly, so it must be set through setList before any row is clicked.
     */
    TechCommRate techCommRate;
    public CommRateHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommRateHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so settings made on one row, such as the bold
        // typeface, never carry over into another.
        View view = inflater.inflate(R.layout.adapter_comm_rate_detail, null);

        final CommRateHistory commRateHistory = getItem(position);

        TextView tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
        TextView createDate = (TextView) view.findViewById(R.id.createDate);
        TextView commRates = (TextView) view.findViewById(R.id.commRates);
        TextView ckRates = (TextView) view.findViewById(R.id.ckRates);
        TextView deductCkRate = (TextView) view.findViewById(R.id.deductCkRate);
        TextView diffRates = (TextView) view.findViewById(R.id.diffRates);
        TextView effectiveDate = (TextView) view.findViewById(R.id.effectiveDate);
        TextView endDate = (TextView) view.findViewById(R.id.endDate);

        TextView remark = (TextView) view.findViewById(R.id.remark);
        final Button btnEdit = (Button) view.findViewById(R.id.btnEdit);

        // Records that already have an end date hide the edit button but keep its layout space,
        // because INVISIBLE still takes part in layout.
        if(commRateHistory.getEndedDate() != null){
            btnEdit.setVisibility(View.INVISIBLE);
        }
       AbstractFragment.setButtonEffect(btnEdit, R.color.color_blue);


        if (position % 2 == 0)
            view.setBackgroundResource(R.drawable.service_table_row_event);
        else
            view.setBackgroundResource(R.drawable.service_table_row_odd);

        tbRowIndex.setText(String.valueOf(position + 1));

        if(commRateHistory.getCreatedDate() != null){
            // The creation date shows the day and a 24-hour time, while the end and effective
            // dates show only the day; each is blank when missing.
            createDate.setText(DateUtil.formatDate(commRateHistory.getCreatedDate(), "MM/dd/yyyy  HH:mm"));
        }else{
            createDate.setText("");
        }
        if(commRateHistory.getEndedDate() != null){
            endDate.setText(DateUtil.formatDate(commRateHistory.getEndedDate(), "MM/dd/yyyy"));
        }else{
            endDate.setText("");
        }
        if(commRateHistory.getStartedDate() != null){
            effectiveDate.setText(DateUtil.formatDate(commRateHistory.getStartedDate(), "MM/dd/yyyy"));
        }else{
            effectiveDate.setText("");
        }


        // Only position 0 gets a bold commission and percent suffixes on every figure; later rows
        // show bare numbers except for the check rate.
        if(position == 0){
            commRates.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            commRates.setText(String.format("%s %%", FormatUtils.df2max.format(commRateHistory.getCommissionRate())));

            // Without a ratio the three ratio columns are blank. With a ratio, a positive fixed
            // check amount replaces the percentage split with a currency value and "Var".
            if(commRateHistory.getRatio() != null) {
                if(commRateHistory.getCkFixedAmount() > 0){
                    ckRates.setText(FormatUtils.dfCurrency.format(commRateHistory.getCkFixedAmount()));
                    diffRates.setText("Var");
                }else {
                    // The split is complementary: a ratio of 60 shows "60 %" and "40 %".
                    ckRates.setText(String.format("%s %%", FormatUtils.df2max.format(commRateHistory.getRatio())));
                    diffRates.setText(String.format("%s %%", FormatUtils.df2max.format(100 - commRateHistory.getRatio())));
                }
                deductCkRate.setText(String.format("%s %%", FormatUtils.df2max.format(commRateHistory.getDeductionRatio())));
            }else{
                ckRates.setText("");
                deductCkRate.setText("");
                diffRates.setText("");
            }
        }else{
            commRates.setText(FormatUtils.df2max.format(commRateHistory.getCommissionRate()));
            if(commRateHistory.getRatio() != null) {
                if(commRateHistory.getCkFixedAmount() > 0){
                    ckRates.setText(FormatUtils.dfCurrency.format(commRateHistory.getCkFixedAmount()));
                    diffRates.setText("Var");
                }else {
                    // In later rows only the check rate carries a percent sign, so a ratio of 60
                    // shows "60 %" beside a bare "40".
                    diffRates.setText(FormatUtils.df2max.format(100 - commRateHistory.getRatio()));
                    ckRates.setText(String.format("%s %%", FormatUtils.df2max.format(commRateHistory.getRatio())));

                }
                deductCkRate.setText(FormatUtils.df2max.format(commRateHistory.getDeductionRatio()));
            }else{
                ckRates.setText("");
                deductCkRate.setText("");
                diffRates.setText("");
            }
        }
        // The remark column is blank on every row.
        remark.setText("");


        // On click, the record bound to this row goes to the screen's showDetail.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            techCommRate.showDetail(commRateHistory);
            }
        });

        return view;
    }


    public void setList(List<CommRateHistory> list, TechCommRate techCommRate) {
        this.list = list;
        this.techCommRate = techCommRate;
    }


}
