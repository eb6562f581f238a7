/*
 * Lets the user pick a period that matches the chosen report type. It then loads the revenue
 * report for that period in the background and fills a detail list and many summary labels with
 * the result. onCreateView wires the date fields and the Compare button. The button starts
 * LoadReport, which turns the picked text into a from/to date pair, queries the database off the
 * UI thread, and hands the result to renderContents back on the UI thread. The host supplies the
 * report type and the parent ReportRevenue through setters, and on dismissal the parent's progress
 * dialog is closed and its sync flag cleared.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportRevenueDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.RevenueReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * setReportType must be called before the view is built, because onCreateView and LoadReport read
 * reportType without a null check.
 */
public class ReportRevenueCompare extends AbstractDialogFragment {
    private EditText selectDate;
    private EditText selectToDate;
    private TextView totalSalesLbl;
    private TextView totalServicesLbl;
    private TextView totalExtraCharge;
    private TextView creditLbl;
    TextView commCoverageSumLbl;
    private TextView debitLbl;
    private TextView cashLbl;
    private TextView checkLbl;
    private TextView giftcardLbl;
    private TextView rewardLbl;
    private TextView othersLbl;
    private TextView paymentSummaryLbl;
    private TextView totalTaxesAndFees;
    private TextView totalDiscount;
    private TextView totalTips;
    private TextView totalVoid;
    private TextView totalCancel;
    private TextView totalRefundLbl;
    private TextView taxAndFeeName;
    private TextView totalTransSumLbl;
    private TextView promoDiscSumLbl;
    private TextView paymentSumLbl;
    private TextView commSumLbl;
    private TextView deductSumLbl;
    private TextView tipSumLbl;
    private TextView totalByServiceSumLbl;
    private TextView tipAfterReductionSumLbl;
    private TextView totalTechEarningsSumLbl;
    private TextView salonEarningsSumLbl;
    private TextView voidSumLbl;
    private TextView cancelSumLbl;
    private ListView reportDetails;
    /**
     * Compared ignoring case against "DAILY", "MONTHLY", "ANNUALLY" and "DATE TO DATE". Any other
     * value is handled like a date range when loading.
     */
    private String reportType;
    /**
     * Parent screen whose progress dialog and sync flag are reset in onDismiss. It may stay null,
     * and then onDismiss leaves the parent alone.
     */
    private ReportRevenue reportRevenue;

    public void setReportRevenue(ReportRevenue reportRevenue) {
        this.reportRevenue = reportRevenue;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window can each be null, so the fixed 1610 by 645 pixel size is
        // applied only when both exist.
        if(getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(1610, 645);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_report_revenue_compare, container, false);
        selectDate = (EditText)view.findViewById(R.id.selectDate);
        selectDate.setText("");
        // The hint follows the report type: DAILY gives "Select Date", MONTHLY "Select Month",
        // ANNUALLY "Select Year", and anything else, including DATE TO DATE, gives "From Date".
        selectDate.setHint(
                reportType.equalsIgnoreCase("DAILY") ? "Select Date" : (reportType.equalsIgnoreCase("MONTHLY") ? "Select Month"
                        : (reportType.equalsIgnoreCase("ANNUALLY") ? "Select Year" : "From Date")));
        selectDate.setOnClickListener( v -> {
            if (reportType.equalsIgnoreCase("ANNUALLY")){
                final View dialog = inflater.inflate(R.layout.datepicker_dialog,null);
                DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.datePicker);
                // Hides the picker's day and month fields by looking up the platform's own view
                // ids, leaving only the year. OK writes the bare year, so params[0] in LoadReport
                // is then just a year.
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
                AlertDialog.Builder textDialog = new AlertDialog.Builder(getContext());
                textDialog.setTitle("Set Year");
                textDialog.setView(dialog);
                textDialog.setPositiveButton("OK", (dialog12, which) -> selectDate.setText(datePicker.getYear() + ""));
                textDialog.create().show();
            } else if (reportType.equalsIgnoreCase("MONTHLY")){
                final View dialog = inflater.inflate(R.layout.datepicker_dialog,null);
                DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.datePicker);
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                AlertDialog.Builder textDialog = new AlertDialog.Builder(getContext());
                textDialog.setTitle("Set Month");
                textDialog.setView(dialog);
                // DatePicker months are zero based, so one is added, and indexes below 9 (January
                // to September) get a leading zero. Index 2 becomes "03/" plus the year, the
                // MM/yyyy form that LoadReport parses.
                textDialog.setPositiveButton("OK", (dialog1, which) -> selectDate.setText((datePicker.getMonth()<9 ? "0" : "" ) + (datePicker.getMonth()+1) + "/" + datePicker.getYear() + ""));
                textDialog.create().show();
            } else {
                // While the shared sync flag is set, further taps are ignored, so only one picker
                // opens at a time. The flag is raised before the picker is shown.
                if (sync.get()) return;

                sync.set(true);

                // DAILY and DATE TO DATE use the full date picker fragment. It is given this
                // fragment, the activity and the target field so it can write the chosen date into
                // selectDate.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setFragment(ReportRevenueCompare.this);
                newFragment.setActivity(getActivity());
                newFragment.setEditText(selectDate);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) return;
                newFragment.show(fragmentManager, "");
            }
        });

        selectToDate = (EditText)view.findViewById(R.id.selectToDate);
        // The second date field is made visible only for DATE TO DATE; the other types read only
        // selectDate.
        if (reportType.equalsIgnoreCase("DATE TO DATE")) selectToDate.setVisibility(View.VISIBLE);
        selectToDate.setOnClickListener( v -> {
            // Same guarded picker flow as the from field, but the picked date goes into
            // selectToDate.
            if (sync.get()) return;

            sync.set(true);

            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setFragment(this);
            newFragment.setActivity(getActivity());
            newFragment.setEditText(selectToDate);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            newFragment.show(fragmentManager, "");
        });

        Button btnCompare = (Button) view.findViewById(R.id.btnCompare);
        btnCompare.setOnClickListener(v -> {
            String fromDate = selectDate.getText().toString();
            String toDate = selectToDate.getText().toString();
            // An empty from field reopens its picker instead of loading. For DATE TO DATE, an
            // empty to field opens the to picker. A from date later than the to date, both parsed
            // as MM/dd/yyyy, shows a warning. Equal dates pass and load a one-day range.
            if (!fromDate.isEmpty()){
                if (reportType.equalsIgnoreCase("DATE TO DATE")){
                    if (toDate.isEmpty()){
                        selectToDate.performClick();
                    } else if (DateUtil.formatStringToDate(fromDate, "MM/dd/yyyy").after(DateUtil.formatStringToDate(toDate, "MM/dd/yyyy"))){
                        showMessage(getString(R.string.report_warning_date));
                    } else {
                        new LoadReport().setmReference(this).execute(new String[]{fromDate, toDate});
                    }
                } else {
                    // Other types also pass the to field's text, but LoadReport ignores it for
                    // DAILY, MONTHLY and ANNUALLY.
                    new LoadReport().setmReference(this).execute(new String[]{fromDate, toDate});
                }
            } else {
                selectDate.performClick();
            }
        });

        setButtonEffect(btnCompare, R.color.color_green);

        // Labels are looked up once here and reused by renderContents each time a report loads.
        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        paymentSummaryLbl = (TextView) view.findViewById(R.id.paymentSummaryLbl);
        cashLbl = (TextView) view.findViewById(R.id.cashLbl);
        creditLbl = (TextView) view.findViewById(R.id.creditLbl);
        debitLbl = (TextView) view.findViewById(R.id.debitLbl);
        rewardLbl = (TextView) view.findViewById(R.id.rewardLbl);
        checkLbl = (TextView) view.findViewById(R.id.checkLbl);
        giftcardLbl = (TextView) view.findViewById(R.id.giftcardLbl);
        othersLbl = (TextView) view.findViewById(R.id.othersLbl);

        totalRefundLbl = (TextView) view.findViewById(R.id.totalRefundLbl);
        totalSalesLbl = (TextView) view.findViewById(R.id.totalSalesLbl);
        totalServicesLbl = (TextView) view.findViewById(R.id.totalServicesLbl);
        totalExtraCharge = (TextView) view.findViewById(R.id.totalExtraCharge);
        totalTaxesAndFees = (TextView) view.findViewById(R.id.totalTaxesAndFees);
        taxAndFeeName = (TextView) view.findViewById(R.id.taxAndFeeName);
        totalDiscount = (TextView) view.findViewById(R.id.totalDiscount);
        totalTips = (TextView) view.findViewById(R.id.totalTips);

        totalTransSumLbl = (TextView) view.findViewById(R.id.totalTransSumLbl);
        promoDiscSumLbl = (TextView) view.findViewById(R.id.promoDiscSumLbl);
        paymentSumLbl = (TextView) view.findViewById(R.id.paymentSumLbl);
        deductSumLbl = (TextView) view.findViewById(R.id.deductSumLbl);
        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        tipSumLbl = (TextView) view.findViewById(R.id.tipSumLbl);

        totalByServiceSumLbl = (TextView) view.findViewById(R.id.totalByServiceSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        totalTechEarningsSumLbl = (TextView) view.findViewById(R.id.totalTechEarningsSumLbl);
        salonEarningsSumLbl = (TextView) view.findViewById(R.id.salonEarningsSumLbl);

        voidSumLbl = (TextView) view.findViewById(R.id.voidSumLbl);
        cancelSumLbl = (TextView) view.findViewById(R.id.cancelSumLbl);

        return view;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending task does not keep a closed
     * dialog alive. Each callback fetches it again and stops when it is gone or isSafe() is false.
     */
    private static class LoadReport extends AsyncTask<String, Void, RevenueReport>{
        private WeakReference<ReportRevenueCompare> mReference;

        LoadReport setmReference(final ReportRevenueCompare reference){
            mReference = new WeakReference<>(reference);
            return LoadReport.this;
        }

        @Override
        protected RevenueReport doInBackground(String... params) {
            ReportRevenueCompare compare = mReference.get();
            if (compare == null || !compare.isSafe()) return null;

            String fromDate;
            String toDate;
            // Expands the picked text into an inclusive MM/dd/yyyy range; DAILY uses the same day
            // for both ends.
            if (compare.reportType.equalsIgnoreCase("DAILY")){
                fromDate = params[0];
                toDate = fromDate;
            } else if (compare.reportType.equalsIgnoreCase("MONTHLY")) {
                // MONTHLY parses MM/yyyy and moves to day 1 for fromDate. It then steps to day 1
                // of the next month and back one day for toDate, so month 02 of a leap year ends
                // on day 29.
                Date date = DateUtil.formatStringToDate(params[0], "MM/yyyy");
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DATE, 1);
                fromDate = DateUtil.formatDate(cal.getTime(), "MM/dd/yyyy");
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DATE, 1);
                cal.add(Calendar.DATE, -1);
                toDate = DateUtil.formatDate(cal.getTime(), "MM/dd/yyyy");
            } else if (compare.reportType.equalsIgnoreCase("ANNUALLY")) {
                // ANNUALLY builds the whole-year range from the bare year text.
                fromDate = "01/01/" + params[0];
                toDate = "12/31/" + params[0];
            } else {
                // DATE TO DATE and any unrecognised type use both fields exactly as picked.
                fromDate = params[0];
                toDate = params[1];
            }

            // Runs on the worker thread and queries the range for this station's POS id. The
            // earlier null return, when the fragment is gone, makes onPostExecute render nothing.
            return compare.mDatabase.getReportModel().getRevenueReports(compare.mDatabase.getStation().getPosId(), fromDate, toDate);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportRevenueCompare compare = mReference.get();
            if (compare == null || !compare.isSafe()) return;
            // Runs on the UI thread before doInBackground, so the processing indicator shows while
            // the query runs.
            compare.showProcessing();
        }

        @Override
        protected void onPostExecute(RevenueReport report) {
            super.onPostExecute(report);
            ReportRevenueCompare compare = mReference.get();
            if (compare == null || !compare.isSafe()) return;
            // The indicator is hidden before the null check, so it goes away even when no report
            // came back.
            compare.hideProcessing();

            if(report == null) return;
            compare.renderContents(report);
        }
    }

    private void renderContents(RevenueReport report){
        List<RevenueDetail> revenueDetails = report.getRevenueDetails();
        // A new adapter per load replaces the previous list contents, and compare mode is switched
        // on right after it is attached.
        ReportRevenueDetailAdapter adapter = new ReportRevenueDetailAdapter(getContext(), revenueDetails);
        reportDetails.setAdapter(adapter);
        adapter.setCompare(true);
        paymentSummaryLbl.setText(FormatUtils.df2.format(report.getPaymentSummary()));
        cashLbl.setText(FormatUtils.df2.format(report.getCash()));
        // The credit label shows credit and debit added together, while the debit label shows
        // debit alone. Credit 40 and debit 10 show as 50 and 10.
        creditLbl.setText(FormatUtils.df2.format(report.getCredit() + report.getDebit()));
        debitLbl.setText(FormatUtils.df2.format(report.getDebit()));
        rewardLbl.setText(FormatUtils.df2.format(report.getRedeemedAmt()));
        checkLbl.setText(FormatUtils.df2.format(report.getCheck()));
        giftcardLbl.setText(FormatUtils.df2.format(report.getGiftcard()));
        othersLbl.setText(FormatUtils.df2.format(report.getOthers()));
        totalServicesLbl.setText(FormatUtils.df2.format(report.getTotalServices()));
        totalSalesLbl.setText(FormatUtils.df2.format(report.getTotalSales()));
        totalExtraCharge.setText(FormatUtils.df2.format(report.getExtraCharge()));
        totalTaxesAndFees.setText(FormatUtils.df2.format(report.getTaxAndFee()));

        // The tax and fee caption comes from the general settings and is replaced only when that
        // name is non-empty. Otherwise the label keeps the text it already had.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName() != null
                && mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName().length() > 0) {
            taxAndFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName() + ": $ ");
        }

        totalDiscount.setText(FormatUtils.df2.format(report.getPromoDiscSum()));
        totalTips.setText(FormatUtils.df2.format(report.getTipSum()));
        totalRefundLbl.setText(FormatUtils.df2.format(report.getTotalRefund()));

        // The transaction total is shown as a whole number; longValue drops any fraction.
        totalTransSumLbl.setText(String.valueOf(report.getTotalTransSum().longValue()));
        // Rendered from HTML: the promo discount expense sum in currency form, a bar, then the
        // promo discount sum in blue.
        promoDiscSumLbl.setText(
                Html.fromHtml(
                        String.format("%s | <font color='blue'>%s</font>"
                                , FormatUtils.dfCurrency.format(report.getPromoDiscExpenseSum())
                                , FormatUtils.df2.format(report.getPromoDiscSum()))));
        paymentSumLbl.setText(FormatUtils.dfCurrency.format(report.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfCurrency.format(report.getDeductSum()));
        commSumLbl.setText(FormatUtils.dfCurrency.format(report.getCommSum()));
        tipSumLbl.setText(FormatUtils.dfCurrency.format(report.getTipSum()));

        // Reuses the total services value shown in totalServicesLbl, here in currency form. The
        // tip sum likewise feeds both totalTips and tipSumLbl.
        totalByServiceSumLbl.setText(FormatUtils.dfCurrency.format(report.getTotalServices()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfCurrency.format(report.getTipAfterReductionSum()));
        totalTechEarningsSumLbl.setText(FormatUtils.dfCurrency.format(report.getTotalTechEarningsSum()));
        salonEarningsSumLbl.setText(FormatUtils.dfCurrency.format(report.getSalonEarningsSum()));

        voidSumLbl.setText(FormatUtils.df2.format(report.getTotalVoid()));
        // The cancel total is shown without its sign, so a total of -12.5 and one of 12.5 display
        // the same.
        cancelSumLbl.setText(FormatUtils.df2.format(Math.abs(report.getTotalCancel())));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the parent's progress dialog if it is still showing and clears the parent's sync
        // flag, so the parent screen can start another action. This runs before super.onDismiss.
        if (reportRevenue != null) {
            if (reportRevenue.progressDialog != null && reportRevenue.progressDialog.isShowing()) {
                reportRevenue.progressDialog.dismiss();
            }
            reportRevenue.sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
