package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentBillDTO;
import com.telrolio.app.model.PaymentRequestDTO;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class FragmentPayment extends AbstractFragment {
    public SumReceiptInfo summaryReceiptInfo;
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

    /**
     * Defaults to CASH until a tender button changes it.
     */
    private String paymentType = "CASH";
    public boolean isWaitCustomer = false;
    public boolean isRetailerPrinted = false;

    private EditText editPaymentAmount, editCheckingNumber, editPromotionCode;
    private View view;
    private TextView textCheckName, textCreditCardName, textDebitCardName;
    private Promotion currentPromotion;
    /**
     * When non-empty, this is logged and shown after a completion attempt.
     */
    private String eventLog = "";

    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();

    /**
     * A queue entry with this bill number is preselected when the payment queue opens.
     */
    String paymentBillNoWeb = "";

    /**
     * Each callback fetches the fragment again through the weak reference and does nothing if it
     * is gone or not safe.
     */
    private static class LoadPaymentQueueTask extends AsyncTask<Void, Void, List<PaymentBillDTO>> {
        private WeakReference<FragmentPayment> paymentReference;

        LoadPaymentQueueTask(FragmentPayment fragmentPayment) {
            paymentReference = new WeakReference<>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe())
                fragmentPayment.showProcessing();
        }

        @Override
        protected List<PaymentBillDTO> doInBackground(Void... voids) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
                return fragmentPayment.mDatabase.getDatacapModel().getPaymentQueues(fragmentPayment.mDatabase.getStation().getPosId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PaymentBillDTO> paymentBillDTOS) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
//                Make sure its not null
                if (paymentBillDTOS == null)
                    paymentBillDTOS = new ArrayList<>();

                // Only the first entry whose bill number equals paymentBillNoWeb is preselected.
                for (PaymentBillDTO paymentBillDTO: paymentBillDTOS) {
                    if (Objects.equals(paymentBillDTO.getPaymentBillNo(), fragmentPayment.paymentBillNoWeb)) {
                        paymentBillDTO.setSelected(true);
                        break;
                    }
                }

                FragmentPaymentQueue fragmentPaymentQueue = new FragmentPaymentQueue();
                // The queue dialog receives this fragment's own arguments Bundle with
                // "paymentqueues" added, so the key is also visible through this fragment.
                Bundle bundle = fragmentPayment.getArguments();

                if (bundle == null)
                    bundle = new Bundle();

                bundle.putString("paymentqueues", new Gson().toJson(paymentBillDTOS));

                fragmentPaymentQueue.setArguments(bundle);
                fragmentPaymentQueue.setFragmentPayment(fragmentPayment);
                fragmentPaymentQueue.show(fragmentPayment.getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentQueue.getClass().getSimpleName());
                this.cancel(true);
            }
        }
    }

    /**
     * This task completes the bill in the background, then prints, opens the drawer and asks about
     * customer receipts on the UI thread.
     */
    private static class CompletePaymentTask extends AsyncTask<String, Void, Bill> {
        private String uuid = "";

        private boolean isRun = false;

        private WeakReference<FragmentPayment> paymentReference;

        CompletePaymentTask(FragmentPayment fragmentPayment) {
            paymentReference = new WeakReference<>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe())
                fragmentPayment.showProcessing();
        }

        @Override
        protected Bill doInBackground(String... uuids) {
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
                uuid = uuids[0];
                // isRun lets a task instance run completeTransaction at most once. The caller must
                // pass at least one uuid, or uuids[0] throws.
                if (!isRun) {
                    isRun = true;
                    return fragmentPayment.completeTransaction(uuid);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            super.onPostExecute(bill);
            FragmentPayment fragmentPayment = paymentReference.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
//            Add event logs if necessary
                if (!fragmentPayment.eventLog.isEmpty())
                    fragmentPayment.addEventLogs(fragmentPayment.eventLog);

                // A null bill means completeTransaction did not run or returned nothing. sync must
                // be released here, or every later payment action is ignored.
                if (bill == null) {
                    fragmentPayment.sync.set(false);
                    fragmentPayment.hideProcessing();
                    return;
                }

//            Case the bill was not saved
                if (bill.getBillNo() == null) {
//                Update remaining tip
                    fragmentPayment.setRemainingTip();

                    if (!fragmentPayment.eventLog.isEmpty()) {
                        fragmentPayment.showMessage(fragmentPayment.eventLog);
                        fragmentPayment.renderSummaryReceipt();
                    }
                    fragmentPayment.sync.set(false);
                    fragmentPayment.hideProcessing();
                    return;
                }

//            Close hibernation dialogs
                fragmentPayment.closeAllDialogHibernate();

                fragmentPayment.renderSummaryReceipt();

//            Print retailer when complete
                if (!fragmentPayment.mDatabase.getStation().isIntegratedPayment()) {
                    fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.retailer_copy), null);
                }

//            For S300, we won't care to check isRetailerPrinted attr
                if (fragmentPayment.mDatabase.isS300()) {
                    fragmentPayment.hideProcessing();
                    // The cash drawer opens only when cash, check or other payment is above zero.
                    // Card-only bills never open it.
                    if (fragmentPayment.summaryReceiptInfo.getCash() > 0 || fragmentPayment.summaryReceiptInfo.getCheck() > 0 || fragmentPayment.summaryReceiptInfo.getOtherPayment() > 0) {
                        fragmentPayment.openCashierDraw();
                    }
                    showPrintDialog(fragmentPayment, bill);
                } else {
                    if (!fragmentPayment.isRetailerPrinted) {
//                    Print retailer copy if not printed yet
                        fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.retailer_copy), null);
                    }

                    if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getPrintTechReceipt() && PrinterFactory.checkConnection()) {
                        try {
                            // Each tech bill is given its parent bill before printing. Print
                            // errors are swallowed so that the drawer and the customer receipt
                            // dialog still follow.
                            for (TechBill techBill : bill.getTechBills()) {
                                techBill.setBill(bill);
                                // PAXE800 builds print through POSLink, and all other station
                                // types use PrinterUtils.
                                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                                    PrinterPOSLinkUtil.printTechBill(fragmentPayment.getContext(), techBill, "", true);
                                } else {
                                    PrinterUtils.printTechBill(techBill, "", true);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (fragmentPayment.summaryReceiptInfo.getCash() > 0 || fragmentPayment.summaryReceiptInfo.getCheck() > 0 || fragmentPayment.summaryReceiptInfo.getOtherPayment() > 0) {
                        fragmentPayment.openCashierDraw();
                    }

                    fragmentPayment.hideProcessing();
//                Android: Print Customer Dialog
                    final Dialog dialogCustomerReceipt = new Dialog(fragmentPayment.getContext());
                    fragmentPayment.showConfirmDialog(dialogCustomerReceipt, fragmentPayment.getContext().getString(R.string.confirm), "Do you want to PRINT Customer Receipt ?", v -> {
                        // Without multiple sales or adjusts, exactly one customer copy is printed
                        // and no count is asked for.
                        if (!fragmentPayment.existedMultiSalesOrAdjusts()) {
                            fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.customer_copy), bill);
                            fragmentPayment.cleanupAndBackToMain();
                        } else {
                            // This is a one-element array so the lambda can reassign the builder
                            // it captures.
                            final AlertDialog.Builder[] builder = {new AlertDialog.Builder(fragmentPayment.getContext())};
                            builder[0].setTitle("How many copies?");
                            builder[0].setIcon(android.R.drawable.ic_dialog_alert);
                            final View viewDiaLogCopy = fragmentPayment.getLayoutInflater().inflate(R.layout.layout_input_dialog, null);
                            builder[0].setView(viewDiaLogCopy);
                            final TextView lbUserInput = viewDiaLogCopy.findViewById(R.id.textView1);
                            lbUserInput.setVisibility(View.GONE);
                            lbUserInput.setText("");
                            final EditText userInput = viewDiaLogCopy.findViewById(R.id.editTextDialogUserInput);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.END;
                            userInput.setLayoutParams(params);
                            // The one-character limit allows 0 to 9 copies. Entering 0 prints
                            // nothing but still cleans up and returns to main.
                            userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

                            final TextView errorMessage = viewDiaLogCopy.findViewById(R.id.textViewErrorMessage);

                            builder[0] = builder[0].setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                                fragmentPayment.sync.set(false);
                            }).setNegativeButton("CANCEL", (dialog, id) -> {
                                fragmentPayment.hideSoftKeyboard(userInput);
                                dialog.cancel();
                                fragmentPayment.cleanupAndBackToMain();
                            });
                            final AlertDialog alert = builder[0].create();
                            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
                            wmlp.gravity = Gravity.CENTER;
                            wmlp.y = 5;
                            // sync is released as soon as the copies dialog appears, and again on
                            // dismiss, so the rest of the screen is not left locked while it
                            // waits.
                            alert.setOnShowListener(dialog -> fragmentPayment.sync.set(false));
                            alert.setOnDismissListener(dialog -> fragmentPayment.sync.set(false));
                            alert.show();
                            Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                            // The positive button's listener is replaced after show() so that
                            // invalid input leaves the dialog open. The handler passed to
                            // setPositiveButton only runs if this override is removed.
                            button.setOnClickListener(viewButton -> {
//                            Check for a valid number of copies
                                int copies = 0;
                                boolean valid = true;
                                if (!NumberUtil.checkTextParseInteger(userInput.getText().toString())) {
                                    valid = false;
                                    userInput.requestFocus();
                                    errorMessage.setText("Please enter number of copies!");
                                } else {
                                    copies = NumberUtil.parseInt(userInput.getText().toString());
                                }
                                if (valid) {
                                    fragmentPayment.hideSoftKeyboard(userInput);
                                    alert.dismiss();
                                    for (int i = 0; i < copies; i++) {
                                        fragmentPayment.printReceipt(true, fragmentPayment.getContext().getString(R.string.customer_copy), bill);
                                    }
                                    fragmentPayment.cleanupAndBackToMain();
                                }
                            });
                        }
                        dialogCustomerReceipt.dismiss();
                    }, v -> {
                        fragmentPayment.cleanupAndBackToMain();

                        dialogCustomerReceipt.dismiss();
                    });
                }
            }
        }
    }

    /**
     * This watches the promotion field and starts a promotion check once the text forms a complete
     * code.
     */
    private class PromotionTextChangedListener implements TextWatcher {
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is not reformatted, but it still passes through the length checks below.
            if (s.toString().length() > 0) {
                reformatCode(editPromotionCode, s);
            }

            String code = s.toString().trim().replaceAll("-", "");
            // A code is looked up only at 10 characters after dashes are removed, or at 6 numeric
            // characters whose first two digits exceed 90. For example "951234" qualifies, while
            // "123456" is ignored until more is typed.
            if (code.length() == 10 || (code.length() == 6 && NumberUtil.checkTextParseDouble(code) && NumberUtil.parseInt(code.substring(0, 2)) > 90)) {
                // The promotion already applied is not checked again, so reformatting or retyping
                // the same code is a no-op.
                if (currentPromotion != null && code.equalsIgnoreCase(currentPromotion.getCode())) {
                    return;
                }
//            Check for saved code field
                if (code.length() == 10) {
                    // Only 10-character codes are matched against promotions already loaded.
                    for (Promotion promotion : promotions) {
                        if (code.equalsIgnoreCase(promotion.getCode())) {
                            if (promotion.getStatus() == PromotionStatus.USED || promotion.getCustomerId() == null) {
                                if (!sync.get()) {
                                    sync.set(true);
                                    CheckPromotionTask task = new CheckPromotionTask(fragmentPayment);
                                    // For a known promotion that is used or has no customer, the
                                    // result handler runs directly on the UI thread with the local
                                    // object, and no background lookup is made. The sync flag is
                                    // set first, as it would be for a real task.
                                    task.onPostExecute(promotion);
                                }
                                return;
                            } else {
                                for (Payment payment : payments) {
                                    if (payment.getType() == PaymentType.USEPROMO && Objects.equals(payment.getPromotionCode(), promotion.getCode())) {
                                        showMessage("Promotion Code: " + promotion.getCode() + " has already used");
                                        // Clearing the field calls this watcher again with empty
                                        // text, which matches neither length rule, so nothing
                                        // further runs.
                                        editPromotionCode.setText("");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // A promotion that is known but not yet applied falls through to the remote check.
                // While sync is held, typed codes are ignored, not queued.
                if (!sync.get()) {
                    sync.set(true);
                    new CheckPromotionTask(fragmentPayment).execute(code);
                }
            }
        }
    }

    /**
     * This handles the credit button, either charging through the integrated terminal or filling
     * the amount for manual entry.
     */
    private class CreditClickListener implements View.OnClickListener {
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        @Override
        public void onClick(View v) {
//        Skip while there is cash back
            if (summaryReceiptInfo.getCashBack() * 100 > 0)
                return;

            if (!sync.get()) {
                sync.set(true);
                // The payment type is set to CREDIT before either branch runs, even when one of
                // the alert branches stops the charge.
                paymentType = "CREDIT";
//            If it is online and uses integrated payment
                if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
                    if (existedDataCap()) {
                        showDialog("Alert Credit Payment", "Credit is already charged.");
                    } else if (isWaitCustomer) {
                        showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
                    } else if (Math.round(summaryReceiptInfo.getTotalPayment() * 100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip()) * 100)) {
                        showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
                    } else {
                        DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
                        dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
                        dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
                        dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
                        dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                        dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());

//                    Checking amount
                        double amount = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
                        double tip = summaryReceiptInfo.getTip();
                        dataCapTransactionDTO.setPurchase(amount);
                        dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
                        dataCapTransactionDTO.setGratuity(tip);
                        dataCapTransactionDTO.setGratuityFromBill(tip);

//                    Case no purchase amount left
                        if (dataCapTransactionDTO.getPurchase() <= 0) {
                            dataCapTransactionDTO.setGratuity(0.0D);
                            dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

                        dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
                        dataCapTransactionDTO.setAcctType("CREDIT");
                        // The tip prompt is also turned off when the tip line is disabled or there
                        // are no tech receipts.
                        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

                        if (techReceiptInfoList.isEmpty()) {
                            dataCapTransactionDTO.setOffTipPromt(true);
                        }

//                    Close tip dialogs on the second display
                        final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                        if (windowPresenter.getCountDisplay() > 1) {
                            if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null) {
                                windowPresenter.getHibernationPresenter().closeTipDialogs();
                            }
                        }

                        DataCapTask dataCapTask = new DataCapTask(fragmentPayment);
                        dataCapTask.execute(dataCapTransactionDTO);
                    }
                } else {
                    // Offline or non-integrated credit fills the amount field in cents, floored at
                    // 0. For example, 12.34 becomes "1234".
                    double creditAmount = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
                    if (creditAmount <= 0)
                        creditAmount = 0;

                    editPaymentAmount.setText(FormatUtils.df0.format(creditAmount * 100));
                    editCheckingNumber.getText().clear();
                    // The check-number field is reused for the card's last four digits and limited
                    // to 4 characters.
                    editCheckingNumber.setHint("xxxx");
                    editCheckingNumber.requestFocus();

                    editCheckingNumber.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(4)
                    });

                    // No task is started on this path, so sync is released immediately.
                    sync.set(false);
                }
            }
        }
    }

    /**
     * This sends the receipt by email after validating the address.
     */
    private class EmailClickListener implements View.OnClickListener {
        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        EmailClickListener(EditText editText, TextView textViewMessage, AlertDialog alertDialog) {
            this.userInput = editText;
            this.errorMessage = textViewMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean validEmailCheck = true;
            String email = userInput.getText().toString();
//                Check email validation
            if (isValidEmail(email)) {
//                Hide keyboard
                hideSoftKeyboard(userInput);

                PaymentRequestDTO request = new PaymentRequestDTO();
                request.setEmails(email);

                request.setCustomerReceiptInfos(customerReceiptInfos);
                request.setSummaryReceiptInfo(summaryReceiptInfo);
                request.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                request.setExtraChargeDetails(extraChargeDetails);
                // Email requests include the multiple transactions, and SMS requests do not.
                request.setMultiTransactions(multiTransactions);

                // Card and check names are sent only when that tender amount is non-zero.
                if (summaryReceiptInfo.getCreditCard() != 0)
                    request.setTextCreditCardName(textCreditCardName.getText().toString());
                if (summaryReceiptInfo.getDebitCard() != 0)
                    request.setTextDebitCardName(textDebitCardName.getText().toString());
                if (summaryReceiptInfo.getCheck() != 0)
                    request.setTextCheckName(textCheckName.getText().toString());

                EmailCustomerReceiptTask emailCustomerReceiptTask = new EmailCustomerReceiptTask(fragmentPayment);
                emailCustomerReceiptTask.execute(request);
            } else {
                // An invalid address leaves the dialog open with an error.
                validEmailCheck = false;
                errorMessage.setText("Invalid email address");
            }

            if (validEmailCheck) {
                alertDialog.dismiss();
//                Hide verify dialog on the second display
                final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                if (windowPresenter.getCountDisplay() > 1) {
                    // The verify dialog on the second display is hidden only in advPos mode.
                    if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                }
            }
        }
    }

    /**
     * This sends the receipt by SMS after validating the number, and an invalid number keeps the
     * dialog open.
     */
    private class SMSClickListener implements View.OnClickListener {
        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentPayment fragmentPayment;

        public FragmentPayment getFragmentPayment() {
            return fragmentPayment;
        }

        void setFragmentPayment(FragmentPayment fragmentPayment) {
            this.fragmentPayment = fragmentPayment;
        }

        SMSClickListener(EditText editText, TextView textViewMessage, AlertDialog alertDialog) {
            this.userInput = editText;
            this.errorMessage = textViewMessage;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Boolean validPhoneCheck = true;
            String phone = userInput.getText().toString();
//                Check phone validation
            if (isValidPhone(phone)) {
//                Hide keyboard
                hideSoftKeyboard(userInput);

                PaymentRequestDTO request = new PaymentRequestDTO();
                request.setPhone(phone);

                request.setCustomerReceiptInfos(customerReceiptInfos);
                request.setSummaryReceiptInfo(summaryReceiptInfo);
                request.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                request.setExtraChargeDetails(extraChargeDetails);

                if (summaryReceiptInfo.getCreditCard() != 0)
                    request.setTextCreditCardName(textCreditCardName.getText().toString());
                if (summaryReceiptInfo.getDebitCard() != 0)
                    request.setTextDebitCardName(textDebitCardName.getText().toString());
                if (summaryReceiptInfo.getCheck() != 0)
                    request.setTextCheckName(textCheckName.getText().toString());

                SMSCustomerReceiptTask smsCustomerReceiptTask = new SMSCustomerReceiptTask(fragmentPayment);
                smsCustomerReceiptTask.execute(request);
            } else {
                validPhoneCheck = false;
                errorMessage.setText("Invalid Phone Number");
            }

            if (validPhoneCheck) {
                alertDialog.dismiss();
//                Hide verify dialog on the second display
                final WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                if (windowPresenter.getCountDisplay() > 1) {
                    if (windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                        windowPresenter.getHibernationPresenter().hideVerifyDialog();
                    }
                }
            }
        }
    }
}
