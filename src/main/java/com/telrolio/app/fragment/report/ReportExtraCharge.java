/*
 * Loads and lists extra charges for a date range, shown as two date fields, two spinners and four
 * buttons. The View, Filter and Sort buttons each check the dates and then start a LoadReport
 * task. The task passes start, end, filter and order to the database report model in that order,
 * off the UI thread, and renders the result when it finishes. A shared sync flag inherited from
 * the parent class lets only one load, date picker or compare popup start at a time. The task
 * clears the flag when it is done, and onCreateView clears it at the start. Rows in the list call
 * showCustomerBill to open a bill.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.telrolio.app.adapter.ReportExtraChargeDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.ExtraChargeReportDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The inherited sync flag works as a busy lock. Every action checks it, returns if it is set, and
 * sets it before starting work.
 */
public class ReportExtraCharge extends AbstractFragment {
    private static final String TAG = ReportExtraCharge.class.getSimpleName();

    /**
     * Set by the parent report screen. onStart uses it to clear that screen's own sync flag.
     */
    private FragmentReport fragmentReport;

    private TextView extraChargeSum;

    private ListView reportDetails;

    private EditText selectStartDate;

    private EditText selectEndDate;

    private Spinner spinnerSort;

    private Spinner spinnerCategory;

    /**
     * Holds a code taken from sortMap, not the text shown in the spinner. The Filter button always
     * sends an empty order in its place.
     */
    private String orderBy = "";

    /**
     * Holds a code taken from filterMap. An empty value makes Filter and Sort refuse to load.
     */
    private String filterBy  = "";

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_extra_charge, null);

        spinnerCategory = rootView.findViewById(R.id.spinnerCategory);

        // A LinkedHashMap keeps the keys in insertion order, so each spinner position matches a
        // map entry. Looking up the selected label gives its code, for example "ALL" gives "all".
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("ALL", "all");
        filterMap.put("Cust. Mobile".toUpperCase(), "mobileCust");

        CustomArrayAdapter categoryAdp =
                new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[]{}));
        categoryAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCategory.setAdapter(categoryAdp);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The keys are upper-cased to match how the labels are shown. The values are the order
        // codes sent to the report query.
        final Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        sortMap.put("Ticket No.".toUpperCase(), "tktNumber");

        spinnerSort = rootView.findViewById(R.id.spinnerSort);

        CustomArrayAdapter sortAdp =
                new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        sortAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort.setAdapter(sortAdp);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        final Button btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(v -> {
            final String startDate = selectStartDate.getText().toString();
            final String endDate   = selectEndDate.getText().toString();

            // The spinners are read again on each click, so the values sent do not depend on
            // whether the selection listeners have run.
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy   = sortMap.get(spinnerSort.getSelectedItem());

            // An empty date quietly stops the load. Both fields are pre-filled with today, so this
            // only happens if they are cleared.
            if (startDate.isEmpty() || endDate.isEmpty()) { return; }

            // Both dates are parsed with the same pattern used to fill the fields, so they compare
            // correctly.
            final Date start = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
            final Date end   = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

            // A start date later than the end date shows a warning and starts no load.
            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                // If a load or a picker is still running the click is ignored, and the flag is set
                // before the task starts.
                if (!sync.get()) {
                    sync.set(true);
                    // Parameter order is start, end, filter, order. Filter sends an empty order.
                    new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, "");
                }
            }
        });

        final Button btnSort = rootView.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(v -> {
            final String startDate = selectStartDate.getText().toString();
            final String endDate   = selectEndDate.getText().toString();

            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());

            // Sort follows the same steps as Filter but also needs a non-empty order, which it
            // sends as the fourth parameter.
            if (startDate.isEmpty() || endDate.isEmpty()) { return; }

            final Date start = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
            final Date end   = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, endDate, filterBy, orderBy);
                }
            }
        });

        // The button lambdas above read these fields only when clicked, which is after this
        // assignment.
        selectStartDate = rootView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());

        selectEndDate = rootView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        final Button btnView = rootView.findViewById(R.id.btnView);
        btnView.setOnClickListener(v -> {
            final String startDate = selectStartDate.getText().toString();
            final String endDate   = selectEndDate.getText().toString();

            // An empty start date opens the start picker instead of loading. An empty end date
            // just returns.
            if (startDate.isEmpty()) {
                clickToStartDate();
                return;
            } else if (endDate.isEmpty()) {
                return;
            }

            final Date start = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
            final Date end   = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

            if (start.after(end)) {
                showMessage(getString(R.string.report_warning_date));
            } else {
                if (!sync.get()) {
                    sync.set(true);
                    // View sends an empty filter and order, so the query gets neither.
                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "");
                }
            }
        });

        final Button btnCompare = rootView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(v -> {
            final ReportExtraChargeCompare popup = new ReportExtraChargeCompare();
            popup.setReportExtraCharge(this);

            final FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager == null) {
                return;
            }

            // The flag is set before the compare popup opens. This handler does not clear it.
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                popup.show(manager.beginTransaction(), popup.getClass().getSimpleName());
            }
        });

        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter,  R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);

        // Both fields start at today, so View loads today's charges straight away.
        selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

        extraChargeSum  = rootView.findViewById(R.id.extraChargeSum);
        reportDetails 	= rootView.findViewById(R.id.reportDetails);

        // Starts idle, so the first action is allowed.
        sync.set(false);

        return rootView;
    }

    /**
     * Sets the busy flag before opening the picker, which blocks every other guarded action while
     * the flag stays set.
     */
    private void clickToEndDate() {
        if(sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.setFragment(ReportExtraCharge.this);
        dateFragment.setActivity(getActivity());
        dateFragment.setEditText(selectEndDate);
        dateFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * The flag is set before the manager check, so a null manager returns with the flag still set.
     */
    private void clickToStartDate() {
        if(sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.setFragment(ReportExtraCharge.this);
        dateFragment.setActivity(getActivity());
        dateFragment.setEditText(selectStartDate);

        final FragmentManager manager = getActivity().getSupportFragmentManager();
        if(manager == null){
            return;
        }

        dateFragment.show(manager, "");
    }

    /**
     * Static with a weak reference, so a running task does not keep a closed fragment in memory.
     * Each step checks the fragment again before using it.
     */
    private static class LoadReport extends
            AsyncTask<String, Void, ExtraChargeReportDTO> {

        private WeakReference<ReportExtraCharge> mReference;

        /**
         * Must be called before execute, because each callback reads mReference.
         */
        LoadReport setmReference(ReportExtraCharge reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportExtraCharge reference = mReference.get();
            // The processing indicator is shown only when the fragment is still there.
            if (reference == null || !reference.isSafe()) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected ExtraChargeReportDTO doInBackground(String... params) {
            final ReportExtraCharge reference = mReference.get();
            if (reference == null || !reference.isSafe()) {
                return null;
            }
            // Runs on a background thread. The station's POS id scopes the query.
            return reference.mDatabase.getReportModel().getExtraChargeReport(reference.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(ExtraChargeReportDTO results) {
            super.onPostExecute(results);

            final ReportExtraCharge reference = mReference.get();
            if (reference == null || !reference.isSafe()) {
                return;
            }

            reference.hideProcessing();

            // A null result leaves the list and total unchanged but still hides the indicator.
            if (results != null) {
                reference.renderContent(results);
            }

            // Clearing the flag lets the next action run. If the fragment is gone by this point
            // the method returns first, so the flag is not cleared.
            reference.sync.set(false);
        }
    }

    /**
     * Rebuilds the list first and then shows the charge total with two decimals.
     */
    private void renderContent(ExtraChargeReportDTO report){
        report.getDetails();
        renderDetails(report);
        extraChargeSum.setText(FormatUtils.df2.format(report.getExtraChargeSum()));
    }

    /**
     * A new adapter is made on every load. It gets this fragment so rows can call
     * showCustomerBill.
     */
    private void renderDetails(ExtraChargeReportDTO report){
        ReportExtraChargeDetailAdapter reportExtraChargeAdapter =
                new ReportExtraChargeDetailAdapter(getContext(), report.getDetails());

        reportExtraChargeAdapter.setReportExtraCharge(this);

        reportDetails.setAdapter(reportExtraChargeAdapter);
    }

    /**
     * Shows one bill, sent as JSON under "data", in a ReportExtraChargeBill dialog that can refer
     * back to this fragment.
     */
    public void showCustomerBill(final Bill bill) {
        final FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) {
            return;
        }
        final FragmentTransaction transaction = manager.beginTransaction();

        final ReportExtraChargeBill fragBill = new ReportExtraChargeBill();
        fragBill.setReportExtraCharge(this);

        // When arguments exist, that same bundle is passed on, so it keeps the latest "data"
        // entry.
        Bundle bundle = getArguments();
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("data", new Gson().toJson(bill));

        fragBill.setArguments(bundle);
        fragBill.show(transaction, fragBill.getClass().getSimpleName());
    }

    /**
     * Clears the parent report screen's busy flag when this fragment becomes visible, so the
     * parent takes input again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }
}
