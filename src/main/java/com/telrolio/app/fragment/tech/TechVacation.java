/*
 * Shows a technician's vacation history in a dialog and lets the user add, edit or delete a
 * vacation period. The arguments carry the techId and a JSON list of histories, which Gson parses
 * for display in a list. The first entry, if it has not already ended, is loaded into the date
 * fields as the record to edit. Saving runs CreateVacationHistory, which inserts or updates
 * through mDatabase and on success starts LoadVacationHistory to refetch and redraw. Each task
 * holds the dialog weakly and checks isSafe before touching it, and the owning FragmentTech's sync
 * flag is cleared when the dialog starts and when it is dismissed.
 */
package com.telrolio.app.fragment.tech;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.VacationHistoryAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TechVacation extends AbstractDialogFragment implements View.OnClickListener {
    /**
     * Parsed from the techId argument in onViewCreated, which requires it to be non-null; used for
     * new records and for reloading after a delete.
     */
    private Long techId;

    private EditText startDate;
    private EditText endDate;
    private ListView lvDetails;
    /**
     * Record that a save updates instead of creating a new one; renderContents sets it to the
     * first history unless that entry's end date has passed, and a delete clears it.
     */
    private VacationHistory LATEST_HISTORY = null;
    /**
     * Held weakly so the dialog does not keep the parent alive; set through setFragmentTech, and
     * both uses check for null before dereferencing.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;
    /**
     * Generic list type for Gson, built with an anonymous TypeToken subclass because a plain
     * List.class would lose the VacationHistory element type.
     */
    private Type typeOfHistories = new TypeToken<List<VacationHistory>>() {
    }.getType();


    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the dialog window size each time the dialog starts, after super.onStart has shown
        // it.
        getDialog().getWindow().setLayout(1290, 800);
        // Resets the parent FragmentTech's sync flag, but only while the parent is still
        // reachable.
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null)
            fragmentTechWeakReference.get().sync.set(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Puts the dialog window at vertical offset 0 by editing the window attributes and
        // applying them again.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.y = 0;
        getDialog().getWindow().setAttributes(layoutParams);

        View rootView = inflater.inflate(R.layout.fragment_tech_vacation_history, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Histories arrive as a JSON string; Gson returns null for a null or empty string, and the
        // check further down guards against that.
        String historiesStr = getArguments().getString("histories");
        final List<VacationHistory> histories = new Gson().fromJson(historiesStr, typeOfHistories);
        // requireNonNull makes a missing techId fail here with NullPointerException, and
        // Long.valueOf throws NumberFormatException on non-numeric text.
        techId = Long.valueOf(Objects.requireNonNull(getArguments().getString("techId")));
        startDate = view.findViewById(R.id.startDate);
        startDate.setOnClickListener(v -> {
            // The inherited sync flag stops a second picker from opening: a tap while it is set
            // does nothing, and it is set before the picker is created.
            if (sync.get())
                return;
            sync.set(true);
            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(getContext());
            datePickerFragment.setFragmentDialog(this);
            // The picker gets this EditText as its target and this dialog through
            // setFragmentDialog.
            datePickerFragment.setInput(startDate);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            datePickerFragment.show(fm, "");
        });

        endDate = view.findViewById(R.id.endDate);
        // Same flow as the start field, but the picker targets endDate.
        endDate.setOnClickListener(v -> {
            if (sync.get())
                return;
            sync.set(true);
            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(getContext());
            datePickerFragment.setFragmentDialog(this);
            datePickerFragment.setInput(endDate);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm == null) {
                return;
            }
            datePickerFragment.show(fm, "");
        });
        lvDetails = view.findViewById(R.id.lvDetails);
        final Button cmdSaveOff = view.findViewById(R.id.btnSave);
        cmdSaveOff.setOnClickListener(this);
        AbstractFragment.setButtonEffect(cmdSaveOff, R.color.color_blue);
        // An empty or missing list leaves the fields blank and LATEST_HISTORY null, so the first
        // save creates a new record.
        if (histories != null && !histories.isEmpty()) {
            renderContents(histories);
        }
    }

    @Override
    public void onClick(View v) {
        // While the app's online flag is off, every click is blocked with a warning before the
        // button id is checked.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        if (v.getId() == R.id.btnSave) {
            if (validateForm())
                prepareSaving();
        }
    }

    /**
     * The start date is mandatory and the end date optional. When both are present they are parsed
     * as MM/dd/yyyy and a start later than the end is rejected. For example, start day 10 with end
     * day 5 of the same month fails, while equal dates pass because after is strict.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(startDate.getText())) {
            showMessage(getString(R.string.warning), "Please input Start Date");
            return false;
        }
        if (!TextUtils.isEmpty(endDate.getText())) {
            String startDateStr = startDate.getText().toString();
            String endDateStr = endDate.getText().toString();

            Date startedDate = DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy");
            Date endedDate = DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy");
            if (startedDate.after(endedDate)) {
                showMessage(getString(R.string.warning), "Please End Date MUST be after Start Date");
                return false;
            }
        }
        return true;
    }


    /**
     * With no LATEST_HISTORY, a new VacationHistory is built with techId, the station posId and
     * the current time. Otherwise the loaded record is changed in place, so it keeps its id and
     * CreateVacationHistory updates it.
     */
    private void prepareSaving() {
        String startDateStr = startDate.getText().toString();
        String endDateStr = endDate.getText().toString();
        if (LATEST_HISTORY == null) {
            VacationHistory vacationHistory = new VacationHistory();
            vacationHistory.setTechId(techId);
            vacationHistory.setPosId(mDatabase.getStation().getPosId());
            vacationHistory.setCreatedDate(Calendar.getInstance().getTime());

            if (!TextUtils.isEmpty(startDateStr))
                vacationHistory.setStartedDate(DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy"));
            // The end date goes through DateUtil.getEndDate after parsing; an empty end field
            // leaves the end date unset.
            if (!TextUtils.isEmpty(endDateStr))
                vacationHistory.setEndedDate(DateUtil.getEndDate(DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy")));

            new CreateVacationHistory(this).execute(vacationHistory);
        } else {
            // validateForm has already required a start date, so it is parsed without an emptiness
            // check; an emptied end field keeps the record's previous end date.
            LATEST_HISTORY.setStartedDate(DateUtil.formatStringToDate(startDateStr, "MM/dd/yyyy"));
            if (!TextUtils.isEmpty(endDateStr))
                LATEST_HISTORY.setEndedDate(DateUtil.getEndDate(DateUtil.formatStringToDate(endDateStr, "MM/dd/yyyy")));
            new CreateVacationHistory(this).execute(LATEST_HISTORY);
        }
    }

    /**
     * Rebuilds the list and the form from a fresh history list; the fields are cleared first so
     * stale text does not remain when no current record is found.
     */
    private void renderContents(List<VacationHistory> histories) {
        startDate.setText("");
        endDate.setText("");
        if (histories != null && !histories.isEmpty()) {
            VacationHistoryAdapter vacationHistoryAdapter = new VacationHistoryAdapter(getContext());
            vacationHistoryAdapter.setTechVacation(this);
            vacationHistoryAdapter.setList(histories);
            vacationHistoryAdapter.setTechVacation(this);
            lvDetails.setAdapter(vacationHistoryAdapter);
            // Example: if the first entry ended before now, LATEST_HISTORY becomes null, the
            // fields stay blank and the next save creates a new record; an entry with no end date
            // or a future end stays editable.
            LATEST_HISTORY = histories.get(0);
            if (LATEST_HISTORY.getEndedDate() != null && LATEST_HISTORY.getEndedDate().before(new Date()))
                LATEST_HISTORY = null;
        }
        if (LATEST_HISTORY != null) {
            startDate.setText(LATEST_HISTORY.getStartedDate()==null ? "":DateUtil.formatDate(LATEST_HISTORY.getStartedDate(), "MM/dd/yyyy"));
            endDate.setText(LATEST_HISTORY.getEndedDate()==null ? "":DateUtil.formatDate(LATEST_HISTORY.getEndedDate(), "MM/dd/yyyy"));
        }
        // Ends the progress indicator shown by whichever task led here.
        hideProcessing();
    }

    private void renderHistory(VacationHistory history) {
        startDate.setText(history.getStartedDate()==null ? "":DateUtil.formatDate(history.getStartedDate(), "MM/dd/yyyy"));
        endDate.setText(history.getEndedDate()==null ? "":DateUtil.formatDate(history.getEndedDate(), "MM/dd/yyyy"));
    }

    /**
     * Copies a chosen history's dates into the fields. It does not change LATEST_HISTORY, so a
     * save still targets the record picked by renderContents.
     */
    public void editHistory(VacationHistory history) {
        startDate.setText(history.getStartedDate()==null ? "":DateUtil.formatDate(history.getStartedDate(), "MM/dd/yyyy"));
        endDate.setText(history.getEndedDate()==null ? "":DateUtil.formatDate(history.getEndedDate(), "MM/dd/yyyy"));
    }

    /**
     * Refetches from the database on a background task; the result flows into renderContents, or
     * only hides progress when the list is empty or null.
     */
    private void reloadHistory(Long techId) {
        new LoadVacationHistory(this).execute(techId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the parent's sync flag on the way out, the same as in onStart.
        if (fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null)
            fragmentTechWeakReference.get().sync.set(false);
        super.onDismiss(dialog);
    }

    /**
     * Deletes on a background task, whose post step resets the form and reloads.
     */
    public void deleteVacation(VacationHistory vacationHistory) {
        new DeleteVacationHistory(this).execute(vacationHistory);
    }

    /**
     * Saves one VacationHistory off the main thread, holding the dialog weakly so a closed dialog
     * is not kept alive; each step returns early if the dialog is gone or isSafe is false.
     */
    static class CreateVacationHistory extends AsyncTask<VacationHistory, Void, VacationHistory> {
        private WeakReference<TechVacation> vacationReference;

        CreateVacationHistory(TechVacation techVacation) {
            this.vacationReference = new WeakReference<>(techVacation);
        }

        @Override
        protected void onPreExecute() {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }
            techVacation.showProcessing();
        }

        @Override
        protected VacationHistory doInBackground(VacationHistory... vacationHistories) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return null;
            }
            VacationHistory result = null;
            try {
                VacationHistory vacationHistory = vacationHistories[0];
                if (vacationHistory == null)
                    return result;
                result = vacationHistory;
                // A record with an id is updated. One without an id is inserted, and a returned id
                // marks success with result code 0.
                if (vacationHistory.getId() != null) {
                    result = techVacation.mDatabase.getTechModel().updateVacationHistorys(vacationHistory);
                } else {
                    result = techVacation.mDatabase.getTechModel().addVacationHistorys(vacationHistory);
                    if (result != null && result.getId() != null)
                        result.setResultCode(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any database exception is reported as null so that onPostExecute shows the
                // failure message.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(VacationHistory result) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }

            // Result code 0 triggers a reload, which hides progress in its own post step.
            // Otherwise progress is hidden here, and a message is shown only for a null result.
            if (result != null && result.getResultCode() == 0) {
                techVacation.reloadHistory(result.getTechId());
            } else {
                techVacation.hideProcessing();
                if (result == null)
                    techVacation.showMessage("Save Vacation History Fail!");
            }
        }
    }

    /**
     * Fetches all histories for one techId off the main thread, with the same weak-reference and
     * isSafe checks.
     */
    static class LoadVacationHistory extends AsyncTask<Long, Void, List<VacationHistory>> {
        private WeakReference<TechVacation> vacationReference;

        LoadVacationHistory(TechVacation techVacation) {
            this.vacationReference = new WeakReference<>(techVacation);
        }

        @Override
        protected void onPreExecute() {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }
            techVacation.showProcessing();
        }

        @Override
        protected List<VacationHistory> doInBackground(Long... techIdArr) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return null;
            }
            List<VacationHistory> result = null;
            try {
                Long techId = techIdArr[0];
                result = techVacation.mDatabase.getTechModel().getVacationHistorys(techId);
            } catch (Exception e) {
                // A failed query leaves result null, which onPostExecute treats like an empty
                // list.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<VacationHistory> result) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }

            if (result != null && !result.isEmpty()) {
                techVacation.renderContents(result);
            } else {
                techVacation.hideProcessing();
            }
        }
    }

    /**
     * Deletes one history off the main thread and reports the outcome in a message.
     */
    static class DeleteVacationHistory extends AsyncTask<VacationHistory, Void, Boolean> {
        private WeakReference<TechVacation> vacationReference;

        DeleteVacationHistory(TechVacation techVacation) {
            this.vacationReference = new WeakReference<>(techVacation);
        }

        @Override
        protected void onPreExecute() {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }
            techVacation.showProcessing();
        }

        @Override
        protected Boolean doInBackground(VacationHistory... vacationHistories) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return null;
            }
            return techVacation.mDatabase.getTechModel().deleteVacationHistorys(vacationHistories[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TechVacation techVacation = vacationReference.get();
            if (techVacation == null || !techVacation.isSafe()) {
                return;
            }

            if (result) {
                techVacation.showMessage("Delete Vacation History Successfully!");
            } else {
                techVacation.showMessage("Delete Vacation History Fail!");
            }
            // Whatever the outcome, the list, the edited record and both fields are reset before
            // reloading, so the form never points at the deleted record; reloadHistory then
            // rebuilds it from the database.
            techVacation.lvDetails.setAdapter(null);
            techVacation.LATEST_HISTORY = null;
            techVacation.startDate.getText().clear();
            techVacation.endDate.getText().clear();
            techVacation.hideProcessing();
            techVacation.reloadHistory(techVacation.techId);
        }
    }
}
