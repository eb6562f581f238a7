/*
 * Lists a tech's payouts with totals for commission, tips, coverage, cash and check payouts, hrc
 * and other deductions. These come from a Gson "report" argument, and the title comes from the
 * "techNick" argument. The list adapter gets a reference to this fragment, and the public
 * showTechBillDetail runs LoadReport to fetch the daily bill report for a payout's date range.
 * LoadReport then opens ReportTechPayoutDaily with that report and the payout, and registers this
 * fragment so the daily dialog can reset it on close. In the same way, closing this dialog resets
 * the ReportTechPayout that opened it.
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
import com.telrolio.app.adapter.ReportTechPayoutDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TechPayoutReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;

public class ReportTechPayoutDetail extends AbstractDialogFragment {

    private static final String TAG = ReportTechPayoutDetail.class.getSimpleName();

    private ListView reportDetails;

    private TextView commSumLbl;
    private TextView tipAfterReductionSumLbl;
    private TextView commCoverageSumLbl;
    private TextView commEarningSumLbl;
    private TextView salonOwedSumLbl;
    private TextView totalPayoutsSumLbl;
    private TextView checkPayoutsSumLbl;
    private TextView cashPayoutsSumLbl;
    private TextView commPOSumLbl;
    private TextView tipPOSumLbl;
    private TextView hrcSumLbl;
    private TextView hrcCashSumLbl;
    private TextView hrcCheckSumLbl;

    private TextView otherDeductionsTotalSumLbl;
    private TextView otherDeductionsCashSumLbl;
    private TextView otherDeductionsCheckSumLbl;

    /**
     * Opener whose processing state and sync flag onDismiss resets; null leaves it untouched.
     */
    private ReportTechPayout reportTechPayout;

    public void setReportTechPayout(ReportTechPayout reportTechPayout) {
        this.reportTechPayout = reportTechPayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog or window there is nothing to size, so it returns before the fixed 1610
        // by 635 layout.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        getDialog().getWindow().setLayout(1610, 635);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then labels are bound before renderContents, which needs them
        // all.
        final View view = inflator.inflate(R.layout.fragment_report_tech_payouts_details, null);
        super.onCreateView(inflator, container, savedInstanceState);
        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        commCoverageSumLbl = (TextView) view.findViewById(R.id.commCoverageSumLbl);
        commEarningSumLbl = (TextView) view.findViewById(R.id.commEarningSumLbl);
        salonOwedSumLbl = (TextView) view.findViewById(R.id.salonOwedSumLbl);
        totalPayoutsSumLbl = (TextView) view.findViewById(R.id.totalPayoutsSumLbl);
        checkPayoutsSumLbl = (TextView) view.findViewById(R.id.checkPayoutsSumLbl);
        cashPayoutsSumLbl = (TextView) view.findViewById(R.id.cashPayoutsSumLbl);
        commPOSumLbl = (TextView) view.findViewById(R.id.commPOSumLbl);
        tipPOSumLbl = (TextView) view.findViewById(R.id.tipPOSumLbl);

        hrcSumLbl = (TextView) view.findViewById(R.id.hrcTotalSumLbl);
        hrcCheckSumLbl = (TextView) view.findViewById(R.id.hrcCheckSumLbl);
        hrcCashSumLbl = (TextView) view.findViewById(R.id.hrcCashSumLbl);

        otherDeductionsTotalSumLbl = (TextView) view.findViewById(R.id.otherDeductionsTotalSumLbl);
        otherDeductionsCashSumLbl = (TextView) view.findViewById(R.id.otherDeductionsCashSumLbl);
        otherDeductionsCheckSumLbl = (TextView) view.findViewById(R.id.otherDeductionsCheckSumLbl);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        final TextView reportDetailTitle = (TextView) view.findViewById(R.id.reportDetailTitle);
        // The "report" argument must hold a TechPayoutReport in JSON form.
        final TechPayoutReport report = new Gson()
                .fromJson(getArguments().getString("report"), TechPayoutReport.class);
        renderContents(report);

        reportDetailTitle.setText(getArguments().getString("techNick") + " pay-outs");
        return view;
    }

    private void renderContents(TechPayoutReport report) {
        ReportTechPayoutDetailAdapter reportTechPayoutAdapter = new ReportTechPayoutDetailAdapter(getContext(), report.getTechPayoutDetails());
        reportTechPayoutAdapter.setType(1);
        reportTechPayoutAdapter.setFragment(this);
        reportTechPayoutAdapter.setDetail(true);
        reportDetails.setAdapter(reportTechPayoutAdapter);
        commSumLbl.setText(FormatUtils.dfReport.format(report.getCommSum()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(report.getTipAfterReductionSum()));
        commCoverageSumLbl.setText(FormatUtils.dfReport.format(report.getCommCoverageSum()));
        salonOwedSumLbl.setText(FormatUtils.dfReport.format(report.getSalonOwedSum()));
        commEarningSumLbl.setText(FormatUtils.dfReport.format(report.getCommEarningSum()));
        totalPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getTotalPayoutsSum()));
        cashPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getCashPayoutsSum()));
        checkPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getCheckPayoutsSum()));
        hrcSumLbl.setText(FormatUtils.dfReport.format(report.getHrcAmtSum()));
        hrcCashSumLbl.setText(FormatUtils.dfReport.format(report.getHrcCashAmtSum()));
        hrcCheckSumLbl.setText(FormatUtils.dfReport.format(report.getHrcCheckAmtSum()));
        otherDeductionsTotalSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsAmtSum()));
        otherDeductionsCheckSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsCheckAmtSum()));
        otherDeductionsCashSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsCashAmtSum()));
        // The two payout totals come preformatted from the report itself rather than through
        // dfReport.
        tipPOSumLbl.setText(report.toTipPOSum());
        commPOSumLbl.setText(report.toCommPOSum());
    }

    /**
     * The payout's from and to dates are sent as MM/dd/yyyy strings, in that order, as the task's
     * first and second parameters.
     */
    public void showTechBillDetail(TechPayoutDetail techPayoutDetail) {
        LoadReport loadReport = new LoadReport();
        loadReport.setTechPayoutDetail(techPayoutDetail);
        loadReport.setmReference(this);
        loadReport.execute(DateUtil.formatDate(techPayoutDetail.getFromDate(), "MM/dd/yyyy"), DateUtil.formatDate(techPayoutDetail.getToDate(), "MM/dd/yyyy"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing this dialog releases the opener's processing state and sync flag.
        if (reportTechPayout != null) {
            reportTechPayout.hideProcessing();
            reportTechPayout.sync.set(false);
        }

        super.onDismiss(dialog);
    }

    /**
     * Both setters must be called before execute: doInBackground reads techPayoutDetail's tech id,
     * and every callback dereferences mReference.
     */
    private static class LoadReport extends AsyncTask<String, Void, TechBillReport> {

        private WeakReference<ReportTechPayoutDetail> mReference;
        private TechPayoutDetail techPayoutDetail;

        void setmReference(ReportTechPayoutDetail reportTechPayoutDetail) {
            this.mReference = new WeakReference<>(reportTechPayoutDetail);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTechPayoutDetail reportTechPayoutDetail = mReference.get();
            if (reportTechPayoutDetail != null && reportTechPayoutDetail.isSafe()) {
                reportTechPayoutDetail.showProcessing();
            }
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            ReportTechPayoutDetail reportTechPayoutDetail = mReference.get();
            if (reportTechPayoutDetail != null && reportTechPayoutDetail.isSafe()) {
                // The query runs for this station's POS id, the payout's tech id and the from and
                // to date strings.
                return reportTechPayoutDetail.mDatabase.getReportModel()
                        .getTechBillReportDaily(reportTechPayoutDetail.mDatabase.getStation().getPosId(),
                                techPayoutDetail.getTechId(), params[0], params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TechBillReport techBillReportDTO) {
            super.onPostExecute(techBillReportDTO);

            final ReportTechPayoutDetail reportTechPayoutDetail = mReference.get();

            if (reportTechPayoutDetail != null && reportTechPayoutDetail.isSafe()) {
                // Processing is hidden, but the sync flag is left set while the daily dialog is
                // open; that dialog's onDismiss clears it.
                reportTechPayoutDetail.hideProcessing();

                final FragmentManager fn = reportTechPayoutDetail.getActivity().getSupportFragmentManager();
                // Without a fragment manager, sync is cleared here because no daily dialog will
                // open to clear it.
                if (fn == null) {
                    reportTechPayoutDetail.sync.set(false);
                    return;
                }
                final FragmentTransaction ft = fn.beginTransaction();
                final ReportTechPayoutDaily reportTechPayoutDaily = new ReportTechPayoutDaily();
                reportTechPayoutDaily.setReportTechPayoutDetail(reportTechPayoutDetail);
                // Starts from this fragment's own arguments, or a new Bundle if there are none,
                // and adds the two keys ReportTechPayoutDaily reads.
                Bundle args = reportTechPayoutDetail.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("techBillReport", new Gson().toJson(techBillReportDTO));
                args.putString("techPayoutDetail", new Gson().toJson(techPayoutDetail));
                reportTechPayoutDaily.setArguments(args);
                // Tagged with the daily dialog's simple class name.
                reportTechPayoutDaily.show(ft, reportTechPayoutDaily.getClass().getSimpleName());
            }
        }

        void setTechPayoutDetail(TechPayoutDetail techPayoutDetail) {
            this.techPayoutDetail = techPayoutDetail;
        }
    }

}
