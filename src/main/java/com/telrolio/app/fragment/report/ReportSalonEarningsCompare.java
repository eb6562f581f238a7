/*
 * Shows a dialog where the user picks a start and an end period, then loads and displays salon
 * earnings totals for that range. The commission cycle from the general settings decides how each
 * picker turns a chosen day into a date: half-month boundaries, whole months, or weeks built from
 * the DateUtil Monday and Sunday helpers. Both pickers write MM/dd/yyyy strings into startDate and
 * endDate. The compare button checks that both are set and in order, then passes them to
 * LoadReport. LoadReport queries the report model off the main thread and hands the result to
 * renderContent, which fills the summary labels and the detail list. Dismissing the dialog also
 * closes the parent report's progress dialog, if one is showing, and clears the parent's sync
 * flag.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.telrolio.app.adapter.ReportSalonEarningsDetailAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.SalonEarningReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Uses several members from AbstractDialogFragment: mDatabase for settings and report queries,
 * sync, isSafe, showProcessing and hideProcessing around loading, plus showMessage and
 * setButtonEffect.
 */
public class ReportSalonEarningsCompare extends AbstractDialogFragment {

    private static final String TAG = ReportSalonEarningsCompare.class.getSimpleName();

    private EditText selectStartDate;
    private EditText selectEndDate;
    private TextView paymentSummaryLbl;
    private TextView techPayoutsLbl;
    private TextView salonEarningsLbl;
    private TextView totalGiftcardUsedLbl;
    private TextView finalSalonEarningsLbl;

    private TextView taxAndFeeLbl;
    private TextView totalTransSumLbl;
    private TextView promoDiscSumLbl;
    private TextView paymentSumLbl;
    private TextView deductSumLbl;
    private TextView commSumLbl;
    private TextView salonOwedSumLbl;
    private TextView tipAfterReductionSumLbl;
    private TextView techPayoutsSumLbl;
    private TextView tipDeductSumLbl;
    private TextView giftcardSalesSumLbl;
    private TextView salonEarningsSumLbl;
    private TextView extraChargeSumLbl;
    private TextView taxAndFeeSumLbl;
    private TextView tipCashAtCounterLbl;
    private TextView hrcTotal;
    private TextView otherDeductionTotal;

    private ListView reportDetails;
    /**
     * The parent report, whose progress dialog and sync flag onDismiss resets. It stays null
     * unless setReportSalonEarnings is called, and then onDismiss skips that step.
     */
    private ReportSalonEarnings reportSalonEarnings;

    /**
     * Each bound is held in MM/dd/yyyy form. An empty string means that bound has not been chosen
     * yet, so the compare button opens that bound's picker instead of loading.
     */
    private String startDate = "";
    private String endDate = "";
    Button btnSearch;
    public void setReportSalonEarnings(ReportSalonEarnings reportSalonEarnings) {
        this.reportSalonEarnings = reportSalonEarnings;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The size is in pixels. The null checks cover a fragment that has no dialog or window
        // yet, and in that case no size is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(1610, 650);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent, so the root's layout_ attributes are not applied.
        // The window size comes from onStart instead.
        final View view = inflater.inflate(R.layout.fragment_report_salon_earnings_compare, null);
        super.onCreateView(inflater, container, savedInstanceState);
        selectStartDate = (EditText) view.findViewById(R.id.selectStartDate);
        selectEndDate = (EditText) view.findViewById(R.id.selectEndDate);
        // The cycle is read once per view creation and captured by both click listeners, so a
        // settings change only takes effect after the view is created again.
        String cycle = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();

        // Matching ignores case. Any value other than BI_MONTHLY or MONTHLY falls to the weekly
        // branch, here and in both listeners.
        if(cycle.equalsIgnoreCase("BI_MONTHLY")){
            selectStartDate.setHint("From Date");
            selectEndDate.setHint("To Date");
        }else if(cycle.equalsIgnoreCase("MONTHLY")){
            selectStartDate.setHint("From Month");
            selectEndDate.setHint("To Month");
        }else{
            selectStartDate.setHint("From Week");
            selectEndDate.setHint("To Week");
        }

        // Each click builds a fresh picker dialog. startDate changes only when OK is pressed, so
        // CANCEL keeps any earlier choice.
        selectStartDate.setOnClickListener(clickedView -> {
            if(cycle.equalsIgnoreCase("BI_MONTHLY")){

                View dlgStartDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgStartDate.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle("From Semi-Monthly");
                builder.setView(dlgStartDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    int selectedDate = datePicker.getDayOfMonth();
                    int selectedMonth = datePicker.getMonth() + 1;
                    int selectedYear = datePicker.getYear();
                    // Snaps the date to the start of its half-month. For example, 03/20/2024
                    // becomes 03/16/2024 and 03/07/2024 becomes 03/01/2024.
                    if(selectedDate < 16){
                        selectedDate = 1;
                    }else{
                        selectedDate = 16;
                    }
                    // Zero-padding is done by hand. The month is already one-based here, and the
                    // day is only ever 1 or 16, which gives 01 or 16.
                    startDate = (selectedMonth < 10 ? "0" : "") + selectedMonth + "/" + (selectedDate < 9 ? "0" : "") + selectedDate + "/" + selectedYear;
                    selectStartDate.setText(startDate);
                });
                builder.setNegativeButton("CANCEL", null);
                // The layout changes that follow run after show. They assume the picker's first
                // child is a ViewGroup with at least two children, and they size the second child
                // to 800 by 500 pixels before enlarging the calendar text.
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }else if(cycle.equalsIgnoreCase("MONTHLY")){

                View dlgEndDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgEndDate.findViewById(R.id.datePicker);
                // Hides the day field by looking up the platform id named day, which leaves only
                // month and year. This relies on the system DatePicker layout containing a view
                // with that id.
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("From Month");
                builder.setView(dlgEndDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    // getMonth is zero-based, so the check against 9 pads months 1 to 9. For
                    // example, month index 2 in 2024 shows 03/2024 in the field and sets startDate
                    // to 03/01/2024, the first of the month.
                    selectStartDate.setText((datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");
                    startDate = (datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/01/" + datePicker.getYear();
                });
                builder.setNegativeButton("CANCEL", null);
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }else{
                View dlgStartDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgStartDate.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle("From Week");
                builder.setView(dlgStartDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    // The month stays zero-based, exactly as the picker returns it, and is passed
                    // that way to the DateUtil week helpers.
                    final int mMonth = datePicker.getMonth();
                    final int mDays = datePicker.getDayOfMonth();
                    final int mYear = datePicker.getYear();
                    SimpleDateFormat sdf = new SimpleDateFormat("w");
                    SimpleDateFormat
                            sdfs = new SimpleDateFormat("MM/dd/yyyy");
                    Date first = DateUtil.getSunday(mYear, mMonth, mDays);
                    sdf.format(first);
                    Date firsts = DateUtil.getMonday(mYear, mMonth, mDays);
                    // startDate is the date DateUtil.getMonday returns for the picked day. The
                    // field shows the value of DateUtil.getWeek, a dash, and that same date.
                    startDate = sdfs.format(firsts);
                    selectStartDate.setText( DateUtil.getWeek(mYear, mMonth, mDays) + " - "  + startDate);
                });
                builder.setNegativeButton("CANCEL", null);
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }

        });
        // Mirrors the start listener for each cycle, but each branch places endDate at the close
        // of the chosen period rather than its start.
        selectEndDate.setOnClickListener(clickedView -> {
            if(cycle.equalsIgnoreCase("BI_MONTHLY")){

                View dlgEndDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgEndDate.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle("To Semi-Monthly");
                builder.setView(dlgEndDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    int selectedDate = datePicker.getDayOfMonth();
                    int selectedMonth = datePicker.getMonth() + 1;
                    int selectedYear = datePicker.getYear();
                    // Snaps the date to the end of its half-month. For example, 11/07/2024 becomes
                    // 11/15/2024, and a day of 16 or later takes the day
                    // DateUtil.getLastDayOfTheMonth gives for the zero-based month.
                    if(selectedDate < 16){
                        selectedDate = 15;
                    }else{
                        selectedDate = DateUtil.getLastDayOfTheMonth(selectedMonth - 1, selectedYear);
                    }
                    // The day is 15 or whatever getLastDayOfTheMonth returns, so the day padding
                    // check never adds a zero in practice.
                    endDate = (selectedMonth < 10 ? "0" : "") + selectedMonth + "/" + (selectedDate < 9 ? "0" : "") + selectedDate + "/" + selectedYear;
                    selectEndDate.setText(endDate);

                });
                builder.setNegativeButton("CANCEL", null);
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }else if(cycle.equalsIgnoreCase("MONTHLY")){
                View dlgEndDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgEndDate.findViewById(R.id.datePicker);
                datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("To Month");
                builder.setView(dlgEndDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    selectEndDate.setText((datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");
                    // endDate ends on the day DateUtil.getLastDayOfTheMonth gives for the
                    // zero-based month and year, while the field shows only MM/yyyy. For example,
                    // index 1 in 2024 shows 02/2024.
                    endDate = (datePicker.getMonth() < 9 ? "0" : "") + (datePicker.getMonth() + 1) + "/" + DateUtil.getLastDayOfTheMonth(datePicker.getMonth(), datePicker.getYear()) + "/" + datePicker.getYear();
                });
                builder.setNegativeButton("CANCEL", null);
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }else{
                View dlgStartDate = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) dlgStartDate.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle("To Week");
                builder.setView(dlgStartDate);
                builder.setPositiveButton("OK", (di, which) -> {
                    final int mMonth = datePicker.getMonth();
                    final int mDays = datePicker.getDayOfMonth();
                    final int mYear = datePicker.getYear();
                    SimpleDateFormat sdf = new SimpleDateFormat("w");
                    Date first = DateUtil.getSunday(mYear, mMonth, mDays);
                    sdf.format(first);
                    SimpleDateFormat sdfs = new SimpleDateFormat("MM/dd/yyyy");
                    // endDate is formatted from the DateUtil.getSunday date. The field text
                    // instead shows the week value and the getMonday date, so what is shown and
                    // what is queried are different dates.
                    endDate = sdfs.format(first);
                    Date firsts = DateUtil.getMonday(mYear, mMonth, mDays);
                    selectEndDate.setText(DateUtil.getWeek(mYear, mMonth, mDays) + " - " + sdfs.format(firsts));
                });
                builder.setNegativeButton("CANCEL", null);
                builder.create().show();
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                datePicker.getCalendarView().setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                datePicker.getCalendarView().setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            }
        });

        Button btnSearch = (Button) view.findViewById(R.id.btnCompare);
        // Loading runs only when both bounds are set and in order. Each missing bound is requested
        // by reopening its picker rather than by showing a message.
        btnSearch.setOnClickListener(clickedView -> {
            // The start bound is asked for before the end, so with both empty only the start
            // picker opens.
            if(startDate.isEmpty()){
                selectStartDate.performClick();
            }else if(endDate.isEmpty()){
                selectEndDate.performClick();
            }else{
                Date from = DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
                Date to = DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");
                // Only a start strictly later than the end is rejected. Equal dates pass, so a
                // range of a single day or period is allowed.
                if(from.after(to)){
                    showMessage(getString(R.string.report_warning_week));
                }else{
                    // A new task is created on every press, because an AsyncTask instance can
                    // execute only once. setmReference must run before execute, since onPreExecute
                    // reads the reference.
                    new LoadReport().setmReference(this).execute(startDate,endDate);
                }
            }

        });
        // Applies the shared press effect with the green color to the local compare button.
        setButtonEffect(btnSearch, R.color.color_green);

        // These lookups finish before the view is returned. renderContent runs only after a
        // compare press, so its labels are always set by then.
        paymentSummaryLbl = (TextView) view.findViewById(R.id.paymentSummaryLbl);
        techPayoutsLbl = (TextView) view.findViewById(R.id.techPayoutsLbl);
        salonEarningsLbl = (TextView) view.findViewById(R.id.salonEarningsLbl);
        totalGiftcardUsedLbl = (TextView) view.findViewById(R.id.totalGiftcardUsedLbl);
        finalSalonEarningsLbl = (TextView) view.findViewById(R.id.finalSalonEarningsLbl);
        taxAndFeeLbl = (TextView) view.findViewById(R.id.taxAndFeeLbl);

        totalTransSumLbl = (TextView) view.findViewById(R.id.totalTransSumLbl);
        promoDiscSumLbl = (TextView) view.findViewById(R.id.promoDiscSumLbl);
        paymentSumLbl = (TextView) view.findViewById(R.id.paymentSumLbl);
        deductSumLbl = (TextView) view.findViewById(R.id.deductSumLbl);
        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        salonOwedSumLbl = (TextView) view.findViewById(R.id.salonOwedSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        techPayoutsSumLbl = (TextView) view.findViewById(R.id.techPayoutsSumLbl);
        tipDeductSumLbl = (TextView) view.findViewById(R.id.tipDeductSumLbl);
        giftcardSalesSumLbl = (TextView) view.findViewById(R.id.giftcardSalesSumLbl);
        salonEarningsSumLbl = (TextView) view.findViewById(R.id.salonEarningsSumLbl);
        extraChargeSumLbl = (TextView) view.findViewById(R.id.extraChargeSumLbl);
        taxAndFeeSumLbl = (TextView) view.findViewById(R.id.taxAndFeeSumLbl);
        tipCashAtCounterLbl = (TextView) view.findViewById(R.id.tipCashAtCounterLbl);
        hrcTotal = (TextView) view.findViewById(R.id.hrcTotal);
        otherDeductionTotal = (TextView) view.findViewById(R.id.otherDeductionTotal);
        reportDetails = (ListView) view.findViewById(R.id.reportDetails);
        return view;
    }

    private void renderContent(SalonEarningReport salonEarningReport) {
        // Compare mode is switched on for the shared detail adapter before it is attached. The
        // list is replaced on every load, so results never accumulate.
        ReportSalonEarningsDetailAdapter adapter = new ReportSalonEarningsDetailAdapter(getContext(), salonEarningReport.getSalonEarningDetails());
        adapter.setCompare(true);
        reportDetails.setAdapter(adapter);
        paymentSummaryLbl.setText(FormatUtils.df2.format(salonEarningReport.getPaymentSummary()));
        techPayoutsLbl.setText(FormatUtils.df2.format(salonEarningReport.getTechPayouts()));
        tipCashAtCounterLbl.setText(FormatUtils.df2.format(salonEarningReport.getTipCashAtCounterSum()));
        hrcTotal.setText(FormatUtils.df2.format(salonEarningReport.getHrcAmtSum()));
        otherDeductionTotal.setText(FormatUtils.df2.format(salonEarningReport.getOtherDeductionsAmtSum()));
        salonEarningsLbl.setText(FormatUtils.df2.format(salonEarningReport.getSalonEarnings()));
        totalGiftcardUsedLbl.setText(FormatUtils.df2.format(salonEarningReport.getTotalGiftcardUsed()));
        salonOwedSumLbl.setText(FormatUtils.df2.format(salonEarningReport.getSalonOwedSum()));
        taxAndFeeLbl.setText(FormatUtils.df2.format(salonEarningReport.getTaxAndFeeSum()));
        // Final earnings are salon earnings minus gift cards used minus the amount owed to the
        // salon. For example, 1000 - 150 - 50 shows 800.
        finalSalonEarningsLbl.setText(FormatUtils.df2.format(salonEarningReport.getSalonEarnings().doubleValue() - salonEarningReport.getTotalGiftcardUsed().doubleValue() - salonEarningReport.getSalonOwedSum().doubleValue()));

        // The transaction total is shown as a whole number, and longValue drops any fraction.
        totalTransSumLbl.setText(String.valueOf(salonEarningReport.getTotalTransSum().longValue()));
        // Shows the net promo value as currency, then the gross promo sum in blue. For example, a
        // promo sum of 120 with an expense of 45 shows 75 followed by a blue 120.
        promoDiscSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>", FormatUtils.dfCurrency.format((salonEarningReport.getPromoDiscSum().doubleValue() - salonEarningReport.getPromoDiscExpenseSum().doubleValue())), FormatUtils.df2.format(salonEarningReport.getPromoDiscSum()))));
        paymentSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getDeductSum()));
        commSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getCommSum()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTipAfterReductionSum()));
        techPayoutsSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTechPayoutsSum()));
        tipDeductSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTipDeductSum()));
        giftcardSalesSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getGiftcardSalesSum()));
        extraChargeSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getExtraChargeSum()));
        // Shows the same tax-and-fee total as taxAndFeeLbl, but formatted with dfReport instead of
        // df2.
        taxAndFeeSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTaxAndFeeSum()));
        salonEarningsSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getSalonEarningsSum()));

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When this dialog opened from a parent report, closing it also hides that parent's
        // progress dialog if it is still showing. It then releases the parent's sync flag.
        if (reportSalonEarnings != null) {
            if (reportSalonEarnings.progressDialog != null && reportSalonEarnings.progressDialog.isShowing()) {
                reportSalonEarnings.progressDialog.dismiss();
            }
            reportSalonEarnings.sync.set(false);
        }
        // The parent state is cleaned up before the base dismiss handling runs.
        super.onDismiss(dialog);
    }

    /**
     * The task is static and holds the fragment only weakly, so a running load does not keep a
     * closed dialog alive. Every step re-checks that the fragment still exists and isSafe.
     */
    private static class LoadReport extends AsyncTask<String, Void, SalonEarningReport> {

        private WeakReference<ReportSalonEarningsCompare> mReference;

        ReportSalonEarningsCompare.LoadReport setmReference(ReportSalonEarningsCompare reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSalonEarningsCompare reference = this.mReference.get();
            // If the fragment is gone or not safe here, no processing indicator is shown, but the
            // load still continues to doInBackground.
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }
        }

        @Override
        protected SalonEarningReport doInBackground(String... params) {
            ReportSalonEarningsCompare reference = this.mReference.get();
            if (reference != null && reference.isSafe()) {
                // Queries by the station's POS id with the two MM/dd/yyyy strings: params[0] is
                // the start and params[1] is the end, in the order execute receives them.
                return reference.mDatabase.getReportModel().getSalonEarningReport(reference.mDatabase.getStation().getPosId(), params[0], params[1]);
            }
            // Returns null when the fragment is gone. onPostExecute then skips rendering.
            return null;
        }

        @Override
        protected void onPostExecute(SalonEarningReport salonEarningReport) {
            super.onPostExecute(salonEarningReport);
            ReportSalonEarningsCompare reference = this.mReference.get();
            // Hiding the indicator, rendering and clearing sync all happen only when the fragment
            // is still present and safe. Otherwise none of them runs.
            if (reference != null && reference.isSafe()) {
                reference.hideProcessing();
                // A null result clears only the indicator and the sync flag. The previous figures
                // stay on screen unchanged.
                if (salonEarningReport != null) {
                    reference.renderContent(salonEarningReport);
                }
                // sync is cleared whether or not a report came back, so another load can start
                // after a failed one.
                reference.sync.set(false);
            }
        }
    }
}
