/*
 * Lets the user pick a start and an end pay period, then loads a tech payout report for that span
 * and shows it. The commission cycle setting decides three things: the hints on the two fields,
 * which picker dialog opens, and how a picked day is snapped to a period boundary. BI_MONTHLY and
 * MONTHLY are handled by name; any other value is treated as weekly. The picked boundaries are
 * kept in startDate and endDate as MM/dd/yyyy. The compare button checks that both are set and in
 * order, then runs LoadReport off the UI thread and hands its result to renderContent. Dismissing
 * the dialog clears the progress dialog and sync flag of the ReportTechPayout passed to
 * setReportTechPayout.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportTechPayoutDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TechPayoutReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportTechPayoutCompare extends AbstractDialogFragment {
    private static final String TAG = ReportTechPayoutCompare.class.getSimpleName();

    private EditText selectStartDate;
    private EditText selectEndDate;

    private TextView totalTechEarningLbl;
    private TextView totalSalonOwedLbl;
    private TextView commSumLbl;
    private TextView tipAfterReductionSumLbl;
    private TextView commCoverageSumLbl;
    private TextView salonOwedSumLbl;
    private TextView commEarningSumLbl;
    private TextView totalPayoutsSumLbl;
    private TextView checkPayoutsSumLbl;
    private TextView cashPayoutsSumLbl;
    private TextView totalPayoutsLbl;
    private TextView cashPayoutsLbl;
    private TextView checkPayoutsLbl;
    private ListView reportDetails;
    private TextView tipPOSumLbl;
    private TextView commPOSumLbl;
    private TextView tipCashAtCounterLbl;
    private ReportTechPayout reportTechPayout;
    private TextView otherDeductionsTotal;
    private TextView otherDeductionsTotalSumLbl;
    private TextView otherDeductionsCashSumLbl;
    private TextView otherDeductionsCheckSumLbl;
    private TextView hrcTotal;
    private TextView hrcCashSumLbl;
    private TextView hrcCheckSumLbl;
    private TextView hrcSumLbl;

    Button btnSearch;

    /**
     * An empty string means the boundary has not been picked yet. The compare button checks
     * isEmpty and opens the matching picker instead of loading.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * This is read once, when the fragment is constructed, so mDatabase from the base class must
     * already be usable at that point. A cycle setting changed while this dialog is open is not
     * picked up until a new instance is made.
     */
    String reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();


    /**
     * This reference is only used in onDismiss. If it is never set, dismissing skips the progress
     * and sync cleanup.
     */
    public void setReportTechPayout(ReportTechPayout reportTechPayout) {
        this.reportTechPayout = reportTechPayout;
    }


    /**
     * The dialog window is given a fixed pixel size. Each level is null-checked so the call is
     * skipped when there is no dialog or window to size.
     */
    @Override
    public void onStart() {
        super.onStart();
        // set dialog size
        if( getDialog() != null ) {
            if (getDialog().getWindow() != null)
                getDialog().getWindow().setLayout(1610, 630);
        }
    }

    /**
     * Inflates the layout without a parent, wires both date fields and the compare button, and
     * looks up every label that renderContent later fills.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_report_tech_payouts_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);

        selectStartDate = (EditText) v.findViewById(R.id.selectStartDate);
        selectEndDate = (EditText) v.findViewById(R.id.selectEndDate);

        // The hint shows what the user is picking under the current cycle. Any cycle other than
        // BI_MONTHLY or MONTHLY gets the weekly hints, matching the else branches in both click
        // listeners.
        if (reportType.equalsIgnoreCase("BI_MONTHLY")) {
            selectStartDate.setHint("From Date");
            selectEndDate.setHint("To Date");
        } else if (reportType.equalsIgnoreCase("MONTHLY")) {
            selectStartDate.setHint("From Month");
            selectEndDate.setHint("To Month");
        } else {
            selectStartDate.setHint("From Week");
            selectEndDate.setHint("To Week");
        }
        // Each click inflates a fresh picker and builds a new dialog, so no picker state carries
        // over between clicks. The branch order repeats the one used for the hints.
        selectStartDate.setOnClickListener((View view) -> {
            if (reportType.equalsIgnoreCase("BI_MONTHLY")) {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("From Semi-Monthly");
                builder.setView(vi);
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months are zero-based, so one is added to get the calendar month
                    // written into the string.
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();
                    // Snaps the start to the first day of its half-month. Days 1 to 15 become 1
                    // and days 16 and later become 16. For example, day 22 of month 3 gives
                    // 03/16/<year>.
                    if (day < 16) {
                        day = 1;
                    } else {
                        day = 16;
                    }

                    // The month is zero-padded below 10. The day is padded only below 9, but here
                    // day is only 1 or 16, so the day part comes out as 01 or 16. The label shows
                    // the same string that is stored.
                    startDate = (month < 10 ? "0" : "") + month + "/" + (day >= 9 ? "" : "0") + day + "/" + year;
                    selectStartDate.setText(startDate);
                });
                builder.setNegativeButton("CANCEL", null);

                // The picker's inner layout params and the calendar text sizes are changed after
                // show(), on the views that are now inside the shown dialog.
                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            } else if (reportType.equalsIgnoreCase("MONTHLY")) {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);

                // Hides the day spinner by looking up the platform's own "day" view id, so only
                // month and year can be chosen. This relies on the system picker layout containing
                // a view with that id.
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("From Month");
                builder.setView(vi);
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    // The label shows only MM/yyyy, while startDate stores the first of that
                    // month, as in 04/01/<year>. The checks getMonth() < 9 and getMonth() >= 9 are
                    // the same test as "calendar month below 10", written two ways.
                    selectStartDate.setText((datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");
                    startDate = (datePicker.getMonth() >= 9 ? "" : "0") + (datePicker.getMonth() + 1) + "/01/" + datePicker.getYear();
                });
                builder.setNegativeButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            } else {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);

                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("From Week");
                builder.setView(vi);
                // Unlike the semi-monthly branch, month stays zero-based here because it is passed
                // directly to the DateUtil week helpers.
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    SimpleDateFormat dt = new SimpleDateFormat("w");
                    Date start = DateUtil.getSunday(year, month, day);
                    dt.format(start);
                    Date end = DateUtil.getMonday(year, month, day);

                    SimpleDateFormat sdfDest = new SimpleDateFormat("MM/dd/yyyy");
                    // startDate takes the date returned by DateUtil.getMonday, held in the
                    // variable named end. The label pairs DateUtil.getWeek's value with that same
                    // date.
                    startDate = sdfDest.format(end);
                    selectStartDate.setText(DateUtil.getWeek(year, month, day) + " - " + startDate);
                });
                builder.setNegativeButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }
        });
        // Mirrors the start listener but snaps to the end of the period, and writes endDate and
        // selectEndDate instead.
        selectEndDate.setOnClickListener((View view) -> {
            if (reportType.equalsIgnoreCase("BI_MONTHLY")) {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("To Semi-Monthly");
                builder.setView(vi);
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth()+1;
                    int year = datePicker.getYear();
                    // Days 1 to 15 end the period on day 15. Later days end it on the month's last
                    // day. month - 1 turns the calendar month back into the zero-based form given
                    // to getLastDayOfTheMonth. For example, day 20 of month 2 ends on whatever
                    // last day DateUtil reports for that month and year.
                    if (day < 16) {
                        day = 15;
                    } else {
                        day = DateUtil.getLastDayOfTheMonth(month - 1, year);
                    }

                    // day is either 15 or a month's last day, so it is always at least 9 and the
                    // padding branch adds nothing here.
                    endDate = (month < 10 ? "0" : "") + month + "/" + (day >= 9 ? "" : "0") + day + "/" + year;
                    selectEndDate.setText(endDate);
                });
                builder.setNegativeButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            } else if (reportType.equalsIgnoreCase("MONTHLY")) {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("To Month");
                builder.setView(vi);
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    selectEndDate.setText((datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");
                    // endDate stores the last day of the picked month, taken from DateUtil with
                    // the zero-based month, while the label shows only MM/yyyy. Together with the
                    // start branch, a From/To month pair covers whole months.
                    endDate = (datePicker.getMonth() >= 9 ? "" : "0") + (datePicker.getMonth() + 1) + "/" + DateUtil.getLastDayOfTheMonth(datePicker.getMonth(), datePicker.getYear()) + "/" + datePicker.getYear();
                });
                builder.setNegativeButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            } else {
                final View vi = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) vi.findViewById(R.id.datePicker);

                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("To Week");
                builder.setView(vi);
                builder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    SimpleDateFormat dt = new SimpleDateFormat("w");
                    Date start = DateUtil.getSunday(year, month, day);
                    dt.format(start);

                    SimpleDateFormat sdfDest = new SimpleDateFormat("MM/dd/yyyy");
                    // endDate is stored from DateUtil.getSunday's date. The label instead shows
                    // DateUtil.getWeek's value and the date from getMonday, so the shown date and
                    // the stored end can differ.
                    endDate = sdfDest.format(start);
                    Date end = DateUtil.getMonday(year, month, day);
                    selectEndDate.setText(DateUtil.getWeek(year, month, day) + " - " + sdfDest.format(end));
                });
                builder.setNegativeButton("CANCEL", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }
        });

        Button compareBtn = (Button) v.findViewById(R.id.btnCompare);
        // If startDate is missing, pressing compare opens the start picker; if only endDate is
        // missing, it opens the end picker. A load starts only when both are set.
        compareBtn.setOnClickListener((View view) -> {
            if (startDate.isEmpty()) {
                selectStartDate.performClick();
            } else if (endDate.isEmpty()) {
                selectEndDate.performClick();
            } else {
                Date start = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
                Date end = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");
                // Only a start strictly after the end is rejected, so picking the same boundary
                // for both is allowed.
                if (start.after(end)) {
                    showMessage(getString(R.string.report_warning_week));
                    return;
                }

                // Inside the lambda, this is the enclosing fragment, so the task holds the
                // fragment weakly. The third report parameter is passed as an empty string. Each
                // press that gets this far starts a new task.
                new ReportTechPayoutCompare.LoadReport().setmReference(this).execute(startDate, endDate, "");
            }
        });
        setButtonEffect(compareBtn, R.color.color_green);

        // init totals and summary
        commSumLbl = (TextView) v.findViewById(R.id.commSumLbl);
        // Each label looked up from here down is written by renderContent, so a new summary field
        // needs both a lookup here and a setText there.
        tipAfterReductionSumLbl = (TextView) v.findViewById(R.id.tipAfterReductionSumLbl);
        commCoverageSumLbl = (TextView) v.findViewById(R.id.commCoverageSumLbl);
        salonOwedSumLbl = (TextView) v.findViewById(R.id.salonOwedSumLbl);
        commEarningSumLbl = (TextView) v.findViewById(R.id.commEarningSumLbl);
        totalPayoutsSumLbl = (TextView) v.findViewById(R.id.totalPayoutsSumLbl);
        checkPayoutsSumLbl = (TextView) v.findViewById(R.id.checkPayoutsSumLbl);
        cashPayoutsSumLbl = (TextView) v.findViewById(R.id.cashPayoutsSumLbl);

        totalTechEarningLbl = (TextView) v.findViewById(R.id.totalTechEarningLbl);
        totalSalonOwedLbl = (TextView) v.findViewById(R.id.totalSalonOwedLbl);
        tipCashAtCounterLbl = (TextView) v.findViewById(R.id.tipCashAtCounterLbl);
        totalPayoutsLbl = (TextView) v.findViewById(R.id.totalPayoutsLbl);
        cashPayoutsLbl = (TextView) v.findViewById(R.id.cashPayoutsLbl);
        checkPayoutsLbl = (TextView) v.findViewById(R.id.checkPayoutsLbl);

        // The layout ids commPOSum, tipPOSum and hrcTotalSumLbl differ from the names of the
        // fields they are stored in.
        commPOSumLbl = (TextView) v.findViewById(R.id.commPOSum);
        tipPOSumLbl = (TextView) v.findViewById(R.id.tipPOSum);

        hrcTotal = (TextView) v.findViewById(R.id.hrcTotal);
        hrcSumLbl = (TextView) v.findViewById(R.id.hrcTotalSumLbl);
        hrcCheckSumLbl = (TextView) v.findViewById(R.id.hrcCheckSumLbl);
        hrcCashSumLbl = (TextView) v.findViewById(R.id.hrcCashSumLbl);

        otherDeductionsTotal = (TextView) v.findViewById(R.id.otherDeductionsTotal);
        otherDeductionsTotalSumLbl = (TextView) v.findViewById(R.id.otherDeductionsTotalSumLbl);
        otherDeductionsCashSumLbl = (TextView) v.findViewById(R.id.otherDeductionsCashSumLbl);
        otherDeductionsCheckSumLbl = (TextView) v.findViewById(R.id.otherDeductionsCheckSumLbl);

        reportDetails = (ListView) v.findViewById(R.id.reportDetails);
        return v;
    }

    /**
     * Called on the UI thread from LoadReport.onPostExecute. It builds a new adapter in compare
     * mode for each result and replaces the list contents. Totals use FormatUtils.df2, per-column
     * sums use FormatUtils.dfReport, and the two PO sums are formatted by the report object
     * itself.
     */
    private void renderContent(TechPayoutReport res) {
        List<TechPayoutDetail> payouts = res.getTechPayoutDetails();
        ReportTechPayoutDetailAdapter adapter = new ReportTechPayoutDetailAdapter(getContext(), payouts);
        adapter.setCompare(true);
        reportDetails.setAdapter(adapter);

        totalTechEarningLbl.setText(FormatUtils.df2.format(res.getTotalTechEarning()));
        totalSalonOwedLbl.setText(FormatUtils.df2.format(res.getTotalSalonOwed()));
        tipCashAtCounterLbl.setText(FormatUtils.df2.format(res.getTipCashAtCounterSum()));
        totalPayoutsLbl.setText(FormatUtils.df2.format(res.getTotalPayouts()));
        cashPayoutsLbl.setText(FormatUtils.df2.format(res.getCashPayouts()));
        checkPayoutsLbl.setText(FormatUtils.df2.format(res.getCheckPayouts()));

        commSumLbl.setText(FormatUtils.dfReport.format(res.getCommSum()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(res.getTipAfterReductionSum()));
        commCoverageSumLbl.setText(FormatUtils.dfReport.format(res.getCommCoverageSum()));
        salonOwedSumLbl.setText(FormatUtils.dfReport.format(res.getSalonOwedSum()));
        commEarningSumLbl.setText(FormatUtils.dfReport.format(res.getCommEarningSum()));
        totalPayoutsSumLbl.setText(FormatUtils.dfReport.format(res.getTotalPayoutsSum()));
        cashPayoutsSumLbl.setText(FormatUtils.dfReport.format(res.getCashPayoutsSum()));
        checkPayoutsSumLbl.setText(FormatUtils.dfReport.format(res.getCheckPayoutsSum()));

        tipPOSumLbl.setText(res.toTipPOSum());
        commPOSumLbl.setText(res.toCommPOSum());

        // The HRC total label shows the applied amount, while the three HRC sum labels show the
        // summed, cash and check amounts.
        hrcTotal.setText(FormatUtils.df2.format(res.getHrcAmtApplied()));
        hrcSumLbl.setText(FormatUtils.dfReport.format(res.getHrcAmtSum()));
        hrcCashSumLbl.setText(FormatUtils.dfReport.format(res.getHrcCashAmtSum()));
        hrcCheckSumLbl.setText(FormatUtils.dfReport.format(res.getHrcCheckAmtSum()));

        // The same other-deductions sum fills both the total label and the sum label, once with
        // each formatter.
        otherDeductionsTotal.setText(FormatUtils.df2.format(res.getOtherDeductionsAmtSum()));
        otherDeductionsTotalSumLbl.setText(FormatUtils.dfReport.format(res.getOtherDeductionsAmtSum()));
        otherDeductionsCheckSumLbl.setText(FormatUtils.dfReport.format(res.getOtherDeductionsCheckAmtSum()));
        otherDeductionsCashSumLbl.setText(FormatUtils.dfReport.format(res.getOtherDeductionsCashAmtSum()));

    }


    /**
     * Before the base dismiss runs, any progress dialog still showing on the linked
     * ReportTechPayout is closed and its sync flag is set to false. Nothing happens if no
     * ReportTechPayout was linked.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (reportTechPayout != null) {
            if (reportTechPayout.progressDialog != null)
                if (reportTechPayout.progressDialog.isShowing())
                    reportTechPayout.progressDialog.dismiss();
            this.reportTechPayout.sync.set(false);
        }
        super.onDismiss(dialog);
    }

    /**
     * A static nested task holds the fragment only through a WeakReference, so a running load does
     * not keep a closed fragment in memory. Each callback fetches the fragment again and checks
     * that it exists and that isSafe() is true before using it.
     */
    private static class LoadReport extends AsyncTask<String, Void, TechPayoutReport> {
        private WeakReference<ReportTechPayoutCompare> mReference;

        /**
         * This must be called before execute(), because onPreExecute dereferences mReference
         * without a null check. It returns the task so the two calls can be chained.
         */
        LoadReport setmReference(ReportTechPayoutCompare compare) {
            this.mReference = new WeakReference<>(compare);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The processing indicator is shown only if the fragment is still present and safe.
            // Otherwise the task still runs without it.
            ReportTechPayoutCompare compare = mReference.get();
            if (compare != null && compare.isSafe()) {
                compare.showProcessing();
            }
        }

        @Override
        protected TechPayoutReport doInBackground(String... params) {
            // Runs on a background thread. params holds the start date, the end date and the third
            // value, in the order passed to execute. If the fragment is gone or not safe, the task
            // returns null and no query is made.
            ReportTechPayoutCompare compare = mReference.get();
            if (compare != null && compare.isSafe()) {
                // The flag is true only when the cycle string contains "DATE". It is passed as the
                // last argument to getTechPayoutReport along with this station's POS id.
                boolean isDateCycle = compare.reportType.contains("DATE");
                return compare.mDatabase.getReportModel().getTechPayoutReport(compare.mDatabase.getStation().getPosId(), params[0], params[1], params[2], isDateCycle);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TechPayoutReport result) {
            // The indicator is hidden whenever the fragment is still present, even when the result
            // is null. Content is rendered only for a non-null result, so a null result leaves the
            // previous list and totals on screen.
            super.onPostExecute(result);
            ReportTechPayoutCompare compare = mReference.get();
            if (compare != null && compare.isSafe()) {
                compare.hideProcessing();
                if (result != null) {
                    compare.renderContent(result);
                }
            }
        }
    }
}
