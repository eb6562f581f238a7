package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FragmentGiftCardPayment extends AbstractFragment {
    private Button buttonEnter;
    public SumGiftCardReceiptInfo summaryReceiptInfo;
    private GeneralSetting generalSetting;
    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    private EditText editPaymentAmount;
    private EditText onFocusEditText;
    private boolean isCompleteTransaction = false;
    private List<Payment> payments = new ArrayList<>();
    private String paymentType = PaymentType.CASH_GIFTCARD.name();
    private EditText editCheckingNumber;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCheckName;
    private DataCapTransactionDTO dataCapTransaction = null;

    private String generateBillNo() {
        String giftCardBillNo = "";
        // The server number is tried first when online. An empty result, or being offline, falls
        // back to the local bill sequence.
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            giftCardBillNo = mDatabase.getPromotionModel().generateGiftCardBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex());
        }
        if ("".equals(giftCardBillNo)) {
            giftCardBillNo = mDatabase.getBillSequenceModel().generateGiftcardBillForPos(mDatabase.getStation().getSuffixIndex());
        }
        return giftCardBillNo;
    }

    private void confirmReturnGiftCardScreen() {
        // The sync flag blocks a second dialog from repeated taps. Both dialog answers clear it.
        if (!sync.get()) {
            sync.set(true);

            // Leaving is refused while a processor transaction exists, so it must be voided first.
            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before return.");
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to return the giftcard screen?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            sync.set(false);
                            returnGiftCardScreen();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        }

    }

    private void confirmCancelTransaction() {
        if (!sync.get()) {
            sync.set(true);

            if (existedDataCap()) {
                showDialog("Alert VOID Payment", "Please VOID Payment before canceling.");
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirm Cancellation")
                        .setMessage("Are you sure to CANCEL this transaction?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // Marked complete before leaving, so the cancellation counts as a
                            // finished transaction.
                            isCompleteTransaction = true;
                            sync.set(false);
                            returnGiftCardScreen();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false)).show();
            }

        }
    }

    private void setUpNumberKeyBoard(View rootView) {
        final Button btnPoint = (Button) rootView.findViewById(R.id.btnPoint);
        btnPoint.setOnClickListener(v -> appendText("."));

        final Button btn0 = (Button) rootView.findViewById(R.id.btn0);
        btn0.setOnClickListener(v -> appendText("0"));

        final Button btn1 = (Button) rootView.findViewById(R.id.btnUnselectTech);
        btn1.setOnClickListener(v -> appendText("1"));

        final Button btn2 = (Button) rootView.findViewById(R.id.btnEditCust);
        btn2.setOnClickListener(v -> appendText("2"));

        final Button btn3 = (Button) rootView.findViewById(R.id.btnAssignMore);
        btn3.setOnClickListener(v -> appendText("3"));

        final Button btn4 = (Button) rootView.findViewById(R.id.btn4);
        btn4.setOnClickListener(v -> appendText("4"));

        final Button btn5 = (Button) rootView.findViewById(R.id.btn5);
        btn5.setOnClickListener(v -> appendText("5"));

        final Button btn6 = (Button) rootView.findViewById(R.id.btn6);
        btn6.setOnClickListener(v -> appendText("6"));

        final Button btn7 = (Button) rootView.findViewById(R.id.btn7);
        btn7.setOnClickListener(v -> appendText("7"));

        final Button btn8 = (Button) rootView.findViewById(R.id.btn8);
        btn8.setOnClickListener(v -> appendText("8"));

        final Button btn9 = (Button) rootView.findViewById(R.id.btn9);
        btn9.setOnClickListener(v -> appendText("9"));

        buttonEnter = (Button) rootView.findViewById(R.id.btnEnter);
        // The sync flag blocks repeated Enter taps while a payment is being added.
        buttonEnter.setOnClickListener(v -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // An amount of only whitespace counts as empty.
            if (editPaymentAmount.getText().toString().trim().length() == 0) {
                showDialog("Information Dialog", "Please ENTER payment amount");
                editPaymentAmount.requestFocus();
            } else {
                addPayment();
                sync.set(false);
            }
        });

        final Button btnDelete = (Button) rootView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> removeText());

        final Button btnTab = (Button) rootView.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        btnTab.setOnClickListener(v -> removeAlText());

        setButtonEffect(btnPoint, R.color.color_dark);
        setButtonEffect(btn0, R.color.color_dark);
        setButtonEffect(btn1, R.color.color_dark);
        setButtonEffect(btn2, R.color.color_dark);
        setButtonEffect(btn3, R.color.color_dark);
        setButtonEffect(btn4, R.color.color_dark);
        setButtonEffect(btn5, R.color.color_dark);
        setButtonEffect(btn6, R.color.color_dark);
        setButtonEffect(btn7, R.color.color_dark);
        setButtonEffect(btn8, R.color.color_dark);
        setButtonEffect(btn9, R.color.color_dark);
        setButtonEffect(btnDelete, R.color.color_red);
    }

    private void voidPayment() {
        if (existedDataCap()) {
            DataCapTransactionDTO dataCapTransaction = new DataCapTransactionDTO();
            dataCapTransaction.setUuid(UUID.randomUUID().toString());
            dataCapTransaction.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
            dataCapTransaction.setSalonId(mDatabase.getStation().getPosId());
            dataCapTransaction.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            dataCapTransaction.setClientId(mDatabase.getStation().getClientId());
            dataCapTransaction.setTranCode(EMVTransactionType.Void.name());
            dataCapTransaction.setPurchase(this.dataCapTransaction.getPurchase());
            dataCapTransaction.setAuthorize(this.dataCapTransaction.getAuthorize());
            dataCapTransaction.setGratuity(this.dataCapTransaction.getGratuity());
            dataCapTransaction.setRefNo(this.dataCapTransaction.getRefNo());

            // The processor data decides the account type for the void. VOIDCREDIT is tested
            // first, so data containing both markers voids as CREDIT. With neither marker, the
            // original account type is reused.
            if (this.dataCapTransaction.getProcessData() != null && this.dataCapTransaction.getProcessData().contains("VOIDCREDIT")) {
                dataCapTransaction.setAcctType("CREDIT");
            } else if (this.dataCapTransaction.getProcessData() != null && this.dataCapTransaction.getProcessData().contains("VOIDSALE")) {
                dataCapTransaction.setAcctType("DEBIT");
            } else {
                dataCapTransaction.setAcctType(this.dataCapTransaction.getAcctType());
            }
            // Both the outgoing void and the held transaction are flagged, so the held one is
            // already marked before the task returns.
            dataCapTransaction.setVoidBefore(true);
            this.dataCapTransaction.setVoidBefore(true);
            new DataCapTask(this).execute(dataCapTransaction);
        } else {
            showDialog("Alert Void Payment", "Payment HAS NOT been existed.");
        }
    }

    /**
     * Static so it can be called from a task that holds no fragment reference; every field is
     * reached through the fragment passed in. The account type picks the payment kind: anything
     * containing "CREDIT", in any case, becomes CREDIT_GIFTCARD, and everything else, including
     * null, becomes DEBIT_GIFTCARD.
     */
    private static void executeSaleApproved(DataCapTransactionDTO dataCapTransaction, FragmentGiftCardPayment fragmentGiftCardPayment) {
        fragmentGiftCardPayment.editCheckingNumber.setText(dataCapTransaction.getAcctNo());
        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        payment.setTotal(dataCapTransaction.getAuthorize());
        payment.setCheckingNumber(dataCapTransaction.getAcctNo());
        if (dataCapTransaction.getAcctType() != null && dataCapTransaction.getAcctType().toUpperCase().contains("CREDIT")) {
            fragmentGiftCardPayment.paymentType = "CREDIT_GIFTCARD";
        } else {
            fragmentGiftCardPayment.paymentType = "DEBIT_GIFTCARD";
        }
        if (fragmentGiftCardPayment.paymentType.equalsIgnoreCase("CREDIT_GIFTCARD")) {
            payment.setType(PaymentType.CREDIT_GIFTCARD);
            fragmentGiftCardPayment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            // The approved amount replaces the card total rather than adding to it, rounded to 2
            // places (for example 25.456 becomes 25.46).
            fragmentGiftCardPayment.summaryReceiptInfo.setCreditCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
        } else if (fragmentGiftCardPayment.paymentType.equalsIgnoreCase("DEBIT_GIFTCARD")) {
            payment.setType(PaymentType.DEBIT_GIFTCARD);
            fragmentGiftCardPayment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            fragmentGiftCardPayment.summaryReceiptInfo.setDebitCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
        }
        fragmentGiftCardPayment.summaryReceiptInfo.setConvenientFee(dataCapTransaction.getConvenientFee());
        /* replace any earlier payment of the same type */
        fragmentGiftCardPayment.clearPaymentWithType(payment.getType());
        fragmentGiftCardPayment.payments.add(payment);

        // A signature is only handled when both the file name and the signature data are present.
        // Otherwise the retailer copy is printed straight away.
        boolean exitsSig = !TextUtils.isEmpty(dataCapTransaction.getSigFileName()) && !TextUtils.isEmpty(dataCapTransaction.getSigData());

        if (exitsSig) {
            String filePath = fragmentGiftCardPayment.getContext().getExternalCacheDir() + File.separator + "Signatures";
            String fullpath = "";
            // The folder used is the cache path with its first character removed, and the
            // signature file is written under that same trimmed path.
            File file = new File(filePath.substring(1));

            if (!file.exists()) {
                file.mkdir();
            }

            try {
                fullpath = SettingINI.ConvertDataSigToPic(filePath.substring(1) + File.separatorChar + dataCapTransaction.getSigFileName(),
                        "png", dataCapTransaction.getSigData());

                fragmentGiftCardPayment.updateSignPath(dataCapTransaction, fullpath);

                /*upload file*/
                if (fullpath != null && fullpath.trim().length() > 0) {
                    // The upload needs a stored file and an online status. Offline, the path is
                    // still recorded through updateSignPath.
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        new FragmentGiftCardPayment.UploadSignatureAsyncTask(fragmentGiftCardPayment, dataCapTransaction.getId()).execute(fullpath);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            fragmentGiftCardPayment.printReceipt(true, fragmentGiftCardPayment.getContext().getString(R.string.retailer_copy));
        }

        // Runs on both branches, so the saved request file always holds the current card
        // transaction and the full payment list.
        fragmentGiftCardPayment.giftCardPaymentTransaction.setDataCapTransaction(fragmentGiftCardPayment.dataCapTransaction);
        fragmentGiftCardPayment.giftCardPaymentTransaction.setListPayments(fragmentGiftCardPayment.payments);
        SettingINI.saveGiftCardPaymentRequestToFile(fragmentGiftCardPayment.giftCardPaymentTransaction, fragmentGiftCardPayment.getContext());
    }

    private void updateSignPath(DataCapTransactionDTO transactionResponseDTO, String fullPathSignFileName) {
        // The path is only recorded when the response belongs to the held transaction, matched by
        // sequence number.
        if (dataCapTransaction.getSequenceNo().equals(transactionResponseDTO.getSequenceNo())) {
            dataCapTransaction.setLocalPathSign(fullPathSignFileName);
        }
    }


    @Override
    public void appendText(String text) {
        // The last focused EditText is remembered, so keypad presses still reach it after focus
        // has moved to a button.
        if (getActivity().getCurrentFocus() instanceof EditText) {
            onFocusEditText = (EditText) getActivity().getCurrentFocus();
        }
        if (onFocusEditText != null) {
            // A point is refused when the field is empty or already has one. For example "" and
            // "1.5" stay unchanged, while "12" becomes "12.".
            if ((onFocusEditText.getText().length() == 0 || onFocusEditText.getText().toString().contains(".")) && text.equals(".")) {
                return;
            }
            int start = onFocusEditText.getSelectionStart();
            int end = onFocusEditText.getSelectionEnd();
            // The selection can run backwards, so start and end are swapped before replace. Typed
            // text overwrites any selected range.
            if (start > end) {
                start = onFocusEditText.getSelectionEnd();
                end = onFocusEditText.getSelectionStart();
            }
            onFocusEditText.getText().replace(start, end, text);
            onFocusEditText.setSelection(onFocusEditText.getSelectionEnd());
        }
    }

    private void addPayment() {
        if (paymentType.isEmpty()) {
            return;
        }

        String paymentAmount = editPaymentAmount.getText().toString();
        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        switch (paymentType) {
            case "CASH_GIFTCARD":
                payment.setType(PaymentType.CASH_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                // Cash adds to the running total, so several cash entries accumulate.
                summaryReceiptInfo.setCash(summaryReceiptInfo.getCash() + NumberUtil.parseDouble(paymentAmount));
                if (generalSetting.getEnableCashRebate()) {
                    // The rebate base is capped by the total due and by balance due plus non-card
                    // payments, then the rate is applied as a percentage. For example, non-card
                    // 50, total due 80, balance due 30 and rate 3 give min(50, 80) = 50, then
                    // min(50, 80) = 50, so the rebate is 1.50.
                    double cashRebateAmount = Math.min(summaryReceiptInfo.getNonCardPayments(), summaryReceiptInfo.getTotalDue());
                    cashRebateAmount = Math.min(cashRebateAmount, summaryReceiptInfo.getBalanceDue() + summaryReceiptInfo.getNonCardPayments());
                    cashRebateAmount = cashRebateAmount * generalSetting.getCashRebateRate() / 100;
                    summaryReceiptInfo.setCashRebate(cashRebateAmount);
                }
                break;
            case "OTHER_GIFTCARD":
                payment.setType(PaymentType.OTHER_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                summaryReceiptInfo.setOtherPayment(summaryReceiptInfo.getOtherPayment() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "CREDIT_GIFTCARD":
                // Manual card entry is ignored while a processor transaction exists, so it cannot
                // sit next to an approved card payment.
                if (existedDataCap()) {
                    return;
                }
                // At least 4 characters are needed for a card. The check number case below needs
                // only 3.
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning Message", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CREDIT_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textCreditCardName.setText("Card Payment (" + payment.getCheckingNumber() + ")");
                summaryReceiptInfo.setCreditCard(summaryReceiptInfo.getCreditCard() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "DEBIT_GIFTCARD":
                if (existedDataCap()) {
                    return;
                }
                if (editCheckingNumber.getText().toString().length() < 4) {
                    showDialog("Warning Message", "Please enter last 4 digits of card!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.DEBIT_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textDebitCardName.setText("PIN Debit (" + payment.getCheckingNumber() + ")");
                summaryReceiptInfo.setDebitCard(summaryReceiptInfo.getDebitCard() + NumberUtil.parseDouble(paymentAmount));
                break;
            case "CHECK_GIFTCARD":
                if (editCheckingNumber.getText().toString().length() < 3) {
                    showDialog("Warning Message", "Please enter ck number!");
                    editCheckingNumber.requestFocus();
                    return;
                }
                payment.setType(PaymentType.CHECK_GIFTCARD);
                payment.setTotal(NumberUtil.parseDouble(paymentAmount));
                payment.setCheckingNumber(editCheckingNumber.getText().toString());
                textCheckName.setText("Check (" + payment.getCheckingNumber() + ")");
                summaryReceiptInfo.setCheck(summaryReceiptInfo.getCheck() + NumberUtil.parseDouble(paymentAmount));
                break;
            default:
                break;
        }

        // A paymentType matching no case still reaches this point and adds a payment with no type
        // and no total.
        payments.add(payment);
        renderSummaryReceipt();
        editPaymentAmount.getText().clear();
        editPaymentAmount.clearFocus();
        editCheckingNumber.getText().clear();
        editCheckingNumber.clearFocus();
    }

    /**
     * Discount and promo payments are always kept. While a processor transaction exists, card
     * payments and their totals also stay, so only non-bank amounts are cleared.
     */
    private void clearPayments() {
        if (existedDataCap()) {
            summaryReceiptInfo.clearNonBankPayments();
        } else {
            summaryReceiptInfo.clearPayments();
        }
        Iterator<Payment> it = payments.iterator();
        while (it.hasNext()) {
            Payment thisPayment = it.next();
            if (thisPayment.getType() != PaymentType.DISCOUNT && thisPayment.getType() != PaymentType.USEPROMO) {
                if (thisPayment.getType() == PaymentType.CREDIT_GIFTCARD || thisPayment.getType() == PaymentType.DEBIT_GIFTCARD) {
                    if (existedDataCap()) {
                        continue;
                    }
                }
                it.remove();
            }
        }

        renderCustomerRecipients();
        renderSummaryReceipt();
    }

    /**
     * Holds the fragment weakly, so a running upload does not keep a closed screen alive.
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentGiftCardPayment> fFragmentRef;
        private Long tranId;
        String fullPathSignFileName = "";

        UploadSignatureAsyncTask(FragmentGiftCardPayment fragment, Long tranId) {
            this.fFragmentRef = new WeakReference<>(fragment);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(final String... args) {
            fullPathSignFileName = args[0];
            FragmentGiftCardPayment fragment = fFragmentRef.get();
            // The upload is skipped and false is returned when the fragment is gone or not in a
            // usable state.
            if (fragment != null && fragment.isSafe()) {
                ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragment.mDatabase.getAuthTokenInfo().getAccess_token());
                return true;
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
