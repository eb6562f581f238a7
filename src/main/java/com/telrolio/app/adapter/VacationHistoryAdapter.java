/*
 * Binds VacationHistory records to table rows with a 1-based index, alternating backgrounds, start
 * and end dates as MM/dd/yyyy, the creation time including hours and minutes, and a delete button.
 * The list comes from setList and the delete target from setTechVacation. Both must be set before
 * rows are drawn or deleted, since getCount and the click handler read them.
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
import com.telrolio.app.fragment.tech.TechVacation;
import com.telrolio.app.model.VacationHistory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class VacationHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<VacationHistory> list;
    private LayoutInflater inflater = null;

    private TechVacation techVacation;

    public VacationHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the receiver of delete clicks; it is read only when a button is pressed, not when the
     * row is built.
     */
    public void setTechVacation(TechVacation techVacation){
        this.techVacation = techVacation;
    }

    public int getCount() {
        return list.size();
    }

    public VacationHistory getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.adapter_tech_vacation_detail, null);
        final VacationHistory item = getItem(position);
        TextView tbRowIndex = (TextView) vi.findViewById(R.id.tbRowIndex);
        TextView createdDate = (TextView) vi.findViewById(R.id.createDate);
        TextView startDate = (TextView) vi.findViewById(R.id.startDate);
        TextView endDate = (TextView) vi.findViewById(R.id.endDate);

        Button deleteBtn = (Button) vi.findViewById(R.id.btnDelete);
        AbstractFragment.setButtonEffect(deleteBtn, R.color.color_red);
        // The lambda captures this row's item, so pressing delete hands that exact record to
        // deleteVacation.
        deleteBtn.setOnClickListener(v -> techVacation.deleteVacation(item));

        // Even positions use the row_event drawable and odd ones row_odd, matching the tip history
        // table.
        if (position % 2 == 0) {
            vi.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            vi.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        tbRowIndex.setText(String.valueOf(position + 1));
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        if (item.getEndedDate() != null) {
            endDate.setText(df.format(item.getEndedDate()));
        } else {
            endDate.setText("");
        }

        if (item.getStartedDate() != null) {
            startDate.setText(df.format(item.getStartedDate()));
        } else {
            startDate.setText("");
        }

        if (item.getCreatedDate() != null) {
            // The shared formatter is switched to a date-and-time pattern only after the start and
            // end dates are formatted; moving this earlier would add times to those columns as
            // well, e.g. "03/05/2024 2:30 PM".
            df.applyPattern("MM/dd/yyyy h:mm a");
            createdDate.setText(df.format(item.getCreatedDate()));
        } else {
            createdDate.setText("");
        }

        return vi;

    }

    /**
     * getCount reads this list, so it must be set before the adapter is attached to a view.
     */
    public void setList(List<VacationHistory> list) {
        this.list = list;
    }
}
