/*
 * Shows a salon-earnings report for a date range whose picker style follows the commission cycle
 * setting: semi-monthly halves, whole months, or Monday-to-Sunday weeks. onCreateView fills
 * startDate and endDate with the current period, and the two picker dialogs overwrite them as
 * "MM/dd/yyyy" strings. The View button checks the order of the range, then starts LoadReport,
 * which queries the report model off the UI thread and hands the result to renderContent. The
 * shared sync flag stops a second load or compare dialog from starting while one is running.
 */
package com.telrolio.app.fragment.report;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ReportSalonEarningsDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.SalonEarningReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Report screen fragment; mDatabase, sync, showProcessing, hideProcessing, isSafe, showMessage and
 * setButtonEffect come from AbstractFragment and are used here as they stand.
 */
public class ReportSalonEarnings extends AbstractFragment {
    private static final String TAG= ReportSalonEarnings.class.getSimpleName();
    /**
     * Clickable fields that open the cycle-specific picker; their visible text is a label and is
     * never parsed, so only startDate and endDate decide the query.
     */
    private EditText selectStartDate,selectEndDate;
    /**
     * Summary labels filled only by renderContent; they stay empty until the first successful
     * load.
     */
    private TextView paymentSummaryLbl,techPayoutsLbl,tipCashAtCounterLbl,hrcTotal,otherDeductionTotal,salonEarningsLbl,totalGiftcardUsedLbl
            ,salonOwedCycleLbl,salonOwedDailyLbl,finalSalonEarningsLbl,
            totalTransSumLbl,promoDiscSumLbl,paymentSumLbl,deductSumLbl,commSumLbl
            ,commCoverageSumLbl,salonOwedSumLbl,commEarningSumLbl,tipAfterReductionSumLbl
    ,techPayoutsSumLbl,tipDeductSumLbl,giftcardSalesSumLbl,extraChargeSumLbl,salonEarningsSumLbl;
    private TextView taxAndFeeLbl,taxAndFeeSumLbl;
    /**
     * Range bounds in "MM/dd/yyyy" form, parsed with that pattern when View is pressed and passed
     * unchanged to the report query; every cycle branch below sets both before the view is
     * returned.
     */
    private String startDate="";
    private String endDate="";

    /**
     * Parent report screen, used only in onStart to clear that screen's own sync flag.
     */
    private FragmentReport fragmentReport;


    private ListView reportDetails;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_salon_earnings,null);
        selectStartDate = v.findViewById(R.id.selectStartDate);
        selectEndDate = v.findViewById(R.id.selectEndDate);
        // Read once when the view is created and captured by both click listeners, so a change to
        // the cycle setting takes effect only when the view is rebuilt.
        final String cycle=mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
        // Semi-monthly: each range starts on day 1 or day 16 and ends on day 15 or the month's
        // last day.
        if(cycle.equalsIgnoreCase("BI_MONTHLY")) { // semi-monthly
            selectStartDate.setHint("From Date");
            selectEndDate.setHint("To Date");


            // Default Semi Monthly and Monthly
            int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added for display; the month - 1 passed
            // below turns it back into the zero-based form that the monthly branch also passes to
            // getLastDayOfTheMonth.
            int month=Calendar.getInstance().get(Calendar.MONTH)+1;
            int year=Calendar.getInstance().get(Calendar.YEAR);

            // Snaps today to the start of its half, e.g. day 20 gives 16 and day 7 gives 1.
            int _startDay=day>=16?16:1;

            // Day 7 ends the half on 15; day 20 ends it on the value getLastDayOfTheMonth gives
            // for this month.
            int _endDay = day <16? 15:DateUtil.getLastDayOfTheMonth(month-1,year);
            // Zero-pads month and day to keep the "MM/dd/yyyy" shape, e.g. month 3 with start day
            // 1 gives "03/01/yyyy"; the day can only be 1, 15, 16 or 28 to 31, so the < 9 test
            // pads every case that needs it.
            startDate=  (month < 10 ? "0" : "") + month + "/" + (_startDay < 9 ? "0" : "") + _startDay + "/" + year;
            selectStartDate.setText(startDate);
            endDate= (month < 10 ? "0" : "") + month + "/" + (_endDay < 9 ? "0" : "") + _endDay + "/" + year;
            selectEndDate.setText(endDate);


        }else if(cycle.equalsIgnoreCase("MONTHLY")){
            selectStartDate.setHint("From Month");
            selectEndDate.setHint("To Month");

            // zero-based month, as returned by DatePicker.getMonth()
            int monMonth=Calendar.getInstance().get(Calendar.MONTH);
            int monYear=Calendar.getInstance().get(Calendar.YEAR);
            // The field shows only "MM/yyyy", while startDate carries day 01; with a zero-based
            // month of 8, both get the prefix "09", and a value of 9 gets no pad and prints "10".
            selectStartDate.setText((monMonth  < 9?"0":"")+(monMonth + 1) + "/" + monYear + "");
            selectEndDate.setText((monMonth  < 9?"0":"")+(monMonth+1)+"/"+monYear +"");
            startDate=  (monMonth  < 9?"0":"")+(monMonth+1)+"/"+"01/"+monYear;
            // End of month comes from getLastDayOfTheMonth, which is passed the same zero-based
            // month index; no padding is applied because a month's last day always has two digits.
            endDate=(monMonth  < 9?"0":"")+(monMonth+1)+"/"+DateUtil.getLastDayOfTheMonth(monMonth,monYear)+"/"+monYear;

        }else{
            // Weekly cycle: the range runs from the Monday to the Sunday of the chosen week.
            selectStartDate.setHint("From Week");
            selectEndDate.setHint("To Week");

            //get current week
            int _day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int _month=Calendar.getInstance().get(Calendar.MONTH);
            int _year=Calendar.getInstance().get(Calendar.YEAR);

            // These DateUtil calls get the zero-based month, with no + 1 as in the semi-monthly
            // branch.
            Date monday=DateUtil.getMonday(_year,_month,_day);
            Date sunday=DateUtil.getSunday(_year,_month,_day);
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            endDate=dateFormat.format(sunday);
            startDate=dateFormat.format(monday);
            // Both fields show "week - Monday's date" at start, since the default range is the
            // single current week.
            selectStartDate.setText(DateUtil.getWeek(_year,_month,_day)+ " - "+startDate);
            selectEndDate.setText(DateUtil.getWeek(_year,_month,_day)+ " - "+startDate);

        }


        // Opens a picker matching the cycle; only the OK button writes startDate, so cancelling
        // keeps the previous value.
        selectStartDate.setOnClickListener(view -> {

            if(cycle.equalsIgnoreCase("BI_MONTHLY")) { // semi-monthly

                // A fresh layout and dialog are built on every click, so nothing from an earlier
                // pick carries over.
                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                // Calendar view with weeks starting Monday, so the grid lines up with the
                // Monday-to-Sunday weeks and halves used here.
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);


                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("From Semi-Monthly");

                dialogBuilder.setView(dialogView);

                // Any day the user taps is snapped to the start of its half, e.g. day 22 gives 16,
                // so the range always begins on a half boundary.
                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int _day=datePicker.getDayOfMonth();
                    int _month=datePicker.getMonth()+1;
                    int _year=datePicker.getYear();


                    int _startDay=_day>=16?16:1;


                    startDate= (_month < 10 ? "0" : "") + _month + "/" + (_startDay < 9 ? "0" : "") + _startDay + "/" + _year;
                    selectStartDate.setText(startDate);

                });

                // A null listener only dismisses the dialog; startDate and the field text stay
                // unchanged.
                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                // After show, the picker's inner children are resized: the first to wrap content
                // and the second to a fixed 800 by 500 pixels; the casts rely on the picker's
                // first child being a ViewGroup, and LinearLayout.LayoutParams on it laying its
                // children out linearly.
                dialog.show();
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                            800, 500));


            }else if(cycle.equalsIgnoreCase("MONTHLY")){
                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);

                // Hide the day
                final Resources resources = Resources.getSystem();
                // The day spinner has no public id, so its framework id is looked up by name at
                // runtime, letting the month picker show only month and year.
                @SuppressLint("DiscouragedApi") final int dayId = resources.getIdentifier("day", "id", "android");
                final View spinnerMonth = datePicker.findViewById(dayId);
                spinnerMonth.setVisibility(View.GONE);


                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("From Month");

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    // The text shows "MM/yyyy", e.g. picker month 11 (zero-based) gives "12/yyyy".
                    selectStartDate.setText((datePicker.getMonth()  < 9?"0":"")+(datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");
                    // The start of a month range is always day 01 of the chosen month, whatever
                    // day the hidden spinner holds.
                    startDate=  (datePicker.getMonth()  < 9?"0":"")+(datePicker.getMonth()+1)+"/"+"01/"+ datePicker.getYear();

                });

                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                        800, 500));
            }else{

                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);


                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("From Week");

                dialogBuilder.setView(dialogView);

                // Any day tapped is widened to its Monday, which becomes startDate; the month is
                // kept zero-based for DateUtil.
                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int _day=datePicker.getDayOfMonth();
                    int _month=datePicker.getMonth();
                    int _year=datePicker.getYear();

                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("w"); // the week of the year

                    Date sunday=DateUtil.getSunday(_year,_month,_day);
                    simpleDateformat.format(sunday);
                    Date monday=DateUtil.getMonday(_year,_month,_day);
                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    // Only the Monday is stored as the start; the Sunday computed above does not
                    // affect startDate.
                    startDate=dateFormat.format(monday);

                    selectStartDate.setText(DateUtil.getWeek(_year,_month,_day)+ " - "+startDate);

                });

                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                        800, 500));
            }

        });

        // Mirrors the start picker for the end bound; only OK writes endDate.
        selectEndDate.setOnClickListener(view -> {


            if(cycle.equalsIgnoreCase("BI_MONTHLY")) { // semi-monthly


                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("To Semi-Monthly");

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int _day=datePicker.getDayOfMonth();
                    int _month=datePicker.getMonth()+1;
                    int _year=datePicker.getYear();
                    // Snaps to the end of the tapped half: day 10 gives 15, day 18 gives the last
                    // day that getLastDayOfTheMonth reports for _month - 1.
                    int _endDay = _day <16? 15:DateUtil.getLastDayOfTheMonth(_month-1,_year);


                    // Same padding as the start bound; the end day is 15 or 28 to 31, so it never
                    // needs a pad.
                    endDate= (_month < 10 ? "0" : "") + _month + "/" + (_endDay < 9 ? "0" : "") + _endDay + "/" + _year;
                    selectEndDate.setText(endDate);

                });

                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                        800, 500));

            }else if(cycle.equalsIgnoreCase("MONTHLY")){
                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);

                // Hide the day
                final Resources resources = Resources.getSystem();
                @SuppressLint("DiscouragedApi") final int dayId = resources.getIdentifier("day", "id", "android");
                final View spinnerMonth = datePicker.findViewById(dayId);
                spinnerMonth.setVisibility(View.GONE);

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("To Month");

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    // The field shows month and year only; the day spinner is hidden as in the
                    // start picker.
                    selectEndDate.setText((datePicker.getMonth()  < 9?"0":"")+(datePicker.getMonth() + 1) + "/" + datePicker.getYear() + "");



                    // A month range always ends on the last day of the chosen month, so picking
                    // the same month for both bounds covers that whole month.
                    endDate=(datePicker.getMonth()  < 9?"0":"")+(datePicker.getMonth()+1)+"/"+DateUtil.getLastDayOfTheMonth(datePicker.getMonth(), datePicker.getYear())+"/"+ datePicker.getYear();

                });

                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                        800, 500));

            }else{
                final View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("To Week");

                dialogBuilder.setView(dialogView);

                // The week end is the Sunday of the tapped day's week; endDate takes the Sunday
                // while the label shows the Monday.
                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int _day=datePicker.getDayOfMonth();
                    int _month=datePicker.getMonth();
                    int _year=datePicker.getYear();

                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("w"); // the week of the year


                    Date sunday=DateUtil.getSunday(_year,_month,_day);
                    simpleDateformat.format(sunday);


                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    // Storing the Sunday keeps the whole last week inside the range when the
                    // report is queried.
                    endDate=dateFormat.format(sunday);
                    Date monday=DateUtil.getMonday(_year,_month,_day);

                    // The label uses the same "week - Monday" form as the start field, so both
                    // fields read alike.
                    selectEndDate.setText(DateUtil.getWeek(_year,_month,_day)+ " - "+dateFormat.format(monday));

                });

                dialogBuilder.setNegativeButton("CANCEL", null);

                final AlertDialog dialog = dialogBuilder.create();

                dialog.show();

                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                        800, 500));
            }

        });

        Button btnView = v.findViewById(R.id.btnView);
        // The View button opens the missing picker when a bound is empty instead of running a
        // query; otherwise it validates the order and loads.
        btnView.setOnClickListener(v12 -> {
            if(startDate.isEmpty()){
                selectStartDate.performClick();

            }else if(endDate.isEmpty()){
                selectEndDate.performClick();

            }else{
                // Both bounds are parsed with the same pattern they were built with; parsing
                // depends on every branch above keeping "MM/dd/yyyy".
                Date _startValue= DateUtil.formatStringToDate(startDate,"MM/dd/yyyy");
                Date _endValue=DateUtil.formatStringToDate(endDate,"MM/dd/yyyy");


                // Only a start strictly after the end is rejected; equal dates pass and query one
                // day.
                if(_startValue.after(_endValue)){
                    showMessage(getString(R.string.report_warning_week));
                }else{
                    // Guard against overlapping loads: sync is raised here and lowered only in
                    // LoadReport.onPostExecute, so taps made while a load runs are ignored.
                    if(!sync.get()) {
                        sync.set(true);
                        new LoadReport().setmReference(this).execute(startDate, endDate);
                    }
                }
            }
        });

        Button btnCompare = v.findViewById(R.id.btnCompare);
        // Opens the compare dialog, which is given this fragment through setReportSalonEarnings.
        btnCompare.setOnClickListener(v1 -> {
            //open dialog allow pick date to compare with from date and to date.

            ReportSalonEarningsCompare compareView=new ReportSalonEarningsCompare();
            compareView.setReportSalonEarnings(this);


            // The null check returns before sync is raised, so a missing manager leaves the flag
            // untouched.
            FragmentManager fm =  getActivity().getSupportFragmentManager();
            if(fm==null) {
                return;
            }
            // The flag is raised and the spinner shown before the dialog opens; nothing in this
            // class lowers the flag or hides the spinner on this path.
            if(!sync.get()) {
                sync.set(true) ;
                showProcessing();

                compareView.show(fm.beginTransaction(), compareView.getClass().getSimpleName());
            }


        });

        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);


        paymentSummaryLbl = v.findViewById(R.id.paymentSummaryLbl);
        techPayoutsLbl = v.findViewById(R.id.techPayoutsLbl);
        tipCashAtCounterLbl = v.findViewById(R.id.tipCashAtCounterLbl);
        hrcTotal = v.findViewById(R.id.hrcTotal);
        otherDeductionTotal = v.findViewById(R.id.otherDeductionTotal);
        salonEarningsLbl = v.findViewById(R.id.salonEarningsLbl);
        totalGiftcardUsedLbl = v.findViewById(R.id.totalGiftcardUsedLbl);
        finalSalonEarningsLbl = v.findViewById(R.id.finalSalonEarningsLbl);
        taxAndFeeLbl = v.findViewById(R.id.taxAndFeeLbl);

        salonOwedCycleLbl= v.findViewById(R.id.salonOwedCycleLbl);
        salonOwedDailyLbl= v.findViewById(R.id.salonOwedDailyLbl);

        totalTransSumLbl = v.findViewById(R.id.totalTransSumLbl);
        promoDiscSumLbl = v.findViewById(R.id.promoDiscSumLbl);
        paymentSumLbl = v.findViewById(R.id.paymentSumLbl);
        deductSumLbl = v.findViewById(R.id.deductSumLbl);
        commSumLbl = v.findViewById(R.id.commSumLbl);
        commCoverageSumLbl = v.findViewById(R.id.commCoverageSumLbl);
        salonOwedSumLbl = v.findViewById(R.id.salonOwedSumLbl);
        commEarningSumLbl = v.findViewById(R.id.commEarningSumLbl);
        tipAfterReductionSumLbl = v.findViewById(R.id.tipAfterReductionSumLbl);
        techPayoutsSumLbl = v.findViewById(R.id.techPayoutsSumLbl);
        tipDeductSumLbl = v.findViewById(R.id.tipDeductSumLbl);
        giftcardSalesSumLbl = v.findViewById(R.id.giftcardSalesSumLbl);
        salonEarningsSumLbl = v.findViewById(R.id.salonEarningsSumLbl);
        extraChargeSumLbl= v.findViewById(R.id.extraChargeSumLbl);
        taxAndFeeSumLbl=v.findViewById(R.id.taxAndFeeSumLbl);

        reportDetails = v.findViewById(R.id.reportDetails);
        // Clears the flag each time the view is created, so a fresh view accepts the first View or
        // Compare tap.
        sync.set(false);

        return v;

    }


    /**
     * Loads the report on a worker thread; params[0] and params[1] are the start and end strings
     * in "MM/dd/yyyy".
     */
    private static class LoadReport extends AsyncTask<String, Void, SalonEarningReport> {

        /**
         * A weak reference lets the fragment be collected while the query runs; each callback
         * checks for null and isSafe before it touches the fragment.
         */
        private WeakReference<ReportSalonEarnings> mReference;


        /**
         * Must be called before execute, since every callback dereferences mReference; it returns
         * this so it can be chained.
         */
        LoadReport setmReference(ReportSalonEarnings reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportSalonEarnings reportSalonEarnings = mReference.get();
            if (reportSalonEarnings != null && reportSalonEarnings.isSafe()) {
                reportSalonEarnings.showProcessing();
            }
        }

        @Override
        protected SalonEarningReport doInBackground(String... params) {
            ReportSalonEarnings reportSalonEarnings = mReference.get();
            if (reportSalonEarnings != null && reportSalonEarnings.isSafe()) {
                return reportSalonEarnings.mDatabase.getReportModel()
                        .getSalonEarningReport(reportSalonEarnings.mDatabase.getStation().getPosId(), params[0], params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(SalonEarningReport salonEarningReport) {
            super.onPostExecute(salonEarningReport);
            ReportSalonEarnings reportSalonEarnings = mReference.get();
            if (reportSalonEarnings != null && reportSalonEarnings.isSafe()) {
                reportSalonEarnings.hideProcessing();
                if(salonEarningReport!= null) {
                    reportSalonEarnings.renderContent(salonEarningReport);
                }
                // Runs even when the report is null, so a failed load still lets the user try
                // again.
                reportSalonEarnings.sync.set(false) ;

            }
        }

    }



    /**
     * Copies every figure of the report into its label; a fresh adapter replaces the detail list
     * each time, so earlier rows never remain.
     */
    private void renderContent(SalonEarningReport salonEarningReport) {

        // The per-row breakdown comes from getSalonEarningDetails; the sums below are report
        // totals, not adds over these rows.
        ReportSalonEarningsDetailAdapter salonEarningsDetailAdapter = new ReportSalonEarningsDetailAdapter(getContext(),salonEarningReport.getSalonEarningDetails());

        reportDetails.setAdapter(salonEarningsDetailAdapter);

        paymentSummaryLbl.setText(FormatUtils.df2.format(salonEarningReport.getPaymentSummary()));
        techPayoutsLbl.setText(FormatUtils.df2.format(salonEarningReport.getTechPayouts()));
        tipCashAtCounterLbl.setText(FormatUtils.df2.format(salonEarningReport.getTipCashAtCounterSum()));
        hrcTotal.setText(FormatUtils.df2.format(salonEarningReport.getHrcAmtSum()));
        otherDeductionTotal .setText(FormatUtils.df2.format(salonEarningReport.getOtherDeductionsAmtSum()));
        salonEarningsLbl.setText(FormatUtils.df2.format(salonEarningReport.getSalonEarnings()));
        totalGiftcardUsedLbl.setText(FormatUtils.df2.format(salonEarningReport.getTotalGiftcardUsed()));

        taxAndFeeLbl.setText(FormatUtils.df2.format(salonEarningReport.getTaxAndFeeSum()));


        // Final earnings are salon earnings less gift cards used less the cycle variation, e.g.
        // 1000 - 150 - 50 shows 800.
        finalSalonEarningsLbl.setText(FormatUtils.df2.format(salonEarningReport.getSalonEarnings().doubleValue() - salonEarningReport.getTotalGiftcardUsed().doubleValue() - salonEarningReport.getVariationCycle().doubleValue()));


        salonOwedCycleLbl.setText(FormatUtils.df2.format(salonEarningReport.getVariationCycle()));
        salonOwedDailyLbl.setText(FormatUtils.df2.format(salonEarningReport.getVariationDay()));


        // The transaction count is shown as a whole number with no decimal pattern.
        totalTransSumLbl.setText(String.valueOf(salonEarningReport.getTotalTransSum().longValue()));

        // Shows the net promo discount (discount minus expense) with the currency pattern, then
        // the gross discount in blue, e.g. discount 200 with expense 80 renders "120 | 200".
        promoDiscSumLbl.setText(Html.fromHtml(String.format("%s | <font color='blue'>%s</font>",FormatUtils.dfCurrency.format(salonEarningReport.getPromoDiscSum().doubleValue()-salonEarningReport.getPromoDiscExpenseSum().doubleValue()),FormatUtils.df2.format(salonEarningReport.getPromoDiscSum()))));

        // The per-column sums use the dfReport pattern, unlike the df2 pattern used for the
        // summary labels above.
        paymentSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getPaymentSum()));
        deductSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getDeductSum()));
        commSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getCommSum()));
        commCoverageSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getCommCoverageSum()));
        salonOwedSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getSalonOwedSum()));
        commEarningSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getCommEarningSum()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTipAfterReductionSum()));
        techPayoutsSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTechPayoutsSum()));
        tipDeductSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTipDeductSum()));
        giftcardSalesSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getGiftcardSalesSum()));
        extraChargeSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getExtraChargeSum()));
        taxAndFeeSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getTaxAndFeeSum()));
        salonEarningsSumLbl.setText(FormatUtils.dfReport.format(salonEarningReport.getSalonEarningsSum()));

    }





    @Override
    public void onStart() {
        super.onStart();
        if(getFragmentReport()!=null){
            getFragmentReport().sync.set(false);
        }

    }

}
