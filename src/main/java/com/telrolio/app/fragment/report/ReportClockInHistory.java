/*
 * Shows one person's clock-in entries for a single date in a smaller, offset dialog opened by
 * ReportClockInDetail.loadDetail. The arguments carry the tech id as a string, the date as
 * MM/dd/yyyy and the nickname. onCreateView sets the titles and starts LoadReport, and
 * renderContent lists the entries and totals their hours. When loading ends and again on dismiss,
 * the opening ReportClockInDetail's sync is lowered so it can open another day.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportClockInHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportClockInHistory extends AbstractDialogFragment {

    private TextView workingHoursSumLbl;
    private ListView reportDetails;
    private ReportClockInDetail reportClockInDetail;
    private String selectedDate;

    /**
     * Needed when the framework recreates the fragment; the opener is attached through
     * setReportClockInDetail instead.
     */
    public ReportClockInHistory() {
        //RequiredEmptyConstructor -- don't delete or comment
    }

    public void setReportClockInDetail(ReportClockInDetail reportClockInDetail) {
        this.reportClockInDetail = reportClockInDetail;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The x and y offsets move the window from its default position before the 900 by 625
        // pixel size is applied.
        params.x = 350;
        params.y = 50;
        window.setAttributes(params);
        window.setLayout(900, 625);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_report_clock_in_history, container, false);

        // A missing or non-numeric techId makes Long.valueOf throw, so the opener has to supply
        // it.
        Long techId = Long.valueOf(getArguments().getString("techId"));
        selectedDate = getArguments().getString("selectedDate");
        // An empty or null nickname gives the plain CLOCK-IN DAILY title.
        String nickName = getArguments().getString("nickName");

        ((TextView) v.findViewById(R.id.reportDetailTlt)).setText(!TextUtils.isEmpty(nickName) ?
                nickName + " CLOCK-IN DAILY" : "CLOCK-IN DAILY");
        ((TextView) v.findViewById(R.id.selectedDateTlt)).setText(!TextUtils.isEmpty(selectedDate) ?
                selectedDate : "");

        workingHoursSumLbl = (TextView) v.findViewById(R.id.workingHoursSumLbl);
        reportDetails = (ListView) v.findViewById(R.id.reportDetails);
        // Started once both views are bound; the result comes back on the main thread after this
        // method returns.
        new LoadReport().setmReference(ReportClockInHistory.this).execute(techId);

        return v;
    }


    private void renderContent(List<TimeLog> timeLogHistories) {
        ReportClockInHistoryAdapter adapter = new ReportClockInHistoryAdapter(getContext(), timeLogHistories);
        this.reportDetails.setAdapter(adapter);

        // Null working hours are skipped, as in the detail dialog, and an empty list gives a sum
        // of 0.
        Double sum = 0D;

        for (TimeLog timeLog : timeLogHistories
                ) {
            if(timeLog.getWorkingHours() != null){
                sum += timeLog.getWorkingHours();
            }
        }

        this.workingHoursSumLbl.setText(FormatUtils.formatHHmm(sum));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideProcessing();
        if (reportClockInDetail != null) {
            reportClockInDetail.hideProcessing();
            reportClockInDetail.sync.set(false);
        }

        super.onDismiss(dialog);
    }

    private static class LoadReport extends AsyncTask<Long, Void, List<TimeLog>> {
        private WeakReference<ReportClockInHistory> mReference;

        LoadReport setmReference(ReportClockInHistory fragment) {
            this.mReference = new WeakReference<ReportClockInHistory>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportClockInHistory fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected List<TimeLog> doInBackground(Long... strings) {
            ReportClockInHistory fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Long techId = strings[0];

                TimeLog t = new TimeLog();
                t.setUserId(techId);

                // Both bounds come from the same selectedDate, so the query covers that one day,
                // between the values DateUtil.getStartDate and getEndDate return.
                t.setStartTime(DateUtil.getStartDate(DateUtil.formatStringToDate(fragment.selectedDate, "MM/dd/yyyy")));
                t.setEndTime(DateUtil.getEndDate(DateUtil.formatStringToDate(fragment.selectedDate, "MM/dd/yyyy")));
                return fragment.mDatabase.getTimeLogModel().getTimeLogHistoriesByTech(fragment.mDatabase.getStation().getPosId(), t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<TimeLog> timeLogHistories) {
            ReportClockInHistory fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();
            if (timeLogHistories != null) {
                fragment.renderContent(timeLogHistories);
            }
            // This dialog's own flag and the opener's are lowered whether or not a result arrived.
            fragment.sync.set(false);

            if (fragment.reportClockInDetail != null) {
                fragment.reportClockInDetail.sync.set(false);
            }
        }
    }

}
