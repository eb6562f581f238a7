/*
 * Links the tech payout panel in the general settings fragment to a CommissionSetting. It loads
 * that setting from the local database into spinners, checkboxes and text fields, and writes it
 * back through a background task. setParent must run first: it finds every view, wires listeners
 * that keep the tax options exclusive, and ends by calling cancelled to fill the form. cancelled
 * reloads the stored setting into the views. saved copies the views into the setting and hands it
 * to HttpRequestCreate, which stores it off the UI thread and refreshes the cached setting on
 * success. Both the reload and a finished save clear the parent's sync flag.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.InputFilterMinMax;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * @purpose: Managed tech commission setting (payout configuration)
 */
public class SettingCommission implements SettingInterface {

    private final static String TAG = SettingCommission.class.getSimpleName();
    /**
     * Last loaded or edited setting. It is null until cancelled runs or when the database holds
     * none, and in that case saved creates a new one.
     */
    private CommissionSetting commissionSetting = null;
    /**
     * Fragment that owns the views, processing indicator, database and sync flag. It is set by
     * setParent and used by every other method.
     */
    private FragmentGeneralSetting parent;

    private Spinner snSelectCycle;
    private Spinner snCycleStart;
    private CheckBox cbApplySalonInfo;
    private CheckBox cbTotalIncome;
    private CheckBox cbCommissionOnly;
    private CheckBox cbCheckPayoutOnly;
    private CheckBox cbPercentOfTotalIncome;
    private EditText edtPercentOfTotalIncome;
    private CheckBox cbTaxWithHeldEnable;
    private CheckBox cbTaxWithHeldDisable;
    private CheckBox cbW2;
    private CheckBox cb1099Form;
    private CheckBox cbFormSendOut;
    private CheckBox cbManualSubmission;
    private EditText edtDateFormSendOut;
    /**
     * Start options for each cycle. Each array has one entry, so the bi-monthly choice is a single
     * label that covers both days.
     */
    private String[] arrStrCycleStartWeekly = {"MONDAY"};
    private String[] arrStrCycleStartByMonthly = {"1st, 16th"};
    private String[] arrStrCycleStartMonthly = {"1st"};
    /**
     * Shared by the start spinner. Its data is swapped in place when the cycle changes, instead of
     * building a new adapter.
     */
    private CustomArrayAdapter cycleStartAdapter;

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        // Every view comes from the parent's content pane, so that pane must already exist when
        // this runs.
        snSelectCycle = (Spinner) this.parent.getContentPane().findViewById(R.id.snSelectCycle);
        snCycleStart = (Spinner) this.parent.getContentPane().findViewById(R.id.snCycleStart);
        cbApplySalonInfo = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplySalonInfo);
        cbTotalIncome = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbTotalIncome);
        cbCommissionOnly = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbCommissionOnly);
        cbCheckPayoutOnly = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbCheckPayoutOnly);

        cbPercentOfTotalIncome = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbPercentOfTotalIncome);
        edtPercentOfTotalIncome = (EditText) this.parent.getContentPane().findViewById(R.id.edtPercentOfTotalIncome);

        cbTaxWithHeldEnable = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbTaxWithHeldEnable);
        cbTaxWithHeldDisable = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbTaxWithHeldDisable);

        cbW2 = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbW2);
        cb1099Form = (CheckBox) this.parent.getContentPane().findViewById(R.id.cb1099Form);

        cbFormSendOut = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbFormSendOut);
        cbManualSubmission = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbManualSubmission);
        edtDateFormSendOut = (EditText) this.parent.getContentPane().findViewById(R.id.edtDateFormSendOut);

        Button btnSubmitTechIncomeTax = (Button) this.parent.getContentPane().findViewById(R.id.btnSubmitTechIncomeTax);

        this.parent.registerShowNumberSymbolKeyBoard(edtPercentOfTotalIncome, false, 320, 80, 1110, 360);
        // Installs InputFilterMinMax with the strings "0" and "100" as its bounds on the
        // percentage field.
        edtPercentOfTotalIncome.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        AbstractFragment.setButtonEffect(btnSubmitTechIncomeTax, R.color.color_blue);

        CustomArrayAdapter cycleAdapter = new CustomArrayAdapter(this.parent.getContext(),
                PayoutCycle.getValuesToStringArray());
        cycleAdapter.setBold(true).setTextSize(20);
        cycleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Items are the PayoutCycle display strings. saved and the listener in cancelled compare
        // against these strings, not the enum names.
        snSelectCycle.setAdapter(cycleAdapter);

        // Starts with the weekly list. cancelled and the cycle listener replace the data to match
        // the selected cycle.
        cycleStartAdapter = new CustomArrayAdapter(this.parent.getContext(), arrStrCycleStartWeekly);
        cycleStartAdapter.setBold(true).setTextSize(20);
        cycleStartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        snCycleStart.setAdapter(cycleStartAdapter);

        // The two tax boxes work as a pair. Checking enable unchecks disable and unlocks the form
        // choice. Unchecking enable clears and locks both form boxes, so no form can be picked
        // without withholding.
        cbTaxWithHeldEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbTaxWithHeldDisable.setChecked(false);
                cbW2.setEnabled(true);
                cb1099Form.setEnabled(true);
            } else {
                cbW2.setChecked(false);
                cb1099Form.setChecked(false);
                cbW2.setEnabled(false);
                cb1099Form.setEnabled(false);
            }
        });

        // Unchecking disable changes nothing else, so both tax boxes can end up unchecked.
        cbTaxWithHeldDisable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbTaxWithHeldEnable.setChecked(false);
                cbW2.setChecked(false);
                cb1099Form.setChecked(false);
                cbW2.setEnabled(false);
                cb1099Form.setEnabled(false);
            }
        });

        // W2 and 1099 exclude each other. Checking one unchecks the other, whose listener then
        // sees false and does nothing.
        cbW2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cb1099Form.setChecked(false);
            }
        });

        cb1099Form.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbW2.setChecked(false);
            }
        });

        // Loads the stored setting into the views just wired. It runs last so the tax listeners
        // above already react to the loaded values.
        cancelled();
    }

    @Override
    public void defaultSetting() {

    }

    @Override
    public boolean validated() {
        // Any form state passes. saved checks only the network status.
        return true;
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // Reuses the object loaded by cancelled, so a value the form leaves untouched, like the
        // percentage below, carries over. A new object is made only when nothing was stored.
        if (commissionSetting == null) {
            commissionSetting = new CommissionSetting();
        }
        // The spinner shows display strings. getNameFromValue turns the chosen one back into the
        // name form that cancelled compares with PayoutCycle names.
        commissionSetting.setCycle(PayoutCycle.getNameFromValue(snSelectCycle.getSelectedItem().toString()));
        commissionSetting.setStartTime(snCycleStart.getSelectedItem().toString());
        commissionSetting.setApplySalonInfo(cbApplySalonInfo.isChecked());
        commissionSetting.setTotalIncome(cbTotalIncome.isChecked());
        commissionSetting.setCommisionOnly(cbCommissionOnly.isChecked());
        commissionSetting.setCheckPayoutOnly(cbCheckPayoutOnly.isChecked());
        commissionSetting.setPercentageOfTotalIncom(cbPercentOfTotalIncome.isChecked());
        // An empty field skips the setter, so the previously stored percentage stays instead of
        // becoming zero.
        if (edtPercentOfTotalIncome.getText().length() > 0) {
            commissionSetting.setPercentage(Double.valueOf(edtPercentOfTotalIncome.getText().toString()));
        }

        // Only the enable box is stored. The disable box has no field of its own, so both boxes
        // unchecked saves the same as disable checked.
        if (cbTaxWithHeldEnable.isChecked()) {
            commissionSetting.setEnableTax(true);
        } else {
            commissionSetting.setEnableTax(false);
        }

        commissionSetting.setW2(cbW2.isChecked());
        commissionSetting.setForm1099(cb1099Form.isChecked());
        commissionSetting.setFromSendOutToTech(cbFormSendOut.isChecked());
        commissionSetting.setManualSubmission(cbManualSubmission.isChecked());
        commissionSetting.setDateSendOutToTech(edtDateFormSendOut.getText().toString());
        // Tags the setting with this station's POS id, read from the local database.
        commissionSetting.setPosId(this.parent.mDatabase.getStation().getPosId());

        // The task receives the same object held in commissionSetting, so the edited values stay
        // in memory even if the save fails. The task handles the processing indicator and the sync
        // flag from here.
        new HttpRequestCreate(parent, this).execute(commissionSetting);
    }

    @Override
    public void cancelled() {
        // Shows the processing indicator for the reload. hideProcessing at the end closes it on
        // every path through this method.
        this.parent.showProcessing();
        commissionSetting = this.parent.mDatabase.getGeneralSettingModel().getCommissionSetting();
        Log.d(TAG, "cancelled: " + commissionSetting);
        // With no stored setting, the cycle spinner keeps its current item. A stored setting with
        // an empty cycle falls back to WEEKLY.
        if (commissionSetting != null) {
            if (!TextUtils.isEmpty(commissionSetting.getCycle())) {
                snSelectCycle.setSelection(PayoutCycle.getSelectionEnums(commissionSetting.getCycle()));
            } else {
                snSelectCycle.setSelection(PayoutCycle.getSelectionEnums(PayoutCycle.WEEKLY.name()));
            }
        }
            // Registered on every call, replacing any earlier listener. It compares the selected
            // display string with getValue; for example, picking the monthly item loads the single
            // "1st" entry into the start spinner.
            snSelectCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String cycle = snSelectCycle.getSelectedItem().toString();
                    if (cycle.equals(PayoutCycle.WEEKLY.getValue())) {
                        cycleStartAdapter.setData(arrStrCycleStartWeekly);
                        cycleStartAdapter.notifyDataSetChanged();
                    } else if (cycle.equals(PayoutCycle.BI_MONTHLY.getValue())) {
                        cycleStartAdapter.setData(arrStrCycleStartByMonthly);
                        cycleStartAdapter.notifyDataSetChanged();
                    } else if (cycle.equals(PayoutCycle.MONTHLY.getValue())) {
                        cycleStartAdapter.setData(arrStrCycleStartMonthly);
                        cycleStartAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        if (commissionSetting != null) {
            // Here the stored cycle name picks the start list. The stored start time itself is
            // only tested for emptiness and selects no item.
            if (!TextUtils.isEmpty(commissionSetting.getStartTime())) {
                if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
                    cycleStartAdapter.setData(arrStrCycleStartWeekly);
                    cycleStartAdapter.notifyDataSetChanged();
                } else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
                    cycleStartAdapter.setData(arrStrCycleStartByMonthly);
                    cycleStartAdapter.notifyDataSetChanged();
                } else if (commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())) {
                    cycleStartAdapter.setData(arrStrCycleStartMonthly);
                    cycleStartAdapter.notifyDataSetChanged();
                }
            }

            // Each Boolean is applied only when non-null, so a null field leaves its box as it was
            // before the reload.
            if (commissionSetting.getTotalIncome() != null)
                cbTotalIncome.setChecked(commissionSetting.getTotalIncome());

            if (commissionSetting.getCommisionOnly() != null)
                cbCommissionOnly.setChecked(commissionSetting.getCommisionOnly());

            if (commissionSetting.getCheckPayoutOnly() != null)
                cbCheckPayoutOnly.setChecked(commissionSetting.getCheckPayoutOnly());

            if (commissionSetting.getPercentageOfTotalIncom() != null)
                cbPercentOfTotalIncome.setChecked(commissionSetting.getPercentageOfTotalIncom());

            if (commissionSetting.getPercentage() != null)
                edtPercentOfTotalIncome.setText(commissionSetting.getPercentage().toString());

            if (commissionSetting.getApplySalonInfo() != null)
                cbApplySalonInfo.setChecked(commissionSetting.getApplySalonInfo());

            // Applied before W2 and 1099 because a change here fires the listener that clears and
            // locks those boxes. Setting them afterwards restores the stored values.
            if (commissionSetting.getEnableTax() != null)
                cbTaxWithHeldEnable.setChecked(commissionSetting.getEnableTax());

            if (commissionSetting.getW2() != null)
                cbW2.setChecked(commissionSetting.getW2());

            // Applied after W2, so if both are stored true, the 1099 listener unchecks W2 and only
            // 1099 stays checked.
            if (commissionSetting.getForm1099() != null)
                cb1099Form.setChecked(commissionSetting.getForm1099());

            // Date and manual submission load only when send-out is true. When it is false the box
            // is unchecked, but those two fields keep their previous contents.
            if (commissionSetting.getFromSendOutToTech() != null && commissionSetting.getFromSendOutToTech()) {
                cbFormSendOut.setChecked(commissionSetting.getFromSendOutToTech());

                if (commissionSetting.getDateSendOutToTech() != null)
                    edtDateFormSendOut.setText(String.valueOf(commissionSetting.getDateSendOutToTech()));

                if (commissionSetting.getManualSubmission() != null)
                    cbManualSubmission.setChecked(commissionSetting.getManualSubmission());
            } else if (commissionSetting.getFromSendOutToTech() != null) {
                cbFormSendOut.setChecked(false);
            }
        }
        this.parent.hideProcessing();
        // Clears the parent's sync flag once the form matches the stored setting.
        parent.sync.set(false);
    }

    /**
     * Stores a setting off the UI thread. Weak references let the fragment and this object be
     * collected while the task is pending, and each callback checks that the fragment is still
     * present and isSafe.
     */
    private static class HttpRequestCreate extends AsyncTask<CommissionSetting, Void, Boolean> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingCommission> mSettingCommissionReference;

        HttpRequestCreate(FragmentGeneralSetting parent, SettingCommission settingCommission) {
            this.mSettingReference = new WeakReference<>(parent);
            this.mSettingCommissionReference = new WeakReference<>(settingCommission);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting activity = mSettingReference.get();
            // Runs only when the fragment is present and isSafe; the double negative reads as
            // that.
            if (!(activity == null || !activity.isSafe())) {
                activity.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(CommissionSetting... commissionSettings) {
            FragmentGeneralSetting activity = mSettingReference.get();
            // Null marks an abandoned task, separate from false for a failed save, so
            // onPostExecute can tell the two apart.
            if (activity == null || !activity.isSafe()) {
                return null;
            }

            try {
                // Only the first argument is used; saved passes exactly one setting.
                CommissionSetting commissionSetting = commissionSettings[0];
                activity.mDatabase.getGeneralSettingModel()
                        .createCommissionSetting(commissionSetting);
            } catch (Exception ex) {
                // Any exception from the database call becomes false instead of ending the
                // background work with an error.
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // For an abandoned task nothing is touched, so the processing indicator and sync flag
            // stay as they are.
            if (result == null) {
                return;
            }

            FragmentGeneralSetting activity = mSettingReference.get();
            if (activity == null || !activity.isSafe()) {
                return;
            }

            activity.hideProcessing();
            if (Objects.equals(result, true)) {
                activity.requiredFieldInForm("Tech Payouts Setting has been updated successfully.");
                SettingCommission settingCommission = mSettingCommissionReference.get();
                if (settingCommission != null) {
                    // Re-reads the cached setting from the database model, so later edits start
                    // from what the model now holds.
                    settingCommission.commissionSetting = activity.mDatabase.getGeneralSettingModel().getCommissionSetting();
                }
            } else {
                activity.requiredFieldInForm("Fail");
            }
            cancel(true);
            // Cleared after both success and failure, but not for an abandoned task.
            activity.sync.set(false);
        }
    }
}
