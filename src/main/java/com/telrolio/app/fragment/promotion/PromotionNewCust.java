/*
 * Runs the new-customer promotion panel of FragmentPromotion. setParent binds the parent's views,
 * wires their listeners and resets the form through cancelled(). When a visited-count threshold is
 * configured, it also starts a background search whose result fills the group statistics used for
 * the discount estimates. The discount field holds a percentage or a flat amount depending on the
 * switch button's label, and each request built here reads that label to decide which field to
 * set. Network and database work runs in four static AsyncTask classes that hold this object
 * weakly, show and hide the parent's processing indicator, and clear parent.sync, the flag the
 * click handlers set to block a second request.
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

public class PromotionNewCust implements PromotionInterface{
    /**
     * Log tag; only SendSMSTestingTask uses it, to log the outgoing request.
     */
    private static String TAG = PromotionNewCust.class.getSimpleName();
    private FragmentPromotion parent;
    private EditText edtNoCust;
    private EditText edtExpDate;
    private EditText edtDisPercent;
    private EditText edtLastUsage;
    private EditText edtEstLastUsage;
    private EditText edtAvg5Usages;
    private EditText edtEstAvg5Usages;
    private EditText edtAvgTotalUsages;
    private EditText edtEstAvgTotalUsages;
    private EditText msg2Customer;
    private EditText mobilePhone;
    private ListView lvMobilePhones;
    /**
     * Search filter for new customers. It stays null unless the promotion setting has a positive
     * new-customer visited number, and saved() passes it to the group as it is.
     */
    private ConditionSearchPromotion condition = null;
    private TextView tvDollar;
    private TextView tvPercent;
    private Button btnSwitchDiscount;
    /**
     * Statistics returned by HttpRequestSearch. While this is null, the discount watcher skips the
     * percentage-based estimates.
     */
    private InforGroupTypePromotion groupInfo;
    private CheckBox cbNewSMSMode;
    /**
     * Backing list of testingPhoneAdapter; each add or remove is followed by notifyDataSetChanged
     * so the ListView shows it.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    private ArrayAdapter<String> testingPhoneAdapter;
    /**
     * Index of the highlighted row in lvMobilePhones, or -1 when no row is selected; removePhone
     * acts only on a non-negative value.
     */
    private int phonePosition = -1;

    /**
     * Must run before the other methods, because it assigns every view field that saved(),
     * validate() and cancelled() dereference. For the same reason, cancelled() is only called
     * after all the views below are bound.
     */
    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // The button label names the other mode: "[$]" while entering a percentage, "[%]" while entering an amount.
        btnSwitchDiscount.setOnClickListener(v -> {
            if(btnSwitchDiscount.getText().toString().contains("$")){
                btnSwitchDiscount.setText("[%]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                // Amount mode installs a 0 to 100 filter built from string bounds; the other
                // branch leaves whatever filter is already on the field.
                edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                tvDollar.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.INVISIBLE);
            }else{
                btnSwitchDiscount.setText("[$]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX");
                tvDollar.setVisibility(View.INVISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
            }
        });
        // Read only here, to show the configured visit count; it is not kept as a field.
        EditText edtNoVisit = parent.getContentPane().findViewById(R.id.edtNoVisit);
        edtNoCust = parent.getContentPane().findViewById(R.id.edtNoCust);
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
        parent.registerShowKeyBoard(msg2Customer, 320, 100,1120, 360);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200,1110, 360);

        edtExpDate.setOnClickListener(view -> {
            // sync is set here and is not cleared by this class until a task finishes or
            // cancelled() runs.
            if(parent.sync.get()){
                return;
            }

            parent.sync.set(true);
            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(parent.getContext());
            datePickerFragment.setFragment(parent);
            datePickerFragment.setInput(edtExpDate);
            datePickerFragment.show(parent.getFragmentManager(),"");
        });

        edtDisPercent = parent.getContentPane().findViewById(R.id.edtDisPercent);
        parent.registerShowNumberSymbolKeyBoard(edtDisPercent, false);
        // The starting filter uses double bounds; the switch button replaces it when moving to
        // amount mode.
        edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        edtDisPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any typed number updates the estimates. An empty field resets all three
                // estimates to "0".
                if(editable.length() > 0) {
                    // Example: with groupInfo values of 250, 40 and 60 and a typed 10, the
                    // percentage is 0.1. The three estimates become 25, 4 and 6, formatted with
                    // df2.
                    double dis = NumberUtil.parseDouble(editable.toString());

                    if(groupInfo != null) {
                        Double percentage = dis * 1.0d / 100;

                        double totalLastUsage = groupInfo.getTotalLastUsaged() * percentage;
                        double avg5Usage = groupInfo.getLast5UsagedAvg() * percentage;
                        double avgTotalUsage = groupInfo.getUsagedAvg() * percentage;

                        edtEstLastUsage.setText(FormatUtils.df2.format(totalLastUsage));
                        edtEstAvg5Usages.setText(FormatUtils.df2.format(avg5Usage));
                        edtEstAvgTotalUsages.setText(FormatUtils.df2.format(avgTotalUsage));
                    }

                    // In amount mode (label without "$"), the results above are overwritten and
                    // every estimate shows the typed amount itself. For example, typing 5 shows 5
                    // in all three fields.
                    if(!btnSwitchDiscount.getText().toString().contains("$")){
                        edtEstLastUsage.setText(editable.toString());
                        edtEstAvg5Usages.setText(editable.toString());
                        edtEstAvgTotalUsages.setText(editable.toString());
                    }
                }else{
                    edtEstLastUsage.setText("0");
                    edtEstAvg5Usages.setText("0");
                    edtEstAvgTotalUsages.setText("0");
                }
            }
        });

        Button btnRemovePhone = parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
        btnRemovePhone.setOnClickListener(removePhone);

        Button btnAddPhone = parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
        btnAddPhone.setOnClickListener(v -> {
            // The duplicate check compares the field's text exactly with the stored entries.
            if(!TextUtils.isEmpty(mobilePhone.getText()) && !lstTestingPhones.contains(mobilePhone.getText().toString())){
                // An invalid number returns before the field is cleared, so the text stays for
                // correction. Empty input or a duplicate falls through and only clears the field.
                if(!parent.validatePhone(mobilePhone.getText().toString())){
                    return;
                }

                lstTestingPhones.add(mobilePhone.getText().toString());
                testingPhoneAdapter.notifyDataSetChanged();
            }
            mobilePhone.getText().clear();
        });

        Button btnSendSMS = parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSendSMS, R.color.color_green);
        btnSendSMS.setOnClickListener(v -> {
            // Validation runs before the sync check, so its messages appear even while another
            // request is pending.
            if(!isValidatedTestingSMS()){
                return;
            }

            if(parent.sync.get()){
                return;
            }
            parent.sync.set(true);

            PromotionTestSMS request = new PromotionTestSMS();
            // A "$" label means percentage mode, so the value goes to the percentage; otherwise it
            // is a flat promo amount. saved() follows the same rule.
            if(btnSwitchDiscount.getText().toString().contains("$")){
                request.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            }else{
                request.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            }
            // Parsed with the same MM/dd/yyyy pattern as saved(), but without the
            // DateUtil.getEndDate step that saved() applies.
            request.setExpirationDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy"));
            request.setMsgTemplate(msg2Customer.getText().toString());

            request.setMobilePhones(parent.clearListMobilePhoneFormat(lstTestingPhones));
            request.setPosId(parent.mDatabase.getStation().getPosId());

            // The dialog is not cancelable, so it closes only through Yes or No. No clears sync at
            // once; Yes leaves it set until SendSMSTestingTask finishes.
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to Send Testing SMS ?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> new PromotionNewCust.SendSMSTestingTask().setmReference(PromotionNewCust.this).execute(request))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> parent.sync.set(false)).show();
        });

        mobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while reformatPhone edits the text, because that
                // edit would otherwise fire afterTextChanged again and recurse. It is re-attached
                // afterwards.
                mobilePhone.removeTextChangedListener(this);
                if(editable.length() > 0) {
                    AbstractFragment.reformatPhone(mobilePhone, editable);
                }
                mobilePhone.addTextChangedListener(this);
            }
        });

        // Resets the fields and builds the phone list adapter, which needs every view above to be
        // bound; it also clears parent.sync.
        cancelled();

        // The search runs only when a positive visited number is configured. Otherwise condition
        // stays null and groupInfo is never loaded.
        if(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew() != null && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew() > 0) {
            condition = new ConditionSearchPromotion();
            condition.setTypeGroup(1);
            condition.setPosId(parent.mDatabase.getStation().getPosId());
            condition.setNumberOfVisited(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew());

            edtNoVisit.setText(String.valueOf(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberNew()));
            // When offline, only a warning is shown and no search starts, so the count and usage
            // fields are not filled.
            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            } else {
                // execute() runs onPreExecute at once on this thread, which shows the processing
                // indicator.
                new HttpRequestSearch().setmReference(this).execute(condition);
            }
        }

        EditText msg2AllCust = parent.getContentPane().findViewById(R.id.msg2AllCustomer);
        // The system soft keyboard is not shown on focus; input comes through the keyboard
        // registered on the parent on the next line.
        msg2AllCust.setShowSoftInputOnFocus(false);
        parent.registerShowKeyBoard(msg2AllCust, 320, 80,1120, 360, 40 ,40);

        Button btnSendSMSAllCust = parent.getContentPane().findViewById(R.id.btnSendSMSAllCust);
        AbstractFragment.setButtonEffect(btnSendSMSAllCust, R.color.color_green);
        btnSendSMSAllCust.setOnClickListener(v -> {
            // Here sync is set before validation, so the empty-message branch has to clear it
            // itself before returning.
            if(parent.sync.get()){
                return;
            }
            parent.sync.set(true);

            if(TextUtils.isEmpty(msg2AllCust.getText())) {
                parent.showDialog(parent.getContext().getString(R.string.warning), "Please input the message to Customer.");
                msg2AllCust.requestFocus();
                parent.sync.set(false);
                return;
            }

            // Only the classification, template and POS id are set: this message goes to the NEW
            // classification with no discount, date or phone list.
            PromotionTestSMS request = new PromotionTestSMS();
            request.setClassification(Classification.NEW);
            request.setMsgTemplate(msg2AllCust.getText().toString());
            request.setPosId(parent.mDatabase.getStation().getPosId());
            new SendCustomSmsTask().setmReference(this).execute(request);
        });

        // A second reset after all the listeners are wired; like the first, it rebuilds the
        // adapter and clears parent.sync.
        cancelled();
    }

    /**
     * Builds a new-customer promotion group from the form and the stored promotion setting, then
     * creates it through HttpRequestCreate when online. It does not call validate() and does not
     * set parent.sync, but the task clears that flag when it finishes.
     */
    @Override
    public void saved(){
        PromotionGroupCode group = new PromotionGroupCode();
        if(btnSwitchDiscount.getText().toString().contains("$")){
            group.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }else{
            group.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        // The technician expense is not entered on this panel; it comes from the promotion
        // setting's new-customer expense.
        group.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getNewExpense());

        // The expiration is the picked MM/dd/yyyy date passed through DateUtil.getEndDate.
        group.setExpirateDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(),
                "MM/dd/yyyy")));
        group.setRemark("");
        group.setTemplateMsg(msg2Customer.getText().toString());
        // condition is null when no visited number was configured, and it is sent that way.
        group.setCondition(condition);
        group.setPromotionType(PromotionType.NEW);

        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
        } else {
            new HttpRequestCreate().setmReference(this).execute(group);
        }
    }

    /**
     * Removes the selected testing phone after confirmation; the dialog names the phone at
     * phonePosition.
     */
    private View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens until a row has been tapped, because phonePosition starts at -1 and
            // is reset to -1.
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            lstTestingPhones.remove(phonePosition);
                            testingPhoneAdapter.notifyDataSetChanged();
                            // Resetting the selection stops a later tap on Remove from deleting
                            // whichever phone has shifted into the removed index.
                            phonePosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        }
    };

    /**
     * Checks, in this order, that the discount is present, that it is at least 0.0001, that an
     * expiration date is set and that a message is present. The first failure shows its message,
     * focuses the field where one is given, and returns false. The discount wording follows the
     * mode: "Percent" when the label contains "$", "Amount" otherwise.
     */
    @Override
    public boolean validate(){
        if (edtDisPercent.getText().toString().length() == 0) {
            if(btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
            }else{
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Amount.");
            }

            edtDisPercent.requestFocus();
            return false;
        }

        // Values below 0.0001 count as zero: "0" and "0.00001" are refused, while "0.0001" passes.
        if(NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001){
            if(btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
            }else{
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Amount MUST be greater than 0");
            }

            edtDisPercent.requestFocus();
            return false;
        }

        if(edtExpDate.getText().toString().length() == 0) {
            parent.showMessage("Please input the expiration date.");
            return false;
        }

        if(TextUtils.isEmpty(msg2Customer.getText())) {
            parent.showMessage("Please input a message to customer");
            msg2Customer.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Used only by the test-SMS button. It requires at least one testing phone, then applies the
     * same checks as saving.
     */
    private boolean isValidatedTestingSMS(){
        if(lstTestingPhones.isEmpty()){
            parent.showMessage("Please input the testing mobile phones");
            mobilePhone.requestFocus();
            return false;
        }

        return this.validate();
    }

    /**
     * Returns the panel to its starting state. It clears the discount, date, estimates and phone
     * input, then reloads the message template, testing phones and SMS mode from the stored
     * promotion setting. It also rebuilds the list adapter and releases parent.sync. The customer
     * count and usage figures from the last search are left as they are.
     */
    @Override
    public void cancelled(){
        edtDisPercent.getText().clear();
        edtExpDate.getText().clear();
        edtEstLastUsage.getText().clear();
        edtEstAvg5Usages.getText().clear();
        edtEstAvgTotalUsages.getText().clear();
        mobilePhone.getText().clear();
        lstTestingPhones.clear();
        phonePosition = -1;

        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if(promotionSetting != null){
            // A null template leaves whatever message is already in the field.
            if(promotionSetting.getMsgNewGroup() != null){
                msg2Customer.setText(promotionSetting.getMsgNewGroup());
            }

            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // The stored phones are one comma-separated string; for example, "a,b" yields two
                // entries. Each entry is then reformatted in place with
                // FragmentPromotion.formatPhone.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));

                if(!lstTestingPhones.isEmpty()){
                    ListIterator<String> iterator = lstTestingPhones.listIterator();
                    while (iterator.hasNext()) {
                        // set() replaces the element just returned by next(), so the list keeps
                        // its size and order.
                        iterator.set(FragmentPromotion.formatPhone(String.valueOf(iterator.next())));
                    }
                }
            }

            // A null mode counts as unchecked.
            if(promotionSetting.getNewSMSMode() != null && promotionSetting.getNewSMSMode()){
                cbNewSMSMode.setChecked(true);
            }else{
                cbNewSMSMode.setChecked(false);
            }
        }

        // A new adapter is built on each reset, always over the same lstTestingPhones instance, so
        // later list edits followed by notifyDataSetChanged reach the view.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Each row is 40sp high with centred black text. The row at phonePosition gets a
                // grey background to mark the selection; every other row is transparent.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                if (position == phonePosition)
                    view.setBackgroundColor(Color.GRAY);
                else
                    view.setBackgroundColor(Color.TRANSPARENT);
                return view;
            }
        };
        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Here parent is the AdapterView, not the FragmentPromotion field. Tapping a row only
        // selects it and redraws the list so the grey highlight moves.
        lvMobilePhones.setOnItemClickListener((parent, view, position, id) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        });

        // Clearing sync here lets the click handlers run again after a save succeeds, since
        // HttpRequestCreate calls this method.
        parent.sync.set(false);
    }

    /**
     * Sends the test SMS off the UI thread and, if sending succeeds, stores the phone list it used
     * into the promotion setting so the next cancelled() reloads it. Each step does nothing once
     * the panel is gone or the parent reports it is not safe.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionNewCust> mReference;

        PromotionNewCust.SendSMSTestingTask setmReference(PromotionNewCust mainFragment) {
            this.mReference = new WeakReference<>(mainFragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }
            parent.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(final PromotionTestSMS... params) {
            try {
                PromotionNewCust parent = mReference.get();
                if (parent == null || !parent.parent.isSafe()) {
                    return false;
                }

                PromotionTestSMS request = params[0];
                Log.d(TAG, request.toString());
                // If sending throws, the catch returns false and the phones are not stored.
                parent.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(request);

                // The stored value is the request's phone list, as built by
                // parent.clearListMobilePhoneFormat, joined with commas; cancelled() splits it on
                // the same separator.
                String phones = TextUtils.join(",", request.getMobilePhones());

                PromotionSetting promotionSetting = parent.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();

                // Only a setting that already has an id is updated; otherwise the phones are not
                // kept.
                if(promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setTestingMobiles(phones);
                    parent.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean availableObj) {
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }

            parent.parent.hideProcessing();

            // Objects.equals treats a null result like false, so the failure dialog is shown.
            if (!Objects.equals(availableObj, Boolean.TRUE)) {
                parent.parent.showDialog(parent.parent.getContext().getString(R.string.warning), "Send Testing SMS is failed.");
            }

            parent.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Saves the message template and SMS mode into the promotion setting, then creates the
     * promotion group. The setting is written first, so it is kept even when group creation
     * throws.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionGroupCode, Void, Boolean> {
        private WeakReference<PromotionNewCust> mReference;
        private String msg2Cust;
        /**
         * Stays false when onPreExecute returns early.
         */
        private Boolean isNewSMSMode = false;

        PromotionNewCust.HttpRequestCreate setmReference(PromotionNewCust mainFragment) {
            this.mReference = new WeakReference<>(mainFragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }
            parent.parent.showProcessing();
            // The message and checkbox are read here on the UI thread; doInBackground uses these
            // copies instead of touching views.
            msg2Cust = parent.msg2Customer.getText().toString();
            isNewSMSMode = parent.cbNewSMSMode.isChecked();
        }

        @Override
        protected Boolean doInBackground(final PromotionGroupCode... params) {
            try {
                PromotionNewCust parent = mReference.get();
                if (parent == null || !parent.parent.isSafe()) {
                    return false;
                }

                PromotionSetting promotionSetting = parent.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();

                if(promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setMsgNewGroup(msg2Cust);
                    promotionSetting.setNewSMSMode(isNewSMSMode);
                    parent.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }

                PromotionGroupCode requestUpdate = params[0];
                parent.parent.mDatabase.getPromotionModel().createPromotionGroup(requestUpdate);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean availableObj) {
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }

            parent.parent.hideProcessing();

            // The reference comparison holds because the true returned from doInBackground is
            // boxed to the cached Boolean.TRUE. A false result, including from an exception, goes
            // to the else branch.
            if (availableObj == Boolean.TRUE) {
                parent.parent.requiredFieldInForm("Promotion has been created successfully.");
                // On success the form is reset, which also rebuilds the list and clears sync.
                parent.cancelled();
            } else {
                parent.parent.requiredFieldInForm("Fail");
            }
            parent.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Loads statistics for the customers matching the condition, shows them in the count and usage
     * fields, and stores them in groupInfo for the discount estimates.
     */
    private static class HttpRequestSearch extends AsyncTask<ConditionSearchPromotion, Void, InforGroupTypePromotion> {
        private WeakReference<PromotionNewCust> mReference;

        PromotionNewCust.HttpRequestSearch setmReference(PromotionNewCust mainFragment) {
            this.mReference = new WeakReference<>(mainFragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }
            parent.parent.showProcessing();
        }

        @Override
        protected InforGroupTypePromotion doInBackground(final ConditionSearchPromotion... params) {
            // An empty object, not null, is returned when the panel is gone or the lookup throws,
            // so onPostExecute always receives an object from this path.
            InforGroupTypePromotion temp = new InforGroupTypePromotion();
            try {
                PromotionNewCust parent = mReference.get();
                if (parent == null || !parent.parent.isSafe()) {
                    return temp;
                }

                ConditionSearchPromotion condition = params[0];
                temp = parent.parent.mDatabase.getPromotionModel().findCustomerInfoByGroup(condition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return temp;
        }

        @Override
        protected void onPostExecute(InforGroupTypePromotion result) {
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }

            parent.parent.hideProcessing();

            // A null from the model is also replaced with an empty object, so groupInfo is
            // non-null from here on. Estimates already on screen are not recomputed; they change
            // on the next edit of the discount.
            parent.groupInfo = result;
            if(parent.groupInfo == null) {
                parent.groupInfo = new InforGroupTypePromotion();
            }

            // A null total count is shown as "0".
            parent.edtNoCust.setText(parent.groupInfo.getTotalItem() != null?parent.groupInfo.getTotalItem().toString():"0");
            parent.edtLastUsage.setText(FormatUtils.df2.format(parent.groupInfo.getTotalLastUsaged().doubleValue()));
            parent.edtAvg5Usages.setText(FormatUtils.df2.format(parent.groupInfo.getLast5UsagedAvg().doubleValue()));
            parent.edtAvgTotalUsages.setText(FormatUtils.df2.format(parent.groupInfo.getUsagedAvg().doubleValue()));

            parent.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Sends the free-form message to all NEW customers. Success and failure are both reported in
     * an information dialog, then sync is cleared.
     */
    private static class SendCustomSmsTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionNewCust> mReference;

        PromotionNewCust.SendCustomSmsTask setmReference(PromotionNewCust mainFragment) {
            this.mReference = new WeakReference<>(mainFragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }
            parent.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(final PromotionTestSMS... params) {
            try {
                PromotionNewCust parent = mReference.get();
                if (parent == null || !parent.parent.isSafe()) {
                    return false;
                }

                PromotionTestSMS promotionTestSMS = params[0];
                // Any exception from the model ends up as a false result and the failure message.
                parent.parent.mDatabase.getPromotionModel().sendCustomSms(promotionTestSMS);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean availableObj) {
            PromotionNewCust parent = mReference.get();
            if (parent == null || !parent.parent.isSafe()) {
                return;
            }

            parent.parent.hideProcessing();

            if(Objects.equals(availableObj, Boolean.TRUE)) {
                parent.parent.showDialog(parent.parent.getContext().getString(R.string.information), "SMS to NEW Customer is successful.");
            } else {
                parent.parent.showDialog(parent.parent.getContext().getString(R.string.information), "SMS to NEW Customer is failed.");
            }

            parent.parent.sync.set(false);
        }
    }
}
