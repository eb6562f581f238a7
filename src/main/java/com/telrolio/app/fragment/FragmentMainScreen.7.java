package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.telrolio.app.model.ComboService;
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

public class FragmentMainScreen extends AbstractFragment {
    private String weekEndToDate;
    public FragmentGuestListDialog fragmentGuestListDialog;
    private String bilNumberOnTablet = "";
    private Button btnAddClient;
    private ComboService comboService;
    private AlertDialog editApptDialog;
    public PaymentRequestAdapter paymentRequestAdapter;
    public TextView queueSize;
    private TextView smsBalance;
    private TextView smsUsed;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private String weekEndDate = "";

    /**
     * The status is set before the task runs, so the request it sends carries CANCELLED.
     */
    public void executeCancelPaymentRequest(PaymentRequest paymentRequest) {
        paymentRequest.setStatus(PaymentRequestStatus.CANCELLED);
        new MakePaymentRequest(this).execute(paymentRequest);
    }

    /**
     * Every path that ends without starting work clears paymentRequestAdapter.sync, so the adapter
     * is not left holding it. addClient only changes the question text; the flag itself goes to
     * the listener.
     */
    public void selectPaymentRequest(PaymentRequest paymentRequest, String message, boolean addClient) {
        // Offline: warn and release sync without asking anything.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
            return;
        }
        String question = addClient ? "Would you like to ADD this client?\n" : "Are you sure to SELECT this transaction?\n";
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.confirm))
                .setMessage(question + message)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ProcessPaymentRequestOnClickListener(paymentRequest, addClient, this))
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    if (paymentRequestAdapter != null) {
                        paymentRequestAdapter.sync.set(false);
                    }
                }).create().show();
    }

    /**
     * Same offline and "No" handling as selectPaymentRequest.
     */
    public void unselectPaymentRequest(PaymentRequest paymentRequest, String message) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
            return;
        }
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
                }).create().show();
    }

    private Customer mainCustomer = null;
    /**
     * Shows the request's payment groups, then its extra charges as one more group under a
     * customer named "Product Sales".
     */
    public void renderPaymentServiceDialog(PaymentRequest paymentRequest) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View promptView = layoutInflaterAndroid.inflate(R.layout.payment_service_dialog, null);
        NoScrollableListView paymentServiceList = promptView.findViewById( R.id.customer_service );
        PaymentServiceAdapter adapter = new PaymentServiceAdapter(getContext(), paymentRequest.getPaymentGroups());
        paymentServiceList.setAdapter(adapter);
        View dashline = promptView.findViewById( R.id.dashline );
        // The divider only shows when both lists have entries.
        if (paymentRequest.getPaymentGroups().isEmpty() || paymentRequest.getExtraChargeDetails().isEmpty()) {
            dashline.setVisibility(View.GONE);
        }
        // Each extra charge becomes a Service with its name and price, wrapped in its own
        // PaymentElement.
        if (!paymentRequest.getExtraChargeDetails().isEmpty()) {
            PaymentGroup paymentGroup = new PaymentGroup();
            Customer customer = new Customer();
            customer.setFirstName("Product Sales");
            paymentGroup.setCustomer(customer);
            List<PaymentElement> paymentElements = new ArrayList<>();
            for (ExtraChargeDetail extraChargeDetail : paymentRequest.getExtraChargeDetails()) {
                Service service = new Service();
                service.setName(extraChargeDetail.getName());
                service.setSalePrice(extraChargeDetail.getPrice());
                PaymentElement paymentElement = new PaymentElement();
                paymentElement.setService(service);
                paymentElements.add(paymentElement);
            }
            paymentGroup.setPaymentElements(paymentElements);
            List<PaymentGroup> groups = new ArrayList<>();
            groups.add(paymentGroup);
            NoScrollableListView extraChargeList = promptView.findViewById( R.id.extra_charge_service );
            extraChargeList.setVisibility(View.VISIBLE);
            PaymentServiceAdapter paymentServiceAdapter = new PaymentServiceAdapter(getContext(), groups);
            extraChargeList.setAdapter(paymentServiceAdapter);
        }
        Dialog builder = new Dialog(getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(promptView);
        // Any way of closing this dialog releases the adapter's sync.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(paymentRequestAdapter != null) {
                    paymentRequestAdapter.sync.set(false);
                }
            }
        });
        builder.show();
        // The size is set after show(), once the window exists. The width is 600 pixels and the
        // height wraps the content.
        builder.getWindow().setLayout(600, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Empties both the stored table and the in-memory list, then refreshes the counter and the
     * adapter.
     */
    private void clearAllPaymentRequest() {
        mDatabase.getPaymentRequestModel().truncateTable();
        mDatabase.getPaymentRequestModel().getPaymentRequests().clear();
        int size = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        // A count of 0 shows as blank text; 3 would show as "(3)".
        if (size == 0) {
            queueSize.setText("");
        } else {
            queueSize.setText(String.format("(%d)", size));
        }
        if (paymentRequestAdapter != null) {
            paymentRequestAdapter.setData(mDatabase.getPaymentRequestModel().getReversePayments());
            paymentRequestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when there is no SMS balance. A null balance or usage number shows as empty
     * text.
     */
    public void updateSMSBalance() {
        if (mDatabase.getSmsBalanceDTO() != null) {
            smsBalance.setText(mDatabase.getSmsBalanceDTO().getBalanceNumber() != null
                    ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getBalanceNumber()) : "");
            smsUsed.setText(mDatabase.getSmsBalanceDTO().getUsageNumber() != null
                    ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getUsageNumber()) : "");
        }
    }

    /**
     * Reversal needs a bill number; without one, only sync is released.
     */
    private void revertPaymentRequests() {
        if (!TextUtils.isEmpty(bilNumberOnTablet)) {
            new ReversePaymentRequestTask(this).execute(bilNumberOnTablet);
        } else {
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
        }
    }

    private Customer addClientCustomer = null;

    private boolean isAddClient = false;

    /**
     * Starts at 0 and is raised to 1 on the first NA pick. It is never raised further here.
     */
    private long naCustomerID = 0;

    /**
     * Builds a customer picker from the tech's turn trackers plus an "NA" entry with id 0.
     */
    private void renderSelectDialog(PaymentElement paymentElement) {
        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(0, 20, 20, 20);

        Customer naCustomer = new Customer();
        naCustomer.setId(0l);
        naCustomer.setFirstName("NA");

        // The NA entry is added to the object returned by deepCopy, not to paymentElement's own
        // tech.
        Tech tech = GsonUtils.deepCopy(paymentElement.getTech(), Tech.class);
        tech.addTurnTracker(naCustomer);

        if (tech.getTurnTrackers() != null) {
            for (Customer customer : tech.getTurnTrackers()) {

                // Customers for which existCustomer is true get no button.
                if(existCustomer(customer)) {
                    continue;
                }

                final Button customerButton = new Button(getContext());
                customerButton.setTextSize(20);
                customerButton.setPadding(0,0,0,0);
                customerButton.setGravity(Gravity.CENTER);
                customerButton.setTextColor(Color.WHITE);
                customerButton.setTextColor(Color.WHITE);
                customerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_reset));
                customerButton.setText(customer.getFirstName().toUpperCase());
                innerLayout.addView(customerButton);
                customerButton.getLayoutParams().width = 170;
                customerButton.getLayoutParams().height = 70;
                customerButton.setTag(customer);
                ViewGroup.MarginLayoutParams customerMargin = (ViewGroup.MarginLayoutParams) customerButton.getLayoutParams();
                customerMargin.setMargins(20, 0, 0, 0);

                customerButton.setOnClickListener(view -> {

                    // Ids below 20, which include the NA entry's 0, are swapped for the NA
                    // customer that getNACustomer returns for naCustomerID.
                    if (customer.getId() != null && customer.getId() < 20) {
                        if (naCustomerID == 0) {
                            naCustomerID++;
                        }
                        // isAddClient chooses which field holds the NA customer.
                        if(isAddClient) {
                            addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                            paymentElement.setCustomer(addClientCustomer);
                            paymentGroup.setCustomer(addClientCustomer);
                        } else {
                            mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                            paymentElement.setCustomer(mainCustomer);
                            paymentGroup.setCustomer(mainCustomer);
                        }
                    } else {
                        // The first real customer picked becomes mainCustomer; later picks go to
                        // addClientCustomer.
                        if (mainCustomer == null) {
                            mainCustomer = customer;
                        } else {
                            addClientCustomer = customer;
                        }
                        paymentElement.setCustomer(customer);
                        paymentGroup.setCustomer(customer);
                    }
                    // Dismisses whichever dialog was last stored in editApptDialog, then
                    // re-renders and checks for a combo.
                    editApptDialog.dismiss();
                    renderPaymentElements();
                    check2showComboDialog();
                });
            }
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(20, 20, 20, 20);

        LinearLayout dynamicLayout = new LinearLayout(getContext());
        dynamicLayout.setOrientation(LinearLayout.VERTICAL);
        dynamicLayout.setGravity(Gravity.CENTER);
        dynamicLayout.addView(innerLayout);
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Please select customer");
        alert.setCancelable(false);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setView(dynamicLayout);
        // Both picker methods store their dialog here, so only the newest one can be dismissed
        // through this field.
        editApptDialog = alert.create();
        editApptDialog.show();
    }

    String reportTypeSelected;
    /**
     * Sets fromDate and the weekEndDate / weekEndToDate range for the report type. toDate is shown
     * only for types containing "DATE".
     */
    final void renderDefaultDate(String reportType, EditText fromDate, EditText toDate, TextView dateTitle) {
        reportTypeSelected = reportType;
        toDate.setVisibility(reportType.contains("DATE") ? View.VISIBLE : View.GONE);
        // BI_MONTHLY must be tested before MONTHLY, because "BI_MONTHLY" also contains "MONTHLY".
        if (reportType.contains("BI_MONTHLY")) {
            dateTitle.setText("Select SEMI_MONTHLY:");
        } else if (reportType.contains("MONTHLY")) {
            dateTitle.setText("Select Month:");
        } else if (reportType.contains("WEEKLY")) {
            dateTitle.setText("Select Week:");
        } else {
            dateTitle.setText("Select Date:");
        }
        // Days 1–15 give the range 1–15. Day 16 and later give 16 to the last day of the month.
        // For example, the 20th of March gives "03/16/yyyy" to the last day of March.
        if(reportType.contains("BI_MONTHLY")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int fromToDate = 1;
            if (day >= 16) {
                fromToDate = 16;
            }
            weekEndDate = (month < 9 ? "0" : "") + month
                    + "/" + (fromToDate < 9 ? "0" : "") + fromToDate + "/" + year;
            fromDate.setText(weekEndDate);
            // month is 1-based here, so month - 1 passes the Calendar.MONTH value.
            int endDate = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1, year);
            weekEndToDate = (month < 9 ? "0" : "") + month + "/" + (endDate < 9 ? "0" : "") + endDate + "/" + year;
        } else if (reportType.contains("MONTHLY")) {
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            fromDate.setText((month < 9 ? "0" : "") + (month + 1) + "/" + (year) + "");
            weekEndDate = (month < 9 ? "0" : "") + (month + 1) + "/01/" + year;
            weekEndToDate = (month < 9 ? "0" : "") + (month + 1) + "/" + DateUtil.getLastDayOfTheMonth(month, year) + "/" + year;
        } else if (reportType.contains("WEEKLY")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Left 0-based, as Calendar returns it, for the DateUtil calls.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            SimpleDateFormat sdf = new SimpleDateFormat("w");
            Date sunDate = DateUtil.getSunday(year, month, day);
            Date monDate = DateUtil.getMonday(year, month, day);
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            weekEndDate = dateFormat.format(monDate);
            weekEndToDate = dateFormat.format(sunDate);
            fromDate.setText(DateUtil.getWeek(year, month, day) + " - " + dateFormat.format(monDate));
        } else {
            weekEndDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            weekEndToDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
            fromDate.setText(weekEndDate);
            toDate.setText(weekEndToDate);
        }
    }

    private boolean supportTech = false;

    /**
     * Switches support-tech mode on only when getElementStatus() is 0, at least one group exists,
     * and the mode is not already on.
     */
    private void supportTech() {
        int status = getElementStatus();

        if (!supportTech && status == 0 && paymentGroups.size() > 0) {
            btnAddClient.setBackgroundResource(R.drawable.btn_split_service_pressed);
            supportTech = true;
        }
    }

    /**
     * Puts the button back to its default text and background and ends the mode.
     */
    private void unSelectSupportTech() {
        btnAddClient.setText("SUPPORT TECH");
        btnAddClient.setBackgroundResource(R.drawable.btn_split_service);
        supportTech = false;
    }

    /**
     * sync is taken before the dialog opens and released right away if no fragment manager is
     * available.
     */
    private void showQuickGuestList(Tech tech) {
        sync.set(true);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if(manager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        //create our new dialog
        fragmentGuestListDialog = new FragmentGuestListDialog();
        fragmentGuestListDialog.setCurrentTech(tech);
        fragmentGuestListDialog.setFragmentMainScreen(this);
        fragmentGuestListDialog.show(ft, fragmentGuestListDialog.getClass().getSimpleName());
    }

    /**
     * In support-tech mode, the element becomes a non-main tech for the current group's customer,
     * and the mode ends after this one use.
     */
    private void detectCustomerForFullGuestList (PaymentElement paymentElement) {
        sync.set(false);
        if (supportTech) {
            paymentElement.setMainTech(false);
            paymentElement.setCustomer(paymentGroup.getCustomer());
            unSelectSupportTech();
            renderPaymentElements();
        } else {
            // As main tech, more than one turn tracker opens a picker and exactly one is assigned
            // directly. With none, the customer stays unset. The combo check runs only when no
            // picker opens.
            paymentElement.setMainTech(true);
            if (paymentElement.getTech().getTurnTrackers() != null && paymentElement.getTech().getTurnTrackers().size() > 1) {
                renderSelectDialogForFullGuestList(paymentElement);
            } else {
                if ((paymentElement.getTech().getTurnTrackers() != null && paymentElement.getTech().getTurnTrackers().size() == 1)) {
                    Customer customer = paymentElement.getTech().getTurnTrackers().get(0);
                    paymentElement.setCustomer(customer);
                    checkAndUpdatePaymentGroup(paymentElement, customer);
                }
                comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
                check2showComboDialog();
            }
        }
    }

    /**
     * Does nothing if the element already has a customer. Unlike renderSelectDialog, it adds no NA
     * entry and filters out no customers.
     */
    private void renderSelectDialogForFullGuestList(PaymentElement paymentElement) {
        if (paymentElement.getCustomer() != null) {
            return;
        }

        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(0, 20, 20, 20);

        Tech tech = GsonUtils.deepCopy(paymentElement.getTech(), Tech.class);

        if (tech.getTurnTrackers() != null && paymentElement.getCustomer() == null) {
            for (Customer customer : tech.getTurnTrackers()) {

                final Button customerButton = new Button(getContext());
                customerButton.setTextSize(20);
                customerButton.setPadding(0,0,0,0);
                customerButton.setGravity(Gravity.CENTER);
                customerButton.setTextColor(Color.WHITE);
                customerButton.setTextColor(Color.WHITE);
                customerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_reset));
                customerButton.setText(customer.getFirstName().toUpperCase());
                innerLayout.addView(customerButton);
                customerButton.getLayoutParams().width = 170;
                customerButton.getLayoutParams().height = 70;
                customerButton.setTag(customer);
                ViewGroup.MarginLayoutParams customerMargin = (ViewGroup.MarginLayoutParams) customerButton.getLayoutParams();
                customerMargin.setMargins(20, 0, 0, 0);

                customerButton.setOnClickListener(view -> {
                    // Ids below 20 get the NA customer for naCustomerID. Both branches of
                    // isAddClient assign the same customer.
                    if (customer.getId() != null && customer.getId() < 20) {
                        if (naCustomerID == 0) {
                            naCustomerID++;
                        }
                        if(isAddClient) {
                            paymentElement.setCustomer(mDatabase.getCustomerModel().getNACustomer(naCustomerID));
                        } else {
                            paymentElement.setCustomer(mDatabase.getCustomerModel().getNACustomer(naCustomerID));
                        }
                    } else {
                        paymentElement.setCustomer(customer);
                    }

                    // The group update uses the customer just assigned, NA or picked.
                    checkAndUpdatePaymentGroup(paymentElement, paymentElement.getCustomer());
                    editApptDialog.dismiss();
                });
            }
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(20, 20, 20, 20);

        LinearLayout dynamicLayout = new LinearLayout(getContext());
        dynamicLayout.setOrientation(LinearLayout.VERTICAL);
        dynamicLayout.setGravity(Gravity.CENTER);
        dynamicLayout.addView(innerLayout);
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Please select customer");
        alert.setCancelable(false);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setView(dynamicLayout);
        editApptDialog = alert.create();
        editApptDialog.show();
    }
}
