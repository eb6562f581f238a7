/*
 * Runs the passcode and staff-permission section of a FragmentGeneralSetting host. setParent binds
 * the views and wires three buttons: two first check an old passcode in a dialog, then either
 * reveal and build the permission grid (renderData) or ask for a new passcode that
 * savedNewPassCode sends. Grid checkboxes write straight into the PermissionMeta and
 * PermissionAccess objects held in permissionMetas, and saved() later sends that list to the
 * model. Server and database work runs in four AsyncTask subclasses that hold weak references and
 * show the host's processing indicator while they run. Three of the tasks, and cancelled, reset
 * parent.sync to false when they finish.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.PermissionMeta;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements SettingInterface so the host can drive it through saved, cancelled, validated and
 * defaultSetting. setParent must run first, because every other method and handler reads parent.
 */
public class SettingSecurityAndPermission implements SettingInterface {

    /**
     * Host fragment. It supplies the content pane, the database (mDatabase), dialogs, the
     * processing indicator and the sync flag. getContext also delegates to it.
     */
    private FragmentGeneralSetting parent;
    /**
     * New station passcode. Its enabled state is the switch that decides whether savedNewPassCode
     * and validated use its text: cancelled disables it when a setting exists, and the
     * new-passcode dialogs enable it.
     */
    private EditText edtPassCode;
    private Button btnChangePasscode;
    /**
     * In-memory PromotionSetting. cancelled loads it, savedNewPassCode may replace it and edits
     * it, ChangePasscodeTask swaps it for the stored copy on success or restores its old passcode
     * on failure.
     */
    private PromotionSetting setting;
    private Button btnGetPassCode;
    private Button btnGrant;
    /**
     * Grid container. It stays GONE until a passcode check on the grant button succeeds.
     */
    private LinearLayout layoutPermission;
    /**
     * Rows behind the grid, assigned only in renderData. HttpRequestCreate reads this field when
     * it runs, so saved() sends null if the grid was never built.
     */
    private List<PermissionMeta> permissionMetas;
    PermissionAccess temp;


    /**
     * Looks up each view from the parent's content pane and attaches the click handlers. Last,
     * cancelled() loads the stored setting. edtPassCode is assigned after the handlers that use
     * it, which works because they only read it on a click, after this method has returned.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        layoutPermission = parent.getContentPane().findViewById(R.id.layoutPermission);
        // Hidden here so the grid only appears after a successful check in the grant dialog below.
        layoutPermission.setVisibility(View.GONE);

        btnGrant = parent.getContentPane().findViewById(R.id.btnGrant);
        AbstractFragment.setButtonEffect(btnGrant, R.color.color_sky_bold);
        btnGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a verification dialog from layout_input_dialog. The expected value is
                // chosen before the dialog opens and captured by the OK handler.
                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Change Passcode");
                alertDialogBuilder.setView(promptsView);


                final TextView textView = promptsView.findViewById(R.id.textView1);
                textView.setText("Enter Old Passcode:");
                // The expected value is the stored discount passcode if one exists, otherwise the
                // auth token's secret. For example, with setting null or an empty passcode, the
                // label switches and the secret becomes the value to match.
                String oldPasscode = setting != null ? setting.getDiscountPasscode() : null;
                if (TextUtils.isEmpty(oldPasscode)) {
                    // Without a stored passcode the vericode is expected instead
                    textView.setText("Enter Vericode:");
                    oldPasscode = parent.mDatabase.getAuthTokenInfo().getSecret();
                }
                // A final copy is needed because oldPasscode is reassigned above and the OK lambda
                // can only capture an effectively final variable.
                final String finalPasscode = oldPasscode;
                final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
                // Numeric password input, so digits are masked. LengthFilter(5) stops input at
                // five characters, so a longer expected value could never be typed.
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView errorMessageTxt = promptsView.findViewById(R.id.textViewErrorMessage);
                errorMessageTxt.setPadding(0, 10, 0, 0);
                // setCancelable(false) means back or an outside touch will not close the dialog,
                // so only the two buttons end it. CANCEL hides the keyboard before cancelling.
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {
                        })
                        .setNegativeButton("CANCEL",
                                (dialog, id) -> {
                                    parent.hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // The soft keyboard is forced hidden only when the field already holds text as the
                // dialog opens.
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                // getButton returns the positive button only after show(), so the listener
                // replacement below must come after this call.
                alertDialog.show();
                // The positive button is handled here so the dialog stays open on a wrong passcode
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    Boolean wantToCloseDialog = false;
                    final String textFromEditText = userInput.getText().toString();
                    // Input passes if it equals ConfigUtil.MASTER_PASS exactly, or equals
                    // finalPasscode ignoring case. For example, with a stored "12345", typing
                    // "12345" closes the dialog, while "1234" shows "Incorrect Passcode" and the
                    // dialog stays open. A null finalPasscode makes equalsIgnoreCase false, so
                    // then only the master value passes.
                    if (!ConfigUtil.MASTER_PASS.equals(textFromEditText)
                            && !textFromEditText.equalsIgnoreCase(finalPasscode)) {
                        errorMessageTxt.setText("Incorrect Passcode");
                    } else {
                        wantToCloseDialog = true;
                        parent.hideSoftKeyboard(userInput);
                    }
                    if (wantToCloseDialog) {
                        alertDialog.dismiss();
                        // edtPassCode is assigned later in setParent, but always before any click
                        // can reach this handler.
                        edtPassCode.performClick();
                        layoutPermission.setVisibility(View.VISIBLE);
                        // Rebuilds the whole grid each time the check passes, and reloads
                        // permissionMetas from the model.
                        renderData();
                    }
                });
            }

        });

        btnChangePasscode = parent.getContentPane().findViewById(R.id.btnChangePasscode);
        AbstractFragment.setButtonEffect(btnChangePasscode, R.color.color_sky_bold);
        // Runs the same old-passcode check as the grant button. On success it opens the
        // new-passcode dialog instead of showing the grid.
        btnChangePasscode.setOnClickListener(view -> {
            LayoutInflater li = LayoutInflater.from(getContext());
            View promptsView = li.inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Change Passcode");
            alertDialogBuilder.setView(promptsView);
            final TextView textView = promptsView.findViewById(R.id.textView1);
            textView.setText("Enter Old Passcode:");
            // Same rule as the grant dialog: the stored discount passcode if there is one, else
            // the auth token secret.
            String oldPasscode = setting != null ? setting.getDiscountPasscode() : null;
            if (TextUtils.isEmpty(oldPasscode)) {
                textView.setText("Enter Vericode:");
                oldPasscode = parent.mDatabase.getAuthTokenInfo().getSecret();
            }
            final String finalPasscode = oldPasscode;
            final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
            userInput.setHint("");
            userInput.setTextSize(30);
            userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
            userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            final TextView errorMessageTxt = promptsView.findViewById(R.id.textViewErrorMessage);
            errorMessageTxt.setPadding(0, 10, 0, 0);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {
                    })
                    .setNegativeButton("CANCEL",
                            (dialog, id) -> {
                                parent.hideSoftKeyboard(userInput);
                                dialog.cancel();
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            if (userInput.getText().length() > 0) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            alertDialog.show();
            // Replaced after show() so a wrong entry keeps the dialog open. It only closes on a
            // match.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                Boolean wantToCloseDialog = false;
                final String textFromEditText = userInput.getText().toString();
                if (!ConfigUtil.MASTER_PASS.equals(textFromEditText)
                        && !textFromEditText.equalsIgnoreCase(finalPasscode)) {
                    errorMessageTxt.setText("Incorrect Passcode");
                } else {
                    wantToCloseDialog = true;
                    parent.hideSoftKeyboard(userInput);
                }
                if (wantToCloseDialog) {
                    alertDialog.dismiss();
                    edtPassCode.performClick();
                    // Only reached after a successful check, so a new passcode can only be entered
                    // once the old one has been verified.
                    showPassCodeDialog();
                }
            });
        });
        // The numeric keyboard registration takes layout values the host interprets.
        edtPassCode = parent.getContentPane().findViewById(R.id.edtPassCode);
        parent.registerShowNumberSymbolKeyBoard(edtPassCode, true, 320, 500, 1110, 360);
        btnGetPassCode = parent.getContentPane().findViewById(R.id.btnGetPassCode);
        AbstractFragment.setButtonEffect(btnGetPassCode, R.color.color_sky_bold);
        // Asks for confirmation, showing the station's formatted mobile number. OK starts
        // GetPassCode with the host fragment, and CANCEL just closes the dialog.
        btnGetPassCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textViewTitle = new TextView(getContext());
                textViewTitle.setText("GET PASSCODE CONFIRMATION");
                textViewTitle.setPadding(20, 20, 20, 20);
                textViewTitle.setTextColor(Color.WHITE);
                textViewTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                textViewTitle.setCompoundDrawablePadding(20);
                textViewTitle.setTextSize(26);
                TextView textView = new TextView(getContext());
                textView.setText("Your passcode will be sent to: " +
                        FormatUtils.formatPhoneNumber(parent.mDatabase.getStation().getMobile()) + "\n");
                textView.setPadding(30, 40, 30, 40);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(24);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setLineSpacing(2, 1.5f);
                // A custom title is set, which replaces the plain title text in the dialog.
                new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.confirm))
                        .setCustomTitle(textViewTitle)
                        .setView(textView)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK", (dialog, which) -> new GetPassCode(parent).execute())
                        .setNegativeButton("CANCEL", (dialog, which) -> {

                        }).show();
            }
        });
        // Loads the current PromotionSetting and sets the passcode field's enabled state before
        // the user can act.
        cancelled();
    }

    /**
     * Asks for a new station passcode. The OK handler accepts exactly five characters, and the
     * length filter caps input at five, so shorter entries such as "123" show "Invalid Passcode"
     * and keep the dialog open. On success the text is written into edtPassCode and sent through
     * savedNewPassCode.
     */
    private void showPassCodeDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Update Passcode");
        alertDialogBuilder.setView(promptsView);
        final TextView textView = promptsView.findViewById(R.id.textView1);
        textView.setText("Enter New Passcode:");
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("");
        userInput.setTextSize(30);
        userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView errorMessageTxt = promptsView.findViewById(R.id.textViewErrorMessage);
        errorMessageTxt.setPadding(0, 10, 0, 0);
        // Non-cancelable, like the verification dialogs, so it closes only through OK with valid
        // input or through CANCEL.
        alertDialogBuilder.setIcon(android.R.drawable.ic_input_add).setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                })
                .setNegativeButton("CANCEL",
                        (dialog, id) -> {
                            parent.hideSoftKeyboard(userInput);
                            dialog.cancel();
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view12 -> {
            Boolean wantToCloseDialog = false;
            final String textFromEditText = userInput.getText().toString();
            if (textFromEditText.length() == 5) {
                wantToCloseDialog = true;
                parent.hideSoftKeyboard(userInput);
            } else {
                errorMessageTxt.setText("Invalid Passcode");
            }
            if (wantToCloseDialog) {
                alertDialog.dismiss();
                // Enabling must come first: savedNewPassCode copies edtPassCode's text into the
                // setting only when the field is enabled.
                edtPassCode.setEnabled(true);
                edtPassCode.setText(textFromEditText);
                savedNewPassCode();
            }
        });
    }

    /**
     * Valid only after setParent, since it goes through parent.
     */
    private Context getContext() {
        return parent.getContext();
    }


    /**
     * Sends the permission grid's state. When offline it shows a warning and starts no task,
     * otherwise HttpRequestCreate pushes permissionMetas in the background.
     */
    @Override
    public void saved() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        new HttpRequestCreate(this).execute();
    }

    public void savedNewPassCode() {
        // Saving needs the network. When offline nothing is changed, so the stored passcode stays
        // as it was and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A setting with no id is discarded and a new PromotionSetting is used instead, so any
        // fields on the old object are not carried over.
        if (setting == null || setting.getId() == null) {
            setting = new PromotionSetting();
        }

        // Captured before the overwrite so ChangePasscodeTask can put it back on failure. It is
        // read from whichever object is now in setting.
        String previousPasscode = setting.getDiscountPasscode();
        // The text is copied only when the field is enabled. If cancelled disabled it, the setting
        // keeps its current passcode.
        if (edtPassCode.isEnabled()) {
            setting.setDiscountPasscode(edtPassCode.getText().toString());
        }
        // Ties the setting to this station's POS id before sending.
        setting.setPosMachineId(parent.mDatabase.getStation().getPosId());
        ChangePasscodeTask changePasscodeTask = new ChangePasscodeTask(this);
        changePasscodeTask.previousPasscode = previousPasscode;
        // The same object in setting is passed as the task parameter, so a failed update can
        // restore its passcode in place.
        changePasscodeTask.execute(setting);
    }


    /**
     * Intentionally empty; there are no defaults to apply for this section.
     */
    @Override
    public void defaultSetting() {

    }

    /**
     * Reloads the PromotionSetting from the general setting model. When one exists, edtPassCode is
     * disabled and given the disabled background. When none exists the field's state is left
     * unchanged. In both cases it ends by clearing parent.sync.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        setting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (setting != null) {
            edtPassCode.setEnabled(false);
            edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        }
        parent.hideProcessing();
        parent.sync.set(false);
    }

    /**
     * Checks only an enabled passcode field. An empty field gives "Please input new passcode", and
     * one to four characters, for example "123", gives "Passcode MUST have 5 digits". A disabled
     * field always passes.
     */
    @Override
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

    /**
     * Asks the general setting model to get the passcode for this station's POS id. It holds the
     * host fragment itself, not this section, and checks isSafe before every use.
     */
    private static class GetPassCode extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;

        GetPassCode(FragmentGeneralSetting settingSecurity) {
            this.mSettingReference = new WeakReference<>(settingSecurity);
        }

        @Override
        protected void onPreExecute() {
            // The processing indicator is shown only if the host is still reachable and isSafe
            // returns true.
            FragmentGeneralSetting settingSecurity = mSettingReference.get();
            if (settingSecurity != null && settingSecurity.isSafe()) {
                settingSecurity.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... transactions) {
            // Result meaning: true if getPassCode returned without throwing, false if it threw,
            // and null if the host was gone or not safe.
            FragmentGeneralSetting settingSecurity = mSettingReference.get();
            if (settingSecurity != null && settingSecurity.isSafe()) {
                try {
                    settingSecurity.mDatabase.getGeneralSettingModel().getPassCode(settingSecurity.mDatabase.getStation().getPosId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            // Null tells onPostExecute to do nothing, so the indicator and sync flag are left as
            // they were.
            return null;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Returns early on null, leaving the indicator and sync flag untouched.
            if (success == null) {
                return;
            }
            FragmentGeneralSetting settingSecurity = mSettingReference.get();
            if (settingSecurity != null && settingSecurity.isSafe()) {

                settingSecurity.hideProcessing();
                // Both outcomes report the station's formatted mobile number, and only the wording
                // differs.
                if (Objects.equals(success, true)) {
                    settingSecurity.requiredFieldInForm("PassCode has sent successfully to " + FormatUtils.formatPhoneNumber(settingSecurity.mDatabase.getStation().getMobile()));
                } else {
                    settingSecurity.requiredFieldInForm("PassCode has sent failure to " + FormatUtils.formatPhoneNumber(settingSecurity.mDatabase.getStation().getMobile()));
                }
                settingSecurity.sync.set(false);
            }
        }
    }

    /**
     * Sends a PromotionSetting through createPromotionSetting. It uses the same null, false and
     * true result meanings as GetPassCode, with null when the section object is gone.
     */
    private static class ChangePasscodeTask extends AsyncTask<PromotionSetting, Void, Boolean> {
        private WeakReference<SettingSecurityAndPermission> mSettingPromotionReference;
        /**
         * Must be assigned before execute. onPostExecute writes it back into the setting when the
         * update fails.
         */
        String previousPasscode;

        ChangePasscodeTask(SettingSecurityAndPermission promotionSetting) {
            this.mSettingPromotionReference = new WeakReference<>(promotionSetting);
        }

        @Override
        protected void onPreExecute() {
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return;
            }
            promotionSetting.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(PromotionSetting... settings) {
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return null;
            }
            try {
                // Only the first parameter is used. savedNewPassCode passes exactly one.
                PromotionSetting setting = settings[0];
                promotionSetting.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(setting);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return;
            }
            promotionSetting.parent.hideProcessing();
            if (Objects.equals(success, true)) {
                promotionSetting.parent.requiredFieldInForm("Passcode has been updated successfully.");
                // On success the in-memory setting is replaced with what getPromotionSetting now
                // returns, so later changes build on the stored copy and its id.
                SettingSecurityAndPermission current = mSettingPromotionReference.get();
                if (current != null) {
                    current.setting = promotionSetting.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                }
            } else {
                // Restores the old passcode on the same object that was sent, so the UI state
                // matches what is stored.
                if (promotionSetting.setting != null) {
                    promotionSetting.setting.setDiscountPasscode(previousPasscode);
                }
                promotionSetting.parent.requiredFieldInForm("Passcode could not be updated.");
            }
            // Clears the host's sync flag after both success and failure.
            promotionSetting.parent.sync.set(false);
        }
    }

    /**
     * Sends permissionMetas through updatePermissionSetting. It reads the field from the section
     * object at run time, so it sends the objects the grid's checkboxes have changed.
     */
    private static class HttpRequestCreate extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<SettingSecurityAndPermission> mSettingPromotionReference;

        HttpRequestCreate(SettingSecurityAndPermission promotionSetting) {
            this.mSettingPromotionReference = new WeakReference<>(promotionSetting);
        }

        @Override
        protected void onPreExecute() {
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return;
            }
            promotionSetting.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... transactions) {
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return null;
            }
            try {
                // Any exception becomes a false result and the "could not be updated" message.
                // There is no rollback of checkbox changes.
                promotionSetting.parent.mDatabase.getGeneralSettingModel().updatePermissionSetting(promotionSetting.permissionMetas);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success == null) {
                return;
            }
            SettingSecurityAndPermission promotionSetting = mSettingPromotionReference.get();
            if (promotionSetting == null) {
                return;
            }
            promotionSetting.parent.hideProcessing();
            if (Objects.equals(success, true)) {
                promotionSetting.parent.requiredFieldInForm("Security setting has been updated SUCCESSFULLY.");
            } else {
                promotionSetting.parent.requiredFieldInForm("Security setting could not be updated.");
            }
            promotionSetting.parent.sync.set(false);
        }
    }

    /**
     * Rebuilds the permission grid. A header row holds the Description, Enable and Owner titles,
     * then one column per activated staff member. Below it comes one row per PermissionMeta with
     * its label, an enable checkbox, an owner image and one assign checkbox per staff member.
     * Checkbox listeners only change objects in memory, and nothing is stored until saved() runs.
     */
    public void renderData() {
        // Clears the previous build so repeated calls, one for each successful grant check, do not
        // stack grids.
        layoutPermission.removeAllViews();
        // The same techs list drives both the header columns and the per-row checkboxes, which
        // keeps each checkbox under its staff member's header.
        List<Tech> techs = parent.mDatabase.getTechModel().getActivatedStaffs();
        LinearLayout header = new LinearLayout(getContext());
        header.setBackgroundResource(R.color.color_dark);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 75));
        layoutPermission.addView(header);

        TextView textView1 = new TextView(getContext());
        textView1.setText("Description");
        textView1.setLayoutParams(new LinearLayout.LayoutParams(420, 75));
        textView1.setTextAppearance(getContext(), R.style.PermissionTextviewStyle);
        textView1.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        textView1.setGravity(Gravity.BOTTOM);

        TextView textViewEnable = new TextView(getContext());
        textViewEnable.setText("Enable");
        textViewEnable.setLayoutParams(new LinearLayout.LayoutParams(80, 75));
        textViewEnable.setTextAppearance(getContext(), R.style.PermissionTextviewStyle);
        textViewEnable.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        textViewEnable.setGravity(Gravity.BOTTOM);

        TextView textViewOwner = new TextView(getContext());
        textViewOwner.setText("Owner");
        textViewOwner.setLayoutParams(new LinearLayout.LayoutParams(80, 75));
        textViewOwner.setTextAppearance(getContext(), R.style.PermissionTextviewStyle);
        textViewOwner.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        textViewOwner.setGravity(Gravity.BOTTOM);

        header.addView(textView1);
        header.addView(textViewEnable);
        header.addView(textViewOwner);

        // Each staff header cell is a holder with a Passcode button over the nickname. The button
        // opens a dialog that edits that staff member's passcode.
        for (Tech staff : techs) {
            TextView textView = new TextView(getContext());
            textView.setText(staff.getNickName());
            textView.setLayoutParams(new LinearLayout.LayoutParams(100, 35));
            textView.setTextAppearance(getContext(), R.style.PermissionTextviewStyle);
            textView.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
            Button btnStaffPasscode = new Button(getContext());
            btnStaffPasscode.setText("Passcode");
            btnStaffPasscode.setTextColor(Color.WHITE);
            btnStaffPasscode.setTextSize(20);
            btnStaffPasscode.setLayoutParams(new LinearLayout.LayoutParams(100, 45));
            btnStaffPasscode.setBackgroundResource(R.drawable.btn_alt_teal);
            FragmentGeneralSetting.setButtonEffect(btnStaffPasscode, R.color.color_teal);
            btnStaffPasscode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(getContext());
                    View promptsView = li.inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Update Passcode");
                    alertDialogBuilder.setView(promptsView);
                    final TextView textView = promptsView.findViewById(R.id.textView1);
                    textView.setText("Enter New Passcode:");
                    final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                    // Pre-filled with the staff member's current passcode, so the keyboard-hidden
                    // branch below applies when one exists. The input type has no password
                    // variation, so the digits stay visible.
                    userInput.setText(staff.getPasscode());
                    userInput.setTextSize(30);
                    userInput.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
                    userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    final TextView errorMessageTxt = promptsView.findViewById(R.id.textViewErrorMessage);
                    errorMessageTxt.setPadding(0, 10, 0, 0);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_input_add).setCancelable(false)
                            .setPositiveButton("OK", (dialog, id) -> {
                            })
                            .setNegativeButton("CANCEL",
                                    (dialog, id) -> {
                                        parent.hideSoftKeyboard(userInput);
                                        dialog.cancel();
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    if (userInput.getText().length() > 0) {
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view12 -> {
                        Boolean wantToCloseDialog = false;
                        final String textFromEditText = userInput.getText().toString();
                        // Same rule as the station dialog: exactly five characters, otherwise
                        // "Invalid Passcode" and the dialog stays open.
                        if (textFromEditText.length() == 5) {
                            wantToCloseDialog = true;
                            parent.hideSoftKeyboard(userInput);
                        } else {
                            errorMessageTxt.setText("Invalid Passcode");
                        }
                        if (wantToCloseDialog) {
                            alertDialog.dismiss();
                            // Also enables edtPassCode and copies the same text into it, so
                            // validated and a later savedNewPassCode see this value.
                            edtPassCode.setEnabled(true);
                            edtPassCode.setText(textFromEditText);
                            // The staff object is changed before the task runs, and its old
                            // passcode goes with the task so a failed update can restore it.
                            String previousPasscode = staff.getPasscode();
                            staff.setPasscode(userInput.getText().toString());
                            UpdateTechTask updateTechTask = new UpdateTechTask(SettingSecurityAndPermission.this);
                            updateTechTask.previousPasscode = previousPasscode;
                            updateTechTask.execute(staff);

                        }
                    });
                }
            });
            LinearLayout holder = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(3, 0, 3, 0);
            holder.setLayoutParams(params);
            holder.setOrientation(LinearLayout.VERTICAL);
            holder.addView(btnStaffPasscode);
            holder.addView(textView);

            header.addView(holder);
        }

        // Reassigned on every build. This list is what saved() sends.
        permissionMetas = parent.mDatabase.getGeneralSettingModel().getPermissionMetas();

        // Numbers only the module headings. For example, metas [heading, screen, screen, heading]
        // are labelled "1. …", "➤ …", "➤ …" and "2. …".
        int i = 1;
        for (PermissionMeta pre : permissionMetas) {


            LinearLayout holder = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 3, 0, 3);
            holder.setLayoutParams(params);

            TextView childText = new TextView(getContext());
            childText.setTextAppearance(getContext(), R.style.PermissionTextviewStyleNotBold);
            // The holder is attached before its children are added, which does not change the
            // order of rows in the layout.
            layoutPermission.addView(holder);
            // Entries without a screen code are module headings
            if (TextUtils.isEmpty(pre.getScreenCode())) {
                childText.setText(i + ". " + pre.getModuleName());
                holder.setBackgroundColor(Color.parseColor("#8D909B"));
                i++;
                childText.setPadding(10, 0, 0, 0);
                childText.setTextColor(Color.WHITE);
            } else {
                childText.setText("\u27A4 " + pre.getScreenName());
                childText.setPadding(28, 0, 0, 0);
                childText.setTextColor(Color.BLACK);
            }
            childText.setLayoutParams(new LinearLayout.LayoutParams(420, 50));

            holder.addView(childText);

            CheckBox checkBox = new CheckBox(getContext());
            LinearLayout permissionCL = new LinearLayout(getContext());
            permissionCL.setLayoutParams(new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout checkboxLL = new LinearLayout(getContext());
            LinearLayout.LayoutParams checkboxLP = new LinearLayout.LayoutParams(50, 50);
            checkboxLP.setMargins(15, 0, 0, 0);
            checkboxLL.setLayoutParams(checkboxLP);
            checkboxLL.setBackgroundResource(R.drawable.rounded_white_10);
            permissionCL.addView(checkboxLL);
            checkboxLL.addView(checkBox);
            checkBox.setButtonDrawable(R.drawable.customdrawablecheckbox);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The enable checkbox shows pre.getEnable, and its listener writes changes straight
            // back into the same PermissionMeta.
            checkBox.setChecked(pre.getEnable());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pre.setEnable(isChecked);
                }
            });
            holder.addView(permissionCL);


            // Owner column: a fixed checked image for each screen row, with no listener.
            ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.checked_drawable);
            view.setLayoutParams(new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT));

            holder.addView(view);

            // INVISIBLE, not GONE, keeps the 80-wide space on heading rows, so the staff columns
            // stay aligned with the header.
            if (TextUtils.isEmpty(pre.getScreenCode())) {
                permissionCL.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.isEmpty(pre.getScreenCode())) {
                view.setVisibility(View.INVISIBLE);
            }

            // Every activated tech gets a checkbox in every row. Missing access entries are
            // created and appended to pre's access list, so after a build each meta has one entry
            // per activated tech, and saved() sends these new entries too.
            for (Tech staff : techs) {
                PermissionAccess access = pre.getAccess(staff.getId());
                // Create a missing access entry for this tech
                if (access == null) {
                    access = new PermissionAccess();
                    access.setTechId(staff.getId());
                    access.setPosId(staff.getPosId());

                    access.setModuleCode(pre.getModuleCode());
                    access.setScreenCode(pre.getScreenCode());

                    // The access list is created on first use when the meta has none.
                    if (pre.getAccess() == null) {
                        pre.setAccess(new ArrayList<>());
                    }
                    pre.getAccess().add(access);

                }
                CheckBox checkBox1 = new CheckBox(getContext());
                checkBox1.setButtonDrawable(R.drawable.customdrawablecheckbox);

                LinearLayout permissionCL1 = new LinearLayout(getContext());
                // The width matches the header cell: a 100-wide Passcode button plus 3 + 3 margins
                // is 106.
                permissionCL1.setLayoutParams(new LinearLayout.LayoutParams(106, LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout checkboxLL1 = new LinearLayout(getContext());
                LinearLayout.LayoutParams checkboxLP1 = new LinearLayout.LayoutParams(50, 50);
                checkboxLP1.setMargins(25, 0, 0, 0);
                checkboxLL1.setLayoutParams(checkboxLP1);
                checkboxLL1.setBackgroundResource(R.drawable.rounded_white_10);
                permissionCL1.addView(checkboxLL1);
                checkboxLL1.addView(checkBox1);

                checkBox1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                checkBox1.setChecked(access.getAssign());

                holder.addView(permissionCL1);
                // A new entry copies pre's screen code, so heading rows hide their staff
                // checkboxes. Existing entries are judged by their own screen code.
                if (TextUtils.isEmpty(access.getScreenCode())) {
                    permissionCL1.setVisibility(View.INVISIBLE);
                }
                // A final copy is needed because access may be reassigned above and the lambda
                // needs an effectively final variable.
                PermissionAccess finalAccess = access;
                // Writes the assignment into the access object only. It is stored when saved()
                // sends permissionMetas.
                checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> finalAccess.setAssign(isChecked));
            }

        }
    }

    /**
     * Saves one Tech through the tech model's updateTech. deletedItem holds the tech passed to
     * execute, and previousPasscode must be set before execute so a failure can restore it.
     */
    static class UpdateTechTask extends AsyncTask<Tech, Void, Boolean> {
        private WeakReference<SettingSecurityAndPermission> fragmentTechWeakReference;
        Tech deletedItem;
        String previousPasscode;

        UpdateTechTask(SettingSecurityAndPermission fragmentTech) {
            this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
        }

        @Override
        protected void onPreExecute() {
            SettingSecurityAndPermission fragmentTech = fragmentTechWeakReference.get();
            if (fragmentTech == null) {
                return;
            }
            fragmentTech.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Tech... params) {
            SettingSecurityAndPermission fragmentTech = fragmentTechWeakReference.get();
            if (fragmentTech == null) {
                return null;
            }
            try {
                // deletedItem is set on the background thread and read in onPostExecute, which
                // AsyncTask runs after doInBackground.
                deletedItem = params[0];
                fragmentTech.parent.mDatabase.getTechModel().updateTech(deletedItem);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            SettingSecurityAndPermission fragmentTech = fragmentTechWeakReference.get();
            if (fragmentTech == null) {
                return;
            }
            fragmentTech.parent.hideProcessing();
            if (Objects.equals(success, true) && deletedItem != null) {
                fragmentTech.parent.showMessage("Update Passcode for " + deletedItem.getNickName() + " SUCCESSFULLY!");
            } else if (Objects.equals(success, false)) {
                // Restores the in-memory passcode on the same Tech that was sent, so the next
                // dialog pre-fills the old value.
                if (deletedItem != null) {
                    deletedItem.setPasscode(previousPasscode);
                }
                fragmentTech.parent.showMessage("Passcode could not be updated.");
            }

        }
    }
}
