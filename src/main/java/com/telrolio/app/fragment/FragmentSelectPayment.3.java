package com.telrolio.app.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FragmentSelectPayment extends AbstractFragment {

    private View mainView;
    private Bundle savedInstanceState;

    private TextView textBillNumber, textBillAmounts;

    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private double paymentAmounts = 0d, totalExtraCharges = 0d;
    private String billNumber = "";
    private String paymentRequestType = PaymentRequestType.STATION.name();
    private String bilNumberOnTablet = "";

    private int paymentEleId = 0;
    private long selectedPaymentEleId = -1L;
    private long selectedExtraCharge = -1L;
    private int selectedElements = 0;

    private boolean isAddClient = false;
    private long naCustomerID = 0L;

    private Customer mainCustomer = null, addClientCustomer = null;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private PaymentRequest selectingPaymentRequest;
    private Tech selectingTech;

    private Dialog paymentRequestDialog;

    private Gson gson = new Gson();

    /**
     * Holds the fragment through a weak reference so a running task does not keep a closed
     * fragment in memory.
     */
    private static class GenerateBillNoTask extends AsyncTask<String, Void, String> {
        private WeakReference<FragmentSelectPayment> mainReference;

        GenerateBillNoTask(FragmentSelectPayment context) {
            this.mainReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (mainReference.get() != null) {
                // generateBillNo runs on the background thread.
                return mainReference.get().generateBillNo();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            FragmentSelectPayment context = mainReference.get();
            // Views are touched only when the fragment still exists and isSafe passes. A null
            // result leaves the bill number empty.
            if (context != null && context.isSafe()) {
                context.hideProcessing();

                if (result == null) {
                    return;
                }
                context.billNumber = result;
                context.displayBillInfo();
            }
        }
    }

    /**
     * A selected payment element takes precedence over a selected extra charge. If neither id is
     * positive, nothing is deleted.
     */
    private void processDelete() {
        if (selectedPaymentEleId > 0) {
            deleteSelectedPaymentElement();
        } else if (selectedExtraCharge > 0) {
            deleteExtraCharge();
        }

        renderPaymentElements();

        // The tablet bill number is dropped only once both services and extras are empty.
        if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
            bilNumberOnTablet = "";
        }

        sync.set(false);
    }

    /**
     * Reuses this fragment's saved bundle when there is one, so the keys below are written into
     * that same bundle. Current fields are written first; when a request is passed in, its values
     * overwrite the same keys.
     */
    private void toPaymentScreen(PaymentRequest paymentRequest) {
        if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
            paymentRequestDialog.dismiss();
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragmentManager == null) {
            // Releases the sync flag before the early return so the screen does not stay blocked
            // when no fragment manager is available.
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragment = new FragmentPayment();
        Bundle savedInstanceState = this.savedInstanceState;
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("paymentGroups", gson.toJson(paymentGroups));
        savedInstanceState.putString("billNumber", billNumber);
        savedInstanceState.putString("paymentRequestType", paymentRequestType);
        savedInstanceState.putDouble("paymentAmounts", paymentAmounts);
        savedInstanceState.putString("extraChargeDetails", gson.toJson(extraChargeDetails));
        savedInstanceState.putInt("paymentEleId", paymentEleId);
        savedInstanceState.putLong("naCustomerID", naCustomerID);
        savedInstanceState.putBoolean("isAddClient", isAddClient);
        savedInstanceState.putString("mainCustomer", gson.toJson(mainCustomer));
        savedInstanceState.putString("addClientCustomer", gson.toJson(addClientCustomer));
        savedInstanceState.putString("bilNumberOnTablet", bilNumberOnTablet);

        if (selectingPaymentRequest != null) {
            savedInstanceState.putString("paymentRequest", gson.toJson(selectingPaymentRequest));
        }

        // A passed-in request replaces the "paymentRequest" value stored from
        // selectingPaymentRequest above.
        if (paymentRequest != null) {
            savedInstanceState.putString("paymentRequest", gson.toJson(paymentRequest));
            savedInstanceState.putString("paymentGroups", gson.toJson(paymentRequest.getPaymentGroups()));
            savedInstanceState.putString("billNumber", paymentRequest.getBillNumber());
            savedInstanceState.putString("paymentRequestType", paymentRequest.getType().name());
            savedInstanceState.putDouble("paymentAmounts", paymentRequest.getPaymentAmounts());
            savedInstanceState.putString("extraChargeDetails", gson.toJson(paymentRequest.getExtraChargeDetails()));
            savedInstanceState.putInt("paymentEleId", paymentRequest.getPaymentEleId());
            savedInstanceState.putLong("naCustomerID", paymentRequest.getNaCustomerID());
            savedInstanceState.putBoolean("isAddClient", paymentRequest.getAddClient());
            savedInstanceState.putString("mainCustomer", gson.toJson(paymentRequest.getMainCustomer()));
            savedInstanceState.putString("addClientCustomer", gson.toJson(paymentRequest.getAddClientCustomer()));
            savedInstanceState.putString("bilNumberOnTablet", paymentRequest.getBilNumberOnTablet());
            savedInstanceState.putString("techs", gson.toJson(paymentRequest.getTechs()));
            savedInstanceState.putString("paymentElements", gson.toJson(paymentRequest.getPaymentElements()));
            savedInstanceState.putString("customers", gson.toJson(paymentRequest.getCustomers()));
            savedInstanceState.putString("techReceiptInfoList", gson.toJson(paymentRequest.getTechReceiptInfoList()));
            savedInstanceState.putString("customerReceiptInfos", gson.toJson(paymentRequest.getCustomerReceiptInfos()));
            savedInstanceState.putString("customerReceiptGiftcards", gson.toJson(paymentRequest.getCustomerReceiptGiftcards()));
            savedInstanceState.putString("summaryReceiptInfo", gson.toJson(paymentRequest.getSummaryReceiptInfo()));
            savedInstanceState.putString("giftcards", gson.toJson(paymentRequest.getGiftcards()));
            savedInstanceState.putString("payments", gson.toJson(paymentRequest.getPayments()));
            savedInstanceState.putString("promotions", gson.toJson(paymentRequest.getPromotions()));
            savedInstanceState.putString("currentGiftcard", gson.toJson(paymentRequest.getCurrentGiftcard()));
            savedInstanceState.putBoolean("isWaitCustomer", paymentRequest.isWaitCustomer());
            savedInstanceState.putBoolean("isRetailerPrinted", paymentRequest.isRetailerPrinted());
            savedInstanceState.putBoolean("isLoadedData", paymentRequest.isLoadedData());
            // The index is stored one lower than the request holds it, e.g. a customerIndex of 2
            // is passed as 1.
            savedInstanceState.putInt("customerIndex", paymentRequest.getCustomerIndex() - 1);
            savedInstanceState.putString("multiTransactions", gson.toJson(paymentRequest.getMultiTransactions()));
        }

        fragment.setArguments(savedInstanceState);

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    /**
     * Removes only the first detail with the selected id. The break right after the removal keeps
     * the for-each from throwing ConcurrentModificationException.
     */
    private void deleteExtraCharge() {
        for (ExtraChargeDetail detail : extraChargeDetails) {
            if (detail.getId() == selectedExtraCharge) {
                extraChargeDetails.remove(detail);
                break;
            }
        }

        renderPaymentElements();
    }

    /**
     * Charges are merged by name, ignoring case, and their prices are summed. A new detail gets id
     * size + 1, e.g. 3 when two charges already exist.
     */
    private void addExtraChargeDetail(ExtraChargeDetail chargeDetail) {
        boolean hasAdd = true;
        for (ExtraChargeDetail detail : extraChargeDetails) {
            if (detail.getName().equalsIgnoreCase(chargeDetail.getName())) {
                detail.setPrice(detail.getPrice() + chargeDetail.getPrice());

                hasAdd = false;
            }
        }

        if (hasAdd) {
            chargeDetail.setId(extraChargeDetails.size() + 1L);
            extraChargeDetails.add(chargeDetail);
        }

        renderPaymentElements();
    }

    private void renderExtras() {
        ListView listExtras = mainView.findViewById(R.id.listExtras);
        if (extraChargeDetails == null || extraChargeDetails.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
        }

        // Sorts by id in descending order, so the highest id is listed first.
        Collections.sort(extraChargeDetails, (o1, o2) -> o2.getId().compareTo(o1.getId()));

        ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
        extraChargeAdapter.setSelected(selectedExtraCharge);
        listExtras.setAdapter(extraChargeAdapter);

        listExtras.setOnItemClickListener((parent, view, position, id) -> {
            // Selecting an extra clears the payment-element selection, so processDelete removes
            // the extra and not an element.
            selectedExtraCharge = id;

            extraChargeAdapter.setSelected(selectedExtraCharge);
            extraChargeAdapter.notifyDataSetChanged();

            selectedPaymentEleId = -1;
            renderPaymentElements();
        });

        // The total is recomputed from scratch on every render, so merged or deleted charges are
        // always reflected.
        totalExtraCharges = 0;
        for (ExtraChargeDetail extraChargeDetail : extraChargeDetails) {
            totalExtraCharges += extraChargeDetail.getPrice();
        }
    }

    /**
     * A client can be added only when every element of the current group has both a service and a
     * tech, and the last group is not empty.
     */
    private void addClient() {
        if (getElementStatus() != 0) {
            showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
            return;
        }

        if (paymentGroups.size() != 0 && paymentGroups.get(paymentGroups.size() - 1).getPaymentElements().size() > 0) {
            isAddClient = true;

            addClientCustomer = null;
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

            // Only customers whose id is below 20 increase naCustomerID.
            if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                naCustomerID += 1;
            }

            paymentGroups.add(new PaymentGroup());
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

            renderPaymentElements();
        }

        sync.set(false);
    }

    /**
     * Removing from the list inside a for-each is only allowed because each removal is followed at
     * once by a break. Without the break the next iteration would throw
     * ConcurrentModificationException.
     */
    private void deleteSelectedPaymentElement() {
        Long selectComboId = null;
        for (PaymentGroup group : paymentGroups) {
            for (PaymentElement element : group.getPaymentElements()) {
                if (selectedPaymentEleId == element.getId()) {

                    group.getPaymentElements().remove(element);

                    if (element.getService() != null) {
                        selectComboId = element.getService().getComboServiceId();
                    }

                    if (element.getService() == null || element.getTech() == null) {
                        selectedElements = 0;
                    }

                    if (element.getService() != null) {
                        paymentAmounts -= element.getService().getSalePrice();
                    }

                    selectedPaymentEleId = -1;
                    break;
                }
            }

            // A group left with no elements is dropped and naCustomerID is decremented, never
            // below zero. The last remaining group then becomes the main customer if it is the
            // only one, or the add-client customer otherwise.
            if (group.getPaymentElements().size() == 0) {
                if (naCustomerID > 0) {
                    naCustomerID -= 1;
                }

                paymentGroups.remove(group);

                if (paymentGroups.size() > 0) {
                    if (paymentGroups.size() == 1) {
                        isAddClient = false;
                        mainCustomer = paymentGroups.get(paymentGroups.size() - 1).getCustomer();

                    } else {
                        isAddClient = true;
                        addClientCustomer = paymentGroups.get(paymentGroups.size() - 1).getCustomer();
                    }
                }
                break;
            }
        }

        // reset the combo pricing of the remaining services of the deleted service's combo
        if (selectComboId != null && selectComboId > 0) {
            for(PaymentGroup group: paymentGroups) {
                for(PaymentElement element: group.getPaymentElements()) {
                    if (element.getService() != null && element.getService().getComboServiceId() != null) {
                         if (Objects.equals( selectComboId, element.getService().getComboServiceId())) {
                             element.getService().setComboServiceId(null);
                             element.getService().setSalePrice(element.getService().getOriginalPrice());
                             element.getService().setDeduction(element.getService().getOriginalDeduct());
                         }
                    }
                }
            }
        }


        // With no groups left, all customer state is reset so the next service starts a new main
        // customer.
        if (paymentGroups.size() == 0) {
            mainCustomer = null;
            naCustomerID = 0;
            addClientCustomer = null;
            isAddClient = false;
        }
    }

    private void clearBill() {
        selectingTech = null;
        selectedElements = 0;
        selectedPaymentEleId = -1;
        selectedExtraCharge = -1;
        paymentRequestType = PaymentRequestType.STATION.name();
        paymentAmounts = 0.0;

        mainCustomer = null;
        naCustomerID = 0;
        addClientCustomer = null;
        isAddClient = false;
        paymentGroups.clear();
        // The current group is cleared separately, because it is a field of its own and may still
        // reference a group that was already removed from the list.
        paymentGroup.getPaymentElements().clear();
        paymentGroup.getShowedComboIds().clear();
        extraChargeDetails.clear();

        textBillNumber.setText("");
        bilNumberOnTablet = "";

        selectingPaymentRequest = null;
    }

    /**
     * An empty bill number starts background generation. The task stores the result and calls this
     * method again to show it. The amount stays blank when the total is zero or negative.
     */
    public void displayBillInfo() {
        if (billNumber.isEmpty()) {
            new GenerateBillNoTask(this).execute();
        } else {
            textBillNumber.setText(String.format("#%s", FormatUtils.formatBillNo(billNumber)));
            textBillAmounts.setText((paymentAmounts + totalExtraCharges) > 0 ? FormatUtils.dfCurrency.format(paymentAmounts + totalExtraCharges) : "");
        }
    }

    /**
     * Checks elements in order and reports the first problem found: 1 means a service is missing,
     * 2 means a tech is missing.
     */
    private int getElementStatus() {

        for (PaymentElement element : paymentGroup.getPaymentElements()) {
            if (element.getService() == null) {
                return 1;
            }

            if (element.getTech() == null) {
                return 2;
            }
        }

        return 0; // No Error
    }
}
