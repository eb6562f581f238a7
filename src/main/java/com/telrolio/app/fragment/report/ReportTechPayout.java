/*
 * Shows a tech payout report for a date range the user picks, with the range's shape set by the
 * commission cycle setting (bi-monthly, monthly, weekly, or plain dates). onCreateView fills in
 * default bounds through renderDefaultDate, and the From and To fields open picker dialogs that
 * overwrite startDate or endDate. The View button runs LoadReport in the background, and its
 * result goes to renderContent, which fills the list and the summary labels. Tapping a row runs
 * LoadDetailReport, which opens a ReportTechPayoutDetail dialog. The inherited sync flag is set
 * before each task or dialog starts, so a second one cannot start while the first is still
 * running.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ReportTechPayoutDetailAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.model.TechPayoutReport;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps startDate and endDate as MM/dd/yyyy strings that are separate from the text shown in the
 * two fields, because monthly and weekly modes show a month or week label instead of the actual
 * bounds.
 */
public class ReportTechPayout extends AbstractFragment {
    private static final String TAG = ReportTechPayout.class.getSimpleName();
    private Spinner spinnerTypes;
    private EditText selectDate;
    private EditText selectToDate;
    private ListView reportDetails;
    private TextView totalTechEarningLbl, totalSalonOwedLbl, tipCashAtCounterLbl,
        hrcTotal, otherDeductionsTotal, hrcCheckSumLbl, hrcCashSumLbl, otherDeductionsTotalSumLbl,
        otherDeductionsCashSumLbl, otherDeductionsCheckSumLbl, hrcSumLbl,
        totalPayoutsLbl, cashPayoutsLbl, checkPayoutsLbl;
    private TextView commSumLbl, tipAfterReductionSumLbl, commCoverageSumLbl, salonOwedSumLbl, commEarningSumLbl, totalPayoutsSumLbl, cashPayoutsSumLbl, checkPayoutsSumLbl,
        commPOSumLbl, tipPOSumLbl;
    /**
     * Rows of the last rendered report, kept so the row click handler can map a tapped position
     * back to its tech.
     */
    private List<TechPayoutDetail> details;
    /**
     * Empty until renderDefaultDate runs; every branch of renderDefaultDate sets both bounds.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Nick of the last tapped row, passed to the detail dialog in its arguments.
     */
    private String techNick = "";
    /**
     * Read from the general settings when the fragment is constructed, and replaced later by the
     * spinner's selected text. Branches test it with contains(), so "CYCLE - WEEKLY" still counts
     * as weekly.
     */
    String reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    private FragmentReport fragmentReport;

    public void setFragmentReport(FragmentReport fragmentReport) {
        this.fragmentReport = fragmentReport;
    }

    public FragmentReport getFragmentReport() {
        return fragmentReport;
    }

    /**
     * Fills both bounds and both fields for the current period, using the branch chosen by
     * reportType. BI_MONTHLY must be tested before MONTHLY because it contains that word; in the
     * other order, a bi-monthly cycle would be treated as monthly.
     */
    private void renderDefaultDate() {
        if (reportType.contains("BI_MONTHLY")) {
            selectDate.setHint("From Date");
            selectToDate.setHint("To Date");

            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);

            // Snaps to the start of the current half-month: a day of 20 becomes 16, and a day of 7
            // becomes 1.
            day = day < 16 ? 1 : 16;

            // day is 1 or 16 here, so the padding gives "01" or "16". For example, 20 March 2024
            // gives 03/16/2024.
            startDate = (month < 10 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
            selectDate.setText(startDate);

            // Maps the half's first day to its last day: 1 becomes 15, and 16 becomes the month's
            // last day. month was made one-based above, so month - 1 turns it back to the
            // zero-based form that the monthly branch also passes. Continuing the example, the end
            // becomes 03/31/2024 if DateUtil returns 31.
            day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month - 1, year);

            endDate = (month < 10 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
            selectToDate.setText(endDate);
        } else if (reportType.contains("MONTHLY")) {
            selectDate.setHint("From Month");
            selectToDate.setHint("To Month");

            // Zero-based here, which is why the padding test is month < 9 (displayed months 1 to
            // 9) and the text shows month + 1.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            // The fields show only MM/yyyy, while the bounds below cover the whole month, from the
            // 1st to the last day that DateUtil returns.
            selectDate.setText((month < 9 ? "0" : "") + (month + 1) + "/" + year + "");
            selectToDate.setText((month < 9 ? "0" : "") + (month + 1) + "/" + year + "");

            startDate = (month < 9 ? "0" : "") + (month + 1) + "/01/" + year;
            endDate = (month < 9 ? "0" : "") + (month + 1) + "/" + DateUtil.getLastDayOfTheMonth(month, year) + "/" + year;
        } else if (reportType.contains("WEEKLY")) {
            selectDate.setHint("From Week");
            selectToDate.setHint("To Week");

            // The month stays zero-based because DateUtil's week helpers are called with Calendar
            // values as they come.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            Date mondays = DateUtil.getMonday(year, month, day);
            Date sundays = DateUtil.getSunday(year, month, day);

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            // The bounds run from that week's Monday to its Sunday, as DateUtil computes them.
            endDate = sdf.format(sundays);
            startDate = sdf.format(mondays);

            // Both fields start with the same label, the week number plus the Monday's date.
            selectDate.setText(DateUtil.getWeek(year, month, day) + " - " + startDate);
            selectToDate.setText(DateUtil.getWeek(year, month, day) + " - " + startDate);
        } else {
            // Any other type, including the "DATE TO DATE" spinner entry, defaults both bounds to
            // today.
            startDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            endDate = startDate;
            selectDate.setText(startDate);
            selectToDate.setText(endDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflated without a parent; the fragment machinery attaches the returned view.
        view = inflater.inflate(R.layout.fragment_report_tech_payouts, null);

        selectDate = (EditText) view.findViewById(R.id.selectDate);
        selectToDate = (EditText) view.findViewById(R.id.selectToDate);

        // Must run after the two EditTexts are looked up, because it writes to them.
        renderDefaultDate();

        // Each click builds a new picker dialog of the kind reportType selects, with the
        // BI_MONTHLY-first order used in renderDefaultDate. Only OK changes startDate; CANCEL
        // leaves the previous bound.
        selectDate.setOnClickListener(view1 -> {
            if (reportType.contains("BI_MONTHLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("From Semi-Monthly");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    int month = (datePickerred.getMonth() + 1);
                    int year = datePickerred.getYear();

                    // The chosen day is snapped to the half-month start, so picking the 9th gives
                    // the 1st, and picking the 23rd gives the 16th.
                    day = day < 16 ? 1 : 16;

                    startDate = (month < 10 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
                    selectDate.setText(startDate);
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                // The picker's inner children are resized only after show(), on the lines that
                // follow: the first child to wrap content and the second to a fixed 800 by 500
                // size.
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else if (reportType.contains("MONTHLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                // Month selection only: hide the day column of the picker
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                datePickerred.findViewById(daySpinnerId).setVisibility(View.GONE);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("From Month");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    selectDate.setText((datePickerred.getMonth() < 9 ? "0" : "") + (datePickerred.getMonth() + 1) + "/" +
                            datePickerred.getYear() + "");
                    // The shown text is MM/yyyy, but the stored start is the first day of that
                    // month.
                    startDate = (datePickerred.getMonth() < 9 ? "0" : "") + (datePickerred.getMonth() + 1) + "/01/" + datePickerred.getYear();
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else if (reportType.contains("WEEKLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("From Week");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    // Kept zero-based for the DateUtil week helpers.
                    int month = datePickerred.getMonth();
                    int year = datePickerred.getYear();

                    SimpleDateFormat sdfWeek = new SimpleDateFormat("w");
                    sdfWeek.format(DateUtil.getSunday(year, month, day));
                    Date mondays = DateUtil.getMonday(year, month, day);

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

                    // The start of a weekly range is the Monday of the picked day's week.
                    startDate = sdf.format(mondays);

                    selectDate.setText(DateUtil.getWeek(year, month, day) + " - " + startDate);
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("From Date");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    int month = (datePickerred.getMonth() + 1);
                    int year = datePickerred.getYear();

                    // Both month and day are padded when below 10, so 5 March 2024 gives
                    // 03/05/2024.
                    startDate = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    selectDate.setText(startDate);
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            }
        });

        // Mirrors the From listener, but each OK handler writes endDate and the To field, and each
        // one picks the end of the chosen period.
        selectToDate.setOnClickListener(view1 -> {
            if (reportType.contains("BI_MONTHLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("To Semi-Monthly");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    int month = (datePickerred.getMonth() + 1);
                    int year = datePickerred.getYear();


                    // Moves the end to the close of the picked half-month: the 3rd gives 15, and
                    // the 22nd gives the month's last day. The month is turned back to zero-based
                    // for DateUtil, as in renderDefaultDate.
                    day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month - 1, year);

                    endDate = (month < 10 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
                    selectToDate.setText(endDate);
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else if (reportType.contains("MONTHLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                // Month selection only: hide the day column of the picker
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                datePickerred.findViewById(daySpinnerId).setVisibility(View.GONE);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("To Month");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    selectToDate.setText((datePickerred.getMonth() < 9 ? "0" : "") + (datePickerred.getMonth() + 1) + "/" +
                            datePickerred.getYear() + "");

                    // The stored end is the last day of the picked month. The zero-based
                    // getMonth() goes straight to DateUtil here, while the text adds one.
                    endDate = (datePickerred.getMonth() < 9 ? "0" : "") + (datePickerred.getMonth() + 1) + "/"
                            + DateUtil.getLastDayOfTheMonth(datePickerred.getMonth(), datePickerred.getYear()) + "/" + datePickerred.getYear();
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else if (reportType.contains("WEEKLY")) {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("To Week");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    int month = datePickerred.getMonth();
                    int year = datePickerred.getYear();

                    SimpleDateFormat sdfWeek = new SimpleDateFormat("w");
                    Date sundays = DateUtil.getSunday(year, month, day);
                    sdfWeek.format(sundays);

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

                    // The end of a weekly range is that week's Sunday, but the field shows the
                    // week number with the Monday's date.
                    endDate = sdf.format(sundays);
                    Date mondays = DateUtil.getMonday(year, month, day);
                    selectToDate.setText(DateUtil.getWeek(year, month, day) + " - " + sdf.format(mondays));
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            } else {
                View dialogView = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePickerred = (DatePicker) dialogView.findViewById(R.id.datePicker);

                datePickerred.setCalendarViewShown(true);
                datePickerred.setFirstDayOfWeek(Calendar.MONDAY);

                android.app.AlertDialog.Builder builderRed = new android.app.AlertDialog.Builder(getContext());
                builderRed.setTitle("To Date");
                builderRed.setView(dialogView);
                builderRed.setPositiveButton("OK", (dialog, which) -> {
                    int day = datePickerred.getDayOfMonth();
                    int month = (datePickerred.getMonth() + 1);
                    int year = datePickerred.getYear();

                    // Same padding as the From date branch.
                    endDate = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    selectToDate.setText(endDate);
                });

                builderRed.setNegativeButton("CANCEL", null);
                android.app.AlertDialog dialogRed = builderRed.create();
                dialogRed.show();

                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) datePickerred.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            }
        });

        Button btnView = (Button) view.findViewById(R.id.btnView);
        // Checks the bounds and then starts the report load. An empty bound opens its picker
        // instead of loading.
        btnView.setOnClickListener(view12 -> {
            if (startDate.isEmpty()) {
                selectDate.performClick();
                return;
            }

            if (endDate.isEmpty()) {
                selectToDate.performClick();
                return;
            }

            // The bounds are parsed back with the same MM/dd/yyyy pattern they were built with.
            Date st = DateUtil.formatStringToDate(startDate, "MM/dd/yyyy");
            Date ed = DateUtil.formatStringToDate(endDate, "MM/dd/yyyy");

            // Equal bounds pass; only a start later than the end shows the week warning.
            if (st.after(ed)) {
                showMessage(getString(R.string.report_warning_week));
            } else {
                // The sync flag blocks a second load until LoadReport's onPostExecute clears it.
                // The third argument reaches the report query as params[2].
                if (!sync.get()) {
                    sync.set(true);
                    new LoadReport().setmReference(this).execute(startDate, endDate, "");
                }
            }
        });

        // Built once from the cycle name at view creation. Choosing an entry stores its full text
        // in reportType, so "DATE TO DATE" falls through to the plain-date branches, and the cycle
        // entry still matches its keyword.
        final String[] REPORT_TYPES = new String[]{
                "CYCLE - " + reportType, "DATE TO DATE"
        };

        spinnerTypes = (Spinner) view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), REPORT_TYPES).setTextSize(16);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypes.setAdapter(dataAdapter);
        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportType = REPORT_TYPES[position];
                // Switching the type resets both bounds to the defaults for the new type.
                renderDefaultDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnCompare = (Button) view.findViewById(R.id.btnCompare);
        // Uses the same sync guard as the loads: it sets the flag and shows the processing
        // indicator before opening the compare dialog, which receives this fragment.
        btnCompare.setOnClickListener(view14 -> {
            ReportTechPayoutCompare dialogFragment = new ReportTechPayoutCompare();
            dialogFragment.setReportTechPayout(this);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            if (!sync.get()) {
                sync.set(true);
                showProcessing();
                dialogFragment.show(fragmentManager.beginTransaction(), dialogFragment.getClass().getSimpleName());
            }
        });

        setButtonEffect(btnView, R.color.color_blue);
        setButtonEffect(btnCompare, R.color.color_green);

        commSumLbl = (TextView) view.findViewById(R.id.commSumLbl);
        tipAfterReductionSumLbl = (TextView) view.findViewById(R.id.tipAfterReductionSumLbl);
        commCoverageSumLbl = (TextView) view.findViewById(R.id.commCoverageSumLbl);
        salonOwedSumLbl = (TextView) view.findViewById(R.id.salonOwedSumLbl);
        commEarningSumLbl = (TextView) view.findViewById(R.id.commEarningSumLbl);
        totalPayoutsSumLbl = (TextView) view.findViewById(R.id.totalPayoutsSumLbl);
        checkPayoutsSumLbl = (TextView) view.findViewById(R.id.checkPayoutsSumLbl);
        cashPayoutsSumLbl = (TextView) view.findViewById(R.id.cashPayoutsSumLbl);
        commPOSumLbl = (TextView) view.findViewById(R.id.commPOSum);
        tipPOSumLbl = (TextView) view.findViewById(R.id.tipPOSum);

        totalTechEarningLbl = (TextView) view.findViewById(R.id.totalTechEarningLbl);
        totalSalonOwedLbl = (TextView) view.findViewById(R.id.totalSalonOwedLbl);
        tipCashAtCounterLbl = (TextView) view.findViewById(R.id.tipCashAtCounterLbl);
        totalPayoutsLbl = (TextView) view.findViewById(R.id.totalPayoutsLbl);
        cashPayoutsLbl = (TextView) view.findViewById(R.id.cashPayoutsLbl);
        checkPayoutsLbl = (TextView) view.findViewById(R.id.checkPayoutsLbl);
        hrcTotal = (TextView) view.findViewById(R.id.hrcTotal);
        hrcSumLbl = (TextView) view.findViewById(R.id.hrcTotalSumLbl);
        hrcCheckSumLbl = (TextView) view.findViewById(R.id.hrcCheckSumLbl);
        hrcCashSumLbl = (TextView) view.findViewById(R.id.hrcCashSumLbl);
        otherDeductionsTotal = (TextView) view.findViewById(R.id.otherDeductionsTotal);
        otherDeductionsTotalSumLbl = (TextView) view.findViewById(R.id.otherDeductionsTotalSumLbl);
        otherDeductionsCashSumLbl = (TextView) view.findViewById(R.id.otherDeductionsCashSumLbl);
        otherDeductionsCheckSumLbl = (TextView) view.findViewById(R.id.otherDeductionsCheckSumLbl);

        reportDetails = (ListView) view.findViewById(R.id.reportDetails);

        // Clears the shared flag when a new view is built, so the buttons respond.
        sync.set(false);

        return view;
    }

    /**
     * Replaces the list adapter and all summary labels with the given report. Called on the main
     * thread from LoadReport's onPostExecute.
     */
    private void renderContent(TechPayoutReport report) {
        details = report.getTechPayoutDetails();
        ReportTechPayoutDetailAdapter adapter = new ReportTechPayoutDetailAdapter(getContext(), report.getTechPayoutDetails());
        reportDetails.setAdapter(adapter);
        // The handler reads details at click time, so it always uses the most recently rendered
        // rows.
        reportDetails.setOnItemClickListener((parent, view, position, id) -> {
            TechPayoutDetail techPayoutDetail = details.get(position);
            // Stored before the sync check, so techNick changes even when the detail load is
            // skipped.
            techNick = techPayoutDetail.getTechNick();
            if (!sync.get()) {
                sync.set(true);
                // The adapter's row id is passed as text and parsed back with Long.valueOf in
                // LoadDetailReport, followed by the current bounds.
                new LoadDetailReport().setmReference(this).execute(String.valueOf(id), startDate, endDate);
            }
        });

        // The totals use FormatUtils.df2, and the sums column below uses FormatUtils.dfReport.
        totalTechEarningLbl.setText(FormatUtils.df2.format(report.getTotalTechEarning()));
        totalSalonOwedLbl.setText(FormatUtils.df2.format(report.getTotalSalonOwed()));
        tipCashAtCounterLbl.setText(FormatUtils.df2.format(report.getTipCashAtCounterSum()));
        hrcTotal.setText(FormatUtils.df2.format(report.getHrcAmtApplied()));
        otherDeductionsTotal.setText(FormatUtils.df2.format(report.getOtherDeductionsAmtSum()));
        totalPayoutsLbl.setText(FormatUtils.df2.format(report.getTotalPayouts()));
        cashPayoutsLbl.setText(FormatUtils.df2.format(report.getCashPayouts()));
        checkPayoutsLbl.setText(FormatUtils.df2.format(report.getCheckPayouts()));

        commSumLbl.setText(FormatUtils.dfReport.format(report.getCommSum()));
        tipAfterReductionSumLbl.setText(FormatUtils.dfReport.format(report.getTipAfterReductionSum()));
        commCoverageSumLbl.setText(FormatUtils.dfReport.format(report.getCommCoverageSum()));
        salonOwedSumLbl.setText(FormatUtils.dfReport.format(report.getSalonOwedSum()));
        commEarningSumLbl.setText(FormatUtils.dfReport.format(report.getCommEarningSum()));
        totalPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getTotalPayoutsSum()));
        cashPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getCashPayoutsSum()));
        checkPayoutsSumLbl.setText(FormatUtils.dfReport.format(report.getCheckPayoutsSum()));

        // These two sums come already formatted from the report model.
        tipPOSumLbl.setText(report.toTipPOSum());
        commPOSumLbl.setText(report.toCommPOSum());

        hrcTotal.setText(FormatUtils.df2.format(report.getHrcAmtApplied()));
        hrcSumLbl.setText(FormatUtils.dfReport.format(report.getHrcAmtSum()));
        hrcCashSumLbl.setText(FormatUtils.dfReport.format(report.getHrcCashAmtSum()));
        hrcCheckSumLbl.setText(FormatUtils.dfReport.format(report.getHrcCheckAmtSum()));

        otherDeductionsTotal.setText(FormatUtils.df2.format(report.getOtherDeductionsAmtSum()));
        otherDeductionsTotalSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsAmtSum()));
        otherDeductionsCheckSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsCheckAmtSum()));
        otherDeductionsCashSumLbl.setText(FormatUtils.dfReport.format(report.getOtherDeductionsCashAmtSum()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentReport() != null) {
            getFragmentReport().sync.set(false);
        }
    }

    /**
     * Loads one tech's detail for the current range and opens it in a dialog. It holds the
     * fragment through a WeakReference, so a running task does not keep a discarded fragment in
     * memory.
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechPayoutReport> {
        private WeakReference<ReportTechPayout> mReference;

        ReportTechPayout.LoadDetailReport setmReference(ReportTechPayout reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechPayoutReport doInBackground(String... params) {
            // Expects params as row id, start date, end date. A cleared reference or a failed
            // isSafe check returns null, so no query runs.
            ReportTechPayout reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                return reference.mDatabase.getReportModel().getTechPayoutDetailReportForTech(reference.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), params[1], params[2]);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTechPayout reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }
        }

        @Override
        protected void onPostExecute(TechPayoutReport techPayoutReport) {
            // Only the path without a report hides the processing indicator and clears sync here.
            super.onPostExecute(techPayoutReport);
            ReportTechPayout reference = mReference.get();
            if (reference != null && reference.isSafe() && techPayoutReport != null) {
                ReportTechPayoutDetail dialogFragment = new ReportTechPayoutDetail();
                dialogFragment.setReportTechPayout(reference);
                // The fragment's own arguments Bundle is reused when one exists, so the same
                // Bundle object gets the report JSON and techNick and is handed to the dialog.
                Bundle bundle = reference.getArguments();
                if (bundle == null) bundle = new Bundle();
                bundle.putString("report", new Gson().toJson(techPayoutReport));
                bundle.putString("techNick", reference.techNick);
                dialogFragment.setArguments(bundle);
                FragmentManager fragmentManager = reference.getActivity().getSupportFragmentManager();
                // Without a fragment manager, no dialog is shown, and sync is cleared so the list
                // can be tapped again.
                if (fragmentManager == null) {
                    reference.sync.set(false);
                    return;
                }
                dialogFragment.show(fragmentManager.beginTransaction(), dialogFragment.getClass().getSimpleName());
            } else if (reference != null && reference.isSafe()) {
                reference.hideProcessing();
                reference.sync.set(false);
            }
        }
    }

    /**
     * Loads the payout report for the bounds given as params and renders it. It uses the same
     * WeakReference and isSafe checks as LoadDetailReport.
     */
    private static class LoadReport extends AsyncTask<String, Void, TechPayoutReport> {
        private WeakReference<ReportTechPayout> mReference;

        ReportTechPayout.LoadReport setmReference(ReportTechPayout reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportTechPayout reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                reference.showProcessing();
            }
        }

        @Override
        protected TechPayoutReport doInBackground(String... params) {
            ReportTechPayout reference = mReference.get();
            if (reference != null && reference.isSafe()) {
                // True when the selected spinner text contains "DATE", as "DATE TO DATE" does, and
                // the flag is passed to the query.
                boolean isDate = reference.spinnerTypes.getSelectedItem().toString().contains("DATE");
                return reference.mDatabase.getReportModel().getTechPayoutReport(reference.mDatabase.getStation().getPosId(), params[0], params[1], params[2], isDate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TechPayoutReport techPayoutReport) {
            super.onPostExecute(techPayoutReport);
            ReportTechPayout reference = mReference.get();
            // When the fragment is usable, the indicator is hidden and sync is cleared whether or
            // not a report came back. A null result leaves the previous content on screen.
            if (reference != null && reference.isSafe()) {
                reference.hideProcessing();
                if (techPayoutReport != null) {
                    reference.renderContent(techPayoutReport);
                }
                reference.sync.set(false);
            }
        }
    }
}
