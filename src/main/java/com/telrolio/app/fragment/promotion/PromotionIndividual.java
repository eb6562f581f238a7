/*
 * Runs the form for creating a promotion for one customer inside a FragmentPromotion, plus a
 * test-SMS panel with its own list of phone numbers. setParent must run first, because it looks up
 * every view in the parent's content pane, wires all listeners and ends with resetForm. A phone
 * search starts GetCustomerInfoTask, which fills in and locks a found customer or unlocks the name
 * fields for a new one, then hands off to GeneratePromoCodeTask to fetch a code. saved builds a
 * Promotion, and CreatePromotionTask creates the customer when there is no recipient before
 * creating the promotion. The parent's sync flag is the shared busy guard: it is set before
 * background work starts and cleared by the task that ends each chain, while the tasks hold the
 * form only through weak references and skip work once parent.isSafe is false.
 */
package com.telrolio.app.fragment.promotion;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Promotion;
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
 * Besides view handles, the form keeps the searched recipient, the testing-phone list with its
 * adapter and selected row, and the owning parent. Every view field is null until setParent
 * assigns it, so no other method may run before setParent.
 */
public class PromotionIndividual implements PromotionInterface {

    private EditText edtPhone;
    private EditText edtSearchPhone;
    private EditText edtClassification;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtPercentage;
    private EditText edtExpirationDate;
    private EditText edtPromoCode;
    private EditText edtRemarks;
    private TextView tvDollar;
    private TextView tvPercent;
    /**
     * Holds the message template. It is seeded from PromotionSetting.getMsgIndividual on each
     * reset, and CreatePromotionTask writes it back into that setting.
     */
    private EditText msgTemplate2Customer;
    private EditText mobilePhone;
    private ListView lvMobilePhones;
    /**
     * Lists the testing phones in display form and backs lvMobilePhones. The ArrayAdapter keeps
     * this same list, so the list is only changed in place (clear, addAll, add, remove), never
     * reassigned.
     */
    private List<String> lstTestingPhones = new ArrayList<>();
    private ArrayAdapter<String> testingPhoneAdapter;
    /**
     * Is either null or a customer whose id is non-null, because it is assigned only in
     * GetCustomerInfoTask's found branch and cleared elsewhere. A null recipient therefore means
     * CreatePromotionTask must create a new customer.
     */
    private Customer recipient;
    /**
     * Index of the highlighted testing-phone row, or -1 when no row is selected. The adapter
     * paints this row gray, and the remove button acts only when the index is 0 or more.
     */
    private int phonePosition = -1;
    private FragmentPromotion parent;
    private CheckBox cbIndividualSMSMode;

    /**
     * The label of this button is also the discount-mode flag read by saved, the test-SMS builder
     * and both validators. A label containing "$" means the discount field holds a percentage; any
     * other label means it holds a fixed amount.
     */
    private Button btnSwitchDiscount;

    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // When the label contains "$", a click switches to amount mode: the label becomes "[%]"
        // and the dollar sign is shown. Otherwise it switches back to percent mode. The field is
        // cleared either way, so a value typed for one mode, such as 15 percent, is never read
        // later as 15 dollars.
        btnSwitchDiscount.setOnClickListener(v -> {

            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                edtPercentage.getText().clear();
                edtPercentage.setHint("XX.XX");
                tvDollar.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount.setText("[$]");
                edtPercentage.getText().clear();
                tvDollar.setVisibility(View.INVISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
            }
        });

        edtSearchPhone = parent.getContentPane().findViewById(R.id.edtSearchPhone);
        edtSearchPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone rewrites the text, so any edit
                // made during reformatting does not call afterTextChanged again. It is attached
                // again afterwards, and empty text is left as it is.
                edtSearchPhone.removeTextChangedListener(this);
                if (s.length() > 0) AbstractFragment.reformatPhone(edtSearchPhone, s);
                edtSearchPhone.addTextChangedListener(this);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(edtSearchPhone, true, 320, 680, 1110, 360);
        edtPhone = parent.getContentPane().findViewById(R.id.edtPhone);

        edtClassification = parent.getContentPane().findViewById(R.id.edtClassification);

        edtFirstName = parent.getContentPane().findViewById(R.id.edtFirstName);
        AbstractFragment.setCapitalizeFirst(edtFirstName);
        parent.registerShowKeyBoard(edtFirstName, 320, 720, 1120, 360, 40, 40);

        edtLastName = parent.getContentPane().findViewById(R.id.edtLastName);
        AbstractFragment.setCapitalizeFirst(edtLastName);
        parent.registerShowKeyBoard(edtLastName, 320, 720, 1120, 360, 40, 40);
        edtPercentage = parent.getContentPane().findViewById(R.id.edtPercentage);
        parent.registerShowNumberSymbolKeyBoard(edtPercentage, false);
        // The same field holds both the percentage and the amount, so this filter, built with the
        // bounds "0" and "100", applies in both modes.
        edtPercentage.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        edtPercentage.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtPercentage));

        edtExpirationDate = parent.getContentPane().findViewById(R.id.edtExpirationDate);
        edtExpirationDate.setOnClickListener(v -> {

            // Setting the parent's sync flag before opening the picker makes a second tap return
            // early while the flag is set, so only one date picker opens at a time.
            if (parent.sync.get()) return;
            parent.sync.set(true);

            DialogFactory.DatePickerFragment date = new DialogFactory.DatePickerFragment();

            date.setContext(parent.getContext());
            date.setFragment(parent);
            date.setInput(edtExpirationDate);

            date.show(parent.getFragmentManager(), "");
        });
        edtPromoCode = parent.getContentPane().findViewById(R.id.edtPromoCode);
        edtRemarks = parent.getContentPane().findViewById(R.id.edtMsgCust);
        parent.registerShowKeyBoard(edtRemarks, 320, 720, 1120, 360, 40, 40);


        cbIndividualSMSMode = parent.getContentPane().findViewById(R.id.cbIndividualSMSMode);

        msgTemplate2Customer = parent.getContentPane().findViewById(R.id.msgTemplate2Customer);
        parent.registerShowKeyBoard(msgTemplate2Customer, 320, 100, 1120, 360);
        mobilePhone = parent.getContentPane().findViewById(R.id.mobilePhone);
        parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200, 1110, 360);
        mobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) AbstractFragment.reformatPhone(mobilePhone, s);
                mobilePhone.addTextChangedListener(this);
            }
        });

        lvMobilePhones = parent.getContentPane().findViewById(R.id.lvTestingPhones);
        Button btnSearch = parent.getContentPane().findViewById(R.id.btnSearch);
        AbstractFragment.setButtonEffect(btnSearch, R.color.color_blue);
        btnSearch.setOnClickListener(v -> {
            // Searching needs the network. When offline, the handler shows a warning and returns
            // without touching sync or starting any task.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
                return;
            }
            // Text shorter than 12 characters is rejected before any lookup, and the dashes are
            // counted in that length. The dashes are stripped only when the number is handed to
            // the task.
            if (TextUtils.isEmpty((edtSearchPhone).getText()) || edtSearchPhone.getText().toString().length() < 12) {
                parent.requiredFieldInForm("Please input the mobile phone");
                return;
            }
            // sync is set here and cleared when GeneratePromoCodeTask finishes the chain that
            // GetCustomerInfoTask starts. Inside the lambda, this refers to the enclosing
            // PromotionIndividual, which is what setmReference expects.
            if (!parent.sync.get()) {
                parent.sync.set(true);
                new GetCustomerInfoTask().setmReference(this).execute(((edtSearchPhone).getText().toString().replaceAll("-", "")));
            }

        });
        final Button btnRemovePhone = parent.getContentPane().findViewById(R.id.btnRemovePhone);
        AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
        btnRemovePhone.setOnClickListener(v -> {
            // The button acts only when a row is highlighted. After a confirmed removal the
            // selection goes back to -1, because the removal shifts later rows: removing row 1 of
            // three moves the old row 2 to index 1, so the old index no longer points at the same
            // number.
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            lstTestingPhones.remove(phonePosition);
                            testingPhoneAdapter.notifyDataSetChanged();
                            phonePosition = -1;
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        final Button btnAddPhone = parent.getContentPane().findViewById(R.id.btnAddPhone);
        AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
        btnAddPhone.setOnClickListener(v -> {
            // A number is added only when it is non-empty and not already present, comparing the
            // formatted text as displayed. If parent.validatePhone rejects it, the early return
            // skips the clear below so the user can fix the number; in every other case,
            // duplicates included, the field is emptied.
            if (!TextUtils.isEmpty(mobilePhone.getText()) && !lstTestingPhones.contains(mobilePhone.getText().toString())) {
                if (!parent.validatePhone(mobilePhone.getText().toString())) return;

                lstTestingPhones.add(mobilePhone.getText().toString());
                testingPhoneAdapter.notifyDataSetChanged();
            }
            mobilePhone.getText().clear();
        });

        final Button btnSendSMS = parent.getContentPane().findViewById(R.id.btnSendSMS);
        AbstractFragment.setButtonEffect(btnSendSMS, R.color.color_green);
        btnSendSMS.setOnClickListener(v -> {
            // isValidatedTestingSMS shows its own message when a check fails. The sync check stops
            // a second send while one is still pending.
            if (isValidatedTestingSMS() && !parent.sync.get()) {
                parent.sync.set(true);
                PromotionTestSMS promotionTestSMS = new PromotionTestSMS();

                // This applies the same mode rule as saved: a "$" label means the number is a
                // percentage, otherwise it is a fixed amount.
                if (btnSwitchDiscount.getText().toString().contains("$")) {
                    promotionTestSMS.setPercentage(NumberUtil.parseDouble((edtPercentage).getText().toString()));
                } else {
                    promotionTestSMS.setPromoAmount(NumberUtil.parseDouble((edtPercentage).getText().toString()));
                }

                promotionTestSMS.setExpirationDate(DateUtil.formatStringToDate(edtExpirationDate.getText().toString(), "MM/dd/yyyy"));
                promotionTestSMS.setMsgTemplate(msgTemplate2Customer.getText().toString());
                // The numbers sent to the server pass through parent.clearListMobilePhoneFormat.
                // SendSMSTestingTask later saves this same list, joined with commas, as the
                // setting's testing mobiles.
                promotionTestSMS.setMobilePhones(parent.clearListMobilePhoneFormat(lstTestingPhones));
                promotionTestSMS.setPosId(parent.mDatabase.getStation().getPosId());

                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
                    return;
                }
                // Answering No clears sync, because no task will run to clear it. Answering Yes
                // starts SendSMSTestingTask, whose onPostExecute clears it; this again refers to
                // the enclosing form.
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to Send Testing SMS ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, whichButton) -> parent.sync.set(false)).show();

            }

        });
        // The reset comes last because it needs every view looked up above and the parent's
        // database for the promotion setting.
        resetForm();
    }

    /**
     * Clears the customer, discount, date, code and remarks fields. It locks the name and remarks
     * fields with the disabled drawable and leaves discount and expiration editable. It then
     * rebuilds the testing-phone list, message template and SMS-mode checkbox from the saved
     * PromotionSetting. The recipient and the search field are left alone; cancelled resets those.
     */
    private void resetForm() {
        edtPhone.getText().clear();
        edtClassification.getText().clear();
        edtFirstName.getText().clear();
        edtLastName.getText().clear();
        edtPercentage.getText().clear();
        edtExpirationDate.getText().clear();
        edtPromoCode.getText().clear();
        edtRemarks.getText().clear();
        edtFirstName.setEnabled(false);
        edtFirstName.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        edtLastName.setEnabled(false);
        edtLastName.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        edtPercentage.setEnabled(true);
        edtPercentage.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_border_edittext));
        edtExpirationDate.setEnabled(true);
        edtExpirationDate.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_white_10));
        edtRemarks.setEnabled(false);
        edtRemarks.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.rounded_disable_10));
        mobilePhone.getText().clear();
        lstTestingPhones.clear();
        phonePosition = -1;
        // With no promotion setting, the testing list stays empty after the clear above, while the
        // template text and the checkbox keep their current values.
        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            if (promotionSetting.getMsgIndividual() != null)
                msgTemplate2Customer.setText(promotionSetting.getMsgIndividual());

            if (!TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
                // The numbers are stored as one comma-separated string. String.split drops
                // trailing empty entries but keeps inner ones, so "x,y," gives two rows while
                // "x,,y" gives three, including one empty row.
                lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));
                if (!lstTestingPhones.isEmpty()) {
                    // ListIterator.set replaces the element last returned by next, so each entry
                    // is reformatted in place and the list size stays the same while the loop
                    // runs.
                    final ListIterator listIterator = lstTestingPhones.listIterator();
                    while (listIterator.hasNext()) {
                        listIterator.set(FragmentPromotion.formatPhone(listIterator.next().toString()));
                    }
                }
            }

            // A null SMS mode counts as off.
            if (promotionSetting.getIndividualSMSMode() != null && promotionSetting.getIndividualSMSMode()) {
                cbIndividualSMSMode.setChecked(true);
            } else {
                cbIndividualSMSMode.setChecked(false);
            }
        }
        // A new adapter is built on every reset over the same lstTestingPhones list. Each row is
        // 40sp tall, converted to pixels and truncated to an int (for example 80 px at a scaled
        // density of 2.0), with centered black text.
        testingPhoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics()))
                );
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                // The selection highlight is only drawn here. Any change to phonePosition
                // therefore needs notifyDataSetChanged to repaint, as the row-click and removal
                // handlers do.
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvMobilePhones.setAdapter(testingPhoneAdapter);
        // Clicking a row stores it as the selection, which the next remove acts on.
        lvMobilePhones.setOnItemClickListener(((parent1, view, position, id) -> {
            phonePosition = position;
            testingPhoneAdapter.notifyDataSetChanged();
        }));
    }

    /**
     * Builds an ACTIVATED INDIVIDUAL Promotion from the form. The customer id and name are copied
     * only for an existing recipient; otherwise CreatePromotionTask fills them after creating the
     * customer. The network check comes after the object is built, so when offline the promotion
     * is dropped and nothing is sent.
     */
    @Override
    public void saved() {
        Promotion promotion = new Promotion();
        promotion.setCode((edtPromoCode).getText().toString());

        if (btnSwitchDiscount.getText().toString().contains("$")) {
            promotion.setPercentage(NumberUtil.parseDouble((edtPercentage).getText().toString()));
        } else {
            promotion.setPromoAmount(NumberUtil.parseDouble((edtPercentage).getText().toString()));
        }
        // The parsed date goes through DateUtil.getEndDate before it is stored, whereas the test
        // SMS stores the parsed date directly.
        promotion.setExpirationDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpirationDate.getText().toString(), "MM/dd/yyyy")));
        promotion.setRemark((edtRemarks).getText().toString());
        promotion.setMsgTemplate((msgTemplate2Customer).getText().toString());
        promotion.setStatus(PromotionStatus.ACTIVATED);
        promotion.setType(PromotionType.INDIVIDUAL);

        if (recipient != null && recipient.getId() != null) {
            promotion.setCustomerId(recipient.getId());
            promotion.setCustomerName(recipient.getFirstName());
        }
        promotion.setPosId(parent.mDatabase.getStation().getPosId());
        PromotionSetting promotionSetting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        if (promotionSetting != null) {
            // Without a promotion setting, the tech expense is left unset.
            promotion.setTechExpense(promotionSetting.getIndividualExpense());
        }

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        new CreatePromotionTask().setmReference(this).execute(promotion);
    }

    /**
     * Creates the promotion, and first the customer when no recipient was found. On success it
     * resets the whole form through cancelled.
     */
    private static class CreatePromotionTask extends AsyncTask<Promotion, Void, Boolean> {

        private WeakReference<PromotionIndividual> mReference;
        private Customer customer;
        private String msgTemplate;
        /**
         * Copied from the checkbox on the UI thread in onPreExecute, together with msgTemplate, so
         * doInBackground never reads views.
         */
        private Boolean isInvidualSMSMode = false;

        CreatePromotionTask setmReference(PromotionIndividual promotionFragment) {
            mReference = new WeakReference<>(promotionFragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                promotionFragment.parent.showProcessing();
                msgTemplate = promotionFragment.msgTemplate2Customer.getText().toString();
                isInvidualSMSMode = promotionFragment.cbIndividualSMSMode.isChecked();
                if (promotionFragment.recipient == null) {
                    customer = new Customer();
                    customer.setPosId(promotionFragment.parent.mDatabase.getStation().getPosId());
                    customer.setPhone(promotionFragment.edtPhone.getText().toString().replaceAll("-", ""));
                    customer.setFirstName(promotionFragment.edtFirstName.getText().toString());
                    customer.setLastName(promotionFragment.edtLastName.getText().toString());
                    customer.setClassification(Classification.NEW);
                    customer.setStatus(UserStatus.ACTIVATED);
                    customer.setEmail("");
                    customer.setPosId(promotionFragment.parent.mDatabase.getStation().getPosId());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Promotion... params) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                try {
                    PromotionSetting promotionSetting = promotionFragment.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    if (promotionSetting != null && promotionSetting.getId() != null) {
                        promotionSetting.setMsgIndividual(msgTemplate);
                        promotionSetting.setIndividualSMSMode(isInvidualSMSMode);
                        promotionFragment.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);

                    }
                    Promotion promotion = params[0];

                    // customerId is null when saved found no recipient, which is also the case in
                    // which onPreExecute built customer.
                    if (promotion.getCustomerId() == null) {
                        promotionFragment.parent.mDatabase.getCustomerModel().setTokenInfo(promotionFragment.parent.mDatabase.getAuthTokenInfo());
                        customer = promotionFragment.parent.mDatabase.getCustomerModel().createCustomer(customer);
                        promotion.setCustomerId(customer.getId());
                        promotion.setCustomerName(customer.getFirstName());
                    }

                    promotionFragment.parent.mDatabase.getPromotionModel().setTokenInfo(promotionFragment.parent.mDatabase.getAuthTokenInfo());
                    promotionFragment.parent.mDatabase.getPromotionModel().createIndividualPromotion(promotion);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                promotionFragment.parent.hideProcessing();
                if (Objects.equals(response, Boolean.TRUE)) {
                    promotionFragment.parent.requiredFieldInForm("Promotion has been created successfully.");
                    promotionFragment.cancelled();
                } else {
                    promotionFragment.parent.requiredFieldInForm("Fail");
                }
                cancel(true);
                promotionFragment.parent.sync.set(false);
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message and focusing
     * the field. The phone failure focuses the search field because edtPhone is filled by a
     * search, not typed. Any discount that parses below 0.0001 is rejected, such as "0" or "0.00",
     * while "0.01" passes.
     */
    @Override
    public boolean validate() {
        // a new customer needs phone and first name; an existing one is already known
        if (recipient == null) {
            if (TextUtils.isEmpty((edtPhone).getText())) {
                parent.showMessage("Please input the mobile phone.");
                edtSearchPhone.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty((edtFirstName).getText())) {
                parent.showMessage("Please input the first name.");
                edtFirstName.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty((edtPercentage).getText())) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.showMessage("Please input the Discount Percent.");
            } else {
                parent.showMessage("Please input Discount Amount.");
            }
            edtPercentage.requestFocus();
            return false;
        }

        if (NumberUtil.parseDouble((edtPercentage).getText().toString()) < 0.0001) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.showMessage("Discount Percent MUST be greater than 0");
            } else {
                parent.showMessage("Discount Amount MUST be greater than 0");
            }
            edtPercentage.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty((edtExpirationDate).getText())) {
            parent.showMessage("Please input the expiration date.");
            edtExpirationDate.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty((msgTemplate2Customer).getText())) {
            parent.showMessage("Please input a message to customer.");
            msgTemplate2Customer.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Applies the same discount, date and message checks as validate but needs no customer. It
     * first requires at least one testing phone.
     */
    private boolean isValidatedTestingSMS() {
        if (lstTestingPhones.isEmpty()) {
            parent.showMessage("Please input the testing mobile phones");
            mobilePhone.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty((edtPercentage).getText())) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.showMessage("Please input the Discount Percent.");
            } else {
                parent.showMessage("Please input Discount Amount.");
            }
            edtPercentage.requestFocus();
            return false;
        }

        if (NumberUtil.parseDouble((edtPercentage).getText().toString()) < 0.0001) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.showMessage("Discount Percent MUST be greater than 0");
            } else {
                parent.showMessage("Discount Amount MUST be greater than 0");
            }
            edtPercentage.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty((edtExpirationDate).getText())) {
            parent.showMessage("Please input the expiration date.");
            edtExpirationDate.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(msgTemplate2Customer.getText())) {
            parent.showMessage("Please input a message to customer.");
            msgTemplate2Customer.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void cancelled() {
        resetForm();
        edtSearchPhone.getText().clear();
        edtSearchPhone.requestFocus();
        recipient = null;
        parent.sync.set(false);
    }

    /**
     * Final step of the search chain: it asks the promotion model for a code with generateCode(1,
     * phone) and puts the result into edtPromoCode.
     */
    private static class GeneratePromoCodeTask extends AsyncTask<String, Void, String> {

        private WeakReference<PromotionIndividual> mReference;

        GeneratePromoCodeTask setmReference(PromotionIndividual promotionFragment) {
            mReference = new WeakReference<>(promotionFragment);
            return this;
        }

        @Override
        protected String doInBackground(String... params) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                try {
                    String phone = params[0];
                    promotionFragment.parent.mDatabase.getPromotionModel().setTokenInfo(promotionFragment.parent.mDatabase.getAuthTokenInfo());
                    return promotionFragment.parent.mDatabase.getPromotionModel().generateCode(1, phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            PromotionIndividual promotionFragment = mReference.get();
            // Ends the search chain by hiding the overlay that GetCustomerInfoTask showed and
            // clearing the sync flag set by the search button.
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                if (!TextUtils.isEmpty(response)) {
                    promotionFragment.edtPromoCode.setText(response);
                }
                promotionFragment.parent.hideProcessing();
                cancel(true);
                promotionFragment.parent.sync.set(false);
            }
        }
    }

    /**
     * Looks up a customer by the dashed-free phone. On a match the names are filled and locked;
     * when no customer is found the form switches to entering a new customer.
     */
    private static class GetCustomerInfoTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<PromotionIndividual> mReference;
        private boolean lookupFailed = false;

        GetCustomerInfoTask setmReference(PromotionIndividual promotionFragment) {
            mReference = new WeakReference<>(promotionFragment);
            return this;
        }

        /**
         * The overlay shown here stays up until GeneratePromoCodeTask finishes, unless an offline
         * or failure branch in onPostExecute hides it first.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                promotionFragment.parent.showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(String... params) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                // A lookup that returns null, rather than throwing, falls into the not-found
                // branch of onPostExecute.
                Customer customer = new Customer();
                // A lookup exception sets lookupFailed, and onPostExecute then reports the error
                // instead of treating it like a number with no customer. null is returned only
                // when the form is gone.
                try {
                    String phone = params[0];
                    customer = promotionFragment.parent.mDatabase.getCustomerModel().getCustomerByPhone(phone, promotionFragment.parent.mDatabase.getStation().getPosId());
                } catch (Exception e) {
                    e.printStackTrace();
                    lookupFailed = true;
                }
                return customer;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Customer response) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                // This return comes before the discount, date and search fields are cleared below,
                // so the typed number stays in place for another try.
                if (lookupFailed) {
                    promotionFragment.parent.hideProcessing();
                    promotionFragment.parent.showDialog(promotionFragment.parent.getContext().getString(R.string.warning), "The customer could not be looked up. Please try again.");
                    cancel(true);
                    return;
                }
                // Found: the customer becomes the recipient, the formatted phone, classification
                // and names are shown, and the name fields are locked.
                if (response != null && response.getId() != null) {
                    promotionFragment.recipient = response;
                    promotionFragment.edtPhone.setText(!TextUtils.isEmpty(promotionFragment.recipient.getPhone()) ? FormatUtils.formatPhoneNumber(promotionFragment.recipient.getPhone()) : "");
                    promotionFragment.edtClassification.setText(promotionFragment.recipient.getClassification() != null ? promotionFragment.recipient.getClassification().name() : "");
                    promotionFragment.edtFirstName.setText(promotionFragment.recipient.getFirstName());
                    promotionFragment.edtFirstName.setEnabled(false);
                    promotionFragment.edtFirstName.setBackground(ContextCompat.getDrawable(promotionFragment.parent.getContext(), R.drawable.rounded_disable_10));
                    promotionFragment.edtLastName.setText(!TextUtils.isEmpty(promotionFragment.recipient.getLastName()) ? promotionFragment.recipient.getLastName() : "");
                    promotionFragment.edtLastName.setEnabled(false);
                    promotionFragment.edtLastName.setBackground(ContextCompat.getDrawable(promotionFragment.parent.getContext(), R.drawable.rounded_disable_10));

                    // Generating a code also needs the network. When offline, the overlay is
                    // hidden here and no code is requested.
                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        promotionFragment.parent.hideProcessing();
                        promotionFragment.parent.showDialog(promotionFragment.parent.getContext().getString(R.string.warning), promotionFragment.parent.getContext().getString(R.string.network_turn_off));
                    } else {
                        new GeneratePromoCodeTask().setmReference(promotionFragment).execute(promotionFragment.recipient.getPhone());
                    }
                } else {
                    promotionFragment.recipient = null;
                    promotionFragment.parent.requiredFieldInForm("The information of the recipient has not been found!\r\n Please correct the phone number.");
                    promotionFragment.edtClassification.setText(Classification.NEW.name());
                    // Copies the search text, dashes included, into edtPhone before the search
                    // field is cleared below. CreatePromotionTask strips the dashes when it builds
                    // the new customer.
                    promotionFragment.edtPhone.setText(promotionFragment.edtSearchPhone.getText().toString());
                    promotionFragment.edtFirstName.requestFocus();
                    promotionFragment.edtFirstName.setEnabled(true);
                    promotionFragment.edtFirstName.setBackground(ContextCompat.getDrawable(promotionFragment.parent.getContext(), R.drawable.rounded_white_10));
                    promotionFragment.edtFirstName.getText().clear();
                    promotionFragment.edtLastName.setEnabled(true);
                    promotionFragment.edtLastName.setBackground(ContextCompat.getDrawable(promotionFragment.parent.getContext(), R.drawable.rounded_white_10));
                    promotionFragment.edtLastName.getText().clear();

                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        promotionFragment.parent.hideProcessing();
                        promotionFragment.parent.showDialog(promotionFragment.parent.getContext().getString(R.string.warning), promotionFragment.parent.getContext().getString(R.string.network_turn_off));
                    } else {
                        // The phone string is read now and passed to execute, so clearing the
                        // search field afterwards does not change the request.
                        new GeneratePromoCodeTask().setmReference(promotionFragment).execute(promotionFragment.edtSearchPhone.getText().toString().replaceAll("-", ""));
                    }
                }
                // Both branches clear the discount and expiration fields so values from the
                // previous customer do not carry over, and clear the search field for the next
                // lookup.
                promotionFragment.edtPercentage.getText().clear();
                promotionFragment.edtExpirationDate.getText().clear();
                promotionFragment.edtSearchPhone.getText().clear();
                cancel(true);
            }
        }
    }

    /**
     * Sends a test SMS of the current template and discount to the listed testing phones. After a
     * successful send it saves that list.
     */
    private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {

        private WeakReference<PromotionIndividual> mReference;

        SendSMSTestingTask setmReference(PromotionIndividual fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                promotionFragment.parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionTestSMS... params) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                try {
                    PromotionTestSMS promotionTestSMS = params[0];
                    promotionFragment.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(promotionTestSMS);

                    String phoneOnLine = TextUtils.join(",", promotionTestSMS.getMobilePhones());
                    PromotionSetting promotionSetting = promotionFragment.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    if (promotionSetting != null && promotionSetting.getId() != null) {
                        promotionSetting.setTestingMobiles(phoneOnLine);
                        promotionFragment.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            PromotionIndividual promotionFragment = mReference.get();
            if (promotionFragment != null && promotionFragment.parent.isSafe()) {
                // Only a failure is shown. Progress and the busy flag are cleared whether the send
                // succeeded or not.
                promotionFragment.parent.hideProcessing();
                if (!Boolean.TRUE.equals(response)) {
                    promotionFragment.parent.requiredFieldInForm("Fail");
                }
                promotionFragment.parent.sync.set(false);
                cancel(true);
            }
        }
    }
}
