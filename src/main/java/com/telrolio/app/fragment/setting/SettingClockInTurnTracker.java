/*
 * Binds the clock-in and turn-tracker part of the general-settings screen to a stored
 * GeneralSetting record. setParent looks up every widget in the parent fragment's content pane. It
 * wires listeners that keep linked checkboxes exclusive and enable or grey out the controls that
 * depend on them, then calls cancelled() to load the stored values and render the clock-in and
 * turn lists. validated() checks the form, and saved() copies every widget into the setting before
 * handing it to HttpRequestCreate, which writes it in the background and reloads it on success.
 * The setting, the two turn lists, the service-type list and the checkPassCode flag are state
 * shared by these methods, so setParent must run before any of them.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ClockinTurnAdapter;
import com.telrolio.app.adapter.ServiceTypeDiscountAdapter;
import com.telrolio.app.adapter.TurnValueAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.ClockinTurn;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.model.TurnValue;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SettingClockInTurnTracker implements SettingInterface {
    /**
     * Host fragment that supplies the content pane, database, dialogs and keyboard helpers;
     * assigned in setParent and used by every other method, so none of them can run before
     * setParent.
     */
    private FragmentGeneralSetting parent;
    private EditText edtTurnAmount, edtFixedTurn, edtPassCode, edtTurnBlinkDuration, edtTurnApptByPercent, edtTurnApptByAmount, edtTurnApptByAmount1;
    /**
     * Turn thresholds edited through TurnValueAdapter; each entry's id is its turn count, starting
     * at 1, and saved() serialises the list into turnValueData.
     */
    private List<TurnValue> listTurnValue;
    private NoScrollableListView listViewClockinTurn;
    private NoScrollableListView listViewTurns;
    private CheckBox cbApplyClockIn, cbApplyClockInList, cbApplyClockInHighest, cbApplyTurn, cbPreTurnDate, cbApplyDisplayOrder, cbMultiColor,
            cbShơwTech, cbDoubleTurn, cbEditPasscode, cbAutoClockInTech, cbEnableEditTurn, cbByService, cbOrderByClockin, cbOrderByLastServ,
            cbEditTurnInService, cbByPriceRange, cbByPriceRange2, cbManualMonitor, cbOrderByTurn, cbBusyRemain, cbQueueIndicator, cbOrderByName,
            cbDisplayTechByTurn, cbDisplayTechByColor, cbDisplayClockinAll, cbEnable0TurnForAppt, cbNotShơwTech,
            cbEnableCarryOver, cbCarry0Turn, cbCarryRemainAmount, cbServingDurationTech, cbEnableTurnForApptByPercent,
            cbEnableTurnForApptByAmount, cbCarryApptAmountLess, cbCarryApptAmountPrev, cbPerTicket, cbPerCustomer,
            cbApplyIndividual, cbApplyAllTech, cbEnableRandomAsWi, cbPaymentQueueTurnMain, cbPaymentQueueTurnTablet,
            cbPaymentQueueTurnPayment, cbTurnPriorityAppts;
    private Button btnChangePasscode;
    private View layoutByPriceRange;
    private View layoutByService1;
    private View layoutByService2;
    /**
     * Clock-in slots shown by ClockinTurnAdapter; validated() renumbers their ids 1..n and saved()
     * serialises them into predefinedTurnData.
     */
    private List<ClockinTurn> listClockinTurns;
    /**
     * Record loaded from the database model in cancelled(), filled from the widgets in saved(),
     * and replaced by the reloaded copy after a successful background save.
     */
    private GeneralSetting setting;
    /**
     * Set to true once either passcode dialog accepts a code, and never set back to false in this
     * class; saved() writes a new edit-turn passcode only while it is true.
     */
    private boolean checkPassCode = false;
    /**
     * Runs whenever the passcode checkbox changes after cancelled() has attached it, and asks for
     * the current code before the change is accepted; cancelling puts the checkbox back.
     */
    private CompoundButton.OnCheckedChangeListener checkPasscodeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            LayoutInflater factory = LayoutInflater.from(getContext());
            final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            if (isChecked) {
                dialog.setTitle("Enable Passcode to Edit Turn");
            } else {
                dialog.setTitle("Disable Passcode to Edit Turn");
            }
            dialog.setView(textEntryView);

            TextView txtDate = textEntryView.findViewById(R.id.textView1);
            txtDate.setText("Enter Passcode:");
            // With no stored edit-turn passcode, the dialog asks for the auth token's secret
            // instead and relabels the prompt to match.
            String temp = setting.getEditTurnPasscode();
            if (TextUtils.isEmpty(temp)) {
                txtDate.setText("Enter Vericode:");
                temp = parent.mDatabase.getAuthTokenInfo().getSecret();
            }
            final String passcode = temp;

            final EditText text = textEntryView.findViewById(R.id.editTextDialogUserInput);
            text.setHint("");
            text.setTextSize(30);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Numeric password input capped at 5 characters, the same length validated() requires
            // for a new passcode.
            text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            TextView textViewErrorMessage = textEntryView.findViewById(R.id.textViewErrorMessage);
            textViewErrorMessage.setPadding(0,10,0,0);

            // The positive handler is left empty because it is replaced once the dialog is shown;
            // the dialog is not cancelable, so only these two buttons close it.
            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog13, whichButton) -> {
                    })
                    .setNegativeButton("CANCEL", (dialog12, whichButton) -> {
                        parent.hideSoftKeyboard(text);
                        // The listener is detached while the checkbox is restored, because
                        // setChecked fires onCheckedChanged and would otherwise open a second
                        // passcode dialog.
                        cbEditPasscode.setOnCheckedChangeListener(null);
                        cbEditPasscode.setChecked(!isChecked);
                        cbEditPasscode.setOnCheckedChangeListener(checkPasscodeListener);
                        dialog12.cancel();
                    });
            AlertDialog alertD = dialog.create();
            // The input comes straight from the layout, so the keyboard is kept hidden only when
            // that layout already fills the field with text.
            if (text.getText().length() > 0) {
                alertD.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            // AlertDialog.getButton returns the button only after show(), so the dialog must be
            // shown before the click handler can be swapped.
            alertD.show();

            // override the positive button so the dialog stays open on a wrong passcode
            Button theButton = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(view -> {
                Boolean wantToCloseDialog = true;
                String check = text.getText().toString();
                // Accepts the master passcode exactly, or the stored code or secret ignoring case;
                // any other entry keeps the dialog open and shows the error text.
                if (!ConfigUtil.MASTER_PASS.equals(check) && !check.equalsIgnoreCase(passcode)) {
                    wantToCloseDialog = false;
                    textViewErrorMessage.setText("Incorrect passcode");
                } else {
                    // master passcode or current passcode accepted
                    parent.hideSoftKeyboard(text);
                    checkPassCode = true;
                }
                if (wantToCloseDialog) {
                    // Turning passcode protection on unlocks the change-passcode button; turning
                    // it off locks both the button and the passcode field.
                    if (isChecked) {
                        btnChangePasscode.setEnabled(true);
                    } else {
                        btnChangePasscode.setEnabled(false);

                        edtPassCode.setEnabled(false);
                        edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    }

                    alertD.dismiss();
                }
            });
        }
    };

    /**
     * Service types parsed from the appointment setting's JSON; saved() writes them back, and the
     * background task stores the appointment setting only when this list is non-empty.
     */
    private List<ServiceType> serviceTypeList = new ArrayList<>();
    private NoScrollableListView listViewTypes;
    public final Gson gson = new Gson();

    /**
     * Delegates to the parent fragment, so it is only usable after setParent has assigned it.
     */
    private Context getContext() {
        return parent.getContext();
    }

    /**
     * A null or empty list is replaced by a fresh empty one before the adapter is built; the
     * adapter gets this object through setSetting so it can call back into the panel.
     */
    public void renderServiceTypes() {
        if (serviceTypeList == null || serviceTypeList.isEmpty()) {
            serviceTypeList = new ArrayList<>();
        }

        ServiceTypeDiscountAdapter adapterStationTurnGroupSelection = new ServiceTypeDiscountAdapter(getContext(), serviceTypeList);
        adapterStationTurnGroupSelection.setSetting(this);
        listViewTypes.setAdapter(adapterStationTurnGroupSelection);
    }

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;

        // The service-type block is hidden by default and shown only when the appointment setting
        // requires adapted types and holds service-type JSON.
        listViewTypes = (NoScrollableListView) this.parent.getContentPane().findViewById(R.id.listViewTypes);
        ((View)listViewTypes.getParent()).setVisibility(View.GONE);

        if (parent.mDatabase.getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes()) {
            if (parent.mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData() != null) {
                ((View)listViewTypes.getParent()).setVisibility(View.VISIBLE);

                // Gson uses the TypeToken to build a List of ServiceType rather than untyped maps.
                serviceTypeList  = gson.fromJson(parent.mDatabase.getGeneralSettingModel()
                        .getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {}.getType());

                renderServiceTypes();
            }
        }

        cbEnableRandomAsWi = this.parent.getContentPane().findViewById(R.id.cbEnableRandomAsWi);
        cbApplyAllTech = this.parent.getContentPane().findViewById(R.id.cbApplyAllTech);
        cbApplyIndividual = this.parent.getContentPane().findViewById(R.id.cbApplyIndividual);
        cbEnableTurnForApptByPercent = this.parent.getContentPane().findViewById(R.id.cbEnableTurnForApptByPercent);
        cbEnableTurnForApptByAmount = this.parent.getContentPane().findViewById(R.id.cbEnableTurnForApptByAmount);
        cbCarryApptAmountLess = this.parent.getContentPane().findViewById(R.id.cbCarryApptAmountLess);
        cbCarryApptAmountPrev = this.parent.getContentPane().findViewById(R.id.cbCarryApptAmountPrev);
        cbPerTicket = this.parent.getContentPane().findViewById(R.id.cbPerTicket);
        cbPerCustomer = this.parent.getContentPane().findViewById(R.id.cbPerCustomer);
        edtTurnApptByPercent = this.parent.getContentPane().findViewById(R.id.edtTurnApptByPercent);
        edtTurnApptByAmount = this.parent.getContentPane().findViewById(R.id.edtTurnApptByAmount);
        edtTurnApptByAmount1 = this.parent.getContentPane().findViewById(R.id.edtTurnApptByAmount1);

        // Appointment turn by amount
        edtTurnApptByAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        parent.registerShowNumberSymbolKeyBoard(edtTurnApptByPercent, true);
        parent.registerShowNumberSymbolKeyBoard(edtTurnApptByAmount, false);
        // Limits the percentage field to values between 0 and 100.
        edtTurnApptByPercent.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        // Every edit to the amount field is copied into edtTurnApptByAmount1, keeping the second
        // view in step with what the user types.
        edtTurnApptByAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                edtTurnApptByAmount1.setText(edtTurnApptByAmount.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Per-ticket and per-customer act as a radio pair: each sets the other to its opposite.
        // Checking per-ticket unchecks per-customer, whose listener then sets per-ticket to true,
        // which it already is, so no further event fires and the loop stops.
        cbPerTicket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbPerCustomer.setChecked(false);
            } else {
                cbPerCustomer.setChecked(true);
            }
        });
        cbPerCustomer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbPerTicket.setChecked(false);
            } else {
                cbPerTicket.setChecked(true);
            }
        });
        // Same radio-pair pattern for applying the appointment percentage to all technicians or to
        // each one individually.
        cbApplyAllTech.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbApplyIndividual.setChecked(false);
            } else {
                cbApplyIndividual.setChecked(true);
            }
        });
        cbApplyIndividual.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbApplyAllTech.setChecked(false);
            } else {
                cbApplyAllTech.setChecked(true);
            }
        });
        // The three appointment turn options (zero/fixed turn, by amount, by percent) clear each
        // other when one is checked, but all three may be off. Checking by-percent also unlocks
        // the all/individual pair and the percent field; unchecking greys them out again.
        cbEnableTurnForApptByPercent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbEnable0TurnForAppt.setChecked(false);
                cbEnableTurnForApptByAmount.setChecked(false);
                cbApplyIndividual.setEnabled(true);
                cbApplyAllTech.setEnabled(true);

                ((View)cbApplyIndividual.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                ((View)cbApplyAllTech.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                edtTurnApptByPercent.setEnabled(true);
            } else {
                cbApplyIndividual.setEnabled(false);
                cbApplyAllTech.setEnabled(false);

                ((View)cbApplyIndividual.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                ((View)cbApplyAllTech.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                edtTurnApptByPercent.setEnabled(false);
            }
        });
        // Checking by-amount clears the other two appointment options and unlocks the carry
        // choices and the amount field; unchecking locks them again.
        cbEnableTurnForApptByAmount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbEnable0TurnForAppt.setChecked(false);
                cbEnableTurnForApptByPercent.setChecked(false);

                cbCarryApptAmountLess.setEnabled(true);
                cbCarryApptAmountPrev.setEnabled(true);
                ((View)cbCarryApptAmountLess.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                ((View)cbCarryApptAmountPrev.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));

                edtTurnApptByAmount.setEnabled(true);
            } else {
                cbCarryApptAmountLess.setEnabled(false);
                cbCarryApptAmountPrev.setEnabled(false);
                ((View)cbCarryApptAmountLess.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                ((View)cbCarryApptAmountPrev.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                edtTurnApptByAmount.setEnabled(false);
            }
        });

        // Choosing carry-less forces carry-previous on and locks it. Unchecking carry-less unlocks
        // carry-previous but leaves it checked.
        cbCarryApptAmountLess.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbCarryApptAmountPrev.setEnabled(false);
                ((View)cbCarryApptAmountPrev.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                cbCarryApptAmountPrev.setChecked(true);
            } else {
                cbCarryApptAmountPrev.setEnabled(true);
                ((View)cbCarryApptAmountPrev.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
            }
        });

        // By Service/Manual Monitor
        cbByService = this.parent.getContentPane().findViewById(R.id.cbByService);
        cbEditTurnInService = this.parent.getContentPane().findViewById(R.id.cbEditTurnInService);
        cbByPriceRange = this.parent.getContentPane().findViewById(R.id.cbByPriceRange);
        cbByPriceRange2 = this.parent.getContentPane().findViewById(R.id.cbByPriceRange2);
        cbManualMonitor = this.parent.getContentPane().findViewById(R.id.cbManualMonitor);
        cbOrderByTurn = this.parent.getContentPane().findViewById(R.id.cbOrderByTurn);
        cbBusyRemain = this.parent.getContentPane().findViewById(R.id.cbBusyRemain);
        cbQueueIndicator = this.parent.getContentPane().findViewById(R.id.cbQueueIndicator);
        cbOrderByName = this.parent.getContentPane().findViewById(R.id.cbOrderByName);
        cbDisplayTechByTurn = this.parent.getContentPane().findViewById(R.id.cbDisplayOrderByTurn);
        cbDisplayTechByColor = this.parent.getContentPane().findViewById(R.id.cbOrderByColor);

        layoutByPriceRange = this.parent.getContentPane().findViewById(R.id.layoutByPriceRange);
        layoutByService1 = this.parent.getContentPane().findViewById(R.id.layoutByService1);
        layoutByService2 = this.parent.getContentPane().findViewById(R.id.layoutByService2);

        // Display order by turn, name or colour is a three-way choice. Checking by-turn clears the
        // other two and disables itself, so it can only be left by checking name or colour, whose
        // handlers clear it and thereby re-enable it.
        cbDisplayTechByTurn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbOrderByName.setChecked(false);
                cbDisplayTechByColor.setChecked(false);
                cbDisplayTechByTurn.setEnabled(false);
                ((View)cbDisplayTechByTurn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            } else {
                cbDisplayTechByTurn.setEnabled(true);
                ((View)cbDisplayTechByTurn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
            }
        });
        // Unchecking by-name falls back to by-turn unless by-colour is checked. The
        // setChecked(true) on itself changes nothing, because it is already checked when this
        // runs.
        cbOrderByName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbDisplayTechByTurn.setChecked(false);
                cbOrderByName.setChecked(true);
                cbDisplayTechByColor.setChecked(false);
            } else {
                if (!cbDisplayTechByColor.isChecked()) {
                    cbDisplayTechByTurn.setChecked(true);
                }
            }
        });

        // Mirror of the by-name handler: unchecking by-colour falls back to by-turn unless by-name
        // is checked.
        cbDisplayTechByColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbDisplayTechByTurn.setChecked(false);
                cbDisplayTechByColor.setChecked(true);
                cbOrderByName.setChecked(false);
            } else {
                if (!cbOrderByName.isChecked()) {
                    cbDisplayTechByTurn.setChecked(true);
                }
            }
        });
        // Manual monitor, by service and by price range exclude one another. Checking manual
        // clears the other two and unlocks order-by-turn. Unchecking it shows the second service
        // layout, clears and locks order-by-turn, and falls back to by-service unless a price
        // range is checked.
        cbManualMonitor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbByService.setChecked(false);
                cbByPriceRange.setChecked(false);
                cbByPriceRange2.setChecked(false);
                cbByService.scrollTo(0, 0);
                cbOrderByTurn.setEnabled(true);
                ((View)cbOrderByTurn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));

            } else {
                layoutByService2.setVisibility(View.VISIBLE);
                layoutByService1.setVisibility(View.GONE);
                layoutByPriceRange.setVisibility(View.GONE);
                cbOrderByTurn.setChecked(false);
                cbOrderByTurn.setEnabled(false);
                ((View)cbOrderByTurn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                if (!cbByPriceRange.isChecked()) {
                    cbByService.setChecked(true);
                }
            }
        });
        // By service disables itself while checked, so it can only be left by checking manual or a
        // price range. Unchecking swaps layoutByService2 for layoutByService1 and clears and locks
        // the edit-turn-in-service option.
        cbByService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbManualMonitor.setChecked(false);
                cbEditTurnInService.setEnabled(true);
                ((View)cbEditTurnInService.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                cbByPriceRange.setChecked(false);
                cbByPriceRange2.setChecked(false);
                layoutByService2.setVisibility(View.VISIBLE);
                layoutByService1.setVisibility(View.GONE);
                layoutByPriceRange.setVisibility(View.GONE);
                cbByService.setEnabled(false);
            } else {
                cbEditTurnInService.setEnabled(false);
                cbEditTurnInService.setChecked(false);
                ((View)cbEditTurnInService.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                layoutByService2.setVisibility(View.GONE);
                layoutByService1.setVisibility(View.VISIBLE);
                cbByService.setEnabled(true);

            }
        });
        // Checking price range shows the price-range layout with layoutByService1. Unchecking it
        // also clears the second price-range box and falls back to by-service unless manual
        // monitor is checked.
        cbByPriceRange.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbManualMonitor.setChecked(false);
                cbByService.setChecked(false);
                layoutByPriceRange.setVisibility(View.VISIBLE);
                layoutByService2.setVisibility(View.GONE);
                layoutByService1.setVisibility(View.VISIBLE);
            } else {
                cbByPriceRange2.setChecked(false);
                layoutByService2.setVisibility(View.VISIBLE);
                layoutByService1.setVisibility(View.GONE);
                layoutByPriceRange.setVisibility(View.GONE);

                if (!cbManualMonitor.isChecked()) {
                    cbByService.setChecked(true);
                }
            }
        });
        // The second price-range box first copies its state into the main box, so that box's
        // listener runs its exclusions; it then sets the layouts itself.
        cbByPriceRange2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cbByPriceRange.setChecked(isChecked);
            if (isChecked) {
                cbByService.setChecked(false);
                layoutByPriceRange.setVisibility(View.VISIBLE);
                layoutByService2.setVisibility(View.GONE);
                layoutByService1.setVisibility(View.VISIBLE);
            } else {
                layoutByService2.setVisibility(View.VISIBLE);
                layoutByService1.setVisibility(View.GONE);
                layoutByPriceRange.setVisibility(View.GONE);
            }
        });

        cbOrderByClockin = this.parent.getContentPane().findViewById(R.id.cbOrderByClockIn);
        cbOrderByLastServ = this.parent.getContentPane().findViewById(R.id.cbOrderByLastServ);
        // Radio pair for breaking ties between equal turn counts: by clock-in time or by last
        // service. Unchecking one checks the other.
        cbOrderByClockin.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbOrderByLastServ.setChecked(false);
            } else {
                cbOrderByLastServ.setChecked(true);
            }
        }));
        cbOrderByLastServ.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbOrderByClockin.setChecked(false);
            } else {
                cbOrderByClockin.setChecked(true);
            }
        }));

        cbMultiColor = this.parent.getContentPane().findViewById(R.id.cbMultiColor);
        cbApplyTurn = this.parent.getContentPane().findViewById(R.id.cbApplyTurn);
        cbApplyDisplayOrder = this.parent.getContentPane().findViewById(R.id.cbApplyDisplayOrder);
        cbDisplayClockinAll = this.parent.getContentPane().findViewById(R.id.cbDisplayClockinAll);

        cbApplyClockIn = this.parent.getContentPane().findViewById(R.id.cbApplyClockIn);
        cbPreTurnDate = this.parent.getContentPane().findViewById(R.id.cbPreTurnDate);
        edtTurnAmount = this.parent.getContentPane().findViewById(R.id.edtTurnAmount);
        edtTurnBlinkDuration = this.parent.getContentPane().findViewById(R.id.edtTurnBlinkDuration);

        cbShơwTech = this.parent.getContentPane().findViewById(R.id.cbShơwTech);
        cbNotShơwTech = this.parent.getContentPane().findViewById(R.id.cbNotShơwTech);
        cbDoubleTurn = this.parent.getContentPane().findViewById(R.id.cbDoubleTurn);
        cbPaymentQueueTurnMain = this.parent.getContentPane().findViewById(R.id.cbPaymentQueueTurnMain);
        cbPaymentQueueTurnTablet = this.parent.getContentPane().findViewById(R.id.cbPaymentQueueTurnTablet);
        cbPaymentQueueTurnPayment = this.parent.getContentPane().findViewById(R.id.cbPaymentQueueTurnPayment);
        // The payment-queue option gates the main and tablet options; unchecking it clears and
        // locks both, so neither can be saved as true without it.
        cbPaymentQueueTurnPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbPaymentQueueTurnMain.setEnabled(true);
                ((View)cbPaymentQueueTurnMain.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                cbPaymentQueueTurnTablet.setEnabled(true);
                ((View)cbPaymentQueueTurnTablet.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            } else {
                cbPaymentQueueTurnMain.setEnabled(false);
                cbPaymentQueueTurnMain.setChecked(false);
                ((View)cbPaymentQueueTurnMain.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                cbPaymentQueueTurnTablet.setEnabled(false);
                cbPaymentQueueTurnTablet.setChecked(false);
                ((View)cbPaymentQueueTurnTablet.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            }
        });

        edtPassCode = this.parent.getContentPane().findViewById(R.id.edtPassCode);
        parent.registerShowNumberSymbolKeyBoard(edtPassCode, true, 320, 100, 1110, 360);
        cbEditPasscode = this.parent.getContentPane().findViewById(R.id.cbEditPasscode);
        cbAutoClockInTech = this.parent.getContentPane().findViewById(R.id.cbAutoClockInTech);
        cbServingDurationTech = this.parent.getContentPane().findViewById(R.id.cbServingDurationTech);
        cbEnableCarryOver = this.parent.getContentPane().findViewById(R.id.cbEnableCarryOver);
        // Turning carry-over on defaults it to carry-zero-turn and unlocks both carry modes;
        // turning it off clears and locks both. This handler uses cbCarry0Turn and
        // cbCarryRemainAmount, which are assigned further down. It still works because no checkbox
        // changes until cancelled() runs at the end of setParent.
        cbEnableCarryOver.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbCarry0Turn.setChecked(true);

                cbCarryRemainAmount.setEnabled(true);
                ((View)cbCarryRemainAmount.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                cbCarry0Turn.setEnabled(true);
                ((View)cbCarry0Turn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            } else {
                cbCarryRemainAmount.setChecked(false);
                cbCarryRemainAmount.setEnabled(false);
                ((View)cbCarryRemainAmount.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                cbCarry0Turn.setChecked(false);
                cbCarry0Turn.setEnabled(false);
                ((View)cbCarry0Turn.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            }
        });

        cbCarry0Turn = this.parent.getContentPane().findViewById(R.id.cbCarry0Turn);
        cbCarryRemainAmount = this.parent.getContentPane().findViewById(R.id.cbCarryRemainAmount);
        cbTurnPriorityAppts = this.parent.getContentPane().findViewById(R.id.cbTurnPriorityAppts);

        // Carry-remain-amount and carry-zero-turn exclude each other, and while carry-over is on,
        // unchecking one checks the other, so exactly one stays selected. Carry-remain-amount also
        // gates the appointment-priority option.
        cbCarryRemainAmount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbCarry0Turn.setChecked(false);

                cbTurnPriorityAppts.setEnabled(true);
                ((View)cbTurnPriorityAppts.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            } else {
                cbTurnPriorityAppts.setChecked(false);
                cbTurnPriorityAppts.setEnabled(false);
                ((View)cbTurnPriorityAppts.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                if (cbEnableCarryOver.isChecked()) {
                    cbCarry0Turn.setChecked(true);
                }
            }
        });

        cbCarry0Turn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbCarryRemainAmount.setChecked(false);
            } else {
                if (cbEnableCarryOver.isChecked()) {
                    cbCarryRemainAmount.setChecked(true);
                }
            }
        });

        cbEnableEditTurn = this.parent.getContentPane().findViewById(R.id.cbEnableEditTurn);
        // Disabling turn editing wipes and locks the passcode field, and locks the passcode
        // checkbox and the change button; the checkbox's checked state is left unchanged.
        cbEnableEditTurn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbEditPasscode.setEnabled(true);
                ((View)cbEditPasscode.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));

            } else {
                edtPassCode.setEnabled(false);
                edtPassCode.getText().clear();
                edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                cbEditPasscode.setEnabled(false);
                ((View)cbEditPasscode.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                btnChangePasscode.setEnabled(false);
            }
        });
        btnChangePasscode = this.parent.getContentPane().findViewById(R.id.btnChangePasscode);
        AbstractFragment.setButtonEffect(btnChangePasscode, R.color.color_sky_bold);
        // Asks for the current passcode (or the secret when none is stored) before the passcode
        // field may be edited.
        btnChangePasscode.setOnClickListener(view -> {

            LayoutInflater factory = LayoutInflater.from(getContext());
            final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle("Change Passcode for Edit Turn");
            dialog.setView(textEntryView);

            TextView txtDate = textEntryView.findViewById(R.id.textView1);
            txtDate.setText("Enter Passcode:");
            String temp = setting.getEditTurnPasscode();
            if (TextUtils.isEmpty(temp)) {
                txtDate.setText("Enter Vericode:");
                temp = parent.mDatabase.getAuthTokenInfo().getSecret();
            }
            final String passcode = temp;

            final EditText text = textEntryView.findViewById(R.id.editTextDialogUserInput);
            text.setHint("");
            text.setTextSize(30);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

            TextView textViewErrorMessage = textEntryView.findViewById(R.id.textViewErrorMessage);
            textViewErrorMessage.setPadding(0,10,0,0);
            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog1, whichButton) -> {
                    })
                    .setNegativeButton("CANCEL", (dialog14, whichButton) -> {
                        parent.hideSoftKeyboard(text);
                        dialog14.cancel();
                    });
            AlertDialog alertD = dialog.create();
            if (text.getText().length() > 0) {
                alertD.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            alertD.show();

            // override the positive button so the dialog stays open on a wrong passcode
            Button theButton = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(v -> {
                Boolean wantToCloseDialog = true;
                String check = text.getText().toString();
                // Same acceptance rule as the toggle dialog: the master passcode exactly, or the
                // current code ignoring case.
                if (!ConfigUtil.MASTER_PASS.equals(check) && !check.equalsIgnoreCase(passcode)) {
                    wantToCloseDialog = false;
                    textViewErrorMessage.setText("Incorrect passcode");
                } else {
                    // master passcode or current passcode accepted
                    btnChangePasscode.setEnabled(false);
                    edtPassCode.setEnabled(true);
                    edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                    parent.hideSoftKeyboard(text);
                    checkPassCode = true;
                }
                if (wantToCloseDialog) {
                    alertD.dismiss();
                    // Clicks the passcode field after the dialog closes, so whatever click
                    // handling the parent registered for that field runs at once.
                    edtPassCode.performClick();
                }
            });
        });

        listViewClockinTurn = this.parent.getContentPane().findViewById(R.id.listClockin);
        listViewTurns = this.parent.getContentPane().findViewById(R.id.listTurns);

        cbApplyClockInList = this.parent.getContentPane().findViewById(R.id.cbApplyClockInList);
        cbApplyClockInHighest = this.parent.getContentPane().findViewById(R.id.cbApplyClockInHighest);
        cbEnable0TurnForAppt = this.parent.getContentPane().findViewById(R.id.cbEnable0TurnForAppt);

        edtFixedTurn = this.parent.getContentPane().findViewById(R.id.edtFixedTurn);
        // Fixed appointment turn is limited to the range 0 to 100 and also passes the
        // decimal-digits filter.
        edtFixedTurn.setFilters(new InputFilter[]{new InputFilterMinMax("0","100"),new DecimalDigitsInputFilter(5, 2)});
        parent.registerShowNumberSymbolKeyBoard(edtFixedTurn, false);

        // Checking the fixed-turn option clears the amount and percent options and unlocks its
        // field; unchecking only locks the field.
        cbEnable0TurnForAppt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                cbEnableTurnForApptByAmount.setChecked(false);
                cbEnableTurnForApptByPercent.setChecked(false);

                edtFixedTurn.setEnabled(true);
            } else {
                edtFixedTurn.setEnabled(false);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(edtTurnAmount, false);
        parent.registerShowNumberSymbolKeyBoard(edtTurnBlinkDuration, true, 320, 280, 1110, 360);
        // Radio pair for the start-of-day turn order: by clock-in or by the previous day's turns.
        cbApplyClockIn.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbPreTurnDate.setChecked(false);
            } else {
                cbPreTurnDate.setChecked(true);
            }
        }));
        cbPreTurnDate.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbApplyClockIn.setChecked(false);
            } else {
                cbApplyClockIn.setChecked(true);
            }
        }));

        // Predefined clock-in list and highest turn exclude each other when checked, but both may
        // be off.
        cbApplyClockInList.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbApplyClockInHighest.setChecked(false);
            }
        }));
        cbApplyClockInHighest.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                cbApplyClockInList.setChecked(false);
            }
        }));

        //add clockin group:
        Button btnAdd = this.parent.getContentPane().findViewById(R.id.btnAdd);
        AbstractFragment.setButtonEffect(btnAdd, R.color.color_green);
        // Both add buttons append a blank entry and re-render the list, up to 10 entries each.
        btnAdd.setOnClickListener(view -> addClockIn());

        Button btnAddTurn = this.parent.getContentPane().findViewById(R.id.btnAddTurn);
        AbstractFragment.setButtonEffect(btnAddTurn, R.color.color_green);
        btnAddTurn.setOnClickListener(view -> addTurnValue());

        // Must run last: it fires the listeners wired above, which refer to widgets that are only
        // looked up by this point. It also leaves both lists non-null, which the render calls
        // need.
        cancelled();
        renderListClockIn();
        renderListTurn();
    }

    /**
     * Builds a fresh adapter on every call, so any change to listClockinTurns shows only after
     * this runs again.
     */
    public void renderListClockIn() {
        ClockinTurnAdapter adapter = new ClockinTurnAdapter(parent.getContext(), listClockinTurns);
        adapter.setSetting(this);
        listViewClockinTurn.setAdapter(adapter);
    }

    private void addClockIn() {
        if (listClockinTurns == null) {
            listClockinTurns = new ArrayList<>();
        }

        // Caps the list at 10; the eleventh add shows an information dialog and changes nothing.
        if (listClockinTurns.size() >= 10) {
            parent.showDialog(getParent().getContext().getString(R.string.information), "Maximum : 10 clockins");
            return;
        }

        ClockinTurn clone = new ClockinTurn();
        // The new id is one past the current size. With 4 slots the new one gets id 5, in line
        // with the 1..n numbering validated() keeps.
        clone.setId(listClockinTurns.size() + 1L);

        listClockinTurns.add(clone);
        renderListClockIn();
    }

    public void renderListTurn() {
        TurnValueAdapter adapter = new TurnValueAdapter(parent.getContext(), listTurnValue);
        adapter.setSetting(this);
        listViewTurns.setAdapter(adapter);
    }

    /**
     * Appends a blank threshold whose amount stays null until the user fills it in; validatedTurns
     * rejects the save while it is null.
     */
    private void addTurnValue() {
        if (listTurnValue == null) {
            listTurnValue = new ArrayList<>();
        }

        if (listTurnValue.size() >= 10) {
            parent.showDialog(getParent().getContext().getString(R.string.information), "Maximum : 10 Turns");
            return;
        }

        TurnValue clone = new TurnValue();
        // The id doubles as the turn count in validation messages. With 2 entries the new one is
        // id 3 and is reported as "3 Turns".
        clone.setId(listTurnValue.size() + 1L);

        listTurnValue.add(clone);
        renderListTurn();
    }
    
    /**
     * Copies every widget into the setting and starts the background write. Callers are expected
     * to have passed validated() first.
     */
    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A missing record or one without an id is replaced by a new GeneralSetting. Whatever
        // fields this method does not set stay at their defaults in it.
        if (setting == null || setting.getId() == null) {
            setting = new GeneralSetting();
        }
        setting.setPaymentQueueTurnMain(cbPaymentQueueTurnMain.isChecked());
        setting.setPaymentQueueTurnPayment(cbPaymentQueueTurnPayment.isChecked());
        setting.setPaymentQueueTurnTablet(cbPaymentQueueTurnTablet.isChecked());
        setting.setEnable0TurnAppt(cbEnable0TurnForAppt.isChecked());
        setting.setFixedTurnAppt(NumberUtil.parseDouble(edtFixedTurn.getText().toString()));
        setting.setClockIn(cbApplyClockIn.isChecked());
        setting.setPreDateTurn(cbPreTurnDate.isChecked());
        setting.setTurnValue(NumberUtil.parseDouble(edtTurnAmount.getText().toString()));
        setting.setTurnBlinkDuration(NumberUtil.parseInt(edtTurnBlinkDuration.getText().toString().trim()));
        setting.setShowTechVacationInRED(cbShơwTech.isChecked());
        setting.setNotshowTechVacation(cbNotShơwTech.isChecked());
        setting.setDoubleTurn(cbDoubleTurn.isChecked());
        setting.setPosMachineId(parent.mDatabase.getStation().getPosId());
        setting.setApplyHighestTurn(cbApplyClockInHighest.isChecked());
        setting.setApplyPredefinedTurn(cbApplyClockInList.isChecked());
        // An empty list is stored as null rather than "[]". After cancelled() both lists hold at
        // least one entry unless an adapter has removed them all.
        String clockinTurnJson = listClockinTurns.size() > 0 ? new Gson().toJson(listClockinTurns) : null;
        setting.setPredefinedTurnData(clockinTurnJson);
        String clockinTurnJson2 = listTurnValue.size() > 0 ? new Gson().toJson(listTurnValue) : null;
        setting.setTurnValueData(clockinTurnJson2);
        setting.setEnableEditTurn(cbEnableEditTurn.isChecked());
        setting.setEnablePasscode(cbEditPasscode.isChecked());
        // The passcode is written only when protection is on and a passcode dialog was accepted;
        // otherwise the stored code is kept.
        if (cbEditPasscode.isChecked() && checkPassCode) {
            setting.setEditTurnPasscode(edtPassCode.getText().toString());
        }
        setting.setMultiColor(cbMultiColor.isChecked());
        setting.setApplyTechDisplayOrder(cbApplyDisplayOrder.isChecked());
        setting.setApplyTurnOrderInMain(cbApplyTurn.isChecked());
        setting.setDisplayClockinAll(cbDisplayClockinAll.isChecked());
        setting.setAutoClockInTech(cbAutoClockInTech.isChecked());

        setting.setEnableServingDurationTech(cbServingDurationTech.isChecked());


        setting.setCarryRemainAmount(cbCarryRemainAmount.isChecked());
        setting.setTurnPriorityAppts(cbTurnPriorityAppts.isChecked());
        setting.setEnableCarryOver(cbEnableCarryOver.isChecked());
        setting.setCarry0Turn(cbCarry0Turn.isChecked());
        setting.setOrderByClockIn(cbOrderByClockin.isChecked());
        setting.setOrderByLastServ(cbOrderByLastServ.isChecked());
        setting.setEnableTurnForApptByAmount(cbEnableTurnForApptByAmount.isChecked());
        setting.setEnableTurnForApptByPercent(cbEnableTurnForApptByPercent.isChecked());
        // The amount and percent values are overwritten only while their option is checked, so a
        // disabled option keeps its previous number in the record.
        if (cbEnableTurnForApptByAmount.isChecked()) {
            setting.setTurnApptByAmount(NumberUtil.parseDouble(edtTurnApptByAmount.getText().toString().trim()));
        }
        setting.setCarryApptAmountLess(cbCarryApptAmountLess.isChecked());
        setting.setCarryApptAmountPrev(cbCarryApptAmountPrev.isChecked());
        if (cbEnableTurnForApptByPercent.isChecked()) {
            setting.setTurnApptByPercent(NumberUtil.parseDouble(edtTurnApptByPercent.getText().toString().trim()));
        }
        // Only one side of each radio pair is stored: per-customer stands for per-ticket, and
        // all-technicians stands for individual, since the listeners keep each pair opposite.
        setting.setTurnPerCustomer(cbPerCustomer.isChecked());
        setting.setEnableRandomAsWi(cbEnableRandomAsWi.isChecked());
        setting.setApplyTurnForApptByPercentAll(cbApplyAllTech.isChecked());

        setting.setTurnByPriceRange(cbByPriceRange.isChecked());
        setting.setTurnByService(cbByService.isChecked());
        setting.setEnableEditTurnInService(cbEditTurnInService.isChecked());
        setting.setManualMonitor(cbManualMonitor.isChecked());
        setting.setOrderByTurn(cbOrderByTurn.isChecked());
        setting.setBusyRemain(cbBusyRemain.isChecked());
        setting.setQueueIndicator(cbQueueIndicator.isChecked());
        setting.setOrderByName(cbOrderByName.isChecked());
        setting.setDisplayTechByColor(cbDisplayTechByColor.isChecked());


        // The updated service types go into the in-memory appointment setting now. The background
        // task persists it under the same non-empty condition.
        if (serviceTypeList.size() > 0) {
            parent.mDatabase.getGeneralSettingModel().getAppointmentSetting().setServiceTypeData(new Gson().toJson(serviceTypeList));
        }

        // Runs the write off the UI thread. The task refreshes this.setting from the database only
        // if the write succeeds.
        new HttpRequestCreate(parent, this).execute(setting);

    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one message and often
     * moves focus to the offending field.
     */
    @Override
    public boolean validated() {
        if (!cbApplyClockIn.isChecked() && !cbPreTurnDate.isChecked()) {
            parent.requiredFieldInForm("Please select the Turn Order - Stating of Day!");
            return false;
        }

        if (!cbOrderByClockin.isChecked() && !cbOrderByLastServ.isChecked()) {
            parent.requiredFieldInForm("Please select the Turn Order - Equal No. Of Turn!");
            return false;
        }

        if (TextUtils.isEmpty(edtTurnAmount.getText())) {
            parent.requiredFieldInForm("Please input the turn value!");
            return false;
        }

        if (!validatedTurns()) {
            return false;
        }

        // With price-range turns and carry-over both on, one carry mode must be selected. The
        // carry listeners usually keep one checked, but this rejects the state if neither is.
        if (cbByPriceRange.isChecked() && cbEnableCarryOver.isChecked() && !cbCarry0Turn.isChecked() && !cbCarryRemainAmount.isChecked()) {
            parent.requiredFieldInForm("Please select Carry-over OR Manual Edit Turn !");
            return false;
        }

        if (cbEnableTurnForApptByAmount.isChecked() && edtTurnApptByAmount.getText().toString().isEmpty()) {
            parent.requiredFieldInForm("Please input Appointment Turn Amount !");
            edtTurnApptByAmount.requestFocus();
            return false;
        }

        if (cbEnableTurnForApptByPercent.isChecked() && edtTurnApptByPercent.getText().toString().isEmpty()) {
            parent.requiredFieldInForm("Please input Appointment Turn Amount By Percentage !");
            edtTurnApptByPercent.requestFocus();
            return false;
        }

        if (cbEnable0TurnForAppt.isChecked() && edtFixedTurn.getText().toString().isEmpty()) {
            parent.requiredFieldInForm("Please input FIXED Turn For Appointment !");
            edtFixedTurn.requestFocus();
            return false;
        }


        // The predefined clock-in list is checked only while that option is on: at least one slot,
        // every slot with a time, and times strictly increasing down the list.
        if(cbApplyClockInList.isChecked()) {
            if(listClockinTurns.size() == 0){
                parent.requiredFieldInForm("Please define at least 1 clockin");
                return false;
            }

            ClockinTurn clockinTurnPrev = null;
            long i = 1;
            for(ClockinTurn clockinTurn : listClockinTurns) {
                if (clockinTurn.getTime() == null || clockinTurn.getTime().isEmpty()) {
                    parent.requiredFieldInForm("Please define time for clock-in");
                    return false;
                }


                if (clockinTurnPrev != null) {

                    // Times are parsed as 12-hour clock with AM/PM in US locale. "09:00 AM"
                    // followed by "08:30 AM" or by another "09:00 AM" is rejected, while "09:00
                    // AM" then "01:00 PM" passes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    try {
                        Date dateCurrent = dateFormat.parse(clockinTurn.getTime());
                        Date datePrev = dateFormat.parse(clockinTurnPrev.getTime());

                        if (dateCurrent.getTime() <= datePrev.getTime()) {
                            parent.requiredFieldInForm("Please define a sequence time for clock-in");
                            return false;
                        }
                    }
                    catch(ParseException parseException) {
                        // A time that fails to parse only logs the error, so that pair is not
                        // compared and validation goes on.
                        parseException.printStackTrace();
                    }

                }
                // Renumbers ids 1..n in list order as a side effect, even if a later check fails.
                clockinTurn.setId(i++);
                clockinTurnPrev = clockinTurn;
            }
        }

        // The passcode field is enabled only after the change-passcode dialog succeeds, so a new
        // code is required only then. The input is capped at 5 characters, so it must be exactly 5
        // digits.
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


        if (TextUtils.isEmpty(edtTurnBlinkDuration.getText())) {
            parent.requiredFieldInForm("Please input the Tech display timer!");
            edtTurnBlinkDuration.requestFocus();
            return false;
        }

        // The tech display timer must be at least 5 seconds; "4" is rejected and "5" passes.
        if (NumberUtil.parseInt(edtTurnBlinkDuration.getText().toString().trim()) < 5) {
            parent.requiredFieldInForm("Tech display timer must be EQUAL or GREATER than 5 seconds!");
            edtTurnBlinkDuration.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Every threshold needs an amount, and the amounts may not decrease down the list; equal
     * neighbours are allowed. Amounts 10, 15, 15 pass, but 10 then 8 fails with a message naming
     * the second entry's id.
     */
    private boolean validatedTurns() {
        TurnValue turnPrev = null;
        for(TurnValue turn : listTurnValue) {

            if(turn.getAmount() == null) {
                parent.requiredFieldInForm((turn.getId() == 1) ? "Please define value for \"1 Turn\"" : String.format("Please define value for \"%s Turns\"", turn.getId()));
                return false;
            }
            if(turnPrev != null) {
                if(turnPrev.getAmount() > turn.getAmount()) {
                    parent.requiredFieldInForm(String.format("Please define a higher value for \"%s Turns\"", turn.getId()));
                    return false;
                }
            }
            // Keeps a deep copy of the entry just checked, so the next comparison uses the amount
            // seen during this pass.
            turnPrev = GsonUtils.deepCopy(turn, TurnValue.class);
        }
        return true;
    }

    /**
     * Reloads the stored setting and pushes it into the widgets, discarding unsaved edits.
     * setParent also calls it to populate the form the first time.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        this.setting = parent.mDatabase.getGeneralSettingModel().getGeneralSetting();

        // Setting
        if (setting != null && setting.getId() != null) {
            cbApplyClockIn.setChecked(setting.getClockIn() != null && setting.getClockIn());
            cbPreTurnDate.setChecked(setting.getPreDateTurn() != null && setting.getPreDateTurn());
            cbOrderByClockin.setChecked(setting.getOrderByClockIn() != null && setting.getOrderByClockIn());
            cbOrderByLastServ.setChecked(setting.getOrderByLastServ() != null && setting.getOrderByLastServ());

            if (setting.getTurnValue() != null) {
                edtTurnAmount.setText(FormatUtils.df2.format(setting.getTurnValue()));
            }

            if (setting.getTurnBlinkDuration() != null) {
                edtTurnBlinkDuration.setText(FormatUtils.df0.format(setting.getTurnBlinkDuration()));
            }

            // Setting true before the stored value forces a real change when the stored value is
            // false, so the unchecked branch of the listener always runs and the dependent layouts
            // and locks are set. A lone setChecked(false) on a box that is already unchecked would
            // fire nothing.
            cbByService.setChecked(true);
            cbByService.setChecked(setting.getTurnByService() != null && setting.getTurnByService());
            cbEditTurnInService.setChecked(setting.getEnableEditTurnInService() != null && setting.getEnableEditTurnInService());
            cbByPriceRange.setChecked(setting.getTurnByPriceRange() != null && setting.getTurnByPriceRange());
            cbManualMonitor.setChecked(setting.getManualMonitor() != null && setting.getManualMonitor());
            cbOrderByTurn.setChecked(setting.getOrderByTurn() != null && setting.getOrderByTurn());
            cbBusyRemain.setChecked(setting.getBusyRemain() != null && setting.getBusyRemain());
            cbQueueIndicator.setChecked(setting.getQueueIndicator() != null && setting.getQueueIndicator());
            // By-turn is checked as the baseline, then name or colour override it if stored,
            // through the three-way display listeners.
            cbDisplayTechByTurn.setChecked(true);
            cbOrderByName.setChecked(setting.getOrderByName() != null && setting.getOrderByName());
            cbDisplayTechByColor.setChecked(setting.getDisplayTechByColor() != null && setting.getDisplayTechByColor());


            // The passcode checkbox starts locked; checking edit-turn through its listener unlocks
            // it.
            cbEditPasscode.setEnabled(false);
            ((View)cbEditPasscode.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
            if (setting.getEnableEditTurn()) {
                cbEnableEditTurn.setChecked(true);
            }
            if (setting.getEnablePasscode()) {
                cbEditPasscode.setChecked(true);
            } else {
                btnChangePasscode.setEnabled(false);
            }
            // The toggle listener is attached only after the stored state is restored, so loading
            // does not open the passcode dialog. Without a record with an id it is not attached in
            // this method at all.
            cbEditPasscode.setOnCheckedChangeListener(checkPasscodeListener);

            edtPassCode.setEnabled(false);
            edtPassCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

            // These three getters are read straight into setChecked, without the null checks used
            // for most other fields.
            cbMultiColor.setChecked(setting.getMultiColor());
            cbApplyDisplayOrder.setChecked(setting.getApplyTechDisplayOrder());
            cbApplyTurn.setChecked(setting.getApplyTurnOrderInMain());

            cbDisplayClockinAll.setChecked(setting.getDisplayClockinAll() != null && setting.getDisplayClockinAll());

            cbPaymentQueueTurnMain.setChecked(setting.getPaymentQueueTurnMain() != null && setting.getPaymentQueueTurnMain());
            cbPaymentQueueTurnTablet.setChecked(setting.getPaymentQueueTurnTablet() != null && setting.getPaymentQueueTurnTablet());
            // Same true-then-stored trick, so the main and tablet options are locked and cleared
            // when the stored payment-queue value is false.
            cbPaymentQueueTurnPayment.setChecked(true);
            cbPaymentQueueTurnPayment.setChecked(setting.getPaymentQueueTurnPayment() != null && setting.getPaymentQueueTurnPayment());

            cbPerCustomer.setChecked(true);
            cbPerCustomer.setChecked(setting.getTurnPerCustomer());
            cbEnableRandomAsWi.setChecked(setting.getEnableRandomAsWi());

            // Appointment Turn
            cbEnableTurnForApptByAmount.setChecked(true);
            cbEnableTurnForApptByPercent.setChecked(true);
            edtFixedTurn.setEnabled(false);
            cbEnable0TurnForAppt.setChecked(setting.getEnable0TurnAppt());
            if (setting.getEnable0TurnAppt()) {
                edtFixedTurn.setText(FormatUtils.df2max.format(setting.getFixedTurnAppt()));
            }
            cbEnableTurnForApptByAmount.setChecked(setting.getEnableTurnForApptByAmount());
            cbEnableTurnForApptByPercent.setChecked(setting.getEnableTurnForApptByPercent());
            edtTurnApptByAmount.setText(FormatUtils.df2.format(setting.getTurnApptByAmount()));
            edtTurnApptByPercent.setText(FormatUtils.df0.format(setting.getTurnApptByPercent()));
            cbCarryApptAmountLess.setChecked(setting.getCarryApptAmountLess());
            cbCarryApptAmountPrev.setChecked(setting.getCarryApptAmountPrev());
            cbApplyAllTech.setChecked(true);
            cbApplyAllTech.setChecked(setting.getApplyTurnForApptByPercentAll());

            cbShơwTech.setChecked(setting.getShowTechVacationInRED() != null && setting.getShowTechVacationInRED());
            cbNotShơwTech.setChecked(setting.getNotshowTechVacation() != null && setting.getNotshowTechVacation());
            cbDoubleTurn.setChecked(setting.getDoubleTurn() != null && setting.getDoubleTurn());
            cbApplyClockInHighest.setChecked(setting.getApplyHighestTurn() != null && setting.getApplyHighestTurn());
            cbApplyClockInList.setChecked(setting.getApplyPredefinedTurn() != null && setting.getApplyPredefinedTurn());

            Gson gson = new Gson();
            // Lists are replaced only when JSON is stored; otherwise the current lists are kept,
            // or the defaults below fill them.
            if (setting.getPredefinedTurnData() != null) {
                listClockinTurns = gson.fromJson(setting.getPredefinedTurnData(), new TypeToken<List<ClockinTurn>>() {}.getType());
            }
            if (setting.getTurnValueData() != null) {
                listTurnValue = gson.fromJson(setting.getTurnValueData(), new TypeToken<List<TurnValue>>() {}.getType());
            }

            cbAutoClockInTech.setChecked(setting.getAutoClockInTech() != null && setting.getAutoClockInTech());
            cbServingDurationTech.setChecked(setting.getEnableServingDurationTech() != null && setting.getEnableServingDurationTech());

            // Forcing carry-over on first means the unchecked branch runs whenever the stored
            // value is false, clearing and locking both carry modes before their own stored values
            // are applied.
            cbEnableCarryOver.setChecked(true);
            cbEnableCarryOver.setChecked(setting.getEnableCarryOver() != null && setting.getEnableCarryOver());
            cbCarry0Turn.setChecked(setting.getCarry0Turn() != null && setting.getCarry0Turn());
            cbCarryRemainAmount.setChecked(setting.getCarryRemainAmount() != null && setting.getCarryRemainAmount());
            cbTurnPriorityAppts.setChecked(setting.getTurnPriorityAppts() != null&& setting.getTurnPriorityAppts());
        }

        // An empty or missing clock-in list becomes four blank slots with ids 1 to 4.
        if (listClockinTurns == null || listClockinTurns.isEmpty()) {
            listClockinTurns = new ArrayList<>();
            for (long i = 0; i < 4; i++) {
                ClockinTurn clone = new ClockinTurn();
                clone.setId(i+1);

                listClockinTurns.add(clone);
            }
        }

        // An empty turn list gets a single "1 Turn" entry whose amount is the stored turn value,
        // or null when there is no setting.
        if (listTurnValue == null || listTurnValue.isEmpty()) {
            listTurnValue = new ArrayList<>();
            TurnValue clone = new TurnValue();
            clone.setAmount(setting != null ? setting.getTurnValue() : null);
            clone.setId(1L);

            listTurnValue.add(clone);
        }

        parent.hideProcessing();
        // Clears the parent's sync flag once loading has finished.
        parent.sync.set(false);
    }

    public FragmentGeneralSetting getParent() {
        return parent;
    }

    /**
     * The body is empty, so calling it changes no widget or setting.
     */
    @Override
    public void defaultSetting() {

    }

    /**
     * Background write of the setting. It holds the fragment and this panel through weak
     * references, so a running task does not keep either of them reachable.
     */
    private static class HttpRequestCreate extends AsyncTask<GeneralSetting, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingClockInTurnTracker> mSettingClockInTurnTrackerReference;

        HttpRequestCreate(FragmentGeneralSetting setting, SettingClockInTurnTracker slf) {
            this.mSettingReference = new WeakReference<>(setting);
            this.mSettingClockInTurnTrackerReference = new WeakReference<>(slf);
        }

        /**
         * Shows the progress indicator only if the fragment is still reachable and passes its
         * isSafe check.
         */
        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = this.mSettingReference.get();

            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        /**
         * Returns true after a successful write, false if any exception is thrown, and null when
         * the fragment is gone or fails isSafe, so that no write is attempted.
         */
        @Override
        protected Boolean doInBackground(GeneralSetting... strings) {
            FragmentGeneralSetting setting = this.mSettingReference.get();

            if (setting != null && setting.isSafe()) {
                try {
                    GeneralSetting requestFranchise = strings[0];
                    setting.mDatabase.getGeneralSettingModel().createGeneralSetting(requestFranchise);

                    SettingClockInTurnTracker slf = mSettingClockInTurnTrackerReference.get();
                    // The appointment setting holding the service types is written only when this
                    // panel is still reachable and its list is non-empty, matching the condition
                    // in saved().
                    if (slf != null && slf.serviceTypeList.size() > 0) {
                        setting.mDatabase.getGeneralSettingModel().createAppointmentSetting(setting.mDatabase.getGeneralSettingModel().getAppointmentSetting());
                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means no write was tried. It returns without hiding the progress
            // indicator or clearing the sync flag.
            if (result == null) {
                return;
            }
            FragmentGeneralSetting setting = this.mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();
                if (Objects.equals(result, true)) {
                    setting.requiredFieldInForm("Clock In & Turn Tracker have been updated successfully.");
                    SettingClockInTurnTracker slf = mSettingClockInTurnTrackerReference.get();
                    if (slf != null) {
                        // Reloads the record from the model so this.setting holds what was just
                        // stored, including any id assigned on creation, and the next save updates
                        // it.
                        slf.setting = setting.mDatabase.getGeneralSettingModel().getGeneralSetting();
                    }
                } else {
                    setting.requiredFieldInForm("Clock In & Turn Tracker could not be updated. Please try again.");
                }
                // Clears the parent's sync flag whether the write succeeded or failed, but only
                // when the fragment is still reachable.
                setting.sync.set(false);
            }
        }
    }
}
