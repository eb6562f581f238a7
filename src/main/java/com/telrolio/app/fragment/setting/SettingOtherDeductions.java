/*
 * Backs the other-deductions section of the general settings screen. It binds checkboxes, lists
 * and totals from the parent fragment's content pane, loads the stored general setting, deduction
 * ranges and per-tech rows from the database, and writes them back on save. setParent must run
 * first: it wires the views and then calls cancelled(), which fills the fields that saved() and
 * validated() read. Deduction ranges travel as a JSON string inside GeneralSetting. Tech rows are
 * written by a background task, which then swaps in the returned rows and rebuilds the list
 * adapter. Both adapters are handed this object, which is how its public methods become reachable
 * from list rows.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.FeeRangeAdapter;
import com.telrolio.app.adapter.TechSettingsAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingOtherDeductions implements SettingInterface {

    private final String TAG = SettingOtherDeductions.class.getSimpleName();
    private FragmentGeneralSetting parent;
    private CheckBox cbSrvDeductByAmt;
    private TextView totalDeductions, totalCKPayout;
    private CheckBox cbAll, cbIndividual, cbEveryday, cbWorkingday, cbDisplayServiceDeduction;
    /**
     * Working tech rows edited in place by the screen; cancelled() replaces them with fresh copies
     * from the database and a successful save replaces them with the rows the database returned.
     */
    private List<TechSetting> techSettings;
    private TechSettingsAdapter techSettingsAdapter;
    private ListView lvDeductions;
    private NoScrollableListView listViewFees;
    /**
     * Up to five ranges, renumbered by validated() and serialized to JSON into the general setting
     * on save.
     */
    private List<FeeRange> listDeductRanges;

    private GeneralSetting setting;

    /**
     * Mirror the two checkbox pairs; saved() copies both flags into every tech row.
     */
    private boolean isAllTech, isApplyEveryDay;
    /**
     * Writes the general setting and then the tech rows off the main thread. Weak references let
     * the fragment and this section be collected while the task runs. A null result means the
     * fragment was gone when work began; an empty result with failed set means the database write
     * threw.
     */
    private static class CreateSettingTask extends AsyncTask<List<TechSetting>, Void, List<TechSetting>> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingOtherDeductions> mSettingOtherDeductionsReference;
        private GeneralSetting generalSetting;
        private boolean failed;

        CreateSettingTask(FragmentGeneralSetting context, GeneralSetting setting, SettingOtherDeductions otherDeductionsSetting) {
            this.mSettingReference = new WeakReference<>(context);
            this.mSettingOtherDeductionsReference = new WeakReference<>(otherDeductionsSetting);
            this.generalSetting = setting;
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting fragment = mSettingReference.get();

            // With no usable fragment the spinner is skipped; doInBackground makes the same check
            // and returns null.
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            fragment.showProcessing();
        }

        @Override
        protected List<TechSetting> doInBackground(List<TechSetting>... techSettings) {
            FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }

            List<TechSetting> techs = techSettings[0];
            try {
                // The general setting is written first, so if it throws, the tech rows are never
                // written and the catch marks the task failed.
                fragment.mDatabase.getGeneralSettingModel().createGeneralSetting(generalSetting);
                return fragment.mDatabase.getGeneralSettingModel().createTechSettings(techs);
            } catch(Exception e) {
                e.printStackTrace();
                // A failed write yields an empty list and marks the task failed, so onPostExecute
                // keeps the previous rows.
                failed = true;
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(final List<TechSetting> techs) {
            // Null comes only from the early exit in doInBackground, so there is no spinner to
            // hide.
            if (techs == null) {
                return;
            }

            FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }

            fragment.hideProcessing();
            // On failure the previous rows and adapter stay in place, and the method returns
            // before the sync flag below is reset.
            if (failed) {
                fragment.requiredFieldInForm("Other Deductions Setting could not be updated.");
                return;
            }
            fragment.requiredFieldInForm("Other Deductions Setting has been updated successfully.");
            SettingOtherDeductions clazz = mSettingOtherDeductionsReference.get();
            if(clazz != null) {
                // Later edits must act on the rows the database returned, so the working list and
                // adapter are both replaced.
                clazz.techSettings = techs;
                clazz.techSettingsAdapter = new TechSettingsAdapter(fragment.getContext(), techs);
                clazz.techSettingsAdapter.setSettingTechServices(clazz);
                clazz.lvDeductions.setAdapter(clazz.techSettingsAdapter);
            }
            fragment.sync.set(false);
        }
    }

    @Override
    public void saved() {
        // Flags and salon id are stamped on every row before the network check, so the in-memory
        // rows carry them even when the save stops offline.
        for (TechSetting techSetting : techSettings) {
            techSetting.setApplyAllTech(isAllTech);
            techSetting.setApplyEveryDay(isApplyEveryDay);
            techSetting.setSalonId(parent.mDatabase.getStation().getPosId());
        }
        // Offline, only a warning is shown and nothing is persisted.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning),
                    parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        
        if(setting == null) {
            setting = new GeneralSetting();
        }
        setting.setDisplayServiceDeductionTech(cbDisplayServiceDeduction.isChecked());
        setting.setSrvDeductByAmt(cbSrvDeductByAmt.isChecked());
        // An empty range list leaves any earlier JSON in the setting unchanged.
        if(listDeductRanges != null && listDeductRanges.size() > 0) {
            Gson gson = new Gson();
            String serviceRanges = gson.toJson(listDeductRanges);
            setting.setDeductRangesData(serviceRanges);
        }
        new CreateSettingTask(parent, setting, this).execute(techSettings);
    }

    @Override
    public void cancelled() {
        // Reloads every value from the database, dropping unsaved edits; setParent also uses it
        // for the first load.
        parent.showProcessing();
        setting = parent.mDatabase.getGeneralSettingModel().getGeneralSetting();
        cbDisplayServiceDeduction.setChecked(setting.getDisplayServiceDeductionTech());
        // A null stored value shows as unchecked.
        cbSrvDeductByAmt.setChecked(setting.getSrvDeductByAmt() != null && setting.getSrvDeductByAmt());
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        // Parse Deduction Ranges data
        listDeductRanges = null;
        if (setting.getDeductRangesData() != null) {
            listDeductRanges = gson.fromJson(setting.getDeductRangesData(), new TypeToken<List<FeeRange>>(){}.getType());
        }
        // At least one range is always shown: a blank one is added when none are stored, and
        // addDeductionRange renders the list itself before the render below.
        if(listDeductRanges == null || listDeductRanges.isEmpty()) {
            addDeductionRange();
        }
        renderListFees();
        isAllTech = true;
        isApplyEveryDay = true;
        if(parent.mDatabase.getGeneralSettingModel().getTechSettings() != null && !parent.mDatabase.getGeneralSettingModel().getTechSettings().isEmpty()) {
            // The Gson round trip builds new TechSetting objects, so edits touch copies rather
            // than the objects the model returned; the mode flags are taken from the first row.
            techSettings = gson.fromJson(gson.toJson(parent.mDatabase.getGeneralSettingModel().getTechSettings()), new TypeToken<List<TechSetting>>() {}.getType());
            isAllTech = techSettings.get(0).getApplyAllTech();
            isApplyEveryDay = techSettings.get(0).getApplyEveryDay();
        } else {
            techSettings = new ArrayList<>();
        }
        // Listeners come off before the boxes are set, because setting cbAll or cbIndividual
        // through its listener calls updateTechMode, which would zero every row just loaded.
        cbAll.setOnCheckedChangeListener(null);
        cbIndividual.setOnCheckedChangeListener(null);
        if(isAllTech) {
            cbAll.setChecked(true);
            cbIndividual.setChecked(false);
        } else {
            cbAll.setChecked(false);
            cbIndividual.setChecked(true);
        }

        // This pair keeps its listeners, since each one only sets isApplyEveryDay to the value
        // already being applied.
        if(isApplyEveryDay) {
            cbEveryday.setChecked(true);
            cbWorkingday.setChecked(false);
        } else {
            cbEveryday.setChecked(false);
            cbWorkingday.setChecked(true);
        }
        if(techSettings != null) {
            techSettingsAdapter = new TechSettingsAdapter(parent.getContext(), techSettings);
            techSettingsAdapter.setSettingTechServices(this);
            lvDeductions.setAdapter(techSettingsAdapter);
        }

        // Checking one box of the pair unchecks the other and resets all rows through
        // updateTechMode; an uncheck event does nothing.
        cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                isAllTech = true;
                cbAll.setChecked(true);
                cbIndividual.setChecked(false);
                updateTechMode();
            }
        });
        cbIndividual.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                isAllTech = false;
                cbAll.setChecked(false);
                cbIndividual.setChecked(true);
                updateTechMode();
            }
        });
        parent.hideProcessing();
        parent.sync.set(false);
    }

    @Override
    public boolean validated() {
        // The list is non-null here once cancelled() has run, since it always leaves at least one
        // range.
        if(listDeductRanges.size() == 0) {
            parent.requiredFieldInForm("Please define at least 1 Deduction range.");
            return false;
        }
        // Ids are rewritten 1..n in list order while the checks run, so a failure partway leaves
        // earlier ranges already renumbered.
        Long deductRangeId = 1L;
        FeeRange prevDeductRange = null;
        for(FeeRange deductRange : listDeductRanges) {
            if(deductRange.getAmount() == null) {
                parent.requiredFieldInForm("Please set Amount for Deduction range.");
                return false;
            }
            if(deductRange.getFee() == null) {
                parent.requiredFieldInForm("Please set Amount for Deduction range.");
                return false;
            }
            // Amounts must strictly increase: for 10, 20, 15 the third fails because 15 <= 20, and
            // two equal amounts fail too.
            if(prevDeductRange != null && deductRange.getAmount() <= prevDeductRange.getAmount()) {
                parent.requiredFieldInForm("Please define a sequence Deduction Ranges.");
                return false;
            }
            deductRange.setId(deductRangeId++);
            prevDeductRange = deductRange;
        }

        // Every row is checked, including ones marked deleted; those pass the fee and rate checks
        // because adding or deleting a row sets both to 0.0.
        for (TechSetting setting : techSettings) {
            if (TextUtils.isEmpty(setting.getName())) {
                parent.showDialog("Warning", "Please input a service name.");
                return false;
            }

            if (setting.getDailyFee() == null) {
                parent.showDialog("Warning", "Please input a service fee.");
                return false;
            }
            if (setting.getCkRate() == null) {
                parent.showDialog("Warning", "Please input a check PO.");
                return false;
            }
        }
        return true;
    }

    public FragmentGeneralSetting getParent() {
        return parent;
    }

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        // Every view is looked up in the parent's content pane, so the parent's layout must
        // already be inflated.
        cbDisplayServiceDeduction = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbDisplayServiceDeduction);
        Button btnAddTurn = (Button) this.parent.getContentPane().findViewById(R.id.btnAddTurn);

        // Set Button Style
        AbstractFragment.setButtonEffect(btnAddTurn, R.color.color_green);

        // Add Event Listener
        btnAddTurn.setOnClickListener(view -> {
            addDeductionRange();
        });
        listViewFees = (NoScrollableListView) this.parent.getContentPane().findViewById(R.id.listViewFees);
        cbSrvDeductByAmt = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbSrvDeductByAmt);
        cbAll = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbAll);
        cbIndividual = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbIndividual);
        cbEveryday = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEveryday);
        cbWorkingday = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbWorkingday);
        cbEveryday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                isApplyEveryDay = true;
                cbEveryday.setChecked(true);
                cbWorkingday.setChecked(false);
            }
        });
        cbWorkingday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                isApplyEveryDay = false;
                cbEveryday.setChecked(false);
                cbWorkingday.setChecked(true);
            }
        });

        Button btnAdd = (Button) this.parent.getContentPane().findViewById(R.id.btnAdd);

        // Set Button Style
        AbstractFragment.setButtonEffect(btnAdd, R.color.color_green);

        // Add Event Listener
        btnAdd.setOnClickListener(view -> {
            // Adding a tech row is blocked offline, while adding a range is not.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog("Warning", parent.getContext().getString(R.string.network_turn_off));
                return;
            }
            addTechSetting();
        });
        lvDeductions = (ListView) this.parent.getContentPane().findViewById(R.id.lvDeductions);
        totalDeductions = (TextView) this.parent.getContentPane().findViewById(R.id.totalDeductions);
        totalCKPayout = (TextView) this.parent.getContentPane().findViewById(R.id.totalCKPayout);
        // Runs last because it reads and sets every view bound above.
        cancelled();
    }

    public void renderListFees() {
        // A fresh adapter over the same list is built each time, so range changes show without a
        // separate notify call.
        FeeRangeAdapter feeRangeAdapter = new FeeRangeAdapter(parent.getContext(), listDeductRanges);
        feeRangeAdapter.setOtherDeductionsSetting(this);
        listViewFees.setAdapter(feeRangeAdapter);
    }

    private void addDeductionRange() {
        if(listDeductRanges == null) {
            listDeductRanges = new ArrayList<>();
        }
        // At most five ranges; a new range takes id size + 1, so with two ranges present it gets
        // 3.
        if(listDeductRanges.size() >= 5) {
            parent.showDialog(getParent().getContext().getString(R.string.information), "Maximum : 5 Deduction ranges");
            return;
        }
        FeeRange deductRange = new FeeRange();
        deductRange.setId(listDeductRanges.size() + 1L);
        listDeductRanges.add(deductRange);
        renderListFees();
    }

    private void addTechSetting() {
        if(techSettings == null) {
            techSettings = new ArrayList<>();
        }
        // Checked by equality, so the add stops once the list holds exactly eight rows.
        if(techSettings.size() == 8) {
            parent.showDialog(getParent().getContext().getString(R.string.information), "Maximum : 8 deductions");
            return;
        }
        TechSetting techSetting = new TechSetting();
        techSetting.setApplyAllTech(isAllTech);
        // A new row starts marked deleted with zero fee and rate, so it adds nothing to the totals
        // until changeStatusTechSetting enables it.
        techSetting.setIsDeleted(true);
        techSetting.setDailyFee(0.0);
        techSetting.setCkRate(0.0);
        techSettings.add(techSetting);
        techSettingsAdapter = new TechSettingsAdapter(parent.getContext(), techSettings);
        techSettingsAdapter.setSettingTechServices(this);
        lvDeductions.setAdapter(techSettingsAdapter);
    }

    /**
     * p is a position in techSettings and must be in range, since get(p) throws otherwise.
     */
    public void changeStatusTechSetting(int p) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog("Warning", parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        TechSetting techSetting = techSettings.get(p);
        if(techSetting !=  null) {
            // Any value other than Boolean.TRUE, null included, takes the else branch and marks
            // the row deleted, zeroing fee and rate so re-enabling starts from zero.
            if(techSetting.getIsDeleted() == Boolean.TRUE) {
                techSetting.setIsDeleted(false);
            } else {
                techSetting.setIsDeleted(true);
                techSetting.setDailyFee(0.0);
                techSetting.setCkRate(0.0);
            }
        }

        // The adapter is rebuilt so the list shows the changed row.
        techSettingsAdapter = new TechSettingsAdapter(parent.getContext(), techSettings);
        techSettingsAdapter.setSettingTechServices(this);
        lvDeductions.setAdapter(techSettingsAdapter);
    }

    /**
     * Recomputes both totals from techSettings on each call.
     */
    public void renderTotal() {
        renderTotalDeductions();
        renderTotalPayout();
    }

    private void renderTotalDeductions() {
        double totalDeductions = 0.0;
        for(TechSetting techSetting : techSettings) {
            // Only rows whose isDeleted is FALSE count; a null flag or null fee skips the row,
            // e.g. enabled fees 50 and 30 give "$ 80.00".
            if(techSetting.getDailyFee() != null && techSetting.getIsDeleted() != null && techSetting.getIsDeleted() == Boolean.FALSE) {
                totalDeductions += techSetting.getDailyFee();
            }
        }
        // The total is shown to two decimals, formatted with the default locale.
        this.totalDeductions.setText("$ " + String.format("%.2f", totalDeductions));
    }

    private void renderTotalPayout() {
        double totalCKPayout = 0.0;
        for (TechSetting techSetting : techSettings) {
            if(techSetting.getDailyFee() != null && techSetting.getCkRate() != null && techSetting.getIsDeleted() != null && techSetting.getIsDeleted() == Boolean.FALSE) {
                // ckRate is a percentage of the fee: rows 50 at 40 and 30 at 10 give 20 + 3, shown
                // as "$ 23.00".
                totalCKPayout += techSetting.getDailyFee() * (techSetting.getCkRate() / 100);
            }
        }
        this.totalCKPayout.setText("$ " + String.format("%.2f", totalCKPayout));
    }

    /**
     * Switching between all-tech and individual mode marks every row deleted and clears its fee
     * and rate, so amounts entered under the old mode do not carry over.
     */
    private void updateTechMode() {
        for(TechSetting techSetting : techSettings) {
            techSetting.setApplyAllTech(isAllTech);
            techSetting.setIsDeleted(true);
            techSetting.setDailyFee(0.0);
            techSetting.setCkRate(0.0);
        }
        techSettingsAdapter = new TechSettingsAdapter(parent.getContext(), techSettings);
        techSettingsAdapter.setSettingTechServices(this);
        lvDeductions.setAdapter(techSettingsAdapter);
    }

    @Override
    public void defaultSetting() {

    }
}
