/*
 * Runs a supply-purchase screen on which the user picks SMS credits or thermal receipt paper,
 * enters card or checking-account details, and submits one payment. On start,
 * GetSMSPackageTAndSMSBalanceTask loads the current SMS balance, the SMS packages and the saved
 * payment profiles in the background, then fills the balance label, the package spinner and the
 * saved-payment spinner. Text watchers and spinner listeners keep the derived SMS counts and the
 * receipt-paper total in fields as the user edits. The submit click checks the network flag and
 * runs validateForm, then builds a PaymentInfoDTO from those fields. SMSPaymentTask sends it and,
 * on success, starts the load task again so the balance refreshes.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.enumuration.PaymentTransactionType;
import com.telrolio.app.enumuration.TransactionType;
import com.telrolio.app.model.PaymentInfoDTO;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.model.SMSPackageDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentSupply extends AbstractFragment implements View.OnClickListener {

    private EditText amtDue;
    private EditText cardNumber;
    private EditText csv;
    private EditText nameOnCard;
    private EditText billingAddress;
    private EditText city;
    private EditText state;
    private EditText zipCode;
    private CheckBox cbSaveForFutureCard;
    private EditText nameOnAccount;
    private EditText accountNo;
    private EditText confirmAccountNo;
    private EditText bankName;
    private EditText routingNo;
    private CheckBox cbRecurringPaymentCard;
    private LinearLayout layoutCard;
    private LinearLayout layoutChecking;

    private Spinner spinnerPaymentType;
    private Spinner spinnerSMSPackage;
    private Spinner expMonth;
    private Spinner expYear;
    private Spinner spinnerPaymentInfos;
    private TextView currentSMS;
    private TextView smsNumbers;
    private TextView totalSMS;

    /**
     * Index of the selected payment type: 0 means card, any other value means checking account.
     * The value 0 matches the first entry of PAYMENT_TYPES before any selection event arrives.
     */
    private int paymentTypePosition = 0;
    /**
     * Index into smsBalanceDTO's package list. validateForm checks it against the list size before
     * onClick uses it to read the package id.
     */
    private int smsPackagePosition = 0;
    /**
     * Indexes into EXP_MONTH and EXP_YEAR. onClick uses them to read the expiry strings it sends,
     * so they must stay within those arrays.
     */
    private int expMonthPosition = 0;
    private int expYearPosition = 0;

    private static final String[] PAYMENT_TYPES = new String[]{"Card", "Checking Account"};
    private static final String[] EXP_MONTH = new String[]{"01", "02", "03", "04", "05", "06", "07" , "08", "09", "10", "11", "12"};
    private static final String[] EXP_YEAR = new String[]{"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29"};


    /**
     * Selects which form is active and which branch validateForm and onClick take. The SMS and
     * receipt-paper buttons set it to "SMS" or "THERMAL_RECEIPT_PAPER".
     */
    private String supplyType = "SMS";

    private EditText noOfPapger;
    private EditText taxAndShippingFee;
    private TextView totalAmtReceiptPaper;
    /**
     * Last balance result from the load task, assigned only when that result is non-null. The
     * package spinner listener, validateForm and onClick all read its package list.
     */
    private SMSBalanceDTO smsBalanceDTO;
    /**
     * Balance count from the last load; amountTextWatcher adds it to the SMS count derived from a
     * typed amount.
     */
    private int smsCurrentNo = 0;

    /**
     * Receipt-paper total kept by the quantity and fee watchers; onClick sends it as the amount
     * for a paper order.
     */
    private double totalAmountReceipt = 0;

    /**
     * Saved payment profiles in the same order as the entries built in fillUpPaymentInfo; the
     * saved-payment spinner's selection indexes into it.
     */
    private List<PaymentInfoDTO> paymentInfoList = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        new GetSMSPackageTAndSMSBalanceTask(this).execute();
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending background load does not keep
     * a destroyed fragment alive. Each callback re-reads the reference and does nothing if it is
     * gone.
     */
    static class GetSMSPackageTAndSMSBalanceTask extends AsyncTask<Void, Void, SMSBalanceDTO> {

        private WeakReference<FragmentSupply> fragmentSupplyWeakReference;
        /**
         * Starts as an empty list, so if the background call throws or is skipped, onPostExecute
         * still passes a non-null empty list to fillUpPaymentInfo.
         */
        private List<PaymentInfoDTO> paymentInfos = new ArrayList<>();

        GetSMSPackageTAndSMSBalanceTask(FragmentSupply mFragmentSupply) {
            this.fragmentSupplyWeakReference = new WeakReference<>(mFragmentSupply);
        }

        @Override
        protected void onPreExecute() {
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null) {
                mFragmentSupply.showProcessing();
            }
        }

        @Override
        protected SMSBalanceDTO doInBackground(Void... voids) {
            SMSBalanceDTO result = null;
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null && mFragmentSupply.isSafe()) {
                try {
                    result = mFragmentSupply.mDatabase.getSalonModel().getSMSBalanceToRefill(mFragmentSupply.mDatabase.getStation().getPosId());
                    paymentInfos = mFragmentSupply.mDatabase.getSalonModel().getProfileInfos(mFragmentSupply.mDatabase.getStation().getPosId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(SMSBalanceDTO smsBalanceDTO) {
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null && mFragmentSupply.isSafe()) {
                mFragmentSupply.hideProcessing();
                if (smsBalanceDTO != null) {
                    mFragmentSupply.currentSMS.setText( smsBalanceDTO.getBalanceNumber() != null ? smsBalanceDTO.getBalanceNumber().toString() : "0");
                    // Stores the balance as an int for amountTextWatcher, using 0 when the DTO
                    // carries no balance number.
                    mFragmentSupply.smsCurrentNo = smsBalanceDTO.getBalanceNumber() != null ? smsBalanceDTO.getBalanceNumber().intValue() : 0;
                    // Builds one spinner label per package name, in list order, so a spinner
                    // position is also a valid index into getSmsPackages(). When there are no
                    // packages, the spinner keeps its previous adapter.
                    if (smsBalanceDTO.getSmsPackages() != null && !smsBalanceDTO.getSmsPackages().isEmpty()) {
                        String[] smsPackageNames = new String[smsBalanceDTO.getSmsPackages().size()];
                        for (int i = 0; i < smsBalanceDTO.getSmsPackages().size(); i++) {
                            smsPackageNames[i] = smsBalanceDTO.getSmsPackages().get(i).getName();
                        }

                        CustomArrayAdapter smsPackageAdapter = new CustomArrayAdapter(mFragmentSupply.getContext(), smsPackageNames);
                        smsPackageAdapter.setTextSize(18.0f);
                        smsPackageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mFragmentSupply.spinnerSMSPackage.setAdapter(smsPackageAdapter);

                    }
                    mFragmentSupply.smsBalanceDTO = smsBalanceDTO;
                }
                mFragmentSupply.fillUpPaymentInfo(paymentInfos);
            }
        }
    }


    /**
     * Sends one PaymentInfoDTO through the salon model, holding the fragment weakly in the same
     * way as the load task.
     */
    static class SMSPaymentTask extends AsyncTask<PaymentInfoDTO, Void, Boolean> {

        private WeakReference<FragmentSupply> fragmentSupplyWeakReference;

        SMSPaymentTask(FragmentSupply mFragmentSupply) {
            this.fragmentSupplyWeakReference = new WeakReference<>(mFragmentSupply);
        }

        @Override
        protected void onPreExecute() {
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null) {
                mFragmentSupply.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PaymentInfoDTO... paymentInfoDTOS) {
            Boolean result = null;
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null && mFragmentSupply.isSafe()) {
                try {
                    result = mFragmentSupply.mDatabase.getSalonModel().depositPayment(paymentInfoDTOS[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            return  result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean == null) {
                return;
            }
            FragmentSupply mFragmentSupply = fragmentSupplyWeakReference.get();
            if (mFragmentSupply != null && mFragmentSupply.isSafe()) {
                if (aBoolean) {
                    new GetSMSPackageTAndSMSBalanceTask(mFragmentSupply).execute();
                    mFragmentSupply.showDialog(mFragmentSupply.getString(R.string.information), "SMS Payment is successfully.");
                } else {
                    mFragmentSupply.hideProcessing();
                    mFragmentSupply.showDialog(mFragmentSupply.getString(R.string.warning), "SMS Payment is fail.");
                }
                cancel(true);
            }
        }
    }

    /**
     * Inflates the layout, wires the three top buttons, and finds every form view before attaching
     * its listener. Several views are suppressed from the system soft keyboard and registered with
     * registerShow... helpers instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_supply, container, false);
        final LinearLayout layoutSMSForm = view.findViewById(R.id.layoutSMSForm);
        final LinearLayout layoutReceiptForm = view.findViewById(R.id.layoutReceiptForm);

        Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // The sync flag blocks a second dialog while one is open. Both dialog buttons set it back
        // to false, and the dialog cannot be dismissed without choosing one of them.
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Do you want to go back to Main Screen ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            sync.set(false);
                            backMainScreen();
                        })
                        .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                        .show();
            }
        });

        final Button btnSms = (Button) view.findViewById(R.id.btnSMS);
        final Button btnReceiptPaper = (Button) view.findViewById(R.id.btnReceiptPaper);
        setButtonEffect(btnSms, R.color.color_green);
        // Switches to the SMS form and highlights its button. supplyType changes here so that
        // validation and submission follow the visible form.
        btnSms.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                layoutSMSForm.setVisibility(View.VISIBLE);
                layoutReceiptForm.setVisibility(View.GONE);
                btnSms.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_green_10));
                btnReceiptPaper.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
                supplyType = "SMS";
                sync.set(false);
            }
        });

        setButtonEffect(btnReceiptPaper, R.color.color_green);
        // Switches to the receipt-paper form. Clearing the quantity fires its watcher, which
        // recomputes the total from the fee alone. totalAmountReceipt is then set to 0 after that,
        // so the field stays 0 until the next edit of the quantity or fee.
        btnReceiptPaper.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                layoutReceiptForm.setVisibility(View.VISIBLE);
                layoutSMSForm.setVisibility(View.GONE);
                noOfPapger.getText().clear();
                noOfPapger.requestFocus();
                btnReceiptPaper.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_green_10));
                btnSms.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
                supplyType = "THERMAL_RECEIPT_PAPER";
                totalAmountReceipt = 0;
                sync.set(false);
            }
        });

        Button btnReset = (Button) view.findViewById(R.id.btnReset);
        setButtonEffect(btnReset, R.color.color_red);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the payment-method inputs; the SMS amount, the package and the paper
                // fields are left as they are.
                resetForm();
            }
        });

        // SMS FORM
        currentSMS = (TextView) view.findViewById(R.id.currentSMS);
        smsNumbers = (TextView) view.findViewById(R.id.smsNumbers);
        totalSMS = (TextView) view.findViewById(R.id.totalSMS);
        amtDue = (EditText) view.findViewById(R.id.amtDue);
        // amtDue keeps the system keyboard, because setShowSoftInputOnFocus is not turned off for
        // it; the filter and the amountTextWatcher are attached next.
        registerShowNumberSymbolKeyBoard(amtDue, false, 600, 680, 1320, 360);
        amtDue.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2)});
        amtDue.addTextChangedListener(amountTextWatcher);

        layoutCard = view.findViewById(R.id.layoutCard);
        layoutChecking = view.findViewById(R.id.layoutChecking);
        cardNumber = (EditText) view.findViewById(R.id.cardNumber);
        // Turns off the system soft keyboard on focus for this field. The same pair of calls
        // repeats for the other card and account inputs below.
        cardNumber.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(cardNumber, true, 300, 680, 1320, 360);
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardNumber.removeTextChangedListener(this);
                String cardNo = s.toString().replaceAll("-","");
                StringBuilder cardNumberBuilder = new StringBuilder();
                for (int i = 0; i < cardNo.length(); i++) {
                    if (i == 4|| i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28) {
                        cardNumberBuilder.append("-");
                    }
                    cardNumberBuilder.append(cardNo.charAt(i));
                }
                cardNumber.setText(cardNumberBuilder.toString());
                cardNumber.setSelection(cardNumberBuilder.toString().length());
                cardNumber.addTextChangedListener(this);
            }
        });
        csv = (EditText) view.findViewById(R.id.csv);
        csv.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(csv, true, 300, 600, 1320, 360);
        nameOnCard = (EditText) view.findViewById(R.id.nameOnCard);
        nameOnCard.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(nameOnCard, 300 , 100, 1350, 360);
        billingAddress = (EditText) view.findViewById(R.id.billingAddress);
        billingAddress.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(billingAddress, 300 , 100, 1350, 360);
        city = (EditText) view.findViewById(R.id.city);
        city.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(city, 300 , 100, 1350, 360);
        state = (EditText) view.findViewById(R.id.state);
        state.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(state, 300 , 100, 1350, 360);
        zipCode = (EditText) view.findViewById(R.id.zipCode);
        zipCode.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(zipCode, true, 300, 50, 1320, 360);

        nameOnAccount = (EditText) view.findViewById(R.id.nameOnAccount);
        nameOnAccount.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(nameOnAccount, 300, 600, 1350, 360);

        bankName = (EditText) view.findViewById(R.id.bankName);
        bankName.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(bankName, 300, 100, 1350, 360);

        routingNo = (EditText) view.findViewById(R.id.routingNo);
        routingNo.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(routingNo, 300, 100, 1350, 360);
        accountNo = (EditText) view.findViewById(R.id.accountNo);
        accountNo.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(accountNo, true, 300, 50, 1320, 360);
        confirmAccountNo = (EditText) view.findViewById(R.id.confirmAccountNo);
        confirmAccountNo.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(confirmAccountNo, true, 300, 50, 1320, 360);

        spinnerPaymentType = (Spinner) view.findViewById(R.id.spinnerPaymentType);

        CustomArrayAdapter paymentTypeAdapter = new CustomArrayAdapter(getContext(), PAYMENT_TYPES);
        paymentTypeAdapter.setTextSize(18.0f);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentType.setAdapter(paymentTypeAdapter);
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the card fields and any other position shows the checking
                // fields. This also runs when resetForm or a saved profile selects a type.
                paymentTypePosition = position;
                if (position == 0) {
                    layoutCard.setVisibility(View.VISIBLE);
                    layoutChecking.setVisibility(View.GONE);
                } else {
                    layoutChecking.setVisibility(View.VISIBLE);
                    layoutCard.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerSMSPackage = (Spinner) view.findViewById(R.id.spinnerSMSPackage);
        spinnerSMSPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                amtDue.removeTextChangedListener(amountTextWatcher);
                smsPackagePosition = position;
                // smsBalanceDTO must be set by the time this fires; the adapter is only installed
                // by the load task, and the load task then assigns the field.
                SMSPackageDTO smsPackageDTO = smsBalanceDTO.getSmsPackages().get(position);
                amtDue.setText(smsPackageDTO.getFee() != null ? FormatUtils.df2.format(smsPackageDTO.getFee()) : "0.00");
                smsNumbers.setText(smsPackageDTO.getTotalMessage() != null ? smsPackageDTO.getTotalMessage().toString() : "0");
                Integer smsBalance = 0;
                if (smsBalanceDTO.getBalanceNumber() != null) {
                    smsBalance += smsBalanceDTO.getBalanceNumber().intValue();
                }
                Integer smsNo = smsPackageDTO.getTotalMessage() != null ? smsBalance + smsPackageDTO.getTotalMessage().intValue() : smsBalance;
                totalSMS.setText(smsNo.toString());
                amtDue.addTextChangedListener(amountTextWatcher);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        expMonth = (Spinner) view.findViewById(R.id.expMonth);
        CustomArrayAdapter monthAdapter = new CustomArrayAdapter(getContext(), EXP_MONTH);
        monthAdapter.setTextSize(18.0f);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expMonth.setAdapter(monthAdapter);
        expMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is kept; onClick turns it into the month string through
                // EXP_MONTH.
                expMonthPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        expYear = (Spinner) view.findViewById(R.id.expYear);
        CustomArrayAdapter yearAdapter = new CustomArrayAdapter(getContext(), EXP_YEAR);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearAdapter.setTextSize(18.0f);
        expYear.setAdapter(yearAdapter);
        expYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expYearPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btnSubmitPayment = (Button) view.findViewById(R.id.btnSubmitPayment);
        setButtonEffect(btnSubmitPayment, R.color.color_blue);
        btnSubmitPayment.setOnClickListener(this);

        totalAmtReceiptPaper = (TextView) view.findViewById(R.id.totalAmtReceiptPaper);
        noOfPapger = (EditText) view.findViewById(R.id.noOfPapger);
        noOfPapger.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(noOfPapger, true, 300, 650, 1320, 360);
        // Keeps the receipt total in sync from the quantity field: quantity times 65, plus the fee
        // when one is entered. For example, 3 and 12.50 give 207.50. The taxAndShippingFee field
        // is assigned further down, and this watcher reads it only when the text changes.
        noOfPapger.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                noOfPapger.removeTextChangedListener(this);
                double totalAmountWithPrinter = 0.0;
                if (s.length() > 0) {
                    // An empty quantity adds nothing; otherwise NumberUtil.parseInt converts the
                    // text before it is multiplied.
                    totalAmountWithPrinter = NumberUtil.parseInt(s.toString()) * 65;
                }
                if (!TextUtils.isEmpty(taxAndShippingFee.getText())) {
                    totalAmountWithPrinter += NumberUtil.parseDouble(taxAndShippingFee.getText().toString());
                }
                totalAmountReceipt = totalAmountWithPrinter;
                totalAmtReceiptPaper.setText("$ " + FormatUtils.df2.format(totalAmountWithPrinter));
                noOfPapger.addTextChangedListener(this);
            }
        });

        taxAndShippingFee = (EditText) view.findViewById(R.id.taxAndShippingFee);
        registerShowNumberSymbolKeyBoard(taxAndShippingFee, false, 500, 680, 1320, 360);
        taxAndShippingFee.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2)});
        // Mirrors the quantity watcher from the fee side, so editing either field produces the
        // same total and stores it in totalAmountReceipt.
        taxAndShippingFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                taxAndShippingFee.removeTextChangedListener(this);
                double totalAmountWithPrinter = 0.0;
                if (s.length() > 0) {
                    totalAmountWithPrinter = NumberUtil.parseDouble(taxAndShippingFee.getText().toString());
                }
                if (!TextUtils.isEmpty(noOfPapger.getText().toString())) {
                    totalAmountWithPrinter += NumberUtil.parseInt(noOfPapger.getText().toString()) * 65;
                }
                totalAmountReceipt = totalAmountWithPrinter;
                totalAmtReceiptPaper.setText("$ " + FormatUtils.df2.format(totalAmountWithPrinter));
                taxAndShippingFee.addTextChangedListener(this);
            }
        });

        cbRecurringPaymentCard = view.findViewById(R.id.cbRecurringPaymentCard);
        cbSaveForFutureCard = view.findViewById(R.id.cbSaveForFutureCard);
        spinnerPaymentInfos = view.findViewById(R.id.spinnerPaymentInfos);
        return view;
    }

    /**
     * Created as a field initializer, so it already exists when onCreateView and the package
     * listener attach or detach it.
     */
    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            amtDue.removeTextChangedListener(this);
            if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                Double total = Double.valueOf(NumberUtil.parseDouble(s.toString()));
                int smsNo = (int) (total / 0.015);
                smsNumbers.setText(String.valueOf(smsNo));
                totalSMS.setText(String.valueOf(smsCurrentNo + smsNo));
            } else {
                smsNumbers.setText("0");
                totalSMS.setText("0");
            }
            amtDue.addTextChangedListener(this);
        }
    };

    /**
     * Checks fields in a fixed order and stops at the first failure: it shows a warning, moves
     * focus to the failing field where there is one, and returns false. The checks for the supply
     * type come first, then those for the selected payment method. Billing address, city and state
     * are never required.
     */
    private boolean validateForm() {
        if (supplyType.equals("SMS")) {
            if (TextUtils.isEmpty(amtDue.getText())) {
                showDialog(getString(R.string.warning), "Please input Amount.");
                amtDue.requestFocus();
                return false;
            }
            // Ensures onClick can read a package at smsPackagePosition; this fails when nothing
            // has loaded or the list has no package at that index.
            if (smsBalanceDTO == null || smsBalanceDTO.getSmsPackages() == null
                    || smsPackagePosition >= smsBalanceDTO.getSmsPackages().size()) {
                showDialog(getString(R.string.warning), "Please select SMS Package.");
                return false;
            }
        } else if (supplyType.equals("THERMAL_RECEIPT_PAPER")) {
            if (TextUtils.isEmpty(noOfPapger.getText())) {
                showDialog(getString(R.string.warning), "Please input Quantity.");
                noOfPapger.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(taxAndShippingFee.getText())) {
                showDialog(getString(R.string.warning), "Please input Tax and Shipping Fee.");
                taxAndShippingFee.requestFocus();
                return false;
            }
        }
        // Branches on the same position that onClick uses, so the fields checked are the fields
        // that get sent.
        if (paymentTypePosition == 0) {
            if (TextUtils.isEmpty(cardNumber.getText())) {
                showDialog(getString(R.string.warning), "Please input Card Number.");
                cardNumber.requestFocus();
                return false;
            }
            // The csv field needs at least three characters; no upper limit is checked here.
            if (TextUtils.isEmpty(csv.getText()) || csv.getText().toString().length() < 3) {
                showDialog(getString(R.string.warning), "Please input CSV.");
                csv.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(nameOnCard.getText())) {
                showDialog(getString(R.string.warning), "Please input Name On Card.");
                nameOnCard.requestFocus();
                return false;
            }

            if (TextUtils.isEmpty(zipCode.getText())) {
                showDialog(getString(R.string.warning), "Please input Zip Code.");
                zipCode.requestFocus();
                return false;
            }
        } else {
            if (TextUtils.isEmpty(nameOnAccount.getText())) {
                showDialog(getString(R.string.warning), "Please input Name On Account.");
                nameOnAccount.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(accountNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Account No.");
                accountNo.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(confirmAccountNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Confirm Account No.");
                confirmAccountNo.requestFocus();
                return false;
            }
            // Compares the raw texts exactly, so any difference, including a space, fails. A saved
            // checking profile fills both fields with the same value and therefore passes.
            if (!accountNo.getText().toString().equals(confirmAccountNo.getText().toString())) {
                showDialog(getString(R.string.warning), "Please Account No. and Confirm Account No are different.");
                accountNo.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(bankName.getText())) {
                showDialog(getString(R.string.warning), "Please input Bank Name.");
                bankName.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(routingNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Routing No.");
                routingNo.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the saved-profile list and rebuilds its spinner. The spinner is disabled when the
     * list is null or empty, and an adapter is installed even then.
     */
    private void fillUpPaymentInfo(List<PaymentInfoDTO> paymentInfos) {
        this.paymentInfoList.clear();
        if (paymentInfos == null || paymentInfos.isEmpty()) {
            spinnerPaymentInfos.setEnabled(false);
        } else {
            // Keeps a reference to the caller's list; it does not make a copy.
            this.paymentInfoList = paymentInfos;
            spinnerPaymentInfos.setEnabled(true);
        }

        List<String> paymentDisplays = new ArrayList<>();
        // Masks each profile to "*****" and its last four characters, so a card ending 4321 shows
        // as "*****4321". The card or account string must have at least four characters here.
        // Profiles whose type is neither CREDIT nor CHECKING add no label.
        for (PaymentInfoDTO p : paymentInfoList) {
            if (p.getPaymentType() == PaymentTransactionType.CREDIT) {
                paymentDisplays.add("*****" + p.getCard().substring(p.getCard().length() - 4, p.getCard().length()));
            } else if (p.getPaymentType() == PaymentTransactionType.CHECKING) {
                paymentDisplays.add("*****" + p.getAccountNo().substring(p.getAccountNo().length() - 4, p.getAccountNo().length()));
            }
        }

        CustomArrayAdapter paymentInfoAdapter = new CustomArrayAdapter(getContext(), paymentDisplays.toArray(new String[0]));
        paymentInfoAdapter.setTextSize(18.0f);
        paymentInfoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentInfos.setAdapter(paymentInfoAdapter);
        spinnerPaymentInfos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentInfoDTO paymentInfoDTO = paymentInfoList.get(position);
                if (paymentInfoDTO.getPaymentType() == PaymentTransactionType.CREDIT) {
                    spinnerPaymentType.setSelection(0);
                    cardNumber.setText(paymentInfoDTO.getCard() != null ? paymentInfoDTO.getCard() : "");
                    if (paymentInfoDTO.getMonth() != null) {
                        ArrayAdapter expMonthAp = (ArrayAdapter) expMonth.getAdapter();
                        // ArrayAdapter.getPosition finds the saved string among EXP_MONTH, so "07"
                        // selects position 6; the year is matched against EXP_YEAR the same way.
                        expMonth.setSelection(expMonthAp.getPosition(paymentInfoDTO.getMonth()));
                    }
                    if (paymentInfoDTO.getYear() != null) {
                        ArrayAdapter expYearAp = (ArrayAdapter) expYear.getAdapter();
                        expYear.setSelection(expYearAp.getPosition(paymentInfoDTO.getYear()));
                    }
                    csv.setText(paymentInfoDTO.getCsv() != null ? paymentInfoDTO.getCsv() : "");
                    nameOnCard.setText(paymentInfoDTO.getNameOnCard() != null ? paymentInfoDTO.getNameOnCard() : "");
                    billingAddress.setText(paymentInfoDTO.getBillingAddress() != null ? paymentInfoDTO.getBillingAddress() : "");
                    city.setText(paymentInfoDTO.getBillingCity() != null ? paymentInfoDTO.getBillingCity() : "");
                    state.setText(paymentInfoDTO.getBillingState() != null ? paymentInfoDTO.getBillingState() : "");
                    zipCode.setText(paymentInfoDTO.getBillingZipCode() != null ? paymentInfoDTO.getBillingZipCode() : "");
                } else if (paymentInfoDTO.getPaymentType() == PaymentTransactionType.CHECKING) {
                    spinnerPaymentType.setSelection(1);
                    nameOnAccount.setText(paymentInfoDTO.getNameOnAccount() != null ? paymentInfoDTO.getNameOnAccount() : "");
                    accountNo.setText(paymentInfoDTO.getAccountNo() != null ? paymentInfoDTO.getAccountNo() : "");
                    // The stored account number fills the confirmation field too, so the equality
                    // check in validateForm passes.
                    confirmAccountNo.setText(paymentInfoDTO.getAccountNo() != null ? paymentInfoDTO.getAccountNo() : "");
                    bankName.setText(paymentInfoDTO.getBankName() != null ? paymentInfoDTO.getBankName() : "");
                    routingNo.setText(paymentInfoDTO.getRoutingNo() != null ? paymentInfoDTO.getRoutingNo() : "");
                }
                // A null Boolean in the profile leaves its checkbox unchecked.
                cbRecurringPaymentCard.setChecked(paymentInfoDTO.getRecurringPayment() != null && paymentInfoDTO.getRecurringPayment());
                cbSaveForFutureCard.setChecked(paymentInfoDTO.getSaveForFuture() != null && paymentInfoDTO.getSaveForFuture());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void resetForm() {
        // Selecting position 0 shows the card layout through the type listener and resets
        // paymentTypePosition to 0.
        this.spinnerPaymentType.setSelection(0);
        this.cardNumber.getText().clear();
        this.csv.getText().clear();
        this.nameOnCard.getText().clear();
        this.billingAddress.getText().clear();
        this.city.getText().clear();
        this.state.getText().clear();
        this.zipCode.getText().clear();
        this.expMonth.setSelection(0);
        this.expYear.setSelection(0);
        this.nameOnAccount.getText().clear();
        this.accountNo.getText().clear();
        this.confirmAccountNo.getText().clear();
        this.bankName.getText().clear();
        this.routingNo.getText().clear();
        this.cbRecurringPaymentCard.setChecked(false);
        this.cbSaveForFutureCard.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // The network flag is checked before the view id, so when it is off every click here only
        // shows the offline warning.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE){
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }
        // Only the submit button is wired to this listener, and nothing is sent unless
        // validateForm passes.
        if (v.getId() == R.id.btnSubmitPayment) {
            if (validateForm()) {
                PaymentInfoDTO paymentInfoDTO = new PaymentInfoDTO();
                paymentInfoDTO.setSalonId(mDatabase.getStation().getPosId());
                paymentInfoDTO.setPaymentType(paymentTypePosition == 0 ? PaymentTransactionType.CREDIT : PaymentTransactionType.CHECKING);
                if (supplyType.equals("SMS")) {
                    paymentInfoDTO.setTransactionType(TransactionType.DEPOSIT_SMS);
                    paymentInfoDTO.setSmsPackageId(smsBalanceDTO.getSmsPackages().get(smsPackagePosition).getId());
                    // The SMS amount is parsed from what is shown in amtDue, so it is the package
                    // fee unless the user edited it afterwards.
                    paymentInfoDTO.setAmount(NumberUtil.parseDouble(amtDue.getText().toString()));
                } else if (supplyType.equals("THERMAL_RECEIPT_PAPER")) {
                    paymentInfoDTO.setTransactionType(TransactionType.DEPOSIT_RECEIPT_PAPER);
                    paymentInfoDTO.setQuatity(NumberUtil.parseInt(noOfPapger.getText().toString()));
                    paymentInfoDTO.setTaxesAndShippingFee(NumberUtil.parseDouble(taxAndShippingFee.getText().toString()));
                    // The paper amount is the total kept by the watchers, not a value recomputed
                    // here from quantity and fee.
                    paymentInfoDTO.setAmount(totalAmountReceipt);
                }

                if (paymentTypePosition == 0) {
                    // Dashes added for display are removed before sending, so "1234-5678" is sent
                    // as "12345678".
                    paymentInfoDTO.setCard(cardNumber.getText().toString().replaceAll("-",""));
                    paymentInfoDTO.setMonth(EXP_MONTH[expMonthPosition]);
                    paymentInfoDTO.setYear(EXP_YEAR[expYearPosition]);
                    paymentInfoDTO.setCsv(csv.getText().toString());
                    paymentInfoDTO.setNameOnCard(nameOnCard.getText().toString());
                    paymentInfoDTO.setBillingAddress(billingAddress.getText().toString());
                    paymentInfoDTO.setBillingCity(city.getText().toString());
                    paymentInfoDTO.setBillingState(state.getText().toString());
                    paymentInfoDTO.setBillingZipCode(zipCode.getText().toString());
                } else {
                    paymentInfoDTO.setNameOnAccount(nameOnAccount.getText().toString());
                    // Only one account field is sent; the confirmation field is used for
                    // validation alone.
                    paymentInfoDTO.setAccountNo(accountNo.getText().toString());
                    paymentInfoDTO.setBankName(bankName.getText().toString());
                    paymentInfoDTO.setRoutingNo(routingNo.getText().toString());
                }
                paymentInfoDTO.setRecurringPayment(cbRecurringPaymentCard.isChecked());
                paymentInfoDTO.setSaveForFuture(cbSaveForFutureCard.isChecked());

                // Each valid submit starts a new task. The task shows the progress indicator while
                // the request runs.
                new SMSPaymentTask(this).execute(paymentInfoDTO);
            }
        }
    }
}
