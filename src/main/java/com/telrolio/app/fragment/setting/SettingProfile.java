/*
 * Runs the profile page of the general settings screen. setParent looks up the page's views from
 * the parent fragment and wires the listeners, then calls cancelled to fill the form from the
 * stored station. The Edit button unlocks the profile fields after a passcode check. The three
 * display checkboxes behave as a one-of-three group. validated checks the form, and saved builds a
 * Salon and hands it to UpdatePosInfo on a background thread. On success that task refreshes the
 * cached station, locks the form, and, if any password field has text, starts HttpPostChangePass;
 * the tasks reset the parent's sync flag when they finish handling a result.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.Salon;
import com.telrolio.app.model.Station;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every field below is a view from the parent fragment's content pane, so setParent must run
 * before any other method of this page.
 */
public class SettingProfile implements SettingInterface {

    private final String TAG = SettingProfile.class.getSimpleName();

    private EditText userName, clientId, address;
    private EditText oldPass, newPass, reNewPass;
    private EditText pinPadPort, pinPadIpAddress, serialNumber;
    private EditText salonName, firstName, lastName, mobile, email, tel, fax;
    private EditText terminalId, merchantID, tranDeviceId, web, fb;
    private TextView tvNoOfTech;
    /**
     * Package-private flag that starts false; cancelled() and saved() both rewrite it.
     */
    Boolean originalDisplay = false;
    private CheckBox cbOriginal, cbFullGuestList, cbFullSize;
    private Spinner spinnerTechSize;

    /**
     * Choices for the tech size picker. saved() parses the selected entry as an int, and
     * cancelled() finds the stored size by its string form, so every entry must stay a plain
     * number.
     */
    private final String[] NO_OF_TECH_LIST = {"19","25","46","60"};
    private Button btnEdit;
    /**
     * Set in setParent and used by every method, including both background tasks, which reach it
     * through the page.
     */
    private FragmentGeneralSetting parent;
    private SharedPreferences pref;
    /**
     * Read once in setParent; its discount passcode is the first code the Edit dialog accepts.
     */
    private PromotionSetting promotionSetting;

    /**
     * Binds views and listeners, and registers the keyboard for the password fields. It ends with
     * cancelled(), so the form opens showing the stored station.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();

        salonName = parent.getContentPane().findViewById(R.id.edtSalonName);
        firstName = parent.getContentPane().findViewById(R.id.edtFirstName);
        lastName = parent.getContentPane().findViewById(R.id.edtLastName);
        mobile = parent.getContentPane().findViewById(R.id.edtMobile);
        email = parent.getContentPane().findViewById(R.id.edtEmail);
        tel = parent.getContentPane().findViewById(R.id.edtTel);
        fax = parent.getContentPane().findViewById(R.id.edtFax);
        web = parent.getContentPane().findViewById(R.id.edtWeb);
        fb = parent.getContentPane().findViewById(R.id.edtFb);
        userName = parent.getContentPane().findViewById(R.id.edtUserName);
        clientId = parent.getContentPane().findViewById(R.id.edtClientId);
        address = parent.getContentPane().findViewById(R.id.edtAddress);
        oldPass = parent.getContentPane().findViewById(R.id.edtOldPass);
        newPass = parent.getContentPane().findViewById(R.id.edtNewPass);
        reNewPass = parent.getContentPane().findViewById(R.id.edtReNewPass);
        pinPadPort = parent.getContentPane().findViewById(R.id.edtPinPadPort);
        pinPadIpAddress = parent.getContentPane().findViewById(R.id.edtPinPadIpAddress);
        terminalId = parent.getContentPane().findViewById(R.id.edtTerminalId);
        merchantID = parent.getContentPane().findViewById(R.id.edtMerchantID);
        tranDeviceId = parent.getContentPane().findViewById(R.id.edtTranDeviceId);
        serialNumber = parent.getContentPane().findViewById(R.id.edtSerialNumber);
        cbOriginal = parent.getContentPane().findViewById(R.id.cbOriginal);
        cbFullGuestList = parent.getContentPane().findViewById(R.id.cbFullGuestList);
        cbFullSize = parent.getContentPane().findViewById(R.id.cbFullSize);
        spinnerTechSize = parent.getContentPane().findViewById(R.id.spinnerTechSize);
        tvNoOfTech = parent.getContentPane().findViewById(R.id.tvNoOfTech);

        // The adapter keeps the order of NO_OF_TECH_LIST, so an index into that array is also a
        // picker position, which cancelled() relies on.
        CustomArrayAdapter arraySpinner = new CustomArrayAdapter(parent.getContext(), NO_OF_TECH_LIST);
        arraySpinner.setTextSize(22);
        spinnerTechSize.setAdapter(arraySpinner);
        spinnerTechSize.setPrompt("SELECT NO.OF TECH:");

        // Checking Original clears the other two boxes and disables Original itself. Clearing
        // either of the other boxes checks Original again. setChecked only fires a listener when
        // the state really changes, which is what ends the chains of calls between these three
        // listeners.
        cbOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbFullGuestList.setChecked(false);
                    cbFullSize.setChecked(false);
                    // Disabled while checked, so a tap can never leave all three boxes unchecked;
                    // Original is left only by checking another box.
                    cbOriginal.setEnabled(false);
                    ((View) cbOriginal.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_disable_10));
                } else {
                    cbOriginal.setEnabled(true);
                    ((View) cbOriginal.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_white_10));
                }
            }
        });
        
        cbFullGuestList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbFullSize.setChecked(false);
                    cbOriginal.setChecked(false);
                    // Re-checks this box because the calls above can cascade. Example: Full Size
                    // is on and the user taps Full Guest List. Clearing Full Size checks Original,
                    // and Original's listener clears Full Guest List. Original is then cleared
                    // here, and this call restores Full Guest List, running this listener once
                    // more with no further change.
                    cbFullGuestList.setChecked(true);
                } else {
                    // Clearing Full Guest List, whether by a tap or from another box's listener,
                    // falls back to Original.
                    cbOriginal.setChecked(true);
                }
            }
        });  
        
        cbFullSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbFullGuestList.setChecked(false);
                    cbOriginal.setChecked(false);
                    // Restores this box after the cascade. If Full Guest List was on, clearing it
                    // checks Original, whose listener clears Full Size and hides the picker. This
                    // call checks Full Size again, and its listener reruns and shows the picker.
                    cbFullSize.setChecked(true);
                    spinnerTechSize.setVisibility(View.VISIBLE);
                    tvNoOfTech.setVisibility(View.VISIBLE);
                } else {
                    cbOriginal.setChecked(true);
                    // INVISIBLE rather than GONE keeps the picker's space in the layout, so the
                    // rows around it do not shift.
                    spinnerTechSize.setVisibility(View.INVISIBLE);
                    tvNoOfTech.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The password fields get their keyboard at load time; the profile fields get theirs only
        // when enableEditMode unlocks them.
        parent.registerShowKeyBoard(oldPass, 320, 100, 1120, 360, 40, 40);
        parent.registerShowKeyBoard(newPass, 320, 100, 1120, 360, 40, 40);
        parent.registerShowKeyBoard(reNewPass, 320, 100, 1120, 360, 40, 40);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detaches this watcher while reformatPhone edits the text, so that edit does not
                // call afterTextChanged again, then reattaches it. An empty field is not
                // reformatted.
                mobile.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    parent.reformatPhone(mobile, editable);
                }
                mobile.addTextChangedListener(this);
            }
        });
        tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same detach, reformat and reattach step as the mobile field.
                tel.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    parent.reformatPhone(tel, editable);
                }
                tel.addTextChangedListener(this);
            }
        });
        fax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same detach, reformat and reattach step as the mobile field.
                fax.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    parent.reformatPhone(fax, editable);
                }
                fax.addTextChangedListener(this);
            }
        });

        btnEdit = parent.getContentPane().findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(btnEdit, R.color.color_sky_bold);
        // Each tap builds a new passcode dialog; only a correct code leads to
        // enableEditMode(true).
        btnEdit.setOnClickListener(clickedView -> {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
            View promptView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Passcode Requirement");
            builder.setView(promptView);
            final TextView promptTop = promptView.findViewById(R.id.textView1);
            promptTop.setText("Enter Passcode:");
            // The discount passcode is tried first. When it is null or empty, the prompt reads
            // Vericode and the auth token's secret becomes the expected code.
            String passCode = promotionSetting.getDiscountPasscode();
            if (TextUtils.isEmpty(passCode)) {
                promptTop.setText("Enter Vericode:");
                passCode = parent.mDatabase.getAuthTokenInfo().getSecret();
            }

            // A final copy is needed because passCode is reassigned above, and the button lambda
            // below can only capture an effectively final local.
            final String finalPassCode = passCode;
            final EditText editTextDialogUserInput = promptView.findViewById(R.id.editTextDialogUserInput);
            editTextDialogUserInput.setHint("");
            editTextDialogUserInput.setTextSize(30);
            editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Digits only, masked as they are typed, and capped at 5 characters by the length
            // filter.
            editTextDialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

            final TextView textViewErrorMessage = promptView.findViewById(R.id.textViewErrorMessage);
            textViewErrorMessage.setPadding(0, 10, 0, 0);
            // The OK handler passed here is empty on purpose. A builder listener closes the dialog
            // on every tap, so the real check is set on the button itself after show(), which lets
            // a wrong code keep the dialog open.
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {
                    })
                    .setNegativeButton("CANCEL", (dialog, id) -> {
                        parent.hideSoftKeyboard(editTextDialogUserInput);
                        dialog.cancel();
                    });

            AlertDialog alertDialog = builder.create();
            if (editTextDialogUserInput.getText().length() > 0) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            // getButton only returns the button once the dialog has been shown, so show() must
            // come before the click listener is replaced.
            alertDialog.show();
            Button loginBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            loginBtn.setOnClickListener(view -> {
                Boolean wantToCloseDialog = true;
                String passcode = editTextDialogUserInput.getText().toString();
                // Accepts ConfigUtil.MASTER_PASS as an exact match, or the expected code ignoring
                // case. Anything else shows the error text and leaves the dialog open for another
                // try.
                if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(finalPassCode)) {
                    textViewErrorMessage.setText("Incorrect Passcode");
                    wantToCloseDialog = false;
                } else {
                    // The dialog keyboard is hidden before edit mode registers the keyboards for
                    // the profile fields.
                    parent.hideSoftKeyboard(editTextDialogUserInput);
                    enableEditMode(true);
                }
                if (wantToCloseDialog) {
                    alertDialog.dismiss();
                }
            });
        });
        // Fills the form from the stored station and empties the password fields.
        cancelled();
    }

    @Override
    public void defaultSetting() {
    }

    /**
     * Copies the form into a new Salon and sends it, with the appointment setting, through
     * UpdatePosInfo. The station's text fields are updated only when that task reports success.
     */
    @Override
    public void saved() {
        //Update salon information
        Salon salon = new Salon();
        // The salon id is the station's POS id, the same id the password request sends.
        salon.setId(parent.mDatabase.getStation().getPosId());
        salon.setName(salonName.getText().toString());
        salon.setFirstName(firstName.getText().toString());
        salon.setLastName(lastName.getText().toString());
        // Strips every dash from the shown number, so 123-456-7890 is sent as 1234567890; tel and
        // fax below get the same treatment.
        salon.setMobilePhone(mobile.getText().toString().replaceAll("-", ""));
        salon.setEmail(email.getText().toString());
        salon.setSalonTel(tel.getText().toString().replaceAll("-", ""));
        salon.setFax(fax.getText().toString().replaceAll("-", ""));
        salon.setWebsite(web.getText().toString());
        salon.setSocialNetwork(fb.getText().toString());
        salon.setFullScreen(cbFullSize.isChecked());
        salon.setFullGuestList(cbFullGuestList.isChecked());
        // Every picker entry comes from NO_OF_TECH_LIST, so this yields 19, 25, 46 or 60.
        salon.setTechSize(Integer.parseInt(spinnerTechSize.getSelectedItem().toString()));
        // These three station values are applied in memory before the background update, unlike
        // the text fields.
        parent.mDatabase.getInstance().getStation().setFullScreen(cbFullSize.isChecked());
        parent.mDatabase.getInstance().getStation().setFullGuestList(cbFullGuestList.isChecked());
        parent.mDatabase.getInstance().getStation().setTechSize(salon.getTechSize());

        AppointmentSetting appointmentSetting = parent.mDatabase.getGeneralSettingModel().getAppointmentSetting();
        // Only a change from Original or Full Guest List to Full Size sets the tech number.
        // Example: the page loaded as Original, the user checks Full Size and picks 46, so the
        // tech number becomes 30; 19 or 25 gives 20. When Full Size was already the saved mode,
        // the setting goes out unchanged.
        if(originalDisplay)  {
            if (cbFullSize.isChecked()) {
                // pick the appointment tech number from the selected tech size
                if(salon.getTechSize() <= 25)  appointmentSetting.setTechNumber(20);
                if(salon.getTechSize() == 46)  appointmentSetting.setTechNumber(30);
                if(salon.getTechSize() == 60)  appointmentSetting.setTechNumber(40);
            }
        }
        // Records the mode just saved, so the next save in this session compares against it rather
        // than against the loaded station.
        originalDisplay = !cbFullSize.isChecked();

        // The appointment setting is given by setter before execute(), because doInBackground
        // reads it.
        UpdatePosInfo updatePosInfo = new UpdatePosInfo(parent, this);
        updatePosInfo.setAppointmentSetting(appointmentSetting);
        updatePosInfo.execute(salon);
    }

    /**
     * Resets the form from the stored station and auth info, showing an empty string for each null
     * value. With no station, only the password fields are emptied and the sync flag is cleared.
     */
    @Override
    public void cancelled() {
        Station station = parent.mDatabase.getStation();
        if (station != null) {
            // The username comes from the auth token info, not from the station.
            userName.setText(parent.mDatabase.getAuthTokenInfo().getUsername() == null ? "" : parent.mDatabase.getAuthTokenInfo().getUsername());
            clientId.setText(station.getClientId() == null ? "" : station.getClientId());
            address.setText(station.getFullAddress() == null ? "" : station.getFullAddress());
            pinPadPort.setText(station.getPinPadPort() != null ? station.getPinPadPort().toString() : "");
            pinPadIpAddress.setText(station.getPinPadIpAddress() == null ? "" : station.getPinPadIpAddress());
            terminalId.setText(station.getTerminalId() == null ? "" : station.getTerminalId());
            merchantID.setText(station.getMerchantID() == null ? "" : station.getMerchantID());
            tranDeviceId.setText(station.getTranDeviceId() == null ? "" : station.getTranDeviceId());
            serialNumber.setText(station.getSerialNumber() == null ? "" : station.getSerialNumber());
            salonName.setText(station.getName() == null ? "" : station.getName());
            firstName.setText(station.getSalonOwnerName() == null ? "" : station.getSalonOwnerName());
            lastName.setText(station.getLastName() == null ? "" : station.getLastName());
            mobile.setText(station.getMobile() == null ? "" : station.getMobile());
            email.setText(station.getEmail() == null ? "" : station.getEmail());
            tel.setText(station.getPhone() == null ? "" : station.getPhone());
            fax.setText(station.getFax() == null ? "" : station.getFax());
            web.setText(station.getWebsite() == null ? "" : station.getWebsite());
            fb.setText(station.getSocialNetwork() == null ? "" : station.getSocialNetwork());
            cbFullSize.setChecked(station.isFullScreen());
            cbFullGuestList.setChecked(station.isFullGuestList());
            // Original is derived from the other two stored flags; each setChecked here that
            // changes a box also runs that box's listener above.
            cbOriginal.setChecked(!station.isFullScreen() && !station.isFullGuestList());
            // originalDisplay marks that the station was loaded or last saved in Original or Full
            // Guest List mode, as opposed to Full Size. saved() reads it to tell whether Full Size is being
            // newly chosen.
            if(station.isFullGuestList()){
                originalDisplay = true;
            } else if(!station.isFullScreen() && !station.isFullGuestList()) {
                originalDisplay = true;
            } else {
                originalDisplay = false;
            }

            // Example: a stored size of 46 becomes "46" and is found at index 2. A size not in the
            // list gets -1 from indexOf.
            int currentTechSize = station.getTechSize();
            List<String> techSize = new ArrayList<String>(Arrays.asList(NO_OF_TECH_LIST));
            spinnerTechSize.setSelection(techSize.indexOf(""+currentTechSize));

            // A Full Size station starts with the picker disabled and greyed; enableEditMode(true)
            // enables it again.
            if(station.isFullScreen()) {
                spinnerTechSize.setEnabled(false);
                spinnerTechSize.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }
        }
        // The password fields are emptied even when no station is found, so a reload never keeps a
        // pending password change.
        oldPass.getText().clear();
        newPass.getText().clear();
        reNewPass.getText().clear();
        // Clears the parent's sync flag once the form has been reloaded.
        parent.sync.set(false);
    }

    /**
     * Checks fields in order and stops at the first problem, showing a warning and focusing that
     * field. Salon name, first name and mobile are required. The password rules apply only when at
     * least one password field has text.
     */
    @Override
    public boolean validated() {
        if (TextUtils.isEmpty(salonName.getText())) {
            parent.showDialog(getContext().getString(R.string.warning), "Please enter Salon Name.");
            salonName.requestFocus();
            return false;

        }
        if (TextUtils.isEmpty(firstName.getText())) {
            parent.showDialog(getContext().getString(R.string.warning), "Please enter First Name.");
            firstName.requestFocus();
            return false;

        }
        if (TextUtils.isEmpty(mobile.getText())) {
            parent.showDialog(getContext().getString(R.string.warning), "Please enter Mobile Phone.");
            mobile.requestFocus();
            return false;

        }

        // All three password fields empty means no password change, so the profile fields alone
        // decide the result.
        if (isDontChangePass()) {
            return true;
        }
        if (TextUtils.isEmpty(oldPass.getText())) {
            parent.showDialog("Warning", "Please input old password");
            oldPass.requestFocus();
            return false;
        }

        // length() is the field's text length: "abc1234" (7) fails and "abc12345" (8) passes.
        if (TextUtils.isEmpty(newPass.getText()) || newPass.length() < 8) {
            parent.showDialog("Warning", "Please input new password.\n *Note: Minimum length of password is 8 characters");
            newPass.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(reNewPass.getText()) || reNewPass.length() < 8) {
            parent.showDialog("Warning", "Please input re-new password.\n *Note: Minimum length of password is 8 characters");
            reNewPass.requestFocus();
            return false;
        }

        // On a mismatch, focus goes to the new password field even though the comparison is
        // against the re-entered one.
        if (!reNewPass.getText().toString().equals(newPass.getText().toString())) {
            parent.showDialog("Warning", "New password and re-new password doesn't match.");
            newPass.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * True only when all three password fields are empty. Text in any one of them makes validated
     * check all three and makes UpdatePosInfo start a password request.
     */
    public boolean isDontChangePass() {
        return TextUtils.isEmpty(oldPass.getText()) &&
                TextUtils.isEmpty(newPass.getText()) &&
                TextUtils.isEmpty(reNewPass.getText());
    }

    private Context getContext() {
        return parent.getContext();
    }

    /**
     * Unlocks one text field, gives it the focus border and registers the text keyboard for it.
     */
    private void enableAndReigsterKeyBoard(EditText editText) {
        editText.setEnabled(true);
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_focus_border_edittext));
        parent.registerShowKeyBoard(editText, 320, 720, 1120, 360, 40, 40);
    }

    /**
     * Switches the profile fields and display boxes between editable and locked. Enabling also
     * disables Edit, so the passcode dialog cannot be reopened until a successful save locks the
     * form again.
     */
    private void enableEditMode(boolean enable) {
        if (enable) {
            btnEdit.setEnabled(false);
            enableAndReigsterKeyBoard(salonName);
            enableAndReigsterKeyBoard(firstName);
            enableAndReigsterKeyBoard(lastName);
            enableAndReigsterKeyBoard(email);
            enableAndReigsterKeyBoard(web);
            enableAndReigsterKeyBoard(fb);

            mobile.setEnabled(true);
            mobile.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_focus_border_edittext));
            // Phone fields get the number and symbol keyboard instead of the text keyboard.
            parent.registerShowNumberSymbolKeyBoard(mobile, true, 320, 680, 1110, 360);

            tel.setEnabled(true);
            tel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_focus_border_edittext));
            parent.registerShowNumberSymbolKeyBoard(tel, true, 320, 680, 1110, 360);

            fax.setEnabled(true);
            fax.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_focus_border_edittext));
            // Original stays disabled while checked, matching its listener, so it is tappable only
            // while another mode is selected.
            cbOriginal.setEnabled(!cbOriginal.isChecked());
            ((View) cbOriginal.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), cbOriginal.isChecked() ? R.drawable.rounded_disable_10 : R.drawable.rounded_white_10));
            cbFullGuestList.setEnabled(true);
            ((View) cbFullGuestList.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_white_10));
            cbFullSize.setEnabled(true);
            ((View) cbFullSize.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_white_10));
            parent.registerShowNumberSymbolKeyBoard(fax, true, 320, 680, 1110, 360);
        } else {
            // Locking brings Edit back for the next passcode unlock.
            btnEdit.setEnabled(true);

            salonName.setEnabled(false);
            salonName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            firstName.setEnabled(false);
            firstName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            lastName.setEnabled(false);
            lastName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            email.setEnabled(false);
            email.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            web.setEnabled(false);
            web.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            fb.setEnabled(false);
            fb.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            mobile.setEnabled(false);
            mobile.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            tel.setEnabled(false);
            tel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            
            fax.setEnabled(false);
            fax.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            cbOriginal.setEnabled(false);
            ((View) cbOriginal.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_disable_10));

            cbFullGuestList.setEnabled(false);
            ((View) cbFullGuestList.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_disable_10));
            
            cbFullSize.setEnabled(false);
            ((View) cbFullSize.getParent()).setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), R.drawable.rounded_disable_10));
        }
        
        // Runs in both modes: the picker is shown only for Full Size, and it is editable only in
        // edit mode.
        if(cbFullSize.isChecked()){
            tvNoOfTech.setVisibility(View.VISIBLE);
            spinnerTechSize.setVisibility(View.VISIBLE);
            spinnerTechSize.setEnabled(enable);
            spinnerTechSize.setBackground(ContextCompat.getDrawable(SettingProfile.this.parent.getContext(), enable ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
        } else {
            tvNoOfTech.setVisibility(View.INVISIBLE);
            spinnerTechSize.setVisibility((View.INVISIBLE));
        }
    }

    /**
     * Writes the appointment setting and the salon on a background thread. On success it copies
     * the form into the cached station and locks the form, then starts a password change if one
     * was entered. Both references are weak, so a pending task does not keep the fragment or the
     * page alive.
     */
    private static class UpdatePosInfo extends AsyncTask<Salon, Void, Boolean> {

        /**
         * Set by saved() before execute(), and written to the database before the salon update.
         */
        AppointmentSetting appointmentSetting;

        public void setAppointmentSetting(AppointmentSetting appointmentSetting) {
            this.appointmentSetting = appointmentSetting;
        }

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingProfile> settingProfileWeakReference;

        public UpdatePosInfo(FragmentGeneralSetting context, SettingProfile settingProfile) {
            this.mSettingReference = new WeakReference<>(context);
            this.settingProfileWeakReference = new WeakReference<>(settingProfile);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = mSettingReference.get();
            // Progress is shown only when the fragment is still reachable and isSafe() returns
            // true.
            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Salon... salons) {
            FragmentGeneralSetting setting = mSettingReference.get();
            // Null marks that the fragment was gone, and onPostExecute then returns at once. This
            // differs from false, which reports a failed update.
            if(setting == null || !setting.isSafe()){return null;}

            try {
                // The appointment setting is written before the salon update. An exception from
                // either call is printed and reported as false.
                setting.mDatabase.getGeneralSettingModel().createAppointmentSetting(appointmentSetting);
                Salon salon = salons[0];
                // Only the first Salon passed to execute() is used.
                return setting.mDatabase.getSalonModel().updatePosInfo(salon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Nothing is shown for a run that found no fragment.
            if(success == null){return;}
            FragmentGeneralSetting setting = mSettingReference.get();
            if(setting == null || !setting.isSafe()){return;}
            SettingProfile settingProfile = settingProfileWeakReference.get();
            if(settingProfile==null){return;}
            setting.hideProcessing();
            if (Objects.equals(success, true)) {
                setting.requiredFieldInForm("Profile Information has been updated successfully.");
                // The cached station gets the form's text only after the update succeeds, with
                // dashes stripped as in saved().
                Station station = setting.mDatabase.getStation();
                station.setName(settingProfile.salonName.getText().toString());
                station.setSalonOwnerName(settingProfile.firstName.getText().toString());
                station.setLastName(settingProfile.lastName.getText().toString());
                station.setMobile(settingProfile.mobile.getText().toString().replaceAll("-", ""));
                station.setEmail(settingProfile.email.getText().toString());
                station.setPhone(settingProfile.tel.getText().toString().replaceAll("-", ""));
                station.setFax(settingProfile.fax.getText().toString().replaceAll("-", ""));
                station.setWebsite(settingProfile.web.getText().toString());
                station.setSocialNetwork(settingProfile.fb.getText().toString());
                // Locks the form and re-enables Edit.
                settingProfile.enableEditMode(false);
            } else {
                setting.requiredFieldInForm("Profile Information has been updated failure.");
            }
            // The password step runs after either outcome of the profile update, using the
            // password fields' current text.
            if (settingProfile.isDontChangePass()) {
                settingProfile.parent.sync.set(false);
            } else {
                // When offline, a warning is shown and the method returns here, so no password
                // request is sent.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    settingProfile.parent.showDialog(settingProfile.parent.getContext().getString(R.string.warning), settingProfile.parent.getContext().getString(R.string.network_turn_off));
                    return;
                }

                HttpPostChangePass httpPostChangePass = new HttpPostChangePass(
                        settingProfile.parent,
                        settingProfile,
                        settingProfile.oldPass.getText().toString(),
                        settingProfile.newPass.getText().toString()
                );
                httpPostChangePass.execute();
            }
            this.cancel(true);
            setting.sync.set(false);
        }
    }

    /**
     * Posts the password change. A reply of "true" empties the three password fields; any other
     * reply asks the user to check the password.
     */
    private static class HttpPostChangePass extends AsyncTask<Void, Void, String> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingProfile> mSettingProfileReference;
        private String oldPassword;
        private String password;

        HttpPostChangePass(FragmentGeneralSetting context, SettingProfile settingProfile, String oldPassword, String password) {
            this.mSettingReference = new WeakReference<>(context);
            this.mSettingProfileReference = new WeakReference<>(settingProfile);
            this.oldPassword = oldPassword;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting == null || !setting.isSafe()) {
                return;
            }
            setting.showProcessing();
        }

        @Override
        protected String doInBackground(Void... params) {
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting == null || !setting.isSafe()) {
                return null;
            }
            // The form carries the old and new passwords, the auth username and the station's POS
            // id; the access token goes in the query string.
            List<NameValuePair> nameValuePairLists = new ArrayList<>();
            nameValuePairLists.add(new BasicNameValuePair("oldPass", this.oldPassword));
            nameValuePairLists.add(new BasicNameValuePair("userName", setting.mDatabase.getAuthTokenInfo().getUsername()));
            nameValuePairLists.add(new BasicNameValuePair("newPass", this.password));
            nameValuePairLists.add(new BasicNameValuePair("posId", String.valueOf(setting.mDatabase.getStation().getPosId())));
            return ConfigUtil.makePOSTRequest(ConfigUtil.REST_SERVICE_URI + "/api/user/changepassword?access_token=" + setting.mDatabase.getAuthTokenInfo().getAccess_token(), nameValuePairLists, HTTPMethod.POST);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) return;
            FragmentGeneralSetting setting = mSettingReference.get();
            SettingProfile settingProfile = mSettingProfileReference.get();
            if (setting == null || !setting.isSafe()) {
                return;
            }
            setting.hideProcessing();
            // Only the exact text "true" counts as success; an empty reply or any other text shows
            // the warning.
            if (result.length() > 0 && result.equals("true")) {
                settingProfile.oldPass.getText().clear();
                settingProfile.newPass.getText().clear();
                settingProfile.reNewPass.getText().clear();
            } else {
                setting.showDialog("Confirmation", "Please check your password again.");
            }
            cancel(true);
            // Clears the parent's sync flag after either reply.
            setting.sync.set(false);
        }
    }
}
