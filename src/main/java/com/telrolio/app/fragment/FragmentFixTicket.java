/*
 * Loads a stored bill by a three-part ticket number, shows its receipts, totals and payments, and
 * lets the user add services, additional charges and product sales before submitting. The working
 * bill is summary; oldBill is a deep copy taken at load, and fixTicket holds only the deltas that
 * buildFixTicketData derives. Each edit runs renderCustomerReceipts, then updateSummary and
 * renderSummary, which recompute receipt, tech and bill totals and the refund or extra-due amount.
 * Submitting settles any difference in cash or by card, persists through SubmitFixTicket and
 * offers printing, then renderNewView resets the screen. The inherited sync flag keeps a second
 * dialog or task from starting.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.FixTicketCustomerReceiptAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.adapter.TechBillSwapAdapter;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.paxposlink.PAXProcessManage;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.HibernationPresenter;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.Utils;
import com.pax.poslink.CommSetting;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most nested AsyncTask classes hold this fragment through a WeakReference and check isSafe()
 * before touching it, so a task that finishes after the fragment is gone does nothing. The view
 * fields are bound once in onCreateView and reused by every render method.
 */
public class FragmentFixTicket extends AbstractFragment {
    /**
     * Title text for the service-editing mode, set by renderFix; the service grid and the
     * additional-charge button act only while the title equals it, and renderOldBill and
     * renderExtras pick adapter modes by comparing against it.
     */
    private static final String FIX_SERVICE = "FIX TICKET - SERVICE";
    /**
     * Second title value, compared in renderOldBill (receipt type FIX_TICKET_TECH) and
     * renderExtras (ScreenType.PAYMENT); no method in this class sets the title to it.
     */
    private static final String FIX_TECH = "FIX TICKET - SWAP TECH";
    /**
     * Last card result; only the PAX branch of DataCapTask assigns it, GetSignaturePAXAsyncTask
     * writes the local signature path into it, printFixedTicket passes it to the printer, and
     * renderNewView clears it.
     */
    public DataCapTransactionDTO dataCapTransaction;
    /**
     * Set when the master or discount passcode was accepted, or from the PassedByMaster argument
     * in onStart; while true the Adjust Tip and Swap Tech buttons skip the passcode prompt, and it
     * is forwarded to those screens in their argument bundle.
     */
    boolean isPassedByMaster = false;
    ListView listCardPayment,listCardPaymentInfo, listGiftCardPayment;
    /**
     * Services of the currently chosen category; grid click positions index into this list, so it
     * is replaced together with the grid adapter, as renderServices does.
     */
    private List<Service> currentServices = new ArrayList<>();
    /**
     * Most recent combo match from addService; the combo dialog's YES handler reads this field
     * rather than a local, so it applies whichever combo was stored last.
     */
    private ComboService comboService;
    private Button btnCancelFixed;
    private Button btnPrintFixed;
    private Button btnSubmitFixed;
    private EditText textTicketNo;
    private EditText textTicketNo2;
    private EditText textTicketNo3;
    private GridView gridServices;
    private Button btnFix;
    private RecyclerView recyclerServiceCategories;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private FixTicketCustomerReceiptAdapter receiptAdapter;
    private TechBillSwapAdapter techReceiptAdapter;
    /**
     * summary is the bill being edited and is null when no ticket is loaded, which several buttons
     * check; oldBill is a deep copy taken in renderOldBill after any earlier fix is merged, and
     * renderSummary caps the cash rebate by its value, so oldBill must exist before renderSummary
     * runs.
     */
    private Bill oldBill, summary;
    private TextView receiptName;
    private TextView title;
    private TextView receiptDate;
    private TextView textGrandTotal;
    private TextView textDiscountSum;
    private TextView textTipSum;
    private TextView textTotalPayment;
    private TextView textCash;
    private TextView textCreditCard;
    private TextView textCreditCardName;
    private TextView textDebitCard;
    private TextView textDebitCardName;
    private TextView textCheck;
    private TextView textCheckName;
    private TextView textRefund;
    private TextView textRefundName;
    private TextView textGiftCard;
    private TextView textGiftcardName;
    private ListView listGiftcard;
    private TextView textOther;
    private TextView textOtherPayment1;
    private TextView textOtherPayment2;
    private TextView textOtherPayment3;
    private TextView textOtherPayment4;
    private TextView textOtherPayment5;
    private TextView textChange;
    private TextView totalDue,textTotalDueNew;
    private TextView textCashRebateName;
    private TextView textCashRebate;
    /**
     * Shared by showPrintDialog and the submit listener's cash/card dialog; the CASH and CARD
     * buttons call printDialog.dismiss(), which reaches the right dialog because the submit
     * listener stores it here before showing it.
     */
    private AlertDialog printDialog;
    /**
     * Output stream of the printer connection, used by printReceipt while writing the reprint
     * layout.
     */
    private OutputStream printerSession;
    private TextView textExtraCharge;
    private TextView textGiftCardSales;
    private TextView textTaxAndFeeName;
    private TextView textTaxAndFeeAmount;
    private TextView textExtraChargeTaxName;
    private TextView textExtraChargeTax;
    private TextView textCardFee;
    private TextView textCardFeeName;
    private TextView textConvenientFee;
    private TextView textConvenientFeeName;
    private TextView textCd;
    private TextView textCdName;
    private TextView textPoint;
    private TextView textRedeemValue;
    private View dashline;
    /**
     * Presenter for a second display, obtained in renderNewView only when more than one display
     * exists and a hibernation screen is showing; renderSummary mirrors summary and fixTicket to
     * it when it is set.
     */
    private HibernationPresenter hibernationPresenter;
    /**
     * Created in onCreateView only when the station's gateway type is PAX; DataCapTask uses it
     * only under the same condition, so other gateways never touch it.
     */
    private PAXProcessPayment paxProcessPayment;

    private static boolean isVoid = true;
    /**
     * Root view inflated in onCreateView; renderFix, renderOldBill, renderSummary and renderExtras
     * look up further children from it.
     */
    private View view;
    /**
     * Looks up the bill for the entered ticket number off the main thread; onPostExecute either
     * renders it or reports the miss and resets the screen, and in both cases clears sync, which
     * SeachTicketOnClickListener set.
     */
    private static class SearchTicketTask extends AsyncTask<String, Void, Bill> {

        private WeakReference<FragmentFixTicket> reference;

        SearchTicketTask(FragmentFixTicket fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Shows the processing indicator only while the fragment is still usable; a collected
            // reference skips it.
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                super.onPreExecute();
                fragment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String[] ticketNos) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                // The lookup flags come from the title text: with the FIX_SERVICE title both are
                // false, so only titles spelled "VOID TICKET" or "CANCEL TICKET" request those
                // variants.
                boolean isVoid = fragment.title.getText().toString().equalsIgnoreCase("VOID TICKET");
                boolean isCancel = fragment.title.getText().toString().equalsIgnoreCase("CANCEL TICKET");
                // Searches within this station's POS id using the concatenated ticket digits
                // passed as the first task parameter.
                Bill bill = fragment.mDatabase.getBillModel().getBillByBillNo(
                        fragment.mDatabase.getStation().getPosId(), ticketNos[0], isVoid, isCancel);
                // Prepare datacap sign data
                if (bill !=null && bill.getMultiTransactions()!=null) {
                    // For every stored card transaction with a signature path, loads the image,
                    // scales it down and stores the converted printer bytes on the transaction
                    // through setPrintCmd, so the bytes travel with the bill object.
                    for (DataCapTransactionDTO dto : bill.getMultiTransactions()) {
                        if (!TextUtils.isEmpty(dto.getUrlPathSign())) {
                            Bitmap bitmap = PrinterUtils.getBitmapBackground(dto.getUrlPathSign());
                            // An image that fails to load leaves that transaction without print
                            // bytes; the loop continues with the rest.
                            if (bitmap != null) {
                                bitmap = PrinterUtils.scaleDown(bitmap);
                                dto.setPrintCmd(PrinterUtils.decodeBitmap(bitmap));
                            }
                        }
                    }
                }

                // Returned as it is to onPostExecute; a null from the lookup is reported as not
                // found.
                return bill;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (result != null) {
                    // Found bills go to renderOldBill, which merges any earlier fix and rebuilds
                    // the receipt list.
                    fragment.renderOldBill(result);
                } else {
                    // The message joins the three fields with dashes and strips the word TICKET
                    // from the title, e.g. fields "1234", "567", "89" with the FIX_SERVICE title
                    // read "1234-567-89 ... for FIX  - SERVICE".
                    fragment.showMessage("The Ticket No: "+fragment.textTicketNo.getText().toString()+"-"+fragment.textTicketNo2.getText().toString()+"-"+fragment.textTicketNo3.getText().toString()+" has not been found for "+fragment.title.getText().toString().replaceAll("TICKET",""));
                    // Clears the previously shown ticket and nulls summary, so the screen matches
                    // the failed search.
                    fragment.renderNewView();
                }
                // Released only on the safe path; SeachTicketOnClickListener refuses new searches
                // while it is set.
                fragment.sync.set(false);
            }
        }
    }

    /**
     * Reprints the loaded ticket; doInBackground only hands back summary, and all the printing
     * runs in onPostExecute on the main thread.
     */
    private static class PrintOriginTicketTask extends AsyncTask<String, Void, Bill> {

        private WeakReference<FragmentFixTicket> reference;

        PrintOriginTicketTask(FragmentFixTicket fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                super.onPreExecute();
                fragment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String[] ticketNos) {
            if (reference.get() != null) {
                // Returns the fragment's current summary; no database work happens here.
                return reference.get().summary;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                if (result != null) {
                    // A fixed bill number on fixTicket selects the fixed-ticket layout with the
                    // retailer copy label; otherwise the original receipt is reprinted under the
                    // loaded bill number.
                    String fixedBillNo = fragment.fixTicket.getFixedBillNo();
                    if (fixedBillNo != null && !fixedBillNo.isEmpty()) {
                        fragment.printFixedTicket(fixedBillNo, fragment.getContext().getString(R.string.retailer_copy));
                    }
                    else {
                        fragment.printReceipt(result.getBillNo());
                    }
                }
                // Hides the indicator and frees sync after printing; BtnPrintOnClickListener set
                // sync before starting this task.
                fragment.hideProcessing();
                fragment.sync.set(false);
                this.cancel(true);
            }
        }
    }
    /**
     * Prints the copies chosen in showPrintDialog: printType "C", "R" or "RC"; contains() lets
     * "RC" print both copies in one run.
     */
    private static class PrintTask extends AsyncTask<Bill, Void, Bill> {

        private final WeakReference<FragmentFixTicket> reference;

        PrintTask(FragmentFixTicket fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentFixTicket fragment = reference.get();
            if (fragment != null) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... params) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                // The checks run in fixed order, so for "RC" the customer copy comes out before
                // the retailer copy.
                if (fragment.printType.contains("C")) {
                    fragment.printCustomer();
                }
                if (fragment.printType.contains("R")) {
                    fragment.printRetailer();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill result) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                // hideProcessing is given 1000 and renderNewView then clears the ticket, ending
                // the fix flow after printing.
                fragment.hideProcessing(1000);
                fragment.renderNewView();
            }
        }
    }
    /**
     * Persists the edited bill through the bill model off the main thread; a non-null result
     * becomes the new summary and opens the print choice dialog.
     */
    private static class SubmitFixTicket extends AsyncTask<Bill, Void, Bill> {

        private WeakReference<FragmentFixTicket> reference;

        SubmitFixTicket(FragmentFixTicket fragment) {
            reference = new WeakReference<>(fragment);
        }

        /**
         * Set only by the CASH button's chained call, so the drawer opens only after a cash
         * settlement returns a saved bill.
         */
        private boolean openCashier = false;

        /**
         * Returns the task itself so the caller can chain execute() in the same expression.
         */
        SubmitFixTicket setOpenCashier(boolean open) {
            this.openCashier = open;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentFixTicket fragment = reference.get();
            if (fragment != null) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... bills) {
            FragmentFixTicket fragment = reference.get();
            if (fragment != null && fragment.isSafe()) {
                // The bill model's submitFixTicket receives the whole summary, including payments
                // and card transactions added during this session.
                return fragment.mDatabase.getBillModel().submitFixTicket(bills[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill result) {
            super.onPostExecute(result);
            FragmentFixTicket fragment = reference.get();
            if (fragment!=null && fragment.isSafe()) {
                fragment.hideProcessing();
                if (result != null) {
                    // The returned bill replaces summary, so later printing uses the persisted
                    // version rather than the local working copy.
                    fragment.summary = result;
                    if (openCashier) {
                        // The drawer opens before the print dialog is shown.
                        fragment.openCashierDraw();
                    }
                    // showPrintDialog is static and receives the fragment explicitly, the same way
                    // the tasks reach it through the reference.
                    showPrintDialog(fragment);
                }
            }
        }
    }

    /**
     * Runs one card transaction: on the PAX gateway through paxProcessPayment with a per-uuid
     * duplicate guard, otherwise through the datacap model's sendDataCapRequest. onPostExecute
     * books an approved Sale or Return into summary, updates totals, prints or fetches a
     * signature, and submits the fix.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {

        private WeakReference<FragmentFixTicket> gcRefundReference;
        DataCapTask(FragmentFixTicket fragment) {
            gcRefundReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentFixTicket fragment = gcRefundReference.get();
            if (fragment != null) {
                fragment.showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... transactions) {
            FragmentFixTicket fragment = gcRefundReference.get();
            if (fragment != null && fragment.isSafe()) {
                if (fragment.mDatabase.getStation().getGatewayType() != null && fragment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // The terminal payment type is the account type upper-cased; addCredit and
                    // refund both set it to CREDIT.
                    fragment.paxProcessPayment.setPaymentType(transactions[0].getAcctType().toUpperCase());
                    // datacapTransMap remembers every uuid handed to the terminal, so executing
                    // the same transaction twice only logs and returns null, which onPostExecute
                    // treats as nothing to do.
                    if (fragment.datacapTransMap.containsKey(transactions[0].getUuid())) {
                        Log.i("FIXTICKET", "DUP FOR " + transactions[0].toString());
                    } else {
                        fragment.datacapTransMap.put(transactions[0].getUuid(), true);
                        // The processed result replaces the field, then gets this station's
                        // terminal and merchant ids before it is saved through the datacap model
                        // under the POS id.
                        fragment.dataCapTransaction = fragment.paxProcessPayment.process(transactions[0]);
                        fragment.dataCapTransaction.setTerminalID(fragment.mDatabase.getStation().getTerminalId());
                        fragment.dataCapTransaction.setMerchantID(fragment.mDatabase.getStation().getMerchantID());
                        fragment.mDatabase.getDatacapModel().saveDataCapRequest(fragment.dataCapTransaction, fragment.mDatabase.getStation().getPosId());
                        return fragment.dataCapTransaction;
                    }
                } else {
                    // Non-PAX gateways send and store the request in one model call and return its
                    // response; the fragment's dataCapTransaction field is left unchanged on this
                    // path.
                    return fragment.mDatabase.getDatacapModel().sendDataCapRequest(transactions[0], fragment.mDatabase.getStation().getPosId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO dataCapDTO){
            FragmentFixTicket fragment = gcRefundReference.get();
            if (fragment != null && fragment.isSafe()) {
                super.onPostExecute(dataCapDTO);
                fragment.hideProcessing();

                // Null covers a duplicate uuid, a lost fragment and a null gateway response; the
                // indicator is already hidden at this point.
                if (dataCapDTO == null) return;
                // Approved Sale: records a PAID CREDIT payment for the authorized amount and adds
                // it to creditCard and totalPayment rounded to two places, e.g. creditCard 20.00
                // plus authorize 5.25 gives 25.25; the convenient fee from the response is added
                // too.
                if (dataCapDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
                    if (dataCapDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        Payment payment = new Payment();
                        payment.setBillId(fragment.summary.getId());
                        payment.setStatus(PaymentStatus.PAID);
                        payment.setTotal(dataCapDTO.getAuthorize());
                        payment.setCheckingNumber(dataCapDTO.getAcctNo());
                        payment.setType(PaymentType.CREDIT);
                        dataCapDTO.setAcctType(PaymentType.CREDIT.name());
                        fragment.summary.getPayments().add(payment);
                        fragment.summary.setConvenientFee(fragment.summary.getConvenientFee() + dataCapDTO.getConvenientFee());
                        fragment.summary.setCreditCard(FormatUtils.round(fragment.summary.getCreditCard() + dataCapDTO.getAuthorize(), 2));
                        fragment.summary.setTotalPayment(FormatUtils.round(fragment.summary.getTotalPayment() + dataCapDTO.getAuthorize(), 2));
                        fragment.summary.getMultiTransactions().add(dataCapDTO);
                        fragment.renderSummary();
                        // When isS300() reports true the signature is fetched from the device with
                        // a "5000" timeout; otherwise the retailer copy prints immediately.
                        if (fragment.mDatabase.isS300()) {
                            CommSetting commSetting = SettingINI.getCommSetting(
                                    Objects.requireNonNull(fragment.getContext()));
                            commSetting.setTimeOut("5000");
                            new GetSignaturePAXAsyncTask(fragment, dataCapDTO).execute(commSetting);
                        } else {
                            fragment.printRetailer();
                        }
                        // Submission starts right away and does not wait for the signature task,
                        // so the two run independently.
                        new SubmitFixTicket(fragment).execute(fragment.summary);
                    } else {
                        // addCredit added this transaction's cd amount to summary before sending;
                        // a declined Sale subtracts it again so the fee total matches what was
                        // actually charged.
                        if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                            fragment.summary.setCd(fragment.summary.getCd() - dataCapDTO.getCd());// remove Cd from summary in adding failed
                        }
                        // Declined sales leave payments and totals unchanged apart from the cd
                        // reversal above.
                        fragment.showMessage("Card Payment has been NOT processed SUCCESSFULLY");
                    }
                } else if (dataCapDTO.getTranCode().equals(EMVTransactionType.Return.name())) {
                    if (dataCapDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                        Payment payment = new Payment();
                        payment.setBillId(fragment.summary.getId());
                        payment.setStatus(PaymentStatus.PAID);
                        payment.setTotal(dataCapDTO.getAuthorize());
                        payment.setCheckingNumber(dataCapDTO.getAcctNo());
                        payment.setType(PaymentType.REFUND_CREDIT);
                        dataCapDTO.setAcctType(PaymentType.CREDIT.name());
                        fragment.summary.getPayments().add(payment);
                        fragment.summary.setConvenientFee(fragment.summary.getConvenientFee() + dataCapDTO.getConvenientFee());
                        fragment.summary.setCreditCard(FormatUtils.round(fragment.summary.getCreditCard() - dataCapDTO.getAuthorize(), 2));
                        fragment.summary.setTotalPayment(FormatUtils.round(fragment.summary.getTotalPayment() - dataCapDTO.getAuthorize(), 2));
                        fragment.summary.getMultiTransactions().add(dataCapDTO);
                        fragment.renderSummary();
                        // dataCapTransaction is assigned only on the PAX path of doInBackground
                        // and renderNewView nulls it, so this customer copy depends on a PAX
                        // result having been stored.
                        if (!fragment.mDatabase.isS300() && fragment.dataCapTransaction != null) {
                            fragment.printCustomer();
                        }
                        new SubmitFixTicket(fragment).execute(fragment.summary);
                    } else {
                        // Declined refunds leave summary untouched.
                        fragment.showMessage("Card Refund has been NOT processed SUCCESSFULLY");
                    }
                }
            }
        }
    }
    /**
     * Uploads a signature image file for the given transaction id with the stored access token;
     * the result is not used by onPostExecute.
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean>{
        private WeakReference<FragmentFixTicket> fFragmentFixTicketRef;
        private Long tranId;
        String fullPathSignFileName = "";
        UploadSignatureAsyncTask(FragmentFixTicket fragmentFixTicket, Long tranId){
            fFragmentFixTicketRef = new WeakReference<>(fragmentFixTicket);
            this.tranId = tranId;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... fileNames) {
            // background thread
            fullPathSignFileName = fileNames[0];
            FragmentFixTicket fragmentFixTicket = fFragmentFixTicketRef.get();
            if (fragmentFixTicket != null && fragmentFixTicket.isSafe()) {
                // ConfigUtil.uploadImage receives the file path, the transaction id and the access
                // token from the database's auth info; the true returned here only means the call
                // was made.
                ConfigUtil.uploadImage(fullPathSignFileName, tranId, fragmentFixTicket.mDatabase.getAuthTokenInfo().getAccess_token());
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
    /**
     * Pulls the captured signature from the terminal into a bitmap file, stores its path on
     * dataCapTransaction, then starts UploadSignatureAsyncTask with the approved transaction's id.
     */
    private static class GetSignaturePAXAsyncTask extends AsyncTask<CommSetting, Void, String>{

        private WeakReference<FragmentFixTicket> fFragmentFixTicketRef;
        private DataCapTransactionDTO transactionDTO;
        CommSetting commset;
        GetSignaturePAXAsyncTask(FragmentFixTicket ticket, DataCapTransactionDTO transactionDTO){
            fFragmentFixTicketRef = new WeakReference<>(ticket);
            this.transactionDTO = transactionDTO;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(CommSetting... commSettings) {
            commset = commSettings[0];
            // The timeout is set to "5000" again here, whatever the caller set on the same
            // CommSetting.
            commset.setTimeOut("5000");
            FragmentFixTicket ticket = fFragmentFixTicketRef.get();
            if (ticket != null && ticket.isSafe()) {
                PAXProcessManage processManage = new PAXProcessManage(ticket.getContext(), commset);
                // Signatures are written under a Signatures folder in the external cache
                // directory; mkdir creates only that last level.
                String path = ticket.getContext().getExternalCacheDir() + File.separator + "Signatures";
                File file = new File(path);
                if (!file.exists()) file.mkdir();
                // The GETSIGNATURE command returns a string that ConvertSigToPic turns into a bmp
                // file path.
                String picBase = processManage.process("GETSIGNATURE",path);
                String pic = picBase;
                try {
                    // If conversion throws IOException, pic keeps the raw terminal result and the
                    // local path is not recorded.
                    pic = SettingINI.ConvertSigToPic(picBase, "bmp");
                    // Writes to the fragment's dataCapTransaction, which the PAX branch of
                    // DataCapTask assigned before this task started.
                    ticket.dataCapTransaction.setLocalPathSign(pic);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return pic;
            }
            // An empty path is returned when the fragment is gone; onPostExecute still starts the
            // upload task, whose own reference check then returns false.
            return "";
        }
        @Override
        protected void onPostExecute(String pic) {
            // The upload task receives whatever reference is left; a collected fragment makes it
            // skip the upload.
            new UploadSignatureAsyncTask(fFragmentFixTicketRef.get(), transactionDTO.getId()).execute(pic);
        }
    }
    /**
     * True when the loaded bill already carried an earlier fix; set in renderOldBill.
     */
    public boolean isFixedTicket() {
        return fixedTicket;
    }
    /**
     * Delta record for submission: renderOldBill fills bill id, number and POS id,
     * buildFixTicketData rebuilds its detail and extra-charge lists after every recompute, and the
     * print and submit listeners treat an empty detail list as no service change.
     */
    private FixTicket fixTicket = new FixTicket();
    /**
     * Blocks the grid, the additional-charge button and submission when true, so a bill is fixed
     * at most once from this screen.
     */
    private boolean fixedTicket = false;
    /**
     * Concurrent map of uuids already handed to the PAX terminal; entries are never removed, so
     * each retry needs a fresh uuid, which addCredit and refund generate on every call.
     */
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    /**
     * Parses fee range JSON for tech deduction ranges and card fees.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Bill-level discount ratio from load time, e.g. a 5.00 discount on a 50.00 grand total gives
     * 0.1; updateSummary reapplies it to the new grand total and renderCustomerReceipts to each
     * line.
     */
    private double discountPercent = 0D;
    /**
     * Copies to print after submit: "", "R", "C" or "RC"; an empty value makes the print dialog's
     * dismiss listener skip printing.
     */
    String printType = "";

    /**
     * Restores the ticket number when arguments carry one, otherwise prefills the first seven
     * digits from the bill sequence prefix, and reads the PassedByMaster flag; it runs on every
     * start, so returning to this screen refills the fields.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            if (getArguments().get("ticketNo")!=null){
                String ticketNo = ((String) getArguments().get("ticketNo"));
                // Numbers shorter than seven characters are ignored because setTicketNo splits at
                // positions 4 and 7.
                if (ticketNo!=null && ticketNo.length()>=7)
                this.setTicketNo(ticketNo);
            } else {
                // The prefix must be exactly seven characters to split 4 + 3, e.g. "1234567" fills
                // "1234" and "567" and moves focus to the third field for the remaining digits.
                String billNoPrefixForSearchTicket = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
                if (billNoPrefixForSearchTicket.length()==7) {
                    textTicketNo.setText(billNoPrefixForSearchTicket.substring(0, 4));
                    textTicketNo2.setText(billNoPrefixForSearchTicket.substring(4, 7));
                    this.textTicketNo3.requestFocus();
                }
            }
            // Bundles that this class builds for the Adjust Tip and Swap Tech screens carry this
            // key; when it is present here it restores the passcode skip.
            if (getArguments().get("PassedByMaster")!=null){
                isPassedByMaster = ((boolean) getArguments().get("PassedByMaster"));
            }

        } else {
            // Without arguments the same prefill runs; a prefix of any other length leaves the
            // fields empty.
            String billNoPrefixForSearchTicket = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
            if (billNoPrefixForSearchTicket.length()==7){
                textTicketNo.setText(billNoPrefixForSearchTicket.substring(0, 4));
                textTicketNo2.setText(billNoPrefixForSearchTicket.substring(4, 7));
                this.textTicketNo3.requestFocus();
            }
        }
    }
    /**
     * Splits a full number into the three fields, e.g. "1234567890" gives "1234", "567" and "890";
     * callers must pass at least seven characters.
     */
    private void setTicketNo(String ticketNo){
        textTicketNo.setText(ticketNo.substring(0,4));
        textTicketNo2.setText(ticketNo.substring(4,7));
        textTicketNo3.setText(ticketNo.substring(7,ticketNo.length()));
    }
    /**
     * Binds every view, wires the keypad, mode buttons and edit dialogs, then renders the
     * categories, the first category's services and an empty fix screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The PAX payment object exists only for that gateway type; DataCapTask checks the same
        // condition before using it.
        if (mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)){
            paxProcessPayment = new PAXProcessPayment("",getContext(),SettingINI.getCommSetting(getContext()));
        }
        view = inflater.inflate(R.layout.fragment_fix_ticket, container, false);
        textPoint = (TextView) view.findViewById(R.id.textPoint);
        textRedeemValue = (TextView) view.findViewById(R.id.textRedeemValue);
        recyclerServiceCategories = (RecyclerView) view.findViewById(R.id.recyclerView);
        gridServices = (GridView) view.findViewById(R.id.gridService);
        textTicketNo = (EditText) view.findViewById(R.id.textTicketNo);
        textTicketNo2 = (EditText) view.findViewById(R.id.textTicketNo2);
        textTicketNo3 = (EditText) view.findViewById(R.id.textTicketNo3);
        // The soft keyboard stays hidden for the ticket fields because the on-screen digit buttons
        // feed them through appendText and removeText.
        textTicketNo.setShowSoftInputOnFocus(false);
        textTicketNo2.setShowSoftInputOnFocus(false);
        textTicketNo3.setShowSoftInputOnFocus(false);
        // Focusing a field empties it, so tapping a field starts its part of the number over.
        textTicketNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo.getText().clear();
                }
            }
        });
        textTicketNo2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo2.getText().clear();
                }
            }
        });
        textTicketNo3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textTicketNo3.getText().clear();
                }
            }
        });
        // Typing a fifth character into the first field keeps four and carries the fifth into the
        // second, e.g. "12345" becomes "1234" and "5"; the nested setText fires this watcher again
        // with four characters, which does nothing.
        textTicketNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()==5){
                    textTicketNo.setText(s.toString().substring(0,4));
                    textTicketNo2.requestFocus();
                    textTicketNo2.setText(s.toString().substring(4, 5));
                    textTicketNo2.setSelection(textTicketNo2.getText().toString().length());
                }

            }
        });
        // Same carry for the second field at four characters: "5678" becomes "567" and moves "8"
        // into the third field with the cursor at its end.
        textTicketNo2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()==4){
                    textTicketNo2.setText(s.toString().substring(0,3));
                    textTicketNo3.requestFocus();
                    textTicketNo3.setText(s.toString().substring(3, 4));
                    textTicketNo3.setSelection(textTicketNo3.getText().toString().length());
                }
            }
        });
        // Once the third field has three or more characters, the full number is saved into the
        // arguments under ticketNo, which onStart restores and the navigation buttons pass on to
        // the next screen.
        textTicketNo3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()>=3){
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("ticketNo", textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString());
                    setArguments(bundle);
                }
            }
        });
        textCreditCardName = (TextView) view.findViewById(R.id.textCreditCardName);
        textDebitCardName = (TextView) view.findViewById(R.id.textDebitCardName);
        textCheckName = (TextView) view.findViewById(R.id.textCheckName);
        textGiftcardName = (TextView) view.findViewById(R.id.textGiftcardName);
        title = (TextView) view.findViewById(R.id.title);
        receiptName = (TextView) view.findViewById(R.id.receiptName);
        receiptDate = (TextView) view.findViewById(R.id.receiptDate);
        textGrandTotal = (TextView) view.findViewById(R.id.textGrandTotal);
        textExtraCharge = (TextView) view.findViewById(R.id.textExtraCharge);
        textGiftCardSales= (TextView) view.findViewById(R.id.textGiftCardSales);
        listGiftcard = (ListView) view.findViewById(R.id.listGiftcard);
        textTaxAndFeeName = (TextView) view.findViewById(R.id.textTaxAndFeeName);
        textTaxAndFeeAmount = (TextView) view.findViewById(R.id.textTaxAndFeeAmount);
        textConvenientFee = (TextView) view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = (TextView) view.findViewById(R.id.textConvenientFeeName);

        textCd = (TextView) view.findViewById(R.id.textCd);
        textCdName = (TextView) view.findViewById(R.id.textCdName);

        textExtraChargeTaxName = (TextView) view.findViewById(R.id.textExtraChargeTaxName);
        textExtraChargeTax = (TextView) view.findViewById(R.id.textExtraChargeTax);
        textCardFeeName = (TextView) view.findViewById(R.id.textCardFeeName);
        textCardFee = (TextView) view.findViewById(R.id.textCardFee);
        textDiscountSum = (TextView) view.findViewById(R.id.textDiscountSum);
        totalDue = (TextView) view.findViewById(R.id.textTotalDue);
        textTotalDueNew= (TextView) view.findViewById(R.id.textTotalDueNew);
        textTipSum = (TextView) view.findViewById(R.id.textTipSum);
        textTotalPayment = (TextView) view.findViewById(R.id.textTotalPayment);
        textCash = (TextView) view.findViewById(R.id.textCash);
        textCashRebateName = (TextView) view.findViewById(R.id.textCashRebateName);
        textCashRebate = (TextView) view.findViewById(R.id.textCashRebate);
        textCreditCard = (TextView) view.findViewById(R.id.textCreditCard);
        textGiftCard= (TextView) view.findViewById(R.id.textGiftCard);
        textOther = (TextView) view.findViewById(R.id.textOther);
        textOtherPayment1 = (TextView) view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = (TextView) view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = (TextView) view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = (TextView) view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = (TextView) view.findViewById(R.id.textOtherPayment5);
        textDebitCard = (TextView) view.findViewById(R.id.textDebitCard);
        textCheck = (TextView) view.findViewById(R.id.textCheck);

        listCardPayment= (ListView) view.findViewById(R.id.listCardPayment);
        listGiftCardPayment = (ListView) view.findViewById(R.id.listGiftCardPayment);
        listCardPaymentInfo= (ListView) view.findViewById(R.id.listCardPaymentInfo);
        dashline = view.findViewById(R.id.dashline);
        textChange = (TextView) view.findViewById(R.id.textChange);
        textRefund = (TextView) view.findViewById(R.id.textRefund);
        textRefundName = (TextView) view.findViewById(R.id.textRefundName);

        // Tip and total-due rows are hidden when the tip line is disabled.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
            ((View) textTipSum.getParent()).setVisibility(View.GONE);
            ((View) totalDue.getParent()).setVisibility(View.GONE);
        }
        // Adjust Tip needs a passcode when the S_FIX_ADJUST permission is enabled and no master
        // pass was accepted yet; otherwise it goes straight to the navigation step.
        Button btnAdjustTip = (Button) view.findViewById(R.id.btnAdjustTip);
        setButtonEffect(btnAdjustTip,R.color.color_green);
        btnAdjustTip.setOnClickListener(v -> {
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST") && !isPassedByMaster) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle("Passcode Requirement");
                dialogBuilder.setView(dialogView);
                ((TextView)dialogView.findViewById(R.id.textView1)).setText("Enter Passcode:");
                String passcodeConfig = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText userTextInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                userTextInput.setHint("");
                userTextInput.setTextSize(30);
                userTextInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // Passcodes are limited to five numeric characters.
                userTextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = dialogView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);
                // The empty positive handler is replaced after show(), which keeps the dialog open
                // on a wrong passcode instead of letting AlertDialog dismiss it automatically.
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (d, id) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (d, id) -> {
                            hideSoftKeyboard(userTextInput);
                            d.cancel();
                            sync.set(false);
                        });
                AlertDialog dlgUserInputPrice = dialogBuilder.create();
                if (userTextInput.getText().length() > 0) {
                    dlgUserInputPrice.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                dlgUserInputPrice.show();
                // Runs after show(), because getButton returns the button only once the dialog has
                // been shown.
                dlgUserInputPrice.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener((vSavePrice)->{
                    String result = userTextInput.getText().toString();
                    boolean isMatchTechDCPC = false;
                    // The master pass or the promotion setting's discount passcode is accepted
                    // outright; anything else is compared case-insensitively with the passcodes of
                    // activated staff assigned to S_FIX_ADJUST.
                    if (!ConfigUtil.MASTER_PASS.equals(result)
                            && !result.equalsIgnoreCase(passcodeConfig)) {
                        for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST")
                        ) {
                            if (permissionAccess.getAssign()
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(result)
                            ) {
                                isMatchTechDCPC = true;
                                break;
                            }
                        }
                        // A staff passcode allows navigation this time without setting
                        // isPassedByMaster, so the next press asks again.
                        if (isMatchTechDCPC){
                            hideSoftKeyboard(userTextInput);
                            // While a ticket is loaded the user must confirm leaving; with summary
                            // null the screen is replaced directly. Both routes pass the current
                            // arguments, which may hold ticketNo, plus the PassedByMaster flag.
                            if (!sync.get()) {
                                if (summary != null) {
                                    sync.set(true);
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Confirmation")
                                            .setMessage("Do you want to go to Adjust Tip ?")
                                            .setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("YES", (dialog, which) -> {
                                                sync.set(false);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                if (fragmentManager == null) return;
                                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                AbstractFragment fragment = new FragmentFixTicketAdjTip();
                                                transaction.replace(R.id.fragment_container, fragment);
                                                // Reuses this fragment's bundle, so the next screen
                                                // receives the ticket number saved by the third
                                                // field's watcher.
                                                Bundle bundle = getArguments();
                                                if (bundle == null) {
                                                    bundle = new Bundle();
                                                }
                                                bundle.putBoolean("PassedByMaster", isPassedByMaster);

                                                fragment.setArguments(bundle);
                                                transaction.commit();
                                            })
                                            .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                            .show();
                                } else {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    if (fragmentManager == null) return;
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    AbstractFragment fragment = new FragmentFixTicketAdjTip();
                                    transaction.replace(R.id.fragment_container, fragment);
                                    Bundle bundle = getArguments();
                                    if (bundle == null) {
                                        bundle = new Bundle();
                                    }
                                    bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                    fragment.setArguments(bundle);
                                    transaction.commit();
                                }
                            }
                            dlgUserInputPrice.dismiss();
                        } else {
                            // A wrong passcode keeps the dialog open with an error line; the user
                            // can retry or cancel.
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        hideSoftKeyboard(userTextInput);
                        // The master or discount passcode sets the flag before navigating, so
                        // later Adjust Tip or Swap Tech presses skip the prompt.
                        isPassedByMaster = true;
                        if (!sync.get()) {
                            if (summary != null) {
                                sync.set(true);
                                new AlertDialog.Builder(getContext())
                                        .setTitle("Confirmation")
                                        .setMessage("Do you want to go to Adjust Tip ?")
                                        .setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("YES", (dialog, which) -> {
                                            sync.set(false);
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            if (fragmentManager == null) return;
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            AbstractFragment fragment = new FragmentFixTicketAdjTip();
                                            transaction.replace(R.id.fragment_container, fragment);
                                            Bundle bundle = getArguments();
                                            if (bundle == null) {
                                                bundle = new Bundle();
                                            }
                                            bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                            fragment.setArguments(bundle);
                                            transaction.commit();
                                        })
                                        .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                        .show();
                            } else {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) return;
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                AbstractFragment fragment = new FragmentFixTicketAdjTip();
                                transaction.replace(R.id.fragment_container, fragment);
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putBoolean("PassedByMaster",isPassedByMaster);
                                fragment.setArguments(bundle);
                                transaction.commit();
                            }
                        }
                        dlgUserInputPrice.dismiss();
                    }
                    // Runs after every positive click, including a failed match, so a wrong
                    // passcode never leaves sync set.
                    sync.set(false);
                });
            } else {
                // Without a passcode requirement the arguments are passed through unchanged,
                // without adding PassedByMaster.
                if (!sync.get()) {
                    if (summary != null) {
                        sync.set(true);
                        new AlertDialog.Builder(getContext())
                                .setTitle("Confirmation")
                                .setMessage("Do you want to go to Adjust Tip ?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES", (dialog, which) -> {
                                    sync.set(false);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    if (fragmentManager == null) return;
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    AbstractFragment fragment = new FragmentFixTicketAdjTip();
                                    transaction.replace(R.id.fragment_container, fragment);
                                    fragment.setArguments(getArguments());
                                    transaction.commit();
                                })
                                .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                .show();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager == null) return;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        AbstractFragment fragment = new FragmentFixTicketAdjTip();
                        transaction.replace(R.id.fragment_container, fragment);
                        fragment.setArguments(getArguments());
                        transaction.commit();
                    }
                }
            }
        });
        // Fix is the default mode; pressing it resets the title and clears any loaded ticket.
        btnFix = (Button) view.findViewById(R.id.btnFix);
        btnFix.setSelected(true);
        btnFix.setOnClickListener(v -> {
            renderFix();
            renderNewView();
        });

        final Button btnSwapTech = (Button) view.findViewById(R.id.btnSwapTech);
        setButtonEffect(btnSwapTech,R.color.color_green);
        // Swap Tech mirrors the Adjust Tip flow with the S_FIX_TECH permission and opens
        // FragmentFixTicketSwapTech.
        btnSwapTech.setOnClickListener(v -> {
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_TECH") && !isPassedByMaster) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle("Passcode Requirement");
                dialogBuilder.setView(dialogView);
                ((TextView)dialogView.findViewById(R.id.textView1)).setText("Enter Passcode:");
                String passcodeConfig = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText userTextInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                userTextInput.setHint("");
                userTextInput.setTextSize(30);
                userTextInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                userTextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errorMessage = dialogView.findViewById(R.id.textViewErrorMessage);
                errorMessage.setPadding(0, 10, 0, 0);
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (d, id) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (d, id) -> {
                            hideSoftKeyboard(userTextInput);
                            d.cancel();
                            sync.set(false);
                        });
                AlertDialog dlgUserInputPrice = dialogBuilder.create();
                if (userTextInput.getText().length() > 0) {
                    dlgUserInputPrice.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                dlgUserInputPrice.show();

                dlgUserInputPrice.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener((vSavePrice)->{
                    String result = userTextInput.getText().toString();
                    boolean isMatchTechDCPC = false;
                    // Same acceptance order as Adjust Tip: master pass, then the discount
                    // passcode, then passcodes of activated staff assigned to S_FIX_TECH.
                    if (!ConfigUtil.MASTER_PASS.equals(result)
                            && !result.equalsIgnoreCase(passcodeConfig)) {
                        for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_TECH")
                        ) {
                            if (permissionAccess.getAssign()
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(result)
                            ) {
                                isMatchTechDCPC = true;
                                break;
                            }
                        }
                        if (isMatchTechDCPC){
                            hideSoftKeyboard(userTextInput);
                            if (!sync.get()) {
                                if (summary != null) {
                                    sync.set(true);
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Confirmation")
                                            .setMessage("Do you want to go to Fix Tech ?")
                                            .setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("YES", (dialog, which) -> {
                                                sync.set(false);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                if (fragmentManager == null) return;
                                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                AbstractFragment fragment = new FragmentFixTicketSwapTech();
                                                transaction.replace(R.id.fragment_container, fragment);
                                                Bundle bundle = getArguments();
                                                if (bundle == null) {
                                                    bundle = new Bundle();
                                                }
                                                bundle.putBoolean("PassedByMaster",isPassedByMaster);
                                                fragment.setArguments(bundle);
                                                transaction.commit();
                                            })
                                            .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                            .show();
                                } else {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    if (fragmentManager == null) return;
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    AbstractFragment fragment = new FragmentFixTicketSwapTech();
                                    transaction.replace(R.id.fragment_container, fragment);
                                    Bundle bundle = getArguments();
                                    if (bundle == null) {
                                        bundle = new Bundle();
                                    }
                                    bundle.putBoolean("PassedByMaster",isPassedByMaster);
                                    fragment.setArguments(bundle);
                                    transaction.commit();
                                }
                            }
                            dlgUserInputPrice.dismiss();
                        } else {
                            errorMessage.setText("Incorrect passcode");
                        }
                    } else {
                        // The master or discount passcode sets the flag, which is then forwarded
                        // to the Swap Tech screen.
                        isPassedByMaster = true;
                        hideSoftKeyboard(userTextInput);
                        if (!sync.get()) {
                            if (summary != null) {
                                sync.set(true);
                                new AlertDialog.Builder(getContext())
                                        .setTitle("Confirmation")
                                        .setMessage("Do you want to go to Fix Tech ?")
                                        .setCancelable(false)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton("YES", (dialog, which) -> {
                                            sync.set(false);
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            if (fragmentManager == null) return;
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            AbstractFragment fragment = new FragmentFixTicketSwapTech();
                                            transaction.replace(R.id.fragment_container, fragment);
                                            Bundle bundle = getArguments();
                                            if (bundle == null) {
                                                bundle = new Bundle();
                                            }
                                            bundle.putBoolean("PassedByMaster",isPassedByMaster);

                                            fragment.setArguments(bundle);
                                            transaction.commit();
                                        })
                                        .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                        .show();
                            } else {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) return;
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                AbstractFragment fragment = new FragmentFixTicketSwapTech();
                                transaction.replace(R.id.fragment_container, fragment);
                                Bundle bundle = getArguments();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putBoolean("PassedByMaster",isPassedByMaster);
                                fragment.setArguments(bundle);
                                transaction.commit();
                            }
                        }
                        dlgUserInputPrice.dismiss();
                    }
                    sync.set(false);
                });
            } else {
                if (!sync.get()) {
                    if (summary != null) {
                        sync.set(true);
                        new AlertDialog.Builder(getContext())
                                .setTitle("Confirmation")
                                .setMessage("Do you want to go to Fix Tech ?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES", (dialog, which) -> {
                                    sync.set(false);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    if (fragmentManager == null) return;
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    AbstractFragment fragment = new FragmentFixTicketSwapTech();
                                    transaction.replace(R.id.fragment_container, fragment);
                                    fragment.setArguments(getArguments());
                                    transaction.commit();
                                })
                                .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                                .show();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager == null) return;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        AbstractFragment fragment = new FragmentFixTicketSwapTech();
                        transaction.replace(R.id.fragment_container, fragment);
                        fragment.setArguments(getArguments());
                        transaction.commit();
                    }
                }
            }

        });

        // Search Ticket asks for confirmation only while a ticket is loaded, then passes the
        // arguments on unchanged.
        final Button btnSearchTicket = (Button) view.findViewById(R.id.btnSearchTicket);
        setButtonEffect(btnSearchTicket,R.color.color_green);
        btnSearchTicket.setOnClickListener(view -> {
            if (!sync.get()) {
                if (summary != null) {
                    sync.set(true);
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirmation")
                            .setMessage("Do you want to go to Search Ticket ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (dialog, which) -> {
                                sync.set(false);
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                if (fragmentManager == null) return;
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                AbstractFragment fragment = new FragmentSearchTicket();
                                transaction.replace(R.id.fragment_container, fragment);
                                fragment.setArguments(getArguments());
                                transaction.commit();
                            })
                            .setNegativeButton("NO", (dialog, which) -> sync.set(false))
                            .show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (fragmentManager == null) return;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    AbstractFragment fragment = new FragmentSearchTicket();
                    transaction.replace(R.id.fragment_container, fragment);
                    fragment.setArguments(getArguments());
                    transaction.commit();
                }
            }
        });


        final Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch,R.color.color_teal);
        // Search, Cancel and Enter share one listener, so Cancel re-runs the lookup and rebuilds
        // the screen from the stored bill, dropping unsubmitted edits.
        btnSearch.setOnClickListener(new SeachTicketOnClickListener(this));


        btnCancelFixed = (Button) view.findViewById(R.id.btnCancelFixed);
        AbstractFragment.setButtonEffect(btnCancelFixed,R.color.color_red);
        btnCancelFixed.setOnClickListener(new SeachTicketOnClickListener(this));

        btnSubmitFixed = (Button) view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmitFixed,R.color.color_green);
        btnSubmitFixed.setOnClickListener(new BtnSubmitOnClickListener(this));

        final Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen,R.color.color_green);
        // Leaving for the main screen always asks first; both dialog buttons reset sync before
        // closing.
        btnMainScreen.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                final Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog,
                        getContext().getString(R.string.confirm),
                        getContext().getString(R.string.msg_back_main_screen),
                        view -> {
                            sync.set(false);
                            dialog.dismiss();
                            backMainScreen();
                        }, view -> {
                            sync.set(false);
                            dialog.dismiss();
                        });
            }
        });
        final Button btnPoint = (Button) view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint,R.color.color_light_gray);
        // The point key is wired with an empty handler, so it enters nothing.
        btnPoint.setOnClickListener((view)->{
        });
        final Button btn0 = (Button) view.findViewById(R.id.btn0);
        AbstractFragment.setButtonEffect(btn0,R.color.color_light_gray);
        btn0.setOnClickListener(view -> appendText("0"));

        final Button btnUnselectTech = (Button) view.findViewById(R.id.btnUnselectTech);
        AbstractFragment.setButtonEffect(btnUnselectTech,R.color.color_light_gray);
        // The buttons with ids btnUnselectTech, btnEditCust and btnAssignMore serve as digit keys
        // 1, 2 and 3 on this screen.
        btnUnselectTech.setOnClickListener(view -> appendText("1"));

        final Button btnEditCust = (Button) view.findViewById(R.id.btnEditCust);
        AbstractFragment.setButtonEffect(btnEditCust,R.color.color_light_gray);
        btnEditCust.setOnClickListener(view -> appendText("2"));

        final Button btnAssignMore = (Button) view.findViewById(R.id.btnAssignMore);
        AbstractFragment.setButtonEffect(btnAssignMore,R.color.color_light_gray);
        btnAssignMore.setOnClickListener(view -> appendText("3"));

        final Button btn4 = (Button) view.findViewById(R.id.btn4);
        setButtonEffect(btn4,R.color.color_light_gray);
        btn4.setOnClickListener(view -> appendText("4"));

        final Button btn5 = (Button) view.findViewById(R.id.btn5);
        setButtonEffect(btn5,R.color.color_light_gray);
        btn5.setOnClickListener(view -> appendText("5"));

        final Button btn6 = (Button) view.findViewById(R.id.btn6);
        setButtonEffect(btn6,R.color.color_light_gray);
        btn6.setOnClickListener(view -> appendText("6"));

        final Button btn7 = (Button) view.findViewById(R.id.btn7);
        setButtonEffect(btn7,R.color.color_light_gray);
        btn7.setOnClickListener(view -> appendText("7"));

        final Button btn8 = (Button) view.findViewById(R.id.btn8);
        setButtonEffect(btn8,R.color.color_light_gray);
        btn8.setOnClickListener(view -> appendText("8"));

        final Button btn9 = (Button) view.findViewById(R.id.btn9);
        setButtonEffect(btn9,R.color.color_light_gray);
        btn9.setOnClickListener(view -> appendText("9"));

        final Button btnTab = (Button) view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab,R.color.color_red);
        // Clears all three ticket fields at once.
        btnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTicketNo.getText().clear();

                textTicketNo2.getText().clear();

                textTicketNo3.getText().clear();


            }
        });
        final Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete,R.color.color_red);
        // Deletes through removeText.
        btnDelete.setOnClickListener(view -> removeText());

        final Button btnEnter = (Button) view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter,R.color.color_green);
        // Enter starts the same search as the Search button.
        btnEnter.setOnClickListener(new SeachTicketOnClickListener(this));

        btnPrintFixed = (Button) view.findViewById(R.id.btnPrintCR);
        setButtonEffect(btnPrintFixed,R.color.color_blue);
        // Printing the original is offered only when nothing was changed; see
        // BtnPrintOnClickListener.
        btnPrintFixed.setOnClickListener(new BtnPrintOnClickListener(this));
        LinearLayout addService = (LinearLayout) view.findViewById(R.id.addService);
        setButtonEffect(addService,R.color.color_blue_light);
        // Adds a free-priced "Additional Charge" line to the selected customer for the selected
        // tech. It acts only in FIX_SERVICE mode, on a ticket without an earlier fix, with a
        // customer receipt selected.
        addService.setOnClickListener(view -> {
            if (!title.getText().toString().equalsIgnoreCase(FIX_SERVICE)) {
                return;
            }
            if (!fixedTicket && receiptAdapter != null && receiptAdapter.getSelected() >= 0) {
                if (!sync.get()) {
                    sync.set(true);
                    // A tech id of 0 from the receipt adapter triggers the warning to pick a
                    // service line first; the warning's OK button releases sync.
                    if (this.receiptAdapter.getTechId() == 0L) {
                        new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select service(s) to be fixed FIRST.")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNeutralButton("OK", (d, id) -> sync.set(false)).show();
                        return;
                    }
                    Service service = new Service();
                    service.setId(0L);
                    if (isExistService(service, receiptAdapter.getItem(receiptAdapter.getSelected()).getDetails())) {
                        showMessage("Already had this service");
                        sync.set(false);
                        return;
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Additional Charge");
                    View addChargeView = inflater.inflate(R.layout.layout_add_service_deduction, null);
                    dialogBuilder.setView(addChargeView);
                    EditText userTextInput = (EditText) addChargeView.findViewById(R.id.editTextDialogUserInput);
                    userTextInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                    EditText editTextNoOfTurn = (EditText) addChargeView.findViewById(R.id.editTurn);
                    // The turn field's row is hidden unless turns are counted by service and
                    // editing turns in a service is enabled.
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
                            || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()){
                        ((View) editTextNoOfTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTextNoOfTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
                    EditText editTextDeduction = (EditText) addChargeView.findViewById(R.id.editDeduction);
                    TextView errorMessage = addChargeView.findViewById(R.id.textViewErrorMessage);
                    // Each input empties on focus so a tap starts a fresh value.
                    userTextInput.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            userTextInput.getText().clear();
                        }
                    });
                    editTextNoOfTurn.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            editTextNoOfTurn.getText().clear();
                        }
                    });
                    editTextDeduction.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            editTextDeduction.getText().clear();
                        }
                    });
                    // The builder's OK handler is replaced after show() so validation failures
                    // keep the dialog open.
                    dialogBuilder.setCancelable(false)
                            .setPositiveButton("OK", (d, id) -> {
                                sync.set(false);
                            })
                            .setNegativeButton("CANCEL", (d, id) -> {
                                hideSoftKeyboard(userTextInput);
                                d.cancel();
                                sync.set(false);
                            });
                    AlertDialog dlgExtraCharge = dialogBuilder.create();
                    dlgExtraCharge.setIcon(android.R.drawable.ic_input_add);
                    // The keyboard is forced visible since all three values are typed.
                    dlgExtraCharge.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    WindowManager.LayoutParams layoutParams = dlgExtraCharge.getWindow().getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.y = 5;
                    // sync is released as soon as the dialog shows and again on dismiss, so the
                    // flag only covers the time until the dialog appears.
                    dlgExtraCharge.setOnShowListener((d) -> {
                        sync.set(false);
                    });
                    dlgExtraCharge.setOnDismissListener((d) -> {
                        sync.set(false);
                    });
                    dlgExtraCharge.show();
                    // Width is applied after show(): 500 wide with wrap-content height.
                    dlgExtraCharge.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
                    dlgExtraCharge.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        // Checks price, then turns, then deduction; the first unparsable value
                        // gets a message and focus, and the dialog stays open.
                        Boolean isLogic = true;
                        if (!NumberUtil.checkTextParseDouble(userTextInput.getText().toString())) {
                            errorMessage.setText("Please enter price!");
                            userTextInput.requestFocus();
                            isLogic = false;
                        } else if (!NumberUtil.checkTextParseDouble(editTextNoOfTurn.getText().toString())) {
                            editTextNoOfTurn.requestFocus();
                            errorMessage.setText("Please enter No of Turn!");
                            isLogic = false;
                        } else if (!NumberUtil.checkTextParseDouble(editTextDeduction.getText().toString())) {
                            errorMessage.setText("Please enter deduction!");
                            editTextDeduction.requestFocus();
                            isLogic = false;
                        } else {
                            // Builds an in-memory Service with id 0, the additional-service flag
                            // and the three typed values, and adds it at its sale price through
                            // addService.
                            Service extraCharge = new Service();
                            extraCharge.setId(0L); // for bill detail to identify
                            extraCharge.setAdditionalService(true);
                            extraCharge.setName("Additional Charge");
                            extraCharge.setDescription("Additional Charge");
                            extraCharge.setSalePrice(NumberUtil.parseDouble(userTextInput.getText().toString()));
                            extraCharge.setDeduction(NumberUtil.parseDouble(editTextDeduction.getText().toString()));
                            extraCharge.setNumberOfTurn(NumberUtil.parseDouble(editTextNoOfTurn.getText().toString()));
                            addService(extraCharge.getSalePrice(), extraCharge);

                        }
                        if (isLogic) {
                            hideSoftKeyboard(userTextInput);
                            dlgExtraCharge.dismiss();
                        }
                    });
                }
            }
        });
        // Adds an amount under the fixed name "Product Sales"; amounts of zero or less close the
        // dialog without adding anything, and repeated entries merge into one new charge through
        // addExtraChargeDetail.
        final Button btnExtraCharge = (Button) view.findViewById(R.id.btnExtraCharge);
        setButtonEffect(btnExtraCharge,R.color.color_blue_light);
        btnExtraCharge.setOnClickListener(v -> {
            if(summary == null) return;
            if (!sync.get()) {
                sync.set(true);
                View amountInputView = inflater.inflate(R.layout.layout_amount_dialog, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setIcon(android.R.drawable.ic_input_add);
                dialogBuilder.setTitle("Product Sales");
                dialogBuilder.setView(amountInputView);
                EditText userTextInput = (EditText) amountInputView.findViewById(R.id.editTextDialogUserInput);
                TextView errorMessage = amountInputView.findViewById(R.id.textViewErrorMessage);
                dialogBuilder.setCancelable(false)
                        .setPositiveButton("OK", (d, id) -> {
                            sync.set(false);
                        })
                        .setNegativeButton("CANCEL", (d, id) -> {
                            hideSoftKeyboard(userTextInput);
                            d.cancel();
                            sync.set(false);
                        });
                AlertDialog dlgExtraCharge = dialogBuilder.create();
                dlgExtraCharge.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams layoutParams = dlgExtraCharge.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.y = 5;
                dlgExtraCharge.show();
                dlgExtraCharge.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    boolean isLogic = true;
                    if (!NumberUtil.checkTextParseDouble(userTextInput.getText().toString())) {
                        errorMessage.setText("Please enter amount!");
                        isLogic = false;
                    } else {
                        ExtraChargeDetail charge = new ExtraChargeDetail();
                        charge.setName("Product Sales");
                        charge.setPrice(NumberUtil.parseDouble(userTextInput.getText().toString()));
                        if (charge.getPrice() > 0)
                            addExtraChargeDetail(charge);
                    }
                    if (isLogic) {
                        hideSoftKeyboard(userTextInput);
                        dlgExtraCharge.dismiss();
                        sync.set(false);
                    }

                });
                // Released right after show(), as in the other extra-charge dialog.
                sync.set(false);
            }
        });

        // Same as the Product Sales button but with a user-typed item name; the amount field gets
        // focus first.
        LinearLayout btnExtraSale = (LinearLayout) view.findViewById(R.id.btnExtraSale);
        setButtonEffect(btnExtraSale,R.color.color_blue_light);
        btnExtraSale.setOnClickListener(v -> {
            if(summary == null) return;
            if (!sync.get()) {
                sync.set(true);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle("Product Sales");
                View dialogView = inflater.inflate(R.layout.layout_extra_charge_customized, null);
                dialogBuilder.setView(dialogView);
                EditText userTextInput = (EditText) dialogView.findViewById(R.id.editExtraSaleName);
                EditText editAmount = (EditText) dialogView.findViewById(R.id.editAmount);
                TextView errorMessage = dialogView.findViewById(R.id.textViewErrorMessage);
                dialogBuilder.setCancelable(false)
                        .setPositiveButton("OK", (d, id) -> {
                            sync.set(false);
                        })
                        .setNegativeButton("CANCEL", (d, id) -> {
                            hideSoftKeyboard(userTextInput);
                            d.cancel();
                            sync.set(false);
                        });
                AlertDialog dlgExtraCharge = dialogBuilder.create();

                dlgExtraCharge.setIcon(android.R.drawable.ic_input_add);
                dlgExtraCharge.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams layoutParams = dlgExtraCharge.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.y = 5;
                dlgExtraCharge.show();
                editAmount.requestFocus();
                // The name field empties on focus and falls back to the extra_charge_name string
                // if it is blank when focus leaves.
                userTextInput.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus){
                        userTextInput.setText("",TextView.BufferType.EDITABLE);
                    }else{
                        if (userTextInput.getText().length()==0){
                            userTextInput.setText(R.string.extra_charge_name);
                        }
                    }
                });

                dlgExtraCharge.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    boolean isLogic = true;
                    // A blank name or an unparsable amount keeps the dialog open; a non-positive
                    // amount closes it without adding.
                    if (TextUtils.isEmpty(userTextInput.getText().toString().trim())) {
                        errorMessage.setText("Please enter Item Name!");
                        userTextInput.requestFocus();
                        isLogic = false;
                    } else if (!NumberUtil.checkTextParseDouble(editAmount.getText().toString().trim())) {
                        errorMessage.setText("Please enter Amount!");
                        editAmount.requestFocus();
                        isLogic = false;
                    } else {
                        ExtraChargeDetail charge = new ExtraChargeDetail();
                        charge.setName(userTextInput.getText().toString().trim());
                        charge.setPrice(NumberUtil.parseDouble(editAmount.getText().toString().trim()));
                        if (charge.getPrice() > 0) {
                            addExtraChargeDetail(charge);
                        }
                    }
                    if (isLogic) {
                        hideSoftKeyboard(userTextInput);
                        dlgExtraCharge.dismiss();
                        sync.set(false);
                    }

                });
                sync.set(false);
            }
        });
        // Initial state: categories listed, the first category's services shown when any exist,
        // fix mode on and no ticket loaded.
        renderServiceCategories();
        if (mDatabase.getServiceCategoryModel().getServiceCategories().size() > 0)
            renderServices(mDatabase.getServiceCategoryModel().getServiceCategories().get(0).getId());
        renderFix();
        renderNewView();
        return view;
    }

    /**
     * Merges a charge into every unsaved extra with the same name, ignoring case, by adding its
     * price; saved extras (getNew false) are never merged into. Otherwise the charge is appended
     * as new with id size + 1, e.g. id 3 when two extras exist, and the receipts are recomputed.
     */
    private void addExtraChargeDetail(ExtraChargeDetail charge) {
        // merge into an existing new charge with the same name
        boolean isNew = true;
        for (ExtraChargeDetail extra:this.summary.getExtraChargeDetails()
        ) {
            if (extra.getNew() && extra.getName().equalsIgnoreCase(charge.getName())){
                extra.setPrice(extra.getPrice()+ charge.getPrice());
                isNew = false;
            }
        }

        if (isNew){
            charge.setId(this.summary.getExtraChargeDetails().size()+1L);
            charge.setNew(true);
            this.summary.getExtraChargeDetails().add(charge);
        }
        renderCustomerReceipts();
    }

    /**
     * Switches the screen into service-editing mode: the title becomes FIX_SERVICE and the submit,
     * cancel, extra-sale, extra-charge, grid and category controls are shown.
     */
    private void renderFix() {
        title.setText(FIX_SERVICE);
        btnFix.setSelected(true);
        btnSubmitFixed.setVisibility(View.VISIBLE);
        btnCancelFixed.setVisibility(View.VISIBLE);
        ((LinearLayout)this.view.findViewById(R.id.btnExtraSale)).setVisibility(View.VISIBLE);
        ((Button)this.view.findViewById(R.id.btnExtraCharge)).setVisibility(View.VISIBLE);
        ((View)gridServices.getParent()).setVisibility(View.VISIBLE);
        ((View)recyclerServiceCategories.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Removes the tech-side copy of a customer line: the first earning under the same tech that
     * matches service id, service name and customer id. The labelled break leaves both loops right
     * after removal, so the modified list is not iterated any further.
     */
    public void removeBillDetail(BillDetail selectedBillDetail) {
        outer:
        for (TechBill techReceipt : summary.getTechBills()) {
            if (Objects.equals(techReceipt.getTech().getId(), selectedBillDetail.getTechId())) {
                for (BillDetail earning : techReceipt.getDetails()) {
                    if (Objects.equals(earning.getServiceId(), selectedBillDetail.getServiceId())
                            && Objects.equals(earning.getServiceName(), selectedBillDetail.getServiceName())
                            && Objects.equals(earning.getCustomerId(), selectedBillDetail.getCustomerId())
                    ) {
                        techReceipt.getDetails().remove(earning);
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * Prepares a found bill for editing. An earlier fix is merged into it first, customer bill by
     * customer bill in list order, with its totals added, and fixedTicket then blocks any further
     * change.
     */
    private void renderOldBill(Bill result) {
        fixedTicket = false;
        if(result.getFixBill() != null) {
            fixedTicket = true;
            int index = 0;
            // Fix-bill customers are matched to the bill's customers by position, so both lists
            // must be in the same order and the fix bill must not have more customers.
            for (CustomerBill customerFixBill : result.getFixBill().getCustomerBills()) {
                result.getCustomerBills().get(index).getDetails().addAll(customerFixBill.getDetails());
                index++;
            }
            // Totals are summed, e.g. grand total 50.00 plus a fix of 10.00 shows 60.00, so the
            // screen reflects the bill after its earlier fix.
            result.setGrandTotal(result.getGrandTotal() + result.getFixBill().getGrandTotal());
            result.setDiscount(result.getDiscount() + result.getFixBill().getDiscount());
            result.setExtraCharge(result.getExtraCharge() + result.getFixBill().getExtraCharge());
            result.setTotalDue(result.getTotalDue() + result.getFixBill().getTotalDue());
            result.setTotalPayment(result.getTotalPayment() + result.getFixBill().getTotalPayment());
            result.setServiceFee(result.getServiceFee() + result.getFixBill().getServiceFee());
            result.setExtraChargeTax(result.getExtraChargeTax()+ result.getFixBill().getExtraChargeTax());
        }

        summary = result;
        // Snapshot taken after merging and before any edit; nothing later in this class updates
        // it.
        oldBill = GsonUtils.deepCopy(result, Bill.class);
        // Only a positive grand total produces a new ratio; otherwise discountPercent keeps its
        // earlier value.
        if (summary.getGrandTotal() > 0L)
            discountPercent = summary.getDiscount() / summary.getGrandTotal();
        // The edited bill takes this station's suffix index.
        summary.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        // fixTicket is reused across searches; only its bill fields are set here, and its lists
        // are rebuilt by renderCustomerReceipts below.
        if (fixTicket == null) {
            fixTicket = new FixTicket();
        }
        fixTicket.setBillId(result.getId());
        fixTicket.setBillNo(result.getBillNo());
        fixTicket.setPosId(result.getPosId());
        fixTicket.setValidate(true);
        ListView techReceiptsLv = (ListView) view.findViewById(R.id.tech_receipts);
        ListView customerReceiptsLv = (ListView) view.findViewById(R.id.customer_receipts);
        // The adapter works on the bill's own customer bill list, so changes made through it show
        // directly in summary.
        receiptAdapter = new FixTicketCustomerReceiptAdapter(getContext(), R.layout.adapter_payment_customer_receipt, result.getCustomerBills());
        // Adapter mode follows the title: FIX_TICKET for service editing, FIX_TICKET_TECH for the
        // swap title and DATACAP otherwise.
        if (title.getText().toString().equalsIgnoreCase(FIX_SERVICE)) {
            receiptAdapter.setServiceReceiptType(ServiceReceiptType.FIX_TICKET);
        } else if (title.getText().toString().equalsIgnoreCase(FIX_TECH)) {
            receiptAdapter.setServiceReceiptType(ServiceReceiptType.FIX_TICKET_TECH);
        }
        else {
            receiptAdapter.setServiceReceiptType(ServiceReceiptType.DATACAP);
        }
        // The first customer is selected by default, so service additions target it until another
        // is chosen.
        receiptAdapter.setSelected(0);
        receiptAdapter.setParent(this);

        customerReceiptsLv.setAdapter(receiptAdapter);
        // Recomputes totals and fixTicket; renderSummary runs inside this call and again on the
        // next line.
        renderCustomerReceipts();
        renderSummary();
    }
    /**
     * Lists categories horizontally; a tap highlights the position and reloads the grid with that
     * category's services.
     */
    private void renderServiceCategories() {
        serviceCategoryAdapter = new ServiceCategoryAdapter(getContext(),
                mDatabase.getServiceCategoryModel().getServiceCategories());
        recyclerServiceCategories.setAdapter(serviceCategoryAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerServiceCategories.setLayoutManager(mLayoutManager);

        recyclerServiceCategories.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), recyclerServiceCategories, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The category list is fetched again on each tap and indexed by the tapped
                        // position.
                        ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(position);
                        serviceCategoryAdapter.setSelectedPos(position);
                        serviceCategoryAdapter.notifyDataSetChanged();
                        renderServices(serviceCategory.getId());
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
    }

    /**
     * Loads the category's services and clears their auto discount and selection before showing
     * them.
     */
    private void renderServices(Long id) {
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
        for (Service ser : currentServices) {
            ser.setAutoDiscount(0.0);
            ser.setSelect(false);
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
        gridServices.setAdapter(serviceAdapter);
        // Adds the tapped service to the selected customer only in FIX_SERVICE mode on a ticket
        // without an earlier fix, with a receipt selected and a tech chosen through a service
        // line.
        gridServices.setOnItemClickListener((parent, v, position, id1) -> {
            if (!title.getText().toString().equalsIgnoreCase(FIX_SERVICE)) {
                return;
            }
            if (!fixedTicket && receiptAdapter != null && receiptAdapter.getSelected() >= 0) {
                if (receiptAdapter.getTechId() == 0) {
                    new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select service(s) to be fixed FIRST.")
                            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                            .setNeutralButton("OK", null).show();
                    return;
                }
                Service service = currentServices.get(position);
                if (isExistService(service, receiptAdapter.getItem(receiptAdapter.getSelected()).getDetails())) {
                    showMessage("Already had this service");
                    sync.set(false);
                    return;
                }
                // Services flagged plus-amount ask for a price and turns first; both fields start
                // read-only with the defaults and become editable, emptied and keyboard-backed
                // only when tapped.
                if (service.isPlusAmount()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Price Confirmation");
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_service_plus, null);
                    dialogBuilder.setView(dialogView);
                    EditText userTextInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                    TextView tvDeduction = (TextView) dialogView.findViewById(R.id.tvDeduction);

                    TextView textName = (TextView) dialogView.findViewById(R.id.textName);
                    textName.setText(service.getName());

                    tvDeduction.setText(FormatUtils.df2max.format(service.getDeduction()));
                    EditText editTextNoOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
                            || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()){
                        ((View) editTextNoOfTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTextNoOfTurn.setText(FormatUtils.df2max.format(service.getNumberOfTurn()));
                    editTextNoOfTurn.setShowSoftInputOnFocus(false);
                    editTextNoOfTurn.setFocusableInTouchMode(false);
                    editTextNoOfTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
                    editTextNoOfTurn.setOnClickListener(v1 -> {
                        editTextNoOfTurn.getText().clear();
                        editTextNoOfTurn.setShowSoftInputOnFocus(true);
                        editTextNoOfTurn.setFocusableInTouchMode(true);
                        editTextNoOfTurn.requestFocus();
                        showSoftKeyboard(editTextNoOfTurn);
                    });
                    userTextInput.setShowSoftInputOnFocus(false);
                    userTextInput.setFocusableInTouchMode(false);
                    userTextInput.setText(FormatUtils.df2max.format(service.getSalePrice()));
                    userTextInput.setOnClickListener(v1 -> {
                        userTextInput.getText().clear();
                        userTextInput.setShowSoftInputOnFocus(true);
                        userTextInput.setFocusableInTouchMode(true);
                        userTextInput.requestFocus();
                        showSoftKeyboard(userTextInput);
                    });

                    TextView errorMessage = dialogView.findViewById(R.id.textViewErrorMessage);

                    dialogBuilder.setCancelable(false).setPositiveButton("OK", (d, id2) -> {
                        sync.set(false);
                    }).setNegativeButton("CANCEL", (d, id2) -> {
                        hideSoftKeyboard(userTextInput);
                        d.cancel();
                        sync.set(false);
                    });
                    AlertDialog dlgUserInputPrice = dialogBuilder.create();
                    dlgUserInputPrice.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dlgUserInputPrice.show();
                    // Price must parse, then turns; failures keep the dialog open with a message.
                    dlgUserInputPrice.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener((vSavePrice) -> {
                        boolean isLogic = true;
                        if (!NumberUtil.checkTextParseDouble(userTextInput.getText().toString())) {
                            userTextInput.requestFocus();
                            errorMessage.setText("Please enter amount!");
                            isLogic = false;
                        } else if (!NumberUtil.checkTextParseDouble(editTextNoOfTurn.getText().toString())) {
                            editTextNoOfTurn.requestFocus();
                            errorMessage.setText("Please enter No of Turn!");
                            isLogic = false;
                        } else {
                            // A deep copy carries the changed turn count so the grid's Service
                            // object keeps its own value.
                            Service otherService = GsonUtils.deepCopy(service, Service.class);
                            otherService.setNumberOfTurn(NumberUtil.parseDouble(editTextNoOfTurn.getText().toString()));
                            addService(NumberUtil.parseDouble(userTextInput.getText().toString()), otherService);
                        }
                        if (isLogic) {
                            hideSoftKeyboard(userTextInput);
                            dlgUserInputPrice.dismiss();
                        }

                    });

                } else {
                    // Other services are added straight at their sale price.
                    addService(service.getSalePrice(), service);
                }
            }
        });
    }

    /**
     * Creates a new line on the selected customer bill for the adapter's selected tech and
     * attaches the same object to the matching tech bill, so later recomputes change both at once.
     * It then offers any newly matched combo once per customer and recomputes everything.
     */
    private void addService(Double finalPrice, Service otherService) {
        CustomerBill customerReceipt = receiptAdapter.getItem(receiptAdapter.getSelected());
        BillDetail customerBillDetail = new BillDetail();
        customerBillDetail.setNew(true);
        customerBillDetail.setCustomerId(customerReceipt.getCustomer().getId());
        customerBillDetail.setTechId(receiptAdapter.getTechId());
        // findTechByIdInLocal must find the selected tech; its nickname is copied onto the line.
        customerBillDetail.setTechNick(mDatabase.getTechModel().findTechByIdInLocal(customerBillDetail.getTechId()).getNickName());
        customerBillDetail.setServiceId(otherService.getId());
        // A repeated service gets the count appended, e.g. when countExistService returns 1 the
        // name becomes "<name> 1".
        long count = countExistService(otherService, customerReceipt.getDetails());
        if (count > 0L)
            customerBillDetail.setServiceName(otherService.getName() + " " + (count));
        else
            customerBillDetail.setServiceName(otherService.getName());
        customerBillDetail.setServicePrice(finalPrice);
        customerBillDetail.setOriginalPrice(otherService.getOriginalPrice());
        customerBillDetail.setServiceDiscount(otherService.getDiscount());
        customerBillDetail.setDeduction(otherService.getDeduction());
        customerBillDetail.setNumberOfTurn(otherService.getNumberOfTurn());
        customerReceipt.getDetails().add(customerBillDetail);
        // Every tech bill for that tech receives the same BillDetail instance and the main-tech
        // flag of that tech bill.
        for (TechBill techReceipt : summary.getTechBills()) {
            if (Objects.equals(techReceipt.getTech().getId(), customerBillDetail.getTechId())) {
                customerBillDetail.setMainTech(techReceipt.getMainTech());
                techReceipt.getDetails().add(customerBillDetail);
            }
        }
        // The combo check uses the customer's full detail list, including the line just added.
        comboService = mDatabase.getComboServiceModel().checkComboServices(customerReceipt.getDetails());

        // Combo ids are recorded before the dialog opens, so answering NO still keeps the offer
        // from coming back for this customer.
        if (comboService != null && !customerReceipt.getShowedComboIds().contains(comboService.getId())) {
            customerReceipt.getShowedComboIds().add(comboService.getId());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LinearLayout body = new LinearLayout(dialogBuilder.getContext());
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(10, 10, 10, 10);

            TextView textHeader = new TextView(dialogBuilder.getContext());
            textHeader.setText("Do you want to APPLY COMBO ?");
            textHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            textHeader.setPadding(5, 0, 5, 15);
            body.addView(textHeader);

            // One row per non-deleted combo part: name, price change (combo sale minus original)
            // and new price; e.g. a 30.00 line with combo sale 25.00 and original 30.00 shows
            // -5.00 and 25.00. If several lines share the service, the last one sets the shown
            // price.
            for (ComboServiceDetail detail: comboService.getComboServieDetails()) {
                if (detail.getDeleted()) continue;
                LinearLayout comboLinerLayout = new LinearLayout(dialogBuilder.getContext());
                comboLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
                comboLinerLayout.setPadding(15, 5, 5, 5);

                LinearLayout.LayoutParams param =
                        new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tvServiceName = new TextView(dialogBuilder.getContext());
                tvServiceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tvServiceName.setText(detail.getName());

                comboLinerLayout.addView(tvServiceName, param);

                TextView tvServiceDiscount = new TextView(dialogBuilder.getContext());
                tvServiceDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                param =
                        new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvServiceDiscount.setText(FormatUtils.df2.format(
                        detail.getSalePrice() - detail.getOriginalSalePrice()));
                tvServiceDiscount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                comboLinerLayout.addView(tvServiceDiscount, param);

                double newPrice = 0;
                for (BillDetail billDetail : customerReceipt.getDetails()) {
                    if (detail.getServiceDTO().getId().longValue() == billDetail.getServiceId().longValue()) {
                        newPrice = billDetail.getServicePrice() + detail.getSalePrice() - detail.getOriginalSalePrice();
                    }
                }
                TextView tvServicePrice = new TextView(dialogBuilder.getContext());
                tvServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                tvServicePrice.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                tvServicePrice.setText(FormatUtils.df2.format(newPrice));
                comboLinerLayout.addView(tvServicePrice, param);

                body.addView(comboLinerLayout);
            }

            dialogBuilder.setTitle("Combo Confirmation");
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            dialogBuilder.setView(body);
            // YES applies the change to every non-deleted line of each combo service, records the
            // combo id and original price, and swaps in the combo's turns and deduction while
            // keeping the old deduction as originalDeduct.
            dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                for (ComboServiceDetail detail: comboService.getComboServieDetails()) {
                    for (BillDetail billDetail: customerReceipt.getDetails()) {
                        if (detail.getServiceDTO().getId().longValue() == billDetail.getServiceId().longValue()) {
                            if (!billDetail.getDeleted()) {
                                billDetail.setServicePrice(Double.parseDouble(String.valueOf(billDetail.getServicePrice() + detail.getSalePrice() - detail.getOriginalSalePrice())));
                                billDetail.setComboServiceId((comboService.getId()));
                                billDetail.setOriginalPrice(detail.getOriginalSalePrice());
                                billDetail.setNumberOfTurn(detail.getNumberOfTurn());
                                billDetail.setOriginalDeduct(billDetail.getDeduction());
                                billDetail.setDeduction(detail.getDeduction());

                            }
                        }
                    }
                }
                // Update Combo price
                renderCustomerReceipts();
            });
            dialogBuilder.setNegativeButton(android.R.string.no, null);
            dialogBuilder.create().show();
        }

        // Receipts recompute right away; YES recomputes again with the combo prices.
        renderCustomerReceipts();
    }
    /**
     * Prints the fixed-ticket layout for the given number and copy label, connecting the printer
     * first when needed; any exception is only logged, so the caller continues either way.
     */
    private void printFixedTicket(String fixBillNo, String copyName){
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            PrinterUtils.printFixedTicket(summary, fixBillNo, copyName, fixTicket, dataCapTransaction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Recomputes every customer line and every tech bill from the current details, then the bill
     * summary and the fixTicket deltas. Edits call it after changing summary's lists; it keeps no
     * state of its own beyond the shared discountPercent.
     */
    public void renderCustomerReceipts() {
        for (CustomerBill receipt : summary.getCustomerBills()) {
            // calculate  by each detail
            if (Objects.requireNonNull(receipt).getDiscountPercent() == null) {
                // Ratios are derived once per receipt when missing, e.g. subtotal 100.00 with
                // discount 10.00 and promotion 5.00 gives 0.1 and 0.05; later passes reuse them
                // even after the subtotal changes.
                double discountPercent = receipt.getSubTotal() == 0
                        ? 0 : receipt.getDiscount() / receipt.getSubTotal();
                double promotionPercent = receipt.getSubTotal() == 0
                        ? 0 : receipt.getPromotion() / receipt.getSubTotal();
                receipt.setDiscountPercent(discountPercent);
                receipt.setPromotionPercent(promotionPercent);
            }

            // Only non-deleted lines count toward the receipt subtotal.
            double totalServicePrice = 0;
            for (BillDetail detail : receipt.getDetails()) {
                if (!detail.getDeleted()) {
                    totalServicePrice = totalServicePrice + detail.getServicePrice();
                }
                // The line discount applies the bill-level discountPercent to the price after
                // promotion and service discount, e.g. 0.1 × (40.00 × (1 − 0.25) − 0) = 3.00.
                // Deleted lines get a value too, though totals skip them.
                detail.setDiscount(this.discountPercent * (detail.getServicePrice() * (1- receipt.getPromotionPercent()) - detail.getServiceDiscount()));

                if (receipt.getPromotionPercent() > 0){
                    // The promotion share is percent times price, e.g. 0.25 × 40.00 = 10.00, and
                    // its expense is that share times the line's expense percent over 100.
                    detail.setPromotion(receipt.getPromotionPercent()*detail.getServicePrice());
                    detail.setPromoExpense(detail.getPromotion()*detail.getPromotionExpensePercent()/100);
                }
                //show rewards
                if (receipt.getRedeemedAmt()>0d){
                    // Rewards split in proportion to price, e.g. 10.00 redeemed, price 40.00 and
                    // new subtotal 80.00 give 5.00; a zero new subtotal gives 0.
                    detail.setRewardsExpense(receipt.getNewSubTotal()==0? 0 : receipt.getRedeemedAmt()*detail.getServicePrice() / receipt.getNewSubTotal());
                }
                // Tech totals are rebuilt from zero for every tech bill on each customer line, so
                // the values left after the last line are the ones that remain.
                for (TechBill techReceipt : summary.getTechBills()) {
                    double serviceCount = 0D;
                    double serviceTotal = 0D;
                    double deduction = 0D;
                    double rewardDetail = 0D;
                    double serviceCountAcrylic = 0D;
                    double amountAcrylic = 0D;
                    double discountCust = 0D;
                    double discount = 0D;
                    Map<Long, BillDetail> mapBillDetailPromo = new HashMap<>();
                    for (BillDetail earning : techReceipt.getDetails()) {
                        // Tech earnings matching this line by id and service name take its
                        // discount, deletion and promotion fields, keeping the two sides
                        // consistent for lines that are not the same object.
                        if (Objects.equals(earning.getId(), detail.getId())
                                && Objects.equals(earning.getServiceName(), detail.getServiceName())
                        ) {
                            earning.setServiceDiscount(detail.getServiceDiscount());
                            earning.setDiscount(detail.getDiscount());
                            earning.setDiscountCust(detail.getDiscountCust());
                            earning.setDeleted(detail.getDeleted());
                            earning.setPromotionType(detail.getPromotionType());
                            earning.setPromotion(detail.getPromotion());
                            earning.setPromoExpense(detail.getPromoExpense());
                            earning.setPromotionExpensePercent(detail.getPromotionExpensePercent());
                            //show rewards
                            earning.setRewardsExpense(detail.getRewardsExpense());
                        }
                        if (!earning.getDeleted()) {
                            // Promotions are grouped by customer into deep copies, so the caption
                            // gets one entry per customer and the copies can be summed without
                            // touching the real earnings.
                            if (earning.getPromotion()>0.0001) {
                                if (mapBillDetailPromo.containsKey(earning.getCustomerId())){
                                    BillDetail o = mapBillDetailPromo.get(earning.getCustomerId());
                                    o.setPromotion(o.getPromotion()+earning.getPromotion());
                                    o.setPromoExpense(o.getPromoExpense()+earning.getPromoExpense());
                                } else {
                                    mapBillDetailPromo.put(earning.getCustomerId(), GsonUtils.deepCopy(earning,BillDetail.class));
                                }
                            }
                            // Sums over non-deleted earnings; serviceCount holds the promotion
                            // total, deduction the promo expense and rewardDetail the line
                            // deductions.
                            serviceCount = serviceCount + earning.getPromotion();
                            deduction = deduction + earning.getPromoExpense();
                            discountCust = discountCust + earning.getServiceDiscount();
                            discount = discount + earning.getDiscount();
                            serviceCountAcrylic = serviceCountAcrylic + earning.getNumberOfTurn();
                            serviceTotal = serviceTotal + earning.getServicePrice();
                            rewardDetail = rewardDetail + earning.getDeduction();
                            if (earning.getDiscountAcrylic()>0){
                                // Discounted amount for lines with a discount percent, e.g. 40.00
                                // with 10 gives 36.00.
                                amountAcrylic = amountAcrylic + (earning.getServicePrice()- earning.getDiscountAcrylic()/100D*earning.getServicePrice());
                            }
                        }
                    }
                    // get caption + assign tech
                    techReceipt.setPromotion(serviceCount);
                    techReceipt.setPromoExpense(deduction);
                    // Caption lines look like "(T) t/o (30 | 70)" from the promotion type's first
                    // letter and expense versus tech percent, with amounts like "(3.00 | 7.00)";
                    // the two blocks are joined by "#".
                    if (techReceipt.getPromotion()>0) {
                        List<String> promotionLst = new ArrayList<>();
                        List<String> promoExpenseLst = new ArrayList<>();
                        for (BillDetail billDetailPromo : mapBillDetailPromo.values()) {
                            if (!billDetailPromo.getDeleted()) {
                                String promotionType = TextUtils.isEmpty(billDetailPromo.getPromotionType()) ? "" : billDetailPromo.getPromotionType().substring(0, 1);
                                int techPercent = 100 - billDetailPromo.getPromotionExpensePercent().intValue();
                                promotionLst.add(String.format("(%s) t/o (%s)", promotionType, billDetailPromo.getPromotionExpensePercent().intValue() + " | " + techPercent));
                                promoExpenseLst.add(String.format("(%s | %s)", FormatUtils.df2.format(billDetailPromo.getPromoExpense()), FormatUtils.df2.format(billDetailPromo.getPromotion() - billDetailPromo.getPromoExpense())));
                            }
                        }
                        String strPromotion = TextUtils.join("\n", promotionLst);
                        String promoExpense = TextUtils.join("\n", promoExpenseLst);
                        techReceipt.setPromotionCaption(strPromotion + "#" + promoExpense);
                    } else {
                        techReceipt.setPromotionCaption("");
                    }

                    // Manual monitor forces turns to 0 regardless of the summed turns.
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()){
                        techReceipt.setNoOfTurn(0D);
                    } else
                        techReceipt.setNoOfTurn(serviceCountAcrylic);
                    techReceipt.setSubTotal(serviceTotal);
                    techReceipt.setDeduction(rewardDetail);

                    // With deduction by amount enabled and range data present, the JSON ranges are
                    // parsed on every pass and applyDeductionByTransPerTech is called on the tech
                    // bill.
                    if (mDatabase.getGeneralSettingModel().getGeneralSetting().getSrvDeductByAmt()
                            && mDatabase.getGeneralSettingModel().getGeneralSetting().getDeductRangesData()!=null) {
                        techReceipt.setSrvDeductByAmt(mDatabase.getGeneralSettingModel().getGeneralSetting().getSrvDeductByAmt());
                        techReceipt.setListDeductRanges(gson.fromJson(mDatabase.getGeneralSettingModel().getGeneralSetting().getDeductRangesData(), new TypeToken<List<FeeRange>>() {
                        }.getType()));
                        techReceipt.applyDeductionByTransPerTech();
                    }
                    techReceipt.setAmountDisAcrylic(amountAcrylic);
                    // Earning is commission on the amount after deduction, e.g. (100.00 − 10.00) ×
                    // 60 / 100 = 54.00.
                    techReceipt.setEarning((techReceipt.getSubTotal()-techReceipt.getDeduction()) * techReceipt.getTech().getCommissionRate() / 100);
                    techReceipt.setDiscountCust(discountCust);
                    techReceipt.setDiscount(discount);
                    // Discount expense is the setting's percent of both discounts, e.g. (5.00 +
                    // 3.00) × 50 / 100 = 4.00.
                    double discountExpensePercent = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
                    techReceipt.setDiscountExpense((techReceipt.getDiscount()+techReceipt.getDiscountCust())*discountExpensePercent/ 100);
                    // Tech payment is subtotal minus promotion and both discounts plus tip, e.g.
                    // 100 − 10 − 5 − 3 + 8 = 90.
                    techReceipt.setPayment(techReceipt.getSubTotal() - techReceipt.getPromotion() - techReceipt.getDiscount() - techReceipt.getDiscountCust() + techReceipt.getTip());
                }
            }
            // Receipt totals use the stored percents, e.g. subtotal 100.00, promotion percent 0.1
            // and discount 5.00 give promotion 10.00 and total 85.00.
            receipt.setSubTotal(totalServicePrice);
            receipt.setPromotion(receipt.getPromotionPercent()*totalServicePrice);
            receipt.setTotal(totalServicePrice - receipt.getPromotion() - receipt.getDiscount());
        }
        // updateSummary reads the receipt totals set above, and buildFixTicketData then rebuilds
        // fixTicket from the current deleted and new flags.
        receiptAdapter.notifyDataSetChanged();
        updateSummary();
        buildFixTicketData();
    }
    /**
     * Rebuilds bill totals from the customer bills and extra charges, re-derives fee and tax,
     * computes total due and redraws.
     */
    private void updateSummary() {
        // Deleted extras are excluded, e.g. 10.00 + 5.00 with a deleted 3.00 gives 15.00.
        double extraCharge = 0;
        for (ExtraChargeDetail extraChargeDetail : summary.getExtraChargeDetails()) {
            if (!extraChargeDetail.getDeleted()) {
                extraCharge = extraCharge + extraChargeDetail.getPrice();
            }
        }
        summary.setExtraCharge(extraCharge);
        // Totals are zeroed before summing, so repeated calls do not accumulate.
        summary.setSubTotal(0D);
        summary.setGrandTotal(0D);
        summary.setPromotion(0D);
        summary.setDiscountCust(0D);
        for (CustomerBill receipt : summary.getCustomerBills()) {
            summary.setSubTotal(summary.getSubTotal() + receipt.getSubTotal());
            summary.setGrandTotal(summary.getGrandTotal() + receipt.getTotal());

            //Add cust discount
            summary.setDiscountCust(summary.getDiscountCust()+receipt.getDiscount());
            summary.setPromotion(summary.getPromotion() + receipt.getPromotion());
        }
        // The bill discount scales with the new grand total, e.g. 0.1 × 85.00 = 8.50.
        summary.setDiscount(discountPercent * summary.getGrandTotal());

        // Service fee and extra tax are refreshed before total due, which adds getTaxAndFee.
        updateServiceFee();
        updateExtraChargeTax();

        // Total due = grand total + extras − discount + tax and fee + gift card sales, e.g. 85.00
        // + 15.00 − 8.50 + 6.12 + 0 = 97.62.
        summary.setTotalDue(summary.getGrandTotal() + summary.getExtraCharge() - summary.getDiscount() + summary.getTaxAndFee() + summary.getGcSales());
        renderSummary();
    }

    /**
     * Recomputes the service fee only when it applies to services alone and the bill already had
     * one, e.g. 8 % of (85.00 − 8.50) = 6.12; bills without a fee stay at zero.
     */
    private void updateServiceFee() {
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (setting.getApplyTaxServiceOnly() && summary.getServiceFee() > 0) {
            summary.setServiceFeeRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeRate());
            double newServiceFee = summary.getServiceFeeRate() / 100 * (summary.getGrandTotal() - summary.getDiscount());
            summary.setServiceFee(newServiceFee);
        }
    }
    /**
     * Recomputes the extra tax only when it applies to extras alone and the bill already had some,
     * e.g. 7 % of 15.00 = 1.05.
     */
    private void updateExtraChargeTax() {
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (setting.getApplyTaxExtraOnly() && summary.getExtraChargeTax() > 0) {
            summary.setExtraChargeTaxRate(mDatabase.getGeneralSettingModel().getGeneralSetting().getExtraChargeTaxRate());
            double newExtraChargeTax = summary.getExtraChargeTaxRate() / 100 * summary.getExtraCharge();
            summary.setExtraChargeTax(newExtraChargeTax);
        }
    }

    /**
     * Offers MERCHANT, CUSTOMER and BOTH; each button only sets printType and dismisses, and the
     * dismiss listener starts printing, so CANCEL, which sets no printType, prints nothing.
     */
    private static void showPrintDialog(FragmentFixTicket fragmentBillPayment) {
        LinearLayout body = new LinearLayout(fragmentBillPayment.getContext());
        body.setOrientation(LinearLayout.HORIZONTAL);
        body.setPadding(20, 20, 20, 20);


        Button btnMerchantReceipt = new Button(fragmentBillPayment.getContext());
        btnMerchantReceipt.setText("MERCHANT");
        btnMerchantReceipt.setTextColor(Color.WHITE);
        btnMerchantReceipt.setBackground(ContextCompat.getDrawable(fragmentBillPayment.getContext(), R.drawable.service_submit));
        btnMerchantReceipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        btnMerchantReceipt.setPadding(10, 10, 10, 10);
        setButtonEffect(btnMerchantReceipt, R.color.color_blue);

        btnMerchantReceipt.setOnClickListener(v -> {
            fragmentBillPayment.printType = "R";
            fragmentBillPayment.printDialog.dismiss();
        });

        Button btnCustomerReceipt = new Button(fragmentBillPayment.getContext());
        btnCustomerReceipt.setText("CUSTOMER");
        btnCustomerReceipt.setTextColor(Color.WHITE);
        btnCustomerReceipt.setBackground(ContextCompat.getDrawable(fragmentBillPayment.getContext(), R.drawable.service_submit));
        btnCustomerReceipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        btnCustomerReceipt.setPadding(10, 10, 10, 10);
        setButtonEffect(btnCustomerReceipt, R.color.color_blue);

        btnCustomerReceipt.setOnClickListener(v -> {
            fragmentBillPayment.printType = "C";
            fragmentBillPayment.printDialog.dismiss();
        });

        // Sizes are set after addView, since the buttons get their LinearLayout params only once
        // added; each is 150 by 60 with a 20 left margin between them.
        body.addView(btnMerchantReceipt);
        body.addView(btnCustomerReceipt);

        ((ViewGroup.MarginLayoutParams) btnMerchantReceipt.getLayoutParams()).width = 150;
        ((ViewGroup.MarginLayoutParams) btnMerchantReceipt.getLayoutParams()).height = 60;

        ((ViewGroup.MarginLayoutParams) btnCustomerReceipt.getLayoutParams()).width = 150;
        ((ViewGroup.MarginLayoutParams) btnCustomerReceipt.getLayoutParams()).height = 60;
        ((ViewGroup.MarginLayoutParams) btnCustomerReceipt.getLayoutParams()).setMargins(20, 0, 0, 0);
        Button btnBothReceipts = new Button(fragmentBillPayment.getContext());
        btnBothReceipts.setText("BOTH");
        btnBothReceipts.setTextColor(Color.WHITE);
        btnBothReceipts.setBackground(ContextCompat.getDrawable(fragmentBillPayment.getContext(), R.drawable.service_submit));
        btnBothReceipts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        btnBothReceipts.setPadding(10, 10, 10, 10);
        setButtonEffect(btnBothReceipts, R.color.color_blue);

        btnBothReceipts.setOnClickListener(v -> {
            fragmentBillPayment.printType = "RC";
            fragmentBillPayment.printDialog.dismiss();

        });
        body.addView(btnBothReceipts);
        ((ViewGroup.MarginLayoutParams) btnBothReceipts.getLayoutParams()).width = 150;
        ((ViewGroup.MarginLayoutParams) btnBothReceipts.getLayoutParams()).height = 60;
        ((ViewGroup.MarginLayoutParams) btnBothReceipts.getLayoutParams()).setMargins(20, 0, 0, 0);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragmentBillPayment.getContext());
        dialogBuilder.setTitle("Please select to PRINT Fixed Receipt:");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setView(body);
        dialogBuilder.setNegativeButton("CANCEL", (dialog, which) -> {
            fragmentBillPayment.printDialog.dismiss();
            // Cancel clears the ticket without printing.
            fragmentBillPayment.renderNewView();
        });

        fragmentBillPayment.printDialog = dialogBuilder.create();
        // Runs on every dismissal; it releases sync and, with a print choice made, tries to
        // connect once more before starting PrintTask.
        fragmentBillPayment.printDialog.setOnDismissListener((d)->{
            fragmentBillPayment.sync.set(false);
            if (!fragmentBillPayment.printType.isEmpty()){
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(fragmentBillPayment.getContext());
                    // A second failed check reports the printer and resets the screen instead of
                    // printing.
                    if (!PrinterFactory.checkConnection()) {
                        fragmentBillPayment.showMessage("PRINTER IS NOT CONNECTED");
                        fragmentBillPayment.sync.set(false);
                        fragmentBillPayment.renderNewView();
                        return;
                    }
                }
                new PrintTask(fragmentBillPayment).execute(fragmentBillPayment.summary);
            }

        });
        fragmentBillPayment.printDialog.show();
    }

    /**
     * Derives the cash rebate, total payment and refund or extra due, then fills every summary row
     * and payment line and mirrors the result to the second display. It runs after every recompute
     * and card booking.
     */
    private void renderSummary() {
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // The rebate applies to the smallest of cash, total due and balance due plus cash, e.g.
        // cash 50, total due 80 and balance due 10 give 50, and 3 % gives 1.50; it never exceeds
        // the rebate saved on oldBill.
        double cashRebate = Math.min(Math.min(summary.getCash(), summary.getTotalDue()), summary.getBalanceDue() + summary.getCash()) * setting.getCashRebateRate() / 100;
        // A negative base, e.g. after a cash refund, leaves the stored rebate unchanged.
        if (cashRebate >= 0) {
            summary.setCashRebate(Math.min(cashRebate, oldBill.getCashRebate()));
        }

        // Total payment sums every tender, including the rebate and redeemed rewards.
        summary.setTotalPayment(summary.getCash() + summary.getCashRebate() + summary.getCheckAmount() + summary.getCreditCard() + summary.getDebitCard() + summary.getOtherPayment() + summary.getRedeemedAmt() + summary.getGiftCard());

        // Compares the change given with what is now overpaid: total due 90, tip 10, payment 100
        // and change 0 give 0; adding a 10.00 service makes total due 100, paid −10 and refund 10,
        // shown as EXTRA DUE. Negative values mean money goes back to the customer.
        double paidAmount = summary.getTotalPayment() - summary.getTotalDue() - summary.getTip();
        double refundAmount = FormatUtils.round(summary.getChange() - paidAmount, 2);
        summary.setRefundAmount(refundAmount);
        // Rounding to whole units hides amounts under 0.50, e.g. 0.40 rounds to 0;
        // BtnSubmitOnClickListener uses the same rounding to decide whether settlement is needed.
        if (Math.round(summary.getRefundAmount()) != 0) {
            textRefund.setText(FormatUtils.df2.format(summary.getRefundAmount()));
            if (Math.round(summary.getRefundAmount()) < 0){
                textRefundName.setText("REFUND");
                textRefundName.setTextColor(Color.RED);
                textRefund.setTextColor(Color.RED);
            } else {
                textRefundName.setText("EXTRA DUE");
                textRefundName.setTextColor(Color.GREEN);
                textRefund.setTextColor(Color.GREEN);
            }
            ((ViewGroup) textRefund.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) textRefund.getParent()).setVisibility(View.INVISIBLE);
        }

        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
        receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));

        textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // Each optional row is hidden first and shown only with a positive amount, so rows from an
        // earlier ticket do not linger.
        if (summary.getServiceFee() > 0) {
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summary.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName(),
                    FormatUtils.df2max.format(summary.getServiceFeeRate())));
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }
        else ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);

        if (summary.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(summary.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        }
        else ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);

        if (summary.getCd() > 0 && !summary.isWaive() && !summary.isWaive()){
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
        }
        else ((View) textCdName.getParent()).setVisibility(View.GONE);

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (summary.getExtraChargeTax() > 0) {
            textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));
            textExtraChargeTaxName.setText(
                    String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (summary.getCardPaymentFee() > 0) {
            textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed())
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));
            else
                textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));
        if (summary.getGcSales() > 0) {
            ((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        }

        if (summary.getRedeemedAmt() > 0d) {
            textRedeemValue.setText(FormatUtils.df2.format(summary.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }

        if (summary.getGiftCardPayment() != null) {
            PaymentGiftcardSalesAdapter adapter = new PaymentGiftcardSalesAdapter(getContext(), summary.getGiftCardPayment().getListRecipients());
            listGiftcard.setAdapter(adapter);
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
        }
        totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()));
        textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue()+summary.getTip()));
        textDiscountSum.setText(summary.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summary.getDiscount()) : "0.00");
        textTipSum.setText(FormatUtils.df2.format(summary.getTip()));
        textChange.setText(summary.getChange() > 0 ? FormatUtils.df2.format(summary.getChange() * -1) : "0.00");
        // The change row is only made visible here when at least a cent remains; hiding it is left
        // to renderNewView.
        if (Math.round(summary.getChange() * 100) != 0) {
            ((ViewGroup) textChange.getParent()).setVisibility(View.VISIBLE);
        }
        textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPaymentUI()));
        // Render payment
        int exactlySize = 0;
        // exactlySize counts the visible payment rows so the spacer below shrinks as rows appear.
        if (summary.getCash() != 0) {
            exactlySize++;
            textCash.setText(FormatUtils.df2.format(summary.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCash.getParent()).setVisibility(View.GONE);
        }
        if (summary.getCashRebate() != 0) {
            exactlySize++;
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summary.getCashRebate())));
            textCashRebateName.setText(setting.getCashRebateName());
            ((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCashRebate.getParent()).setVisibility(View.GONE);
        }
        // Positive card totals label the sale card number; negative totals, left by refunds, label
        // the refunded card and add REFUNDED.
        if (summary.getCreditCard() > 0) {
            exactlySize++;
            textCreditCardName.setText(String.format("Card Payment (%s)", summary.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        }
        else if (summary.getCreditCard() < 0) {
            exactlySize++;
            textCreditCardName.setText(String.format("Card Payment (%s)    REFUNDED", summary.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        }
        else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }
        // With more than one card transaction the per-card list appears and the row title drops
        // the card number.
        if (summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(getContext(), summary.getMultiTransactions());
            listCardPayment.setAdapter(adapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
            textCreditCardName.setText("Card Payment");
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }

        if (summary.getDebitCard() > 0) {
            exactlySize++;
            textDebitCardName.setText(String.format("PIN Debit (%s)", summary.getCardNumber(PaymentType.DEBIT)));
            textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textDebitCard.getParent()).setVisibility(View.GONE);
        }

        if (summary.getCheckAmount() > 0) {
            exactlySize++;
            textCheckName.setText(String.format("Check (%s)", summary.getCardNumber(PaymentType.CHECK)));
            textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCheck.getParent()).setVisibility(View.GONE);
        }

        if (summary.getGiftCard() > 0) {
            exactlySize++;
            textGiftcardName.setText(String.format("Giftcard (%s)", summary.getCardNumber(PaymentType.USEGIFTCARD)));
            textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textGiftCard.getParent()).setVisibility(View.GONE);
        }

        // Only gift card payments are listed under the gift card row, and only when the gift card
        // total is positive.
        List<Payment> payments = new ArrayList<>();
        for (Payment payment : summary.getPayments()) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                payments.add(payment);
            }
        }
        if (payments.size() > 0 && summary.getGiftCard() > 0) {
            PaymentAdapter adapter = new PaymentAdapter(getContext(), payments);
            listGiftCardPayment.setAdapter(adapter);
            ((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment() > 0) {
            exactlySize++;
            textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOther.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment1() > 0) {
            exactlySize++;
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())));
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment2() > 0) {
            exactlySize++;
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())));
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment3() > 0) {
            exactlySize++;
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())));
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment4() > 0) {
            exactlySize++;
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())));
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if (summary.getOtherPayment5() > 0) {
            exactlySize++;
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())));
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layBlank = (LinearLayout) view.findViewById(R.id.layoutBlank);
        // Spacer height is 72 minus 24 per visible row, e.g. two rows give 24 and three give 0.
        int finalHeight = 72;
        finalHeight = finalHeight - 24 * exactlySize;
        layBlank.getLayoutParams().height = finalHeight;
        dashline.setVisibility(View.GONE);
        ((View)listCardPaymentInfo.getParent()).setVisibility(View.GONE);
        // Card details and the dash line appear whenever at least one card transaction exists.
        if (summary.getMultiTransactions().size() > 0) {
            PaymentMulticardInfoAdapter adapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
            listCardPaymentInfo.setAdapter(adapter);
            ((View) listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            dashline.setVisibility(View.VISIBLE);
        }
        // The second display gets the same summary and fixTicket on every redraw.
        if (hibernationPresenter != null) {
            hibernationPresenter.renderFixedSummary(summary, fixTicket);
        }
        renderExtras(summary.getExtraChargeDetails());
    }


    /**
     * Shows the extras list, or hides it for null or empty input as renderNewView requests. The
     * list is sorted in place, highest id first, so summary's own extra list changes order.
     */
    private void renderExtras(List<ExtraChargeDetail> extraCharges) {
        ListView listExtras = (ListView) view.findViewById(R.id.listExtras);
        if (extraCharges == null || extraCharges.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
            Collections.sort(extraCharges, (chg1, chg2) -> chg2.getId().compareTo(chg1.getId()));
            ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extraCharges);
            // Screen type follows the title: FIXTICKET for service editing, PAYMENT for the swap
            // title, unset otherwise.
            if (title.getText().toString().equalsIgnoreCase(FIX_SERVICE)) {
                adapter.setScreenType(ScreenType.FIXTICKET);
            } else if (title.getText().toString().equalsIgnoreCase(FIX_TECH)) {
                adapter.setScreenType(ScreenType.PAYMENT);
            }
            adapter.setFragmentFixTicket(this);
            listExtras.setAdapter(adapter);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
            // With several displays and the hibernation screen showing, the second display is
            // switched on when not in its isAdvPos state and given the extras when it is.
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
                if (!windowPresenter.getHibernationPresenter().isAdvPos) {
                    windowPresenter.displayHibernationScreen(true);
                }
                if (windowPresenter.getHibernationPresenter().isAdvPos) {
                    windowPresenter.getHibernationPresenter().renderExtras(extraCharges);
                }
            }
        }
    }

    /**
     * Rebuilds the deltas submitted with the fix: deleted lines become negated copies, new lines
     * are added as they are, and untouched lines are left out. The same rule applies to extra
     * charges.
     */
    private void buildFixTicketData() {
        List<BillDetail> fixedBillDetails = new ArrayList<>();
        for (CustomerBill receipt : summary.getCustomerBills()) {
            for (BillDetail detail : receipt.getDetails()) {
                if (detail.getDeleted()) {
                    // A deleted 30.00 line with 2.00 service discount, 5.00 deduction and 1 turn
                    // becomes −30.00, −2.00, −5.00 and −1, while its original price stays
                    // positive.
                    BillDetail fixedBillDetail = new BillDetail();
                    fixedBillDetail.setCustomerId(detail.getCustomerId());
                    fixedBillDetail.setTechId(detail.getTechId());
                    fixedBillDetail.setTechNick(detail.getTechNick());
                    fixedBillDetail.setServiceId(detail.getServiceId());
                    fixedBillDetail.setServiceName(detail.getServiceName());
                    fixedBillDetail.setServicePrice(detail.getServicePrice() * -1);
                    fixedBillDetail.setOriginalPrice(detail.getOriginalPrice());
                    fixedBillDetail.setServiceDiscount(detail.getServiceDiscount() * -1);
                    fixedBillDetail.setDeduction(detail.getDeduction() * -1);
                    fixedBillDetail.setNumberOfTurn(detail.getNumberOfTurn() * -1);
                    fixedBillDetails.add(fixedBillDetail);
                } else if (detail.getNew()) {
                    // New lines go in by reference, so later edits to them also show in fixTicket
                    // until the next rebuild.
                    fixedBillDetails.add(detail);
                }
            }
        }
        fixTicket.setBillDetails(fixedBillDetails);

        List<ExtraChargeDetail> fixedExtraChargeDetails = new ArrayList<>();
        for (ExtraChargeDetail extraChargeDetail : summary.getExtraChargeDetails()) {
            if (extraChargeDetail.getDeleted()) {
                // Deleted extras are deep copied before negating, so the on-screen extra keeps its
                // positive price.
                ExtraChargeDetail fixedExtraCharge = GsonUtils.deepCopy(extraChargeDetail, ExtraChargeDetail.class);
                fixedExtraCharge.setPrice(extraChargeDetail.getPrice() * -1);
                fixedExtraChargeDetails.add(fixedExtraCharge);
            } else if (extraChargeDetail.getNew()) {
                fixedExtraChargeDetails.add(extraChargeDetail);
            }
        }
        fixTicket.setExtraChargeDetails(fixedExtraChargeDetails);
    }
    /**
     * Reprints the loaded bill and, when the printer is connected, writes a full receipt layout:
     * customers and lines, totals, extras, gift card sales, dues, tenders, card transactions and
     * change, ending with the reprint label and a cut. Only IOException is caught.
     */
    private void printReceipt(String billNo) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            PrinterUtils.printReceipt(summary, "", getContext().getString(R.string.reprint_copy));
            if (PrinterFactory.checkConnection()) {
                printerSession = PrinterFactory.getPrinterConnection();
                printerSession.write(PrinterUtils.initialize);
                PrinterUtils.printHeaderReceipt(
                        PrinterFactory.getPrinterConnection(), mDatabase.getGeneralSettingModel().getGeneralSetting());
                PrinterUtils.printDoubleDash(printerSession);
                printerSession.write(PrinterUtils.toLine(String.format("#%s", FormatUtils.formatBillNo(billNo)), DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a")));
                PrinterUtils.printDoubleDash(printerSession);
                int customerIndex = 0;
                for (CustomerBill receipt : summary.getCustomerBills()) {
                    // A single dash separates consecutive customers.
                    if (customerIndex > 0) {
                        PrinterUtils.printSingleDash(printerSession);
                    }
                    customerIndex++;
                    PrinterUtils.printBoldLeft(printerSession, receipt.getCustomer().getFirstName(), "");
                    PrinterUtils.printHalfDash(printerSession);
                    int itemIndex = 0;
                    for (BillDetail detail : receipt.getDetails()) {
                        itemIndex++;
                        // Lines with a service discount cut the name to 22 characters to leave
                        // room for the discount bracket; others keep up to 30.
                        if (detail.getServiceDiscount() > 0.0001) {
                            // Deleted lines get "---" and new lines "***" after the name,
                            // shortened to "-" and "*" when PrinterUtils.MAXLENGTH is under 33;
                            // the deleted marker also prefixes the amount.
                            printerSession.write(PrinterUtils.toLine(
                                    itemIndex + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 22)
                                            + String.format(" [-$%s]", FormatUtils.df2max.format(detail.getServiceDiscount()), FormatUtils.df2max.format(detail.getServicePrice()))
                                            + (detail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "")
                                            + (detail.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""),
                                    (detail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "")
                                            + FormatUtils.df2.format(detail.getServicePrice())));
                        } else {
                            printerSession.write(PrinterUtils.toLine(
                                    itemIndex + ". " + FormatUtils.cutLineWithMaxLength(detail.getServiceName(), 30)
                                            + (detail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "")
                                            + (detail.getNew() ? (PrinterUtils.MAXLENGTH < 33 ? "*" : "***") : ""),
                                    (detail.getDeleted() ? (PrinterUtils.MAXLENGTH < 33 ? "-" : "---") : "")
                                            + FormatUtils.df2.format(detail.getServicePrice())));
                        }
                    }

                    PrinterUtils.printLeftRightDash(printerSession);
                    PrinterUtils.printBoldLine(printerSession, "SubTotal", FormatUtils.df2.format(receipt.getSubTotal()));
                    // Promo and discount print as 0.00 when both sum to exactly zero, otherwise
                    // with the receipt percent and a minus sign.
                    if ((receipt.getPromotion() + receipt.getDiscount()) == 0) {
                        printerSession.write(PrinterUtils.toLine("  Promo/Disc", "0.00"));
                    } else {
                        printerSession
                                .write(PrinterUtils.toLine(
                                        "  Promo/Disc " + receipt.getPercent(),
                                        "-" + FormatUtils.df2.format(receipt.getPromotion() + receipt
                                                .getDiscount())));
                    }
                    PrinterUtils.printBoldLine(printerSession, "Total", FormatUtils.df2.format(receipt.getTotal()));
                }

                PrinterUtils.printDoubleDash(printerSession);
                PrinterUtils.printBoldLine(printerSession, "Grand Total", FormatUtils.df2.format(summary.getGrandTotal()));
                printerSession.write(PrinterUtils.toLine("  Discount", ((summary.getDiscount() > 0) ? "-" : "") + FormatUtils.df2.format(summary.getDiscount())));
                printerSession.write(PrinterUtils.toLine("  Product Sales", FormatUtils.df2.format(summary.getExtraCharge())));

                // show detail extra charge
                for (ExtraChargeDetail extraChg : summary.getExtraChargeDetails()) {
                    printerSession.write(PrinterUtils.toLine("    " + extraChg.getName(), "(" + FormatUtils.df2.format(extraChg.getPrice()) + ")"));
                }
                // The tax line label comes from the on-screen text set by renderSummary, so the
                // summary must have been rendered first.
                if (summary.getTaxAndFee() > 0D) {
                    printerSession.write(PrinterUtils.toLine("  " + textTaxAndFeeName.getText().toString(), FormatUtils.df2.format(summary.getTaxAndFee())));
                }
                if (summary.getGcSales() > 0d) {
                    if (summary.getGiftCardPayment() != null) {
                        printerSession.write(PrinterUtils.toLine("  GiftCard Sales", FormatUtils.df2.format(summary.getGcSales())));
                        if (summary.getGiftCardPayment()!=null){
                            for (GiftCard gc:summary.getGiftCardPayment().getListRecipients()) {
                                // On narrow paper each gift card takes two lines; wider paper fits
                                // code, total and remaining on one.
                                if (PrinterUtils.MAXLENGTH < 33) {
                                    printerSession.write(
                                            PrinterUtils.toLine("    "+ FormatUtils.formatCode(gc.getCode()),
                                                    "("+FormatUtils
                                                            .df2.format(gc.getRefill()-gc.getDiscount())+")"));
                                    printerSession.write(
                                            PrinterUtils.toLine("     [$ "+ FormatUtils.df2.format(gc.getRefill()+gc.getBonus())+"/"+FormatUtils.df2.format(gc.getRemainingAmount())+"]",""));
                                } else {
                                    printerSession.write(
                                            PrinterUtils.toLine("    "+ FormatUtils.formatCode(gc.getCode())+" [$ "+ FormatUtils.df2.format(gc.getRefill()+gc.getBonus())+"/"+FormatUtils.df2.format(gc.getRemainingAmount())+"]",
                                                    "("+FormatUtils
                                                            .df2.format(gc.getRefill()-gc.getDiscount())+")"));
                                }
                            }
                        }
                    } else {
                        printerSession.write(PrinterUtils.toLine("  GiftCard Sales", FormatUtils.df2.format(summary.getGcSales())));
                    }
                }

                PrinterUtils.printLeftRightDash(printerSession);
                // Font size changes around the due lines and returns to normal before the tenders.
                printerSession.write(PrinterUtils.setFontSize(0, 1));
                PrinterUtils.printBoldLine(printerSession, "AMOUNT DUE", "" + FormatUtils.df2.format(summary.getTotalDue()));
                printerSession.write(PrinterUtils.toLine("  TIP", FormatUtils.df2.format(summary.getTip())));
                printerSession.write(PrinterUtils.setFontSize(0, 1));
                PrinterUtils.printBoldLine(printerSession, "TOTAL DUE", FormatUtils.df2.format(summary.getTotalDue() + summary.getTip()));
                PrinterUtils.printLeftRightDash(printerSession);

                PrinterUtils.printBoldLine(printerSession, "PAYMENT", "" + FormatUtils.df2.format(summary.getTotalPayment()));
                printerSession.write(PrinterUtils.setFontSize(0, 0));
                if (summary.getCash() != 0) {
                    printerSession.write(PrinterUtils.toLine("  Cash", FormatUtils.df2.format(summary.getCash())));
                }
                if (summary.getGiftCard() != 0) {
                    printerSession.write(PrinterUtils.toLine("  " + textGiftcardName.getText().toString(), FormatUtils.df2.format(summary.getGiftCard())));
                }
                for (Payment payment : summary.getPayments()) {
                    if (payment.getType() == PaymentType.USEGIFTCARD) {
                        printerSession.write(PrinterUtils.toLine(String.format("    %s [%s]", FormatUtils.formatCode(payment.getGiftCode()), "$ " + payment.getCheckingNumber()), "(" + FormatUtils.df2.format(payment.getTotal()) + ")"));
                    }
                }
                if (summary.getCreditCard() != 0) {
                    // A negative card total prints as REFUNDED under the refunded card number.
                    if (summary.getCreditCard() < 0){
                        PrinterUtils.printBoldMiddle(printerSession, "  Card Payment(" + summary.getCardNumber(PaymentType.REFUND_CREDIT)+") ", "REFUNDED", "" + FormatUtils.df2.format(summary.getCreditCard()));
                    }else {
                        printerSession.write(PrinterUtils.toLine("  " + textCreditCardName.getText().toString(), FormatUtils.df2.format(summary.getCreditCard())));
                    }
                }
                if (summary.getMultiTransactions()!=null){
                    for (DataCapTransactionDTO dto:summary.getMultiTransactions()){
                        // Card type text comes from the CardType constant named by the stored card
                        // type, blank when none; Return transactions print REFUNDED and Void ones
                        // VOIDED.
                        String type = StringUtils.isEmptyString(dto.getCardType())?"": CardType.valueOf(dto.getCardType()).getDescription();
                        if (dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())){
                            PrinterUtils.printBoldMiddle(printerSession, String.format("    %s | %s  ", type,dto.getAcctNo()), "REFUNDED", "(" + FormatUtils
                                    .df2.format(dto.getAuthorize()) +")");
                        } else
                            PrinterUtils.printBoldMiddle(printerSession, String.format("    %s | %s  ", type,dto.getAcctNo()), dto.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name())?"VOIDED":"", "(" + FormatUtils
                                    .df2.format(dto.getAuthorize()) +")");
                    }
                }
                if (summary.getDebitCard() != 0) {
                    printerSession.write(PrinterUtils.toLine("  " + textDebitCardName.getText().toString(), FormatUtils.df2.format(summary.getDebitCard())));
                }
                if (summary.getCheckAmount() != 0) {
                    printerSession.write(PrinterUtils.toLine("  " + textCheckName.getText().toString(), FormatUtils.df2.format(summary.getCheckAmount())));
                }
                if (summary.getRedeemedAmt() != 0d) {
                    printerSession.write(PrinterUtils.toLine("  Rewards", FormatUtils.df2.format(summary.getRedeemedAmt())));
                }
                if (summary.getOtherPayment() != 0) {
                    printerSession.write(PrinterUtils.toLine("  Other", FormatUtils.df2.format(summary.getOtherPayment())));
                }
                if (summary.getOtherPayment1() != 0) {
                    printerSession.write((PrinterUtils.toLine("    PayPal", String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())))));
                }
                if (summary.getOtherPayment2() != 0) {
                    printerSession.write((PrinterUtils.toLine("    Venmo", String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())))));
                }
                if (summary.getOtherPayment3() != 0) {
                    printerSession.write((PrinterUtils.toLine("    Zelle", String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())))));
                }
                if (summary.getOtherPayment4() != 0) {
                    printerSession.write((PrinterUtils.toLine("    CashApp", String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())))));
                }
                if (summary.getOtherPayment5() != 0) {
                    printerSession.write((PrinterUtils.toLine("    Others", String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())))));
                }
                printerSession.write("\n".getBytes());

                printerSession.write(PrinterUtils.setFontSize(0, 1));
                // Change prints negated when it is at least one cent, otherwise 0.00.
                PrinterUtils.printBoldLine(printerSession, "CHANGE", Math.round(summary.getChange() * 100) > 0 ? FormatUtils.df2.format(summary.getChange() * -1) : "0.00");
                printerSession.write(PrinterUtils.setFontSize(0, 0));
                PrinterUtils.printDoubleDash(printerSession);
                PrinterUtils.printFooterReceipt(
                        PrinterFactory.getPrinterConnection(), mDatabase.getGeneralSettingModel().getGeneralSetting());
                printerSession.write("\n".getBytes());
                printerSession.write("\n".getBytes());
                printerSession.write("\n".getBytes());
                printerSession.write(getContext().getString(R.string.reprint_copy).getBytes());

                // Six line feeds before the cut.
                for (int i = 0; i < 6; i++) {
                    printerSession.write("\n".getBytes());
                }
                printerSession.write(PrinterUtils.paperCuter);
                PrinterUtils.endPrinterSession(printerSession);
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts a card Return for the absolute amount, e.g. a refund amount of −12.50 sends 12.50
     * with no gratuity; a fresh uuid passes DataCapTask's duplicate guard.
     */
    private void refund(Double amount) {
        DataCapTransactionDTO dataCapTrans = new DataCapTransactionDTO();
        dataCapTrans.setUuid(UUID.randomUUID().toString());
        dataCapTrans.setBillNo(summary.getBillNo());
        dataCapTrans.setSalonId(mDatabase.getStation().getPosId());
        dataCapTrans.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dataCapTrans.setClientId(mDatabase.getStation().getClientId());
        dataCapTrans.setTranCode(EMVTransactionType.Return.name());
        dataCapTrans.setVoidBefore(true);
        dataCapTrans.setPurchase(Math.abs(amount));
        dataCapTrans.setGratuity(0.0);
        dataCapTrans.setAuthorize(Math.abs(amount));
        dataCapTrans.setRefNo("");
        dataCapTrans.setAcctType(PaymentType.CREDIT.name());
        // The sequence is one past the transactions already on the bill, e.g. 3 when two exist.
        dataCapTrans.setSequenceNo(String.valueOf(summary.getMultiTransactions().size() + 1));
        new DataCapTask(this).execute(dataCapTrans);
    }

    /**
     * Starts a card Sale for the extra due, applying the configured card fee and cd settings to
     * both the request and summary before sending.
     */
    private void addCredit(Double finalAmount) {
        DataCapTransactionDTO dataCapTrans = new DataCapTransactionDTO();
        dataCapTrans.setUuid(UUID.randomUUID().toString());
        dataCapTrans.setBillNo(summary.getBillNo());
        dataCapTrans.setSalonId(mDatabase.getStation().getPosId());
        dataCapTrans.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
        dataCapTrans.setClientId(mDatabase.getStation().getClientId());
        dataCapTrans.setTranCode(EMVTransactionType.Sale.name());
        dataCapTrans.setPurchase(finalAmount);
        dataCapTrans.setVoidBefore(false);
        dataCapTrans.setGratuity(0.0);
        dataCapTrans.setAuthorize(finalAmount);
        dataCapTrans.setRefNo("");
        dataCapTrans.setAcctType(PaymentType.CREDIT.name());
        dataCapTrans.setSequenceNo(String.valueOf(summary.getMultiTransactions().size() + 1));
        dataCapTrans.setOffTipPromt(true);
        //Apply configuration card fee
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        // With card fees on, the request gets the fee configuration and computes its purchase and
        // tip fees, which are added to summary's card fee at once, before approval.
        if (setting.getApplyCardPaymentFee()) {
            dataCapTrans.setApplyCardPaymentFee(true);
            dataCapTrans.setApplyCardRateFixed(setting.getApplyCardRateFixed());
            dataCapTrans.setApplyCardFeeRanges(setting.getApplyCardFeeRanges());
            dataCapTrans.setCardPaymentFeeRate(setting.getCardPaymentFeeRate());
            dataCapTrans.setApplyTipFee(setting.getApplyTipFee());
            // Range data is parsed only when present.
            if (setting.getFeeRangesData()!=null)
                dataCapTrans.setListFeeRanges(gson.fromJson(setting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                }.getType()));
            summary.setCardPaymentFeeRate(setting.getCardPaymentFeeRate());
            dataCapTrans.setFeeForTipAndPurchase();
            summary.setCardPaymentFee(summary.getCardPaymentFee() + dataCapTrans.getFeePurchase() + dataCapTrans.getFeeTip());
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        }
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()){
            // cd is the rate's percentage of the purchase rounded to cents, e.g. 3 × 20.00 / 100 =
            // 0.60; it is added to summary now and removed in DataCapTask if the sale is declined.
            double cd = FormatUtils.round(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate()*dataCapTrans.getPurchase()/100,2);
            dataCapTrans.setCd(cd);
            summary.setCd(summary.getCd()+cd);
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            dataCapTrans.setWaive(summary.isWaive());
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            // The cd row shows only for a positive total on a bill that is not waived.
            if (summary.getCd() > 0 && !summary.isWaive() && !summary.isWaive())
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
            else ((View) textCdName.getParent()).setVisibility(View.GONE);
        } else {
            ((View) textCdName.getParent()).setVisibility(View.GONE);
        }
        // The sale reaches summary only through this task's onPostExecute, on approval.
        new DataCapTask(FragmentFixTicket.this).execute(dataCapTrans);
    }

    private boolean isExistService(Service service, List<BillDetail> details) {
        for (BillDetail detail : details) {
            if (service.getId().equals(detail.getServiceId())) {
                break;
            }
        }
        return false;
    }

    /**
     * Resets the screen to no ticket: clears the print choice, summary and card result, empties
     * the receipt adapters, hides extras and optional rows, and zeroes totals. fixTicket,
     * fixedTicket and oldBill keep their values until the next renderOldBill.
     */
    private void renderNewView() {
        this.printType = "";
        this.summary = null;
        this.dataCapTransaction = null;
        if (this.receiptAdapter != null) {
            this.receiptAdapter.clear();
            // Selection −1 makes the service grid and additional-charge button do nothing until a
            // ticket is loaded.
            this.receiptAdapter.setSelected(-1);
        }
        if (this.techReceiptAdapter != null)
            this.techReceiptAdapter.clear();
        // Passing null hides the extras list.
        renderExtras(null);

        this.receiptName.setText("");
        this.receiptDate.setText("");
        this.textGrandTotal.setText("0.00");
        this.textExtraCharge.setText("0.00");
        this.textDiscountSum.setText("0.00");
        this.totalDue.setText("0.00");
        this.textTotalDueNew.setText("0.00");
        this.textTipSum.setText("0.00");
        this.textTotalPayment.setText("0.00");

        ((View) this.textCash.getParent()).setVisibility(View.GONE);
        ((View) this.textCashRebate.getParent()).setVisibility(View.GONE);
        ((View) this.textCreditCard.getParent()).setVisibility(View.GONE);
        ((View) this.textGiftCard.getParent()).setVisibility(View.GONE);
        ((View) this.textDebitCard.getParent()).setVisibility(View.GONE);
        ((View) this.textCheck.getParent()).setVisibility(View.GONE);
        ((View) this.textOther.getParent()).setVisibility(View.GONE);
        ((View) this.textPoint.getParent()).setVisibility(View.GONE);
        ((View) this.textOtherPayment1.getParent()).setVisibility(View.GONE);
        ((View) this.textOtherPayment2.getParent()).setVisibility(View.GONE);
        ((View) this.textOtherPayment3.getParent()).setVisibility(View.GONE);
        ((View) this.textOtherPayment4.getParent()).setVisibility(View.GONE);
        ((View) this.textOtherPayment5.getParent()).setVisibility(View.GONE);

        ((ViewGroup) this.textRefund.getParent()).setVisibility(View.INVISIBLE);
        this.textChange.setText(FormatUtils.df2.format(0));
        ((ViewGroup) textChange.getParent()).setVisibility(View.GONE);

        ((View) this.listCardPaymentInfo.getParent()).setVisibility(View.GONE);
        ((View) this.listCardPayment.getParent()).setVisibility(View.GONE);
        ((View) this.listGiftCardPayment.getParent()).setVisibility(View.GONE);
        this.dashline.setVisibility(View.GONE);

        ((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
        ((View) listGiftcard.getParent()).setVisibility(View.GONE);

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);


        WindowPresenter windowPresenter = WindowPresenter.getInstance(this.getContext());
        // With several displays and a hibernation screen showing outside its isAdvPos state, the
        // second display is shown and given an empty summary with the current fixTicket.
        if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && !windowPresenter.getHibernationPresenter().isAdvPos) {
            hibernationPresenter = windowPresenter.displayHibernationScreen(true);
            if (hibernationPresenter != null) {
                hibernationPresenter.renderFixedSummary(null, fixTicket);
            }
        }
    }

    /**
     * Retailer copy of the fixed-ticket layout under the current bill number.
     */
    private void printRetailer() {
        printFixedTicket(summary.getBillNo(), getContext().getString(R.string.retailer_copy));
    }

    /**
     * Customer copy of the fixed-ticket layout under the current bill number.
     */
    private void printCustomer() {
        printFixedTicket(summary.getBillNo(), getContext().getString(R.string.customer_copy));
    }


    /**
     * Joins the three fields and starts SearchTicketTask unless the number is empty or another
     * action holds sync.
     */
    private class SeachTicketOnClickListener implements View.OnClickListener {
        private FragmentFixTicket fFixTicket;
        SeachTicketOnClickListener(FragmentFixTicket fragmentFixTicket) {
            this.fFixTicket = fragmentFixTicket;
        }
        @Override
        public void onClick(View view) {
            String orderNo = (textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString());
            textTicketNo3.clearFocus();
            if (!orderNo.isEmpty() && !sync.get()) {
                sync.set(true);
                new SearchTicketTask(fFixTicket).execute(orderNo);
            }
        }
    }
    /**
     * Reprints only when a ticket is loaded with no service changes and nothing else is running;
     * YES starts PrintOriginTicketTask, which frees sync, and NO frees it directly.
     */
    private class BtnPrintOnClickListener implements View.OnClickListener {
        private FragmentFixTicket fFixTicket;
        BtnPrintOnClickListener(FragmentFixTicket fragmentFixTicket) {
            this.fFixTicket = fragmentFixTicket;
        }

        @Override
        public void onClick(View view) {
            if (summary != null && fixTicket.getBillDetails().size() == 0 && !sync.get()) {
                sync.set(true);
                new AlertDialog.Builder(getContext()).setTitle("Confirmation")
                        .setMessage("Are you sure to PRINT this original ticket?")
                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton("YES", (dialog, which) -> new PrintOriginTicketTask(fFixTicket)
                                .execute(summary.getBillNo()))
                        .setNegativeButton("NO", (dialog, which) -> sync.set(false)).create().show();
            }
        }
    }
    /**
     * Decides what submit does: warns on a ticket with an earlier fix or a line still selected for
     * a tech swap; with a ticket loaded it warns when nothing changed, confirms and submits when
     * no money is due, or asks how to settle a refund or extra due.
     */
    private class BtnSubmitOnClickListener implements View.OnClickListener {
        private FragmentFixTicket fFixTicket;
        BtnSubmitOnClickListener(FragmentFixTicket fragmentFixTicket) {
            this.fFixTicket = fragmentFixTicket;
        }
        @Override
        public void onClick(View view) {
            if (fixedTicket) {
                new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("This ticket was fixed.").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", null).show();
            } else if (receiptAdapter != null && receiptAdapter.getSelectedBillDetail() != null) {
                new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select TECH to be swapped !")
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", null).show();
            } else if (fixTicket != null && fixTicket.getBillId() != null && summary != null) {
                // No rounded money difference and no service line deltas means there is nothing to
                // submit.
                if (Math.round(summary.getRefundAmount()) == 0 && fixTicket.getBillDetails().size() == 0) {
                    new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select service(s) to fix this ticket FIRST.")
                            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", null).show();
                } else if (Math.round(summary.getRefundAmount()) == 0) {
                    new AlertDialog.Builder(getContext()).setTitle("Confirmation").setMessage("Are you sure to FIX this ticket?")
                            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (dialog, which) -> new SubmitFixTicket(fFixTicket).execute(summary))
                            .setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
                } else {
                    LinearLayout body = new LinearLayout(getContext());
                    body.setOrientation(LinearLayout.HORIZONTAL);
                    body.setGravity(Gravity.CENTER);
                    body.setPadding(20, 20, 20, 20);


                    Button btnCashReceipt = new Button(getContext());
                    btnCashReceipt.setText("CASH");
                    btnCashReceipt.setTextColor(Color.WHITE);
                    btnCashReceipt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    btnCashReceipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    btnCashReceipt.setPadding(10, 10, 10, 10);
                    setButtonEffect(btnCashReceipt, R.color.color_blue);
                    // Cash settles the whole difference: a positive amount becomes a CASH payment,
                    // a negative one a REFUND_CASH payment of the positive value; cash and total
                    // payment move by the signed amount, e.g. cash 50.00 with refund −12.00
                    // becomes 38.00. The drawer opens after submission.
                    btnCashReceipt.setOnClickListener(view1 -> {
                        Payment payment = new Payment();
                        payment.setBillId(summary.getId());
                        payment.setStatus(PaymentStatus.PAID);
                        if (summary.getRefundAmount() > 0.001) {
                            payment.setTotal(summary.getRefundAmount());
                            payment.setType(PaymentType.CASH);
                        }
                        else {
                            payment.setTotal(summary.getRefundAmount() * -1);
                            payment.setType(PaymentType.REFUND_CASH);
                        }
                        summary.setCash(summary.getCash() + summary.getRefundAmount());
                        summary.setTotalPayment(summary.getTotalPayment() + summary.getRefundAmount());
                        summary.getPayments().add(payment);
                        printDialog.dismiss();
                        new SubmitFixTicket(fFixTicket).setOpenCashier(true).execute(summary);

                    });

                    Button btnCreditCardReceipt = new Button(getContext());
                    btnCreditCardReceipt.setText("CARD");
                    btnCreditCardReceipt.setTextColor(Color.WHITE);
                    btnCreditCardReceipt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_submit));
                    btnCreditCardReceipt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    btnCreditCardReceipt.setPadding(10, 10, 10, 10);
                    setButtonEffect(btnCreditCardReceipt, R.color.color_blue);
                    // Card settles by a Sale for extra due or a Return for a refund; DataCapTask
                    // books the result and submits only on approval.
                    btnCreditCardReceipt.setOnClickListener(view12 -> {
                        printDialog.dismiss();
                        if (summary.getRefundAmount() > 0.001){
                            addCredit(summary.getRefundAmount());
                        }
                        else {
                            refund(summary.getRefundAmount());
                        }
                    });
                    body.addView(btnCashReceipt);
                    body.addView(btnCreditCardReceipt);
                    ((ViewGroup.MarginLayoutParams) btnCashReceipt.getLayoutParams()).width = 170;
                    ((ViewGroup.MarginLayoutParams) btnCashReceipt.getLayoutParams()).height = 70;

                    ((ViewGroup.MarginLayoutParams) btnCreditCardReceipt.getLayoutParams()).width = 170;
                    ((ViewGroup.MarginLayoutParams) btnCreditCardReceipt.getLayoutParams()).height = 70;
                    ((ViewGroup.MarginLayoutParams) btnCreditCardReceipt.getLayoutParams()).setMargins(20, 0, 0, 0);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    // The title follows the sign: positive means extra due, otherwise refund.
                    if (summary.getRefundAmount() > 0D){
                        dialogBuilder.setTitle("Please select payment for EXTRA DUE");
                    }else{
                        dialogBuilder.setTitle("Please select payment to REFUND");
                    }

                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setView(body);
                    // Cancel only frees sync; summary is left unchanged.
                    dialogBuilder.setNegativeButton("CANCEL", (d, id) -> sync.set(false));
                    // Stored in printDialog so the CASH and CARD handlers can close it.
                    printDialog = dialogBuilder.create();
                    printDialog.show();
                }
            }
        }
    }
}
