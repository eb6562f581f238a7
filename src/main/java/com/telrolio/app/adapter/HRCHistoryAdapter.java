/*
 * Shows HRC history records as numbered table rows, with formatted dates, a computed status, a
 * deduction flag and a pair of percentages. The list and the TechHRC host are supplied through
 * setters after construction, and the list has to be set before the view asks for a count. getView
 * inflates a new row on each call and fills it. The row's edit button passes its record to the
 * host when a host is set.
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
import com.telrolio.app.enumuration.HRCStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.TechHRC;
import com.telrolio.app.model.HRCHistory;
import com.telrolio.app.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class HRCHistoryAdapter extends BaseAdapter {

    /**
     * Used for inflation and for the red color of inactive statuses.
     */
    private Context context;
    private List<HRCHistory> list;
    private LayoutInflater inflater;
    private TechHRC techHRC;

    public HRCHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HRCHistory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call instead of reusing the recycled view, so nothing from
        // an earlier record carries over into this row.
        View result = inflater.inflate(R.layout.adapter_comm_hrc_detail, null);
        final HRCHistory hrcHistory = getItem(position);
        TextView tbRowIndex  = result.findViewById(R.id.tbRowIndex);
        TextView createDate = result.findViewById(R.id.createDate);
        TextView createTime = result.findViewById(R.id.createTime);
        TextView chargeStatus = result.findViewById(R.id.chargeStatus);
        TextView startDate = result.findViewById(R.id.startDate);
        TextView amountPerWeek = result.findViewById(R.id.amountPerWeek);
        TextView endDate = result.findViewById(R.id.endDate);
        TextView applyDeduction = result.findViewById(R.id.applyDeduction);
        TextView checkPOPercent = result.findViewById(R.id.checkPOPercent);
        TextView diffPOPercent = result.findViewById(R.id.diffPOPercent);
        TextView remark = result.findViewById(R.id.remark);
        Button btnEdit = result.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(btnEdit, R.color.color_sky_bold);
        // Taps do nothing until setTechHRC has supplied a host.
        btnEdit.setOnClickListener(v -> {
            if(techHRC!=null){
                techHRC.editHRC(hrcHistory);
            }
        });
        // Row numbers start at 1, so position 0 shows 1.
        tbRowIndex.setText(String.valueOf(position + 1));
        // Each date is formatted only when present; a null date leaves an empty cell.
        if(hrcHistory.getCreatedDate()!=null){
            createDate.setText(DateUtil.formatDate(hrcHistory.getCreatedDate(), "MM/dd/yyyy"));
        }else{
            createDate.setText("");
        }
        if(hrcHistory.getEndedDate()!=null){
            endDate.setText(DateUtil.formatDate(hrcHistory.getEndedDate(), "MM/dd/yyyy"));
        }else{
            endDate.setText("");
        }
        if(hrcHistory.getStartedDate()!=null){
            startDate.setText(DateUtil.formatDate(hrcHistory.getStartedDate(), "MM/dd/yyyy"));
        }else{
            startDate.setText("");
        }
        if(hrcHistory.getCreatedDate()!=null){
            createTime.setText(DateUtil.formatDate(hrcHistory.getCreatedDate(), "HH:mm"));
        }else{
            createTime.setText("");
        }
        if(hrcHistory.getAmountPerCycle()!=null){
            // One decimal place, so 12.34 shows as 12.3.
            amountPerWeek.setText(String.format("%.1f", hrcHistory.getAmountPerCycle()));
        }else{
            amountPerWeek.setText("");
        }

        // PENDING shows Pending only while the start date is still in the future. ACTIVATED shows
        // Active; once its end date has passed, the edit button is hidden. Any other status, or
        // PENDING after its start date, shows a red In-Active with no edit. A null status leaves
        // the label as inflated and keeps edit visible.
        if(hrcHistory.getStatus()!=null ){
            if(hrcHistory.getStatus().equals(HRCStatus.PENDING.name()) && Calendar.getInstance().getTime().before(hrcHistory.getStartedDate())){
                chargeStatus.setText("Pending");
            }else if( hrcHistory.getStatus().equals(HRCStatus.ACTIVATED.name()) && (hrcHistory.getEndedDate()==null || Calendar.getInstance().getTime().before(hrcHistory.getEndedDate())) ){
                chargeStatus.setText("Active");
            }else if(hrcHistory.getStatus().equals(HRCStatus.ACTIVATED.name())){
                chargeStatus.setText("Active");
                btnEdit.setVisibility(View.GONE);
            }else{
                chargeStatus.setText("In-Active");
                chargeStatus.setTextColor(ContextCompat.getColor(context, R.color.color_red));
                btnEdit.setVisibility(View.GONE);
            }
        }
        // Shows Y only when the flag compares equal to Boolean.TRUE; false or null shows N.
        if(hrcHistory.getApplyDeduction()!=null && hrcHistory.getApplyDeduction()== Boolean.TRUE ){
            applyDeduction.setText("Y");
        }else{
            applyDeduction.setText("N");
        }
        // The second value is the remainder up to 100: for example, 60 shows 60.0 % and 40.0 %.
        if(hrcHistory.getCheckPOPercent()!=null){
            checkPOPercent.setText(String.format("%.1f", hrcHistory.getCheckPOPercent()) + " %");
            diffPOPercent.setText(String.format("%.1f", (100 - hrcHistory.getCheckPOPercent().doubleValue())) + " %");
        }else{
            checkPOPercent.setText("");
            diffPOPercent.setText("");
        }
        remark.setText("");
        // Even positions use one row drawable and odd positions use the other, which gives striped
        // rows.
        if(position % 2 == 0 ){
            result.setBackgroundResource(R.drawable.service_table_row_event);
        }else{
            result.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return result;
    }

    /**
     * Stores the caller's list reference; the count and items are read from it on each call.
     */
    public void setList(List<HRCHistory> list) {
        this.list = list;
    }

    /**
     * Sets the receiver for edit taps; until it is set, edit taps are ignored.
     */
    public void setTechHRC(TechHRC techHRC) {
        this.techHRC = techHRC;
    }
}
