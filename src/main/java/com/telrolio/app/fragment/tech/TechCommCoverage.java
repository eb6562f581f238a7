/*
 * Runs a dialog where a technician's commission coverage is entered and its saved history is
 * listed. onViewCreated reads the history JSON and techId from the arguments, wires the form and
 * fills the list through renderContents, then switches the form to by-cycle mode. Start dates are
 * snapped to the beginning of the configured payout cycle, and in by-cycle mode renderEndDate
 * derives the end date from the start date and the cycle count. Saving runs onClick, validateForm,
 * prepareSaving, then the CreateHistory task, whose success starts LoadHistory, which redraws the
 * list through renderContents. The inherited sync flag keeps a second end-date picker from opening
 * while one is showing, and the parent FragmentTech's flag is cleared on start and on dismiss.
 */
package com.telrolio.app.fragment.tech;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CommCoverageHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.CoverageHistory;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * All storage work goes through the inherited mDatabase from the nested AsyncTask classes, which
 * hold this dialog only weakly and do nothing once it is gone or isSafe() reports false.
 */
public class TechCommCoverage extends AbstractDialogFragment implements View.OnClickListener {
    private Long techId;
    /**
     * When non-null, prepareSaving rewrites and resubmits this object instead of building a new
     * CoverageHistory; it starts as null.
     */
    private CoverageHistory LATEST_HISTORY = null;
    private EditText amount;
    private EditText numOfWeeks;
    private EditText applyDate;
    private EditText endDate;
    private CheckBox cbByCycle;
    private CheckBox cbByDay;
    private CheckBox cbFixCoverage;
    private CheckBox cbNonFixCoverage;
    private CheckBox cbEveryday;
    private CheckBox cbWorkingday;
    private ListView coverageDetails;
    /**
     * Holds the most recently created inline date picker, either the end-date one or the by-day
     * start-date one.
     */
    private AlertDialog dialogPickerDate;
    /**
     * Gson type token for List<CoverageHistory>, needed because a generic list type cannot be
     * passed to fromJson as a plain class.
     */
    private Type typeOfCoverageHistories = new TypeToken<List<CoverageHistory>>() {
    }.getType();
    /**
     * Held weakly so this dialog does not keep the parent fragment alive; used only to reset the
     * parent's sync flag.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;

    /**
     * The value set here is replaced in onViewCreated by the techId string from the arguments.
     */
    public void setTechId(Long techId) {
        this.techId = techId;
    }

    public void setFragmentTech(FragmentTech fragmentTech) {
        fragmentTechWeakReference = new WeakReference<FragmentTech>(fragmentTech);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizes the dialog window to a constant 1290 by 800 pixels, whatever the screen.
        dialog.getWindow().setLayout(1290, 800);
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null) {
            // Clears the parent's sync flag once this dialog is on screen; onDismiss clears it
            // again.
            fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pins the window's vertical offset to 0 before the layout is inflated.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.y = 0;
        this.getDialog().getWindow().setAttributes(params);
        return inflater.inflate(R.layout.fragment_tech_comm_coverage_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The histories argument must be a JSON array of CoverageHistory; a missing argument
        // yields a null list, which renderContents treats like an empty one.
        List<CoverageHistory> histories = new Gson().fromJson(getArguments().getString("histories"), typeOfCoverageHistories);
        // techId must be present as a numeric string; Long.valueOf throws on a null or non-numeric
        // value, so the dialog cannot open without it.
        techId = Long.valueOf(getArguments().getString("techId"));
        TextView cycleName = (TextView) view.findViewById(R.id.cycleName);
        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();

        // Labels the cycle-count field after the configured payout cycle; with no setting or an
        // unrecognised cycle name the label keeps its layout text.
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                cycleName.setText("No. of Cycle\n(Weekly) ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                cycleName.setText("No. of Cycle\n(Semi-Monthly) ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                cycleName.setText("No. of Cycle\n(Monthly) ");
            }
        }
        final LinearLayout workingTypeLayout = (LinearLayout) view.findViewById(R.id.workingTypeLayout);
        final View dashLine = view.findViewById(R.id.dashLine);
        cbEveryday = (CheckBox) view.findViewById(R.id.cbEveryday);
        cbWorkingday = (CheckBox) view.findViewById(R.id.cbWorkingday);
        cbByDay = (CheckBox) view.findViewById(R.id.cbByDay);
        cbByCycle = (CheckBox) view.findViewById(R.id.cbByCycle);
        cbFixCoverage = (CheckBox) view.findViewById(R.id.cbFixCoverage);
        cbNonFixCoverage = (CheckBox) view.findViewById(R.id.cbNonFixCoverage);
        this.coverageDetails = (ListView) view.findViewById(R.id.coverageDetails);
        endDate = (EditText) view.findViewById(R.id.endDate);
        // The sync flag stops a second picker from opening while one is up; OK, CANCEL and
        // dismissal each clear it again.
        endDate.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                LayoutInflater factory = LayoutInflater.from(getContext());
                View textEntryView = factory.inflate(R.layout.datepicker_dialog, null);
                final DatePicker startDate = (DatePicker) textEntryView.findViewById(R.id.datePicker);
                startDate.setCalendarViewShown(true);
                startDate.setFirstDayOfWeek(Calendar.MONDAY);
                // The end date cannot fall before now; the bound sits one second earlier so the
                // current moment itself is not excluded.
                startDate.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView startCalendarView = startDate.getCalendarView();
                // Moving the calendar to its maximum date first makes the next call a real change
                // of date, so the view scrolls back to today.
                startCalendarView.setDate(startCalendarView.getMaxDate(), false, true);
                startCalendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("End Date");
                alert.setView(textEntryView);

                alert.setPositiveButton("OK", (dialog, whichButton) -> {
                    int day = startDate.getDayOfMonth();
                    int month = startDate.getMonth();
                    int year = startDate.getYear();
                    // The picker month is zero-based, so 1 is added and the parts are zero-padded
                    // to MM/dd/yyyy: month index 2 with day 5 gives 03/05 followed by the year,
                    // while index 9 gives 10 with no pad.
                    String text = (month < 9 ? "0" : "") + (1 + month) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    endDate.setText(text);
                    sync.set(false);
                });

                alert.setNegativeButton("CANCEL", (dialog, whichButton) -> {
                    sync.set(false);
                });

                // Dismissal also resets the flag, so closing the dialog by tapping outside or
                // pressing back still lets the picker open again.
                dialogPickerDate = alert.create();
                dialogPickerDate.setOnDismissListener(dialog -> {
                    sync.set(false);
                });
                dialogPickerDate.show();

                // Resizes the picker's two inner panels, the second to 800 by 500 pixels; this
                // depends on the DatePicker's internal child order.
                ViewGroup group = (ViewGroup) startDate.getChildAt(0);
                group.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                group.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                // Looks up the platform's own year, month and day spinner ids and turns off the
                // soft keyboard on their text fields; when an id is not found the lookup gives
                // null and that block is skipped.
                ViewGroup yearGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearGroup != null) {
                    for (int i = 0; i < yearGroup.getChildCount(); i++) {
                        View yearView = yearGroup.getChildAt(i);
                        if (yearView instanceof EditText) {
                            ((EditText) yearView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup monthGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (monthGroup != null) {
                    for (int i = 0; i < monthGroup.getChildCount(); i++) {
                        View monthView = monthGroup.getChildAt(i);
                        if (monthView instanceof EditText) {
                            ((EditText) monthView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup dayGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayGroup != null) {
                    for (int i = 0; i < dayGroup.getChildCount(); i++) {
                        View dayView = dayGroup.getChildAt(i);
                        if (dayView instanceof EditText) {
                            ((EditText) dayView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });
        Button save = (Button) view.findViewById(R.id.btnSave);
        save.setOnClickListener(this);
        AbstractFragment.setButtonEffect(save, R.color.color_blue);
        applyDate = (EditText) view.findViewById(R.id.applyDate);
        applyDate.setOnClickListener(v -> {
            // By-cycle mode uses DatePickerFragment, which snaps the chosen day to the start of
            // its payout cycle; by-day mode uses the inline picker below, which only limits how
            // early a date can be.
            if (cbByCycle.isChecked()) {
                DatePickerFragment dFragment = new DatePickerFragment();

                dFragment.setContext(getContext());
                dFragment.setInput(applyDate);
                dFragment.setTechCommCoverage(TechCommCoverage.this);
                dFragment.show(getFragmentManager(), TechCommCoverage.class.getSimpleName());
            } else {
                LayoutInflater factory = LayoutInflater.from(getContext());
                Date minDate = null;
                View textEntryView = factory.inflate(R.layout.datepicker_dialog, null);
                final DatePicker startDate = (DatePicker) textEntryView.findViewById(R.id.datePicker);
                startDate.setCalendarViewShown(true);
                startDate.setFirstDayOfWeek(Calendar.MONDAY);
                Calendar calendarDate = Calendar.getInstance();
                int year = calendarDate.get(Calendar.YEAR);
                int month = calendarDate.get(Calendar.MONTH);
                int day = calendarDate.get(Calendar.DAY_OF_MONTH);

                // The earliest selectable start is the start of the current payout cycle: for
                // WEEKLY the date DateUtil.getMonday gives for today, for BI_MONTHLY the 1st or
                // the 16th, for MONTHLY the 1st.
                if (commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                    minDate = null;
                } else if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    minDate = DateUtil.getMonday(year, month, day);
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    // Days 1 to 15 belong to the first half of the month and 16 onward to the
                    // second: on the 20th the earliest start is the 16th, on the 15th it is the
                    // 1st.
                    if(day <= 15) {
                        calendarDate.set(Calendar.DAY_OF_MONTH, 1);
                    } else {
                        calendarDate.set(Calendar.DAY_OF_MONTH, 16);
                    }
                    minDate = calendarDate.getTime();
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    calendarDate.set(Calendar.DAY_OF_MONTH, 1);
                    minDate = calendarDate.getTime();
                }

                // With no payout cycle configured the picker keeps its default lower bound.
                if (minDate != null) {
                    startDate.setMinDate(minDate.getTime() - 1000);
                }
                CalendarView startCalendarView = startDate.getCalendarView();
                startCalendarView.setDate(startCalendarView.getMaxDate(), false, true);
                startCalendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Start Date");
                alert.setView(textEntryView);

                // Writes the chosen date in the same zero-padded MM/dd/yyyy form as the end-date
                // picker, which validateForm and prepareSaving parse back with that pattern.
                alert.setPositiveButton("OK", (dialog, whichButton) -> {
                    int day1 = startDate.getDayOfMonth();
                    int month1 = startDate.getMonth();
                    int year1 = startDate.getYear();
                    String text = (month1 < 9 ? "0" : "") + (1 + month1) + "/" + (day1 < 10 ? "0" : "") + day1 + "/" + year1;
                    applyDate.setText(text);
                    sync.set(false);
                });

                alert.setNegativeButton("CANCEL", (dialog, whichButton) -> {
                    sync.set(false);
                });

                dialogPickerDate = alert.create();
                dialogPickerDate.setOnDismissListener(dialog -> {
                    sync.set(false);
                });
                dialogPickerDate.show();

                ViewGroup group = (ViewGroup) startDate.getChildAt(0);
                group.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                group.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                ViewGroup yearGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearGroup != null) {
                    for (int i = 0; i < yearGroup.getChildCount(); i++) {
                        View yearView = yearGroup.getChildAt(i);
                        if (yearView instanceof EditText) {
                            ((EditText) yearView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup monthGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
                if (monthGroup != null) {
                    for (int i = 0; i < monthGroup.getChildCount(); i++) {
                        View monthView = monthGroup.getChildAt(i);
                        if (monthView instanceof EditText) {
                            ((EditText) monthView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup dayGroup = (ViewGroup) startDate.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayGroup != null) {
                    for (int i = 0; i < dayGroup.getChildCount(); i++) {
                        View dayView = dayGroup.getChildAt(i);
                        if (dayView instanceof EditText) {
                            ((EditText) dayView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        // Any change to the start date discards the shown end date and, when a cycle count is
        // already entered, computes a new one.
        applyDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while it works so the watcher does not run nested inside its own
                // callback, and attached again at the end.
                applyDate.removeTextChangedListener(this);
                endDate.setText("");
                if (s.length() > 0 && !TextUtils.isEmpty(numOfWeeks.getText())) {
                    renderEndDate();
                }

                applyDate.addTextChangedListener(this);
            }
        });

        // The cycle-count field drives renderEndDate the same way the start date does.
        numOfWeeks = (EditText) view.findViewById(R.id.numOfWeeks);
        numOfWeeks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                numOfWeeks.removeTextChangedListener(this);
                endDate.setText("");
                if (s.length() > 0 && !TextUtils.isEmpty(applyDate.getText())) {
                    renderEndDate();
                }

                // Keeps the caret at the end of the text after each edit.
                numOfWeeks.setSelection(numOfWeeks.getText().length());
                numOfWeeks.addTextChangedListener(this);
            }
        });
        // The system soft keyboard is suppressed; input comes through the number keyboard
        // registered on the next line, with a different boolean setting for this field than for
        // amount.
        numOfWeeks.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(numOfWeeks, true, 650, 650, 1250, 360);

        amount = (EditText) view.findViewById(R.id.amount);
        amount.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(amount, false, 650, 650, 1250, 360);

        // Switching to by-day mode hides the cycle count, shows both coverage-type choices, resets
        // the choices to cbFixCoverage and cbEveryday, clears the dates and makes the end date
        // editable by hand.
        cbByDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking either mode box directly changes nothing else; only checking one
                // clears the other.
                if (isChecked) {
                    cbByCycle.setChecked(false);
                    // The layout to hide is found by walking up a set number of parents, so these
                    // casts depend on the exact nesting in the layout file.
                    LinearLayout layoutNumOfWeeks = (LinearLayout) numOfWeeks.getParent().getParent();
                    layoutNumOfWeeks.setVisibility(View.GONE);
                    LinearLayout cbFixLayout = (LinearLayout) cbFixCoverage.getParent().getParent().getParent();
                    cbFixLayout.setVisibility(View.VISIBLE);
                    LinearLayout cbNonFixLayout = (LinearLayout) cbNonFixCoverage.getParent().getParent().getParent();
                    cbNonFixLayout.setVisibility(View.VISIBLE);
                    cbFixCoverage.setChecked(true);
                    cbNonFixCoverage.setChecked(false);
                    cbEveryday.setChecked(true);
                    cbWorkingday.setChecked(false);
                    numOfWeeks.getText().clear();
                    applyDate.getText().clear();
                    endDate.getText().clear();
                    // In by-day mode the end date is picked by hand through the end-date click
                    // listener above.
                    endDate.setEnabled(true);
                    endDate.setFocusable(true);
                    endDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    workingTypeLayout.setVisibility(View.VISIBLE);
                    dashLine.setVisibility(View.VISIBLE);
                }
            }
        });

        // By-cycle mode is the reverse: the cycle count is shown, the coverage-type and
        // working-type controls are hidden, and the end date becomes read-only because
        // renderEndDate fills it.
        cbByCycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbByDay.setChecked(false);
                    LinearLayout layoutNumOfWeeks = (LinearLayout) numOfWeeks.getParent().getParent();
                    layoutNumOfWeeks.setVisibility(View.VISIBLE);
                    LinearLayout cbFixLayout = (LinearLayout) cbFixCoverage.getParent().getParent().getParent();
                    cbFixLayout.setVisibility(View.GONE);
                    LinearLayout cbNonFixLayout = (LinearLayout) cbNonFixCoverage.getParent().getParent().getParent();
                    cbNonFixLayout.setVisibility(View.GONE);
                    numOfWeeks.getText().clear();
                    applyDate.getText().clear();
                    endDate.getText().clear();
                    endDate.setEnabled(false);
                    endDate.setFocusable(false);
                    endDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    workingTypeLayout.setVisibility(View.GONE);
                    dashLine.setVisibility(View.GONE);
                    // Because of the paired listeners below, these two calls end with cbEveryday
                    // checked and cbWorkingday unchecked: unchecking cbEveryday checks
                    // cbWorkingday, and unchecking cbWorkingday then checks cbEveryday again.
                    cbEveryday.setChecked(false);
                    cbWorkingday.setChecked(false);
                }
            }
        });


        // cbFixCoverage and cbNonFixCoverage mirror each other, so exactly one stays checked; the
        // echo call back into the first box sets the state it already has and so fires no further
        // callback.
        cbFixCoverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbNonFixCoverage.setChecked(false);
                } else {
                    cbNonFixCoverage.setChecked(true);
                }
            }
        });


        cbNonFixCoverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbFixCoverage.setChecked(false);
                } else {
                    cbFixCoverage.setChecked(true);
                }
            }
        });


        // cbEveryday and cbWorkingday are kept as an exclusive pair in the same way.
        cbEveryday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbWorkingday.setChecked(false);
                } else {
                    cbWorkingday.setChecked(true);
                }
            }
        });


        cbWorkingday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbEveryday.setChecked(false);
                } else {
                    cbEveryday.setChecked(true);
                }
            }
        });

        // The list is filled before the mode is chosen; the mode switch on the next line then
        // resets the form fields for by-cycle entry.
        renderContents(histories);
        // The by-cycle listener runs here only if the box was not already checked in the layout.
        cbByCycle.setChecked(true);
    }

    /**
     * Only btnSave is handled; the network check comes first, so nothing is validated while
     * offline.
     */
    @Override
    public void onClick(View v) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        switch (v.getId()) {
            case R.id.btnSave:
                if (validateForm()) {
                    prepareSaving();
                }
                break;
        }
    }

    /**
     * Clearing applyDate and numOfWeeks fires their watchers, which also blank endDate.
     */
    private void clearForm() {
        amount.setText("");
        numOfWeeks.setText("");
        applyDate.setText("");
        endDate.setText("");
    }

    /**
     * Checks stop at the first failure, show a warning and focus the field: amount, start date,
     * then in by-cycle mode a cycle count that must parse to a non-zero integer, then in by-day
     * mode a coverage type and an end date not before the start date.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(amount.getText())) {
            showMessage(getString(R.string.warning), "Please input amount");
            amount.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(applyDate.getText())) {
            showMessage(getString(R.string.warning), "Please input start date");
            applyDate.requestFocus();
            return false;
        }
        if (cbByCycle.isChecked()) {
            if (TextUtils.isEmpty(numOfWeeks.getText())) {
                showMessage(getString(R.string.warning), "Please input no.of cycle");
                numOfWeeks.requestFocus();
                return false;
            } else if (numOfWeeks.getText().length() > 0) {
                int num;
                try {
                    num = Integer.valueOf(numOfWeeks.getText().toString());
                } catch (NumberFormatException e) {
                    num = 0;
                }
                if (num == 0) {
                    showMessage(getString(R.string.warning), "Please input no.of cycle");
                    numOfWeeks.requestFocus();
                    return false;
                }
            }
        }
        if (cbByDay.isChecked()) {
            if (!cbFixCoverage.isChecked() && !cbNonFixCoverage.isChecked()) {
                showMessage(getString(R.string.warning), "Please select the type of Coverage.");
                return false;
            }

            // The end date is optional; when present it is compared with the start date after both
            // are parsed as MM/dd/yyyy, and equal dates pass.
            if (!TextUtils.isEmpty(endDate.getText())) {
                Date applyD = DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy");
                Date endD = DateUtil.formatStringToDate(endDate.getText().toString(), "MM/dd/yyyy");
                if (applyD.after(endD)) {
                    showMessage(getString(R.string.warning), "End Date CAN NOT before Start Date");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the form into a CoverageHistory and hands it to CreateHistory, which validates and
     * stores it in the background.
     */
    private void prepareSaving() {
        Double value = NumberUtil.parseDouble(amount.getText().toString());
        String applyDateString = applyDate.getText().toString();
        Date applyD = null;
        // A new record is marked active and stamped with the current time as its creation date.
        if (LATEST_HISTORY == null) {
            Boolean isActive = true;
            CoverageHistory created = new CoverageHistory();
            created.setTechId(techId);
            created.setStatus(isActive);
            created.setCoverageAmount(value);
            created.setCreatedDate(Calendar.getInstance().getTime());
            created.setEnableByCycle(cbByCycle.isChecked());
            // The cycle count is null when the field is empty, as it is in by-day mode after the
            // mode switch clears it.
            created.setNumberOfCycles(!TextUtils.isEmpty(numOfWeeks.getText()) ? NumberUtil.parseInt(numOfWeeks.getText().toString()) : null);
            created.setEnableFixed(cbFixCoverage.isChecked());
            created.setEnableEveryday(cbEveryday.isChecked());
            created.setStartedDate(DateUtil.formatStringToDate(applyDateString, "MM/dd/yyyy"));
            // The end date, when entered, is passed through DateUtil.getEndDate before being
            // stored; an empty field stores null.
            applyD = (!TextUtils.isEmpty(endDate.getText()) ? DateUtil.getEndDate(DateUtil.formatStringToDate(endDate.getText().toString(), "MM/dd/yyyy")) : null);
            created.setEndedDate(applyD);
            new CreateHistory(this).execute(created);
        } else {
            // Reuses LATEST_HISTORY with the same fields, keeping its existing creation date.
            Boolean isActive = true;
            LATEST_HISTORY.setTechId(techId);
            LATEST_HISTORY.setStatus(isActive);
            LATEST_HISTORY.setCoverageAmount(value);
            LATEST_HISTORY.setEnableByCycle(cbByCycle.isChecked());
            LATEST_HISTORY.setNumberOfCycles(!TextUtils.isEmpty(numOfWeeks.getText()) ? NumberUtil.parseInt(numOfWeeks.getText().toString()) : null);
            LATEST_HISTORY.setEnableFixed(cbFixCoverage.isChecked());
            LATEST_HISTORY.setEnableEveryday(cbEveryday.isChecked());
            LATEST_HISTORY.setStartedDate(DateUtil.formatStringToDate(applyDateString, "MM/dd/yyyy"));
            applyD = (!TextUtils.isEmpty(endDate.getText()) ? DateUtil.getEndDate(DateUtil.formatStringToDate(endDate.getText().toString(), "MM/dd/yyyy")) : null);
            LATEST_HISTORY.setEndedDate(applyD);
            new CreateHistory(this).execute(LATEST_HISTORY);
        }
    }

    /**
     * Shows the given histories in a fresh adapter that can call back into this dialog; a null or
     * empty list shows an empty list instead.
     */
    private void renderContents(List<CoverageHistory> histories) {
        CommCoverageHistoryAdapter adapter = new CommCoverageHistoryAdapter(getContext());
        adapter.setTechCommCoverage(TechCommCoverage.this);
        if (histories != null && histories.size() > 0) {
            adapter.setList(histories);
            coverageDetails.setAdapter(adapter);
        } else {
            adapter.setList(new ArrayList<>());
            coverageDetails.setAdapter(adapter);
            // With no history yet, the start date is prefilled with the start of the current
            // payout cycle, computed the same way as the by-day picker's lower bound.
            CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();

            if (commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                return;
            }
            Date minDate = null;
            Calendar calendarDate = Calendar.getInstance();
            int year = calendarDate.get(Calendar.YEAR);
            int month = calendarDate.get(Calendar.MONTH);
            int day = calendarDate.get(Calendar.DAY_OF_MONTH);

            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                minDate = DateUtil.getMonday(year, month, day);
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                if(day <= 15) {
                    calendarDate.set(Calendar.DAY_OF_MONTH, 1);
                } else {
                    calendarDate.set(Calendar.DAY_OF_MONTH, 16);
                }
                minDate = calendarDate.getTime();
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                calendarDate.set(Calendar.DAY_OF_MONTH, 1);
                minDate = calendarDate.getTime();
            }
            // Setting the text fires the start-date watcher, which clears the end date and
            // recomputes it when a cycle count is present.
            applyDate.setText(DateUtil.formatDate(minDate, "MM/dd/yyyy"));
        }
        // Not reached on the early return above, when no payout cycle is configured.
        hideProcessing();
    }

    /**
     * Derives the end date from the start date and the count in numOfWeeks, which holds cycles of
     * the configured payout period rather than only weeks; the result is the last day of the final
     * cycle, passed through DateUtil.getEndDate.
     */
    private void renderEndDate() {
        try {
            if (!TextUtils.isEmpty(applyDate.getText()) && !TextUtils.isEmpty(numOfWeeks.getText())) {
                Date endD = null;
                CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();

                if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy"));

                    // A non-numeric count throws here, and the catch below leaves the end date
                    // blank as the watcher already cleared it.
                    int weeks = Integer.valueOf(numOfWeeks.getText().toString());
                    // A Monday start with 2 cycles moves to the Monday 14 days later and then back
                    // one day, ending on the Sunday 13 days after the start.
                    if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                        startDate.add(Calendar.WEEK_OF_YEAR, weeks);
                        startDate.add(Calendar.DATE, -1);

                    } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                        // Each cycle steps from the 1st to the 16th, or from any other day to the
                        // next month's 1st: a start on the 1st with 3 cycles passes the 16th, the
                        // next month's 1st and its 16th, and stepping back one day ends on the
                        // 15th of the next month.
                        while (weeks > 0) {
                            if(startDate.get(Calendar.DATE) == 1) {
                                startDate.set(Calendar.DAY_OF_MONTH, 16);
                            } else {
                                startDate.add(Calendar.MONTH, 1);
                                startDate.set(Calendar.DAY_OF_MONTH, 1);
                            }
                            weeks--;
                        }
                        startDate.add(Calendar.DATE, -1);
                    } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                        // Adding weeks months, going back to day 1 and stepping back one day
                        // lands on the last day of the month that is weeks - 1 months after the
                        // start month. A start in March with 2 cycles ends on the last day of April.
                        startDate.add(Calendar.MONTH, weeks);
                        startDate.set(Calendar.DAY_OF_MONTH, 1);
                        startDate.add(Calendar.DATE, -1);
                    }
                    endD = DateUtil.getEndDate(startDate.getTime());
                    endDate.setText(endD != null ? DateUtil.formatDate(endD, "MM/dd/yyyy") : "");
                }
            }
        } catch (Exception ex) {
            // Errors are only printed; the end date stays as the watcher left it, empty.
            ex.printStackTrace();
        }
    }

    /**
     * Opens the edit form for one history through EditHistory, unless the app is offline.
     */
    public void editCoverageHistory(CoverageHistory commCoverage) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        new EditHistory(this).execute(commCoverage);
    }

    /**
     * Refreshes the list for the given technician in the background; renderContents redraws it
     * when the load ends.
     */
    public void reloadCommCoverage(Long techId) {
        new LoadHistory(this).execute(techId);
    }

    /**
     * Resets the parent's sync flag before the normal dismissal, matching onStart.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null) {
            fragmentTechWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }

    /**
     * Opens TechCommCoverageFormEdit for one history; the background step does no work beyond
     * checking that the dialog still exists, so the form is opened from onPostExecute on the main
     * thread.
     */
    static class EditHistory extends AsyncTask<CoverageHistory, Void, CoverageHistory> {
        private WeakReference<TechCommCoverage> techCommCoverageWeakReference;

        EditHistory(TechCommCoverage techCommCoverage) {
            techCommCoverageWeakReference = new WeakReference<>(techCommCoverage);
        }

        @Override
        protected CoverageHistory doInBackground(CoverageHistory... params) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return null;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(CoverageHistory history) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return;
            }
            // The form is given this dialog so it can call back into it.
            TechCommCoverageFormEdit dialog = new TechCommCoverageFormEdit();
            // The history is added to this dialog's own argument bundle, or to a new one if there
            // is none, so the form also receives any other arguments this dialog carries.
            Bundle args = techCommCoverage.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("history", new Gson().toJson(history));
            dialog.setArguments(args);
            dialog.setTechCommCoverage(techCommCoverage);
            // Shown through the activity's fragment manager rather than through this dialog's own.
            FragmentManager fm = techCommCoverage.getActivity().getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            dialog.show(ft, dialog.getClass().getSimpleName());
            cancel(true);
        }
    }

    /**
     * Validates, then adds or updates a history in the background, reporting the outcome through
     * resultCode: 0 for a stored record, 1 for any failure.
     */
    static class CreateHistory extends AsyncTask<CoverageHistory, Void, CoverageHistory> {
        private WeakReference<TechCommCoverage> techCommCoverageWeakReference;

        CreateHistory(TechCommCoverage techCommCoverage) {
            this.techCommCoverageWeakReference = new WeakReference<>(techCommCoverage);
        }

        /**
         * The progress display started here is hidden by onPostExecute on failure, or by
         * renderContents after the reload on success.
         */
        @Override
        protected void onPreExecute() {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return;
            }
            techCommCoverage.showProcessing();
        }

        @Override
        protected CoverageHistory doInBackground(CoverageHistory... histories) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();
            CoverageHistory history = null;

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return history;
            }

            try {
                history = histories[0];
                if (history == null) {
                    return null;
                }
                boolean isOk = false;
                // An existing id means an update, and the validation is told so through its
                // boolean argument.
                if (history.getId() != null) {
                    isOk = techCommCoverage.mDatabase.getTechModel().validateCommCovarage(history, true);
                } else {
                    isOk = techCommCoverage.mDatabase.getTechModel().validateCommCovarage(history, false);
                }
                // A record that fails validation is returned with resultCode 1 and is not stored.
                if (!isOk) {
                    history.setResultCode(1);
                    return history;
                }

                if (history.getId() != null) {
                    history = techCommCoverage.mDatabase.getTechModel().updateCoverageHistorys(history);
                } else {
                    history = techCommCoverage.mDatabase.getTechModel().addCoverageHistorys(history);
                }

                // A null store result becomes a blank record, and a record without an id counts as
                // failed.
                if (history == null || history.getId() == null) {
                    if (history == null) {
                        history = new CoverageHistory();
                    }
                    history.setResultCode(1);
                } else {
                    history.setResultCode(0);
                }

            } catch (Exception e) {
                // An exception marks the record as failed when one is at hand.
                e.printStackTrace();
                if (history != null) {
                    history.setResultCode(1);
                }
            }
            return history;

        }

        /**
         * On success the list is reloaded for the record's techId and the form is cleared; on
         * failure the message says create when the record has no id and update otherwise, and a
         * null result also reads as update.
         */
        @Override
        protected void onPostExecute(CoverageHistory history) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return;
            }

            if (history != null && history.getResultCode() == 0) {
                new LoadHistory(techCommCoverage).execute(history.getTechId());
                techCommCoverage.clearForm();
            } else {
                techCommCoverage.hideProcessing();
                if(history != null && history.getId() == null) {
                    techCommCoverage.showMessage(techCommCoverage.getString(R.string.warning), "Can't create this comm coverage");
                } else {
                    techCommCoverage.showMessage(techCommCoverage.getString(R.string.warning), "Can't update this comm coverage");
                }
            }
            cancel(true);
        }
    }

    /**
     * Reads the technician's histories in the background and redraws the list; an exception is
     * printed and yields a null list, which renderContents shows as empty.
     */
    static class LoadHistory extends AsyncTask<Long, Void, List<CoverageHistory>> {
        private WeakReference<TechCommCoverage> techCommCoverageWeakReference;

        LoadHistory(TechCommCoverage techCommCoverage) {
            techCommCoverageWeakReference = new WeakReference<>(techCommCoverage);
        }

        @Override
        protected List<CoverageHistory> doInBackground(Long... params) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return null;
            }
            List<CoverageHistory> histories = null;
            try {
                Long techId = params[0];
                histories = techCommCoverage.mDatabase.getTechModel().getCoverageHistorys(techId);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return histories;
        }

        @Override
        protected void onPostExecute(List<CoverageHistory> histories) {
            TechCommCoverage techCommCoverage = techCommCoverageWeakReference.get();

            if (techCommCoverage == null || !techCommCoverage.isSafe()) {
                return;
            }
            techCommCoverage.renderContents(histories);
            cancel(true);
        }
    }

    /**
     * Start-date picker for by-cycle mode. It gets its context, target field and owner through the
     * setters, all held weakly, and writes the chosen date back as the start of its payout cycle.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private WeakReference<Context> mContextReference;
        private WeakReference<EditText> inputReference;
        private WeakReference<TechCommCoverage> techCommCoverageReference;

        void setTechCommCoverage(TechCommCoverage techCommCoverage) {
            this.techCommCoverageReference = new WeakReference<>(techCommCoverage);
        }

        void setContext(Context context) {
            this.mContextReference = new WeakReference<>(context);
        }

        void setInput(EditText input) {
            this.inputReference = new WeakReference<>(input);
        }

        /**
         * Returns null when the context was never set or has been collected.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog pickerDialog = null;
            if (mContextReference == null || mContextReference.get() == null) {
                return pickerDialog;
            }

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Dates before the one DateUtil.getMonday gives for today are not selectable; the
            // bound sits one second earlier.
            Date minDate = DateUtil.getMonday(year, month, day);
            // Create a new instance of DatePickerDialog and return it
            pickerDialog = new DatePickerDialog(mContextReference.get(), this, year, month, day);
            pickerDialog.setTitle("Select Date");
            ((DatePickerDialog) pickerDialog).getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            ((DatePickerDialog) pickerDialog).getDatePicker().setMinDate(minDate.getTime() - 1000);
            CalendarView calendar = ((DatePickerDialog) pickerDialog).getDatePicker().getCalendarView();
            calendar.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendar.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendar.setDate(calendar.getMaxDate(), false, true);
            calendar.setDate(c.getTimeInMillis(), false, true);
            // Resizes the picker's panels the same way as the inline pickers and relabels the
            // negative button, whose clicks the DatePickerDialog handles itself.
            ViewGroup group = (ViewGroup) ((DatePickerDialog) pickerDialog).getDatePicker().getChildAt(0);
            group.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            group.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            ((DatePickerDialog) pickerDialog).setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", (DatePickerDialog) pickerDialog);
            return pickerDialog;
        }

        /**
         * Does nothing when the owning dialog or the target field is gone.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (techCommCoverageReference == null || techCommCoverageReference.get() == null) {
                return;
            }

            if (inputReference == null || inputReference.get() == null) {
                return;
            }
            Date minDate = null;
            CommissionSetting commissionSetting = techCommCoverageReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();

            // With no payout cycle configured the field is left unchanged; with an unrecognised
            // cycle name minDate stays null and the field is cleared.
            if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    minDate = DateUtil.getMonday(year, month, day);
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.set(year, month, day);
                    // Picking the 20th under BI_MONTHLY writes the 16th of that month, passed
                    // through DateUtil.getStartDate; picking the 15th writes the month's first
                    // day.
                    if(day <= 15) {
                        minDate = DateUtil.getFirstDayOfMonth(calendarDate.getTime());
                    } else {
                        calendarDate.set(Calendar.DAY_OF_MONTH, 16);
                        minDate = DateUtil.getStartDate(calendarDate.getTime());
                    }
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    Calendar calendarDate = Calendar.getInstance();
                    calendarDate.set(year, month, day);
                    // Under MONTHLY any picked day writes the first day of its month.
                    minDate = DateUtil.getFirstDayOfMonth(calendarDate.getTime());
                }
                inputReference.get().setText(minDate != null ? DateUtil.formatDate(minDate, "MM/dd/yyyy") : "");
            }
        }
    }
}
