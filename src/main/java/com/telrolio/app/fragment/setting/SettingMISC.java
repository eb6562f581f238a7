/*
 * Binds the miscellaneous-settings form of the general settings screen to a stored GeneralSetting
 * and SMSStatusSetting. setParent looks up every widget in the parent's content pane and wires
 * checkbox listeners that enable, disable or uncheck dependent options. It then calls cancelled to
 * load the stored values into the form, and because the listeners are attached first, that loading
 * fires them so the dependent widgets follow the stored state. saved runs validated, copies the
 * form back into the two loaded setting objects and hands them to a background task, which writes
 * them through the parent's database and clears the parent's sync flag. Card fee ranges are kept
 * as a list, shown through an adapter and stored as JSON text.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.FeeRangeAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.SMSStatusSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements the settings-section callbacks for the MISC tab. setParent must run before any other
 * method: every widget field, the parent and the two loaded setting objects stay null until
 * setParent, and the cancelled call it makes at its end, have run.
 */
public class SettingMISC implements SettingInterface {
    /**
     * Choices for the service font size spinner. cancelled maps a stored size to an index in this
     * array (20 → 1, 22 → 2, anything else → 0), and saved parses the selected string back to an
     * int. The order here must therefore match that switch.
     */
    private final String[] FONT_SIZE = {"18", "20", "22"};
    /**
     * Owning fragment. It supplies the content pane, context, database, dialogs, keyboards and the
     * shared sync flag that the passcode dialog, cancelled and the save task all set or clear.
     */
    private FragmentGeneralSetting parent;
    private CheckBox cbEnableCashRebate;
    private EditText cashRebateName;
    private CheckBox cbApplyRateFixed;
    private EditText cardPaymentFeeName;
    private EditText cardPaymentFeeRate;
    private CheckBox cbApplyFeeRanges;
    private CheckBox cbApplyTipAdjust;
    private CheckBox cbApplyTip;
    private CheckBox cbEnableWaiver;
    private CheckBox cbDisplayTechTip;
    private CheckBox cbEvenTipByTech;
    private CheckBox cbEvenTipByAmount;
    private CheckBox cbEnableApplyServices;
    private CheckBox cbEnableSelectServiceNonCheckin;
    private CheckBox cbQuickSelectService;
    private CheckBox cbEnableServiceDeduction;
    private CheckBox cbAutoTechRotation;
    private CheckBox cbOpenCashier;
    private CheckBox cbPrintTechReceipt;
    private CheckBox cbTotalAmountInTurn;
    private CheckBox cbTotalAmountInMain;
    private CheckBox cbNoTurnInMain;
    private CheckBox cbShowCommission;
    private CheckBox cbShowTAR;
    private CheckBox cbShowTechEarning;
    private CheckBox cbShowTodayServAmt;
    private CheckBox cbShowTodayTurn;
    private CheckBox cbPrintVoidReceipt;
    private CheckBox cbEnterCustomer;
    private CheckBox cbEnableColorCodeEntry;
    private CheckBox cbEnableTipLine;
    private CheckBox cbEnableAdjustTip;
    private CheckBox cbEnableCd;
    private CheckBox cbEnablePinDebit;
    private CheckBox cbEnableTipPromt;
    private CheckBox cbRequireEnterTip;
    private CheckBox cbConfirmBack;
    private CheckBox cbConfirmComplete;
    private CheckBox cbAutoComplete;
    private CheckBox cbConfirmCancel;
    private CheckBox cbConfirmTip;
    private CheckBox cbMultiOtherPayments;
    private CheckBox cbDisplayAdditionServices;
    private CheckBox cbDisplayProductSales;
    private CheckBox cbDisplayCustomerHistory;
    private CheckBox cbDisplayTotalInTicketReport;
    private CheckBox cbAllowServiceDiscount;
    private CheckBox cbEnableTechExpense;
    private CheckBox cbProcessDayEnd;
    private CheckBox cbProcessWeekEnd;
    private CheckBox cbSettlement;
    private CheckBox cbForgetPass;
    private CheckBox cbEnableCashBack;
    private CheckBox cbMultiServiceSelection;
    private CheckBox cbServiceDisplayByPrice;
    private CheckBox cbServiceDedutionDisplayDayend;
    private CheckBox cbServiceDedutionDisplayCycleEnd;
    private EditText cdName;
    private EditText cdRate;
    private EditText feeName;
    private EditText serviceFeeName;
    private EditText serviceFeeRate;
    private EditText extraChargeTaxRate;
    private EditText cashRebateRate;
    private Spinner spinnerFontSize;
    private EditText feeMessage;
    private CheckBox cbAddTaxService;
    private CheckBox cbAddTaxExtra;
    private CheckBox cbCardPaymentFee;
    private CheckBox cbEnableConvenientFee;
    private EditText convenientFeeName;
    private EditText convenientFeeRate;
    /**
     * Fee ranges edited in the list view. The list is null until cancelled or addFeeRange creates
     * it. After cancelled it always holds at least one row, because an empty or missing stored
     * list gets one blank row added. validated checks the rows in this list order, and saved
     * writes them as JSON in the same order.
     */
    private List<FeeRange> listFeeRanges;
    private NoScrollableListView listViewFees;
    /**
     * Loaded from the database by cancelled and changed in place by saved. Rates and names whose
     * enabling box is off are not written back, so they keep the values that were loaded.
     */
    private GeneralSetting generalSetting;
    /**
     * SMS notification switches. They are loaded in cancelled, updated in saved and written by the
     * save task right after generalSetting.
     */
    private SMSStatusSetting smsStatusSetting;
    /**
     * Runs when the cash-discount (CD) box changes while this listener is attached. The new state
     * stays pending behind a passcode: Cancel puts the box back, and a matching passcode applies
     * the new state to the CD fields. cancelled detaches this listener while it loads the stored
     * value, so loading never opens the dialog. A change made by the card-payment-fee listener,
     * however, does open it.
     */
    private CompoundButton.OnCheckedChangeListener cdCheckChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The state the user asked for. Cancel restores its opposite, and a correct passcode
            // applies it to the CD fields.
            final boolean isActive = isChecked;
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View promptsView = li.inflate(R.layout.layout_input_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent.getContext());
            alertDialogBuilder.setTitle("Passcode Requirement");
            alertDialogBuilder.setView(promptsView);
            TextView tvTitle = (TextView) promptsView.findViewById(R.id.textView1);
            tvTitle.setText("Enter Passcode:");
            final EditText dialogUserInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            dialogUserInput.setHint("");
            dialogUserInput.setTextSize(30);
            dialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Numeric input shown masked as a password.
            dialogUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Caps the entry at five characters, so a longer master passcode could never be
            // matched here.
            dialogUserInput.setFilters(new InputFilter[]{new android.text.InputFilter.LengthFilter(5)});

            // Wrong-passcode feedback is shown inside the dialog so it can stay open for another
            // try.
            final TextView tvErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
            tvErrorMessage.setPadding(0, 10, 0, 0);

            // set dialog message
            alertDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(parent.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                            })
                    .setNegativeButton(parent.getString(R.string.cancel_uppercase_msg),
                            (dialog, id) -> {
                                // Restores the box to its earlier state with the listener
                                // detached, so reverting does not reopen this dialog. The listener
                                // is attached again right after.
                                parent.hideSoftKeyboard(dialogUserInput);
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(!isActive);
                                buttonView.setOnCheckedChangeListener(cdCheckChange);
                                // Example: with CD checked, checking card payment fee unchecks CD
                                // and lands here with isActive false. Cancelling checks CD again,
                                // and this line unchecks card payment fee, so the two never end up
                                // both checked.
                                if (!isActive) {
                                    cbCardPaymentFee.setChecked(false);
                                }
                                // Cancel releases the sync flag so a later passcode confirmation
                                // or save is not blocked.
                                dialog.cancel();
                                parent.sync.set(false);
                            });

            // The dialog is created first so its window can be adjusted before it is shown.
            final AlertDialog alertDialog = alertDialogBuilder.create();

            if (dialogUserInput.getText().length() > 0) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            // show must come before getButton, because the dialog's buttons exist only once it has
            // been shown.
            alertDialog.show();
            // Replacing the OK handler after show keeps the dialog open on a click; it closes only
            // through the dismiss call below, after a matching passcode. The empty handler given
            // to the builder is what makes the OK button exist at all.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        String userInput = dialogUserInput.getText().toString();
                        // Exact string comparison with the station's master CD passcode. An empty
                        // or wrong entry falls through to the error message.
                        if (parent.mDatabase.getStation().getMasterPasscodeForCD().equals(userInput)) {
                            parent.hideSoftKeyboard(dialogUserInput);
                            // The CD fields are changed only while the sync flag is false. The
                            // flag is set for the length of the change and cleared afterwards.
                            if (!parent.sync.get()) {
                                parent.sync.set(true);
                                cdRate.setEnabled(isActive);
                                // The rate field's look follows its state: a bordered box when
                                // enabled, the grey rounded background when disabled.
                                cdRate.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isActive ? R.drawable.rounded_border_edittext : R.drawable.rounded_disable_10));
                                cdName.setEnabled(isActive);
                                feeName.setEnabled(isActive);
                                feeMessage.setEnabled(isActive);
                                // Turning CD on unchecks card payment fee. The card-fee listener
                                // unchecks CD only when card fee itself turns on, so this does not
                                // lead back into this dialog.
                                if (isActive) {
                                    cbCardPaymentFee.setChecked(false);
                                }
                                parent.sync.set(false);
                            }
                            // The dialog closes only here, after a correct passcode.
                            alertDialog.dismiss();

                        } else {
                            // On a wrong passcode the checkbox keeps the user's new state while
                            // the dialog stays open. The state is settled only by a correct
                            // passcode or by Cancel.
                            tvErrorMessage.setText("Incorrect passcode");
                        }
                        // Cleared on every OK click, whether or not the passcode matched.
                        parent.sync.set(false);
                    }
            );
        }
    };

    /**
     * Looks up each widget from the parent's content pane, attaches listeners and keyboards, then
     * ends with cancelled so the stored settings load through those listeners. Several listeners
     * read fields that are assigned later in this method, such as the tip-line options, pin debit
     * and color-code entry. They read them only when they fire, which first happens during the
     * closing cancelled call, after every lookup.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        this.cbAddTaxService = this.parent.getContentPane().findViewById(R.id.cbAddTaxService);
        this.cbAddTaxExtra = this.parent.getContentPane().findViewById(R.id.cbAddTaxExtra);
        this.cbCardPaymentFee = this.parent.getContentPane().findViewById(R.id.cbCardPaymentFee);
        this.cbApplyTipAdjust = this.parent.getContentPane().findViewById(R.id.cbApplyTipAdjust);
        this.cbApplyTip = this.parent.getContentPane().findViewById(R.id.cbApplyTip);
        // Tip fee and tip prompt are kept exclusive. Applying the tip fee enables tip-adjust and
        // forces the prompt off and disabled. Clearing it disables and unchecks tip-adjust and
        // makes the prompt available again.
        this.cbApplyTip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbApplyTipAdjust.setEnabled(true);
                ((View) cbApplyTipAdjust.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
                cbEnableTipPromt.setChecked(false);
                cbEnableTipPromt.setEnabled(false);
                ((View) cbEnableTipPromt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            } else {
                cbApplyTipAdjust.setEnabled(false);
                ((View) cbApplyTipAdjust.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
                cbApplyTipAdjust.setChecked(false);
                cbEnableTipPromt.setChecked(false);
                cbEnableTipPromt.setEnabled(true);
                ((View) cbEnableTipPromt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            }
        });
        this.serviceFeeName = this.parent.getContentPane().findViewById(R.id.serviceFeeName);
        serviceFeeRate = (EditText) this.parent.getContentPane().findViewById(R.id.serviceFeeRate);
        extraChargeTaxRate = (EditText) this.parent.getContentPane().findViewById(R.id.extraChargeTaxRate);
        this.cardPaymentFeeRate = this.parent.getContentPane().findViewById(R.id.cardPaymentFeeRate);
        cbEnableCashRebate = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEnableCashRebate);
        cashRebateName = (EditText) this.parent.getContentPane().findViewById(R.id.cashRebateName);
        cashRebateRate = (EditText) this.parent.getContentPane().findViewById(R.id.cashRebateRate);
        // Text fields get the parent's text keyboard; rate fields get the number keyboard with the
        // same four layout arguments used for every rate field here.
        this.parent.registerShowKeyBoard(cashRebateName);
        this.parent.registerShowNumberSymbolKeyBoard(cashRebateRate, false, 320, 400, 1110, 360);
        // The cash rebate rate and name are editable only while cash rebate is checked. Their text
        // is kept when the box is cleared.
        cbEnableCashRebate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cashRebateRate.setEnabled(isChecked);
            cashRebateRate.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_border_edittext : R.drawable.rounded_disable_10));
            cashRebateName.setEnabled(isChecked);
        });
        cbEnableConvenientFee = this.parent.getContentPane().findViewById(R.id.cbEnableConvenientFee);
        convenientFeeName = this.parent.getContentPane().findViewById(R.id.convenientFeeName);
        convenientFeeRate = this.parent.getContentPane().findViewById(R.id.convenientFeeRate);
        this.parent.registerShowKeyBoard(convenientFeeName);
        this.parent.registerShowNumberSymbolKeyBoard(convenientFeeRate, false, 320, 400, 1110, 360);
        // Same pattern as cash rebate: the convenient fee rate and name follow the box.
        cbEnableConvenientFee.setOnCheckedChangeListener((buttonView, isChecked) -> {
            convenientFeeRate.setEnabled(isChecked);
            convenientFeeRate.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_border_edittext : R.drawable.rounded_disable_10));
            convenientFeeName.setEnabled(isChecked);
        });
        cbEnableCd = this.parent.getContentPane().findViewById(R.id.cbEnableCd);
        this.cbEnableCashBack = this.parent.getContentPane().findViewById(R.id.cbEnableCashBack);
        // Cash back switches pin debit on. Turning cash back off leaves pin debit as it is.
        cbEnableCashBack.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                this.cbEnablePinDebit.setChecked(true);
            }
        });
        cdName = (EditText) this.parent.getContentPane().findViewById(R.id.cdName);
        feeName = (EditText) this.parent.getContentPane().findViewById(R.id.feeName);
        feeMessage = (EditText) this.parent.getContentPane().findViewById(R.id.feeMessage);
        cdRate = (EditText) this.parent.getContentPane().findViewById(R.id.cdRate);
        this.parent.registerShowKeyBoard(cdName);
        this.parent.registerShowKeyBoard(feeName);
        this.parent.registerShowKeyBoard(feeMessage);
        // The CD rate gets the number keyboard, while the CD name, fee name and fee message get
        // the text keyboard.
        this.parent.registerShowNumberSymbolKeyBoard(cdRate, false, 320, 400, 1110, 360);
        this.cardPaymentFeeName = (EditText) this.parent.getContentPane().findViewById(R.id.cardPaymentFeeName);

        this.parent.registerShowKeyBoard(cardPaymentFeeName);
        this.parent.registerShowKeyBoard(serviceFeeName);

        this.parent.registerShowNumberSymbolKeyBoard(serviceFeeRate, false, 320, 400, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(extraChargeTaxRate, false, 320, 400, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(cardPaymentFeeRate, false, 320, 400, 1110, 360);
        // All five percentage fields get the same pair of filters, one built with the bounds "0"
        // and "100" and one with (5, 2).
        serviceFeeRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100"), new DecimalDigitsInputFilter(5, 2)});
        extraChargeTaxRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100"), new DecimalDigitsInputFilter(5, 2)});
        cardPaymentFeeRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100"), new DecimalDigitsInputFilter(5, 2)});
        cashRebateRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100"), new DecimalDigitsInputFilter(5, 2)});
        convenientFeeRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100"), new DecimalDigitsInputFilter(5, 2)});

        // The service fee rate and name are editable only while tax on service is checked.
        cbAddTaxService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            serviceFeeRate.setEnabled(isChecked);
            serviceFeeRate.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_border_edittext : R.drawable.rounded_disable_10));
            serviceFeeName.setEnabled(isChecked);
        });
        // Only the rate field's enabled state follows this box; its background is not changed
        // here.
        cbAddTaxExtra.setOnCheckedChangeListener((buttonView, isChecked) -> extraChargeTaxRate.setEnabled(isChecked));

        // Turning card payment fee on unchecks CD, which opens the passcode dialog through
        // cdCheckChange when CD was checked. Its sub-options follow its state. Fixed rate and fee
        // ranges are either enabled and left as they were, or disabled and unchecked. Tip and
        // tip-adjust are either both enabled and checked, or both disabled and unchecked.
        this.cbCardPaymentFee.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbEnableCd.setChecked(false);
            }
            this.cardPaymentFeeName.setEnabled(isChecked);
            this.cbApplyRateFixed.setEnabled(isChecked);
            ((View) cbApplyRateFixed.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            if (!isChecked) {
                this.cbApplyRateFixed.setChecked(false);
            }
            this.cbApplyFeeRanges.setEnabled(isChecked);
            ((View) cbApplyFeeRanges.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            if (!isChecked) {
                this.cbApplyFeeRanges.setChecked(false);
            }
            this.cbApplyTip.setEnabled(isChecked);
            // Checking apply-tip here also runs the cbApplyTip listener, which disables the tip
            // prompt.
            this.cbApplyTip.setChecked(isChecked);
            ((View) cbApplyTip.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            this.cbApplyTipAdjust.setEnabled(isChecked);
            this.cbApplyTipAdjust.setChecked(isChecked);
            ((View) this.cbApplyTipAdjust.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
        });

        cbEnableWaiver = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEnableWaiver);
        cbDisplayTechTip = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbDisplayTechTip);
        this.cbEvenTipByTech = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbEvenTipByTech);
        this.cbEvenTipByAmount = this.parent.getContentPane().findViewById(R.id.cbEvenTipByAmount);
        this.cbEnableApplyServices = this.parent.getContentPane().findViewById(R.id.cbEnableApplyServices);
        this.cbEnableSelectServiceNonCheckin = this.parent.getContentPane().findViewById(R.id.cbEnableSelectServiceNonCheckin);
        // Starts disabled; only the apply-services listener below enables it.
        this.cbEnableSelectServiceNonCheckin.setEnabled(false);
        ((View) this.cbEnableSelectServiceNonCheckin.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
        // Apply services gates the non-check-in selection option. Turning it off also unchecks
        // that option.
        this.cbEnableApplyServices.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbEnableSelectServiceNonCheckin.setEnabled(true);
                ((View) this.cbEnableSelectServiceNonCheckin.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_white_10));
            } else {
                this.cbEnableSelectServiceNonCheckin.setChecked(false);
                this.cbEnableSelectServiceNonCheckin.setEnabled(false);
                ((View) this.cbEnableSelectServiceNonCheckin.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
            }
        });
        this.cbQuickSelectService = this.parent.getContentPane().findViewById(R.id.cbQuickSelectService);
        this.cbEnableServiceDeduction = this.parent.getContentPane().findViewById(R.id.cbEnableServiceDeduction);
        this.cbAutoTechRotation = this.parent.getContentPane().findViewById(R.id.cbAutoTechRotation);
        cbMultiServiceSelection = this.parent.getContentPane().findViewById(R.id.cbMultiServiceSelection);
        // Multi-service selection excludes quick select and unchecks service deduction.
        cbMultiServiceSelection.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbQuickSelectService.setChecked(false);
                this.cbEnableServiceDeduction.setChecked(false);
            }
        });
        // Quick select excludes multi-service selection and enables service deduction. Turning
        // quick select off disables deduction but leaves it checked, and saved stores that checked
        // state as it stands.
        this.cbQuickSelectService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbMultiServiceSelection.setChecked(false);
                this.cbEnableServiceDeduction.setEnabled(true);
                ((View) this.cbEnableServiceDeduction.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_white_10));
            } else {
                this.cbEnableServiceDeduction.setEnabled(false);
                ((View) this.cbEnableServiceDeduction.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
            }
        });
        this.cbOpenCashier = this.parent.getContentPane().findViewById(R.id.cbOpenCashier);
        this.cbPrintTechReceipt = this.parent.getContentPane().findViewById(R.id.cbPrintTechReceipt);
        cbTotalAmountInTurn = this.parent.getContentPane().findViewById(R.id.cbTotalAmountInTurn);
        cbTotalAmountInMain = this.parent.getContentPane().findViewById(R.id.cbTotalAmountInMain);
        cbNoTurnInMain = this.parent.getContentPane().findViewById(R.id.cbNoTurnInMain);
        cbShowCommission = this.parent.getContentPane().findViewById(R.id.cbShowCommission);
        cbShowTAR = this.parent.getContentPane().findViewById(R.id.cbShowTAR);
        cbShowTechEarning = this.parent.getContentPane().findViewById(R.id.cbShowTechEarning);
        cbShowTodayServAmt = this.parent.getContentPane().findViewById(R.id.cbShowTodayServAmt);
        cbShowTodayTurn = this.parent.getContentPane().findViewById(R.id.cbShowTodayTurn);
        cbPrintVoidReceipt = this.parent.getContentPane().findViewById(R.id.cbPrintVoidReceipt);
        cbEnterCustomer = this.parent.getContentPane().findViewById(R.id.cbEnterCustomer);
        // Customer entry gates color-code entry. When off, color-code entry is unchecked and
        // greyed out.
        cbEnterCustomer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbEnableColorCodeEntry.setEnabled(true);
                ((View) this.cbEnableColorCodeEntry.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_white_10));
            } else {
                this.cbEnableColorCodeEntry.setChecked(false);
                this.cbEnableColorCodeEntry.setEnabled(false);
                ((View) this.cbEnableColorCodeEntry.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
            }
        });
        cbEnableColorCodeEntry = this.parent.getContentPane().findViewById(R.id.cbEnableColorCodeEntry);
        // Printing tech receipts enables the show-today-turn and show-today-amount options.
        // Turning it off greys them out without unchecking them.
        this.cbPrintTechReceipt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbShowTodayTurn.setEnabled(true);
                this.cbShowTodayServAmt.setEnabled(true);
                ((View) this.cbShowTodayTurn.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_white_10));
                ((View) this.cbShowTodayServAmt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                this.cbShowTodayTurn.setEnabled(false);
                this.cbShowTodayServAmt.setEnabled(false);
                ((View) this.cbShowTodayTurn.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
                ((View) this.cbShowTodayServAmt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }
        });

        this.cbEnableTipLine = this.parent.getContentPane().findViewById(R.id.cbEnableTipLine);
        // The tip line gates require-tip, confirm-tip and adjust-tip. Turning it off unchecks all
        // three before disabling them.
        cbEnableTipLine.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                cbRequireEnterTip.setChecked(false);
                cbConfirmTip.setChecked(false);
                cbEnableAdjustTip.setChecked(false);
            }
            cbRequireEnterTip.setEnabled(isChecked);
            ((View) cbRequireEnterTip.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            cbConfirmTip.setEnabled(isChecked);
            ((View) cbConfirmTip.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
            cbEnableAdjustTip.setEnabled(isChecked);
            ((View) cbEnableAdjustTip.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), isChecked ? R.drawable.rounded_white_10 : R.drawable.rounded_disable_10));
        });

        this.cbEnableAdjustTip = this.parent.getContentPane().findViewById(R.id.cbEnableAdjustTip);
        this.cbEnablePinDebit = this.parent.getContentPane().findViewById(R.id.cbEnablePinDebit);
        this.cbEnableTipPromt = this.parent.getContentPane().findViewById(R.id.cbEnableTipPromt);
        this.cbRequireEnterTip = this.parent.getContentPane().findViewById(R.id.cbRequireEnterTip);
        this.cbConfirmBack = this.parent.getContentPane().findViewById(R.id.cbConfirmBack);
        this.cbConfirmComplete = this.parent.getContentPane().findViewById(R.id.cbConfirmComplete);
        this.cbAutoComplete = this.parent.getContentPane().findViewById(R.id.cbAutoComplete);

        // Auto complete and confirm complete are kept exclusive: checking either one unchecks the
        // other.
        this.cbAutoComplete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbConfirmComplete.setChecked(false);
            }
        });

        this.cbConfirmComplete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbAutoComplete.setChecked(false);
            }
        });

        this.cbConfirmCancel = this.parent.getContentPane().findViewById(R.id.cbConfirmCancel);
        this.cbConfirmTip = this.parent.getContentPane().findViewById(R.id.cbConfirmTip);
        this.cbMultiOtherPayments = this.parent.getContentPane().findViewById(R.id.cbMultiOtherPayments);
        this.cbDisplayAdditionServices = this.parent.getContentPane().findViewById(R.id.cbDisplayAdditionServices);
        this.cbDisplayProductSales = this.parent.getContentPane().findViewById(R.id.cbDisplayProductSales);
        this.cbDisplayCustomerHistory = this.parent.getContentPane().findViewById(R.id.cbDisplayCustomerHistory);
        this.cbDisplayTotalInTicketReport = this.parent.getContentPane().findViewById(R.id.cbDisplayTotalInTicketReport);
        this.cbAllowServiceDiscount = this.parent.getContentPane().findViewById(R.id.cbAllowServiceDiscount);
        this.cbEnableTechExpense = this.parent.getContentPane().findViewById(R.id.cbEnableTechExpense);
        this.cbProcessDayEnd = this.parent.getContentPane().findViewById(R.id.cbProcessDayEnd);
        this.cbProcessWeekEnd = this.parent.getContentPane().findViewById(R.id.cbProcessWeekEnd);
        this.cbSettlement = this.parent.getContentPane().findViewById(R.id.cbSettlement);
        this.cbForgetPass = this.parent.getContentPane().findViewById(R.id.cbForgetPass);
        this.cbServiceDisplayByPrice = this.parent.getContentPane().findViewById(R.id.cbServiceDisplayByPrice);
        this.spinnerFontSize = this.parent.getContentPane().findViewById(R.id.spinnerFontSize);
        // The spinner shows the FONT_SIZE strings at text size 22.
        CustomArrayAdapter adapter = new CustomArrayAdapter(parent.getContext(), FONT_SIZE);
        adapter.setTextSize(22f);
        this.spinnerFontSize.setAdapter(adapter);
        this.spinnerFontSize.setPrompt("SELECT FONT SIZE:");
        this.cbServiceDedutionDisplayDayend = this.parent.getContentPane().findViewById(R.id.cbServiceDedutionDisplayDayend);
        this.cbServiceDedutionDisplayCycleEnd = this.parent.getContentPane().findViewById(R.id.cbServiceDedutionDisplayCycleEnd);
        Button btnAddTurn = (Button) this.parent.getContentPane().findViewById(R.id.btnAddTurn);
        AbstractFragment.setButtonEffect(btnAddTurn, R.color.color_green);
        // The add button appends a blank fee range through addFeeRange, which enforces the
        // five-row limit.
        btnAddTurn.setOnClickListener(v -> addFeeRange());
        listViewFees = (NoScrollableListView) this.parent.getContentPane().findViewById(R.id.listViewFees);
        this.cbApplyRateFixed = this.parent.getContentPane().findViewById(R.id.cbApplyRateFixed);
        this.cbApplyFeeRanges = this.parent.getContentPane().findViewById(R.id.cbApplyFeeRanges);
        // Fixed rate and fee ranges are exclusive. Only the fixed rate makes the card fee rate
        // field editable.
        this.cbApplyRateFixed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbApplyFeeRanges.setChecked(false);
            }
            this.cardPaymentFeeRate.setEnabled(isChecked);
            this.cardPaymentFeeRate.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_border_edittext : R.drawable.rounded_disable_10));
        });

        this.cbApplyFeeRanges.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.cbApplyRateFixed.setChecked(false);
            }
        });
        // Loads the stored values now that all listeners are attached, so the dependent enable
        // states come out right.
        cancelled();
    }

    /**
     * Builds a new adapter over listFeeRanges on each call, so the list view shows the current
     * rows. The adapter gets this object through setSetting.
     */
    public void renderListFees() {
        FeeRangeAdapter adapter = new FeeRangeAdapter(parent.getContext(), listFeeRanges);
        adapter.setSetting(this);
        listViewFees.setAdapter(adapter);
    }

    /**
     * Appends a blank fee range, creating the list on first use, and refuses once five rows exist.
     * The id is the 1-based position at the time of adding: with three rows, the new one gets id
     * 4. validated renumbers every id in list order before a save.
     */
    private void addFeeRange() {
        if (this.listFeeRanges == null) {
            this.listFeeRanges = new ArrayList<>();
        }
        if (this.listFeeRanges.size() >= 5) {
            parent.showDialog(getParent().getContext().getString(R.string.information), "Maximum : 5 Fee ranges");
            return;
        }
        FeeRange e = new FeeRange();
        e.setId((long) (this.listFeeRanges.size() + 1));
        listFeeRanges.add(e);
        renderListFees();
    }


    /**
     * Requires the network flag to be online and the form to pass validated. It then copies each
     * widget state into generalSetting and smsStatusSetting and starts CreateSettingTask. Nothing
     * is written when either check fails; the user only sees a dialog.
     */
    @Override
    public void saved() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog("Warning", Objects.requireNonNull(parent.getContext()).getString(R.string.network_turn_off));
            return;
        }

        if (validated()) {
            this.generalSetting.setApplyTaxExtraOnly(cbAddTaxExtra.isChecked());
            this.generalSetting.setApplyTaxServiceOnly(cbAddTaxService.isChecked());
            this.generalSetting.setApplyCardPaymentFee(cbCardPaymentFee.isChecked());
            // Tip-adjust and tip fee count only when they are enabled as well as checked. While
            // card payment fee is off, both are saved as false.
            this.generalSetting.setApplyAdjustTipFee(this.cbApplyTipAdjust.isEnabled() && this.cbApplyTipAdjust.isChecked());
            this.generalSetting.setApplyTipFee(this.cbApplyTip.isEnabled() && this.cbApplyTip.isChecked());

            if (cbAddTaxService.isChecked()) {
                // validated has already required non-blank text for this rate while the box is
                // checked.
                this.generalSetting.setServiceFeeRate(NumberUtil.parseDouble(serviceFeeRate.getText().toString().trim()));
                this.generalSetting.setServiceFeeName(this.serviceFeeName.getText().toString().trim());
            }
            if (cbAddTaxExtra.isChecked()) {
                this.generalSetting.setExtraChargeTaxRate(NumberUtil.parseDouble(extraChargeTaxRate.getText().toString().trim()));
            }
            this.generalSetting.setEnableCashRebate(cbEnableCashRebate.isChecked());
            if (cbEnableCashRebate.isChecked()) {
                this.generalSetting.setCashRebateRate(NumberUtil.parseDouble(cashRebateRate.getText().toString().trim()));
                this.generalSetting.setCashRebateName(cashRebateName.getText().toString().trim());
            }
            this.generalSetting.setEnableCd(cbEnableCd.isChecked());
            if (cbEnableCd.isChecked()) {
                this.generalSetting.setCdName(cdName.getText().toString().trim());
                this.generalSetting.setFeeName(feeName.getText().toString().trim());
                this.generalSetting.setFeeMessage(feeMessage.getText().toString().trim());
                this.generalSetting.setCdRate(NumberUtil.parseDouble(cdRate.getText().toString().trim()));
            }
            this.generalSetting.setEnableCashBack(this.cbEnableCashBack.isChecked());
            this.generalSetting.setEnableConvenientFee(cbEnableConvenientFee.isChecked());
            if (cbEnableConvenientFee.isChecked()) {
                this.generalSetting.setConvenientFeeName(convenientFeeName.getText().toString().trim());
                this.generalSetting.setConvenientFeeRate(NumberUtil.parseDouble(convenientFeeRate.getText().toString().trim()));
            }
            // The card fee name, rate and mode are written only while card payment fee is on. Fee
            // ranges are written as JSON only when the list has rows; otherwise the JSON that was
            // loaded stays in the object.
            if (cbCardPaymentFee.isChecked()) {
                this.generalSetting.setCardPaymentFeeName(this.cardPaymentFeeName.getText().toString().trim());
                this.generalSetting.setCardPaymentFeeRate(NumberUtil.parseDouble(this.cardPaymentFeeRate.getText().toString().trim()));
                this.generalSetting.setApplyCardRateFixed(this.cbApplyRateFixed.isChecked());
                this.generalSetting.setApplyCardFeeRanges(this.cbApplyFeeRanges.isChecked());
                if (listFeeRanges != null && listFeeRanges.size() > 0) {
                    // Serialized after validated has renumbered the ids 1..n, so the stored ids
                    // follow the list order.
                    Gson gson = new Gson();
                    String jsonRanges = gson.toJson(this.listFeeRanges);
                    this.generalSetting.setFeeRangesData(jsonRanges);
                }
            }

            this.generalSetting.setEnableWaiver(cbEnableWaiver.isChecked());
            this.generalSetting.setDisplayTechTip(cbDisplayTechTip.isChecked());
            this.generalSetting.setEvenByAmount(cbEvenTipByAmount.isChecked());
            this.generalSetting.setEvenByTech(cbEvenTipByTech.isChecked());
            this.generalSetting.setEnableApplyServices(this.cbEnableApplyServices.isChecked());
            this.generalSetting.setEnableSelectServiceNonCheckin(this.cbEnableSelectServiceNonCheckin.isChecked());

            this.generalSetting.setQuickSelectService(this.cbQuickSelectService.isChecked());
            this.generalSetting.setEnableServiceDeduction(this.cbEnableServiceDeduction.isChecked());
            this.generalSetting.setAutoTechRotaion(this.cbAutoTechRotation.isChecked());
            this.generalSetting.setOpenCashierDraw(this.cbOpenCashier.isChecked());
            this.generalSetting.setPrintTechReceipt(this.cbPrintTechReceipt.isChecked());
            this.generalSetting.setShowTotalAmountInTurn(this.cbTotalAmountInTurn.isChecked());
            this.generalSetting.setShowTotalAmountInMain(this.cbTotalAmountInMain.isChecked());
            this.generalSetting.setShowNoOfTurnInMain(this.cbNoTurnInMain.isChecked());
            this.generalSetting.setShowCommission(this.cbShowCommission.isChecked());
            this.generalSetting.setShowTAR(this.cbShowTAR.isChecked());
            this.generalSetting.setShowTechEarning(this.cbShowTechEarning.isChecked());
            this.generalSetting.setShowTodayServAmt(this.cbShowTodayServAmt.isChecked());
            this.generalSetting.setShowTodayTurn(this.cbShowTodayTurn.isChecked());
            this.generalSetting.setServiceDisplayByPrice(this.cbServiceDisplayByPrice.isChecked());
            this.generalSetting.setPrintVoidReceipt(this.cbPrintVoidReceipt.isChecked());

            this.generalSetting.setEnablePinDebit(this.cbEnablePinDebit.isChecked());
            this.generalSetting.setEnableTipPrompt(this.cbEnableTipPromt.isChecked());
            this.generalSetting.setEnableTipLine(this.cbEnableTipLine.isChecked());

            this.generalSetting.setEnableAdjustTip(this.cbEnableAdjustTip.isChecked());
            this.generalSetting.setRequireEnterTip(this.cbRequireEnterTip.isChecked());
            this.generalSetting.setConfirmBack(this.cbConfirmBack.isChecked());
            this.generalSetting.setConfirmCancel(this.cbConfirmCancel.isChecked());
            this.generalSetting.setConfirmComplete(this.cbConfirmComplete.isChecked());
            this.generalSetting.setAutoComplete(this.cbAutoComplete.isChecked());
            this.generalSetting.setConfirmTip(this.cbConfirmTip.isChecked());
            this.generalSetting.setEnterCustomer(this.cbEnterCustomer.isChecked());
            this.generalSetting.setColorCodeEntry(this.cbEnableColorCodeEntry.isChecked());

            this.generalSetting.setMultiOtherPayments(this.cbMultiOtherPayments.isChecked());
            this.generalSetting.setMultiServiceSelection(this.cbMultiServiceSelection.isChecked());
            this.generalSetting.setDisplayAdditionServices(this.cbDisplayAdditionServices.isChecked());
            this.generalSetting.setDisplayProductSales(this.cbDisplayProductSales.isChecked());
            this.generalSetting.setDisplayCustomerHistory(this.cbDisplayCustomerHistory.isChecked());
            this.generalSetting.setDisplayTicketReportTotal(this.cbDisplayTotalInTicketReport.isChecked());

            this.generalSetting.setAllowServDisc(this.cbAllowServiceDiscount.isChecked());
            this.generalSetting.setEnableTechExpense(this.cbEnableTechExpense.isChecked());
            // The spinner holds the FONT_SIZE strings, so the selected item parses to 18, 20 or
            // 22.
            this.generalSetting.setServiceFontSize(NumberUtil.parseInt(this.spinnerFontSize.getSelectedItem().toString()));
            // Both settings are stamped with the current station's POS id before they are written.
            this.generalSetting.setPosMachineId(this.parent.mDatabase.getStation().getPosId());

            this.smsStatusSetting.setProcessDayEndSMS(this.cbProcessDayEnd.isChecked());
            this.smsStatusSetting.setProcessWeekEndSMS(this.cbProcessWeekEnd.isChecked());
            this.smsStatusSetting.setSettlementSMS(this.cbSettlement.isChecked());
            this.smsStatusSetting.setForgetPassSMS(this.cbForgetPass.isChecked());
            this.smsStatusSetting.setPosId(this.parent.mDatabase.getStation().getPosId());

            // The network flag is checked again just before the task is started.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(Objects.requireNonNull(parent.getContext()).getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
                return;
            }

            // The write runs in the background. The task reports the result and clears the sync
            // flag itself.
            new CreateSettingTask(this.parent, this.generalSetting, this.smsStatusSetting).execute();

        }
    }

    /**
     * Reloads both setting objects from the database and pushes their values into the widgets,
     * with the processing indicator shown meanwhile. Many boxes are set to true and then to the
     * stored value. Because a CompoundButton fires its listener only on a change, this makes a
     * stored false always reach the listener as false, which unchecks and disables the dependent
     * options. A null Boolean is read as false wherever it is checked against null first.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        this.generalSetting = this.parent.mDatabase.getGeneralSettingModel().getGeneralSetting();
        cbEnableCashRebate.setChecked(true);
        if (generalSetting.getEnableCashRebate() != null && generalSetting.getEnableCashRebate()) {
            cbEnableCashRebate.setChecked(true);
            // The rate is shown with FormatUtils.df2 only when the feature is on; otherwise the
            // field keeps its current text.
            cashRebateRate.setText(FormatUtils.df2.format(generalSetting.getCashRebateRate()));
        } else {
            cbEnableCashRebate.setChecked(false);
        }
        this.cashRebateName.setText(this.generalSetting.getCashRebateName());
        this.cbEnableConvenientFee.setChecked(true);
        this.cbEnableConvenientFee.setChecked(generalSetting.getEnableConvenientFee() != null && generalSetting.getEnableConvenientFee());
        this.convenientFeeName.setText(this.generalSetting.getConvenientFeeName());
        if (this.cbEnableConvenientFee.isChecked()) {
            this.convenientFeeRate.setText(FormatUtils.df2.format(this.generalSetting.getConvenientFeeRate()));
        }
        // Detached so that loading the stored CD state never opens the passcode dialog. It is
        // attached again below.
        this.cbEnableCd.setOnCheckedChangeListener(null);
        this.cbEnableCd.setChecked(true);
        // Checking card payment fee here runs its listener, which unchecks CD without a dialog
        // because the CD listener is detached. The stored CD value is applied next.
        this.cbCardPaymentFee.setChecked(true);
        if (generalSetting.getEnableCd() != null && generalSetting.getEnableCd()) {
            this.cbEnableCd.setChecked(true);
            cdRate.setText(FormatUtils.df2.format(generalSetting.getCdRate()));
        } else {
            this.cbEnableCd.setChecked(false);
        }
        this.cbEnableCd.setOnCheckedChangeListener(cdCheckChange);
        this.cbEnableCashBack.setChecked(generalSetting.getEnableCashBack());
        cdName.setText(generalSetting.getCdName());
        feeName.setText(generalSetting.getFeeName());
        feeMessage.setText(generalSetting.getFeeMessage());

        // The box was checked just above, so this fires the card-fee listener only when the stored
        // value is false, which disables its sub-options. That path never touches CD, so the
        // reattached CD listener stays quiet.
        this.cbCardPaymentFee.setChecked(generalSetting.getApplyCardPaymentFee() != null && generalSetting.getApplyCardPaymentFee());
        this.cardPaymentFeeName.setText(this.generalSetting.getCardPaymentFeeName());
        this.cbApplyRateFixed.setChecked(generalSetting.getApplyCardRateFixed() != null && generalSetting.getApplyCardRateFixed());
        if (this.generalSetting.getCardPaymentFeeRate() != null) {
            this.cardPaymentFeeRate.setText(FormatUtils.df2.format(this.generalSetting.getCardPaymentFeeRate()));
        }
        // When CD is stored as on, the CD box and its rate are greyed out, and card payment fee is
        // unchecked and greyed out. Nothing in this class enables the CD box or the card-fee box
        // again.
        if (this.cbEnableCd.isChecked()) {
            this.cbEnableCd.setEnabled(false);
            ((View) this.cbEnableCd.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            this.cdRate.setEnabled(false);
            this.cdRate.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            // Unchecking fires the card-fee listener with false, which unchecks and disables fixed
            // rate, fee ranges, tip and tip-adjust.
            this.cbCardPaymentFee.setChecked(false);
            this.cbCardPaymentFee.setEnabled(false);
            ((View) cbCardPaymentFee.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), R.drawable.rounded_disable_10));
        }
        // Set after fixed rate, so if both are stored as true the exclusive listeners leave fee
        // ranges checked and fixed rate unchecked, with its rate field disabled.
        this.cbApplyFeeRanges.setChecked(generalSetting.getApplyCardFeeRanges() != null && generalSetting.getApplyCardFeeRanges());
        Gson gson = new Gson();
        // With no stored data, the list is emptied.
        this.listFeeRanges = null;
        if (generalSetting.getFeeRangesData() != null) {
            // Parses the stored JSON into a list of FeeRange. A result with no rows is handled by
            // the check below.
            this.listFeeRanges = gson.fromJson(generalSetting.getFeeRangesData(),
                    new TypeToken<List<FeeRange>>() {
                    }.getType());
        }
        // Guarantees at least one blank row, with id 1, so the editor is never empty and validated
        // can rely on a non-null list.
        if ((this.listFeeRanges == null || this.listFeeRanges.isEmpty())) {
            addFeeRange();
        }
        // Renders the loaded list; in the empty case addFeeRange has already rendered once.
        renderListFees();
        this.cbApplyTipAdjust.setChecked(generalSetting.getApplyAdjustTipFee() != null && generalSetting.getApplyAdjustTipFee());
        // The tip listener fires only if this changes the box, so the tip-prompt state is set
        // explicitly further down as well.
        this.cbApplyTip.setChecked(generalSetting.getApplyTipFee() != null && generalSetting.getApplyTipFee());
        // Same true-then-stored pattern: a stored false always runs the listener, which disables
        // the rate field.
        this.cbAddTaxExtra.setChecked(true);
        if (generalSetting.getApplyTaxExtraOnly() != null && generalSetting.getApplyTaxExtraOnly()) {
            this.cbAddTaxExtra.setChecked(true);
            this.extraChargeTaxRate.setText(FormatUtils.df2.format(this.generalSetting.getExtraChargeTaxRate()));
        } else {
            this.cbAddTaxExtra.setChecked(false);
        }
        // Same pattern for the service fee: a stored false always disables the rate and name
        // fields.
        this.cbAddTaxService.setChecked(true);
        if (generalSetting.getApplyTaxServiceOnly() != null && generalSetting.getApplyTaxServiceOnly()) {
            this.cbAddTaxService.setChecked(true);
            this.serviceFeeRate.setText(FormatUtils.df2.format(this.generalSetting.getServiceFeeRate()));
        } else {
            this.cbAddTaxService.setChecked(false);
        }
        this.serviceFeeName.setText(generalSetting.getServiceFeeName());
        cbEnableWaiver.setChecked(this.generalSetting.getEnableWaiver());
        this.cbDisplayTechTip.setChecked(generalSetting.getDisplayTechTip() != null && generalSetting.getDisplayTechTip());
        this.cbEvenTipByTech.setChecked(generalSetting.getEvenByTech() != null && generalSetting.getEvenByTech());
        this.cbEvenTipByAmount.setChecked(generalSetting.getEvenByAmount() != null && generalSetting.getEvenByAmount());
        this.cbEnableApplyServices.setChecked(generalSetting.getEnableApplyServices());
        this.cbEnableSelectServiceNonCheckin.setChecked(generalSetting.getEnableSelectServiceNonCheckin());
        // Forces a change event so that a stored false always disables service deduction.
        this.cbQuickSelectService.setChecked(true);
        this.cbQuickSelectService.setChecked(generalSetting.getQuickSelectService());
        this.cbEnableServiceDeduction.setChecked(generalSetting.getEnableServiceDeduction());
        this.cbAutoTechRotation.setChecked(generalSetting.getAutoTechRotaion());
        this.cbOpenCashier.setChecked(generalSetting.getOpenCashierDraw() != null && generalSetting.getOpenCashierDraw());
        // Forces a stored false through the listener so the show-today options get greyed out.
        this.cbPrintTechReceipt.setChecked(true);
        this.cbPrintTechReceipt.setChecked(generalSetting.getPrintTechReceipt() != null && generalSetting.getPrintTechReceipt());
        this.cbTotalAmountInTurn.setChecked(generalSetting.getShowTotalAmountInTurn() != null && generalSetting.getShowTotalAmountInTurn());
        this.cbTotalAmountInMain.setChecked(generalSetting.getShowTotalAmountInMain() != null && generalSetting.getShowTotalAmountInMain());
        this.cbNoTurnInMain.setChecked(generalSetting.getShowNoOfTurnInMain() != null && generalSetting.getShowNoOfTurnInMain());
        this.cbShowCommission.setChecked(generalSetting.getShowCommission() != null && generalSetting.getShowCommission());
        this.cbShowTAR.setChecked(generalSetting.getShowTAR() != null && generalSetting.getShowTAR());
        this.cbShowTechEarning.setChecked(generalSetting.getShowTechEarning() != null && generalSetting.getShowTechEarning());
        this.cbShowTodayTurn.setChecked(generalSetting.getShowTodayTurn() != null && generalSetting.getShowTodayTurn());
        this.cbShowTodayServAmt.setChecked(generalSetting.getShowTodayServAmt() != null && generalSetting.getShowTodayServAmt());

        this.cbEnablePinDebit.setChecked(generalSetting.getEnablePinDebit());
        this.cbEnableTipPromt.setChecked(generalSetting.getEnableTipPrompt() != null && generalSetting.getEnableTipPrompt());
        // Forces a stored false through the listener so the three dependent tip options are
        // unchecked and disabled.
        this.cbEnableTipLine.setChecked(true);
        this.cbEnableTipLine.setChecked(generalSetting.getEnableTipLine() != null && generalSetting.getEnableTipLine());
        this.cbEnableAdjustTip.setChecked(generalSetting.getEnableAdjustTip() != null && generalSetting.getEnableAdjustTip());
        this.cbRequireEnterTip.setChecked(generalSetting.getRequireEnterTip() != null && generalSetting.getRequireEnterTip());
        this.cbConfirmTip.setChecked(generalSetting.getConfirmTip() != null && generalSetting.getConfirmTip());
        this.cbConfirmCancel.setChecked(generalSetting.getConfirmCancel() != null && generalSetting.getConfirmCancel());
        // Auto complete is loaded before confirm complete. If both are stored as true, the
        // exclusive listeners end with confirm complete checked and auto complete unchecked.
        this.cbAutoComplete.setChecked(generalSetting.getAutoComplete() != null && generalSetting.getAutoComplete());
        this.cbConfirmComplete.setChecked(generalSetting.getConfirmComplete() != null && generalSetting.getConfirmComplete());
        this.cbConfirmBack.setChecked(generalSetting.getConfirmBack() != null && generalSetting.getConfirmBack());
        // Forces a stored false through the listener so color-code entry is unchecked and
        // disabled.
        this.cbEnterCustomer.setChecked(true);
        this.cbEnterCustomer.setChecked(generalSetting.getEnterCustomer() != null && generalSetting.getEnterCustomer());
        this.cbEnableColorCodeEntry.setChecked(generalSetting.getColorCodeEntry() != null && generalSetting.getColorCodeEntry());

        this.cbMultiOtherPayments.setChecked(generalSetting.getMultiOtherPayments() != null && generalSetting.getMultiOtherPayments());
        // Loaded after quick select and deduction. If multi-service is stored as true, its
        // listener unchecks both, and quick select turning off then disables deduction.
        this.cbMultiServiceSelection.setChecked(generalSetting.getMultiServiceSelection() != null && generalSetting.getMultiServiceSelection());
        this.cbDisplayAdditionServices.setChecked(generalSetting.getDisplayAdditionServices() != null && generalSetting.getDisplayAdditionServices());
        this.cbDisplayProductSales.setChecked(generalSetting.getDisplayProductSales() != null && generalSetting.getDisplayProductSales());
        this.cbDisplayCustomerHistory.setChecked(generalSetting.getDisplayCustomerHistory() != null && generalSetting.getDisplayCustomerHistory());
        this.cbDisplayTotalInTicketReport.setChecked(generalSetting.getDisplayTicketReportTotal() != null && generalSetting.getDisplayTicketReportTotal());

        this.cbAllowServiceDiscount.setChecked(generalSetting.getAllowServDisc() != null && generalSetting.getAllowServDisc());
        this.cbEnableTechExpense.setChecked(generalSetting.getEnableTechExpense());

        // Loaded here, after the general settings; saved relies on this object being set.
        this.smsStatusSetting = this.parent.mDatabase.getGeneralSettingModel().getSmsStatusSetting();
        this.cbProcessDayEnd.setChecked(smsStatusSetting.getProcessDayEndSMS() != null && smsStatusSetting.getProcessDayEndSMS());
        this.cbProcessWeekEnd.setChecked(smsStatusSetting.getProcessWeekEndSMS() != null && smsStatusSetting.getProcessWeekEndSMS());
        this.cbSettlement.setChecked(smsStatusSetting.getSettlementSMS() != null && smsStatusSetting.getSettlementSMS());
        this.cbForgetPass.setChecked(smsStatusSetting.getForgetPassSMS() != null && smsStatusSetting.getForgetPassSMS());
        this.cbServiceDisplayByPrice.setChecked(generalSetting.getServiceDisplayByPrice() != null && generalSetting.getServiceDisplayByPrice());
        this.cbPrintVoidReceipt.setChecked(generalSetting.getPrintVoidReceipt() != null && generalSetting.getPrintVoidReceipt());
        // A null stored size leaves the spinner where it is. Any value other than 20 or 22 selects
        // the first entry, "18".
        if (generalSetting.getServiceFontSize() != null) {
            switch (generalSetting.getServiceFontSize()) {
                case 20:
                    spinnerFontSize.setSelection(1);
                    break;
                case 22:
                    spinnerFontSize.setSelection(2);
                    break;
                default:
                    spinnerFontSize.setSelection(0);
                    break;
            }
        }

        // Repeats the tip-fee rule explicitly, since the listener may not have fired if the box
        // was already in its stored state.
        if (this.cbApplyTip.isChecked()) {
            this.cbEnableTipPromt.setChecked(false);
            this.cbEnableTipPromt.setEnabled(false);
            ((View) cbEnableTipPromt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        } else {
            this.cbEnableTipPromt.setEnabled(true);
            ((View) cbEnableTipPromt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
        }

        // When the day-end setting shows total cash, the tip line, tip prompt and adjust tip are
        // forced off and disabled, overriding any stored values loaded above.
        if (parent.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isDisplayTotalCash()) {
            cbEnableTipLine.setChecked(false);
            cbEnableTipLine.setEnabled(false);
            ((View) cbEnableTipLine.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            this.cbEnableTipPromt.setChecked(false);
            this.cbEnableTipPromt.setEnabled(false);
            ((View) cbEnableTipPromt.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            this.cbEnableAdjustTip.setChecked(false);
            this.cbEnableAdjustTip.setEnabled(false);
            ((View) cbEnableAdjustTip.getParent()).setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        }
        // Loading is finished; hides the indicator and releases the sync flag.
        parent.hideProcessing();
        parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {

    }

    /**
     * Checks the form in a fixed order and stops at the first problem. It shows a dialog and, for
     * rate fields, moves focus to the field. Required text is trimmed first, so whitespace alone
     * counts as empty. When fee ranges are checked, a passing run also renumbers their ids 1..n in
     * list order.
     */
    @Override
    public boolean validated() {
        if (cbAddTaxService.isChecked() && this.serviceFeeRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for SERVICE FEE");
            serviceFeeRate.requestFocus();
            return false;
        }
        if (cbAddTaxExtra.isChecked() && this.extraChargeTaxRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for PRODUCT SALES TAXES");
            extraChargeTaxRate.requestFocus();
            return false;
        }
        if (cbEnableCashRebate.isChecked() && this.cashRebateRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for CASH REBATE");
            cashRebateRate.requestFocus();
            return false;
        }
        if (cbEnableCashRebate.isSelected() && this.cashRebateRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for CASH DISCOUNT");
            cashRebateRate.requestFocus();
            return false;
        }
        // Applies only while CD is checked.
        if (cbEnableCd.isChecked() && this.cdRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for CASH DISCOUNT");
            cdRate.requestFocus();
            return false;
        }

        // A card fee rate is required only in fixed-rate mode.
        if (cbCardPaymentFee.isChecked() && cbApplyRateFixed.isChecked() && this.cardPaymentFeeRate.getText().toString().trim().length() == 0) {
            parent.showDialog("Warning", "Please enter RATES for CARD PAYMENT FEE");
            cardPaymentFeeRate.requestFocus();
            return false;
        }

        // Fee ranges are checked only when card payment fee and fee ranges are both on. cancelled
        // always sets listFeeRanges to a non-null list, so it is not null here.
        if (cbCardPaymentFee.isChecked() && cbApplyFeeRanges.isChecked()) {
            if (listFeeRanges.size() == 0) {
                parent.requiredFieldInForm("Please define at least 1 Fee range.");
                return false;
            }
            FeeRange previous = null;
            long currentId = 1L;
            for (FeeRange fr : listFeeRanges) {
                if (fr.getAmount() == null) {
                    parent.requiredFieldInForm("Please set Amount for Fee range.");
                    return false;
                }
                if (fr.getFee() == null) {
                    parent.requiredFieldInForm("Please set Fee for Fee range.");
                    return false;
                }
                // Amounts must rise strictly from row to row. For example, 50, 100, 150 passes,
                // while 50, 100, 100 fails at the third row. Fees are not compared.
                if (previous != null && fr.getAmount() <= previous.getAmount()) {
                    parent.requiredFieldInForm("Please define a sequence Fee Ranges.");
                    return false;
                }
                // Ids are rewritten 1, 2, 3… as the rows pass, so the saved JSON carries ids that
                // follow the list order.
                fr.setId(currentId);
                currentId++;
                previous = fr;
            }
        }
        return true;
    }

    public FragmentGeneralSetting getParent() {
        return parent;
    }

    /**
     * Writes both setting objects off the UI thread. The fragment is held only through a weak
     * reference, and each stage checks that it is still there and isSafe, skipping its work
     * otherwise.
     */
    private static class CreateSettingTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final GeneralSetting generalSetting;
        private final SMSStatusSetting smsStatusSetting;

        CreateSettingTask(FragmentGeneralSetting setting, GeneralSetting generalSetting, SMSStatusSetting smsStatusSetting) {
            // The fragment is referenced weakly so the task does not keep it alive. The two
            // setting objects are held directly.
            this.mSettingReference = new WeakReference<>(setting);
            this.generalSetting = generalSetting;
            this.smsStatusSetting = smsStatusSetting;
        }

        @Override
        protected void onPreExecute() {
            // get a reference to the fragment if it is still there
            FragmentGeneralSetting fragmentSetting = mSettingReference.get();
            // The indicator is shown only if the fragment is still usable.
            if (fragmentSetting == null || !fragmentSetting.isSafe()) return;

            fragmentSetting.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FragmentGeneralSetting fragmentSetting = mSettingReference.get();
            // A missing or unsafe fragment yields null, which makes onPostExecute return at once
            // without a message.
            if (fragmentSetting == null || !fragmentSetting.isSafe()) return null;

            try {
                // The general settings are written first. If that throws, the SMS settings are not
                // written and the result is false.
                fragmentSetting.mDatabase.getGeneralSettingModel().createGeneralSetting(generalSetting);
                fragmentSetting.mDatabase.getGeneralSettingModel().createSMSStatusSetting(smsStatusSetting);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception during the write becomes a false result, which later shows the
                // failure message.
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Null means the background step skipped the write, so nothing is reported.
            if (success == null) return;

            FragmentGeneralSetting fragmentSetting = mSettingReference.get();
            if (fragmentSetting == null || !fragmentSetting.isSafe()) return;
            fragmentSetting.hideProcessing();
            // Success and failure are both reported through the parent's form dialog.
            if (success) {
                fragmentSetting.requiredFieldInForm("MISC Setting has been updated successfully.");
            } else {
                fragmentSetting.requiredFieldInForm("MISC Setting could not be updated.");
            }
            // Releases the sync flag once the save has been reported.
            fragmentSetting.sync.set(false);
        }
    }
}
