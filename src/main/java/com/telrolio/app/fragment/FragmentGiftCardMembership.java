/*
 * Lets an operator look up, create or refill a membership card and then hands the sale to the
 * payment screen. A card is found by its MSR ID (typed or read into edtMSR) or by mobile number,
 * each through a background task that fills the form via renderRecipient and stores the card in
 * GIFT_CARD_CURRENT. The refill, bonus and discount fields recompute the displayed balance on each
 * edit, with the bonus percent chosen from configured bonus ranges. Submitting copies the form
 * into GIFT_CARD_CURRENT (addMembership), builds buyer totals (createBuyerInfos) and passes both
 * as JSON to FragmentGiftCardPayment, whose result flag decides whether the card is shown again on
 * return. Most handlers share the inherited sync flag so that only one action runs at a time.
 */
package com.telrolio.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.model.BonusRange;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each lookup, navigation and dialog handler checks sync first and sets it while its work runs;
 * background tasks clear it again in onPostExecute, so a handler whose work never finishes leaves
 * later actions blocked.
 */
public class FragmentGiftCardMembership extends AbstractFragment {

    /**
     * Holds the cards sent to payment; movePaymentPage clears it and adds GIFT_CARD_CURRENT, so it
     * has one entry after a submit, and onViewStateRestored re-renders that entry when the payment
     * was not completed.
     */
    private List<GiftCard> LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();

    /**
     * Customer whose history the history button loads; set by renderRecipient when the card has a
     * customer, and by updateCustomer.
     */
    private Customer CUSTOMER_INFO;
    /**
     * Request code given to the payment fragment through setTargetFragment; onActivityResult
     * ignores results carrying any other code.
     */
    private int FRAGMENT_CODE = 9;
    /**
     * Set by onActivityResult from the payment result and read in onViewStateRestored; starts
     * true, so a fresh screen opens empty.
     */
    private boolean isCompleteTransaction = true;
    private Button btnSwitchPercent, btnSwitchDiscount, btnSearch;
    private AbstractDialogFragment.ReverseTextWatcher bonusTextWatcher;
    private AbstractDialogFragment.ReverseTextWatcher refillTextWatcher;
    private EditText edtMSR, edtMobile, edtFirstName, edtLastName, edtDOB, edtEmail, edtAddress, edtCity, edtState, edtZipCode, edtSocialNetwork, edtRefillBal, edtBonus, expirationDate,
            edtRemainBal, edtBal;
    /**
     * Replaced in onCreateView by the value derived from the configured digit count; the MSR
     * watcher starts a search when the text reaches exactly this length.
     */
    private int maxLengthMSR = 19;
    /**
     * Null means no card is loaded: the MSR watcher only auto-searches then, validateForm refuses
     * to submit, and the phone watcher also searches while the loaded card has no customer.
     */
    private GiftCard GIFT_CARD_CURRENT  = null;
    private Customer customerBuyer = null;
    TextView tvDollar, tvPercent;
    Button btnShowHistory;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FRAGMENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("COMPLETE_GK_TRAN");
                    // Only the exact string FALSE marks the payment incomplete; a missing extra
                    // counts as complete, and a null Intent leaves the flag unchanged.
                    isCompleteTransaction = result == null || !result.equals("FALSE");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start: MainActivity resets its MSR state, then edtMSR takes focus and is
        // handed to read900 again, so a card can be read as soon as the screen is visible.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }
        edtMSR.requestFocus();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).read900(edtMSR, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_giftcard_membership, container, false);
        Button btnMain = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMain, R.color.color_green);
        // Leaving for the main screen needs confirmation; both dialog buttons clear sync, since it
        // stays set while the dialog is open and would otherwise block every other handler.
        btnMain.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                final Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v12 -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, v1 -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(view1 -> {
            // Validation runs before the busy check; movePaymentPage runs synchronously, so sync
            // is set only for the length of that call.
            if (validateForm() && !sync.get()) {
                sync.set(true);
                movePaymentPage(savedInstanceState);
                sync.set(false);
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                // Clearing asks first; the form is wiped only on YES, and both answers clear sync.
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to CLEAR all Customer info ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            sync.set(false);
                            resetForm();
                        })
                        .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                        .show();
            }
        });

        Button btnGiftCardSales = view.findViewById(R.id.btnGiftCardSales);
        setButtonEffect(btnGiftCardSales, R.color.color_green);
        btnGiftCardSales.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                // Switches to the gift card sales screen in place of this one, passing on this
                // fragment's arguments; no back stack entry is added, unlike the payment screen.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }

                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragmentGiftCardSales = new FragmentGiftCard();
                ft.replace(R.id.fragment_container, fragmentGiftCardSales);
                fragmentGiftCardSales.setArguments(getArguments());
                ft.commit();
                sync.set(false);
            }
        });

        Button btnGiftCardVoid = view.findViewById(R.id.btnGiftCardVoid);
        setButtonEffect(btnGiftCardVoid, R.color.color_green);
        btnGiftCardVoid.setOnClickListener(view1 -> {
            if (!sync.get()) {
                sync.set(true);
                // Switches to the void/cancel screen the same way, sharing this fragment's
                // arguments.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragmentGiftCardVoid = new FragmentGiftCardVoidCancel();
                ft.replace(R.id.fragment_container, fragmentGiftCardVoid);
                fragmentGiftCardVoid.setArguments(getArguments());
                ft.commit();
            }
        });

        edtMSR = view.findViewById(R.id.edtMSR);
        // The system keyboard is suppressed; input comes from the number-and-symbol keyboard
        // registered on the next line or from MainActivity.read900.
        edtMSR.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtMSR, true, 0, 680, 960, 360);
        edtMSR.setOnClickListener(view1 -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).read900(edtMSR, true);
            }
            sync.set(false);
        });
        // Gaining focus hands the field to read900 just as a click does, skipped while another
        // action holds sync.
        edtMSR.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).read900(edtMSR, true);
                }
                sync.set(false);
            }
        });
        edtMSR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed while reformatMSR edits the text so those edits do not
                // call it again, and it is re-added at the end.
                edtMSR.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtMSR, s);
                }
                // Once the formatted ID reaches maxLengthMSR with no card loaded, the search
                // button is clicked, which looks the card up without a manual tap.
                if (GIFT_CARD_CURRENT == null) {
                    int len = edtMSR.getText().length();
                    if (len == maxLengthMSR) {
                        btnSearch.performClick();
                    }
                }
                edtMSR.addTextChangedListener(this);
            }
        });

        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        // The digit count defaults to 20 unless the gift card setting supplies one; with 16 digits
        // the field length is 16 + 15/4 = 19, and with the default 20 it is 20 + 19/4 = 24.
        int maxLengthMSRCard = 20;
        if (giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            maxLengthMSRCard = giftCardSetting.getNumberOfCardDigits();
        }

        // digits plus one separator for every group of four
        maxLengthMSR = maxLengthMSRCard + (maxLengthMSRCard - 1) / 4;
        // This array replaces every filter on edtMSR, so the length limit is its only filter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
        edtMSR.setFilters(FilterArray);

        edtMobile = view.findViewById(R.id.edtMobile);
        registerShowNumberSymbolKeyBoard(edtMobile, true, 0, 680, 960, 360);
        // When the formatted phone reaches 12 characters while no card, or a card without a
        // customer, is loaded, a membership search by phone runs with dashes stripped.
        edtMobile.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMobile.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractDialogFragment.reformatPhone2(edtMobile, s);
                }
                // With a customer already on the loaded card, typing in the mobile field only
                // reformats and never searches.
                if (GIFT_CARD_CURRENT == null || GIFT_CARD_CURRENT.getCustomer() == null) {
                    int len = edtMobile.getText().length();
                    if (len == 12) {
                        hideNumberKeyboard();
                        // Every early return re-adds the listener; leaving it removed would stop
                        // all later formatting and searches for this field.
                        if (sync.get()) {
                            edtMobile.addTextChangedListener(this);
                            return;
                        }
                        sync.set(true);
                        // Offline, a warning is shown and sync stays clear; online, sync remains
                        // set until SearchGiftCardByPhoneTask.onPostExecute clears it.
                        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                            String phone = edtMobile.getText().toString();
                            phone = phone.replaceAll("-", "");
                            SearchGiftCardByPhoneTask searchGiftCardByPhoneTask = new SearchGiftCardByPhoneTask(FragmentGiftCardMembership.this);
                            searchGiftCardByPhoneTask.execute(phone);
                        } else {
                            showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                            edtMobile.addTextChangedListener(this);
                            return;
                        }
                    }
                }
                edtMobile.addTextChangedListener(this);
            }
        });

        edtFirstName = view.findViewById(R.id.edtFirstName);
        registerShowKeyBoard(edtFirstName, 0, 720, 1920, 400);
        edtLastName = view.findViewById(R.id.edtLastName);
        registerShowKeyBoard(edtLastName, 0, 720, 1920, 400);

        edtDOB = view.findViewById(R.id.edtDOB);
        // The birthday picker fills edtDOB as MM/dd; addMembership later adds a fixed year to
        // parse it.
        edtDOB.setOnClickListener(v->{
            showBirthdayDatePickerDialog(edtDOB);
        });
        edtEmail = view.findViewById(R.id.edtEmail);
        edtAddress = view.findViewById(R.id.edtAddress);
        edtCity = view.findViewById(R.id.edtCity);
        edtState = view.findViewById(R.id.edtState);
        edtZipCode = view.findViewById(R.id.edtZipCode);
        edtSocialNetwork = view.findViewById(R.id.edtSocialNetwork);
        registerShowKeyBoard(edtEmail, 0, 720, 1920, 400);
        registerShowKeyBoard(edtAddress, 0, 720, 1920, 400);
        registerShowKeyBoard(edtSocialNetwork, 0, 720, 1920, 400);
        registerShowKeyBoard(edtCity, 0, 720, 1920, 400);
        registerShowKeyBoard(edtState, 0, 720, 1920, 400);
        registerShowNumberSymbolKeyBoard(edtZipCode, true, 0, 680, 960, 360);

        edtRemainBal = view.findViewById(R.id.edtRemainBal);
        edtBal = view.findViewById(R.id.edtBal);

        expirationDate = view.findViewById(R.id.expirationDate);

        expirationDate = view.findViewById(R.id.expirationDate);
        // Opens a date picker that writes the chosen date into expirationDate; addMembership
        // parses that text as MM/dd/yyyy.
        expirationDate.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(getContext());
            datePickerFragment.setFragment(this);
            datePickerFragment.setInput(expirationDate);
            datePickerFragment.show(getFragmentManager(), "");
        });

        edtRefillBal = view.findViewById(R.id.edtRefillBal);
        edtRefillBal.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtRefillBal, false, 960, 680, 960, 360);
        // Refill amounts are limited by InputFilterMinMax to the range 0 to 1000.
        edtRefillBal.setFilters(new InputFilter[]{new InputFilterMinMax("0", "1000")});
        edtRefillBal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the bonus and the total balance on each refill edit; an empty refill
                // counts as 0.
                double money = 0;
                if (s.length() > 0) {
                    money = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                }

                Gson gson = new Gson();

                // Bonus ranges come from the member setting as a JSON list; when that setting is
                // null, no bonus is chosen and the balance is computed from the current bonus
                // field.
                if (LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getBonusRangeData() != null) {

                    List<BonusRange> list = gson.fromJson(LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getBonusRangeData(), new TypeToken<List<BonusRange>>() {
                    }.getType());

                    if (list != null && list.size() > 0) {
                        // open-ended range above the last configured amount
                        BonusRange bonusRangeEnd = GsonUtils.deepCopy(list.get(list.size() - 1), BonusRange.class);
                        // The copied last range gets an unbounded amount, so refills above the
                        // last configured amount still receive the last range's percent.
                        bonusRangeEnd.setAmount(Double.MAX_VALUE);
                        list.add(bonusRangeEnd);

                        double amountTemp = 0;
                        double bonus = 0;
                        // For ranges listed by ascending amount, the first range whose amount is
                        // at least the refill wins: with ranges 100 at 5% and 500 at 10%, a refill
                        // of 50 gives 5, 250 gives 10, 800 gives 10 from the added range, and 0
                        // gives no bonus.
                        for (BonusRange bonusRange : list) {
                            if (amountTemp < money && money <= bonusRange.getAmount()) {
                                bonus = bonusRange.getBonusPercent();
                                amountTemp = bonusRange.getAmount();
                            }
                        }

                        // A found bonus is always a percent, so the screen switches to percent
                        // mode first; switchToPercent clears edtBonus before the new value is
                        // written.
                        if (bonus > 0) {
                            if (!btnSwitchPercent.getText().toString().contains("$")) {
                                // %
                                switchToPercent();
                            }
                            edtBonus.setText(FormatUtils.df2max.format(bonus));
                        }
                    }
                }

                // Balance is refill plus remaining balance plus, in Bonus mode only, the bonus: a
                // refill of 100, remaining 20 and a 10 percent bonus shows 130, while in Disc mode
                // the same refill shows 120.
                if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                    money += NumberUtil.parseDouble(edtRemainBal.getText().toString());
                }
                // In percent mode, marked by a "$" in the switch button text, the bonus is a
                // percent of the refill; otherwise it is a dollar amount added as is.
                if (!TextUtils.isEmpty(edtBonus.getText()) && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                    money += btnSwitchPercent.getText().toString().contains("$") ? (NumberUtil.parseDouble(edtBonus.getText().toString()) / 100) * NumberUtil.parseDouble(edtRefillBal.getText().toString())
                            : NumberUtil.parseDouble(edtBonus.getText().toString());
                }
                edtBal.setText(FormatUtils.df2max.format(money));
            }
        });

        edtBonus = view.findViewById(R.id.edtBonus);
        edtBonus.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBonus, false, 960, 680, 960, 360);
        edtBonus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the bonus recomputes the balance only when a refill is entered, using
                // the same formula as the refill watcher.
                if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                    double money = 0;
                    if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                        money = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                    }
                    if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                        money += NumberUtil.parseDouble(edtRemainBal.getText().toString());
                    }

                    // An empty bonus or Disc mode adds nothing, so in Disc mode the balance is
                    // refill plus remaining balance.
                    if (s.length() > 0 && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        money += btnSwitchPercent.getText().toString().contains("$") ? (NumberUtil.parseDouble(edtBonus.getText().toString()) / 100) * NumberUtil.parseDouble(edtRefillBal.getText().toString())
                                : NumberUtil.parseDouble(edtBonus.getText().toString());
                    }
                    edtBal.setText(FormatUtils.df2max.format(money));
                }
            }
        });

        // Toggles between Bonus and Disc; both modes use edtBonus, and addMembership stores its
        // value as either bonus or discount.
        btnSwitchDiscount = view.findViewById(R.id.btnSwitchDiscount);
        setButtonEffect(btnSwitchDiscount, R.color.color_pink);
        btnSwitchDiscount.setOnClickListener(v -> clickToSwitchDiscount());
        tvDollar = view.findViewById(R.id.tvDollar);
        tvPercent = view.findViewById(R.id.tvPercent);
        // Toggles between dollar and percent entry; the button shows "[$]" while percent mode is
        // active and "[%]" while dollar mode is active.
        btnSwitchPercent = view.findViewById(R.id.btnSwitchPercent);
        setButtonEffect(btnSwitchPercent, R.color.color_teal);
        btnSwitchPercent.setOnClickListener(v -> clickToSwitchPercent());

        btnSearch = view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_blue);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lookup needs at least 3 characters once dashes are removed; sync is set here
                // and cleared by the task's onPostExecute.
                if (!TextUtils.isEmpty(edtMSR.getText()) && edtMSR.getText().toString().replaceAll("-", "").length() >= 3) {
                    String msrId = edtMSR.getText().toString().replaceAll("-", "");
                    sync.set(true);
                    new SearchGiftCardByMSRTask(FragmentGiftCardMembership.this).execute(msrId);
                }
            }
        });
        bonusTextWatcher = new AbstractDialogFragment.ReverseTextWatcher(edtBonus);
        edtBonus.addTextChangedListener(bonusTextWatcher);
        refillTextWatcher = new AbstractDialogFragment.ReverseTextWatcher(edtRefillBal);
        edtRefillBal.addTextChangedListener(refillTextWatcher);

        btnShowHistory = view.findViewById(R.id.btnShowHistory);
        setButtonEffect(btnShowHistory, R.color.color_teal);
        // Loads the bill report for CUSTOMER_INFO; it needs a context and the network, and is
        // skipped for a missing customer, an id of zero or less, or the phone value XXXXXXXXXX in
        // any case.
        btnShowHistory.setOnClickListener(v -> {
            if (getContext() == null) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }

            if (sync.get()) return;
            sync.set(true);
            Customer customer = this.CUSTOMER_INFO;
            if (customer == null || customer.getId() == null || customer.getId() <= 0 || "XXXXXXXXXX".equalsIgnoreCase(customer.getPhone())) {
                sync.set(false);
                return;
            }

            showCustomerDetailReport(customer);
        });
        return view;
    }

    private void showCustomerDetailReport(Customer customer) {
        LoadDetailReport task = new LoadDetailReport().setmReference(this);
        // The report range runs from a fixed start date to today, both as MM/dd/yyyy text;
        // LoadDetailReport parses the id back to a Long.
        task.execute(customer.getId().toString(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
    }

    private boolean validateForm() {
        // Checks run in order MSR, email (only when entered), mobile, first name, refill; the
        // first failure shows a warning, focuses that field and stops.
        if (TextUtils.isEmpty(edtMSR.getText())) {
            showDialog(getContext().getString(R.string.warning), "Please input Membership ID");
            edtMSR.requestFocus();
            return false;
        }
        if (edtEmail.getText() != null && edtEmail.getText().toString().length() > 0 && !isValidEmail(edtEmail.getText().toString())) {
            showDialog("Warning", "Invalid email address");
            edtEmail.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(edtMobile.getText())) {
            showDialog(getContext().getString(R.string.warning), "Please input Mobile");
            edtMobile.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(edtFirstName.getText())) {
            showDialog(getContext().getString(R.string.warning), "Please input First Name");
            edtFirstName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(edtRefillBal.getText())) {
            showDialog(getContext().getString(R.string.warning), "Please input Refill Amount");
            edtRefillBal.requestFocus();
            return false;
        }

        // Without a loaded card the form is rejected without a message; a card is loaded only
        // through renderRecipient after a search.
        if (GIFT_CARD_CURRENT == null) {
            return false;
        }

        return true;
    }

    private void clickToSwitchPercent() {
        // switch %
        if (btnSwitchPercent.getText().toString().contains("$")) {
            // Dollar mode: the dollar label shows and the bonus field takes amounts.
            btnSwitchPercent.setText("[%]");
            tvDollar.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.INVISIBLE);
        } else {
            btnSwitchPercent.setText("[$]");
            tvDollar.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
        }
        updateEdtBonus();
    }

    private void updateEdtBonus() {
        // The bonus field is cleared on each mode change, since a value typed for one mode would
        // be misread in another.
        edtBonus.getText().clear();
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) { // bonus
            if (tvPercent.getVisibility() == View.VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "1000")});
            }
        } else { // discount
            if (tvPercent.getVisibility() == View.VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setHint("XX.XX");
                // In Disc dollar mode the upper limit is the refill text read now; a later change
                // to the refill does not update it.
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", edtRefillBal.getText().toString())});
            }
        }
    }

    private void clickToSwitchDiscount() {
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
            // Disc mode uses the red remove style; Bonus mode uses the pink style.
            btnSwitchDiscount.setText("Disc");
            btnSwitchDiscount.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_remove_client));
            setButtonEffect(btnSwitchDiscount, R.color.color_red);
        } else {
            btnSwitchDiscount.setText("Bonus");
            btnSwitchDiscount.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_validate_pink));
            setButtonEffect(btnSwitchDiscount, R.color.color_pink);
        }
        updateEdtBonus();
    }

    private void switchToPercent() {
        btnSwitchPercent.setText("[$]");
        tvDollar.setVisibility(View.INVISIBLE);
        tvPercent.setVisibility(View.VISIBLE);
        edtBonus.getText().clear();
        edtBonus.setHint("XX");
        // This mode switch is only called from the refill watcher, which writes a formatted
        // percent right after; the bonus field is limited to 2 characters, not a numeric range.
        edtBonus.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The form is cleared each time the view state is restored; only when the last payment
        // returned an incomplete result is the first recipient card drawn again.
        resetForm();
        if (!isCompleteTransaction) {
            if (LIST_OF_RECIPIENTS_GIFT_CARD != null && LIST_OF_RECIPIENTS_GIFT_CARD.size() > 0) {
                GiftCard giftCard = LIST_OF_RECIPIENTS_GIFT_CARD.get(0);
                renderRecipient(giftCard);
            }
        }
    }

    /*
      Xử lý để chuyển sang màn hình Payment
     */
    private void movePaymentPage(Bundle savedInstanceState) {
        // A missing fragment manager clears sync and stops before any card data is touched.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragmentGiftCardPayment = new FragmentGiftCardPayment();
        fragmentGiftCardPayment.setTargetFragment(this, FRAGMENT_CODE);
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        // Order matters: addMembership fills GIFT_CARD_CURRENT, the list then holds that card
        // alone, and createBuyerInfos totals that list, so calling it earlier would total stale or
        // empty data.
        addMembership();
        LIST_OF_RECIPIENTS_GIFT_CARD.clear();
        LIST_OF_RECIPIENTS_GIFT_CARD.add(GIFT_CARD_CURRENT);
        customerBuyer = createBuyerInfos();
        GiftCardPaymentTransaction paymentTransaction = new GiftCardPaymentTransaction();
        paymentTransaction.setType(GiftCard.Type.MEMBERSHIP);
        paymentTransaction.setBuyer(customerBuyer);
        paymentTransaction.setListRecipients(LIST_OF_RECIPIENTS_GIFT_CARD);

        // The whole transaction travels as JSON under payment_gc_transaction in the reused or new
        // Bundle that becomes the payment fragment's arguments.
        String json = new Gson().toJson(paymentTransaction);
        savedInstanceState.putString("payment_gc_transaction", json);
        fragmentGiftCardPayment.setArguments(savedInstanceState);
        ft.replace(R.id.fragment_container, fragmentGiftCardPayment);
        // Unlike the sales and void switches, the payment screen goes on the back stack, so going
        // back returns to this screen, where onViewStateRestored runs.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Copies every form field into GIFT_CARD_CURRENT, creating the card or its customer when
     * missing; the mobile text is stored with its dashes on the card and its customer.
     */
    private void addMembership() {
        if (this.GIFT_CARD_CURRENT == null) {
            this.GIFT_CARD_CURRENT = new GiftCard();
        }
        this.GIFT_CARD_CURRENT.setType(GiftCard.Type.MEMBERSHIP);
        this.GIFT_CARD_CURRENT.setMsrId(edtMSR.getText().toString());
        this.GIFT_CARD_CURRENT.setRecipientPhone(edtMobile.getText().toString());
        this.GIFT_CARD_CURRENT.setRefill(NumberUtil.parseDouble(edtRefillBal.getText().toString()));
        this.GIFT_CARD_CURRENT.setRecipientName(edtFirstName.getText().toString());
        this.GIFT_CARD_CURRENT.setLastName(edtLastName.getText().toString());

        if (this.GIFT_CARD_CURRENT.getCustomer() == null) {
            this.GIFT_CARD_CURRENT.setCustomer(new Customer());
        }
        this.GIFT_CARD_CURRENT.getCustomer().setFirstName(edtFirstName.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setLastName(edtLastName.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setPhone(edtMobile.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setEmail(edtEmail.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setPersonalAddress(edtAddress.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setCity(edtCity.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setState(edtState.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setZipCode(edtZipCode.getText().toString());
        this.GIFT_CARD_CURRENT.getCustomer().setSocialNetwork(edtSocialNetwork.getText().toString());
        if (!TextUtils.isEmpty(edtDOB.getText())) {
            // The birthday field holds only MM/dd, so a fixed year is added to match the
            // MM/dd/yyyy pattern; only month and day come from the field.
            String dobyear = edtDOB.getText().toString() + "/1996";
            this.GIFT_CARD_CURRENT.getCustomer().setBirthday(DateUtil.formatStringToDate(dobyear, "MM/dd/yyyy"));
        }

        // Amount mode is chosen when the switch button shows no "$", the same test the balance
        // watchers use.
        this.GIFT_CARD_CURRENT.setSelectedAmount(!btnSwitchPercent.getText().toString().contains("$"));
        // Bonus and discount exclude each other: the active mode gets the entered value and the
        // other is set to 0.
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
            this.GIFT_CARD_CURRENT.setSelectedBonus(true);
            this.GIFT_CARD_CURRENT.setDiscount(0d);
            if (!TextUtils.isEmpty(edtBonus.getText())) {
                if (this.GIFT_CARD_CURRENT.isSelectedAmount()) {
                    this.GIFT_CARD_CURRENT.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()));
                } else {
                    // In percent mode the percent is turned into dollars of the refill: 10 percent
                    // of a refill of 200 stores a bonus of 20; discount below is handled the same
                    // way.
                    this.GIFT_CARD_CURRENT.setBonus((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100) * this.GIFT_CARD_CURRENT.getRefill());
                }
            } else {
                this.GIFT_CARD_CURRENT.setBonus(0d);
            }
        } else {
            this.GIFT_CARD_CURRENT.setSelectedBonus(false);
            this.GIFT_CARD_CURRENT.setBonus(0d);
            if (!TextUtils.isEmpty(edtBonus.getText())) {
                if (this.GIFT_CARD_CURRENT.isSelectedAmount()) {
                    this.GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()));
                } else {
                    this.GIFT_CARD_CURRENT.setDiscount((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100) * this.GIFT_CARD_CURRENT.getRefill());
                }
            } else {
                this.GIFT_CARD_CURRENT.setDiscount(0d);
            }
        }
        // Percent mode also keeps the raw percent typed, so a 10 percent entry stores 10 here,
        // while amount mode stores 0.
        if (!this.GIFT_CARD_CURRENT.isSelectedAmount()) {
            this.GIFT_CARD_CURRENT.setPercent(NumberUtil.parseDouble(edtBonus.getText().toString()));
        } else {
            this.GIFT_CARD_CURRENT.setPercent(0d);
        }
        Date date = null;
        // An empty expiration field stores a null date, replacing any date the loaded card had.
        if (!TextUtils.isEmpty(expirationDate.getText())) {
            date = DateUtil.formatStringToDate(expirationDate.getText().toString(), "MM/dd/yyyy");
        }
        this.GIFT_CARD_CURRENT.setExpirationDate(date);

    }

    private static class SearchGiftCardByMSRTask extends AsyncTask<String, Void, GiftCard> {
        /**
         * Holds the fragment weakly so a running lookup does not keep a closed screen in memory;
         * every callback checks it first.
         */
        private WeakReference<FragmentGiftCardMembership> reference;

        SearchGiftCardByMSRTask(FragmentGiftCardMembership fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected GiftCard doInBackground(String... voids) {
            FragmentGiftCardMembership fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }
            String msrId = voids[0];
            // If no card is found, a blank card carrying only the MSR ID is returned. Null is
            // returned when the fragment is gone or not safe, or when the lookup fails.
            GiftCard giftCard = new GiftCard();
            try {
                // Searches by POS id and MSR ID, with the station's link-salon setting; a returned
                // code is reformatted with formatCode for display.
                GiftCard found = fragment.mDatabase.getPromotionModel().getGiftCardByMSRId(fragment.mDatabase.getStation().getPosId(), msrId, fragment.mDatabase.getStation().isLinkSalon());
                if (found != null) {
                    giftCard = found;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        giftCard.setCode(FormatUtils.formatCode(giftCard.getCode()));
                    }
                }
                // The searched ID is set even on a found card, so the card always carries the ID
                // as typed without dashes.
                giftCard.setMsrId(msrId);
            } catch (Exception e) {
                // lookup failed: no result is shown
                return null;
            }
            return giftCard;
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentGiftCardMembership fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            // Reached only while the fragment is present and isSafe holds; then the spinner is
            // hidden and sync cleared before the result is judged.
            fragment.sync.set(false);
            if (giftCard == null) {
                return;
            }
            // A card without a created date was not found, since the blank card never has one: the
            // user may start a new membership from it, or the form is cleared.
            if (giftCard.getCreatedDate() == null) {
                final Dialog dialog = new Dialog(fragment.getContext());
                fragment.showConfirmDialog(dialog, fragment.getContext().getString(R.string.confirm), "NO RECORD!\nWould you like to create a New Membership? ", v -> {
                    dialog.dismiss();
                    fragment.renderRecipient(giftCard);
                }, v -> {
                    dialog.dismiss();
                    fragment.resetForm();
                });
            } else {
                // An ID already used by a regular gift card is rejected with a warning and nothing
                // is rendered.
                if (giftCard.getType() == GiftCard.Type.GIFTCARD) {
                    fragment.showDialog(fragment.getContext().getString(R.string.warning), "This ID is USED for GiftCard !");
                } else {
                    fragment.renderRecipient(giftCard);
                }
            }
        }
    }

    private static class SearchGiftCardByPhoneTask extends AsyncTask<String, Void, GiftCard> {
        private WeakReference<FragmentGiftCardMembership> reference;

        SearchGiftCardByPhoneTask(FragmentGiftCardMembership fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected GiftCard doInBackground(String... voids) {
            FragmentGiftCardMembership fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) {
                return null;
            }

            GiftCard giftCard = new GiftCard();
            String phone = voids[0];
            try {
                // Searches membership cards only, by phone digits, POS id and link-salon setting;
                // when nothing is found, a blank card carrying just the phone is returned.
                GiftCard found = fragment.mDatabase.getPromotionModel().findGiftCardByPhone(GiftCard.Type.MEMBERSHIP, phone, fragment.mDatabase.getStation().getPosId(), fragment.mDatabase.getStation().isLinkSalon());
                if (found != null) {
                    giftCard = found;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        giftCard.setCode(FormatUtils.formatCode(giftCard.getCode()));
                    }
                }
                // The searched phone replaces the card's phone, so the form shows the digits that
                // were searched.
                giftCard.setRecipientPhone(phone);
            } catch (Exception e) {
                // lookup failed: no result is shown
                return null;
            }
            return giftCard;
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentGiftCardMembership fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            fragment.sync.set(false);

            // When a card with no customer is already loaded, the result replaces it at once with
            // no prompt; a result without an MSR ID leaves the MSR field text unchanged, since
            // renderRecipient only writes a non-empty ID.
            if (giftCard != null && fragment.GIFT_CARD_CURRENT != null && fragment.GIFT_CARD_CURRENT.getCustomer() == null) {
                fragment.renderRecipient(giftCard);
                return;
            }

            if (giftCard == null) {
                return;
            }

            if (giftCard.getCreatedDate() == null) {
                final Dialog dialog = new Dialog(fragment.getContext());
                fragment.showConfirmDialog(dialog, fragment.getContext().getString(R.string.confirm), "NO RECORD!\nWould you like to create a New Membership? ", v -> {
                    dialog.dismiss();
                    fragment.renderRecipient(giftCard);
                }, v -> {
                    dialog.dismiss();
                    fragment.resetForm();
                });
            } else {
                fragment.renderRecipient(giftCard);
            }
        }
    }

    private void renderRecipient(GiftCard recipient) {
        // The rendered card becomes the current card, which controls auto-search and submit
        // checks.
        GIFT_CARD_CURRENT = recipient;

        // A known MSR ID is written in display form and the field is locked so it cannot change
        // while this card is loaded.
        if (recipient.getMsrId() != null && recipient.getMsrId().length() > 0) {
            edtMSR.setText(FormatUtils.formatMSRID(recipient.getMsrId()));
            edtMSR.setEnabled(false);
        }
        // An empty MSR field takes focus with the number keyboard so the ID can be entered next.
        if (edtMSR.getText().toString().length() == 0) {
            edtMSR.requestFocus();
            showNumberKeyboard(edtMSR, false, 0, 720, 960, 360);
        }

        if (recipient.getRecipientPhone() != null && recipient.getRecipientPhone().length() > 0) {
            // The phone is rewritten only when it differs, which avoids triggering the mobile
            // watcher and a second search with the same text.
            if (!edtMobile.getText().toString().equalsIgnoreCase(FormatUtils.formatPhoneNumber(recipient.getRecipientPhone()))) {
                edtMobile.setText(FormatUtils.formatPhoneNumber(recipient.getRecipientPhone()));
            }
            edtMobile.setEnabled(false);
        } else {
            edtMobile.requestFocus();
            showNumberKeyboard(edtMobile, false, 0, 720, 960, 360);
        }

        edtFirstName.setText(recipient.getRecipientName());
        // Customer details, the history button and CUSTOMER_INFO are set only for cards with a
        // customer; otherwise those fields keep their current text.
        if (recipient.getCustomer() != null) {
            edtLastName.setText(recipient.getCustomer().getLastName());
            edtEmail.setText(recipient.getCustomer().getEmail());
            edtSocialNetwork.setText(recipient.getCustomer().getSocialNetwork());
            edtAddress.setText(recipient.getCustomer().getPersonalAddress());
            edtCity.setText(recipient.getCustomer().getCity());
            edtState.setText(recipient.getCustomer().getState());
            edtZipCode.setText(recipient.getCustomer().getZipCode());
            edtDOB.setText(DateUtil.formatDate(recipient.getCustomer().getBirthday(), "MM/dd"));

            btnShowHistory.setVisibility(View.VISIBLE);
            CUSTOMER_INFO = recipient.getCustomer();
        }
        // With ID and phone present but no first name, focus moves to the first name, the next
        // required field.
        if (edtFirstName.getText().length() == 0 && edtMSR.getText().toString().length() > 0 && edtMobile.getText().length() > 0) {
            edtFirstName.requestFocus();
        }
        // A missing remaining amount shows 0.0 and a missing expiration date shows blank; the
        // balance watchers read this remaining value.
        edtRemainBal.setText(recipient.getRemainingAmount() != null ? FormatUtils.df2max.format(recipient.getRemainingAmount()) : "0.0");
        expirationDate.setText(recipient.getExpirationDate() != null ? DateUtil.formatDate(recipient.getExpirationDate(), "MM/dd/yyyy") : "");
    }

    private Customer createBuyerInfos() {
        Customer buyer = new Customer();
        // The buyer's phone keeps digits only; without a recipient id on the card, a new activated
        // customer with classification NEW is described instead of a known id.
        buyer.setPhone(edtMobile.getText().toString().replaceAll("-", ""));
        buyer.setPosId(mDatabase.getStation().getPosId());
        if (this.GIFT_CARD_CURRENT == null || this.GIFT_CARD_CURRENT.getRecipientId() == null) {
            // auto create customer if not existed...
            buyer.setEmail("");
            buyer.setStatus(UserStatus.ACTIVATED);
            buyer.setClassification(Classification.NEW);
        } else {
            buyer.setId(this.GIFT_CARD_CURRENT.getRecipientId());
        }
        buyer.setGiftCardBuyer(true);
        double totalDiscount = 0d, totalDue = 0d, bonus = 0d, totalPurchased = 0d;

        // Totals come from every card in the list, and each card is tagged with this station's POS
        // id.
        for (GiftCard giftCard : this.LIST_OF_RECIPIENTS_GIFT_CARD) {
            giftCard.setSalonId(mDatabase.getStation().getPosId());
            if (giftCard.getRefill() != null) {
                totalPurchased += giftCard.getRefill();
            }
            // Amount due is refill minus discount, counted only when both exist: a refill of 200
            // with a discount of 20 gives due 180, purchase 200, discount 20.
            if (giftCard.getRefill() != null && giftCard.getDiscount() != null) {
                totalDue += giftCard.getRefill() - giftCard.getDiscount();
            }

            if (giftCard.getDiscount() != null) {
                totalDiscount += giftCard.getDiscount();
            }

            if (giftCard.getBonus() != null) {
                bonus += giftCard.getBonus();
            }
        }
        buyer.setGiftCardPmtDue(totalDue);
        buyer.setGiftCardDiscount(totalDiscount);
        buyer.setGiftCardBonus(bonus);
        buyer.setGiftCardPurchase(totalPurchased);
        return buyer;
    }

    /**
     * Replaces CUSTOMER_INFO and refreshes the detail fields; first name, mobile, MSR and balances
     * keep their values.
     */
    public void updateCustomer(Customer customer) {
        this.CUSTOMER_INFO = customer;
        edtLastName.setText(customer.getLastName());
        edtEmail.setText(customer.getEmail());
        edtSocialNetwork.setText(customer.getSocialNetwork());
        edtAddress.setText(customer.getPersonalAddress());
        edtCity.setText(customer.getCity());
        edtState.setText(customer.getState());
        edtZipCode.setText(customer.getZipCode());
        edtDOB.setText(DateUtil.formatDate(customer.getBirthday(), "MM/dd"));
    }

    /**
     * Clears the card and every field and unlocks MSR and mobile; the cleared texts fire the
     * watchers, which recompute from empty values.
     */
    private void resetForm() {
        GIFT_CARD_CURRENT = null;
        btnShowHistory.setVisibility(View.GONE);
        edtMSR.setEnabled(true);
        edtMSR.getText().clear();
        edtMobile.setEnabled(true);
        edtMobile.getText().clear();
        edtFirstName.getText().clear();
        edtLastName.getText().clear();
        edtEmail.getText().clear();
        edtDOB.getText().clear();
        edtSocialNetwork.getText().clear();
        edtAddress.getText().clear();
        edtCity.getText().clear();
        edtState.getText().clear();
        edtZipCode.getText().clear();
        edtRefillBal.getText().clear();
        edtBonus.getText().clear();
        expirationDate.getText().clear();
        edtRemainBal.getText().clear();
        edtBal.getText().clear();
    }

    private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {
        private WeakReference<FragmentGiftCardMembership> mReference;

        /**
         * Returns the task itself so setting the reference and execute can be chained in one
         * expression.
         */
        LoadDetailReport setmReference(FragmentGiftCardMembership fragment) {
            this.mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardMembership fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBillReport doInBackground(String... strings) {
            FragmentGiftCardMembership fragment = mReference.get();
            // The report stays null when the fragment is gone or isSafe is false; arguments are
            // customer id, start date and end date in that order.
            CustomerBillReport report = null;
            if (fragment != null && fragment.isSafe()) {
                report = fragment.mDatabase.getReportModel().getCustomerBillReport(fragment.mDatabase.getStation().getPosId(), Long.valueOf(strings[0]), strings[1], strings[2]);
            }
            return report;
        }

        @Override
        protected void onPostExecute(CustomerBillReport customerBillReport) {
            super.onPostExecute(customerBillReport);
            FragmentGiftCardMembership fragment = mReference.get();
            if (fragment == null || !fragment.isSafe()) {
                return;
            }
            fragment.hideProcessing();
            if (customerBillReport != null) {
                FragmentCustomerHistory dialog = new FragmentCustomerHistory();
                // The history dialog gets this fragment's arguments plus the report JSON and
                // customer first name, along with CUSTOMER_INFO and this fragment as parent.
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("report", new Gson().toJson(customerBillReport));
                bundle.putString("name", customerBillReport.getCustomer().getFirstName());
                dialog.setArguments(bundle);
                dialog.customer = fragment.CUSTOMER_INFO;
                dialog.setParent(fragment);
                FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                if (fm == null) {
                    return;
                }
                FragmentTransaction ft = fm.beginTransaction();
                dialog.show(ft, dialog.getClass().getSimpleName());
            }
            // sync is cleared whether or not a report came back, but only while the fragment is
            // still present and isSafe holds.
            fragment.sync.set(false);
        }
    }
}
