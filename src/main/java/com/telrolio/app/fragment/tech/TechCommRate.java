/*
 * Shows a technician's commission-rate history in a dialog docked to the bottom-right, and lets
 * the user add a new rate entry or edit one picked from the list. onCreateView wires up the form
 * and starts LoadCommHistory, which reads the history off the main thread and hands it to
 * CommRateHistoryAdapter. showDetail loads a chosen entry into the form and keeps it in HISTORY.
 * Saving runs validateForm and then prepareSaving, whose CreateCommHistory task updates or adds
 * the record and, on success, reloads the list and resets the form through btnEdit.
 * DatePickerFragment fills the effective date, snapped to the start of the payout cycle read from
 * the commission settings.
 */
package com.telrolio.app.fragment.tech;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CommRateHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.CommRateHistory;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TechCommRate extends AbstractDialogFragment implements View.OnClickListener {
    private ListView commDetails;
    private EditText diffRates;
    private EditText applyDate;
    private LinearLayout layoutEditBtn;
    private Button btnEdit;
    private EditText commRates;
    private EditText ckRates;
    private EditText deductCkRate;
    private EditText ckFixedAmount;
    /**
     * Parsed from the "techId" argument in onCreateView; it is stamped on new records and used for
     * the first history load.
     */
    private Long techId;
    private boolean isCkEnable = false;
    /**
     * Held weakly so this dialog does not keep the owning fragment alive; onStart and onDismiss
     * set its sync to false only while it still exists.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;

    /**
     * Must be called before the dialog is shown for the sync reset to happen; if it never is, both
     * callbacks skip the reset because the reference is null.
     */
    public void setFragmentTech(FragmentTech fragmentTech){
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set after super.onStart so that it applies to the window of the dialog now
        // showing, giving a fixed 1290 by 800 pixel dialog.
        getDialog().getWindow().setLayout(1200 + 90, 720 + 80);
        if(fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null){
            fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, which is why it
        // comes before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = this.getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.y = 0;
        getDialog().getWindow().setAttributes(layoutParams);
        View view = inflater.inflate(R.layout.fragment_tech_comm_history, container, false);
        List<CommRateHistory> result = new Gson().fromJson(getArguments().getString("histories"), this.typeOfCommRateHistories);
        // Long.valueOf throws NumberFormatException if the argument is missing or not numeric, so
        // callers must pass "techId" as a digit string.
        techId = Long.valueOf(getArguments().getString("techId"));

        commDetails = (ListView) view.findViewById(R.id.commDetails);

        diffRates = (EditText) view.findViewById(R.id.diffRates);

        applyDate = (EditText) view.findViewById(R.id.applyDate);
        applyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the date field and this fragment; its onDateSet writes the
                // snapped date straight into applyDate, and it reads the settings through this
                // fragment's mDatabase.
                DatePickerFragment picker = new DatePickerFragment();
                picker.setContext(getContext());
                picker.setInput(applyDate);
                picker.setTechCommRate(TechCommRate.this);
                picker.show(getFragmentManager(), "");
            }
        });

        layoutEditBtn = (LinearLayout)view.findViewById(R.id.layoutEditBtn);
        btnEdit = (Button)view.findViewById(R.id.btnEdit);
        // The mode is read from the button label: "NEW" enables the fields and switches to create
        // mode, while any other label (showDetail sets "CANCEL") disables them and restores the
        // "NEW" label; isCreateNew is left unchanged in that branch until a later NEW press or
        // showDetail sets it.
        btnEdit.setOnClickListener(v -> {
            if(btnEdit.getText().toString().equalsIgnoreCase("NEW")) {
                setState(false);
                isCreateNew = true;
            }else{
                setState(true);
                btnEdit.setText("NEW");
                btnEdit.setBackgroundResource(R.drawable.service_add);
            }
            // Both branches wipe every input, so neither a fresh entry nor a cancelled edit keeps
            // old values.
            applyDate.setText("");
            commRates.getText().clear();
            ckRates.getText().clear();
            diffRates.getText().clear();
            deductCkRate.getText().clear();
            ckFixedAmount.getText().clear();
        });
        AbstractFragment.setButtonEffect(btnEdit, R.color.color_green);

        Button btnSave = (Button)view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless every check in validateForm passes; validateForm
                // itself shows the warning and moves focus.
                if(validateForm()){
                    prepareSaving();
                }
            }
        });
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        commRates = (EditText) view.findViewById(R.id.commRates);
        registerShowNumberSymbolKeyBoard(commRates, false, 650, 650, 1250, 360);
        commRates.setFilters(new InputFilter[]{new InputFilterMinMax(0,100), new DecimalDigitsInputFilter(5,2)});

        ckRates = (EditText) view.findViewById(R.id.ckRates);
        ckRates.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher unhooks itself while it writes so its own edits cannot call it
                // again, and it re-registers at the end.
                ckRates.removeTextChangedListener(this);
                double rates = NumberUtil.parseDouble(s.toString());
                // diffRates always mirrors the complement of the ck rate: entering 70 shows 30.
                diffRates.setText(FormatUtils.df2max.format(100 - rates));
                // A positive percentage zeroes the fixed amount. That write triggers the
                // fixed-amount watcher, which sees 0, does not touch ckRates, and so ends the
                // exchange.
                if(rates> 0){
                    ckFixedAmount.setText("0");
                }
                ckRates.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        registerShowNumberSymbolKeyBoard(ckRates, false, 650, 650, 1250, 360);
        ckRates.setFilters(new InputFilter[]{new InputFilterMinMax(0,100), new DecimalDigitsInputFilter(5,2)});

        deductCkRate = (EditText) view.findViewById(R.id.deductCkRate);
        registerShowNumberSymbolKeyBoard(deductCkRate, false, 650, 650, 1250, 360);
        deductCkRate.setFilters(new InputFilter[]{new InputFilterMinMax(0,100), new DecimalDigitsInputFilter(5,2)});

        ckFixedAmount = (EditText) view.findViewById(R.id.ckFixedAmount);
        registerShowNumberSymbolKeyBoard(ckFixedAmount, false, 650, 650, 1250, 360);
        ckFixedAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The listener is removed before the text is rewritten because the reformatting
                // below calls setText, which would otherwise call this watcher again without end.
                ckFixedAmount.removeTextChangedListener(this);
                if(s.toString().length() > 0) {
                    // A trailing dot is simply removed, so the decimal point cannot be typed by
                    // hand and the value is always rebuilt as a whole number of hundredths.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        ckFixedAmount.setText(ckFixedAmount.getText().toString().substring(0, s.toString().length() - 1));
                        ckFixedAmount.setSelection(ckFixedAmount.getText().toString().length());
                    } else {

                        // Digits are read as cents, like a till: "1" rounds to 1 and becomes 0.01.
                        // Typing 2 gives "0.012", whose three decimals scale by 1000 to 12, which
                        // is 0.12. Deleting back to "0.1" scales by 10 to 1, which is 0.01 again.
                        long value = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] subValue = s.toString().split("\\.");
                            if (subValue[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (subValue[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if (subValue[1].length() == 2) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }
                        // The scaled integer is divided by 100 to give the amount shown with df2;
                        // the cursor is then moved to the end so the next digit is appended.
                        double dValue = (double) value / 100;

                        ckFixedAmount.setText(FormatUtils.df2.format(dValue));
                        ckFixedAmount.setSelection(ckFixedAmount.getText().toString().length());
                        // A positive fixed amount resets the ck rate to "0.00". The ck-rate
                        // watcher then sees 0, which is not above zero, so it leaves the fixed
                        // amount alone.
                        if (dValue > 0) {
                            ckRates.setText("0.00");
                        }
                    }
                }
                ckFixedAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // The list is filled from the database by LoadCommHistory, using the parsed techId.
        reloadHistory(techId);
        return view;
    }

    /**
     * The checks run in the order commRates, ckRates, the deduction check, then the date, and the
     * first failure stops the rest. A deduction above the ck rate is rejected, for example ck 40
     * with deduction 50, while an equal value passes.
     */
    private boolean validateForm(){
        if(TextUtils.isEmpty(commRates.getText())){
            showMessage(getString(R.string.warning), "Please input comm rates");
            commRates.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(ckRates.getText())){
            showMessage(getString(R.string.warning), "Please input ck rates");
            ckRates.requestFocus();
            return false;
        }

        // The deduction comparison only runs when both fields hold text, so an empty deduction
        // never blocks saving.
        if(!TextUtils.isEmpty(ckRates.getText()) && !TextUtils.isEmpty(deductCkRate.getText())
                && (NumberUtil.parseDouble(ckRates.getText().toString()) < NumberUtil.parseDouble(deductCkRate.getText().toString()))){
            showDialog("Warning", "Invalid Deduction Ck Rate input.");
            deductCkRate.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(applyDate.getText())){
            showMessage(getString(R.string.warning), "Please input effective date");
            applyDate.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * isCreateNew selects between building a fresh record for techId and overwriting the fields of
     * HISTORY, the entry that showDetail loaded. Either record is sent to CreateCommHistory, which
     * chooses add or update by whether getId() is null.
     */
    private void prepareSaving(){
        if(isCreateNew){
            CommRateHistory commRateHistory = new CommRateHistory();
            commRateHistory.setTechId(techId);
            commRateHistory.setCreatedDate(new Date());
            // The date is parsed with the same MM/dd/yyyy pattern that
            // DatePickerFragment.onDateSet writes into the field.
            commRateHistory.setStartedDate(DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy"));
            commRateHistory.setCommissionRate(commRates.getText() != null ? NumberUtil.parseDouble(commRates.getText().toString()) : 0);
            commRateHistory.setRatio(ckRates.getText() != null ? NumberUtil.parseDouble(ckRates.getText().toString()) : 0);
            // An empty deduction field is saved as 0; the other numeric fields go straight through
            // NumberUtil.parseDouble.
            commRateHistory.setDeductionRatio(!TextUtils.isEmpty(deductCkRate.getText())? NumberUtil.parseDouble(deductCkRate.getText().toString()) : 0);
            commRateHistory.setCkFixedAmount(NumberUtil.parseDouble(ckFixedAmount.getText().toString()));
            new CreateCommHistory(this).execute(commRateHistory);
        }else{
            // HISTORY is changed in place before the task runs, so the object the form loaded is
            // the one that gets updated.
            HISTORY.setCreatedDate(new Date());
            HISTORY.setStartedDate(DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy"));
            HISTORY.setCommissionRate(commRates.getText() != null ? NumberUtil.parseDouble(commRates.getText().toString()) : 0);
            HISTORY.setRatio(ckRates.getText() != null ? NumberUtil.parseDouble(ckRates.getText().toString()) : 0);
            HISTORY.setDeductionRatio(!TextUtils.isEmpty(deductCkRate.getText())? NumberUtil.parseDouble(deductCkRate.getText().toString()) : 0);
            HISTORY.setCkFixedAmount(NumberUtil.parseDouble(ckFixedAmount.getText().toString()));
            new CreateCommHistory(this).execute(HISTORY);
        }
    }

    private void showLayoutButtonEdit(boolean value){
        if(value){
            layoutEditBtn.setVisibility(View.VISIBLE);
        }else{
            layoutEditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the technician's history in the background and, if the dialog is still usable,
     * installs a new adapter on commDetails.
     */
    private static class LoadCommHistory extends AsyncTask<Long, Void, List<CommRateHistory>> {
        private WeakReference<TechCommRate> techCommRateWeakReference;
        LoadCommHistory(TechCommRate techCommRate) {
            this.techCommRateWeakReference = new WeakReference<>(techCommRate);
        }

        @Override
        protected List<CommRateHistory> doInBackground(Long... TechId) {
            // The fragment may be collected or no longer safe by the time the task runs; in that
            // case no query is made and onPostExecute returns early as well.
            if (techCommRateWeakReference.get() == null || !techCommRateWeakReference.get().isSafe()) {
                return null;
            }

            List<CommRateHistory> commRateHistories = null;
            try {
                Long techId = TechId[0];
                // A query exception is printed and null is returned, which onPostExecute treats
                // the same as an empty history.
                commRateHistories = techCommRateWeakReference.get().mDatabase.getTechModel().getCommRatesHistorys(techId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return commRateHistories;
        }

        @Override
        protected void onPostExecute(final List<CommRateHistory> result) {
            if (techCommRateWeakReference.get() == null || !techCommRateWeakReference.get().isSafe()) {
                return;
            }

            // With no rows it only hides the processing indicator and does not replace the current
            // adapter, so a list already shown stays on screen.
            if(result == null || result.isEmpty()){
                techCommRateWeakReference.get().hideProcessing();
            }else{
                CommRateHistoryAdapter commRateHistoryAdapter = new CommRateHistoryAdapter(techCommRateWeakReference.get().getContext());
                // The adapter is given this fragment as well as the rows.
                commRateHistoryAdapter.setList(result,techCommRateWeakReference.get());
                techCommRateWeakReference.get().commDetails.setAdapter(commRateHistoryAdapter);
            }
        }
    }

    /**
     * Runs the add or update off the main thread, showing the processing indicator from
     * onPreExecute until onPostExecute hides it.
     */
    private static class CreateCommHistory extends AsyncTask<CommRateHistory, Void, CommRateHistory> {
        private WeakReference<TechCommRate> techCommRateWeakReference;
        CreateCommHistory(TechCommRate techCommRate) {
            this.techCommRateWeakReference = new WeakReference<>(techCommRate);
        }

        @Override
        protected void onPreExecute() {
            if (techCommRateWeakReference.get() == null || !techCommRateWeakReference.get().isSafe()) {
                return;
            }
            techCommRateWeakReference.get().showProcessing();
        }

        @Override
        protected CommRateHistory doInBackground(CommRateHistory... commRateHistory) {
            if (techCommRateWeakReference.get() == null || !techCommRateWeakReference.get().isSafe()) {
                return null;
            }
            CommRateHistory result = null;
            try {
                CommRateHistory request = commRateHistory[0];
                if(request == null){
                    return null;
                }
                // A record with an id is updated and one without is added. The database call's
                // return value is the result, and null means failure.
                if(request.getId() != null){
                    result = techCommRateWeakReference.get().mDatabase.getTechModel().updateCommRatesHistorys(request);
                }else{
                    result = techCommRateWeakReference.get().mDatabase.getTechModel().addCommRatesHistorys(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final CommRateHistory result) {
            if (techCommRateWeakReference.get() == null || !techCommRateWeakReference.get().isSafe()) {
                return;
            }
            // On success the list is reloaded for the saved record's techId, and btnEdit is
            // clicked to reset the form: after an edit it returns to "NEW" with the fields
            // disabled, and in create mode it starts a blank new entry.
            if(result != null){
                techCommRateWeakReference.get().reloadHistory(result.getTechId());
                techCommRateWeakReference.get().btnEdit.performClick();
            }else{
                techCommRateWeakReference.get().showMessage("Fail!");
            }
            techCommRateWeakReference.get().hideProcessing();
            // The task has already finished here, so this cancel has no work left to stop.
            this.cancel(true);
        }
    }

    private void reloadHistory(Long techId){
        new LoadCommHistory(this).execute(techId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null){
            fragmentTechWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

    }

    Boolean isCreateNew =true;
    /**
     * The flag is inverted: true disables every input and false enables them.
     */
    public void setState(Boolean enable){
        applyDate.setEnabled(!enable);
        commRates.setEnabled(!enable);
        ckRates.setEnabled(!enable);
        deductCkRate.setEnabled(!enable);
        ckFixedAmount.setEnabled(!enable);
    }

    private CommRateHistory HISTORY = null;
    /**
     * Called with an entry from the list; it switches the form to edit mode, and prepareSaving
     * then writes into this same object.
     */
    public void showDetail(CommRateHistory commRateHistory){
        setState(false);
        commRates.setText(commRateHistory.getCommissionRate() != null ? commRateHistory.getCommissionRate().toString() : "");
        // Setting ckRates fires its watcher, which updates diffRates and may zero the fixed
        // amount. The following lines then overwrite both fields, so their order matters.
        ckRates.setText(commRateHistory.getRatio() != null ? commRateHistory.getRatio().toString() : "");
        diffRates.setText(commRateHistory.getRatio() != null ? String.valueOf(100 - commRateHistory.getRatio()) : "");
        deductCkRate.setText(commRateHistory.getDeductionRatio() != null ? commRateHistory.getDeductionRatio().toString() : "");
        ckFixedAmount.setText(FormatUtils.df2max.format(commRateHistory.getCkFixedAmount() * 100));
        applyDate.setText(commRateHistory.getStartedDate() != null ? DateUtil.convertDateToString(commRateHistory.getStartedDate()) : "");
        // The date is locked for an existing entry even though setState just enabled the other
        // fields.
        applyDate.setEnabled(false);
        isCreateNew = false;
        HISTORY = commRateHistory;
        btnEdit.setText("CANCEL");
        btnEdit.setBackgroundResource(R.drawable.btn_cancel_2);
    }

    /**
     * Opens a date dialog that cannot go earlier than the date DateUtil.getMonday gives for today,
     * and returns the chosen day snapped to the payout cycle.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<EditText> inputWeakReference;
        private WeakReference<TechCommRate> techCommRateWeakReference;

        void setContext(Context context){
            this.contextWeakReference = new WeakReference<>(context);
        }

        void setInput(EditText editText){
            this.inputWeakReference = new WeakReference<>(editText);
        }

        void setTechCommRate(TechCommRate techCommRate){
            this.techCommRateWeakReference = new WeakReference<>(techCommRate);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a stored context it falls back to the activity; if neither exists, no dialog
            // is created.
            Context context = contextWeakReference != null ? contextWeakReference.get() : getActivity();
            if(context == null) { return null; }
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            Date edate = DateUtil.getMonday(year, month, day);

            DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
            dialog.setTitle("Select Date");
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            // The minimum date is set one second before that Monday's timestamp.
            dialog.getDatePicker().setMinDate(edate.getTime()-1000);

            CalendarView calendarView = dialog.getDatePicker().getCalendarView();
            calendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            // The calendar is first moved to its maximum date and then back to today, with the
            // same setDate arguments both times.
            calendarView.setDate(calendarView.getMaxDate(),false,true);
            calendarView.setDate(c.getTimeInMillis(),false,true);

            ((ViewGroup) dialog.getDatePicker().getChildAt(0))
                    .getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) dialog.getDatePicker().getChildAt(0))
                    .getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800,500));

            // The dialog itself is the click listener for the negative button.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"CANCEL",dialog);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // safety check
            Dialog dialog = getDialog();
            if (dialog != null) {
                WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(lp);
            }
        }

        /**
         * If the owner or the target field has been collected, the selection is dropped without
         * writing anything.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(techCommRateWeakReference == null || techCommRateWeakReference.get() == null) { return; }
            if(inputWeakReference == null || inputWeakReference.get() == null) { return; }

            // The settings are read synchronously here; without settings or a cycle the field is
            // left as it was.
            CommissionSetting commissionSetting = techCommRateWeakReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
            if(commissionSetting == null || TextUtils.isEmpty(commissionSetting.getCycle())){ return; }
            Date applyDate = null;
            // The cycle string is compared with the PayoutCycle enum names, so a value that
            // matches none of the three leaves applyDate null and clears the field.
            if(commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())){
                applyDate = DateUtil.getMonday(year, month, day);
            }else
            if(commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())){
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                // In the bi-monthly case, days 1 to 15 map to the first day of the month. A later
                // day, for example the 20th, is moved to the 16th before DateUtil.getStartDate is
                // applied.
                if(day <= 15){
                    applyDate = DateUtil.getFirstDayOfMonth(calendar.getTime());
                }else{
                    calendar.set(Calendar.DAY_OF_MONTH, 16);
                    applyDate = DateUtil.getStartDate(calendar.getTime());
                }
            }else if(commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())){
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                applyDate = DateUtil.getFirstDayOfMonth(calendar.getTime());
            }
            // The field receives the snapped date as MM/dd/yyyy, the format prepareSaving parses.
            inputWeakReference.get().setText(applyDate != null ? DateUtil.formatDate(applyDate, "MM/dd/yyyy") : "");
        }
    }

    /**
     * This field initializer runs when the fragment is constructed, so the Gson type is ready
     * before onCreateView uses it.
     */
    private Type typeOfCommRateHistories = new TypeToken<List<CommRateHistory>>() {}.getType();
}
