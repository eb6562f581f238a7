/*
 * Drives the loyal-customer promotion form: it binds the form's views from the parent fragment's
 * content pane, runs a background search that fills customer counts and usage figures, turns a
 * typed discount into per-customer estimates, and posts the promotion or SMS requests through
 * background tasks. setParent must run first, since every other method reads the views and the
 * parent it stores, and it ends by calling cancelled(), which resets the inputs and builds the
 * testing-phone list adapter. The parent's sync flag is a busy guard: the date-picker,
 * send-testing and send-all clicks refuse to act while it is set and set it themselves. The No
 * button, the empty-message branch, cancelled() and the tasks' onPostExecute clear it. Each
 * AsyncTask holds this object only through a WeakReference and touches the parent only while
 * isSafe() reports true.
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
import com.telrolio.app.enumuration.Classification;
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

public class PromotionRoyalCust implements PromotionInterface {

    /**
     * Log tag, used when the testing-SMS task logs the outgoing message.
     */
    private static String TAG = PromotionRoyalCust.class.getSimpleName();

    private FragmentPromotion parent;

    /**
     * Result of the last group search. It is null until HttpRequestSearch finishes, and while it
     * is null the discount watcher skips the usage-based estimates.
     */
    private InforGroupTypePromotion groupInfo = null;
    /**
     * Search condition for loyal customers, built only when the configured visit count is above
     * zero; saved() attaches it to the new promotion even while it is still null.
     */
    private ConditionSearchPromotion condition = null;
    /**
     * Rebuilt by every cancelled() call, always over the same lstTestingPhones list.
     */
    private ArrayAdapter<String> testingPhoneAdapter;

    private EditText edtDisPercent, edtNoCust, edtExpDate, edtLastUsage, edtEstLastUsage,
            edtAvg5Usages, edtEstAvg5Usages, edtAvgTotalUsages, edtEstAvgTotalUsages,
            msg2Customer, mobilePhone, edtNoVisit;
    private CheckBox cbRoyalSMSMode;
    private TextView tvDollar, tvPercent;
    private Button btnSwitchDiscount;
    private ListView lvMobilePhones;

    /**
     * Testing numbers shown in the list. The adapter wraps this same list object, so every add or
     * remove must be followed by notifyDataSetChanged for the list to show it. Before sending, the
     * entries pass through parent.clearListMobilePhoneFormat.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    /**
     * Index of the selected row, or -1 when none is selected. The adapter greys that row and
     * removePhone deletes by it; it is reset to -1 after a removal and in cancelled().
     */
    private int phonePosition = -1;

    @Override
    public void setParent(FragmentPromotion parent) {
        // The parent is stored first because the listeners and tasks below reach the database,
        // dialogs and sync flag through it.
        this.parent = parent;
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // The label names the other mode. While it contains "$" the form is in percent mode, which
        // is how the send and save code read it, so a click switches to amount mode, labels the
        // button "[%]" and shows the dollar sign. Either way the typed value is cleared, so a
        // number entered for one unit is never reused as the other.
        btnSwitchDiscount.setOnClickListener(view -> {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                // Entering amount mode installs a 0 to 100 filter. The percent branch does not
                // replace the filter, so the one last set stays in force.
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
        edtNoVisit = parent.getContentPane().findViewById(R.id.edtNoVisit);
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
        cbRoyalSMSMode = parent.getContentPane().findViewById(R.id.cbRoyalSMSMode);

        parent.registerShowKeyBoard(msg2Customer, 320, 100, 1120, 360);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200, 1110, 360);

        // Opens the date picker bound to edtExpDate; the sync flag keeps a double tap from opening
        // two pickers.
        edtExpDate.setOnClickListener(view -> {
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
        // Initial 0 to 100 cap on the discount, which applies to both modes until the toggle
        // installs another filter.
        edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        edtDisPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Estimates refresh for any typed number. Empty text resets all three estimates to
                // "0".
                if (editable.length() > 0) {
                    // In percent mode, typing 10 with a last usage of 250.00 gives 250.00 × 0.10 =
                    // 25.00. The same scale applies to the five-visit average and the overall
                    // average.
                    double value = NumberUtil.parseDouble(editable.toString());

                    if (groupInfo != null) {
                        Double percentage = value / 100.0;

                        double estLastUsage = groupInfo.getTotalLastUsaged() * percentage;
                        double estAvg5Usages = groupInfo.getLast5UsagedAvg() * percentage;
                        double estAvgTotalUsages = groupInfo.getUsagedAvg() * percentage;

                        edtEstLastUsage.setText(FormatUtils.df2.format(estLastUsage));
                        edtEstAvg5Usages.setText(FormatUtils.df2.format(estAvg5Usages));
                        edtEstAvgTotalUsages.setText(FormatUtils.df2.format(estAvgTotalUsages));
                    }

                    // In amount mode the flat amount is the estimate for every measure, so it
                    // overwrites the scaled values written just above. For example, typing 15
                    // shows 15 in all three fields.
                    if (!btnSwitchDiscount.getText().toString().contains("$")) {
                        edtEstLastUsage.setText(editable.toString());
                        edtEstAvg5Usages.setText(editable.toString());
                        edtEstAvgTotalUsages.setText(editable.toString());
                    }
                } else {
                    edtEstLastUsage.setText("0");
                    edtEstAvg5Usages.setText("0");
                    edtEstAvgTotalUsages.setText("0");
                }
            }
        });
        final Button btnRemovePhone = parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
        btnRemovePhone.setOnClickListener(removePhone);
        final Button btnAddPhone = parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
        btnAddPhone.setOnClickListener(view -> {
            // Adds only a non-empty number that is not already listed, comparing the formatted
            // text. A number the parent rejects stays in the field so it can be corrected, while a
            // duplicate is simply cleared.
            if (!TextUtils.isEmpty(mobilePhone.getText())
                    && !lstTestingPhones.contains(mobilePhone.getText().toString())) {
                if (!parent.validatePhone(mobilePhone.getText().toString())) {
                    return;
                }
                lstTestingPhones.add(mobilePhone.getText().toString());
                testingPhoneAdapter.notifyDataSetChanged();
            }
            mobilePhone.getText().clear();
        });
        final Button btnSendSMS = parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSendSMS, R.color.color_green);
        btnSendSMS.setOnClickListener(view -> {
            // The network check comes before the busy flag is taken, so an offline tap never
            // leaves sync set.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning),
                        parent.getContext().getString(R.string.network_turn_off));
                return;
            }
            // Validation also runs before the flag is taken, for the same reason. The flag then
            // blocks a second send while one is pending.
            if (!isValidatedTestingSMS() || parent.sync.get()) {
                return;
            }
            parent.sync.set(true);
            final PromotionTestSMS sms = new PromotionTestSMS();
            // A "$" label means percent mode, so the value goes into percentage; otherwise it is a
            // flat promo amount. Only one of the two setters is called.
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                sms.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            } else {
                sms.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            }
            sms.setExpirationDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy"));
            sms.setMsgTemplate(msg2Customer.getText().toString());
            sms.setMobilePhones(parent.clearListMobilePhoneFormat(lstTestingPhones));
            sms.setPosId(parent.mDatabase.getStation().getPosId());
            // From here the flag is released either by No or, after Yes, by the task's
            // onPostExecute.
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to Send Testing SMS ?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> new SendSMSTestingTask().setmReference(this).execute(sms))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> parent.sync.set(false))
                    .show();
        });
        mobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached while reformatPhone edits the text, so that edit does
                // not fire afterTextChanged again and recurse. It is reattached afterwards.
                mobilePhone.removeTextChangedListener(this);
                if (editable.length() > 0) {
                    AbstractFragment.reformatPhone(mobilePhone, editable);
                }

                mobilePhone.addTextChangedListener(this);
            }
        });
        // cancelled() must run after all views are bound, because it clears them and builds the
        // adapter for lvMobilePhones. It also clears the sync flag.
        cancelled();

        // The search runs only when a visit threshold above zero is configured. Otherwise
        // condition stays null and groupInfo is never filled.
        if (parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberRoyal() != null
                && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberRoyal() > 0) {
            condition = new ConditionSearchPromotion();
            condition.setTypeGroup(2);
            condition.setPosId(parent.mDatabase.getStation().getPosId());
            condition.setNumberOfVisited(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberRoyal());
            edtNoVisit.setText(String.valueOf(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberRoyal()));
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning),
                        parent.getContext().getString(R.string.network_turn_off));
            } else {
                new HttpRequestSearch().setmReference(this).execute(condition);
            }
        }

        final EditText edtMsg2AllCust = parent.getContentPane().findViewById(R.id.msg2AllCustomer);
        // setShowSoftInputOnFocus(false) stops the system keyboard from opening when this field
        // gains focus.
        edtMsg2AllCust.setShowSoftInputOnFocus(false);
        parent.registerShowKeyBoard(edtMsg2AllCust, 320, 80, 1120, 360, 40, 40);
        Button btnSendSMSAllCust = parent.getContentPane().findViewById(R.id.btnSendSMSAllCust);
        AbstractFragment.setButtonEffect(btnSendSMSAllCust, R.color.color_green);
        // Sends the message to the LOYAL classification as a whole, with no testing numbers. The
        // busy flag is taken first and is released on an empty message or in the task's
        // onPostExecute.
        btnSendSMSAllCust.setOnClickListener(v -> {
            if (parent.sync.get()) {
                return;
            }
            parent.sync.set(true);
            if (!TextUtils.isEmpty(edtMsg2AllCust.getText())) {
                PromotionTestSMS promotion = new PromotionTestSMS();

                promotion.setClassification(Classification.LOYAL);
                promotion.setMsgTemplate(edtMsg2AllCust.getText().toString());
                promotion.setPosId(parent.mDatabase.getStation().getPosId());

                new SendCustomSmsTask().setmReference(this).execute(promotion);
            } else {
                parent.showDialog(parent.getContext().getString(R.string.warning),
                        "Please input the message to Customer.");
                edtMsg2AllCust.requestFocus();
                parent.sync.set(false);
            }
        });
    }

    @Override
    public void saved() {
        // Reads the form as it stands; validate() is a separate call and is not invoked here.
        final PromotionGroupCode code = new PromotionGroupCode();
        if (btnSwitchDiscount.getText().toString().contains("$")) {
            code.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        } else {
            code.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        code.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getRoyalExpense());
        // The expiry text is parsed with the MM/dd/yyyy pattern and then passed through
        // DateUtil.getEndDate before it is stored.
        code.setExpirateDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));
        code.setRemark("");
        code.setTemplateMsg(msg2Customer.getText().toString());
        code.setCondition(condition);
        code.setPromotionType(PromotionType.LOYAL);
        // The network check comes after the code object is built but before the task starts, so an
        // offline save only shows the warning and drops the built object.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning),
                    parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        new HttpRequestCreate().setmReference(this).execute(code);
    }

    @Override
    public boolean validate() {
        // Checks run in a fixed order and stop at the first failure: discount present, discount at
        // least 0.0001, expiry date present, message present. The discount wording follows the
        // mode, saying percent when the label contains "$".
        if (edtDisPercent.getText().toString().length() == 0) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning),
                        "Please input the Discount Percent.");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning),
                        "Please input the Discount Amount.");
            }

            edtDisPercent.requestFocus();
            return false;
        } else if (NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning),
                        "Discount Percent MUST be greater than 0");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning),
                        "Discount Amount MUST be greater than 0");
            }

            edtDisPercent.requestFocus();
            return false;
        } else if (edtExpDate.getText().toString().length() == 0) {
            parent.requiredFieldInForm("Please input the expiration date.");
            return false;
        } else if (TextUtils.isEmpty(msg2Customer.getText())) {
            parent.showMessage("Please input a message to customer");
            msg2Customer.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Testing sends need at least one number. That is checked before the full form, so the phone
     * field gets focus first.
     */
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
        // Clearing a non-empty discount fires its watcher with empty text, which writes "0" into
        // the estimates. The estimate fields are cleared straight after, so they end up empty.
        edtDisPercent.getText().clear();
        edtExpDate.getText().clear();
        edtEstLastUsage.getText().clear();
        edtEstAvg5Usages.getText().clear();
        edtEstAvgTotalUsages.getText().clear();

        mobilePhone.getText().clear();
        lstTestingPhones.clear();
        phonePosition = -1;

        // Settings may be absent. In that case the message and checkbox keep whatever state they
        // had, and the list stays empty after the clear above.
        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            if (promotionSetting.getMsgRoyalGroup() != null) {
                // A null template leaves the current message text in place.
                msg2Customer.setText(promotionSetting.getMsgRoyalGroup());
            }
            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // Stored numbers are comma-separated, so "5551234567,5559876543" becomes two
                // entries. Each entry is then run through FragmentPromotion.formatPhone for
                // display.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));

                if (!lstTestingPhones.isEmpty()) {
                    ListIterator<String> iterator = lstTestingPhones.listIterator();

                    while (iterator.hasNext()) {
                        // ListIterator.set replaces each element in place, so the adapter built
                        // below wraps the same list object with formatted entries.
                        iterator.set(FragmentPromotion.formatPhone(iterator.next().toString()));
                    }
                }
            }
            // A null mode counts as off.
            if (promotionSetting.getRoyalSMSMode() != null && promotionSetting.getRoyalSMSMode()) {
                cbRoyalSMSMode.setChecked(true);
            } else {
                cbRoyalSMSMode.setChecked(false);
            }
        }
        // A new adapter is built on every reset, but over the same list object. Later
        // notifyDataSetChanged calls go through the newest adapter held in testingPhoneAdapter.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Each row is 40sp tall, converted to pixels for the current display, and centered
                // in black. The selected row is grey and every other row is transparent, which
                // also resets recycled rows.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Tapping a row only selects it and repaints the list; removal happens through the remove
        // button.
        lvMobilePhones.setOnItemClickListener((adapterView, view, position, lg) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        });

        // Releasing the flag here lets the form accept new taps after setup and after a successful
        // create, which calls this method.
        parent.sync.set(false);
    }

    /**
     * Sends the testing SMS off the main thread and, on success, saves the numbers it used as the
     * stored testing list.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {

        private WeakReference<PromotionRoyalCust> mReference;

        SendSMSTestingTask setmReference(PromotionRoyalCust reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each phase re-reads the weak reference, so a collected or unsafe owner makes the
            // phase do nothing instead of touching its views.
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... input) {
            try {
                PromotionRoyalCust royalCust = mReference.get();
                // A missing or unsafe owner returns false without sending anything.
                if (royalCust == null || !royalCust.parent.isSafe()) {
                    return false;
                }
                PromotionTestSMS sms = input[0];
                Log.d(TAG, sms.toString());

                royalCust.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(sms);
                // The numbers are saved only after the send returns, because an exception from
                // sendPromotionSMSTesting jumps straight to the catch. They are stored as produced
                // by clearListMobilePhoneFormat, and cancelled() formats them again when it
                // reloads them.
                String testingMobiles = TextUtils.join(",", sms.getMobilePhones());
                PromotionSetting promotionSetting = royalCust.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                // Only a setting that already has an id is updated; otherwise the numbers are not
                // stored.
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setTestingMobiles(testingMobiles);
                    royalCust.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean input) {
            PromotionRoyalCust royalCust = mReference.get();
            // The flag is released only while the owner is still present and safe; otherwise
            // nothing on this object or its parent is touched.
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.hideProcessing();
                if (!Boolean.TRUE.equals(input)) {
                    royalCust.parent.showDialog(royalCust.parent.getContext().getString(R.string.warning),
                            "Sending the testing SMS failed.");
                }
                royalCust.parent.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Saves the current message template and SMS-mode choice into the promotion setting, then
     * creates the promotion group.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionGroupCode, Void, Boolean> {

        private String msg2Cust;
        private Boolean isRoyalSMSMode = false;
        private WeakReference<PromotionRoyalCust> mReference;

        HttpRequestCreate setmReference(PromotionRoyalCust reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.showProcessing();
                // The message and checkbox are copied here on the main thread, and doInBackground
                // reads these copies instead of the views from its worker thread.
                msg2Cust = royalCust.msg2Customer.getText().toString();
                isRoyalSMSMode = royalCust.cbRoyalSMSMode.isChecked();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionGroupCode... input) {
            try {
                PromotionRoyalCust royalCust = mReference.get();
                if (royalCust == null || !royalCust.parent.isSafe()) {
                    return false;
                }
                PromotionSetting promotionSetting = royalCust.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                // The setting is written before the group. If saving it throws, the group is never
                // created and the task reports failure.
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setMsgRoyalGroup(msg2Cust);
                    promotionSetting.setRoyalSMSMode(isRoyalSMSMode);
                    royalCust.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }
                PromotionGroupCode code = input[0];
                royalCust.parent.mDatabase.getPromotionModel().createPromotionGroup(code);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean input) {
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.hideProcessing();
                // On success cancelled() resets the form, reloads the template just saved and
                // clears the sync flag. The explicit release below also covers the failure path.
                if (input == Boolean.TRUE) {
                    royalCust.parent.requiredFieldInForm("Promotion has been created successfully.");
                    royalCust.cancelled();
                } else {
                    royalCust.parent.requiredFieldInForm("Fail");
                }
                royalCust.parent.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Loads customer totals for the condition and shows them. Its result also feeds the discount
     * estimates through groupInfo.
     */
    private static class HttpRequestSearch extends AsyncTask<ConditionSearchPromotion, Void, InforGroupTypePromotion> {

        private WeakReference<PromotionRoyalCust> mReference;

        HttpRequestSearch setmReference(PromotionRoyalCust reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.showProcessing();
            }
        }

        @Override
        protected InforGroupTypePromotion doInBackground(ConditionSearchPromotion... input) {
            // A fresh empty object is returned when the owner is missing or the query throws, so
            // those paths never hand null to onPostExecute.
            InforGroupTypePromotion information = new InforGroupTypePromotion();
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust == null || !royalCust.parent.isSafe()) {
                return information;
            }
            try {
                ConditionSearchPromotion condition = input[0];
                information = royalCust.parent.mDatabase.getPromotionModel().findCustomerInfoByGroup(condition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return information;
        }

        @Override
        protected void onPostExecute(InforGroupTypePromotion input) {
            PromotionRoyalCust royalCust = mReference.get();
            if (royalCust != null && royalCust.parent.isSafe()) {
                royalCust.parent.hideProcessing();
                royalCust.groupInfo = input;
                // The query itself may return null. That is replaced with an empty object, so the
                // fields below and the discount watcher have an object to read.
                if (royalCust.groupInfo == null) {
                    royalCust.groupInfo = new InforGroupTypePromotion();
                }

                // A null customer count shows as "0". The three usage figures use FormatUtils.df2,
                // the same formatter the estimates use.
                royalCust.edtNoCust.setText(royalCust.groupInfo.getTotalItem() != null ? royalCust.groupInfo.getTotalItem().toString() : "0");
                royalCust.edtLastUsage.setText(FormatUtils.df2.format(royalCust.groupInfo.getTotalLastUsaged().doubleValue()));
                royalCust.edtAvg5Usages.setText(FormatUtils.df2.format(royalCust.groupInfo.getLast5UsagedAvg().doubleValue()));
                royalCust.edtAvgTotalUsages.setText(FormatUtils.df2.format(royalCust.groupInfo.getUsagedAvg().doubleValue()));

                royalCust.parent.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Declared as a field, so it is created when the object is constructed and already exists when
     * setParent attaches it to the remove button.
     */
    private View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing while no row is selected. The confirmation names the selected number,
            // and only Yes removes it by index, refreshes the list and clears the selection.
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
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        }
    };

    /**
     * Sends one free-text SMS to the whole LOYAL classification and reports the outcome in an
     * information dialog either way.
     */
    private static class SendCustomSmsTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {

        private WeakReference<PromotionRoyalCust> mReference;

        SendCustomSmsTask setmReference(PromotionRoyalCust reference) {
            this.mReference = new WeakReference<>(reference);

            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other tasks, this one calls the owner generalCust, but it reads the same
            // weak reference.
            PromotionRoyalCust generalCust = mReference.get();
            if (generalCust != null && generalCust.parent.isSafe()) {
                generalCust.parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... input) {
            try {
                PromotionRoyalCust generalCust = mReference.get();
                if (generalCust == null || !generalCust.parent.isSafe()) {
                    return false;
                }
                generalCust.parent.mDatabase.getPromotionModel().sendCustomSms(input[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionRoyalCust generalCust = mReference.get();
            if (generalCust != null && generalCust.parent.isSafe()) {
                generalCust.parent.hideProcessing();
                // Objects.equals treats a null result as failure, the same as false.
                if (Objects.equals(result, true)) {
                    generalCust.parent.showDialog(generalCust.parent.getContext().getString(R.string.information),
                            "SMS to LOYAL Customer is successful.");
                } else {
                    generalCust.parent.showDialog(generalCust.parent.getContext().getString(R.string.information),
                            "SMS to LOYAL Customer is failed.");
                }

                // The busy flag is released after either outcome, but only while the owner is
                // still present and safe.
                generalCust.parent.sync.set(false);
            }
        }
    }
}
