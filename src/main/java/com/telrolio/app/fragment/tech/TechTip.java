/*
 * A dialog for viewing and editing a technician's tip settings over time: tar rate, ck rate, pay
 * at counter and effective date. Once the views are bound, LoadTipHistory reads the technician's
 * records in the background and puts them in a TipHistoryAdapter. showDetail loads one record into
 * the form and switches to edit mode. Save runs validateForm, then prepareSaving, which fills
 * either a new TipHistory or the shown one, and CreateTipHistory adds or updates it.
 * DatePickerFragment snaps a picked date to the start of the payout cycle. While the dialog is up,
 * the owning FragmentTech's sync flag is cleared on start and on dismiss.
 */
package com.telrolio.app.fragment.tech;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.TipHistoryAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.TipHistory;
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

public class TechTip extends AbstractDialogFragment {
    private EditText applyDate, ckRates, tarRates, diffRates;
    private CheckBox payAtCounter;
    private Button btnEdit;
    private ListView tipDetails;
    private Long techId;
    /**
     * Held weakly so this dialog does not keep the owning fragment alive. It stays null unless
     * setFragmentTech was called, which is why both uses check it first.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;
    /**
     * The record last loaded by showDetail. prepareSaving changes it in place and saves it again
     * when isCreateNew is false. It is null until a row is shown.
     */
    private TipHistory HISTORY = null;
    /**
     * An anonymous TypeToken subclass keeps the generic List<TipHistory> type, which a plain class
     * literal loses to erasure. Gson needs that type to build TipHistory elements.
     */
    private Type typeOfTipHistories = new TypeToken<List<TipHistory>>() {
    }.getType();
    /**
     * Chooses which branch prepareSaving takes. showDetail sets it to false and the NEW branch of
     * btnEdit sets it back to true.
     */
    Boolean isCreateNew = true;

    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is given in raw pixels (1290 by 800), so it is not scaled for screen density.
        getDialog().getWindow().setLayout(1290, 800);
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null) {
            fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.y = 0;   //x and y coordinates in pixel
        getDialog().getWindow().setAttributes(wmlp);
        return inflater.inflate(R.layout.fragment_tech_tip_history, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String historys = getArguments().getString("histories");
        List<TipHistory> tipHistoryList = new Gson().fromJson(historys, typeOfTipHistories);
        // techId arrives as a string argument. Long.valueOf throws NumberFormatException if it is
        // missing or not numeric.
        techId = Long.valueOf(getArguments().getString("techId"));

        applyDate = (EditText) view.findViewById(R.id.applyDate);
        applyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets weak references to the context, to applyDate and to this dialog.
                // It writes the cycle-adjusted date back into applyDate itself.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setContext(getContext());
                newFragment.setInput(applyDate);
                newFragment.setTechTip(TechTip.this);
                newFragment.show(getFragmentManager(), "");
            }
        });
        payAtCounter =  (CheckBox) view.findViewById(R.id.payAtCounter);
        payAtCounter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box forces ck rate to "0" and locks the field. The watcher on
                // ckRates then sets the difference to "100". Unchecking re-enables the field but
                // does not restore the earlier value.
                if (isChecked){
                    ckRates.setText("0");
                    ckRates.setEnabled(false);
                }else{
                    ckRates.setEnabled(true);
                }
            }
        });

        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label works as the mode switch. "NEW" unlocks and blanks the form
                // for a fresh record. Any other label, such as "CANCEL" after showDetail, locks
                // and blanks the form and relabels the button "NEW".
                if (btnEdit.getText().toString().equalsIgnoreCase("NEW")) {
                    setState(false);
                    isCreateNew = true;
                    payAtCounter.setSelected(false);
                    // Clearing ckRates fires its watcher, which writes "100" into diffRates.
                    // diffRates is cleared after ckRates, so it ends up empty.
                    tarRates.getText().clear();
                    ckRates.getText().clear();
                    diffRates.getText().clear();
                    applyDate.getText().clear();
                } else {
                    setState(true);
                    payAtCounter.setSelected(false);
                    tarRates.getText().clear();
                    ckRates.getText().clear();
                    ckRates.setEnabled(false);
                    diffRates.getText().clear();
                    applyDate.getText().clear();
                    btnEdit.setText("NEW");
                    btnEdit.setBackgroundResource(R.drawable.service_add);
                }
            }
        });
        tipDetails = (ListView) view.findViewById(R.id.tipDetails);

        // diffRates is only ever filled by code: by the ckRates watcher and by showDetail. Its
        // value is never read when saving.
        diffRates = (EditText) view.findViewById(R.id.diffRates);

        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    prepareSaving();
                }
            }
        });
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);

        tarRates = (EditText) view.findViewById(R.id.tarRates);
        // The filters bound the value to 0 to 100 and limit its decimal layout. The system soft
        // keyboard is turned off on focus, and a numeric keyboard is registered through the base
        // class instead.
        tarRates.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0), new DecimalDigitsInputFilter(5, 2)});
        tarRates.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(tarRates, false, 650, 650, 1250, 360);

        ckRates = (EditText) view.findViewById(R.id.ckRates);
        ckRates.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0), new DecimalDigitsInputFilter(5, 2)});
        ckRates.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself during the update and attaches again afterwards, so
                // it is not re-entered. For example, "35.5" gives a difference of 100 - 35.5 =
                // 64.5, formatted with df2max. Empty or unparsable text gives "100".
                ckRates.removeTextChangedListener(this);
                if (editable.length() > 0 && NumberUtil.checkTextParseDouble(editable.toString())) {
                    Double value = NumberUtil.parseDouble(editable.toString());
                    diffRates.setText(FormatUtils.df2max.format(100 - value));
                }
                else {
                    diffRates.setText("100");
                }
                ckRates.addTextChangedListener(this);
            }
        });
        ckRates.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(ckRates, false, 650, 650, 1250, 360);
        // The history load starts only after every view is bound, because its result writes to
        // tipDetails.
        reloadHistory(techId);
    }


    /**
     * Fields are checked in the order tar rate, ck rate, effective date. Only the first empty one
     * gets a warning and focus. Pay at counter and the difference field are not checked.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(tarRates.getText())) {
            showMessage(getString(R.string.warning), "Please input tar rates");
            tarRates.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(ckRates.getText())) {
            showMessage(getString(R.string.warning), "Please input ck rates");
            ckRates.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(applyDate.getText())) {
            showMessage(getString(R.string.warning), "Please input effective date");
            applyDate.requestFocus();
            return false;
        }
        return true;
    }

    private void prepareSaving() {
        if(isCreateNew) {
            TipHistory tipHistoryHisory = new TipHistory();
            tipHistoryHisory.setTechId(techId);
            // The pattern matches the MM/dd/yyyy text that DatePickerFragment writes into
            // applyDate.
            tipHistoryHisory.setStartedDate(DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy"));
            tipHistoryHisory.setTipReduction(!TextUtils.isEmpty(tarRates.getText()) ? NumberUtil.parseDouble(tarRates.getText().toString()) : 0D);
            tipHistoryHisory.setPayAtCounter(payAtCounter.isChecked());
            tipHistoryHisory.setTipCheckPayoutRatio(!TextUtils.isEmpty(ckRates.getText()) ? NumberUtil.parseDouble(ckRates.getText().toString()) : 0D);
            new CreateTipHistory(this).execute(tipHistoryHisory);
        } else {
            // The edit path reuses the shown record, which keeps its id and techId. That non-null
            // id makes CreateTipHistory call update rather than add.
            HISTORY.setStartedDate(DateUtil.formatStringToDate(applyDate.getText().toString(), "MM/dd/yyyy"));
            HISTORY.setTipReduction(!TextUtils.isEmpty(tarRates.getText()) ? NumberUtil.parseDouble(tarRates.getText().toString()) : 0D);
            HISTORY.setPayAtCounter(payAtCounter.isChecked());
            HISTORY.setTipCheckPayoutRatio(!TextUtils.isEmpty(ckRates.getText()) ? NumberUtil.parseDouble(ckRates.getText().toString()) : 0D);
            new CreateTipHistory(this).execute(HISTORY);
        }

    }


    private void reloadHistory(Long techid) {
        // The load runs in the background, and its result replaces the list adapter on the main
        // thread.
        new LoadTipHistory(this).execute(techid);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null) {
            fragmentTechWeakReference.get().sync.set(false);
        }
        // sync is cleared before the base class handles the dismissal.
        super.onDismiss(dialog);
    }


    /**
     * Fills the form from one record and switches to edit mode. Setting pay at counter after ck
     * rate matters here. For a record with pay at counter true, the checkbox listener then
     * overwrites ck rate with "0", and its watcher sets the difference to "100". Otherwise the
     * difference is 100 minus the ratio, e.g. 30.0 gives "70.0". applyDate stays locked, so the
     * effective date cannot change while editing.
     */
    public void showDetail(TipHistory tipHistory){
        setState(false);
        tarRates.setText(tipHistory.getTipReduction() != null ? tipHistory.getTipReduction().toString() : "");
        ckRates.setText(tipHistory.getTipCheckPayoutRatio() != null ? tipHistory.getTipCheckPayoutRatio().toString() : "");
        diffRates.setText(tipHistory.getTipCheckPayoutRatio() != null ? String.valueOf(100 - tipHistory.getTipCheckPayoutRatio()) : "");
        payAtCounter.setChecked(tipHistory.getPayAtCounter() != null ? tipHistory.getPayAtCounter() : false);
        applyDate.setText(tipHistory.getStartedDate() != null ? DateUtil.convertDateToString(tipHistory.getStartedDate()) : "");
        applyDate.setEnabled(false);
        isCreateNew = false;
        HISTORY = tipHistory;
        btnEdit.setText("CANCEL");
        btnEdit.setBackgroundResource(R.drawable.btn_cancel_2);
    }

    /**
     * true locks the form and false unlocks it. Pay at counter is always unchecked, which fires
     * its listener, and the box's parent background shows whether it can be edited.
     */
    public void setState(Boolean state){
        tarRates.setEnabled(!state);
        payAtCounter.setChecked(false);
        payAtCounter.setEnabled(!state);
        if(payAtCounter.isEnabled()) {
            ((View) payAtCounter.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        }else{
            ((View) payAtCounter.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        }
        // This runs after the checkbox change, so the ck rate field ends up following state
        // whatever the listener did to it.
        ckRates.setEnabled(!state);
        applyDate.setEnabled(!state);
    }

    /**
     * Saves a single record off the main thread. A non-null id means update and a null id means
     * add. The dialog is held weakly, and each phase stops early if it is gone or isSafe() is
     * false.
     */
    static class CreateTipHistory extends AsyncTask<TipHistory, Void, TipHistory> {
        private WeakReference<TechTip> techTipWeakReference;

        CreateTipHistory(TechTip techTip) {
            this.techTipWeakReference = new WeakReference<>(techTip);
        }

        @Override
        protected void onPreExecute() {
            TechTip tip = techTipWeakReference.get();
            if(tip == null || !tip.isSafe()){
                return;
            }
            tip.showProcessing();
        }

        @Override
        protected TipHistory doInBackground(TipHistory... tipHistories) {

            TechTip tip = techTipWeakReference.get();
            if(tip == null || !tip.isSafe()){
                return null;
            }

            TipHistory tipHistory = null;
            try {
                // Only the first argument is used. Extra records passed to execute are ignored.
                tipHistory = tipHistories[0];
                if(tipHistory == null){
                    return null;
                }
                if(tipHistory.getId() != null){
                    // mDatabase of the dialog is used here from the background thread.
                    tipHistory = tip.mDatabase.getTechModel().updateTipHistorys(tipHistory);
                }
                else{
                    tipHistory = tip.mDatabase.getTechModel().addTipHistorys(tipHistory);
                }

            } catch (Exception e) {
                e.printStackTrace();
                tipHistory = null;
            }
            return tipHistory;
        }

        @Override
        protected void onPostExecute(TipHistory tipHistory){
            TechTip tip = techTipWeakReference.get();
            if(tip == null || !tip.isSafe()){
                return;
            }
            // After a save, the list is reloaded for the saved record's technician and btnEdit is
            // clicked. After a new record the label is still "NEW", so the click unlocks a blank
            // form. After an edit it is "CANCEL", so the click locks and blanks the form and
            // relabels it "NEW".
            if(tipHistory != null){
                tip.reloadHistory(tipHistory.getTechId());
                tip.btnEdit.performClick();
            }
            else{
                // A null result means there was no record to save, the dialog was gone before
                // the database call, or the database call failed.
                tip.showMessage("Fail!");
            }

            // The processing indicator is hidden on success and on failure alike.
            tip.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Reads the technician's records in the background. It returns null if the dialog is gone or
     * the query throws.
     */
    static class LoadTipHistory extends AsyncTask<Long, Void, List<TipHistory>> {
        private WeakReference<TechTip> techTipWeakReference;

        LoadTipHistory(TechTip techTip) {
            this.techTipWeakReference = new WeakReference<>(techTip);
        }

        @Override
        protected List<TipHistory> doInBackground(Long... longs) {

            TechTip tip = techTipWeakReference.get();
            if(tip == null || !tip.isSafe()){
                return null;
            }

            List<TipHistory> tipHistories = null;
            try {
                Long techId = longs[0];
                tipHistories = tip.mDatabase.getTechModel().getTipHistorys(techId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tipHistories;
        }

        @Override
        protected void onPostExecute(List<TipHistory> tipHistories){
            TechTip tip = techTipWeakReference.get();
            if(tip == null || !tip.isSafe()){
                return;
            }
            // Only a non-empty result replaces the adapter. An empty or failed load leaves the
            // list as it was.
            if(tipHistories != null && !tipHistories.isEmpty()){
                TipHistoryAdapter tipHistoryAdapter = new TipHistoryAdapter(tip.getContext());
                tipHistoryAdapter.setList(tipHistories, tip);
                tip.tipDetails.setAdapter(tipHistoryAdapter);
            }
            else{
                tip.hideProcessing();
            }
            cancel(true);
        }
    }

    /**
     * A date picker that writes the start of the configured payout cycle, not the raw picked date,
     * into the given EditText. Context, input and owning dialog are all held weakly, and setInput
     * and setTechTip must be called before a date is set.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private WeakReference<Context> contextWeakReference;
        private WeakReference<EditText> inputWeakReference;
        private WeakReference<TechTip> techTipWeakReference;

        void setContext(Context context){
            this.contextWeakReference = new WeakReference<>(context);
        }
        void setInput(EditText input){
            this.inputWeakReference = new WeakReference<>(input);
        }

        void setTechTip(TechTip techTip){
            this.techTipWeakReference = new WeakReference<>(techTip);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Falls back to the host activity when setContext was never called. With neither
            // available, no dialog is built.
            Context context = contextWeakReference != null ? contextWeakReference.get() : getActivity();
            if(context == null){
                return null;
            }

            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, and DatePickerDialog takes them in the same form, so
            // the value is passed unchanged.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            Date defaultDate = DateUtil.getMonday(year , month, day);
            DatePickerDialog dialog = new DatePickerDialog(
                    context, this, year,month,day);
            dialog.setTitle("Select Date");
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            // The lower bound is whatever DateUtil.getMonday returns for today, minus one second,
            // so that boundary instant itself can still be selected.
            dialog.getDatePicker().setMinDate(defaultDate.getTime() - 1000);
            CalendarView calendarView = dialog.getDatePicker().getCalendarView();
            calendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            calendarView.setDate(calendarView.getMaxDate(), false, true); // Reset
            calendarView.setDate(calendar.getTimeInMillis(), false, true); // Moved
            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dialog);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(wmlp);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(techTipWeakReference == null || techTipWeakReference.get() == null){
                return;
            }
            if(inputWeakReference == null || inputWeakReference.get() == null){
                return;
            }
            Date startDate = null;
            CommissionSetting commissionSetting = techTipWeakReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
            if(commissionSetting != null && !TextUtils.isEmpty(commissionSetting.getCycle())){
                if(commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())){
                    startDate = DateUtil.getMonday(year , month, day);
                }
                else if(commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())){
                    final Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    // Bi-monthly cycles split at the 15th. For example, day 10 maps to the first
                    // of the month. Day 20 has the calendar moved to the 16th before it is passed
                    // to DateUtil.getStartDate.
                    if(day <= 15){
                        startDate = DateUtil.getFirstDayOfMonth(cal.getTime());
                    }
                    else{
                        cal.set(Calendar.DATE, 16);
                        startDate = DateUtil.getStartDate(cal.getTime());
                    }
                }
                else if(commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())){
                    final Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    startDate = DateUtil.getFirstDayOfMonth(cal.getTime());
                }
                // A cycle name that matches none of the branches leaves startDate null, which
                // clears the input.
                this.inputWeakReference.get().setText(startDate != null ? DateUtil.formatDate(startDate, "MM/dd/yyyy") : "");
            }
        }
    }
}
