/*
 * Shows a survey report screen where the user picks a date range or types a phone keyword, loads
 * the matching customer surveys on a background task and lists them with an average rating.
 * Selecting a row's detail runs a second task that fetches one survey and opens it in a
 * ReportSurveyDetail dialog. Both tasks hold the fragment through a WeakReference and recheck it
 * at each step. The shared sync flag from the parent class blocks overlapping loads and pickers:
 * each click handler sets it before starting work, and it is cleared after the list renders, when
 * the detail load is empty, or when the detail dialog starts.
 */
package com.telrolio.app.fragment.report;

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

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportSurveyAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.CustomerSurveyDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportSurvey extends AbstractFragment {

    private static final String TAG = ReportSurvey.class.getSimpleName();

    private Spinner spinnerSort;
    private ListView reportDetails;
    private TextView avgRating;
    /**
     * Parent report screen; onStart uses it to clear that screen's own sync flag.
     */
    private FragmentReport fragmentReport;
    /**
     * Sort key picked in the spinner; the load calls shown here do not pass it on.
     */
    private String orderBy = "";

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_report_survey, null);

        // LinkedHashMap keeps the labels in insertion order, so spinner positions match the map
        // order; labels map to column names.
        final HashMap<String, String> sortMap = new LinkedHashMap<>();
        sortMap.put("CREATED DATE", "createddate");

        this.spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        CustomArrayAdapter spinnerAdapter = new CustomArrayAdapter(getContext(), sortMap.keySet().toArray(new String[0]));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(spinnerAdapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up by the selected label, so an item with no matching key would give null.
                orderBy = sortMap.get(spinnerSort.getSelectedItem());
                Log.d(TAG, "orderBy: " + orderBy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        this.reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        final EditText editKeyword = (EditText) view.findViewById(R.id.editKeyword);
        // The system soft keyboard is turned off here and the app's number and symbol keyboard is
        // registered in its place.
        editKeyword.setShowSoftInputOnFocus(false);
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
                // The listener is taken off while reformatPhone edits the text, because that edit
                // would otherwise call afterTextChanged again and loop.
                editKeyword.removeTextChangedListener(this);
                reformatPhone(editKeyword, s);
                editKeyword.addTextChangedListener(this);
            }
        });

        final Button btnSearchPhone = (Button) view.findViewById(R.id.btnSearchPhone);
        setButtonEffect(btnSearchPhone, R.color.color_blue);
        btnSearchPhone.setOnClickListener(v -> {
            String keyword = editKeyword.getText().toString();
            // An empty keyword starts no search; performClick runs the field's click handling
            // instead.
            if (keyword.isEmpty()) {
                editKeyword.performClick();
            } else if (!sync.get()) {
                sync.set(true);
                // The keyword goes in the fifth parameter with dashes removed, so "555-123-4567"
                // is sent as "5551234567"; the date parameters stay empty.
                new LoadReport().setmReference(this).execute("", "", "", "", keyword.replaceAll("-", ""));
            }
        });

        final Button btnSort = (Button) view.findViewById(R.id.btnSort);
        setButtonEffect(btnSort, R.color.color_blue);
        btnSort.setOnClickListener(v -> {

        });

        final EditText startDateEdit = (EditText) view.findViewById(R.id.selectStartDate);
        // Opens a date picker that writes into this field. sync is set first so a second tap
        // cannot open another picker.
        startDateEdit.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setFragment(this);
            newFragment.setActivity(getActivity());
            newFragment.setEditText(startDateEdit);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            newFragment.show(fragmentManager, "");
        });

        final EditText endDateEdit = (EditText) view.findViewById(R.id.selectEndDate);
        endDateEdit.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setFragment(this);
            newFragment.setActivity(getActivity());
            newFragment.setEditText(endDateEdit);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            newFragment.show(fragmentManager, "");
        });

        final Button btnView = (Button) view.findViewById(R.id.btnView);
        setButtonEffect(btnView, R.color.color_blue);
        btnView.setOnClickListener(v -> {
            String createdFrom = startDateEdit.getText().toString();
            String createdTo = endDateEdit.getText().toString();

            if (createdFrom.isEmpty()) {
                startDateEdit.performClick();
            } else if (createdTo.isEmpty()) {
                endDateEdit.performClick();
            } else if (DateUtil.formatStringToDate(createdFrom, "MM/dd/yyyy").after(DateUtil.formatStringToDate(createdTo, "MM/dd/yyyy"))) {
                showMessage(getString(R.string.report_warning_date));
            } else if (!sync.get()) {
                sync.set(true);
                // Dates go in the first two parameters and the keyword slot stays empty, the
                // reverse of the phone search.
                new LoadReport().setmReference(this).execute(createdFrom, createdTo, "", "", "");
            }
        });

        // Both fields start at today, so pressing View right away loads today's surveys.
        startDateEdit.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
        endDateEdit.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

        avgRating = (TextView) view.findViewById(R.id.avgRating);

        return view;
    }

    /**
     * Builds a new adapter for each result list and passes it this fragment, then recalculates the
     * average from the same list.
     */
    private void renderContent(List<CustomerSurveyDTO> resultList) {
        final ReportSurveyAdapter adapter = new ReportSurveyAdapter(getContext(), resultList);
        adapter.setReportSurvey(this);
        this.reportDetails.setAdapter(adapter);
        renderAvgRating(resultList);
    }

    /**
     * Averages only rating surveys (not yes/no) that have a rate; with rates 4.0 and 5.0 plus one
     * yes/no survey, total is 9.0, count is 2 and the label shows 4.5.
     */
    private void renderAvgRating(List<CustomerSurveyDTO> resultList) {
        Double total = 0.0;
        int count = 0;
        for (CustomerSurveyDTO resultItem : resultList) {
            if (!resultItem.getAnswerYesNo() && resultItem.getAverageRate() != null) {
                total = total + resultItem.getAverageRate();
                count++;
            }
        }
        // Define Average Rating
        if (count == 0) {
            avgRating.setText("N/A");
        } else {
            avgRating.setText(FormatUtils.df1.format(total / count));
        }
    }

    /**
     * Unlike the search buttons, this does not check or set sync before starting the task.
     */
    public void loadDetail(Long surveyId) {
        new LoadDetailReport().setmReference(this).execute(surveyId);
    }

    /**
     * Static, so the task keeps no hidden link to the fragment; the WeakReference lets the
     * fragment be collected while the query runs.
     */
    private static class LoadReport extends AsyncTask<String, Void, List<CustomerSurveyDTO>> {

        private WeakReference<ReportSurvey> mReference;

        LoadReport setmReference(ReportSurvey reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }
        }

        @Override
        protected List<CustomerSurveyDTO> doInBackground(String... params) {
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                // The five strings are passed in the order the buttons build them: created-from,
                // created-to, two unused slots, then the phone keyword.
                return reference.mDatabase.getReportModel()
                        .getSurveyReport(reference.mDatabase.getStation().getPosId(), params[0], params[1], params[2], params[3], params[4]);
            }
            // A missing or unsafe fragment yields null, which onPostExecute treats as no results.
            return null;
        }

        @Override
        protected void onPostExecute(List<CustomerSurveyDTO> resultList) {
            super.onPostExecute(resultList);
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {

                reference.hideProcessing();
                // A null list skips rendering and leaves the previous rows in place, but sync is
                // still cleared below.
                if (resultList != null) {
                    reference.renderContent(resultList);
                }

                reference.sync.set(false);
            }
        }
    }

    private static class LoadDetailReport extends AsyncTask<Long, Void, CustomerSurveyDTO> {

        private WeakReference<ReportSurvey> mReference;

        LoadDetailReport setmReference(ReportSurvey reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }
        }

        @Override
        protected CustomerSurveyDTO doInBackground(Long... params) {
            Long id = params[0];
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                return reference.mDatabase.getReportModel()
                        .getSurveyDetailReport(reference.mDatabase.getStation().getPosId(), id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomerSurveyDTO result) {
            super.onPostExecute(result);
            ReportSurvey reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                // A null survey or one without questions opens no dialog, so processing and sync
                // are cleared here; otherwise both stay set until ReportSurveyDetail.onStart
                // clears them.
                if (result == null || result.getQuestions() == null || result.getQuestions().size() <= 0) {
                    reference.hideProcessing();
                    reference.sync.set(false);
                    return;
                }
                final ReportSurveyDetail fragment = new ReportSurveyDetail();
                fragment.setReportSurvey(reference);
                // This fragment's own arguments bundle is reused when present, and the survey is
                // added to it as JSON under "report", the key the dialog reads.
                Bundle args = reference.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("report", new Gson().toJson(result));
                fragment.setArguments(args);
                FragmentManager fragmentManager = reference.getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    reference.sync.set(false);
                    return;
                }
                fragment.show(fragmentManager.beginTransaction(), fragment.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }
}
