/*
 * Appointment report screen: the user picks a date range and, optionally, a filter and a sort, and
 * LoadReport runs the query in the background and fills eight summary counts and a detail list.
 * Tapping a row starts LoadDetailReport, which opens a ReportAppointmentDetail dialog with that
 * row's report. Compare opens a ReportAppointmentCompare dialog. A sync flag keeps one picker,
 * load or dialog running at a time: actions check and set it, and finished loads, onCreateView and
 * onStart clear it.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportAppointmentDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.AppointmentDetail;
import com.telrolio.app.model.AppointmentReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportAppointment extends AbstractFragment {

    private static final String TAG = ReportAppointment.class.getSimpleName();
    private static final String[] CATEGORIES = {"ALL", "CALLED-IN DATE"};
    private static final String[] SORTS = {"CALLED-IN DATE"};


    private TextView totalItemsLbl;
    private TextView vipItemsLbl;
    private TextView royalItemsLbl;
    private TextView newItemsLbl;
    private TextView firstTimeItemsLbl;
    private TextView activeItemsLbl;
    private TextView completedItemsLbl;
    private TextView cancelledItemsLbl;
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    private ListView reportDetails;
    /**
     * Holds the rows last rendered, so a row click can look up the customer by the same position
     * the adapter shows.
     */
    private List<AppointmentDetail> details;
    /**
     * Set on a row click and passed to the detail dialog as its "name" argument.
     */
    private String customerName;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private FragmentReport fragmentReport;
    /**
     * Both hold the query keys picked from the sort and filter maps, not the spinner labels; they
     * are refreshed on every selection and on every Filter or Sort click.
     */
    private String orderBy = "";
    private String filterBy = "";

    public ReportAppointment() {
    }

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_report_appointment, null);
        spinnerCategory = rootView.findViewById(R.id.spinnerCategory);
        // A LinkedHashMap keeps the put order, so the spinner lists the labels in this order and
        // each label maps back to the key sent to the report query.
        final Map<String, String> filterMap = new LinkedHashMap<String, String>() {{
            put("ALL", "all");
            put("Cust. Mobile".toUpperCase(), "mobileCust");
            put("Appt. Date".toUpperCase(), "apptDate");
            put("Request Tech".toUpperCase(), "techNick");
            put("Status".toUpperCase(), "status");
            put("Class".toUpperCase(), "classCust");

        }};

        CustomArrayAdapter categoryAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[]{}));
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is looked up in the map, so picking "STATUS" sets filterBy to
                // "status".
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Map<String, String> sortMap = new LinkedHashMap<String, String>() {{
            put("Called-in Date".toUpperCase(), "calledDate");
            put("Cust. First".toUpperCase(), "firstCust");
            put("Cust. Mobile".toUpperCase(), "mobileCust");
            put("Appt. Date".toUpperCase(), "apptDate");
            put("Request Tech".toUpperCase(), "techNick");
            put("Status".toUpperCase(), "status");
            put("Ticket No.".toUpperCase(), "tktNumber");
        }};
        spinnerSort = rootView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter sortAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);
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
        Button btnFilter = rootView.findViewById(R.id.btnFilter);
        // Checks run in order: an empty start or end date opens that date's picker instead of
        // loading, a start later than the end (both parsed as MM/dd/yyyy) shows a warning, and
        // only then does the query run.
        btnFilter.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (startDate.isEmpty()) {
                selectStartDate.performClick();
            } else if (endDate.isEmpty()) {
                selectEndDate.performClick();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                // Filter passes an empty sort key; the four arguments match strings[0] to
                // strings[3] in LoadReport.doInBackground.
                new LoadReport()
                        .setmReference(this)
                        .execute(startDate, endDate, filterBy, "");
            }
        });
        Button btnSort = rootView.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (startDate.isEmpty()) {
                selectStartDate.performClick();
            } else if (endDate.isEmpty()) {
                selectEndDate.performClick();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                // Sort sends both the filter key and the sort key with the same date range.
                new LoadReport()
                        .setmReference(this)
                        .execute(startDate, endDate, filterBy, orderBy);
            }
        });

        selectStartDate = rootView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> {
            // Ignores the tap while sync is set and sets it before opening the picker, so a second
            // picker or a load cannot start on top of this one.
            if (sync.get()) return;
            sync.set(true);
            // The picker gets this fragment, its activity and the field to fill, so the chosen
            // date is written back into selectStartDate.
            final DatePickerFragment datePickerFragment =
                    new DatePickerFragment();
            datePickerFragment.setFragment(this);
            datePickerFragment.setFragment(this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectStartDate);
            datePickerFragment.setMaxDate(false);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            datePickerFragment.show(fragmentManager, "");
        });

        selectEndDate = rootView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            // Works the same way as the start-date picker, but writes into selectEndDate.
            final DatePickerFragment datePickerFragment =
                    new DatePickerFragment();
            datePickerFragment.setFragment(this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectEndDate);
            datePickerFragment.setMaxDate(false);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "");
        });


        Button btnView = rootView.findViewById(R.id.btnView);
        btnView.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            // View checks the dates the same way as Filter and Sort, then loads with an empty
            // filter and sort key; it sets sync itself, and LoadReport clears it when it finishes.
            if (startDate.isEmpty()) {
                selectStartDate.performClick();
            } else if (endDate.isEmpty()) {
                selectEndDate.performClick();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (!sync.get()) {
                sync.set(true);
                new LoadReport()
                        .setmReference(this)
                        .execute(startDate, endDate, "", "");
            }
        });
        Button btnCompare = rootView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(v -> {
            // The compare dialog gets a reference to this fragment; the processing indicator and
            // the sync flag are turned on before it is shown, so no other action starts while it
            // is open.
            final ReportAppointmentCompare newFragment = new ReportAppointmentCompare();
            newFragment.setReportAppointment(this);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                newFragment.show(fragmentManager.beginTransaction(), newFragment.getClass().getSimpleName());
            }
        });

        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);

        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);

        totalItemsLbl = (TextView) rootView.findViewById(R.id.totalItemsLbl);
        vipItemsLbl = (TextView) rootView.findViewById(R.id.vipItemsLbl);
        royalItemsLbl = (TextView) rootView.findViewById(R.id.royalItemsLbl);
        newItemsLbl = (TextView) rootView.findViewById(R.id.newItemsLbl);
        firstTimeItemsLbl = (TextView) rootView.findViewById(R.id.firstTimeItemsLbl);
        activeItemsLbl = (TextView) rootView.findViewById(R.id.activeItemsLbl);
        completedItemsLbl = (TextView) rootView.findViewById(R.id.completedItemsLbl);
        cancelledItemsLbl = (TextView) rootView.findViewById(R.id.cancelledItemsLbl);
        // Both dates default to today, so View can load a report straight away without opening a
        // picker.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

        reportDetails = (ListView) rootView.findViewById(R.id.reportDetails);
        // Clears any flag left set before this view was built, so the new screen's buttons are not
        // blocked.
        sync.set(false);
        return rootView;
    }

    /**
     * Stores the detail list before it is rendered, so the click listener reads the same list the
     * adapter shows; df0 formats each count with no decimals.
     */
    private void renderContent(AppointmentReport report) {
        details = report.getAppointmentDetails();
        renderDetails(report);

        totalItemsLbl.setText(FormatUtils.df0.format(report.getTotalItems()));
        vipItemsLbl.setText(FormatUtils.df0.format(report.getVipItems()));
        royalItemsLbl.setText(FormatUtils.df0.format(report.getRoyalItems()));
        newItemsLbl.setText(FormatUtils.df0.format(report.getNewItems()));
        firstTimeItemsLbl.setText(FormatUtils.df0.format(report.getFirstTimeItems()));
        activeItemsLbl.setText(FormatUtils.df0.format(report.getActiveItems()));
        completedItemsLbl.setText(FormatUtils.df0.format(report.getCompletedItems()));
        cancelledItemsLbl.setText(FormatUtils.df0.format(report.getCancelledItems()));

    }

    private void renderDetails(AppointmentReport report) {
        ReportAppointmentDetailAdapter adapter = new ReportAppointmentDetailAdapter(getContext(), report.getAppointmentDetails());
        adapter.setReportAppointment(this);
        reportDetails.setAdapter(adapter);
        // The position picks the customer name from details, while the adapter's item id is sent
        // as the key of the detail query, which LoadDetailReport parses back with Long.valueOf.
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            customerName = details.get(position).getFirstCust();

            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();

            if (!sync.get()) {
                sync.set(true);
                new LoadDetailReport()
                        .setmReference(this)
                        .execute(id + "", startDate, endDate);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the parent FragmentReport's own sync flag when this screen starts, if a parent
        // was set.
        if (getFragmentReport() != null) getFragmentReport().sync.set(false);
    }


    /**
     * Loads one appointment's detail report off the main thread and shows it in a dialog; it holds
     * the fragment only through a WeakReference and checks isSafe in each phase, so a closed
     * screen is neither kept in memory nor touched.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, AppointmentReport> {

        private WeakReference<ReportAppointment> mReference;

        LoadDetailReport setmReference(ReportAppointment ref) {
            this.mReference = new WeakReference<ReportAppointment>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportAppointment ref = mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.showProcessing();
            }
        }

        @Override
        protected AppointmentReport doInBackground(String... strings) {
            ReportAppointment ref = mReference.get();
            // Returns null when the fragment is gone or unsafe; onPostExecute treats null the same
            // as an empty result.
            if (ref == null || !ref.isSafe()) return null;
            return ref.mDatabase.getReportModel().getAppointmentDetailReport(
                    ref.mDatabase.getStation().getPosId(), Long.valueOf(strings[0]), strings[1], strings[2]
            );
        }

        @Override
        protected void onPostExecute(AppointmentReport report) {
            super.onPostExecute(report);
            ReportAppointment ref = mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.hideProcessing();
                if (report != null) {
                    ReportAppointmentDetail fragment = new ReportAppointmentDetail();
                    fragment.setReportAppointment(ref);
                    // Reuses the fragment's own argument Bundle when it has one and adds the
                    // report as JSON plus the customer name before handing it to the dialog.
                    Bundle b = ref.getArguments();
                    if (b == null) b = new Bundle();
                    b.putString("report", new Gson().toJson(report));
                    b.putString("name", ref.customerName);
                    fragment.setArguments(b);
                    fragment.show(
                            ref.getActivity().getSupportFragmentManager().beginTransaction(),
                            fragment.getClass().getSimpleName());
                } else {
                    // Only a null result clears sync here; when the dialog opens, the flag stays
                    // set while it is showing.
                    ref.sync.set(false);
                }
            }
        }
    }

    /**
     * Runs the summary report query off the main thread with the date range, filter key and sort
     * key, and renders the result into this fragment.
     */
    private static class LoadReport extends AsyncTask<String, Void, AppointmentReport> {
        private WeakReference<ReportAppointment> mReference;

        LoadReport setmReference(ReportAppointment ref) {
            this.mReference = new WeakReference<ReportAppointment>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportAppointment ref = mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.showProcessing();
            }
        }

        @Override
        protected AppointmentReport doInBackground(String... strings) {
            ReportAppointment ref = mReference.get();
            if (ref == null || !ref.isSafe()) return null;
            // The station's POS id scopes the query, and the four strings pass through in the
            // order they were given to execute.
            return ref.mDatabase.getReportModel().getAppointmentReport(
                    ref.mDatabase.getStation().getPosId(), strings[0], strings[1], strings[2], strings[3]
            );
        }

        @Override
        protected void onPostExecute(AppointmentReport report) {
            super.onPostExecute(report);
            ReportAppointment ref = mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.hideProcessing();
                if (report != null) {
                    ref.renderContent(report);
                }
                // Clears sync whether or not a report came back, but only while the fragment is
                // still safe to use.
                ref.sync.set(false);
            }
        }
    }
}
