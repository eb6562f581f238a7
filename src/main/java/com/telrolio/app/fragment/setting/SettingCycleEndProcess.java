/*
 * Runs the cycle-end process settings screen: the phone and email recipient lists, the
 * report-content checkboxes, the scheduled cutoff time and the bi-weekly toggle. setParent looks
 * up every view inside the parent fragment's content pane, builds the two list adapters and wires
 * the buttons, then calls cancelled() to load the stored WeekEndProcessSetting into the widgets.
 * saved() copies the widget state back into that same setting object and hands it to the
 * HttpRequestCreate task, which writes it through the parent's database model off the UI thread
 * and reloads the stored copy on success. phoneList and emailList back the adapters, and
 * phonePosition and emailPosition hold the highlighted row that the remove buttons act on.
 * setParent must run before saved or cancelled, since until then every view field is null.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.WeekEndProcessSetting;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class SettingCycleEndProcess implements SettingInterface {

    private final static String TAG = SettingCycleEndProcess.class.getSimpleName();
    /**
     * These lists are the adapters' backing data, so every change must be followed by
     * notifyDataSetChanged. Phone entries are shown dash-formatted and are stripped to digits only
     * in saved().
     */
    private List<String> phoneList = new ArrayList<String>();
    private List<String> emailList = new ArrayList<String>();
    private EditText editMobilePhone;
    private EditText editEmailAddress;

    private WeekEndProcessSetting setting;

    private ArrayAdapter<String> phoneAdapter;
    private ArrayAdapter<String> emailsAdapter;

    /**
     * Index of the highlighted row, or -1 when nothing is selected. getView compares against it to
     * paint the row gray, the remove listener deletes at it, and both removal and cancelled()
     * reset it to -1.
     */
    private int phonePosition = -1;
    private int emailPosition = -1;
    private FragmentGeneralSetting parent;

    private CheckBox cbBiWeeklyCycle;
    /**
     * The spinner offers only this one entry, so getDayOfWeeklyPosition can only ever return 0.
     */
    private String[] dayCutOff = new String[]{"SUNDAY",};

    private Spinner dayOfCutOffWeekly;

    private CheckBox cbDisplayCustomer;
    private CheckBox cbDisplayTechPayoutDetail;
    private CheckBox cbDisplayTipDetails;
    private CheckBox cbDisplayTransactionDetails;
    private CheckBox sheduledCutoff;
    private EditText sheduledCutoffTime;

    private CheckBox overallTotalRevenue;
    private CheckBox totalSalonEarning;
    private CheckBox totalTechPayouts;
    private CheckBox totalGuests;
    private CheckBox totalServiceAmountTech;
    private CheckBox commissionTech;
    private CheckBox totalTipTech;
    private CheckBox tipAfterReductionTech;
    private CheckBox techIncomeTech;
    private CheckBox comCoverageTech;
    private CheckBox totalPayoutsTech;
    private CheckBox checkCashRatioTech;
    private CheckBox overallSummary;
    private CheckBox paymentBreakdown;
    private CheckBox paymentDetail;
    private CheckBox tipDetails;
    private CheckBox salonEarning;
    private CheckBox techPayouts;
    private CheckBox customers;

    private CheckBox techNickOwner;
    private CheckBox techWeeklyOwner;
    private CheckBox checkCashRatioOwner;

    @Override
    public void setParent(final FragmentGeneralSetting instance) {
        this.parent = instance;
        Button btnAddNumber = (Button) parent.getContentPane().findViewById(R.id.btnAddDayEndProcess);
        Button btnRemoveNumber = (Button) parent.getContentPane().findViewById(R.id.btnRemoveDayEndProcess);

        editMobilePhone = (EditText) parent.getContentPane().findViewById(R.id.edtMobilePhoneDayEndProcess);
        final ListView lvNumberList = (ListView) parent.getContentPane().findViewById(R.id.lvMobilePhonesDayEndProcess);

        Button btnAddEmail = (Button) parent.getContentPane().findViewById(R.id.btnAdd);
        Button btnRemoveEmail = (Button) parent.getContentPane().findViewById(R.id.btnRemove);
        // The email field and list are looked up by ids whose names mention phones; go by the id,
        // not the variable name, when editing the layout.
        editEmailAddress = (EditText) parent.getContentPane().findViewById(R.id.edtMobilePhone);
        final ListView lvEmailList = (ListView) parent.getContentPane().findViewById(R.id.lvMobilePhones);

        // Create Keyboard show number and symbol
        parent.registerShowNumberSymbolKeyBoard(editMobilePhone, true, 320, 680, 1110, 360);
        parent.registerShowKeyBoard(editEmailAddress, 320, 150, 1120, 360, 40, 40);

        dayOfCutOffWeekly = (Spinner) parent.getContentPane().findViewById(R.id.snWeeks);
        // The day spinner's text is drawn in the platform's darker gray through
        // CustomArrayAdapter.setColor.
        CustomArrayAdapter adapter = new CustomArrayAdapter(parent.getContext(), dayCutOff);
        adapter.setColor(ContextCompat.getColor(parent.getContext(), android.R.color.darker_gray));
        dayOfCutOffWeekly.setAdapter(adapter);

        editMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // reformatPhone edits the same Editable, and that edit would call afterTextChanged
                // again. Detaching the watcher first and re-attaching it afterwards stops that
                // recursion. Empty text is left alone.
                editMobilePhone.removeTextChangedListener(this);

                if (editable.length() > 0) {
                    AbstractFragment.reformatPhone(editMobilePhone, editable);
                }
                editMobilePhone.addTextChangedListener(this);
            }
        });

        btnAddNumber.setOnClickListener(view -> {

            // An empty or duplicate number only clears the field. A number that fails
            // validatePhone returns early and leaves the text in place so it can be corrected.
            // Duplicates are checked against both the formatted and the digit-only text.
            if (editMobilePhone.getText().length() > 0
                    && !phoneList.contains(editMobilePhone.getText().toString())
                    && !phoneList.contains(editMobilePhone.getText().toString().replaceAll("-", ""))) {
                if (!parent.validatePhone(editMobilePhone.getText().toString())) return;
                phoneList.add(editMobilePhone.getText().toString());
                phoneAdapter.notifyDataSetChanged();
            }
            // Clearing runs for empty input, for duplicates and after a successful add. It is
            // skipped only when validatePhone rejects the number.
            editMobilePhone.getText().clear();

        });

        btnAddEmail.setOnClickListener(view -> {
            if (TextUtils.isEmpty(editEmailAddress.getText())
                    || !ConfigUtil.validateEmail(editEmailAddress.getText().toString())) {
                parent.showDialog("Warning", "Please enter email");

            } else if (emailList.contains(editEmailAddress.getText().toString())) {
                editEmailAddress.getText().clear();
            } else {
                emailList.add(editEmailAddress.getText().toString());
                emailsAdapter.notifyDataSetChanged();
                editEmailAddress.getText().clear();
            }
        });


        // Tapping a row only records its index. notifyDataSetChanged redraws the list so getView
        // moves the gray highlight, and only one row can be highlighted at a time.
        lvNumberList.setOnItemClickListener((adapterView, view, index, l) -> {
            phonePosition = index;
            phoneAdapter.notifyDataSetChanged();
        });

        // removePhone and removeEmail are field initializers, so they already exist when the
        // object is built, before setParent runs.
        btnRemoveNumber.setOnClickListener(removePhone);

        lvEmailList.setOnItemClickListener((adapterView, view, index, l) -> {
            emailPosition = index;
            emailsAdapter.notifyDataSetChanged();
        });

        btnRemoveEmail.setOnClickListener(removeEmail);


        cbBiWeeklyCycle = (CheckBox) parent.getContentPane().findViewById(R.id.cbBiWeeklyCycle);

        // The bi-weekly option is hidden by its grandparent container unless the commission cycle
        // matches PayoutCycle.WEEKLY by name, ignoring case. The checkbox still exists, so saved()
        // keeps writing whatever cancelled() loaded into it.
        if (!parent.mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle().equalsIgnoreCase(PayoutCycle.WEEKLY.name()))
            ((ViewGroup) cbBiWeeklyCycle.getParent().getParent()).setVisibility(View.GONE);

        cbDisplayCustomer = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayCustomer);
        cbDisplayTechPayoutDetail = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayTechPayoutDetail);
        cbDisplayTipDetails = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayTipDetails);
        cbDisplayTransactionDetails = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayTransactionDetails);
        sheduledCutoff = (CheckBox) parent.getContentPane().findViewById(R.id.cbSchedule);
        sheduledCutoffTime = (EditText) parent.getContentPane().findViewById(R.id.edtSchedule);
        // Tapping the cutoff-time field opens a time picker that writes the chosen time back into
        // this same EditText. cancelled() later installs an identical listener.
        sheduledCutoffTime.setOnClickListener(v -> {
            DialogFactory.TimePickerFragment timePickerFragment = new DialogFactory.TimePickerFragment();
            timePickerFragment.setContext(parent.getContext());
            timePickerFragment.setInput(sheduledCutoffTime);
            timePickerFragment.show(parent.getFragmentManager(), "");
        });

        overallTotalRevenue = (CheckBox) parent.getContentPane().findViewById(R.id.cbOwnerOverallTotalRevenue);
        totalSalonEarning = (CheckBox) parent.getContentPane().findViewById(R.id.cbOwnerSalonOverallIncome);
        totalTechPayouts = (CheckBox) parent.getContentPane().findViewById(R.id.cbOwnerTechPayouts);
        totalGuests = (CheckBox) parent.getContentPane().findViewById(R.id.cbOwnerTotalGuest);
        totalServiceAmountTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechTotalServiceAmount);
        commissionTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechCommission);
        totalTipTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechTotalTip);
        tipAfterReductionTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechTipAfterReduction);
        techIncomeTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechIncome);
        comCoverageTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbcomCoverageTech);
        totalPayoutsTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbtotalPayoutsTech);
        checkCashRatioTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechCheckCashRatio);
        overallSummary = (CheckBox) parent.getContentPane().findViewById(R.id.cboverallSummary);
        paymentBreakdown = (CheckBox) parent.getContentPane().findViewById(R.id.cbpaymentBreakdown);
        paymentDetail = (CheckBox) parent.getContentPane().findViewById(R.id.cbpaymentDetail);
        tipDetails = (CheckBox) parent.getContentPane().findViewById(R.id.cbtipDetails);
        salonEarning = (CheckBox) parent.getContentPane().findViewById(R.id.cbsalonEarning);
        techPayouts = (CheckBox) parent.getContentPane().findViewById(R.id.cbtechPayouts);
        customers = (CheckBox) parent.getContentPane().findViewById(R.id.cbcustomers);

        techNickOwner = (CheckBox) parent.getContentPane().findViewById(R.id.cbNickPayout);
        techWeeklyOwner = (CheckBox) parent.getContentPane().findViewById(R.id.cbWeekEndTechNick);
        checkCashRatioOwner = (CheckBox) parent.getContentPane().findViewById(R.id.cbCheckCashRatio);

        // Email rows reuse the spinner item layout. Padding is in pixels, setTextSize(20) is in
        // scaled pixels, and the selected row turns gray while every other row is reset to
        // transparent, because recycled views keep their old background.
        emailsAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_spinner_item, emailList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setPadding(10, 5, 5, 5);
                textView.setTextSize(20);
                if (position == emailPosition) {
                    textView.setBackgroundColor(Color.GRAY);

                } else {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
                return textView;
            }
        };

        lvEmailList.setAdapter(emailsAdapter);
        // Each phone row's text view is forced to a height of 40 sp converted to pixels. With a
        // scaled density of 2.0 that gives 80 px. The text is centered and black, and the
        // highlight is applied to the whole row view.
        phoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, phoneList) {
            @Override
            public View getView(final int position, final View convertView,
                                final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final TextView text = (TextView) view.findViewById(android.R.id.text1);

                // set view height
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics()
                        )
                );

                text.setLayoutParams(param);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);

                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }

        };
        lvNumberList.setAdapter(phoneAdapter);

        AbstractFragment.setButtonEffect(btnAddNumber, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemoveNumber, R.color.color_red);
        AbstractFragment.setButtonEffect(btnAddEmail, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemoveEmail, R.color.color_red);

        // Loading the stored values has to come last. cancelled() calls notifyDataSetChanged on
        // both adapters, so they must already exist.
        cancelled();
    }

    @Override
    public boolean validated() {
        return true;
    }

    /**
     * Does nothing when no row is selected. Otherwise it asks for confirmation in a dialog that
     * back-press cannot dismiss. On yes it removes the entry at phonePosition, refreshes the list
     * and clears the selection, and on no it changes nothing.
     */
    private View.OnClickListener removePhone = (View view) -> {
        if (phonePosition >= 0) {
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to REMOVE " + phoneList.get(phonePosition))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        phoneList.remove(phonePosition);
                        phoneAdapter.notifyDataSetChanged();
                        phonePosition = -1;
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    };

    /**
     * Works the same way as removePhone, but on emailList, emailsAdapter and emailPosition.
     */
    private View.OnClickListener removeEmail = (View view) -> {
        if (emailPosition >= 0) {
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to REMOVE " + emailList.get(emailPosition))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        emailList.remove(emailPosition);
                        emailsAdapter.notifyDataSetChanged();
                        emailPosition = -1;
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }

    };

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // When nothing is stored yet, a fresh setting is created and filled entirely from the
        // widgets.
        if (setting == null) {
            setting = new WeekEndProcessSetting();
        }

        // Each save stamps the setting with the POS id of the current station.
        setting.setPosMachineId(parent.mDatabase.getStation().getPosId());
        setting.setScheduledCutoff(sheduledCutoff.isChecked());
        setting.setScheduledCutoffTime(sheduledCutoffTime.getText().toString());
        setting.setDisplayCustomer(cbDisplayCustomer.isChecked());
        setting.setDisplayTechPayoutDetails(cbDisplayTechPayoutDetail.isChecked());
        setting.setDisplayTipDetails(cbDisplayTipDetails.isChecked());
        setting.setDisplayTransactionDetails(cbDisplayTransactionDetails.isChecked());
        setting.setBiWeeklyCycle(cbBiWeeklyCycle.isChecked());
        setting.setOverallTotalRevenue(overallTotalRevenue.isChecked());
        setting.setTotalSalonEarning(totalSalonEarning.isChecked());
        setting.setTotalTechPayouts(totalTechPayouts.isChecked());
        setting.setTotalGuests(totalGuests.isChecked());
        setting.setTotalServiceAmountTech(totalServiceAmountTech.isChecked());
        setting.setCommissionTech(commissionTech.isChecked());
        setting.setTotalTipTech(totalTipTech.isChecked());
        setting.setTipAfterReductionTech(tipAfterReductionTech.isChecked());
        setting.setTechIncomeTech(techIncomeTech.isChecked());
        setting.setComCoverageTech(comCoverageTech.isChecked());
        setting.setTotalPayoutsTech(totalPayoutsTech.isChecked());
        setting.setCheckCashRatioTech(checkCashRatioTech.isChecked());
        setting.setOverallSummary(overallSummary.isChecked());
        setting.setPaymentBreakdown(paymentBreakdown.isChecked());
        setting.setPaymentDetail(paymentDetail.isChecked());
        setting.setTipDetails(tipDetails.isChecked());
        setting.setSalonEarning(salonEarning.isChecked());
        setting.setTechPayouts(techPayouts.isChecked());
        setting.setCustomers(customers.isChecked());

        setting.setTeckNickOwner(techNickOwner.isChecked());
        setting.setTechWeeklyOwner(techWeeklyOwner.isChecked());
        setting.setCheckCashRatioOwner(checkCashRatioOwner.isChecked());

        // Strips dashes from the live list in place, so "555-123-4567" becomes "5551234567". The
        // adapter is not notified here, and cancelled() puts the formatting back when it reloads.
        for (ListIterator<String> li = phoneList.listIterator(); li.hasNext(); ) {
            li.set(li.next().toString().replaceAll("-", ""));
        }

        // Both lists are stored as comma-joined strings. For example, ["5551234567","5559876543"]
        // becomes "5551234567,5559876543", which cancelled() splits again on commas.
        setting.setReceivePhones(TextUtils.join(",", phoneList));
        setting.setReceiveEmailAddress(TextUtils.join(",", emailList));

        // The task keeps only weak references to the fragment and to this object, and it receives
        // the setting as its single argument.
        new HttpRequestCreate(parent, this).execute(setting);
    }

    @Override
    public void cancelled() {
        // Reloads from the database, so any edits that were not saved are discarded. When no
        // setting is stored, the widgets and lists keep their current contents.
        parent.showProcessing();
        setting = parent.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting();
        if (setting != null) {
            // A missing scheduled-cutoff flag is shown as unchecked.
            sheduledCutoff.setChecked(setting.getScheduledCutoff() == null ? false : setting.getScheduledCutoff());
            sheduledCutoffTime.setText(setting.getScheduledCutoffTime());
            sheduledCutoffTime.setOnClickListener(v -> {
                DialogFactory.TimePickerFragment timePickerFragment = new DialogFactory.TimePickerFragment();
                timePickerFragment.setContext(parent.getContext());
                timePickerFragment.setInput(sheduledCutoffTime);
                timePickerFragment.show(parent.getFragmentManager(), "");
            });
            cbDisplayCustomer.setChecked(setting.isDisplayCustomer());
            cbDisplayTechPayoutDetail.setChecked(setting.isDisplayTechPayoutDetails());
            cbDisplayTipDetails.setChecked(setting.isDisplayTipDetails());
            cbDisplayTransactionDetails.setChecked(setting.isDisplayTransactionDetails());
            cbBiWeeklyCycle.setChecked(setting.getBiWeeklyCycle());
            // The stored weekend day picks the spinner entry, and an unmatched day falls back to
            // the first entry.
            dayOfCutOffWeekly.setSelection(getDayOfWeeklyPosition(setting.getWeekendSchedule(), dayCutOff));
            overallTotalRevenue.setChecked(setting.getOverallTotalRevenue());
            totalSalonEarning.setChecked(setting.isTotalSalonEarning());
            totalTechPayouts.setChecked(setting.isTotalTechPayouts());
            totalGuests.setChecked(setting.getTotalGuests());
            totalServiceAmountTech.setChecked(setting.getTotalServiceAmountTech());
            commissionTech.setChecked(setting.getCommissionTech());
            totalTipTech.setChecked(setting.getTotalTipTech());
            tipAfterReductionTech.setChecked(setting.getTipAfterReductionTech());
            techIncomeTech.setChecked(setting.getTechIncomeTech());
            comCoverageTech.setChecked(setting.isComCoverageTech());
            totalPayoutsTech.setChecked(setting.isTotalPayoutsTech());
            checkCashRatioTech.setChecked(setting.getCheckCashRatioTech());
            overallSummary.setChecked(setting.isOverallSummary());
            paymentBreakdown.setChecked(setting.isPaymentBreakdown());
            paymentDetail.setChecked(setting.isPaymentDetail());
            tipDetails.setChecked(setting.isTipDetails());
            salonEarning.setChecked(setting.isSalonEarning());
            techPayouts.setChecked(setting.isTechPayouts());
            customers.setChecked(setting.isCustomers());

            techNickOwner.setChecked(setting.isTeckNickOwner());
            techWeeklyOwner.setChecked(setting.isTechWeeklyOwner());
            checkCashRatioOwner.setChecked(setting.isCheckCashRatioOwner());

            // Set receive phones list and emails list
            phoneList.clear();
            emailList.clear();
            // Both selections are reset together with the lists, so a stale index can never point
            // past the new contents when remove is pressed.
            phonePosition = -1;
            emailPosition = -1;
            // Null or blank text is skipped. Otherwise "5551234567,5559876543" splits into two
            // entries, and each one is dash-formatted for display. String.split drops trailing
            // empty pieces, but entries are not trimmed.
            if (setting.getReceivePhones() != null && !setting.getReceivePhones().trim().isEmpty()) {
                phoneList.addAll(Arrays.asList(setting.getReceivePhones().split(",")));
                if (!phoneList.isEmpty()) {
                    for (ListIterator<String> li = phoneList.listIterator(); li.hasNext(); ) {
                        li.set(FragmentGeneralSetting.formatPhone(li.next().toString()));
                    }
                }
            }

            // Email entries are split on commas the same way and are kept exactly as stored.
            if (setting.getReceiveEmailAddress() != null && !setting.getReceiveEmailAddress().trim().isEmpty()) {
                emailList.addAll(Arrays.asList(setting.getReceiveEmailAddress().split(",")));
            }
            phoneAdapter.notifyDataSetChanged();
            emailsAdapter.notifyDataSetChanged();
        }


        parent.hideProcessing();
        // Clears the parent's sync flag, whether or not a setting was found.
        parent.sync.set(false);
    }

    /**
     * Linear, case-sensitive search for the first exact match. A null or unmatched day returns 0:
     * "sunday" gives 0, and so does "SUNDAY".
     */
    private int getDayOfWeeklyPosition(String day, String[] listDay) {
        for (int i = 0; i < listDay.length; i++) {
            if (listDay[i].equals(day)) return i;
        }
        return 0;
    }


    @Override
    public void defaultSetting() {
        // Do nothing
    }

    /**
     * A static nested class holding weak references, so a running request does not keep the
     * fragment or this screen object from being collected.
     */
    private static class HttpRequestCreate extends AsyncTask<WeekEndProcessSetting, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingCycleEndProcess> mSettingCycleEndProcessReference;


        HttpRequestCreate(FragmentGeneralSetting setting, SettingCycleEndProcess process) {
            this.mSettingReference = new WeakReference<>(setting);
            this.mSettingCycleEndProcessReference = new WeakReference<>(process);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting setting = mSettingReference.get();
            // The processing overlay is shown only when the fragment is still reachable and isSafe
            // passes.
            if (setting != null && setting.isSafe()) setting.showProcessing();
        }

        @Override
        protected Boolean doInBackground(WeekEndProcessSetting... data) {
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                try {
                    setting.mDatabase.getGeneralSettingModel().createWeekEnd(data[0]);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Null means no write happened, so nothing about the UI or the sync flag is touched.
            if (isSuccess == null) {
                return;
            }
            FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();

                // Objects.equals compares the boxed result without any unboxing.
                if (Objects.equals(isSuccess, Boolean.TRUE)) {
                    setting.requiredFieldInForm("Cycle-End Process has been updated successfully.");

                    SettingCycleEndProcess settingCycleEndProcess = mSettingCycleEndProcessReference.get();
                    if (settingCycleEndProcess != null) {
                        // Swaps in the stored copy so the next save starts from what the database
                        // now holds. The widgets are not refreshed here.
                        settingCycleEndProcess.setting = setting.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting();

                    }
                } else {
                    setting.requiredFieldInForm("Fail");

                }
                // Marks the task cancelled after its background work has already returned.
                this.cancel(true);
                // The sync flag is cleared after both success and failure, but only while the
                // fragment is still reachable.
                setting.sync.set(false);
            }
        }
    }
}
