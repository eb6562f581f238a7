/*
 * Shows a promotion report on screen, filtered either by a date range or by a keyword that is a
 * promo code, a customer mobile number or a batch ID, with an optional sort column. The two
 * spinners store the chosen report type and sort key in fields, and the search and sort buttons
 * read those fields, check the inputs and start a LoadReport task. LoadReport queries the database
 * off the main thread and passes the result to renderContent, which fills the list and the summary
 * labels. The inherited sync flag is set before any picker, dialog or task starts so that repeated
 * taps are ignored, and it is cleared in onCreateView and when a task finishes.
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

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportPromotionDetailAdapter;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.PromotionReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReportPromotion extends AbstractFragment {


    /**
     * Used only for the debug log of the chosen sort key.
     */
    private static final String TAG = ReportPromotion.class.getSimpleName();
    private ListView reportDetails;

    Spinner spinnerCategory;
    /**
     * Summary labels; renderContent fills them from each loaded report.
     */
    private TextView totalUsageAmtLbl,
            totalItemLbl,
            totalItemUsedLbl,
            totalItemActiveLbl,
            totalItemexpiredLbl,
            amtUsedSumLbl;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;

    /**
     * The date fields hold text in MM/dd/yyyy form, which is the pattern the buttons parse;
     * editKeyword holds the keyword for the three non-date report types.
     */
    private EditText selectStartDate, selectEndDate, editKeyword;

    private Spinner spinnerSort;

    /**
     * The array index is the spinner position, and the report type is compared as text with
     * equalsIgnoreCase throughout the file, so any rename here must also change every one of those
     * comparisons.
     */
    private static final String[] REPORT_TYPES = new String[]{
            "DATE TO DATE",
            "BY PROMO CODE",
            "BY CUST MOBILE",
            "BY BATCH ID"
    };

    /**
     * Stays null until spinnerDate delivers its first selection; both buttons and the keyword
     * watcher branch on it.
     */
    private String reportType;
    private Button btnSearch;
    /**
     * The database column key for the chosen sort label; only the sort button sends it, and the
     * search button sends an empty string instead.
     */
    private String orderBy = "";
    private String filterBy = "";
    /**
     * The parent report screen, whose own sync flag onStart clears.
     */
    private FragmentReport fragmentReport;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_report_promotion, null);
        // The map is a LinkedHashMap so the spinner lists the labels in insertion order, and each
        // key is upper-cased so the label shown equals the lookup key, for example "ISSUED DATE"
        // maps to "dateIssue".
        HashMap<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("Issued Date".toUpperCase(), "dateIssue");
        sortMap.put("Expired Date".toUpperCase(), "expDate");
        sortMap.put("Cust. First".toUpperCase(), "firstCust");
        sortMap.put("Cust. Mobile".toUpperCase(), "mobileCust");
        sortMap.put("Promo Code".toUpperCase(), "code");
        sortMap.put("Status".toUpperCase(), "status");


        CustomArrayAdapter adapterSort = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        adapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSort = (Spinner) myView.findViewById(R.id.spinnerSort);
        CustomArrayAdapter sortItem = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        sortItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // This spinner uses the sortItem adapter, built from the same key array as adapterSort.
        spinnerSort.setAdapter(sortItem);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // getSelectedItem returns the shown label string, which is the map key, so the
                // lookup gives the column name.
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        Spinner spinnerDate = (Spinner) myView.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapterStaff = new CustomArrayAdapter(getContext(), REPORT_TYPES)
                .setTextSize(16);
        adapterStaff.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(adapterStaff);
        // This listener reads editKeyword, selectStartDate, selectEndDate and btnSearch, which are
        // assigned further down in onCreateView, so it must not run before those assignments.
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportType = REPORT_TYPES[position];
                // Clearing all inputs on each type change stops a keyword or a date range from one
                // type being sent under another.
                editKeyword.setText("");
                selectStartDate.setText("");
                selectEndDate.setText("");
                // Only one of the chained conditions can match, so DATE TO DATE keeps the empty
                // hint.
                String hint = "";
                hint = reportType.equalsIgnoreCase("BY PROMO CODE") ? "Promo Code" : hint;
                hint = reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile" : hint;
                hint = reportType.equalsIgnoreCase("BY BATCH ID") ? "Batch ID" : hint;
                editKeyword.setHint(hint);

                if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                    // Both dates default to today, so a date search can run without opening a
                    // picker.
                    selectStartDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectEndDate.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    selectStartDate.setVisibility(View.VISIBLE);
                    selectEndDate.setVisibility(View.VISIBLE);
                    editKeyword.setVisibility(View.GONE);
                    // In date mode the button takes width MATCH_PARENT and weight 1 with zero
                    // height; in keyword mode it gets a fixed 120 by 140 pixel size and weight 1,
                    // together with a different background.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                    layoutParams.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(layoutParams);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_sort));
                    // The effect is applied again after the background is replaced.
                    AbstractFragment.setButtonEffect(btnSearch, R.color.color_blue);
                } else {
                    selectEndDate.setVisibility(View.GONE);
                    selectStartDate.setVisibility(View.GONE);
                    editKeyword.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 140, 1f);
                    params.setMargins(0, 10, 0, 10);
                    btnSearch.setLayoutParams(params);
                    btnSearch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_report_view));
                    AbstractFragment.setButtonEffect(btnSearch, R.color.color_blue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        editKeyword = (EditText) myView.findViewById(R.id.editKeyword);
        registerShowNumberSymbolKeyBoard(editKeyword, true);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editText) {

                // The listener is removed while the text is reformatted so that the edits made by
                // the reformat do not call afterTextChanged again, and it is added back
                // afterwards.
                editKeyword.removeTextChangedListener(this);
                // Empty text is left alone, and BY BATCH ID text is never reformatted.
                if (editText.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, editText);
                    } else if (reportType.equalsIgnoreCase("BY PROMO CODE")) {
                        reformatCode(editKeyword, editText);
                    }
                }
                editKeyword.addTextChangedListener(this);

            }
        });

        selectStartDate = (EditText) myView.findViewById(R.id.selectStartDate);
        selectStartDate.setOnClickListener((view) -> {
            // Setting sync before the picker opens ignores further taps while it is showing.
            if (sync.get()) return;
            sync.set(true);
            AbstractFragment.DatePickerFragment pickerFragment = new AbstractFragment.DatePickerFragment();
            // The picker receives this fragment, its activity and the field it targets.
            pickerFragment.setFragment(this);
            pickerFragment.setActivity(this.getActivity());
            pickerFragment.setEditText(selectStartDate);
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            pickerFragment.show(fragmentManager, "");
        });

        selectEndDate = (EditText) myView.findViewById(R.id.selectEndDate);
        selectEndDate.setOnClickListener((view) -> {
            if (sync.get()) return;
            sync.set(true);
            AbstractFragment.DatePickerFragment pickerFragment = new AbstractFragment.DatePickerFragment();
            pickerFragment.setFragment(this);
            pickerFragment.setActivity(this.getActivity());
            pickerFragment.setEditText(selectEndDate);
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            pickerFragment.show(fragmentManager, "");
        });


        btnSearch = (Button) myView.findViewById(R.id.btnView);
        btnSearch.setOnClickListener((view) -> {
            // Checks run in order: an empty start date opens the start picker, an empty end date
            // opens the end picker, and a start date after the end date shows a warning. Because
            // after is strict, equal dates pass, for example 03/05/2024 to 03/05/2024 runs the
            // search.
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                    return;
                } else if (endDate.isEmpty()) {
                    selectEndDate.performClick();
                    return;
                } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy")
                        .after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                    return;
                }
                // sync is tested only after validation, so invalid input never leaves the flag
                // set.
                if (sync.get()) return;
                sync.set(true);
                // The task arguments are start date, end date, filter type, keyword and sort key,
                // in that order; date mode sends empty filter and keyword.
                new LoadReport().setmReference(this).execute(startDate, endDate, "", "", "");
            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                    return;
                }
                if (sync.get()) return;
                sync.set(true);
                // Any report type other than mobile or promo code maps to BYBATCH, and dashes are
                // stripped from the keyword, so "12-34" is sent as "1234".
                new LoadReport().setmReference(this).execute("", "", reportType.equalsIgnoreCase("BY CUST MOBILE")
                        ? "BYPHONE" : reportType.equalsIgnoreCase("BY PROMO CODE")
                        ? "BYCODE" : "BYBATCH", keyword.replaceAll("-", ""), "");
            }
        });
        // Runs the same validation and query as btnSearch, but passes the current orderBy as the
        // fifth argument.
        Button btnSort = (Button) myView.findViewById(R.id.btnSort);
        setButtonEffect(btnSort);
        btnSort.setOnClickListener((view -> {
            if (reportType.equalsIgnoreCase("DATE TO DATE")) {
                String startDate = selectStartDate.getText().toString();
                String endDate = selectEndDate.getText().toString();
                if (startDate.isEmpty()) {
                    selectStartDate.performClick();
                    return;
                } else if (endDate.isEmpty()) {
                    selectEndDate.performClick();
                    return;
                } else if (DateUtil.formatStringToDate(startDate, "MM/dd/yyyy")
                        .after(DateUtil.formatStringToDate(endDate, "MM/dd/yyyy"))) {
                    showMessage(getString(R.string.report_warning_date));
                    return;
                }
                if (sync.get()) return;
                sync.set(true);
                new LoadReport().setmReference(this).execute(startDate, endDate, "", "", orderBy);

            } else {
                String keyword = editKeyword.getText().toString();
                if (keyword.isEmpty()) {
                    editKeyword.performClick();
                    return;
                } else {
                    if (sync.get()) return;
                    sync.set(true);
                    new LoadReport().setmReference(this).execute("", "", reportType.equalsIgnoreCase("BY CUST MOBILE")
                            ? "BYPHONE" : reportType.equalsIgnoreCase("BY PROMO CODE")
                            ? "BYCODE" : "BYBATCH", keyword.replaceAll("-", ""), orderBy);
                }
            }


        }));
        Button btnCompare = (Button) myView.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener((v) -> {
            // The compare dialog receives this fragment and the current report type;
            // showProcessing is called before the dialog is shown.
            ReportPromotionCompare compare = new ReportPromotionCompare();
            compare.setReportPromotion(this);
            compare.setReportType(reportType);
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            if (sync.get()) return;
            sync.set(true);
            this.showProcessing();
            compare.show(fragmentManager.beginTransaction(),
                    compare.getClass().getSimpleName());
        });

        // Colours differ per button: blue for search, green for compare and light blue for sort.
        setButtonEffect(btnSearch, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);
        setButtonEffect(btnSort, R.color.color_blue_light);


        totalUsageAmtLbl = (TextView) myView.findViewById(R.id.totalUsageAmtLbl);
        totalItemLbl = (TextView) myView.findViewById(R.id.totalItemLbl);
        totalItemUsedLbl = (TextView) myView.findViewById(R.id.totalItemUsedLbl);
        totalItemActiveLbl = (TextView) myView.findViewById(R.id.totalItemActiveLbl);
        totalItemexpiredLbl = (TextView) myView.findViewById(R.id.totalItemexpiredLbl);
        amtUsedSumLbl = (TextView) myView.findViewById(R.id.amtUsedSumLbl);

        reportDetails = (ListView) myView.findViewById(R.id.reportDetails);
        // A fresh view starts with sync cleared, so a flag left set while an earlier view was
        // showing does not block every button.
        sync.set(false);
        return myView;
    }

    /**
     * A new adapter is built for every result, and a null count is shown as "0". The total usage
     * amount is written twice, once with df2 and once with dfReport, into two different labels.
     */
    private void renderContent(PromotionReport report) {
        ReportPromotionDetailAdapter orderGroupAdapter = new ReportPromotionDetailAdapter(getContext(), report.getPromotionDetails());
        reportDetails.setAdapter(orderGroupAdapter);

        totalUsageAmtLbl.setText(FormatUtils.df2.format(report.getTotalUsageAmt()));
        totalItemLbl.setText(report.getTotalItem() != null ? report.getTotalItem().toString() : "0");
        totalItemUsedLbl.setText(report.getTotalItemUsed() != null ? report.getTotalItemUsed().toString() : "0");
        totalItemActiveLbl.setText(report.getTotalItemActive() != null ? report.getTotalItemActive().toString() : "0");
        totalItemexpiredLbl.setText(report.getTotalItemexpired() != null ? report.getTotalItemexpired().toString() : "0");
        amtUsedSumLbl.setText(FormatUtils.dfReport.format(report.getTotalUsageAmt()));
    }

    /**
     * A static class with a weak reference does not keep the fragment alive while the query runs;
     * every stage fetches the fragment again and stops if it is gone or isSafe is false.
     */
    private static class LoadReport extends AsyncTask<String, Void, PromotionReport> {
        private WeakReference<ReportPromotion> mReference;

        /**
         * Must be called before execute, because onPreExecute reads mReference without a null
         * check.
         */
        LoadReport setmReference(ReportPromotion activity) {
            mReference = new WeakReference<>(activity);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportPromotion mActivity = mReference.get();
            if (mActivity == null || !mActivity.isSafe()) return;
            // Runs on the main thread before doInBackground, so the processing indicator shows
            // during the query.
            mActivity.showProcessing();

        }

        @Override
        protected PromotionReport doInBackground(String... params) {

            ReportPromotion mActivity = mReference.get();
            // Returning null here means onPostExecute skips renderContent and only hides the
            // indicator and clears sync.
            if (mActivity == null || !mActivity.isSafe()) return null;
            // The query takes the station's POS id plus the five task arguments in the order the
            // buttons pass them: start date, end date, filter type, keyword and sort key.
            PromotionReport report = mActivity.mDatabase.getReportModel().
                    getPromotionReport(mActivity.mDatabase.getStation().getPosId(),
                            params[0], params[1], params[2], params[3], params[4]);

            return report;
        }

        @Override
        protected void onPostExecute(PromotionReport result) {
            super.onPostExecute(result);
            ReportPromotion mActivity = mReference.get();
            // When the fragment is gone or not safe, this returns before hiding the indicator or
            // clearing sync; onCreateView clears the flag for the next view.
            if (mActivity == null || !mActivity.isSafe()) return;
            mActivity.hideProcessing();
            if (result != null) {
                mActivity.renderContent(result);
            }
            // The flag is cleared last and also when the result is null, so a failed or empty
            // query still lets the user search again.
            mActivity.sync.set(false);


        }
    }

    /**
     * Each time this fragment starts it clears the parent screen's sync flag, but only when a
     * parent has been set through setFragmentReport.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }

    }
}
