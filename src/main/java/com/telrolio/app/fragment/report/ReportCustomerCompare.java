/*
 * Dialog for a customer report over a date range, with three actions. Compare loads with no filter
 * or sort, Filter sends the chosen filter key, and Sort sends the chosen order key. Each action
 * checks the two MM/dd/yyyy date fields first, opening a date picker for an empty one, and then
 * starts LoadReport with five string arguments in the order start, end, filter, order, and an
 * empty fifth. LoadReport reads the report from the database off the main thread and hands the
 * result to renderContent, which fills the count labels and the detail list. The inherited sync
 * flag stops a second date picker from opening and is cleared when a load finishes. On dismiss,
 * the parent ReportCustomer's flag and progress dialog are also released.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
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

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportCustomerDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.CustomerDetail;
import com.telrolio.app.model.CustomerReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportCustomerCompare extends AbstractDialogFragment {

    private static final String TAG = ReportCustomerCompare.class.getSimpleName();

    private TextView totalItemsLbl;
    private TextView vipItemsLbl;
    private TextView royalItemsLbl;
    private TextView newItemsLbl;
    private TextView firstTimeItemsLbl;
    private TextView totalSTD;
    private TextView totalNA;
    private TextView totalAppLbl;
    private TextView totalWILbl;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private ListView reportDetails;
    /**
     * Both keys start empty and are updated by the spinner listeners and again by the buttons at
     * click time.
     */
    private String orderBy = "";
    private String filterBy = "";
    private Spinner spinnerCategory;
    private Spinner spinnerSort;

    private List<CustomerDetail> details;
    /**
     * Set by the caller through setReportCustomer and used only in onDismiss.
     */
    private ReportCustomer reportCustomer;

    public void setReportCustomer(ReportCustomer reportCustomer) {
        this.reportCustomer = reportCustomer;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() == null) {
            return;
        }
        // Fixed window size in pixels, applied in onStart once the dialog window exists.
        getDialog().getWindow().setLayout(1610, 660);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root layout params from the XML, so the window
        // size comes from onStart instead.
        View rootView = inflater.inflate(R.layout.fragment_report_customer_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);

        spinnerCategory = (Spinner) rootView.findViewById(R.id.spinnerCategory);
        // A LinkedHashMap keeps insertion order, so the spinner lists the upper-cased labels in
        // the order they are put here. A selected label is then looked up to get the key sent to
        // the query, so "CUST. MOBILE" becomes "mobileCust".
        final Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("ALL", "all");
        filterMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        filterMap.put("Class".toUpperCase(), "classCust");
        filterMap.put("Main Tech Last Serv.".toUpperCase(), "mainTechLastServ");
        CustomArrayAdapter categoryAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[0]));
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View r, int pos, long id) {
                // getSelectedItem returns the label string itself, which is why it works as the
                // map key.
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: "+filterBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> p) { }
        });

        // Keys are looked up by their upper-cased labels, so each label here must match a spinner
        // entry exactly. "MAIN TECH LAST SERV." appears in both maps with the same key.
        final Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        sortMap.put("Cust. First".toUpperCase(), "custFirst");
        sortMap.put("Date Of Birth".toUpperCase(), "dob");
        sortMap.put("Last Serv. Date".toUpperCase(), "lastDateService");
        sortMap.put("Last Serv. Amount".toUpperCase(), "lastServAmt");
        sortMap.put("No of Visits".toUpperCase(), "totalNumberOfVisit");
        sortMap.put("Status".toUpperCase(), "status");
        sortMap.put("Up-to-date Spending".toUpperCase(), "uptodateSpendings");
        sortMap.put("Main Tech Last Serv.".toUpperCase(), "mainTechLastServ");
        spinnerSort = (Spinner) rootView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter sortAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(sortAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View r, int pos, long id) {
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: "+orderBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> p) { }
        });

        Button btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener((l) -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            // Both keys are read again at click time, so the request uses whatever the spinners
            // show now instead of depending on the listener having already fired.
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            // The checks run in order and stop at the first failure: empty start opens the start
            // picker, empty end opens the end picker, a start later than the end shows the date
            // warning, and an empty filter shows a message.
            if (startDate.isEmpty()) {
                clickToStartDate();
            } else if (endDate.isEmpty()) {
                clickToEndDate();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else {
                // Filter sends the filter key and leaves the order and fifth arguments empty.
                new LoadReport().setmReference(ReportCustomerCompare.this).execute(startDate, endDate, filterBy, "", "");
            }
        });

        Button btnSort = rootView.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (startDate.isEmpty()) {
                clickToStartDate();
            } else if (endDate.isEmpty()) {
                clickToEndDate();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (filterBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            } else if (orderBy.isEmpty()) {
                showMessage("filterBy CANNOT BE BLANK");
            }  else {
                // Sort sends the order key with an empty filter, even though the checks above also
                // require a filter to be selected.
                new LoadReport().setmReference(ReportCustomerCompare.this).execute(startDate, endDate, "", orderBy, "");
            }
        });

        // The date fields are assigned after the button listeners are set up. This is fine because
        // the listeners read them only on click, after onCreateView has returned.
        selectStartDate = rootView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());

        selectEndDate = rootView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        Button btnCompare = rootView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(v -> {
            String startDate = selectStartDate.getText().toString();
            String endDate = selectEndDate.getText().toString();
            if (startDate.isEmpty()) {
                clickToStartDate();
            } else if (endDate.isEmpty()) {
                clickToEndDate();
            } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else {
                // Compare skips the spinner checks and sends both filter and order empty, so only
                // the date range drives the query.
                new LoadReport().setmReference(ReportCustomerCompare.this).execute(startDate, endDate, "", "", "");
            }
        });

        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);

        totalItemsLbl = rootView.findViewById(R.id.totalItemsLbl);
        vipItemsLbl = rootView.findViewById(R.id.vipItemsLbl);
        royalItemsLbl = rootView.findViewById(R.id.royalItemsLbl);
        newItemsLbl = rootView.findViewById(R.id.newItemsLbl);
        firstTimeItemsLbl = rootView.findViewById(R.id.firstTimeItemsLbl);
        totalSTD = rootView.findViewById(R.id.totalSTDs);
        totalNA = rootView.findViewById(R.id.totalNA);
        totalAppLbl = rootView.findViewById(R.id.totalAppLbl);
        totalWILbl = rootView.findViewById(R.id.totalWILbl);
        reportDetails = rootView.findViewById(R.id.reportDetails);

        return rootView;
    }

    private void clickToEndDate() {
        // The inherited sync flag is set before the picker is shown, so a second tap cannot open
        // another picker until the flag is cleared.
        if (sync.get()) { return; }
        sync.set(true);
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        newFragment.setEditText(selectEndDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) { return; }
        newFragment.show(fragmentManager, "");
    }

    private void clickToStartDate() {
        if (sync.get()) { return; }
        sync.set(true);
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setFragment(this);
        newFragment.setActivity(getActivity());
        newFragment.setEditText(selectStartDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) { return; }
        newFragment.show(fragmentManager, "");
    }

    /**
     * A static class holding only a WeakReference keeps the running task from keeping the dialog
     * alive. Each callback gets the dialog again and stops if it is gone or isSafe reports false.
     */
    private static class LoadReport extends AsyncTask<String, Void, CustomerReport> {

        private WeakReference<ReportCustomerCompare> mReference;

        /**
         * Returns this, so the reference can be set and execute called in one expression.
         */
        LoadReport setmReference(ReportCustomerCompare mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportCustomerCompare reportCustomerCompare = mReference.get();
            if (reportCustomerCompare == null) { return; }
            if (!reportCustomerCompare.isSafe()) { return; }
            reportCustomerCompare.showProcessing();
        }

        @Override
        protected CustomerReport doInBackground(String... params) {
            final ReportCustomerCompare reportCustomerCompare = mReference.get();
            if (reportCustomerCompare == null) { return null; }
            if (!reportCustomerCompare.isSafe()) { return null; }
            // The query is keyed by the station's POS id plus the five string arguments in the
            // same order the buttons pass them.
            return reportCustomerCompare.mDatabase.getReportModel().getCustomerReport(
                    reportCustomerCompare.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(CustomerReport report) {
            super.onPostExecute(report);
            final ReportCustomerCompare reportCustomerCompare = mReference.get();
            if (reportCustomerCompare == null) { return; }
            if (!reportCustomerCompare.isSafe()) { return; }

            reportCustomerCompare.hideProcessing();

            // A null report leaves the earlier content on screen, but the sync flag is still
            // cleared so the pickers work again.
            if (report != null) { reportCustomerCompare.renderContent(report); }
            reportCustomerCompare.sync.set(false);
        }
    }

    private void renderContent(CustomerReport customerReports) {
       // The detail list is kept in a field so renderDetails can build its adapter from it.
       details = customerReports.getCustomerDetails();
       renderDetails();
       totalItemsLbl.setText(FormatUtils.df0.format(customerReports.getTotalItems()));
       vipItemsLbl.setText(FormatUtils.df0.format(customerReports.getVipItems()));
       royalItemsLbl.setText(FormatUtils.df0.format(customerReports.getRoyalItems()));
       newItemsLbl.setText(FormatUtils.df0.format(customerReports.getNewItems()));
       firstTimeItemsLbl.setText(FormatUtils.df0.format(customerReports.getFirstTimeItems()));
       totalSTD.setText(FormatUtils.df0.format(customerReports.getTotalSTD()));
       totalNA.setText(FormatUtils.df0.format(customerReports.getTotalNA()));
       totalAppLbl.setText(FormatUtils.df0.format(customerReports.getTotalAppt()));
       // The last label shows total items minus appointments, both truncated to int. For example,
       // 40 items and 25 appointments show 15.
       totalWILbl.setText(FormatUtils.df0.format(customerReports.getTotalItems().intValue()-customerReports.getTotalAppt().intValue()));
    }

    private void renderDetails() {
        ReportCustomerDetailAdapter adapter = new ReportCustomerDetailAdapter(getContext(), details);
        // Compare mode tells the shared customer detail adapter which row layout to use in this
        // dialog.
        adapter.setCompare(true);
        reportDetails.setAdapter(adapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // On every path super.onDismiss runs exactly once. When a parent is set, its sync flag is
        // cleared, and its progress dialog is dismissed only if it exists and is showing.
        if (reportCustomer == null) { super.onDismiss(dialog); return; }
        reportCustomer.sync.set(false);
        if (reportCustomer.progressDialog == null) { super.onDismiss(dialog); return; }
        if (!reportCustomer.progressDialog.isShowing()) { super.onDismiss(dialog); return; }
        reportCustomer.progressDialog.dismiss();
        super.onDismiss(dialog);
    }

}
