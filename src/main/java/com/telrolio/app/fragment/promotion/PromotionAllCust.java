/*
 * Drives the all-customers promotion screen. It binds views from the parent fragment's content
 * pane and keeps one discount field in either percent or amount mode. It also shows estimated
 * savings against usage figures fetched for the customer group. setParent wires every listener,
 * then calls cancelled() to reset the form and build the testing-phone adapter, and last starts a
 * group search when a visited number above zero is configured. Saving, the test SMS and the
 * send-to-all message each run in an AsyncTask that holds this object through a WeakReference. The
 * test send, the send-to-all and the date picker check and set the parent's shared sync flag,
 * which task callbacks and cancelled() clear.
 */
package com.telrolio.app.fragment.promotion;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.ConditionSearchPromotion;
import com.telrolio.app.model.InforGroupTypePromotion;
import com.telrolio.app.model.PromotionGroupCode;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.PromotionTestSMS;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Implements PromotionInterface for the ALL promotion type; setParent must run first, since every
 * other method reads the views and the parent it assigns.
 */
public class PromotionAllCust implements PromotionInterface {
    /**
     * Log tag used when the test-SMS task logs its request.
     */
    private static String TAG = PromotionAllCust.class.getSimpleName();
    private FragmentPromotion parent;
    private Button btnSwitchDiscount;
    /**
     * Usage figures for the customer group; null until HttpRequestSearch finishes, and while null
     * the discount watcher leaves the estimates untouched in percent mode.
     */
    private InforGroupTypePromotion groupInfo;
    /**
     * Search condition for the group; built only when the settings give a visited number above
     * zero, otherwise null, and passed unchanged into the saved promotion.
     */
    private ConditionSearchPromotion condition = null;
    private TextView tvDollar, tvPercent;
    private EditText edtDisPercent,
            edtExpDate,
            edtLastUsage,
            edtEstLastUsage,
            edtAvg5Usages,
            edtEstAvg5Usages,
            edtAvgTotalUsages,
            edtEstAvgTotalUsages,
            edtNoCust,
            msg2Customer,
            mobilePhone;
    private ListView lvMobilePhones;
    /**
     * Backing list of the testing-phone adapter; it is changed in place and never reassigned,
     * because the adapter made in cancelled() holds this same list.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    private ArrayAdapter<String> testingPhoneAdapter;
    private CheckBox cbNewSMSMode;
    /**
     * Index of the selected row in lvMobilePhones, or -1 for none; the remove action and the row
     * highlight both read it.
     */
    private int phonePosition = -1;

    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;

        // Lookups go through the parent's content pane, so the parent's view must already exist
        // when this is called.
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // Button text containing "$" means percent mode, where the value is sent as a percentage;
        // the label names the unit a click switches to, so clicking "[$]" enters amount mode and
        // shows the dollar sign.
        btnSwitchDiscount.setOnClickListener(v -> {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                // Clearing fires the estimate watcher with empty text, so all three estimates
                // reset to "0".
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                // Amount mode installs its own 0 to 100 filter and a two-decimal hint.
                edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                tvDollar.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount.setText("[$]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX");
                tvDollar.setVisibility(View.INVISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
            }
        });

        // Shown only here, to display the configured visited number; it is never read back.
        EditText edtNoVisit = parent.getContentPane().findViewById(R.id.edtNoVisit);
        edtNoCust = parent.getContentPane().findViewById(R.id.edtNoCust);
        edtDisPercent = parent.getContentPane().findViewById(R.id.edtDisPercent);
        parent.registerShowNumberSymbolKeyBoard(edtDisPercent, false);
        edtExpDate = parent.getContentPane().findViewById(R.id.edtExpDate);
        edtLastUsage = parent.getContentPane().findViewById(R.id.edtLastUsage);
        edtEstLastUsage = parent.getContentPane().findViewById(R.id.edtEstLastUsage);
        edtAvg5Usages = parent.getContentPane().findViewById(R.id.edtAvg5Usages);
        edtEstAvg5Usages = parent.getContentPane().findViewById(R.id.edtEstAvg5Usages);
        edtAvgTotalUsages = parent.getContentPane().findViewById(R.id.edtAvgTotalUsages);
        edtEstAvgTotalUsages = parent.getContentPane().findViewById(R.id.edtEstAvgTotalUsages);
        msg2Customer = parent.getContentPane().findViewById(R.id.msg2Customer);
        mobilePhone = parent.getContentPane().findViewById(R.id.mobilePhone);
        lvMobilePhones = parent.getContentPane().findViewById(R.id.lvTestingPhones);
        cbNewSMSMode = parent.getContentPane().findViewById(R.id.cbNewSMSMode);

        parent.registerShowKeyBoard(msg2Customer, 320, 80, 1120, 360);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 80, 1110, 360);

        // Sets the shared sync flag before opening the picker so a double tap opens only one;
        // within this class the flag is cleared by cancelled() and the task callbacks.
        edtExpDate.setOnClickListener(v -> {
            if (parent.sync.get()) {
                return;
            }
            parent.sync.set(true);
            DialogFactory.DatePickerFragment newFragment = new DialogFactory.DatePickerFragment();
            newFragment.setContext(parent.getContext());
            newFragment.setFragment(parent);
            newFragment.setInput(edtExpDate);
            newFragment.show(parent.getFragmentManager(), "");
        });

        // Percent mode is the starting mode and limits typed values to 0 through 100; the button
        // handler replaces this filter only when switching to amount mode.
        edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        // ReverseTextWatcher is added before the estimate watcher, so it receives each text change
        // first.
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        edtDisPercent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Estimates are recomputed for any typed number. Empty text shows "0" in all three
                // estimates.
                if (s.length() > 0) {
                    // Example in percent mode: typing 15 with a last usage of 200 gives 200 * 0.15
                    // = 30, formatted with FormatUtils.df2.
                    double parsePercent = NumberUtil.parseDouble(s.toString());
                    if (groupInfo != null) {
                        Double percentPromotion = parsePercent / 100.0;
                        double estLastUsage = groupInfo.getTotalLastUsaged() * percentPromotion;
                        double estAvg5Usages = groupInfo.getLast5UsagedAvg() * percentPromotion;
                        double avgTotalUsages = groupInfo.getUsagedAvg() * percentPromotion;
                        edtEstLastUsage.setText(FormatUtils.df2.format(estLastUsage));
                        edtEstAvg5Usages.setText(FormatUtils.df2.format(estAvg5Usages));
                        edtEstAvgTotalUsages.setText(FormatUtils.df2.format(avgTotalUsages));
                    }
                    // In amount mode the estimates do not scale: each is overwritten with the
                    // typed amount, so 15 shows 15 in all three, replacing the figures computed
                    // above.
                    if(!btnSwitchDiscount.getText().toString().contains("$")) {
                        edtEstLastUsage.setText(s.toString());
                        edtEstAvg5Usages.setText(s.toString());
                        edtEstAvgTotalUsages.setText(s.toString());
                    }
                } else {
                    edtEstLastUsage.setText("0");
                    edtEstAvg5Usages.setText("0");
                    edtEstAvgTotalUsages.setText("0");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        Button btnRemove = parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        btnRemove.setOnClickListener(removePhone);

        Button btnAdd = parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAdd, R.color.color_teal);
        btnAdd.setOnClickListener(v -> {
            // Empty or already listed numbers are not added but the field is still cleared below;
            // a number failing validatePhone returns early, so its text stays for correction.
            if (!TextUtils.isEmpty(mobilePhone.getText()) && !lstTestingPhones.contains(mobilePhone.getText().toString())) {
                if (!parent.validatePhone(mobilePhone.getText().toString())) {
                    return;
                }
                lstTestingPhones.add(mobilePhone.getText().toString());
                // The adapter wraps lstTestingPhones directly, so notifying it is enough to show
                // the new row.
                testingPhoneAdapter.notifyDataSetChanged();
            }
            mobilePhone.getText().clear();
        });

        Button btnSend = parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSend, R.color.color_green);
        btnSend.setOnClickListener(view -> {
            // A test send needs at least one testing phone plus everything validate() checks.
            if (isValidatedTestingSMS()) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to Send Testing SMS ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // The flag is checked when the user confirms, not at the tap, so a
                            // confirm while a task runs does nothing; SendSMSTestingTask clears it
                            // when done.
                            if (parent.sync.get()) {
                                return;
                            }
                            parent.sync.set(true);
                            PromotionTestSMS promotionTestSMS = new PromotionTestSMS();
                            // Same mode rule as saved(): "$" in the button text sends the value as
                            // a percentage, otherwise as an amount.
                            if(btnSwitchDiscount.getText().toString().contains("$")) {
                                promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
                            } else {
                                promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
                            }
                            // The expiration text is parsed with the MM/dd/yyyy pattern.
                            promotionTestSMS.setExpirationDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy"));
                            promotionTestSMS.setMsgTemplate(msg2Customer.getText().toString());
                            // Phones pass through parent.clearListMobilePhoneFormat, and the task
                            // saves these values to the settings; cancelled() formats them again
                            // when it reloads them.
                            promotionTestSMS.setMobilePhones(parent.clearListMobilePhoneFormat(lstTestingPhones));
                            promotionTestSMS.setPosId(parent.mDatabase.getStation().getPosId());
                            // Inside the lambda, this is the enclosing PromotionAllCust, which the
                            // task holds only weakly.
                            new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS);
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        mobilePhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone edits the text, so those edits
                // do not call afterTextChanged again and loop; it is reattached afterward.
                mobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(mobilePhone, s);
                }
                mobilePhone.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Must run before anything touches testingPhoneAdapter, because cancelled() creates it; it
        // also loads the saved message, testing phones and SMS mode, and clears the sync flag.
        cancelled();

        // The group search runs only for a configured visited number above zero; otherwise
        // condition and groupInfo remain null.
        if (parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew() != null && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew() > 0) {
            condition = new ConditionSearchPromotion();
            condition.setTypeGroup(0);
            condition.setPosId(parent.mDatabase.getStation().getPosId());
            condition.setNumberOfVisited(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew());
            edtNoVisit.setText(String.valueOf(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew()));
            // Offline, only a warning is shown, but condition is kept, so a later save still
            // carries it without any usage figures.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            } else {
                new HttpRequestSearch().setmReference(this).execute(condition);
            }
        }

        // A separate message field used only by the send-to-all action, not by saved() or the test
        // send.
        EditText msg2AllCustomer = parent.getContentPane().findViewById(R.id.msg2AllCustomer);
        // Stops the system soft keyboard from opening when this field gains focus.
        msg2AllCustomer.setShowSoftInputOnFocus(false);
        parent.registerShowKeyBoard(msg2AllCustomer, 320, 80, 1120, 360, 40, 40);

        Button btnSendSMS2AllCust = parent.getContentPane().findViewById(R.id.btnSendSMSAllCust);
        AbstractFragment.setButtonEffect(btnSendSMS2AllCust, R.color.color_green);
        btnSendSMS2AllCust.setOnClickListener(v -> {
            // The flag is set before the confirm dialog opens. It is released on an empty
            // message, when the user answers No, or when CreateCampaign2AllCustTask finishes.
            if (parent.sync.get()) {
                return;
            }
            parent.sync.set(true);
            if (!TextUtils.isEmpty(msg2AllCustomer.getText())) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to Send SMS to All Customer?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) ->
                                new CreateCampaign2AllCustTask()
                                        .setmReference(this)
                                        .execute(msg2AllCustomer.getText().toString()))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> parent.sync.set(false)).show();
            } else {
                parent.showDialog(parent.getContext().getString(R.string.warning), "Please input the message to Customer.");
                msg2AllCustomer.requestFocus();
                parent.sync.set(false);
            }
        });

    }

    private View.OnClickListener removePhone = view -> {
        // Nothing happens until a row is selected; removal uses phonePosition when the dialog is
        // answered and then resets it to -1 so the highlight clears.
        if (phonePosition >= 0) {
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        lstTestingPhones.remove(phonePosition);
                        testingPhoneAdapter.notifyDataSetChanged();
                        phonePosition = -1;
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    };

    @Override
    public void saved() {
        // Builds the promotion from the form as it stands; this method does not run validate()
        // itself.
        PromotionGroupCode promotionGroupCode = new PromotionGroupCode();
        // With "$" in the button text the value is a percentage, otherwise a fixed amount; only
        // one of the two is set.
        if(btnSwitchDiscount.getText().toString().contains("$")) {
            promotionGroupCode.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        } else {
            promotionGroupCode.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        // The expense comes from the stored promotion setting, not from the form.
        promotionGroupCode.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getAllCustExpense());
        promotionGroupCode.setPromotionType(PromotionType.ALL);
        // The typed date is parsed as MM/dd/yyyy and then passed through DateUtil.getEndDate
        // before it is set.
        promotionGroupCode.setExpirateDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));
        promotionGroupCode.setRemark("");
        promotionGroupCode.setTemplateMsg(msg2Customer.getText().toString());
        // May be null when no visited number is configured.
        promotionGroupCode.setCondition(condition);
        // Offline, nothing is sent and the form keeps its values; online, HttpRequestCreate saves
        // the settings and the promotion and resets the form on success.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
        } else {
            new HttpRequestCreate().setmReference(this).execute(promotionGroupCode);
        }
    }

    @Override
    public boolean validate() {
        // Checks run in order and the first failure returns false: discount present, discount
        // positive, expiration date, message.
        if (edtDisPercent.getText().toString().length() == 0) {
            if(btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Amount.");
            }
            edtDisPercent.requestFocus();
            return false;
        } else if (NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001) {
            if(btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Amount MUST be greater than 0");
            }
            edtDisPercent.requestFocus();
            return false;
        }
        // Only presence is checked; the text is parsed later by DateUtil.
        if (edtExpDate.getText().toString().length() == 0) {
            parent.showMessage("Please input the expiration date.");
            return false;
        }
        if (TextUtils.isEmpty(msg2Customer.getText())) {
            parent.showMessage("Please input a message to customer");
            msg2Customer.requestFocus();
            return false;
        }
        return true;
    }

    private boolean isValidatedTestingSMS() {
        if (lstTestingPhones.isEmpty()) {
            parent.showMessage("Please input the testing mobile phones");
            mobilePhone.requestFocus();
            return false;
        }
        return validate();
    }

    @Override
    public void cancelled() {
        // Clearing the discount fires its watcher, which writes "0" to the estimates; the next
        // three lines then empty them, so this order leaves the estimates blank.
        edtDisPercent.getText().clear();
        edtExpDate.getText().clear();
        edtEstLastUsage.getText().clear();
        edtEstAvg5Usages.getText().clear();
        edtEstAvgTotalUsages.getText().clear();
        mobilePhone.getText().clear();
        // Cleared in place so an adapter already bound to the list sees the change.
        lstTestingPhones.clear();
        phonePosition = -1;
        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            // A stored message replaces the field; with none stored, the current text stays.
            if (promotionSetting.getMsgAllCust() != null) {
                msg2Customer.setText(promotionSetting.getMsgAllCust());
            }

            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // Saved phones are a comma-joined string; each piece is put back into display form
                // with FragmentPromotion.formatPhone.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));
                if (!lstTestingPhones.isEmpty()) {
                    ListIterator<String> iterMobiles = lstTestingPhones.listIterator();
                    while (iterMobiles.hasNext()) {
                        iterMobiles.set(FragmentPromotion.formatPhone(iterMobiles.next().toString()));
                    }
                }
            }
            // A null stored mode counts as unchecked.
            if (promotionSetting.getAllCustSMSMode() != null && promotionSetting.getAllCustSMSMode()) {
                cbNewSMSMode.setChecked(true);
            } else {
                cbNewSMSMode.setChecked(false);
            }
        }

        // A new adapter is made on each reset, bound to the same lstTestingPhones; rows are 40sp
        // tall with centred black text.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Set the TextView layout parameters
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                // Center the text and set its color
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                // The highlight is drawn from phonePosition, so any change to it needs
                // notifyDataSetChanged before it shows.
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Inside this lambda, parent is the list view, not the fragment field.
        lvMobilePhones.setOnItemClickListener((parent, view, position, id) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        });
        // Clearing the flag here means every reset, including the one after a successful save,
        // releases a pending guard.
        this.parent.sync.set(false);
    }

    /**
     * Sends a test SMS to the listed phones and stores those phones in the promotion setting; each
     * callback stops if the screen has been collected or the parent reports it is not safe.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionAllCust> mReference;

        /**
         * Returns this so creation, reference and execute chain in one expression.
         */
        SendSMSTestingTask setmReference(PromotionAllCust reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... objects) {
            try {
                PromotionAllCust reference = mReference.get();
                // Returning false makes onPostExecute report failure if the screen is still there.
                if (reference == null || !reference.parent.isSafe()) {
                    return false;
                }
                PromotionTestSMS promotionTestSMS = objects[0];
                Log.d(TAG, promotionTestSMS.toString());
                // Phones are saved only after the send returns without throwing, and only into a
                // setting that already has an id.
                reference.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(promotionTestSMS);
                // remember the tested phones in the promotion setting
                String testingPhones = TextUtils.join(",", promotionTestSMS.getMobilePhones());
                PromotionSetting promotionSetting = reference.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setTestingMobiles(testingPhones);
                    reference.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }
            } catch (Exception ex) {
                // Any exception, from the send or the settings save, is reported as a failed test
                // SMS.
                ex.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                reference.parent.showDialog(reference.parent.getContext().getString(R.string.information), "SMS Testing is sent.");
            } else {
                reference.parent.showDialog(reference.parent.getContext().getString(R.string.information), "SMS Testing is failed.");
            }
            // Releases the flag set when the user confirmed the test send.
            reference.parent.sync.set(false);
        }
    }

    /**
     * Loads usage figures for the group described by the condition and shows the customer count
     * and the three usage values.
     */
    private static class HttpRequestSearch extends AsyncTask<ConditionSearchPromotion, Void, InforGroupTypePromotion> {
        private WeakReference<PromotionAllCust> mReference;

        HttpRequestSearch setmReference(PromotionAllCust reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.showProcessing();
        }

        @Override
        protected InforGroupTypePromotion doInBackground(ConditionSearchPromotion... object) {
            // Starts from an empty object so a missing screen or a thrown exception still yields a
            // non-null result.
            InforGroupTypePromotion result = new InforGroupTypePromotion();
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return result;
            }
            try {
                ConditionSearchPromotion con = object[0];
                // If this throws, result keeps the empty object created above.
                result = reference.parent.mDatabase.getPromotionModel().findCustomerInfoByGroup(con);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(InforGroupTypePromotion result) {
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.hideProcessing();
            reference.groupInfo = result;
            // A null from the model becomes an empty object, so the estimate watcher can read
            // groupInfo afterward.
            if (reference.groupInfo == null) {
                reference.groupInfo = new InforGroupTypePromotion();
            }
            // A null total shows "0".
            String totalItem = reference.groupInfo.getTotalItem() != null ? reference.groupInfo.getTotalItem().toString() : "0";
            reference.edtNoCust.setText(totalItem);
            reference.edtLastUsage.setText(FormatUtils.df2.format(reference.groupInfo.getTotalLastUsaged()));
            reference.edtAvg5Usages.setText(FormatUtils.df2.format(reference.groupInfo.getLast5UsagedAvg()));
            reference.edtAvgTotalUsages.setText(FormatUtils.df2.format(reference.groupInfo.getUsagedAvg()));
            reference.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Stores the message and SMS mode in the promotion setting, then creates the promotion group.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionGroupCode, Void, Boolean> {
        private WeakReference<PromotionAllCust> mReference;
        private String msg2Cust;
        private Boolean isNewSMSMode = false;

        HttpRequestCreate setmReference(PromotionAllCust reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.showProcessing();
            // Form values are read here on the UI thread because doInBackground runs on a worker
            // thread; if this method returns early they stay null and false.
            msg2Cust = reference.msg2Customer.getText().toString();
            isNewSMSMode = reference.cbNewSMSMode.isChecked();
        }

        @Override
        protected Boolean doInBackground(PromotionGroupCode... objects) {
            try {
                PromotionAllCust reference = mReference.get();
                if (reference == null || !reference.parent.isSafe()) {
                    return false;
                }

                // The setting is saved first, so a failure in createPromotionGroup still leaves
                // the new message and mode stored while the task reports failure.
                PromotionSetting promotionSetting = reference.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setMsgAllCust(msg2Cust);
                    promotionSetting.setAllCustSMSMode(isNewSMSMode);
                    reference.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }

                PromotionGroupCode promotionGroupCode = objects[0];
                reference.parent.mDatabase.getPromotionModel().createPromotionGroup(promotionGroupCode);
            } catch (Exception ex) {
                ex.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.hideProcessing();
            // Comparing by identity works because doInBackground returns only Boolean.TRUE or
            // Boolean.FALSE, the latter by autoboxing false.
            if (result == Boolean.TRUE) {
                reference.parent.requiredFieldInForm("Promotion has been created successfully.");
                // On success the form is reset, which reloads the saved message and testing phones
                // and clears the flag.
                reference.cancelled();
            } else {
                reference.parent.requiredFieldInForm("Fail");
            }
            reference.parent.sync.set(false);
        }
    }

    /**
     * Sends one custom SMS to all customers carrying only the message and the station's POS id; no
     * discount, date or phones are included.
     */
    private static class CreateCampaign2AllCustTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<PromotionAllCust> mReference;

        CreateCampaign2AllCustTask setmReference(PromotionAllCust reference) {
            mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... objects) {
            try {
                PromotionAllCust reference = mReference.get();
                if (reference == null || !reference.parent.isSafe()) {
                    return false;
                }
                // The message was read on the UI thread when the user confirmed and arrives as the
                // only argument.
                String msgToALLCust = objects[0];
                PromotionTestSMS send2All = new PromotionTestSMS();
                send2All.setMsgTemplate(msgToALLCust);
                send2All.setPosId(reference.parent.mDatabase.getStation().getPosId());
                reference.parent.mDatabase.getPromotionModel().sendCustomSms(send2All);
            } catch (Exception ex) {
                ex.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionAllCust reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) {
                return;
            }
            reference.parent.hideProcessing();
            if (Objects.equals(result, Boolean.TRUE)) {
                reference.parent.showDialog(reference.parent.getContext().getString(R.string.information), "SMS to All Customer is successful.");
            } else {
                reference.parent.showDialog(reference.parent.getContext().getString(R.string.information), "SMS to All Customer is failed.");
            }
            // Releases the flag set when the send-to-all button was tapped.
            reference.parent.sync.set(false);
        }
    }
}
