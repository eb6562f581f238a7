/*
 * Binds the day-end process section of the general settings screen to a DayEndProcessSetting
 * model. setParent looks up every control in the parent's content pane, wires the add, remove and
 * selection handlers for the recipient phone and email lists, builds their adapters, and then
 * calls cancelled to fill the controls from the stored model. cancelled reads the model from the
 * parent's database into the widgets. saved copies every widget back into the same model and hands
 * it to a background task that writes it through the database's general setting model. setParent
 * must run before any other method, because every view field is null until it does.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.DayEndProcessSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class SettingDayEndProcess implements SettingInterface {

    private static final String TAG = SettingDayEndProcess.class.getSimpleName();
    /**
     * Supplies the content pane, context, database, dialogs and sync flag. It is set once by
     * setParent and used by every later call.
     */
    private FragmentGeneralSetting parent;

    private Button btnAddDayEndProcess;
    private Button btnRemoveDayEndProcess;
    private EditText editMobilePhone;
    private ListView lvMobilePhones;

    private Button btnAdd;
    private Button btnRemove;
    private EditText editEmailAddress;
    private ListView lvEmails;

    /**
     * Backing lists for the two ListView adapters, which hold these same list objects. The lists
     * are final and only edited in place (clear, add, remove), so each change reaches the adapter
     * after notifyDataSetChanged. Phones are kept here in display form; saved strips the dashes
     * only from a copy.
     */
    private final List<String> phoneList = new ArrayList<>();
    private final List<String> emailList = new ArrayList<>();

    /**
     * Index of the highlighted row in each list, or -1 for none. The remove handlers do nothing at
     * -1 and set it back to -1 after a removal. cancelled resets both whenever it reloads the
     * lists.
     */
    private int phonePosition = -1;
    private int emailPosition = -1;

    private CheckBox sheduledCutoff, overallTotalRevenue, totalSalonEarning, totalTechPayouts,
        totalGuests, totalServiceAmountTech, commissionTech, totalTipTech, tipAfterReductionTech,
            techIncomeTech, smsSummary, printSummary, overallSummary, paymentBreakdown, paymentDetail,
    tipDetails, salonEarning, techPayouts, customers, tarCounter, notifyTechAdditionalSettings,
            totalServiceAmountAdditionalSettings, totalTipAdditionalSettings, techIncomeAdditionalSettings,
    cbDisplayAfterDeduction, cbDisplayOtherDeduction, cbEnableAutoPrintSummary, cbEnableAutoPrintTechReceipt,
    cbDisplayTransactionDetails, cbEnableTechDailyDetails, cbDisplayTotalCash, cbEnableSettlementEmail, cbEnableSettlementSMS;
    private EditText sheduledCutoffTime;

    /**
     * Model last loaded by cancelled or reloaded after a successful save. saved writes into this
     * same object and creates a new one only when nothing was stored.
     */
    private DayEndProcessSetting setting;
    /**
     * Both adapters read phonePosition and emailPosition when drawing rows, so every selection
     * change must be followed by notifyDataSetChanged.
     */
    private ArrayAdapter<String> emailsAdapter;
    private ArrayAdapter<String> phoneAdapter;
    /**
     * Auto batch close switch and its time field. The field is editable only while the switch is
     * checked. Its text is a 12-hour h:mm value without AM or PM, as written by showTimeDialog.
     */
    private CheckBox batchClose;
    private EditText batchCloseSchedule;

    /**
     * Shows a non-cancelable Yes/No dialog that names the selected phone. Only Yes changes the
     * list, and nothing happens when no row is selected.
     */
    private final View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phonePosition >= 0) {
                new AlertDialog.Builder(SettingDayEndProcess.this.parent.getContext())
                        .setTitle(SettingDayEndProcess.this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + phoneList.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                (dialogInterface, i) -> {
                                    phoneList.remove(phonePosition);
                                    phoneAdapter.notifyDataSetChanged();
                                    // Cleared after removal so no row stays selected, and a second
                                    // press of remove does nothing until a new row is picked.
                                    phonePosition = -1;
                                }).setNegativeButton(android.R.string.no, null).show();
            }
        }
    };

    /**
     * Same flow as removePhone, applied to the email list and its selection index.
     */
    private final View.OnClickListener removeEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (emailPosition >= 0) {
                new AlertDialog.Builder(SettingDayEndProcess.this.parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + emailList.get(emailPosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                (dialogInterface, i) -> {
                                    emailList.remove(emailPosition);
                                    SettingDayEndProcess.this.emailsAdapter.notifyDataSetChanged();
                                    emailPosition = -1;
                                }).setNegativeButton(android.R.string.no, null).show();
            }
        }
    };

    public SettingDayEndProcess() {
        // Nothing to do
    }

    /**
     * Must be called once before saved, validated or cancelled. The order inside matters: both
     * adapters and batchCloseSchedule are set up before the closing call to cancelled, which
     * notifies the adapters and changes the batch close controls.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;

        btnAddDayEndProcess = parent.getContentPane().findViewById(R.id.btnAddDayEndProcess);
        btnRemoveDayEndProcess = parent.getContentPane().findViewById(R.id.btnRemoveDayEndProcess);
        editMobilePhone = parent.getContentPane().findViewById(R.id.edtMobilePhoneDayEndProcess);
        lvMobilePhones = parent.getContentPane().findViewById(R.id.lvMobilePhonesDayEndProcess);

        btnAdd = parent.getContentPane().findViewById(R.id.btnAdd);
        btnRemove = parent.getContentPane().findViewById(R.id.btnRemove);
        editEmailAddress = parent.getContentPane().findViewById(R.id.edtMobilePhone);
        lvEmails = parent.getContentPane().findViewById(R.id.lvMobilePhones);

        parent.registerShowNumberSymbolKeyBoard(editMobilePhone, true, 320, 680, 1110, 360);
        parent.registerShowKeyBoard(this.editEmailAddress, 320, 100, 1120, 360, 40, 40);

        editMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached while reformatting and attached again afterwards, so any
                // edit that reformatPhone makes to the text does not fire this same callback
                // again. An empty field is left untouched.
                editMobilePhone.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    AbstractFragment.reformatPhone(editMobilePhone, editable);
                }
                editMobilePhone.addTextChangedListener(this);
            }
        });

        btnAddDayEndProcess.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A number is added only when the field is not empty, the exact text is not
                // already listed and the parent's validatePhone accepts it. A failed validation
                // returns before the clear below, so the typed text stays for correction. Empty or
                // duplicate input is just cleared.
                if (editMobilePhone.getText().length() > 0 && !phoneList.contains(editMobilePhone.getText().toString())) {
                    if (!SettingDayEndProcess.this.parent.validatePhone(editMobilePhone.getText().toString()))
                        return;
                    phoneList.add(editMobilePhone.getText().toString());
                    phoneAdapter.notifyDataSetChanged();
                }
                editMobilePhone.getText().clear();
            }
        });

        btnAdd.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text and text rejected by ConfigUtil.validateEmail both show the same
                // warning and keep the field. A duplicate is cleared without a message. Only a new
                // valid address is appended.
                if (!TextUtils.isEmpty(editEmailAddress.getText())
                        && ConfigUtil.validateEmail(editEmailAddress.getText().toString())) {
                    if (emailList.contains(editEmailAddress.getText().toString())) {
                        editEmailAddress.getText().clear();
                        return;
                    }

                    emailList.add(editEmailAddress.getText().toString());
                    emailsAdapter.notifyDataSetChanged();
                    editEmailAddress.getText().clear();
                } else {
                    SettingDayEndProcess.this.parent.showDialog("Warning", "Please enter email");
                }
            }
        });

        // Records the clicked index and notifies the adapter, so getView moves the gray highlight
        // from the old row to the new one.
        lvMobilePhones.setOnItemClickListener((adapterView, view, i, l) -> {
            SettingDayEndProcess.this.phonePosition = i;
            SettingDayEndProcess.this.phoneAdapter.notifyDataSetChanged();
        });
        this.btnRemoveDayEndProcess.setOnClickListener(this.removePhone);

        lvEmails.setOnItemClickListener((adapterView, view, i, l) -> {
            SettingDayEndProcess.this.emailPosition = i;
            SettingDayEndProcess.this.emailsAdapter.notifyDataSetChanged();
        });
        this.btnRemove.setOnClickListener(this.removeEmail);

        this.sheduledCutoff = this.parent.getContentPane().findViewById(R.id.cbSchedule);
        this.sheduledCutoffTime = this.parent.getContentPane().findViewById(R.id.edtSchedule);
        // Tapping the cutoff field opens the shared time picker fragment, which receives the field
        // as the input to fill.
        this.sheduledCutoffTime.setOnClickListener(view -> {
            DialogFactory.TimePickerFragment timePickerFragment = new DialogFactory.TimePickerFragment();
            timePickerFragment.setContext(parent.getContext());
            timePickerFragment.setInput(sheduledCutoffTime);
            timePickerFragment.show(SettingDayEndProcess.this.parent.getFragmentManager(), "");
        });
        this.overallTotalRevenue = this.parent.getContentPane().findViewById(R.id.cbOwnerOverallTotalRevenue);
        this.totalSalonEarning = this.parent.getContentPane().findViewById(R.id.cbOwnerSalonOverallIncome);
        this.totalTechPayouts = this.parent.getContentPane().findViewById(R.id.cbOwnerTechPayouts);
        this.totalGuests = this.parent.getContentPane().findViewById(R.id.cbOwnerTotalGuest);
        this.totalServiceAmountTech = this.parent.getContentPane().findViewById(R.id.cbTechTotalServiceAmount);
        this.commissionTech = this.parent.getContentPane().findViewById(R.id.cbTechCommission);
        this.totalTipTech = this.parent.getContentPane().findViewById(R.id.cbTechTotalTip);
        this.tipAfterReductionTech = this.parent.getContentPane().findViewById(R.id.cbTechTipAfterReduction);
        this.techIncomeTech = this.parent.getContentPane().findViewById(R.id.cbTechIncome);
        this.smsSummary = this.parent.getContentPane().findViewById(R.id.cbSmsSummary);
        this.printSummary = this.parent.getContentPane().findViewById(R.id.cbPrintSummary);
        this.overallSummary = this.parent.getContentPane().findViewById(R.id.cboverallSummary);
        this.paymentBreakdown = this.parent.getContentPane().findViewById(R.id.cbpaymentBreakdown);
        this.paymentDetail = this.parent.getContentPane().findViewById(R.id.cbpaymentDetail);
        this.tipDetails = this.parent.getContentPane().findViewById(R.id.cbtipDetails);
        this.salonEarning = this.parent.getContentPane().findViewById(R.id.cbsalonEarning);
        this.techPayouts = this.parent.getContentPane().findViewById(R.id.cbtechPayouts);
        this.customers = this.parent.getContentPane().findViewById(R.id.cbcustomers);
        this.tarCounter = this.parent.getContentPane().findViewById(R.id.cbTarCounter);
        this.notifyTechAdditionalSettings = this.parent.getContentPane().findViewById(R.id.cbPremiumMember);
        this.totalServiceAmountAdditionalSettings = this.parent.getContentPane().findViewById(R.id.cbTotalServiceAmount);
        this.totalTipAdditionalSettings = this.parent.getContentPane().findViewById(R.id.cbTotalTip);
        this.techIncomeAdditionalSettings = this.parent.getContentPane().findViewById(R.id.cbTechIncomeAdditional);
        this.cbDisplayAfterDeduction = this.parent.getContentPane().findViewById(R.id.cbDisplayAfterDeduction);
        this.cbDisplayOtherDeduction = this.parent.getContentPane().findViewById(R.id.cbDisplayOtherDeduction);
        this.cbEnableAutoPrintTechReceipt = this.parent.getContentPane().findViewById(R.id.cbEnableAutoPrintTechReceipt);
        this.cbEnableAutoPrintSummary = this.parent.getContentPane().findViewById(R.id.cbEnableAutoPrintSummary);
        this.cbDisplayTransactionDetails = this.parent.getContentPane().findViewById(R.id.cbDisplayTransactionDetails);
        this.cbEnableTechDailyDetails = this.parent.getContentPane().findViewById(R.id.cbEnableTechDailyDetails);
        this.cbDisplayTotalCash = this.parent.getContentPane().findViewById(R.id.cbDisplayTotalCash);

        // Email rows use the spinner item layout, whose root view is cast straight to TextView.
        // The selected row gets a gray background. Every other row is set back to transparent,
        // because a recycled convertView would otherwise keep an old highlight.
        this.emailsAdapter =
                new ArrayAdapter<String>(this.parent.getContext(), android.R.layout.simple_spinner_item, emailList) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = ((TextView) view);
                        textView.setTextSize(20);
                        textView.setPadding(10, 5, 5, 5);

                        if (position == SettingDayEndProcess.this.emailPosition) {
                            textView.setBackgroundColor(Color.GRAY);
                        } else {
                            textView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return textView;
                    }
                };
        this.lvEmails.setAdapter(emailsAdapter);

        phoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, phoneList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView item = v.findViewById(android.R.id.text1);
                // Each phone row gets a fixed height of 40 sp converted to pixels for the current
                // display. For example, a scaled density of 2 gives 80 px.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics()));
                item.setLayoutParams(params);
                item.setGravity(Gravity.CENTER);
                item.setTextColor(Color.BLACK);

                // The background is set in both branches for the same recycling reason as in the
                // email adapter.
                if (position == phonePosition) {
                    v.setBackgroundColor(Color.GRAY);
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                return v;
            }
        };
        lvMobilePhones.setAdapter(phoneAdapter);

        AbstractFragment.setButtonEffect(this.btnAddDayEndProcess, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(this.btnRemoveDayEndProcess, R.color.color_red);
        AbstractFragment.setButtonEffect(this.btnAdd, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(this.btnRemove, R.color.color_red);

        batchClose = this.parent.getContentPane().findViewById(R.id.batchClose);
        // Enables the schedule field only while the box is checked and swaps its background
        // between the white and disabled drawables. batchCloseSchedule is assigned just below,
        // before cancelled can change the box.
        batchClose.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                batchCloseSchedule.setEnabled(true);
                batchCloseSchedule.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                batchCloseSchedule.setEnabled(false);
                batchCloseSchedule.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }
        });

        batchCloseSchedule = this.parent.getContentPane().findViewById(R.id.batchCloseSchedule);
        // Uses the local quarter-hour dialog, not the shared time picker fragment used for the
        // cutoff time.
        batchCloseSchedule.setOnClickListener(v -> {
            showTimeDialog(batchCloseSchedule);
        });

        cbEnableSettlementEmail = this.parent.getContentPane().findViewById(R.id.cbEnableSettlementEmail);
        cbEnableSettlementSMS = this.parent.getContentPane().findViewById(R.id.cbEnableSettlementSMS);

        // Fills every control from the stored model now that all views and adapters exist.
        cancelled();
    }

    /**
     * Copies each control into the model, field by field, and then starts the save task. Because
     * the model object is kept in this.setting, its fields change here before the write is
     * attempted.
     */
    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        if (this.setting == null)
            this.setting = new DayEndProcessSetting();
        // The POS id of the station in the parent's database is written on every save.
        this.setting.setPosMachineId(this.parent.mDatabase.getStation().getPosId());
        this.setting.setScheduledCutoff(this.sheduledCutoff.isChecked());
        // The cutoff time is stored as the field's text, with no conversion, unlike the batch
        // close time below.
        this.setting.setScheduledCutoffTime(this.sheduledCutoffTime.getText().toString());
        this.setting.setOverallTotalRevenue(this.overallTotalRevenue.isChecked());
        this.setting.setTotalSalonEarning(this.totalSalonEarning.isChecked());
        this.setting.setTotalTechPayouts(this.totalTechPayouts.isChecked());
        this.setting.setTotalGuests(this.totalGuests.isChecked());
        this.setting.setTotalServiceAmountTech(this.totalServiceAmountTech.isChecked());
        this.setting.setCommissionTech(this.commissionTech.isChecked());
        this.setting.setTotalTipTech(this.totalTipTech.isChecked());
        this.setting.setTipAfterReductionTech(this.tipAfterReductionTech.isChecked());
        this.setting.setTechIncomeTech(this.techIncomeTech.isChecked());
        this.setting.setSmsSummary(this.smsSummary.isChecked());
        this.setting.setPrintSummary(this.printSummary.isChecked());
        this.setting.setOverallSummary(this.overallSummary.isChecked());
        this.setting.setPaymentBreakdown(this.paymentBreakdown.isChecked());
        this.setting.setPaymentDetail(this.paymentDetail.isChecked());
        this.setting.setTipDetails(this.tipDetails.isChecked());
        this.setting.setSalonEarning(this.salonEarning.isChecked());
        this.setting.setTechPayouts(this.techPayouts.isChecked());
        this.setting.setCustomers(this.customers.isChecked());
        this.setting.setTarCounter(this.tarCounter.isChecked());
        this.setting.setNotifyTechAdditionalSettings(this.notifyTechAdditionalSettings.isChecked());
        this.setting.setTotalServiceAmountAdditionalSettings(this.totalServiceAmountAdditionalSettings.isChecked());
        this.setting.setTotalTipAdditionalSettings(this.totalTipAdditionalSettings.isChecked());
        this.setting.setTechIncomeAdditionalSettings(this.techIncomeAdditionalSettings.isChecked());
        this.setting.setDisplayServiceAfterDeduction(this.cbDisplayAfterDeduction.isChecked());
        this.setting.setDisplayOtherDeduction(this.cbDisplayOtherDeduction.isChecked());
        this.setting.setEnableAutoPrintSummary(this.cbEnableAutoPrintSummary.isChecked());
        this.setting.setEnableAutoPrintTechReceipt(this.cbEnableAutoPrintTechReceipt.isChecked());
        this.setting.setDisplayTransactionDetails(this.cbDisplayTransactionDetails.isChecked());
        this.setting.setEnableTechDailyDetails(this.cbEnableTechDailyDetails.isChecked());
        this.setting.setDisplayTotalCash(this.cbDisplayTotalCash.isChecked());

        // Phones are stored without dashes
        List<String> storedPhones = new ArrayList<>(phoneList);
        // Only the copy loses its dashes, so the on-screen list keeps its format. For example,
        // 123-456-7890 is stored as 1234567890. cancelled formats the entries again on load.
        ListIterator<String> iterator = storedPhones.listIterator();
        String phone;
        while(iterator.hasNext()){
            phone = iterator.next().toString();
            iterator.set(phone.replaceAll("-", ""));
        }

        // Both lists are joined with commas, so an empty list stores an empty string, which
        // cancelled reads back as no entries.
        this.setting.setReceivePhones(TextUtils.join(",", storedPhones));
        this.setting.setReceiveEmailAddress(TextUtils.join(",", emailList));
        this.setting.setBatchClose(batchClose.isChecked());
        this.setting.setEnableSettlementEmail(cbEnableSettlementEmail.isChecked());
        this.setting.setEnableSettlementSMS(cbEnableSettlementSMS.isChecked());

        // The dialog offers hours 2 to 10 without AM or PM, so the text is read as a PM time and
        // stored on a 24-hour clock. For example, 9:30 becomes 21:30 and 2:15 becomes 14:15. An
        // empty field stores an empty schedule.
        if (!TextUtils.isEmpty(batchCloseSchedule.getText().toString())) {
            Date date = DateUtil.formatStringToDate(batchCloseSchedule.getText().toString() + " PM", "h:mm a");
            String output = DateUtil.formatDate(date, "HH:mm");
            this.setting.setBatchCloseSchedule(output);
        } else {
            this.setting.setBatchCloseSchedule("");
        }


        // Runs the database write off the UI thread. The task shows and hides the progress
        // indicator and reloads this.setting on success.
        new HttpRequestCreate(parent, this).execute(this.setting);
    }

    /**
     * Only the batch close pair is checked. Turning on auto batch close without a time shows a
     * warning and returns false; every other combination passes.
     */
    @Override
    public boolean validated() {
        if(batchClose.isChecked() && TextUtils.isEmpty(batchCloseSchedule.getText())) {
            parent.showDialog(parent.getString(R.string.warning), "Please select time for auto batch close.");
            return false;
        }
        return true;
    }

    @Override
    public void defaultSetting() {

    }

    /**
     * Reloads the stored model into the controls and discards unsaved edits. When no model is
     * stored, nothing is changed and the controls and lists keep what they showed. In both cases
     * the progress indicator is hidden and the parent's sync flag is cleared at the end.
     */
    @Override
    public void cancelled() {
        this.parent.showProcessing();

        this.setting = this.parent.mDatabase.getGeneralSettingModel().getDayEndProcessSetting();
        if (this.setting != null) {
            this.sheduledCutoff.setChecked(this.setting.getScheduledCutoff());
            this.sheduledCutoffTime.setText(this.setting.getScheduledCutoffTime());
            this.overallTotalRevenue.setChecked(this.setting.getOverallTotalRevenue());
            this.totalSalonEarning.setChecked(this.setting.isTotalSalonEarning());
            this.totalTechPayouts.setChecked(this.setting.isTotalTechPayouts());
            this.totalGuests.setChecked(this.setting.getTotalGuests());
            this.totalServiceAmountTech.setChecked(this.setting.getTotalServiceAmountTech());
            this.commissionTech.setChecked(this.setting.getCommissionTech());
            this.totalTipTech.setChecked(this.setting.getTotalTipTech());
            this.tipAfterReductionTech.setChecked(this.setting.getTipAfterReductionTech());
            this.techIncomeTech.setChecked(this.setting.getTechIncomeTech());
            this.smsSummary.setChecked(this.setting.isSmsSummary());
            this.printSummary.setChecked(this.setting.isPrintSummary());
            this.overallSummary.setChecked(this.setting.isOverallSummary());
            this.paymentBreakdown.setChecked(this.setting.isPaymentBreakdown());
            this.paymentDetail.setChecked(this.setting.isPaymentDetail());
            this.tipDetails.setChecked(this.setting.isTipDetails());
            this.salonEarning.setChecked(this.setting.isSalonEarning());
            this.techPayouts.setChecked(this.setting.isTechPayouts());
            this.customers.setChecked(this.setting.isCustomers());
            this.tarCounter.setChecked(this.setting.isTarCounter());
            this.notifyTechAdditionalSettings.setChecked(this.setting.getNotifyTechAdditionalSettings());
            this.totalServiceAmountAdditionalSettings.setChecked(this.setting.getTotalServiceAmountAdditionalSettings());
            this.totalTipAdditionalSettings.setChecked(this.setting.getTotalTipAdditionalSettings());
            this.techIncomeAdditionalSettings.setChecked(this.setting.getTechIncomeAdditionalSettings());
            this.cbDisplayAfterDeduction.setChecked(this.setting.isDisplayServiceAfterDeduction());
            this.cbDisplayOtherDeduction.setChecked(this.setting.isDisplayOtherDeduction());
            this.cbEnableAutoPrintSummary.setChecked(this.setting.isEnableAutoPrintSummary());
            this.cbEnableAutoPrintTechReceipt.setChecked(this.setting.isEnableAutoPrintTechReceipt());
            this.cbDisplayTransactionDetails.setChecked(this.setting.isDisplayTransactionDetails());
            this.cbEnableTechDailyDetails.setChecked(this.setting.isEnableTechDailyDetails());
            this.cbDisplayTotalCash.setChecked(this.setting.isDisplayTotalCash());

            // Lists and selections are reset only inside this non-null branch. They are refilled
            // in place, so the adapters keep pointing at the same lists.
            this.phoneList.clear();
            this.emailList.clear();
            this.phonePosition = -1;
            this.emailPosition = -1;
            // Stored phones are comma separated without dashes. A null, empty or blank string
            // gives no entries. Otherwise each entry is passed through formatPhone so the list
            // shows the formatted form again.
            if (this.setting.getReceivePhones() != null && !this.setting.getReceivePhones().trim().isEmpty()) {
                this.phoneList.addAll(Arrays.asList(this.setting.getReceivePhones().split(",")));

                if (!phoneList.isEmpty()) {
                    ListIterator<String> iterator = phoneList.listIterator();
                    while(iterator.hasNext()) {
                        iterator.set(AbstractFragment.formatPhone(iterator.next().toString()));
                    }
                }
            }

            // Emails are split on commas as stored, with no further formatting. A blank string
            // gives no entries.
            if (this.setting.getReceiveEmailAddress() != null && !this.setting.getReceiveEmailAddress().trim().isEmpty()) {
                this.emailList.addAll(Arrays.asList(this.setting.getReceiveEmailAddress().split(",")));
            }
            this.phoneAdapter.notifyDataSetChanged();
            this.emailsAdapter.notifyDataSetChanged();

            // Sets the enabled state and background directly as well as the check state, because
            // setChecked fires the change listener only when the state actually changes.
            if (this.setting.isBatchClose()) {
                batchClose.setChecked(true);
                batchCloseSchedule.setEnabled(true);
                batchCloseSchedule.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
            } else {
                batchClose.setChecked(false);
                batchCloseSchedule.setEnabled(false);
                batchCloseSchedule.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
            }

            cbEnableSettlementEmail.setChecked(this.setting.isEnableSettlementEmail());
            cbEnableSettlementSMS.setChecked(this.setting.isEnableSettlementSMS());

            // Turns the stored 24-hour time back into the dialog's 12-hour form without AM or PM.
            // For example, 21:30 shows as 9:30, which is the text saved expects to read back.
            if (!TextUtils.isEmpty(this.setting.getBatchCloseSchedule())) {
                Date date = DateUtil.formatStringToDate(this.setting.getBatchCloseSchedule(), "HH:mm");
                batchCloseSchedule.setText(DateUtil.convertDatetoStringByPattern("h:mm", date));
            } else {
                batchCloseSchedule.setText("");
            }
        }

        this.parent.hideProcessing();
        this.parent.sync.set(false);
    }

    /**
     * Builds a custom picker limited to hours 2 to 10 and quarter-hour minutes, preselected from
     * the field's current h:mm text. OK writes the choice back as h:mm; CANCEL leaves the field as
     * it was.
     */
    private void showTimeDialog(EditText editText) {
        View timePicker = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_picker_dialog, null);

        // The minute picker's values are indexes 0 to 3, shown with these labels. On OK the index
        // is mapped back to its label and parsed.
        final String[] minutes = new String[] {"00", "15", "30", "45"};

        NumberPicker pickerMinute = timePicker.findViewById(R.id.picker_minute);
        pickerMinute.setMinValue(0);
        pickerMinute.setMaxValue(minutes.length - 1);
        pickerMinute.setDisplayedValues(minutes);

        NumberPicker pickerHour = timePicker.findViewById(R.id.picker_hour);
        pickerHour.setMinValue(2);
        pickerHour.setMaxValue(10);

        // A current value such as 9:30 selects hour 9 and minute index 2. A minute text that
        // matches none of 00, 15 or 30 falls through to index 3, the 45 label.
        if (!TextUtils.isEmpty(editText.getText())) {
            try {
                String[] time = editText.getText().toString().split(":");
                int hour = NumberUtil.parseInt(time[0]);
                pickerHour.setValue(hour);
                String minute = time[1];
                if (minute.equals(minutes[0])) {
                    pickerMinute.setValue(0);
                } else {
                    if (minute.equals(minutes[1])) {
                        pickerMinute.setValue(1);
                    } else {
                        if (minute.equals(minutes[2])) {
                            pickerMinute.setValue(2);
                        } else {
                            pickerMinute.setValue(3);
                        }
                    }
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }

        TextView titleTextView = new TextView(parent.getContext());
        titleTextView.setText("Select Time");
        titleTextView.setPadding(20, 20, 20, 20);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setCompoundDrawablePadding(30);
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        titleTextView.setTextSize(20);

        AlertDialog.Builder alert = new AlertDialog.Builder(parent.getContext(), AlertDialog.THEME_TRADITIONAL);
        alert.setCustomTitle(titleTextView);
        alert.setView(timePicker)
                .setPositiveButton("OK", (dialog, id) -> {
                    // Index 0 gives the label 00, which parses to 0, so the padding restores two
                    // digits. Hour 9 with index 0 gives 9:00, and with index 3 gives 9:45.
                    int minute = NumberUtil.parseInt(minutes[pickerMinute.getValue()]);
                    int hour = pickerHour.getValue();
                    editText.setText(hour + ":" + (minute < 10 ? "0": "") + minute);
                })
                .setNegativeButton("CANCEL ", (dialog, id) -> {
                    //do-nothing
                });
        final AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Saves the model off the UI thread. It holds the fragment and this settings object only
     * through weak references, so a running task does not keep them from being garbage collected.
     * Each stage checks that the fragment still exists and isSafe before using it.
     */
    private static class HttpRequestCreate extends AsyncTask<DayEndProcessSetting, Void, Boolean> {

        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final WeakReference<SettingDayEndProcess> mSettingDayEndProcessReference;

        HttpRequestCreate(FragmentGeneralSetting parent, SettingDayEndProcess settingDayEndProcess) {
            mSettingReference = new WeakReference<>(parent);
            mSettingDayEndProcessReference = new WeakReference<>(settingDayEndProcess);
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
        protected Boolean doInBackground(DayEndProcessSetting... params) {
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting == null || !setting.isSafe()) {
                return null;
            }

            try {
                GeneralSetting generalSetting = setting.mDatabase.getGeneralSettingModel().getGeneralSetting();
                // When display total cash is on, the tip line, tip prompt and tip adjustment flags
                // in the general setting are turned off. The general setting is written first. If
                // that write throws, the day-end model is not written and false is returned.
                if (params[0].isDisplayTotalCash()) {
                    generalSetting.setEnableTipLine(false);
                    generalSetting.setEnableTipPrompt(false);
                    generalSetting.setEnableAdjustTip(false);
                }
                setting.mDatabase.getGeneralSettingModel().createGeneralSetting(generalSetting);
                setting.mDatabase.getGeneralSettingModel().createDayEnd(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means the background step was skipped, so this returns without
            // touching the fragment.
            if (result == null) {
                return;
            }

            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting == null || !setting.isSafe()) {
                return;
            }

            setting.hideProcessing();

            // On success, if the settings object still exists, its model is reloaded from the
            // database, so the next save writes into the stored copy.
            if (Objects.equals(result, Boolean.TRUE)) {
                setting.requiredFieldInForm("Day-End Process has been updated successfully.");
                //update the data
                SettingDayEndProcess settingDayEndProcess = mSettingDayEndProcessReference.get();
                if (settingDayEndProcess != null) {
                    settingDayEndProcess.setting = setting.mDatabase.getGeneralSettingModel().getDayEndProcessSetting();
                }
            } else {
                setting.requiredFieldInForm("Fail");
            }

            // The parent's sync flag is cleared after both success and failure, as cancelled does
            // after loading.
            setting.sync.set(false);
        }
    }
}
