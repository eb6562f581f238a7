/*
 * Shows a dialog that runs a gift card comparison report, either over a date range or for one
 * keyword (customer mobile, GC code or MSR ID), depending on the report type set through
 * setReportType before the view is built. The Compare and Sort buttons check the inputs and start
 * a LoadReport task with five string parameters. The task queries the report model off the UI
 * thread and hands the result to renderContent, which fills a detail list and three groups of
 * totals. The keyword field reformats its own text as the user types. Dismissing the dialog closes
 * the parent report's progress dialog and clears its sync flag.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.telrolio.app.adapter.ReportGiftcardDetailAdapter;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.GiftcardReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReportGiftcardCompare extends AbstractDialogFragment {
    private static final String TAG = ReportGiftcardCompare.class.getSimpleName();
    Button btnSearch;
    Spinner spinner, spinnerCategory;
    private Spinner spinnerSort;
    private EditText selectStartDate, selectEndDate;
    /**
     * Chosen report mode, compared case-insensitively against "DATE TO DATE", "BY GC CODE", "BY
     * MSR ID" and "BY CUST MOBILE"; onCreateView and the click handlers dereference it, so it must
     * be set before the view is created.
     */
    private String reportType;

    /**
     * Sort key looked up in sortMap when the sort spinner reports a selection; it stays empty
     * until then, and only the Sort button sends it to the query.
     */
    private String orderBy = "";
    private String filterBy = "";

    /**
     * Parent report whose progress dialog and sync flag are reset in onDismiss; if it is never
     * set, dismissal leaves the parent untouched.
     */
    public void setReportGiftcard(ReportGiftcard reportGiftcard) {
        this.reportGiftcard = reportGiftcard;
    }

    private ReportGiftcard reportGiftcard;

    /**
     * Totals for the report's own client id; the matching fields below hold the same totals read
     * from the report's Others getters.
     */
    private TextView clientId;
    private TextView totalGCSalesLbl;
    private TextView totalGCUsagesLbl;
    private TextView totalGCBonusLbl;
    private TextView totalCurrentBalLbl;

    private TextView clientIdOthers;
    private TextView totalGCSalesOthersLbl;
    private TextView totalGCUsagesOthersLbl;
    private TextView totalGCBonusOthersLbl;
    private TextView totalCurrentBalOthersLbl;

    /**
     * Column sums of the detail rows, formatted with dfReport rather than the df2 used for the
     * client totals.
     */
    private TextView lastAmtPurchaseSumLbl;
    private TextView bonusSumLbl;
    private TextView currentBalanceSumLbl;
    private TextView lastUsageSumLbl;
    private TextView previousBalanceSumLbl;

    private ListView reportDetails;
    private EditText editKeyword;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sets a fixed window size in pixels once the dialog exists, guarded against a missing
            // dialog or window.
            getDialog().getWindow().setLayout(1610, 650);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent view, then the superclass onCreateView is still called for its
        // own setup.
        final View view = inflater.inflate(R.layout.fragment_report_giftcard_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);
        // LinkedHashMap keeps insertion order, so the spinner lists the labels in the order put
        // here; each upper-cased label, for example "CUST. FIRST", maps to the sort key
        // "firstCust" sent to the report query.
        final HashMap<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("GC Code".toUpperCase(), "code");
        sortMap.put("MSR ID".toUpperCase(), "msrId");
        sortMap.put("Status".toUpperCase(), "status");
        sortMap.put("Ticket No.".toUpperCase(), "ticketNo");

        CustomArrayAdapter customArrayAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        customArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(adapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItem returns the displayed label, which is the map key, so choosing
                // "GC CODE" sets orderBy to "code".
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> {
            // The sync flag blocks a second tap from opening another picker while one is being
            // shown; it is set before the picker is built.
            if (sync.get()) {
                return;
            }

            sync.set(true);
            // The picker receives this fragment, the activity and the start date field it was
            // opened for.
            final DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setFragment(ReportGiftcardCompare.this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectStartDate);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm==null){
                return;
            }
            datePickerFragment.show(fm, "");
        });

        selectEndDate = (EditText) view.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            // Same guard and picker setup as the start date, but tied to the end date field.
            sync.set(true);
            final DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setFragment(ReportGiftcardCompare.this);
            datePickerFragment.setActivity(getActivity());
            datePickerFragment.setEditText(selectEndDate);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if(fm==null){
                return;
            }
            datePickerFragment.show(fm, "");
        });

        editKeyword = (EditText) view.findViewById(R.id.editKeyword);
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
                // Detach while reformatting so the edit does not re-trigger this watcher
                editKeyword.removeTextChangedListener(this);
                // Empty text is left as is; otherwise the formatter is chosen by report type, and
                // every type other than mobile or GC code, including DATE TO DATE where this field
                // is hidden, uses the MSR format.
                if (s.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, s);
                    } else if (reportType.equalsIgnoreCase("BY GC CODE")) {
                        reformatCode(editKeyword, s);
                    } else {
                        reformatMSR(editKeyword, s);
                    }
                }
                // Reattached after the edit so later typing is reformatted again.
                editKeyword.addTextChangedListener(this);
            }
        });
        // Cleared after the watcher is attached; empty text passes through afterTextChanged
        // without any reformatting.
        editKeyword.setText("");
        selectStartDate.setText("");
        selectEndDate.setText("");

        // The default hint only remains for DATE TO DATE, where the keyword field is hidden below.
        String hint = "From Date";
        if (reportType.equalsIgnoreCase("BY GC CODE")) {
            hint = "GC Code";
        } else if (reportType.equalsIgnoreCase("BY MSR ID")) {
            hint = "MSR ID";
        } else if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
            hint = "Cust Mobile";
        }
        editKeyword.setHint(hint);

        // DATE TO DATE shows the two date fields and hides the keyword; every other type does the
        // reverse.
        if (reportType.equalsIgnoreCase("DATE TO DATE")) {
            selectStartDate.setVisibility(View.VISIBLE);
            selectEndDate.setVisibility(View.VISIBLE);
            editKeyword.setVisibility(View.GONE);
        } else {
            selectStartDate.setVisibility(View.GONE);
            selectEndDate.setVisibility(View.GONE);
            editKeyword.setVisibility(View.VISIBLE);
        }

        final Button compareButton = (Button) view.findViewById(R.id.btnCompare);
        compareButton.setOnClickListener(v -> {
            // byType stays empty for the date-range query; the task's parameters are start date,
            // end date, byType, keyword and sort key, in that order.
            String byType = "";
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                // An empty date performs a click on its own field instead of querying, start date
                // first, so both must be filled before a search runs.
                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                } else if (endDate.isEmpty()) {
                    selectEndDate.performClick();
                } else {
                    // Both dates are parsed with the same MM/dd/yyyy pattern; a start later than
                    // the end shows a warning and starts no task, while equal dates are accepted.
                    Date startDt = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                    Date endDt = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
                    if (startDt.after(endDt)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        LoadReport loadReport = new LoadReport().setmReference(this);
                        loadReport.execute(startDate, endDate, byType, "", "");
                    }
                }
            } else {
                // BYCODE is the fallback, so BY GC CODE and any type not matched below query by
                // code.
                byType = "BYCODE";
                if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                    byType = "BYPHONE";
                } else if (reportType.equalsIgnoreCase("BY MSR ID")) {
                    byType = "BYMSR";
                }

                String keyword = editKeyword.getText().toString();
                // An empty keyword performs a click on the field instead of starting a query.
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    LoadReport loadReport = new LoadReport().setmReference(this);
                    // Hyphens are stripped before querying, so "123-456-7890" is sent as
                    // "1234567890"; Compare leaves the sort key empty.
                    loadReport.execute("", "", byType, keyword.replaceAll("-", ""), "");
                }
            }
        });
        setButtonEffect(compareButton);

        final Button btnSort = (Button) view.findViewById(R.id.btnSort);

        setButtonEffect(compareButton, R.color.color_green);
        setButtonEffect(btnSort, R.color.color_blue_light);

        // Runs the same checks and query as Compare; the only difference is that orderBy is passed
        // as the fifth parameter.
        btnSort.setOnClickListener(v -> {
            String byType = "";
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                } else if (endDate.isEmpty()) {
                    selectEndDate.performClick();
                } else {
                    Date startDt = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                    Date endDt = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
                    if (startDt.after(endDt)) {
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        LoadReport loadReport = new LoadReport().setmReference(this);
                        loadReport.execute(startDate, endDate, byType, "", orderBy);
                    }
                }
            } else {
                byType = "BYCODE";
                if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                    byType = "BYPHONE";
                } else if (reportType.equalsIgnoreCase("BY MSR ID")) {
                    byType = "BYMSR";
                }

                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    LoadReport loadReport = new LoadReport().setmReference(this);
                    loadReport.execute("", "", byType, keyword.replaceAll("-", ""), orderBy);
                }
            }
        });

        clientId = (TextView) view.findViewById(R.id.clientId);
        totalGCSalesLbl = (TextView) view.findViewById(R.id.totalGCSalesLbl);
        totalGCUsagesLbl = (TextView) view.findViewById(R.id.totalGCUsagesLbl);
        totalGCBonusLbl = (TextView) view.findViewById(R.id.totalGCBonusLbl);
        totalCurrentBalLbl = (TextView) view.findViewById(R.id.totalCurrentBalLbl);

        clientIdOthers = (TextView) view.findViewById(R.id.clientIdOthers);
        totalGCSalesOthersLbl = (TextView) view.findViewById(R.id.totalGCSalesOthersLbl);
        totalGCUsagesOthersLbl = (TextView) view.findViewById(R.id.totalGCUsagesOthersLbl);
        totalGCBonusOthersLbl = (TextView) view.findViewById(R.id.totalGCBonusOthersLbl);
        totalCurrentBalOthersLbl = (TextView) view.findViewById(R.id.totalCurrentBalOthersLbl);

        lastAmtPurchaseSumLbl = (TextView) view.findViewById(R.id.lastAmtPurchaseSumLbl);
        bonusSumLbl = (TextView) view.findViewById(R.id.bonusSumLbl);
        currentBalanceSumLbl = (TextView) view.findViewById(R.id.currentBalanceSumLbl);
        lastUsageSumLbl = (TextView) view.findViewById(R.id.lastUsageSumLbl);
        previousBalanceSumLbl = (TextView) view.findViewById(R.id.previousBalanceSumLbl);
        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        return view;
    }

    public void setReportType(final String reportType) {
        this.reportType = reportType;
    }

    /**
     * Static so the task holds the fragment only through a weak reference; each stage re-reads it
     * and stops if the fragment is gone or isSafe reports false.
     */
    private static class LoadReport extends AsyncTask<String, Void, GiftcardReport> {
        private WeakReference<ReportGiftcardCompare> mReference;

        /**
         * Must be called before execute, since every stage dereferences mReference; returns the
         * task itself so it can be chained.
         */
        LoadReport setmReference(final ReportGiftcardCompare context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ReportGiftcardCompare activity = mReference.get();
            if(activity == null || !activity.isSafe()) return;

            activity.showProcessing();
        }

        @Override
        protected GiftcardReport doInBackground(final String... params) {
            final ReportGiftcardCompare activity = mReference.get();
            if(activity == null || !activity.isSafe()) return null;

            // Runs on a background thread; the five parameters pass through in order, together
            // with the station's POS id and its isLinkSalon flag.
            return activity.mDatabase.getReportModel()
                    .getGiftcardReport(activity.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3], params[4], activity.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftcardReport giftcardReport) {
            super.onPostExecute(giftcardReport);
            final ReportGiftcardCompare activity = mReference.get();
            if(activity == null || !activity.isSafe()) return;
            activity.hideProcessing();
            // A null result, including the early null return from doInBackground, skips rendering
            // and leaves the previous content on screen.
            if (giftcardReport != null) {
                activity.renderContent(giftcardReport);
            }
        }
    }

    /**
     * Sets a new list adapter in compare mode and overwrites every label, so each result fully
     * replaces the one shown before.
     */
    private void renderContent(GiftcardReport report) {
        ReportGiftcardDetailAdapter adapter = new ReportGiftcardDetailAdapter(getContext(), report.getGiftcardDetails());
        adapter.setCompare(true);
        reportDetails.setAdapter(adapter);

        clientId.setText(report.getClientId());
        totalGCSalesLbl.setText(FormatUtils.df2.format(report.getTotalGCSales()));
        totalGCUsagesLbl.setText(FormatUtils.df2.format(report.getTotalGCUsages()));
        totalGCBonusLbl.setText(FormatUtils.df2.format(report.getTotalGCBonus()));
        totalCurrentBalLbl.setText(FormatUtils.df2.format(report.getTotalCurrentBal()));

        clientIdOthers.setText(report.getClientIdOthers());
        totalGCSalesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCSalesOthers()));
        totalGCUsagesOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCUsagesOthers()));
        totalGCBonusOthersLbl.setText(FormatUtils.df2.format(report.getTotalGCBonusOthers()));
        totalCurrentBalOthersLbl.setText(FormatUtils.df2.format(report.getTotalCurrentBalOthers()));

        lastAmtPurchaseSumLbl.setText(FormatUtils.dfReport.format(report.getLastAmtPurchaseSum()));
        bonusSumLbl.setText(FormatUtils.dfReport.format(report.getBonusSum()));
        currentBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getCurrentBalanceSum()));
        lastUsageSumLbl.setText(FormatUtils.dfReport.format(report.getLastUsageSum()));
        previousBalanceSumLbl.setText(FormatUtils.dfReport.format(report.getPreviousBalanceSum()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the parent's progress dialog if it is still showing and clears the parent's sync
        // flag, before the normal dismiss handling runs.
        if(reportGiftcard != null) {
            if (reportGiftcard.progressDialog != null && reportGiftcard.progressDialog.isShowing()) {
                reportGiftcard.progressDialog.dismiss();
            }

            reportGiftcard.sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
