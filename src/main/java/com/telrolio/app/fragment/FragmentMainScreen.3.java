package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Screen that builds the current bill. It holds one PaymentGroup per customer plus the bill-wide
 * extra charges, and hands all of that state to FragmentPayment as Bundle arguments.
 */
public class FragmentMainScreen extends AbstractFragment {

    private ComboService comboService;

    private TextView textBillNumber, textBillAmounts;
    private View mainView;

    /**
     * The group currently being edited. addClient points it at the newly appended last entry of
     * paymentGroups.
     */
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private Tech selectingTech;
    private PaymentRequest selectingPaymentRequest;

    private double paymentAmounts = 0;

    private int paymentEleId = 0;
    /**
     * -1 means nothing is selected; processDelete acts only on values above 0.
     */
    private long selectedPaymentEleId = -1;
    private long selectedExtraCharge = -1;
    private int selectedElements = 0;

    private Dialog paymentRequestDialog;
    private Bundle savedInstanceState;

    private String billNumber = "";
    private String paymentRequestType = PaymentRequestType.STATION.name();
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;

    private String bilNumberOnTablet = "";

    private long naCustomerID = 0;

    private Gson gson = new Gson();

    private double totalExtraCharges = 0;

    /**
     * Holds the fragment weakly, so a pending task does not keep a destroyed fragment alive; every
     * callback must cope with get() returning null.
     */
    private static class GenerateBillNoTask extends AsyncTask<String, Void, String> {
        private WeakReference<FragmentMainScreen> mainReference;

        GenerateBillNoTask(FragmentMainScreen main) {
            mainReference = new WeakReference<>(main);
        }

        @Override
        protected void onPreExecute() {
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread, so generateBillNo must not touch views.
            if (mainReference.get() != null) {
                return mainReference.get().generateBillNo();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String billNumber) {
            super.onPostExecute(billNumber);
            FragmentMainScreen fragment = mainReference.get();
            // Views are touched only after isSafe confirms the fragment can still update its UI.
            if (fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                // A null result leaves billNumber empty, but the processing indicator above is
                // already hidden.
                if (billNumber == null) return;
                fragment.billNumber = billNumber;
                fragment.displayBillInfo();
            }
        }
    }



    private void processDelete() {
        // A selected payment element takes precedence; an extra charge is deleted only when no
        // element is selected.
        if (selectedPaymentEleId > 0) {
            deleteSelectedPaymentElement();
        } else if (selectedExtraCharge > 0) {
            deleteExtraCharge();
        }
        renderPaymentElements();
        // Once the bill holds neither groups nor charges, the tablet bill number is dropped too.
        if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
            bilNumberOnTablet = "";
        }
        sync.set(false);
    }

    private void toPaymentScreen(PaymentRequest element) {
        if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
            paymentRequestDialog.dismiss();
        }
        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        if (fragManager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        FragmentPayment fragPayment = new FragmentPayment();
        // Reuses savedInstanceState itself, so the keys written below also end up in that Bundle.
        Bundle args = savedInstanceState != null ? savedInstanceState : new Bundle();

        args.putString("paymentGroups", gson.toJson(paymentGroups));
        args.putString("billNumber", billNumber);
        args.putString("paymentRequestType", paymentRequestType);
        args.putDouble("paymentAmounts", paymentAmounts);
        args.putString("extraChargeDetails", gson.toJson(extraChargeDetails));
        args.putInt("paymentEleId", paymentEleId);

        args.putLong("naCustomerID", naCustomerID);

        args.putBoolean("isAddClient", isAddClient);
        args.putString("mainCustomer", gson.toJson(mainCustomer));
        args.putString("addClientCustomer", gson.toJson(addClientCustomer));
        args.putString("bilNumberOnTablet", bilNumberOnTablet);
        
        // Overwritten below whenever element is non-null.
        if (selectingPaymentRequest != null) {
            args.putString("paymentRequest", gson.toJson(selectingPaymentRequest));
        }

        // A given request replaces every key written above with its own state, and adds the
        // receipt, payment and giftcard data.
        if (element != null) {
            args.putString("paymentRequest", gson.toJson(element));
            args.putString("paymentGroups", gson.toJson(element.getPaymentGroups()));
            args.putString("billNumber", element.getBillNumber());
            args.putString("paymentRequestType", element.getType().name());
            args.putDouble("paymentAmounts", element.getPaymentAmounts());
            args.putString("extraChargeDetails", gson.toJson(element.getExtraChargeDetails()));
            args.putInt("paymentEleId", element.getPaymentEleId());

            args.putLong("naCustomerID", element.getNaCustomerID());

            args.putBoolean("isAddClient", element.getAddClient());
            args.putString("mainCustomer", gson.toJson(element.getMainCustomer()));
            args.putString("addClientCustomer", gson.toJson(element.getAddClientCustomer()));
            args.putString("bilNumberOnTablet", element.getBilNumberOnTablet());

            args.putString("techs", gson.toJson(element.getTechs()));
            args.putString("paymentElements", gson.toJson(element.getPaymentElements()));
            args.putString("customers", gson.toJson(element.getCustomers()));
            args.putString("techReceiptInfoList", gson.toJson(element.getTechReceiptInfoList()));
            args.putString("customerReceiptInfos", gson.toJson(element.getCustomerReceiptInfos()));
            args.putString("customerReceiptGiftcards", gson.toJson(element.getCustomerReceiptGiftcards()));
            args.putString("summaryReceiptInfo", gson.toJson(element.getSummaryReceiptInfo()));
            args.putString("giftcards", gson.toJson(element.getGiftcards()));
            args.putString("payments", gson.toJson(element.getPayments()));
            args.putString("promotions", gson.toJson(element.getPromotions()));
            args.putString("currentGiftcard", gson.toJson(element.getCurrentGiftcard()));

            args.putBoolean("isWaitCustomer", element.isWaitCustomer());
            args.putBoolean("isRetailerPrinted", element.isRetailerPrinted());
            args.putBoolean("isLoadedData", element.isLoadedData());
            // Passed one lower than getCustomerIndex returns.
            args.putInt("customerIndex", element.getCustomerIndex() - 1);
            args.putString("multiTransactions", gson.toJson(element.getMultiTransactions()));
        }
        fragPayment.setArguments(args);

        fragTransaction.replace(R.id.fragment_container, fragPayment);
        fragTransaction.commit();
    }

    private void deleteExtraCharge() {
        // The break right after remove is required; continuing a for-each over the ArrayList after
        // removing from it throws ConcurrentModificationException.
        for (ExtraChargeDetail e : extraChargeDetails) {
            if (e.getId() == selectedExtraCharge) {
                extraChargeDetails.remove(e);
                break;
            }
        }
        renderPaymentElements();
    }

    private void addExtraChargeDetail(ExtraChargeDetail e) {
        boolean isNew = true;
        for (ExtraChargeDetail ecd : extraChargeDetails) {
            // Names match ignoring case, with no break, so every match is increased. Adding "Tip"
            // 5 and then "tip" 3 leaves one "Tip" at 8.
            if (ecd.getName().equalsIgnoreCase(e.getName())) {
                ecd.setPrice(ecd.getPrice() + e.getPrice());
                isNew = false;
            }
        }
        if (isNew) {
            // New ids follow the list size: with three charges present, the added one gets id 4.
            e.setId((long)extraChargeDetails.size() + 1);
            extraChargeDetails.add(e);
        }
        renderPaymentElements();
    }

    private void renderExtras() {
        final ListView listExtras = (ListView) mainView.findViewById(R.id.listExtras);

        // The whole container is hidden when there are no charges, not just the list.
        if (extraChargeDetails == null || extraChargeDetails.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
        }

        // Highest id first, so the most recently added charge is shown on top.
        Collections.sort(extraChargeDetails, (o1, o2) -> o2.getId().compareTo(o1.getId()));
        final ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
        adapter.setSelected(selectedExtraCharge);
        listExtras.setAdapter(adapter);

        // Selecting a charge clears the element selection, so processDelete removes this charge.
        listExtras.setOnItemClickListener((parent, view, position, id) -> {
            selectedExtraCharge = id;
            adapter.setSelected(selectedExtraCharge);
            adapter.notifyDataSetChanged();
            selectedPaymentEleId = -1;
            renderPaymentElements();
        });

        // Recomputed from scratch on every render; displayBillInfo adds it to paymentAmounts for
        // the shown total.
        totalExtraCharges = 0;

        for (ExtraChargeDetail ecd : extraChargeDetails) {
            totalExtraCharges += ecd.getPrice();
        }
    }

    private void addClient() {
        // A new customer may be started only when every element of the current group has both a
        // service and a tech.
        if (getElementStatus() != 0) {
            showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
            return;
        }
        if (paymentGroups.size() != 0) {
            // Nothing happens while the last group is empty, so repeated presses never stack empty
            // groups.
            if (paymentGroups.get(paymentGroups.size() - 1).getPaymentElements().size() > 0) {
                isAddClient = true;
                addClientCustomer = null;
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
                // The counter is raised only when the finished group's customer id is non-null and
                // below 20; deleting an emptied group lowers it again.
                if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                    naCustomerID++;
                }

                paymentGroups.add(new PaymentGroup());
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

                renderPaymentElements();
            }
        }

        sync.set(false);
    }

    private void deleteSelectedPaymentElement() {
        Long selectedComboId = null;
        for (PaymentGroup pg : paymentGroups) {
            for (PaymentElement pe : pg.getPaymentElements()) {
                if (selectedPaymentEleId == pe.getId()) {
                    // Removal happens inside the for-each, so the break two lines down must follow
                    // immediately.
                    pg.getPaymentElements().remove(pe);
                    if (pe.getService() != null)
                        selectedComboId = pe.getService().getComboServiceId();
                    // An incomplete element was the one being filled in, so the pending selection
                    // count resets.
                    if (pe.getService() == null || pe.getTech() == null) selectedElements = 0;
                    if (pe.getService() != null)
                        paymentAmounts = paymentAmounts - pe.getService().getSalePrice();
                    selectedPaymentEleId = -1;
                    break;
                }
            }
            // An emptied group is dropped; the break is required because paymentGroups is modified
            // during its own iteration.
            if (pg.getPaymentElements().size() == 0) {
                if(naCustomerID > 0) naCustomerID--;
                paymentGroups.remove(pg);
                // With one group left it becomes the main customer again; with more, the last
                // group's customer becomes the added client.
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

        // the removed service broke its combo: restore the original prices of the remaining combo members
        if (selectedComboId != null && selectedComboId > 0) {
            for (PaymentGroup pg : paymentGroups) {
                for (PaymentElement pe : pg.getPaymentElements()) {
                    if (pe.getService() != null && pe.getService().getComboServiceId() != null) {
                        if (Objects.equals(selectedComboId, pe.getService().getComboServiceId())) {
                            pe.getService().setComboServiceId(null);
                            pe.getService().setSalePrice(pe.getService().getOriginalPrice());
                            pe.getService().setDeduction(pe.getService().getOriginalDeduct());
                        }
                    }
                }
            }
        }
        
        // With no groups left, all customer state returns to the clearBill defaults.
        if (paymentGroups.size() == 0) {
            mainCustomer = null;
            naCustomerID = 0;
            addClientCustomer = null;
            isAddClient = false;
        }
    }

    /**
     * The list is cleared, but paymentGroup is emptied in place rather than replaced, so it stays
     * the same object.
     */
    private void clearBill() {
        selectingTech = null;
        selectedElements = 0;
        selectedPaymentEleId = -1;
        selectedExtraCharge = -1;
        paymentRequestType = PaymentRequestType.STATION.name();
        paymentAmounts = 0;
        mainCustomer = null;
        naCustomerID = 0;
        addClientCustomer = null;
        isAddClient = false;

        paymentGroups.clear();
        paymentGroup.getPaymentElements().clear();
        paymentGroup.getShowedComboIds().clear();
        extraChargeDetails.clear();
        comboService = null;

        textBillNumber.setText("");
        bilNumberOnTablet = "";
        selectingPaymentRequest = null;
    }

    public void displayBillInfo() {
        // An empty number starts generation, and the task calls back here once billNumber is set.
        if (billNumber.isEmpty()) {
            new GenerateBillNoTask(this).execute();
        } else {
            textBillNumber.setText(String.format("#%s", FormatUtils.formatBillNo(billNumber)));
            // The amount is left blank when the bill total is zero or negative.
            textBillAmounts.setText(
                    (paymentAmounts + totalExtraCharges) > 0
                            ? FormatUtils.dfCurrency.format(paymentAmounts + totalExtraCharges)
                            : "");
        }
    }

    /**
     * Returns 1 at the first element without a service and 2 at the first without a tech. It
     * returns 0 when all are complete or the group is empty. Service is checked first, so an
     * element missing both reports 1.
     */
    private int getElementStatus() {
        for (PaymentElement e : paymentGroup.getPaymentElements()) {
            if (e.getService() == null) {
                return 1;
            }
            if (e.getTech() == null) {
                return 2;
            }
        }
        return 0;
    }

    private void showQuickSelectService() {
        // The quick-service dialog appears only when the setting is on; otherwise nothing happens.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getQuickSelectService()) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Add Service");
            alertDialogBuilder.setIcon(android.R.drawable.ic_input_add);
            final LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_quick_service, null);
            alertDialogBuilder.setView(view);
            TextView textViewErrorMessage;
            final EditText editExtraText = (EditText) view.findViewById(R.id.editExtraSaleName);
            final EditText editAmount = (EditText) view.findViewById(R.id.editAmount);
            editAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The listener is detached before setText and reattached at the end; otherwise
                    // setText would re-enter afterTextChanged.
                    editAmount.removeTextChangedListener(this);
                    if (s.toString().length() > 0) {
                        // A trailing dot is stripped, so "5." becomes "5".
                        if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                            editAmount.setText((editAmount.getText().toString().substring(0, s.toString().length() - 1)));
                            editAmount.setSelection(editAmount.getText().toString().length());
                        } else {
                            // Digits are entered as cents. "12.345" has three decimals: 12345
                            // becomes 123.45. "12.3" has one decimal, left after a backspace: 123
                            // becomes 1.23. A plain "1" becomes 0.01.
                            long l = Math.round(NumberUtil.parseDouble(s.toString()));
                            if (s.toString().contains(".")) {
                                String[] arr = s.toString().split("\\.");
                                if (arr[1].length() == 1) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                                }
                                if (arr[1].length() == 3) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                                }
                            }
                            double d = l / 100.0;
                            editAmount.setText(FormatUtils.df2.format(d));
                            editAmount.setSelection(editAmount.getText().toString().length());
                        }
                    }
                    editAmount.addTextChangedListener(this);
                }
            });
            final EditText editDeduction = (EditText) view.findViewById(R.id.editDeduction);
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableServiceDeduction()) {
                ((View) editDeduction.getParent()).setVisibility(View.GONE);
            }
            editDeduction.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same cent-style entry as the amount field.
                    editDeduction.removeTextChangedListener(this);
                    if (s.toString().length() > 0) {
                        if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                            editDeduction.setText((editDeduction.getText().toString().substring(0, s.toString().length() - 1)));
                            editDeduction.setSelection(editDeduction.getText().toString().length());
                        } else {
                            long l = Math.round(NumberUtil.parseDouble(s.toString()));
                            if (s.toString().contains(".")) {
                                String[] arr = s.toString().split("\\.");
                                if (arr[1].length() == 1) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                                }
                                if (arr[1].length() == 3) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                                }
                            }
                            double d = l / 100.0;
                            editDeduction.setText(FormatUtils.df2.format(d));
                            editDeduction.setSelection(editDeduction.getText().toString().length());
                        }
                    }
                    editDeduction.addTextChangedListener(this);
                }
            });
            final EditText editTurn = (EditText) view.findViewById(R.id.editTurn);
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()) {
                ((View) editTurn.getParent()).setVisibility(View.GONE);
            }
            // Focusing a field clears it, so each value is typed fresh.
            editAmount.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    editAmount.getText().clear();
                }
            });
            editDeduction.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    editDeduction.getText().clear();
                }
            });
            editTurn.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    editTurn.getText().clear();
                }
            });

            textViewErrorMessage = (TextView) view.findViewById(R.id.textViewErrorMessage);

            // This OK listener only clears sync. The real handler is installed after show().
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> sync.set(false))
                    .setNegativeButton("CANCEL",
                            (dialog, id) -> {
                                hideSoftKeyboard(editExtraText);
                                dialog.cancel();
                                sync.set(false);
                            }
                    );
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setIcon(android.R.drawable.ic_input_add);
            // Keeps the soft keyboard open while the dialog shows.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;   //y position
            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));
            alertDialog.show();
            // The 500-pixel width is applied after show().
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            editAmount.requestFocus();
            // Focusing the name clears it; leaving it empty restores the default service-charge
            // name.
            editExtraText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    editExtraText.setText("", TextView.BufferType.EDITABLE);
                } else {
                    if (editExtraText.getText().length() == 0) {
                        editExtraText.setText(R.string.service_charge_name);
                    }
                }
            });

            // handle button OK
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Set on the shown dialog's button, this listener replaces the builder's one.
                // Invalid input therefore keeps the dialog open, and it closes only when isSubmit
                // stays true.
                boolean isSubmit = true;
                if (TextUtils.isEmpty(editExtraText.getText().toString().trim())) {
                    textViewErrorMessage.setText("Please enter Service Name!");
                    editExtraText.requestFocus();
                    isSubmit = false;
                } else if (!NumberUtil.checkTextParseDouble(editAmount.getText().toString().trim())) {
                    textViewErrorMessage.setText("Please enter Amount!");
                    editAmount.requestFocus();
                    isSubmit = false;
                } else {
                    Service newService = new Service();
                    // Id 0 marks this service as entered by hand rather than one from the service
                    // list.
                    newService.setId(0L);
                    newService.setName(editExtraText.getText().toString().trim());
                    newService.setSalePrice(NumberUtil.parseDouble(editAmount.getText().toString().trim()));
                    // Deduction and turn are read even when their fields are hidden by settings.
                    newService.setDeduction(NumberUtil.parseDouble(editDeduction.getText().toString().trim()));
                    newService.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString().trim()));
                    putToPaymentElement(1, null, newService);
                }

                if (isSubmit) {
                    // close keyboard
                    hideSoftKeyboard(editExtraText);
                    alertDialog.dismiss();
                    sync.set(false);
                }
            });
        }
    }

}
