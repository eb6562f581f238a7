package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentMainScreen extends AbstractFragment {
    Fragment movedFragment = null;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private double paymentAmounts = 0d;
    private int paymentEleId = 0;
    private String billNumber = "";
    private String paymentRequestType = PaymentRequestType.STATION.name();
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;
    private String bilNumberOnTablet = "";
    private long naCustomerID = 0;
    public PaymentRequestAdapter paymentRequestAdapter;
    private Dialog paymentRequestDialog;
    private PaymentRequest selectingPaymentRequest;
    private double totalExtraCharges = 0d;



    /*
     * ==================== REVERSE PAYMENT REQUEST BACK =======================
     * */
    private static class ReversePaymentRequestTask extends
            AsyncTask<String, Void, Boolean> {
        private WeakReference<FragmentMainScreen> mainReference;

        ReversePaymentRequestTask(FragmentMainScreen main) {
            mainReference = new WeakReference<>(main);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            FragmentMainScreen mainScreen = mainReference.get();
            if (mainScreen != null && mainScreen.isSafe()) {
                try {
                    String listIDs = params[0];
                    String[] ids = listIDs.split(",");
                    for (String billNoOnPad : ids) {
                        List<PaymentRequest> paymentRequests = mainScreen.mDatabase.getPaymentRequestModel()
                                .getPaymentRequests();
                        for (PaymentRequest paymentRequest : paymentRequests) {
                            if (paymentRequest.getBilNumberOnTablet()
                                    .equals(billNoOnPad)) {
                                paymentRequest
                                        .setStatus(PaymentRequestStatus.PENDING);
                                mainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(
                                        paymentRequest, mainScreen.mDatabase.getStation()
                                                .getPosId());
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            this.cancel(true);
            FragmentMainScreen mainScreen = mainReference.get();
            if (mainScreen != null && mainScreen.isSafe()) {
                if (mainScreen.paymentRequestAdapter != null)
                    mainScreen.paymentRequestAdapter.sync.set(false);
            }
        }
    }

    /*
     * ========================= PROCESS PAYMENT REQUEST ========================*
     */
    private static class ProcessPaymentRequest extends
            AsyncTask<PaymentRequest, Void, PaymentRequest> {

        private WeakReference<FragmentMainScreen> mainReference;

        ProcessPaymentRequest(FragmentMainScreen main) {
            this.mainReference = new WeakReference<>(main);
        }

        @Override
        protected void onPreExecute() {
            FragmentMainScreen main = mainReference.get();
            if (main != null)
                main.showProcessing();
        }

        @Override
        protected PaymentRequest doInBackground(PaymentRequest... params) {
            FragmentMainScreen mainScreen = mainReference.get();
            if (mainScreen != null && mainScreen.isSafe()) {
                PaymentRequest paymentRequestView = params[0];

                if (!(paymentRequestView.getStatus().name()
                        .equals(PaymentRequestStatus.PROCESSING.name())
                        && paymentRequestView.getType() == PaymentRequestType.STATION
                        && paymentRequestView.isLoadedData())) {
                    mainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequestView,
                            mainScreen.mDatabase.getStation().getPosId());
                }
                else {
                    paymentRequestView.setStatus(PaymentRequestStatus.CANCELLED);
                    mainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequestView,
                            mainScreen.mDatabase.getStation().getPosId());
                    paymentRequestView.setStatus(PaymentRequestStatus.PROCESSING);
                }

                if (!paymentRequestView.isLoadedData()
                        && paymentRequestView.getStatus() != null
                        && paymentRequestView.getStatus().equals(
                        PaymentRequestStatus.PROCESSING)) {
                    mainScreen.billNumber = mainScreen.generateBillNo();
                }
                return paymentRequestView;
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(PaymentRequest paymentRequestView) {
            if (paymentRequestView == null)
                return;
            FragmentMainScreen mainScreen = mainReference.get();
            if (mainScreen != null && mainScreen.isSafe()) {
                mainScreen.hideProcessing();
                if (paymentRequestView != null) {
                    if (paymentRequestView.isLoadedData()) {
                        mainScreen.toPaymentScreen(paymentRequestView);
                    } else {
                        renderPaymentRequestToMainScreen(paymentRequestView);
                    }
                }
                this.cancel(true);
                if (mainScreen.paymentRequestAdapter != null)
                    mainScreen.paymentRequestAdapter.sync.set(false);
            }
        }

        void renderPaymentRequestToMainScreen(
                PaymentRequest paymentRequestView) {
            FragmentMainScreen mainScreen = mainReference.get();
            if (mainScreen == null || !mainScreen.isSafe())
                return;

            if (mainScreen.paymentRequestDialog != null
                    && mainScreen.paymentRequestDialog.isShowing())
                mainScreen.paymentRequestDialog.dismiss();
            if (paymentRequestView != null) {
                if (!mainScreen.paymentGroups.isEmpty()) {
                    for (PaymentGroup paymentGroup : paymentRequestView
                            .getPaymentGroups()) {
                        if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                            mainScreen.naCustomerID++;
                            mainScreen.addClientCustomer = mainScreen.mDatabase
                                    .getCustomerModel()
                                    .getNACustomer(mainScreen.naCustomerID);

                            paymentGroup
                                    .setCustomer(mainScreen.addClientCustomer);
                            for (PaymentElement paymentElement : paymentGroup
                                    .getPaymentElements()) {
                                paymentElement.setCustomer(paymentGroup
                                        .getCustomer());
                            }
                        }
                    }
                    mainScreen.isAddClient = paymentRequestView.getAddClient();
                    if (mainScreen.addClientCustomer == null)
                        mainScreen.isAddClient = false;
                    for (ExtraChargeDetail extraChargeDetail : paymentRequestView.getExtraChargeDetails()) {
                        mainScreen.addExtraChargeDetail(extraChargeDetail);
                    }
                    mainScreen.paymentAmounts += paymentRequestView
                            .getPaymentAmounts();
                    mainScreen.mergeGroups(paymentRequestView.getPaymentGroups());
                    mainScreen.bilNumberOnTablet += ","
                            + paymentRequestView.getBilNumberOnTablet();
                    if(mainScreen.paymentGroups.size() > 0){
                        mainScreen.paymentGroup = mainScreen.paymentGroups.get(mainScreen.paymentGroups.size() - 1);
                    }
                    mainScreen.selectingPaymentRequest = paymentRequestView;
                    mainScreen.renderPaymentElements();
                }
                else {
                    mainScreen.mainCustomer = paymentRequestView
                            .getMainCustomer();
                    mainScreen.addClientCustomer = paymentRequestView
                            .getAddClientCustomer();
                    mainScreen.paymentEleId = paymentRequestView
                            .getPaymentEleId();
                    for (PaymentGroup paymentGroup : paymentRequestView
                            .getPaymentGroups()) {
                        if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                            mainScreen.naCustomerID++;
                        }
                    }

                    mainScreen.isAddClient = paymentRequestView.getAddClient();
                    if (mainScreen.addClientCustomer == null)
                        mainScreen.isAddClient = false;
                    mainScreen.paymentRequestType = paymentRequestView
                            .getType().name();

                    mainScreen.extraChargeDetails = paymentRequestView.getExtraChargeDetails();
                    mainScreen.paymentAmounts = paymentRequestView
                            .getPaymentAmounts();
                    mainScreen.paymentGroups = paymentRequestView
                            .getPaymentGroups();

                    mainScreen.bilNumberOnTablet = paymentRequestView
                            .getBilNumberOnTablet();
                    if(mainScreen.paymentGroups.size() > 0){
                        mainScreen.paymentGroup = mainScreen.paymentGroups.get(mainScreen.paymentGroups.size() - 1);
                    }
                    mainScreen.selectingPaymentRequest = paymentRequestView;
                    mainScreen.renderPaymentElements();


                }
            }
            mainScreen.sync.set(false);
        }
    }

    private class PaymentQueueOnClickListener implements
            View.OnClickListener {
        FragmentMainScreen fragmentMainScreen;

        public FragmentMainScreen getFragmentMainScreen() {
            return fragmentMainScreen;
        }

        void setFragmentMainScreen(
                FragmentMainScreen fragmentMainScreen) {
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(View arg0) {

            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);

                if (paymentGroups.size() == 0) {
                    showMessage("CANNOT Add to Queue" +
                            "\nPlease choose at least one element");
                }
                else if(getElementStatus() > 0){
                    showMessage("CANNOT  Add to Queue" +
                            "\nPlease complete choosing service and tech");
                }
                else {
                    PaymentRequest paymentRequest = selectingPaymentRequest == null ? new PaymentRequest() : selectingPaymentRequest;
                    if(selectingPaymentRequest == null){
                        paymentRequest.setCreateDateOnTable(DateUtil
                                .formatDate(new Date(), "MM/dd/yyyy  HH:mm"));
                        paymentRequest.setBilNumberOnTablet(generateBillNo());
                        paymentRequest.setPadId(mDatabase.getTabletID());
                        paymentRequest.setType(PaymentRequestType.STATION);
                    }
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
                    if (mainCustomer == null
                            && paymentGroups != null) {
                        if (paymentGroups.size() >= 1) {
                            mainCustomer = paymentGroups.get(0)
                                    .getCustomer();
                            paymentRequest.setMainCustomer(mainCustomer);
                        }
                    }
                    new AlertDialog.Builder(getContext())
                            .setTitle("Confirmation")
                            .setMessage("Are you sure to ADD to Payment Queue ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes,
                                    (dialog, which) -> {
                                                MakePaymentRequest process = new MakePaymentRequest(fragmentMainScreen);
                                                process.setAdded(true);
                                                process.execute(paymentRequest);
                                            })
                            .setNegativeButton(android.R.string.no,
                                    (dialog, which) -> FragmentMainScreen.this.sync
                                            .set(false)).show();
                }
            }
        }
    }

    class MenuOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }

        public void checkVoidCancelPasscode(final EditText passcodeText, String passcode,
                                            FragmentTransaction fragmentTransaction
                , final AlertDialog alertDialog, final TextView textView, View dialogView) {

            String textValue = passcodeText.getText().toString();
            if (ConfigUtil.MASTER_PASS.equals(textValue)
                    || textValue.equalsIgnoreCase(passcode)) {
                hideSoftKeyboard(passcodeText);
                movedFragment = new FragmentBankcardVoidCancel();
                // add the fragment
                displayHibernationScreen();
                fragmentTransaction.replace(R.id.fragment_container,
                        movedFragment);
                fragmentTransaction.commit();
                //Put bundle to fragment
                Bundle bundle = getArguments();
                if(bundle == null)
                    bundle = new Bundle();
                bundle.putBoolean("PassedByMaster", true);
                movedFragment.setArguments(bundle);
                alertDialog.dismiss();
            }
            else {
                boolean stared = false;
                List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_VOID");
                for (PermissionAccess permissionAccess : permissionAccesses) {
                    if (permissionAccess.getAssign()) {
                        if (mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textValue)) {
                            hideSoftKeyboard(passcodeText);
                            stared = true;
                            movedFragment = new FragmentBankcardVoidCancel();

                            // add the fragment
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container,
                                    movedFragment);
                            Bundle bundle = getArguments();
                            if(bundle == null)
                                bundle = new Bundle();
                            bundle.putBoolean("PassedByMaster", false);
                            movedFragment.setArguments(bundle);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }
                    }
                }
                if (!stared) {
                    textView.setText("Incorrect passcode");
                }
            }
            sync.set(false);
        }

        public void checkServicePasscode(final EditText passcodeText, String passcode,
                                          FragmentTransaction fragmentTransaction
                , final AlertDialog alertDialog, final TextView textView, View dialogView) {

            String textValue = passcodeText.getText().toString();
            if (ConfigUtil.MASTER_PASS.equals(textValue)
                    || textValue.equalsIgnoreCase(passcode)) {
                hideSoftKeyboard(passcodeText);
                movedFragment = new FragmentService();
                // add the fragment
                displayHibernationScreen();
                fragmentTransaction.replace(R.id.fragment_container,
                        movedFragment);
                fragmentTransaction.commit();
                alertDialog.dismiss();
            }
            else {
                boolean stared = false;
                List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SERV_MNGT");
                for (PermissionAccess permissionAccess : permissionAccesses) {
                    if (permissionAccess.getAssign()) {
                        if (mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textValue)) {
                            hideSoftKeyboard(passcodeText);
                            stared = true;
                            movedFragment = new FragmentService();

                            // add the fragment
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container,
                                    movedFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }
                    }
                }
                if (!stared) {
                    textView.setText("Incorrect passcode");
                }
            }
            sync.set(false);
        }

        public void checkServiceCategoryPasscode(final EditText passcodeText, String passcode,
                                                 FragmentTransaction fragmentTransaction
                , final AlertDialog alertDialog, final TextView textView, View dialogView) {

            String textValue = passcodeText.getText().toString();
            if (ConfigUtil.MASTER_PASS.equals(textValue)
                    || textValue.equalsIgnoreCase(passcode)) {
                hideSoftKeyboard(passcodeText);
                movedFragment = new FragmentServiceCategory();
                // add the fragment
                displayHibernationScreen();
                fragmentTransaction.replace(R.id.fragment_container,
                        movedFragment);
                fragmentTransaction.commit();
                alertDialog.dismiss();
            }
            else {
                boolean stared = false;
                List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_OTHERS_MNGT");
                for (PermissionAccess permissionAccess : permissionAccesses) {
                    if (permissionAccess.getAssign()) {
                        if (mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textValue)) {
                            hideSoftKeyboard(passcodeText);
                            stared = true;
                            movedFragment = new FragmentServiceCategory();

                            // add the fragment
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container,
                                    movedFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }
                    }
                }
                if (!stared) {
                    textView.setText("Incorrect passcode");
                }
            }
            sync.set(false);
        }

        public void checkComboPasscode(final EditText passcodeText, String passcode,
                                       FragmentTransaction fragmentTransaction
                , final AlertDialog alertDialog, final TextView textView, View dialogView) {

            String textValue = passcodeText.getText().toString();
            if (ConfigUtil.MASTER_PASS.equals(textValue)
                    || textValue.equalsIgnoreCase(passcode)) {
                hideSoftKeyboard(passcodeText);
                movedFragment = new FragmentCombo();
                // add the fragment
                displayHibernationScreen();
                fragmentTransaction.replace(R.id.fragment_container,
                        movedFragment);
                fragmentTransaction.commit();
                alertDialog.dismiss();
            }
            else {
                boolean stared = false;
                List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_OTHERS_MNGT");
                for (PermissionAccess permissionAccess : permissionAccesses) {
                    if (permissionAccess.getAssign()) {
                        if (mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textValue)) {
                            hideSoftKeyboard(passcodeText);
                            stared = true;
                            movedFragment = new FragmentCombo();

                            // add the fragment
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container,
                                    movedFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }
                    }
                }
                if (!stared) {
                    textView.setText("Incorrect passcode");
                }
            }
            sync.set(false);
        }
    }
}
