/*
 * Drives the tech-based promotion form. It binds the views in the parent fragment's content pane,
 * looks up the customers served by a chosen tech, previews the discount against their usage
 * figures, saves a promotion group and sends test SMS messages. setParent must run first: it finds
 * every view and ends with cancelled(), which builds the testing-phone adapter and loads saved
 * defaults. Ticking the main or supported tech box runs executeSearch, whose background task fills
 * the usage fields and stores its result in groupInfo, while saved() later sends the search
 * condition with the promotion. The parent's sync flag is a busy guard shared by the date picker,
 * the SMS send, the tasks and cancelled().
 */
package com.telrolio.app.fragment.promotion;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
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
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.ConditionSearchPromotion;
import com.telrolio.app.model.InforGroupTypePromotion;
import com.telrolio.app.model.PromotionGroupCode;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.PromotionTestSMS;
import com.telrolio.app.model.Tech;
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

public class PromotionTechCust implements PromotionInterface {
    /**
     * Log tag, static so the static SendSMSTestingTask can use it without a form instance.
     */
    private static String TAG = PromotionTechCust.class.getSimpleName();

    private FragmentPromotion parent;
    private EditText edtNoCust;
    private EditText edtDisPercent;
    private Button btnSwitchDiscount;
    private EditText edtExpDate;
    private EditText msg2Customer;
    private EditText mobilePhone;
    private Spinner spinnerSelectedTech;
    private CheckBox cbMainTech;
    private CheckBox cbSupportedTech;
    private CheckBox cbTechSMSMode;

    private EditText edtLastUsage;

    private EditText edtEstLastUsage;
    private EditText edtAvg5Usages;
    private EditText edtEstAvg5Usages;
    private EditText edtAvgTotalUsages;
    private EditText edtEstAvgTotalUsages;
    private TextView tvDollar;
    private TextView tvPercent;


    /**
     * Last search result for the selected tech; the discount watcher multiplies its usage figures,
     * and it stays null until the first search completes.
     */
    private InforGroupTypePromotion groupInfo = null;
    /**
     * Condition built by the most recent executeSearch call and sent unchanged by saved().
     */
    private ConditionSearchPromotion condition = null;

    private ListView lvMobilePhones;
    /**
     * Backing list of testingPhoneAdapter, so every add or remove must be followed by
     * notifyDataSetChanged.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    private ArrayAdapter<String> testingPhoneAdapter;
    /**
     * Index of the highlighted row in lvMobilePhones, or -1 when no row is selected.
     */
    private int phonePosition = -1;

    /**
     * Removes the highlighted testing phone after a confirmation; with no row selected
     * (phonePosition -1) the click does nothing.
     */
    private View.OnClickListener removePhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            // Clearing the selection after removal keeps phonePosition from
                            // pointing at a row that has shifted or no longer exists.
                            lstTestingPhones.remove(phonePosition);
                            testingPhoneAdapter.notifyDataSetChanged();
                            phonePosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        }
    };

    /**
     * Wires every view and listener from the parent's content pane, so the fragment must have
     * inflated its content before this is called. It ends by resetting the form through
     * cancelled().
     */
    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
        tvDollar = (TextView) this.parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = (TextView) this.parent.getContentPane().findViewById(R.id.tvPercent);

        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // The button label doubles as the mode flag read by saved(), validate() and the SMS send:
        // a label containing "$" means the value is sent as a percentage, otherwise as a fixed
        // amount.
        btnSwitchDiscount.setOnClickListener(v -> {
            String text = btnSwitchDiscount.getText().toString();
            // A click flips the mode. From a "$" label it moves to amount entry labelled "[%]"
            // with the dollar sign shown; otherwise it moves back to percentage entry labelled
            // "[$]" with the percent sign shown. The field is cleared each time so a number typed
            // for one mode isn't reused for the other.
            if (text.contains("$")) {
                btnSwitchDiscount.setText("[%]");
                // Clear value

                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                // setFilters replaces any earlier filter. The percentage branch sets none, so
                // after switching back the last filter set here stays in force.
                edtDisPercent.setFilters(new InputFilter[] {new InputFilterMinMax("0", "100")});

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
        edtNoCust = (EditText) parent.getContentPane().findViewById(R.id.edtNoCust);
        edtDisPercent = (EditText) parent.getContentPane().findViewById(R.id.edtDisPercent);
        // The system soft keyboard is suppressed because the parent shows its own number and
        // symbol keyboard for this field.
        edtDisPercent.setShowSoftInputOnFocus(false);
        parent.registerShowNumberSymbolKeyBoard(edtDisPercent, false);
        edtExpDate = (EditText) parent.getContentPane().findViewById(R.id.edtExpDate);

        edtLastUsage = (EditText) parent.getContentPane().findViewById(R.id.edtLastUsage);
        edtEstLastUsage = (EditText) parent.getContentPane().findViewById(R.id.edtEstLastUsage);
        edtAvg5Usages = (EditText) parent.getContentPane().findViewById(R.id.edtAvg5Usages);
        edtEstAvg5Usages = (EditText) parent.getContentPane().findViewById(R.id.edtEstAvg5Usages);
        edtAvgTotalUsages = (EditText) parent.getContentPane().findViewById(R.id.edtAvgTotalUsages);
        edtEstAvgTotalUsages = (EditText) parent.getContentPane().findViewById(R.id.edtEstAvgTotalUsages);
        spinnerSelectedTech = (Spinner) parent.getContentPane().findViewById(R.id.spinnerSelectedTech);
        cbMainTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbMainTech);
        cbSupportedTech = (CheckBox) parent.getContentPane().findViewById(R.id.cbSupportedTech);
        msg2Customer = (EditText) parent.getContentPane().findViewById(R.id.msg2Customer);
        mobilePhone = (EditText) parent.getContentPane().findViewById(R.id.mobilePhone);
        lvMobilePhones = (ListView) parent.getContentPane().findViewById(R.id.lvTestingPhones);
        cbTechSMSMode = (CheckBox) parent.getContentPane().findViewById(R.id.cbTechSMSMode);
        // The numbers passed here are layout values handed to the parent's custom keyboard
        // registration.
        parent.registerShowKeyBoard(msg2Customer, 320, 100, 1120, 360);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200, 1110, 360);

        // The adapter is only set when techs or staff are available; with none the spinner stays
        // empty and both checkbox listeners skip their search.
        if (parent.mDatabase.getTechModel().getAvailableTechsAndStaffs() != null && parent.mDatabase.getTechModel().getAvailableTechsAndStaffs().size() > 0) {
            CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(parent.getContext(), renderNickNameTechs());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            arrayAdapter.setTextSize(20);
            spinnerSelectedTech.setAdapter(arrayAdapter);
        }

        // Choosing another tech discards the current search: both boxes are unticked and the form
        // is reset, so a new search needs a box ticked again.
        spinnerSelectedTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unticking a checked box fires its own listener first, which may call cancelled()
                // before the explicit call below.
                cbMainTech.setChecked(false);
                cbSupportedTech.setChecked(false);

                cancelled();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Combines both boxes into the search flag. With supported already ticked, ticking main
        // searches with 0 (both) and unticking it searches with 2 (supported only). With supported
        // unticked, ticking main searches with 1 and unticking resets the form.
        cbMainTech.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (spinnerSelectedTech.getSelectedItem() != null) {

                String spinnerSelectedTechText = spinnerSelectedTech.getSelectedItem().toString();
                if (cbSupportedTech.isChecked()) {
                    executeSearch(spinnerSelectedTechText, isChecked ? 0 : 2);
                } else {
                    if (isChecked) {
                        executeSearch(spinnerSelectedTechText, 1);
                    } else {
                        cancelled();
                    }
                }
            }

        });

        // Mirror of the main-tech listener: with main ticked, ticking supported gives 0 and
        // unticking gives 1; alone, ticking gives 2 and unticking resets the form.
        cbSupportedTech.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (spinnerSelectedTech.getSelectedItem() != null) {
                String spinnerSelectedTechText = spinnerSelectedTech.getSelectedItem().toString();

                if (cbMainTech.isChecked()) {
                    executeSearch(spinnerSelectedTechText, !isChecked ? 1 : 0);
                } else {
                    if (isChecked) {
                        executeSearch(spinnerSelectedTechText, 2);
                    } else {
                        cancelled();
                    }
                }
            }


        });

        // The sync flag stops a second date picker from opening while one is already up; it stays
        // set until some other path clears it.
        edtExpDate.setOnClickListener(v -> {

            if (parent.sync.get()) {
                return;
            }
            parent.sync.set(true);

            DialogFactory.DatePickerFragment newFragment = new DialogFactory.DatePickerFragment();
            newFragment.setContext(parent.getContext());
            // The parent fragment and the target field are handed to the picker so the chosen date
            // can be written into edtExpDate.
            newFragment.setFragment(PromotionTechCust.this.parent);
            newFragment.setInput(edtExpDate);
            newFragment.show(PromotionTechCust.this.parent.getFragmentManager(), "");

        });

        // Set at setup so the value is held within 0 to 100 from the first keystroke.
        edtDisPercent.setFilters(new InputFilter[] {new InputFilterMinMax(0d, 100d)});
        // Watchers are notified in the order they were added, so ReverseTextWatcher runs before
        // the estimate watcher below.
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        edtDisPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // When the text is empty, all three estimates show 0.
                if (s.length() > 0) {
                    // Example in percentage mode: text "15" gives ratio 0.15, so a last-usage
                    // total of 200 becomes an estimate of 30, formatted through FormatUtils.df2.
                    // With groupInfo still null the estimates keep whatever text they had.
                    double percent = NumberUtil.parseDouble(s.toString());
                    if (PromotionTechCust.this.groupInfo != null) {
                        Double ratio = percent / 100d;
                        double estLastUsage = PromotionTechCust.this.groupInfo.getTotalLastUsaged() * ratio;
                        double estAvg5Usages = PromotionTechCust.this.groupInfo.getLast5UsagedAvg() * ratio;
                        double estAvgTotalUsages = PromotionTechCust.this.groupInfo.getUsagedAvg() * ratio;
                        edtEstLastUsage.setText(FormatUtils.df2.format(estLastUsage));
                        edtEstAvg5Usages.setText(FormatUtils.df2.format(estAvg5Usages));
                        edtEstAvgTotalUsages.setText(FormatUtils.df2.format(estAvgTotalUsages));
                    }

                    // In amount mode the typed amount is copied into all three estimates,
                    // overwriting the ratio results just computed.
                    if (!btnSwitchDiscount.getText().toString().contains("$")) {
                        edtEstLastUsage.setText(s.toString());
                        edtEstAvg5Usages.setText(s.toString());
                        edtEstAvgTotalUsages.setText(s.toString());
                    }

                } else {
                    // With an empty field all three estimates show 0. A new search result does not
                    // refresh them; they change only on the next edit of this field.
                    edtEstLastUsage.setText("0");
                    edtEstAvg5Usages.setText("0");
                    edtEstAvgTotalUsages.setText("0");
                }
            }
        });

        Button btnRemovePhone = (Button) parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
        btnRemovePhone.setOnClickListener(removePhone);

        Button btnAddPhone = (Button) parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
        // Adds the typed number to the testing list unless it is empty or already listed.
        // Duplicates are found by exact string match on the formatted text.
        btnAddPhone.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mobilePhone.getText()) && !lstTestingPhones.contains(mobilePhone.getText().toString())) {
                // When the parent rejects the number, the method returns before the clear below,
                // so the text stays for correction.
                if (!PromotionTechCust.this.parent.validatePhone(mobilePhone.getText().toString())) {
                    return;
                }
                lstTestingPhones.add(mobilePhone.getText().toString());
                testingPhoneAdapter.notifyDataSetChanged();
            }
            // Reached for empty, duplicate and accepted input alike, so the field is emptied in
            // all three cases.
            mobilePhone.getText().clear();

        });

        Button btnSendSMS = (Button) parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSendSMS, R.color.color_green);
        // Sends a test SMS built from the current form to every listed testing phone, after the
        // network check, the phone-list check, the full form validation and the busy-flag check.
        btnSendSMS.setOnClickListener(v -> {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                PromotionTechCust.this.parent.showDialog(parent.getContext().getString(R.string.warning),
                        parent.getContext().getString(R.string.network_turn_off));
                return;
            }

            // sync is set before the confirmation dialog, so a second tap is ignored until the
            // user answers. Declining clears the flag, and accepting hands the clearing to
            // SendSMSTestingTask.
            if (isValidatedTestingSMS() && !PromotionTechCust.this.parent.sync.get()) {
                PromotionTechCust.this.parent.sync.set(true);
                PromotionTestSMS promotionTestSMS = new PromotionTestSMS();
                // Same mode rule as saved(): a label containing "$" sends the value as a
                // percentage, otherwise as an amount.
                if (btnSwitchDiscount.getText().toString().contains("$")) {
                    promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
                } else {
                    promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
                }
                // The picker's text is parsed with the pattern MM/dd/yyyy, so any other text
                // format will not match.
                promotionTestSMS.setExpirationDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy"));
                promotionTestSMS.setMsgTemplate(msg2Customer.getText().toString());
                // The parent strips the display formatting from the numbers before they are sent;
                // these stripped numbers are also what the task stores in the settings.
                promotionTestSMS.setMobilePhones(PromotionTechCust.this.parent.clearListMobilePhoneFormat(lstTestingPhones));
                promotionTestSMS.setPosId(PromotionTechCust.this.parent.mDatabase.getStation().getPosId());

                new AlertDialog.Builder(PromotionTechCust.this.parent.getContext())
                        .setTitle(PromotionTechCust.this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to Send Testing SMS ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                (dialog, whichButton) -> new SendSMSTestingTask().setmReference(PromotionTechCust.this).execute(promotionTestSMS))
                        .setNegativeButton(android.R.string.no,
                                (dialog, whichButton) -> PromotionTechCust.this.parent.sync.set(false)).show();
            }
        });

        // Reformats the phone number as the user types.
        mobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone edits the text, so that edit
                // doesn't re-enter afterTextChanged and loop.
                mobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(mobilePhone, s);
                }
                mobilePhone.addTextChangedListener(this);
            }
        });

        // Resets the form and builds the testing-phone adapter, which the add and remove handlers
        // above depend on.
        cancelled();

    }

    /**
     * Builds a promotion group from the form and the last search condition and hands it to
     * HttpRequestCreate. It does not call validate() itself.
     */
    @Override
    public void saved() {
        PromotionGroupCode promotionGroupCode = new PromotionGroupCode();
        // Only one of percentage or promo amount is set, chosen by the button label.
        if (btnSwitchDiscount.getText().toString().contains("$")) {
            promotionGroupCode.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        } else {
            promotionGroupCode.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        // Tech expense is copied from the stored promotion setting, not from the form.
        promotionGroupCode.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getTechExpense());
        // The parsed date is passed through DateUtil.getEndDate before it is stored as the
        // expiration.
        promotionGroupCode.setExpirateDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));
        promotionGroupCode.setRemark("");
        promotionGroupCode.setTemplateMsg(msg2Customer.getText().toString());
        // condition comes from the last executeSearch; a tech must have been searched for this to
        // carry a tech id.
        promotionGroupCode.setCondition(condition);
        promotionGroupCode.setPromotionType(PromotionType.TECH);

        // The network check comes after the object is built, so offline the work is discarded and
        // only a warning is shown.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning),
                    parent.getContext().getString(R.string.network_turn_off));
            return;
        }

        // The task holds only a weak reference to this form, so it does not keep the form alive.
        new HttpRequestCreate().setmReference(this).execute(promotionGroupCode);
    }

    /**
     * Checks the form and reports only the first problem found. The tech box check returns at
     * once; the others form one chain in order: discount empty, discount below 0.0001, expiration
     * date empty, message empty.
     */
    @Override
    public boolean validate() {
        boolean isValid = true;

        if (!cbMainTech.isChecked() && !cbSupportedTech.isChecked()) {
            parent.requiredFieldInForm("Please select tech as MAIN TECH or SUPPORTED TECH.");
            return false;
        }

        // The wording follows the mode: a "$" label asks for a percent, otherwise an amount.
        if (edtDisPercent.getText().toString().length() == 0) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Amount.");
            }
            edtDisPercent.requestFocus();
            isValid = false;
        } else if (NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001) {
            // Anything parsing below 0.0001, such as "0" or "0.00", counts as no discount.
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Amount MUST be greater than 0");
            }
            edtDisPercent.requestFocus();
            isValid = false;
        } else if (edtExpDate.getText().toString().length() == 0) {
            parent.requiredFieldInForm("Please input the expiration date.");
            isValid = false;
        } else if (TextUtils.isEmpty(msg2Customer.getText())) {
            parent.showMessage("Please input a message to customer");
            msg2Customer.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Test sends need at least one testing phone and then the same checks as saving.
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
     * Resets the form to defaults: it clears every input and estimate, reloads the message,
     * testing phones and SMS mode from the stored promotion setting, rebuilds the phone list
     * adapter and clears the parent's sync flag. groupInfo and condition are not cleared.
     */
    @Override
    public void cancelled() {
        edtNoCust.getText().clear();
        edtDisPercent.getText().clear();
        edtExpDate.getText().clear();

        edtLastUsage.getText().clear();
        edtEstLastUsage.getText().clear();

        edtAvg5Usages.getText().clear();
        edtEstAvg5Usages.getText().clear();

        edtAvgTotalUsages.getText().clear();
        edtEstAvgTotalUsages.getText().clear();

        mobilePhone.getText().clear();

        // The list is emptied in place; the adapter built below wraps this same list object.
        lstTestingPhones.clear();
        phonePosition = -1;

        // With no stored setting the message keeps its old text, the phone list stays empty and
        // the SMS-mode box keeps its state.
        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            if (promotionSetting.getMsgTechGroup() != null) {
                msg2Customer.setText(promotionSetting.getMsgTechGroup());
            }
            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // Stored phones are one comma-separated string; for example "a,b" becomes two
                // rows, each then reformatted for display through FormatPromotion.formatPhone.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));
                if (!lstTestingPhones.isEmpty()) {
                    // ListIterator.set replaces each entry in place while walking the list, so the
                    // formatted value overwrites the raw one at the same index.
                    ListIterator<String> it = lstTestingPhones.listIterator();
                    while (it.hasNext()) {
                        it.set(FragmentPromotion.formatPhone(it.next().toString()));
                    }
                }
            }
            // A null SMS-mode setting counts as off.
            if (promotionSetting.getTechSMSMode() != null && promotionSetting.getTechSMSMode()) {
                cbTechSMSMode.setChecked(true);
            } else {
                cbTechSMSMode.setChecked(false);
            }
        }
        // A new adapter is created on every reset, but it always wraps the same lstTestingPhones
        // list.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text = (TextView) view.findViewById(android.R.id.text1);
                ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())
                );
                text.setLayoutParams(lParam);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                // The selected row is grey and the others are transparent; notifyDataSetChanged
                // after a selection change redraws the rows with the new colours.
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                return view;
            }
        };
        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Tapping a row only marks it for removal; the remove button acts on phonePosition.
        lvMobilePhones.setOnItemClickListener((parent, view, position, id) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        });

        // Clearing the busy flag here also releases a guard left set by the date picker or by a
        // search whose result was dropped.
        parent.sync.set(false);
    }

    /**
     * Builds the spinner labels in the order of the available techs and staff, so a spinner
     * position matches the list index.
     */
    private String[] renderNickNameTechs() {
        String[] nickNames = new String[parent.mDatabase.getTechModel().getAvailableTechsAndStaffs().size()];
        for (int i = 0; i < parent.mDatabase.getTechModel().getAvailableTechsAndStaffs().size(); i++) {
            nickNames[i] = parent.mDatabase.getTechModel().getAvailableTechsAndStaffs().get(i).getNickName();
        }
        return nickNames;
    }

    /**
     * The lookup is by nickname only, so with duplicate nicknames the result is whatever
     * findTechByNick returns for that name.
     */
    private Tech getSelectedTech(String nickName) {
        return parent.mDatabase.getTechModel().findTechByNick(nickName);
    }

    // mtFlag: 0 = main and supported tech, 1 = main tech only, 2 = supported tech only
    private void executeSearch(String nickName, int mtFlag) {
        // The condition field is replaced before the tech lookup, so on the early return below it
        // holds no tech id.
        condition = new ConditionSearchPromotion();
        condition.setTypeGroup(4);
        condition.setPosId(parent.mDatabase.getStation().getPosId());
        Tech tech = getSelectedTech(nickName);
        // A nickname with no matching tech shows a warning and skips the search.
        if (tech == null) {
            parent.showDialog(parent.getContext().getString(R.string.warning), "Please MAKE SURE the nickname of tech exists.");
            return;
        }
        condition.setTechId(tech.getId());
        condition.setMainTech(mtFlag);
        // Offline, the condition is still stored, but no search runs and the usage fields keep
        // their values.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning),
                    parent.getContext().getString(R.string.network_turn_off));
            return;
        }

        // The search runs in the background; its result fills the usage fields and groupInfo when
        // it completes.
        new HttpRequestSearch().setmReference(this).execute(condition);
    }

    /**
     * Fetches the customer figures for a search condition off the UI thread and shows them in the
     * form.
     */
    private static class HttpRequestSearch extends AsyncTask<ConditionSearchPromotion, Void, InforGroupTypePromotion> {
        private WeakReference<PromotionTechCust> mReference;

        HttpRequestSearch setmReference(PromotionTechCust mct) {
            this.mReference = new WeakReference<>(mct);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every callback rechecks the weak reference and the parent's isSafe() before touching
            // views, since the form may be gone by then.
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.showProcessing();
            }
        }

        @Override
        protected InforGroupTypePromotion doInBackground(ConditionSearchPromotion... codes) {
            // Starts from an empty result, so a lost form or a thrown exception still returns a
            // non-null object.
            InforGroupTypePromotion inforGroup = new InforGroupTypePromotion();
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                try {
                    ConditionSearchPromotion condition = codes[0];
                    inforGroup = m.parent.mDatabase.getPromotionModel().findCustomerInfoByGroup(condition);
                } catch (Exception e) {
                    e.printStackTrace();
                    inforGroup = new InforGroupTypePromotion();
                }
            }
            return inforGroup;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(InforGroupTypePromotion result) {
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.hideProcessing();
                // A result that arrives after both boxes were cleared is dropped, as the form was
                // already reset.
                if (!m.cbMainTech.isChecked() && !m.cbSupportedTech.isChecked()) {
                    cancel(true);
                    return;
                }
                // A null result is replaced with an empty one so the display code below has an
                // object to read.
                m.groupInfo = result;
                if (m.groupInfo == null) {
                    m.groupInfo = new InforGroupTypePromotion();
                }

                // A null customer count is shown as "0".
                m.edtNoCust.setText(m.groupInfo.getTotalItem() != null ? m.groupInfo.getTotalItem().toString() : "0");
                m.edtLastUsage.setText(FormatUtils.df2.format(m.groupInfo.getTotalLastUsaged().doubleValue()));
                m.edtAvg5Usages.setText(FormatUtils.df2.format(m.groupInfo.getLast5UsagedAvg().doubleValue()));
                m.edtAvgTotalUsages.setText(FormatUtils.df2.format(m.groupInfo.getUsagedAvg().doubleValue()));

                // The busy flag is cleared only on this path; a dropped result skips it.
                m.parent.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Saves the promotion group, and first stores the current message and SMS mode in the
     * promotion setting.
     */
    private static class HttpRequestCreate extends AsyncTask<PromotionGroupCode, Void, Boolean> {
        private WeakReference<PromotionTechCust> mReference;
        /**
         * Filled in onPreExecute on the UI thread, so doInBackground never reads the views itself.
         */
        private String msg2Cust;
        private boolean isTechSMSMode = false;

        HttpRequestCreate setmReference(PromotionTechCust mct) {
            this.mReference = new WeakReference<>(mct);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.showProcessing();
                // The message and SMS mode are captured before the background step, as views must
                // be read on the UI thread.
                msg2Cust = m.msg2Customer.getText().toString();
                isTechSMSMode = m.cbTechSMSMode.isChecked();

            }
        }

        @Override
        protected Boolean doInBackground(PromotionGroupCode... codes) {
            try {

                PromotionTechCust m = mReference.get();
                if (m != null && m.parent.isSafe()) {

                    //update message to customer and isTechSMSMode
                    PromotionSetting promotionSetting = m.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    // The setting is only written back when one exists and has an id; otherwise
                    // only the promotion group is created.
                    if (promotionSetting != null && promotionSetting.getId() != null) {
                        promotionSetting.setMsgTechGroup(msg2Cust);
                        promotionSetting.setTechSMSMode(isTechSMSMode);
                        m.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                    }

                    PromotionGroupCode promotionGroupCode = codes[0];
                    // Any exception in either write turns the whole result into FALSE, even if the
                    // setting update already went through.
                    m.parent.mDatabase.getPromotionModel().createPromotionGroup(promotionGroupCode);

                } else {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.hideProcessing();
                // The reference comparison works because doInBackground only ever returns the
                // Boolean.TRUE or Boolean.FALSE constants.
                if (result == Boolean.TRUE) {
                    m.parent.requiredFieldInForm("Promotion has been created successfully.");
                    // On success the form is reset, which also reloads the message and SMS mode
                    // that were just stored.
                    m.cancelled();
                } else {
                    m.parent.requiredFieldInForm("Fail");
                }
                m.parent.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Sends the test SMS and then stores the tested numbers as the new default testing phones.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {
        private WeakReference<PromotionTechCust> mReference;

        SendSMSTestingTask setmReference(PromotionTechCust mct) {
            this.mReference = new WeakReference<>(mct);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... params) {
            try {

                PromotionTechCust m = mReference.get();
                if (m != null && m.parent.isSafe()) {

                    PromotionTestSMS promotionTestSMS = params[0];
                    Log.d(TAG, promotionTestSMS.toString());
                    // The settings update runs only if this send returns without throwing.
                    m.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(promotionTestSMS);

                    //update promotion setting, insert testing phones
                    String testingMobiles = TextUtils.join(",", promotionTestSMS.getMobilePhones());
                    // The stored string joins the numbers stripped of formatting; cancelled()
                    // formats them again when it reloads them.
                    PromotionSetting promotionSetting = m.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    if (promotionSetting != null && promotionSetting.getId() != null) {
                        promotionSetting.setTestingMobiles(testingMobiles);
                        m.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                    }

                } else {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionTechCust m = mReference.get();
            if (m != null && m.parent.isSafe()) {
                m.parent.hideProcessing();
                // Success shows no message and leaves the form as it is; only failure is reported.
                if (!Boolean.TRUE.equals(result)) {
                    m.parent.requiredFieldInForm("Fail");
                }
                // This releases the guard that was set when the send button was confirmed.
                m.parent.sync.set(false);
                cancel(true);
            }
        }
    }
}
