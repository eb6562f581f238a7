/*
 * Binds the tablet payment-queue options of the general-settings fragment to the stored
 * GeneralSetting record. setParent loads the record and looks up the views, links the delete-role
 * checkbox to the passcode field, and calls cancelled to fill the views from the record. saved
 * copies the view state into the record and hands it to a background task that writes it to the
 * database and reloads it on success. validated rejects a checked delete-role box whose passcode
 * is empty or shorter than five characters. Both cancelled and the task clear the parent's sync
 * flag when they finish.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SettingTablet implements SettingInterface {
    private FragmentGeneralSetting parent;
    private CheckBox editPaymentQueue, deletePaymentQueue, deleteRole;
    private EditText deletePass;
    /**
     * Record shown on this page. saved replaces it with a new instance when it is missing or has
     * no id, and the task swaps in a freshly read copy after a successful write.
     */
    private GeneralSetting generalSetting;

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        this.generalSetting = this.parent.mDatabase.getGeneralSettingModel().getGeneralSetting();
        this.editPaymentQueue = this.parent.getContentPane().findViewById(R.id.editPaymentQueue);
        this.deletePaymentQueue = this.parent.getContentPane().findViewById(R.id.deletePaymentQueue);
        this.deleteRole = this.parent.getContentPane().findViewById(R.id.deleteRole);
        // The listener reads deletePass only when it fires. deletePass is looked up below, before
        // cancelled can change the checkbox, so it is set by the time this runs.
        this.deleteRole.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                deletePass.setEnabled(true);
                deletePass.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_white_10));
            } else {
                deletePass.setEnabled(false);
                deletePass.setBackground(ContextCompat.getDrawable(this.parent.getContext(), R.drawable.rounded_disable_10));
            }
        });
        this.deletePass = this.parent.getContentPane().findViewById(R.id.deletePass);
        this.parent.registerShowNumberSymbolKeyBoard(this.deletePass,
                true,320,720,1110,360);
        // Fills the views from the record just loaded, so the page opens showing the stored
        // values.
        this.cancelled();
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A record without an id is treated as not stored yet, so a new one is built. Fields not
        // set below keep a fresh GeneralSetting's defaults.
        if(generalSetting == null || generalSetting.getId() == null) {
            generalSetting = new GeneralSetting();
        }
        generalSetting.setEditPaymentQueueTab(editPaymentQueue.isChecked());
        generalSetting.setDeletePaymentQueueTab(deletePaymentQueue.isChecked());
        generalSetting.setDeletedRolePaymentQueueTab(deleteRole.isChecked());
        generalSetting.setDeletedPasswordPaymentQueueTab(deletePass.getText().toString());
        generalSetting.setPosMachineId(this.parent.mDatabase.getStation().getPosId());
        // The task holds only weak references to the fragment and this page, and writes the record
        // on a background thread.
        new CreateTask(this.parent, this).execute(generalSetting);

    }

    @Override
    public boolean validated() {
        if(deleteRole.isChecked()){
            if (TextUtils.isEmpty(deletePass.getText())) {
                this.parent.showMessage("Please input a new passcode.");
                deletePass.requestFocus();
                return false;
            } else if (deletePass.getText().toString().length() < 5) {
                this.parent.showMessage("Passcode MUST have 5 digits");
                deletePass.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public void cancelled() {
        this.parent.showProcessing();
        // With no stored record the views keep their current state; only the spinner and the sync
        // flag are reset. Null flags map to unchecked, and a null or empty passcode maps to "".
        if (generalSetting != null && generalSetting.getId() != null) {
            if (generalSetting.getEditPaymentQueueTab() != null && generalSetting.getEditPaymentQueueTab()) {
                this.editPaymentQueue.setChecked(true);
            } else {
                this.editPaymentQueue.setChecked(false);
            }
            if (generalSetting.getDeletePaymentQueueTab() != null && generalSetting.getDeletePaymentQueueTab()) {
                this.deletePaymentQueue.setChecked(true);
            } else {
                this.deletePaymentQueue.setChecked(false);
            }
            this.deleteRole.setChecked(generalSetting.getDeletedRolePaymentQueueTab() != null ? generalSetting.getDeletedRolePaymentQueueTab() : false);
            this.deletePass.setText(!TextUtils.isEmpty(generalSetting.getDeletedPasswordPaymentQueueTab()) ? generalSetting.getDeletedPasswordPaymentQueueTab() : "");
        }
        this.parent.hideProcessing();
        this.parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {

    }

    private static class CreateTask extends AsyncTask<GeneralSetting, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingTablet> mSettingTabletWeakReference;

        CreateTask(FragmentGeneralSetting parent, SettingTablet settingTablet) {
            this.mSettingReference = new WeakReference<>(parent);
            this.mSettingTabletWeakReference = new WeakReference<>(settingTablet);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting reference = mSettingReference.get();
            // If the fragment has been collected or is not safe to touch, the spinner is not
            // shown.
            if (reference == null || !reference.isSafe()) {
                return;
            }
            reference.showProcessing();
        }

        @Override
        protected Boolean doInBackground(GeneralSetting... generalSettings) {
            FragmentGeneralSetting reference = mSettingReference.get();
            if (reference == null || !reference.isSafe()) {
                // A null result marks the run as abandoned. onPostExecute then returns at once,
                // without hiding the spinner or clearing sync.
                return null;
            }
            try {
                GeneralSetting setting = generalSettings[0];
                // Any exception from the write is caught and turned into false, so the user sees
                // the failure message instead of a crash.
                reference.mDatabase.getGeneralSettingModel().createGeneralSetting(setting);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }
            FragmentGeneralSetting reference = mSettingReference.get();
            if (reference == null || !reference.isSafe()) {
                return;
            }
            reference.hideProcessing();
            if (Objects.equals(result, true)) {
                reference.requiredFieldInForm("Tablet Setting has been updated successfully.");
                // Reload the saved setting into the tablet page
                SettingTablet reference2 = mSettingTabletWeakReference.get();
                if (reference2 != null) {
                    // The record is read back from the database rather than kept as sent, so later
                    // saves and cancelled work from the stored copy.
                    reference2.generalSetting = reference.mDatabase.getGeneralSettingModel().getGeneralSetting();
                }
            } else {
                reference.requiredFieldInForm("Tablet Setting could not be updated.");
            }
            this.cancel(true);
            // Sync is cleared on both the success and failure paths, but not when the fragment is
            // gone or the run was abandoned.
            reference.sync.set(false);
        }
    }
}
