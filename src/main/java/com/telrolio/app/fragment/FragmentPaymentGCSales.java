/*
 * Collects gift card sales inside the payment flow: an optional buyer found by phone or MSR, and a
 * list of recipient cards, each with a refill amount, a bonus or discount in dollars or percent,
 * and an expiration date. A recipient is first looked up through SearchOnClickListener or the
 * recipient phone watcher, whose AsyncTasks query mDatabase and pass the card to renderRecipient.
 * AddReceipientOnClickListener then copies the form values onto that card and either appends it to
 * LIST_OF_RECIPIENTS_GIFT_CARD or updates a matching entry. renderRecipients totals the list,
 * rebuilds the list view and, through submitGiftcardSales, hands a new GiftCardPaymentTransaction
 * to the parent FragmentPayment, which setFragmentPayment must supply before the dialog starts.
 * The inherited sync flag blocks overlapping clicks and lookups, and the four search tasks and
 * GenerateGGCodeTask clear it in onPostExecute.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.GiftCardQuickAdapter;
import com.telrolio.app.dialog.DialogFactory;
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
 * mDatabase, sync, progressDialog, showDialog and the keyboard and processing helpers used below
 * are inherited, since none of them is declared here.
 */
public class FragmentPaymentGCSales extends AbstractDialogFragment {

    private static final String TAG = FragmentPaymentGCSales.class.getSimpleName();

    private EditText edtMSRRecipient, edtRecipientPhone, edtRemainBal, edtBal, edtGiftcardCode;
    private EditText edtBuyerPhone, edtPurchaseAmount, edtBuyerBonus, edtBuyerBalance, edtBuyerMSR, edtBuyerDisc;
    private EditText expirationDate, edtRefillBal, edtBonus;
    private Button btnSearch, btnAddRecipient;
    private ListView lvGiftCardList;
    private LinearLayout buyerInfoLayout, frontBuyerInfoLayout;

    /**
     * Recipient cards in the order they were added; the adapter, the totals and the submitted
     * transaction are all built from this list. onStart may point it at the list held by the
     * parent's transaction, and clearGiftcardSales assigns a new empty list instead of clearing
     * it, so anything still referring to the old list keeps its entries.
     */
    private List<GiftCard> LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();
    private FragmentPayment fragmentPayment;
    /**
     * Buyer shown in the buyer section. The customer search tasks set it to null when no customer
     * with an id is found, and submitGiftcardSales replaces a null buyer with a new empty Customer
     * before submitting.
     */
    private Customer buyer;
    /**
     * Card currently loaded into the recipient form, by a lookup or by editGiftCardInfo. While it
     * is null, the MSR and phone watchers may start an automatic lookup, and Add Recipient runs a
     * search instead of adding. cleanRecipientForm sets it back to null.
     */
    private GiftCard GIFT_CARD_CURRENT = null;

    private Button btnSwitchDiscount, btnSwitchPercent;
    /**
     * Kept in fields so editGiftCardInfo can detach them while it writes saved refill and bonus
     * values into the fields, then attach them again.
     */
    private ReverseTextWatcher refillTextWatcher, bonusTextWatcher;

    /**
     * Field the Search button acts on. The MSR watchers set it to their own field, and
     * SearchOnClickListener overrides it with the number keyboard dialog's focus view when that
     * dialog exists.
     */
    private EditText onFocusEditText;
    private TextWatcher textWatcherBuyerPhone = new PhoneTextWatcher(this);

    TextView tvDollar, tvPercent;
    /**
     * Warning shown when a recipient MSR has fewer than three digits; onViewCreated fills it in
     * from the gift card setting.
     */
    private String msgNumberOfCardDigits = "";
    /**
     * Maximum length of a formatted MSR, separators included. It is used both as the input filter
     * length and as the length at which a recipient scan triggers a search. The default 19 is the
     * same value onViewCreated computes for a 16-digit setting.
     */
    private int maxLengthMSR = 19;

    /**
     * Restores a sale the parent's transaction already holds, so reopening the dialog shows the
     * earlier buyer and recipients, then empties the recipient form for a new entry. The window is
     * sized here to a fixed 1500 by 770.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(1500, 770);
        if (fragmentPayment.getGiftCardPaymentTransaction() != null) {
            buyer = fragmentPayment.getGiftCardPaymentTransaction().getBuyer();
            LIST_OF_RECIPIENTS_GIFT_CARD = fragmentPayment.getGiftCardPaymentTransaction().getListRecipients();
            renderBuyer();
            // renderRecipients also resubmits the restored list to the parent through
            // submitGiftcardSales.
            renderRecipients();
        }
        // Runs after the render, so the form starts empty with GIFT_CARD_CURRENT null and the
        // recipient MSR field focused for a scan.
        cleanRecipientForm();
        edtMSRRecipient.requestFocus();
        onFocusEditText = edtMSRRecipient;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Centers the dialog window and shifts it 20 pixels up from center before the layout is
        // inflated.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.y = -20; //y position
        getDialog().getWindow().setAttributes(wmlp);
        View view = inflater.inflate(R.layout.fragment_quick_gc_sales, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up the views and attaches the listeners. The card-digit setting is applied last
        // because it sets filters on both MSR fields, which must already have been found.
        super.onViewCreated(view, savedInstanceState);

        edtGiftcardCode = (EditText) view.findViewById(R.id.edtGiftcardCode);
        edtRemainBal = (EditText) view.findViewById(R.id.edtRemainBal);
        edtBal = (EditText) view.findViewById(R.id.edtBal);
        edtBuyerMSR = (EditText) view.findViewById(R.id.edtBuyerMSR);
        // Keeps the system soft keyboard from opening when this field gains focus.
        edtBuyerMSR.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBuyerMSR, true);
        edtBuyerMSR.setOnClickListener(v -> {
            // The click and focus listeners both call main.read900 for this field. sync is held
            // only around that call, so an action guarded by it is ignored while read900 runs, and
            // the flag is cleared as soon as the call returns.
            if (!sync.get()) {
                sync.set(true);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity main = (MainActivity) getActivity();
                    main.read900(edtBuyerMSR, true);
                }
                sync.set(false);
            }
        });
        edtBuyerMSR.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!sync.get()) {
                    sync.set(true);
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity main = (MainActivity) getActivity();
                        main.read900(edtBuyerMSR, true);
                    }
                    sync.set(false);
                }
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
                // The watcher detaches itself before reformatMSR edits the text and reattaches at
                // the end, so its own edits do not call it again.
                edtBuyerMSR.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtBuyerMSR, s);
                }
                // Typing here makes the buyer MSR field the Search button's target.
                onFocusEditText = edtBuyerMSR;
                edtBuyerMSR.addTextChangedListener(this);
            }
        });

        edtBuyerBonus = (EditText) view.findViewById(R.id.edtBuyerBonus);
        edtBuyerBalance = (EditText) view.findViewById(R.id.edtBuyerBalance);
        edtPurchaseAmount = (EditText) view.findViewById(R.id.edtPurchaseAmount);

        edtBuyerPhone = (EditText) view.findViewById(R.id.edtBuyerPhone);
        registerShowNumberSymbolKeyBoard(edtBuyerPhone, true);
        edtBuyerPhone.addTextChangedListener(textWatcherBuyerPhone);

        edtRecipientPhone = (EditText) view.findViewById(R.id.edtRecipientPhone);
        edtRecipientPhone.setEnabled(false);
        registerShowNumberSymbolKeyBoard(edtRecipientPhone, true);
        edtRecipientPhone.addTextChangedListener(new RecipientPhoneTextWatcher(this));

        edtMSRRecipient = (EditText) view.findViewById(R.id.edtMSRRecipient);
        edtMSRRecipient.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtMSRRecipient, true);
        edtMSRRecipient.requestFocus();
        edtMSRRecipient.setOnClickListener(v -> {
                    if (!sync.get()) {
                        sync.set(true);
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity main = (MainActivity) getActivity();
                            main.read900(edtMSRRecipient, true);
                        }
                        sync.set(false);
                    }
                }
        );
        edtMSRRecipient.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!sync.get()) {
                    sync.set(true);
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity main = (MainActivity) getActivity();
                        main.read900(edtMSRRecipient, true);
                    }
                    sync.set(false);
                }
            }
        });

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
                onFocusEditText = edtMSRRecipient;
                // Searches automatically only while no card is loaded and only once the formatted
                // text reaches maxLengthMSR, as after a full card scan; with the default limit
                // that is 19 characters.
                if (GIFT_CARD_CURRENT == null) {
                    if (edtMSRRecipient.getText().length() == maxLengthMSR) {
                        // scan
                        btnSearch.performClick();
                        hideNumberKeyboard();
                    }
                }
                // Set again after the click, because SearchOnClickListener may have replaced it
                // with the keyboard dialog's focus view.
                onFocusEditText = edtMSRRecipient;
                edtMSRRecipient.addTextChangedListener(this);
            }
        });

        // Search is also clicked in code, by the recipient MSR watcher and by Add Recipient when
        // no card is loaded.
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_blue);
        btnSearch.setOnClickListener(new SearchOnClickListener(this));

        edtRefillBal = (EditText) view.findViewById(R.id.edtRefillBal);
        edtRefillBal.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtRefillBal, false);
        // The ReverseTextWatcher is added before the balance watcher below, and TextView calls
        // watchers in the order they were added.
        refillTextWatcher = new ReverseTextWatcher(edtRefillBal);

        edtRefillBal.addTextChangedListener(refillTextWatcher);
        edtRefillBal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //calculate balance
                double refill = 0;
                double remain = 0;
                double balance = 0;
                if (s.length() > 0) {
                    refill = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                }
                double bonus = 0;
                if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                    remain = NumberUtil.parseDouble(edtRemainBal.getText().toString());
                }
                // Without a bonus, the new balance is the refill plus the card's remaining
                // balance; an empty field counts as zero.
                balance = refill + remain;

                // A bonus is added only in Bonus mode. In Disc mode the value lowers the payment
                // due in submitGiftcardSales, not the card balance.
                if (!TextUtils.isEmpty(edtBonus.getText()) && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                    // A label containing "$" means percent mode is active, because
                    // clickToSwitchPercent shows "[$]" after switching to percent. For example, a
                    // refill of 50, a remaining balance of 10 and 20 percent give a bonus of 10
                    // and a balance of 70. In dollar mode the field holds the bonus amount itself.
                    if (btnSwitchPercent.getText().toString().contains("$")) {
                        double percent = NumberUtil.parseDouble(edtBonus.getText().toString());
                        bonus = refill * (percent / 100);
                        balance = refill + remain + bonus;
                    } else {
                        bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                        balance = refill + remain + bonus;
                    }
                }
                edtBal.setText(FormatUtils.df2max.format(balance));
            }
        });

        edtBuyerDisc = (EditText) view.findViewById(R.id.edtBuyerDisc);
        edtBonus = (EditText) view.findViewById(R.id.edtBonus);
        edtBonus.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(edtBonus, false);
        bonusTextWatcher = new ReverseTextWatcher(edtBonus);

        edtBonus.addTextChangedListener(bonusTextWatcher);
        edtBonus.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputes only once a refill is entered. A bonus typed before the refill shows up
            // when the refill watcher runs, since that watcher also reads the bonus field.
            @Override
            public void afterTextChanged(Editable s) {
                //calculate balance
                if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                    double refill = 0;
                    double remain = 0;
                    double bonus = 0;
                    if (!TextUtils.isEmpty(edtRefillBal.getText())) {
                        refill = NumberUtil.parseDouble(edtRefillBal.getText().toString());
                    }
                    if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                        remain = NumberUtil.parseDouble(edtRemainBal.getText().toString());
                    }
                    double balance = refill + remain;

                    // Same rule as the refill watcher: s is the bonus text itself, and it counts
                    // only in Bonus mode.
                    if (s.length() > 0 && btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        if (btnSwitchPercent.getText().toString().contains("$")) {
                            double percent = NumberUtil.parseDouble(edtBonus.getText().toString());
                            bonus = refill * (percent / 100);
                            balance = refill + remain + bonus;
                        } else {
                            bonus = NumberUtil.parseDouble(edtBonus.getText().toString());
                            balance = refill + remain + bonus;
                        }
                    }
                    edtBal.setText(FormatUtils.df2max.format(balance));
                }

            }
        });

        expirationDate = (EditText) view.findViewById(R.id.expirationDate);
        // sync is set before the picker opens, so a second tap while it is set is ignored.
        expirationDate.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            DialogFactory.DatePickerFragment newFragment = new DialogFactory.DatePickerFragment();
            newFragment.setContext(getContext());
            newFragment.setFragmentDialog(this);
            newFragment.setInput(expirationDate);
            newFragment.show(getFragmentManager(), "");
        });

        lvGiftCardList = (ListView) view.findViewById(R.id.lvGiftCardList);

        btnAddRecipient = (Button) view.findViewById(R.id.btnAddRecipient);
        setButtonEffect(btnAddRecipient, R.color.color_green_bold);
        btnAddRecipient.setOnClickListener(new AddReceipientOnClickListener(this));

        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        // Submit is refused while a card is loaded or a refill is typed but not yet added, so no
        // entered recipient is dropped. The warning names the button's current action.
        btnSubmit.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            if (GIFT_CARD_CURRENT != null || edtRefillBal.getText().toString().length() > 0) {
                if (btnAddRecipient.getText().toString().equalsIgnoreCase("Update")) {
                    showDialog(getContext().getString(R.string.warning), "Please Update GC Recipient");
                } else {
                    showDialog(getContext().getString(R.string.warning), "Please Add GC Recipient");
                }
                return;
            }
            // With no recipients the parent's gift card sale is cleared; otherwise the list is
            // sent to the parent as a transaction. onDismiss then runs its cleanup either way.
            if (LIST_OF_RECIPIENTS_GIFT_CARD.size() == 0) {
                clearGiftcardSales();
            } else {
                // Submit Giftcard Sales
                submitGiftcardSales();
            }
            sync.set(false);
            onDismiss(getDialog());
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        // The confirmation cannot be cancelled, so the flag is cleared only by YES or NO. YES
        // drops the buyer and the whole recipient list.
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
                    .setPositiveButton("YES", (dialog, id) -> {
                        sync.set(false);
                        clearGiftcardSales();
                    })
                    .setNegativeButton("NO", (dialog, id) -> sync.set(false))
                    .show();
        });

        Button btnBlankCard = (Button) view.findViewById(R.id.btnBlankCard);
        setButtonEffect(btnBlankCard, R.color.color_green);
        // Generates a new card MSR in the background and opens the hard card dialog with it.
        btnBlankCard.setOnClickListener(new BlankCardOnClickListener(this));

        btnSwitchDiscount = (Button) view.findViewById(R.id.btnSwitchDiscount);
        setButtonEffect(btnSwitchDiscount, R.color.color_pink);
        // The button's text, Bonus or Disc, is the mode state that the balance watchers,
        // updateEdtBonus and Add Recipient read.
        btnSwitchDiscount.setOnClickListener(v -> clickToSwitchDiscount());

        tvDollar = (TextView) view.findViewById(R.id.tvDollar);
        tvPercent = (TextView) view.findViewById(R.id.tvPercent);

        btnSwitchPercent = (Button) view.findViewById(R.id.btnSwitchPercent);
        setButtonEffect(btnSwitchPercent, R.color.color_teal);
        btnSwitchPercent.setOnClickListener(v -> clickToSwitchPercent());


        //buyerInfoLayout, frontBuyerInfoLayout
        buyerInfoLayout = (LinearLayout) view.findViewById(R.id.buyerInfoLayout);
        frontBuyerInfoLayout = (LinearLayout) view.findViewById(R.id.frontBuyerInfoLayout);
        Button btnDisplayBuyerInfo = (Button) view.findViewById(R.id.btnDisplayBuyerInfo);
        setButtonEffect(btnDisplayBuyerInfo, R.color.color_teal);
        // The buyer section stays hidden behind frontBuyerInfoLayout until this button is pressed.
        btnDisplayBuyerInfo.setOnClickListener(v -> {
            frontBuyerInfoLayout.setVisibility(View.GONE);
            buyerInfoLayout.setVisibility(View.VISIBLE);
        });

        // With a configured digit count n, the formatted length allows (n - 1) / 4 extra separator
        // characters. For example, 16 digits give 16 + 3 = 19, 9 digits give 11, and 20 digits
        // give 24, which also shrinks the recipient field's text because it exceeds 20.
        GiftCardSetting setting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (setting != null && setting.getNumberOfCardDigits() != null) {
            int numberOfCardDigits = setting.getNumberOfCardDigits();
            msgNumberOfCardDigits = "Incorrect MSR ID\nPlease enter 3-" + numberOfCardDigits + " digits.";
            maxLengthMSR = numberOfCardDigits + (numberOfCardDigits - 1) / 4;
            if (maxLengthMSR > 20)
                edtMSRRecipient.setTextSize(14);
            // A single LengthFilter array is shared by both MSR fields and replaces any filters
            // they had.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtBuyerMSR.setFilters(FilterArray);
            edtMSRRecipient.setFilters(FilterArray);
        } else {
            // Without a setting, the limits for 16 digits and 19 characters are used.
            msgNumberOfCardDigits = "Incorrect MSR ID\nPlease enter 3-16 digits.";
            maxLengthMSR = 19;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
            edtBuyerMSR.setFilters(FilterArray);
            edtMSRRecipient.setFilters(FilterArray);
        }
    }

    /**
     * The label shows the mode the next click switches to. From "[$]" the dialog goes to dollar
     * mode, shows "[%]" and the dollar sign, and widens the label's parent to 90. Otherwise it
     * goes to percent mode, shows "[$]" and the percent sign, at width 70.
     */
    private void clickToSwitchPercent() {
        if (btnSwitchPercent.getText().toString().contains("$")) {
            btnSwitchPercent.setText("[%]");
            tvDollar.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.GONE);
            LinearLayout parent = (LinearLayout) btnSwitchPercent.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.height = 50;
            layoutParams.width = 90;
            parent.setLayoutParams(layoutParams);
        } else {
            btnSwitchPercent.setText("[$]");
            LinearLayout parent = (LinearLayout) btnSwitchPercent.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.height = 50;
            layoutParams.width = 70;
            parent.setLayoutParams(layoutParams);
            tvDollar.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
        }
        // update Bonus yy.y to XX
        updateEdtBonus();
    }

    /**
     * Clears the bonus field, which also fires its watchers, and sets InputFilterMinMax bounds for
     * the mode shown by tvPercent. The bounds are 0 to 100 for any percent, 0 to 1000 for a dollar
     * bonus, and 0 to the refill text at this moment for a dollar discount. That last bound is
     * taken only when the mode changes, so a later refill edit leaves it as it was; a dollar bonus
     * keeps whatever hint it had.
     */
    private void updateEdtBonus() {
        edtBonus.getText().clear();
        if (btnSwitchDiscount.getText().toString().equals("Bonus")) {
            if (tvPercent.getVisibility() == View.VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "1000")});
            }
        } else {
            if (tvPercent.getVisibility() == View.VISIBLE) {
                edtBonus.setHint("XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            } else {
                edtBonus.setHint("XX.XX");
                edtBonus.setFilters(new InputFilter[]{new InputFilterMinMax("0", edtRefillBal.getText().toString())});
            }
        }
    }

    /**
     * Toggles between Bonus and Disc and recolors the button, then resets the bonus field through
     * updateEdtBonus, because a value means something different in the other mode.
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
        // update Bonus yy.y to XX
        updateEdtBonus();
    }

    /**
     * renderRecipients here submits once more through submitGiftcardSales, which replaces the
     * just-cleared buyer with a new empty Customer. The parent's clearGiftcardSales runs last.
     */
    private void clearGiftcardSales() {
        buyer = null;
        LIST_OF_RECIPIENTS_GIFT_CARD = new ArrayList<>();
        renderRecipients();
        // Cleared after renderRecipients, which writes a zero total into it.
        edtBuyerBonus.getText().clear();
        fragmentPayment.clearGiftcardSales();
    }

    /**
     * Builds the transaction sent to the parent. The buyer totals are read back from the fields
     * that renderRecipients fills, so those fields must be current before this runs.
     */
    private void submitGiftcardSales() {
        GiftCardPaymentTransaction gsm = new GiftCardPaymentTransaction();
        if (buyer == null) {
            buyer = new Customer();
        }
        buyer.setGiftCardBuyer(true);
        if (edtBuyerBonus.getText().toString().length() > 0) {
            buyer.setGiftCardBonus(NumberUtil.parseDouble(edtBuyerBonus.getText().toString()));
        }
        buyer.setGiftCardPurchase(NumberUtil.parseDouble(edtPurchaseAmount.getText().toString()));
        buyer.setGiftCardBalance(NumberUtil.parseDouble(edtBuyerBalance.getText().toString()));
        double pmtDue = 0;
        double discount = 0; // reset discount
        // Payment due adds refill minus discount for each card, and only cards with both values
        // count; the bonus is not charged. Refills of 50 and 30 with discounts of 5 and 0 give a
        // payment due of 75 and a discount of 5.
        for (GiftCard gc : LIST_OF_RECIPIENTS_GIFT_CARD) {
            // add salon_id
            gc.setSalonId(mDatabase.getStation().getPosId());
            if (gc.getRefill() != null && gc.getDiscount() != null) {
                pmtDue += (gc.getRefill() - gc.getDiscount());
            }
            if (gc.getDiscount() != null) {
                discount += gc.getDiscount();
            }
        }
        buyer.setGiftCardPmtDue(pmtDue);
        buyer.setGiftCardDiscount(discount);
        gsm.setBuyer(buyer);
        gsm.setListRecipients(LIST_OF_RECIPIENTS_GIFT_CARD);
        fragmentPayment.submitGiftcardSales(gsm);
    }

    /**
     * Dismisses this dialog's and the parent's progress dialogs and clears the parent's sync flag,
     * so actions the parent guards with it are no longer blocked. It then calls main.resetMSR
     * before the default dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (fragmentPayment.progressDialog != null && fragmentPayment.progressDialog.isShowing()) {
            fragmentPayment.progressDialog.dismiss();
        }
        fragmentPayment.sync.set(false);
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.resetMSR();
        }
        super.onDismiss(dialog);
    }

    /**
     * Totals refill, bonus and discount across the list. The values are unboxed, so each card
     * needs all three set, as Add Recipient does. Buyer balance is refill plus bonus, so refills
     * of 50 and 30 with bonuses of 10 and 0 show a purchase of 80 and a balance of 90.
     */
    private void renderRecipients() {
        double refill = 0;
        double bonus = 0;
        double discount = 0;
        for (GiftCard gm : LIST_OF_RECIPIENTS_GIFT_CARD) {
            refill += gm.getRefill();
            bonus += gm.getBonus();
            discount += gm.getDiscount();
        }
        edtPurchaseAmount.setText(FormatUtils.df2max.format(refill));
        edtBuyerBonus.setText(FormatUtils.df2max.format(bonus));
        edtBuyerDisc.setText(FormatUtils.df2.format(discount));
        edtBuyerBalance.setText(FormatUtils.df2max.format(refill + bonus));
        lvGiftCardList.removeAllViewsInLayout();
        GiftCardQuickAdapter adapter = new GiftCardQuickAdapter(getContext(), LIST_OF_RECIPIENTS_GIFT_CARD);
        adapter.setFragmentPaymentGCSales(this);
        lvGiftCardList.setAdapter(adapter);
        // Each render resends the whole sale to the parent and then passes the list to
        // renderGCSales, so an add, update or removal reaches the parent at once.
        submitGiftcardSales();
        fragmentPayment.renderGCSales(LIST_OF_RECIPIENTS_GIFT_CARD);
    }

    /**
     * Resets the recipient form for the next entry. Clearing the refill fires its balance watcher,
     * which writes a balance, so edtBal is cleared after it. Clearing the MSR and phone fields
     * starts no lookup, because their length is then zero. The recipient phone field ends
     * disabled, leaving the MSR field as the only entry point.
     */
    private void cleanRecipientForm() {
        GIFT_CARD_CURRENT = null;
        edtRefillBal.getText().clear();
        edtBonus.getText().clear();
        expirationDate.getText().clear();
        edtGiftcardCode.getText().clear();
        edtRemainBal.getText().clear();
        edtBal.getText().clear();
        edtRecipientPhone.getText().clear();
        edtRecipientPhone.setEnabled(true);
        edtRecipientPhone.setHint(R.string.required);

        edtMSRRecipient.getText().clear();
        edtRecipientPhone.setEnabled(false);
        edtMSRRecipient.setHint(R.string.required);
        edtMSRRecipient.setEnabled(true);
        edtMSRRecipient.requestFocus();

        // Also restores the Add Recipient label that btnSubmit checks.
        changeToAddButton();
    }

    /**
     * Generates a new MSR code off the main thread, then opens CreateGiftHardCardDialog with it
     * under the "code" argument, passing edtMSRRecipient as its focus view. The fragment is held
     * only weakly, so a pending task does not keep it alive.
     */
    private static class GenerateMSRCodeTask extends AsyncTask<Void, Void, String> {
        private WeakReference<FragmentPaymentGCSales> reference;

        GenerateMSRCodeTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // If generation throws, the empty string is returned; if only formatting throws, the
            // unformatted code is returned.
            String msrCode = "";
            try {
                msrCode = MSRUtils.generateGCMSRCode();
                return FormatUtils.formatMSRID(msrCode);
            } catch (Exception e) {
                e.printStackTrace();
                return msrCode;
            }
        }

        @Override
        protected void onPostExecute(String code) {
            FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return;
            final CreateGiftHardCardDialog giftHardCardDialog = new CreateGiftHardCardDialog();
            // When this fragment has an arguments bundle, the code is put into that same Bundle
            // object, which is then handed to the new dialog.
            Bundle args = fg.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("code", code);
            giftHardCardDialog.setArguments(args);
            giftHardCardDialog.setFocusView(fg.edtMSRRecipient);
            giftHardCardDialog.setParentDialogFragment(fg);
            FragmentManager fragmentManager = fg.getActivity().getSupportFragmentManager();
            if (fragmentManager == null) return;
            giftHardCardDialog.show(fragmentManager.beginTransaction(), giftHardCardDialog.getClass().getSimpleName());
            fg.hideProcessing();
        }
    }

    /**
     * Switches the add button to Update while a list entry is being edited; btnSubmit reads this
     * label to word its warning.
     */
    private void changeToUpdateButton() {
        btnAddRecipient.setText("Update");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_add));
        setButtonEffect(btnAddRecipient, R.color.color_teal);
        hideSoftKeyboard(edtRefillBal);
    }

    private void changeToAddButton() {
        btnAddRecipient.setText("Add Recipient");
        btnAddRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_add_payment));
        setButtonEffect(btnAddRecipient, R.color.color_green_bold);
        hideSoftKeyboard(edtRefillBal);
    }

    private void enableRecipientForm() {
    }

    /**
     * Loads a saved recipient into the form for editing, with GIFT_CARD_CURRENT set to the given
     * card. The refill is written first, with its ReverseTextWatcher detached, so the
     * dollar-discount bound that a mode toggle sets uses it. The toggles then clear the bonus
     * field, so the saved bonus is written last.
     */
    public void editGiftCardInfo(GiftCard gift) {
        renderRecipient(gift);

        edtRefillBal.removeTextChangedListener(refillTextWatcher);

        // Commas are removed from the df2 output so the field parses; for example, 1,250.00
        // becomes 1250.00.
        String refill = gift.getRefill() != null ? FormatUtils.df2.format(gift.getRefill()).replaceAll(",", "") : "";
        edtRefillBal.setText(refill);

        edtRefillBal.requestFocus();

        // Switches to Bonus or Disc to match the saved card.
        if (btnSwitchDiscount.getText().toString().contains("Bonus") != gift.isSelectedBonus()) {
            clickToSwitchDiscount();
        }
        // A label containing "$" means percent mode is active, and isSelectedAmount means the card
        // holds a dollar value. When the two are equal the modes differ, and one toggle aligns
        // them.
        if (btnSwitchPercent.getText().toString().contains("$") == gift.isSelectedAmount()) {
            clickToSwitchPercent();
        }

        edtBonus.removeTextChangedListener(bonusTextWatcher);

        // The field gets the dollar bonus or the dollar discount, or in either percent mode the
        // saved percent.
        if (gift.isSelectedBonus()) {
            if (gift.isSelectedAmount()) {
                String bonus = gift.getBonus() != null ? FormatUtils.df2.format(gift.getBonus()) : "";
                edtBonus.setText(bonus);
            } else {
                String bonus = gift.getPercent() != null ? FormatUtils.df2.format(gift.getPercent()) : "";
                edtBonus.setText(bonus);
            }
        } else { // Disc
            if (gift.isSelectedAmount()) {
                String disc = gift.getDiscount() != null ? FormatUtils.df2.format(gift.getDiscount()) : "";
                edtBonus.setText(disc);
            } else {
                String disc = gift.getPercent() != null ? FormatUtils.df2.format(gift.getPercent()) : "";
                edtBonus.setText(disc);
            }
        }

        // Reattached after both fields hold their saved values. The balance watchers stayed
        // attached and have already recomputed the balance.
        edtRefillBal.addTextChangedListener(refillTextWatcher);
        edtBonus.addTextChangedListener(bonusTextWatcher);
        enableRecipientForm();
        changeToUpdateButton();
    }

    /**
     * After confirmation, removes each list entry whose non-empty MSR or phone matches the given
     * card once dashes are stripped. It then resets the form and re-renders, which resubmits the
     * list to the parent.
     */
    public void removedGiftCard(GiftCard gift) {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.confirm))
                .setMessage(getContext().getString(R.string.gift_card_notify_remove_recipient_msg))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    // The iterator's remove lets entries be deleted during the loop, and the loop
                    // does not stop at the first match, so two entries sharing an MSR or phone are
                    // both removed.
                    Iterator<GiftCard> iter = LIST_OF_RECIPIENTS_GIFT_CARD.listIterator();
                    while (iter.hasNext()) {
                        GiftCard grcd = iter.next();
                        if ((grcd.getMsrId().length() > 0 && grcd.getMsrId().replaceAll("-", "").equals(gift.getMsrId().replaceAll("-", ""))) ||
                                (grcd.getRecipientPhone().length() > 0 && grcd.getRecipientPhone().replaceAll("-", "").equals(gift.getRecipientPhone().replaceAll("-", "")))) {
                            iter.remove();
                        }
                    }
                    cleanRecipientForm();
                    renderRecipients();
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Fills each buyer total only where it is positive and leaves the other fields as they were; a
     * null buyer changes nothing. When the buyer has a phone, the phone is shown with its watcher
     * detached, so no second customer lookup starts, and both the phone and MSR fields are locked.
     */
    private void renderBuyer() {
        if (buyer != null) {
            //	 edtBuyerBalance, edtBuyerBonus, edtBuyerPhone
            if (buyer.getGiftCardBalance() > 0) {
                edtBuyerBalance.setText(FormatUtils.df2max.format(buyer.getGiftCardBalance()));
            }
            if (buyer.getGiftCardBonus() > 0) {
                edtBuyerBonus.setText(FormatUtils.df2max.format(buyer.getGiftCardBonus()));
            }
            if (buyer.getGiftCardDiscount() > 0) {
                edtBuyerDisc.setText(FormatUtils.df2.format(buyer.getGiftCardDiscount()));
            }
            if (buyer.getGiftCardPurchase() > 0) {
                edtPurchaseAmount.setText(FormatUtils.df2max.format(buyer.getGiftCardPurchase()));
            }
            if (buyer.getPhone() != null && buyer.getPhone().length() > 0) {
                edtBuyerPhone.removeTextChangedListener(textWatcherBuyerPhone);
                String phone = buyer.getPhone() != null && buyer.getPhone().length() > 0 ? AbstractFragment.formatPhone(buyer.getPhone()) : "";
                edtBuyerPhone.setText(phone);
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
     * GIFT_CARD_CURRENT is set before any field is written, so the MSR and phone watchers fired by
     * the writes below see a loaded card and start no new lookup.
     */
    private void renderRecipient(final GiftCard found) {
        GIFT_CARD_CURRENT = found;
        // A card with both an MSR and a phone ends up showing only the phone, because the phone
        // branch clears the MSR field.
        if (found.getMsrId() != null && found.getMsrId().length() > 0) {
            edtMSRRecipient.setText(found.getMsrId());
            edtRecipientPhone.getText().clear();
            edtRecipientPhone.setHint(R.string.optional);
        }

        if (found.getRecipientPhone() != null && found.getRecipientPhone().length() > 0) {
            edtRecipientPhone.setText(found.getRecipientPhone());
            edtMSRRecipient.getText().clear();
            edtMSRRecipient.setHint(R.string.optional);
        }

        // Both identity fields are locked, so a loaded card keeps its MSR or phone until
        // cleanRecipientForm re-enables the MSR field.
        edtMSRRecipient.setEnabled(false);
        edtMSRRecipient.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
        edtRecipientPhone.setEnabled(false);
        edtRecipientPhone.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));

        // A card without a remaining amount shows 0.0.
        edtRemainBal.setText(found.getRemainingAmount() != null ? FormatUtils.df2max.format(found.getRemainingAmount()) : "0.0");
        expirationDate.setText(found.getExpirationDate() != null ? DateUtil.formatDate(found.getExpirationDate(), "MM/dd/yyyy") : "");

        // With auto-expiry enabled, the card's own date is replaced by today plus the configured
        // number of months.
        GiftCardSetting setting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        if (setting != null && setting.getEnableAutoExpired()) {
            expirationDate.setText(DateUtil.formatDate(DateUtil.addMonths(new Date(), setting.getExpiredMonths()), "MM/dd/yyyy"));
        }

        edtGiftcardCode.setText(found.getCode());
        edtRefillBal.requestFocus();
        showNumberKeyboard(edtRefillBal, false);
        // The balance is filled here only when the refill field already has text; otherwise the
        // refill watcher computes it on input. The bonus is not included at this point.
        if (edtRefillBal.getText().toString().length() > 0) {
            double refill = NumberUtil.parseDouble(edtRefillBal.getText().toString());
            double remain = 0;
            if (!TextUtils.isEmpty(edtRemainBal.getText())) {
                remain = NumberUtil.parseDouble(edtRemainBal.getText().toString());
            }
            double balance = refill + remain;
            edtBal.setText(FormatUtils.df2max.format(balance));
        }
    }

    /**
     * Must be called before the dialog starts, because onStart, onDismiss, submitGiftcardSales and
     * clearGiftcardSales call the parent without a null check.
     */
    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    /**
     * Looks up a card by phone digits, passing the station's POS id and link flag. A phone with no
     * card still yields a new empty GiftCard carrying that phone, so it can be added as a new
     * recipient. Null comes back only when the lookup throws or the fragment is gone.
     */
    private static class SearchGiftCardByPhoneTask extends AsyncTask<String, Void, GiftCard> {
        private WeakReference<FragmentPaymentGCSales> reference;

        SearchGiftCardByPhoneTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... params) {
            final FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return null;
            GiftCard gc = new GiftCard();
            String phone = params[0];

            try {
                GiftCard found = fg.mDatabase.getPromotionModel().findGiftCardByPhone(phone, fg.mDatabase.getStation().getPosId(), fg.mDatabase.getStation().isLinkSalon());
                if (found != null) {
                    gc = found;
                    if (!TextUtils.isEmpty(gc.getCode())) {
                        gc.setCode(FormatUtils.formatCode(gc.getCode()));
                    }
                }
                gc.setRecipientPhone(phone);
                return gc;
            } catch (Exception ex) {
                Log.e(TAG, "SearchGiftCardByPhoneTask ERROR = " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(GiftCard found) {
            FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return;
            fg.hideProcessing();
            // set sync back to FALSE
            fg.sync.set(false);

            // A null result leaves the form and GIFT_CARD_CURRENT as they were; sync has already
            // been cleared.
            if (found == null) {
                return;
            }
            fg.renderRecipient(found);
        }
    }

    /**
     * Same lookup as the phone task, keyed by the dash-free MSR; an unknown MSR yields a new card
     * carrying that MSR.
     */
    private static class SearchGiftCardByMSRTask extends AsyncTask<String, Void, GiftCard> {
        private WeakReference<FragmentPaymentGCSales> reference;

        SearchGiftCardByMSRTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... params) {
            final FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return null;
            String msrId = params[0];
            GiftCard gc = new GiftCard();
            try {
                GiftCard found = fg.mDatabase.getPromotionModel().getGiftCardByMSRId(fg.mDatabase.getStation().getPosId(), msrId, fg.mDatabase.getStation().isLinkSalon());
                if (found != null) {
                    gc = found;
                    if (!TextUtils.isEmpty(gc.getCode())) {
                        gc.setCode(FormatUtils.formatCode(gc.getCode()));
                    }
                }
                gc.setMsrId(msrId);
                return gc;
            } catch (Exception e) {
                Log.e(TAG, "SearchGiftCardByMSRTask ERROR = " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(GiftCard found) {
            FragmentPaymentGCSales fg = reference.get();

            if (fg == null || !fg.isSafe()) return;
            fg.hideProcessing();
            // set sync back to FALSE
            fg.sync.set(false);
            if (found == null) {
                return;
            }

            // A card of the MEMBERSHIP type is refused with a warning and not loaded, so
            // GIFT_CARD_CURRENT stays null.
            if (found.getType() == GiftCard.Type.MEMBERSHIP) {
                fg.showDialog(fg.getContext().getString(R.string.warning), "This ID is USED for Membership !");
            } else {
                fg.renderRecipient(found);
            }
        }
    }

    /**
     * Gives a card a generated code in the background, then appends it to the list, re-renders and
     * resets the form. If generation throws, the card is added without a code.
     */
    private static class GenerateGGCodeTask extends AsyncTask<GiftCard, Void, GiftCard> {
        private WeakReference<FragmentPaymentGCSales> reference;

        GenerateGGCodeTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected GiftCard doInBackground(GiftCard... params) {
            final FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return null;
            GiftCard gc = params[0];

            try {
                // Generate a gift card code
                String code = fg.mDatabase.getPromotionModel().generateCode(9, "");
                gc.setCode(FormatUtils.formatCode(code));
                return gc;
            } catch (Exception ex) {
            }
            return gc;
        }

        @Override
        protected void onPostExecute(GiftCard generatedGC) {
            if (generatedGC == null) return;
            FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return;
            fg.LIST_OF_RECIPIENTS_GIFT_CARD.add(generatedGC);
            fg.renderRecipients();
            fg.cleanRecipientForm();
            fg.hideProcessing();
            // set sync back to FALSE
            fg.sync.set(false);
        }
    }

    /**
     * Looks up the buyer by phone digits. A lookup that throws returns an empty Customer, which
     * onPostExecute treats as no match because its id is null.
     */
    private static class SearchCustomerByPhoneTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentPaymentGCSales> reference;

        SearchCustomerByPhoneTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {
            final FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return null;
            Customer customerFound = new Customer();
            try {
                String phone = params[0];
                return fg.mDatabase.getCustomerModel().getCustomerByPhone(phone, fg.mDatabase.getStation().getPosId());
            } catch (Exception ex) {
            }
            return customerFound;
        }

        @Override
        protected void onPostExecute(Customer customerFound) {
            FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return;
            fg.hideProcessing();
            // set sync back to FALSE
            fg.sync.set(false);
            // With no match, buyer becomes null and renderBuyer then leaves the buyer fields as
            // they were.
            if (customerFound == null || customerFound.getId() == null) {
                fg.buyer = null;
            } else {
                fg.buyer = customerFound;
            }
            fg.renderBuyer();
        }
    }

    /**
     * Same as the phone lookup, keyed by the buyer's dash-free MSR.
     */
    private static class SearchCustomerByMSRTask extends AsyncTask<String, Void, Customer> {
        private WeakReference<FragmentPaymentGCSales> reference;

        SearchCustomerByMSRTask(FragmentPaymentGCSales context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) reference.get().showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {
            final FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return null;
            Customer customerFound = new Customer();
            try {
                String msrId = params[0];
                return fg.mDatabase.getCustomerModel().getCustomerByMSR(msrId, fg.mDatabase.getStation().getPosId());
            } catch (Exception ex) {
            }
            return customerFound;
        }

        @Override
        protected void onPostExecute(Customer customerFound) {
            FragmentPaymentGCSales fg = reference.get();
            if (fg == null || !fg.isSafe()) return;
            fg.hideProcessing();
            // set sync back to FALSE
            fg.sync.set(false);
            if (customerFound == null || customerFound.getId() == null) {
                fg.buyer = null;
            } else {
                fg.buyer = customerFound;
            }
            fg.renderBuyer();
        }
    }

    /**
     * Validates the recipient form, then either updates the list entry that matches the entered
     * MSR or phone, or appends GIFT_CARD_CURRENT as a new recipient. The checks run in this order:
     * MSR too short, phone incomplete, refill missing or below 0.01.
     */
    private class AddReceipientOnClickListener implements View.OnClickListener {
        private FragmentPaymentGCSales fGCSales;

        AddReceipientOnClickListener(FragmentPaymentGCSales context) {
            this.fGCSales = context;
        }

        @Override
        public void onClick(View v) {
            if (fGCSales.sync.get()) {
                return;
            }
            fGCSales.sync.set(true);

            // The MSR digit check applies only before a card is loaded and only when something was
            // typed; "12" has two digits and is refused.
            if (fGCSales.GIFT_CARD_CURRENT == null && fGCSales.edtMSRRecipient.getText().toString().length() > 0 && fGCSales.edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
                fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), fGCSales.msgNumberOfCardDigits);
                fGCSales.edtMSRRecipient.requestFocus();
                return;
            }

            // A complete phone fills the field to 12 characters, the formatted ten-digit number,
            // so any shorter non-empty entry is refused.
            if (fGCSales.edtRecipientPhone.getText().toString().length() > 0 && fGCSales.edtRecipientPhone.getText().toString().length() < 12) {
                fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), "Incorrect Phone Number\nPlease enter 10 digits.");
                fGCSales.edtRecipientPhone.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(fGCSales.edtRefillBal.getText())) {
                fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), "Please input refill amount.");
                fGCSales.edtRefillBal.requestFocus();
                return;
            } else if (NumberUtil.parseDouble(fGCSales.edtRefillBal.getText().toString()) < 0.01) {
                fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), "Minimum refill amount: $ 0.01");
                fGCSales.edtRefillBal.requestFocus();
                return;
            }

            // With no card loaded, the press becomes a search. sync is released first because
            // SearchOnClickListener returns at once while it is set. A second press is needed once
            // the lookup has filled the form.
            if (fGCSales.GIFT_CARD_CURRENT == null) {
                fGCSales.sync.set(false);
                fGCSales.btnSearch.performClick();
                return;
            }

            boolean isNewCard = true;
            // An entry matches on its non-empty MSR or phone, dashes ignored. A phone-only
            // recipient is saved with an empty MSR, because renderRecipient clears the MSR field,
            // so it can match only by phone.
            for (GiftCard gm : fGCSales.LIST_OF_RECIPIENTS_GIFT_CARD) {
                if ((gm.getMsrId().length() > 0 && gm.getMsrId().replaceAll("-", "").equals(fGCSales.edtMSRRecipient.getText().toString().replaceAll("-", ""))) ||
                        (gm.getRecipientPhone().length() > 0 && gm.getRecipientPhone().replaceAll("-", "").equals(fGCSales.edtRecipientPhone.getText().toString().replaceAll("-", "")))) {
                    gm.setRecipientPhone(fGCSales.edtRecipientPhone.getText().toString());
                    gm.setRefill(NumberUtil.parseDouble(fGCSales.edtRefillBal.getText().toString()));
                    // isSelectedAmount is true in dollar mode, that is, when the label does not
                    // contain "$".
                    gm.setSelectedAmount(!fGCSales.btnSwitchPercent.getText().toString().contains("$"));

                    if (fGCSales.btnSwitchDiscount.getText().toString().equals("Bonus")) {
                        gm.setSelectedBonus(true);
                        gm.setDiscount(0D);
                        if (!TextUtils.isEmpty(fGCSales.edtBonus.getText())) {
                            if (gm.isSelectedAmount()) {
                                gm.setBonus(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                            } else {
                                // In percent mode the amount is that percent of the refill: a
                                // refill of 80 with 25 gives a bonus of 20, and 25 is kept as the
                                // percent.
                                gm.setBonus(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()) / 100.0D * gm.getRefill());
                            }
                        } else {
                            gm.setBonus(0D);
                        }
                    } else {
                        gm.setSelectedBonus(false);
                        gm.setBonus(0D);
                        if (!TextUtils.isEmpty(fGCSales.edtBonus.getText())) {
                            if (gm.isSelectedAmount()) { // Dollar
                                gm.setDiscount(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                            } else {
                                gm.setDiscount(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()) / 100.0D * gm.getRefill());
                            }
                        } else {
                            gm.setDiscount(0D);
                        }
                    }
                    // The percent is stored only in percent mode and set to zero in dollar mode;
                    // editGiftCardInfo reads it back for percent entries.
                    if (!gm.isSelectedAmount()) { // Percent %
                        gm.setPercent(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                    } else {
                        gm.setPercent(0D);
                    }
                    // An empty date field saves no expiration.
                    Date expDate = null;
                    if (!TextUtils.isEmpty(fGCSales.expirationDate.getText())) {
                        expDate = DateUtil.formatStringToDate(fGCSales.expirationDate.getText().toString(), "MM/dd/yyyy");
                    }
                    gm.setExpirationDate(expDate);
                    isNewCard = false;
                    break;
                }
            }

            // No list entry matched, so the loaded card takes the form values and joins the list.
            if (isNewCard) {
                if (fGCSales.GIFT_CARD_CURRENT == null) {
                    fGCSales.GIFT_CARD_CURRENT = new GiftCard();
                }
                // Stored exactly as shown, separators included, or empty for a phone-only card.
                fGCSales.GIFT_CARD_CURRENT.setMsrId(fGCSales.edtMSRRecipient.getText().toString());
                fGCSales.GIFT_CARD_CURRENT.setRefill(NumberUtil.parseDouble(fGCSales.edtRefillBal.getText().toString()));
                fGCSales.GIFT_CARD_CURRENT.setSelectedAmount(!fGCSales.btnSwitchPercent.getText().toString().contains("$"));
                if (fGCSales.btnSwitchDiscount.getText().toString().equals("Bonus")) {
                    fGCSales.GIFT_CARD_CURRENT.setSelectedBonus(true);
                    fGCSales.GIFT_CARD_CURRENT.setDiscount(0D);
                    if (!TextUtils.isEmpty(fGCSales.edtBonus.getText())) {

                        if (fGCSales.GIFT_CARD_CURRENT.isSelectedAmount()) {
                            fGCSales.GIFT_CARD_CURRENT.setBonus(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                        } else {
                            fGCSales.GIFT_CARD_CURRENT.setBonus(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()) / 100.0D * fGCSales.GIFT_CARD_CURRENT.getRefill());
                        }
                    } else {
                        fGCSales.GIFT_CARD_CURRENT.setBonus(0D);
                    }
                } else {
                    fGCSales.GIFT_CARD_CURRENT.setSelectedBonus(false);
                    fGCSales.GIFT_CARD_CURRENT.setBonus(0D);
                    if (!TextUtils.isEmpty(fGCSales.edtBonus.getText())) {
                        if (fGCSales.GIFT_CARD_CURRENT.isSelectedAmount()) { // Dollar
                            fGCSales.GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                        } else {
                            fGCSales.GIFT_CARD_CURRENT.setDiscount(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()) / 100.0D * fGCSales.GIFT_CARD_CURRENT.getRefill());
                        }
                    } else {
                        fGCSales.GIFT_CARD_CURRENT.setDiscount(0D);
                    }
                }
                if (!fGCSales.GIFT_CARD_CURRENT.isSelectedAmount()) { // Percent %
                    fGCSales.GIFT_CARD_CURRENT.setPercent(NumberUtil.parseDouble(fGCSales.edtBonus.getText().toString()));
                } else {
                    fGCSales.GIFT_CARD_CURRENT.setPercent(0D);
                }
                Date expDate = null;
                if (!TextUtils.isEmpty(fGCSales.expirationDate.getText())) {
                    expDate = DateUtil.formatStringToDate(fGCSales.expirationDate.getText().toString(), "MM/dd/yyyy");
                }
                fGCSales.GIFT_CARD_CURRENT.setExpirationDate(expDate);
                // A card that already has a code, such as one found by the lookup, is added as it
                // is.
                if (fGCSales.GIFT_CARD_CURRENT != null && !TextUtils.isEmpty(fGCSales.GIFT_CARD_CURRENT.getCode())) {
                    fGCSales.LIST_OF_RECIPIENTS_GIFT_CARD.add(fGCSales.GIFT_CARD_CURRENT);
                    fGCSales.renderRecipients();
                    fGCSales.cleanRecipientForm();
                    fGCSales.sync.set(false);
                    return;
                }
                // Otherwise a code is generated here during the click, not in a background task,
                // and formatted before the card is added.
                String code = fGCSales.mDatabase.getPromotionModel().generateCode(9, "");
                fGCSales.GIFT_CARD_CURRENT.setCode(FormatUtils.formatCode(code));
                fGCSales.LIST_OF_RECIPIENTS_GIFT_CARD.add(fGCSales.GIFT_CARD_CURRENT);
                fGCSales.renderRecipients();
                fGCSales.cleanRecipientForm();
                fGCSales.sync.set(false);
            } else {
                // The matching entry was already updated in place, so only the render and the
                // reset remain.
                fGCSales.renderRecipients();
                fGCSales.cleanRecipientForm();
                fGCSales.sync.set(false);
            }
        }

    }

    /**
     * Picks the lookup from the field with focus. The recipient MSR or refill field searches for a
     * recipient card, and the buyer MSR field searches for a buyer. When offline it only shows a
     * warning.
     */
    private class SearchOnClickListener implements View.OnClickListener {
        private FragmentPaymentGCSales fGCSales;

        SearchOnClickListener(FragmentPaymentGCSales context) {
            this.fGCSales = context;
        }

        @Override
        public void onClick(View v) {
            if (fGCSales.sync.get()) {
                return;
            }
            fGCSales.sync.set(true);

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), fGCSales.getContext().getString(R.string.network_turn_off));
                return;
            }
            // sync is released before the lookups because each lookup sets it again itself, and
            // its task clears it when done.
            fGCSales.sync.set(false);
            // When the number keyboard dialog exists, its focus view decides the target,
            // overriding the field last recorded by the MSR watchers.
            if (fGCSales.getNumberSymbolKeyBoardDialog() != null) {
                fGCSales.onFocusEditText = fGCSales.getNumberSymbolKeyBoardDialog().getFocusView();
            }

            if (fGCSales.onFocusEditText != null) {
                if (fGCSales.onFocusEditText.getId() == R.id.edtMSRRecipient || fGCSales.onFocusEditText.getId() == R.id.edtRefillBal) {
                    // A recipient lookup needs at least three digits once dashes are removed. With
                    // fewer digits and no card loaded, the digit-count warning is shown instead.
                    if (!TextUtils.isEmpty(fGCSales.edtMSRRecipient.getText()) && fGCSales.edtMSRRecipient.getText().toString().replaceAll("-", "").length() >= 3) {
                        String msrId = fGCSales.edtMSRRecipient.getText().toString().replaceAll("-", "");
                        fGCSales.sync.set(true);
                        new SearchGiftCardByMSRTask(fGCSales).execute(msrId);
                    }
                    // quick add with new MSR
                    if (fGCSales.GIFT_CARD_CURRENT == null && fGCSales.edtMSRRecipient.getText().toString().replaceAll("-", "").length() < 3) {
                        fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), fGCSales.msgNumberOfCardDigits);
                        fGCSales.edtMSRRecipient.requestFocus();
                    }
                } else if (fGCSales.onFocusEditText.getId() == R.id.edtBuyerMSR) {
                    // The buyer is searched by MSR only while no buyer with an id is loaded.
                    if ((fGCSales.buyer == null || fGCSales.buyer.getId() == null) && !TextUtils.isEmpty(fGCSales.edtBuyerMSR.getText()) && fGCSales.edtBuyerMSR.getText().toString().replaceAll("-", "").length() >= 3) {
                        String msrId = fGCSales.edtBuyerMSR.getText().toString().replaceAll("-", "");
                        fGCSales.sync.set(true); // set search buyer info
                        new SearchCustomerByMSRTask(fGCSales).execute(msrId);
                    }
                }
            }
        }
    }

    /**
     * Formats the recipient phone. Once it reaches 12 characters with no card loaded, the watcher
     * hides the keyboard and looks the card up by its digits. Each way out of afterTextChanged
     * reattaches the watcher, which is removed first so its own formatting does not call it again.
     */
    private class RecipientPhoneTextWatcher implements TextWatcher {
        private FragmentPaymentGCSales fGCSales;

        RecipientPhoneTextWatcher(FragmentPaymentGCSales context) {
            this.fGCSales = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            fGCSales.edtRecipientPhone.removeTextChangedListener(this);
            if (s.length() > 0) {
                reformatPhone2(fGCSales.edtRecipientPhone, s);
            }
            if (fGCSales.GIFT_CARD_CURRENT == null) {
                if (fGCSales.edtRecipientPhone.getText().length() == 12) {
                    fGCSales.hideNumberKeyboard();
                    // A lookup already holding sync takes priority, and this number is not
                    // searched.
                    if (fGCSales.sync.get()) {
                        fGCSales.edtRecipientPhone.addTextChangedListener(this);
                        return;
                    }
                    fGCSales.sync.set(true);

                    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                        fGCSales.showDialog(fGCSales.getContext().getString(R.string.warning), fGCSales.getContext().getString(R.string.network_turn_off));
                        fGCSales.edtRecipientPhone.addTextChangedListener(this);
                        return;
                    }
                    String phone = fGCSales.edtRecipientPhone.getText().toString().replaceAll("-", "");
                    new SearchGiftCardByPhoneTask(fGCSales).execute(phone);
                }
            }
            fGCSales.edtRecipientPhone.addTextChangedListener(this);
        }
    }

    /**
     * Formats the buyer phone and starts a customer lookup at 12 characters unless another action
     * holds sync. Unlike the recipient watcher, it does not check whether a buyer is already
     * loaded. renderBuyer detaches it before writing a found phone, so that write starts no new
     * lookup.
     */
    private class PhoneTextWatcher implements TextWatcher {
        private FragmentPaymentGCSales fGCSales;

        PhoneTextWatcher(FragmentPaymentGCSales context) {
            this.fGCSales = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            fGCSales.edtBuyerPhone.removeTextChangedListener(this);
            if (s.length() > 0) {
                reformatPhone2(fGCSales.edtBuyerPhone, s);
            }
            if (fGCSales.edtBuyerPhone.getText().length() == 12 && !fGCSales.sync.get()) {
                fGCSales.sync.set(true);
                String phone = fGCSales.edtBuyerPhone.getText().toString().replaceAll("-", "");
                new SearchCustomerByPhoneTask(fGCSales).execute(phone);
            }
            fGCSales.edtBuyerPhone.addTextChangedListener(this);
        }
    }

    /**
     * Starts GenerateMSRCodeTask for a blank card when online. It reads sync and shows dialogs on
     * the enclosing fragment directly, which is the same instance as fGCSales when built in
     * onViewCreated.
     */
    private class BlankCardOnClickListener implements View.OnClickListener {
        private FragmentPaymentGCSales fGCSales;

        BlankCardOnClickListener(FragmentPaymentGCSales context) {
            this.fGCSales = context;
        }

        @Override
        public void onClick(View v) {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            new GenerateMSRCodeTask(this.fGCSales).execute();
        }
    }
}
