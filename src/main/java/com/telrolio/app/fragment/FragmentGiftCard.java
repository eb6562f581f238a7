/*
 * Runs the gift-card sale screen: the user looks up each recipient card by MSR number or phone,
 * enters a refill with a bonus or discount and adds it to an in-memory recipient list, optionally
 * identifies the buyer, then passes all of it to a payment fragment. Lookups run in AsyncTasks
 * that hold the fragment weakly and return their results through renderRecipient and renderBuyer.
 * GIFT_CARD_CURRENT is the card in the recipient form, LIST_OF_RECIPIENTS_GIFT_CARD is the sale,
 * and the shared sync flag keeps clicks and lookups from overlapping. onActivityResult records
 * whether payment completed, and onViewStateRestored then clears or restores the sale.
 */
package com.telrolio.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.GiftCardAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.giftcard.CreateGiftHardCardDialog;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.MSRUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.telrolio.app.util.ConfigUtil.NETWORK_STATUS_ONLINE;
import static com.telrolio.app.util.FormatUtils.df2;
import static com.telrolio.app.util.FormatUtils.df2max;

public class FragmentGiftCard extends AbstractFragment {

    /**
     * Built once in the constructor so renderBuyer and clearGiftcardSales can detach and reattach
     * this same instance around their own setText calls. That keeps a phone filled in by code from
     * starting another customer lookup.
     */
    private final TextWatcher textWatcherBuyerPhone;
    private LinearLayout frontBuyerInfoLayout;
    private Button btnAddRecipient;

    private EditText edtBuyerDisc;
    /**
     * Created in onViewStateRestored rather than onCreateView, and kept as fields so
     * clickToSwitchPercent and editGiftCardInfo can remove and re-add the same instances while
     * they change the bonus and refill text.
     */
    private AbstractDialogFragment.ReverseTextWatcher  bonusTextWatcher, refillTextWatcher;
    private EditText edtRemainBal;
    private EditText edtRefillBal;
    private EditText expirationDate;
    private EditText edtBal;
    private EditText edtMSRRecipient;
    private EditText edtRecipientPhone;

    private TextView tvDollar;
    private TextView tvPercent;
    private Button btnSwitchPercent;
    private Button btnSwitchDiscount;
    /**
     * Buyer snapshot built by movePaymentPage just before leaving for payment. When payment comes
     * back incomplete, onViewStateRestored copies it back into buyer so the buyer fields are shown
     * again.
     */
    private Customer customerBuyer = null;

    /**
     * Field the user last typed into or focused. The search listeners start a lookup only when it
     * is the matching MSR field, and they replace it with the number keyboard dialog's focus view
     * when that dialog exists.
     */
    private EditText onFocusEditText;

    private EditText edtBonus;
    private EditText edtBuyerMSR;
    private EditText edtBuyerPhone;
    private EditText edtBuyerBalance;
    private EditText edtBuyerBonus;
    private EditText edtPurchaseAmount;
    private LinearLayout buyerInfoLayout;
    /**
     * The recipients of the current sale. AddReceipientOnClickListener appends or updates cards,
     * removedGiftCard removes them, renderRecipients totals and lists them, and movePaymentPage
     * serializes them into the payment arguments. clearGiftcardSales replaces it with a new list.
     */
    private List<GiftCard> LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();
    private ListView lvGiftCardList;
    /**
     * Customer found by the phone or MSR lookup, or null. A non-null value stops the buyer MSR
     * watcher from auto-searching, and a non-null id makes createBuyerInfos reuse that customer
     * instead of describing a new one.
     */
    private Customer buyer;
    private Button btnSearch;
    /**
     * Request code given to the payment fragment through setTargetFragment and checked in
     * onActivityResult; the add-recipient flow also passes it to generateCode.
     */
    private final int FRAGMENT_CODE = 9;
    /**
     * Starts true so the first onViewStateRestored clears the form. onActivityResult sets it false
     * only when payment reports an incomplete transaction.
     */
    private boolean isCompleteTransaction = true;
    /**
     * Character length of a full MSR entry, dashes included, recomputed from settings in
     * onCreateView. When either MSR field reaches it, that field's watcher starts the search by
     * itself.
     */
    private int maxLengthMSR = 19;
    private String msgNumberOfCardDigits = "";
    private final boolean isUpdate = false;
    /**
     * Card loaded into the recipient form by a lookup or by editGiftCardInfo; null means the form
     * is waiting for a card. While it is null, typing a full MSR or phone auto-searches, and Add
     * Recipient searches instead of adding.
     */
    private GiftCard GIFT_CARD_CURRENT = null;

    public FragmentGiftCard() {
        textWatcherBuyerPhone = new PhoneTextWatcher(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from the payment request counts. The extra COMPLETE_GK_TRAN
        // equal to "FALSE" marks the sale incomplete; any other value, or no extra at all, marks
        // it complete. A cancelled result leaves the flag unchanged.
        if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String str = data.getStringExtra("COMPLETE_GK_TRAN");
            isCompleteTransaction = !(str != null && str.equals("FALSE"));
        }
    }

    @Override
    public void onStart() {
        // The activity's MSR state is reset before read900 is pointed at the recipient field, so
        // reader input goes to the recipient MSR first on each start. The MainActivity check keeps
        // the cast off any other host activity.
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }
        edtMSRRecipient.requestFocus();
        onFocusEditText = edtMSRRecipient;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).read900(edtMSRRecipient, true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_giftcard, container, false);

        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // sync is raised before the confirm dialog opens and both dialog buttons lower it, so no
        // other guarded action can start while the dialog is up.
        btnMainScreen.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            final Dialog dialog = new Dialog(getContext());
            showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v1 -> {
                sync.set(false);
                dialog.dismiss();
                backMainScreen();
            }, v12 -> {
                sync.set(false);
                dialog.dismiss();
            });
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);

        // With no recipients yet, Add Recipient is clicked first so that a card already loaded and
        // filled in is added in the same tap. If that click only starts a search or stops on a
        // validation warning, the list is still empty and submit does nothing more.
        btnSubmit.setOnClickListener(v -> {
            if (LIST_OF_RECIPIENTS_GIFT_CARD.isEmpty()) {
                btnAddRecipient.performClick();
            }
            if (!LIST_OF_RECIPIENTS_GIFT_CARD.isEmpty()) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                // movePaymentPage builds the buyer and the transaction JSON synchronously, so sync
                // can be lowered as soon as it returns.
                movePaymentPage(savedInstanceState);
                sync.set(false);
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        // Both the YES and NO buttons lower sync, and the dialog is not cancelable, so one of them
        // has to be pressed.
        btnCancel.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to CLEAR all Recipient(s) info ?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("YES", (dialog, which) -> {
                        sync.set(false);
                        clearGiftcardSales();
                    }).setNegativeButton("NO", (dialog, id) -> sync.set(false)).show();
        });

        Button btnGiftCardVoid = view.findViewById(R.id.btnGiftCardVoid);
        setButtonEffect(btnGiftCardVoid, R.color.color_green);
        // Swaps this screen for the void/cancel screen without a back-stack entry and passes on
        // this fragment's own arguments.
        btnGiftCardVoid.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentGiftCardVoidCancel();
            transaction.replace(R.id.fragment_container, fragment);
            fragment.setArguments(getArguments());
            transaction.commit();
        });


        Button btnMembershipSales = view.findViewById(R.id.btnMembershipSales);
        setButtonEffect(btnMembershipSales, R.color.color_green);
        // Same replacement as the void button, but to the membership sale screen.
        btnMembershipSales.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentGiftCardMembership();
            transaction.replace(R.id.fragment_container, fragment);
            fragment.setArguments(getArguments());
            transaction.commit();
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if(!LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getEnableMembership()){
            btnMembershipSales.setVisibility(View.INVISIBLE);
        }


        Button btnblankcard = view.findViewById(R.id.btnBlankCard);
        setButtonEffect(btnblankcard, R.color.color_green);
        // Needs the network. GenerateMSRCodeTask makes a new MSR code in the background and opens
        // CreateGiftHardCardDialog with it.
        btnblankcard.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            GenerateMSRCodeTask task = new GenerateMSRCodeTask(FragmentGiftCard.this);
            task.execute();
        });

        Button btnCleanDate = view.findViewById(R.id.btnCleanDate);
        setButtonEffect(btnCleanDate, R.color.color_red);
        // Only empties the field. The date is read back when a recipient is added, so an empty
        // field stores no expiration date.
        btnCleanDate.setOnClickListener(v -> expirationDate.getText().clear());


        // Objects.equals against Boolean.TRUE treats a null setting as off, so the blank-card
        // button shows only when the flag is explicitly true.
        if (mDatabase.getGeneralSettingModel().getGiftcardSetting() != null
                && Objects.equals(mDatabase.getGeneralSettingModel().getGiftcardSetting().getEnableMSRBlankCard(), Boolean.TRUE)) {
            btnblankcard.setVisibility(VISIBLE);
        } else {
            btnblankcard.setVisibility(View.INVISIBLE);
        }

        lvGiftCardList = view.findViewById(R.id.lvGiftCardList);

        btnSearch = view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_blue);
        // Each search listener holds this fragment and hands it to the lookup task it starts.
        btnSearch.setOnClickListener(new SearchOnClickListener(this));

        Button btnSearchBuyer = view.findViewById(R.id.btnSearchBuyer);
        setButtonEffect(btnSearchBuyer, R.color.color_blue);
        btnSearchBuyer.setOnClickListener(new SearchMSRBuyerOnClickListener(this));

        edtMSRRecipient = view.findViewById(R.id.edtMSRRecipient);
        // The system keyboard is suppressed. Digits come from the number/symbol keyboard
        // registered below or through the activity's read900 hookup.
        edtMSRRecipient.setShowSoftInputOnFocus(false);
        // Click and focus both reattach read900 to this field. The sync guard skips the call while
        // another action holds the flag.
        edtMSRRecipient.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).read900(edtMSRRecipient, true);
            }
            sync.set(false);
        });

        edtMSRRecipient.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).read900(edtMSRRecipient, true);
                }
                sync.set(false);
            }
        });

        registerShowNumberSymbolKeyBoard(edtMSRRecipient, true);

        edtMSRRecipient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("DEVLOG", "onTextChanged() called with: s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatMSR edits the text, so those edits do
                // not call it again, and reattaches at the end.
                edtMSRRecipient.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtMSRRecipient, s);
                }

                // Auto-search fires only while no card is loaded and the text length equals
                // maxLengthMSR, for example 19 characters for 16-digit cards. renderRecipient sets
                // GIFT_CARD_CURRENT before writing the MSR, so a loaded card does not search for
                // itself again.
                if (GIFT_CARD_CURRENT == null) {
                    if (edtMSRRecipient.getText().length() == maxLengthMSR) {
                        hideNumberKeyboard();
                        btnSearch.performClick();
                    }
                }
                onFocusEditText = edtMSRRecipient;
                edtMSRRecipient.addTextChangedListener(this);
            }
        });
        edtMSRRecipient.requestFocus();

        edtRecipientPhone = view.findViewById(R.id.edtRecipientPhone);
        edtRecipientPhone.setEnabled(false);
        registerShowNumberSymbolKeyBoard(edtRecipientPhone, true);
        edtRecipientPhone.addTextChangedListener(new RecipientPhoneTextWatcher(this));

        edtRemainBal = view.findViewById(R.id.edtRemainBal);
        edtRefillBal = view.findViewById(R.id.edtRefillBal);
        edtRefillBal.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtRefillBal, false);

        // Recomputes the new balance in edtBal as refill plus remaining balance plus bonus. A
        // "[$]" label on btnSwitchPercent means percent mode, so the bonus is taken as a percent
        // of the refill; in discount mode nothing is added. With refill 50 and remaining 10, a 20%
        // bonus gives 70, a $20 bonus gives 80, and a discount gives 60.
        edtRefillBal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                double bal = 0;
                if (s.length() > 0) {
                    bal = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                }
                if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                    bal += NumberUtil.parseDouble(edtRemainBal.getText().toString());
                }
                if (!TextUtils.isEmpty(edtBonus.getText()) && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                    if (btnSwitchPercent.getText().toString().contains("$")) {
                        bal += NumberUtil.parseDouble(edtBonus.getText().toString()) / 100d * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                    } else {
                        bal += +NumberUtil.parseDouble(edtBonus.getText().toString());
                    }
                }
                edtBal.setText(df2max.format(bal));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });

        edtBuyerDisc = view.findViewById(R.id.edtBuyerDisc);
        edtBonus = view.findViewById(R.id.edtBonus);
        edtBonus.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBonus, false);

        // Same sum as the refill watcher, but it does nothing until a refill is entered, so typing
        // a bonus first leaves edtBal unchanged.
        edtBonus.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                    double bal = 0;
                    if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                        bal = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                    }
                    if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                        bal += NumberUtil.parseDouble(edtRemainBal.getText().toString());
                    }
                    if (s.length() > 0 && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        if (btnSwitchPercent.getText().toString().contains("$")) {
                            bal += NumberUtil.parseDouble(edtBonus.getText().toString()) / 100d * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                        } else {
                            bal += +NumberUtil.parseDouble(edtBonus.getText().toString());
                        }
                    }
                    edtBal.setText(df2max.format(bal));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtBuyerMSR = view.findViewById(R.id.edtBuyerMSR);
        edtBuyerMSR.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBuyerMSR, true);

        edtBuyerMSR.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).read900(edtBuyerMSR, true);
            }
            sync.set(false);
        });

        edtBuyerMSR.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (sync.get()) {
                    return;
                }
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).read900(edtBuyerMSR, true);
                }
                sync.set(false);
            }
        });

        edtBuyerMSR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same detach, reformat and reattach cycle as the recipient MSR watcher. Here
                // auto-search runs the buyer search, and only while no buyer has been found.
                edtBuyerMSR.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtBuyerMSR, s);
                }
                onFocusEditText = edtBuyerMSR;
                if (buyer == null) {
                    if (edtBuyerMSR.getText().length() == maxLengthMSR) {
                        hideNumberKeyboard();
                        btnSearchBuyer.performClick();
                    }
                }
                edtBuyerMSR.addTextChangedListener(this);
            }
        });

        edtBuyerPhone = view.findViewById(R.id.edtBuyerPhone);
        registerShowNumberSymbolKeyBoard(edtBuyerPhone, true);
        edtBuyerPhone.addTextChangedListener(textWatcherBuyerPhone);

        edtBuyerBonus = view.findViewById(R.id.edtBuyerBonus);
        edtBuyerBalance = view.findViewById(R.id.edtBuyerBalance);
        edtPurchaseAmount = view.findViewById(R.id.edtPurchaseAmount);

        edtBuyerBonus = view.findViewById(R.id.edtBuyerBonus);
        edtBuyerBalance = view.findViewById(R.id.edtBuyerBalance);

        edtBuyerBonus.setShowSoftInputOnFocus(false);

        // Derives the purchase amount as buyer balance minus buyer bonus, skipping a bonus that
        // does not parse. renderRecipients writes the balance last, so this runs after the bonus
        // is in place: refills of 150 with a bonus of 10 give a balance of 160 and a purchase of
        // 150. A negative result warns and shows 0.
        edtBuyerBalance.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                double bal = 0;
                if (!TextUtils.isEmpty(s)) {
                    bal = NumberUtil.parseDouble(s.toString());
                }
                if (!TextUtils.isEmpty(edtBuyerBonus.getText()) && NumberUtil.checkTextParseDouble(edtBuyerBonus.getText().toString())) {
                    bal -= NumberUtil.parseDouble(edtBuyerBonus.getText().toString());
                }
                if (bal < 0) {
                    showDialog(getContext().getString(R.string.warning), "The purchase amount MUST be greater than 0.");
                    edtPurchaseAmount.setText(FormatUtils.df2max.format(0));
                } else {
                    edtPurchaseAmount.setText(FormatUtils.df2max.format(bal));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        edtBal = view.findViewById(R.id.edtBal);
        expirationDate = view.findViewById(R.id.expirationDate);


        // The refill, bonus and expiration inputs stay disabled until renderRecipient loads a
        // card, and cleanRecipientForm disables them again.
        edtRefillBal.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
        edtRefillBal.setEnabled(false);
        edtBonus.setEnabled(false);
        expirationDate.setEnabled(false);


        btnAddRecipient = view.findViewById(R.id.btnAddRecipient);

        setButtonEffect(btnAddRecipient, R.color.color_green_bold);
        btnAddRecipient.setOnClickListener(new AddReceipientOnClickListener());

        // The date picker writes its result into expirationDate, and the add flow parses that text
        // with the MM/dd/yyyy pattern.
        expirationDate.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(getContext());
            datePickerFragment.setFragment(FragmentGiftCard.this);
            datePickerFragment.setInput(expirationDate);
            datePickerFragment.show(getFragmentManager(), "");
        });

        buyerInfoLayout = view.findViewById(R.id.buyerInfoLayout);
        frontBuyerInfoLayout = view.findViewById(R.id.frontBuyerInfoLayout);
        Button btnDisplayBuyerInfo = view.findViewById(R.id.btnDisplayBuyerInfo);

        setButtonEffect(btnDisplayBuyerInfo, R.color.color_blue);
        // One-way switch: the buyer panel replaces the front panel, and nothing here switches
        // back.
        btnDisplayBuyerInfo.setOnClickListener(v -> {
            frontBuyerInfoLayout.setVisibility(GONE);
            buyerInfoLayout.setVisibility(VISIBLE);
        });

        btnSwitchDiscount = view.findViewById(R.id.btnSwitchDiscount);
        setButtonEffect(btnSwitchDiscount, R.color.color_pink);
        btnSwitchDiscount.setOnClickListener(v -> clickToSwitchDiscount());

        tvDollar = view.findViewById(R.id.tvDollar);
        tvPercent = view.findViewById(R.id.tvPercent);


        btnSwitchPercent = view.findViewById(R.id.btnSwitchPercent);
        setButtonEffect(btnSwitchPercent, R.color.color_teal);
        btnSwitchPercent.setOnClickListener(v -> clickToSwitchPercent());


        // A configured digit count sets both the MSR length limit and the warning text shown when
        // fewer than three digits are entered.
        GiftCardSetting setting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (setting != null && setting.getNumberOfCardDigits() != null) {
            int numberCards = setting.getNumberOfCardDigits();
            msgNumberOfCardDigits = "Incorrect Number\nPlease enter 3-" + numberCards + " digits.";
            // digits plus one dash between each group of four
            maxLengthMSR = numberCards + (numberCards - 1) / 4;
            // For 16 digits maxLengthMSR is 16 + 15 / 4 = 19. For 20 digits it is 20 + 19 / 4 =
            // 24, which is above 20, so the form fields are widened to 260.
            if (maxLengthMSR > 20) {
                edtMSRRecipient.getLayoutParams().width = 260;
                edtRecipientPhone.getLayoutParams().width = 260;
                edtRemainBal.getLayoutParams().width = 260;
                edtRefillBal.getLayoutParams().width = 260;
                edtBonus.getLayoutParams().width = 260;
                expirationDate.getLayoutParams().width = 260;
                edtBal.getLayoutParams().width = 260;
                btnAddRecipient.getLayoutParams().width = 260;

                View dashLine = view.findViewById(R.id.dashLine);
                View dashLine1 = view.findViewById(R.id.dashLine1);
                View dashLine2 = view.findViewById(R.id.dashLine2);

                dashLine.getLayoutParams().width = 260;
                dashLine1.getLayoutParams().width = 260;
                dashLine2.getLayoutParams().width = 260;
                edtBuyerBalance.getLayoutParams().width = 260;
                edtBuyerBonus.getLayoutParams().width = 260;
                edtBuyerMSR.getLayoutParams().width = 260;
                edtBuyerPhone.getLayoutParams().width = 260;
                edtBonus.getLayoutParams().width = 260;
                edtPurchaseAmount.getLayoutParams().width = 260;
            }
            // Both MSR fields share one length filter, so input stops at maxLengthMSR, which is
            // also the length that triggers the automatic search.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtMSRRecipient.setFilters(FilterArray);
            edtBuyerMSR.setFilters(FilterArray);
        } else {
            // Without a digit setting the length limit is 24 characters and the warning text is
            // fixed.
            msgNumberOfCardDigits = "Incorrect Number\nPlease enter 3-16 digits.";
            maxLengthMSR = 24;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtMSRRecipient.setFilters(FilterArray);
            edtBuyerMSR.setFilters(FilterArray);
        }

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs each time the view is created, including on return from the payment back stack. A
        // complete or first visit clears the whole sale. An incomplete payment keeps the recipient
        // list, restores the buyer from the snapshot if it has a phone, and resets only the
        // recipient form.
        if (isCompleteTransaction) {
            clearGiftcardSales();
        } else {
            if (customerBuyer != null
                    && customerBuyer.getPhone().length() > 0) {
                // customerBuyer's phone comes from the phone text in createBuyerInfos, so it is
                // non-null whenever movePaymentPage has run.
                buyer = customerBuyer;
                renderBuyer();
            }
            // The recipient list survives in its field, so only the form is reset before the list
            // and totals are drawn again.
            cleanRecipientForm();
            renderRecipients();
        }
        // Fresh reverse watchers are attached after the restore work above, so the text changes
        // made while restoring do not pass through them.
        bonusTextWatcher = new AbstractDialogFragment.ReverseTextWatcher(edtBonus);
        edtBonus.addTextChangedListener(bonusTextWatcher);
        refillTextWatcher = new AbstractDialogFragment.ReverseTextWatcher(edtRefillBal);
        edtRefillBal.addTextChangedListener(refillTextWatcher);
    }

    /**
     * The label names the mode a tap switches to: "[%]" shows in dollar mode and "[$]" in percent
     * mode, matching tvDollar and tvPercent. The bonus reverse watcher is kept only in dollar
     * mode, and it is removed first so this call does not attach it twice.
     */
    private void clickToSwitchPercent() {
        if (btnSwitchPercent.getText().toString().contains("$")) {
            btnSwitchPercent.setText("[%]");
            tvDollar.setVisibility(VISIBLE);
            tvPercent.setVisibility(View.INVISIBLE);
            edtBonus.removeTextChangedListener(bonusTextWatcher);
            edtBonus.addTextChangedListener(bonusTextWatcher);
        } else {
            btnSwitchPercent.setText("[$]");
            tvDollar.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility( VISIBLE);
            edtBonus.removeTextChangedListener(bonusTextWatcher);
        }
        updateEdtBonus();

    }

    /**
     * Clears the bonus and sets its allowed range for the current mode, so an old value cannot
     * carry over a mode change. Percent modes allow 0-100, a bonus amount 0-1000, and a discount
     * amount 0 up to the current refill text, so a refill of 50 caps the discount at 50. The
     * refill is read at this moment, so a refill changed later does not move the cap.
     */
    private void updateEdtBonus() {
        edtBonus.getText().clear();
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
            if (tvPercent.getVisibility() == VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "1000")});
            }
        } else {
            if (tvPercent.getVisibility() == VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setHint("XX.XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", edtRefillBal.getText().toString())});
            }
        }
    }

    /**
     * The button label is the mode itself. Other methods test it with equals("Bonus"), so the two
     * label strings must stay exactly as written.
     */
    private void clickToSwitchDiscount() {
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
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

    /**
     * Gives the add button its edit look when editGiftCardInfo loads a recipient. The click still
     * goes to AddReceipientOnClickListener, which updates the matching list entry.
     */
    private void changeToUpdateButton() {
        btnAddRecipient.setText("Update Recipient");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_add_category));
        setButtonEffect(btnAddRecipient, R.color.color_green);
        hideSoftKeyboard(edtRefillBal);
    }

    /**
     * Called by cleanRecipientForm, so the button returns to its add look each time the recipient
     * form is reset.
     */
    private void changeToAddButton() {
        btnAddRecipient.setText("Add Recipient");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_add));
        setButtonEffect(btnAddRecipient, R.color.color_sky_bold);
        hideSoftKeyboard(edtRefillBal);
    }

    /**
     * Serializes the buyer and recipient list with Gson under payment_gc_transaction and opens the
     * payment fragment. The back-stack entry lets the user return here, which recreates the view
     * and runs onViewStateRestored. The target fragment and FRAGMENT_CODE let payment report back
     * through onActivityResult.
     */
    private void movePaymentPage(Bundle savedInstanceState) {
        // Move to payment fragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new FragmentGiftCardPayment();
        fragment.setTargetFragment(this, FRAGMENT_CODE);

        // The bundle given to onCreateView is reused when present; otherwise a new one carries the
        // transaction.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        // Stored in the field rather than a local so an incomplete payment can restore the buyer
        // later.
        customerBuyer = createBuyerInfos();
        GiftCardPaymentTransaction paymentTransaction = new GiftCardPaymentTransaction();
        paymentTransaction.setBuyer(customerBuyer);
        paymentTransaction.setListRecipients(LIST_OF_RECIPIENTS_GIFT_CARD);
        savedInstanceState.putString("payment_gc_transaction", new Gson().toJson(paymentTransaction));
        fragment.setArguments(savedInstanceState);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Matches on recipient id only. p's id is dereferenced, so it must not be null.
     */
    private boolean existRecipient(GiftCard p) {
        for (GiftCard giftCard : LIST_OF_RECIPIENTS_GIFT_CARD) {
            if (p.getRecipientId().equals(giftCard.getRecipientId())
                    || p.getRecipientId().equals(giftCard.getRecipientId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums refill, bonus and discount over every recipient like renderRecipients, but it does not
     * write the purchase amount directly. The buyer balance is written twice and keeps refill plus
     * bonus, and the balance watcher then derives the purchase from it. The adapter is rebuilt on
     * each call.
     */
    private void renderRecipientsGrid() {
        double bal = 0;
        double bon = 0;
        double refillAmount = 0;
        for (GiftCard giftCard : LIST_OF_RECIPIENTS_GIFT_CARD) {
            bal += giftCard.getRefill();
            bon += giftCard.getBonus();
            refillAmount += giftCard.getDiscount();
        }
        edtBuyerBalance.setText(df2max.format(bal));
        edtBuyerBonus.setText(df2max.format(bon));
        edtBuyerDisc.setText(df2.format(refillAmount));
        edtBuyerBalance.setText(df2max.format(bal + bon));

        lvGiftCardList.removeAllViewsInLayout();
        GiftCardAdapter adapter = new GiftCardAdapter(getContext(), LIST_OF_RECIPIENTS_GIFT_CARD);
        adapter.setFragmentGiftCard(this);
        lvGiftCardList.setAdapter(adapter);
    }

    /**
     * Checks, in order, that at least one recipient exists and that the purchase amount is present
     * and not zero. It shows a warning and returns false at the first check that fails.
     */
    private boolean validateForm() {
        if (LIST_OF_RECIPIENTS_GIFT_CARD.isEmpty()) {
            showDialog(getContext().getString(R.string.warning), "Please input the recipient.");
            return false;

        } else {
            if (TextUtils.isEmpty(edtPurchaseAmount.getText())) {
                showDialog(getContext().getString(R.string.warning), "Please input the purchase of giftcardBuyer");
                edtPurchaseAmount.requestFocus();
                return false;
            }
            if (edtPurchaseAmount.getText().length() > 0
                    && NumberUtil.parseDouble(edtPurchaseAmount.getText().toString()) == 0) {
                showDialog(getContext().getString(R.string.warning), "The purchase amount MUST be greater than 0.");
                edtPurchaseAmount.requestFocus();
                return false;
            }

        }

        return true;
    }

    /**
     * Builds a fresh Customer from the form rather than reusing buyer: an unknown buyer gets
     * new-customer defaults, a known one only its id. Payment due is the sum of refill minus
     * discount over cards where both are set, and the discount is the sum of discounts, so refills
     * of 100 and 50 with discounts of 10 and 0 give 140 due and 10 discount. It also stamps each
     * recipient with the station's POS id as salon id.
     */
    @NonNull
    private Customer createBuyerInfos() {
        Customer customerBuyer = new Customer();
        customerBuyer.setPhone(edtBuyerPhone.getText().toString().replaceAll("-", ""));
        if (buyer == null || buyer.getId() == null) {
            customerBuyer.setEmail("");
            customerBuyer.setStatus(UserStatus.ACTIVATED);
            customerBuyer.setClassification(Classification.NEW);
            customerBuyer.setPosId(mDatabase.getStation().getPosId());
        } else {
            customerBuyer.setId(buyer.getId());
        }
        customerBuyer.setGiftCardBuyer(true);

        if (edtBuyerBonus.getText().toString().length() > 0) {
            customerBuyer.setGiftCardBonus(NumberUtil.parseDouble(edtBuyerBonus.getText().toString()));
        }
        double pmtDue = 0.0;
        double disc = 0.0;
        for (GiftCard item : LIST_OF_RECIPIENTS_GIFT_CARD) {
            item.setSalonId(mDatabase.getStation().getPosId());
            if (item.getRefill() != null && item.getDiscount() != null) {
                pmtDue += (item.getRefill() - item.getDiscount());
            }
            if (item.getDiscount() != null) {
                disc += item.getDiscount();
            }
        }
        customerBuyer.setGiftCardPmtDue(pmtDue);
        customerBuyer.setGiftCardDiscount(disc);
        customerBuyer.setGiftCardPurchase(NumberUtil.parseDouble(edtPurchaseAmount.getText().toString()));
        customerBuyer.setGiftCardBalance(NumberUtil.parseDouble(edtBuyerBalance.getText().toString()));
        return customerBuyer;
    }

    /**
     * Loads a looked-up or edited card into the recipient form. GIFT_CARD_CURRENT is set first so
     * the MSR and phone watchers fired by the setText calls below do not search again. A card
     * carrying an MSR clears the phone, and one carrying a phone clears the MSR; both identity
     * fields are then locked. With auto-expiry on, the card's expiration date is replaced by today
     * plus the configured months.
     */
    private void renderRecipient(GiftCard giftCard) {
        GIFT_CARD_CURRENT = giftCard;
        if (giftCard.getMsrId() != null && giftCard.getMsrId().length() > 0) {
            edtMSRRecipient.setText(giftCard.getMsrId());
            edtRecipientPhone.getText().clear();
            edtRecipientPhone.setHint(R.string.optional);
        }

        if (giftCard.getRecipientPhone() != null && giftCard.getRecipientPhone().length() > 0) {
            edtRecipientPhone.setText(giftCard.getRecipientPhone());
            edtMSRRecipient.getText().clear();
            edtMSRRecipient.setHint(R.string.optional);
        }

        edtMSRRecipient.setEnabled(false);
        edtMSRRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
        edtRecipientPhone.setEnabled(false);
        edtRecipientPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));

        // A missing remaining amount shows "0.0". A missing expiration shows empty, and none is
        // saved unless auto-expiry fills it.
        edtRemainBal.setText(giftCard.getRemainingAmount() != null ? df2max.format(giftCard.getRemainingAmount()) : "0.0");
        expirationDate.setText(giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : "");

        GiftCardSetting setting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (setting != null && setting.getEnableAutoExpired()) {
            expirationDate.setText(DateUtil.formatDate(DateUtil.addMonths(new Date(), setting.getExpiredMonths()), "MM/dd/yyyy"));
        }

        edtRefillBal.requestFocus();
        edtRefillBal.setEnabled(true);
        edtBonus.setEnabled(true);
        expirationDate.setEnabled(true);

        showNumberKeyboard(edtRefillBal, false);

        // When refill text is already present, edtBal is set to refill plus remaining balance,
        // leaving any bonus out.
        if (edtRefillBal.getText().toString().length() > 0) {
            double bal = NumberUtil.parseDouble(edtRefillBal.getText().toString());

            if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                bal += NumberUtil.parseDouble(edtRemainBal.getText().toString());
            }
            edtBal.setText(df2max.format(bal));
        }
    }

    /**
     * Writes only the buyer totals above zero, so a zero value leaves the field's current text.
     * The phone is written with its watcher detached so a full formatted number does not start
     * another lookup, and then the phone and buyer MSR are locked. A null buyer changes nothing.
     */
    private void renderBuyer() {

        if (buyer != null) {
            if(buyer.getGiftCardBalance() > 0){
                edtBuyerBalance.setText(df2max.format(buyer.getGiftCardBalance()));
            }
            if(buyer.getGiftCardBonus() > 0) {
                edtBuyerBonus.setText(df2max.format(buyer.getGiftCardBonus()));
            }
            if(buyer.getGiftCardDiscount() > 0) {
                edtBuyerDisc.setText(df2.format(buyer.getGiftCardDiscount()));
            }
            if(buyer.getGiftCardPurchase() > 0) {
                edtPurchaseAmount.setText(df2max.format(buyer.getGiftCardPurchase()));
            }

            if (buyer.getPhone() != null && buyer.getPhone().length() > 0) {
                edtBuyerPhone.removeTextChangedListener(textWatcherBuyerPhone);
                edtBuyerPhone.setText(buyer.getPhone() != null && buyer.getPhone().length() > 0 ? formatPhone(buyer.getPhone()) : "");
                edtBuyerPhone.addTextChangedListener(textWatcherBuyerPhone);
                edtBuyerPhone.setEnabled(false);
                edtBuyerPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                edtBuyerMSR.setHint(R.string.optional);
                edtBuyerMSR.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
                edtBuyerMSR.setEnabled(false);
            }
        }
    }

    /**
     * Resets the whole sale: the buyer is dropped, the recipients are replaced by an empty list
     * and re-rendered as zero totals, and then the buyer totals and inputs are emptied and
     * unlocked.
     */
    private void clearGiftcardSales() {
        buyer = null;
        LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();
        renderRecipients();
        edtBuyerBonus.getText().clear();
        edtPurchaseAmount.getText().clear();
        // Clearing the balance fires its watcher with an empty bonus, which writes a formatted 0
        // back into the purchase amount cleared just above.
        edtBuyerBalance.getText().clear();
        edtBuyerPhone.removeTextChangedListener(textWatcherBuyerPhone);
        edtBuyerPhone.setText("");
        edtBuyerPhone.addTextChangedListener(textWatcherBuyerPhone);
        edtBuyerPhone.setEnabled(true);
        edtBuyerPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
        edtBuyerMSR.setHint(R.string.optional);
        edtBuyerMSR.setText("");
        edtBuyerMSR.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
        edtBuyerMSR.setEnabled(true);

    }

    /**
     * Shows the sale totals: purchase is the sum of refills, bonus the sum of bonuses, discount
     * the sum of discounts, and balance refills plus bonuses. Each amount is unboxed, so every
     * card in the list needs refill, bonus and discount set, which the add flow does. Refills of
     * 100 and 50 with bonuses of 10 and 0 give purchase 150, bonus 10 and balance 160; the balance
     * watcher then recomputes the purchase as 160 - 10 = 150.
     */
    private void renderRecipients() {
        double bal = 0;
        double bon = 0;
        double refillAmount = 0;
        for (GiftCard giftCard : LIST_OF_RECIPIENTS_GIFT_CARD) {
            bal += giftCard.getRefill();
            bon += giftCard.getBonus();
            refillAmount += giftCard.getDiscount();
        }
        edtPurchaseAmount.setText(df2max.format(bal));
        edtBuyerBonus.setText(df2max.format(bon));
        edtBuyerDisc.setText(df2.format(refillAmount));
        edtBuyerBalance.setText(df2max.format(bal + bon));

        lvGiftCardList.removeAllViewsInLayout();
        GiftCardAdapter adapter = new GiftCardAdapter(getContext(), LIST_OF_RECIPIENTS_GIFT_CARD);
        adapter.setFragmentGiftCard(this);
        lvGiftCardList.setAdapter(adapter);
    }

    /**
     * Loads a recipient from the list back into the form so it can be changed. The mode buttons
     * are clicked to match the card's flags before the bonus text is written, because each click
     * runs updateEdtBonus, which clears the bonus field. The reverse watchers are detached while
     * the values are written. In percent mode the stored percent is shown; in amount mode the
     * bonus or discount amount is shown.
     */
    @SuppressLint("SetTextI18n")
    public void editGiftCardInfo(GiftCard giftCard) {
        renderRecipient(giftCard);
        edtRefillBal.removeTextChangedListener(refillTextWatcher);
        edtRefillBal.setText(giftCard.getRefill() != null ? df2max.format(giftCard.getRefill()).replaceAll(",", "") : "");
        edtRefillBal.requestFocus();
        // Clicks only on a mismatch. A "Bonus" label means bonus mode, and a "$" in the percent
        // label means percent mode, so equality with isSelectedAmount is the mismatch case.
        if (btnSwitchDiscount.getText().toString().contains("Bonus") != giftCard.isSelectedBonus()) {
            btnSwitchDiscount.performClick();
        }
        if (btnSwitchPercent.getText().toString().contains("$") == giftCard.isSelectedAmount()) {
            btnSwitchPercent.performClick();
        }
        edtBonus.removeTextChangedListener(bonusTextWatcher);
        if (giftCard.isSelectedBonus()) {
            if (giftCard.isSelectedAmount()) {
                edtBonus.setText(giftCard.getBonus() != null ? df2max.format(giftCard.getBonus()) : "");
            } else {
                edtBonus.setText(giftCard.getPercent() != null ? df2max.format(giftCard.getPercent()) : "");
            }
        } else {
            if (giftCard.isSelectedAmount()) {
                edtBonus.setText(giftCard.getDiscount() != null ? df2max.format(giftCard.getDiscount()) : "");
            } else {
                edtBonus.setText(giftCard.getPercent() != null ? df2max.format(giftCard.getPercent()) : "");
            }
        }
        edtRefillBal.addTextChangedListener(refillTextWatcher);
        edtBonus.addTextChangedListener(bonusTextWatcher);

        changeToUpdateButton();
    }

    /**
     * After confirmation, removes every card whose non-empty MSR, or non-empty phone, equals the
     * given card's once dashes are stripped, so "1234-5678" matches "12345678". Both values are
     * dereferenced on each card and on the argument, so none of them may be null. The form and
     * totals are then redrawn.
     */
    public void removedGiftCard(GiftCard giftCard) {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.gift_card_notify_remove_recipient_msg))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Iterator listIterator = LIST_OF_RECIPIENTS_GIFT_CARD.listIterator();
                    while (listIterator.hasNext()) {
                        GiftCard gc = ((GiftCard) listIterator.next());
                        if ((gc.getMsrId().length() > 0 && gc.getMsrId().replaceAll("-", "").equals(giftCard.getMsrId().replaceAll("-", ""))) ||
                                (gc.getRecipientPhone().length() > 0 && gc.getRecipientPhone().replaceAll("-", "").equals(giftCard.getRecipientPhone().replaceAll("-", "")))) {
                            listIterator.remove();
                        }
                    }
                    cleanRecipientForm();
                    renderRecipients();
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Returns the recipient form to its waiting state: no loaded card, empty values, and only the
     * MSR field enabled and focused. GIFT_CARD_CURRENT is cleared first. Clearing the MSR text
     * then runs its watcher with length 0, below maxLengthMSR, so no search starts.
     */
    private void cleanRecipientForm(){
        GIFT_CARD_CURRENT = null;
        edtRefillBal.getText().clear();
        edtBonus.getText().clear();
        expirationDate.getText().clear();
        edtRemainBal.getText().clear();
        edtBal.getText().clear();
        edtRecipientPhone.getText().clear();
        edtRecipientPhone.setEnabled(false);
        edtRecipientPhone.setHint(R.string.required);
        edtMSRRecipient.getText().clear();
        edtMSRRecipient.setEnabled(true);
        edtMSRRecipient.setHint(R.string.required);
        edtMSRRecipient.requestFocus();
        edtRefillBal.setEnabled(false);
        edtBonus.setEnabled(false);
        expirationDate.setEnabled(false);
        changeToAddButton();
    }

    /**
     * The weak reference lets the fragment be collected while the lookup runs, and isSafe() is
     * checked again before it is touched. A failed lookup shows a warning and clears the buyer
     * phone.
     */
    private static class SearchCustomerByPhoneTask extends AsyncTask<String, Void, Customer> {
        private final WeakReference<FragmentGiftCard> reference;

        /**
         * Set in doInBackground when the database lookup throws. onPostExecute reads it to tell a
         * failure apart from a customer that was not found.
         */
        private boolean lookupFailed;

        SearchCustomerByPhoneTask(FragmentGiftCard fragmentGiftCard) {
            reference = new WeakReference<>(fragmentGiftCard);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        /**
         * Returns null only when the fragment is gone or not safe. Otherwise it returns the
         * lookup's result, which onPostExecute treats as a match only when it has an id.
         */
        @Override
        protected Customer doInBackground(String... params) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return null;
            }
            Customer customer = new Customer();
            try {
                String phone = params[0];
                customer = fragmentGiftCard.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragmentGiftCard.mDatabase.getStation().getPosId());
            } catch (Exception e) {
                // lookup failed, the result is not used
                lookupFailed = true;
            }

            return customer;

        }

        @Override
        protected void onPostExecute(Customer result) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }
            fragmentGiftCard.hideProcessing();
            fragmentGiftCard.sync.set(false);
            // The failure is handled before the result check, so the empty Customer built in
            // doInBackground is not taken as the buyer.
            if (lookupFailed) {
                fragmentGiftCard.buyer = null;
                fragmentGiftCard.edtBuyerPhone.getText().clear();
                fragmentGiftCard.showDialog(fragmentGiftCard.getContext().getString(R.string.warning), "Unable to look up the buyer. Please try again.");
                return;
            }
            // A result without an id clears buyer, and renderBuyer then leaves the typed phone in
            // place.
            if (result != null && result.getId() != null) {
                fragmentGiftCard.buyer = result;
            } else {
                fragmentGiftCard.buyer = null;
            }
            fragmentGiftCard.renderBuyer();
        }
    }

    /**
     * Formats the buyer phone as it is typed. Once it reaches 12 characters while no action holds
     * sync, it looks the customer up by the digits alone; offline, it warns instead. Detaching
     * during formatting keeps reformatPhone2's edits from calling this watcher again.
     */
    private class PhoneTextWatcher implements TextWatcher{
        private final FragmentGiftCard fGCSales;

        PhoneTextWatcher(FragmentGiftCard fGCSales) {
            this.fGCSales = fGCSales;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            edtBuyerPhone.removeTextChangedListener(this);
            if (s.length() > 0) {
                AbstractDialogFragment.reformatPhone2(edtBuyerPhone, s);
            }
            // The add flow's 10-digit phone warning uses the same 12-character test, so this is
            // the full phone length on this screen.
            if (edtBuyerPhone.getText().length() == 12 && !sync.get()) {
                if (!NETWORK_STATUS_ONLINE) {
                    showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    edtBuyerPhone.addTextChangedListener(this);
                    return;
                }
                sync.set(true);
                String customerPhone = edtBuyerPhone.getText().toString().replaceAll("-", "");
                SearchCustomerByPhoneTask task = new SearchCustomerByPhoneTask(fGCSales);
                // The task lowers sync in its onPostExecute, which lets later lookups run.
                task.execute(customerPhone);
            }
            edtBuyerPhone.addTextChangedListener(this);
        }
    }

    /**
     * Looks a recipient card up by phone. A match keeps its code, reformatted with formatCode; no
     * match yields a new empty GiftCard. In both cases the searched phone is set on the card so
     * renderRecipient takes its phone branch and a new card can be started for that number.
     */
    private static class SearchGiftCardByPhoneTask extends AsyncTask<String, Void, GiftCard> {
        private final WeakReference<FragmentGiftCard> reference;

        SearchGiftCardByPhoneTask(FragmentGiftCard fragmentGiftCard) {
            reference = new WeakReference<>(fragmentGiftCard);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected GiftCard doInBackground(String... params) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return null;
            }
            GiftCard giftCard = new GiftCard();
            String phoneCard = params[0];
            try {
                GiftCard found = fragmentGiftCard.mDatabase.getPromotionModel().findGiftCardByPhone(phoneCard, fragmentGiftCard.mDatabase.getStation().getPosId(),
                        fragmentGiftCard.mDatabase.getStation().isLinkSalon());
                if (found != null) {
                    giftCard = found;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        giftCard.setCode(FormatUtils.formatCode(giftCard.getCode()));
                    }
                }
                giftCard.setRecipientPhone(phoneCard);
            } catch (Exception e) {
                // lookup failed, return what was found so far
            }

            return giftCard;

        }

        @Override
        protected void onPostExecute(GiftCard result) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }

            fragmentGiftCard.hideProcessing();
            fragmentGiftCard.sync.set(false);

            // result is null only when the fragment was unavailable during doInBackground.
            if (result == null) {
                return;
            }
            fragmentGiftCard.renderRecipient(result);
        }
    }

    /**
     * Works like PhoneTextWatcher for the recipient phone, but it searches gift cards and only
     * while no card is loaded, so phones written by renderRecipient do not search again. sync is
     * raised before the network check.
     */
    private class RecipientPhoneTextWatcher implements  TextWatcher{
        private final FragmentGiftCard fGCSales ;

        RecipientPhoneTextWatcher(FragmentGiftCard fGCSales) {
            this.fGCSales = fGCSales;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            edtRecipientPhone.removeTextChangedListener(this);
            if (s.length() > 0) {
                AbstractDialogFragment.reformatPhone2(edtRecipientPhone, s);
            }
            if (GIFT_CARD_CURRENT == null) {
                if (edtRecipientPhone.getText().length() == 12) {
                    hideNumberKeyboard();
                    if (sync.get()) {
                        edtRecipientPhone.addTextChangedListener(this);
                        return;
                    }
                    sync.set(true);
                    if (!NETWORK_STATUS_ONLINE) {
                        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                        edtRecipientPhone.addTextChangedListener(this);
                        return;
                    }
                    String customerPhone = edtRecipientPhone.getText().toString().replaceAll("-", "");
                    SearchGiftCardByPhoneTask searchCustomerByPhoneTask = new SearchGiftCardByPhoneTask(fGCSales);
                    searchCustomerByPhoneTask.execute(customerPhone);
                }
            }
            edtRecipientPhone.addTextChangedListener(this);
        }
    }

    /**
     * Looks a buyer up by MSR digits. An exception leaves the initial empty Customer, and
     * onPostExecute sends it through the same id check as a result with no match.
     */
    private static class SearchCustomerByMSRTask extends AsyncTask<String, Void, Customer> {
        private final WeakReference<FragmentGiftCard> reference;

        SearchCustomerByMSRTask(FragmentGiftCard fragmentGiftCard) {
            reference = new WeakReference<>(fragmentGiftCard);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Customer doInBackground(String... params) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return null;
            }
            Customer customer = new Customer();
            try {
                String msr = params[0];
                customer = fragmentGiftCard.mDatabase.getCustomerModel().getCustomerByMSR(msr, fragmentGiftCard.mDatabase.getStation().getPosId());
            } catch (Exception e) {
                // lookup failed, keep the empty customer
            }

            return customer;

        }

        @Override
        protected void onPostExecute(Customer result) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }
            fragmentGiftCard.hideProcessing();
            fragmentGiftCard.sync.set(false);
            if (result != null && result.getId() != null) {
                fragmentGiftCard.buyer = result;
            } else {
                fragmentGiftCard.buyer = null;
            }
            fragmentGiftCard.renderBuyer();
        }
    }

    /**
     * Looks a recipient card up by MSR digits, or starts a new empty card, and sets the searched
     * digits as its MSR id. renderRecipient writes that into the MSR field, whose watcher runs
     * reformatMSR on it.
     */
    private static class SearchGiftCardByMSRTask extends AsyncTask<String, Void, GiftCard> {
        private final WeakReference<FragmentGiftCard> reference;

        /**
         * Set when the lookup throws; onPostExecute then warns instead of loading the card.
         */
        private boolean lookupFailed;

        SearchGiftCardByMSRTask(FragmentGiftCard fragmentGiftCard) {
            reference = new WeakReference<>(fragmentGiftCard);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected GiftCard doInBackground(String... params) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return null;
            }
            String msr = params[0];
            GiftCard giftCard = new GiftCard();

            try {
                GiftCard found = fragmentGiftCard.mDatabase.getPromotionModel().getGiftCardByMSRId(fragmentGiftCard.mDatabase.getStation().getPosId(), msr,
                        fragmentGiftCard.mDatabase.getStation().isLinkSalon());

                if (found != null) {
                    giftCard = found;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        giftCard.setCode(FormatUtils.formatCode(giftCard.getCode()));
                    }
                }
                giftCard.setMsrId(msr);
            } catch (Exception e) {
                // lookup failed, the result is not used
                lookupFailed = true;
            }
            return giftCard;
        }

        @Override
        protected void onPostExecute(GiftCard result) {
            FragmentGiftCard fragmentGiftCard = reference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }

            fragmentGiftCard.hideProcessing();
            fragmentGiftCard.sync.set(false);

            if (lookupFailed) {
                fragmentGiftCard.showDialog(fragmentGiftCard.getContext().getString(R.string.warning), "Unable to look up the card. Please try again.");
                return;
            }
            if (result == null) {
                return;
            }
            // A card of type MEMBERSHIP is refused with a warning and is not loaded into the form.
            if(result.getType() == GiftCard.Type.MEMBERSHIP){
                fragmentGiftCard.showDialog(fragmentGiftCard.getContext().getString(R.string.warning), "This ID is USED for Membership !");
            }else{
                fragmentGiftCard.renderRecipient(result);
            }
        }
    }

    /**
     * Starts a buyer lookup by MSR when the buyer MSR field has focus, no buyer is known, and at
     * least three digits remain after dashes are removed: "12-3" becomes "123" and searches, while
     * "12" does not. When the number keyboard dialog exists, its focus view decides which field
     * counts.
     */
    private class SearchMSRBuyerOnClickListener implements View.OnClickListener{
        private final FragmentGiftCard fGCSales;

        SearchMSRBuyerOnClickListener(FragmentGiftCard fGCSales) {
            this.fGCSales = fGCSales;
        }

        @Override
        public void onClick(View v) {
            if(sync.get()){
                return;
            }

            sync.set(true);

            if (!NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // sync is lowered here and raised again only if a task actually starts, because the
            // task's onPostExecute lowers it.
            sync.set(false);

            if (numberSymbolKeyBoardDialog != null) {
                onFocusEditText = numberSymbolKeyBoardDialog.getFocusView();
            }

            if (onFocusEditText != null && onFocusEditText.getId() == R.id.edtBuyerMSR
                            && buyer == null && !TextUtils.isEmpty(edtBuyerMSR.getText())
                            && (edtBuyerMSR.getText().toString().replaceAll("-", "").length() >= 3)) {
                        String msr = edtBuyerMSR.getText().toString().replaceAll("-", "");
                        sync.set(true);
                        SearchCustomerByMSRTask task = new SearchCustomerByMSRTask(fGCSales);
                        task.execute(msr);
                    }
        }
    }

    /**
     * Validates the form, then either searches for the typed card or saves the loaded one. A card
     * already in the list, matched by MSR or phone without dashes, is updated in place; otherwise
     * GIFT_CARD_CURRENT is filled in and appended. Bonus and discount share edtBonus: in amount
     * mode the text is the value, and in percent mode it is a share of the refill, so 10 on a
     * refill of 200 gives 20.
     */
    private class AddReceipientOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (sync.get()) {
                return;
            }

            sync.set(true);

            // Fewer than three MSR digits is refused only while no card is loaded, so a card found
            // by phone, which has no MSR, passes.
            if (GIFT_CARD_CURRENT == null && edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
                showDialog(getContext().getString(R.string.warning), msgNumberOfCardDigits);
                edtMSRRecipient.requestFocus();
                return;
            }
            // An optional phone must be complete: any non-empty entry shorter than 12 characters
            // is refused.
            if (edtRecipientPhone.getText().toString().length() > 0
                    && (edtRecipientPhone.getText().toString().length() < 12)) {
                showDialog(getContext().getString(R.string.warning), "Incorrect Phone Number\nPlease enter 10 digits.");
                edtRecipientPhone.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(edtRefillBal.getText())) {
                showDialog(getContext().getString(R.string.warning), "Please input refill amount.");
                edtRefillBal.requestFocus();
                return;
            }
            if ((NumberUtil.parseDouble(edtRefillBal.getText().toString()) < 0.01)) {
                showDialog(getContext().getString(R.string.warning), "Minimum refill amount: $ 0.01");
                edtRefillBal.requestFocus();
                return;
            }

            // With no card loaded yet, sync is lowered and the search button runs the MSR lookup
            // instead. The card has to be loaded before a later press of Add can save it.
            if (GIFT_CARD_CURRENT == null) {
                sync.set(false);
                btnSearch.performClick();
                return;
            }
            boolean isNewCard = true;
            for (GiftCard giftCard : LIST_OF_RECIPIENTS_GIFT_CARD) {
                if ((giftCard.getMsrId().length() > 0
                        && giftCard.getMsrId().replaceAll("-", "").equals(edtMSRRecipient.getText().toString().replaceAll("-", ""))) ||
                        (giftCard.getRecipientPhone().length() > 0
                                && giftCard.getRecipientPhone().replaceAll("-", "").equals(edtRecipientPhone.getText().toString().replaceAll("-", "")))) {
                    isNewCard = false;
                    giftCard.setRecipientPhone(edtRecipientPhone.getText().toString());
                    giftCard.setRefill(NumberUtil.parseDouble(edtRefillBal.getText().toString()));
                    // selectedAmount is true in dollar mode, whose label "[%]" has no "$".
                    giftCard.setSelectedAmount(!btnSwitchPercent.getText().toString().contains("$"));
                    if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        giftCard.setSelectedBonus(true);
                        giftCard.setDiscount(0D);
                        if (!TextUtils.isEmpty(edtBonus.getText())) {
                            if (giftCard.isSelectedAmount()) {
                                giftCard.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()));
                            } else {
                                giftCard.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * giftCard.getRefill());
                            }
                        } else {
                            giftCard.setBonus(0D);
                        }
                    } else {
                        giftCard.setSelectedBonus(false);
                        giftCard.setBonus(0d);
                        if (!TextUtils.isEmpty(edtBonus.getText())) {
                            if (giftCard.isSelectedAmount()) {
                                giftCard.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()));
                            } else {
                                giftCard.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * giftCard.getRefill());
                            }
                        }else{
                            giftCard.setDiscount(0d);
                        }
                    }
                    // The raw percent is stored only in percent mode so editGiftCardInfo can show
                    // it again; amount mode stores 0.
                    if (!giftCard.isSelectedAmount()) {
                        giftCard.setPercent(NumberUtil.parseDouble(edtBonus.getText().toString()));
                    }else{
                        giftCard.setPercent(0D);
                    }
                    Date expirationDate1 = !TextUtils.isEmpty(expirationDate.getText()) ? DateUtil.formatStringToDate(expirationDate.getText().toString(), "MM/dd/yyyy") : null;
                    giftCard.setExpirationDate(expirationDate1);
                    // Only the first matching entry is updated.
                    break;
                }
            }
            if (isNewCard) {
                if (GIFT_CARD_CURRENT == null) {
                    GIFT_CARD_CURRENT = new GiftCard();
                }
                GIFT_CARD_CURRENT.setMsrId(edtMSRRecipient.getText().toString());
                GIFT_CARD_CURRENT.setRefill(NumberUtil.parseDouble(edtRefillBal.getText().toString()));
                GIFT_CARD_CURRENT.setSelectedAmount(!btnSwitchPercent.getText().toString().contains("$"));
                if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                    GIFT_CARD_CURRENT.setSelectedBonus(true);
                    GIFT_CARD_CURRENT.setDiscount(0D);
                    if (!TextUtils.isEmpty(edtBonus.getText())) {
                        if (GIFT_CARD_CURRENT.isSelectedAmount()) {
                            GIFT_CARD_CURRENT.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()));
                        } else {
                            GIFT_CARD_CURRENT.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * GIFT_CARD_CURRENT.getRefill());
                        }
                    } else {
                        GIFT_CARD_CURRENT.setBonus(0D);
                    }
                } else {
                    GIFT_CARD_CURRENT.setSelectedBonus(false);
                    GIFT_CARD_CURRENT.setBonus(0D);
                    if (!TextUtils.isEmpty(edtBonus.getText())) {
                        if (GIFT_CARD_CURRENT.isSelectedAmount()) {
                            GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()));
                        } else {
                            GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString())/100 * GIFT_CARD_CURRENT.getRefill());
                        }
                    }else{
                        GIFT_CARD_CURRENT.setDiscount(0d);
                    }
                }
                if (!GIFT_CARD_CURRENT.isSelectedAmount()) {
                    GIFT_CARD_CURRENT.setPercent(NumberUtil.parseDouble(edtBonus.getText().toString()));
                }else{
                    GIFT_CARD_CURRENT.setPercent(0D);
                }
                Date date = !TextUtils.isEmpty(expirationDate.getText()) ? DateUtil.formatStringToDate(expirationDate.getText().toString(), "MM/dd/yyyy") : null;
                GIFT_CARD_CURRENT.setExpirationDate(date);

                // A card that came back from a lookup with a code keeps it. Any other card gets a
                // code from generateCode, formatted with formatCode, before it is added.
                if (GIFT_CARD_CURRENT != null
                        && !TextUtils.isEmpty(GIFT_CARD_CURRENT.getCode())) {
                    LIST_OF_RECIPIENTS_GIFT_CARD.add(GIFT_CARD_CURRENT);
                    renderRecipients();
                    cleanRecipientForm();
                    sync.set(false);
                }else{
                    String code = mDatabase.getPromotionModel().generateCode(FragmentGiftCard.this.FRAGMENT_CODE, "");
                    GIFT_CARD_CURRENT.setCode(FormatUtils.formatCode(code));
                    LIST_OF_RECIPIENTS_GIFT_CARD.add(GIFT_CARD_CURRENT);
                    renderRecipientsGrid();
                    cleanRecipientForm();
                    sync.set(false);
                }
            } else {
                // An updated entry is already in the list, so only the totals and the form are
                // refreshed.
                renderRecipients();
                cleanRecipientForm();
                sync.set(false);
            }
        }
    }

    /**
     * Starts the recipient MSR lookup when focus is on the recipient MSR or refill field and at
     * least three digits remain after dashes are removed. The digit warning is a separate check,
     * so with no card loaded and fewer than three digits it warns without searching.
     */
    private class SearchOnClickListener implements View.OnClickListener{
        private final FragmentGiftCard fGCSales;

        SearchOnClickListener(FragmentGiftCard fGCSales) {
            this.fGCSales = fGCSales;
        }

        @Override
        public void onClick(View v) {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            if (!NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            sync.set(false);

            if (numberSymbolKeyBoardDialog != null) {
                onFocusEditText = numberSymbolKeyBoardDialog.getFocusView();
            }

            if (onFocusEditText != null && (onFocusEditText.getId() == R.id.edtMSRRecipient || onFocusEditText.getId() == R.id.edtRefillBal)) {
                if (!TextUtils.isEmpty(edtMSRRecipient.getText()) && (edtMSRRecipient.getText().toString().replaceAll("-", "").length() >= 3)) {
                    String msr = edtMSRRecipient.getText().toString().replaceAll("-", "");
                    sync.set(true);
                    SearchGiftCardByMSRTask task = new SearchGiftCardByMSRTask(fGCSales);
                    task.execute(msr);
                }
                if (GIFT_CARD_CURRENT == null && edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
                    showDialog(getContext().getString(R.string.warning), msgNumberOfCardDigits);
                    edtMSRRecipient.requestFocus();
                }
            }
        }
    }

    /**
     * Generates a blank-card MSR code off the main thread, formats it with formatMSRID, and opens
     * CreateGiftHardCardDialog with it under the "code" argument, with this fragment as the
     * dialog's parent.
     */
    static class GenerateMSRCodeTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<FragmentGiftCard> giftCardWeakReference;

        GenerateMSRCodeTask(FragmentGiftCard fragmentGiftCard) {
            this.giftCardWeakReference = new WeakReference<>(fragmentGiftCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGiftCard fragmentGiftCard = giftCardWeakReference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }
            fragmentGiftCard.showProcessing();
        }

        @Override
        protected String doInBackground(Void... params) {
            FragmentGiftCard fragmentGiftCard = giftCardWeakReference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return null;
            }
            String code = "";
            try {
                code = MSRUtils.generateGCMSRCode();
                code = FormatUtils.formatMSRID(code);
                return code;
            } catch (Exception e) {
                e.printStackTrace();
                return code;
            }
        }

        @Override
        protected void onPostExecute(final String code) {
            // null only means the fragment was unavailable during doInBackground.
            if (code == null) {
                return;
            }
            FragmentGiftCard fragmentGiftCard = giftCardWeakReference.get();
            if (fragmentGiftCard == null || !fragmentGiftCard.isSafe()) {
                return;
            }
            CreateGiftHardCardDialog dialogFragment = new CreateGiftHardCardDialog();
            // The fragment's own arguments bundle carries the code when one exists, so the dialog
            // receives this screen's other arguments along with it.
            Bundle bundle = fragmentGiftCard.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("code", code);
            dialogFragment.setArguments(bundle);
            dialogFragment.setParentFragment(fragmentGiftCard);
            FragmentManager fragmentManager = fragmentGiftCard.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialogFragment.show(ft, dialogFragment.getClass().getSimpleName());
            // The processing indicator is hidden only after the dialog has been shown.
            fragmentGiftCard.hideProcessing();
            cancel(true);

        }
    }
}
