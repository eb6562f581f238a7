/*
 * Runs the security settings panel. It loads the stored PromotionSetting into a group of passcode
 * checkboxes and a passcode field, asks for a 5-digit passcode before checkbox or passcode changes
 * take effect, and sends the result to the backend on save. setParent must run first: it binds the
 * views, loads the stored values through cancelled(), and only then attaches the listeners. The
 * `setting` field is shared: cancelled() and a successful save refresh it, and every prompt checks
 * input against its discount passcode, or against the auth token secret when that passcode is
 * empty. Saving goes through HttpRequestCreate and passcode delivery through GetPassCode; both are
 * AsyncTasks that hold the fragment only weakly.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SettingSecurity implements SettingInterface {

    /**
     * Host fragment that supplies the content pane, the database, the dialogs and the context;
     * getContext() reads through it, so nothing here works before setParent assigns it.
     */
    private FragmentGeneralSetting parent;
    /**
     * Last PromotionSetting read from the database, or null when there is none; its discount
     * passcode is what the prompts compare input against.
     */
    private PromotionSetting setting;
    /**
     * Becomes true after any accepted passcode entry (change prompt, checkbox prompt or
     * new-passcode dialog); nothing in this class sets it back to false, so later checkbox toggles
     * in the same panel skip the prompt.
     */
    private boolean checkedPassCode = false;
    private Button btnChangePasscode;
    private CheckBox cbDiscountPasscode;
    private CheckBox cbReportsPasscode;
    private CheckBox cbStaffAccess;
    private CheckBox cbApptCustMobilePasscode;
    private CheckBox cbGuestListCustMobilePasscode;
    private CheckBox cbPasscodePaymentQueue;
    private CheckBox cbPasscodeVoidPayment;
    private CheckBox cbPasscodeFixTicket;
    private CheckBox cbPasscodeBankcard;
    private CheckBox cbPasscodeDatainput;
    private CheckBox cbPasscodeSettings;
    private CheckBox cbPasscodeProcess;
    private CheckBox cbPasscodeCashier;
    private Button btnGetPassCode;
    /**
     * Holds the new passcode; saved() copies it and validated() checks it only while the field is
     * enabled, and cancelled() disables it.
     */
    private EditText edtPassCode;

    /**
     * Binds every view from the parent's content pane, wires the button and checkbox listeners,
     * and fills the controls from the database.
     */
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;

        btnChangePasscode = this.parent.getContentPane().findViewById(R.id.btnChangePasscode);
        AbstractFragment.setButtonEffect(btnChangePasscode, R.color.color_sky_bold);
        // Change-passcode flow: verify the current passcode first, then open showPassCodeDialog
        // for the new one.
        btnChangePasscode.setOnClickListener(v -> {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Change Passcode");
            alert.setView(view);
            TextView text = view.findViewById(R.id.textView1);
            text.setText("Enter Old Passcode:");
            // With no stored discount passcode (setting null or passcode empty), the prompt
            // switches its label and checks against the auth token secret instead.
            String discountPassCode = setting != null ? setting.getDiscountPasscode() : null;
            if (TextUtils.isEmpty(discountPassCode)) {
                text.setText("Enter Vericode:");
                discountPassCode = parent.mDatabase.getAuthTokenInfo().getSecret();
            }

            final String passcode = discountPassCode;
            final EditText input = view.findViewById(R.id.editTextDialogUserInput);
            input.setHint("");
            input.setTextSize(30);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Numeric password entry, capped at 5 characters by the length filter, so at most 5
            // digits can reach the check below.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            final TextView warning = view.findViewById(R.id.textViewErrorMessage);
            warning.setPadding(0, 10, 0, 0);
            // The positive button gets an empty listener here and is replaced after show(),
            // because a builder button closes the dialog on every click and a wrong entry must
            // keep it open.
            alert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(
                    "OK", (dialog, id) -> {
                    }).setNegativeButton("CANCEL",
                                         (dialog, id) -> {
                                             parent.hideSoftKeyboard(input);
                                             dialog.cancel();
                                         }
            );
            final AlertDialog alertDialog = alert.create();
            if (input.getText().length() > 0) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            alertDialog.show();
            // The dialog's buttons exist only once it is shown, so the real OK handler can be
            // attached only after show().
            Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setOnClickListener(x -> {
                boolean dismiss = true;
                String value = input.getText().toString();
                // Accepted when the input equals ConfigUtil.MASTER_PASS exactly or matches the
                // passcode ignoring case. For example, with a stored passcode of 12345, entering
                // 12345 closes this dialog and opens the new-passcode dialog, while 12340 shows
                // the warning and leaves the dialog open.
                if (!ConfigUtil.MASTER_PASS.equals(value) && !value.equalsIgnoreCase(passcode)) {
                    warning.setText("Incorrect Passcode");
                    dismiss = false;
                } else {
                    parent.hideSoftKeyboard(input);
                    checkedPassCode = true;
                }
                if (dismiss) {
                    alertDialog.dismiss();
                    // Runs the click handling registered on the passcode field before the
                    // new-passcode dialog opens.
                    edtPassCode.performClick();
                    showPassCodeDialog();
                }
            });
        });

        edtPassCode = this.parent.getContentPane().findViewById(R.id.edtPassCode);
        this.parent.registerShowNumberSymbolKeyBoard(edtPassCode, true, 320, 500, 1110, 360);

        cbDiscountPasscode = this.parent.getContentPane().findViewById(R.id.cbDiscountPasscode);
        cbReportsPasscode = this.parent.getContentPane().findViewById(R.id.cbReportsPasscode);
        cbStaffAccess = this.parent.getContentPane().findViewById(R.id.cbStaffAccess);
        cbApptCustMobilePasscode = this.parent.getContentPane().findViewById(R.id.cbApptCustMobilePasscode);
        cbGuestListCustMobilePasscode = this.parent.getContentPane().findViewById(R.id.cbGuestListCustMobilePasscode);
        cbPasscodePaymentQueue = this.parent.getContentPane().findViewById(R.id.cbPasscodePaymentQueue);
        cbPasscodeVoidPayment = this.parent.getContentPane().findViewById(R.id.cbPasscodeVoidPayment);
        cbPasscodeFixTicket = this.parent.getContentPane().findViewById(R.id.cbPasscodeFixTicket);
        cbPasscodeBankcard = this.parent.getContentPane().findViewById(R.id.cbPasscodeBankcard);
        cbPasscodeDatainput = this.parent.getContentPane().findViewById(R.id.cbPasscodeDatainput);
        cbPasscodeSettings = this.parent.getContentPane().findViewById(R.id.cbPasscodeSettings);
        cbPasscodeProcess = this.parent.getContentPane().findViewById(R.id.cbPasscodeProcess);
        cbPasscodeCashier = this.parent.getContentPane().findViewById(R.id.cbPasscodeCashier);

        btnGetPassCode = this.parent.getContentPane().findViewById(R.id.btnGetPassCode);
        AbstractFragment.setButtonEffect(btnGetPassCode, R.color.color_sky_bold);
        // Asks for confirmation, showing the station's mobile number formatted by FormatUtils,
        // before requesting a passcode from the backend.
        btnGetPassCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView titleTextView = new TextView(getContext());
                titleTextView.setText("GET PASSCODE CONFIRMATION");
                titleTextView.setPadding(20, 20, 20, 20);
                titleTextView.setTextColor(Color.WHITE);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                titleTextView.setCompoundDrawablePadding(20);
                titleTextView.setTextSize(26);

                TextView messageTextView = new TextView(getContext());
                messageTextView.setText("Your passcode will be sent to: " + FormatUtils.formatPhoneNumber(parent.mDatabase.getStation().getMobile()) + "\n");
                messageTextView.setPadding(30, 40, 30, 40);
                messageTextView.setTextColor(Color.WHITE);
                messageTextView.setTextSize(24);
                messageTextView.setGravity(Gravity.CENTER);
                messageTextView.setLineSpacing(2f, 1.5f);

                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.confirm))
                        .setCustomTitle(titleTextView)
                        .setView(messageTextView)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK", (dialog, id) -> new GetPassCode(parent).execute())
                        .setNegativeButton("CANCEL", (dialog, id) -> {
                        }).show();
            }
        });

        // Loading runs before the listeners are attached, so the setChecked calls in cancelled()
        // do not open passcode prompts.
        cancelled();

        cbPasscodeCashier.setOnCheckedChangeListener(checkPasscodeListener);
        cbDiscountPasscode.setOnCheckedChangeListener(checkPasscodeListener);
        cbReportsPasscode.setOnCheckedChangeListener(checkPasscodeListener);
        cbApptCustMobilePasscode.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodePaymentQueue.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeProcess.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeDatainput.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeBankcard.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeSettings.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeVoidPayment.setOnCheckedChangeListener(checkPasscodeListener);
        cbPasscodeFixTicket.setOnCheckedChangeListener(checkPasscodeListener);
        // The guest-list checkbox has its own listener, which prompts only when the box is
        // unchecked.
        cbGuestListCustMobilePasscode.setOnCheckedChangeListener(onCheckedChangeListenerGuestList);
    }

    /**
     * Shared by eleven checkboxes, not staff access or guest list. The toggle has already taken
     * effect when this runs, so the dialog only confirms it. Without a prior verification the
     * dialog is shown: a correct entry keeps the change and sets checkedPassCode, and CANCEL
     * reverts it. After a verification no dialog appears and the change stands.
     */
    private CompoundButton.OnCheckedChangeListener checkPasscodeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            if (isChecked) {
                alert.setTitle("Enable Passcode Requirement");
            } else {
                alert.setTitle("Disable Passcode Requirement");
            }
            alert.setView(view);
            TextView text = view.findViewById(R.id.textView1);
            text.setText("Enter Old Passcode:");
            // Same fallback as the change-passcode prompt: with no stored discount passcode, the
            // auth token secret is expected.
            String discountPassCode = setting != null ? setting.getDiscountPasscode() : null;
            if (TextUtils.isEmpty(discountPassCode)) {
                text.setText("Enter Vericode:");
                discountPassCode = parent.mDatabase.getAuthTokenInfo().getSecret();
            }

            final String passcode = discountPassCode;
            final EditText input = view.findViewById(R.id.editTextDialogUserInput);
            input.setHint("");
            input.setTextSize(30);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            final TextView warning = view.findViewById(R.id.textViewErrorMessage);
            warning.setPadding(0, 10, 0, 0);
            alert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(
                    "OK", (dialog, id) -> {
                    }).setNegativeButton("CANCEL",
                                         (dialog, id) -> {
                                             parent.hideSoftKeyboard(input);
                                             // The listener is detached while the box is reverted,
                                             // so that setChecked(!isChecked) does not come back
                                             // into this handler and open a second prompt; it is
                                             // reattached before the dialog closes.
                                             buttonView.setOnCheckedChangeListener(null);
                                             buttonView.setChecked(!isChecked);
                                             // Staff access follows the reports checkbox: it is
                                             // enabled only while reports is checked, unchecked
                                             // when reports is off, and its parent row background
                                             // shows which state applies.
                                             cbStaffAccess.setEnabled(cbReportsPasscode.isChecked());
                                             if (!cbReportsPasscode.isChecked()) {
                                                 cbStaffAccess.setChecked(false);
                                             }
                                             ((View) cbStaffAccess.getParent()).setBackground(ContextCompat.getDrawable(getContext(), cbReportsPasscode
                                                     .isChecked() ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));

                                             // While the change-passcode button is enabled, the
                                             // new-passcode field is disabled and cleared, so
                                             // saved() leaves the stored passcode alone; otherwise
                                             // the field is opened for input.
                                             if (btnChangePasscode.isEnabled()) {
                                                 edtPassCode.setEnabled(false);
                                                 edtPassCode.getText().clear();
                                                 edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                                             } else {
                                                 edtPassCode.setEnabled(true);
                                                 edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                                             }
                                             buttonView.setOnCheckedChangeListener(checkPasscodeListener);
                                             dialog.cancel();
                                         }
            );
            final AlertDialog alertDialog = alert.create();
            if (input.getText().length() > 0) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            // Staff access is updated on every toggle, before any prompt. For example, with
            // reports and staff access both checked, unchecking reports unchecks and disables
            // staff access at once. If the prompt is then cancelled, reports is checked again and
            // staff access is enabled again but stays unchecked.
            cbStaffAccess.setEnabled(cbReportsPasscode.isChecked());
            if (!cbReportsPasscode.isChecked()) {
                cbStaffAccess.setChecked(false);
            }
            ((View) cbStaffAccess.getParent()).setBackground(ContextCompat.getDrawable(getContext(), cbReportsPasscode
                    .isChecked() ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));

            // Once the passcode has been verified, further changes need no prompt
            if (!checkedPassCode) {
                alertDialog.show();
                Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(x -> {
                    boolean dismiss = true;
                    String value = input.getText().toString();
                    // A correct entry leaves the toggle in place and sets checkedPassCode; a wrong
                    // entry shows the warning and keeps the dialog open, so only CANCEL reverts
                    // the checkbox.
                    if (!ConfigUtil.MASTER_PASS.equals(value) && !value.equalsIgnoreCase(passcode)) {
                        warning.setText("Incorrect Passcode");
                        dismiss = false;
                    } else {
                        parent.hideSoftKeyboard(input);
                        checkedPassCode = true;
                    }
                    if (dismiss) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    };

    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning),
                              parent.getContext().getString(R.string.network_turn_off)
            );
            return;
        }
        // A missing setting, or one without an id, is replaced by a new PromotionSetting carrying
        // only the fields set below; otherwise the loaded object is changed in place.
        if (setting == null || setting.getId() == null) {
            setting = new PromotionSetting();
        }
        setting.setEnablePasscodeCashier(cbPasscodeCashier.isChecked());
        setting.setEnablePasscodeDataInputs(cbPasscodeDatainput.isChecked());
        setting.setEnablePasscodeProcess(cbPasscodeProcess.isChecked());
        setting.setEnablePasscodeSettings(cbPasscodeSettings.isChecked());
        setting.setEnablePasscodeBankcard(cbPasscodeBankcard.isChecked());
        setting.setEnablePasscodeVoidPayment(cbPasscodeVoidPayment.isChecked());
        setting.setEnablePasscodeFixTicket(cbPasscodeFixTicket.isChecked());
        setting.setEnablePasscodePaymentQueue(cbPasscodePaymentQueue.isChecked());
        setting.setEnablePasscode(cbDiscountPasscode.isChecked());
        setting.setEnablePasscodeReports(cbReportsPasscode.isChecked());
        setting.setEnableStaffAccess(cbStaffAccess.isChecked());
        setting.setEnablePasscodeCustPhoneAppt(cbApptCustMobilePasscode.isChecked());
        setting.setEnablePasscodeCustPhoneGuestList(cbGuestListCustMobilePasscode.isChecked());
        // The passcode is written only while the field is enabled. Otherwise a loaded setting
        // keeps its existing discount passcode, and a new one gets none.
        if (edtPassCode.isEnabled()) {
            setting.setDiscountPasscode(edtPassCode.getText().toString());
        }
        setting.setPosMachineId(parent.mDatabase.getStation().getPosId());
        // The task takes both the fragment and this panel, so that on success it can replace
        // `setting` with the reloaded copy.
        new HttpRequestCreate(parent, this).execute(setting);
    }

    /**
     * Saves a PromotionSetting off the UI thread. Weak references keep the task from holding the
     * fragment or panel alive. The result has three states: true saved, false failed with an
     * exception, null when the fragment was gone or not safe to use, in which case onPostExecute
     * does nothing.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionSetting, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingSecurity> mSettingPromotionReference;

        HttpRequestCreate(FragmentGeneralSetting settingReference, SettingSecurity settingPromotion) {
            mSettingReference = new WeakReference<>(settingReference);
            mSettingPromotionReference = new WeakReference<>(settingPromotion);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                settingReference.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(final PromotionSetting... params) {
            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                try {
                    PromotionSetting promotionSetting = params[0];
                    // Any exception from createPromotionSetting is printed and turned into a false
                    // result instead of ending the task.
                    settingReference.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Null tells onPostExecute that no request was made, so it skips the UI updates
            // entirely.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }

            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                settingReference.hideProcessing();
                // success is known to be non-null here, so this is true only for a completed save.
                if (Objects.equals(success, true)) {
                    settingReference.requiredFieldInForm("Security Setting has been updated successfully.");

                    SettingSecurity settingPromotion = mSettingPromotionReference.get();
                    if (settingPromotion != null) {
                        // The stored setting is read back from the database, so later prompts
                        // compare against the passcode that was just saved.
                        settingPromotion.setting = settingReference.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    }
                } else {
                    settingReference.requiredFieldInForm("Security Setting could not be updated.");
                }
                cancel(true);
                // Clears the parent's sync flag once the outcome is shown; it is only reached when
                // the fragment is still present and safe.
                settingReference.sync.set(false);
            }
        }

    }

    /**
     * Puts the controls back to the stored values, shown between showProcessing and
     * hideProcessing. `setting` is replaced with the database copy, which may be null; in that
     * case the checkboxes and passcode field are left as they are. The method ends by clearing the
     * parent's sync flag.
     */
    public void cancelled() {
        parent.showProcessing();
        setting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (setting != null) {
            if (setting.getEnablePasscode()) {
                cbDiscountPasscode.setChecked(true);
            } else {
                cbDiscountPasscode.setChecked(false);
            }

            // A null Boolean from the setting counts as false, so a field never stored comes out
            // unchecked.
            cbPasscodeVoidPayment.setChecked(setting.getEnablePasscodeVoidPayment() != null ? setting.getEnablePasscodeVoidPayment() : false);
            cbPasscodeFixTicket.setChecked(setting.getEnablePasscodeFixTicket() != null ? setting.getEnablePasscodeFixTicket() : false);
            cbPasscodeSettings.setChecked(setting.getEnablePasscodeSettings() != null ? setting.getEnablePasscodeSettings() : false);
            cbPasscodeBankcard.setChecked(setting.getEnablePasscodeBankcard() != null ? setting.getEnablePasscodeBankcard() : false);
            cbPasscodeDatainput.setChecked(setting.getEnablePasscodeDataInputs() != null ? setting.getEnablePasscodeDataInputs() : false);
            cbPasscodeProcess.setChecked(setting.getEnablePasscodeProcess() != null ? setting.getEnablePasscodeProcess() : false);
            cbPasscodeCashier.setChecked(setting.getEnablePasscodeCashier() != null ? setting.getEnablePasscodeCashier() : false);
            cbPasscodePaymentQueue.setChecked(setting.getEnablePasscodePaymentQueue() != null ? setting.getEnablePasscodePaymentQueue() : false);
            cbReportsPasscode.setChecked(setting.getEnablePasscodeReports() != null ? setting.getEnablePasscodeReports() : false);
            cbStaffAccess.setChecked(setting.getEnableStaffAccess() != null ? setting.getEnableStaffAccess() : false);
            // Unlike the checkbox listener, this keeps staff access at its stored value even when
            // reports is off; it is only disabled, and its row background is set to match.
            cbStaffAccess.setEnabled(cbReportsPasscode.isChecked());
            ((View) cbStaffAccess.getParent()).setBackground(ContextCompat.getDrawable(getContext(), cbReportsPasscode
                    .isChecked() ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            cbApptCustMobilePasscode.setChecked(setting.getEnablePasscodeCustPhoneAppt() != null ? setting.getEnablePasscodeCustPhoneAppt() : false);
            cbGuestListCustMobilePasscode.setChecked(setting.getEnablePasscodeCustPhoneGuestList() != null ? setting.getEnablePasscodeCustPhoneGuestList() : false);
            // The passcode field starts disabled, so saved() keeps the stored passcode until the
            // new-passcode dialog enables the field.
            edtPassCode.setEnabled(false);
            edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        }
        parent.hideProcessing();
        parent.sync.set(false);
    }

    /**
     * Checks the passcode only while its field is enabled, returning true at once otherwise. Empty
     * text shows "Please input new passcode". Text shorter than 5 characters, such as 123, shows
     * the 5-digit message. In both cases the field gets focus and false is returned, and 12345
     * passes.
     */
    public boolean validated() {
        if (edtPassCode.isEnabled()) {
            if (edtPassCode.getText().toString().isEmpty()) {
                parent.showMessage("Please input new passcode");
                edtPassCode.requestFocus();
                return false;
            }
            if (edtPassCode.getText().toString().length() < 5) {
                parent.showMessage("Passcode MUST have 5 digits");
                edtPassCode.requestFocus();
                return false;
            }
        }
        return true;
    }

    public void defaultSetting() {

    }


    /**
     * Asks the backend to send a passcode for the station's POS id, off the UI thread. It uses the
     * same weak reference and the same true, false and null result as HttpRequestCreate.
     */
    private static class GetPassCode extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;

        GetPassCode(final FragmentGeneralSetting settingReference) {
            mSettingReference = new WeakReference<>(settingReference);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                settingReference.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                try {
                    // Any exception from the request is printed and turned into false, which shows
                    // the failure message instead of ending the task.
                    settingReference.mDatabase.getGeneralSettingModel().getPassCode(settingReference.mDatabase.getStation().getPosId());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }

            FragmentGeneralSetting settingReference = mSettingReference.get();
            if (settingReference != null && settingReference.isSafe()) {
                settingReference.hideProcessing();
                if (Objects.equals(success, true)) {
                    // Both outcomes name the station's mobile number formatted by FormatUtils, as
                    // the confirmation dialog did.
                    settingReference.requiredFieldInForm("PassCode has sent successfully to " + FormatUtils.formatPhoneNumber(settingReference.mDatabase
                                                                                                                                      .getStation()
                                                                                                                                      .getMobile()));
                } else {
                    settingReference.requiredFieldInForm("PassCode has sent failure to " + FormatUtils.formatPhoneNumber(settingReference.mDatabase
                                                                                                                                 .getStation()
                                                                                                                                 .getMobile()));
                }
                cancel(true);
                settingReference.sync.set(false);
            }
        }

    }

    /**
     * Only unchecking the guest-list box prompts; checking it is applied with no prompt. The box
     * is already unchecked when the dialog opens, and it stays unchecked only if the passcode is
     * accepted.
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListenerGuestList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                if (isChecked) {
                    alert.setTitle("Enable Passcode Requirement");
                } else {
                    alert.setTitle("Disable Passcode Requirement");
                }
                alert.setView(view);
                TextView text = view.findViewById(R.id.textView1);
                text.setText("Enter Old Passcode:");
                String discountPassCode = setting != null ? setting.getDiscountPasscode() : null;
                if (TextUtils.isEmpty(discountPassCode)) {
                    text.setText("Enter Vericode:");
                    discountPassCode = parent.mDatabase.getAuthTokenInfo().getSecret();
                }

                final String passcode = discountPassCode;
                final EditText input = view.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView warning = view.findViewById(R.id.textViewErrorMessage);
                warning.setPadding(0, 10, 0, 0);
                alert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(
                        "OK", (dialog, id) -> {
                        }).setNegativeButton("CANCEL",
                                             (dialog, id) -> {
                                                 parent.hideSoftKeyboard(input);
                                                 // Re-checking the box comes back into this listener
                                                 // with isChecked true, which does nothing, so
                                                 // cancelling opens no second dialog.
                                                 cbGuestListCustMobilePasscode.setChecked(true);
                                                 dialog.cancel();
                                             }
                );
                final AlertDialog alertDialog = alert.create();
                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(x -> {
                    Boolean dismiss = true;
                    String value = input.getText().toString();
                    if (!ConfigUtil.MASTER_PASS.equals(value) && !value.equalsIgnoreCase(passcode)) {
                        warning.setText("Incorrect Passcode");
                        dismiss = false;
                        // A wrong entry checks the box again at once, while the dialog stays open
                        // for another try. For example: uncheck, enter a wrong code (box checked,
                        // warning shown), then the right code (box unchecked, dialog closed).
                        cbGuestListCustMobilePasscode.setChecked(true);
                    } else {
                        parent.hideSoftKeyboard(input);
                        // The listener is detached while the box is unchecked, so the change does
                        // not open the disable prompt again.
                        buttonView.setOnCheckedChangeListener(null);
                        cbGuestListCustMobilePasscode.setChecked(false);
                        buttonView.setOnCheckedChangeListener(onCheckedChangeListenerGuestList);
                    }
                    if (dismiss) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Collects the new passcode after the old one has been verified. An accepted value is put into
     * the enabled passcode field and saved at once through saved().
     */
    private void showPassCodeDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Update Passcode");
        alert.setView(view);
        TextView textView = view.findViewById(R.id.textView1);
        textView.setText("Enter New Passcode:");
        final EditText input = view.findViewById(R.id.editTextDialogUserInput);
        input.setHint("");
        input.setTextSize(30);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView warning = view.findViewById(R.id.textViewErrorMessage);
        warning.setPadding(0, 10, 0, 0);
        alert.setIcon(android.R.drawable.ic_input_add).setCancelable(false).setPositiveButton(
                "OK", (dialog, id) -> {
                }).setNegativeButton("CANCEL",
                                     (dialog, id) -> {
                                         parent.hideSoftKeyboard(input);
                                         dialog.cancel();
                                     }
        );
        final AlertDialog alertDialog = alert.create();
        if (input.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        alertDialog.show();
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(x -> {
            boolean dismiss = true;
            String value = input.getText().toString();
            // Only length is checked; the numeric input type and the 5-character filter already
            // limit what can be typed. For example, 1234 shows "Invalid Passcode" and keeps the
            // dialog open, while 12345 is saved.
            if (value.length() != 5) {
                warning.setText("Invalid Passcode");
                dismiss = false;
            } else {
                parent.hideSoftKeyboard(input);
                checkedPassCode = true;
            }
            if (dismiss) {
                alertDialog.dismiss();
                // Enabling the field is what makes saved() copy this value into the setting.
                edtPassCode.setEnabled(true);
                edtPassCode.setText(value);
                saved();
            }
        });
    }

    /**
     * Reads the context through parent, so it needs setParent to have run first.
     */
    private Context getContext() {
        return parent.getContext();
    }
}
