/*
 * Binds a list of TipHistory records to table rows, inflating one row per position with a 1-based
 * index, alternating backgrounds, start and end dates as MM/dd/yyyy and the tip rates. setList
 * supplies both the records and the TechTip that receives edit clicks. It must be called before
 * the adapter is asked for its count or views, because getCount reads the list directly. Rows that
 * have an end date hide the edit button and show the pay-at-counter flag in red.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.TechTip;
import com.telrolio.app.model.TipHistory;
import com.telrolio.app.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TipHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<TipHistory> list;
    private LayoutInflater inflater = null;
    private TechTip techTip;

    public TipHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public TipHistory getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from the layout, so per-row changes such as the hidden
        // button or red text start from the layout defaults every time.
        View vi = inflater.inflate(R.layout.adapter_comm_tip_detail, null);
        final TipHistory item = getItem(position);
        TextView tbRowIndex = (TextView) vi.findViewById(R.id.tbRowIndex);
        TextView createdDate = (TextView) vi.findViewById(R.id.createDate);
        TextView tarRates = (TextView) vi.findViewById(R.id.tarRates);
        TextView ckRates = (TextView) vi.findViewById(R.id.ckRates);
        TextView diffRates = (TextView) vi.findViewById(R.id.diffRates);
        TextView endDate = (TextView) vi.findViewById(R.id.endDate);
        TextView creditCardRates = (TextView) vi.findViewById(R.id.payAtCounter);
        TextView remark = (TextView) vi.findViewById(R.id.remark);
        Button edit = (Button) vi.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(edit, R.color.color_blue);

        if (item.getEndedDate() != null) {
            // INVISIBLE rather than GONE keeps the button's space, so ended and open rows stay
            // aligned.
            edit.setVisibility(View.INVISIBLE);
        }

        // Even positions (0, 2, 4…) use the row_event drawable and odd ones use row_odd, giving
        // striped rows.
        if (position % 2 == 0) {
            vi.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            vi.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Positions are 0-based, so the first row is labelled 1.
        tbRowIndex.setText(String.valueOf(position + 1));
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        if (item.getStartedDate() != null) {
            createdDate.setText(df.format(item.getStartedDate()));
        } else {
            createdDate.setText("");
        }

        if (item.getEndedDate() != null) {
            endDate.setText(df.format(item.getEndedDate()));
        } else {
            endDate.setText("");
        }

        // only the first row shows percent signs
        if (position == 0) {
            // Only position 0 appends " %", so later rows show bare numbers under the first row's
            // units.
            tarRates.setText(FormatUtils.df2max.format(item.getTipReduction()) + " %");
            if (item.getTipCheckPayoutRatio() != null) {
                ckRates.setText(FormatUtils.df2max.format(item.getTipCheckPayoutRatio()) + " %");
                // The difference is the remainder to 100, e.g. a payout ratio of 60 is shown as
                // 40.
                diffRates.setText(FormatUtils.df2max.format((100.0 - item.getTipCheckPayoutRatio().doubleValue())) + " %");
            } else {
                // Without a payout ratio, both the ratio and its difference are left blank rather
                // than computed.
                ckRates.setText("");
                diffRates.setText("");
            }
        } else {
            tarRates.setText(FormatUtils.df2max.format(item.getTipReduction()));
            if (item.getTipCheckPayoutRatio() != null) {
                ckRates.setText(FormatUtils.df2max.format(item.getTipCheckPayoutRatio()));
                diffRates.setText(FormatUtils.df2max.format((100.0 - item.getTipCheckPayoutRatio().doubleValue())));
            } else {
                ckRates.setText("");
                diffRates.setText("");
            }
        }
        // A null flag skips setText, leaving whatever text the layout defines; otherwise TRUE
        // shows "Y" and anything else shows "N".
        if(item.getPayAtCounter() != null) {
            creditCardRates.setText(item.getPayAtCounter() == Boolean.TRUE ? "Y" : "N");
        }
        remark.setText("");

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's item is captured as final so the click passes the exact record to the
                // TechTip given in setList.
                techTip.showDetail(item);
            }
        });

        if(item.getEndedDate() != null) {
            // Only ended records recolor the pay-at-counter text; open ones keep the layout's
            // color.
            creditCardRates.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        }

        return vi;

    }

    public void setList(List<TipHistory> list, TechTip techTip) {
        this.list = list;
        this.techTip = techTip;
    }
}
