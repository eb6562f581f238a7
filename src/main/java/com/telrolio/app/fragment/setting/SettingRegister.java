/*
 * Builds the register-form section of the general settings screen. It binds checkboxes and text
 * fields inside the host fragment's content pane, loads a RegisterSettingDto from the fragment's
 * database model and copies it into the views. Listeners link dependent controls: turning a
 * feature off unchecks, disables and greys its requirement box; service and service category
 * exclude each other; and the agreement box gates the SMS and terms boxes. setParent must run
 * first and ends by calling cancelled(). saved() copies the views back into the DTO and starts an
 * AsyncTask that writes it to the database and, on success, reloads the held DTO.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * Implements the SettingInterface lifecycle for this section: setParent binds views and loads
 * data, cancelled restores the views from the held DTO, saved persists them, and validated always
 * accepts.
 */
public class SettingRegister implements SettingInterface {
    private FragmentGeneralSetting parent;
    /**
     * Held copy of the stored register settings. cancelled() reads from it, saved() writes into it
     * in place, and a successful save replaces it with the model's current value.
     */
    private RegisterSettingDto setting;
    private CheckBox cbRequireFirstName, cbRequireLastName;
    private CheckBox cbDirectCheckin;
    private CheckBox cbEnableTerms;
    private CheckBox cbAgreeLldTekTerms;
    private EditText edtLldTekTerms;
    private Button btnResetTerms;
    private CheckBox cbEnableSmsTerms;
    private EditText edtTerms;
    /**
     * Each enable box with a dependent control (last name, service, service category, tech, drink)
     * has a listener in setParent that unchecks and greys that dependent when the box is turned
     * off.
     */
    private CheckBox enableLastName, enableTemp, enableSocialNetwork, enableDOB, enableEmail, enableStudent,
                    enableStatus, enablePreference, enableService, enableRemarks, serviceCategoryRequirement,serviceRequirement, enableTech,
                    techRequirement, enableDrink, applyDrinkDeduction, enableColor, enableServiceCategory,
            completeCheckInConfirm, displayServiceAmount, cbEnableDisplayCustHistory,cbEnableDisplayNoMobile;
    private EditText amtDrinkDeduction;

    /**
     * Must be called before saved() or cancelled(), because both use the view fields and the
     * setting assigned here without null checks. Views are looked up in the parent's content pane,
     * so that pane must already hold the register layout.
     */
    @Override
    public void setParent(final FragmentGeneralSetting setting) {
        parent = setting;
        cbRequireFirstName = parent.getContentPane().findViewById(R.id.cbRequireFirstName);
        cbRequireLastName = parent.getContentPane().findViewById(R.id.cbRequireLastName);
        enableLastName = parent.getContentPane().findViewById(R.id.enableLastName);
        enableTemp = parent.getContentPane().findViewById(R.id.enableTemp);
        enableSocialNetwork = parent.getContentPane().findViewById(R.id.enableSocialNetwork);
        enableDOB = parent.getContentPane().findViewById(R.id.enableDOB);
        enableEmail = parent.getContentPane().findViewById(R.id.enableEmail);
        enableStudent = parent.getContentPane().findViewById(R.id.enableStudent);
        enableStatus = parent.getContentPane().findViewById(R.id.enableStatus);
        enablePreference = parent.getContentPane().findViewById(R.id.enablePreference);
        enableRemarks = parent.getContentPane().findViewById(R.id.enableRemarks);
        cbDirectCheckin = parent.getContentPane().findViewById(R.id.cbDirectCheckin);
        displayServiceAmount = parent.getContentPane().findViewById(R.id.displayServiceAmount);
        enableService = parent.getContentPane().findViewById(R.id.enableService);
        enableServiceCategory = parent.getContentPane().findViewById(R.id.enableServiceCategory);

        // Checking service category unchecks enableService, which fires that box's own listener
        // and disables serviceRequirement and displayServiceAmount, so the two options stay
        // mutually exclusive. The lambda reads serviceCategoryRequirement only when it fires, and
        // that field is assigned further down, before cancelled() first toggles this box.
        enableServiceCategory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableService.setChecked(false);
                serviceCategoryRequirement.setEnabled(true);
                ((View) serviceCategoryRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_white_10));
            } else {
                // The box is unchecked before it is disabled, so a requirement is not saved as on
                // while its feature is off.
                serviceCategoryRequirement.setChecked(false);
                serviceCategoryRequirement.setEnabled(false);
                ((View) serviceCategoryRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_disable_10));
            }
        });

        // Mirrors the category listener: checking service unchecks category, and unchecking
        // service clears and disables both its requirement box and the amount display box.
        enableService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableServiceCategory.setChecked(false);
                serviceRequirement.setEnabled(true);
                ((View) serviceRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_white_10));
                displayServiceAmount.setEnabled(true);
                ((View) displayServiceAmount.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_white_10));

            } else {
                serviceRequirement.setChecked(false);
                serviceRequirement.setEnabled(false);
                ((View) serviceRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_disable_10));
                displayServiceAmount.setChecked(false);
                displayServiceAmount.setEnabled(false);
                ((View) displayServiceAmount.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_disable_10));
            }
        });
        serviceRequirement = parent.getContentPane().findViewById(R.id.serviceRequirement);
        serviceCategoryRequirement = parent.getContentPane().findViewById(R.id.serviceCategoryRequirement);
        enableTech = parent.getContentPane().findViewById(R.id.enableTech);
        techRequirement = parent.getContentPane().findViewById(R.id.techRequirement);

        // Same pattern for tech: the requirement box can be used only while tech is enabled.
        enableTech.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                techRequirement.setEnabled(true);
                ((View) techRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_white_10));
            } else {
                techRequirement.setChecked(false);
                techRequirement.setEnabled(false);
                ((View) techRequirement.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_disable_10));
            }
        });

        enableDrink = parent.getContentPane().findViewById(R.id.enableDrink);
        applyDrinkDeduction = parent.getContentPane().findViewById(R.id.applyDrinkDeduction);

        // Turning drinks off unchecks applyDrinkDeduction, whose own listener then disables the
        // amount field, so one change cascades two levels down.
        enableDrink.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                applyDrinkDeduction.setEnabled(true);
                ((View) applyDrinkDeduction.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                applyDrinkDeduction.setChecked(false);
                applyDrinkDeduction.setEnabled(false);
                ((View) applyDrinkDeduction.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }
        });
        enableColor = parent.getContentPane().findViewById(R.id.enableColor);
        completeCheckInConfirm = parent.getContentPane().findViewById(R.id.completeCheckInConfirm);
        cbEnableDisplayCustHistory = parent.getContentPane().findViewById(R.id.cbEnableDisplayCustHistory);
        cbEnableDisplayNoMobile = parent.getContentPane().findViewById(R.id.cbEnableDisplayNoMobile);

        amtDrinkDeduction = parent.getContentPane().findViewById(R.id.amtDrinkDeduction);
        // The system keyboard is suppressed so that only the number/symbol keyboard registered
        // with the parent on the next line appears for the amount.
        amtDrinkDeduction.setShowSoftInputOnFocus(false);
        parent.registerShowNumberSymbolKeyBoard(amtDrinkDeduction, false, 320, 100, 1110, 360);

        // The DTO must be set before cancelled() runs at the end of this method, because
        // cancelled() reads it. When no stored DTO exists, an empty one is used, and cancelled()
        // maps its null fields to false, "0" or empty text.
        if(parent.mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null) {
            this.setting = parent.mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        } else {
            this.setting = new RegisterSettingDto();
        }
        // The amount field stays editable only while the deduction is applied, and its background
        // switches along with it.
        applyDrinkDeduction.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                amtDrinkDeduction.setEnabled(true);
                amtDrinkDeduction.setBackground(ContextCompat.getDrawable(parent.getContext(),
                        R.drawable.rounded_border_edittext));
            } else {
                amtDrinkDeduction.setEnabled(false);
                amtDrinkDeduction.setBackground(ContextCompat.getDrawable(parent.getContext(),
                        R.drawable.rounded_disable_10));
            }
        });

        cbEnableSmsTerms = parent.getContentPane().findViewById(R.id.cbEnableSmsTerms);
        cbEnableTerms = parent.getContentPane().findViewById(R.id.cbEnableTerms);
        edtTerms = parent.getContentPane().findViewById(R.id.edtTerms);
        parent.registerShowKeyBoard(edtTerms, 320, 80, 1120, 360, 40, 40);

        cbAgreeLldTekTerms = parent.getContentPane().findViewById(R.id.cbAgreeLldTekTerms);
        edtLldTekTerms = parent.getContentPane().findViewById(R.id.edtLldTekTerms);
        edtLldTekTerms.setShowSoftInputOnFocus(false);
        edtLldTekTerms.setTag("OFF");
        parent.registerShowKeyBoard(edtLldTekTerms, 320, 80, 1120, 360, 40, 40);

        btnResetTerms = parent.getContentPane().findViewById(R.id.btnResetTerms);
        // Reset replaces only edtTerms, not the LLD terms text. The held setting stays unchanged
        // until saved.
        btnResetTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTerms();
            }
        });

        // The terms text can be edited only while custom terms are enabled.
        cbEnableTerms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                edtTerms.setEnabled(true);
            } else {
                edtTerms.setEnabled(false);
            }
        });

        // Disagreeing forces both the SMS terms box and the terms box off and disables them.
        // Agreeing enables them again but leaves them unchecked, so the user must tick them again.
        // Unchecking cbEnableTerms here also fires its listener, which disables edtTerms.
        cbAgreeLldTekTerms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                cbEnableSmsTerms.setEnabled(false);
                cbEnableSmsTerms.setChecked(false);
                ((View) cbEnableSmsTerms.getParent()).setBackground(ContextCompat
                        .getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
                cbEnableTerms.setEnabled(false);
                cbEnableTerms.setChecked(false);
                ((View) cbEnableTerms.getParent()).setBackground(ContextCompat
                        .getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            } else {
                cbEnableSmsTerms.setEnabled(true);
                ((View) cbEnableSmsTerms.getParent()).setBackground(ContextCompat
                        .getDrawable(parent.getContext(), R.drawable.rounded_white_10));
                cbEnableTerms.setEnabled(true);
                ((View) cbEnableTerms.getParent()).setBackground(ContextCompat
                        .getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            }
        });

        // Require-last-name depends on last name being shown, so hiding last name clears the
        // requirement.
        enableLastName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbRequireLastName.setEnabled(true);
                ((View) cbRequireLastName.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_white_10));
            } else {
                cbRequireLastName.setChecked(false);
                cbRequireLastName.setEnabled(false);
                ((View) cbRequireLastName.getParent())
                        .setBackground(ContextCompat.getDrawable(parent.getContext(),
                                R.drawable.rounded_disable_10));
            }
        });

        // Fills every view from the loaded setting. All listeners are attached above, so the
        // toggles made there also refresh the dependent views.
        cancelled();

    }

    /**
     * Removes every '[' and ']' from the meta terms and replaces each "#Salon Name" with the
     * station name. quoteReplacement keeps any '$' or '\' in the name literal. For example,
     * "Welcome to [#Salon Name]" with station name "A$B" becomes "Welcome to A$B". Null meta terms
     * give an empty field.
     */
    private void resetTerms() {
        String terms = setting.getMetaTerms() != null ? setting.getMetaTerms()
                .replaceAll("\\[", "").replaceAll("\\]", "")
                .replaceAll("#Salon Name", Matcher.quoteReplacement(parent.mDatabase.getStation().getName())) : "";
        edtTerms.setText(terms);
    }

    @Override
    public boolean validated() {
        return true;
    }

    @Override
    public void saved() {
        if (setting == null)
            setting = new RegisterSettingDto();
        // Each view's current state overwrites the held DTO in place, before the database write is
        // attempted.
        setting.setRequireFirstName(cbRequireFirstName.isChecked());
        setting.setRequireLastName(cbRequireLastName.isChecked());
        setting.setEnableLastName(enableLastName.isChecked());
        setting.setEnableTemp(enableTemp.isChecked());
        setting.setEnableSocialNetwork(enableSocialNetwork.isChecked());
        setting.setEnableDOB(enableDOB.isChecked());
        setting.setEnableEmail(enableEmail.isChecked());
        setting.setEnableStudent(enableStudent.isChecked());
        setting.setEnableStatus(enableStatus.isChecked());
        setting.setEnablePreference(enablePreference.isChecked());
        setting.setEnableRemarks(enableRemarks.isChecked());
        setting.setDirectCheckin(cbDirectCheckin.isChecked());
        setting.setDisplayServiceAmount(displayServiceAmount.isChecked());

        setting.setEnableService(enableService.isChecked());
        setting.setServiceRequire(serviceRequirement.isChecked());
        setting.setEnableServiceCategory(enableServiceCategory.isChecked());
        setting.setServiceCategoryRequire(serviceCategoryRequirement.isChecked());

        setting.setEnableTech(enableTech.isChecked());
        setting.setTechRequire(techRequirement.isChecked());
        setting.setEnableDrink(enableDrink.isChecked());
        setting.setApplyDrinkDeduct(applyDrinkDeduction.isChecked());
        // An empty amount is stored as 0. Any other text goes through NumberUtil.parseDouble,
        // whose handling of malformed text decides the stored value.
        setting.setAmtDrinkDeduct(!TextUtils.isEmpty(amtDrinkDeduction.getText()) ?
                NumberUtil.parseDouble(amtDrinkDeduction.getText().toString()) : 0);
        setting.setEnableColor(enableColor.isChecked());
        setting.setCompleteCheckInConfirm(completeCheckInConfirm.isChecked());
        setting.setEnableDisplayCustHistory(cbEnableDisplayCustHistory.isChecked());
        setting.setEnableDisplayNoMobile(cbEnableDisplayNoMobile.isChecked());
        setting.setEnableTerms(cbEnableTerms.isChecked());
        setting.setEnableSmsTerms(cbEnableSmsTerms.isChecked());
        setting.setTerms(edtTerms.getText().toString());
        setting.setAgreeTerms(cbAgreeLldTekTerms.isChecked());
        setting.setLldtekTerms(edtLldTekTerms.getText().toString());
        // The station's POS id is stamped on every save, which ties the record to the current
        // station.
        setting.setPosId(parent.mDatabase.getStation().getPosId());
        // The write runs off the UI thread. The task holds only weak references, so it does not
        // keep the fragment or this section alive.
        new CreateTask(parent, SettingRegister.this).execute(setting);
    }

    /**
     * The result has three states: true after a successful write, false when createRegisterSetting
     * throws, and null when the fragment is gone or not safe. A null result makes onPostExecute do
     * nothing.
     */
    private static class CreateTask extends AsyncTask<RegisterSettingDto, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingRegister> mSettingRegisterWeakReference;

        CreateTask(FragmentGeneralSetting setting, SettingRegister settingRegister) {
            this.mSettingReference = new WeakReference<>(setting);
            this.mSettingRegisterWeakReference = new WeakReference<>(settingRegister);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = mSettingReference.get();
            // isSafe is checked before any UI call, so a fragment that is not safe is not asked to
            // show the progress indicator.
            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(RegisterSettingDto... params) {
            FragmentGeneralSetting setting = mSettingReference.get();
            if(setting != null && setting.isSafe()) {
                try {
                    RegisterSettingDto dto = params[0];
                    // Only params[0] is written. saved() always calls execute with exactly one
                    // DTO.
                    setting.mDatabase.getGeneralSettingModel().createRegisterSetting(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the background step skipped the write because the fragment was
            // unavailable.
            if(result == null) return;
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();
                // On failure, the held setting is not refreshed.
                if (Objects.equals(result, true)) {
                    setting.requiredFieldInForm("Register Setting has been updated successfully.");
                    SettingRegister settingRegister = mSettingRegisterWeakReference.get();
                    if(settingRegister != null) {
                        // Replaces the held DTO with the model's current value, so later
                        // cancelled() calls show what the model returns.
                        settingRegister.setting = setting.mDatabase.getGeneralSettingModel().getRegisterSettingDto();
                    }
                } else {
                    setting.requiredFieldInForm("Register Setting could not be updated.");
                }
                cancel(true);
            }
        }
    }

    /**
     * Discards unsaved edits by writing every view back from the held setting. Most nullable
     * Boolean fields fall back to false.
     */
    @Override
    public void cancelled() {

        cbRequireFirstName.setChecked(setting.getRequireFirstName() != null ? setting.getRequireFirstName() : false);
        // cbRequireLastName is set before enableLastName. If enableLastName then flips to false,
        // its listener clears the requirement afterward.
        cbRequireLastName.setChecked(setting.getRequireLastName() != null ? setting.getRequireLastName() : false);
        enableLastName.setChecked(setting.getEnableLastName() != null ? setting.getEnableLastName() : false);
        enableTemp.setChecked(setting.getEnableTemp() != null ? setting.getEnableTemp() : false);
        enableSocialNetwork.setChecked(setting.getEnableSocialNetwork() != null ? setting.getEnableSocialNetwork() : false);
        enableDOB.setChecked(setting.getEnableDOB() != null ? setting.getEnableDOB() : false);
        enableEmail.setChecked(setting.getEnableEmail() != null ? setting.getEnableEmail() : false);
        enableStudent.setChecked(setting.getEnableStudent() != null ? setting.getEnableStudent() : false);
        enableStatus.setChecked(setting.getEnableStatus() != null ? setting.getEnableStatus() : false);
        enablePreference.setChecked(setting.getEnablePreference() != null ? setting.getEnablePreference() : false);
        enableRemarks.setChecked(setting.getEnableRemarks() != null ? setting.getEnableRemarks() : false);
        cbDirectCheckin.setChecked(setting.getDirectCheckin() == null ? false : setting.getDirectCheckin());

        // Check first so the change listeners always fire and refresh the dependent views
        enableService.setChecked(true);
        enableServiceCategory.setChecked(true);
        // Trace for saved service=true and category=false: after the two checks above, the
        // category listener has unchecked service. This line checks service again, and its
        // listener unchecks category and disables the category requirement, so category ends
        // false. If both are saved as true, the later category line wins and service ends
        // unchecked.
        enableService.setChecked(setting.getEnableService() != null ? setting.getEnableService() : false);
        // The requirement and amount-display boxes are restored after their parent box, because
        // the parent's listener would clear them when it turns off.
        serviceRequirement.setChecked(setting.getServiceRequire() != null ? setting.getServiceRequire() : false);
        enableServiceCategory.setChecked(setting.getEnableServiceCategory() != null ? setting.getEnableServiceCategory() : false);
        serviceCategoryRequirement.setChecked(setting.getServiceCategoryRequire() != null ? setting.getServiceCategoryRequire() : false);
        displayServiceAmount.setChecked(setting.getDisplayServiceAmount() != null ? setting.getDisplayServiceAmount() : false);

        enableTech.setChecked(setting.getEnableTech() != null ? setting.getEnableTech() : false);
        techRequirement.setChecked(setting.getTechRequire() != null ? setting.getTechRequire() : false);
        enableDrink.setChecked(setting.getEnableDrink() != null ? setting.getEnableDrink() : false);
        completeCheckInConfirm.setChecked(setting.getCompleteCheckInConfirm() != null ? setting.getCompleteCheckInConfirm() : false);
        cbEnableDisplayCustHistory.setChecked(setting.getEnableDisplayCustHistory() != null ? setting.getEnableDisplayCustHistory() : false);
        cbEnableDisplayNoMobile.setChecked(setting.getEnableDisplayNoMobile() != null ? setting.getEnableDisplayNoMobile() : false);

        // The amount field's enabled state and background are set explicitly here.
        // applyDrinkDeduction's listener runs only when its state changes, and the box may already
        // match the saved value.
        if(setting.getApplyDrinkDeduct() != null && setting.getApplyDrinkDeduct()) {
            applyDrinkDeduction.setChecked(true);
            amtDrinkDeduction.setEnabled(true);
            amtDrinkDeduction.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_border_edittext));
        } else {
            applyDrinkDeduction.setChecked(false);
            amtDrinkDeduction.setEnabled(false);
            amtDrinkDeduction.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        }
        // A null amount shows "0"; any other amount is formatted with FormatUtils.df2max.
        amtDrinkDeduction.setText(setting.getAmtDrinkDeduct() != null ? FormatUtils.df2max.format(setting.getAmtDrinkDeduct()) : "0");

        enableColor.setChecked(setting.getEnableColor() != null ? setting.getEnableColor() : false);
        cbEnableSmsTerms.setChecked(setting.getEnableSmsTerms());
        // Checking the box first forces a change event on the next line when the saved value is
        // false, so edtTerms is disabled.
        cbEnableTerms.setChecked(true);
        cbEnableTerms.setChecked(setting.getEnableTerms() != null ? setting.getEnableTerms() : false);

        // Uses the saved terms when they are non-empty, otherwise the meta terms, otherwise an
        // empty string. Either source gets the same bracket removal and "#Salon Name" substitution
        // as resetTerms.
        String terms = setting.getTerms() != null && setting.getTerms().length() > 0 ? setting.getTerms()
                .replaceAll("\\[", "").replaceAll("\\]", "")
                .replaceAll("#Salon Name", Matcher.quoteReplacement(parent.mDatabase.getStation().getName()))
                : setting.getMetaTerms() != null ? setting.getMetaTerms()
                .replaceAll("\\[", "").replaceAll("\\]", "")
                .replaceAll("#Salon Name", Matcher.quoteReplacement(parent.mDatabase.getStation().getName())) : "";
        edtTerms.setText(terms);

        // Agreement is restored after cbEnableTerms and cbEnableSmsTerms. A false agreement
        // therefore unchecks and disables both boxes even if they were just restored as checked.
        // The forced check makes the listener run when the saved value is false.
        cbAgreeLldTekTerms.setChecked(true);
        boolean defaultAgree = false;
        cbAgreeLldTekTerms.setChecked(setting.getAgreeTerms() != null ? setting.getAgreeTerms() : defaultAgree);
        // The LLD terms get the same cleanup as the other terms but have no meta fallback, so null
        // or empty stored text shows an empty field.
        String lldtekTerms = setting.getLldtekTerms() != null && setting.getLldtekTerms().length() > 0 ?
                setting.getLldtekTerms()
                        .replaceAll("\\[", "").replaceAll("\\]", "")
                        .replaceAll("#Salon Name", Matcher.quoteReplacement(parent.mDatabase.getStation().getName()))
                : "";
        edtLldTekTerms.setText(lldtekTerms);
    }

    @Override
    public void defaultSetting() {

    }
}
