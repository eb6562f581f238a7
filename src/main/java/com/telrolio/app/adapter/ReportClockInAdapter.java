/*
 * Shows per-employee clock-in summaries as striped rows. A fresh row is inflated on every getView
 * call, without recycling. Null fields show blank, a mobile shorter than ten characters is left
 * blank, and hours are formatted through FormatUtils. setCompare hides a spacer view in rows built
 * after the call.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportClockInAdapter extends BaseAdapter {

    /**
     * Unlike the bank card adapter, this setter returns nothing, so it cannot be chained.
     */
    public void setCompare(boolean compare) {
        isCompare = compare;
    }

    private boolean isCompare;
    private List<TimeLogDetailDTO> list;
    private LayoutInflater inflater;

    public ReportClockInAdapter(Context context, List<TimeLogDetailDTO> data) {
        super();
        list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is assumed non-null. A null list throws here.
        return list.size();
    }

    @Override
    public TimeLogDetailDTO getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // The convertView argument is overwritten, so every call builds a new row. The null parent
        // means the layout's root layout params are not applied.
        view = inflater.inflate(R.layout.adapter_report_clock_in, null);

        TimeLogDetailDTO model = getItem(index);
        TextView tbRowIndex = view.findViewById(R.id.tbRowIndex);
        TextView tvMsrId = view.findViewById(R.id.msrId);
        TextView tvNickName = view.findViewById(R.id.nickName);
        TextView tvFirstName = view.findViewById(R.id.firstName);
        TextView tvMobile = view.findViewById(R.id.mobile);
        TextView tvEmpType = view.findViewById(R.id.empType);
        TextView tvStatus = view.findViewById(R.id.status);
        TextView tvWorkingHours = view.findViewById(R.id.workingHours);
        TextView tvContractHours = view.findViewById(R.id.contractHours);
        TextView tvRemarks = view.findViewById(R.id.remarks);


        // The row number gets a trailing period. For example, index 3 shows "3.", and a null index
        // shows blank.
        tbRowIndex.setText(model.getIndex() != null ? model.getIndex().toString() + "." : "");
        tvMsrId.setText(model.getMsrId() != null ? FormatUtils.formatMSR2TechOrStaff(model.getMsrId()) : "");
        tvNickName.setText(model.getNickName() != null ? model.getNickName() : "");
        tvFirstName.setText(model.getFirstName() != null ? model.getFirstName() : "");
        // Only numbers of at least ten characters are formatted. A shorter number, such as
        // "55512", shows blank.
        tvMobile.setText(model.getMobile() != null && model.getMobile().length() >= 10 ? FormatUtils.formatPhoneNumber(model.getMobile()) : "");
        tvEmpType.setText(model.getEmpType() != null ? model.getEmpType() : "");
        tvStatus.setText(model.getStatus() != null ? model.getStatus() : "");
        // Worked hours go through formatHHmm, while contracted hours on the next line use the
        // two-decimal df2 format instead.
        tvWorkingHours.setText(model.getWorkingHours() != null ? FormatUtils.formatHHmm(model.getWorkingHours()) : "");
        tvContractHours.setText(model.getContractedHours() != null ? FormatUtils.df2.format(model.getContractedHours()) : "");
        tvRemarks.setText(model.getRemarks() != null ? model.getRemarks() : "");

        View viewSpace = view.findViewById(R.id.viewSpace);

        if (isCompare) {
            viewSpace.setVisibility(View.GONE);
        }

        // Row striping follows the list position, applied to the parent of the index cell.
        if (index % 2 == 0) {
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return view;
    }


}
