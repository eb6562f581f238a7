/*
 * Shows a dialog for editing one housing rental charge history record, with its stored values
 * read-only beside an editable copy. The record arrives as JSON in the "history" argument and is
 * rendered into both columns. Save rewrites the record from the editable fields and sends it to
 * the tech model in a background task; Delete sends the record to a delete task instead. Amounts
 * are typed per month and converted to and from the per-cycle amount using the commission
 * setting's payout cycle, which also decides how picked dates snap to cycle boundaries. When
 * either task succeeds, the owning TechHRC screen reloads the tech's history and the dialog
 * closes.
 */
package com.telrolio.app.fragment.tech;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.HRCStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.HRCHistory;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Handles Save, Delete and Cancel clicks itself. The field listeners are attached in onViewCreated
 * before renderHistory fills the fields, because several fields are derived from others through
 * those listeners.
 */
public class TechHRCFormEdit extends AbstractDialogFragment implements Button.OnClickListener {
    /**
     * The per-cycle amount that gets saved. The watcher on amountPerMonth recomputes it, so it is
     * not read from the user directly.
     */
    private EditText amountCycle;
    private EditText amountPerMonth;
    private CheckBox cbDeduction;
    private EditText applyDate;
    private EditText endDate;
    /**
     * The check payout percentage. Its watcher writes the complement to 100 into diffPO on every
     * change.
     */
    private EditText checkPO;
    /**
     * The "Old" fields show the record as stored. renderHistory fills them once, and neither
     * validateForm nor prepareSaving reads them back.
     */
    private EditText applyDateOld;
    private EditText endDateOld;
    private EditText amountPerMonthOld;
    private EditText amountPerWeekOld;
    private EditText checkPOOld;
    private EditText diffPO;
    private EditText diffPOOld;
    private CheckBox cbDeductionOld;

    /**
     * The owning screen, whose reloadHistory runs after a successful save or delete. If it is
     * null, nothing is reloaded.
     */
    private TechHRC techHRC;
    /**
     * The record being edited, parsed from the arguments in onViewCreated. prepareSaving mutates
     * it in place, and both tasks receive this same object.
     */
    private HRCHistory INSTANCE_HISTORY = null;
    /**
     * Kept as a field so disableForm can hide it after the view is built.
     */
    private Button btnDelete;

    /**
     * Set this before the dialog is shown so the task callbacks can refresh that screen.
     */
    public void setTechHRC(TechHRC techHRC) {
        this.techHRC = techHRC;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setLayout takes raw pixels, so the dialog's physical size varies with screen density.
        Objects.requireNonNull(getDialog()).getWindow().setLayout(1290, 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs before the
        // layout is inflated and returned.
        Objects.requireNonNull(getDialog()).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // Anchors the dialog to the bottom end corner; with bottom gravity, y lifts it 20 pixels
        // up from the bottom edge.
        wmlp.gravity = Gravity.END | Gravity.BOTTOM;
        wmlp.y = 20;
        return inflater.inflate(R.layout.fragment_tech_hrc_edit_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the "history" argument to hold the record as JSON. A fragment shown without
        // arguments would throw at getArguments().
        INSTANCE_HISTORY = new Gson().fromJson(getArguments().getString("history"), HRCHistory.class);
        TextView cycleName = view.findViewById(R.id.cycleName);
        TextView cycleNameOld = view.findViewById(R.id.cycleNameOld);

        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        // With no cycle configured, both labels keep their layout text. An unrecognised cycle name
        // leaves the new label unchanged, and that label is still copied to the old column.
        if(commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                cycleName.setText("Weekly  $ ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                cycleName.setText("Semi-Monthly  $ ");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                cycleName.setText("Monthly  $ ");
            }
            cycleNameOld.setText(cycleName.getText());
        }

        cbDeductionOld = view.findViewById(R.id.cbDeductionOld);
        amountPerMonthOld = view.findViewById(R.id.amountPerMonthOld);
        amountPerWeekOld = view.findViewById(R.id.amountPerWeekOld);
        applyDateOld = view.findViewById(R.id.applyDateOld);
        endDateOld = view.findViewById(R.id.endDateOld);
        checkPOOld = view.findViewById(R.id.checkPOOld);
        diffPOOld = view.findViewById(R.id.diffPOOld);

        cbDeduction = view.findViewById(R.id.cbDeduction);
        amountPerMonth = view.findViewById(R.id.amountPerMonth);
        amountCycle = view.findViewById(R.id.amountCycle);
        applyDate = view.findViewById(R.id.applyDate);
        endDate = view.findViewById(R.id.endDate);
        checkPO = view.findViewById(R.id.checkPO);
        diffPO = view.findViewById(R.id.diffPO);

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);
        btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnDelete, R.color.color_red);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);

        // The start field opens a picker that snaps the chosen day to the start of its payout
        // cycle; see onDateSet below.
        applyDate.setOnClickListener(v -> {
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setContext(getContext());
            newFragment.setInput(applyDate);
            newFragment.setTechHRCFormEdit(this);
            newFragment.show(getFragmentManager(), TechHRC.class.getSimpleName());
        });
        endDate.setOnClickListener(v -> {
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setContext(getContext());
            newFragment.setInput(endDate);
            // Makes the picker snap to the end of the cycle rather than its start.
            newFragment.setGetWeekendDate(Boolean.TRUE);
            newFragment.setTechHRCFormEdit(this);
            newFragment.show(getFragmentManager(), TechHRC.class.getSimpleName());
        });
        amountPerMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable changeEditable) {
                // The watcher is detached while the handler runs and re-attached on every exit,
                // including the early return, so edits made here cannot re-enter it.
                amountPerMonth.removeTextChangedListener(this);
                if (changeEditable.length() > 0) {
                    CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
                    if(commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                        amountPerMonth.addTextChangedListener(this);
                        return;
                    }

                    // Converts the monthly figure to the per-cycle amount. For 1000 a month,
                    // weekly gives 1000 * 12 / 52 = 230.769..., shown as "230.77"; semi-monthly
                    // gives "500.00"; monthly stays "1000.00".
                    Double change = NumberUtil.parseDouble(changeEditable.toString());
                    if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                        change = change * 12 / 52;
                    } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                        change = change / 2;
                    } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                        // monthly amount is already the amount per cycle
                    } else {
                        // A cycle name matching none of the three gives 0.00, which validateForm
                        // then rejects as a missing amount.
                        change = 0D;
                    }
                    amountCycle.setText(String.format("%.2f", change));
                    // Keeps the cursor at the end of the typed amount.
                    amountPerMonth.setSelection(amountPerMonth.getText().length());
                } else {
                    // Clearing the monthly amount also clears the per-cycle amount, so
                    // validateForm treats the form as having no amount.
                    amountCycle.setText("");
                }
                amountPerMonth.addTextChangedListener(this);
            }
        });
        cbDeduction.setOnCheckedChangeListener((compoundButton, b) -> {
            // Checking the box only unlocks the percentage field. Unchecking locks it and resets
            // it to 50.0, which the checkPO watcher turns into a difference of 50.0.
            if (b) {
                checkPO.setEnabled(true);
                checkPO.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            } else {
                checkPO.setEnabled(false);
                checkPO.setText("50.0");
                checkPO.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            }
        });


        // Clamps the old percentage to 0..100 and mirrors its complement. A clamped value is
        // written back, which fires this watcher again and then takes the in-range branch: 120
        // becomes "100.0" and diffPOOld becomes "0.0".
        checkPOOld.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable changeEditable) {
                if (changeEditable.length() > 0) {
                    Double change = NumberUtil.parseDouble(changeEditable.toString());

                    if(change > 100) {
                        change = 100D;
                        checkPOOld.setText(change.toString());
                        diffPOOld.setText(Double.valueOf(0).toString());
                    } else if(change < 0) {
                        change = 0D;
                        checkPOOld.setText(change.toString());
                        diffPOOld.setText(Double.valueOf(100).toString());
                    } else {
                        diffPOOld.setText(Double.valueOf(100 - change).toString());
                    }
                } else {
                    diffPOOld.setText("0.0");
                }
            }
        });
        // Applies the same clamping to the editable percentage, with the watcher detached during
        // its own writes. 120 becomes "100" with diffPO "0", 30 gives diffPO "70.0", and an empty
        // field gives diffPO "100".
        checkPO.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable changeEditable) {
                checkPO.removeTextChangedListener(this);
                if (changeEditable.length() > 0) {
                    Double change = NumberUtil.parseDouble(changeEditable.toString());

                    if(change > 100) {
                        change = 100D;
                        checkPO.setText(String.valueOf(Double.valueOf(change).intValue()));
                        diffPO.setText("0");
                    } else if(change < 0) {
                        change = 0D;
                        checkPO.setText(String.valueOf(Double.valueOf(change).intValue()));
                        diffPO.setText("100");
                    } else {
                        diffPO.setText(String.valueOf(Double.valueOf(100 - change)));
                    }
                } else {
                    diffPO.setText("100");
                }
                checkPO.addTextChangedListener(this);
            }
        });

        // Default set before rendering, so diffPO shows 50.0 unless the record supplies its own
        // percentage.
        checkPO.setText("50.0");
        // Runs after every listener is attached: setting amountPerMonth recomputes amountCycle,
        // and setting either percentage fills its difference field.
        renderHistory();

        // The system keyboard is suppressed for these two fields, which are handed to
        // registerShowNumberSymbolKeyBoard with fixed coordinates instead.
        amountPerMonth.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(amountPerMonth, false, 650, 120, 1250, 360);
        checkPO.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(checkPO, false, 650, 120, 1250, 360);
    }

    @Override
    public void onClick(View v) {
        // Save and Delete both refuse to proceed while ConfigUtil.NETWORK_STATUS_ONLINE is false,
        // and both ask for confirmation before starting their task.
        switch (v.getId()) {
            case R.id.btnSave:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }
                if(validateForm()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to UPDATE this housing rental charge?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // Runs only on the confirming button; prepareSaving starts the
                                // update task itself.
                                prepareSaving();
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;

            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnDelete:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to DELETE this housing rental charge?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Deletes the record as it was loaded; edits made in the form are not
                            // applied first.
                            new DeleteHistory(this).execute(INSTANCE_HISTORY);
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                break;
        }
    }

    /**
     * Checks fields in order and stops at the first failure, showing a warning and focusing that
     * field. Returns true only when all checks pass.
     */
    private boolean validateForm() {
        // Checks the derived per-cycle amount rather than the typed monthly one, so a monthly
        // amount that converts to 0, as with an unknown cycle, is rejected here.
        if (TextUtils.isEmpty(amountCycle.getText())) {
            showMessage("Warning", "Please input monthly");
            amountPerMonth.requestFocus();
            return false;
        } else {
            Double amount = NumberUtil.parseDouble(amountCycle.getText().toString());
            if (Objects.equals(amount, Double.valueOf(0))) {
                showMessage("Warning", "Please input monthly");
                amountPerMonth.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty(applyDate.getText())) {
            showMessage("Warning", "Please input start date");
            applyDate.requestFocus();
            return false;
        } else {
            // Any parse failure, such as an empty end date, is swallowed. The order check is then
            // skipped and the form still passes this step.
            try {
                Date sDate = DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy");
                Date endDate = DateUtil.formatStringToDate(this.endDate.getText().toString(), "MM/dd/yyyy");
                if (endDate.before(sDate)) {
                    showMessage("Warning", "Please input end date after start date");
                    this.endDate.requestFocus();
                    return false;
                }
            } catch (Exception ignored) {
            }
        }

        // With deduction off, the percentage is not checked because prepareSaving stores 50 in
        // that case.
        if(cbDeduction.isChecked()) {
            if (TextUtils.isEmpty(checkPO.getText())) {
                showMessage("Warning", "Please input check payout");
                checkPO.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the validated form values into INSTANCE_HISTORY and starts UpdateHistory. A record
     * without an id is left untouched and no task starts.
     */
    private void prepareSaving() {
        Double amountCycle = NumberUtil.parseDouble(this.amountCycle.getText().toString());
        String startDate = this.applyDate.getText().toString();

        if (INSTANCE_HISTORY != null && INSTANCE_HISTORY.getId() != null) {
            INSTANCE_HISTORY.setAmountPerCycle(amountCycle);
            // Every save resets the number of cycles to 0.
            INSTANCE_HISTORY.setNumberOfCycles(0);
            try {
                // If the start date fails to parse, the exception is printed and the stored start
                // date remains, and that stored date decides the status below.
                INSTANCE_HISTORY.setStartedDate(DateUtil.formatStringToDate(startDate, "MM/dd/yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An empty end field leaves the stored end date as it was. Otherwise the parsed
                // date passes through DateUtil.getEndDate before it is kept.
                if (!TextUtils.isEmpty(this.endDate.getText())) {
                    INSTANCE_HISTORY.setEndedDate(DateUtil.formatStringToDate(endDate.getText().toString(), "MM/dd/yyyy"));
                    INSTANCE_HISTORY.setEndedDate(DateUtil.getEndDate(INSTANCE_HISTORY.getEndedDate()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An unchecked deduction saves 50 as the percentage, matching the value the unchecked
            // checkbox writes into the field.
            if(cbDeduction.isChecked()) {
                INSTANCE_HISTORY.setApplyDeduction(true);
                Double checkPO = NumberUtil.parseDouble(this.checkPO.getText().toString());
                INSTANCE_HISTORY.setCheckPOPercent(checkPO);
            } else {
                INSTANCE_HISTORY.setApplyDeduction(false);
                INSTANCE_HISTORY.setCheckPOPercent(50D);
            }

            Calendar calendar = Calendar.getInstance();
            Date nDate = calendar.getTime();

            // Status is ACTIVATED when the start date is at or before the current instant,
            // otherwise PENDING. The comparison includes the time of day, not just the date.
            if (nDate.compareTo(INSTANCE_HISTORY.getStartedDate()) >= 0) {
                INSTANCE_HISTORY.setStatus(HRCStatus.ACTIVATED.name());
            } else {
                INSTANCE_HISTORY.setStatus(HRCStatus.PENDING.name());
            }
            new UpdateHistory(this).execute(INSTANCE_HISTORY);
        }

    }

    /**
     * Fills the old column and the editable column from INSTANCE_HISTORY, then locks fields
     * according to status and dates. Does nothing when no record was parsed.
     */
    private void renderHistory() {
        if (INSTANCE_HISTORY == null) {
            return;
        }

        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();

        amountPerMonthOld.setText("");
        if (INSTANCE_HISTORY.getStartedDate() != null) {
            applyDateOld.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
        } else {
            applyDateOld.setText("");
        }
        if (INSTANCE_HISTORY.getEndedDate() != null) {
            endDateOld.setText(DateUtil.formatDate(INSTANCE_HISTORY.getEndedDate(), "MM/dd/yyyy"));
        } else {
            endDateOld.setText("");
        }

        // The old per-cycle field shows the stored amount unchanged. The monthly figure inverts
        // the amountPerMonth watcher: weekly 230.77 gives 230.77 * 52 / 12 = 1000.003..., shown as
        // "1000.00".
        if (INSTANCE_HISTORY.getAmountPerCycle() != null) {
            amountPerWeekOld.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle()));
            if(commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
                if(commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    amountPerMonthOld.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle() * 52 / 12));
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    amountPerMonthOld.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle() * 2));
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    amountPerMonthOld.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle()));
                }
            }
        } else {
            amountPerWeekOld.setText("");
            amountPerMonthOld.setText("");
        }

        // The old percentage is written only when deduction was applied, and that write drives the
        // checkPOOld watcher to fill diffPOOld.
        if (INSTANCE_HISTORY.getApplyDeduction() != null && INSTANCE_HISTORY.getApplyDeduction() == Boolean.TRUE) {
            cbDeductionOld.setChecked(true);
            if(INSTANCE_HISTORY.getCheckPOPercent() != null) {
                checkPOOld.setText(String.format("%.2f", INSTANCE_HISTORY.getCheckPOPercent()));
            }
        } else {
            cbDeductionOld.setChecked(false);
        }

        // new form
        amountPerMonth.setText("");
        if (INSTANCE_HISTORY.getStartedDate() != null) {
            applyDate.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
        } else {
            applyDate.setText("");
        }
        if (INSTANCE_HISTORY.getEndedDate() != null) {
            endDate.setText(DateUtil.formatDate(INSTANCE_HISTORY.getEndedDate(), "MM/dd/yyyy"));
        } else {
            endDate.setText("");
        }

        // amountCycle is set first, but for a known cycle the amountPerMonth watcher then
        // overwrites it from the rounded monthly figure. Weekly 230.77 goes to "1000.00" and back
        // to "230.77". For an unrecognised cycle, amountPerMonth is not set here and amountCycle
        // keeps the stored value.
        if (INSTANCE_HISTORY.getAmountPerCycle() != null) {
            amountCycle.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle()));
            if(commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
                if(commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    amountPerMonth.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle() * 52 / 12));
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    amountPerMonth.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle() * 2));
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    amountPerMonth.setText(String.format("%.2f", INSTANCE_HISTORY.getAmountPerCycle()));
                }
            }
        } else {
            amountCycle.setText("");
            amountPerMonth.setText("");
        }

        // When setChecked changes the box's state, the deduction listener also updates checkPO's
        // enabled state and background. Unchecking resets checkPO to 50.0 as well.
        if (INSTANCE_HISTORY.getApplyDeduction() != null && INSTANCE_HISTORY.getApplyDeduction() == Boolean.TRUE) {
            cbDeduction.setChecked(true);
            if(INSTANCE_HISTORY.getCheckPOPercent() != null) {
                checkPO.setText(String.format("%.2f", INSTANCE_HISTORY.getCheckPOPercent()));
            }
        } else {
            cbDeduction.setChecked(false);
        }

        // Disable when activated
        if (INSTANCE_HISTORY.getStatus() != null && INSTANCE_HISTORY.getStatus().equals(HRCStatus.ACTIVATED.name()) && INSTANCE_HISTORY.getStartedDate() != null) {
            // Without a configured cycle the period start cannot be worked out, so rendering ends
            // here and the end-date lock below is skipped as well.
            if(commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                return;
            }
            // Finds the first day of the payout period containing today. Weekly uses
            // DateUtil.getMonday; semi-monthly uses the 1st, or from the 16th on the 16th via
            // DateUtil.getStartDate; monthly uses the 1st. On the 20th under semi-monthly, the
            // result is the 16th.
            Calendar calendar = Calendar.getInstance();
            int calendarYear = calendar.get(Calendar.YEAR);
            int calendarMonth = calendar.get(Calendar.MONTH);
            int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);

            Date currentFirstDate = null;
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                currentFirstDate = DateUtil.getMonday(calendarYear, calendarMonth, calendarDay);
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendarYear, calendarMonth, calendarDay);
                if(calendarDay <= 15) {
                    currentFirstDate = DateUtil.getFirstDayOfMonth(calendar1.getTime());
                } else {
                    calendar1.set(Calendar.DAY_OF_MONTH, 16);
                    currentFirstDate = DateUtil.getStartDate(calendar1.getTime());
                }
            } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendarYear, calendarMonth, calendarDay);
                currentFirstDate = DateUtil.getFirstDayOfMonth(calendar1.getTime());
            }

            // A start date in an earlier period is locked so it cannot be moved; a start inside
            // the current period stays editable.
            if (INSTANCE_HISTORY.getStartedDate() != null && INSTANCE_HISTORY.getStartedDate().before(currentFirstDate)) {
                applyDate.setEnabled(false);
                applyDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            }
        }
        // Charges with no end date never reach disableForm from here.
        if (INSTANCE_HISTORY.getStatus() != null && INSTANCE_HISTORY.getStatus().equals(HRCStatus.ACTIVATED.name()) &&
                INSTANCE_HISTORY.getEndedDate() != null && Calendar.getInstance().getTime().before(INSTANCE_HISTORY.getEndedDate())) {
            // An activated charge whose end date is still ahead, whatever its start date: locks
            // amount, deduction and start date and hides delete. The end date stays editable.
            disableForm();
        }
    }

    /**
     * Greys out the amount, deduction and start date and hides Delete, leaving the end date and
     * Save untouched. checkPO and amountCycle only get the disabled background here; their enabled
     * state stays as set elsewhere.
     */
    private void disableForm() {
        amountPerMonth.setEnabled(false);
        amountPerMonth.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        cbDeduction.setEnabled(false);
        checkPO.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        amountCycle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        applyDate.setEnabled(false);
        applyDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        btnDelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the save off the main thread. It holds the form weakly and checks isSafe in every
     * callback, so a dismissed form gets no progress or result handling, and no database work is
     * done for it.
     */
    static class UpdateHistory extends AsyncTask<HRCHistory, Void, HRCHistory> {
        private WeakReference<TechHRCFormEdit> techHRCFormEditWeakReference;

        UpdateHistory(TechHRCFormEdit techHRCFormEdit){
            techHRCFormEditWeakReference = new WeakReference<>(techHRCFormEdit);
        }

        @Override
        protected void onPreExecute() {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                techHRCFormEdit.showProcessing();
            }
        }

        @Override
        protected HRCHistory doInBackground(HRCHistory... params) {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                // Only the first parameter is used.
                HRCHistory hrcHistory = params[0];
                boolean result;
                Date historyFrom = hrcHistory.getStartedDate();
                Date historyEnd = hrcHistory.getEndedDate();

                // Records whose id is above 0 are validated with the last argument true, others
                // with false. A validation failure returns the record with result code 1, and
                // nothing is written.
                if(hrcHistory != null && hrcHistory.getId() != null && hrcHistory.getId() > 0) {
                    result = techHRCFormEdit.mDatabase.getTechModel().validateHRC(hrcHistory.getTechId(), historyFrom, historyEnd, true);
                } else {

                    result = techHRCFormEdit.mDatabase.getTechModel().validateHRC(hrcHistory.getTechId(), historyFrom, historyEnd, false);
                }

                if(!result) {
                    hrcHistory.setResultCode(1);
                    return hrcHistory;
                }

                // A non-null id updates and a null id adds. The returned record's result code
                // drives onPostExecute.
                return hrcHistory != null && hrcHistory.getId() != null ? techHRCFormEdit.mDatabase.getTechModel().updateHRCHistorys(hrcHistory) : techHRCFormEdit.mDatabase.getTechModel().addHRCHistorys(hrcHistory);
            }
            return null;
        }

        @Override
        protected void onPostExecute(HRCHistory result) {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                techHRCFormEdit.hideProcessing();
                // Only result code 0 counts as success: it reloads the tech's history on the
                // owning screen and closes the dialog. Every other outcome, including a null
                // result, shows the same not-created warning.
                if (result != null && result.getResultCode() == 0) {
                    if (techHRCFormEdit.techHRC != null && result.getTechId() != null) {
                        techHRCFormEdit.techHRC.reloadHistory(result.getTechId());
                    }
                    techHRCFormEdit.dismiss();
                } else if(result != null && result.getId() == null) {
                    techHRCFormEdit.showMessage(techHRCFormEdit.getString(R.string.warning), techHRCFormEdit.getString(R.string.msg_hrc_not_create));
                } else {
                    techHRCFormEdit.showMessage(techHRCFormEdit.getString(R.string.warning), techHRCFormEdit.getString(R.string.msg_hrc_not_create));
                }
                // Called after the result has been handled, when the background work has already
                // finished.
                cancel(true);
            }
        }
    }

    /**
     * Deletes the record off the main thread, with the same weak reference and isSafe checks as
     * UpdateHistory.
     */
    static class DeleteHistory extends AsyncTask<HRCHistory, Void, HRCHistory> {
        private WeakReference<TechHRCFormEdit> techHRCFormEditWeakReference;

        DeleteHistory(TechHRCFormEdit techHRCFormEdit){
            techHRCFormEditWeakReference = new WeakReference<>(techHRCFormEdit);
        }

        @Override
        protected void onPreExecute() {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                techHRCFormEdit.showProcessing();
            }
        }

        @Override
        protected HRCHistory doInBackground(HRCHistory... params) {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                HRCHistory hrcHistory = params[0];
                // The result code is 0 when deleteHRCHistory reports success and 1 otherwise. A
                // record without an id is returned with whatever result code it already carried.
                if(hrcHistory != null && hrcHistory.getId() != null) {
                    boolean result = techHRCFormEdit.mDatabase.getTechModel().deleteHRCHistory(hrcHistory.getId());
                    hrcHistory.setResultCode(result ? 0 : 1);
                }
                return hrcHistory;
            }
            return null;
        }

        @Override
        protected void onPostExecute(HRCHistory result) {
            TechHRCFormEdit techHRCFormEdit = techHRCFormEditWeakReference.get();
            if (techHRCFormEdit != null && techHRCFormEdit.isSafe()) {
                techHRCFormEdit.hideProcessing();
                // Success reloads and closes, as a save does. Anything else, including a null
                // result, shows the delete warning.
                if (result != null && result.getResultCode() == 0) {
                    if (techHRCFormEdit.techHRC != null && result.getTechId() != null) {
                        techHRCFormEdit.techHRC.reloadHistory(result.getTechId());
                    }
                    techHRCFormEdit.dismiss();
                } else {
                    techHRCFormEdit.showMessage(techHRCFormEdit.getString(R.string.warning), "Can't delete this housing rental charge");
                }
                cancel(true);
            }
        }
    }

    /**
     * Date picker shared by both date fields. The caller sets context, input and form before
     * showing it, and the picked day is written back to the input after snapping to a cycle
     * boundary.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * These references are weak, so the picker does not keep the form, its views or the
         * context alive.
         */
        private WeakReference<EditText> inputReference;
        private WeakReference<Context> mContextReference;
        private WeakReference<TechHRCFormEdit> techHRCFormEditReference;
        private boolean isFirstCreated = false;
        private boolean isGetWeekendDate = false;

        void setTechHRCFormEdit(TechHRCFormEdit techHRCFormEdit){
            techHRCFormEditReference = new WeakReference<>(techHRCFormEdit);
        }

        void setGetWeekendDate(boolean isGetWeekendDate) {
            this.isGetWeekendDate = isGetWeekendDate;
        }

        public void setFirstCreate(boolean firstCreated){
            isFirstCreated = firstCreated;
        }

        void setContext(Context context){
            mContextReference = new WeakReference<>(context);
        }

        void setInput(EditText input){
            inputReference = new WeakReference<>(input);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // Returns null when no context was set or the context has been collected.
            if(mContextReference == null || mContextReference.get() == null) return null;
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // Opens on today; the month is zero-based, as both Calendar and DatePickerDialog use
            // it.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Date monday = DateUtil.getMonday(year, month, day);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog date = new DatePickerDialog(mContextReference.get(), this, year, month, day);

            date.setTitle("Select Date");
            date.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

            // The earliest selectable moment is one second before the instant DateUtil.getMonday
            // returns for today, so that instant itself can still be picked.
            date.getDatePicker().setMinDate(monday.getTime() - 1000);

            CalendarView calendarView = date.getDatePicker().getCalendarView();
            calendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            // Moves the calendar to its maximum date and then back to today, leaving today shown.
            calendarView.setDate(calendarView.getMaxDate(), false, true);
            calendarView.setDate(calendar.getTimeInMillis(), false, true);

            ((ViewGroup)date.getDatePicker().getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup)date.getDatePicker().getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            // DatePickerDialog handles its own negative button by cancelling, so onDateSet is not
            // called on CANCEL.
            date.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", date);
            return date;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                // Reads the window attributes and writes them back unchanged.
                WindowManager.LayoutParams lp = d.getWindow().getAttributes();
                d.getWindow().setAttributes(lp);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Does nothing when the form or the input has been collected.
            if(techHRCFormEditReference == null || techHRCFormEditReference.get() == null || inputReference == null || inputReference.get() == null) return;

            CommissionSetting commissionSetting = techHRCFormEditReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
            // With no configured cycle, the input keeps its current text.
            if(commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) return;

            Date dateMonday = null;

            // End field: weekly takes DateUtil.getSunday of the picked day; semi-monthly takes the
            // 15th, or from the 16th on the last day of the month; monthly takes the last day.
            // Each Calendar result passes through DateUtil.getStartDate.
            if(isGetWeekendDate) {
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    dateMonday = DateUtil.getSunday(year, month, day);
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    Calendar calendarSelected = Calendar.getInstance();
                    calendarSelected.set(year, month, day);
                    if(day <= 15) {
                        calendarSelected.set(Calendar.DAY_OF_MONTH, 15);
                        dateMonday = DateUtil.getStartDate(calendarSelected.getTime());
                    } else {
                        // Finds the month's last day by moving to the next month, setting day 1
                        // and stepping back one day. Picking 20 March gives 20 April, then 1
                        // April, then 31 March.
                        calendarSelected.add(Calendar.MONTH, 1);
                        calendarSelected.set(Calendar.DAY_OF_MONTH, 1);
                        calendarSelected.add(Calendar.DAY_OF_MONTH, -1);
                        dateMonday = DateUtil.getStartDate(calendarSelected.getTime());
                    }
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    Calendar calendarSelected = Calendar.getInstance();
                    calendarSelected.set(year, month, day);
                    calendarSelected.add(Calendar.MONTH, 1);
                    calendarSelected.set(Calendar.DAY_OF_MONTH, 1);
                    calendarSelected.add(Calendar.DAY_OF_MONTH, -1);
                    dateMonday = DateUtil.getStartDate(calendarSelected.getTime());
                }
            } else {
                // Start field: weekly takes DateUtil.getMonday; semi-monthly takes the 1st, or
                // from the 16th on the 16th; monthly takes the 1st.
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    dateMonday = DateUtil.getMonday(year, month, day);
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    Calendar calendarSelected = Calendar.getInstance();
                    calendarSelected.set(year, month, day);
                    if(day <= 15) {
                        dateMonday = DateUtil.getFirstDayOfMonth(calendarSelected.getTime());
                    } else {
                        calendarSelected.set(Calendar.DAY_OF_MONTH, 16);
                        dateMonday = DateUtil.getStartDate(calendarSelected.getTime());
                    }
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    Calendar calendarSelected = Calendar.getInstance();
                    calendarSelected.set(year, month, day);
                    dateMonday = DateUtil.getFirstDayOfMonth(calendarSelected.getTime());
                }
            }

            // A cycle name matching none of the branches leaves dateMonday null, so the input is
            // cleared.
            inputReference.get().setText(dateMonday != null ? DateUtil.formatDate(dateMonday, "MM/dd/yyyy") : "");
        }
    }
}
