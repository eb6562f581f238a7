/*
 * Shows a time-log report for a date range, with total working hours, total contracted hours and
 * one row per time-log entry, and opens a detail dialog for a tapped row. onCreateView wires two
 * date fields that open DatePickerFragment, spinners that map labels to field keys, three load
 * buttons and a Compare button. Loads run in LoadReport off the UI thread, and renderContent shows
 * the result and keeps it in timeLogReport for loadDetail. The inherited sync flag gates pickers,
 * loads and row taps: each starts only while it is clear and sets it first, and a finished load
 * clears it.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportClockInAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.TimeLogReportDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportClockIn extends AbstractFragment {
    private static final String TAG = ReportClockIn.class.getSimpleName();
    private ListView reportDetails;
    /**
     * workingHoursSum and workingHoursSumLbl always receive the same text in renderContent.
     */
    private TextView workingHoursSum;
    private TextView workingHoursSumLbl;
    private TextView contractedHoursSumLbl;
    private EditText selectStartDate;
    private EditText selectToDate;
    /**
     * Dates of the last load attempt, stored so that loadDetail can pass them to the detail
     * dialog.
     */
    private String startDate = "";
    private String toDate = "";
    /**
     * Last report shown; loadDetail indexes its detail list by the tapped row position.
     */
    private TimeLogReportDTO timeLogReport;
    private FragmentReport fragmentReport;
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    /**
     * Field keys from the spinner maps; both start as "" and are refreshed by the spinner
     * listeners and by Filter and Sort.
     */
    private String orderBy = "";
    private String filterBy = "";

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_clock_in, container, false);

        workingHoursSum = view.findViewById(R.id.workingHoursSum);
        workingHoursSumLbl = view.findViewById(R.id.workingHoursSumLbl);
        contractedHoursSumLbl = view.findViewById(R.id.contractedHoursSumLbl);

        selectStartDate = view.findViewById(R.id.selectStartDate);
        // Ignores the tap while sync is set; otherwise it sets sync and opens a picker that writes
        // into selectStartDate.
        selectStartDate.setOnClickListener(v->{
            if(sync.get()){
                return;
            }
            sync.set(true);
            DatePickerFragment startPicker = new DatePickerFragment();
            startPicker.setFragment(this);
            startPicker.setMaxDate(false);
            startPicker.setActivity(getActivity());
            startPicker.setEditText(selectStartDate);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm == null){
                return;
            }
            startPicker.show(fm, "");
        });

        selectToDate = view.findViewById(R.id.selectToDate);
        // Same as the start picker, but it writes into selectToDate.
        selectToDate.setOnClickListener(v->{
            if(sync.get()){
                return;
            }
            sync.set(true);
            DatePickerFragment startPicker = new DatePickerFragment();
            startPicker.setFragment(this);
            startPicker.setMaxDate(false);
            startPicker.setActivity(getActivity());
            startPicker.setEditText(selectToDate);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm == null){
                return;
            }
            startPicker.show(fm, "");
        });

        Button btnView = view.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        btnView.setOnClickListener(v->{
            // The network flag is checked before the dates, so when offline a dialog is shown and
            // nothing else happens.
            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                return;
            }
            startDate = selectStartDate.getText().toString();
            toDate = selectToDate.getText().toString();
            if(TextUtils.isEmpty(startDate)){
                // performClick runs the field's own listener, which opens the picker for the
                // missing date.
                selectStartDate.performClick();
                return;
            } else if(TextUtils.isEmpty(toDate)){
                selectToDate.performClick();
                return;
            }
            // after() is strict: equal dates are accepted and load one day, while a start later
            // than the end shows the warning.
            if(DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else {
                //Load service in background
                if(!sync.get()){
                    sync.set(true);
                    // View sends no filter and no sort. All three load buttons check and set
                    // sync before loading.
                    new LoadReport().setmReference(this).execute(startDate, toDate, "", "");
                }
            }
        });

        Button btnCompare = view.findViewById(R.id.btnCompare);
        setButtonEffect(btnCompare, R.color.color_green);
        // Opens the compare dialog only while sync is clear; this handler does not set sync
        // itself.
        btnCompare.setOnClickListener(v->{
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm == null){
                return;
            }
            if(!sync.get()){
                FragmentTransaction ft = fm.beginTransaction();
                ReportClockInCompare fragment = new ReportClockInCompare();
                fragment.show(ft, fragment.getClass().getSimpleName());
            }
        });

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // Insertion order sets the spinner order, so "NICK NAME" (key "nickName") is listed first
        // and is the default; the labels are already uppercase here.
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("NICK NAME", "nickName");
        filterMap.put("FIRST NAME", "firstName");
        filterMap.put("MOBILE", "mobile");
        filterMap.put("STATUS", "status");

        CustomArrayAdapter categoryAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Declared before the Filter and Sort handlers that capture it; spinnerSort itself is
        // assigned further down, which works because those handlers run only on a later click.
        final Map<String, String> orderMap = new LinkedHashMap<>();
        orderMap.put("EMP TYPE", "empType");
        orderMap.put("STATUS", "status");

        Button btnFilter = view.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        // Re-reads both spinners and checks, in order, an empty start, an empty end, a start after
        // the end and a blank filter key; Filter also sends the current sort key along.
        btnFilter.setOnClickListener(v->{
            startDate = selectStartDate.getText().toString();
            toDate = selectToDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if(startDate.isEmpty()){
                selectStartDate.performClick();
            } else if(toDate.isEmpty()){
                selectToDate.performClick();
            } else if(DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                if(!sync.get()){
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, toDate, filterBy, orderBy);
                }
            }
        });

        Button btnSort = view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // Same checks as Filter plus a blank sort key, before sending both keys.
        btnSort.setOnClickListener(v -> {
            startDate = selectStartDate.getText().toString();
            toDate = selectToDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if(startDate.isEmpty()){
                selectStartDate.performClick();
            } else if(toDate.isEmpty()){
                selectToDate.performClick();
            } else if(DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if (orderBy.isEmpty()) {
                showMessage("orderBy CANNOT BE BLANK");
            } else {
                if(!sync.get()){
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, toDate, filterBy, orderBy);
                }
            }
        });

        spinnerSort = view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter sortAdapter = new CustomArrayAdapter(getContext(), orderMap.keySet().toArray(new String[0]));
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                orderBy = orderMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        reportDetails = view.findViewById(R.id.reportDetails);
        TextView contractedHourLbl = view.findViewById(R.id.contractedHourLbl);
        // Picks the contracted-hours label from the commission cycle: WEEKLY gives per week,
        // BI_MONTHLY gives per bi month, and any other non-empty cycle gives per month; a null
        // setting or an empty cycle keeps the layout's text.
        CommissionSetting setting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        if(setting != null && !TextUtils.isEmpty(setting.getCycle())){
            if(setting.getCycle().equals(PayoutCycle.WEEKLY.name())){
                contractedHourLbl.setText("CONTRACTED HOURS / WEEK");
            } else if(setting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())){
                contractedHourLbl.setText("CONTRACTED HOURS / BI MONTH");
            } else{
                contractedHourLbl.setText("CONTRACTED HOURS / MONTH");
            }
        }
        // Both dates default to today, and sync is cleared so the new view accepts taps.
        selectStartDate.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
        selectToDate.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
        sync.set(false);
        return view;
    }

    /**
     * Static with a weak reference so the task does not keep the fragment alive; each callback
     * proceeds only if the fragment still exists and isSafe().
     */
    private static class LoadReport extends AsyncTask<String, Void, TimeLogReportDTO> {
        private WeakReference<ReportClockIn> mReference;

        LoadReport setmReference(ReportClockIn mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportClockIn fragment = mReference.get();
            if(fragment != null && fragment.isSafe()){
                fragment.showProcessing();
            }
        }

        @Override
        protected TimeLogReportDTO doInBackground(String... strings) {
            ReportClockIn fragment = mReference.get();
            if(fragment != null && fragment.isSafe()){
                // Arguments go in execute order: start date, to date, filter key, sort key; View
                // sends "" for the last two.
                return fragment.mDatabase.getReportModel().getTimeLogReport(fragment.mDatabase.getStation().getPosId(), strings[0], strings[1], strings[2], strings[3]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TimeLogReportDTO timeLogReportDTO) {

            ReportClockIn fragment = mReference.get();
            // Processing is hidden either way; a null result leaves the current content, and sync
            // is cleared so the next load or tap can start.
            if(fragment != null && fragment.isSafe()){
                fragment.hideProcessing();
                if(timeLogReportDTO != null){
                    fragment.renderContent(timeLogReportDTO);
                }
                fragment.sync.set(false);
            }
        }
    }

    /**
     * A missing working-hours total shows "0.00" in both views instead of formatHHmm output; a
     * missing contracted total shows "0.00", otherwise df2 formats it.
     */
    private void renderContent(TimeLogReportDTO timeLogReportDTO) {
        String zeroHours = "0.00";
        if(timeLogReportDTO.getWorkingHoursSum() != null){
            workingHoursSum.setText(FormatUtils.formatHHmm(timeLogReportDTO.getWorkingHoursSum()));
            workingHoursSumLbl.setText(FormatUtils.formatHHmm(timeLogReportDTO.getWorkingHoursSum()));
        } else {
            workingHoursSum.setText(zeroHours);
            workingHoursSumLbl.setText(zeroHours);
        }

        contractedHoursSumLbl.setText(timeLogReportDTO.getContractedHoursSum() != null
                ? FormatUtils.df2.format(timeLogReportDTO.getContractedHoursSum()) : zeroHours);

        // The empty list is written back into the DTO so the stored timeLogReport and the adapter
        // share the same non-null list, keeping row positions valid for loadDetail.
        if(timeLogReportDTO.getTimeLogDetails() == null){
            timeLogReportDTO.setTimeLogDetails(new ArrayList<>());
        }
        timeLogReport = timeLogReportDTO;
        ReportClockInAdapter adapter = new ReportClockInAdapter(getContext(), timeLogReportDTO.getTimeLogDetails());

        reportDetails.setAdapter(adapter);

        // Replaces any previous row listener on each render; a tap sets sync before opening the
        // detail, so quick repeated taps open one dialog.
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            if(!sync.get()){
               sync.set(true);
               loadDetail(position);
            }
        });
    }

    /**
     * Sends the tapped entry as JSON, plus the last start and to dates, to a ReportClockInDetail
     * dialog, which also gets a reference to this fragment.
     */
    private void loadDetail(int position) {
        ReportClockInDetail fragment = new ReportClockInDetail();
        fragment.setReportClockIn(this);
        // Reuses this fragment's own arguments when they exist, so the three keys are added to
        // that same Bundle.
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();

        // The position comes from the same list the adapter shows, e.g. tapping the third row
        // serializes element 2.
        bundle.putString("timelogdetail", new Gson().toJson(timeLogReport.getTimeLogDetails().get(position)));
        bundle.putString("startdate", startDate);
        bundle.putString("todate", toDate);
        fragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // With no manager no dialog opens, so sync is cleared here to keep taps working.
        if(fm == null){
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getFragmentReport() != null){
            getFragmentReport().sync.set(false);
        }
    }
}
