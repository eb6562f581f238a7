/*
 * Builds a customer report screen where the user picks a report mode, a filter category and a sort
 * column, then loads the report on a background thread. The mode is either a date range or a
 * lookup by customer mobile or first name. The button handlers validate input and start
 * LoadReport, whose result fills the summary counters and the customer list through renderContent.
 * Tapping a list row starts LoadDetailReport, which opens ReportCustomerDetail with the bill
 * report serialized to JSON. The inherited sync flag acts as a busy gate: each action checks it,
 * sets it and returns early if it is already set, and finished tasks and onCreateView clear it.
 * The mode, filter and sort choices live in the reportType, filterBy and orderBy fields, which the
 * click handlers read.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportCustomerDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.CustomerDetail;
import com.telrolio.app.model.CustomerReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report fragment whose spinner listeners record the user's choices in fields and whose buttons
 * turn those choices into positional query arguments for LoadReport.
 */
public class ReportCustomer extends AbstractFragment {

    private static final String TAG = ReportCustomer.class.getSimpleName();
    /**
     * Parent report screen, injected through setFragmentReport; onStart clears its busy flag when
     * it is present.
     */
    private FragmentReport fragmentReport;
    private EditText selectStartDate, selectEndDate;
    private ListView reportDetails;
    private TextView totalItemsLbl;
    private TextView vipItemsLbl;
    private TextView royalItemsLbl;
    private TextView newItemsLbl;
    private TextView firstTimeItemsLbl;
    private TextView totalSTD;
    private TextView totalNA;
    private TextView totalAppLbl;
    private TextView totalWILbl;
    /**
     * Labels for the mode spinner, indexed by spinner position in onItemSelected, so their order
     * must match the order the adapter shows them in.
     */
    private static final String[] REPORT_TYPES = new String[]{"DATE TO DATE", "BY CUST MOBILE", "BY CUST FIRST"};
    /**
     * Currently selected entry of REPORT_TYPES; every click handler branches on it, so it must be
     * set before any button can be pressed.
     */
    private String reportType;
    /**
     * Query key of the chosen sort column, looked up from sortMap; starts empty so the sort button
     * can reject a missing choice.
     */
    private String orderBy = "";
    /**
     * Query key of the chosen filter category, looked up from filterMap; starts empty so the
     * filter button can reject a missing choice.
     */
    private String filterBy = "";
    private Button btnSearch;
    private EditText editKeyword;
    /**
     * Rows of the last loaded report, kept so the row click handler can read the tapped customer
     * by position.
     */
    private List<CustomerDetail> details;
    private Spinner spinnerCategory;
    private Spinner spinnerSort;
    /**
     * First name of the last tapped row, read by LoadDetailReport when it builds the detail
     * dialog's arguments.
     */
    private String customerName;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_customer, null);
        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        // Maps each upper-case spinner label to the key sent to the query; LinkedHashMap keeps
        // insertion order, so the spinner lists the labels in the order they are put.
        Map<String, String> filterMap = new LinkedHashMap<>();
        filterMap.put("ALL", "all");
        filterMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        filterMap.put("Class".toUpperCase(), "classCust");
        filterMap.put("Main Tech Last Serv.".toUpperCase(), "mainTechLastServ");
        CustomArrayAdapter spinnerCategoryAdapter = new CustomArrayAdapter(getContext(), filterMap.keySet().toArray(new String[]{}));
        spinnerCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(spinnerCategoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is the label string itself, so a map lookup turns it back into
                // the query key, e.g. "CLASS" gives "classCust".
                filterBy = filterMap.get(spinnerCategory.getSelectedItem());
                Log.d(TAG, "filterBy: " + filterBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sort labels mapped to column keys in display order, using the same label-to-key lookup
        // as the filter spinner.
        Map<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        sortMap.put("Cust. First".toUpperCase(), "custFirst");
        sortMap.put("Date Of Birth".toUpperCase(), "dob");
        sortMap.put("Last Serv. Date".toUpperCase(), "lastDateService");
        sortMap.put("Last Serv. Amount".toUpperCase(), "lastServAmt");
        sortMap.put("No of Visits".toUpperCase(), "totalNumberOfVisit");
        sortMap.put("Status".toUpperCase(), "status");
        sortMap.put("Up-to-date Spending".toUpperCase(), "uptodateSpendings");
        sortMap.put("Main Tech Last Serv.".toUpperCase(), "mainTechLastServ");
        spinnerSort = view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter spinnerSortAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        spinnerSortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerSortAdapter);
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
        Spinner spinnerReportDate = view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), REPORT_TYPES).setTextSize(16);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReportDate.setAdapter(adapter);
        spinnerReportDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes REPORT_TYPES directly, e.g. position 1 gives "BY
                // CUST MOBILE".
                reportType = REPORT_TYPES[position];
                // Clears all inputs on every mode change so a keyword or date from the previous
                // mode is never sent with the new one.
                editKeyword.setText("");
                selectStartDate.setText("");
                selectEndDate.setText("");
                // Picks the keyword hint from the mode: "BY CUST MOBILE" shows "Cust Mobile", "BY
                // CUST FIRST" shows "Cust First", and the date mode gets an empty hint because the
                // field is hidden there.
                editKeyword.setHint(reportType.equalsIgnoreCase("BY PROMO CODE") ? "Promo Code" : (reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile" : (reportType.equalsIgnoreCase("BY CUST FIRST") ? "Cust First" : (reportType.equalsIgnoreCase("BY BATCH ID") ? "Batch ID" : ""))));
                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    // Date mode starts with today as both start and end, so a search can run
                    // without opening a picker.
                    selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectStartDate.setVisibility(View.VISIBLE);
                    selectEndDate.setVisibility(View.VISIBLE);
                    editKeyword.setVisibility(View.GONE);
                    // Zero height with weight 1 lets the button take its share of the layout's
                    // space instead of a fixed size.
                    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                    btnParam.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(btnParam);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    // Called after setBackground so the effect is applied to the newly set
                    // drawable.
                    setButtonEffect(btnSearch, R.color.color_blue);
                } else {
                    selectEndDate.setVisibility(View.GONE);
                    selectStartDate.setVisibility(View.GONE);
                    editKeyword.setVisibility(View.VISIBLE);
                    // Keyword modes use a fixed 120 by 140 pixel button next to the keyword field,
                    // with weight 1 for the remaining space.
                    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(120, 140, 1);
                    btnParam.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(btnParam);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    setButtonEffect(btnSearch, R.color.color_blue);
                    // Mobile lookups get the number and symbol keyboard, and name lookups get the
                    // regular keyboard.
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        registerShowNumberSymbolKeyBoard(editKeyword, true);
                    } else {
                        registerShowKeyBoard(editKeyword);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Index 1 makes "BY CUST MOBILE" the initial mode, so the keyword field is shown first
        // instead of the date range.
        spinnerReportDate.setSelection(1);
        editKeyword = view.findViewById(R.id.editKeyword);
        // Matches the initial mobile mode; later mode changes re-register the keyboard in the
        // spinner listener.
        registerShowNumberSymbolKeyBoard(editKeyword, true);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // detach while reformatting so the edit does not re-trigger this watcher
                editKeyword.removeTextChangedListener(this);
                // An empty field is left as is; only mobile entries are reformatted, and
                // first-name entries stay as typed.
                if (s.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, s);
                    } else if (reportType.equalsIgnoreCase("BY PROMO CODE")) {
                        reformatCode(editKeyword, s);
                    }
                }
                // Re-attaches the watcher after reformatting so the next user edit is handled
                // again.
                editKeyword.addTextChangedListener(this);
            }
        });
        Button btnFilter = view.findViewById(R.id.btnFilter);
        // The filter button runs a query grouped by the chosen category; for keyword modes it
        // behaves exactly like the view button.
        btnFilter.setOnClickListener((v) -> {
            String strStartDate = selectStartDate.getText().toString();
            String strEndDate = selectEndDate.getText().toString();
            // Re-reads both spinners on click instead of trusting the listener-updated fields, so
            // the values sent match what is shown.
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                // An empty date opens the matching picker instead of querying; the user must press
                // the button again after choosing.
                if (strStartDate.isEmpty()) {
                    clickToStartDate();
                } else if (strEndDate.isEmpty()) {
                    clickToEndDate();
                } else if (DateUtil.formatStringToDate(strStartDate, "MM/dd/yyyy").
                        after(DateUtil.formatStringToDate(strEndDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    if (filterBy.isEmpty()) {
                        showMessage("filterBy CANNOT BE BLANK");
                        return;
                    }
                    // Busy gate: a second tap while a query or picker is active is ignored, and
                    // the flag is set before the task starts.
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    // Arguments are positional: start, end, filter key, sort key, keyword. The
                    // filter query passes its key in the third slot and leaves sort and keyword
                    // empty.
                    new LoadReport().setmReference(this).execute(strStartDate, strEndDate, filterBy, "", "");
                }
            } else {
                String keyword = editKeyword.getText().toString();
                // With no keyword, clicking the field prompts for input instead of running an
                // empty lookup.
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    if (reportType.contains("MOBILE")) {
                        // The third argument switches the query to a phone lookup, and dashes are
                        // stripped first, e.g. "555-123-4567" is sent as "5551234567".
                        new LoadReport().setmReference(this).execute("", "", "BYPHONE", orderBy, keyword.replaceAll("-", ""));
                    } else {
                        // Any other keyword mode is sent as a name lookup with the keyword
                        // unchanged.
                        new LoadReport().setmReference(this).execute("", "", "BYNAME", orderBy, keyword);
                    }
                }
            }
        });
        Button btnSort = view.findViewById(R.id.btnSort);
        // The sort button mirrors the filter button, except that in date mode it sends only the
        // sort key in the fourth slot and leaves the filter slot empty.
        btnSort.setOnClickListener((v) -> {
            String strStartDate = selectStartDate.getText().toString();
            String strEndDate = selectEndDate.getText().toString();
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                if (strStartDate.isEmpty()) {
                    clickToStartDate();
                } else if (strEndDate.isEmpty()) {
                    clickToEndDate();
                } else if (DateUtil.formatStringToDate(strStartDate, "MM/dd/yyyy").
                        after(DateUtil.formatStringToDate(strEndDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    if (filterBy.isEmpty()) {
                        showMessage("filterBy CANNOT BE BLANK");
                        return;
                    }
                    // The sort query needs a column key, so an empty one is rejected before the
                    // busy flag is taken.
                    if (orderBy.isEmpty()) {
                        showMessage("filterBy CANNOT BE BLANK");
                        return;
                    }
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    // The sort query keeps the date range, sends an empty filter key and sends the
                    // chosen sort key.
                    new LoadReport().setmReference(this).execute(strStartDate, strEndDate, "", orderBy, "");
                }
            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    if (reportType.contains("MOBILE")) {
                        new LoadReport().setmReference(this).execute("", "", "BYPHONE", orderBy, keyword.replaceAll("-", ""));
                    } else {
                        new LoadReport().setmReference(this).execute("", "", "BYNAME", orderBy, keyword);
                    }
                }
            }
        });
        selectStartDate = view.findViewById(R.id.selectStartDate);
        // Tapping a date field opens the picker that writes back into that same field.
        selectStartDate.setOnClickListener((v) -> {
            clickToStartDate();
        });
        selectEndDate = view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener((v) -> {
            clickToEndDate();
        });
        btnSearch = view.findViewById(R.id.btnView);
        // The view button in date mode needs no spinner choice: it always groups by "mobileCust"
        // with no sort key, while keyword modes run the same lookups as the other buttons.
        btnSearch.setOnClickListener((v) -> {
            filterBy = filterMap.get(spinnerCategory.getSelectedItem());
            orderBy = sortMap.get(spinnerSort.getSelectedItem());
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String strStartDate = selectStartDate.getText().toString();
                String strEndDate = selectEndDate.getText().toString();
                if (strStartDate.isEmpty()) {
                    clickToStartDate();
                } else if (strEndDate.isEmpty()) {
                    clickToEndDate();
                } else if (DateUtil.formatStringToDate(strStartDate, "MM/dd/yyyy").
                        after(DateUtil.formatStringToDate(strEndDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                } else {
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    // A fixed "mobileCust" filter with no sort key is the default date-range view.
                    new LoadReport().setmReference(this).execute(strStartDate, strEndDate, "mobileCust", "", "");
                }
            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    if (sync.get()) {
                        return;
                    }
                    sync.set(true);
                    if (reportType.contains("MOBILE")) {
                        new LoadReport().setmReference(this).execute("", "", "BYPHONE", orderBy, keyword.replaceAll("-", ""));
                    } else {
                        new LoadReport().setmReference(this).execute("", "", "BYNAME", orderBy, keyword);
                    }
                }
            }
        });
        Button btnCompare = view.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener((v) -> {
            // The compare dialog receives this fragment through setReportCustomer before it is
            // shown.
            ReportCustomerCompare reportCustomerCompare = new ReportCustomerCompare();
            reportCustomerCompare.setReportCustomer(this);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Returns without claiming the busy flag when no fragment manager is available.
            if (fragmentManager == null) {
                return;
            }
            if (sync.get()) {
                return;
            }
            // Claims the busy flag and shows the progress indicator before opening the compare
            // dialog, so other actions are ignored while it is up.
            sync.set(true);
            showProcessing();
            reportCustomerCompare.show(fragmentManager.beginTransaction(), reportCustomerCompare.getClass().getSimpleName());
        });
        setButtonEffect(btnSearch, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnFilter, R.color.color_blue_light);
        setButtonEffect(btnSort, R.color.color_blue_light);
        totalItemsLbl = view.findViewById(R.id.totalItemsLbl);
        vipItemsLbl = view.findViewById(R.id.vipItemsLbl);
        royalItemsLbl = view.findViewById(R.id.royalItemsLbl);
        newItemsLbl = view.findViewById(R.id.newItemsLbl);
        firstTimeItemsLbl = view.findViewById(R.id.firstTimeItemsLbl);
        totalSTD = view.findViewById(R.id.totalSTDs);
        totalNA = view.findViewById(R.id.totalNA);
        totalAppLbl = view.findViewById(R.id.totalAppLbl);
        totalWILbl = view.findViewById(R.id.totalWILbl);
        reportDetails = view.findViewById(R.id.reportDetails);
        // Clears the busy flag when the view is rebuilt, so a flag left set by an earlier view
        // cannot block the new one.
        sync.set(false);
        return view;
    }

    /**
     * Opens a date picker bound to the end-date field, guarded by the busy flag like the query
     * buttons.
     */
    private void clickToEndDate() {
        if (sync.get()) {
            return;
        }
        // The flag is taken before the picker is shown, so repeated taps cannot open several
        // pickers.
        sync.set(true);
        DatePickerFragment endDate = new DatePickerFragment();
        endDate.setFragment(this);
        endDate.setActivity(getActivity());
        endDate.setEditText(selectEndDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // The picker gets this fragment, the activity and the target field through setters before
        // it is shown.
        endDate.show(fragmentManager, "");
    }

    /**
     * Opens the start-date picker with the same guard as clickToEndDate, but bound to the start
     * field.
     */
    private void clickToStartDate() {
        if (sync.get()) {
            return;
        }
        sync.set(true);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setFragment(this);
        fragment.setActivity(getActivity());
        fragment.setEditText(selectStartDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragment.show(fragmentManager, "");
    }

    /**
     * Stores the rows first so the row click handler can look them up, then fills the summary
     * labels with whole-number formatting.
     */
    private void renderContent(CustomerReport report) {
        this.details = report.getCustomerDetails();
        renderDetails();
        totalItemsLbl.setText(FormatUtils.df0.format(report.getTotalItems()));
        vipItemsLbl.setText(FormatUtils.df0.format(report.getVipItems()));
        royalItemsLbl.setText(FormatUtils.df0.format(report.getRoyalItems()));
        newItemsLbl.setText(FormatUtils.df0.format(report.getNewItems()));
        firstTimeItemsLbl.setText(FormatUtils.df0.format(report.getFirstTimeItems()));
        totalSTD.setText(FormatUtils.df0.format(report.getTotalSTD()));
        totalNA.setText(FormatUtils.df0.format(report.getTotalNA()));
        totalAppLbl.setText(FormatUtils.df0.format(report.getTotalAppt()));
        // Walk-ins are derived as total minus appointments, e.g. 25 total and 18 appointments show
        // 7.
        totalWILbl.setText(FormatUtils.df0.format(report.getTotalItems().intValue() - report.getTotalAppt().intValue()));
    }

    /**
     * Builds a new adapter for the current rows each time and attaches the click handler that
     * opens a customer's bill detail.
     */
    private void renderDetails() {
        ReportCustomerDetailAdapter adapter = new ReportCustomerDetailAdapter(getContext(), this.details);
        reportDetails.setAdapter(adapter);
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            // The name is stored before the checks below, so it is already in place when the
            // detail task reads it after the load.
            this.customerName = details.get(position).getFirstCust();
            String startDate = null, endDate = null;
            // The date range is only passed in date mode; keyword modes send null start and end to
            // the detail query.
            if (this.reportType.equalsIgnoreCase("DATE TO DATE")) {
                startDate = selectStartDate.getText().toString();
                endDate = selectEndDate.getText().toString();
            }
            // Rows whose mobile contains "XXX", whose customer id is null, or whose id is 20 or
            // less open no detail; the null check comes before the comparison, so unboxing never
            // sees null.
            if (details.get(position).getMobileCust().toUpperCase().contains("XXX") || details.get(position).getCustomerId() == null
                    || details.get(position).getCustomerId() <= 20) {
                return;
            }
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Passes the adapter's row id, which doInBackground parses back with Long.valueOf,
            // plus the optional date range.
            new LoadDetailReport().setmReference(this).execute(String.valueOf(id), startDate, endDate);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            // Clears the parent screen's busy flag when this report becomes visible, so the
            // parent's controls respond again.
            getFragmentReport().sync.set(false);
        }
    }

    /**
     * Runs the customer report query off the main thread and holds only a weak reference, so a
     * finished task does not keep the fragment alive.
     */
    private static class LoadReport extends AsyncTask<String, Void, CustomerReport> {

        private WeakReference<ReportCustomer> mReference;

        /**
         * Fluent setter that must be called before execute, because every callback dereferences
         * mReference.
         */
        LoadReport setmReference(ReportCustomer mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportCustomer fragment = mReference.get();
            // The progress indicator is only shown while the fragment is still reachable and
            // passes isSafe.
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerReport doInBackground(String... strings) {
            ReportCustomer fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Expects exactly five strings in the order start, end, filter or lookup mode,
                // sort key, keyword, and prepends the station's POS id.
                return fragment.mDatabase.getReportModel().getCustomerReport(
                        fragment.mDatabase.getStation().getPosId(),
                        strings[0],
                        strings[1],
                        strings[2],
                        strings[3],
                        strings[4]);
            }
            // A null result means the fragment was gone or not safe; onPostExecute then renders
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(CustomerReport customerReport) {
            super.onPostExecute(customerReport);
            ReportCustomer mFragment = mReference.get();
            // UI updates, including clearing the busy flag, only happen while the fragment is
            // reachable and passes isSafe.
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.hideProcessing();
                // A null report leaves the previous contents on screen but still releases the busy
                // flag.
                if (customerReport != null) {
                    mFragment.renderContent(customerReport);
                }
                mFragment.sync.set(false);
            }
        }
    }

    /**
     * Loads one customer's bill report in the background and opens it in a detail dialog, with the
     * same weak-reference pattern as LoadReport.
     */
    private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {

        private WeakReference<ReportCustomer> mReference;

        LoadDetailReport setmReference(ReportCustomer mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportCustomer fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBillReport doInBackground(String... params) {
            ReportCustomer fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Expects the row id as a numeric string followed by the optional start and end
                // dates, which are null outside date mode.
                return fragment.mDatabase.getReportModel().getCustomerBillReport(
                        fragment.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), params[1], params[2]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomerBillReport customerBillReport) {
            super.onPostExecute(customerBillReport);
            ReportCustomer mFragment = mReference.get();
            if (mFragment != null && mFragment.isSafe()) {
                mFragment.hideProcessing();
                if (customerBillReport != null) {
                    ReportCustomerDetail fragment = new ReportCustomerDetail();
                    // Reuses this fragment's own arguments bundle when it has one, so any values
                    // already in it are passed on to the detail dialog.
                    Bundle bundle = mFragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // The bill report crosses to the dialog as a Gson JSON string under "report",
                    // with the tapped customer's first name under "name".
                    bundle.putString("report", new Gson().toJson(customerBillReport));
                    bundle.putString("name", mFragment.customerName);
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = mFragment.getActivity().getSupportFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    fragment.show(fragmentManager.beginTransaction(), fragment.getClass().getSimpleName());
                }
                // Releases the busy flag after the dialog is shown, or right away when no detail
                // came back.
                mFragment.sync.set(false);
            }
        }
    }
}
