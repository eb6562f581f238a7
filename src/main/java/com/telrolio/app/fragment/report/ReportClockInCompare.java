/*
 * Shows a dialog with a clock-in report over a chosen date range, one list row per entry. The two
 * date fields open a DatePickerFragment. Search, Filter and Sort read those dates and the two
 * spinners, check them, and start a LoadReport task with four strings: start date, end date,
 * filter field and sort field. The task queries the report model off the main thread and passes
 * the result to renderContent, which fills the totals and the list. The inherited sync flag keeps
 * this work in order: each action checks it and raises it before starting, and
 * LoadReport.onPostExecute lowers it when the load ends.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportClockInAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.model.TimeLogReportDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportClockInCompare extends AbstractDialogFragment {
    private static final String TAG = ReportClockInCompare.class.getSimpleName();

    /**
     * renderContent sets both working-hours labels to the same value; contractedHoursSumLbl shows
     * the contracted total.
     */
    private TextView workingHoursSum, workingHoursSumLbl, contractedHoursSumLbl;
    private ListView reportDetails;
    private EditText selectStartDate, selectToDate;
    /**
     * Dates as shown in the two fields, in MM/dd/yyyy form, read again from the EditTexts on each
     * button press.
     */
    private String startDate = "", toDate = "";
    private Spinner spinnerCategory, spinnerSort;
    /**
     * Field keys looked up in the spinner maps; they stay empty until a spinner selection callback
     * or a button fills them.
     */
    private String orderBy = "", filterBy = "";

    @Override
    public void onStart() {
        super.onStart();
        // The fixed 1610 by 660 pixel size is applied after super.onStart(), once the dialog's
        // window exists, so it replaces the layout's own size.
        getDialog().getWindow().setLayout(1610, 660);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_clock_in_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);

        workingHoursSum = (TextView) v.findViewById(R.id.workingHoursSum);
        workingHoursSumLbl = (TextView) v.findViewById(R.id.workingHoursSumLbl);
        contractedHoursSumLbl = (TextView) v.findViewById(R.id.contractedHoursSumLbl);


        selectStartDate = (EditText) v.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A raised sync means a picker or a load is already running, so the tap is ignored
                // rather than opening a second dialog.
                if (sync.get()) return;

                sync.set(true);
                // The picker gets this fragment, the activity and the target field so it can write
                // the chosen date back into selectStartDate.
                DialogFragment newFragment = new DatePickerFragment();
                ((DatePickerFragment) newFragment).setFragment(ReportClockInCompare.this);
                ((DatePickerFragment) newFragment).setActivity(getActivity());
                ((DatePickerFragment) newFragment).setEditText(selectStartDate);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                if(fm == null)return;

                newFragment.show(fm, "");
            }
        });

        selectToDate = (EditText) v.findViewById(R.id.selectToDate);
        selectToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and setup as the start-date picker, but the chosen date goes into
                // selectToDate.
                if (sync.get()) return;

                sync.set(true);
                DialogFragment newFragment = new DatePickerFragment();
                ((DatePickerFragment) newFragment).setFragment(ReportClockInCompare.this);
                ((DatePickerFragment) newFragment).setActivity(getActivity());
                ((DatePickerFragment) newFragment).setEditText(selectToDate);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                if(fm == null)return;

                newFragment.show(fm, "");
            }
        });

        final Button btnSearch = (Button) v.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_green);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no report is requested and the user sees the network warning
                // instead.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }

                startDate = selectStartDate.getText().toString();
                toDate = selectToDate.getText().toString();

                // A missing date opens the matching picker instead of searching, and the start
                // date is asked for first.
                if (TextUtils.isEmpty(startDate)) {
                    selectStartDate.performClick();
                    return;
                }
                if (TextUtils.isEmpty(toDate)) {
                    selectToDate.performClick();
                    return;
                }

                // Both strings are parsed with MM/dd/yyyy, the same pattern the other buttons and
                // the detail dialogs use.
                Date startDate2 = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                Date toDate2 = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");

                // A start on the 10th and an end on the 1st of the same month make after() true
                // and show the warning. Equal dates pass, so a single-day report is allowed.
                if (startDate2.after(toDate2)) {
                    showMessage(getString(R.string.report_warning_date));
                    return;
                }
                // Search sends empty filter and sort fields, so the report is requested without
                // either. The flag is raised before execute so a second tap cannot start a
                // parallel load.
                if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(ReportClockInCompare.this).execute(startDate, toDate, "", "");
                }
            }
        });

        spinnerCategory = (Spinner) v.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner lists the labels in this order and
        // each shown label maps back to its field key, e.g. FIRST NAME to firstName.
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("NICK NAME", "nickName");
        filterMap.put("FIRST NAME", "firstName");
        filterMap.put("MOBILE", "mobile");
        filterMap.put("STATUS", "status");
        CustomArrayAdapter spinnerFilterArrayAdapter = new CustomArrayAdapter(this.getContext(), filterMap.keySet().toArray(new String[]{}));
        spinnerFilterArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(spinnerFilterArrayAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android also calls this for the initial selection once the spinner is laid out,
                // so filterBy then holds the key of the first label.
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sort choices work like the filter map, label to key, e.g. EMP TYPE to empType.
        final Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("EMP TYPE", "empType");
        sortMap.put("STATUS", "status");
        spinnerSort = (Spinner) v.findViewById(R.id.spinnerSort);
        CustomArrayAdapter spinnerSortArrayAdapter = new CustomArrayAdapter(this.getContext(), sortMap.keySet().toArray(new String[]{}));
        spinnerSortArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerSortArrayAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Button btnFilter = (Button) v.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter reads both spinners again here, so the request uses the current
                // selections even if no selection callback has run yet.
                startDate = selectStartDate.getText().toString();
                toDate = selectToDate.getText().toString();
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                orderBy = sortMap.get(spinnerSort.getSelectedItem());

                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                    return;
                }

                if (toDate.isEmpty()) {
                    selectToDate.performClick();
                    return;
                }

                Date startDate2 = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                Date toDate2 = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");
                if (startDate2.after(toDate2)) {
                    showMessage(getString(R.string.report_warning_date));
                    return;
                }

                // Filter needs a filter field; orderBy is passed as selected, and the four values
                // reach doInBackground in this order.
                if (filterBy.isEmpty()) {
                    showMessage("filterBy CANNOT BE BLANK");
                    return;
                }

                if (sync.get()) return;
                sync.set(true);
                new LoadReport().setmReference(ReportClockInCompare.this).execute(startDate, toDate, filterBy, orderBy);
            }
        });

        final Button btnSort = (Button) v.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue_light);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort runs the same checks as Filter, also refuses an empty sort field, and then
                // sends the same four arguments.
                startDate = selectStartDate.getText().toString();
                toDate = selectToDate.getText().toString();
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                orderBy = sortMap.get(spinnerSort.getSelectedItem());

                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                    return;
                }

                if (toDate.isEmpty()) {
                    selectToDate.performClick();
                    return;
                }

                Date startDate2 = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                Date toDate2 = DateUtil.formatStringToDate(toDate, "MM/dd/yyyy");
                if (startDate2.after(toDate2)) {
                    showMessage(getString(R.string.report_warning_date));
                    return;
                }

                if (filterBy.isEmpty()) {
                    showMessage("filterBy CANNOT BE BLANK");
                    return;
                }

                if (orderBy.isEmpty()) {
                    showMessage("orderBy CANNOT BE BLANK");
                    return;
                }

                if (sync.get()) return;
                sync.set(true);
                new LoadReport().setmReference(ReportClockInCompare.this).execute(startDate, toDate, filterBy, orderBy);
            }
        });

        reportDetails = (ListView) v.findViewById(R.id.reportDetails);

        TextView contractedHourLbl = (TextView) v.findViewById(R.id.contractedHourLbl);

        // The contracted-hours column header follows the configured payout cycle: WEEKLY and
        // BI_MONTHLY have their own wording, and any other cycle reads per month. With no setting
        // or an empty cycle, the header keeps its layout text.
        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {

            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                contractedHourLbl.setText("CONTRACTED HOURS / WEEK");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                contractedHourLbl.setText("CONTRACTED HOURS / BI MONTH");
            } else {
                contractedHourLbl.setText("CONTRACTED HOURS / MONTH");
            }
        }


        // Clears the flag each time the view is built, so the buttons and pickers start enabled.
        sync.set(false);
        return v;
    }

    /**
     * Fills the totals and the list from one report; LoadReport.onPostExecute calls it only with a
     * non-null report.
     */
    private void renderContent(TimeLogReportDTO timeLogReportDTO) {
        // A null working total shows 0.00 in both labels; otherwise both get the formatHHmm text
        // of the same value.
        if (timeLogReportDTO.getWorkingHoursSum() != null) {
            this.workingHoursSum.setText(FormatUtils.formatHHmm(timeLogReportDTO.getWorkingHoursSum()));
            this.workingHoursSumLbl.setText(FormatUtils.formatHHmm(timeLogReportDTO.getWorkingHoursSum()));
        } else {
            this.workingHoursSum.setText("0.00");
            this.workingHoursSumLbl.setText("0.00");
        }

        this.contractedHoursSumLbl.setText(timeLogReportDTO.getContractedHoursSum() != null ? FormatUtils.df2.format(timeLogReportDTO.getContractedHoursSum()) : "0.00");

        // A null detail list is replaced with an empty one, so the adapter receives a list and the
        // previous rows are cleared.
        if (timeLogReportDTO.getTimeLogDetails() == null) {
            timeLogReportDTO.setTimeLogDetails(new ArrayList<TimeLogDetailDTO>());
        }

        ReportClockInAdapter adapter = new ReportClockInAdapter(getContext(), timeLogReportDTO.getTimeLogDetails());
        adapter.setCompare(true);

        this.reportDetails.setAdapter(adapter);
    }


    /**
     * Static and holding only a WeakReference, so a pending task does not keep a closed dialog
     * alive. Each callback reads the reference again and checks isSafe() before touching the
     * fragment.
     */
    private static class LoadReport extends AsyncTask<String, Void, TimeLogReportDTO> {
        private WeakReference<ReportClockInCompare> mReference;

        LoadReport setmReference(ReportClockInCompare fragment) {
            this.mReference = new WeakReference<ReportClockInCompare>(fragment);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportClockInCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected TimeLogReportDTO doInBackground(String... strings) {
            ReportClockInCompare fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Runs on a background thread. The query uses the station's getPosId() value plus
                // the four strings from execute: start date, end date, filter field and sort
                // field.
                TimeLogReportDTO obj = fragment.mDatabase.getReportModel().getTimeLogReport(fragment.mDatabase.getStation().getPosId(), strings[0], strings[1], strings[2], strings[3]);
                return obj;
            }
            // A fragment that is gone or not safe yields null, which onPostExecute treats as
            // nothing to render.
            return null;
        }

        @Override
        protected void onPostExecute(TimeLogReportDTO timeLogReportDTO) {
            ReportClockInCompare fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();

            // A null result leaves the previous content on screen.
            if (timeLogReportDTO != null) {
                fragment.renderContent(timeLogReportDTO);
            }

            // Lowering sync here lets the buttons and pickers start new work.
            fragment.sync.set(false);
        }
    }

}
