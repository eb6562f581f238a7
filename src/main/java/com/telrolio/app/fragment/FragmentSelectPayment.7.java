package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.adapter.PaymentServiceAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Fragment for choosing payment requests, building the customer groups of a bill and picking a
 * report date range. Every path that ends an interaction without starting a task clears
 * paymentRequestAdapter.sync.
 */
public class FragmentSelectPayment extends AbstractFragment {

    public PaymentRequestAdapter paymentRequestAdapter;

    public TextView queueSize;

    private TextView smsUsed;
    private TextView smsBalance;

    private long naCustomerID = 0;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private AlertDialog editApptDialog;
    private boolean isAddClient = false;
    private String weekEndDate = "";
    private String weekEndToDate;
    private String bilNumberOnTablet = "";

    public void unselectPaymentRequest(PaymentRequest paymentRequest, String message) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Confirmation")
                    .setMessage("Are you sure to UN-SELECT this transaction?\n" + message)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new UnSelectPaymentRequestClickListener(paymentRequest, this))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        if (paymentRequestAdapter != null) {
                            paymentRequestAdapter.sync.set(false);
                        }
                    })
                    .create()
                    .show();
        }
    }

    private class UnSelectPaymentRequestClickListener implements DialogInterface.OnClickListener {
        private PaymentRequest paymentRequest;
        private FragmentSelectPayment fragmentSelectPayment;

        UnSelectPaymentRequestClickListener(PaymentRequest paymentRequest, FragmentSelectPayment fragmentSelectPayment) {
            this.paymentRequest = paymentRequest;
            this.fragmentSelectPayment = fragmentSelectPayment;
        }

        public void onClick(DialogInterface dialog, int which) {
            // A request whose tablet bill number appears in the current bill is undone locally:
            // the bill is reversed, cleared and redrawn. Any other request is sent back as
            // PENDING.
            if (!TextUtils.isEmpty(bilNumberOnTablet)
                    && bilNumberOnTablet.contains(paymentRequest.getBilNumberOnTablet())) {
                revertPaymentRequests();
                clearBill();
                renderPaymentElements();
            } else {
                paymentRequest.setStatus(PaymentRequestStatus.PENDING);
                new MakePaymentRequest(fragmentSelectPayment).execute(paymentRequest);
            }
        }
    }


    public void renderPaymentServiceDialog(PaymentRequest paymentRequest) {
        View paymentServiceDialogView = LayoutInflater.from(getContext()).inflate(R.layout.payment_service_dialog, null);
        NoScrollableListView serviceListView = (NoScrollableListView) paymentServiceDialogView.findViewById(R.id.customer_service);
        PaymentServiceAdapter paymentServiceAdapter = new PaymentServiceAdapter(getContext(), paymentRequest.getPaymentGroups());
        serviceListView.setAdapter(paymentServiceAdapter);
        View dashLine = paymentServiceDialogView.findViewById(R.id.dashline);
        // The separator is shown only when both service groups and extra charges are present.
        if (paymentRequest.getPaymentGroups().isEmpty() || paymentRequest.getExtraChargeDetails().isEmpty()) {
            dashLine.setVisibility(View.GONE);
        }
        if (!paymentRequest.getExtraChargeDetails().isEmpty()) {
            // Extra charges are wrapped in one synthetic group under the name "Product Sales" so
            // that the same adapter can render them as services.
            PaymentGroup paymentGroup = new PaymentGroup();
            Customer exCustomer = new Customer();
            exCustomer.setFirstName("Product Sales");
            paymentGroup.setCustomer(exCustomer);

            List<PaymentElement> exPaymentElements = new ArrayList<>();
            for (ExtraChargeDetail extraChargeDetail : paymentRequest.getExtraChargeDetails()) {
                Service service = new Service();
                service.setName(extraChargeDetail.getName());
                service.setSalePrice(extraChargeDetail.getPrice());

                PaymentElement paymentElement = new PaymentElement();
                paymentElement.setService(service);
                exPaymentElements.add(paymentElement);
            }
            paymentGroup.setPaymentElements(exPaymentElements);
            List<PaymentGroup> exPaymentGroups = new ArrayList<PaymentGroup>();
            exPaymentGroups.add(paymentGroup);

            NoScrollableListView extraChargeListView = (NoScrollableListView) paymentServiceDialogView.findViewById(R.id.extra_charge_service);
            extraChargeListView.setVisibility(View.VISIBLE);
            PaymentServiceAdapter exPaymentServiceAdapter = new PaymentServiceAdapter(getContext(), exPaymentGroups);
            extraChargeListView.setAdapter(exPaymentServiceAdapter);
        }

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(paymentServiceDialogView);
        // Dismissing the dialog by any means clears the sync flag.
        dialog.setOnDismissListener(dialogInterface -> {
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
        });
        dialog.show();
        // The window size is applied after show(): 600 px wide, with height fitted to the content.
        dialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private class ProcessPaymentRequestOnClickListener implements DialogInterface.OnClickListener {
        private PaymentRequest paymentRequest;
        private boolean isAddClient;
        private FragmentSelectPayment fragmentSelectPayment;

        ProcessPaymentRequestOnClickListener(PaymentRequest paymentRequest, boolean isAddClient, FragmentSelectPayment fragmentSelectPayment) {
            this.paymentRequest = paymentRequest;
            this.isAddClient = isAddClient;
            this.fragmentSelectPayment = fragmentSelectPayment;
        }

        public void onClick(DialogInterface dialog, int which) {
            // A client cannot be added while getElementStatus() is non-zero. The sync flag is
            // reset so that a later attempt can be made.
            if (isAddClient && getElementStatus() != 0) {
                showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
                if (paymentRequestAdapter != null) {
                    paymentRequestAdapter.sync.set(false);
                }
                return;
            }
            // Picking a new request, rather than adding a client, reverts the bill in progress and
            // drops its groups before processing.
            if (!isAddClient) {
                revertPaymentRequests();
                paymentGroups.clear();
            }
            paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            new ProcessPaymentRequest(fragmentSelectPayment).execute(paymentRequest);
        }
    }

    private void clearAllPaymentRequest() {
        // Both the stored table and the in-memory list are emptied. The label then shows nothing
        // for 0, or "(n)" otherwise.
        mDatabase.getPaymentRequestModel().truncateTable();
        mDatabase.getPaymentRequestModel().getPaymentRequests().clear();
        int size = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        if (size == 0) {
            queueSize.setText("");
        } else {
            queueSize.setText("(" + size + ")");
        }

        if (paymentRequestAdapter != null) {
            paymentRequestAdapter.setData(mDatabase.getPaymentRequestModel().getReversePayments());
            paymentRequestAdapter.notifyDataSetChanged();
        }
    }

    private void revertPaymentRequests() {
        // Reversal needs a tablet bill number. Without one, only the sync flag is cleared.
        if (!TextUtils.isEmpty(bilNumberOnTablet)) {
            new ReversePaymentRequestTask(this).execute(bilNumberOnTablet);
        } else {
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
        }
    }

    class MenuOnClickListener implements View.OnClickListener {
        private LayoutInflater inflater;
        private Button buttonMenu;
        private FragmentSelectPayment fragmentSelectPayment;

        MenuOnClickListener(LayoutInflater inflater, Button buttonMenu, FragmentSelectPayment fragmentSelectPayment) {
            this.inflater = inflater;
            this.buttonMenu = buttonMenu;
            this.fragmentSelectPayment = fragmentSelectPayment;
        }

        @Override
        public void onClick(View v) {
        }
    }


    public void updateSMSBalance() {
        if (mDatabase.getSmsBalanceDTO() != null) {
            // A null balance or usage value is shown as an empty field.
            smsBalance.setText(mDatabase.getSmsBalanceDTO().getBalanceNumber() != null ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getBalanceNumber()) : "");
            smsUsed.setText(mDatabase.getSmsBalanceDTO().getUsageNumber() != null ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getUsageNumber()) : "");
        }
    }

    private void renderSelectDialog(PaymentElement paymentElement) {

        LinearLayout dialogLayout = new LinearLayout(getContext());
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setPadding(0, 20, 20, 20);


        Customer customerNA = new Customer();
        customerNA.setId(0L);
        customerNA.setFirstName("NA");

        // Works on a deep copy so that adding the "NA" entry does not change the tech held by the
        // payment element.
        Tech tech = GsonUtils.deepCopy(paymentElement.getTech(), Tech.class);
        tech.addTurnTracker(customerNA);
        if (tech.getTurnTrackers() != null) {
            Button button;


            for (final Customer customer : tech.getTurnTrackers()) {
                // Customers already used in the bill get no button.
                if (existCustomer(customer)) {
                    continue;
                }
                button = new Button(getContext());
                button.setTextSize(20);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.WHITE);
                button.setTextColor(Color.WHITE);
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_reset));
                button.setText(customer.getFirstName().toUpperCase());
                dialogLayout.addView(button);
                // Layout params exist only after addView, so the size and margins must be set
                // after the button is added.
                button.getLayoutParams().width = 170;
                button.getLayoutParams().height = 70;
                button.setTag(customer);
                ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).setMargins(20, 0, 0, 0);
                button.setOnClickListener(view -> {
                    // low ids stand for placeholder ("NA") customers
                    if (customer.getId() != null && customer.getId() < 20) {
                        // naCustomerID goes from 0 to 1 on first use and is not changed elsewhere
                        // in this class.
                        if (naCustomerID == 0) {
                            naCustomerID = naCustomerID + 1;
                        }
                        if (isAddClient) {
                            addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                            paymentElement.setCustomer(addClientCustomer);
                            paymentGroup.setCustomer(addClientCustomer);
                        } else {
                            mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                            paymentElement.setCustomer(mainCustomer);
                            paymentGroup.setCustomer(mainCustomer);
                        }
                    } else {
                        // The first real customer picked becomes the main customer, and any later
                        // pick becomes the added client.
                        if (mainCustomer == null) {
                            mainCustomer = customer;
                        } else {
                            addClientCustomer = customer;
                        }
                        paymentElement.setCustomer(customer);
                        paymentGroup.setCustomer(customer);
                    }
                    // The dialog is dismissed before re-rendering so that the follow-up combo
                    // check runs without it on screen.
                    editApptDialog.dismiss();
                    renderPaymentElements();
                    check2showComboDialog();

                });

            }
        }


        LinearLayout dialogButton = new LinearLayout(getContext());
        dialogButton.setOrientation(LinearLayout.HORIZONTAL);
        dialogButton.setGravity(Gravity.CENTER);
        dialogButton.setPadding(20, 20, 20, 20);


        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER);

        buttonLayout.addView(dialogLayout);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Please select customer");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setView(buttonLayout);
        editApptDialog = alertDialogBuilder.create();


        editApptDialog.show();

    }

    /**
     * This initializer runs during construction, after the superclass constructor, so mDatabase
     * and its commission setting must already be non-null at that point.
     */
    String reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();

    /**
     * set default from date and to date input
     *
     * @param type     : WEEKLY or MONTHLY or DAILY or ...
     * @param editText
     */
    final void renderDefaultDate(String type, EditText editText, EditText editTextTo, TextView tvEditText) {
        reportTypeSelected = type;
        // The second date field is shown only for types containing "DATE". Other types derive both
        // ends of the range.
        editTextTo.setVisibility(type.contains("DATE") ? View.VISIBLE : View.GONE);
        // BI_MONTHLY must be tested before MONTHLY because "BI_MONTHLY" also contains "MONTHLY".
        // The same order is used in the range branch below.
        if (type.contains("BI_MONTHLY")) {
            tvEditText.setText("Select SEMI_MONTHLY:");
        } else if (type.contains("MONTHLY")) {
            tvEditText.setText("Select Month:");
        } else if (type.contains("WEEKLY")) {
            tvEditText.setText("Select Week:");
        } else {
            tvEditText.setText("Select Date:");
        }

        if (type.contains("BI_MONTHLY")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Snaps to the start of the current half-month. On day 20 the range starts on day 16
            // and ends on the month's last day. On day 5 it runs from day 1 to day 15.
            day = day >= 16 ? 16 : 1;
            weekEndDate = (month < 9 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
            editText.setText(weekEndDate);
            // The start day is reused here. It is 1 or 16, so a start of 1 gives 15. The month
            // passed is month - 1, which is zero-based again.
            day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month - 1, year);
            weekEndToDate = (month < 9 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
        } else if (type.contains("MONTHLY")) {

            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);

            editText.setText((month < 9 ? "0" : "") + (month + 1) + "/" + year + "");

            weekEndDate = (month < 9 ? "0" : "") + (month + 1) + "/" + "01" + "/" + year;
            weekEndToDate = (month >= 9 ? "" : "0") + (month + 1) + "/" + DateUtil.getLastDayOfTheMonth(month, year) + "/" + year;

        } else if (type.contains("WEEKLY")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            SimpleDateFormat sdf = new SimpleDateFormat("w");
            Date sunday = DateUtil.getSunday(year, month, day);
            Date monday = DateUtil.getMonday(year, month, day);
            sdf = new SimpleDateFormat("MM/dd/yyyy");
            // Despite their names, weekEndDate holds the start of the range (the Monday from
            // DateUtil) and weekEndToDate the end (the Sunday).
            weekEndDate = sdf.format(monday);
            weekEndToDate = sdf.format(sunday);
            editText.setText(DateUtil.getWeek(year, month, day) + " - "+sdf.format(monday));
        } else {
            //set same day
            weekEndDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            weekEndToDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            editText.setText(weekEndDate);
            editTextTo.setText(weekEndToDate);
        }

    }


    /**
     * Groups are merged by customer id. A matching group gets the incoming elements appended, and
     * an unmatched group is added as the same object, not a copy.
     */
    public void mergeGroups(List<PaymentGroup> list) {
        for (PaymentGroup paymentGroup : list) {
            PaymentGroup group = contained(paymentGroup);
            if (group == null) {
                paymentGroups.add(paymentGroup);
            } else {
                group.getPaymentElements().addAll(paymentGroup.getPaymentElements());
            }
        }
    }

    private PaymentGroup contained(PaymentGroup aPaymentGroup) {
        for (PaymentGroup aGroup : paymentGroups) {
            // Every group must have a non-null customer. Two null ids count as equal here.
            if (Objects.equals(aGroup.getCustomer().getId(), aPaymentGroup.getCustomer().getId())) {
                return aGroup;
            }
        }
        return null;
    }
}
