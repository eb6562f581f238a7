/*
 * Shows a technician's HRC history in a fixed-size dialog and lets the user add a new entry from a
 * form. The arguments supply the history as JSON and the tech id. The form turns a monthly amount
 * into a per-cycle amount, and its date pickers snap picks to the boundaries of the configured
 * payout cycle. Save validates the form, fills an HRCHistory and runs CreateHistory in the
 * background; on success LoadHistory re-reads the list and renderContents rebuilds the adapter and
 * clears the form. Edits started from the list go through editHRC and EditHistory, which open
 * TechHRCFormEdit.
 */
package com.telrolio.app.fragment.tech;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.HRCHistoryAdapter;
import com.telrolio.app.enumuration.HRCStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.HRCHistory;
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
import java.util.Objects;

public class TechHRC extends AbstractDialogFragment implements View.OnClickListener {
    private CheckBox cbCharge, cbDeduction;
    private Button btnDelete;
    private EditText applyDate, endDate;
    private EditText amountPerMonth, amountCycle;
    private EditText checkPO, diffPO;
    private LinearLayout layoutCharge;
    private ListView hrcDetails;
    private Long techId;
    /**
     * Held weakly so this dialog does not keep the parent fragment alive; both onStart and
     * onDismiss clear the parent's sync flag through it when it is still present.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;
    /**
     * Record the form is editing; when non-null with an id, prepareSaving updates it instead of
     * building a new one. The New button and renderContents reset it to null.
     */
    private HRCHistory LATEST_HISTORY = null;

    /**
     * Gson needs this captured generic type to rebuild a List<HRCHistory> from the "histories"
     * JSON argument, because a plain List.class would lose the element type.
     */
    private Type typeOfHRCHistories = new TypeToken<List<HRCHistory>>(){}.getType();

    public TechHRC() {
    }

    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    /**
     * onViewCreated overwrites this value from the "techId" argument, so the argument is what
     * saving and reloading end up using.
     */
    public void setTechId(Long techId) {
        this.techId = techId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog window to 1290 by 800 pixels; this happens in onStart because the
        // window has its final layout only after the dialog is shown.
        getDialog().getWindow().setLayout(1290, 800);
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null)
            fragmentTechWeakReference.get().sync.set(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets the window's vertical offset to zero before the content view is inflated.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.y = 0;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.fragment_tech_hrc_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry "histories" as JSON and "techId" as a numeric string;
        // Long.valueOf throws if "techId" is missing or not a number.
        List<HRCHistory> list = new Gson().fromJson(getArguments().getString("histories"), typeOfHRCHistories);
        techId = Long.valueOf(getArguments().getString("techId"));
        final TextView cycleName = (TextView) view.findViewById(R.id.cycleName);
        final CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        // Labels the per-cycle field after the configured payout cycle; with no setting, an empty
        // cycle or an unknown value, the label keeps its layout text.
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                cycleName.setText("Weekly  $ ");
            }
            else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                cycleName.setText("Semi-Monthly  $ ");
            }
            else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                cycleName.setText("Monthly  $ ");
            }
        }

        cbCharge = (CheckBox) view.findViewById(R.id.cbCharge);
        hrcDetails = (ListView) view.findViewById(R.id.hrcDetails);

        amountCycle = (EditText) view.findViewById(R.id.amountCycle);
        diffPO = (EditText) view.findViewById(R.id.diffPO);

        layoutCharge = (LinearLayout) view.findViewById(R.id.layoutCharge);
        // Starts hidden; clearForm hides it again on every reset.
        layoutCharge.setVisibility(View.INVISIBLE);

        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        Button btnNew = (Button) view.findViewById(R.id.btnNew);
        btnNew.setOnClickListener(this);
        setButtonEffect(btnNew);

        applyDate = (EditText) view.findViewById(R.id.applyDate);
        // Opens a date picker that writes the snapped start date of a payout cycle back into this
        // field.
        applyDate.setOnClickListener(v -> {
            DatePickerFragment pickerDialog = new DatePickerFragment();
            pickerDialog.setContext(getContext());
            pickerDialog.setInput((EditText) v);
            pickerDialog.setTechHRC(TechHRC.this);
            pickerDialog.show(getFragmentManager(), TechHRC.class.getSimpleName());
        });

        endDate = (EditText) view.findViewById(R.id.endDate);
        endDate.setOnClickListener(v -> {
            DatePickerFragment pickerDialog = new DatePickerFragment();
            pickerDialog.setContext(getContext());
            pickerDialog.setInput((EditText) v);
            // The same picker, switched into end-date mode, so a pick snaps to the last day of its
            // cycle instead of the first.
            pickerDialog.setGetWeekendDate(true);
            pickerDialog.setTechHRC(TechHRC.this);
            pickerDialog.show(getFragmentManager(), TechHRC.class.getSimpleName());
        });

        amountPerMonth = (EditText) view.findViewById(R.id.amountPerMonth);
        amountPerMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it runs and reattaches afterwards, on both the
                // early-return path and the normal path, so it is always active again when it
                // exits.
                amountPerMonth.removeTextChangedListener(this);
                if (s.length() > 0) {
                    final CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
                    // Without a configured cycle the per-cycle field is left as it is.
                    if (commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                        amountPerMonth.addTextChangedListener(this);
                        return;
                    }

                    // Converts the monthly amount to one payout cycle: for 1300 a month, weekly
                    // gives 1300 × 12 / 52 = 300, semi-monthly gives 1300 / 2 = 650, and monthly
                    // keeps 1300. An unknown cycle leaves the value at 0.
                    final Double monthly = NumberUtil.parseDouble(s.toString());
                    Double cycle = 0d;
                    if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                        cycle = (monthly * 12) / 52d;
                    }
                    else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                        cycle = monthly / 2d;
                    }
                    else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                        cycle = monthly;
                    }

                    // Always two decimals, so 300 is shown as "300.00".
                    amountCycle.setText(String.format("%.2f", cycle));
                }

                amountPerMonth.addTextChangedListener(this);
            }
        });
        // The system keyboard is suppressed for this field and the app's own number keyboard is
        // registered in its place.
        amountPerMonth.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(amountPerMonth, false, 650, 650, 1250, 360);

        cbDeduction = (CheckBox) view.findViewById(R.id.cbDeduction);
        // Unchecking disables the check PO field and puts it back to 50.0, which its watcher turns
        // into a difference of 50.0; checking only unlocks it for input.
        cbDeduction.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkPO.setEnabled(true);
                checkPO.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            } else {
                checkPO.setEnabled(false);
                checkPO.setText("50.0");
                checkPO.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            }
        });

        checkPO = (EditText) view.findViewById(R.id.checkPO);
        checkPO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below would fire this watcher again, so it is removed first and added
                // back at the end to avoid endless re-entry.
                checkPO.removeTextChangedListener(this);
                if (s.length() > 0) {
                    final Double value = NumberUtil.parseDouble(s.toString());
                    // Keeps check PO within 0 to 100 and mirrors the remainder in diffPO: 120
                    // becomes 100 with 0, −5 becomes 0 with 100, and 30 gives a difference of
                    // "70.0".
                    if (value > 100) {
                        checkPO.setText("100");
                        diffPO.setText("0");
                    } else if (value < 0) {
                        checkPO.setText("0");
                        diffPO.setText("100");
                    } else {
                        final double diff = 100 - value;
                        diffPO.setText(String.valueOf(diff));
                    }
                    // Clamping replaces the text, so the cursor is moved back to the end.
                    checkPO.setSelection(checkPO.getText().length());
                } else {
                    // An empty check PO counts as 0, so the whole 100 goes to the difference.
                    diffPO.setText("100");
                }
                checkPO.addTextChangedListener(this);
            }
        });

        checkPO.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(checkPO, false, 650, 650, 1250, 360);
        // Default split of 50; when the arguments carry a list, renderContents then calls
        // clearForm, which empties both fields again.
        checkPO.setText("50");

        if (list != null)
            renderContents(list);
    }

    @Override
    public void onClick(View v) {
        // Both Save and New are blocked while ConfigUtil reports the network as offline; only a
        // warning dialog is shown.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(this.getString(R.string.warning), this.getString(R.string.network_turn_off));
            return;
        }

        switch (v.getId()) {
            case R.id.btnSave:
                if (validateForm()) {
                    prepareSaving();
                }
                break;
            case R.id.btnNew:
                // Dropping the edited record makes the next Save create a new history entry.
                LATEST_HISTORY = null;
                clearForm();
                break;
        }
    }

    private boolean validateForm() {
        // A monthly amount is required only when no existing record is being edited.
        if (TextUtils.isEmpty(this.amountPerMonth.getText()) && LATEST_HISTORY == null) {
            showMessage(this.getString(R.string.warning), "Please input monthly");
            this.amountPerMonth.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.applyDate.getText())) {
            showMessage(this.getString(R.string.warning), "Please input start date");
            this.applyDate.requestFocus();
            return false;
        }

        // If either date fails to parse, including an empty end date, the exception is swallowed
        // and the end-before-start check is skipped; the form can still pass.
        try {
            final Date startedDate = DateUtil.formatStringToDate(this.applyDate.getText().toString(), "MM/dd/yyyy");
            final Date endedDate = DateUtil.formatStringToDate(this.endDate.getText().toString(), "MM/dd/yyyy");
            if (endedDate.before(startedDate)) {
                showMessage(this.getString(R.string.warning), "Please input end date after start date");
                this.endDate.requestFocus();
                return false;
            }
        } catch (Exception ex) {

        }

        // Check PO is required only when the deduction is applied.
        if (this.cbDeduction.isChecked() && TextUtils.isEmpty(this.checkPO.getText())) {
            showMessage(this.getString(R.string.warning), "Please input check payout");
            this.checkPO.requestFocus();
            return false;
        }

        return true;
    }

    private void prepareSaving() {
        // The saved amount is the per-cycle value shown in the form, not the monthly one the user
        // typed.
        final Double amountCycle = NumberUtil.parseDouble(this.amountCycle.getText().toString());
        final String applyDate = this.applyDate.getText().toString();
        // Updates the edited record in place when it has an id; otherwise the else branch builds a
        // fresh HRCHistory. Both paths hand the record to CreateHistory.
        if (LATEST_HISTORY != null && LATEST_HISTORY.getId() != null) {
            LATEST_HISTORY.setTechId(techId);
            LATEST_HISTORY.setAmountPerCycle(amountCycle);
            // The cycle count always starts at zero here on both paths.
            LATEST_HISTORY.setNumberOfCycles(0);
            try {
                LATEST_HISTORY.setStartedDate(DateUtil.formatStringToDate(applyDate, "MM/dd/yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The end date is optional: it is set only when the field has text, and it goes
                // through DateUtil.getEndDate first.
                if (!TextUtils.isEmpty(this.endDate.getText()))
                    LATEST_HISTORY.setEndedDate(DateUtil.getEndDate(DateUtil.formatStringToDate(this.endDate.getText().toString(), "MM/dd/yyyy")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.cbDeduction.isChecked()) {
                LATEST_HISTORY.setApplyDeduction(true);
                final Double checkPO = NumberUtil.parseDouble(this.checkPO.getText().toString());
                LATEST_HISTORY.setCheckPOPercent(checkPO);
            } else {
                LATEST_HISTORY.setApplyDeduction(false);
                LATEST_HISTORY.setCheckPOPercent(50d);
            }
            // A start date that is now or already past makes the record ACTIVATED; a future start
            // makes it PENDING.
            if (Calendar.getInstance().getTime().compareTo(LATEST_HISTORY.getStartedDate()) >= 0)
                LATEST_HISTORY.setStatus(HRCStatus.ACTIVATED.name());
            else
                LATEST_HISTORY.setStatus(HRCStatus.PENDING.name());
            new CreateHistory(this).execute(LATEST_HISTORY);
        } else {
            HRCHistory hrcHistory = new HRCHistory();
            hrcHistory.setTechId(techId);
            // Only a new record gets a creation time; an edited one keeps its own.
            hrcHistory.setCreatedDate(Calendar.getInstance().getTime());
            hrcHistory.setAmountPerCycle(amountCycle);
            hrcHistory.setNumberOfCycles(0);
            try {
                hrcHistory.setStartedDate(DateUtil.formatStringToDate(applyDate, "MM/dd/yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!TextUtils.isEmpty(this.endDate.getText()))
                    hrcHistory.setEndedDate(DateUtil.getEndDate(DateUtil.formatStringToDate(this.endDate.getText().toString(), "MM/dd/yyyy")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.cbDeduction.isChecked()) {
                hrcHistory.setApplyDeduction(true);
                hrcHistory.setCheckPOPercent(NumberUtil.parseDouble(this.checkPO.getText().toString()));
            } else {
                hrcHistory.setApplyDeduction(false);
                hrcHistory.setCheckPOPercent(0d);
            }
            if (Calendar.getInstance().getTime().compareTo(hrcHistory.getStartedDate()) >= 0)
                hrcHistory.setStatus(HRCStatus.ACTIVATED.name());
            else
                hrcHistory.setStatus(HRCStatus.PENDING.name());
            new CreateHistory(this).execute(hrcHistory);
        }
    }

    /**
     * An empty or null list still gets a fresh adapter with an empty list, so old rows are
     * replaced rather than kept. Hiding the progress display here ends the showProcessing started
     * by the background tasks.
     */
    private void renderContents(List<HRCHistory> list) {
        final HRCHistoryAdapter adapter = new HRCHistoryAdapter(getContext());
        adapter.setTechHRC(this);
        if (list != null && list.size() > 0) {
            adapter.setList(list);
            this.hrcDetails.setAdapter(adapter);
        } else {
            adapter.setList(new ArrayList<>());
            this.hrcDetails.setAdapter(adapter);
        }
        // After any reload the form goes back to creating a new entry.
        LATEST_HISTORY = null;
        clearForm();
        hideProcessing();
    }

    /**
     * Emptying checkPO fires its watcher, which briefly sets diffPO to "100" before the last line
     * clears it too.
     */
    private void clearForm() {
        applyDate.setText("");
        endDate.setText("");
        amountPerMonth.setText("");
        amountCycle.setText("");
        layoutCharge.setVisibility(View.INVISIBLE);
        cbCharge.setChecked(false);
        cbDeduction.setChecked(false);
        checkPO.setText("");
        diffPO.setText("");
    }

    /**
     * Called from the list adapter for a chosen row; it is gated on the network flag the same way
     * as onClick.
     */
    public void editHRC(HRCHistory hrcHistory) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(this.getString(R.string.warning), this.getString(R.string.network_turn_off));
            return;
        }

        new EditHistory(this).execute(hrcHistory);
    }

    /**
     * Used after a successful save; the reload ends in renderContents, which refreshes the list
     * and clears the form.
     */
    public void reloadHistory(Long techId) {
        new LoadHistory(this).execute(techId);
    }

    /**
     * Picker that writes a date into the EditText set with setInput, snapped to the start or the
     * end of the payout cycle the user picked inside. Every collaborator is held weakly and
     * checked before use.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private WeakReference<EditText> inputReference;
        private WeakReference<Context> mContextReference;
        private WeakReference<TechHRC> techHRCReference;
        private boolean isFirstCreated = false;
        private boolean isGetWeekendDate = false;

        void setTechHRC(TechHRC techHRC) {
            this.techHRCReference = new WeakReference<>(techHRC);
        }

        void setGetWeekendDate(boolean getWeekendDate) {
            isGetWeekendDate = getWeekendDate;
        }

        public void setFirstCreate(boolean firstCreate) {
            isFirstCreated = firstCreate;
        }

        void setContext(Context mContext) {
            mContextReference = new WeakReference<>(mContext);
        }

        void setInput(EditText input) {
            inputReference = new WeakReference<>(input);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns no dialog when setContext was not called or the context has been collected.
            if (mContextReference == null || mContextReference.get() == null) {
                return null;
            }
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The lower limit is one second before the Monday of the current week, so days in
            // earlier weeks cannot be picked.
            final Date mondayOfSet = DateUtil.getMonday(year, month, day);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(mContextReference.get(), this, year, month, day);
            dialog.setTitle("Select Date");
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            dialog.getDatePicker().setMinDate(mondayOfSet.getTime() - 1000l);
            CalendarView calendarView = dialog.getDatePicker().getCalendarView();
            calendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setDate(calendarView.getMaxDate(), false, true);
            // The calendar is jumped to its max date and then back to today so it ends up showing
            // the current date; after that the first two children of the picker's inner layout are
            // resized.
            calendarView.setDate(c.getTimeInMillis(), false, true);
            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(0)
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(1)
                    .setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            // The dialog acts as its own listener for the negative button, so CANCEL just closes
            // it without setting a date.
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "CANCEL", dialog);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Nothing is written if the owning fragment, the target field or a configured cycle is
            // gone; without a cycle the field keeps its old text.
            if (techHRCReference == null || techHRCReference.get() == null) {
                return;
            }
            if (inputReference == null || inputReference.get() == null) {
                return;
            }
            final CommissionSetting commissionSetting = this.techHRCReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
            if (commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())) {
                return;
            }
            Date date = null;
            // End-date mode: weekly snaps to the Sunday of the picked week, and monthly to the
            // last day of the month.
            if (isGetWeekendDate) {
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    date = DateUtil.getSunday(year, month, day);
                }
                else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    final Calendar instance = Calendar.getInstance();
                    instance.set(year, month, day);
                    // Semi-monthly ends on the 15th for picks up to the 15th, and otherwise on the
                    // last day of the month.
                    if (day <= 15) {
                        instance.set(Calendar.DAY_OF_MONTH, 15);
                        date = DateUtil.getStartDate(instance.getTime());
                    } else {
                        // Last day of the month, found by going forward one month, back to its 1st
                        // and then one day earlier: a pick on the 20th of a 30-day month gives the
                        // 30th.
                        instance.add(Calendar.MONTH, 1);
                        instance.set(Calendar.DAY_OF_MONTH, 1);
                        instance.add(Calendar.DAY_OF_MONTH, -1);
                        date = DateUtil.getStartDate(instance.getTime());
                    }
                }
                else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    final Calendar instance = Calendar.getInstance();
                    instance.set(year, month, day);
                    instance.add(Calendar.MONTH, 1);
                    instance.set(Calendar.DAY_OF_MONTH, 1);
                    instance.add(Calendar.DAY_OF_MONTH, -1);
                    date = DateUtil.getStartDate(instance.getTime());
                }
            } else {
                // Start-date mode: weekly snaps to the Monday of the picked week, semi-monthly to
                // the 1st or the 16th, and monthly to the 1st.
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    date = DateUtil.getMonday(year, month, day);
                }
                else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    final Calendar instance = Calendar.getInstance();
                    instance.set(year, month, day);
                    if (day <= 15) {
                        date = DateUtil.getFirstDayOfMonth(instance.getTime());
                    } else {
                        instance.set(Calendar.DAY_OF_MONTH, 16);
                        date = DateUtil.getStartDate(instance.getTime());
                    }
                }
                else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    final Calendar instance = Calendar.getInstance();
                    instance.set(year, month, day);
                    date = DateUtil.getFirstDayOfMonth(instance.getTime());
                }
            }
            // A cycle value other than the three known ones leaves date null and empties the
            // field.
            this.inputReference.get().setText(date != null ? DateUtil.formatDate(date, "MM/dd/yyyy") : "");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the parent's sync flag again as this dialog closes, before the base class handles
        // the dismissal.
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null)
            fragmentTechWeakReference.get().sync.set(false);
        super.onDismiss(dialog);
    }

    /**
     * Checks a record against the tech's other HRC entries in the background, then updates it if
     * it has an id or adds it if not. A result code of 0 triggers a reload, and anything else
     * shows a warning.
     */
    static class CreateHistory extends AsyncTask<HRCHistory, Void, HRCHistory> {
        private WeakReference<TechHRC> techCommRateWeakReference;

        CreateHistory(TechHRC techHRC) {
            this.techCommRateWeakReference = new WeakReference<>(techHRC);
        }

        @Override
        protected void onPreExecute() {
            TechHRC techHRC = techCommRateWeakReference.get();
            // The progress display is shown only while the fragment is still reachable and
            // isSafe() holds; onPostExecute hides it under the same check.
            if (techHRC == null || !techHRC.isSafe()) {
                return;
            }
            techHRC.showProcessing();
        }

        @Override
        protected HRCHistory doInBackground(HRCHistory... params) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return null;
            }
            HRCHistory hrcHistory = params[0];
            Date started = hrcHistory.getStartedDate();
            Date ended = hrcHistory.getEndedDate();
            // An id above zero passes true to validateHRC, so the record is checked as an existing
            // one. A failed check sets result code 1 and returns without writing.
            if (hrcHistory != null && hrcHistory.getId() != null && hrcHistory.getId() > 0) {
                if (!techHRC.mDatabase.getTechModel().validateHRC(techHRC.techId, started, ended, true)) {
                    hrcHistory.setResultCode(1);
                    return hrcHistory;
                }
            } else {
                if (!techHRC.mDatabase.getTechModel().validateHRC(techHRC.techId, started, ended, false)) {
                    hrcHistory.setResultCode(1);
                    return hrcHistory;
                }
            }
            // The record the model returns drives onPostExecute, which reads its result code and
            // tech id.
            return hrcHistory != null && hrcHistory.getId() != null ? techHRC.mDatabase.getTechModel().updateHRCHistorys(hrcHistory) : techHRC.mDatabase.getTechModel().addHRCHistorys(hrcHistory);
        }

        @Override
        protected void onPostExecute(HRCHistory hrcHistory) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return;
            }
            techHRC.hideProcessing();
            // Both failure branches show the same not-created message, whether or not the record
            // has an id.
            if (Objects.equals(hrcHistory.getResultCode(), 0)) {
                // success
                techHRC.reloadHistory(hrcHistory.getTechId());
            } else {
                if (hrcHistory.getId() == null)
                    techHRC.showMessage(techHRC.getString(R.string.warning), techHRC.getString(R.string.msg_hrc_not_create));
                else {
                    techHRC.showMessage(techHRC.getString(R.string.warning), techHRC.getString(R.string.msg_hrc_not_create));
                }
            }
            // Runs after onPostExecute has done its work.
            cancel(true);
        }
    }

    /**
     * Passes the chosen record through a background step unchanged, then opens TechHRCFormEdit for
     * it on the main thread.
     */
    static class EditHistory extends AsyncTask<HRCHistory, Void, HRCHistory> {
        private WeakReference<TechHRC> techCommRateWeakReference;

        EditHistory(TechHRC techHRC) {
            this.techCommRateWeakReference = new WeakReference<>(techHRC);
        }

        @Override
        protected HRCHistory doInBackground(HRCHistory... params) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return null;
            }
            // No work is done off the main thread; the record comes back as it was given.
            return params[0];
        }

        @Override
        protected void onPostExecute(HRCHistory history) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return;
            }
            cancel(true);
            final TechHRCFormEdit techHRCFormEdit = new TechHRCFormEdit();
            // Reuses this fragment's own arguments Bundle, so the "history" key is added to it too
            // and the editor also gets "histories" and "techId".
            Bundle newBundle = techHRC.getArguments();
            if (newBundle == null)
                newBundle = new Bundle();
            newBundle.putString("history", new Gson().toJson(history));
            techHRCFormEdit.setArguments(newBundle);
            techHRCFormEdit.setTechHRC(techHRC);
            // Shows the editor through the activity's support FragmentManager as a separate
            // dialog, with this fragment passed in as its owner.
            FragmentManager fm = techHRC.getActivity().getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            techHRCFormEdit.show(fm.beginTransaction(), techHRCFormEdit.getClass().getSimpleName());
        }
    }


    /**
     * Loads a tech's HRC histories from the model in the background and hands the list to
     * renderContents, which also hides the progress display shown in onPreExecute.
     */
    static class LoadHistory extends AsyncTask<Long, Void, List<HRCHistory>> {
        private WeakReference<TechHRC> techCommRateWeakReference;

        LoadHistory(TechHRC techHRC) {
            this.techCommRateWeakReference = new WeakReference<>(techHRC);
        }

        @Override
        protected void onPreExecute() {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return;
            }
            techHRC.showProcessing();
        }

        @Override
        protected List<HRCHistory> doInBackground(Long... params) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return null;
            }
            Long techId = params[0];
            // The result may be null, for example when the fragment was gone; renderContents then
            // shows an empty list.
            return techHRC.mDatabase.getTechModel().getHRCHistorys(techId);
        }

        @Override
        protected void onPostExecute(List<HRCHistory> list) {
            TechHRC techHRC = techCommRateWeakReference.get();
            if (techHRC == null || !techHRC.isSafe()) {
                return;
            }
            // Rebuilding the list also resets the edited record and the form.
            techHRC.renderContents(list);
            cancel(true);
        }
    }
}
