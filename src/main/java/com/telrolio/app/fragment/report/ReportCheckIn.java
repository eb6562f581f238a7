/*
 * Shows a check-in report for a chosen date range in a list, optionally filtered by one category
 * and sorted by one column. onCreateView wires two spinners that map uppercase display labels to
 * report field keys, two date fields that open DatePickerFragment, and three buttons that validate
 * the dates and start a LoadReport task. LoadReport queries the report model off the UI thread
 * with the station's POS id and hands the result to renderDetails. The inherited sync flag is the
 * shared gate: pickers and loads start only while it is clear and set it first, and a finished
 * load clears it again.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportCheckInDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.AppointmentReport;
import com.telrolio.app.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportCheckIn extends AbstractFragment {
    private static final String TAG = ReportCheckIn.class.getSimpleName();
    /**
     * Receives a new adapter on each successful load, which replaces the previous rows.
     */
    private ListView reportDetails;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private FragmentReport fragmentReport;
    private Spinner spinnerCategory;
    /**
     * Report field keys taken from the spinner maps (the values, not the labels); both stay ""
     * until a spinner reports a selection.
     */
    private String orderBy = "";
    private String filterBy = "";
    private Spinner spinnerSort;

    /**
     * Parent report fragment whose own sync flag onStart clears; it may stay null.
     */
    public void setFragmentReport(FragmentReport fragmentReport){
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport(){
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_report_check_in, null);

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // LinkedHashMap keeps insertion order, so the spinner lists labels in the order put here
        // and the first entry is the default; each label maps to the field key sent to the report
        // query.
        final Map<String, String> filterMap = new LinkedHashMap<>();
        // Keys are uppercased here so the spinner shows uppercase labels and the getSelectedItem
        // lookups below use the very same strings.
        filterMap.put("Class.".toUpperCase(), "classCust");
        filterMap.put("Status".toUpperCase(), "status");
        filterMap.put("Tech Nick".toUpperCase(), "techNick");

        CustomArrayAdapter categoryAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the field key by the selected label, e.g. "STATUS" gives "status".
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final Map<String, String> orderMap = new LinkedHashMap<>();
        orderMap.put("Date Time".toUpperCase(), "datetime");
        orderMap.put("Cust. First".toUpperCase(), "firstCust");
        orderMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        orderMap.put("Class.".toUpperCase(), "classCust");
        orderMap.put("Status".toUpperCase(), "status");
        orderMap.put("Tech Nick".toUpperCase(), "techNick");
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

        Button btnFilter = view.findViewById(R.id.btnFilter);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        // Filter re-reads both spinners rather than relying on the listener values, then checks in
        // order: an empty start or end date opens that picker, a start after the end shows a
        // warning, and a blank filter key shows a message. Only the filter key is sent; the sort
        // argument is "".
        btnFilter.setOnClickListener(v->{
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if(fromDate.isEmpty()){
                clickToSelectStartDate();
            } else if(toDate.isEmpty()){
                clickToSelectEndDate();
            } else if(DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if(!sync.get()){
                sync.set(true);
                new LoadReport().setmReference(this).execute(fromDate, toDate, filterBy, "");
            }
        });

        Button btnSort = view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // Sort runs the same checks as Filter plus a blank-sort check, then sends both keys.
        btnSort.setOnClickListener(v -> {
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = orderMap.get(spinnerSort.getSelectedItem());
            if(fromDate.isEmpty()){
                clickToSelectStartDate();
            } else if(toDate.isEmpty()){
                clickToSelectEndDate();
            } else if(DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if(!sync.get()){
                sync.set(true);
                new LoadReport().setmReference(this).execute(fromDate, toDate, filterBy, orderBy);
            }
        });

        // Select start date
        selectStartDate = view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToSelectStartDate());

        // Select end date
        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToSelectEndDate());

        // On click show button
        Button btnView = view.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        // View needs only valid dates and always sorts by "datetime" with no filter.
        btnView.setOnClickListener(v->{
            // Get selected dates
            String fromDate = selectStartDate.getText().toString();
            String toDate = selectEndDate.getText().toString();
            if(fromDate.isEmpty()){
                clickToSelectStartDate();
            } else if(toDate.isEmpty()){
                clickToSelectEndDate();
            } else if(DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                showMessage(getString(R.string.report_warning_date));
            } else {
                //Load service in background
                if(!sync.get()){
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(fromDate, toDate, "", "datetime");
                }
            }
        });
        reportDetails = view.findViewById(R.id.reportDetails);
        // Clears the flag so the fresh view accepts clicks, then fills both dates with today so a
        // first View click loads today.
        sync.set(false);
        selectStartDate.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
        return view;
    }

    /**
     * Does nothing while sync is set; otherwise it sets sync and opens a picker that writes the
     * chosen date into selectEndDate.
     */
    private void clickToSelectEndDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment endPicker = new DatePickerFragment();
        endPicker.setFragment(this);
        endPicker.setActivity(getActivity());
        endPicker.setEditText(selectEndDate);
        endPicker.setMaxDate(false);
        endPicker.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same as the end picker, but it targets selectStartDate and looks up the fragment manager
     * before showing.
     */
    private void clickToSelectStartDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment startPicker = new DatePickerFragment();
        startPicker.setFragment(this);
        startPicker.setFragment(this);
        startPicker.setActivity(getActivity());
        startPicker.setEditText(selectStartDate);
        startPicker.setMaxDate(false);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if(fm == null){
            return;
        }
        startPicker.show(fm, "");
    }



    /**
     * Static with only a weak reference so a running task does not hold the fragment; each
     * callback re-reads the reference and acts only if the fragment is still there and isSafe().
     */
    private static class LoadReport extends AsyncTask<String, Void, AppointmentReport>{
        private WeakReference<ReportCheckIn> mReference;

        /**
         * Must be called before execute, since every callback dereferences mReference.
         */
        LoadReport setmReference(ReportCheckIn mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportCheckIn fragment = mReference.get();
            if(fragment != null && fragment.isSafe()){
                fragment.showProcessing();
            }
        }

        @Override
        protected AppointmentReport doInBackground(String... strings) {
            ReportCheckIn fragment = mReference.get();
            if(fragment != null && fragment.isSafe()){
                // The four execute arguments map in order to from date, to date, filter key and
                // sort key; a null returned here is treated by onPostExecute as no result.
                return fragment.mDatabase.getReportModel().getCheckInReport(fragment.mDatabase.getStation().getPosId(), strings[0], strings[1], strings[2], strings[3]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AppointmentReport appointmentReport) {
            super.onPostExecute(appointmentReport);
            ReportCheckIn fragment = mReference.get();
            // Processing is hidden in both cases; a null report leaves the current list as it is,
            // and sync is cleared afterwards so another load can start.
            if(fragment != null && fragment.isSafe()){
                fragment.hideProcessing();
                if(appointmentReport != null){
                    fragment.renderDetails(appointmentReport);
                }
                fragment.sync.set(false);
            }
        }
    }

    private void renderDetails(AppointmentReport appointmentReport) {
        // A null detail list is replaced by an empty one so the adapter always gets a list and the
        // old rows are cleared.
        ReportCheckInDetailAdapter adapter = new ReportCheckInDetailAdapter(getContext(),
                appointmentReport.getAppointmentDetails() != null ? appointmentReport.getAppointmentDetails() : new ArrayList<>());

        reportDetails.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getFragmentReport() != null){
            getFragmentReport().sync.set(false);
        }
    }
}
