/*
 * Shows a promotion comparison report in a dialog and fills it from a database query run off the
 * main thread. onCreateView builds the inputs according to reportType, which must be set through
 * setReportType before the view is created: DATE TO DATE asks for a start and an end date, and
 * every other type asks for a keyword. The Compare and Sort buttons check the input the same way
 * and start a LoadReport task; only Sort passes the field chosen in the sort spinner. LoadReport
 * holds the fragment weakly, runs the query and hands the result to renderContent, which fills the
 * list and the totals. When the dialog is dismissed, the parent report set through
 * setReportPromotion has its progress dialog closed and its sync flag cleared.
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
import com.telrolio.app.adapter.ReportPromotionDetailAdapter;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.PromotionReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReportPromotionCompare extends AbstractDialogFragment {
    private static final String TAG = ReportPromotionCompare.class.getSimpleName();
    private ListView reportDetails;
    private Spinner spinnerSort;
    private EditText selectStartDate;
    private EditText selectEndDate;
    private EditText editKeyword;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    private TextView totalUsageAmtLbl;
    private TextView totalItemLbl;
    private TextView totalItemUsedLbl;
    private TextView totalItemActiveLbl;
    private TextView totalItemexpiredLbl;
    /**
     * Database field used for sorting, looked up in sortMap when a spinner item is selected. Only
     * the Sort button sends it, and it stays empty until a selection is reported.
     */
    private String orderBy = "";
    private String filterBy = "";
    /**
     * Parent report to release on dismissal. It may stay null, and then onDismiss only calls
     * super.
     */
    private ReportPromotion reportPromotion;

    public void setReportPromotion(ReportPromotion reportPromotion) {
        this.reportPromotion = reportPromotion;
    }

    Button btnSearch;
    Spinner spinner;
    Spinner spinnerCategory;
    /**
     * Chooses both the layout and the query: DATE TO DATE, BY CUST MOBILE, BY PROMO CODE or BY
     * BATCH ID, compared ignoring case. It must be set before onCreateView, which dereferences it.
     */
    private String reportType;

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // Fixed window size in pixels. The null checks skip resizing when the fragment has
                // no dialog or window.
                getDialog().getWindow().setLayout(1610, 660);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_promotion_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);


        // LinkedHashMap keeps insertion order, so the spinner lists the labels in this order. Each
        // upper-cased label maps to the field name sent to the query.
        final HashMap<String, Object> sortMap = new LinkedHashMap<>();
        sortMap.put("Issued Date".toUpperCase(), "dateIssue");
        sortMap.put("Expired Date".toUpperCase(), "expDate");
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        sortMap.put("Promo Code".toUpperCase(), "code");
        sortMap.put("Status".toUpperCase(), "status");

        CustomArrayAdapter adapterSort = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[]{}));
        adapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort = rootView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(dataAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected label is the map key. For example, selecting PROMO CODE sets
                // orderBy to code.
                orderBy = (String) sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        selectStartDate = rootView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener(v -> clickToStartDate());
        selectEndDate = rootView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener(v -> clickToEndDate());

        editKeyword = rootView.findViewById(R.id.editKeyword);
        registerShowNumberSymbolKeyBoard(editKeyword, true);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while reformatting, so the edits made by
                // reformatPhone or reformatCode do not re-enter this callback. It reattaches
                // afterwards.
                editKeyword.removeTextChangedListener(this);
                // Empty text is left alone. BY BATCH ID, and any other type, keeps the text as
                // typed.
                if (editable.length() > 0) {

                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, editable);
                    } else if (reportType.equalsIgnoreCase("BY PROMO CODE")) {
                        reformatCode(editKeyword, editable);
                    }

                }
                editKeyword.addTextChangedListener(this);
            }
        });
        // Clearing the keyword also runs the watcher above, which skips reformatting because the
        // text is empty.
        editKeyword.setText("");
        selectStartDate.setText("");
        selectEndDate.setText("");

        // Any type not listed gets an empty hint, including DATE TO DATE, whose keyword field is
        // hidden below.
        editKeyword.setHint(reportType.equalsIgnoreCase("BY PROMO CODE") ? "Promo Code" : reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile" : reportType.equalsIgnoreCase("BY BATCH ID") ? "Batch ID" : "");

        // Only one input mode is visible at a time: the two date fields for DATE TO DATE,
        // otherwise the keyword field.
        if (reportType.equalsIgnoreCase("DATE TO DATE")) {
            selectStartDate.setVisibility(View.VISIBLE);
            selectEndDate.setVisibility(View.VISIBLE);
            editKeyword.setVisibility(View.GONE);
        } else {
            selectStartDate.setVisibility(View.GONE);
            selectEndDate.setVisibility(View.GONE);
            editKeyword.setVisibility(View.VISIBLE);
        }

        Button btnCompare = rootView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(v -> {

            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                // A missing date opens the matching picker instead of querying, the start date
                // first. No task starts until both dates are filled.
                if (startDate.isEmpty()) {
                    clickToStartDate();
                } else if (endDate.isEmpty()) {
                    clickToEndDate();
                } else {

                    // Both dates are parsed as MM/dd/yyyy. A start later than the end shows a
                    // warning and stops. Equal dates pass, because after is strict.
                    if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                        showMessage(getString(R.string.report_warning_date));
                        return;
                    }

                    // LoadReport takes, in order, the start date, end date, search type, keyword
                    // and sort field. Compare sends an empty sort field.
                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "", "");
                }
            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    // With no keyword, a click on the field is simulated instead of querying.
                    editKeyword.performClick();
                } else {
                    // Types other than mobile and promo code map to BYBATCH. Hyphens are stripped,
                    // so a keyword typed as 555-123-4567 is sent as 5551234567.
                    new LoadReport().setmReference(this).execute("", "", reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE" : reportType.equalsIgnoreCase("BY PROMO CODE") ? "BYCODE" : "BYBATCH", keyword.replaceAll("-", ""), "");
                }
            }

        });

        setButtonEffect(btnCompare);


        Button btnSort = rootView.findViewById(R.id.btnSort);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnSort, R.color.color_blue_light);
        // Repeats the Compare checks but passes orderBy as the fifth argument, so the query
        // receives the field chosen in the sort spinner.
        btnSort.setOnClickListener(v -> {

            if (this.reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                if (startDate.isEmpty()) {
                    clickToStartDate();
                } else if (endDate.isEmpty()) {
                    clickToEndDate();
                } else {

                    if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                        showMessage(getString(R.string.report_warning_date));
                        return;
                    }

                    new LoadReport().setmReference(this).execute(startDate, endDate, "", "", orderBy);
                }
            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                } else {
                    new LoadReport().setmReference(this).execute( "", "", this.reportType.equalsIgnoreCase("BY CUST MOBILE") ? "BYPHONE" : this.reportType.equalsIgnoreCase("BY PROMO CODE") ? "BYCODE" : "BYBATCH", keyword.replaceAll("-", ""), orderBy);
                }
            }

        });

        totalUsageAmtLbl = rootView.findViewById(R.id.totalUsageAmtLbl);
        totalItemLbl = rootView.findViewById(R.id.totalItemLbl);
        totalItemUsedLbl = rootView.findViewById(R.id.totalItemUsedLbl);
        totalItemActiveLbl = rootView.findViewById(R.id.totalItemActiveLbl);
        totalItemexpiredLbl = rootView.findViewById(R.id.totalItemexpiredLbl);
        TextView discountPercentSumLbl = rootView.findViewById(R.id.discountPercentSumLbl);

        reportDetails = rootView.findViewById(R.id.reportDetails);
        return rootView;
    }

    /**
     * Opens a date picker that targets selectEndDate. The inherited sync flag is checked and then
     * set, so further taps are ignored while it stays set; this method never clears it.
     */
    private void clickToEndDate() {

        if (sync.get()) {
            return;
        }
        sync.set(true);

        DatePickerFragment dialogFragment = new DatePickerFragment();
        dialogFragment.setFragment(this);
        dialogFragment.setActivity(getActivity());
        dialogFragment.setEditText(selectEndDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        dialogFragment.show(fragmentManager, "");
    }

    /**
     * Works like clickToEndDate but targets selectStartDate. Both methods share the one sync flag,
     * so a second picker cannot open while the flag is set.
     */
    private void clickToStartDate() {

        if (sync.get()) {
            return;
        }
        sync.set(true);

        DatePickerFragment dialogFragment = new DatePickerFragment();
        dialogFragment.setFragment(this);
        dialogFragment.setActivity(getActivity());
        dialogFragment.setEditText(selectStartDate);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        dialogFragment.show(fragmentManager, "");
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Runs the promotion report query in the background. It holds the fragment through a
     * WeakReference, and each callback proceeds only when the fragment is still reachable and
     * isSafe returns true.
     */
    private static class LoadReport extends AsyncTask<String, Void, PromotionReport> {

        private WeakReference<ReportPromotionCompare> mReference;

        /**
         * Must be called before execute, because every callback dereferences mReference.
         */
        LoadReport setmReference(ReportPromotionCompare reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportPromotionCompare reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }

        }

        @Override
        protected PromotionReport doInBackground(String... strings) {
            ReportPromotionCompare reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                // The five strings are passed on in order, after the station's POS id.
                return reference.mDatabase.getReportModel().getPromotionReport(reference.mDatabase.getStation().getPosId(), strings[0], strings[1], strings[2], strings[3], strings[4]);
            }
            // A null result is never rendered. onPostExecute still hides the progress indicator if
            // the fragment is reachable.
            return null;


        }

        @Override
        protected void onPostExecute(PromotionReport report) {
            super.onPostExecute(report);
            ReportPromotionCompare reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.hideProcessing();

                if (report != null) {
                    reference.renderContent(report);
                }
            }

        }

    }

    /**
     * Runs on the main thread from onPostExecute. It replaces the list adapter with a new one in
     * compare mode and writes the totals, all five through the same df2 formatter.
     */
    private void renderContent(PromotionReport report) {
        ReportPromotionDetailAdapter reportPromotionDetailAdapter = new ReportPromotionDetailAdapter(getContext(), report.getPromotionDetails());
        reportPromotionDetailAdapter.setCompare(true);
        reportDetails.setAdapter(reportPromotionDetailAdapter);

        totalUsageAmtLbl.setText(FormatUtils.df2.format(report.getTotalUsageAmt()));
        totalItemLbl.setText(FormatUtils.df2.format(report.getTotalItem()));
        totalItemUsedLbl.setText(FormatUtils.df2.format(report.getTotalItemUsed()));
        totalItemActiveLbl.setText(FormatUtils.df2.format(report.getTotalItemActive()));
        totalItemexpiredLbl.setText(FormatUtils.df2.format(report.getTotalItemexpired()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // release the parent report's progress dialog and busy flag
        if(reportPromotion != null){
            if(reportPromotion.progressDialog != null && reportPromotion.progressDialog.isShowing()){
                reportPromotion.progressDialog.dismiss();
            }
            // The flag is cleared whether or not a progress dialog was showing.
            reportPromotion.sync.set(false);
        }
        super.onDismiss(dialog);

    }
}
