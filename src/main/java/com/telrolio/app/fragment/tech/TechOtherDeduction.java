/*
 * Dialog fragment that edits a technician's list of other deductions. The list arrives as JSON in
 * the arguments, is shown through a TechOtherDeductionAdapter, and is summed into a deductions
 * total and a check payout total. Save runs onClick, then validateForm, then prepareSaving, then
 * CreateSettingTask, which swaps in the rows returned by the store and rebuilds the adapter. The
 * parent FragmentTech's sync flag is set to false both when the dialog starts and when it is
 * dismissed.
 */
package com.telrolio.app.fragment.tech;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.TechOtherDeductionAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TechOtherDeduction extends AbstractDialogFragment implements View.OnClickListener {

    private final String TAG = TechOtherDeduction.class.getSimpleName();

    /**
     * Held weakly so the dialog does not keep the parent screen alive. It stays null until
     * setFragmentTech is called, and then the sync updates are skipped.
     */
    private WeakReference<FragmentTech> fragmentTechWeakReference;

    public void setFragmentTech(FragmentTech fragmentTech) {
        this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
    }

    private TextView totalDeductions, totalCKPayout;
    /**
     * The same list instance is handed to each adapter, so edits made through the adapter or
     * changeStatusTechSetting land here. After a successful save it is replaced by the store's
     * result.
     */
    private List<TechSetting> otherDeductions;
    private ListView lvOtherDeductions;
    private TechOtherDeductionAdapter techOtherDeductionAdapter;
    /**
     * Parsed from a string argument, so a missing or non-numeric "techId" makes Long.valueOf throw
     * in onViewCreated.
     */
    private Long techId;

    @Override
    public void onStart() {
        super.onStart();
        // Fixed size in pixels, applied in onStart, once the dialog window exists.
        getDialog().getWindow().setLayout(1290, 750);
        if(fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null){
            fragmentTechWeakReference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Zeroes the window's vertical offset before the layout is inflated.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.y = 0;
        getDialog().getWindow().setAttributes(wmlp);
        return inflater.inflate(R.layout.fragment_tech_other_deduction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gson needs the TypeToken to build a List of TechSetting rather than untyped maps. Both
        // the "otherDeductions" and "techId" arguments must be present as strings.
        otherDeductions = new Gson().fromJson(getArguments().getString("otherDeductions"), new TypeToken<List<TechSetting>>() {
        }.getType());
        techId = Long.valueOf(getArguments().getString("techId"));
        totalDeductions = (TextView) view.findViewById(R.id.totalDeductions);
        totalCKPayout = (TextView) view.findViewById(R.id.totalCKPayout);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);
        btnSave.setOnClickListener(this);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(this);

        lvOtherDeductions = (ListView) view.findViewById(R.id.lvOtherDeductions);
        techOtherDeductionAdapter = new TechOtherDeductionAdapter(getContext(), otherDeductions);
        techOtherDeductionAdapter.setTechOtherDeduction(this);
        lvOtherDeductions.setAdapter(techOtherDeductionAdapter);
    }

    @Override
    public void onClick(View v) {
        // The online check runs before the button switch, so while offline even Cancel shows the
        // warning instead of closing.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSave:
                if (validateForm()) {
                    prepareSaving();
                }
                break;
        }
    }

    /**
     * Checks rows in list order and stops at the first missing name, fee or rate, showing one
     * warning. Rows marked deleted are checked too, but their fee and rate were set to 0, so they
     * pass if they have a name. An empty list passes.
     */
    private boolean validateForm() {
        for (TechSetting techSetting : otherDeductions) {
            if (TextUtils.isEmpty(techSetting.getName())) {
                this.showDialog(getString(R.string.warning), "Please input a service name.");
                return false;
            }
            if (techSetting.getDailyFee() == null) {
                this.showDialog(getString(R.string.warning), "Please input a service fee.");
                return false;
            }
            if (techSetting.getCkRate() == null) {
                this.showDialog(getString(R.string.warning), "Please input a check PO.");
                return false;
            }
        }
        return true;
    }

    /**
     * Stamps every row, deleted ones included, with the tech id and the station's POS id before
     * the save. This mutates the shared list in place.
     */
    private void prepareSaving() {
        if (validateForm()) {
            for (TechSetting techSetting : otherDeductions) {
                techSetting.setTechId(techId);
                techSetting.setSalonId(mDatabase.getStation().getPosId());
            }
            new CreateSettingTask(this, otherDeductions).execute();
        }
    }

    /**
     * Totals are not kept up to date on their own, so this must be called after any change to
     * fees, rates or deleted flags.
     */
    public void renderTotal() {
        renderTotalDeductions();
        renderTotalPayout();
    }

    private void renderTotalDeductions() {
        Double d = 0.0;
        for (TechSetting techSetting : otherDeductions) {
            // Only rows with a fee and a deleted flag explicitly false are counted, so a row whose
            // flag is null adds nothing. For example, fees 10 and 15.5 give "$ 25.50".
            if (techSetting.getDailyFee() != null && techSetting.getIsDeleted() != null && techSetting.getIsDeleted() == Boolean.FALSE) {
                d += techSetting.getDailyFee();
            }
        }
        totalDeductions.setText("$ " + String.format("%.2f", d));
    }

    private void renderTotalPayout() {
        Double d = 0.0;
        for (TechSetting techSetting : otherDeductions) {
            if (techSetting.getDailyFee() != null && techSetting.getCkRate() != null && techSetting.getIsDeleted() != null && techSetting.getIsDeleted() == Boolean.FALSE) {
                // The rate is a percentage: a fee of 50 at a rate of 40 adds 50 * 0.4 = 20, shown
                // as "$ 20.00".
                d += (techSetting.getDailyFee() * (techSetting.getCkRate() / 100));
            }
        }
        totalCKPayout.setText("$ " + String.format("%.2f", d));
    }

    /**
     * Static and holding the fragment weakly, so a pending save does not keep a closed dialog
     * alive. Each step returns early once the fragment is gone or isSafe is false.
     */
    private static class CreateSettingTask extends AsyncTask<Void, Void, List<TechSetting>> {
        private WeakReference<TechOtherDeduction> techOtherDeductionWeakReference;
        private List<TechSetting> otherDeductionList;

        CreateSettingTask(TechOtherDeduction techOtherDeduction, List<TechSetting> otherDeductionList) {
            this.techOtherDeductionWeakReference = new WeakReference<>(techOtherDeduction);
            this.otherDeductionList = otherDeductionList;
        }

        @Override
        protected void onPreExecute() {
            TechOtherDeduction techOtherDeduction = techOtherDeductionWeakReference.get();
            if (techOtherDeduction == null || !techOtherDeduction.isSafe()) {
                return;
            }
            techOtherDeduction.showProcessing();
        }

        @Override
        protected List<TechSetting> doInBackground(Void... voids) {
            TechOtherDeduction techOtherDeduction = techOtherDeductionWeakReference.get();
            // Returning null here also makes onPostExecute stop early, because the same check
            // fails there.
            if (techOtherDeduction == null || !techOtherDeduction.isSafe()) {
                return null;
            }
            List<TechSetting> result;
            try {
                List<TechSetting> otherDeductionList = this.otherDeductionList;
                // Runs off the UI thread. Any exception from the store is turned into a null
                // result, which onPostExecute reports as a failed save.
                result = techOtherDeduction.mDatabase.getGeneralSettingModel().createTechSettings(otherDeductionList);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<TechSetting> result) {
            TechOtherDeduction techOtherDeduction = techOtherDeductionWeakReference.get();
            if (techOtherDeduction == null || !techOtherDeduction.isSafe()) {
                return;
            }
            techOtherDeduction.hideProcessing();
            if (result == null) {
                techOtherDeduction.showDialog(techOtherDeduction.getString(R.string.warning), "Could not save the deductions. Please try again.");
                return;
            }
            // The saved rows returned by the store replace the local list. If the save threw, the
            // local list and the screen are kept as they are.
            techOtherDeduction.otherDeductions = result;
            // A new adapter is built over the new list, because the old one still points at the
            // replaced list.
            techOtherDeduction.techOtherDeductionAdapter = new TechOtherDeductionAdapter(techOtherDeduction.getContext(), techOtherDeduction.otherDeductions);
            techOtherDeduction.techOtherDeductionAdapter.setTechOtherDeduction(techOtherDeduction);
            techOtherDeduction.lvOtherDeductions.setAdapter(techOtherDeduction.techOtherDeductionAdapter);
            this.cancel(true);
        }
    }

    /**
     * Toggles one row's deleted flag. A null flag counts as not deleted, so it becomes deleted.
     * Deleting zeroes the fee and rate, and restoring does not bring them back. An out-of-range
     * position throws from List.get.
     */
    public void changeStatusTechSetting(int position) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }
        TechSetting techSetting = otherDeductions.get(position);
        if (techSetting != null) {
            if (techSetting.getIsDeleted() == Boolean.TRUE) {
                techSetting.setIsDeleted(false);
            } else {
                techSetting.setIsDeleted(true);
                techSetting.setDailyFee(0d);
                techSetting.setCkRate(0d);
            }
        }
        // The adapter is rebuilt over the same list to redraw the rows. Totals are left for
        // renderTotal.
        techOtherDeductionAdapter = new TechOtherDeductionAdapter(getContext(), otherDeductions);
        techOtherDeductionAdapter.setTechOtherDeduction(this);
        lvOtherDeductions.setAdapter(techOtherDeductionAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the parent's sync flag before the base class handles the dismissal.
        if(fragmentTechWeakReference != null && fragmentTechWeakReference.get() != null){
            fragmentTechWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
