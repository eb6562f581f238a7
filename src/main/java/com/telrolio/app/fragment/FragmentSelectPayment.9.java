package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentSelectPayment extends AbstractFragment {

    private Dialog paymentRequestDialog;
    public PaymentRequestAdapter paymentRequestAdapter;
    private PaymentRequest selectingPaymentRequest;

    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

    private double paymentAmounts = 0d;
    private int paymentEleId = 0;

    private String billNumber = "";

    /**
     * Holds the enum name as a string, not the PaymentRequestType itself.
     */
    private String paymentRequestType = PaymentRequestType.STATION.name();

    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;

    private boolean isAddClient = false;
    private String bilNumberOnTablet = "";
    /**
     * Running counter used to fetch the next NA customer. It is carried into each saved request.
     */
    private long naCustomerID = 0;

    private double totalExtraCharges = 0d;

    /**
     * Saves a payment request through the payment request model, then resets the bill screen. The
     * fragment is held weakly so a pending task does not keep a destroyed fragment alive.
     */
    private static class MakePaymentRequest extends AsyncTask<PaymentRequest, Void, PaymentRequest> {
        private WeakReference<FragmentSelectPayment> mainReference;

        boolean isAdded = false;

        MakePaymentRequest(FragmentSelectPayment activity) {
            this.mainReference = new WeakReference<>(activity);
        }

        public boolean isAdded() {
            return isAdded;
        }

        void setAdded(boolean added) {
            isAdded = added;
        }

        @Override
        protected void onPreExecute() {
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return null;
            PaymentRequest paymentRequest = paymentRequests[0];
            // A loaded STATION request in PROCESSING is stored as CANCELLED, then set back to
            // PROCESSING in memory only, so the returned object and the stored copy differ in
            // status. Status must be non-null here because name() is called on it.
            if (paymentRequest.getStatus().name().equals(PaymentRequestStatus.PROCESSING.name())
                    && paymentRequest.getType() == PaymentRequestType.STATION
                    && paymentRequest.isLoadedData()) {
                paymentRequest.setStatus(PaymentRequestStatus.CANCELLED);
                fragmentMainScreen.mDatabase.getPaymentRequestModel()
                        .makePaymentRequest(paymentRequest, fragmentMainScreen.mDatabase.getStation().getPosId());
                paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            } else {
                fragmentMainScreen.mDatabase.getPaymentRequestModel()
                        .makePaymentRequest(paymentRequest, fragmentMainScreen.mDatabase.getStation().getPosId());
            }
            // A fresh bill number is generated only for a request that is not loaded and is
            // PROCESSING after the save.
            if (!paymentRequest.isLoadedData()
                    && paymentRequest.getStatus() != null
                    && paymentRequest.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                fragmentMainScreen.billNumber = fragmentMainScreen.generateBillNo();
            }

            // When this request's tablet bill number matches the bill model's billNo (ignoring
            // case), both the fragment's and the model's bill number are cleared.
            // getBilNumberOnTablet() must be non-null here.
            if (paymentRequest.getBilNumberOnTablet().equalsIgnoreCase(fragmentMainScreen.mDatabase.getBillModel().billNo)) {
                fragmentMainScreen.billNumber = "";
                fragmentMainScreen.mDatabase.getBillModel().billNo = null;
            }
            return paymentRequest;
        }

        @Override
        protected void onPostExecute(final PaymentRequest paymentRequest) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            // A null result means the fragment was gone or unsafe in the background. Only the sync
            // lock is released and the bill is left as is.
            if (paymentRequest == null) {
                fragmentMainScreen.sync.set(false);
                return;
            }
            fragmentMainScreen.hideProcessing();
            fragmentMainScreen.clearBill();
            fragmentMainScreen.selectingPaymentRequest = null;
            fragmentMainScreen.renderPaymentElements();
            cancel(true);
            // isAdded is set only by the Add to Queue path, which took the fragment's own sync
            // lock. Any other caller is expected to hold the adapter's lock, so that one is
            // released instead.
            if (isAdded) {
                fragmentMainScreen.sync.set(false);
            } else if (fragmentMainScreen.paymentRequestAdapter != null) {
                fragmentMainScreen.paymentRequestAdapter.sync.set(false);
            }

        }
    }

    /**
     * Saves the request the same way as MakePaymentRequest but never clears bill numbers.
     * Afterwards a loaded request opens the payment screen, and any other request is rendered into
     * the current bill.
     */
    private static class ProcessPaymentRequest extends AsyncTask<PaymentRequest, Void, PaymentRequest> {
        private WeakReference<FragmentSelectPayment> mainReference;

        ProcessPaymentRequest(FragmentSelectPayment fragmentMainScreen) {
            this.mainReference = new WeakReference<>(fragmentMainScreen);
        }

        @Override
        protected void onPreExecute() {
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return null;
            PaymentRequest paymentRequest = paymentRequests[0];
            if (paymentRequest.getStatus().name().equals(PaymentRequestStatus.PROCESSING.name())
                    && paymentRequest.getType() == PaymentRequestType.STATION
                    && paymentRequest.isLoadedData()) {
                paymentRequest.setStatus(PaymentRequestStatus.CANCELLED);
                fragmentMainScreen.mDatabase.getPaymentRequestModel()
                        .makePaymentRequest(paymentRequest, fragmentMainScreen.mDatabase.getStation().getPosId());
                paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            } else {
                fragmentMainScreen.mDatabase.getPaymentRequestModel()
                        .makePaymentRequest(paymentRequest, fragmentMainScreen.mDatabase.getStation().getPosId());
            }
            if (!paymentRequest.isLoadedData()
                    && paymentRequest.getStatus() != null
                    && paymentRequest.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                fragmentMainScreen.billNumber = fragmentMainScreen.generateBillNo();
            }
            return paymentRequest;
        }

        @Override
        protected void onPostExecute(PaymentRequest paymentRequest) {
            if (paymentRequest == null) return;
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            fragmentMainScreen.hideProcessing();
            if (paymentRequest != null) {
                if (paymentRequest.isLoadedData()) {
                    fragmentMainScreen.toPaymentScreen(paymentRequest);
                } else {
                    renderPaymentRequestToMainScreen(paymentRequest);
                }
            }
            cancel(true);
            if (fragmentMainScreen.paymentRequestAdapter != null) {
                fragmentMainScreen.paymentRequestAdapter.sync.set(false);
            }
        }

        /**
         * Merges into the current bill when it already has groups, otherwise replaces the bill
         * state with the request's. In both modes naCustomerID grows by one for each group whose
         * customer id is below 20, starting from its current value.
         */
        void renderPaymentRequestToMainScreen(PaymentRequest paymentRequest) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            if (fragmentMainScreen.paymentRequestDialog != null
                    && fragmentMainScreen.paymentRequestDialog.isShowing()) {
                fragmentMainScreen.paymentRequestDialog.dismiss();
            }
            if (paymentRequest != null) {
                if (!fragmentMainScreen.paymentGroups.isEmpty()) { // allow add more payment request from selected payment request
                    for (PaymentGroup paymentGroup : paymentRequest.getPaymentGroups()) {
                        // In merge mode each such group gets a new NA customer from the
                        // incremented counter, and all of the group's elements follow that
                        // customer. For example, two such groups with the counter at 1 take NA
                        // customers 2 and 3.
                        if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                            fragmentMainScreen.naCustomerID = fragmentMainScreen.naCustomerID + 1;
                            fragmentMainScreen.addClientCustomer = fragmentMainScreen.mDatabase.getCustomerModel().getNACustomer(fragmentMainScreen.naCustomerID);
                            paymentGroup.setCustomer(fragmentMainScreen.addClientCustomer);
                            for (PaymentElement paymentElement : paymentGroup.getPaymentElements()) {
                                paymentElement.setCustomer(paymentGroup.getCustomer());
                            }
                        }
                    }
                    // The add-client flag follows the request but is forced off when there is no
                    // add-client customer.
                    fragmentMainScreen.isAddClient = paymentRequest.getAddClient();
                    if (fragmentMainScreen.addClientCustomer == null) {
                        fragmentMainScreen.isAddClient = false;
                    }
                    for (ExtraChargeDetail extraChargeDetail : paymentRequest.getExtraChargeDetails()) {
                        fragmentMainScreen.addExtraChargeDetail(extraChargeDetail);
                    }
                    fragmentMainScreen.paymentAmounts = fragmentMainScreen.paymentAmounts + paymentRequest.getPaymentAmounts();
                    fragmentMainScreen.mergeGroups(paymentRequest.getPaymentGroups());
                    // Tablet bill numbers build up as a comma list, for example "A1" then "A1,B2".
                    // ReversePaymentRequestTask splits this same list on commas.
                    fragmentMainScreen.bilNumberOnTablet = fragmentMainScreen.bilNumberOnTablet + "," + paymentRequest.getBilNumberOnTablet();
                    // The last group becomes the current group. With no groups, the previous
                    // current group is kept.
                    if (fragmentMainScreen.paymentGroups.size() > 0) {
                        fragmentMainScreen.paymentGroup = fragmentMainScreen.paymentGroups.get(fragmentMainScreen.paymentGroups.size() - 1);
                    }
                    fragmentMainScreen.selectingPaymentRequest = paymentRequest;
                    fragmentMainScreen.renderPaymentElements();
                } else {

                    fragmentMainScreen.mainCustomer = paymentRequest.getMainCustomer();
                    fragmentMainScreen.addClientCustomer = paymentRequest.getAddClientCustomer();
                    fragmentMainScreen.paymentEleId = paymentRequest.getPaymentEleId();
                    for (PaymentGroup paymentGroup : paymentRequest.getPaymentGroups()) {
                        if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                            fragmentMainScreen.naCustomerID = fragmentMainScreen.naCustomerID + 1;
                        }
                    }
                    fragmentMainScreen.isAddClient = paymentRequest.getAddClient();
                    if (fragmentMainScreen.addClientCustomer == null) {
                        fragmentMainScreen.isAddClient = false;
                    }
                    fragmentMainScreen.paymentRequestType = paymentRequest.getType().name();
                    fragmentMainScreen.extraChargeDetails = paymentRequest.getExtraChargeDetails();
                    fragmentMainScreen.paymentAmounts = paymentRequest.getPaymentAmounts();
                    fragmentMainScreen.paymentGroups =  paymentRequest.getPaymentGroups();
                    fragmentMainScreen.bilNumberOnTablet = paymentRequest.getBilNumberOnTablet();
                    if (fragmentMainScreen.paymentGroups.size() > 0) {
                        fragmentMainScreen.paymentGroup = fragmentMainScreen.paymentGroups.get(fragmentMainScreen.paymentGroups.size() - 1);
                    }
                    fragmentMainScreen.selectingPaymentRequest = paymentRequest;
                    fragmentMainScreen.renderPaymentElements();
                }
            }
            // The sync lock is released only after rendering. The early return above skips this.
            fragmentMainScreen.sync.set(false);
        }
    }

    /**
     * The parameter is a comma list of tablet bill numbers, and each one puts its first matching
     * saved request back to PENDING. The request list is reloaded for every number, and any
     * exception makes the result false.
     */
    private static class ReversePaymentRequestTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentSelectPayment> mainReference;

        ReversePaymentRequestTask(FragmentSelectPayment fragmentMainScreen) {
            this.mainReference = new WeakReference<>(fragmentMainScreen);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return false;
            try {
                String bilNumberOnTablets = params[0];
                String[] bilNumbers = bilNumberOnTablets.split(",");

                for (String bilNumber : bilNumbers) {
                    List<PaymentRequest> paymentRequests = fragmentMainScreen.mDatabase.getPaymentRequestModel().getPaymentRequests();
                    for (PaymentRequest savedPaymentRequest : paymentRequests) {
                        if (savedPaymentRequest.getBilNumberOnTablet().equals(bilNumber)) {
                            savedPaymentRequest.setStatus(PaymentRequestStatus.PENDING);
                            fragmentMainScreen.mDatabase.getPaymentRequestModel()
                                    .makePaymentRequest(savedPaymentRequest, fragmentMainScreen.mDatabase.getStation().getPosId());
                            break;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            cancel(true);
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            if (fragmentMainScreen.paymentRequestAdapter != null) {
                fragmentMainScreen.paymentRequestAdapter.sync.set(false);
            }

        }
    }

    /**
     * Runs detectCustomer off the UI thread.
     */
    private static class DetectCustomer extends AsyncTask<PaymentElement,Void,PaymentElement> {
        private WeakReference<FragmentSelectPayment> mainReference;

        DetectCustomer(FragmentSelectPayment fragmentMainScreen) {
            this.mainReference = new WeakReference<>(fragmentMainScreen);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentElement doInBackground(PaymentElement... paymentElements) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return null;
            PaymentElement paymentElement = paymentElements[0];
            paymentElement = fragmentMainScreen.detectCustomer(paymentElement);
            return paymentElement;
        }

        @Override
        protected void onPostExecute(PaymentElement paymentElement) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            // The processing indicator is hidden before the null check, so a null result still
            // hides it.
            fragmentMainScreen.hideProcessing();
            if (paymentElement == null) return;
            super.onPostExecute(paymentElement);
            // When the current group holds exactly one element and its tech is in the customer
            // list, the select dialog is shown. Otherwise the elements are re-rendered and the
            // combo dialog may follow.
            if (fragmentMainScreen.paymentGroup.getPaymentElements().size() == 1
                    && fragmentMainScreen.containCust(paymentElement.getTech())) {
                fragmentMainScreen.renderSelectDialog(paymentElement);
            } else {
                fragmentMainScreen.renderPaymentElements();
                fragmentMainScreen.check2showComboDialog();
            }
            cancel(true);
        }
    }

    /**
     * This is an inner class, so sync, paymentGroups and the other fields belong to the enclosing
     * fragment. fragmentMainScreen is used only to start the task and must be set before a click.
     */
    private class PaymentQueueOnClickListener implements View.OnClickListener {
        FragmentSelectPayment fragmentMainScreen;

        public FragmentSelectPayment getFragmentMainScreen() {
            return fragmentMainScreen;
        }

        void setFragmentMainScreen(FragmentSelectPayment fragmentMainScreen) {
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(View v) {
            // The network check comes before taking the lock, so an offline click leaves sync
            // untouched.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning",getContext().getString(R.string.network_turn_off));
                return;
            }
            // sync blocks a second submission while one is open. It is released by the No button
            // or by MakePaymentRequest when it finishes.
            if (sync.get()) return;
            sync.set(true);
            if (paymentGroups.size() == 0) {
                showMessage("CANNOT Add to Queue\nPlease choose at least one element");
            } else if (getElementStatus() > 0) {
                showMessage("CANNOT  Add to Queue\nPlease complete choosing service and tech");
            } else {
                // Reusing the selected request updates it rather than queuing a new one. Only new
                // requests get a creation time, a generated tablet bill number, the pad id and the
                // STATION type.
                PaymentRequest paymentRequest = selectingPaymentRequest;
                if (paymentRequest == null) {
                    paymentRequest = new PaymentRequest();
                    paymentRequest.setCreateDateOnTable(DateUtil.formatDate(new Date(), "MM/dd/yyyy  HH:mm"));
                    paymentRequest.setBilNumberOnTablet(generateBillNo());
                    paymentRequest.setPadId(mDatabase.getTabletID());
                    paymentRequest.setType(PaymentRequestType.STATION);
                }
                // Every submission goes out as PENDING, not loaded and with an empty bill number.
                // MakePaymentRequest therefore takes its plain save branch and does not generate a
                // bill number.
                paymentRequest.setLoadedData(false);
                paymentRequest.setStatus(PaymentRequestStatus.PENDING);
                paymentRequest.setAddClient(isAddClient);

                paymentRequest.setPaymentGroups(paymentGroups);
                paymentRequest.setBillNumber("");
                paymentRequest.setPaymentAmounts(paymentAmounts);
                paymentRequest.setAddClientCustomer(addClientCustomer);
                paymentRequest.setExtraChargeDetails(extraChargeDetails);
                paymentRequest.setExtraCharge(totalExtraCharges);
                paymentRequest.setNaCustomerID(naCustomerID);
                paymentRequest.setPaymentEleId(paymentEleId);
                paymentRequest.setMainCustomer(mainCustomer);
                // The lambda below needs an effectively final variable, and paymentRequest may be
                // reassigned above.
                PaymentRequest finalPaymentRequest = paymentRequest;
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to ADD to Payment Queue ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            MakePaymentRequest makePaymentRequest = new MakePaymentRequest(fragmentMainScreen);
                            // Marks the task so its onPostExecute releases this fragment's sync
                            // lock rather than the adapter's.
                            makePaymentRequest.setAdded(true);
                            makePaymentRequest.execute(finalPaymentRequest);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        }

    }

}
