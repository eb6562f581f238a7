package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.FormatUtils;
import com.pax.poslink.CommSetting;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentGiftCardPayment extends AbstractFragment {

    private GiftCardPaymentTransaction giftCardPaymentTransaction;
    private PAXProcessPayment paxProcessPayment;
    private EditText edtGiftCardMsg;
    private List<Payment> payments = new ArrayList<>();
    private String paymentType = PaymentType.CASH_GIFTCARD.name();

    public SumGiftCardReceiptInfo summaryReceiptInfo;
    public boolean isMsgInputFinish = true;
    private boolean isRetailerPrinted = false;

    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    private DataCapTransactionDTO dataCapTransaction = null;


    /**
     * Looks up the final status of a sale whose first reply was a duplicate or timeout. It holds
     * the fragment weakly and checks isSafe() before each use.
     */
    private static class RetrieveTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO>{

        private WeakReference<FragmentGiftCardPayment> giftCardReference;
        boolean isRun = false;

        RetrieveTask(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                activity.showProcessing();
            }

        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... respond) {
            // This task instance runs the retrieve at most once. A second call gets null.
            if(isRun){
                return null;
            }

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                isRun = true;
                CommSetting commSetting = SettingINI.getCommSetting(activity.getContext());
                // The retrieve call uses its own timeout, overriding the value loaded from the
                // stored communication settings.
                commSetting.setTimeOut("20000");
                PAXProcessReport paxProcessReport = new PAXProcessReport(activity.getContext(), commSetting);
                DataCapTransactionDTO retrieveRespond = paxProcessReport.retrieveTransaction(respond[0].getGiftcardBillNo(), null);

                // Only the status and card fields come from the retrieve reply. The uuid, tran
                // code and bill number of the original request are kept, and onPostExecute relies
                // on them.
                respond[0].setCmdStatus(retrieveRespond.getCmdStatus());
                respond[0].setAcctType(retrieveRespond.getAcctType());
                respond[0].setAuthorize(FormatUtils.round(retrieveRespond.getAuthorize(), 2));
                respond[0].setAcctNo(retrieveRespond.getAcctNo());
                respond[0].setTextResponse(retrieveRespond.getTextResponse());
                respond[0].setDate(retrieveRespond.getDate());
                respond[0].setRefNo(retrieveRespond.getRefNo());
                respond[0].setCardType(retrieveRespond.getCardType());
                respond[0].setAuthCode(retrieveRespond.getAuthCode());
                // Appends to the existing remarks so the saved record shows the result came from a
                // retrieve and not from the original sale.
                respond[0].setRemarks(respond[0].getRemarks() + " RETRIEVED");
                respond[0].setTerminalID(activity.mDatabase.getStation().getTerminalId());
                respond[0].setMerchantID(activity.mDatabase.getStation().getMerchantID());
                // The merged result is persisted before it is returned, so the database holds the
                // retrieved status even if the fragment is gone by onPostExecute.
                activity.mDatabase.getDatacapModel().saveDataCapRequest(respond[0], activity.mDatabase.getStation().getPosId());
                return respond[0];
            }else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO respond) {

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity !=null && activity.isSafe()) {
                activity.hideProcessing();
                super.onPostExecute(respond);
                // With no result, the sync flag is released so the user can act again.
                if (respond == null) {
                    activity.sync.set(false);
                    return;
                }
                //remove bill after datacap manually
                if (respond.getBillNo().equalsIgnoreCase(activity.mDatabase.getBillModel().billNo)) {
                    activity.mDatabase.getBillModel().billNo = null;
                    activity.mDatabase.getPromotionModel().gcBillNo = null;
                }
                // Only sale results update the receipt. Any other tran code just releases the sync
                // flag.
                if (respond.getTranCode().equals(EMVTransactionType.Sale.name())) {

                    ///AUTHORIZED OR DECLINED BY HOST
                    activity.dataCapTransaction = respond;
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        executeSaleApproved(respond, activity);
                    } else {
                        // On a decline, fees and card payments are zeroed and the saved request
                        // file is deleted, so the failed sale is not kept for another attempt.
                        activity.summaryReceiptInfo.setConvenientFee(0.00d);
                        activity.summaryReceiptInfo.setCd(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        activity.clearPaymentWithType(PaymentType.DEBIT);
                        activity.clearPaymentWithType(PaymentType.CREDIT);

                        activity.summaryReceiptInfo.setCreditCard(0.00d);
                        activity.summaryReceiptInfo.setDebitCard(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        SettingINI.deleteGiftCardPaymentRequestFromFile(activity.getContext());

                        activity.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(respond.getCmdStatus()).getDescription().toUpperCase() + ".\n" + "Please retry again or insert a different card");
                    }
                    activity.renderSummaryReceipt();
                } else {
                    activity.sync.set(false);
                }
                cancel(true);
            }
        }
    }

    /**
     * Sends a sale or void either to the PAX terminal or through sendDataCapRequest, depending on
     * the station's gateway type.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        DataCapTask(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... respond) {
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {

                // A null gateway type falls through to the non-PAX request path.
                if (activity.mDatabase.getStation().getGatewayType() != null
                        && activity.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    activity.paxProcessPayment.setPaymentType(activity.paymentType);

                    // Each request uuid is sent to the terminal at most once while it stays in
                    // this map. A repeat returns null, so onPostExecute only releases the sync
                    // flag.
                    if (activity.datacapTransMap.containsKey(respond[0].getUuid())) {
                        return null;
                    }
                    activity.datacapTransMap.put(respond[0].getUuid(), true);
                    //save balance amount to pay again
                    if (respond[0].getTranCode().equals(EMVTransactionType.Sale.name())) {
                        activity.dataCapTransaction = respond[0];
                        activity.dataCapTransaction.setTerminalID(activity.mDatabase.getStation().getTerminalId());
                        activity.dataCapTransaction.setMerchantID(activity.mDatabase.getStation().getMerchantID());
                        activity.giftCardPaymentTransaction.setDataCapTransaction(activity.dataCapTransaction);
                        activity.giftCardPaymentTransaction.setListPayments(activity.payments);
                        SettingINI.saveGiftCardPaymentRequestToFile(activity.giftCardPaymentTransaction, activity.getContext());
                    }

                    DataCapTransactionDTO result = activity.paxProcessPayment.process(respond[0]);
                    result.setTerminalID(activity.mDatabase.getStation().getTerminalId());
                    result.setMerchantID(activity.mDatabase.getStation().getMerchantID());
                    activity.mDatabase.getDatacapModel().saveDataCapRequest(result, activity.mDatabase.getStation().getPosId());
                    return result;
                } else {
                    return activity.mDatabase.getDatacapModel().sendDataCapRequest(respond[0], activity.mDatabase.getStation().getPosId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO respond) {

            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity !=null && activity.isSafe()) {
                super.onPostExecute(respond);
                activity.hideProcessing();
                // The sync flag is released before the result is inspected, unlike in
                // RetrieveTask.
                activity.sync.set(false);
                if (respond == null) {
                    return;
                }
                if (respond.getTranCode().equals(EMVTransactionType.Sale.name())) {

                    ///AUTHORIZED OR DECLINED BY HOST
                    activity.dataCapTransaction = respond;
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        executeSaleApproved(respond, activity);
                    } else {
                        // A duplicate or timed-out sale has an unknown outcome at the host, so the
                        // same DTO is handed to RetrieveTask to look up its real status. The early
                        // return skips the receipt render and the paymentType reset, because
                        // RetrieveTask renders the receipt itself.
                        if (respond.getCmdStatus().equals(CmdStatus.DupTransaction.name())
                                || respond.getCmdStatus().equals(CmdStatus.Timeout.name())) {
                            //Try call to datacap to check status of this transaction again
                            new RetrieveTask(activity).execute(respond);
                            return;

                        } else if ((respond.getTextResponse() != null && respond.getTextResponse().contains("NEED REMOVE CARD FIRST"))
                                || (respond.getTranCode().equals(EMVTransactionType.Sale.name()) && respond.getCmdStatus().equals(CmdStatus.Approved.name()))) {
                            Log.i("GIFTCARDPAYMENT","NEED TO BE REVIEWED");
                            activity.sync.set(false);
                        } else {

                            activity.summaryReceiptInfo.setConvenientFee(0.00d);
                            activity.summaryReceiptInfo.setCd(0.00d);
                            activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                            activity.clearPaymentWithType(PaymentType.CREDIT_GIFTCARD);
                            activity.clearPaymentWithType(PaymentType.CREDIT);
                            activity.clearPaymentWithType(PaymentType.DEBIT_GIFTCARD);
                            activity.clearPaymentWithType(PaymentType.DEBIT);

                            activity.summaryReceiptInfo.setCreditCard(0.00d);
                            activity.summaryReceiptInfo.setDebitCard(0.00d);
                            activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                            SettingINI.deleteGiftCardPaymentRequestFromFile(activity.getContext());

                            activity.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(respond.getCmdStatus()).getDescription().toUpperCase() + ".\n" + "Please retry again or insert a different card");
                        }
                        // Every non-approved sale that is not handed to RetrieveTask resets the
                        // payment type to cash.
                        activity.paymentType = "CASH";
                    }
                    activity.renderSummaryReceipt();
                } else if (respond.getTranCode().equals(EMVTransactionType.Void.name())) {
                    // An approved void removes all credit and debit card payments, including the
                    // gift card variants, and zeroes their totals before the receipt is
                    // re-rendered.
                    if (respond.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        activity.summaryReceiptInfo.setConvenientFee(0.00d);
                        activity.summaryReceiptInfo.setCd(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);

                        activity.clearPaymentWithType(PaymentType.CREDIT_GIFTCARD);
                        activity.clearPaymentWithType(PaymentType.CREDIT);
                        activity.clearPaymentWithType(PaymentType.DEBIT_GIFTCARD);
                        activity.clearPaymentWithType(PaymentType.DEBIT);

                        activity.summaryReceiptInfo.setCreditCard(0.00d);
                        activity.summaryReceiptInfo.setDebitCard(0.00d);
                        activity.summaryReceiptInfo.setCardPaymentFee(0.00d);
                        //Print VOID RECEIPT
                        activity.isRetailerPrinted = false;
                        activity.dataCapTransaction = respond;
                        activity.renderSummaryReceipt();
                        new AlertDialog.Builder(activity.getContext()).setTitle("Confirmation").setMessage("Do you want to PRINT VOIDED receipt ?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton("YES", (dialog, which) -> {
                            // The sync flag blocks a second tap from printing the voided receipt
                            // twice. It is set before printReceipt starts.
                            if (activity.sync.get()) {
                                return;
                            }
                            activity.sync.set(true);
                            activity.printReceipt("VOIDED", true, activity.getContext().getString(R.string.customer_copy));
                        }).setNegativeButton("NO", null).show();
                    } else {
                        // A failed void leaves payments as they are and only reports the status.
                        activity.showMessage("VOID is error, Status = " + respond.getCmdStatus());
                        activity.sync.set(false);
                    }
                }
            }
        }
    }

    private static class LoadDataBackground extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        LoadDataBackground(FragmentGiftCardPayment activity) {
            giftCardReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (giftCardReference.get() != null) {
                giftCardReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (giftCardReference.get() != null) {
                return giftCardReference.get().loadDataBackground();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null result means the fragment was gone during loading. In that case processing is
            // not hidden and nothing is rendered.
            if (aBoolean == null) {
                return;
            }
            FragmentGiftCardPayment activity = giftCardReference.get();
            if (activity != null && activity.isSafe()) {
                super.onPostExecute(aBoolean);
                if (giftCardReference.get() != null) {
                    giftCardReference.get().hideProcessing();
                }
                WindowPresenter window = WindowPresenter.getInstance(activity.getContext());
                // With a second display showing the hibernation screen, and not in isAdvPos mode,
                // that screen is refreshed. Otherwise the gift card message input is reset.
                if (window.getCountDisplay() > 1 && window.isHibernationShowing() && window.getHibernationPresenter() != null && !window.getHibernationPresenter().isAdvPos) {
                    window.displayHibernationScreen(true);
                    activity.renderCustomerRecipients();
                    activity.renderSummaryReceipt();
                } else {

                    // Marks the message input as finished and clears its text, and only in this
                    // branch.
                    activity.isMsgInputFinish = true;
                    activity.edtGiftCardMsg.setText("");
                    activity.renderCustomerRecipients();
                    activity.renderSummaryReceipt();
                }
            }
        }
    }
}
