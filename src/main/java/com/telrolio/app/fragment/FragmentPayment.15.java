package com.telrolio.app.fragment;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.pax.poslink.usb.UsbUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentPayment extends AbstractFragment {

    private boolean enableAdjTip = false;
    private EditText editCheckingNumber;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCardFee;
    private TextView textCardFeeName;

    private Button btnComplete;
    public SumReceiptInfo summaryReceiptInfo;

    /**
     * Set to CREDIT or DEBIT after an approved sale, and back to CASH after a failed one.
     */
    private String paymentType = "CASH";

    private PAXProcessPayment paxProcessPayment;

    public List<PaymentElement> paymentElements = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public boolean isRetailerPrinted = false;

    public List<DataCapTransactionDTO> multiTransactions = new ArrayList<>();
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    String printType = "T";

    /**
     * Keeps one entry per sequence number. An approved Sale already stored is never replaced by a
     * later Sale with the same sequence number. Any other match is replaced in place, and an
     * unmatched entry is appended. Stored entries need a non-null sequence number.
     */
    private void addElementForMulticards(DataCapTransactionDTO transactionDTO) {
        if (multiTransactions.size() == 0) {
            multiTransactions.add(transactionDTO);
        } else {
            boolean found = false;
            for (int i = 0; i < multiTransactions.size(); i++) {
                DataCapTransactionDTO temp = multiTransactions.get(i);
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo()) && temp.getTranCode().equals(EMVTransactionType.Sale.name())
                        && temp.getCmdStatus().equals(CmdStatus.Approved.name())
                        && transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
                    return;
                }
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo())) {
                    multiTransactions.set(i, transactionDTO);
                    found = true;
                    break;
                }
            }
            if (!found) {
                multiTransactions.add(transactionDTO);
            }
        }
    }

    /**
     * Sets the path on the stored entry with the same sequence number, not on the argument. Only
     * the first match is updated, and nothing happens when there is no match.
     */
    private void updateSignPath(DataCapTransactionDTO transactionDTO, String sigPath) {
        if (multiTransactions.size() > 0) {
            for (int i = 0; i < multiTransactions.size(); i++) {
                DataCapTransactionDTO temp = multiTransactions.get(i);
                if (temp.getSequenceNo()
                        .equals(transactionDTO.getSequenceNo())) {
                    temp.setLocalPathSign(sigPath);
                    return;
                }
            }
        }
    }

    /**
     * Every element whose customer ID equals id gets the new customer. Each element must have a
     * non-null customer.
     */
    public void updateCustomer(Customer customer, long id) {
        for (PaymentElement payment : paymentElements) {
            if (Objects.equals(payment.getCustomer().getId(), id)) {
                payment.setCustomer(customer);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("FragmentPayment", "onResume() renderCustomerReceipts");
        if (summaryReceiptInfo != null) {
            renderCustomerReceipts();
        }
    }

    /**
     * Runs one card request off the UI thread. It holds the fragment weakly, so every step
     * re-checks that the fragment still exists and isSafe() before touching it.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
        private WeakReference<FragmentPayment> paymentReference;
        private boolean isRetrieve = false;

        DataCapTask(FragmentPayment fragment) {
            paymentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragment = paymentReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessingAbort(fragment.paxProcessPayment);
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
            FragmentPayment fragment = paymentReference.get();
            DataCapTransactionDTO dto = null;
            if (fragment != null && fragment.isSafe()) {

                // Without a gateway type, or with any gateway other than PAX, the request goes
                // through the datacap model. That path skips the UUID check, the multi-card list
                // and the saved request file.
                if (fragment.mDatabase.getStation().getGatewayType() == null
                        || !fragment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    dto = fragment.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOS[0], fragment.mDatabase.getStation().getPosId());
                    return dto;
                }
                // Each UUID is sent to the PAX terminal at most once per fragment instance. A
                // repeat returns null, and onPostExecute treats null as nothing to do.
                if (fragment.datacapTransMap.containsKey(dataCapTransactionDTOS[0].getUuid())) {
                    return null;
                }
                // The UUID is marked before the terminal call, so a second execute with the same
                // DTO is dropped even while the first is still waiting on the terminal.
                fragment.datacapTransMap.put(dataCapTransactionDTOS[0].getUuid(), true);
                // Sale and Void are recorded in multiTransactions and written to the request file
                // before the terminal is contacted. The pending state is therefore on disk
                // whatever the terminal call does.
                if (dataCapTransactionDTOS[0].getTranCode().equals(EMVTransactionType.Sale.name())
                        || dataCapTransactionDTOS[0].getTranCode().equals(EMVTransactionType.Void.name())
                ) {
                    dataCapTransactionDTOS[0].setTerminalID(fragment.mDatabase.getStation().getTerminalId());
                    dataCapTransactionDTOS[0].setMerchantID(fragment.mDatabase.getStation().getMerchantID());

                    fragment.addElementForMulticards(dataCapTransactionDTOS[0]);

                    SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
                }
                fragment.paxProcessPayment.setPaymentType(dataCapTransactionDTOS[0].getAcctType());
                dto = fragment.paxProcessPayment.process(dataCapTransactionDTOS[0]);
                dto.setTerminalID(fragment.mDatabase.getStation().getTerminalId());
                dto.setMerchantID(fragment.mDatabase.getStation().getMerchantID());

                // A Failed Sale whose text response is present but blank is treated as an unknown
                // outcome. It is looked up again rather than saved.
                isRetrieve = dto.getCmdStatus() != null && dto.getCmdStatus().equals(CmdStatus.Failed.name())
                        && (dto.getTextResponse() != null && dto.getTextResponse().trim().length() == 0) &&
                        (dto.getTranCode() != null && dto.getTranCode().equals(EMVTransactionType.Sale.name()));
                // A USB receive error on a Sale asks for USB permission again, then retrieves. Any
                // exception from the permission request is ignored so the retrieval still happens.
                if (dto.getCmdStatus() != null && dto.getCmdStatus().equals(CmdStatus.Error.name())
                        && (dto.getTranCode() != null && dto.getTranCode().equals(EMVTransactionType.Sale.name()))
                        && dto.getRemarks().trim().equals("ERROR RECV DATA ERROR") && fragment.mDatabase.getStation().getCommType().trim().equals("USB")
                ) {
                    try {
                        UsbUtil.requestUSBPermissionIfNeed(fragment.getContext());
                    } catch (Exception e) {
                    }
                    // retrieve the transaction afterwards
                    isRetrieve = true;
                }
                // Only settled outcomes are saved here. Results that go to retrieval are not saved
                // in this path.
                if (!isRetrieve) {
                    //save it to datacap
                    fragment.mDatabase.getDatacapModel().saveDataCapRequest(dto, fragment.mDatabase.getStation().getPosId());
                }
            }
            return dto;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO transactionDTO) {
            FragmentPayment fragment = paymentReference.get();
            if (fragment != null && fragment.isSafe()) {
                super.onPostExecute(transactionDTO);
                fragment.hideProcessing();
                // sync is cleared for every result, including null, so the screen is never left
                // locked after a request.
                fragment.sync.set(false);
                if (transactionDTO == null) {
                    return;
                }
                // Retrieval is decided before the bill number check, so a retried result leaves
                // billNo untouched.
                if (isRetrieve) {//send to retrieve back
                    RetrieveTask retrieveTask = new RetrieveTask(fragment, false);
                    retrieveTask.execute(transactionDTO);
                    return;
                }

                // getBillNo() must be non-null here. Once a card result comes back for the current
                // bill, billNo and gcBillNo are cleared.
                if (transactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
                    fragment.mDatabase.getBillModel().billNo = null;
                    fragment.mDatabase.getPromotionModel().gcBillNo = null;
                }

                if (transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
                    if (transactionDTO.getCmdStatus()
                            .equals(CmdStatus.Approved.name())) {

                        executeSaleApproved(transactionDTO, fragment);

                    } else {
                        // Duplicate and timeout results are looked up again. The early return
                        // keeps paymentType and the rendered totals as they were.
                        if (transactionDTO.getCmdStatus().equals(CmdStatus.DupTransaction.name()) || transactionDTO.getCmdStatus().equals(CmdStatus.Timeout.name())) {
                            RetrieveTask retrieveTask = new RetrieveTask(fragment, false);
                            retrieveTask.execute(transactionDTO);
                            return;
                        } else if ((transactionDTO.getTextResponse() != null && transactionDTO.getTextResponse().contains("NEED REMOVE CARD FIRST"))
                                || (fragment.multiTransactions.size() == 1 && transactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) && transactionDTO.getCmdStatus()
                                .equals(CmdStatus.Approved.name()))) {
                            //ignore this message
                            Log.i("FragmentPayment", "NEED TO BE REVIEWED");
                            fragment.sync.set(false);
                        } else {
                            // A declined Sale is kept in the multi-card list, and all card amounts
                            // and fees are zeroed. The saved request is deleted. CmdStatus.valueOf
                            // needs the status to be an exact constant name.
                            fragment.addElementForMulticards(transactionDTO);

                            fragment.summaryReceiptInfo.setConvenientFee(0);
                            fragment.summaryReceiptInfo.setCd(0);
                            fragment.summaryReceiptInfo.setCardPaymentFee(0);

                            fragment.clearPaymentWithType(PaymentType.DEBIT);
                            fragment.clearPaymentWithType(PaymentType.CREDIT);

                            fragment.summaryReceiptInfo.setCreditCard(0.0);
                            fragment.summaryReceiptInfo.setDebitCard(0.0);
                            fragment.summaryReceiptInfo.setCardPaymentFee(0.0);

                            SettingINI.deletePaymentRequestFromFile(fragment.getContext());

                            fragment.sync.set(false);
                            fragment.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(transactionDTO.getCmdStatus())
                                    .getDescription().toUpperCase() + ".\nPlease retry again or insert a different card");
                        }
                        // Every non-approved Sale that is not sent to retrieval falls back to
                        // CASH.
                        fragment.paymentType = "CASH";
                    }
                } else if (transactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
                    if (transactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        fragment.summaryReceiptInfo.setConvenientFee(0);
                        fragment.summaryReceiptInfo.setCd(0);
                        fragment.summaryReceiptInfo.setCardPaymentFee(0);

                        fragment.clearPaymentWithType(PaymentType.DEBIT);
                        fragment.clearPaymentWithType(PaymentType.CREDIT);

                        fragment.summaryReceiptInfo.setCreditCard(0.0);
                        fragment.summaryReceiptInfo.setDebitCard(0.0);
                        fragment.summaryReceiptInfo.setCardPaymentFee(0.0);
                        // After a void, the tip goes back to the gratuity recorded on the bill,
                        // not to zero.
                        fragment.summaryReceiptInfo.setTip(transactionDTO.getGratuityFromBill());
                        fragment.isRetailerPrinted = false;

                        fragment.addEventLogs("VOID payment\n");

                        fragment.addElementForMulticards(transactionDTO);
                        fragment.updateSummaryReceipt();

                        //check print void receipt or not
                        if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt() != null
                                && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt()) {
                            fragment.printReceipt("VOIDED", true, fragment.getContext().getString(R.string.customer_copy), transactionDTO, null);
                        }

                        SettingINI.deletePaymentRequestFromFile(fragment.getContext());

                    } else {
                        fragment.showMessage("VOID is error, Status = " + transactionDTO.getCmdStatus());
                        fragment.addEventLogs("VOID is error, Status = " + transactionDTO.getCmdStatus() + "\n");
                        // After a failed void, the result is relabelled as an approved Sale before
                        // the request file is rewritten, so the card payment still counts as
                        // standing.
                        transactionDTO.setCmdStatus(CmdStatus.Approved.name());
                        transactionDTO.setTranCode(EMVTransactionType.Sale.name());

                        SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
                        fragment.sync.set(false);
                    }
                } else if (transactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {

                }

                // This runs for every settled result, including Adjust, which has no handling of
                // its own.
                fragment.setRemainingTip();

                //render it
                fragment.renderSummaryReceipt();
                fragment.renderCustomerReceipts();
            }
        }
    }

    /**
     * Applies one approved card sale. The convenience fee adds to the running total, because
     * several cards can pay one bill.
     */
    private static void executeSaleApproved(DataCapTransactionDTO transactionDTO, FragmentPayment fragment) {
        fragment.summaryReceiptInfo.setConvenientFee(fragment.summaryReceiptInfo.getConvenientFee() + transactionDTO.getConvenientFee());

        fragment.addElementForMulticards(transactionDTO);
        fragment.editCheckingNumber.setText(transactionDTO.getAcctNo());

        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        if (transactionDTO.getGratuity() > 0) {
            fragment.enterTipTotal(transactionDTO.getGratuity());
        }
        if (transactionDTO.getSetBackFeeTip()) {
            fragment.summaryReceiptInfo.setCardPaymentFee(fragment.summaryReceiptInfo.getCardPaymentFee() + transactionDTO.getFeeTip());
        }

        // Worked example: purchase 50 and gratuity 10 with no fees gives 60. If authorize is 55
        // with no convenience fee, 60 > 55, so later adjustment is blocked.
        double totalPaymentInput = FormatUtils.round(transactionDTO.getGratuity() + transactionDTO.getPurchase() + transactionDTO.getFeeTip() + transactionDTO.getFeePurchase(), 2);
        double originAmountFromCard = FormatUtils.round(transactionDTO.getAuthorize() - transactionDTO.getConvenientFee(), 2);
        if (totalPaymentInput > originAmountFromCard) {
            transactionDTO.setAdjustPrevention(true);
        } else {
            transactionDTO.setAdjustPrevention(false);
        }

        payment.setTotal(FormatUtils.round(transactionDTO.getAuthorize(), 2));

        double t = transactionDTO.getPurchase() + transactionDTO.getFeePurchase()
                + transactionDTO.getGratuity() + transactionDTO.getFeeTip();
        // Partial approval is detected by comparing whole cents, which avoids double rounding
        // noise. Example: authorize 40.00 against t = 60.00 gives 4000 < 6000, so this is an
        // insufficient fund.
        if (Math.round((payment.getTotal() - transactionDTO.getConvenientFee()) * 100) < Math.round(t * 100)) {
            double cardFee = 0.0;
            if (!fragment.summaryReceiptInfo.waiveCardProcessingFee && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                cardFee = transactionDTO.getFeeFromTotalAmt(payment.getTotal());
                fragment.summaryReceiptInfo.setCardPaymentFee(FormatUtils.round(cardFee, 2));
            }
            // On a partial approval the tip is what is left after the card fee and purchase.
            // Example: total 40, fee 0, purchase 30 gives tip 10. With purchase 50 the tip is 0,
            // never negative.
            double paymentAfterFee = payment.getTotal() - cardFee;
            if (paymentAfterFee <= transactionDTO.getPurchase()) {
                fragment.summaryReceiptInfo.setTip(0);
            } else {
                fragment.summaryReceiptInfo.setTip(FormatUtils.round(paymentAfterFee - transactionDTO.getPurchase(), 2));
            }

            fragment.showDialog("Warning", "Insufficient Fund. Total Approval Amount: $"
                            + FormatUtils.round(transactionDTO.getAuthorize().doubleValue(), 2)
                            + " / $" + FormatUtils.round(t, 2)
            );
        }

        payment.setCheckingNumber(transactionDTO.getAcctNo());

        // Any account type without CREDIT, including null, is booked as DEBIT.
        if (transactionDTO.getAcctType() != null && transactionDTO.getAcctType().toUpperCase().contains("CREDIT")) {
            fragment.paymentType = "CREDIT";
        } else {
            fragment.paymentType = "DEBIT";
        }
        transactionDTO.setAcctType(fragment.paymentType);

        if (fragment.paymentType.contains("CREDIT")) {
            payment.setType(PaymentType.CREDIT);
            fragment.textCreditCardName.setText(String.format("Card Payment (%s)", payment.getCheckingNumber()));
            fragment.summaryReceiptInfo.setCreditCard(FormatUtils.round(transactionDTO.getAuthorize(), 2));
        } else if (fragment.paymentType.contains("DEBIT")) {
            payment.setType(PaymentType.DEBIT);
            fragment.textDebitCardName.setText(String.format("PIN Debit (%s)", payment.getCheckingNumber()));
            fragment.summaryReceiptInfo.setDebitCard(FormatUtils.round(transactionDTO.getAuthorize(), 2));
        }

        if (fragment.summaryReceiptInfo.getCardPaymentFee() > 0.0) {
            fragment.textCardFee.setText(FormatUtils.df2.format(fragment.summaryReceiptInfo.getCardPaymentFee()));
            if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                fragment.textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(fragment.summaryReceiptInfo.getCardPaymentFeeRate())));
            } else {
                fragment.textCardFeeName.setText(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) fragment.textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        // Existing payments of this type are cleared before the new one is added, so the new
        // payment is never removed by its own clear.
        fragment.clearPaymentWithType(payment.getType());
        fragment.payments.add(payment);


        fragment.addEventLogs((!fragment.paymentType.equalsIgnoreCase("CASH") ? fragment.paymentType : "CASH") + ": $ " + FormatUtils.round(transactionDTO.getAuthorize().doubleValue(), 2) + "\n");
        fragment.renderSummaryReceipt();

        boolean saveSign2Local = (fragment.mDatabase.isS300())
                && (!TextUtils.isEmpty(transactionDTO.getSigFileName())
                && !TextUtils.isEmpty(transactionDTO.getSigData()));

        if (saveSign2Local) {
            // The directory and the signature file both use the same substring(1) path, so they
            // always point to the same folder.
            String tempPath = fragment.getContext().getExternalCacheDir() + java.io.File.separator + "Signatures";
            java.io.File file;
            file = new java.io.File(tempPath.substring(1));
            if (!file.exists()) file.mkdir();
            try {
                String signPath = SettingINI.ConvertDataSigToPic(tempPath.substring(1)
                        + File.separatorChar + transactionDTO.getSigFileName(), "png", transactionDTO.getSigData());
                //update at multi transaction as well
                fragment.updateSignPath(transactionDTO, signPath);
                // The signature is uploaded only when a non-empty path was produced and the
                // network is online. The upload result is not reported back.
                if (signPath != null && signPath.trim().length() > 0) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        UploadSignatureAsyncTask uploadSignatureAsyncTask = new UploadSignatureAsyncTask(fragment, transactionDTO.getId());
                        uploadSignatureAsyncTask.execute(signPath);
                    }
                }
                // When the signature is saved locally, the retailer copy is not printed
                // automatically. Only auto-complete runs.
                if(fragment.verifyPayment2Print()) {
                    if(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
                        fragment.sync.set(false);
                        fragment.renderSummaryReceipt();
                        fragment.btnComplete.performClick();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The retailer copy is printed before auto-complete clicks Complete.
            if(fragment.verifyPayment2Print()) {
                //auto print retailer
                fragment.printReceipt(true,fragment.getContext().getString(R.string.retailer_copy),null); //print merchant copy
            }
            if(fragment.verifyPayment2Print()) {
                if(fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoComplete()) {
                    fragment.sync.set(false);
                    fragment.renderSummaryReceipt();
                    fragment.btnComplete.performClick();
                }
            }
        }
        // After every approved sale, tip adjustment is disabled and the current payment state is
        // written to the request file.
        fragment.enableAdjTip = false;
        SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
    }

    /**
     * Uploads one signature image for the transaction ID given at construction. It does nothing
     * when the fragment is gone or not isSafe().
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        String fullPathSignFileName = "";

        private WeakReference<FragmentPayment> fFragmentPaymentRef;
        private Long tranId;

        UploadSignatureAsyncTask(FragmentPayment fragmentPayment, Long tranId) {
            this.fFragmentPaymentRef = new WeakReference<FragmentPayment>(fragmentPayment);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... filename) {
            fullPathSignFileName = filename[0];
            FragmentPayment fragmentPayment = fFragmentPaymentRef.get();
            if (fragmentPayment != null && fragmentPayment.isSafe()) {
                ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragmentPayment.mDatabase.getAuthTokenInfo().getAccess_token());
            } else {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }


    /**
     * Prints the bill copies chosen by printType, then any tech receipts. When the task completes
     * and the fragment is still usable, it cleans up and returns to the main screen.
     */
    private static class PrintTask extends AsyncTask<Bill, Void, Bill> {
        private WeakReference<FragmentPayment> reference;

        PrintTask(FragmentPayment fragmentPayment) {
            this.reference = new WeakReference<FragmentPayment>(fragmentPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null) {
                fragmentIncPPayment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... bills) {

            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null && fragmentIncPPayment.isSafe()) {
                Bill paymentDTO = bills[0];
                // "C" prints the customer copy and "R" the retailer copy. The default "T" contains
                // neither, so only tech receipts can print.
                if (fragmentIncPPayment.printType.contains("C")) {
                    fragmentIncPPayment.printReceipt(true, fragmentIncPPayment.getContext().getString(R.string.customer_copy), bills[0]);
                }
                if (fragmentIncPPayment.printType.contains("R")) {
                    fragmentIncPPayment.printReceipt(true, fragmentIncPPayment.getContext().getString(R.string.retailer_copy), bills[0]);
                }
                //end printing

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getPrintTechReceipt()) {
                    if (PrinterFactory.checkConnection()) {
                        // One try covers the whole loop, so the first failing tech bill stops the
                        // rest. The exception is swallowed, so cleanup still runs.
                        try {
                            for (TechBill techBill : paymentDTO.getTechBills()) {
                                techBill.setBill(paymentDTO);
                                PrinterUtils.printTechBill(techBill, "", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // doInBackground always returns null. onPostExecute uses only the fragment reference.
            return null;
        }

        @Override
        protected void onPostExecute(Bill data) {
            FragmentPayment fragmentIncPPayment = reference.get();
            if (fragmentIncPPayment != null && fragmentIncPPayment.isSafe()) {
                fragmentIncPPayment.hideProcessing(1000L);
                fragmentIncPPayment.cleanupAndBackToMain();
            }
        }
    }
}
