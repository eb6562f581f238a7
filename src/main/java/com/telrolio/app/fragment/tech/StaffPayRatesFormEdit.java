/*
 * Shows a dialog for editing one staff pay-rate history record, passed in as JSON under the
 * "history" argument, with a Current column and an editable Change column both filled from that
 * record. On Save the Change values are validated and confirmed, then copied into the parsed
 * record and handed to a background update task. On Delete the same record is handed to a
 * background delete task. Both tasks hold the dialog weakly, report through showMessage, and on
 * success ask the StaffPayRates host to reload the selected tech's history before dismissing. A
 * nested date picker fills the Change effective date as MM/dd/yyyy, the pattern prepareSaving
 * parses.
 */
package com.telrolio.app.fragment.tech;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import com.telrolio.app.enumuration.StaffPayRateStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.StaffPayRatesHistory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Dialog fragment that is its own click listener for the Save, Delete and Cancel buttons;
 * mDatabase, showDialog, showMessage, showProcessing and registerShowNumberSymbolKeyBoard are
 * inherited.
 */
public class StaffPayRatesFormEdit extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Current-column fields, written once by renderStaffPayRateHistory; nothing reads them back
     * when saving.
     */
    private EditText payRatesCurrent;
    private EditText effectiveDateCurrent;
    private EditText contractedHoursCurrent;
    private EditText daysPerCycleCurrent;

    /**
     * Change-column fields; prepareSaving parses their text into the record, so it must hold
     * numbers or an MM/dd/yyyy date.
     */
    private EditText payRatesChange;
    private EditText effectiveDateChange;
    private EditText contractedHoursChange;
    private EditText daysPerCycleChange;

    /**
     * Current cycle boxes have no listeners, so only renderStaffPayRateHistory decides which one
     * is checked.
     */
    private CheckBox hourlyCurrent;
    private CheckBox dailyCurrent;
    private CheckBox weeklyCurrent;
    private CheckBox monthlyCurrent;

    /**
     * Change cycle boxes, kept mutually exclusive by listeners set in onViewCreated; their states
     * are copied one-to-one into the record's hourly, daily, weekly and monthly flags.
     */
    private CheckBox hourlyChange;
    private CheckBox dailyChange;
    private CheckBox weeklyChange;
    private CheckBox monthlyChange;

    /**
     * Both start from the record's applyPayout value, with null shown as unchecked; only the
     * Change box is saved.
     */
    private CheckBox applyPayoutCurrent;
    private CheckBox applyPayoutChange;


    /**
     * Record being edited; prepareSaving overwrites its fields in place and the same object is
     * passed to both background tasks.
     */
    private StaffPayRatesHistory INSTANCE_HISTORY = null;
    /**
     * Tech whose id matches the record's techId; stays null when no tech matches, which gives the
     * generic title.
     */
    private Tech selectedTech;
    /**
     * Host asked to reload history after a successful update or delete; the tasks call it
     * directly, so it must be set through setStaffPayRates before either finishes.
     */
    private StaffPayRates staffPayRates;

    public void setStaffPayRates(StaffPayRates staffPayRates) {
        this.staffPayRates = staffPayRates;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so the fixed width and height given to Window.setLayout apply
        // to the dialog window each time the fragment starts.
        getDialog().getWindow().setLayout(1290, 700);
    }

    /**
     * Adjusts the dialog window before inflating; requestFeature has to run before the dialog's
     * content is set, which DialogFragment does only after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // BOTTOM|END places the window in the bottom-end corner; with bottom gravity, y=20 lifts
        // it 20 pixels off the bottom edge.
        wmlp.gravity = Gravity.BOTTOM | Gravity.END;
        wmlp.y = 20;
        return inflater.inflate(R.layout.fragment_staff_pay_rate_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Precondition: the arguments carry the record as JSON under "history"; every later step
        // reads or writes this parsed object.
        INSTANCE_HISTORY = new Gson().fromJson(getArguments().getString("history"), StaffPayRatesHistory.class);

        TextView title = (TextView) view.findViewById(R.id.title);
        // Linear scan with no break, so if several techs share the id the last one wins; no match
        // leaves selectedTech null.
        for (Tech tech : mDatabase.getTechModel().getAllExcludedRandomTech()) {
            if (Objects.equals(tech.getId(), INSTANCE_HISTORY.getTechId())) {
                selectedTech = tech;
            }
        }
        if (selectedTech != null && !TextUtils.isEmpty(selectedTech.getNickName())) {
            title.setText("EDIT " + selectedTech.getNickName() + " Details");
        } else {
            title.setText("EDIT DETAILS");
        }

        hourlyCurrent = (CheckBox) view.findViewById(R.id.hourlyCurrent);
        dailyCurrent = (CheckBox) view.findViewById(R.id.dailyCurrent);
        weeklyCurrent = (CheckBox) view.findViewById(R.id.weeklyCurrent);
        monthlyCurrent = (CheckBox) view.findViewById(R.id.monthlyCurrent);
        // Checking any Change cycle box clears the other three, so at most one stays checked;
        // unchecking does nothing, so all four can end up clear, which validateForm rejects. These
        // listeners name boxes looked up further down, which works because they first fire from
        // renderStaffPayRateHistory or a tap, after all four are assigned.
        hourlyChange = (CheckBox) view.findViewById(R.id.hourlyChange);
        hourlyChange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                weeklyChange.setChecked(false);
                dailyChange.setChecked(false);
                monthlyChange.setChecked(false);
            }
        });
        weeklyChange = (CheckBox) view.findViewById(R.id.weeklyChange);
        weeklyChange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourlyChange.setChecked(false);
                dailyChange.setChecked(false);
                monthlyChange.setChecked(false);
            }
        });
        dailyChange = (CheckBox) view.findViewById(R.id.dailyChange);
        dailyChange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourlyChange.setChecked(false);
                weeklyChange.setChecked(false);
                monthlyChange.setChecked(false);
            }
        });

        monthlyChange = (CheckBox) view.findViewById(R.id.monthlyChange);
        monthlyChange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourlyChange.setChecked(false);
                weeklyChange.setChecked(false);
                dailyChange.setChecked(false);
            }
        });

        payRatesCurrent = (EditText) view.findViewById(R.id.payRatesCurrent);
        effectiveDateCurrent = (EditText) view.findViewById(R.id.effectiveDateCurrent);
        contractedHoursCurrent = (EditText) view.findViewById(R.id.contractedHoursCurrent);
        payRatesChange = (EditText) view.findViewById(R.id.payRatesChange);
        // The system soft keyboard is not shown on focus; registerShowNumberSymbolKeyBoard is
        // attached with false here and with true for the hours and days fields.
        payRatesChange.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(payRatesChange, false, 650, 50, 1250, 360);
        effectiveDateChange = (EditText) view.findViewById(R.id.effectiveDateChange);
        effectiveDateChange.setShowSoftInputOnFocus(false);
        // With soft input off, the date is set only through the picker, which writes the chosen
        // day back into this field as MM/dd/yyyy.
        effectiveDateChange.setOnClickListener(v -> {
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setStaffPayRatesFormEdit(StaffPayRatesFormEdit.this);
            newFragment.setContext(StaffPayRatesFormEdit.this.getContext());
            newFragment.setInput(effectiveDateChange);
            newFragment.show(getFragmentManager(), StaffPayRatesFormEdit.class.getSimpleName());
        });
        contractedHoursChange = (EditText) view.findViewById(R.id.contractedHoursChange);
        contractedHoursChange.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(contractedHoursChange, true, 650, 50, 1250, 360);

        daysPerCycleCurrent = (EditText) view.findViewById(R.id.daysPerCycleCurrent);
        daysPerCycleCurrent.setShowSoftInputOnFocus(false);
        contractedHoursChange = (EditText) view.findViewById(R.id.contractedHoursChange);
        contractedHoursChange.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(contractedHoursChange, true, 650, 50, 1250, 360);

        daysPerCycleChange = (EditText) view.findViewById(R.id.daysPerCycleChange);
        daysPerCycleChange.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(daysPerCycleChange, true, 650, 50, 1250, 360);

        // All three buttons route to onClick, which switches on the view id.
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);

        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnDelete, R.color.color_red);

        applyPayoutCurrent = (CheckBox) view.findViewById(R.id.applyPayoutCurrent);
        applyPayoutChange = (CheckBox) view.findViewById(R.id.applyPayoutChange);

        LinearLayout weeklyLayoutCurrent = (LinearLayout) view.findViewById(R.id.weeklyLayoutCurrent);
        LinearLayout weeklyLayoutChange = (LinearLayout) view.findViewById(R.id.weeklyLayoutChange);
        LinearLayout monthlyLayoutCurrent = (LinearLayout) view.findViewById(R.id.monthlyLayoutCurrent);
        LinearLayout monthlyLayoutChange = (LinearLayout) view.findViewById(R.id.monthlyLayoutChange);
        TextView noOfHourCycleCurrent = (TextView) view.findViewById(R.id.noOfHourCycleCurrent);
        TextView noOfDayCycleCurrent = (TextView) view.findViewById(R.id.noOfDayCycleCurrent);
        TextView noOfHourCycleChange = (TextView) view.findViewById(R.id.noOfHourCycleChange);
        TextView noOfDayCycleChange = (TextView) view.findViewById(R.id.noOfDayCycleChange);

        // A WEEKLY cycle hides both monthly layouts and switches the labels to per-week wording;
        // any other non-empty cycle hides the weekly layouts and uses per-month wording. With no
        // setting or an empty cycle, both layouts stay visible and the labels keep their layout
        // text.
        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                // hide monthly
                monthlyLayoutCurrent.setVisibility(View.GONE);
                monthlyLayoutChange.setVisibility(View.GONE);
                noOfHourCycleCurrent.setText("Contracted Hours\nPer Week");
                noOfDayCycleCurrent.setText("Days Per Week");
                noOfHourCycleChange.setText("Contracted Hours\nPer Week");
                noOfDayCycleChange.setText("Days Per Week");
            } else {
                // hide weekly
                weeklyLayoutCurrent.setVisibility(View.GONE);
                weeklyLayoutChange.setVisibility(View.GONE);
                noOfHourCycleCurrent.setText("Contracted Hours\nPer Month");
                noOfDayCycleCurrent.setText("Days Per Month");
                noOfHourCycleChange.setText("Contracted Hours\nPer Month");
                noOfDayCycleChange.setText("Days Per Month");
            }
        }
        // Runs last because it writes into both columns and its setChecked calls fire the Change
        // listeners, which need every box assigned.
        renderStaffPayRateHistory();
    }

    /**
     * Save needs the network flag on and a valid form before asking; Delete needs only the network
     * flag. Nothing is sent unless the user answers yes, and setCancelable(false) keeps back or an
     * outside tap from dismissing the question.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                } else if (validateForm()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to UPDATE this staff payrate ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // Runs on the main thread from the dialog callback; only the task
                                // it starts touches the database.
                                prepareSaving();
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;
            case R.id.btnDelete:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to DELETE this staff payrate ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // Passes the same INSTANCE_HISTORY object; the delete itself runs
                                // off the main thread in the task.
                                new DeleteStaffPayRateHistoryTask(this).execute(INSTANCE_HISTORY);
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    /**
     * Checks in a fixed order and stops at the first gap: cycle, pay rate, effective date,
     * contracted hours, days per cycle. It tests only for empty text, so a value like "abc" passes
     * here and is first parsed in prepareSaving. The cycle case uses showDialog; the others use
     * showMessage and move focus to the empty field.
     */
    private boolean validateForm() {
        if (!hourlyChange.isChecked()
                && !dailyChange.isChecked()
                && !weeklyChange.isChecked()
                && !monthlyChange.isChecked()) {
            showDialog(getString(R.string.warning), "Please select the cycle payrate.");
            return false;
        }
        if (TextUtils.isEmpty(payRatesChange.getText())) {
            showMessage(getString(R.string.warning), "Please input the payrate.");
            payRatesChange.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(effectiveDateChange.getText())) {
            showMessage(getString(R.string.warning), "Please input the effective date.");
            effectiveDateChange.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(contractedHoursChange.getText())) {
            showMessage(getString(R.string.warning), "Please input the contracted hours.");
            contractedHoursChange.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(daysPerCycleChange.getText())) {
            showMessage(getString(R.string.warning), "Please input days per cycle.");
            daysPerCycleChange.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Copies the Change column into INSTANCE_HISTORY in place and then starts the update. Any
     * exception here is printed and shown as a warning, no update is sent, and the dialog stays open.
     */
    private void prepareSaving() {
        try {
            // selectedTech must be non-null here; a null tech throws and ends in the catch below,
            // before any task starts.
            INSTANCE_HISTORY.setTechId(selectedTech.getId());
            INSTANCE_HISTORY.setHourly(hourlyChange.isChecked());
            INSTANCE_HISTORY.setDaily(dailyChange.isChecked());
            INSTANCE_HISTORY.setWeekly(weeklyChange.isChecked());
            INSTANCE_HISTORY.setMonthly(monthlyChange.isChecked());
            INSTANCE_HISTORY.setApplyPayout(applyPayoutChange.isChecked());
            // Pay rate, hours and days are all parsed as doubles, so a value such as 7.5 days is
            // kept whole in the record even though the Current column later shows it truncated.
            INSTANCE_HISTORY.setPayRates(NumberUtil.parseDouble(payRatesChange.getText().toString()));
            INSTANCE_HISTORY.setContractedHours(NumberUtil.parseDouble(contractedHoursChange.getText().toString()));
            INSTANCE_HISTORY.setDaysPerCycle(NumberUtil.parseDouble(daysPerCycleChange.getText().toString()));
            // Parsed with the same MM/dd/yyyy pattern that the date picker and
            // renderStaffPayRateHistory write.
            INSTANCE_HISTORY.setStartedDate(DateUtil.formatStringToDate(effectiveDateChange.getText().toString(), "MM/dd/yyyy"));
            // Both dates are reduced to MM/dd/yyyy strings, so time of day is ignored: a record
            // starting today becomes ACTIVATED, while a later day, or an unchanged start day in
            // the past, becomes PENDING.
            if (DateUtil.formatDate(new Date(), "MM/dd/yyyy").equals(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"))) {
                INSTANCE_HISTORY.setStatus(StaffPayRateStatus.ACTIVATED.name());
            } else {
                INSTANCE_HISTORY.setStatus(StaffPayRateStatus.PENDING.name());
            }
            // The task receives the already-changed object; if it reports failure, the edits stay
            // in INSTANCE_HISTORY and the form keeps its text for another try.
            new UpdateStaffPayRateHistoryTask(this).execute(INSTANCE_HISTORY);
        } catch (Exception ex) {
            ex.printStackTrace();
            showMessage(getString(R.string.warning), "Can't update this staff payrate.");
        }
    }

    /**
     * Only one cycle box per column is checked, chosen in the order hourly, daily, weekly,
     * monthly; a record with weekly and daily both true shows Daily, and one with none set shows
     * Monthly.
     */
    private void renderStaffPayRateHistory() {
        if (INSTANCE_HISTORY.getHourly()) {
            hourlyCurrent.setChecked(true);
            hourlyChange.setChecked(true);
        } else if (INSTANCE_HISTORY.getDaily()) {
            dailyCurrent.setChecked(true);
            dailyChange.setChecked(true);
        } else if (INSTANCE_HISTORY.getWeekly()) {
            weeklyCurrent.setChecked(true);
            weeklyChange.setChecked(true);
        } else {
            monthlyCurrent.setChecked(true);
            monthlyChange.setChecked(true);
        }
        // Pay rate in both columns goes through FormatUtils.df2, so the Change field starts with
        // the same text as the Current one.
        payRatesCurrent.setText(FormatUtils.df2.format(INSTANCE_HISTORY.getPayRates()));
        effectiveDateCurrent.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
        // Contracted hours must be non-null here. The value is shown truncated, so 37.5 displays
        // as "37".
        contractedHoursCurrent.setText(String.valueOf(INSTANCE_HISTORY.getContractedHours().intValue()));
        // A null days-per-cycle shows as empty; otherwise intValue truncates, so 5.5 shows as "5".
        daysPerCycleCurrent.setText(INSTANCE_HISTORY.getDaysPerCycle() != null ? String.valueOf(INSTANCE_HISTORY.getDaysPerCycle().intValue()) : "");
        applyPayoutCurrent.setChecked(INSTANCE_HISTORY.getApplyPayout() != null ? INSTANCE_HISTORY.getApplyPayout().booleanValue() : false);

        payRatesChange.setText(FormatUtils.df2.format(INSTANCE_HISTORY.getPayRates()));
        effectiveDateChange.setText(DateUtil.formatDate(INSTANCE_HISTORY.getStartedDate(), "MM/dd/yyyy"));
        // Unlike the truncated Current value, contracted hours here use df2, so the two columns
        // can show different text for the same number.
        contractedHoursChange.setText(FormatUtils.df2.format(INSTANCE_HISTORY.getContractedHours()));
        // When the stored value is null this field starts empty, and validateForm blocks saving
        // until a value is typed.
        daysPerCycleChange.setText(INSTANCE_HISTORY.getDaysPerCycle() != null ? String.valueOf(INSTANCE_HISTORY.getDaysPerCycle().intValue()) : "");
        applyPayoutChange.setChecked(INSTANCE_HISTORY.getApplyPayout() != null ? INSTANCE_HISTORY.getApplyPayout().booleanValue() : false);
    }

    // delete
    private static class DeleteStaffPayRateHistoryTask extends AsyncTask<StaffPayRatesHistory, Void, Boolean> {
        /**
         * Holds the dialog weakly so a running task doesn't keep a dismissed fragment alive; get()
         * can therefore return null at any step.
         */
        private WeakReference<StaffPayRatesFormEdit> staffPayRatesFormEditWeakReference;
        StaffPayRatesHistory history;

        DeleteStaffPayRateHistoryTask(StaffPayRatesFormEdit staffPayRatesFormEdit) {
            staffPayRatesFormEditWeakReference = new WeakReference<>(staffPayRatesFormEdit);
        }

        /**
         * Runs on the main thread before the background work and shows the processing indicator
         * only while the fragment is present and isSafe() holds.
         */
        @Override
        protected void onPreExecute() {
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        /**
         * Three outcomes: null when the fragment is gone or not safe, the database call's own
         * result, or false when it throws.
         */
        @Override
        protected Boolean doInBackground(StaffPayRatesHistory... params) {
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();

            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                history = params[0];
                return fragment.mDatabase.getTechModel().deleteStaffPayRatesHistory(history);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Null means the work was skipped because the fragment was gone or not safe; all UI
            // handling is skipped with it.
            if (result == null) {
                return;
            }
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // Objects.equals compares without unboxing the Boolean result.
                if (Objects.equals(result, true)) {
                    fragment.showMessage(fragment.getContext().getString(R.string.information), "Delete this staff payrate is successful");
                    // The host reload runs with the selected tech's id before the dialog is
                    // dismissed.
                    fragment.staffPayRates.reloadStaffPayRateHistory(fragment.selectedTech.getId());
                    fragment.dismiss();
                } else {
                    fragment.showMessage(fragment.getContext().getString(R.string.warning), "Can't delete this staff payrate.");
                }
                cancel(true);
            }
        }
    }

    // save
    static class UpdateStaffPayRateHistoryTask extends AsyncTask<StaffPayRatesHistory, Void, Boolean> {
        private WeakReference<StaffPayRatesFormEdit> staffPayRatesFormEditWeakReference;
        /**
         * Record taken from the execute argument.
         */
        StaffPayRatesHistory history;

        UpdateStaffPayRateHistoryTask(StaffPayRatesFormEdit staffPayRatesFormEdit) {
            staffPayRatesFormEditWeakReference = new WeakReference<>(staffPayRatesFormEdit);
        }

        @Override
        protected void onPreExecute() {
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        /**
         * setUpdate(true) is applied to the record before validateStaffPayRates, so validation
         * sees it as an update. Validation failing and an exception both return false and give the
         * same warning as a failed update.
         */
        @Override
        protected Boolean doInBackground(StaffPayRatesHistory... params) {
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            try {
                history = params[0];
                history.setUpdate(true);
                if (fragment.mDatabase.getTechModel().validateStaffPayRates(history)) {
                    // Returns true whenever the update call completes without throwing; the
                    // returned record is stored in history but not examined.
                    history = fragment.mDatabase.getTechModel().updateStaffPayRatesHistory(history);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Null means the work was skipped because the fragment was gone or not safe; no
            // message is shown.
            if (result == null) {
                return;
            }
            StaffPayRatesFormEdit fragment = staffPayRatesFormEditWeakReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                cancel(true);
                // On success the host reloads the selected tech's history and then the edit dialog
                // closes; on failure it stays open with the user's values.
                if (result) {
                    fragment.showMessage(fragment.getContext().getString(R.string.information), "Update this staff payrate is successful");
                    fragment.staffPayRates.reloadStaffPayRateHistory(fragment.selectedTech.getId());
                    fragment.dismiss();
                } else {
                    fragment.showMessage(fragment.getContext().getString(R.string.warning), "Can't update this staff payrate.");
                }
            }
        }
    }

    // effective date picker
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * All three references are weak; onCreateDialog falls back to getActivity when no context
         * was set, and onDateSet drops the date when the field is gone.
         */
        private WeakReference<StaffPayRatesFormEdit> staffPayRatesFormEditWeakReference;
        private WeakReference<Context> contextWeakReference;
        private WeakReference<EditText> inputWeakReference;

        void setStaffPayRatesFormEdit(StaffPayRatesFormEdit staffPayRatesFormEdit) {
            staffPayRatesFormEditWeakReference = new WeakReference<>(staffPayRatesFormEdit);
        }

        void setContext(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        void setInput(EditText inputType) {
            inputWeakReference = new WeakReference<>(inputType);
        }

        /**
         * Returning null when neither the stored context nor the activity is available leaves
         * DialogFragment to build a default dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = contextWeakReference != null ? contextWeakReference.get() : getActivity();
            if (context == null) {
                return null;
            }
            // Use the current date as the default date in the picker
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so it is
            // passed through unchanged.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month, day);
            datePickerDialog.setTitle("Select Date");
            datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            // set min day from today
            datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
            CalendarView mCalendarView = datePickerDialog.getDatePicker().getCalendarView();
            mCalendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            mCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            // The calendar view is moved to its maximum date and then back to the current time, so
            // it ends showing today.
            mCalendarView.setDate(mCalendarView.getMaxDate(), false, true);
            mCalendarView.setDate(calendar.getTimeInMillis(), false, true);

            ((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).
                    getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            ((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).
                    getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                    800,
                    500));
            // Only the label changes; the dialog stays its own click handler, so this button
            // cancels without calling onDateSet.
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", datePickerDialog);
            return datePickerDialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Gets the window parameters
            Dialog dialog = getDialog();
            if (dialog != null) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(wmlp);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // If the target field was never set or has been collected, the chosen date is dropped.
            if (inputWeakReference == null || inputWeakReference.get() == null) {
                return;
            }
            Calendar c = Calendar.getInstance();
            // The month from the picker is zero-based, as Calendar.set expects, so a picked March
            // arrives as 2 and stays March; time-of-day fields keep their current values but are
            // dropped by formatting.
            c.set(year, month, day);
            Date date = c.getTime();
            // MM/dd/yyyy matches the pattern prepareSaving parses, so a picked date always
            // round-trips.
            inputWeakReference.get().setText(date != null ? DateUtil.formatDate(date, "MM/dd/yyyy") : "");
        }
    }
}
