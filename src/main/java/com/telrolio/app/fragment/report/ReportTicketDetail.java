/*
 * Shows a read-only detail dialog for a past ticket, passed in as JSON under the "data" argument,
 * and lets staff reprint it, hand it to the swap-tech screen, or delete it. onCreateView binds the
 * views, parses the bill and calls renderOldBill. When the bill carries a fix bill, renderOldBill
 * folds the original bill into that fix bill, recomputes per-line discounts, and fills the
 * customer and tech receipt lists. renderSummary then shows or hides each amount row. The merged
 * bill in summary feeds every print and the delete task. The inherited sync flag stops print and
 * delete actions from overlapping, and the async tasks reach the fragment only through weak
 * references.
 */
package com.telrolio.app.fragment.report;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerReceiptSwapTechAdapter;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.adapter.TechBillSwapAdapter;
import com.telrolio.app.enumuration.BillStatus;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentFixTicketSwapTech;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dialog holds no editable state: every amount shown comes from summary as built once per view
 * creation, and the buttons only print, navigate or delete.
 */
public class ReportTicketDetail extends AbstractDialogFragment {


    /**
     * Set once by renderOldBill, either to the passed bill or to its fix bill with the original's
     * amounts added in. The printers and the delete task read it, and a successful delete sets it
     * back to null.
     */
    private Bill summary;
    private CustomerReceiptSwapTechAdapter receiptAdapter;
    private TechBillSwapAdapter techReceiptAdapter;
    private Button btnAddTip, btnApplyTip, btnPrintCustomer, btnPrintTech, btnPrintRetailer;
    private TextView textTotalPayment, textDebitCard, textCash, textOther, textExtraCharge,
            textCreditCard, textGiftCard, textTipTotal, textChange, textTaxAndFeeAmount,
            textCashRebate, textCardFee, textRedeemValue, textPoint, textConvenientFee, textDiscountSum,
            textOtherPayment1, textOtherPayment2, textOtherPayment3, textOtherPayment4, textOtherPayment5,
            receiptName, receiptDate, textCardFeeName, textExtraChargeTaxName, textExtraChargeTax,
            textGrandTotal, textTaxAndFeeName, textCheck, textCheckName, textCd, textCdName, textRefund, textCashRebateName;

    private TextView headerMsg;

    private TextView textGiftCardSales;

    private TextView textConvenientFeeName;

    private TextView textTotalDueNew;
    private ListView listGiftcard;

    private View view;
    ListView listCardPayment;
    ListView listCardPaymentInfo;
    private TextView textCreditCardName;
    private TextView textDebitCardName, textGiftcardName;
    private View dashline;
    private EditText editRemarks;
    private EditText editTipTotal;
    private TextView totalDue;
    /**
     * Taken from the passed bill, not from summary, and stamped with the station's terminal and
     * merchant IDs in renderOldBill. Only existedDataCap reads it.
     */
    private DataCapTransactionDTO dataCapTransaction = null;
    /**
     * Ratio of bill-level discount to grand total of the passed bill, for example 5 / 50 = 0.1. It
     * stays 0 when the grand total is not positive, and then every line's recomputed discount is
     * 0.
     */
    private double discountPercent = 0;
    /**
     * Becomes true once any accepted passcode is entered. Later delete taps on this same instance
     * skip the passcode dialog.
     */
    private boolean isPassedByMaster;
    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window only when both a dialog and its window exist. The fullscreen flag hides
        // the status bar while the dialog is up.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Fixed window size in pixels, applied on every start.
            int w = 1200;
            int h = 910;
            getDialog().getWindow().setLayout(w, h);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pins the dialog to the bottom-end corner, offset 200 px in from the end edge and 50 px
        // up from the bottom. getDialog() is used without a null check here, so this fragment must
        // be shown as a dialog.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.END|Gravity.BOTTOM;
        params.x = 200;
        params.y = 50;

        getDialog().getWindow().setAttributes(params);

        view = inflater.inflate(R.layout.fragment_report_ticket_detail, null);
        listCardPayment = view.findViewById(R.id.listCardPayment);
        listCardPaymentInfo = view.findViewById(R.id.listCardPaymentInfo);

        Button btnSwapTech = view.findViewById(R.id.btnSwapTech);

        setButtonEffect(btnSwapTech, R.color.color_green);
        // Swaps the activity's fragment_container to FragmentFixTicketSwapTech and passes it this
        // fragment's own argument bundle with "ticketNo" added, so the same Bundle object now also
        // holds that key. The dialog is then dismissed.
        btnSwapTech.setOnClickListener(v -> {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if(fragmentManager == null) return;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentFixTicketSwapTech();
            ft.replace(R.id.fragment_container, fragment);
            Bundle args = getArguments();
            if(args == null) args = new Bundle();
            args.putString("ticketNo", summary.getBillNo());
            fragment.setArguments(args);
            ft.commit();
            dismiss();
        });

        headerMsg = view.findViewById(R.id.headerMsg);
        EditText textTicketNo = view.findViewById(R.id.textTicketNo);
        // The ticket field takes the initial focus without raising the soft keyboard.
        textTicketNo.setShowSoftInputOnFocus(false);
        textTicketNo.requestFocus();
        editRemarks = view.findViewById(R.id.editRemarks);

        textCreditCardName = view.findViewById(R.id.textCreditCardName);
        textDebitCardName = view.findViewById(R.id.textDebitCardName);
        textCheckName = view.findViewById(R.id.textCheckName);
        textGiftcardName = view.findViewById(R.id.textGiftcardName);
        receiptName = view.findViewById(R.id.receiptName);
        receiptDate = view.findViewById(R.id.receiptDate);
        textGrandTotal = view.findViewById(R.id.textGrandTotal);
        textExtraCharge = view.findViewById(R.id.textExtraCharge);
        textTaxAndFeeName = view.findViewById(R.id.textTaxAndFeeName);
        textTaxAndFeeAmount = view.findViewById(R.id.textTaxAndFeeAmount);
        textConvenientFee = view.findViewById(R.id.textConvenientFee);
        textConvenientFeeName = view.findViewById(R.id.textConvenientFeeName);
        textCd = view.findViewById(R.id.textCd);
        textCdName = view.findViewById(R.id.textCdName);
        textExtraChargeTaxName = view.findViewById(R.id.textExtraChargeTaxName);
        textExtraChargeTax = view.findViewById(R.id.textExtraChargeTax);
        textCardFeeName = view.findViewById(R.id.textCardFeeName);
        textCardFee = view.findViewById(R.id.textCardFee);
        textPoint = view.findViewById(R.id.textPoint);
        textRedeemValue = view.findViewById(R.id.textRedeemValue);
        textDiscountSum = view.findViewById(R.id.textDiscountSum);
        totalDue = view.findViewById(R.id.textTotalDue);
        textTotalDueNew = view.findViewById(R.id.textTotalDueNew);
        textTipTotal = view.findViewById(R.id.textTipTotal);
        textChange = view.findViewById(R.id.textChange);
        textGiftCardSales = view.findViewById(R.id.textGiftCardSales);

        editTipTotal = view.findViewById(R.id.editTipTotal);
        editTipTotal.setShowSoftInputOnFocus(false);

        btnPrintRetailer = view.findViewById(R.id.btnPrintRetailer);
        setButtonEffect(btnPrintRetailer, R.color.color_blue);
        btnPrintRetailer.setOnClickListener(v -> {
            // The retailer copy prints on a background task, so sync stays set until
            // PrintTask.onPostExecute clears it.
            if (sync.get()) return;
            sync.set(true);
            new PrintTask(ReportTicketDetail.this).execute();
        });
 
        btnPrintCustomer = view.findViewById(R.id.btnPrintCustomer);
        setButtonEffect(btnPrintCustomer, R.color.color_blue);
        // The customer copy prints on the UI thread. Its status label follows the same priority as
        // the header and PrintTask: bank status text if any, then "ORG FIXED" for a fixed ticket,
        // then "FIXED" for a non-blank fix bill number, else empty. printReceipt catches its own
        // errors, so the sync reset below always runs.
        btnPrintCustomer.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if(!TextUtils.isEmpty(summary.getBankStatus())) {
                printReceipt(summary.getBankStatus(), getContext().getString(R.string.customer_copy));
            } else if(summary.getFixedTicket()) {
                printReceipt("ORG FIXED", getContext().getString(R.string.customer_copy));
            } else if(summary.getFixBillNo() != null && summary.getFixBillNo().trim().length() > 0) {
                printReceipt("FIXED", getContext().getString(R.string.customer_copy));
            } else {
                printReceipt("", getContext().getString(R.string.customer_copy));
            }
            sync.set(false);
        });

        btnPrintTech = view.findViewById(R.id.btnPrintTech);
        setButtonEffect(btnPrintTech, R.color.color_blue);
        // Each tech bill is re-linked to summary before printing. renderOldBill may have linked it
        // to the original bill, and the status label is read through that link.
        btnPrintTech.setOnClickListener(v -> {
            if (sync.get()) return;
            sync.set(true);
            if(!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            try {
                for(TechBill b : getSummary().getTechBills()) {
                    b.setBill(getSummary());
                    // The status label is empty for DONE and otherwise the enum name, for example
                    // "VOIDED". An exception stops the remaining tech copies, shows a message and
                    // then falls through to the sync reset.
                    PrinterUtils.printTechBill(b, b.getBill().getStatus() == BillStatus.DONE ? "" :  b.getBill().getStatus().name(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("PRINTING FAILED");
            }
            sync.set(false);
        });

        btnAddTip = view.findViewById(R.id.btnAddTip);
        setButtonEffect(btnAddTip, R.color.color_green_bold);
        btnApplyTip = view.findViewById(R.id.btnApplyTip);
        setButtonEffect(btnApplyTip, R.color.color_green);
        textTipTotal = view.findViewById(R.id.textTipTotal);

        // Shows the tip editor in place of the tip total and focuses it.
        btnAddTip.setOnClickListener(v1 -> {
            editTipTotal.setVisibility(View.VISIBLE);
            btnApplyTip.setVisibility(View.VISIBLE);
            textTipTotal.setVisibility(View.GONE);
            editTipTotal.requestFocus();
        });

        // All tip-edit controls start hidden, and renderSummary hides btnAddTip again on every
        // render.
        btnAddTip.setVisibility(View.GONE);
        editTipTotal.setVisibility(View.GONE);
        btnApplyTip.setVisibility(View.GONE);

        textTotalPayment = view.findViewById(R.id.textTotalPayment);

        textCash = view.findViewById(R.id.textCash);
        textCashRebateName = view.findViewById(R.id.textCashRebateName);
        textCashRebate = view.findViewById(R.id.textCashRebate);
        textCreditCard = view.findViewById(R.id.textCreditCard);
        textGiftCard = view.findViewById(R.id.textGiftCard);

        textOther = view.findViewById(R.id.textOther);
        textOtherPayment1 = view.findViewById(R.id.textOtherPayment1);
        textOtherPayment2 = view.findViewById(R.id.textOtherPayment2);
        textOtherPayment3 = view.findViewById(R.id.textOtherPayment3);
        textOtherPayment4 = view.findViewById(R.id.textOtherPayment4);
        textOtherPayment5 = view.findViewById(R.id.textOtherPayment5);

        textDebitCard = view.findViewById(R.id.textDebitCard);
        textCheck = view.findViewById(R.id.textCheck);
        textRefund = view.findViewById(R.id.textRefund);
        TextView textRefundName = view.findViewById(R.id.textRefundName);

        // When the tip line is disabled in general settings, the whole rows holding the add-tip
        // button and the total due are hidden through their parent views.
        if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()){
            ((View)btnAddTip.getParent()).setVisibility(View.GONE);
            ((View)totalDue.getParent()).setVisibility(View.GONE);
        }

        dashline = view.findViewById(R.id.dashline);

        // Requires a "data" argument holding a Bill as JSON. renderOldBill must run after every
        // view above is bound, because it fills them directly.
        Bill oldBill = new Gson().fromJson(getArguments().getString("data"), Bill.class);
        renderOldBill(oldBill);

        Button btnDeleteTicket = view.findViewById(R.id.btnDeleteTicket);
        setButtonEffect(btnDeleteTicket, R.color.color_red);
        // When Utils.checkEnablePermission reports screen code S_DELETE_TKT as enabled and no
        // passcode has yet been accepted, a passcode prompt guards the delete. Otherwise the
        // ticket is deleted at once, guarded by sync.
        btnDeleteTicket.setOnClickListener(view -> {
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_DELETE_TKT") && !isPassedByMaster)
            {
                View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                alertDialog.setTitle("Passcode Requirement");
                alertDialog.setView(mView);

                TextView text = mView.findViewById(R.id.textView1);
                text.setText("Enter Passcode:");

                // The discount passcode from the promotion settings is one of the accepted
                // passcodes and is compared without regard to case.
                String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = mView.findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Numeric password-style input, capped at 5 characters by the length filter.
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(5);
                userInput.setFilters(filterArray);
                final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                alertDialog
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                            // Cancelling clears sync so later print or delete actions are not
                            // blocked.
                            sync.set(false);
                        });

                // AlertDialog.getButton returns a button only after show(), so the positive
                // handler can only be swapped after the show call below.
                AlertDialog passcodeDialog = alertDialog.create();
                if (userInput.getText().length() > 0) {
                    passcodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                passcodeDialog.show();

                // Replaces the default positive handler so a wrong passcode keeps the dialog open
                Button positive = passcodeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(view1 -> {
                    String inputString = userInput.getText().toString();
                    // isOk becomes false only when the input matches neither the master or
                    // discount passcode nor any assigned staff passcode.
                    boolean isOk = true;
                    // Input equal to ConfigUtil.MASTER_PASS, or equal to the discount passcode
                    // ignoring case, is accepted first.
                    if (ConfigUtil.MASTER_PASS.equals(inputString) ||
                            inputString.equalsIgnoreCase(passcode)) {
                        isPassedByMaster = true;
                        hideSoftKeyboard(userInput);
                        // deleteTicket only queues the task. DeleteTicketTask clears sync when it
                        // finishes.
                        if (!sync.get()) {
                            sync.set(true);
                            deleteTicket();
                        }
                        passcodeDialog.dismiss();
                    } else {
                        isOk = false;
                        // Fallback check: any staff member assigned to S_DELETE_TKT whose
                        // activated record has a passcode equal to the input, ignoring case, is
                        // accepted. The first match deletes, closes the dialog and stops the loop.
                        for(PermissionAccess payRoll : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_DELETE_TKT")) {
                            if (payRoll.getAssign()) {
                                if (mDatabase.getTechModel().getActivatedStaffsbyId(payRoll.getTechId()) != null &&
                                        mDatabase.getTechModel().getActivatedStaffsbyId(payRoll.getTechId()).getPasscode() != null &&
                                        mDatabase.getTechModel().getActivatedStaffsbyId(payRoll.getTechId()).getPasscode().equalsIgnoreCase(inputString)) {
                                    isOk = true;
                                    hideSoftKeyboard(userInput);
                                    if (!sync.get()) {
                                        sync.set(true);
                                        deleteTicket();
                                    }
                                    passcodeDialog.dismiss();
                                    break;
                                }
                            }
                        }
                    }
                    // On a miss the error text is shown and the dialog stays open for another try.
                    if (!isOk) {
                        textViewErrorMessage.setText("Incorrect passcode");
                    }
                });
            }
            else
            {
                // Same busy guard as the print buttons. DeleteTicketTask clears sync when it
                // finishes.
                if (sync.get()) return;
                sync.set(true);
                deleteTicket();
            }
        });
        // Deletion is disabled for fixed tickets, for bills with any credit or debit amount
        // (0.0001 absorbs floating-point dust), for cancelled, deleted or voided bills, and for
        // bills with a fix bill number. The check reads the passed bill, not the merged summary,
        // and calls isEmpty on the fix bill number directly, so that value must be non-null.
        if (oldBill.getFixedTicket() ||
                oldBill.getCreditCard() > 0.0001 ||
                oldBill.getDebitCard() > 0.0001 ||
                oldBill.getStatus() == BillStatus.CANCELLED ||
                oldBill.getStatus() == BillStatus.DELETED ||
                oldBill.getStatus() == BillStatus.VOIDED ||
                !oldBill.getFixBillNo().isEmpty()) {
            btnDeleteTicket.setEnabled(false);
            btnDeleteTicket.setAlpha(0.5f);
        }
        return view;
    }

    /**
     * Async task to print the retailer copy of the receipt
     */
    private static class PrintTask extends AsyncTask<String, Void, Bill> {
        /**
         * A weak reference, so a pending task does not keep a closed fragment in memory.
         */
        private WeakReference<ReportTicketDetail> reference;

        PrintTask(ReportTicketDetail resource){
            reference = new WeakReference<>(resource);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String... params) {
            ReportTicketDetail resource = reference.get();
            // Nothing prints if the fragment has been collected or isSafe() reports false.
            if(resource == null || !resource.isSafe()) return null;
            // Same status-label priority as the customer-copy button, but with the retailer-copy
            // caption.
            if(!TextUtils.isEmpty(resource.summary.getBankStatus())) {
                resource.printReceipt(resource.summary.getBankStatus(), resource.getContext().getString(R.string.retailer_copy));
            } else if(resource.summary.getFixedTicket()) {
                resource.printReceipt("ORG FIXED", resource.getContext().getString(R.string.retailer_copy));
            } else if(resource.summary.getFixBillNo() != null && resource.summary.getFixBillNo().trim().length() > 0) {
                resource.printReceipt("FIXED", resource.getContext().getString(R.string.retailer_copy));
            } else {
                resource.printReceipt("", resource.getContext().getString(R.string.retailer_copy));
            }
            // Always returns null, because onPostExecute only needs the signal that printing
            // finished.
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            ReportTicketDetail resource = reference.get();
            if(resource == null || !resource.isSafe()) return;
            resource.sync.set(false);
            // Clears the busy flag first, then passes 1000L to hideProcessing.
            resource.hideProcessing(1000L);
        }
    }

    private Bill getSummary() {
        return this.summary;
    }


    /**
     * Callers must set sync before calling this, because only the task's onPostExecute clears it.
     */
    private void deleteTicket(){
        new DeleteTicketTask(this).execute(summary);
    }

    private static class DeleteTicketTask extends AsyncTask<Bill, Void, Bill> {
        private WeakReference<ReportTicketDetail> reference;

        DeleteTicketTask(ReportTicketDetail resource){
            reference = new WeakReference<>(resource);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(Bill... params) {
            ReportTicketDetail resource = reference.get();
            if(resource == null || !resource.isSafe()) return null;
            // Returns whatever the bill model's deleteTicket returns for the current summary, and
            // onPostExecute treats null as failure.
            return resource.mDatabase.getBillModel().deleteTicket(params[0]);
        }

        @Override
        protected void onPostExecute(Bill data) {
            ReportTicketDetail resource = reference.get();
            if(resource == null || !resource.isSafe()) return;
            resource.hideProcessing();
            // On success the ticket number is announced, summary is set to null and the dialog
            // closes. A null result shows "wait for API" and leaves the dialog open. sync is
            // cleared in both cases.
            if(data != null) {
                resource.showMessage("The Ticket No: " + FormatUtils.formatBillNo(data.getBillNo()) +" has been Deleted");
                resource.summary = null;
                resource.dismiss();
            }else{
                resource.showMessage("wait for API");
            }

            resource.sync.set(false);
        }
    }

    /**
     * Builds summary. With a fix bill, the fix bill becomes summary and the original is merged in,
     * matching customers by customer id and techs by tech id. Customers or techs found only in the
     * original bill are not carried over. Without a fix bill, the passed bill is used as is.
     */
    private void renderOldBill(Bill oldBill) {
        if(oldBill.getFixBill() != null) {
            Bill fixBill = oldBill.getFixBill();
            for(CustomerBill c : fixBill.getCustomerBills()) {
                for(CustomerBill ob : oldBill.getCustomerBills()) {
                    if(c.getCustomer().getId().equals(ob.getCustomer().getId())) {
                        // An original line that matches a fix line by both service id and service
                        // name flags every such fix line as deleted and is not added. An unmatched
                        // original line is appended to the fix customer's lines.
                        for (BillDetail detail : ob.getDetails()) {
                            boolean foundItem = false;
                            for (BillDetail fixDetail : c.getDetails()) {
                                if (fixDetail.getServiceId().equals(detail.getServiceId()) && fixDetail.getServiceName().equals(detail.getServiceName())) {
                                    foundItem = true;
                                    fixDetail.setDeleted(true);
                                }
                            }
                            if (!foundItem) {
                                c.getDetails().add(detail);
                            }
                        }
                        //update subTotal, discount, promotion, total
                        c.setSubTotal(c.getSubTotal() + ob.getSubTotal());
                        c.setDiscount(c.getDiscount() + ob.getDiscount());
                        c.setPromotion(c.getPromotion() + ob.getPromotion());
                        c.setTotal(c.getTotal() + ob.getTotal());
                    }
                }
            }

            for(TechBill t : fixBill.getTechBills()) {
                for (TechBill ot : oldBill.getTechBills()) {
                    if (t.getTech().getId().equals(ot.getTech().getId())) {
                        // update details
                        for (BillDetail detail : ot.getDetails()) {
                            boolean foundItem = false;
                            for (BillDetail fixDetail : t.getDetails()) {
                                if (fixDetail.getServiceId().equals(detail.getServiceId()) && fixDetail.getServiceName().equals(detail.getServiceName())) {
                                    foundItem = true;
                                    fixDetail.setDeleted(true);
                                }
                            }
                            if (!foundItem) {
                                t.getDetails().add(detail);
                            }
                        }
                        //update deduction, subTotal, discount, promotion, total, tip
                        t.setDeduction(t.getDeduction() + ot.getDeduction());
                        t.setSubTotal(t.getSubTotal() + ot.getSubTotal());
                        t.setDiscount(t.getDiscount() + ot.getDiscount());
                        t.setPromotion(t.getPromotion() + ot.getPromotion());
                        t.setDiscountCust(t.getDiscountCust() + ot.getDiscountCust());
                        t.setTotal(t.getTotal() + ot.getTotal());
                        t.setTip(t.getTip() + ot.getTip());
                        // The merged tech bill points at the original bill, not at summary. The
                        // tech-print button re-links it to summary before printing.
                        t.setBill(oldBill);
                    }

                }
            }
            // Number, date, fix flags and remarks come from the original bill, so the dialog shows
            // the original ticket's identity.
            fixBill.setBillNo(oldBill.getBillNo());
            fixBill.setDate(oldBill.getDate());
            fixBill.setFixedTicket(oldBill.getFixedTicket());
            fixBill.setFixBillNo(oldBill.getFixBillNo());
            fixBill.setRemarks(oldBill.getRemarks());

            fixBill.setGrandTotal(oldBill.getGrandTotal() + fixBill.getGrandTotal());
            fixBill.setTip(oldBill.getTip() + fixBill.getTip());
            fixBill.setDiscount(oldBill.getDiscount() + fixBill.getDiscount());
            fixBill.setExtraCharge(oldBill.getExtraCharge() + fixBill.getExtraCharge());
            fixBill.setServiceFee(oldBill.getServiceFee() + fixBill.getServiceFee());
            fixBill.setExtraChargeTax(oldBill.getExtraChargeTax() + fixBill.getExtraChargeTax());
            fixBill.setCardPaymentFee(oldBill.getCardPaymentFee() + fixBill.getCardPaymentFee());
            fixBill.setTotalDue(oldBill.getTotalDue() + fixBill.getTotalDue());
            //update payment & change
            if(oldBill.getCash() < 0) {
                fixBill.setChange(-oldBill.getCash() + fixBill.getChange());
            } else {
                fixBill.setCash(fixBill.getCash() + oldBill.getCash());
                fixBill.setTotalPayment(oldBill.getTotalPayment() + fixBill.getTotalPayment());
            }
            // Only cash, change, total payment and credit card are merged among the payment
            // fields. Debit, gift card, check and other payments keep the fix bill's values.
            fixBill.setCreditCard(fixBill.getCreditCard() + oldBill.getCreditCard());
            summary = fixBill;

            //update MultiTransactions (Credit Card Info)
            List<DataCapTransactionDTO> dataCapTransaction = new ArrayList<>();
            dataCapTransaction.addAll(summary.getMultiTransactions());
            dataCapTransaction.addAll(oldBill.getMultiTransactions());
            summary.setMultiTransactions(dataCapTransaction);
            summary.getPayments().addAll(oldBill.getPayments());

        } else {
            summary = oldBill;
        }

        // Header priority: deleted status, then bank status, then fixed ticket or non-blank fix
        // bill number (both show the remarks), else a prompt to verify the ticket.
        if(summary.getStatus() == BillStatus.DELETED) {
            headerMsg.setText("TICKET DELETED");
        }
        else if(!TextUtils.isEmpty(summary.getBankStatus())) {
            headerMsg.setText("FIX - " + summary.getBankStatus());
        } else if(summary.getFixedTicket()) {
            headerMsg.setText("FIX - " + summary.getRemarks());
        } else if(summary.getFixBillNo() != null && summary.getFixBillNo().trim().length() > 0) {
            headerMsg.setText("FIX - " + summary.getRemarks());
        } else {
            headerMsg.setText("PLEASE VERIFY TICKET");
        }
        // The original's transaction object itself is modified here by stamping it with this
        // station's terminal and merchant IDs.
        dataCapTransaction = oldBill.getDataCapTransaction();
        if(dataCapTransaction != null) {
            dataCapTransaction.setTerminalID(mDatabase.getStation().getTerminalId());
            dataCapTransaction.setMerchantID(mDatabase.getStation().getMerchantID());
        }

        //discount ratio of the passed bill
        if(oldBill.getGrandTotal() > 0) {
            this.discountPercent = oldBill.getDiscount()/oldBill.getGrandTotal();
        }

        for(CustomerBill customer : summary.getCustomerBills()) {
            // Customer percentages are derived only when none are stored. A zero subtotal gives 0
            // rather than dividing by zero. For example, subtotal 100, discount 10 and promotion
            // 20 give 0.1 and 0.2.
            if (customer.getDiscountPercent() == null) {
                double discountPercent = customer.getSubTotal() == 0 ? 0 : customer.getDiscount() / customer.getSubTotal();
                double promotionPercent = customer.getSubTotal() == 0 ? 0 : customer.getPromotion() / customer.getSubTotal();

                customer.setDiscountPercent(discountPercent);
                customer.setPromotionPercent(promotionPercent);
            }
            for(BillDetail detail : customer.getDetails()) {
                // Each line's amounts are recomputed from the percentages. With price 40,
                // promotion 0.2, customer discount 0.1, service discount 2 and bill ratio 0.1, the
                // results are promotion 8, customer discount 4, and discount 0.1 × (40 × 0.8 − 2)
                // = 3.0.
                detail.setPromotion(customer.getPromotionPercent() * detail.getServicePrice());
                detail.setDiscountCust(customer.getDiscountPercent() * detail.getServicePrice());
                detail.setDiscount(this.discountPercent * (detail.getServicePrice() * (1-customer.getPromotionPercent()) - detail.getServiceDiscount()));
                // Copies the new discounts onto tech lines with the same detail id. When a fix
                // bill exists these are the original bill's tech lines, not summary's.
                for(TechBill tech : oldBill.getTechBills()) {
                    for (BillDetail techDetail : tech.getDetails()) {
                        if (detail.getId().equals(techDetail.getId())) {
                            techDetail.setDiscount(detail.getDiscount());
                            techDetail.setDiscountCust(detail.getDiscountCust());
                        }
                    }
                }
            }
        }

        ListView listReceipt =  view.findViewById(R.id.customer_receipts);
        // View-only list of summary's customer bills, with the first one selected.
        receiptAdapter = new CustomerReceiptSwapTechAdapter(getContext(), R.layout.adapter_payment_customer_receipt, summary.getCustomerBills());
        receiptAdapter.setSelected(0);
        receiptAdapter.setViewOnly(true);
        listReceipt.setAdapter(receiptAdapter);
        // Refreshes the customer list, then fills every total through renderSummary.
        renderCustomerReceipts();
        renderTechReceipts();
    }

    private void renderTechReceipts() {
        ListView techList =  view.findViewById(R.id.tech_receipts);
        // Built from summary's tech bills, which after a merge include the original's lines.
        techReceiptAdapter = new TechBillSwapAdapter(getContext(), R.layout.adapter_payment_tech_receipt, summary.getTechBills());
        techList.setAdapter(techReceiptAdapter);
    }

    private void renderCustomerReceipts() {
        receiptAdapter.notifyDataSetChanged();
        renderSummary();
    }

    /**
     * Fills header and totals from summary, then shows each amount row's parent container only
     * when its amount applies. Most rows need a positive amount, while cash and cash rebate show
     * for any nonzero value.
     */
    private void renderSummary() {
        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
        receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));
        textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
        textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));

        ((View)textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        if(summary.getServiceFee() > 0){
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(summary.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", generalSetting.getServiceFeeName(), FormatUtils.df2max.format(summary.getServiceFeeRate())));
            ((View)textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        }

        if(summary.getConvenientFee() > 0){
            textConvenientFee.setText(FormatUtils.df2.format(summary.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View)textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        // The CD row needs a positive amount and a bill that is not waived.
        if(summary.getCd() > 0 && !summary.isWaive()){
            textCd.setText(FormatUtils.df2.format(summary.getCd()));
            textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
            ((View)textCdName.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textCdName.getParent()).setVisibility(View.GONE);
        }


        ((View)textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        // The extra-charge tax row starts hidden and is only ever shown here, never hidden again.
        if(summary.getExtraChargeTax() > 0){
            textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
            ((View)textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        ((View)textCardFeeName.getParent()).setVisibility(View.GONE);
        if(summary.getCardPaymentFee() > 0){
            textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
            // With the fixed-rate card setting the label shows the rate through
            // GeneralSetting.CARD_FEE. Otherwise it uses the configured card fee name.
            if(generalSetting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));

            } else {
                textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
            }
            ((View)textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }
        if(summary.getRedeemedAmt() > 0) {

            textPoint.setText(String.format("Rewards", summary.getRedeemedPoint()));
            textRedeemValue.setText(FormatUtils.df2.format(summary.getRedeemedAmt()));
            ((View)textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textPoint.getParent()).setVisibility(View.GONE);
        }
        // A positive discount is shown with a leading minus, for example "-5.00". Anything else
        // shows as "0.00".
        textDiscountSum.setText(summary.getDiscount() > 0 ? "-"+FormatUtils.df2.format(summary.getDiscount()) : "0.00");
        textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));
        if(summary.getGcSales() > 0) {
            ((View)textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textGiftCardSales.getParent()).setVisibility(View.GONE);
        }

        listGiftcard = view.findViewById(R.id.listGiftcard);
        if(summary.getGiftCardPayment() != null){
            PaymentGiftcardSalesAdapter paymentGiftcardSalesAdapter = new PaymentGiftcardSalesAdapter(this.getContext(), summary.getGiftCardPayment().getListRecipients());
            listGiftcard.setAdapter(paymentGiftcardSalesAdapter);
            ((View)listGiftcard.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)listGiftcard.getParent()).setVisibility(View.GONE);
        }

        // Total due includes the convenience fee, and the second figure adds the tip. For example,
        // 50 + 1.50 = 51.50, then 51.50 + 8 = 59.50.
        totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()+summary.getConvenientFee()));
        textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue()+summary.getConvenientFee()+summary.getTip()));

        textTipTotal.setText(FormatUtils.df2.format(summary.getTip()));
        btnAddTip.setVisibility(View.GONE);

        double totalDueValue = summary.getTotalDue();
        double totalPaymentValue = summary.getTotalPayment();
        double tip = summary.getTip();

        // The change row is only ever made visible here, when the change rounds to at least one
        // cent. For example, 0.004 × 100 rounds to 0 and leaves the row as laid out.
        if(Math.round(summary.getChange() * 100) != 0){
            ((ViewGroup) textChange.getParent()).setVisibility(View.VISIBLE);
        }
        // Positive change is shown negated, so 5 appears as "-5.00". Zero or negative change shows
        // "0.00".
        textChange.setText(summary.getChange()>0 ? FormatUtils.df2.format(summary.getChange() * -1) : "0.00");
        textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPaymentUI()));
        btnPrintRetailer.setVisibility(View.VISIBLE);
        btnPrintCustomer.setVisibility(View.VISIBLE);
        btnPrintTech.setVisibility(View.VISIBLE);

        if(summary.getCash() != 0){
            textCash.setText(FormatUtils.df2.format(summary.getCash()));
            ((View)textCash.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textCash.getParent()).setVisibility(View.GONE);
        }

        if(summary.getCashRebate() != 0){
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summary.getCashRebate())));
            textCashRebateName.setText(generalSetting.getCashRebateName());
            ((View)textCashRebate.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textCashRebate.getParent()).setVisibility(View.GONE);
        }

        // A negative card amount is labelled as a refund, with the refund card number. Both
        // branches add the convenience fee to the amount shown.
        if(summary.getCreditCard() > 0){
            textCreditCardName.setText("Card Payment" +" (" + summary.getCardNumber(PaymentType.CREDIT) + ")");
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()+summary.getConvenientFee()));
            ((View)textCreditCard.getParent()).setVisibility(View.VISIBLE);
        }
        else if(summary.getCreditCard() < 0){
            textCreditCardName.setText("Card Payment" +" (" + summary.getCardNumber(PaymentType.REFUND_CREDIT) + ")" + "    REFUNDED");
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()+summary.getConvenientFee()));
            ((View)textCreditCard.getParent()).setVisibility(View.VISIBLE);
        }
        else{
            ((View)textCreditCard.getParent()).setVisibility(View.GONE);
        }
        ListView listCardPayment = view.findViewById(R.id.listCardPayment);
        // The per-card list appears only for more than one transaction, and the label then drops
        // the single card number.
        if((summary.getMultiTransactions()) != null && (summary.getMultiTransactions().size()>1)){
            PaymentMulticardAdapter multicardAdapter = new PaymentMulticardAdapter(this.getContext(), summary.getMultiTransactions());
            listCardPayment.setAdapter(multicardAdapter);
            ((View)listCardPayment.getParent()).setVisibility(View.VISIBLE);
            textCreditCardName.setText("Card Payment");
        }else{
            ((View)listCardPayment.getParent()).setVisibility(View.GONE);
        }

        if(summary.getGiftCard() > 0){
            textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()+summary.getConvenientFee()));
            ((View)textGiftCard.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textGiftCard.getParent()).setVisibility(View.GONE);
        }

        ListView listGiftCardPayment = view.findViewById(R.id.listGiftCardPayment);

        // Gift-card redemptions are the payments of type USEGIFTCARD. Their list shows only when
        // at least one exists and the gift-card total is positive.
        List<Payment> payments = new ArrayList<>();
        for(Payment p : summary.getPayments()){
            if(p.getType() == PaymentType.USEGIFTCARD){
                payments.add(p);
            }
        }
        if(payments.size() > 0 && summary.getGiftCard()>0) {
            PaymentAdapter paymentAdapter = new PaymentAdapter(this.getContext(), payments);
            listGiftCardPayment.setAdapter(paymentAdapter);
            ((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        }else {
            ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment() > 0 ) {
            textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
            ((View)textOther.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textOther.getParent()).setVisibility(View.GONE);

        }
        // Each of the five other-payment sub-amounts shows in parentheses only when positive.
        if(summary.getOtherPayment1()>0) {
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())));
            ((View)textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else{
            ((View)textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment2()>0) {
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())));
            ((View)textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else{
            ((View)textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment3()>0) {
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())));
            ((View)textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else{
            ((View)textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment4()>0){
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())));
            ((View)textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else{
            ((View)textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if(summary.getOtherPayment5()>0){
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())));
            ((View)textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else{
            ((View)textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        // The debit amount shown includes the convenience fee, as for credit and gift card.
        if(summary.getDebitCard() > 0){
            textDebitCardName.setText("PIN Debit" +" (" + summary.getCardNumber(PaymentType.DEBIT) + ")");
            textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()+summary.getConvenientFee()));
            ((View)textDebitCard.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textDebitCard.getParent()).setVisibility(View.GONE);
        }


        if(summary.getCheckAmount() > 0){
            textCheckName.setText("Check" + " (" + summary.getCardNumber(PaymentType.CHECK) + ")");
            textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
            ((View)textCheck.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)textCheck.getParent()).setVisibility(View.GONE);
        }

        // The blank spacer is collapsed to zero height. The card-info list and its dash line show
        // whenever at least one transaction exists, and getMultiTransactions must be non-null by
        // this point.
        LinearLayout layoutBlank = view.findViewById(R.id.layoutBlank);
        layoutBlank.getLayoutParams().height = 0;
        dashline.setVisibility(View.GONE);
        ((View)listCardPaymentInfo.getParent()).setVisibility(View.GONE);
        if(summary.getMultiTransactions().size() > 0){
            PaymentMulticardInfoAdapter multicardInfoAdapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
            listCardPaymentInfo.setAdapter(multicardInfoAdapter);
            ((View)listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);
            dashline.setVisibility(View.VISIBLE);

        }
        renderExtras(summary.getExtraChargeDetails());
    }

    /**
     * An empty or null list hides the extras rows but still gets an empty adapter, so no list
     * keeps stale items.
     */
    private void renderExtras(List<ExtraChargeDetail> extras) {
        ListView listExtras =  view.findViewById(R.id.listExtras);

        if(extras == null || extras.size() == 0)
            ((View)listExtras.getParent()).setVisibility(View.GONE);
        else
            ((View)listExtras.getParent()).setVisibility(View.VISIBLE);

        // Sorts summary's own list in place by id, highest first.
        if(extras != null)
            Collections.sort(extras, (detail1, detail2) -> detail2.getId().compareTo(detail1.getId()));
        else
            extras = new ArrayList<>();
        ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extras);
        adapter.setScreenType(ScreenType.PAYMENT);
        listExtras.setAdapter(adapter);
    }

    /**
     * Reconnects the printer if needed, then prints summary with the given status label and copy
     * caption. Any exception is logged and swallowed, so callers on both the UI thread and
     * PrintTask always reach their sync reset.
     */
    private void printReceipt(String status, String copyType) {
        try {
            if(!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            PrinterUtils.printReceipt(summary, status, copyType);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "ERROR: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * True only when a transaction is stored and its command status equals the Approved constant's
     * name. getCmdStatus must return non-null, since equals is called on it.
     */
    private boolean existedDataCap() {
        return (this.dataCapTransaction != null
                && this.dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name()));
    }

}
