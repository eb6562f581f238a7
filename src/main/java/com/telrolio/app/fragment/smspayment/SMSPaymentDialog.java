/*
 * Shows a dialog for buying an SMS package by card or by checking account, with the current SMS
 * balance and what it becomes after the purchase. When the dialog starts, a background task loads
 * the balance and the package list for the station's POS id, fills the package spinner and keeps
 * the result in smsBalanceDTO, which both the package spinner listener and the submit handler
 * read. Spinner listeners store the selected indexes in int fields. onClick validates the visible
 * form, builds a PaymentInfoDTO from those indexes and the text fields, and runs a second task
 * that refills the balance; on success it reruns the load task to refresh the figures. An optional
 * ReportSmsUsages reference has its processing indicator hidden after each load, and its progress
 * dialog and sync flag reset when this dialog is dismissed.
 */
package com.telrolio.app.fragment.smspayment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.enumuration.PaymentTransactionType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.report.ReportSmsUsages;
import com.telrolio.app.model.PaymentInfoDTO;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.model.SMSPackageDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;

public class SMSPaymentDialog extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Order matters: index 0 means card and any other index means checking account, as read by the
     * payment type listener, validateForm and onClick.
     */
    private static final String[] PAYMENT_TYPES = {"Card", "Checking Account"};
    /**
     * onClick sends the string at expMonthPosition itself, so this array must keep the same order
     * as the spinner adapter built from it.
     */
    private static final String[] EXP_MONTH = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    /**
     * Indexed by expYearPosition in onClick; the selected string is copied as-is into
     * PaymentInfoDTO.setYear.
     */
    private static final String[] EXP_YEAR = {"2018", "2019", "2020", "2021", "2022",
            "2023", "2024", "2025", "2026", "2027", "2028"};
    private TextView currentSMS, amtDue, smsNumbers, totalSMS;
    private EditText cardNumber, csv, nameOnCard, billingAddress, city, state, zipCode, nameOnAccount, accountNo, confirmAccountNo, bankName, routingNo;
    private LinearLayout layoutCard, layoutChecking;
    /**
     * Each starts at 0, the first entry of its spinner, so onClick reads a valid index even before
     * any selection callback has run.
     */
    private int paymentTypePosition = 0, smsPackagePosition = 0, expMonthPosition = 0, expYearPosition = 0;
    private Spinner spinnerSMSPackage;
    /**
     * Stays null until GetSMSPackageTAndSMSBalanceTask returns a non-null result; onClick checks
     * for null and for an out-of-range package index before using it.
     */
    private SMSBalanceDTO smsBalanceDTO;
    /**
     * A WeakReference does not keep the report alive, so every use calls get() and checks for null
     * first.
     */
    private WeakReference<ReportSmsUsages> reportSmsUsagesWeakReference;

    public SMSPaymentDialog(){

    }

    /**
     * onStart can run again each time the fragment becomes visible, so the window is resized and
     * the balance and packages are reloaded on every start, not only the first.
     */
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(1500, WindowManager.LayoutParams.WRAP_CONTENT);
        // This task does not show processing itself, but its onPostExecute always calls
        // hideProcessing when the dialog is still usable.
        new GetSMSPackageTAndSMSBalanceTask(this).execute();
    }

    /**
     * The transparent window background lets the inflated layout's own background show, and the
     * gravity keeps the dialog centered.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);
        return inflater.inflate(R.layout.sms_payment_dialog, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentSMS = (TextView) view.findViewById(R.id.currentSMS);
        amtDue = (TextView) view.findViewById(R.id.amtDue);
        smsNumbers = (TextView) view.findViewById(R.id.smsNumbers);
        totalSMS = (TextView) view.findViewById(R.id.totalSMS);

        layoutCard = (LinearLayout) view.findViewById(R.id.layoutCard);
        layoutChecking = (LinearLayout) view.findViewById(R.id.layoutChecking);

        cardNumber = (EditText) view.findViewById(R.id.cardNumber);
        // The system keyboard is suppressed on focus, and the field is registered with the base
        // class's numeric keyboard helper instead; the numeric arguments are passed through
        // unchanged, and the other fields below follow the same pattern.
        cardNumber.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(cardNumber, true, 300, 600, 1320, 360);
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Regroup the digits in blocks of four separated by spaces
                cardNumber.removeTextChangedListener(this);
                // The listener was removed just above because setText below would otherwise call
                // afterTextChanged again without end; spaces are stripped so each edit regroups
                // from the raw characters.
                String s = editable.toString().replaceAll(" ", "");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // A space goes before indexes 4, 8, … 28 only, so at most eight groups are
                    // formed; for example "123456789" becomes "1234 5678 9", and characters past
                    // the 32nd get no further separators.
                    if (i == 4 || i == 8 || i == 12 || i == 16
                        || i == 20 || i == 24 || i == 28) {
                        stringBuilder.append(" ");
                    }
                    stringBuilder.append(s.charAt(i));
                }
                cardNumber.setText(stringBuilder.toString());
                // setText moves the caret, so it is placed at the end again; an edit in the middle
                // of the number therefore sends the caret to the end.
                cardNumber.setSelection(stringBuilder.toString().length());
                cardNumber.addTextChangedListener(this);
            }
        });

        // validateForm rejects this field when it holds fewer than three characters, and onClick
        // sends its text unchanged.
        csv = (EditText) view.findViewById(R.id.csv);
        csv.setShowSoftInputOnFocus(false);
        registerShowNumberSymbolKeyBoard(csv, true, 300, 600, 1320, 360);

        nameOnCard = (EditText) view.findViewById(R.id.nameOnCard);
        nameOnCard.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(nameOnCard, 300, 100, 1350, 360);

        billingAddress = (EditText) view.findViewById(R.id.billingAddress);
        billingAddress.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(billingAddress, 300, 100, 1350, 360);

        city = (EditText) view.findViewById(R.id.city);
        city.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(city, 300, 100, 1350, 360);

        state = (EditText) view.findViewById(R.id.state);
        state.setShowSoftInputOnFocus(false);
        registerShowKeyBoard(state, 300, 100, 1350, 360);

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

        Spinner spinnerPaymentType = (Spinner) view.findViewById(R.id.spinnerPaymentType);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), PAYMENT_TYPES);
        adapter.setTextSize(18f);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentType.setAdapter(adapter);
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }
            // Only the group for the chosen type stays visible; validateForm and onClick branch on
            // the same stored index, so hidden fields are neither checked nor sent.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                paymentTypePosition = i;
                if(i == 0) {
                    layoutCard.setVisibility(View.VISIBLE);
                    layoutChecking.setVisibility(View.GONE);
                } else {
                    layoutChecking.setVisibility(View.VISIBLE);
                    layoutCard.setVisibility(View.GONE);
                }
            }
        });

        spinnerSMSPackage = (Spinner) view.findViewById(R.id.spinnerSMSPackage);
        spinnerSMSPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }
            // Index i is used directly on smsBalanceDTO's package list, which works because the
            // adapter's names were built from that list in the same order. Example: balance 120
            // and a package of 500 messages show 620 as the total.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                smsPackagePosition = i;
                SMSPackageDTO smsPackageDTO = smsBalanceDTO.getSmsPackages().get(i);
                // A null fee shows "$ 0.00" rather than failing, and a null message count shows
                // "0".
                amtDue.setText(smsPackageDTO.getFee() != null ? "$ " + FormatUtils.df2.format(smsPackageDTO.getFee()) : "$ 0.00");
                smsNumbers.setText(smsPackageDTO.getTotalMessage() != null ? smsPackageDTO.getTotalMessage().toString() : "0");
                // Either null count is treated as zero, so a missing balance plus a 500-message
                // package gives 500.
                Long totalSmsBalance = 0L;
                if (smsBalanceDTO.getBalanceNumber() != null) {
                    totalSmsBalance += smsBalanceDTO.getBalanceNumber();
                }
                if (smsPackageDTO.getTotalMessage() != null) {
                    totalSmsBalance += smsPackageDTO.getTotalMessage();
                }
                totalSMS.setText(totalSmsBalance.toString());
            }
        });

        Spinner spinnerExpMonth = (Spinner) view.findViewById(R.id.expMonth);
        CustomArrayAdapter adapterExpMonth = new CustomArrayAdapter(getContext(), EXP_MONTH);
        adapterExpMonth.setTextSize(18f);
        adapterExpMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpMonth.setAdapter(adapterExpMonth);
        spinnerExpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                expMonthPosition = i;
            }
        });

        Spinner spinnerExpYear = (Spinner) view.findViewById(R.id.expYear);
        CustomArrayAdapter adapterExpYear = new CustomArrayAdapter(getContext(), EXP_YEAR);
        adapterExpYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterExpYear.setTextSize(18f);
        spinnerExpYear.setAdapter(adapterExpYear);
        spinnerExpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                expYearPosition = i;
            }
        });

        Button btnReturn = (Button)view.findViewById(R.id.btnSubmitPayment);
        // The base class gives the button its press effect in the blue color resource.
        setButtonEffect(btnReturn, R.color.color_blue);
        btnReturn.setOnClickListener(this);
    }

    /**
     * The offline check comes before the view id test, so any click is refused while offline.
     */
    public void onClick(final View view) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        if(view.getId() == R.id.btnSubmitPayment) {
            if(validateForm()) {
                // Blocks submission when loading has not finished, failed or returned no packages;
                // an empty package list makes any index, even 0, out of range.
                if(smsBalanceDTO == null || smsBalanceDTO.getSmsPackages() == null
                        || smsPackagePosition >= smsBalanceDTO.getSmsPackages().size()) {
                    showDialog(getString(R.string.warning), "SMS packages are not loaded.");
                    return;
                }
                PaymentInfoDTO paymentInfoDTO = new PaymentInfoDTO();
                paymentInfoDTO.setSalonId(mDatabase.getStation().getPosId());
                paymentInfoDTO.setSmsPackageId(smsBalanceDTO.getSmsPackages().get(smsPackagePosition).getId());
                // Index 0 maps to CREDIT and every other index to CHECKING, and only the fields of
                // that branch are set below.
                paymentInfoDTO.setPaymentType(paymentTypePosition == 0 ? PaymentTransactionType.CREDIT : PaymentTransactionType.CHECKING);
                if(paymentTypePosition == 0) {
                    // Spaces inserted by the formatter are removed, so "1234 5678" is sent as
                    // "12345678".
                    paymentInfoDTO.setCard(cardNumber.getText().toString().replaceAll(" ", ""));
                    paymentInfoDTO.setMonth(EXP_MONTH[expMonthPosition]);
                    paymentInfoDTO.setYear(EXP_YEAR[expYearPosition]);
                    paymentInfoDTO.setCsv(csv.getText().toString());
                    paymentInfoDTO.setNameOnCard(nameOnCard.getText().toString());
                    paymentInfoDTO.setBillingAddress(billingAddress.getText().toString());
                    paymentInfoDTO.setBillingCity(city.getText().toString());
                    paymentInfoDTO.setBillingState(state.getText().toString());
                    paymentInfoDTO.setBillingZipCode(zipCode.getText().toString());
                } else {
                    // confirmAccountNo is not sent; it is only compared against accountNo in
                    // validateForm.
                    paymentInfoDTO.setNameOnAccount(nameOnAccount.getText().toString());
                    paymentInfoDTO.setAccountNo(accountNo.getText().toString());
                    paymentInfoDTO.setBankName(bankName.getText().toString());
                    paymentInfoDTO.setRoutingNo(routingNo.getText().toString());
                }
                // The payment task shows processing before running and hides it on failure; on
                // success the reload task hides it.
                new SMSPaymentTask(this).execute(paymentInfoDTO);
            }
        }
    }

    /**
     * Checks fields in on-screen order and stops at the first failure, showing a warning and
     * focusing that field; only the branch for the selected payment type is checked, and expiry
     * needs no check because its spinners always hold a value.
     */
    private boolean validateForm() {
        if(paymentTypePosition == 0) {
            if(TextUtils.isEmpty(cardNumber.getText())) {
                showDialog(getString(R.string.warning), "Please input Card Number.");
                cardNumber.requestFocus();
                return false;
            }
            // Any text of three or more characters passes, with no upper limit or digit check
            // here.
            if(TextUtils.isEmpty(csv.getText()) || csv.getText().toString().length() < 3) {
                showDialog(getString(R.string.warning), "Please input CSV.");
                csv.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(nameOnCard.getText())) {
                showDialog(getString(R.string.warning), "Please input Name On Card.");
                nameOnCard.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(billingAddress.getText())) {
                showDialog(getString(R.string.warning), "Please input Billing Address.");
                billingAddress.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(city.getText())) {
                showDialog(getString(R.string.warning), "Please input City.");
                city.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(state.getText())) {
                showDialog(getString(R.string.warning), "Please input State.");
                state.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(zipCode.getText())) {
                showDialog(getString(R.string.warning), "Please input Zip Code.");
                zipCode.requestFocus();
                return false;
            }
        } else {
            if(TextUtils.isEmpty(nameOnAccount.getText())) {
                showDialog(getString(R.string.warning), "Please input Name On Account.");
                nameOnAccount.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(accountNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Account No.");
                accountNo.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(confirmAccountNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Confirm Account No.");
                confirmAccountNo.requestFocus();
                return false;
            }
            // An exact string match is required, so "0012" and "12" count as different even though
            // they are numerically equal.
            if(!accountNo.getText().toString().equals(confirmAccountNo.getText().toString())) {
                showDialog(getString(R.string.warning), "Please Account No. and Confirm Account No are different.");
                accountNo.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(bankName.getText())) {
                showDialog(getString(R.string.warning), "Please input Bank Name.");
                bankName.requestFocus();
                return false;
            }
            if(TextUtils.isEmpty(routingNo.getText())) {
                showDialog(getString(R.string.warning), "Please input Routing No.");
                routingNo.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the dialog only through a WeakReference and, in each phase, re-reads it and continues
     * only when it is non-null and isSafe() is true.
     */
    static class GetSMSPackageTAndSMSBalanceTask extends AsyncTask<Void, Void, SMSBalanceDTO> {

        private WeakReference<SMSPaymentDialog> smsPaymentDialogWeakReference;

        GetSMSPackageTAndSMSBalanceTask(SMSPaymentDialog smsPaymentDialog) {
            smsPaymentDialogWeakReference =  new WeakReference<>(smsPaymentDialog);
        }

        protected void onPreExecute() {
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && !smsPaymentDialog.isSafe()) {

            }
        }

        /**
         * Runs off the main thread; any exception is printed and becomes null, as does a missing
         * or unusable dialog.
         */
        protected SMSBalanceDTO doInBackground(Void... params) {
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
                try {
                    return smsPaymentDialog.mDatabase.getSalonModel().getSMSBalanceToRefill(smsPaymentDialog.mDatabase.getStation().getPosId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Processing is hidden on every result; with a null result the balance text, spinner and
         * smsBalanceDTO all keep their earlier values.
         */
        protected void onPostExecute(SMSBalanceDTO smsBalanceDTO) {
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
                smsPaymentDialog.hideProcessing();
                if(smsBalanceDTO != null) {
                    smsPaymentDialog.currentSMS.setText(smsBalanceDTO.getBalanceNumber() != null ? smsBalanceDTO.getBalanceNumber().toString() : "0");
                    // With no packages the spinner keeps its previous adapter, yet smsBalanceDTO
                    // is still replaced below, so onClick's size check then refuses submission.
                    if(smsBalanceDTO.getSmsPackages() != null && !smsBalanceDTO.getSmsPackages().isEmpty()) {
                        // Names are taken in list order, so a spinner position indexes the same
                        // entry in getSmsPackages().
                        String[] smsPackageNames = new String[smsBalanceDTO.getSmsPackages().size()];
                        for(int i = 0; i < smsBalanceDTO.getSmsPackages().size(); i++) {
                            smsPackageNames[i] = smsBalanceDTO.getSmsPackages().get(i).getName();
                        }
                        CustomArrayAdapter adapter = new CustomArrayAdapter(smsPaymentDialog.getContext(), smsPackageNames);
                        adapter.setTextSize(18f);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        smsPaymentDialog.spinnerSMSPackage.setAdapter(adapter);
                    }
                    smsPaymentDialog.smsBalanceDTO = smsBalanceDTO;
                }
                // The report, when set, is told to hide its own processing indicator once loading
                // completes.
                if(smsPaymentDialog.reportSmsUsagesWeakReference != null && smsPaymentDialog.reportSmsUsagesWeakReference.get() != null) {
                    smsPaymentDialog.reportSmsUsagesWeakReference.get().hideProcessing();
                }
            }
        }
    }

    /**
     * Returns TRUE when the refill call finished, FALSE when it threw, and null when the dialog
     * was gone or unusable.
     */
    static class SMSPaymentTask extends AsyncTask<PaymentInfoDTO, Void, Boolean> {

        private WeakReference<SMSPaymentDialog> smsPaymentDialogWeakReference;
        private String techNick = "";

        SMSPaymentTask(SMSPaymentDialog smsPaymentDialog) {
            smsPaymentDialogWeakReference =  new WeakReference<>(smsPaymentDialog);
        }

        protected void onPreExecute() {
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
                smsPaymentDialog.showProcessing();
            }
        }

        /**
         * Only params[0] is used, so a single PaymentInfoDTO per execution is expected.
         */
        protected Boolean doInBackground(PaymentInfoDTO... params) {
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
                try {
                    smsPaymentDialog.mDatabase.getSalonModel().refillBalanceForPos(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return null;
        }

        protected void onPostExecute(Boolean success) {
            // Null means the refill was never attempted, so no message is shown.
            if(success == null) return;
            SMSPaymentDialog smsPaymentDialog = smsPaymentDialogWeakReference.get();
            if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
                if(success) {
                    // Processing stays visible here and is hidden by the reload task when it
                    // completes; the success message appears at once, before the refreshed figures
                    // arrive.
                    new GetSMSPackageTAndSMSBalanceTask(smsPaymentDialog).execute();
                    smsPaymentDialog.showDialog(smsPaymentDialog.getString(R.string.information) , "SMS Payment is successfully.");
                } else {
                    smsPaymentDialog.hideProcessing();
                    smsPaymentDialog.showDialog(smsPaymentDialog.getString(R.string.warning) , "SMS Payment is fail.");
                }
                cancel(true);
            }
        }
    }

    /**
     * Call this before the dialog is shown so that load completion and dismissal can reach the
     * report; without it those steps are skipped.
     */
    public void setReportSms(ReportSmsUsages reportSmsUsages) {
        this.reportSmsUsagesWeakReference = new WeakReference<>(reportSmsUsages);
    }

    /**
     * Closes the report's progress dialog if it is showing and sets its sync flag to false before
     * the normal dismissal handling runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(reportSmsUsagesWeakReference != null && reportSmsUsagesWeakReference.get() != null) {
            if(reportSmsUsagesWeakReference.get().progressDialog != null && reportSmsUsagesWeakReference.get().progressDialog.isShowing()) {
                reportSmsUsagesWeakReference.get().progressDialog.dismiss();
            }
            reportSmsUsagesWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
