/*
 * Dialog that lists one tech's pay-rate history and lets the user add a new pay-rate cycle. The
 * tech and the existing histories arrive as JSON strings in the arguments. onViewCreated parses
 * them, wires the cycle checkboxes, number keyboards and date picker, sets labels and default
 * contracted hours from the commission cycle, and renders the list. A save goes through onClick,
 * validateForm and prepareSaving, then CreateStaffPayRateHistory writes the record in the
 * background and LoadStaffPayRate reloads the list into renderContents. The list adapter calls
 * back into editPayRateHistory, and the parent tech screen's sync flag is set to false on start
 * and on dismiss.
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
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.telrolio.app.adapter.StaffPayRateHistoryAdapter;
import com.telrolio.app.enumuration.StaffPayRateStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.StaffPayRatesHistory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StaffPayRates extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Held weakly so this dialog does not keep the parent screen alive; it is set through
     * setFragmentTech and checked for null at each use.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;

    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    private Tech selectedTech;
    private CheckBox hourly;
    private CheckBox weekly;
    private CheckBox daily;
    private CheckBox monthly;
    private CheckBox applyPayout;

    private EditText payRates;
    private EditText daysPerCycle;
    private EditText effectiveDate;
    private EditText contractedHours;
    private ListView payRateDetails;

    /**
     * Starts from the "histories" argument and is replaced on every renderContents call;
     * validateForm scans it for an existing PENDING entry.
     */
    private List<StaffPayRatesHistory> histories;

    @Override
    public void onStart() {
        super.onStart();
        // Window size is given in pixels and applied in onStart, once the dialog's window exists.
        getDialog().getWindow().setLayout(1290, 800);
        if (this.fragmentTechWeakReference != null && this.fragmentTechWeakReference.get() != null) {
            // Sets the parent tech screen's sync flag to false; onDismiss does the same when the
            // dialog closes.
            this.fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // A y offset of 0 places the window at its gravity position with no vertical shift.
        wmlp.y = 0;
        getDialog().getWindow().setAttributes(wmlp);

        return inflater.inflate(R.layout.fragment_staff_payrates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson = new Gson();
        // The tech may be null if the argument is missing; the title check below allows for that
        // and falls back to plain "Details".
        selectedTech = gson.fromJson(getArguments().getString("selectedTech"), Tech.class);

        String historiesJson = getArguments().getString("histories");
        Type type = new TypeToken<List<StaffPayRatesHistory>>() {
        }.getType();
        this.histories = gson.fromJson(historiesJson, type);

        TextView title = view.findViewById(R.id.title);
        if (selectedTech != null && !TextUtils.isEmpty(selectedTech.getNickName())) {
            title.setText(selectedTech.getNickName() + " Details");
        } else {
            title.setText("Details");
        }

        // Payouts
        hourly = view.findViewById(R.id.hourly);
        // Each of the four cycle boxes unchecks the other three when it is checked, and unchecking
        // does nothing, so at most one cycle is selected; validateForm then requires exactly one.
        hourly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                weekly.setChecked(false);
                daily.setChecked(false);
                monthly.setChecked(false);
            }
        });

        weekly = view.findViewById(R.id.weekly);
        weekly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourly.setChecked(false);
                daily.setChecked(false);
                monthly.setChecked(false);
            }
        });

        daily = view.findViewById(R.id.daily);
        daily.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourly.setChecked(false);
                weekly.setChecked(false);
                monthly.setChecked(false);
            }
        });

        monthly = view.findViewById(R.id.monthly);
        monthly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                hourly.setChecked(false);
                weekly.setChecked(false);
                daily.setChecked(false);
            }
        });

        applyPayout = view.findViewById(R.id.applyPayout);

        // Inputs
        payRates = view.findViewById(R.id.payRates);
        // The system keyboard is suppressed so that the base class's number keyboard, registered
        // on the next line, is the only input; the same pattern is used for daysPerCycle and
        // contractedHours.
        payRates.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(payRates, false, 650, 650, 1250, 360);

        daysPerCycle = view.findViewById(R.id.daysPerCycle);
        daysPerCycle.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(daysPerCycle, true, 650, 650, 1250, 360);

        effectiveDate = view.findViewById(R.id.effectiveDate);
        effectiveDate.setShowSoftInputOnFocus(false);
        // Tapping opens DatePickerFragment, which writes the chosen day into this field as
        // MM/dd/yyyy, the same pattern prepareSaving parses back.
        effectiveDate.setOnClickListener(view1 -> {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setStaffPayRates(StaffPayRates.this);
            datePickerFragment.setContext(getContext());
            datePickerFragment.setInput(effectiveDate);
            datePickerFragment.show(getFragmentManager(), StaffPayRates.class.getSimpleName());
        });

        contractedHours = view.findViewById(R.id.contractedHours);
        contractedHours.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(contractedHours, true, 650, 650, 1250, 360);

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        LinearLayout weeklyLayout = view.findViewById(R.id.weeklyLayout);
        LinearLayout monthlyLayout = view.findViewById(R.id.monthlyLayout);
        TextView noOfHourCycle = view.findViewById(R.id.noOfHourCycle);
        TextView noOfDayCycle = view.findViewById(R.id.noOfDayCycle);
        TextView contractedHoursLbl = view.findViewById(R.id.contractedHoursLbl);
        TextView daysPerCycleLbl = view.findViewById(R.id.daysPerCycleLbl);

        // The commission cycle picks the labels and the default contracted hours: WEEKLY hides the
        // monthly layout and fills 40, BI_MONTHLY hides the weekly layout and fills 80, and any
        // other non-empty cycle is treated as monthly with 160. If there is no setting or its
        // cycle is empty, the layout's own labels stay and contracted hours start empty.
        CommissionSetting commissionSetting = mDatabase.getGeneralSettingModel().getCommissionSetting();
        if (commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())) {
            if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                monthlyLayout.setVisibility(View.GONE);
                noOfHourCycle.setText("Contracted Hours\nPer Week");
                noOfDayCycle.setText("Days Per Week");

                contractedHoursLbl.setText("CONTRACTED\nHOURS / WEEK");
                daysPerCycleLbl.setText("DAYS / week");
                contractedHours.setText("40");
            } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                weeklyLayout.setVisibility(View.GONE);

                noOfHourCycle.setText("Contracted Hours\nPer Bi-Monthly");
                noOfDayCycle.setText("Days Per Month");

                contractedHoursLbl.setText("CONTRACTED\nHOURS / BI-MONTHLY");
                daysPerCycleLbl.setText("DAYS / Month");
                contractedHours.setText("80");
            } else {
                weeklyLayout.setVisibility(View.GONE);
                noOfHourCycle.setText("Contracted Hours\nPer Month");
                noOfDayCycle.setText("Days Per Month");
                contractedHoursLbl.setText("CONTRACTED\nHOURS / MONTH");
                daysPerCycleLbl.setText("DAYS / Month");
                contractedHours.setText("160");
            }
        }

        // Histories
        payRateDetails = view.findViewById(R.id.payRateDetails);
        renderContents(this.histories);
    }

    @Override
    public void onClick(View view) {
        // Saving needs the network flag to be online; when it is off, only a warning is shown and
        // no validation runs.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        if (view.getId() == R.id.btnSave) {
            if (validateForm()) {
                prepareSaving();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: a cycle box, then pay rate, effective
     * date and contracted hours, then no existing PENDING history. Days per cycle is not required
     * here.
     */
    private boolean validateForm() {
        if (!(this.hourly.isChecked() || this.daily.isChecked() || this.weekly.isChecked() || this.monthly.isChecked())) {
            showDialog(getString(R.string.warning), "Please select the cycle payrate.");
            return false;
        }

        if (TextUtils.isEmpty(this.payRates.getText())) {
            showMessage(getString(R.string.warning), "Please input the payrate.");
            this.payRates.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.effectiveDate.getText())) {
            showMessage(getString(R.string.warning), "Please input the effective date.");
            this.effectiveDate.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.contractedHours.getText())) {
            showMessage(getString(R.string.warning), "Please input the contracted hours.");
            this.contractedHours.requestFocus();
            return false;
        }

        // Validate the exist pending item.
        int pending = 0;
        // Status is compared case-insensitively, so a single PENDING entry blocks creation. For
        // example, histories [ACTIVATED, PENDING] give pending = 1 and the save is refused.
        for (StaffPayRatesHistory history : this.histories) {
            if (history.getStatus().equalsIgnoreCase(StaffPayRateStatus.PENDING.name())) {
                pending++;
            }
        }

        if (pending > 0) {
            showDialog(getString(R.string.warning), "Can not create a new cycle.\nExist the PENDING cycle.");
            return false;
        }

        return true;
    }

    /**
     * Builds the new history from the form and hands it to the background task. Any exception
     * during parsing is only printed, so nothing is saved and no message appears.
     */
    private void prepareSaving() {
        try {
            StaffPayRatesHistory staffPayRatesHistory = new StaffPayRatesHistory();
            staffPayRatesHistory.setTechId(this.selectedTech.getId());
            staffPayRatesHistory.setCreatedDate(new java.util.Date());
            staffPayRatesHistory.setHourly(this.hourly.isChecked());
            staffPayRatesHistory.setDaily(this.daily.isChecked());
            staffPayRatesHistory.setWeekly(this.weekly.isChecked());
            staffPayRatesHistory.setMonthly(this.monthly.isChecked());
            staffPayRatesHistory.setApplyPayout(this.applyPayout.isChecked());

            staffPayRatesHistory.setPayRates(NumberUtil.parseDouble(this.payRates.getText().toString()));
            staffPayRatesHistory.setContractedHours(NumberUtil.parseDouble(this.contractedHours.getText().toString()));
            staffPayRatesHistory.setDaysPerCycle(NumberUtil.parseDouble(this.daysPerCycle.getText().toString()));
            // The effective date is parsed with the same MM/dd/yyyy pattern the date picker
            // writes.
            staffPayRatesHistory.setStartedDate(DateUtil.formatStringToDate(this.effectiveDate.getText().toString(), "MM/dd/yyyy"));

            // Both dates are reduced to MM/dd/yyyy strings, so the time of day is ignored. An
            // effective date equal to today becomes ACTIVATED, and any other day becomes PENDING.
            String nowDate = DateUtil.formatDate(new java.util.Date(), "MM/dd/yyyy");
            String effectiveDate = DateUtil.formatDate(staffPayRatesHistory.getStartedDate(), "MM/dd/yyyy");

            if (nowDate.equals(effectiveDate)) {
                staffPayRatesHistory.setStatus(StaffPayRateStatus.ACTIVATED.name());
            } else {
                staffPayRatesHistory.setStatus(StaffPayRateStatus.PENDING.name());
            }

            // Start to save data
            new CreateStaffPayRateHistory(StaffPayRates.this).execute(staffPayRatesHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful save. It also empties contracted hours, so the cycle-based default
     * filled in onViewCreated is not restored.
     */
    private void clearForm() {
        this.hourly.setChecked(false);
        this.daily.setChecked(false);
        this.weekly.setChecked(false);
        this.monthly.setChecked(false);
        this.applyPayout.setChecked(false);

        this.payRates.getText().clear();
        this.effectiveDate.getText().clear();
        this.contractedHours.getText().clear();
        this.daysPerCycle.getText().clear();
    }

    /**
     * Builds a fresh adapter on every call and gives it a back reference to this dialog, which is
     * how rows reach editPayRateHistory.
     */
    private void renderContents(List<StaffPayRatesHistory> histories) {
        this.histories = histories;
        StaffPayRateHistoryAdapter adapter = new StaffPayRateHistoryAdapter(getContext(), histories);
        adapter.setStaffPayRates(this);
        this.payRateDetails.setAdapter(adapter);
    }

    /**
     * Opens the edit form for one history row. It passes this dialog's own arguments Bundle with
     * an added "history" JSON entry, so the form also receives selectedTech and histories; because
     * the Bundle object is shared, the entry also stays in this dialog's arguments.
     */
    public void editPayRateHistory(StaffPayRatesHistory staffPayRatesHistory) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        StaffPayRatesFormEdit dialog = new StaffPayRatesFormEdit();
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        }

        Gson gson = new Gson();
        data.putString("history", gson.toJson(staffPayRatesHistory));
        dialog.setArguments(data);
        dialog.setStaffPayRates(this);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialog.show(transaction, dialog.getClass().getSimpleName());
    }

    /**
     * Public reload entry point: it fetches the tech's histories in the background and re-renders
     * the list when they arrive.
     */
    public void reloadStaffPayRateHistory(Long techId) {
        new LoadStaffPayRate(this).execute(techId);
    }

    /**
     * Date dialog that writes the picked day into a target EditText. The caller sets the owner,
     * context and input through the setters before show, and all three are held weakly.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private WeakReference<EditText> inputWeakReference;
        private WeakReference<Context> contextWeakReference;

        // Tech staff payrates
        private WeakReference<StaffPayRates> staffPayRatesWeakReference;

        void setStaffPayRates(StaffPayRates staffPayRates) {
            this.staffPayRatesWeakReference = new WeakReference<>(staffPayRates);
        }

        void setContext(Context context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        void setInput(EditText editText) {
            this.inputWeakReference = new WeakReference<>(editText);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Falls back to the host activity when no context was set, and returns no dialog if
            // neither is available.
            Context context = this.contextWeakReference != null ? this.contextWeakReference.get() : getActivity();
            if (context == null) {
                return null;
            }

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
            dialog.setTitle("Select Date");
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            // The minimum date is the current moment, so days before today cannot be picked.
            dialog.getDatePicker().setMinDate(c.getTime().getTime());

            CalendarView cView = dialog.getDatePicker().getCalendarView();
            cView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            cView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            // Reset the default date on calendar.
            cView.setDate(cView.getMaxDate(), false, true);
            // c still holds the time read above, so the calendar ends on the same day used for the
            // minimum date.
            cView.setDate(c.getTimeInMillis(), false, true);

            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(0)
                    .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(1)
                    .setLayoutParams(new LinearLayout.LayoutParams(800, 500));

            // DatePickerDialog is its own click listener, so CANCEL goes through its standard
            // handling.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dialog);
            return dialog;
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
        public void onDateSet(DatePicker view, int year, int month, int day) {
            EditText editText = this.inputWeakReference != null ? this.inputWeakReference.get() : null;
            if (editText == null) {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            String pickDate = DateUtil.formatDate(calendar.getTime(), "MM/dd/yyyy");
            editText.setText(pickDate);
        }
    }

    /**
     * Loads a tech's histories in the background. It returns an empty list if the dialog is gone
     * or the query throws, then renders the result if the dialog still exists.
     */
    static class LoadStaffPayRate extends AsyncTask<Long, Void, List<StaffPayRatesHistory>> {

        private WeakReference<StaffPayRates> reference;

        LoadStaffPayRate(StaffPayRates staffPayRates) {
            this.reference = new WeakReference<>(staffPayRates);
        }

        @Override
        protected List<StaffPayRatesHistory> doInBackground(Long... ids) {
            List<StaffPayRatesHistory> list = new ArrayList<>();
            try {
                Long techId = ids[0];
                // The first id in the arguments is used; without a live dialog the empty list is
                // returned instead.
                return reference.get() != null ? reference.get().mDatabase.getTechModel().getStaffPayRatesHistories(techId) : list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<StaffPayRatesHistory> histories) {
            if (reference.get() != null) {
                reference.get().renderContents(histories);
            }
            this.cancel(true);
        }
    }

    /**
     * Validates and inserts one new history off the UI thread. A processing indicator is shown
     * before the work and hidden after it, and the result decides between a success path (clear
     * form, reload list) and a warning.
     */
    static class CreateStaffPayRateHistory extends AsyncTask<StaffPayRatesHistory, Void, Boolean> {

        private WeakReference<StaffPayRates> reference;
        StaffPayRatesHistory newHistory;

        CreateStaffPayRateHistory(StaffPayRates payRates) {
            this.reference = new WeakReference<>(payRates);
        }

        @Override
        protected void onPreExecute() {
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(StaffPayRatesHistory... staffPayRatesHistories) {
            try {
                StaffPayRates dialog = this.reference.get();
                // A null result marks a dialog that is gone or not safe to use; onPostExecute
                // treats null the same as false.
                if (dialog == null || !dialog.isSafe()) {
                    return null;
                }
                newHistory = staffPayRatesHistories[0];
                // The update flag is set to false before the record goes to validation and insert.
                newHistory.setUpdate(false);
                // If the model's validation rejects the record, false is returned and the user
                // sees the warning message.
                if (!dialog.mDatabase.getTechModel().validateStaffPayRates(newHistory)) {
                    return false;
                }

                // The variable is replaced with the record the model returns from the insert.
                newHistory = dialog.mDatabase.getTechModel().addStaffPayRatesHistory(newHistory);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            StaffPayRates dialog = this.reference.get();
            // If the dialog is gone or not safe, no UI work is done at all.
            if (dialog == null || !dialog.isSafe()) {
                return;
            }

            dialog.hideProcessing();
            this.cancel(true);

            // Boolean.TRUE.equals treats both null and false as failure, so the warning branch
            // covers every result except a successful insert.
            if (Boolean.TRUE.equals(result)) {
                dialog.showMessage(dialog.getContext().getString(R.string.information), "Create this staff payrate is successful");
                dialog.clearForm();
                // Re-render the histories
                new LoadStaffPayRate(dialog).execute(dialog.selectedTech.getId());
            } else {
                dialog.showMessage(dialog.getContext().getString(R.string.warning), "Can't create this staff payrate.");
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Sets the parent's sync flag to false before the base class finishes the dismissal,
        // matching onStart.
        if (this.fragmentTechWeakReference != null && this.fragmentTechWeakReference.get() != null) {
            this.fragmentTechWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
