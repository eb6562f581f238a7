/*
 * Runs the point-of-sale screen for selling physical gift cards: one buyer pays for one or more
 * recipient cards, each topped up with a refill plus an optional bonus or discount. The fragment
 * collects the buyer through a phone search and loads each recipient card through an MSR-number
 * search. It then builds a GiftCard per recipient in GIFT_CARD_CURRENT, adds it to
 * LIST_OF_RECIPIENTS_GIFT_CARD, and hands buyer plus list as JSON to FragmentGiftCardPayment.
 * Database work runs in static AsyncTask classes that hold the fragment through a WeakReference.
 * The shared sync flag acts as a busy guard: most handlers do nothing while it is set, and the
 * handler or its task clears it when finished.
 */
package com.telrolio.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.GiftHardCardAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.giftcard.CreateGiftHardCardDialog;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.MSRUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one sale in progress across navigation: the buyer and the recipient list are fields, so
 * they survive a trip to the payment screen and back. onViewStateRestored then decides, from the
 * payment result, whether to rebuild or clear the form.
 */
public class FragmentGiftHardCard extends AbstractFragment {
    private LinearLayout buyerInfoLayout;
    private LinearLayout frontBuyerInfoLayout;

    // BUYER INFO
    private EditText edtBuyerSearchPhone;
    private EditText edtBuyerFirstName;
    private EditText edtBuyerLastName;
    private EditText edtBuyerPhone;
    private EditText edtBuyerAmount;
    private EditText edtBuyerBonus;
    private EditText edtBuyerBalance;
    private EditText edtBuyerRemarks;
    private EditText edtRecipientPtmDue;

    // RECIPIENT
    private EditText edtMSRRecipient;
    private EditText edtRemainBal;
    private EditText edtBal;
    private EditText edtRemarks;
    private EditText edtRefillBal;
    private EditText expirationDate;
    private Button btnSwitchDiscount;
    private Button btnSwitchPercent;

    TextView tvDollar;
    TextView tvPercent;

    private EditText edtBonus;

    private Button btnAddRecipient;
    private ListView lvGiftCardList;


    private Button btnRecipientSearch;
    /**
     * Request code passed with setTargetFragment in movePaymentPage; onActivityResult only trusts
     * results carrying this code.
     */
    private int FRAGMENT_CODE = 9;
    /**
     * Starts true, so the first onViewStateRestored clears the form. It turns false only when the
     * payment screen reports "FALSE" for COMPLETE_GK_TRAN, which makes the restore keep the sale
     * instead.
     */
    private boolean isCompleteTransaction = true;
    /**
     * When true, the Void button's handler returns at once.
     */
    private boolean disableVoidGC = false;
    /**
     * True while a listed card is loaded back into the recipient form for editing. It stops the
     * MSR watcher from starting an automatic search when editGiftCardInfo writes the card number,
     * and the add handler resets it.
     */
    private boolean isUpdate = false;


    /**
     * Object
     */
    private Customer buyer = null;
    /**
     * Recipient cards of the current sale; renderRecipients totals it and the payment screen
     * receives it. Entries are matched by MSR number with dashes removed, both when updating and
     * when removing.
     */
    private List<GiftCard> LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();
    /**
     * Card returned by the last recipient search, waiting to be filled from the form and added.
     * Null means no card is loaded, which lets the MSR watcher search automatically once the
     * number reaches full length.
     */
    private GiftCard GIFT_CARD_CURRENT = null;
    /**
     * Warning shown when the recipient number has fewer than 3 digits; onCreateView builds it from
     * the gift card settings.
     */
    private String msgNumberOfCardDigits = "";
    /**
     * Maximum characters of the formatted MSR field, dashes included. It is used both as the input
     * length limit and as the trigger length for the automatic search.
     */
    private int maxLengthMSR = 19;

    /**
     * Wires every widget of the screen, attaches the recalculating text watchers and sizes the MSR
     * field from settings. Widgets found later in the method are only touched by listeners that
     * run after the method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_giftcard_hardcard, container, false);
        Button btnSale = (Button) rootView.findViewById(R.id.btnGiftCardSales);
        setButtonEffect(btnSale, R.color.color_green);
        // Switches to the gift card sale screen with this fragment's arguments. Nothing is added
        // to the back stack, and the MSR reader is reset first through MainActivity.
        btnSale.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    sync.set(false);
                    return;
                }
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).resetMSR();
                }
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new FragmentGiftCard();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragment.setArguments(getArguments());
                fragmentTransaction.commit();
                sync.set(false);
            }
        });

        Button btnVoid = (Button) rootView.findViewById(R.id.btnGiftCardVoid);
        setButtonEffect(btnVoid, R.color.color_green);
        // Opens the void/cancel screen the same way the Sale button opens its screen, unless
        // disableVoidGC is set.
        btnVoid.setOnClickListener(v -> {
            if (disableVoidGC) {
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    sync.set(false);
                    return;
                }
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).resetMSR();
                }
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new FragmentGiftCardVoidCancel();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragment.setArguments(getArguments());
                fragmentTransaction.commit();
            }
        });

        Button btnBack = (Button) rootView.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnBack, R.color.color_green);
        // Leaves only after confirmation; both dialog buttons clear sync so the screen accepts
        // taps again.
        btnBack.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v1 -> {
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, v1 -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });

        Button btnPayment = (Button) rootView.findViewById(R.id.btnPayment);
        setButtonEffect(btnPayment, R.color.color_green_bold);
        // Needs the network flag and a passing validateForm before serializing the sale and
        // opening the payment screen.
        btnPayment.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (validateForm()) {
                if (!sync.get()) {
                    sync.set(true);
                    movePaymentPage(savedInstanceState);
                    sync.set(false);
                }
            }
        });


        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        // After the user confirms, cancelForm wipes the buyer, the recipient form and the whole
        // list; either answer releases sync.
        btnCancel.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.gift_card_notify_remove_transaction_msg))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        cancelForm();
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        sync.set(false);
                    }).show();

        });

        Button btnBuyerSearch = (Button) rootView.findViewById(R.id.btnBuyerSearch);
        setButtonEffect(btnBuyerSearch, R.color.color_blue);
        // The length check counts the formatted text, dashes included, so 12 characters is the
        // complete phone entry the message describes as 10 numbers. The lookup itself gets the
        // number with dashes removed.
        btnBuyerSearch.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (edtBuyerSearchPhone.getText().length() != 12) {
                requiredFieldInForm("Please mobile phone have 10 numbers.");
                edtBuyerSearchPhone.requestFocus();
            } else {
                if (!sync.get()) {
                    sync.set(true);
                    String phoneNumber = edtBuyerSearchPhone.getText().toString().replaceAll("-", "");
                    new SearchCusInfoBuyerTask(this).execute(phoneNumber);
                    sync.set(false);
                }
            }
        });
        edtBuyerSearchPhone = (EditText) rootView.findViewById(R.id.edtBuyerSearchPhone);
        edtBuyerSearchPhone.requestFocus();
        // The system soft keyboard is suppressed here and the fragment's own number keyboard is
        // registered instead; the same pattern recurs for most inputs.
        edtBuyerSearchPhone.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBuyerSearchPhone, true);

        edtBuyerPhone = (EditText) rootView.findViewById(R.id.edtBuyerPhone);
        edtBuyerAmount = (EditText) rootView.findViewById(R.id.edtBuyerAmount);

        edtBuyerFirstName = (EditText) rootView.findViewById(R.id.edtBuyerFirstName);
        edtBuyerFirstName.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBuyerFirstName, true);

        edtBuyerBonus = (EditText) rootView.findViewById(R.id.edtBuyerBonus);
        edtBuyerBalance = (EditText) rootView.findViewById(R.id.edtBuyerBalance);
        // Derives the buyer's purchase amount as total balance minus total bonus. Example: balance
        // 130 and bonus 10 give 120. A negative result warns and writes 0 instead.
        // renderRecipients writes the bonus before the balance so this subtraction uses the new
        // bonus.
        edtBuyerBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Double purchaseAmount = 0d;
                if (!TextUtils.isEmpty(s)) {
                    purchaseAmount = 0.0 + NumberUtil.parseDouble(s.toString());
                }
                // The bonus is only subtracted when it parses as a number, so a half-typed bonus
                // leaves the amount equal to the balance.
                if (!TextUtils.isEmpty(edtBuyerBonus.getText()) && NumberUtil.checkTextParseDouble(edtBuyerBonus.getText().toString())) {
                    purchaseAmount -= NumberUtil.parseDouble(edtBuyerBonus.getText().toString());
                }
                if (purchaseAmount < 0) {
                    showDialog(getContext().getString(R.string.warning), "The purchase amount MUST be greater than 0.");
                    edtBuyerAmount.setText(FormatUtils.df2max.format(0));
                } else {
                    edtBuyerAmount.setText(FormatUtils.df2max.format(purchaseAmount));
                }
            }
        });
        edtBuyerLastName = (EditText) rootView.findViewById(R.id.edtBuyerLastName);
        edtBuyerLastName.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBuyerLastName, true);

        edtBuyerRemarks = (EditText) rootView.findViewById(R.id.edtBuyerRemarks);
        // Reformats the buyer search phone as it is typed. The watcher detaches itself while
        // reformatting so its own edit does not call it again.
        edtBuyerSearchPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtBuyerSearchPhone.removeTextChangedListener(this);
                if (s.length() > 0)
                    reformatPhone(edtBuyerSearchPhone, s);
                edtBuyerSearchPhone.addTextChangedListener(this);
            }
        });

        edtRecipientPtmDue = (EditText) rootView.findViewById(R.id.edtRecipientPtmDue);

        // GENERATE GC NUMBER
        Button btnGenerateMSR = (Button) rootView.findViewById(R.id.btnBlankCard);
        setButtonEffect(btnGenerateMSR, R.color.color_sky_bold);
        // Generating a blank card number needs the network. sync stays set while
        // GenerateMSRCodeTask runs, so repeated taps are ignored.
        btnGenerateMSR.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                sync.set(false);
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            new GenerateMSRCodeTask(this).execute();
        });

        // RECIPIENT INFO

        btnRecipientSearch = (Button) rootView.findViewById(R.id.btnRecipientSearch);
        setButtonEffect(btnRecipientSearch, R.color.color_blue);
        btnRecipientSearch.setOnClickListener(v -> {
            clickToRecipientSearch();
        });


        edtMSRRecipient = (EditText) rootView.findViewById(R.id.edtMSRRecipient);
        edtMSRRecipient.setShowSoftInputOnFocus(false);
        // Tapping the MSR field passes it to MainActivity's read900 under the sync guard.
        edtMSRRecipient.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).read900(edtMSRRecipient, true);
            }
            sync.set(false);
        });

        registerShowNumberSymbolKeyBoard(edtMSRRecipient, true);
        // Reformats the recipient number as typed and starts a recipient search on its own once
        // the formatted text reaches maxLengthMSR. With 16 digits, 4-4-4-4 plus three dashes gives
        // 19 characters.
        edtMSRRecipient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMSRRecipient.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtMSRRecipient, s);
                }
                // The automatic search is skipped while editing a listed card and while a searched
                // card is already loaded, so writing a number back into the field does not start
                // another lookup.
                if (!isUpdate) {
                    if (GIFT_CARD_CURRENT == null && edtMSRRecipient.getText().length() == maxLengthMSR) {
                        clickToRecipientSearch();
                    }
                }
                edtMSRRecipient.addTextChangedListener(this);
            }
        });

        edtRefillBal = (EditText) rootView.findViewById(R.id.edtRefillBal);

        edtRefillBal.setShowSoftInputOnFocus(false);

        // Limits the refill amount to the range 0 through 100000.
        edtRefillBal.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100000.0)});

        // Recomputes the new card balance and the amount due whenever the refill changes. Example:
        // refill 100, remaining 20, Bonus mode, percent entry 10 gives bonus 10, balance 130 and
        // due 100. In Disc mode with amount entry 5, the balance is 120 and due 95.
        edtRefillBal.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself for the whole recalculation and re-attaches at the
                // end, even when the refill is empty and counted as 0.
                edtRefillBal.removeTextChangedListener(this);
                Double refill = 0.0d, remainAmount = 0.0d, bal = 0.0d, bonus = 0.0d, ptmDue = 0.0d;
                if (s.length() > 0) {
                    refill = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                }
                // The amount due starts at the refill alone; the remaining balance already on the
                // card is never charged.
                ptmDue = 0.0d + refill;
                if (edtRemainBal.getText().toString().length() > 0) {
                    remainAmount = NumberUtil.parseDouble(edtRemainBal.getText().toString());
                    bal = refill + remainAmount;
                } else {
                    bal = refill;
                }

                // Button texts carry the mode. "Bonus" adds to the card balance, and any other
                // text is a discount that lowers the amount due. A button text containing "$"
                // means the entry is a percent of the refill; otherwise it is a dollar amount.
                if (!TextUtils.isEmpty(edtBonus.getText())) {
                    if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        if (btnSwitchPercent.getText().toString().contains("$")) {
                            // Percent bonus example: entry 15 with refill 200 gives 15 / 100 * 200
                            // = 30 added to the balance.
                            bonus = (NumberUtil.parseDouble(edtBonus.getText().toString())) / 100 * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                            bal += bonus;
                        } else {
                            bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                            bal += bonus;
                        }
                    } else {
                        // A discount only reduces the amount due; bonus is reset to 0 so nothing
                        // is added to the card balance.
                        if (btnSwitchPercent.getText().toString().contains("$")) {
                            bonus = (NumberUtil.parseDouble(edtBonus.getText().toString())) / 100 * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                            ptmDue -= bonus;
                            bonus = 0.0;
                        } else {
                            bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                            ptmDue -= bonus;
                            bonus = 0.0;
                        }
                    }
                }
                // Written with df2max formatting; the same format is used for every money field on
                // this screen.
                edtBal.setText(FormatUtils.df2max.format(bal));
                edtRecipientPtmDue.setText(FormatUtils.df2max.format(ptmDue));
                edtRefillBal.addTextChangedListener(this);
            }
        });

        edtRemainBal = (EditText) rootView.findViewById(R.id.edtRemainBal);
        edtBal = (EditText) rootView.findViewById(R.id.edtBal);
        expirationDate = (EditText) rootView.findViewById(R.id.expirationDate);
        expirationDate.setShowSoftInputOnFocus(false);
        edtRemarks = (EditText) rootView.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);

        btnAddRecipient = (Button) rootView.findViewById(R.id.btnAddRecipient);
        setButtonEffect(btnAddRecipient, R.color.color_sky_bold);
        // Adds a new recipient or updates a listed one from the form. The card number needs at
        // least 3 digits and the refill at least 0.01. A matching MSR number updates the listed
        // card in place; otherwise GIFT_CARD_CURRENT is filled and added, getting a generated code
        // first if it has none.
        btnAddRecipient.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            // Dashes are removed before counting, so "12-3" counts as 3 digits and passes.
            if (TextUtils.isEmpty(edtMSRRecipient.getText()) || edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
                showDialog(getContext().getString(R.string.warning), msgNumberOfCardDigits);
                edtMSRRecipient.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(edtRefillBal.getText())) {
                showDialog(getContext().getString(R.string.warning), "Please input refill amount.");
                edtRefillBal.requestFocus();
                return;
            }
            // A refill below 0.01, including 0, is refused.
            if (NumberUtil.parseDouble(edtRefillBal.getText().toString()) < 0.01) {
                showDialog(getContext().getString(R.string.warning), "Minimum refill amount: $ 0.01");
                edtRefillBal.requestFocus();
                return;
            }
            // All checks above run before the guard, so an invalid form shows its warning even
            // while another action holds sync.
            if (!sync.get()) {
                sync.set(true);
                boolean isAddGIFT_CARD_CURRENT = true;

                // The update path: the first listed card whose dash-stripped MSR number equals the
                // field's is overwritten from the form, and the loop stops there.
                for (GiftCard card : LIST_OF_RECIPIENTS_GIFT_CARD) {
                    if (card.getMsrId().replaceAll("-", "").equals(edtMSRRecipient.getText().toString().replaceAll("-", ""))) {
                        card.setRefill(NumberUtil.parseDouble(edtRefillBal.getText().toString()));
                        // The stored flag is the inverse of the percent test: selectedAmount is
                        // true when the switch text has no "$", meaning a dollar entry.
                        card.setSelectedAmount(btnSwitchPercent.getText().toString().contains("$") == false);

                        // In Bonus mode the card's discount is zeroed, and in Disc mode its bonus
                        // is, so at most one of the two is non-zero on a card.
                        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                            card.setSelectedBonus(true);
                            card.setDiscount(0d);
                            if (!TextUtils.isEmpty(edtBonus.getText())) {
                                if (card.isSelectedAmount()) {
                                    card.setBonus(NumberUtil.parseDouble(edtBonus.getText().toString()));
                                } else {
                                    // A percent is stored as dollars computed from the refill.
                                    // Example: 10 percent of a 250 refill stores a bonus of 25.
                                    // The raw percent is kept separately in percent.
                                    card.setBonus(((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * card.getRefill())) + 0);
                                }
                            } else {
                                card.setBonus(0d);
                            }
                        } else {
                            card.setSelectedBonus(false);
                            card.setBonus(0d);
                            if (!TextUtils.isEmpty(edtBonus.getText())) {
                                if (card.isSelectedAmount()) {
                                    card.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()));
                                } else {
                                    card.setDiscount((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * card.getRefill() + 0));
                                }
                            } else {
                                card.setDiscount(0d);
                            }
                        }

                        // percent keeps the typed percent for percent entries so editGiftCardInfo
                        // can show it again. Dollar entries store 0.
                        if (!card.isSelectedAmount()) {
                            card.setPercent(NumberUtil.parseDouble(edtBonus.getText().toString()));
                        } else {
                            card.setPercent(0d);
                        }

                        // The expiration date is parsed in MM/dd/yyyy form; an empty field stores
                        // null.
                        card.setExpirationDate(!TextUtils.isEmpty(expirationDate.getText()) ? DateUtil.formatStringToDate(expirationDate.getText().toString(), "MM/dd/yyyy") : null);
                        card.setRemark(edtRemarks.getText().toString());
                        isAddGIFT_CARD_CURRENT = false;
                        break;
                    }
                }

                // The add path writes the same fields as the update path, but onto
                // GIFT_CARD_CURRENT, which a recipient search must have loaded first.
                if (isAddGIFT_CARD_CURRENT) {
                    GIFT_CARD_CURRENT.setMsrId(edtMSRRecipient.getText().toString());
                    GIFT_CARD_CURRENT.setRefill(NumberUtil.parseDouble(edtRefillBal.getText().toString()));
                    GIFT_CARD_CURRENT.setSelectedAmount(btnSwitchPercent.getText().toString().contains("$") == false);

                    if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        GIFT_CARD_CURRENT.setSelectedBonus(true);
                        GIFT_CARD_CURRENT.setDiscount(0d);
                        if (!TextUtils.isEmpty(edtBonus.getText())) {
                            if (GIFT_CARD_CURRENT.isSelectedAmount()) {
                                GIFT_CARD_CURRENT.setBonus((NumberUtil.parseDouble(edtBonus.getText().toString())) + 0);
                            } else {
                                GIFT_CARD_CURRENT.setBonus(((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * GIFT_CARD_CURRENT.getRefill()) + 0));
                            }
                        } else {
                            GIFT_CARD_CURRENT.setBonus(0d);
                        }
                    } else {
                        GIFT_CARD_CURRENT.setSelectedBonus(false);
                        GIFT_CARD_CURRENT.setBonus(0d);
                        if (!TextUtils.isEmpty(edtBonus.getText())) {
                            if (GIFT_CARD_CURRENT.isSelectedAmount()) {
                                GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(edtBonus.getText().toString()));
                            } else {
                                GIFT_CARD_CURRENT.setDiscount(((NumberUtil.parseDouble(edtBonus.getText().toString()) / 100 * GIFT_CARD_CURRENT.getRefill())));
                            }
                        } else {
                            GIFT_CARD_CURRENT.setDiscount(0d);
                        }
                    }

                    if (!GIFT_CARD_CURRENT.isSelectedAmount()) {
                        GIFT_CARD_CURRENT.setPercent(NumberUtil.parseDouble(edtBonus.getText().toString()));
                    } else {
                        GIFT_CARD_CURRENT.setPercent(0d);
                    }
                    Date expirationDate = !TextUtils.isEmpty(FragmentGiftHardCard.this.expirationDate.getText()) ? DateUtil.formatStringToDate(FragmentGiftHardCard.this.expirationDate.getText().toString(), "MM/dd/yyyy") : null;
                    GIFT_CARD_CURRENT.setExpirationDate(expirationDate);
                    GIFT_CARD_CURRENT.setRemark(edtRemarks.getText().toString());

                    // A card that already has a code (from the search) is listed at once and sync
                    // is released here. A card without one waits for GenerateGGCodeTask, which
                    // adds it and releases sync when it finishes.
                    if (GIFT_CARD_CURRENT != null && !TextUtils.isEmpty(GIFT_CARD_CURRENT.getCode())) {
                        LIST_OF_RECIPIENTS_GIFT_CARD.add(GIFT_CARD_CURRENT);
                        renderRecipients();
                        cleanRecipientForm();
                        sync.set(false);
                    } else {
                        // The card is added to the list only in the task's onPostExecute, after
                        // the code has been generated.
                        GenerateGGCodeTask mGenerateGGCodeTask = new GenerateGGCodeTask(this);
                        mGenerateGGCodeTask.execute(GIFT_CARD_CURRENT);
                    }
                } else {
                    renderRecipients();
                    cleanRecipientForm();
                    sync.set(false);
                }

                // Runs right after the add or update starts, so the button label and isUpdate
                // reset even while a code is still being generated.
                changeToAddButton();
                isUpdate = false;
            }
        });
        Button btnCleanDate = (Button) rootView.findViewById(R.id.btnCleanDate);
        setButtonEffect(btnCleanDate, R.color.color_red);
        btnCleanDate.setOnClickListener(v -> {
            expirationDate.getText().clear();
        });
        lvGiftCardList = (ListView) rootView.findViewById(R.id.lvGiftCardList);

        changeToAddButton();

        buyerInfoLayout = (LinearLayout) rootView.findViewById(R.id.buyerInfoLayout);
        frontBuyerInfoLayout = (LinearLayout) rootView.findViewById(R.id.frontBuyerInfoLayout);
        Button btnDisplayBuyerInfo = (Button) rootView.findViewById(R.id.btnDisplayBuyerInfo);
        setButtonEffect(btnDisplayBuyerInfo, R.color.color_blue);
        // Shows the full buyer panel in place of the front panel; nothing here switches it back.
        btnDisplayBuyerInfo.setOnClickListener(v -> {
            frontBuyerInfoLayout.setVisibility(View.GONE);
            buyerInfoLayout.setVisibility(View.VISIBLE);
        });

        // Sizes the MSR input from the configured number of card digits, falling back to a
        // 19-character limit and a 3-16 digit message when no setting exists.
        GiftCardSetting giftCardSettingModel = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (giftCardSettingModel == null || giftCardSettingModel.getNumberOfCardDigits() == null) {
            msgNumberOfCardDigits = "Incorrect Number\nPlease enter 3-16 digits.";
            maxLengthMSR = 19;
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtMSRRecipient.setFilters(filters);
        } else {
            int numberOfCardDigits = giftCardSettingModel.getNumberOfCardDigits();
            msgNumberOfCardDigits = "Incorrect Number\nPlease enter 3-" + numberOfCardDigits + " digits.";
            // Leave room for a dash between each group of four digits.
            maxLengthMSR = numberOfCardDigits + (numberOfCardDigits - 1) / 4;
            // Example: 18 digits allow 18 + 17 / 4 = 22 characters, above 20, so the field
            // switches to the smaller text size.
            if (maxLengthMSR > 20) {
                edtMSRRecipient.setTextSize(16);
            }
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtMSRRecipient.setFilters(filters);
        }

        edtBonus = (EditText) rootView.findViewById(R.id.edtBonus);
        edtBonus.setShowSoftInputOnFocus(false);

        // Recomputes balance and amount due when the bonus or discount entry changes, using the
        // same rules as the refill watcher. It does nothing until a refill is present.
        edtBonus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                edtBonus.removeTextChangedListener(this);
                if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                    Double refill = 0.0d, remainAmount = 0.0d, bal = 0.0d, bonus = 0.0d, ptmDue = 0.0d;
                    if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                        refill = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                    }
                    ptmDue = 0.0d + refill;
                    if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                        remainAmount = NumberUtil.parseDouble(edtRemainBal.getText().toString());
                        bal = refill + remainAmount;
                    } else {
                        bal = refill;
                    }

                    // An empty entry leaves balance at refill plus remaining and due at the
                    // refill, which is the state right after a mode switch clears the field.
                    if (s.length() > 0) {

                        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
                            if (btnSwitchPercent.getText().toString().contains("$")) {
                                bonus = (NumberUtil.parseDouble(edtBonus.getText().toString())) / 100 * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                                bal += bonus;
                            } else {
                                bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                                bal += bonus;
                            }
                        } else {
                            if (btnSwitchPercent.getText().toString().contains("$")) {
                                bonus = (NumberUtil.parseDouble(edtBonus.getText().toString())) / 100 * NumberUtil.parseDouble(edtRefillBal.getText().toString());
                                ptmDue -= bonus;
                                bonus = 0.0;
                            } else {
                                bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                                ptmDue -= bonus;
                                bonus = 0.0;
                            }
                        }
                    }

                    // Only reached with a refill present, so clearing the form (refill emptied
                    // first) does not rewrite these fields.
                    edtBal.setText(FormatUtils.df2max.format(bal));
                    edtRecipientPtmDue.setText(FormatUtils.df2max.format(ptmDue));
                }
                edtBonus.addTextChangedListener(this);
            }
        });

        btnSwitchDiscount = (Button) rootView.findViewById(R.id.btnSwitchDiscount);
        setButtonEffect(btnSwitchDiscount, R.color.color_pink);
        btnSwitchDiscount.setOnClickListener(v -> {
            clickToBtnSwitchDiscount();
        });

        tvDollar = (TextView) rootView.findViewById(R.id.tvDollar);
        tvPercent = (TextView) rootView.findViewById(R.id.tvPercent);

        btnSwitchPercent = (Button) rootView.findViewById(R.id.btnSwitchPercent);
        setButtonEffect(btnSwitchPercent, R.color.color_teal);
        btnSwitchPercent.setOnClickListener(v -> {
            clickToSwitchPercent();
        });
        return rootView;
    }

    /**
     * Toggles between dollar and percent entry; the button shows the mode that the next tap
     * selects. Dollar entry gets a 0-100 value filter, and percent entry a two-character limit.
     * Clearing the entry makes the bonus watcher recompute without it.
     */
    private void clickToSwitchPercent() {
        // Text containing "$" means percent entry is active, so this tap switches to dollar entry.
        if (btnSwitchPercent.getText().toString().contains("$")) {
            btnSwitchPercent.setText("[%]");
            tvDollar.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.GONE);
            edtBonus.getText().clear();
            edtBonus.setHint("XX.XX");
            edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        } else {
            btnSwitchPercent.setText("[$]");
            tvDollar.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            edtBonus.getText().clear();
            edtBonus.setHint("XX");
            edtBonus.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

        }
    }

    /**
     * Toggles between "Bonus" (adds to the card balance) and "Disc" (lowers the amount due).
     */
    private void clickToBtnSwitchDiscount() {
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
            btnSwitchDiscount.setText("Disc");
        } else {
            btnSwitchDiscount.setText("Bonus");
        }
        // Clearing the entry stops a value typed for one mode from being read in the other.
        edtBonus.getText().clear();
    }

    /**
     * Looks up the card number in the field. It needs the network and at least 3 digits. It sets
     * sync, which SearchGiftCardInfoTask releases when it finishes.
     */
    private void clickToRecipientSearch() {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        if (TextUtils.isEmpty(edtMSRRecipient.getText()) || edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
            showDialog(getContext().getString(R.string.warning), msgNumberOfCardDigits);
            edtMSRRecipient.requestFocus();
            return;
        }
        String msrId = edtMSRRecipient.getText().toString().replaceAll("-", "");
        // The search only starts when sync is free, so a search while another action is running is
        // dropped without a message.
        if (!sync.get()) {
            sync.set(true);
            new SearchGiftCardInfoTask(this).execute(msrId);
        }
    }

    /**
     * Empties all buyer fields and disables the name and remarks inputs; a buyer search
     * (enableBuyerForm) enables them again.
     */
    private void resetBuyerForm() {
        edtBuyerSearchPhone.getText().clear();
        edtBuyerPhone.getText().clear();
        edtBuyerAmount.getText().clear();
        edtBuyerFirstName.getText().clear();
        edtBuyerFirstName.setHint(R.string.optional);
        edtBuyerFirstName.setFocusableInTouchMode(false);
        edtBuyerFirstName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtBuyerFirstName.setEnabled(false);
        edtBuyerLastName.getText().clear();
        edtBuyerLastName.setFocusableInTouchMode(false);
        edtBuyerLastName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtBuyerLastName.setEnabled(false);
        edtBuyerRemarks.getText().clear();
        edtBuyerRemarks.setFocusableInTouchMode(false);
        edtBuyerRemarks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtBuyerRemarks.setEnabled(false);
        edtBuyerBonus.getText().clear();
        edtBuyerBalance.getText().clear();
    }

    /**
     * Returns the recipient form to its empty, locked state and re-arms the automatic MSR search.
     */
    private void cleanRecipientForm() {
        // Cleared first so the MSR watcher, fired by the clear below, sees no loaded card; the
        // empty field is shorter than maxLengthMSR, so no search starts.
        GIFT_CARD_CURRENT = null;
        edtMSRRecipient.getText().clear();
        edtRefillBal.getText().clear();
        edtRemainBal.getText().clear();
        expirationDate.getText().clear();
        // The balance and amount-due fields are cleared after the refill, because clearing the
        // refill fires its watcher, which writes 0 into them.
        edtBal.getText().clear();
        edtRemarks.getText().clear();
        edtBonus.getText().clear();
        edtRecipientPtmDue.getText().clear();
        edtRefillBal.setFocusableInTouchMode(false);
        edtRefillBal.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtRefillBal.setEnabled(false);

        edtBonus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtBonus.setEnabled(false);
        expirationDate.setEnabled(false);
        expirationDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtRemarks.setFocusableInTouchMode(false);
        edtRemarks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
        edtRemarks.setEnabled(false);

        edtMSRRecipient.requestFocus();
        changeToAddButton();
    }

    /**
     * Loads a listed card back into the recipient form and turns the add button into an update
     * button. It sets isUpdate first so writing the card number does not start an automatic
     * search.
     */
    public void editGiftCardInfo(GiftCard giftCard) {
        isUpdate = true;
        if (giftCard.getMsrId() != null) {
            edtMSRRecipient.setText(giftCard.getMsrId());
        }

        // The mode switches are aligned with the card before the entry is written, because each
        // switch clears the entry field.
        if (btnSwitchDiscount.getText().toString().contains("Bonus") != giftCard.isSelectedBonus()) {
            clickToBtnSwitchDiscount();
        }

        // "$" in the switch text means percent entry. A mismatch with the card's selectedAmount
        // flag (true for dollar entry) triggers one toggle.
        if (btnSwitchPercent.getText().toString().contains("$") == giftCard.isSelectedAmount()) {
            clickToSwitchPercent();
        }

        // Dollar entries show the stored bonus or discount; percent entries show the stored
        // percent, not its dollar value.
        if (giftCard.isSelectedBonus()) {
            if (giftCard.isSelectedAmount()) {
                edtBonus.setText(giftCard.getBonus() != null ? FormatUtils.df2max.format(giftCard.getBonus()) : "");
            } else {
                edtBonus.setText(giftCard.getPercent() != null ? FormatUtils.df2max.format(giftCard.getPercent()) : "");
            }
        } else {
            if (giftCard.isSelectedAmount()) {
                edtBonus.setText(giftCard.getDiscount() != null ? FormatUtils.df2max.format(giftCard.getDiscount()) : "");
            } else {
                edtBonus.setText(giftCard.getPercent() != null ? FormatUtils.df2max.format(giftCard.getPercent()) : "");
            }
        }


        edtBonus.setShowSoftInputOnFocus(false);
        edtBonus.setFocusableInTouchMode(true);
        edtBonus.setEnabled(true);
        edtBonus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        registerShowNumberSymbolKeyBoard(edtBonus, false);

        // The locals other than ptmDue are not used for display; the balance shown comes from
        // ptmDue below.
        Double refill = giftCard.getRefill(), remainAmount = 0.0d, bal = 0.0d, bonus = 0.0d, ptmDue = 0.0d;

        if (giftCard.getRemainingAmount() != null) {
            edtRemainBal.setText(FormatUtils.df2max.format(giftCard.getRemainingAmount()));
            remainAmount = giftCard.getRemainingAmount();
        }
        if (giftCard.getBonus() != null) {
            bonus = giftCard.getBonus();
        }

        // Thousands separators are removed so the refill field gets a plain number that the
        // 0-100000 filter and parseDouble accept.
        edtRefillBal.setText((giftCard.getRefill() != null) ? FormatUtils.df2max.format(giftCard.getRefill()).replaceAll(",", "") : "");

        // Despite its name, this sum is the card balance: refill plus remaining plus stored bonus.
        // Example: 100 + 20 + 10 gives 130. It overwrites what the refill watcher wrote into
        // edtBal.
        ptmDue = 0.0d;
        if (giftCard.getRefill() != null) {
            ptmDue += giftCard.getRefill();
        }
        if (giftCard.getRemainingAmount() != null) {
            ptmDue += giftCard.getRemainingAmount();
        }
        if (giftCard.getBonus() != null) {
            ptmDue += giftCard.getBonus();
        }

        edtBal.setText(FormatUtils.df2max.format(ptmDue));

        expirationDate.setEnabled(true);
        expirationDate.setText(giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : "");
        edtRemarks.setText((giftCard.getRemark() != null) ? giftCard.getRemark() : "");
        enableRecipientForm();
        edtRefillBal.requestFocus();
        changeToUpdateButton();

    }

    /**
     * Marks the add button as an update button; the add handler reads only the form, so the label
     * is the sole difference.
     */
    private void changeToUpdateButton() {
        btnAddRecipient.setText("Update Recipient");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_add_category));
        setButtonEffect(btnAddRecipient, R.color.color_green);
        hideSoftKeyboard(edtRefillBal);
    }

    private void changeToAddButton() {
        btnAddRecipient.setText("Add Recipient");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_add));
        setButtonEffect(btnAddRecipient, R.color.color_sky_bold);
        hideSoftKeyboard(edtRefillBal);
    }

    /**
     * Asks for confirmation, then removes every listed card whose dash-stripped MSR number matches
     * the given card, duplicates included, and refreshes the form and totals. The parameter hides
     * the field of the same name.
     */
    public void removedGiftCard(GiftCard GIFT_CARD_CURRENT) {
        if (!sync.get()) {
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.gift_card_notify_remove_recipient_msg))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        // An iterator is used because removing from the list inside a for-each
                        // loop would throw ConcurrentModificationException.
                        Iterator<GiftCard> iterator = LIST_OF_RECIPIENTS_GIFT_CARD.listIterator();
                        while (iterator.hasNext()) {
                            GiftCard giftCard = iterator.next();
                            if (giftCard.getMsrId().replaceAll("-", "").equals(GIFT_CARD_CURRENT.getMsrId().replaceAll("-", ""))) {
                                iterator.remove();
                            }
                        }
                        cleanRecipientForm();
                        renderRecipients();
                        sync.set(false);


                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        sync.set(false);
                    }).show();

        }
    }


    /**
     * Opens the payment screen with the sale serialized by Gson under "payment_gc_transaction".
     * The back-stack entry brings the user back here, and the target fragment lets the payment
     * screen report through onActivityResult.
     */
    private void movePaymentPage(Bundle bundle) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new FragmentGiftCardPayment();

        // Registers this fragment as the receiver of the payment result with FRAGMENT_CODE.
        fragment.setTargetFragment(this, FRAGMENT_CODE);
        if (bundle == null) bundle = new Bundle();
        createBuyerInfos();
        GiftCardPaymentTransaction transactionFull = new GiftCardPaymentTransaction();
        transactionFull.setBuyer(buyer);
        transactionFull.setListRecipients(LIST_OF_RECIPIENTS_GIFT_CARD);
        // createBuyerInfos must run first so the buyer carries totals, discount and remarks before
        // serialization.
        bundle.putString("payment_gc_transaction", new Gson().toJson(transactionFull));
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Unlocks refill, expiration date and remarks after a card is loaded. The date field opens a
     * date picker under the sync guard, and the picker is given the field to fill.
     */
    private void enableRecipientForm() {
        expirationDate.setEnabled(true);
        edtRefillBal.setEnabled(true);
        edtRemarks.setEnabled(true);

        edtRefillBal.setFocusableInTouchMode(true);
        edtRefillBal.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        registerShowNumberSymbolKeyBoard(edtRefillBal, true);

        expirationDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        expirationDate.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DialogFactory.DatePickerFragment datePickerFragment = new DialogFactory.DatePickerFragment();
            datePickerFragment.setContext(getContext());
            datePickerFragment.setInput(expirationDate);
            datePickerFragment.setFragment(FragmentGiftHardCard.this);
            datePickerFragment.show(getFragmentManager(), "");
        });


        edtRemarks.setFocusableInTouchMode(true);
        edtRemarks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        registerShowKeyBoard(edtRemarks, 0, 680, 1600, 360, 60, 60);
    }


    /**
     * Unlocks the buyer's name and remarks inputs and marks the names as required; called after
     * every buyer search, found or not.
     */
    private void enableBuyerForm() {
        edtBuyerFirstName.setEnabled(true);
        edtBuyerLastName.setEnabled(true);
        edtBuyerRemarks.setEnabled(true);
        edtBuyerFirstName.setFocusableInTouchMode(true);

        edtBuyerFirstName.setShowSoftInputOnFocus(false);
        edtBuyerFirstName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        edtBuyerFirstName.setHint(getString(R.string.required));
        registerShowKeyBoard(edtBuyerFirstName, 0, 680, 1600, 360, 60, 60);
        setCapitalizeFirst(edtBuyerFirstName);

        edtBuyerLastName.setFocusableInTouchMode(true);
        edtBuyerLastName.setShowSoftInputOnFocus(false);
        edtBuyerLastName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        edtBuyerLastName.setHint(getString(R.string.required));
        registerShowKeyBoard(edtBuyerLastName, 0, 680, 1600, 360, 60, 60);
        setCapitalizeFirst(edtBuyerLastName);

        edtBuyerRemarks.setShowSoftInputOnFocus(false);
        edtBuyerRemarks.setFocusableInTouchMode(true);
        edtBuyerRemarks.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
        registerShowKeyBoard(edtBuyerRemarks, 0, 680, 1600, 360, 60, 60);

    }

    /**
     * Fills the buyer fields from a customer that has a phone number and keeps it as the buyer. A
     * null customer or one without a phone leaves the form and buyer unchanged.
     */
    private void renderBuyerInfos(Customer customer) {
        if (customer != null && !TextUtils.isEmpty(customer.getPhone())) {
            buyer = customer;
            edtBuyerPhone.setText(!TextUtils.isEmpty(buyer.getPhone()) ? FormatUtils.formatPhoneNumber(buyer.getPhone()) : "");
            edtBuyerFirstName.setText(!TextUtils.isEmpty(buyer.getFirstName()) ? buyer.getFirstName() : "");
            edtBuyerLastName.setText(!TextUtils.isEmpty(buyer.getLastName()) ? buyer.getLastName() : "");
            edtBuyerFirstName.setFocusableInTouchMode(true);

            edtBuyerFirstName.setShowSoftInputOnFocus(false);
            edtBuyerFirstName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            edtBuyerFirstName.setHint(getString(R.string.required));
            registerShowKeyBoard(edtBuyerFirstName, 0, 680, 1600, 360, 60, 60);
            setCapitalizeFirst(edtBuyerFirstName);

            edtBuyerLastName.setFocusableInTouchMode(true);
            edtBuyerLastName.setShowSoftInputOnFocus(false);
            edtBuyerLastName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
            edtBuyerLastName.setHint(getString(R.string.required));
            registerShowKeyBoard(edtBuyerLastName, 0, 680, 1600, 360, 60, 60);
            setCapitalizeFirst(edtBuyerLastName);
        }
    }

    /**
     * Totals refill and bonus over all listed cards, shows them on the buyer side and rebuilds the
     * list adapter. Every listed card has both values, because the add handler sets refill and
     * bonus before a card enters the list.
     */
    private void renderRecipients() {
        double totalRecipientGiftCardPurchase = 0;
        double totalRecipientGiftCardBonus = 0;
        for (GiftCard giftCard : LIST_OF_RECIPIENTS_GIFT_CARD) {
            totalRecipientGiftCardPurchase += giftCard.getRefill();
            totalRecipientGiftCardBonus += giftCard.getBonus();
        }
        // Each write to the balance fires its watcher. Only the last one, written after the bonus
        // total, leaves the right purchase amount: (refill + bonus) - bonus = refill total.
        edtBuyerBalance.setText(FormatUtils.df2max.format(totalRecipientGiftCardPurchase));
        edtBuyerBonus.setText(FormatUtils.df2max.format(totalRecipientGiftCardBonus));
        edtBuyerBalance.setText(FormatUtils.df2max.format(totalRecipientGiftCardPurchase + totalRecipientGiftCardBonus));

        // A new adapter is built on the same list, with this fragment passed in, so rows reflect
        // the current contents.
        lvGiftCardList.removeAllViewsInLayout();
        GiftHardCardAdapter adapter = new GiftHardCardAdapter(getContext(), LIST_OF_RECIPIENTS_GIFT_CARD);
        adapter.setFragmentGiftHardCard(this);
        lvGiftCardList.setAdapter(adapter);
    }

    /**
     * Payment needs at least one recipient and a non-zero buyer purchase amount. The balance
     * watcher keeps that amount at 0 or above.
     */
    private boolean validateForm() {
        if (LIST_OF_RECIPIENTS_GIFT_CARD.isEmpty()) {
            showDialog(getContext().getString(R.string.warning), "Please input the MSR recipient.");
            edtMSRRecipient.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(edtBuyerAmount.getText())) {
            showDialog(getContext().getString(R.string.warning), "Please input the purchase of buyer");
            edtBuyerAmount.requestFocus();
            return false;
        }
        if (edtBuyerAmount.getText().length() > 0) {
            if (NumberUtil.parseDouble(edtBuyerAmount.getText().toString()) == 0) {
                showDialog(getContext().getString(R.string.warning), "The purchase amount MUST be greater than 0.");
                edtBuyerAmount.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the whole sale: buyer form, recipient form, recipient list and buyer, then detaches
     * the list adapter.
     */
    private void cancelForm() {
        resetBuyerForm();
        cleanRecipientForm();
        LIST_OF_RECIPIENTS_GIFT_CARD.clear();
        buyer = null;
        lvGiftCardList.setAdapter(null);
    }

    /**
     * Looks up the buyer by phone for this station's POS id off the main thread, then either fills
     * the buyer fields or opens them for manual entry.
     */
    static class SearchCusInfoBuyerTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentGiftHardCard> giftHardCardWeakReference;

        SearchCusInfoBuyerTask(FragmentGiftHardCard giftHardCard) {
            giftHardCardWeakReference = new WeakReference<>(giftHardCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }
            giftHardCard.showProcessing();
        }

        @Override
        protected Customer doInBackground(String... args) {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return null;
            }

            // A failed lookup returns this empty customer, which has no id, so onPostExecute
            // treats it as not found.
            Customer customerIssued = new Customer();
            try {
                String phoneNumber = args[0];
                customerIssued = giftHardCard.mDatabase.getCustomerModel().getCustomerByPhone(phoneNumber, giftHardCard.mDatabase.getStation().getPosId());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return customerIssued;
        }

        @Override
        protected void onPostExecute(Customer customerInfo) {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }
            giftHardCard.hideProcessing();

            String searchPhone = giftHardCard.edtBuyerSearchPhone.getText().toString().replaceAll("-", "");
            giftHardCard.enableBuyerForm();
            // Not found: the buyer is dropped and the phone field is prefilled from the search
            // number, so createBuyerInfos later builds a new customer from the typed fields.
            if (customerInfo == null || customerInfo.getId() == null) {
                giftHardCard.buyer = null;
                giftHardCard.requiredFieldInForm(giftHardCard.getString(R.string.confirm), "No record. Please enter info!");
                giftHardCard.edtBuyerPhone.setText(formatPhone(searchPhone));
                giftHardCard.edtBuyerFirstName.requestFocus();
            } else {
                giftHardCard.renderBuyerInfos(customerInfo);
            }
            cancel(true);
        }
    }


    /**
     * Reads the payment screen's result. A missing COMPLETE_GK_TRAN extra counts as complete; only
     * the exact string "FALSE" keeps the sale open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String completeTransaction = data.getStringExtra("COMPLETE_GK_TRAN");
            isCompleteTransaction = completeTransaction == null || !completeTransaction.equals("FALSE");
        }
    }

    /**
     * Runs when the view is rebuilt, including on return from the payment screen. A finished or
     * fresh sale is cleared; an unfinished one gets its buyer and recipient list back with an
     * empty recipient form.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (isCompleteTransaction) {
            cancelForm();
        } else {
            enableBuyerForm();
            renderBuyerInfos(buyer);
            renderRecipients();
            cleanRecipientForm();
        }
    }

    /**
     * Finalizes the buyer before payment. An unknown buyer becomes a new activated customer from
     * the typed fields, while a found buyer keeps its record. Both then get the gift card totals.
     */
    private void createBuyerInfos() {
        if (buyer == null || buyer.getId() == null) {
            buyer = new Customer();
            buyer.setPhone(edtBuyerPhone.getText().toString().replaceAll("-", ""));
            buyer.setFirstName(edtBuyerFirstName.getText().toString());
            buyer.setLastName(edtBuyerLastName.getText().toString());
            buyer.setEmail("");
            buyer.setPosId(mDatabase.getStation().getPosId());
            buyer.setStatus(UserStatus.ACTIVATED);
            buyer.setClassification(Classification.NEW);
            buyer.setPosId(mDatabase.getStation().getPosId());
        }
        // The bonus total is set only when the field has text; otherwise the buyer keeps any
        // earlier value.
        buyer.setGiftCardBuyer(true);
        if (edtBuyerBonus.getText().toString().length() > 0) {
            buyer.setGiftCardBonus(NumberUtil.parseDouble(edtBuyerBonus.getText().toString()));
        }
        double Ptm = 0.0;
        double discount = 0.0;
        // Stamps each card with the station's POS id and sums the amount due and the discount.
        // Example: refill 100 with discount 5 and refill 50 with discount 0 give due 145 and
        // discount 5.
        for (GiftCard card : LIST_OF_RECIPIENTS_GIFT_CARD) {
            card.setSalonId(mDatabase.getStation().getPosId());
            if (card.getRefill() != null && card.getDiscount() != null) {
                Ptm += (card.getRefill() - card.getDiscount());
            }
            if (card.getDiscount() != null) {
                discount += card.getDiscount();
            }
        }
        buyer.setGiftCardPmtDue(Ptm);
        buyer.setGiftCardDiscount(discount);
        buyer.setGiftCardPurchase(NumberUtil.parseDouble(edtBuyerAmount.getText().toString()));
        buyer.setGiftCardBalance(NumberUtil.parseDouble(edtBuyerBalance.getText().toString()));
        buyer.setGiftCardRemarks(edtBuyerRemarks.getText().toString());
    }


    /**
     * Loads a recipient card by MSR number for this station off the main thread, shows its
     * remaining balance and expiry, and unlocks the recipient form. It always releases sync when
     * the fragment is still there.
     */
    static class SearchGiftCardInfoTask extends AsyncTask<String, Void, GiftCard> {
        private WeakReference<FragmentGiftHardCard> giftHardCardWeakReference;

        SearchGiftCardInfoTask(FragmentGiftHardCard fragmentGiftHardCard) {
            giftHardCardWeakReference = new WeakReference<>(fragmentGiftHardCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }

            giftHardCard.showProcessing();

        }

        @Override
        protected GiftCard doInBackground(String... args) {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return null;
            }

            String msrId = args[0];
            // If the lookup throws, this empty card is returned without a number or code; it still
            // becomes GIFT_CARD_CURRENT, and adding it later generates a code.
            GiftCard data = new GiftCard();
            try {
                GiftCard gc = giftHardCard.mDatabase.getPromotionModel().getGiftCardByMSRId(giftHardCard.mDatabase.getStation().getPosId(), msrId, giftHardCard.mDatabase.getStation().isLinkSalon());
                data.setMsrId(msrId);
                data.setRemainingAmount(gc.getRemainingAmount());
                data.setExpirationDate(gc.getExpirationDate());
                // A card that already has a code keeps it, so the add handler skips code
                // generation for it.
                if (!TextUtils.isEmpty(gc.getCode())) {
                    data.setCode(FormatUtils.formatCode(gc.getCode()));
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(GiftCard data) {
            // Null comes from doInBackground only when the fragment was gone, so there is nothing
            // to update.
            if (data == null) {
                return;
            }
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {

                return;
            }
            Double refill = 0.0d, remainAmount = 0.0d, bal = 0.0d, bonus = 0.0d, ptmDue = 0.0d;
            // Setting the loaded card before writing the MSR number stops the watcher from
            // starting another search for the same number.
            giftHardCard.GIFT_CARD_CURRENT = data;
            if (data.getMsrId() != null) {
                giftHardCard.edtMSRRecipient.setText(data.getMsrId());
            }

            // A missing remaining balance shows "0.0", so later parsing sees a number instead of
            // an empty field.
            giftHardCard.edtRemainBal.setText(((data.getRemainingAmount() != null) ? FormatUtils.df2max.format(data.getRemainingAmount()) : "0.0"));
            giftHardCard.edtRefillBal.setText(((data.getRefill() != null) ? FormatUtils.df2max.format(data.getRefill()) : ""));

            giftHardCard.edtBonus.setShowSoftInputOnFocus(false);
            giftHardCard.edtBonus.setFocusableInTouchMode(true);
            giftHardCard.edtBonus.setEnabled(true);
            giftHardCard.edtBonus.setBackground(ContextCompat.getDrawable(giftHardCard.getContext(), R.drawable.rounded_white_10));
            giftHardCard.registerShowNumberSymbolKeyBoard(giftHardCard.edtBonus, false);

            // The balance shown starts as refill plus remaining balance; no bonus applies until
            // one is entered.
            bal = 0.0d;

            if (data.getRefill() != null) {
                bal += data.getRefill();
            }

            if (data.getRemainingAmount() != null) {
                bal += data.getRemainingAmount();
            }
            giftHardCard.edtBal.setText(FormatUtils.df2max.format(bal));
            giftHardCard.expirationDate.setEnabled(true);
            giftHardCard.expirationDate.setText(data.getExpirationDate() != null ?
                    DateUtil.formatDate(data.getExpirationDate(), "MM/dd/yyyy") : "");
            giftHardCard.edtRemarks.setText(!TextUtils.isEmpty(data.getRemark()) ? data.getRemark() : "");
            giftHardCard.enableRecipientForm();
            giftHardCard.hideProcessing();
            giftHardCard.edtRefillBal.requestFocus();
            giftHardCard.showNumberKeyboard(giftHardCard.edtRefillBal, false);
            // Releases the guard set in clickToRecipientSearch, after the form is ready for the
            // refill entry.
            giftHardCard.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Generates a new blank card number formatted as an MSR ID, then opens
     * CreateGiftHardCardDialog with it under "code". The dialog focuses the recipient field and
     * has this fragment as parent.
     */
    static class GenerateMSRCodeTask extends AsyncTask<Void, Void, String> {
        private WeakReference<FragmentGiftHardCard> giftHardCardWeakReference;

        GenerateMSRCodeTask(FragmentGiftHardCard giftHardCard) {
            giftHardCardWeakReference = new WeakReference<>(giftHardCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }

            giftHardCard.showProcessing();

        }

        @Override
        protected String doInBackground(Void... voids) {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return null;
            }
            // On a generation error the empty string is returned rather than null, so the dialog
            // still opens.
            String msrCode = "";
            try {
                msrCode = MSRUtils.generateGCMSRCode();
                msrCode = FormatUtils.formatMSRID(msrCode);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return msrCode;
        }

        @Override
        protected void onPostExecute(String msrCode) {
            if (msrCode == null) {
                return;
            }

            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }
            // The code is put into this fragment's own arguments bundle when there is one, so that
            // same bundle also becomes the dialog's arguments.
            CreateGiftHardCardDialog createGiftHardCardDialog = new CreateGiftHardCardDialog();
            Bundle bundle = giftHardCard.getArguments();
            if (bundle == null) bundle = new Bundle();
            bundle.putString("code", msrCode);
            createGiftHardCardDialog.setArguments(bundle);
            createGiftHardCardDialog.setFocusView(giftHardCard.edtMSRRecipient);
            createGiftHardCardDialog.setParentFragment(giftHardCard);
            final FragmentManager fragmentManager = giftHardCard.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            createGiftHardCardDialog.show(transaction, createGiftHardCardDialog.getClass().getSimpleName());
            giftHardCard.hideProcessing();
            cancel(true);
        }
    }

    /**
     * Generates a card code for a recipient card that has none, then adds the card to the list,
     * refreshes totals, clears the form and releases the sync flag held since the add tap.
     */
    static class GenerateGGCodeTask extends AsyncTask<GiftCard, Void, GiftCard> {
        private WeakReference<FragmentGiftHardCard> giftHardCardWeakReference;

        GenerateGGCodeTask(FragmentGiftHardCard giftHardCard) {
            giftHardCardWeakReference = new WeakReference<>(giftHardCard);
        }

        @Override
        protected void onPreExecute() {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }
            giftHardCard.showProcessing();
        }

        @Override
        protected GiftCard doInBackground(GiftCard... giftCards) {
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return null;
            }
            GiftCard dataDoInBackground = giftCards[0];
            try {
                // The given card object itself is modified. If generation fails, it is still
                // returned without a code and added to the list.
                String cardCode = giftHardCard.mDatabase.getPromotionModel().generateCode(9, "");
                dataDoInBackground.setCode(FormatUtils.formatCode(cardCode));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return dataDoInBackground;
        }

        @Override
        protected void onPostExecute(GiftCard data) {
            if (data == null) {
                return;
            }
            FragmentGiftHardCard giftHardCard = giftHardCardWeakReference.get();
            if (giftHardCard == null || !giftHardCard.isSafe()) {
                return;
            }
            // The card joins the list only here, so its code is set before renderRecipients and
            // the payment screen see it.
            giftHardCard.LIST_OF_RECIPIENTS_GIFT_CARD.add(data);
            giftHardCard.renderRecipients();

            giftHardCard.cleanRecipientForm();
            giftHardCard.hideProcessing();
            giftHardCard.sync.set(false);
            cancel(true);
        }
    }

}
