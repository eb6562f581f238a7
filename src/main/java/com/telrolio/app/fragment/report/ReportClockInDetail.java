/*
 * Shows one person's clock-in entries between two dates. ReportClockIn opens it with arguments
 * holding the person as a JSON TimeLogDetailDTO plus the start and end dates. onCreateView decodes
 * them, fills the header fields and starts LoadReport, whose result renderContent lists and
 * totals. loadDetail opens a ReportClockInHistory dialog for one date, and that dialog clears this
 * fragment's sync when it loads or closes; this fragment in turn clears ReportClockIn's sync after
 * loading and on dismiss.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportClockInDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.model.TimeLogDetailDTO;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class ReportClockInDetail extends AbstractDialogFragment {

    private TextView workingHoursSumLbl;
    private ListView reportDetails;
    private TimeLogDetailDTO timeLogDetail;
    private ReportClockIn reportClockIn;

    private String startDate = "", toDate = "";

    /**
     * Android recreates fragments through the public no-argument constructor, so state comes in
     * through arguments and setters.
     */
    public ReportClockInDetail() {
        //RequiredEmptyConstructor -- don't delete or comment
    }

    /**
     * The opening report, whose busy state this dialog clears; it may stay null, and each use
     * checks for that.
     */
    public void setReportClockIn(ReportClockIn reportClockIn) {
        this.reportClockIn = reportClockIn;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixed 1610 by 730 pixel window, applied once the dialog exists.
        getDialog().getWindow().setLayout(1610, 730);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_report_clock_in_detail, container, false);

        // The arguments must hold timelogdetail, startdate and todate; the dates are MM/dd/yyyy
        // strings that doInBackground parses.
        String timeLogDetailStr = getArguments().getString("timelogdetail");
        this.timeLogDetail = new Gson().fromJson(timeLogDetailStr, TimeLogDetailDTO.class);
        startDate = getArguments().getString("startdate");
        toDate = getArguments().getString("todate");

        this.reportDetails = (ListView) v.findViewById(R.id.reportDetails);
        // The task starts before workingHoursSumLbl is assigned. onPostExecute runs on the main
        // thread, so it only runs after onCreateView returns and the label is set by then.
        new LoadReport().setmReference(ReportClockInDetail.this).execute(this.timeLogDetail.getTechId());

        ((TextView) v.findViewById(R.id.msrId)).setText(this.timeLogDetail.getMsrId() != null ? FormatUtils.formatMSR2TechOrStaff(this.timeLogDetail.getMsrId()) : "");
        ((TextView) v.findViewById(R.id.nickName)).setText(this.timeLogDetail.getNickName() != null ? this.timeLogDetail.getNickName() : "");
        ((TextView) v.findViewById(R.id.firstName)).setText(this.timeLogDetail.getFirstName() != null ? this.timeLogDetail.getFirstName() : "");
        ((TextView) v.findViewById(R.id.mobile)).setText(this.timeLogDetail.getMobile() != null ? FormatUtils.formatPhoneNumber(this.timeLogDetail.getMobile()) : "");
        ((TextView) v.findViewById(R.id.empType)).setText(this.timeLogDetail.getEmpType() != null ? this.timeLogDetail.getEmpType() : "");
        ((TextView) v.findViewById(R.id.contractedHours)).setText(this.timeLogDetail.getContractedHours() != null ? String.valueOf(this.timeLogDetail.getContractedHours().intValue()) : "");
        workingHoursSumLbl = (TextView) v.findViewById(R.id.workingHoursSumLbl);

        return v;
    }

    private void renderContent(List<TimeLog> timeLogHistoriesByTech) {
        ReportClockInDetailAdapter adapter = new ReportClockInDetailAdapter(getContext(), timeLogHistoriesByTech);
        adapter.setReportClockInDetail(this);
        this.reportDetails.setAdapter(adapter);

        // Null working hours are skipped; entries of 7.5, null and 8.25 give 15.75, which
        // formatHHmm turns into the label text.
        Double sum = 0D;

        for (TimeLog timeLog : timeLogHistoriesByTech
                ) {
            if (timeLog.getWorkingHours() != null) {
                sum += timeLog.getWorkingHours();
            }
        }

        this.workingHoursSumLbl.setText(FormatUtils.formatHHmm(sum));
    }



    /**
     * Opens the one-day history dialog for the given date and person; the row adapter is handed
     * this fragment in renderContent.
     */
    public void loadDetail(Date date, Long techId) {
        ReportClockInHistory fragment = new ReportClockInHistory();
        fragment.setReportClockInDetail(ReportClockInDetail.this);

        // The bundle is this fragment's own arguments, so the history dialog also receives
        // timelogdetail, startdate and todate along with the three keys added here.
        Bundle args = getArguments();
        if (args == null) args = new Bundle();

        // techId goes as a string and the date as MM/dd/yyyy, the forms ReportClockInHistory
        // parses back.
        args.putString("techId", String.valueOf(techId));
        args.putString("selectedDate", DateUtil.formatDate(date, "MM/dd/yyyy"));
        args.putString("nickName", timeLogDetail.getNickName());

        fragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Without a fragment manager nothing opens, so sync is lowered here to re-enable the view.
        if (fragmentManager == null) {
            sync.set(false);
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideProcessing();

        if (reportClockIn != null) {
            reportClockIn.hideProcessing();
            reportClockIn.sync.set(false);
        }

        super.onDismiss(dialog);
    }

    /**
     * Same weak-reference pattern as the compare report's loader; the single parameter is the
     * person's tech id.
     */
    private static class LoadReport extends AsyncTask<Long, Void, List<TimeLog>> {
        private WeakReference<ReportClockInDetail> mReference;

        LoadReport setmReference(ReportClockInDetail fragment) {
            this.mReference = new WeakReference<ReportClockInDetail>(fragment);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportClockInDetail fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected List<TimeLog> doInBackground(Long... strings) {
            ReportClockInDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                Long techId = strings[0];

                // A TimeLog serves only as the query: userId plus start and end bounds that
                // DateUtil builds from the two argument dates.
                TimeLog t = new TimeLog();
                t.setUserId(techId);

                t.setStartTime(DateUtil.getStartDate(DateUtil.formatStringToDate(fragment.startDate, "MM/dd/yyyy")));
                t.setEndTime(DateUtil.getEndDate(DateUtil.formatStringToDate(fragment.toDate, "MM/dd/yyyy")));
                return fragment.mDatabase.getTimeLogModel().getTimeLogHistoriesReportFromDateToDate(fragment.mDatabase.getStation().getPosId(), t);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<TimeLog> timeLogHistories) {
            ReportClockInDetail fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) return;

            fragment.hideProcessing();
            if (timeLogHistories != null) {
                fragment.renderContent(timeLogHistories);
            }

            // Both the opener's flag and this fragment's own are lowered once loading ends, even
            // when the result is null.
            if (fragment.reportClockIn != null) {
                fragment.reportClockIn.sync.set(false);
            }

            fragment.sync.set(false);

        }
    }

}
