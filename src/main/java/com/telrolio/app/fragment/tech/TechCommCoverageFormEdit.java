/*
 * Edits or deletes one technician commission coverage record inside a dialog, showing the stored
 * values in read-only Current fields beside editable New fields. The record arrives as JSON in the
 * fragment arguments and is held in INSTANCE_HISTORY. Its by-cycle flag picks one of two layouts:
 * one has a cycle count, and renderEndDate derives the end date from the start date and the
 * configured payout cycle; the other has fixed/non-fixed and everyday/working-day choices and an
 * end date picked by hand. Save runs validateForm, then a confirmation, then save, which writes
 * the New values into INSTANCE_HISTORY and passes it to UpdateHistory; Delete confirms and passes
 * the same object to DeleteHistory. Both tasks report through a result code where 0 means success,
 * and on success they reload the parent TechCommCoverage screen and dismiss the dialog.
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
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.CoverageHistory;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles its own Save, Delete and Cancel clicks through onClick; the window is anchored to the
 * bottom end corner in onCreateView and given its size in onStart.
 */
public class TechCommCoverageFormEdit extends AbstractDialogFragment implements View.OnClickListener {
    /**
     * Parent screen whose reloadCommCoverage is called after a successful save or delete; it may
     * stay null, in which case nothing is reloaded.
     */
    private TechCommCoverage techCommCoverage;

    /**
     * Record parsed from the "history" argument in onViewCreated and the single shared model: the
     * form fills from it, save writes the new values into it in place, and both background tasks
     * receive this same object.
     */
    private CoverageHistory INSTANCE_HISTORY = null;

    /**
     * Fields ending in Current show the stored values; fields ending in New are the editable
     * copies whose contents validateForm and save read.
     */
    private EditText numOfWeekCurrent;
    private EditText startDateCurrent;
    private EditText endDateCurrent;
    private CheckBox cbFixCoverageCurrent;
    private CheckBox cbNonFixCoverageCurrent;
    private EditText amountNew;
    private EditText numOfWeekNew;
    private EditText startDateNew;
    private EditText endDateNew;
    private CheckBox cbFixCoverageNew;
    private CheckBox cbNonFixCoverageNew;
    /**
     * Holds the most recently built picker dialog from either the start-date or the end-date
     * field.
     */
    private AlertDialog dialogPickerDate;

    /**
     * Two mutually exclusive pairs, one per column; only the New pair gets listeners that keep it
     * exclusive.
     */
    private CheckBox cbEverydayCurrent, cbWorkingdayCurrent, cbEverydayNew, cbWorkingdayNew;
    private View dashLineCurrent, dashLineNew;

    public TechCommCoverageFormEdit() {
        // Required empty public constructor
    }

    public void setTechCommCoverage(TechCommCoverage techCommCoverage) {
        this.techCommCoverage = techCommCoverage;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The size is in pixels rather than density-independent units, so the dialog covers a
        // different share of the screen on different displays.
        dialog.getWindow().setLayout(1290, 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is attached, so the title bar is
        // removed here, before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Anchors the dialog to the bottom end corner and lifts it 20 pixels from the bottom edge.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.y = 20;
        return inflater.inflate(R.layout.fragment_tech_comm_coverage_edit_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caller must supply the record as a JSON string under "history"; Gson builds a fresh
        // CoverageHistory, so edits made here do not reach the caller's own object.
        INSTANCE_HISTORY = new Gson().fromJson(getArguments().getString("history"), CoverageHistory.class);

        TextView cycleName = view.findViewById(R.id.cycleName);
        TextView cycleNameOld = view.findViewById(R.id.cycleNameOld);
        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        // The label follows the global payout cycle; with no cycle set, both labels keep the
        // layout's text, and with an unrecognised cycle the old-column label copies the layout's
        // default.
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                cycleName.setText("No. of Cycle (Weekly) ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                cycleName.setText("No. of Cycle (Semi-Monthly) ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                cycleName.setText("No. of Cycle (Monthly) ");
            }

            cycleNameOld.setText(cycleName.getText());
        }

        EditText amountCurrent = view.findViewById(R.id.amountCurrent);
        numOfWeekCurrent = view.findViewById(R.id.noOfWeekCurrent);
        startDateCurrent = view.findViewById(R.id.startDateCurrent);
        endDateCurrent = view.findViewById(R.id.endDateCurrent);

        endDateNew = view.findViewById(R.id.endDateNew);
        // End-date picker for the free-end-date mode; in by-cycle mode endDateNew is disabled
        // further down, and a disabled view does not deliver clicks.
        endDateNew.setOnClickListener(v -> {
            // The shared sync flag stops a second picker from opening while one is showing; OK,
            // CANCEL and the dismiss listener all clear it, so every way of closing the dialog
            // re-arms the field.
            if (!sync.get()) {
                sync.set(true);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogContent = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = dialogContent.findViewById(R.id.datePicker);
                picker.setCalendarViewShown(true);
                picker.setFirstDayOfWeek(Calendar.MONDAY);
                // Days before today are blocked; the minimum sits one second before the current
                // instant.
                picker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView cvPicker = picker.getCalendarView();
                // Moving the calendar view to its maximum date and then back to now leaves it
                // showing the current date.
                cvPicker.setDate(cvPicker.getMaxDate(), false, true);
                cvPicker.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("End Date");
                builder.setView(dialogContent);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();
                    // DatePicker months are zero-based, so month + 1 is written and a leading zero
                    // is added below index 9: index 8 gives "09", index 9 gives "10", and day 7
                    // gives "07". The result matches the MM/dd/yyyy pattern that validateForm and
                    // save parse.
                    String date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    endDateNew.setText(date);
                    sync.set(false);
                });
                builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
                dialogPickerDate = builder.create();
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                dialogPickerDate.show();

                /**Fixed size**/
                ((ViewGroup)picker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup)picker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                //disable input
                ViewGroup yearContainer = ((ViewGroup)picker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")));
                // The year, month and day containers are looked up by platform ids and may be
                // absent, hence the null checks; only their EditText children lose the soft
                // keyboard.
                if (yearContainer != null) {
                    for (int j=0; j < yearContainer.getChildCount(); j++) {
                        View childView = yearContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText)childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup monthContainer = ((ViewGroup)picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")));
                if (monthContainer != null) {
                    for (int j=0; j < monthContainer.getChildCount(); j++) {
                        View childView = monthContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText)childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup dayContainer = ((ViewGroup)picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")));
                if (dayContainer != null) {
                    for (int j=0; j < dayContainer.getChildCount(); j++) {
                        View childView = dayContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText)childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        cbFixCoverageCurrent = view.findViewById(R.id.cbFixCoverageCurrent);
        cbNonFixCoverageCurrent = view.findViewById(R.id.cbNonFixCoverageCurrent);
        cbFixCoverageNew = view.findViewById(R.id.cbFixCoverageNew);
        cbNonFixCoverageNew = view.findViewById(R.id.cbNonFixCoverageNew);

        LinearLayout workingTypeLayoutCurrent = view.findViewById(R.id.workingTypeLayoutCurrent);
        dashLineCurrent = view.findViewById(R.id.dashLineCurrent);
        LinearLayout workingTypeLayoutNew = view.findViewById(R.id.workingTypeLayoutNew);
        dashLineNew = view.findViewById(R.id.dashLineNew);

        cbEverydayCurrent = view.findViewById(R.id.cbEverydayCurrent);
        cbWorkingdayCurrent = view.findViewById(R.id.cbWorkingdayCurrent);
        cbEverydayNew = view.findViewById(R.id.cbEverydayNew);
        cbWorkingdayNew = view.findViewById(R.id.cbWorkingdayNew);

        // Save and Delete both ask for confirmation in onClick, while Cancel dismisses at once.
        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        Button btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnDelete, R.color.color_red);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);

        /**
         * * CHOOSE DATE FOR START DATE *
         */
        startDateNew = view.findViewById(R.id.startDateNew);
        // In by-cycle mode the start date drives the computed end date.
        startDateNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaching the watcher while the handler runs keeps any text change made during
                // it from re-entering the watcher; it is attached again at the end.
                startDateNew.removeTextChangedListener(this);

                if (INSTANCE_HISTORY.isEnableByCycle()) {
                    // The end date is cleared first, so a start date that cannot yield a new end
                    // date leaves the field blank rather than stale: this covers an empty cycle
                    // count, a missing cycle setting, or a parse failure inside renderEndDate.
                    endDateNew.setText("");

                    if (s.length() > 0 && !TextUtils.isEmpty(numOfWeekNew.getText())) {
                        renderEndDate();
                    }

                }

                startDateNew.addTextChangedListener(this);
            }
        });
        // In by-cycle mode the picker is DatePickerFragment, which snaps the chosen day to a cycle
        // start; otherwise a plain picker writes the chosen day unchanged.
        startDateNew.setOnClickListener(v -> {
            if (INSTANCE_HISTORY.isEnableByCycle()) {
                DatePickerFragment dialogFragment = new DatePickerFragment();
                dialogFragment.setTechCommCoverageFormEdit(TechCommCoverageFormEdit.this);
                dialogFragment.setContext(getContext());
                dialogFragment.setInput(startDateNew);
                dialogFragment.show(getFragmentManager(), TechCommCoverageFormEdit.class.getSimpleName());
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogContent = inflater.inflate(R.layout.datepicker_dialog, null);
                final DatePicker picker = dialogContent.findViewById(R.id.datePicker);
                picker.setCalendarViewShown(true);
                picker.setFirstDayOfWeek(Calendar.MONDAY);
                // Same floor as the end-date picker: nothing before today can be chosen.
                picker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView cvPicker = picker.getCalendarView();
                cvPicker.setDate(cvPicker.getMaxDate(), false, true);
                cvPicker.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Start Date");
                builder.setView(dialogContent);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();
                    String date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    startDateNew.setText(date);
                    sync.set(false);
                });
                builder.setNegativeButton("CANCEL", (dialog, which) -> sync.set(false));
                dialogPickerDate = builder.create();
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                dialogPickerDate.show();

                /**Fixed size**/
                ((ViewGroup) picker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) picker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                //disable input
                ViewGroup yearContainer = ((ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")));
                if (yearContainer != null) {
                    for (int j = 0; j < yearContainer.getChildCount(); j++) {
                        View childView = yearContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText) childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup monthContainer = ((ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")));
                if (monthContainer != null) {
                    for (int j = 0; j < monthContainer.getChildCount(); j++) {
                        View childView = monthContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText) childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup dayContainer = ((ViewGroup) picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")));
                if (dayContainer != null) {
                    for (int j = 0; j < dayContainer.getChildCount(); j++) {
                        View childView = dayContainer.getChildAt(j);
                        if (childView instanceof EditText) {
                            ((EditText) childView).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
        });

        amountNew = view.findViewById(R.id.amountNew);
        // The system keyboard is suppressed and the inherited registerShowNumberSymbolKeyBoard
        // helper is attached instead; focus starts here, so the amount is the first field edited.
        amountNew.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(amountNew, false, 650, 120, 1250, 360);
        amountNew.requestFocus();

        numOfWeekNew = view.findViewById(R.id.numOfWeekNew);
        // The cycle count also drives the computed end date; unlike the start-date watcher, this
        // one clears endDateNew in either mode.
        numOfWeekNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                numOfWeekNew.removeTextChangedListener(this);

                endDateNew.setText("");

                // renderEndDate runs only when both fields have text; it rechecks them itself
                // because the start-date watcher also reaches it.
                if (s.length() > 0 && !TextUtils.isEmpty(startDateNew.getText())) {
                    renderEndDate();
                }

                // Keeps the cursor at the end of the text after every change.
                numOfWeekNew.setSelection(numOfWeekNew.getText().length());

                numOfWeekNew.addTextChangedListener(this);
            }
        });

        numOfWeekNew.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(numOfWeekNew, true, 650, 120, 1250, 360);

        // These four listeners make each New pair act as a radio pair: checking one unchecks the
        // other, and unchecking one checks the other. CompoundButton notifies only on a real state
        // change, so the mutual setChecked calls stop after one bounce.
        cbFixCoverageNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbNonFixCoverageNew.setChecked(false);
                } else {
                    cbNonFixCoverageNew.setChecked(true);
                }
            }
        });

        cbNonFixCoverageNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbFixCoverageNew.setChecked(false);
                } else {
                    cbFixCoverageNew.setChecked(true);
                }
            }
        });

        cbEverydayNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbWorkingdayNew.setChecked(false);
                } else {
                    cbWorkingdayNew.setChecked(true);
                }
            }
        });

        cbWorkingdayNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbEverydayNew.setChecked(false);
                } else {
                    cbEverydayNew.setChecked(true);
                }
            }
        });

        if (INSTANCE_HISTORY != null) {
            if (INSTANCE_HISTORY.getCoverageAmount() != null) {
                // One decimal place in the default locale, rounded half up, so 12.25 shows as
                // "12.3"; both columns start from the same stored amount.
                amountCurrent.setText(String.format("%.1f", INSTANCE_HISTORY.getCoverageAmount()));
                amountNew.setText(String.format("%.1f", INSTANCE_HISTORY.getCoverageAmount()));
            } else {
                amountCurrent.setText("");
                amountNew.setText("");
            }
            // The watchers above fire during these setText calls. Setting the count clears
            // endDateNew, and setting the start date in by-cycle mode clears it again and
            // recomputes it from the count. The stored end date is written after both, so on open
            // the field shows the saved value, not the recomputed one.
            if (INSTANCE_HISTORY.getNumberOfCycles() != null) {
                numOfWeekCurrent.setText(INSTANCE_HISTORY.getNumberOfCycles().toString());
                numOfWeekNew.setText(INSTANCE_HISTORY.getNumberOfCycles().toString());
            } else {
                numOfWeekCurrent.setText("");
                numOfWeekNew.setText("");
            }
            if (INSTANCE_HISTORY.getStartedDate() != null) {
                startDateCurrent.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
                startDateNew.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
                // A start date already in the past is locked, so only coverage that has not
                // started yet can have its start moved.
                if (Calendar.getInstance().getTime().after(INSTANCE_HISTORY.getStartedDate())) {
                    startDateNew.setEnabled(false);
                    startDateNew.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                }
            } else {
                startDateCurrent.setText("");
                startDateNew.setText("");
            }
            if (INSTANCE_HISTORY.getEndedDate() != null) {
                endDateCurrent.setText(DateUtil.formatDate(INSTANCE_HISTORY.getEndedDate(), "MM/dd/yyyy"));
                endDateNew.setText(DateUtil.formatDate(INSTANCE_HISTORY.getEndedDate(), "MM/dd/yyyy"));
            } else {
                endDateCurrent.setText("");
                endDateNew.setText("");
            }

            // By-cycle mode shows the cycle-count rows, hides the fixed/non-fixed and working-day
            // choices, and locks the end date because renderEndDate computes it; the other mode
            // reverses this and loads the checkboxes from the record. The getParent chains depend
            // on how deeply each widget is nested in the layout.
            if (INSTANCE_HISTORY.isEnableByCycle()) {
                ((LinearLayout) numOfWeekCurrent.getParent().getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cbFixCoverageCurrent.getParent().getParent().getParent()).setVisibility(View.GONE);
                ((LinearLayout) cbNonFixCoverageCurrent.getParent().getParent().getParent()).setVisibility(View.GONE);

                ((LinearLayout) numOfWeekNew.getParent().getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cbFixCoverageNew.getParent().getParent().getParent()).setVisibility(View.GONE);
                ((LinearLayout) cbNonFixCoverageNew.getParent().getParent().getParent()).setVisibility(View.GONE);

                // Disabled and unfocusable, so the end-date picker listener never fires in this
                // mode.
                endDateNew.setEnabled(false);
                endDateNew.setFocusable(false);
                endDateNew.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                workingTypeLayoutCurrent.setVisibility(View.GONE);
                dashLineCurrent.setVisibility(View.GONE);
                workingTypeLayoutNew.setVisibility(View.GONE);
                dashLineNew.setVisibility(View.GONE);
            } else {
                ((LinearLayout) numOfWeekCurrent.getParent().getParent()).setVisibility(View.GONE);
                ((LinearLayout) cbFixCoverageCurrent.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cbNonFixCoverageCurrent.getParent().getParent().getParent()).setVisibility(View.VISIBLE);

                ((LinearLayout) numOfWeekNew.getParent().getParent()).setVisibility(View.GONE);
                ((LinearLayout) cbFixCoverageNew.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cbNonFixCoverageNew.getParent().getParent().getParent()).setVisibility(View.VISIBLE);

                endDateNew.setEnabled(true);
                endDateNew.setFocusable(true);
                endDateNew.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

                workingTypeLayoutCurrent.setVisibility(View.VISIBLE);
                dashLineCurrent.setVisibility(View.VISIBLE);
                workingTypeLayoutNew.setVisibility(View.VISIBLE);
                dashLineNew.setVisibility(View.VISIBLE);

                // Both boxes of each pair are set explicitly, because the Current column has no
                // listeners to keep its partner in step.
                cbFixCoverageCurrent.setChecked(INSTANCE_HISTORY.isEnableFixed());
                cbNonFixCoverageCurrent.setChecked(!INSTANCE_HISTORY.isEnableFixed());
                cbFixCoverageNew.setChecked(INSTANCE_HISTORY.isEnableFixed());
                cbNonFixCoverageNew.setChecked(!INSTANCE_HISTORY.isEnableFixed());

                cbEverydayCurrent.setChecked(INSTANCE_HISTORY.isEnableEveryday());
                cbWorkingdayCurrent.setChecked(!INSTANCE_HISTORY.isEnableEveryday());
                cbEverydayNew.setChecked(INSTANCE_HISTORY.isEnableEveryday());
                cbWorkingdayNew.setChecked(!INSTANCE_HISTORY.isEnableEveryday());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.btnDelete:
                // Both Delete and Save refuse to start while the app-wide network flag reports
                // offline, before any confirmation appears.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }

                // Deletion runs only after the user confirms, and the confirmation cannot be
                // dismissed by tapping outside it.
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to DELETE this comm coverage ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> new DeleteHistory(TechCommCoverageFormEdit.this).execute(INSTANCE_HISTORY))
                        .setNegativeButton(android.R.string.no, null).show();
                break;
            case R.id.btnSave:

                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }

                // A valid form is needed before the confirmation appears; accepting it calls save,
                // which starts UpdateHistory.
                if (validateForm()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to UPDATE this comm coverage ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> save())
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a warning and focusing the
     * offending field where one applies. Amount and start date are always required, the cycle
     * count only in by-cycle mode, and the end-date order only in the other mode, where an empty
     * end date passes.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(amountNew.getText())) {
            showMessage(getString(R.string.warning), "Please input amount");
            amountNew.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(startDateNew.getText())) {
            showMessage(getString(R.string.warning), "Please input start date");
            startDateNew.requestFocus();
            return false;
        }

        if (INSTANCE_HISTORY.isEnableByCycle()) {
            if (TextUtils.isEmpty(numOfWeekNew.getText())) {
                showMessage(getString(R.string.warning), "Please input no.of cycle");
                numOfWeekNew.requestFocus();
                return false;
            } else if (numOfWeekNew.getText().length() > 0) {
                int num;
                try {
                    // Text that does not parse as an int is treated as 0, so "abc" and "0" both
                    // fail with the same message.
                    num = Integer.valueOf(numOfWeekNew.getText().toString());
                } catch (NumberFormatException e) {
                    num = 0;
                }
                if (num == 0) {
                    showMessage(getString(R.string.warning), "Please input no.of cycle");
                    numOfWeekNew.requestFocus();
                    return false;
                }
            }
        } else {
            // Only a start strictly after the end fails; equal start and end dates pass because
            // after returns false for equal dates.
            if (!TextUtils.isEmpty(endDateNew.getText()) && DateUtil.formatStringToDate(startDateNew.getText().toString(), "MM/dd/yyyy").after(DateUtil.formatStringToDate(endDateNew.getText().toString(), "MM/dd/yyyy"))) {
                showMessage(getString(R.string.warning), "End Date CAN NOT before Start Date");
                return false;
            }
        }

        return true;
    }

    /**
     * Relies on validateForm having passed, since it parses the count without a guard. It sets
     * status to true, copies the New fields into INSTANCE_HISTORY, and starts UpdateHistory with
     * that same object.
     */
    private void save() {
        Double amount = NumberUtil.parseDouble(amountNew.getText().toString());
        String startDateText = startDateNew.getText().toString();

        INSTANCE_HISTORY.setStatus(true);
        INSTANCE_HISTORY.setCoverageAmount(amount);
        INSTANCE_HISTORY.setStartedDate(DateUtil.formatStringToDate(startDateText, "MM/dd/yyyy"));

        if (INSTANCE_HISTORY.isEnableByCycle()) {
            Integer numOfWeeks = Integer.valueOf(numOfWeekNew.getText().toString());
            INSTANCE_HISTORY.setNumberOfCycles(numOfWeeks);

            String endDateText = endDateNew.getText().toString();
            // In by-cycle mode the end date is read back from the field that renderEndDate filled
            // and passed through DateUtil.getEndDate again.
            INSTANCE_HISTORY.setEndedDate(DateUtil.getEndDate(DateUtil.formatStringToDate(endDateText, "MM/dd/yyyy")));
        } else {
            INSTANCE_HISTORY.setEnableFixed(cbFixCoverageNew.isChecked());
            INSTANCE_HISTORY.setEnableEveryday(cbEverydayNew.isChecked());

            String endDateText = endDateNew.getText().toString();
            // In the free mode an empty end date is stored as null.
            INSTANCE_HISTORY.setEndedDate(!TextUtils.isEmpty(endDateNew.getText()) ? DateUtil.getEndDate(DateUtil.formatStringToDate(endDateText, "MM/dd/yyyy")) : null);
        }

        new UpdateHistory(TechCommCoverageFormEdit.this).execute(INSTANCE_HISTORY);
    }

    /**
     * Deletes the record off the main thread, holding the fragment weakly so a pending task does
     * not keep a closed dialog alive. Each step does nothing once the fragment is gone or isSafe
     * returns false. Result code 0 means deleted and 1 means failed.
     */
    public static class DeleteHistory extends AsyncTask<CoverageHistory, Void, CoverageHistory> {
        private WeakReference<TechCommCoverageFormEdit> techCommCoverageWeakReference;

        DeleteHistory(TechCommCoverageFormEdit TechCommCoverageFormEdit) {
            this.techCommCoverageWeakReference = new WeakReference<>(TechCommCoverageFormEdit);
        }

        @Override
        protected void onPreExecute() {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            if (my != null && my.isSafe()) {
                my.showProcessing();
            }
        }

        @Override
        protected CoverageHistory doInBackground(CoverageHistory... histories) {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            CoverageHistory history = null;
            if (my != null && my.isSafe()) {
                history = histories[0];
                if (history != null) {
                    try {
                        // A record without an id counts as deleted without a database call;
                        // otherwise the model's boolean decides, and any exception maps to code 1.
                        boolean result = history.getId() == null || my.mDatabase.getTechModel().deleteCoverageHistory(history.getId());
                        history.setResultCode(result ? 0 : 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        history.setResultCode(1);
                    }
                }
            }
            // Null comes back when the fragment is gone or no record was passed, and onPostExecute
            // treats that as failure.
            return history;
        }

        @Override
        protected void onPostExecute(CoverageHistory result) {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            if (my != null && my.isSafe()) {
                my.hideProcessing();

                // On success the parent list reloads for the record's technician before the dialog
                // closes; on failure the dialog stays open with a warning.
                if (result != null && result.getResultCode() == 0) {
                    //Refresh
                    if (my.techCommCoverage != null && result.getTechId() != null) {
                        my.techCommCoverage.reloadCommCoverage(result.getTechId());
                    }

                    my.dismiss();
                } else {
                    my.showMessage(my.getString(R.string.warning), "Can't delete this comm coverage");
                }

                cancel(true);
            }
        }
    }

    /**
     * Saves the record off the main thread, holding the fragment weakly like DeleteHistory. The id
     * picks the path: with an id the model validates with true and updates; without one it
     * validates with false and adds.
     */
    public static class UpdateHistory extends AsyncTask<CoverageHistory, Void, CoverageHistory> {
        private WeakReference<TechCommCoverageFormEdit> techCommCoverageWeakReference;

        UpdateHistory(TechCommCoverageFormEdit TechCommCoverageFormEdit) {
            this.techCommCoverageWeakReference = new WeakReference<>(TechCommCoverageFormEdit);
        }

        @Override
        protected void onPreExecute() {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            if (my != null && my.isSafe()) {
                my.showProcessing();
            }
        }

        @Override
        protected CoverageHistory doInBackground(CoverageHistory... histories) {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            CoverageHistory history = null;
            if (my != null && my.isSafe()) {
                try {
                    history = histories[0];
                    if (history == null) {
                        return null;
                    }

                    boolean result = history.getId() != null ? my.mDatabase.getTechModel().validateCommCovarage(history, true) : my.mDatabase.getTechModel().validateCommCovarage(history, false);
                    // A validation rejection returns the submitted record with code 1 and skips
                    // the write.
                    if (!result) {
                        history.setResultCode(1);
                        return history;
                    }

                    history = history.getId() != null ? my.mDatabase.getTechModel().updateCoverageHistorys(history) : my.mDatabase.getTechModel().addCoverageHistorys(history);
                    // Success requires the model to return a record with an id. A null return falls
                    // back to the submitted record with code 1, so the caller always gets a failure
                    // code.
                    if (history != null && history.getId() != null) {
                        history.setResultCode(0);
                    } else {
                        if (history == null) {
                            history = histories[0];
                        }
                        history.setResultCode(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception during validation or the write leaves history holding the
                    // submitted record, which gets code 1; only a failure before histories[0] is
                    // read leaves it null.
                    if (history != null) {
                        history.setResultCode(1);
                    }
                }
            }
            return history;
        }

        @Override
        protected void onPostExecute(CoverageHistory result) {
            TechCommCoverageFormEdit my = techCommCoverageWeakReference.get();
            if (my != null && my.isSafe()) {
                my.hideProcessing();

                if (result != null && result.getResultCode() == 0) {
                    //Refresh
                    if (my.techCommCoverage != null && result != null && result.getTechId() != null) {
                        my.techCommCoverage.reloadCommCoverage(result.getTechId());
                    }

                    my.dismiss();
                } else {
                    //Show validate message
                    if (result != null && result.getId() == null) {
                        my.showMessage(my.getString(R.string.warning), "Can't create this comm coverage");
                    } else {
                        my.showMessage(my.getString(R.string.warning), "Can't update this comm coverage");
                    }
                }

                cancel(true);
            }
        }
    }

    /**
     * Fills endDateNew from startDateNew, the cycle count and the global payout cycle. It returns
     * quietly when either field is empty or no cycle is set, and it swallows any parse failure, so
     * endDateNew stays as the callers left it, which is empty.
     */
    private void renderEndDate() {
        try {
            if (TextUtils.isEmpty(startDateNew.getText()) || TextUtils.isEmpty(numOfWeekNew.getText())) {
                return;
            }

            CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
            if (commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                return;
            }

            Date startDate = DateUtil.formatStringToDate(startDateNew.getText().toString(), "MM/dd/yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);

            // A count of 0 still yields a date: weekly and semi-monthly give the day before the
            // start, and monthly gives the last day of the previous month.
            int numOfWeek = Integer.valueOf(numOfWeekNew.getText().toString());
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                // Start plus count weeks, minus one day, so two cycles end 13 days after the start
                // day.
                cal.add(Calendar.WEEK_OF_YEAR, numOfWeek);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                // step through half-month periods starting on the 1st or the 16th
                while (numOfWeek > 0) {
                    // Each pass moves to the next boundary: the 1st jumps to the 16th, and any
                    // other day jumps to the 1st of the next month. A start on the 1st with 3
                    // cycles goes to the 16th, then the next 1st, then the next 16th, and the step
                    // back ends on the 15th of the following month. A start on the 10th spends its
                    // first pass reaching the next month's 1st.
                    if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                        cal.set(Calendar.DAY_OF_MONTH, 16);
                    } else {
                        cal.add(Calendar.MONTH, 1);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                    }

                    numOfWeek--;
                }

                // Steps back from the first day of the next period to the last day of the final
                // covered one.
                cal.add(Calendar.DAY_OF_MONTH, -1);
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                // This adds numOfWeek months, sets the day to the 1st, then steps back one day.
                // The result is the last day of the month numOfWeek - 1 months after the start
                // month. Example: a January start with 1 cycle ends on the last day of January.
                // Setting day 1 after the add also removes any month-end clamping from the add.
                cal.add(Calendar.MONTH, numOfWeek);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH, -1);//last day of month
            }

            // The computed day goes through DateUtil.getEndDate before formatting; a null result
            // blanks the field.
            Date endDate = DateUtil.getEndDate(cal.getTime());
            this.endDateNew.setText(endDate != null ? DateUtil.formatDate(endDate, "MM/dd/yyyy") : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start-date picker for by-cycle mode. The caller sets the three weak references before show.
     * onDateSet writes a cycle-aligned start date into the referenced EditText, which fires that
     * field's watcher and recomputes the end date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private WeakReference<Context> mContextReference;
        private WeakReference<TechCommCoverageFormEdit> techCommCoverageReference;
        private WeakReference<EditText> inputReference;

        void setTechCommCoverageFormEdit(TechCommCoverageFormEdit techCommCoverage) {
            this.techCommCoverageReference = new WeakReference<>(techCommCoverage);
        }

        void setContext(Context mContext) {
            this.mContextReference = new WeakReference<>(mContext);
        }

        void setInput(EditText input) {
            this.inputReference = new WeakReference<>(input);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a live context no dialog is built and null is returned.
            if (mContextReference != null && mContextReference.get() != null) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);

                // The floor comes from DateUtil.getMonday applied to today; the picker's minimum
                // is one second before it.
                Date minimum = DateUtil.getMonday(year, month, day);

                DatePickerDialog picker = new DatePickerDialog(mContextReference.get(), this, year, month, day);
                picker.setTitle("Select Date");
                picker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                picker.getDatePicker().setMinDate(minimum.getTime() - 1000);

                CalendarView cvPicker = picker.getDatePicker().getCalendarView();
                cvPicker.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
                cvPicker.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);

                cvPicker.setDate(cvPicker.getMaxDate(), false, true);

                cvPicker.setDate(c.getTimeInMillis(), false, true);

                /**Fixed size**/
                ((ViewGroup) picker.getDatePicker().getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) picker.getDatePicker().getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                // CANCEL is routed to the DatePickerDialog's own click handling, since the dialog
                // is passed as the listener.
                picker.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", picker);

                return picker;
            }

            return null;
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Does nothing if the form or the target field has been collected, or if no payout
            // cycle is configured; an unrecognised cycle writes an empty string.
            if (techCommCoverageReference != null && techCommCoverageReference.get() != null && inputReference != null && inputReference.get() != null) {
                CommissionSetting commissionSetting = techCommCoverageReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
                if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
                    Date startDate = null;
                    if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                        // Weekly starts are snapped through DateUtil.getMonday.
                        startDate = DateUtil.getMonday(year, month, dayOfMonth);
                    } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, dayOfMonth);

                        // Days 1 to 15 map to the month's first day through
                        // DateUtil.getFirstDayOfMonth; later days are moved to the 16th and passed
                        // through DateUtil.getStartDate.
                        if (dayOfMonth <= 15) {
                            startDate = DateUtil.getFirstDayOfMonth(cal.getTime());
                        } else {
                            cal.set(Calendar.DAY_OF_MONTH, 16);
                            startDate = DateUtil.getStartDate(cal.getTime());
                        }
                    } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, dayOfMonth);

                        // Monthly starts map through DateUtil.getFirstDayOfMonth whatever day was
                        // picked.
                        startDate = DateUtil.getFirstDayOfMonth(cal.getTime());
                    }

                    // Setting this text fires the start-date watcher, which clears and recomputes
                    // the end date.
                    this.inputReference.get().setText(startDate != null ? DateUtil.formatDate(startDate, "MM/dd/yyyy") : "");
                }
            }
        }
    }
}
