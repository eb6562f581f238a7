/*
 * Drives the VIP-customer promotion form hosted by a FragmentPromotion: setParent binds every
 * view, wires the listeners and, when both VIP visit and month settings are positive, runs a
 * background search whose usage totals feed the discount estimates. The user can keep a list of
 * testing phones, send a test SMS for the current discount, send a free-text SMS to all
 * VIP-classified customers, or save the promotion group. Each background job runs as a static
 * AsyncTask that holds this object only weakly and checks parent.isSafe() before touching the UI.
 * The parent's shared sync flag acts as a busy guard: handlers set it before work, and task
 * completion or cancelled() clears it. setParent must run first, because every other method reads
 * views it binds, and it ends by calling cancelled(), which creates the phone adapter.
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

/**
 * All view fields stay null until setParent binds them, so saved, validate and cancelled are only
 * usable after that call.
 */
public class PromotionVipCust implements PromotionInterface {
    private static String TAG = PromotionVipCust.class.getSimpleName();
    private FragmentPromotion parent;
    private EditText edtDisPercent, edtNoCust, edtExpDate, edtLastUsage, edtEstLastUsage, edtAvg5Usages, edtEstAvg5Usages, edtAvgTotalUsages, edtEstAvgTotalUsages;
    private EditText msg2Customer;
    private ListView lvMobilePhones;
    private EditText mobilePhone;
    private Button btnSwitchDiscount;
    private TextView tvDollar, tvPercent;
    /**
     * Search result for the VIP group; it stays null until HttpRequestSearch finishes, and while
     * it is null the discount watcher skips the usage-based estimates.
     */
    private InforGroupTypePromotion groupInfo = null;
    private ArrayAdapter<String> testingPhoneAdapter;
    /**
     * Backing list of testingPhoneAdapter, holding phones in display format; the adapter wraps
     * this same instance, so the list is cleared and refilled in place rather than replaced.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    /**
     * Index of the highlighted row in lvMobilePhones, or -1 for no selection; removePhone does
     * nothing while it is negative.
     */
    private int phonePosition = -1;
    private CheckBox cbVipSMSMode;

    /**
     * Binds the views from the parent's content pane and attaches all listeners, optionally starts
     * the group search, then calls cancelled() to reset the form and build the phone list adapter.
     */
    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // The button label encodes the mode: a label with "$" means percentage mode (saved and the
        // test SMS then fill percentage), and clicking flips to the other mode. Clearing the field
        // fires the discount watcher, which resets all three estimates to "0".
        btnSwitchDiscount.setOnClickListener(view -> {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                // Entering amount mode replaces the filter with the string-bounded 0–100 version;
                // the percent branch sets no filter, so whichever 0–100 filter was set last stays
                // active.
                edtDisPercent.setFilters(new InputFilter[]{
                        new InputFilterMinMax("0", "100")
                });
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

        EditText edtNoVisit = parent.getContentPane().findViewById(R.id.edtNoVisit);
        edtNoCust = parent.getContentPane().findViewById(R.id.edtNoCust);
        EditText edtNoMonth = parent.getContentPane().findViewById(R.id.edtNoMonth);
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
        cbVipSMSMode = parent.getContentPane().findViewById(R.id.cbVipSMSMode);

        parent.registerShowKeyBoard(msg2Customer, 320, 100, 1120, 360);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200, 1110, 360);
        // The search runs only when both the VIP visit count and month count are non-null and
        // above zero; otherwise condition stays null and the count fields keep their layout
        // values.
        if (parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberVip() != null && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberVip() > 0
                && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getNumberMonthVip() != null && parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getNumberMonthVip() > 0) {
            condition = new ConditionSearchPromotion();
            condition.setTypeGroup(3);
            condition.setPosId(parent.mDatabase.getStation().getPosId());
            condition.setNumberOfVisited(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberVip());
            condition.setNumberOfMonth(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getNumberMonthVip());
            edtNoVisit.setText(String.valueOf(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVisitedNumberVip()));
            edtNoMonth.setText(String.valueOf(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getNumberMonthVip()));
            // Offline, only a warning is shown and groupInfo stays null, so estimates stay blank
            // until a discount is typed, and then show "0" only when the field is emptied.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext()
                        .getString(R.string.network_turn_off));
            } else {
                // Runs the search off the UI thread; HttpRequestSearch.onPostExecute fills the
                // customer count and the three usage fields.
                new HttpRequestSearch().setmReference(this).execute(condition);
            }
        }

        edtExpDate.setOnClickListener(view -> {
            // The sync flag blocks a second date picker while one is open; this handler only sets
            // it, so clearing it is left to code outside this handler.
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

        // The initial filter keeps typed values between 0 and 100, which the percentage mode
        // relies on.
        edtDisPercent.setFilters(new InputFilter[]{
                new InputFilterMinMax(0D, 100D)
        });
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        edtDisPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Estimates are computed for any typed number. Empty input falls to the else
                // branch, and all three estimates show "0".
                if (editable.length() > 0) {
                    // With groupInfo present, each estimate is its usage total times p/100; for
                    // example 15 typed against a last-usage total of 200 gives 200 × 0.15 = 30,
                    // formatted through FormatUtils.df2.
                    double p = NumberUtil.parseDouble(editable.toString());
                    if (groupInfo != null) {
                        Double percent = p / Double.valueOf(100);
                        double totalLastUsage = groupInfo.getTotalLastUsaged() * percent;
                        double totalAvg5 = groupInfo.getLast5UsagedAvg() * percent;
                        double totalAvg = groupInfo.getUsagedAvg() * percent;
                        edtEstLastUsage.setText(FormatUtils.df2.format(totalLastUsage));
                        edtEstAvg5Usages.setText(FormatUtils.df2.format(totalAvg5));
                        edtEstAvgTotalUsages.setText(FormatUtils.df2.format(totalAvg));
                    }

                    // In amount mode the percentage estimates are overwritten, and every estimate
                    // shows the typed flat amount as entered.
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

        Button btnRemovePhone = parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
        btnRemovePhone.setOnClickListener(removePhone);

        Button btnAddPhone = parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
        btnAddPhone.setOnClickListener(view -> {
            // Empty input or a phone already in the list only clears the field. The comparison
            // works because the mobilePhone watcher has already reformatted the text into the same
            // display format stored in the list.
            if (TextUtils.isEmpty(mobilePhone.getText()) || lstTestingPhones.contains(mobilePhone.getText().toString())) {
                mobilePhone.getText().clear();
                return;
            }

            // parent.validatePhone decides acceptance; a rejected number is left in the field so
            // the user can correct it.
            if (!parent.validatePhone(mobilePhone.getText().toString())) {
                return;
            }

            // The adapter must be notified after each change to the shared list so the ListView
            // redraws.
            lstTestingPhones.add(mobilePhone.getText().toString());
            testingPhoneAdapter.notifyDataSetChanged();
            mobilePhone.getText().clear();
        });

        Button btnSendSMS = parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSendSMS, R.color.color_green);
        btnSendSMS.setOnClickListener(view -> {
            // Validation runs before the busy check, so its messages can appear even while another
            // job holds the flag.
            if (!isValidatedTestingSMS() || parent.sync.get()) {
                return;
            }

            parent.sync.set(true);
            PromotionTestSMS testSMS = new PromotionTestSMS();
            // The same percentage-or-amount choice as in saved, so the test message reflects
            // exactly what would be saved.
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                testSMS.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            } else {
                testSMS.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
            }
            // The expiry text is parsed with the MM/dd/yyyy pattern, the same one saved uses.
            testSMS.setExpirationDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy"));
            testSMS.setMsgTemplate(msg2Customer.getText().toString());
            // Phones are passed through parent.clearListMobilePhoneFormat, so the display-format
            // entries in lstTestingPhones are not sent as they appear.
            testSMS.setMobilePhones(parent.clearListMobilePhoneFormat(lstTestingPhones));
            testSMS.setPosId(parent.mDatabase.getStation().getPosId());

            // The dialog is not cancelable, so one of its two buttons must be pressed: yes hands
            // the flag to SendSMSTestingTask, which clears it when done, and no clears it right
            // away.
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to Send Testing SMS ?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> new SendSMSTestingTask().setmReference(this).execute(testSMS))
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> parent.sync.set(false)).show();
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
                // reformatPhone edits the same Editable, which would re-enter this watcher, so the
                // watcher detaches itself for the duration and reattaches afterwards.
                mobilePhone.removeTextChangedListener(this);
                if (editable.length() > 0)
                    AbstractFragment.reformatPhone(mobilePhone, editable);
                mobilePhone.addTextChangedListener(this);
            }
        });

        EditText msg2AllCustomer = parent.getContentPane().findViewById(R.id.msg2AllCustomer);
        // The system soft keyboard is suppressed here, leaving input to the keyboard registered
        // through the parent on the next line.
        msg2AllCustomer.setShowSoftInputOnFocus(false);
        parent.registerShowKeyBoard(msg2AllCustomer, 320, 80, 1120, 360, 40, 40);
        Button btnSendSMSAllCust = parent.getContentPane().findViewById(R.id.btnSendSMSAllCust);
        AbstractFragment.setButtonEffect(btnSendSMSAllCust, R.color.color_green);
        btnSendSMSAllCust.setOnClickListener(view -> {
            // The flag is set before the emptiness check, so the empty-message path must clear it
            // again, as it does below.
            if (parent.sync.get()) {
                return;
            }
            parent.sync.set(true);
            if (TextUtils.isEmpty(msg2AllCustomer.getText())) {
                parent.showDialog(parent.getContext().getString(R.string.warning), "Please input the message to Customer.");
                msg2AllCustomer.requestFocus();
                parent.sync.set(false);
                return;
            }
            PromotionTestSMS testSMS = new PromotionTestSMS();
            // The broadcast request carries only the VIP classification, template and POS id, with
            // no phones and no discount, so it does not depend on the discount fields or the
            // testing list.
            testSMS.setClassification(Classification.VIP);
            testSMS.setMsgTemplate(msg2AllCustomer.getText().toString());
            testSMS.setPosId(parent.mDatabase.getStation().getPosId());
            new SendCustomSmsTask().setmReference(this).execute(testSMS);

        });
        // Resets the form and creates testingPhoneAdapter; until this runs, the add and remove
        // handlers would find a null adapter.
        cancelled();
    }

    /**
     * Builds a VIP PromotionGroupCode from the form and submits it through HttpRequestCreate when
     * online. It does not call validate, and the condition is null when the VIP visit and month
     * settings were not both positive.
     */
    @Override
    public void saved() {
        PromotionGroupCode groupCode = new PromotionGroupCode();
        if (btnSwitchDiscount.getText().toString().contains("$")) {
            groupCode.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        } else {
            groupCode.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        // The technician expense comes from the stored promotion settings, not from any field on
        // this form.
        groupCode.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getVipExpense());
        // The MM/dd/yyyy expiry is parsed and then passed through DateUtil.getEndDate before being
        // stored on the group.
        groupCode.setExpirateDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));
        groupCode.setRemark("");
        groupCode.setTemplateMsg(msg2Customer.getText().toString());
        groupCode.setCondition(condition);
        groupCode.setPromotionType(PromotionType.VIP);
        // Offline, only a warning is shown; the sync flag is not touched here, and the form keeps
        // its contents.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext()
                    .getString(R.string.network_turn_off));
        } else {
            new HttpRequestCreate().setmReference(this).execute(groupCode);
        }
    }

    /**
     * Checks, in order, the discount text, its value, the expiry date and the customer message,
     * stopping at the first failure, which gets a message and focus. The testing phone list is not
     * checked here.
     */
    @Override
    public boolean validate() {
        if (edtDisPercent.getText().toString().length() == 0) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Amount.");
            }
            edtDisPercent.requestFocus();
            return false;
        }
        // Anything parsing below 0.0001 is rejected, so "0" or "0.00" fails even though the field
        // is non-empty.
        if (NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Amount MUST be greater than 0");
            }
            edtDisPercent.requestFocus();
            return false;
        }
        if (edtExpDate.getText().toString().length() == 0) {
            parent.requiredFieldInForm("Please input the expiration date.");
            edtExpDate.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(msg2Customer.getText())) {
            parent.showMessage("Please input a message to customer");
            msg2Customer.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Test sends need at least one testing phone on top of every rule in validate; the phone check
     * runs first.
     */
    private boolean isValidatedTestingSMS() {
        if (lstTestingPhones.isEmpty()) {
            parent.showMessage("Please input the testing mobile phones");
            mobilePhone.requestFocus();
            return false;
        }
        return validate();
    }

    /**
     * Restores the form's starting state: clears the discount, expiry, estimates and phone input,
     * reloads the template, testing phones and SMS-mode checkbox from the promotion settings,
     * rebuilds the adapter and releases the sync flag.
     */
    @Override
    public void cancelled() {
        edtDisPercent.getText().clear();
        edtExpDate.getText().clear();
        edtEstLastUsage.getText().clear();
        edtEstAvg5Usages.getText().clear();
        edtEstAvgTotalUsages.getText().clear();
        mobilePhone.getText().clear();
        lstTestingPhones.clear();
        // The list has just been emptied, so any old index would point past its end or at the
        // wrong phone.
        phonePosition = -1;

        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            // A null stored template leaves whatever message is already in the field; a null
            // settings object skips the template, phones and checkbox entirely.
            if (promotionSetting.getMsgVipGroup() != null)
                msg2Customer.setText(promotionSetting.getMsgVipGroup());
            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // The stored value is comma-separated, the same form SendSMSTestingTask writes;
                // for example "a,b" yields two entries, and each is replaced in place through
                // ListIterator.set with its FragmentPromotion.formatPhone form.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));
                for (ListIterator<String> iterator = lstTestingPhones.listIterator(); iterator.hasNext(); ) {
                    String txtPhone = iterator.next();
                    iterator.set(FragmentPromotion.formatPhone(txtPhone));
                }
            }
            // A null mode counts as unchecked.
            if (promotionSetting.getVipSMSMode() != null && promotionSetting.getVipSMSMode())
                cbVipSMSMode.setChecked(true);
            else
                cbVipSMSMode.setChecked(false);
        }

        // A new adapter is built on every reset, wrapping the same lstTestingPhones list. Each row
        // gets a 40sp height, centered black text, and a gray background when it is the selected
        // row.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView phone = row.findViewById(android.R.id.text1);
                phone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                phone.setGravity(Gravity.CENTER);
                phone.setTextColor(Color.BLACK);
                // The background is set in both branches because recycled rows may still carry the
                // gray of an earlier selection.
                if (position == phonePosition) {
                    row.setBackgroundColor(Color.GRAY);
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                }
                return row;
            }
        };

        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Tapping a row only records the selection and redraws; removal happens through
        // btnRemovePhone.
        lvMobilePhones.setOnItemClickListener((adapterView, view, position, l) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        });
        // Clearing the flag here lets a successful create, which calls this method, release the
        // busy guard; HttpRequestCreate then clears it again.
        parent.sync.set(false);
    }

    /**
     * Persists the form's template and SMS mode into the promotion settings, then creates the
     * promotion group, returning true only if neither step throws.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionGroupCode, Void, Boolean> {
        private WeakReference<PromotionVipCust> mReference;
        private String msg2Cust;
        private Boolean isVipSMSMode = false;

        HttpRequestCreate setmReference(PromotionVipCust finder) {
            this.mReference = new WeakReference<>(finder);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.showProcessing();
            // View values are read on the UI thread before the background step, since
            // doInBackground must not touch views; if the fragment is already gone they stay null
            // and false.
            msg2Cust = finder.msg2Customer.getText().toString();
            isVipSMSMode = finder.cbVipSMSMode.isChecked();
        }

        @Override
        protected Boolean doInBackground(PromotionGroupCode... groupCode) {
            try {
                PromotionVipCust finder = mReference.get();
                if (finder == null || !finder.parent.isSafe()) return false;
                PromotionSetting promotionSetting = finder.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                // Settings are written back only when they already have an id; the group is
                // created in either case.
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setMsgVipGroup(msg2Cust);
                    promotionSetting.setVipSMSMode(isVipSMSMode);
                    finder.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }
                finder.parent.mDatabase.getPromotionModel().createPromotionGroup(groupCode[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.hideProcessing();
            // On success the form is reset through cancelled(), which also reloads the just-saved
            // template and checkbox state.
            if (result == Boolean.TRUE) {
                finder.parent.requiredFieldInForm("Promotion has been created successfully.");
                finder.cancelled();
            } else {
                finder.parent.requiredFieldInForm("Fail");
            }
            finder.parent.sync.set(false);
            // The task has already finished at this point, so cancel(true) only marks it
            // cancelled.
            cancel(true);
        }
    }

    /**
     * Fetches the VIP group's customer count and usage totals for the search condition, and shows
     * them in the read-only summary fields.
     */
    private static class HttpRequestSearch extends AsyncTask<ConditionSearchPromotion, Void, InforGroupTypePromotion> {
        private WeakReference<PromotionVipCust> mReference;

        HttpRequestSearch setmReference(PromotionVipCust finder) {
            this.mReference = new WeakReference<>(finder);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.showProcessing();
        }

        @Override
        protected InforGroupTypePromotion doInBackground(ConditionSearchPromotion... condition) {
            // A blank result object is returned when the fragment is gone or the lookup throws, so
            // onPostExecute always receives something it can display.
            InforGroupTypePromotion inforGroupTypePromotion = new InforGroupTypePromotion();
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return inforGroupTypePromotion;
            try {
                return finder.parent.mDatabase.getPromotionModel().findCustomerInfoByGroup(condition[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return inforGroupTypePromotion;
            }
        }

        @Override
        protected void onPostExecute(InforGroupTypePromotion result) {
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.hideProcessing();
            finder.groupInfo = result;
            // A null lookup result is replaced with a blank object, so the getters below and later
            // estimate calculations have an object to read.
            if (finder.groupInfo == null)
                finder.groupInfo = new InforGroupTypePromotion();
            // A missing total item count is shown as "0".
            finder.edtNoCust.setText(finder.groupInfo.getTotalItem() != null ? String.valueOf(finder.groupInfo.getTotalItem()) : "0");
            finder.edtLastUsage.setText(FormatUtils.df2.format(finder.groupInfo.getTotalLastUsaged()));
            finder.edtAvg5Usages.setText(FormatUtils.df2.format(finder.groupInfo.getLast5UsagedAvg()));
            finder.edtAvgTotalUsages.setText(FormatUtils.df2.format(finder.groupInfo.getUsagedAvg()));
            finder.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Sends the test SMS, then saves the phones it used as the settings' comma-joined testing
     * list, which cancelled() later splits back apart.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionVipCust> mReference;

        SendSMSTestingTask setmReference(PromotionVipCust finder) {
            this.mReference = new WeakReference<>(finder);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... testSMS) {
            try {
                PromotionVipCust finder = mReference.get();
                if (finder == null || !finder.parent.isSafe()) return false;
                PromotionTestSMS testingSMS = testSMS[0];
                Log.d(TAG, testingSMS.toString());
                finder.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(testingSMS);
                // The joined phones are the cleaned ones prepared by the send handler, not the
                // display strings held in lstTestingPhones.
                String combinedPhones = TextUtils.join(",", testingSMS.getMobilePhones());
                PromotionSetting promotionSetting = finder.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                if (promotionSetting != null && promotionSetting.getId() != null) {
                    promotionSetting.setTestingMobiles(combinedPhones);
                    finder.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.hideProcessing();
            // Only failure is reported; a successful test send closes the processing indicator
            // without a message.
            if (!Boolean.TRUE.equals(result)) {
                finder.parent.requiredFieldInForm("Fail");
            }
            finder.parent.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Sends the free-text message to all VIP-classified customers and reports either outcome in an
     * information dialog.
     */
    private static class SendCustomSmsTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionVipCust> mReference;

        SendCustomSmsTask setmReference(PromotionVipCust finder) {
            this.mReference = new WeakReference<>(finder);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... testSMS) {
            try {
                PromotionVipCust finder = mReference.get();
                if (finder == null || !finder.parent.isSafe()) return false;
                finder.parent.mDatabase.getPromotionModel().sendCustomSms(testSMS[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionVipCust finder = mReference.get();
            if (finder == null || !finder.parent.isSafe()) return;
            finder.parent.hideProcessing();
            // Objects.equals also treats a null result as failure.
            if (Objects.equals(result, Boolean.TRUE))
                finder.parent.showDialog(finder.parent.getContext().getString(R.string.information), "SMS to VIP Customer is successful.");
            else
                finder.parent.showDialog(finder.parent.getContext().getString(R.string.information), "SMS to VIP Customer is failed.");
            finder.parent.sync.set(false);
        }
    }

    /**
     * Search condition built in setParent and attached to the group in saved; it stays null if the
     * VIP visit or month setting is missing or not positive.
     */
    private ConditionSearchPromotion condition = null;

    /**
     * Asks for confirmation before removing the selected testing phone; nothing happens when no
     * row is selected.
     */
    private View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phonePosition < 0) return;

            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        // Removal goes by index, and the selection is reset afterwards so the next
                        // click cannot reuse a stale position.
                        lstTestingPhones.remove(phonePosition);
                        testingPhoneAdapter.notifyDataSetChanged();
                        phonePosition = -1;
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    };
}
