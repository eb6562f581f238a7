/*
 * Binds the gift card section of the general settings screen to a GiftCardSetting model. setParent
 * looks up the widgets in the parent's content pane. It wires keyboards, live phone formatting,
 * adding and removing recipient phones, and mutually exclusive track checkboxes, then calls
 * cancelled to load the stored values. validated checks the required messages and the minimum
 * digit count. saved copies widget state into the model and starts HttpRequestCreate, which stores
 * it off the main thread and reloads the model on success. lstMobiles, phoneAdapter and
 * phonePosition are shared by the phone list, the add and remove handlers and the row highlight.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class SettingGiftCard implements SettingInterface {
    private FragmentGeneralSetting parent;
    private CheckBox enableMSRBlankCard, readTrack1, readTrack2, readTrack3, cbMonthly, cbQuarterly, cbAnnually, enableAutoExpired, cbSendEverySales,
            cbGCUsagesCustomerSMSMode, cbSameBuyerSMSMode, cbBuyerSMSMode;
    private EditText edtDigits, edtNumberSkipDigit, edtMsgCustSame, edtMsgCustDiff, edtMobilePhone, edtGCUsagesTemplateMsg;
    private ListView lvMobilePhones;
    private Spinner spinnerDigits, spinnerExpiredMonths;
    private GiftCardSetting giftCardSetting;
    /**
     * Holds recipient phones in their displayed, dash-formatted form. cancelled replaces this list
     * with a new object and rebuilds phoneAdapter around it, so the adapter and the list stay in
     * step.
     */
    private List<String> lstMobiles = new ArrayList<>();
    private ArrayAdapter<String> phoneAdapter;
    /**
     * Index of the selected phone row, or -1 when no row is selected. It is set by an item click
     * and reset after a removal or a reload. The adapter paints the matching row gray.
     */
    private int phonePosition = -1;
    /**
     * Items for spinnerDigits. saved never reads this spinner; the card digit count comes from
     * edtDigits.
     */
    private final String[] DIGIT_NUMBER_LIST = new String[]{"20", "16", "12", "8"};
    /**
     * saved parses the selected item, so "6" is stored as 6. cancelled maps a stored value back
     * with indexOf and falls back to index 0 when it is not listed, so a stored 9 shows "3".
     */
    private final String[] EXP_MONTHS = new String[]{"3", "6", "12"};

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;
        this.enableAutoExpired = (CheckBox) this.parent.getContentPane().findViewById(R.id.enableAutoExpired);
        this.spinnerExpiredMonths = (Spinner) this.parent.getContentPane().findViewById(R.id.spinnerExpiredMonths);
        CustomArrayAdapter monthAdapter = new CustomArrayAdapter(this.parent.getContext(), EXP_MONTHS);
        monthAdapter.setTextSize(22);

        this.spinnerExpiredMonths.setAdapter(monthAdapter);
        this.spinnerExpiredMonths.setPrompt("SELECT No. of Months:");

        this.cbSendEverySales = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbSendEverySales);
        this.cbMonthly = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbMonthly);
        this.cbQuarterly = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbQuarterly);
        this.cbAnnually = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbAnnually);
        this.cbGCUsagesCustomerSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbGCUsagesCustomerSMSMode);
        this.cbSameBuyerSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbSameBuyerSMSMode);
        this.cbBuyerSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbBuyerSMSMode);

        this.edtMsgCustSame = (EditText) this.parent.getContentPane().findViewById(R.id.edtMsgCustSame);
        this.edtMsgCustDiff = (EditText) this.parent.getContentPane().findViewById(R.id.edtMsgCustDiff);
        this.edtMobilePhone = (EditText) this.parent.getContentPane().findViewById(R.id.edtMobilePhone);
        this.edtGCUsagesTemplateMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtGCUsagesTemplateMsg);
        Button btnAdd = (Button) this.parent.getContentPane().findViewById(R.id.btnAdd);
        Button btnRemove = (Button) this.parent.getContentPane().findViewById(R.id.btnRemove);
        this.lvMobilePhones = (ListView) this.parent.getContentPane().findViewById(R.id.lvMobilePhones);
        this.edtNumberSkipDigit = (EditText) this.parent.getContentPane().findViewById(R.id.edtNumberSkipDigit);
        this.parent.registerShowNumberSymbolKeyBoard(this.edtNumberSkipDigit, true, 320, 80, 1110, 360);
        this.edtDigits = (EditText) this.parent.getContentPane().findViewById(R.id.edtDigits);
        this.parent.registerShowNumberSymbolKeyBoard(this.edtDigits, true, 320, 80, 1110, 360);
        // The two filters limit what can be typed here; validated still rejects values below 3 on
        // save.
        this.edtDigits.setFilters(new InputFilter[]{new InputFilterMinMax("0", "20"), new InputFilter.LengthFilter(2)});
        this.parent.registerShowNumberSymbolKeyBoard(this.edtMobilePhone, true);
        this.parent.registerShowKeyBoard(this.edtMsgCustSame, 320, 720, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(this.edtMsgCustDiff, 320, 150, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(this.edtGCUsagesTemplateMsg, 320, 200, 1120, 360, 40, 40);
        /*Auto format*/
        this.edtMobilePhone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while reformatPhone edits the text, so that edit
                // does not re-enter afterTextChanged recursively, and it is re-attached
                // afterwards.
                edtMobilePhone.removeTextChangedListener(this);
                // Empty text is left alone, so clearing the field does not trigger a reformat.
                if (editable.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobilePhone, editable);
                }
                edtMobilePhone.addTextChangedListener(this);
            }
        });

        AbstractFragment.setButtonEffect(btnAdd, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);

        // Add a mobile phone.
        btnAdd.setOnClickListener(view -> {
            // Empty input is ignored. Input that fails validatePhone stays in the field so it can
            // be corrected.
            if (!TextUtils.isEmpty(edtMobilePhone.getText())) {
                String phone = edtMobilePhone.getText().toString();
                if (!this.parent.validatePhone(phone)) {
                    return;
                }
                // Duplicates are compared as text in the formatted form that both the field and
                // the list hold. A duplicate clears the field without being added again.
                if (lstMobiles.contains(phone)) {
                    edtMobilePhone.getText().clear();
                    return;
                }
                lstMobiles.add(phone);
                phoneAdapter.notifyDataSetChanged();
                edtMobilePhone.getText().clear();
            }
        });
        // Only records the tapped row and refreshes, so getView repaints the gray highlight on the
        // new row.
        lvMobilePhones.setOnItemClickListener((adapterView, view, i, l) -> {
            phonePosition = i;
            phoneAdapter.notifyDataSetChanged();
        });
        btnRemove.setOnClickListener(removePhone);
        this.enableMSRBlankCard = (CheckBox) this.parent.getContentPane().findViewById(R.id.enableMSRBlankCard);
        this.readTrack1 = (CheckBox) this.parent.getContentPane().findViewById(R.id.readTrack1);
        this.readTrack2 = (CheckBox) this.parent.getContentPane().findViewById(R.id.readTrack2);
        this.readTrack3 = (CheckBox) this.parent.getContentPane().findViewById(R.id.readTrack3);
        // Together, the three track listeners make the tracks mutually exclusive: checking one
        // unchecks the other two. Unchecking fires the listeners with false, which changes
        // nothing, so the calls do not cascade.
        this.readTrack1.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                readTrack2.setChecked(false);
                readTrack3.setChecked(false);
            }
        });
        this.readTrack2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                readTrack1.setChecked(false);
                readTrack3.setChecked(false);
            }
        });
        this.readTrack3.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                readTrack1.setChecked(false);
                readTrack2.setChecked(false);
            }
        });
        this.spinnerDigits = (Spinner) this.parent.getContentPane().findViewById(R.id.spinnerDigits);
        CustomArrayAdapter digitsAdapter = new CustomArrayAdapter(this.parent.getContext(), DIGIT_NUMBER_LIST);
        digitsAdapter.setTextSize(22);
        this.spinnerDigits.setAdapter(digitsAdapter);
        this.spinnerDigits.setPrompt("SELECT DIGITS:");
        // Loads the stored values and creates phoneAdapter. The btnAdd handler calls phoneAdapter,
        // so this call has to finish before the user can tap Add.
        this.cancelled();
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(this.parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // Reuses the loaded model when it has an id; otherwise it starts a fresh one. The same
        // object is later handed to the background task.
        if (this.giftCardSetting == null || this.giftCardSetting.getId() == null) {
            this.giftCardSetting = new GiftCardSetting();
        }
        this.giftCardSetting.setEnableAutoExpired(this.enableAutoExpired.isChecked());
        this.giftCardSetting.setExpiredMonths(NumberUtil.parseInt(this.spinnerExpiredMonths.getSelectedItem().toString()));

        this.giftCardSetting.setSendEverySales(this.cbSendEverySales.isChecked());
        this.giftCardSetting.setUsageMonthly(this.cbMonthly.isChecked());
        this.giftCardSetting.setUsageQuarterly(this.cbQuarterly.isChecked());
        this.giftCardSetting.setUsageAnnually(this.cbAnnually.isChecked());
        // Strips dashes from a copy, so lvMobilePhones keeps showing the formatted phones.
        List<String> storedPhones = new ArrayList<>(lstMobiles);
        // Removes the dashes, so "555-123-4567" becomes "5551234567". Two phones are then joined
        // as "5551234567,5559876543", which is the form that cancelled splits on commas.
        for (ListIterator<String> iterator = storedPhones.listIterator(); iterator.hasNext(); ) {
            iterator.set(iterator.next().toString().replaceAll("-", ""));
        }
        this.giftCardSetting.setReceivePhones(TextUtils.join(",", storedPhones));
        this.giftCardSetting.setMessageSameBuyer(this.edtMsgCustSame.getText().toString());
        this.giftCardSetting.setMessageRecipient(this.edtMsgCustDiff.getText().toString());

        this.giftCardSetting.setSameBuyerSMSMode(this.cbSameBuyerSMSMode.isChecked());
        this.giftCardSetting.setBuyerSMSMode(this.cbBuyerSMSMode.isChecked());
        this.giftCardSetting.setGcUsagesSMSMode(this.cbGCUsagesCustomerSMSMode.isChecked());
        this.giftCardSetting.setTemplateMsgGCUsages(this.edtGCUsagesTemplateMsg.getText().toString());

        this.giftCardSetting.setEnableMSRBlankCard(this.enableMSRBlankCard.isChecked());
        this.giftCardSetting.setReadTrack1(this.readTrack1.isChecked());
        this.giftCardSetting.setReadTrack2(this.readTrack2.isChecked());
        this.giftCardSetting.setReadTrack3(this.readTrack3.isChecked());
        this.giftCardSetting.setNumberSkipDigits(NumberUtil.parseInt(this.edtNumberSkipDigit.getText().toString()));
        this.giftCardSetting.setNumberOfCardDigits(NumberUtil.parseInt(this.edtDigits.getText().toString()));
        // Tags the setting with the POS id of the station held by the parent's database.
        this.giftCardSetting.setPosId(this.parent.mDatabase.getStation().getPosId());

        // Runs the save off the main thread. The result is handled in onPostExecute, which reports
        // success or failure and clears the parent's sync flag.
        new HttpRequestCreate(this.parent, this).execute(this.giftCardSetting);

    }

    @Override
    public boolean validated() {
        if (TextUtils.isEmpty(this.edtMsgCustSame.getText())) {
            this.parent.requiredFieldInForm("Please input the message to recipient (the buyer like the recipient)!");
            this.edtMsgCustSame.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(this.edtMsgCustDiff.getText())) {
            this.parent.requiredFieldInForm("Please input the message to recipient (the buyer does't like the recipient)!");
            this.edtMsgCustDiff.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(this.edtGCUsagesTemplateMsg.getText())) {
            this.parent.requiredFieldInForm("Please input the message to giftcard usages template for customer.");
            this.edtGCUsagesTemplateMsg.requestFocus();
            return false;
        }
        if (NumberUtil.parseInt(this.edtDigits.getText().toString()) < 3) {
            this.parent.showDialog("Warning", "Number of digits CANNOT be less than 3.");
            this.edtDigits.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void cancelled() {
        this.parent.showProcessing();
        this.giftCardSetting = this.parent.mDatabase.getGeneralSettingModel().getGiftcardSetting();
        // Without a stored setting that has an id, the widgets keep their current values and
        // lstMobiles stays unchanged. The adapter is still rebuilt below, and a later save creates
        // a new model.
        if (this.giftCardSetting != null && this.giftCardSetting.getId() != null) {
            // A null Boolean counts as unchecked here and in each of the similar branches below.
            if (this.giftCardSetting.getSendEverySales() == null || !this.giftCardSetting.getSendEverySales()) {
                this.cbSendEverySales.setChecked(false);
            } else this.cbSendEverySales.setChecked(true);
            if (this.giftCardSetting.getUsageMonthly() == null || !this.giftCardSetting.getUsageMonthly()) {
                this.cbMonthly.setChecked(false);
            } else this.cbMonthly.setChecked(true);

            if (this.giftCardSetting.getUsageQuarterly() == null || !this.giftCardSetting.getUsageQuarterly()) {
                this.cbQuarterly.setChecked(false);
            } else this.cbQuarterly.setChecked(true);

            if (this.giftCardSetting.getUsageAnnually() == null || !this.giftCardSetting.getUsageAnnually()) {
                this.cbAnnually.setChecked(false);
            } else this.cbAnnually.setChecked(true);

            // Mobile phones.
            if (this.giftCardSetting.getReceivePhones() != null && this.giftCardSetting.getReceivePhones().length() > 0) {
                this.lstMobiles = new ArrayList<String>(Arrays.asList(this.giftCardSetting.getReceivePhones().split(",")));
                if (!this.lstMobiles.isEmpty()) {
                    for (ListIterator<String> iterator = lstMobiles.listIterator(); iterator.hasNext(); ) {
                        iterator.set(FragmentGeneralSetting.formatPhone(iterator.next().toString()));
                    }
                }
            } else {
                this.lstMobiles = new ArrayList<String>();
            }
            this.edtMsgCustSame.setText(this.giftCardSetting.getMessageSameBuyer() == null ? "" : this.giftCardSetting.getMessageSameBuyer());
            this.edtMsgCustDiff.setText(this.giftCardSetting.getMessageRecipient() == null ? "" : this.giftCardSetting.getMessageRecipient());

            if (this.giftCardSetting.getSameBuyerSMSMode() == null || !this.giftCardSetting.getSameBuyerSMSMode()) {
                this.cbSameBuyerSMSMode.setChecked(false);
            } else this.cbSameBuyerSMSMode.setChecked(true);

            if (this.giftCardSetting.getBuyerSMSMode() == null || !this.giftCardSetting.getBuyerSMSMode()) {
                this.cbBuyerSMSMode.setChecked(false);
            } else this.cbBuyerSMSMode.setChecked(true);

            if (this.giftCardSetting.getGcUsagesSMSMode() == null || !this.giftCardSetting.getGcUsagesSMSMode()) {
                this.cbGCUsagesCustomerSMSMode.setChecked(false);
            } else this.cbGCUsagesCustomerSMSMode.setChecked(true);

            if (!TextUtils.isEmpty(this.giftCardSetting.getTemplateMsgGCUsages())) {
                this.edtGCUsagesTemplateMsg.setText(this.giftCardSetting.getTemplateMsgGCUsages());
            } else {
                this.edtGCUsagesTemplateMsg.setText("");
            }
            this.enableMSRBlankCard.setChecked(this.giftCardSetting.getEnableMSRBlankCard() == null ? false : this.giftCardSetting.getEnableMSRBlankCard());
            this.readTrack1.setChecked(this.giftCardSetting.getReadTrack1() == null ? false : this.giftCardSetting.getReadTrack1());
            this.readTrack2.setChecked(this.giftCardSetting.getReadTrack2() == null ? false : this.giftCardSetting.getReadTrack2());
            this.readTrack3.setChecked(this.giftCardSetting.getReadTrack3() == null ? false : this.giftCardSetting.getReadTrack3());
            // Both numeric fields are written as whole-number text through df0.
            this.edtDigits.setText(FormatUtils.df0.format(this.giftCardSetting.getNumberOfCardDigits()));
            this.edtNumberSkipDigit.setText(FormatUtils.df0.format(this.giftCardSetting.getNumberSkipDigits()));
            // Unlike the other flags, this value is unboxed directly, with no null check.
            this.enableAutoExpired.setChecked(this.giftCardSetting.getEnableAutoExpired());
            // The month selection is restored only when auto-expiry is on; otherwise the spinner
            // keeps its previous selection.
            if (this.enableAutoExpired.isChecked()) {
                int expIndex = Arrays.asList(this.EXP_MONTHS).indexOf(String.valueOf(this.giftCardSetting.getExpiredMonths()));
                this.spinnerExpiredMonths.setSelection(expIndex < 0 ? 0 : expIndex);
            }

        }
        // A new adapter is needed because lstMobiles may have been replaced with a new list above.
        // Each row is 40sp tall, converted to pixels, with centered black text, and the row at
        // phonePosition gets a gray background.
        this.phoneAdapter = new ArrayAdapter<String>(this.parent.getContext(), android.R.layout.simple_list_item_1, this.lstMobiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())
                ));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else view.setBackgroundColor(Color.TRANSPARENT);
                return view;
            }
        };
        // The selection is reset because the list contents may have changed.
        this.phonePosition = -1;
        this.lvMobilePhones.setAdapter(this.phoneAdapter);
        this.edtMobilePhone.getText().clear();
        this.parent.hideProcessing();
        // Clears the parent's sync flag, as onPostExecute also does after a save.
        this.parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {

    }


    /**
     * Assigned when the object is constructed, so it already exists when setParent attaches it to
     * btnRemove, even though it is declared further down.
     */
    private View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no row selected, the Remove button does nothing.
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstMobiles.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                            // Removes by the index selected when Yes is pressed, then clears the
                            // selection so a second Remove needs a new tap.
                            lstMobiles.remove(phonePosition);
                            phoneAdapter.notifyDataSetChanged();
                            phonePosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        }
    };

    /**
     * Static, and holds only weak references, so the running task does not keep the fragment or
     * this section in memory. Each of its callbacks first checks that the fragment still exists
     * and reports isSafe.
     */
    private static class HttpRequestCreate extends AsyncTask<GiftCardSetting, Void, Boolean> {
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingGiftCard> mSettingGiftCardReference;

        // only retain weak references to the fragment and the setting
        HttpRequestCreate(FragmentGeneralSetting context, SettingGiftCard settingGiftCard) {
            mSettingReference = new WeakReference<>(context);
            mSettingGiftCardReference = new WeakReference<>(settingGiftCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(GiftCardSetting... giftCardSettingModels) {
            FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    // Only the first argument is used; saved always passes exactly one model.
                    GiftCardSetting model = giftCardSettingModels[0];
                    fragment.mDatabase.getGeneralSettingModel().createGiftCardSetting(model);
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
            // A null result means the fragment was unavailable, so the dialog and the flag reset
            // are both skipped.
            if (result == null) return;

            FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // Objects.equals compares the boxed result with true.
                if (Objects.equals(result, true)) {
                    fragment.requiredFieldInForm("Giftcard Setting has been updated successfully.");
                    SettingGiftCard settingGiftCard = mSettingGiftCardReference.get();
                    if (settingGiftCard != null) {
                        // Replaces the held model with what the database now returns, so the next
                        // saved call starts from the stored record.
                        settingGiftCard.giftCardSetting = fragment.mDatabase.getGeneralSettingModel().getGiftcardSetting();
                    }
                } else {
                    fragment.showDialog(fragment.getContext().getString(R.string.warning), "Giftcard Setting could not be saved.");
                }
                this.cancel(true);
                fragment.sync.set(false);
            }
        }
    }
}
