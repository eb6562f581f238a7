/*
 * Runs the sales screen, where taps on the tech grids, the service grid and the charge buttons
 * build a bill of PaymentGroup entries, one per customer, whose PaymentElement items pair a tech
 * with a service, plus product-sale ExtraChargeDetail items. putToPaymentElement moves an element
 * from tech-only or service-only to complete. The DetectCustomer task then assigns its customer
 * and a combo offer, and renderPaymentElements redraws the rows, recomputes paymentAmounts and
 * mirrors the bill to a second display. AsyncTask subclasses park bills in a payment queue and
 * load them back. The menu opens passcode-guarded screens and runs day-end and cycle-end reports.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceSplitAdapter;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberDollarTextWatcher;
import com.telrolio.app.util.NumberMoneyDollarTextWatcher;
import com.telrolio.app.util.NumberUtil;
import android.os.AsyncTask;
import android.widget.ListView;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Objects;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import com.telrolio.app.model.ComboServiceDetail;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.listener.RecyclerItemClickListener;
import java.util.Calendar;
import android.view.Window;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.TechAdapter;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.util.DateUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.support.v4.content.ContextCompat;
import com.telrolio.app.adapter.PaymentServiceAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import java.text.DateFormat;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import com.telrolio.app.adapter.CustomArrayAdapter;
import java.util.UUID;
import android.util.Log;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.printer.PrinterUtils;

/**
 * Main sales screen. It builds the current bill from payment groups and extra charges, and opens
 * the appointment, guest list and queue screens. Almost every handler is guarded by `sync`, so
 * only one action or dialog runs at a time; each path must clear it when finished.
 *
 * Fragment for choosing payment requests, building the customer groups of a bill and picking a
 * report date range. Every path that ends an interaction without starting a task clears
 * paymentRequestAdapter.sync.
 */
public class FragmentSelectPayment extends AbstractFragment {
    /**
     * Type codes for putToPaymentElement: TECH (0) places a tech and SERVICE (1) places a service;
     * the method tests only for TECH, so any other value also takes the service branch.
     */
    private static final int SERVICE = 1;
    private static final String TAG = "MAIN";
    private static final int TECH = 0;
    /**
     * Filled by setDiscountSetting with the last activated setting in list order that matches the
     * current day, hour or date range; updateAutoDiscount reads it and does nothing while it is
     * null.
     */
    AutoDiscountSetting activedDiscountSetting;
    /**
     * Created anew each time renderPaymentRequestDialog opens the queue list, so it is null until
     * the queue button has been used once. Its own sync flag guards queue-row actions separately
     * from the fragment's sync, and the queue handlers and tasks below clear it when a queue
     * action ends.
     */
    public PaymentRequestAdapter paymentRequestAdapter;
    /**
     * Shows the number of queued payment requests as "(n)", or nothing when the queue is empty;
     * onCreateView and clearAllPaymentRequest write it.
     */
    public TextView queueSize;
    /**
     * Both report fields start from the same commission cycle and are read while the fragment is
     * constructed.
     *
     * This initializer runs during construction, after the superclass constructor, so mDatabase
     * and its commission setting must already be non-null at that point.
     *
     * These initializers read the cycle once, when the fragment is created; onClick reads it again
     * before use.
     *
     * Read once when the fragment is created, so the cycle tasks do not see a later change to the
     * commission cycle setting.
     */
    String reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    /**
     * reportType keeps the configured cycle, while reportTypeSelected may later be switched to
     * "DATE TO DATE" by the cycle-end spinner or to another type by renderDefaultDate; the cycle
     * tasks read reportTypeSelected to choose the printed cycle name.
     */
    String reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    private View mainView;
    private View viewLine, viewLineBusy;
    private NoScrollableGridView gridBusyTechs, gridActiveTechs, gridInactiveTechs;
    private GridView gridServices;
    private LinearLayout paymentLayout;
    /**
     * Services of the category shown in gridServices; grid click positions index into this list,
     * so renderServices replaces it together with the adapter.
     */
    private List<Service> currentServices;
    private TextView textBillAmounts, textBillNumber;
    /**
     * Bundle passed to onCreateView, reused by toPaymentScreen as the argument bundle for
     * FragmentPayment; when it is null a new bundle is created there.
     */
    private Bundle savedInstanceState;
    /**
     * Customer picker built by renderSelectDialog; its customer buttons dismiss it, since the
     * dialog is not cancelable and has no other buttons.
     */
    private AlertDialog editApptDialog;
    /**
     * Queue list dialog; toPaymentScreen and renderPaymentRequestToMainScreen dismiss it when a
     * queued bill is opened, and its dismiss listener releases sync.
     */
    private Dialog paymentRequestDialog;
    private RecyclerView recyclerServiceCategories;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private OutputStream printerSession;
    /**
     * Deep copy of the service being split, taken before the first part is renamed; a failed or
     * cancelled split puts this copy back on the element.
     */
    private Service mainService;
    /**
     * Tech remembered for later service taps, set when multi-service selection or auto tech
     * rotation is on; the service grid and the additional-charge dialogs use it to open a new
     * element when the current group is complete. clearBill and swapTech reset it.
     */
    private Tech selectingTech;
    private LinearLayout layoutExtraCharge;
    /**
     * Group that new elements go into; most paths reassign it to the last entry of paymentGroups
     * before use, so it can be a detached empty group only until the first tech or service is
     * placed.
     */
    private PaymentGroup paymentGroup = new PaymentGroup();
    /**
     * One group per customer; the first group belongs to mainCustomer and later groups, created by
     * addClient or by merging queued bills, belong to added clients.
     */
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    /**
     * Sum of the sale prices of all services in the bill, excluding extra charges; several methods
     * adjust it by a price, and renderPaymentElements recomputes it from scratch on every redraw.
     */
    private double paymentAmounts = 0;
    /**
     * Counter for element ids; it is pre-incremented before use, so the first element gets id 1
     * and a positive selectedPaymentEleId means a real element is selected. clearBill does not
     * reset it, so ids keep rising within one bill session.
     */
    private int paymentEleId = 0;
    /**
     * Id of the element tapped in the bill, or -1 when none; while it is positive, a tech or
     * service tap replaces that element's tech or service through swapTech or swapService instead
     * of adding.
     */
    private long selectedPaymentEleId = -1;
    /**
     * Id of the tapped extra-charge row, or -1 when none; processDelete removes that row when no
     * payment element is selected.
     */
    private long selectedExtraCharge = -1;
    /**
     * Copy of getElementStatus for the current group: 0 when every element is complete, 1 when an
     * element waits for its service, 2 when one waits for its tech. putToPaymentElement uses it to
     * decide whether to add, complete or refuse.
     */
    private int selectedElements = 0;
    /**
     * Bill number shown on the screen; while it is empty, displayBillInfo starts
     * GenerateBillNoTask to fetch one.
     */
    private String billNumber = "";
    /**
     * Name of a PaymentRequestType; STATION is the default for a bill made here, and a bill loaded
     * from the queue takes the request's type.
     */
    private String paymentRequestType = PaymentRequestType.STATION.name();
    /**
     * The first group's customer; detectCustomer and renderSelectDialog set it when the first
     * element gets a customer.
     */
    private Customer mainCustomer = null;
    /**
     * Customer of the newest added-client group, used while isAddClient is true; a placeholder
     * "NA" customer is fetched for it when none was picked.
     */
    private Customer addClientCustomer = null;
    /**
     * True once the bill has more than one customer group, so detectCustomer and
     * renderSelectDialog assign addClientCustomer instead of mainCustomer to new elements.
     */
    private boolean isAddClient = false;
    /**
     * Comma-joined tablet bill numbers of the queued requests loaded into this bill, e.g. "A"
     * after one load and "A,B" after merging a second. Empty means the bill was built here;
     * ReversePaymentRequestTask splits it on commas to return the requests to PENDING.
     */
    private String bilNumberOnTablet = "";
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    /**
     * Counter that picks the next placeholder customer through getNACustomer(naCustomerID); 0
     * means no placeholder is in use yet, and it rises by one for each further group that needs
     * its own placeholder.
     */
    private long naCustomerID = 0;
    /**
     * Start and end of the report range as MM/dd/yyyy strings; the cycle-end dialog refuses to
     * submit while weekEndDate is empty, and the cycle tasks clear it after they start.
     */
    private String weekEndToDate;
    private String weekEndDate = "";
    private Gson gson = new Gson();
    /**
     * Queue request loaded into this bill; the queue button saves the bill back into this same
     * request instead of creating a new one, and toPaymentScreen passes it on.
     */
    private PaymentRequest selectingPaymentRequest;
    /**
     * Combo match returned by checkComboService for the current group in detectCustomer;
     * check2showComboDialog offers it once per group.
     */
    private ComboService comboService;
    /**
     * Total of the extra-charge prices, recomputed by renderExtras; displayBillInfo adds it to
     * paymentAmounts for the bill total.
     */
    private double totalExtraCharges = 0;
    /**
     * Set after a correct passcode in the delete handler, so later deletes of queued items skip
     * the passcode prompt for the rest of this fragment's life.
     */
    private boolean enableDeletePaymentQueue;
    private TextView smsUsed, smsBalance;
    // uuids of tasks that have already run, so a repeated task is skipped
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    /**
     * Day-end tasks record their uuids in dayendMap and cycle-end tasks in cycleEndMap; the menu
     * handlers give each task a fresh random uuid.
     */
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    /**
     * Restores the bill from savedInstanceState, or from the arguments when there is no saved
     * state; the keys match the ones toPaymentScreen writes, so a bundle built there rebuilds the
     * same bill here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null && !bundle.isEmpty()) {
            // Gson returns null for a missing key's null string, so absent customers and requests
            // stay null.
            selectingPaymentRequest = gson.fromJson(bundle.getString("paymentRequest"), PaymentRequest.class);
            mainCustomer = gson.fromJson(bundle.getString("mainCustomer"), Customer.class);
            addClientCustomer = gson.fromJson(bundle.getString("addClientCustomer"), Customer.class);
            paymentEleId = bundle.getInt("paymentEleId", 0);
            naCustomerID = bundle.getLong("naCustomerID", 0);
            isAddClient = bundle.getBoolean("isAddClient", false);
            billNumber = bundle.getString("billNumber", "");
            // getString without a default returns null for a missing key, which the next check
            // turns back into STATION.
            paymentRequestType = bundle.getString("paymentRequestType");
            if (paymentRequestType == null) {
                paymentRequestType = PaymentRequestType.STATION.name();
            }
            bilNumberOnTablet = bundle.getString("bilNumberOnTablet", "");

            // The lists are replaced with empty ones when absent, so later code can iterate them
            // without null checks.
            extraChargeDetails = gson.fromJson(bundle.getString("extraChargeDetails"), new TypeToken<List<ExtraChargeDetail>>() {
            }.getType());
            if (extraChargeDetails == null) {
                extraChargeDetails = new ArrayList<>();
            }
            paymentAmounts = bundle.getDouble("paymentAmounts", 0);
            paymentGroups = gson.fromJson(bundle.getString("paymentGroups"), new TypeToken<List<PaymentGroup>>() {
            }.getType());
            if (paymentGroups == null) {
                paymentGroups = new ArrayList<>();
            }
            // The last restored group becomes the current one, so further taps add elements to the
            // last customer rather than to a detached empty group.
            if (paymentGroups.size() > 0) {
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so toPaymentScreen can reuse this bundle as FragmentPayment's arguments.
        this.savedInstanceState = savedInstanceState;
        mainView = inflater.inflate(R.layout.fragment_select_payment, container, false);

        Button btnMainScreen = (Button) mainView.findViewById(R.id.btnMainScreen);
        // This handler only checks sync and does not take it, since backMainScreen leaves the
        // screen.
        btnMainScreen.setOnClickListener(view -> {
            if (!sync.get()) {
                backMainScreen();
            }
        });
        setButtonEffect(btnMainScreen, R.color.color_blue);

        textBillNumber = (TextView) mainView.findViewById(R.id.billNo);
        textBillAmounts = (TextView) mainView.findViewById(R.id.billAmount);
        paymentLayout = (LinearLayout) mainView.findViewById(R.id.mainScreen_payment);
        smsBalance = (TextView) mainView.findViewById(R.id.smsBalance);
        smsUsed = (TextView) mainView.findViewById(R.id.smsUsed);
        //main_screen
        recyclerServiceCategories = mainView.findViewById(R.id.recyclerView);

        gridServices = (GridView) mainView.findViewById(R.id.gridService);

        viewLine = mainView.findViewById(R.id.viewLine);
        viewLineBusy = mainView.findViewById(R.id.viewLineBusy);
        gridBusyTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridBusyTech);
        gridActiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridActiveTech);
        gridInactiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridInactiveTech);

        Button button = (Button) mainView.findViewById(R.id.btnPMTQueue);
        setButtonEffect(button, R.color.color_green_bold);
        PaymentQueueOnClickListener listener = new PaymentQueueOnClickListener();
        listener.setFragmentMainScreen(this);
        button.setOnClickListener(listener);

        button = (Button) mainView.findViewById(R.id.btnPaymentQueue);
        setButtonEffect(button, R.color.color_green);
        // sync stays set while the queue list is open; the dialog's dismiss listener in
        // renderPaymentRequestDialog releases it.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                renderPaymentRequestDialog();
            }

        });
        queueSize = (TextView) mainView.findViewById(R.id.queueSize);
        // Reads the queue size once at view creation; clearAllPaymentRequest updates the label
        // after a day-end run.
        int queueSize = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        if(queueSize == 0)
            this.queueSize.setText("");
        else
            this.queueSize.setText(String.format("(%d)", queueSize));

        button = (Button) mainView.findViewById(R.id.btnMenu);
        setButtonEffect(button, R.color.color_green);
        button.setOnClickListener(new MenuOnClickListener(inflater,button,this));

        button = (Button) mainView.findViewById(R.id.btnAddClient);
        setButtonEffect(button, R.color.color_sky_light);
        // addClient opens a new customer group only when the current group is complete and not
        // empty.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                addClient();
            }
        });

        button = (Button) mainView.findViewById(R.id.btnDelete);
        setButtonEffect(button, R.color.color_red);
        // A bill built on this station (no tablet bill numbers) is edited directly; a bill loaded
        // from the queue asks for a passcode first when the setting requires it and no earlier
        // passcode unlocked deletes.
        button.setOnClickListener(view -> {
            if(!sync.get()) {
                sync.set(true);
                if(TextUtils.isEmpty(bilNumberOnTablet))
                    processDelete();
                else {
                    if(!enableDeletePaymentQueue && LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodePaymentQueue()) {
                        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        dialogBuilder.setTitle("Passcode Requirement");
                        dialogBuilder.setView(dialogView);

                        final TextView titlePasscode = (TextView) dialogView.findViewById(R.id.textView1);
                        titlePasscode.setText("Enter Passcode:");

                        // A passcode is accepted when it equals ConfigUtil.MASTER_PASS exactly or
                        // the discount passcode ignoring case.
                        final String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                        final EditText passcode = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                        passcode.setHint("");
                        passcode.setTextSize(30f);
                        passcode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // Numeric password input limited to five characters by the length filter.
                        passcode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        final InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(5);
                        passcode.setFilters(filterArray);

                        final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
                        errMessage.setPadding(0, 10, 0, 0);

                        // The positive button gets an empty handler here and a real one after
                        // show(); a listener set on the shown button replaces the dialog's
                        // default, so a wrong passcode leaves the dialog open.
                        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).
                                setPositiveButton(getString(R.string.ok_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                                }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(passcode);
                            dialog.cancel();
                            sync.set(false);

                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        if (passcode.getText().length() > 0) {
                            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        alertDialog.show();

                        // On a correct passcode the delete runs and the dialog closes; on a wrong
                        // one only the error text changes and the dialog stays.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                            final String pass = passcode.getText().toString();
                            boolean processCommand = false;
                            if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(discountPass)) {
                                processCommand = true;
                                hideSoftKeyboard(passcode);
                                enableDeletePaymentQueue = true;
                                processDelete();
                            } else {
                                processCommand = false;
                                errMessage.setText("Incorrect passcode");
                            }
                            if (processCommand)
                                alertDialog.dismiss();
                            sync.set(false);
                        });
                    }
                    else
                        processDelete();
                }
                // sync is released as soon as this handler returns, whether processDelete ran or
                // the passcode dialog is still showing.
                sync.set(false);
            }
        });

        button = (Button) mainView.findViewById(R.id.btnDeleteAll);
        setButtonEffect(button, R.color.color_red);
        // Removes the whole bill after confirmation; an empty bill just releases sync.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                    sync.set(false);
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to delete \"ALL\" items ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialog, whichButton) -> {
                            // Queued requests merged into this bill are set back to PENDING before
                            // the local state is wiped, so they reappear in the queue; clearBill
                            // then empties the lists and renderPaymentElements shows the idle
                            // screen.
                            revertPaymentRequests();
                            clearBill();
                            renderPaymentElements();
                            sync.set(false);
                        })
                        .setNegativeButton("NO", (dialog, whichButton) -> sync.set(false)).create().show();
            }
        });

        button = (Button) mainView.findViewById(R.id.btnPayment);
        setButtonEffect(button, R.color.color_green_bold);
        // Opens the payment screen with the current bill once it has at least one element or
        // charge and the current group has no half-filled element.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (paymentGroups.size() == 0 && extraChargeDetails.size() == 0) {
                    showMessage("CANNOT make payment.\nPlease choose at least one element!");
                    return;
                }
                // getElementStatus checks only the current group; 1 means an element lacks a
                // service and 2 means it lacks a tech.
                if (getElementStatus() > 0) {
                    showMessage("CANNOT make payment.\nPlease complete choosing service and tech!");
                    return;
                }

                // A null request makes toPaymentScreen pass the fields of this fragment only.
                toPaymentScreen(null);

            }
        });

        button = (Button) mainView.findViewById(R.id.btnAppointment);
        setButtonEffect(button, R.color.color_green);
        // The network check comes before the sync check, so the warning shows even while another
        // action holds sync.
        button.setOnClickListener(view -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                // The bill being built is discarded before leaving; queued requests in it are not
                // reverted on this path.
                clearBill();
                FragmentManager fgm = getActivity().getSupportFragmentManager();
                if (fgm == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fmv = fgm.beginTransaction();
                Fragment fManagementAppt;
                // The booking-management setting picks which appointment screen opens; the booking
                // screen is told it was opened from the main screen.
                if(!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement())
                    fManagementAppt = new FragmentAppointment();
                else {
                    fManagementAppt = new FragmentBookingManagement();
                    Bundle data = new Bundle();
                    data.putString("View", "ViewAppt");
                    data.putString("FROM","MainScreen");
                    fManagementAppt.setArguments(data);
                }
                fmv.replace(R.id.fragment_container, fManagementAppt);
                fmv.commit();
            }
        });
        button = (Button) mainView.findViewById(R.id.btnGuestListTurnTracker);
        setButtonEffect(button, R.color.color_green);
        // Discards the current bill like the appointment button and switches to the guest list
        // screen.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                clearBill();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fmv = fm.beginTransaction();
                Fragment fGuestList = new FragmentGuestList();
                fmv.replace(R.id.fragment_container, fGuestList);
                fmv.commit();
            }
        });

        layoutExtraCharge = (LinearLayout) mainView.findViewById(R.id.layoutExtraCharge);
        // Tapping the extra-charge area deselects any payment element and marks the area red; the
        // redraw clears the element highlight.
        layoutExtraCharge.setOnClickListener(view -> {
            selectedPaymentEleId = -1;
            layoutExtraCharge.setBackgroundColor(Color.RED);
            renderPaymentElements();
        });

        button = (Button) mainView.findViewById(R.id.btnSplitService);
        setButtonEffect(button, R.color.color_blue_light);

        // Splits the last element of the current group into 2 to 5 parts whose prices must add up
        // to the original price.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (paymentGroups.size() < 1 || paymentGroup.getPaymentElements().size() < 1) {
                    showMessage("Please add service to split!");
                    return;
                }
                // The split always works on the newest element of the current group, not on the
                // selected one.
                final int lastElementIndex = paymentGroup.getPaymentElements().size() - 1;
                final PaymentElement paymentElement = paymentGroup.getPaymentElements().get(lastElementIndex);
                if(paymentElement.getService() == null){
                    showMessage("Please add service to split!");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("How many sub-services?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                View dialogView = inflater.inflate(R.layout.layout_input_dialog, null);
                builder.setView(dialogView);

                final TextView textDialog = (TextView) dialogView.findViewById(R.id.textView1);
                textDialog.setVisibility(View.GONE);
                textDialog.setText("");

                final EditText updateName = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.END;
                updateName.setLayoutParams(params);
                final InputFilter[] filterArray = new InputFilter[1];
                // A one-character filter limits input to 0-9, and the checks below narrow it to
                // 2-5.
                filterArray[0] = new InputFilter.LengthFilter(1);
                updateName.setFilters(filterArray);

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                // As with the passcode dialogs, this positive handler is replaced after show() so
                // invalid counts keep the dialog open.
                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> sync.set(false)
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(updateName);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                // sync is released as soon as the dialog shows, and again when it closes.
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                // Validates the count: non-numeric text or a value below 2 or above 5 shows an
                // error, e.g. 7 first passes the minimum check and is then rejected by the maximum
                // check, which resets updateSuccess.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                    boolean updateSuccess = false;
                    int numOfServicesSplit = 0;
                    if (!NumberUtil.checkTextParseInteger(updateName.getText().toString())) {
                        updateName.requestFocus();
                        errMessage.setText("Please enter number of services!");
                    } else {
                        numOfServicesSplit = NumberUtil.parseInt(updateName.getText().toString());
                        if(numOfServicesSplit < 2) {
                            updateName.requestFocus();
                            errMessage.setText("Minimum number of services to split is 2.");
                        }else{
                            updateSuccess = true;
                        }
                        if (numOfServicesSplit > 5) {
                            updateName.requestFocus();
                            errMessage.setText("Maximum number of services to split is 5.");
                            updateSuccess = false;
                        }
                    }

                    if (updateSuccess) {
                        dialog.dismiss();
                        final int subNumOfService = numOfServicesSplit;

                        // The deep copy keeps the original name, price and turns so the split can
                        // be compared against it and restored on failure or cancel.
                        mainService = GsonUtils.deepCopy(paymentElement.getService(), Service.class);

                        // The original element becomes part 1, e.g. "Manicure" becomes "Manicure
                        // 1"; turns of 1 or more are halved, so 3 turns become 1.5, whatever the
                        // number of parts.
                        paymentElement.getService().setName(mainService.getName()+" 1");
                        if(mainService.getNumberOfTurn() >= 1)
                            paymentElement.getService().setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                        hideSoftKeyboard(updateName);

                        // show dialog split price
                        View serviceSplitView = LayoutInflater.from(getContext()).inflate(R.layout.layout_split_services, null);
                        NoScrollableGridView gridView = serviceSplitView.findViewById(R.id.serviceList);
                        List<Service> listServices = new ArrayList<>();
                        // The adapter gets the original totals so it can work with them while the
                        // user enters part prices; the list is filled after the adapter is set.
                        gridView.setAdapter(
                                new ServiceSplitAdapter(getContext(), listServices)
                                        .setTotalPrice(mainService.getSalePrice())
                                        .setTotalDiscount(mainService.getDiscount())
                                        .setTotalDeduction(mainService.getDeduction()));
                        listServices.add(paymentElement.getService());

                        // Parts 2 to n are copies of the original with zero price, discount and
                        // deduction, named "Manicure 2", "Manicure 3" and so on.
                        for(int i = 1; i < subNumOfService; i++) {
                            Service newService = GsonUtils.deepCopy(mainService, Service.class);
                            if(mainService.getNumberOfTurn() >= 1)
                                newService.setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                            newService.setName(newService.getName()+" "+(i+1));
                            newService.setSalePrice(0d);
                            newService.setDeduction(0d);
                            newService.setDiscount(0d);
                            listServices.add(newService);
                        }

                        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                        adb.setTitle("Split price");
                        adb.setCancelable(false);
                        adb.setIcon(android.R.drawable.ic_input_add);
                        adb.setView(serviceSplitView);
                        // The part prices must add up to the original within 0.00001, e.g. 40
                        // split as 25 and 15 passes while 25 and 10 fails; on failure the original
                        // service goes back on the element. This handler is not replaced after
                        // show(), so the dialog closes either way.
                        adb.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (dialog12, which) -> {
                            if (!sync.get()) {
                                sync.set(true);
                                double totalSplitServices = 0;
                                for(Service service: listServices)
                                    totalSplitServices = totalSplitServices + service.getSalePrice();
                                if(Math.abs(totalSplitServices - mainService.getSalePrice()) > 0.00001) {
                                    showMessage("Total split services: " + totalSplitServices + " IS NOT equal with Origin service:" + mainService.getSalePrice()
                                            + "\nPlease do split again!");
                                    paymentElement.setService(mainService);
                                    hideSoftKeyboard(gridView);
                                    return;
                                }
                                // Part 1 is already in the bill as the original element, and parts
                                // left at price 0 are dropped; each other part becomes a new
                                // element without a tech, e.g. 40 split as 25, 15 and 0 adds only
                                // "Manicure 2".
                                for (Service service : listServices) {
                                    if(service.getSalePrice() == 0 || service.getName().equalsIgnoreCase(mainService.getName()+" 1"))
                                        continue;
                                    PaymentElement pe = new PaymentElement();
                                    pe.setService(service);
                                    pe.setId(++paymentEleId);
                                    paymentGroup.getPaymentElements().add(pe);
                                }

                                // The new elements have services but no techs, so the group status
                                // becomes 2 (waiting for a tech); the redraw also recomputes
                                // paymentAmounts from the new prices.
                                selectedElements = 2;
                                renderPaymentElements();
                                hideSoftKeyboard(gridView);
                                sync.set(false);
                            }
                        });
                        // Button Cancel
                        adb.setNegativeButton("CANCEL", (DialogInterface.OnClickListener) (dialog1, which) -> {
                            // Cancelling puts the deep copy back, undoing the rename and the
                            // halved turns on the original element.
                            paymentElement.setService(mainService);
                            hideSoftKeyboard(serviceSplitView);
                            dialog1.cancel();
                            sync.set(false);
                        });
                        // Create
                        AlertDialog dialogService = adb.create();

                        WindowManager.LayoutParams wmlp1 = dialogService.getWindow().getAttributes();
                        wmlp1.gravity = Gravity.CENTER;
                        wmlp1.y = 5;   //y position

                        dialogService.show();

                        // The flags are cleared after show() so the edit fields in the split grid
                        // can receive focus and the soft keyboard.
                        dialogService.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialogService.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                });
            }
        });

        LinearLayout backgroundCashierDraw = (LinearLayout) mainView.findViewById(R.id.btnOpenCashier);
        setButtonEffect(backgroundCashierDraw, R.color.color_green_bold);
        // Opens the cash drawer, behind a passcode when the cashier passcode setting is on; the
        // same MASTER_PASS or discount passcode rule applies.
        backgroundCashierDraw.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeCashier()) {
                    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Passcode Requirement");
                    dialogBuilder.setView(dialogView);

                    final TextView titlePasscode = (TextView) dialogView.findViewById(R.id.textView1);
                    titlePasscode.setText("Enter Passcode:");

                    final String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                    final EditText passcode = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                    passcode.setHint("");
                    passcode.setTextSize(30f);
                    passcode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    passcode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    final InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(5);
                    passcode.setFilters(filterArray);

                    final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
                    errMessage.setPadding(0, 10, 0, 0);

                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).
                            setPositiveButton(getString(R.string.ok_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                            }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                        hideSoftKeyboard(passcode);
                        dialog.cancel();
                        sync.set(false);

                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    if (passcode.getText().length() > 0) {
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    alertDialog.show();

                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                        final String pass = passcode.getText().toString();
                        boolean processCommand = false;
                        if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(discountPass)) {
                            processCommand = true;
                            hideSoftKeyboard(passcode);
                            openCashierDraw();
                        } else {
                            processCommand = false;
                            errMessage.setText("Incorrect passcode");
                        }
                        if (processCommand)
                            alertDialog.dismiss();
                        sync.set(false);
                    });
                }else
                    openCashierDraw();
            }
        });
        // The drawer button keeps its space but is hidden when the setting is off.
        if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getOpenCashierDraw())
            backgroundCashierDraw.setVisibility(Button.INVISIBLE);

        LinearLayout layoutBtnService = (LinearLayout) mainView.findViewById(R.id.addService0);
        setButtonEffect(layoutBtnService, R.color.color_blue_light);
        // Adds an "Additional Charge" service with no deduction; it is refused while the current
        // group has a service waiting for a tech.
        layoutBtnService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");
                builder.setIcon(android.R.drawable.ic_input_add);

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                // The turn field is hidden unless both turn-by-service and turn editing are
                // enabled.
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                deductionText.setFocusable(false);
                // The read-only label shows the fixed deduction of this button; this variant sets
                // no deduction on the service.
                deductionText.setText("0");

                // Focusing a field clears it so a new value replaces the old one.
                priceText.setOnFocusChangeListener((view1, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });
                noOfTurn.setOnFocusChangeListener((view12, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                // sync is released when the dialog shows, so the screen stays usable while the
                // dialog is open.
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Checks price and turn input, then builds a service with id 0, marked additional,
                // named and described "Additional Charge".
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view12 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        // When no element is selected, a tech is remembered and the current group
                        // is complete, that tech first opens a new element so the charge lands on
                        // it, the same order the service grid uses.
                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(TECH, selectingTech, null);
                        putToPaymentElement(SERVICE, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });

        // General settings are read once here to decide which optional buttons are visible.
        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        LinearLayout layoutBtnService1 = (LinearLayout) mainView.findViewById(R.id.addService1);
        if(!generalSetting.getDisplayAdditionServices())
            layoutBtnService1.setVisibility(View.INVISIBLE);
        setButtonEffect(layoutBtnService1, R.color.color_blue_light);
        // Same dialog as the previous button, but the service gets a fixed deduction of 1, which
        // the label shows.
        layoutBtnService1.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_input_add);
                builder.setTitle("Additional Charge");

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                deductionText.setFocusable(false);
                deductionText.setText("1");

                priceText.setOnFocusChangeListener((view12, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view13, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view14 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setDeduction(1d);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(TECH, selectingTech, null);
                        putToPaymentElement(SERVICE, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });
        LinearLayout layoutBtnService2 = (LinearLayout) mainView.findViewById(R.id.addService2);
        if(!generalSetting.getDisplayAdditionServices())
            layoutBtnService2.setVisibility(View.INVISIBLE);
        setButtonEffect(layoutBtnService2, R.color.color_blue_light);
        // Same dialog again with a fixed deduction of 2.
        layoutBtnService2.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");
                builder.setIcon(android.R.drawable.ic_input_add);

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                deductionText.setFocusable(false);
                deductionText.setText("2");

                priceText.setOnFocusChangeListener((view15, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view16, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view17 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setDeduction(2d);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(TECH, selectingTech, null);
                        putToPaymentElement(SERVICE, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });

        LinearLayout layoutAdditionService = (LinearLayout) mainView.findViewById(R.id.addService);
        setButtonEffect(layoutAdditionService, R.color.color_blue_light);
        // Like the other additional-charge buttons, but the deduction is typed in by the user and
        // must parse as a number.
        layoutAdditionService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");

                View dialogView = inflater.inflate(R.layout.layout_add_service_deduction, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final EditText deductionText = (EditText) dialogView.findViewById(R.id.editDeduction);
                deductionText.addTextChangedListener(new NumberDollarTextWatcher(deductionText));

                priceText.setOnFocusChangeListener((view18, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view19, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                deductionText.setOnFocusChangeListener((view110, hasFocus) -> {
                    if(hasFocus) {
                        deductionText.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.setIcon(android.R.drawable.ic_input_add);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Validation order is price, then turn, then deduction; the first failing field
                // gets focus and the error text.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view111 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), deduction = deductionText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter price!");
                    }else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    } else if (!NumberUtil.checkTextParseDouble(deduction)) {
                        deductionText.requestFocus();
                        errMessage.setText("Please enter deduction!");
                    } else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setDeduction(NumberUtil.parseDouble(deduction));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(TECH, selectingTech, null);
                        putToPaymentElement(SERVICE, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });
        button = (Button) mainView.findViewById(R.id.btnExtraCharge);
        setButtonEffect(button, R.color.color_blue_light);
        // Adds a "Product Sales" extra charge with the typed amount; amounts of 0 or less close
        // the dialog without adding anything.
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                View dialogView = inflater.inflate(R.layout.layout_amount_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_input_add);
                builder.setTitle("Product Sales");
                builder.setView(dialogView);

                final EditText updateName = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                updateName.addTextChangedListener(new NumberDollarTextWatcher(updateName));
                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> sync.set(false)
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(updateName);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view112 -> {
                    boolean updateSuccess = false;
                    if (!NumberUtil.checkTextParseDouble(updateName.getText().toString())) {
                        errMessage.setText("Please enter amount!");
                    } else {
                        updateSuccess = true;
                        ExtraChargeDetail extraCharge = new ExtraChargeDetail();
                        extraCharge.setName("Product Sales");
                        extraCharge.setPrice(NumberUtil.parseDouble(updateName.getText().toString()));
                        // addExtraChargeDetail merges by name, so repeated "Product Sales" entries
                        // add up in one row.
                        if(extraCharge.getPrice() > 0)
                            addExtraChargeDetail(extraCharge);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(updateName);
                        dialog.dismiss();
                        sync.set(false);
                    }
                });
            }
        });
        LinearLayout layoutExtraSale = (LinearLayout) mainView.findViewById(R.id.btnExtraSale);
        setButtonEffect(layoutExtraSale, R.color.color_blue_light);
        // Adds a product sale with a custom item name; an empty name or non-numeric amount keeps
        // the dialog open.
        layoutExtraSale.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Product Sales");

                View dialogView = inflater.inflate(R.layout.layout_extra_charge_customized, null);
                builder.setView(dialogView);

                final EditText itemNameText = (EditText) dialogView.findViewById(R.id.editExtraSaleName);
                final EditText amountText = (EditText) dialogView.findViewById(R.id.editAmount);
                amountText.addTextChangedListener(new NumberDollarTextWatcher(amountText));

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(itemNameText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.setIcon(android.R.drawable.ic_input_add);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                amountText.requestFocus();
                // An emptied name field is refilled with the default extra-charge name when it
                // loses focus.
                itemNameText.setOnFocusChangeListener((view113, hasFocus) -> {
                    if(hasFocus) {
                        itemNameText.setText("", TextView.BufferType.EDITABLE);
                    }else if(itemNameText.getText().length() == 0){
                        itemNameText.setText(R.string.extra_charge_name);
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view114 -> {
                    boolean updateSuccess = false;
                    if (TextUtils.isEmpty(itemNameText.getText().toString().trim())) {
                        errMessage.setText("Please enter Item Name!");
                        itemNameText.requestFocus();
                    } else if(NumberUtil.checkTextParseDouble(amountText.getText().toString().trim())) {
                        ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                        extraChargeDetail.setName(itemNameText.getText().toString().trim());
                        extraChargeDetail.setPrice(NumberUtil.parseDouble(amountText.getText().toString().trim()));
                        // A positive amount is merged or added by name; a zero amount still closes
                        // the dialog.
                        if(extraChargeDetail.getPrice() > 0)
                            addExtraChargeDetail(extraChargeDetail);
                        updateSuccess = true;
                    }else{
                        amountText.requestFocus();
                        errMessage.setText("Please enter Amount!");
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(itemNameText);
                        dialog.dismiss();
                        sync.set(false);
                    }
                });
            }
        });

        // Both product-sale buttons are hidden when the setting is off; button here still refers
        // to btnExtraCharge.
        if(!generalSetting.getDisplayProductSales()) {
            button.setVisibility(Button.INVISIBLE);
            layoutExtraSale.setVisibility(View.INVISIBLE);
        }

        // Initial rendering: tech grids, category bar, and services of the first category when
        // there is one.
        renderTechs();
        renderServiceCategories();
        if (mDatabase.getServiceCategoryModel().getServiceCategories().size() > 0) {
            ServiceCategory selectedCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(0);
            renderServices(selectedCategory.getId());
        }
        // A restored bill is drawn; otherwise the customer display shows its idle screen.
        if (!paymentGroups.isEmpty() || !extraChargeDetails.isEmpty()) {
            renderPaymentElements();
        }else {
            displayHibernationScreen();
        }

        // With more than one display attached, the printer connection is set up when the view is
        // created.
        if(WindowPresenter.getInstance(getContext()).getCountDisplay() > 1)
            PrinterFactory.initialize(getContext());

        return mainView;
    }

    /**
     * Generates a bill number in the background and then displays the bill info.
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
            // The progress indicator shows only if the fragment is still reachable.
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (mainReference.get() != null) {
                return mainReference.get().generateBillNo();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            FragmentSelectPayment context = mainReference.get();
            if (context != null && context.isSafe()) {
                context.hideProcessing();

                // A null result leaves billNumber empty, so the next displayBillInfo call starts
                // another lookup.
                if (result == null) {
                    return;
                }
                context.billNumber = result;
                // With billNumber now set, displayBillInfo fills the labels instead of starting a
                // new task.
                context.displayBillInfo();
            }
        }
    }

    /**
     * Deletes the selected element, or else the selected extra charge; ids start at 1 in both
     * lists, so a positive id means something is selected.
     */
    private void processDelete() {
        if (selectedPaymentEleId > 0) {
            deleteSelectedPaymentElement();
        } else if (selectedExtraCharge > 0) {
            deleteExtraCharge();
        }

        renderPaymentElements();

        // Once the bill is empty it is no longer tied to queued requests, so later deletes skip
        // the passcode and Delete All does not revert anything.
        if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
            bilNumberOnTablet = "";
        }

        sync.set(false);
    }

    /**
     * Hands the bill to FragmentPayment through arguments, using the same keys onCreate reads.
     */
    private void toPaymentScreen(PaymentRequest paymentRequest) {
        if (paymentRequestDialog != null && paymentRequestDialog.isShowing()) {
            paymentRequestDialog.dismiss();
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Without a FragmentManager nothing can be shown, so sync is released and the screen
        // stays.
        if (fragmentManager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragment = new FragmentPayment();
        Bundle savedInstanceState = this.savedInstanceState;
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // The current bill's fields are written first; a request passed in overwrites the same
        // keys below.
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

        // A loaded queue request travels along so FragmentPayment knows which request the bill
        // came from.
        if (selectingPaymentRequest != null) {
            savedInstanceState.putString("paymentRequest", gson.toJson(selectingPaymentRequest));
        }

        // For a request opened straight from the queue, its own bill data replaces the local
        // fields, and the receipt, payment and gift-card state it carries is added.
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
            // The stored customer index is one less than the request's value, e.g. 3 is stored as
            // 2.
            savedInstanceState.putInt("customerIndex", paymentRequest.getCustomerIndex() - 1);
            savedInstanceState.putString("multiTransactions", gson.toJson(paymentRequest.getMultiTransactions()));
        }

        fragment.setArguments(savedInstanceState);

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    /**
     * Removes the extra charge whose id matches the selection; the loop stops right after the
     * removal, which keeps the for-each iterator from running over the changed list.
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
     * Charges are merged by name, ignoring case, and their prices are summed. A new detail gets the
     * highest existing id + 1, e.g. 3 when the highest id is 2.
     */
    private void addExtraChargeDetail(ExtraChargeDetail chargeDetail) {
        boolean hasAdd = true;
        long maxId = 0;
        for (ExtraChargeDetail detail : extraChargeDetails) {
            if (detail.getId() != null && detail.getId() > maxId) {
                maxId = detail.getId();
            }
            // A match adds the price to the existing row, e.g. Product Sales 10 plus Product Sales
            // 5 gives one row of 15, and the passed detail is not stored.
            if (detail.getName().equalsIgnoreCase(chargeDetail.getName())) {
                detail.setPrice(detail.getPrice() + chargeDetail.getPrice());

                hasAdd = false;
            }
        }

        if (hasAdd) {
            chargeDetail.setId(maxId + 1L);
            extraChargeDetails.add(chargeDetail);
        }

        // Redrawing also refreshes totalExtraCharges and the bill total.
        renderPaymentElements();
    }

    /**
     * Rebuilds the extra-charge list from extraChargeDetails and recomputes totalExtraCharges.
     */
    private void renderExtras() {
        ListView listExtras = mainView.findViewById(R.id.listExtras);
        // The whole list container is hidden when there are no charges.
        if (extraChargeDetails == null || extraChargeDetails.size() == 0) {
            ((View) listExtras.getParent()).setVisibility(View.GONE);
        } else {
            ((View) listExtras.getParent()).setVisibility(View.VISIBLE);
        }

        // Sorted by id from highest to lowest, so the newest charge is on top.
        Collections.sort(extraChargeDetails, (o1, o2) -> o2.getId().compareTo(o1.getId()));

        ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
        extraChargeAdapter.setSelected(selectedExtraCharge);
        listExtras.setAdapter(extraChargeAdapter);

        // A tap selects the charge by the row id the adapter reports and clears the element
        // selection, so delete acts on this charge.
        listExtras.setOnItemClickListener((parent, view, position, id) -> {
            selectedExtraCharge = id;

            extraChargeAdapter.setSelected(selectedExtraCharge);
            extraChargeAdapter.notifyDataSetChanged();

            selectedPaymentEleId = -1;
            renderPaymentElements();
        });

        // Recomputed on every call, so the total matches the list after merges and deletes.
        totalExtraCharges = 0;
        for (ExtraChargeDetail extraChargeDetail : extraChargeDetails) {
            totalExtraCharges += extraChargeDetail.getPrice();
        }
    }

    /**
     * Starts a new customer group when the current group is complete and the last group has
     * elements; otherwise it only releases sync.
     */
    private void addClient() {
        if (getElementStatus() != 0) {
            showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
            return;
        }

        if (paymentGroups.size() != 0 && paymentGroups.get(paymentGroups.size() - 1).getPaymentElements().size() > 0) {
            // addClientCustomer is cleared so detectCustomer chooses a customer for the new
            // group's first element.
            isAddClient = true;

            addClientCustomer = null;
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

            // Customer ids below 20 are placeholder customers; when the last group uses one, the
            // counter moves on so the new group gets the next placeholder, e.g. NA 1 in use makes
            // naCustomerID 2.
            if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                naCustomerID += 1;
            }

            // The new empty group becomes the current one, so the next tech or service goes to the
            // new customer.
            paymentGroups.add(new PaymentGroup());
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

            renderPaymentElements();
        }

        sync.set(false);
    }

    /**
     * Removes the selected element, subtracts its price, and when its group empties removes the
     * group and recomputes the customers.
     */
    private void deleteSelectedPaymentElement() {
        Long selectComboId = null;
        for (PaymentGroup group : paymentGroups) {
            for (PaymentElement element : group.getPaymentElements()) {
                // The inner loop stops right after the removal, so the iterator does not continue
                // over the changed list.
                if (selectedPaymentEleId == element.getId()) {

                    group.getPaymentElements().remove(element);

                    if (element.getService() != null) {
                        selectComboId = element.getService().getComboServiceId();
                    }

                    // Deleting a half-filled element clears the waiting state, so a new tech or
                    // service can start an element.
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

            // This check runs for each group the outer loop visits, so the first empty group it
            // meets is removed and the loop stops there; a placeholder number is given back.
            if (group.getPaymentElements().size() == 0) {
                if (naCustomerID > 0) {
                    naCustomerID -= 1;
                }

                paymentGroups.remove(group);

                if (paymentGroups.size() > 0) {
                    // With one group left the bill returns to a single customer; with more, the
                    // last group's customer becomes the added client.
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


        // An empty bill drops all customer state, so the next element starts from a fresh
        // placeholder.
        if (paymentGroups.size() == 0) {
            mainCustomer = null;
            naCustomerID = 0;
            addClientCustomer = null;
            isAddClient = false;
        }
    }

    /**
     * Resets the bill state for a new sale; billNumber is kept, so the next displayBillInfo shows
     * the same number.
     */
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
        // The current group is also cleared in place, and its shown-combo ids are emptied, so a
        // combo can be offered again.
        paymentGroup.getPaymentElements().clear();
        paymentGroup.getShowedComboIds().clear();
        extraChargeDetails.clear();

        textBillNumber.setText("");
        bilNumberOnTablet = "";

        selectingPaymentRequest = null;
    }

    /**
     * Shows the bill number and the total of services plus extra charges, e.g. 30 and 5 show 35; a
     * total of 0 leaves the amount label blank.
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
     * Scans the current group in order and reports the first half-filled element: 1 for an element
     * without a service (a waiting tech), 2 for one without a tech. An element with neither gives
     * 1; an empty group gives 0.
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

	/**
	 * When quick service selection is on, asks right after a tech is placed for a custom service
	 * name, amount, deduction and turns.
	 */
	private void showQuickSelectService() {
		if (mDatabase.getGeneralSettingModel().getGeneralSetting().getQuickSelectService()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Add Service");
			builder.setIcon(android.R.drawable.ic_input_add);

			View layout = getLayoutInflater().inflate(R.layout.layout_quick_service, null);

			builder.setView(layout);

			final EditText text = layout.findViewById(R.id.editExtraSaleName);
			final EditText editAmount = layout.findViewById(R.id.editAmount);
			editAmount.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				// Reformats the amount like a cash register: the value is scaled by its decimal
				// places and divided by 100. Typing 5 gives 0.05, then 0.055 becomes 0.55 and
				// 0.556 becomes 5.56, each written back through FormatUtils.df2.
				public void afterTextChanged(Editable s) {
					// The watcher detaches itself while it rewrites the text, so setText does not
					// call it again.
					editAmount.removeTextChangedListener(this);
					if (s.toString().length() > 0) {
						// A trailing decimal point is removed right away, so the scaling below
						// never sees an empty fraction.
						if (s.toString().substring(s.toString().length() - 1).equals(".")) {
							editAmount.setText(editAmount.getText().toString().substring(0, s.toString().length() - 1));
							editAmount.setSelection(editAmount.getText().toString().length());
						} else {
							long target = Math.round(NumberUtil.parseDouble(s.toString()));
							if (s.toString().contains(".")) {
								String[] decimals = s.toString().split("\\.");
								if (decimals[1].length() == 2) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
								}
								if (decimals[1].length() == 1) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
								}
								if (decimals[1].length() == 3) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
								}
							}
							double i = (double) target / (double) 100;
							editAmount.setText(FormatUtils.df2.format(i));
							editAmount.setSelection(editAmount.getText().toString().length());
						}
					}
					editAmount.addTextChangedListener(this);
				}
			});

			final EditText editDeduction = layout.findViewById(R.id.editDeduction);
			// The deduction field is hidden when service deduction is disabled.
			if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableServiceDeduction()){
				((View) editDeduction.getParent()).setVisibility(View.GONE);
			}
			// Same cash-register reformatting as the amount field.
			editDeduction.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					editDeduction.removeTextChangedListener(this);
					if (s.toString().length() > 0) {
						if (s.toString().substring(s.toString().length() - 1).equals(".")) {
							editDeduction.setText(editDeduction.getText().toString().substring(0, s.toString().length() - 1));
							editDeduction.setSelection(editDeduction.getText().toString().length());
						} else {
							long target = Math.round(NumberUtil.parseDouble(s.toString()));
							if (s.toString().contains(".")) {
								String[] decimals = s.toString().split("\\.");
								if (decimals[1].length() == 2) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
								}
								if (decimals[1].length() == 1) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
								}
								if (decimals[1].length() == 3) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
								}
							}
							double i = (double) target / (double) 100;
							editDeduction.setText(FormatUtils.df2.format(i));
							editDeduction.setSelection(editDeduction.getText().toString().length());
						}
					}
					editDeduction.addTextChangedListener(this);
				}
			});

			final EditText editTurn = layout.findViewById(R.id.editTurn);
			// The turn field is hidden when turns are not counted by service.
			if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()){
				((View) editTurn.getParent()).setVisibility(View.GONE);
			}

			editAmount.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editAmount.getText().clear();
				}
			});

			editDeduction.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editDeduction.getText().clear();
				}
			});

			editTurn.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editTurn.getText().clear();
				}
			});

			final TextView errorMessage = layout.findViewById(R.id.textViewErrorMessage);
			builder.setCancelable(false)
					   .setPositiveButton("OK", (dialog, w) -> sync.set(false))
					   .setNegativeButton("CANCEL", (dialog, w) -> {
						   hideSoftKeyboard(text);
						   dialog.cancel();
						   sync.set(false);
					   });

			final AlertDialog dialog = builder.create();
			dialog.setIcon(android.R.drawable.ic_input_add);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER;
			wmlp.y = 5;

			// sync is released as soon as the dialog shows.
			dialog.setOnShowListener(dialogInterface -> sync.set(false));
			dialog.setOnDismissListener(dialogInterface -> sync.set(false));

			dialog.show();
			dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
			editAmount.requestFocus();

			// An emptied name field is refilled with the default service name when it loses focus.
			text.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					text.setText("", TextView.BufferType.EDITABLE);
				} else if (text.getText().length() == 0) {
					text.setText(R.string.service_charge_name);
				}
			});

			// Replaces the default handler so the dialog stays open when the input is invalid
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// A name is required and the amount must parse; deduction and turns are parsed without
			// a check.
			button.setOnClickListener(view -> {
				boolean ok = true;
				if (TextUtils.isEmpty(text.getText().toString().trim())) {
					errorMessage.setText("Please enter Service Name!");
					text.requestFocus();
					ok = false;
				} else if (NumberUtil.checkTextParseDouble( editAmount.getText().toString().trim())) {
					Service svr = new Service();
					svr.setId(0L);
					svr.setName(text.getText().toString().trim());
					svr.setSalePrice(NumberUtil.parseDouble( editAmount.getText().toString().trim()));
					svr.setDeduction(NumberUtil.parseDouble( editDeduction.getText().toString().trim()));
					svr.setNumberOfTurn(NumberUtil.parseDouble( editTurn.getText().toString().trim()));
					// The tech placed just before is waiting, so this service completes its
					// element.
					putToPaymentElement(SERVICE, null, svr);
				} else {
					errorMessage.setText("Please enter Amount!");
					editAmount.requestFocus();
					ok = false;
				}

				if (ok) {
					hideSoftKeyboard(text);
					dialog.dismiss();
					sync.set(false);
				}
			});
		}
	}

	/**
	 * Places a tech or a service in the current group and moves the element between its
	 * half-filled states.
	 */
	private void putToPaymentElement(int type, Tech tech, Service service) {

		// The first tap of a new bill creates the first group.
		if (paymentGroups.size() == 0) {
			paymentGroups.add(new PaymentGroup());
		}

		// With auto tech rotation, a service tap with no tech known first fetches the next tech
		// from the rotation and places it through a recursive TECH call, so the service that
		// follows completes that element. The recursive call has a tech, so it does not recurse
		// again.
		if (mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoTechRotaion()) {
			if(tech == null && selectingTech == null){
				selectingTech = mDatabase.getTechModel().getAutoTechRotation();
				putToPaymentElement(TECH, selectingTech, null);
			}

			if(service == null && selectingTech == null){
				selectingTech = mDatabase.getTechModel().getAutoTechRotation();
			}

			tech = selectingTech;
		}

		// The status is read from the last group, which is where this call adds or completes
		// elements.
		paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
		selectedElements = getElementStatus();

		// type 0 assigns a tech, any other type assigns a service
		if (type == TECH) {
			// With multi-service selection the tech is remembered, so later service taps can reuse
			// it.
			if(mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()){
				selectingTech = tech;
			}

			// A selected element gets its tech replaced instead of a new element.
			if (selectedPaymentEleId > 0) {
				swapTech(tech);
			} else {

				// Status 0: a new element holds just the tech and waits for a service; the
				// quick-service dialog may ask for one right away.
				if (selectedElements == 0) {
					PaymentElement paymentElement = new PaymentElement();
					paymentElement.setId(++paymentEleId);
					paymentElement.setTech(tech);

					selectedElements = 1;

					paymentGroup.getPaymentElements().add(paymentElement);
					renderPaymentElements();
					showQuickSelectService();
					sync.set(false);
				} else if (selectedElements == 1) {
					showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
				} else {
					PaymentElement paymentElement = new PaymentElement();

					for (PaymentElement p : paymentGroup.getPaymentElements()) {
						if (p.getTech() == null) {
							paymentElement = p;
							break;
						}
					}

					paymentElement.setTech(tech);
					// The completed service's price is added now; the redraw after DetectCustomer
					// recomputes the total anyway.
					paymentAmounts += paymentElement.getService().getSalePrice();

					paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
					new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
				}
			}
		} else {

			// A selected element gets its service replaced instead of a new element.
			if (selectedPaymentEleId > 0) {
				swapService(service);
			} else {
				// Status 0: a new element holds a deep copy of the service, so renaming and
				// repricing it leaves the catalog service alone; it waits for a tech.
				if (selectedElements == 0) {
					PaymentElement paymentElement = new PaymentElement();
					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					paymentElement.setService(serviceCopy);

					// A repeat of a service in the group gets a number suffix, e.g. a second
					// "Manicure" becomes "Manicure 1".
					long count = countExistTimes(service);
					if(count > 0){
						paymentElement.getService().setName(service.getName() + " " + count);
					}

					paymentElement.setId(++paymentEleId);

					selectedElements = 2;
					paymentGroup.getPaymentElements().add(paymentElement);
					renderPaymentElements();
					sync.set(false);
				} else if (selectedElements == 1) {
					PaymentElement paymentElement = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);

					long count = countExistTimes(service);

					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					paymentElement.setService(serviceCopy);

					if(count > 0){
						paymentElement.getService().setName(service.getName() + " " + count);
					}

					paymentAmounts += service.getSalePrice();

					selectedElements = 0;
					paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
					new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
				} else {
					showDialog("Warning", "Service selected. Please assign TECH for this service.");
				}
			}
		}
	}

	/**
	 * Puts the tech on the selected element; an element that gets both parts and has no customer
	 * yet is sent to DetectCustomer.
	 */
	private void swapTech(Tech tech) {
		for (PaymentGroup p : paymentGroups) {
			for (PaymentElement pe : p.getPaymentElements()) {
				if (selectedPaymentEleId == pe.getId()) {
					pe.setTech(tech);
					if (pe.getService() != null) {
						pe.getService().setTechNick(pe.getTech().getNickName());
					}
					// The selection and the remembered tech are cleared, so the next tap adds
					// rather than swaps.
					selectedPaymentEleId = -1;
					selectingTech = null;
					if(pe.getCustomer() == null && pe.getService() != null) {
						new DetectCustomer(FragmentSelectPayment.this).execute(pe);
					}
					break;
				}
			}
		}

		sync.set(false);
		renderPaymentElements();
	}

	/**
	 * Replaces the selected element's service with a numbered deep copy, adjusting paymentAmounts
	 * by the old and new prices.
	 */
	private void swapService(Service service) {
		for (PaymentGroup p : paymentGroups) {
			for (PaymentElement pe : p.getPaymentElements()) {
				if (selectedPaymentEleId == pe.getId()) {
					if (pe.getService() != null) {
						paymentAmounts -= pe.getService().getSalePrice();
					}
					long count = countExistTimes(service);
					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					pe.setService(serviceCopy);
					if(count > 0){
						pe.getService().setName(service.getName() + " " + count);
					}
					paymentAmounts += service.getSalePrice();
					selectedPaymentEleId = -1;
					if (pe.getTech() != null) {
						pe.getService().setTechNick(pe.getTech().getNickName());
					}
					// An element that now has a tech but no customer is sent to DetectCustomer.
					if(pe.getCustomer() == null && pe.getTech() != null) {
						new DetectCustomer(FragmentSelectPayment.this).execute(pe);
					}
					break;
				}
			}
		}
		sync.set(false);
		renderPaymentElements();
	}

	/**
	 * Handles a tap on a busy tech like the TECH branch of putToPaymentElement, but without auto
	 * rotation.
	 */
	private void putBusyTechToPaymentElement(int position) {

		if (paymentGroups.size() == 0) {
			paymentGroups.add(new PaymentGroup());
		}

		paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
		selectedElements = getElementStatus();

		// position indexes busyTechs as sorted by renderTechs, the same list the busy grid shows.
		Tech tech = busyTechs.get(position);

		if(mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()){
			selectingTech = tech;
		}

		if (selectedPaymentEleId > 0) {
			swapTech(tech);
		} else {

			if (selectedElements == 0) {
				PaymentElement paymentElement = new PaymentElement();
				paymentElement.setId(++paymentEleId);
				paymentElement.setTech(tech);

				selectedElements = 1;

				paymentGroup.getPaymentElements().add(paymentElement);
				// Unlike putToPaymentElement, sync is released before the redraw and the
				// quick-service dialog.
				sync.set(false);
				renderPaymentElements();
				showQuickSelectService();
			} else if (selectedElements == 1) {
				showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
			} else {
				PaymentElement paymentElement = new PaymentElement();

				for (PaymentElement p : paymentGroup.getPaymentElements()) {
					if (p.getTech() == null) {
						paymentElement = p;
						break;
					}
				}

				paymentElement.setTech(tech);
				paymentAmounts += paymentElement.getService().getSalePrice();

				paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
				new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
			}
		}
	}

	/**
	 * Reports whether the current group already has an element with the same service id.
	 */
	private boolean isExistService(Service service) {
		boolean isExist = false;
		for (PaymentElement pe : paymentGroup.getPaymentElements()) {
			if(pe.getService() != null) {
				if (service.getId().equals(pe.getService().getId())) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Counts repeats of a service in the current group to build its number suffix. Each element
	 * with the same id adds one, and an element whose name ends in a space and the count reached
	 * so far adds one more. Example: "Manicure" and "Manicure 1" already present give 2, so the
	 * next copy is "Manicure 2".
	 */
	private long countExistTimes(Service service) {
		long count = 0;
		for (PaymentElement pe : paymentGroup.getPaymentElements()) {
			if(pe.getService() != null) {
				if (service.getId().equals(pe.getService().getId())) {
					count++;
				}
			}
			// The name check uses the count already raised by the id check on the same element.
			if(pe.getService() != null && pe.getService().getName().endsWith(" " + count)){
				count++;
			}

		}
		return count;
	}

	/**
	 * Offers the matched combo once per group; the combo id is recorded before the dialog, so
	 * declining does not bring it back for this group.
	 */
	private void check2showComboDialog(){
		if(comboService != null && !paymentGroup.getShowedComboIds().contains(comboService.getId())) {
			paymentGroup.getShowedComboIds().add(comboService.getId());
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			TextView view = new TextView(getContext());
			view.setText("Do you want to APPLY COMBO ?");
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			view.setPadding(5, 0, 5, 15);
			layout.addView(view);
			// Each non-deleted combo line shows its name, the price change (combo price minus its
			// original price) and the resulting price for the matching element.
			for (ComboServiceDetail combo : comboService.getComboServieDetails()) {
				if(combo.getDeleted()){
					continue;
				}
				LinearLayout subLayout = new LinearLayout(getContext());
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				subLayout.setPadding(15, 5, 5, 5);
				ViewGroup.LayoutParams subParams = new ViewGroup.LayoutParams(180, WindowManager.LayoutParams.WRAP_CONTENT);
				TextView subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subView.setText(combo.getName());
				subLayout.addView(subView, subParams);
				subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subParams = new ViewGroup.LayoutParams(50, WindowManager.LayoutParams.WRAP_CONTENT);
				subView.setText(FormatUtils.df2.format(combo.getSalePrice() - combo.getOriginalSalePrice()));
				subView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				subLayout.addView(subView, subParams);

				// Example: an element priced 30 with a combo line of 25 against an original 30
				// shows a change of -5 and a new price of 25; with no matching element the new
				// price shows 0.
				double price = 0;
				for (PaymentElement pe : paymentGroup.getPaymentElements()) {
					if (combo.getServiceDTO().getId().longValue() == pe.getService().getId().longValue()) {
						price = pe.getService().getSalePrice() + combo.getSalePrice() - combo.getOriginalSalePrice();
					}
				}
				subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				subView.setText(FormatUtils.df2.format(price));
				subLayout.addView(subView, subParams);
				layout.addView(subLayout);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Combo Confirmation");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setView(layout);
			builder.setPositiveButton(android.R.string.yes,
					(dialog, which) -> {
						for (ComboServiceDetail combo : comboService.getComboServieDetails()) {
							for (PaymentElement pe : paymentGroup.getPaymentElements()) {
								if (combo.getServiceDTO().getId().longValue() == pe.getService().getId().longValue()) {
									pe.getService().setOriginalPrice(pe.getService().getSalePrice());
									pe.getService().setSalePrice(pe.getService().getSalePrice() + combo.getSalePrice() - combo.getOriginalSalePrice());
									pe.getService().setComboServiceId(comboService.getId());
									pe.getService().setNumberOfTurn(combo.getNumberOfTurn());
									pe.getService().setOriginalDeduct(pe.getService().getDeduction());
									pe.getService().setDeduction(combo.getDeduction());
								}
							}
						}
						renderPaymentElements();
						sync.set(false);
					}).setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
			builder.create().show();
		}else{
			sync.set(false);
		}
	}
	
	/**
	 * Runs on the DetectCustomer background thread and decides the element's main-tech flag and
	 * customer from the fragment's customer state.
	 */
	private PaymentElement detectCustomer(PaymentElement paymentEle) {
		// The first element of a group, and any later element with the same tech as the first, is
		// marked as the main tech's work.
		if(paymentGroup.getPaymentElements().size() == 1) {
			paymentEle.setMainTech(true);
		} else {
			if(paymentEle.getTech().getId().longValue() == paymentGroup.getPaymentElements().get(0).getTech().getId().longValue()) {
				paymentEle.setMainTech(true);
			}
		}
		// For the first customer: if the tech's turn tracker has no real customer that is still
		// free, placeholder NA 1 is used; otherwise mainCustomer stays null and DetectCustomer
		// opens the customer picker.
		if(mainCustomer == null) {
			if(!containCust(paymentEle.getTech())) {
				naCustomerID = 1; //ADD CUSTOMER N/A
				mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
			}
			paymentEle.setCustomer(mainCustomer);
			paymentGroup.setCustomer(mainCustomer);
		} else {
			// A known main customer means at least one placeholder number is in use.
			if(naCustomerID == 0) naCustomerID += 1;
			// For the first element of an added-client group, a placeholder not used by another
			// group is picked: each group using the current one moves the counter up, e.g. group
			// one holding NA 1 makes the new group NA 2.
			if(isAddClient && paymentGroup.getPaymentElements().size() ==  1) {
				if(addClientCustomer == null || addClientCustomer != null && addClientCustomer.getId().intValue() == naCustomerID ) {
					if(addClientCustomer == null)
						addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
					
					for(PaymentGroup pGroup : paymentGroups) {
						if(pGroup.getCustomer() != null) {
							if(addClientCustomer.getId().longValue() == pGroup.getCustomer().getId().longValue()) {
								naCustomerID += 1;
								addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
							}
						}
					}
				}
				
			}
		}
		
		// Added-client groups take addClientCustomer, fetching a placeholder when none was picked;
		// otherwise the main customer is used.
		if(isAddClient) {
			if(addClientCustomer == null) {
				addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
			} 
			paymentEle.setCustomer(addClientCustomer);
			paymentGroup.setCustomer(addClientCustomer);
		} else {
			paymentEle.setCustomer(mainCustomer);
			paymentGroup.setCustomer(mainCustomer);
		}
		// The combo check runs on the updated group, and its result is read later by
		// check2showComboDialog on the UI thread.
		comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
		return paymentEle;
	}	
	
	/**
	 * True when the tech's turn tracker has a real customer (id above 20) not already assigned to
	 * a group; id 20 counts as neither placeholder nor real.
	 */
	private boolean containCust(Tech tech) {
		boolean isContain = false;
		for (Customer customer : tech.getTurnTrackers()) {
			if (customer.getId() != null && customer.getId() > 20 && !existCustomer(customer)) {
				isContain = true;
				break;
			} 
		}
		return isContain;
	}
	
	/**
	 * True when a group already uses a customer with the same non-null id.
	 */
	private boolean existCustomer(Customer meCust) {
		boolean isExist = false;
		for(PaymentGroup pGroup : paymentGroups) {
			if(pGroup.getCustomer() != null && pGroup.getCustomer().getId() != null && Objects.equals(pGroup.getCustomer().getId(), meCust.getId())) {
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}
	
	/**
	 * Redraws the bill: extra charges first, so totalExtraCharges is current, then one row per
	 * group with its elements, recomputing paymentAmounts, updating the customer display and
	 * finally the bill labels.
	 */
	private void renderPaymentElements() {
		renderExtras();
		paymentLayout.removeAllViews();
		paymentAmounts = 0;
		for(int i = 0; i < paymentGroups.size(); i++) {
			LinearLayout theRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_payment_group, null);
			NoScrollableGridView gridPayment = (NoScrollableGridView) theRow.findViewById(R.id.gridPayment);
			final PaymentElementAdapter adapter = new PaymentElementAdapter(getContext(), paymentGroups.get(i).getPaymentElements(), selectedPaymentEleId);
			gridPayment.setAdapter(adapter);
			// A tap selects the element by adapter id and clears the extra-charge selection and
			// its red highlight.
			gridPayment.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        selectedPaymentEleId = id;
			        selectedExtraCharge = -1;
			        layoutExtraCharge.setBackgroundColor(0);
			        adapter.setSelectedPaymentId(selectedPaymentEleId);
			        renderPaymentElements();
			    }
			});
			// A long press selects the element and, for a complete element, opens an edit dialog:
			// the acrylic discount percentage when turns are not counted by service and the tech
			// has acrylic enabled, or the number of turns when turns are counted by service and
			// may be edited.
			gridPayment.setOnItemLongClickListener(new OnItemLongClickListener() {
			    @Override
			    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			        selectedPaymentEleId = id;
			        selectedExtraCharge = -1;
			        layoutExtraCharge.setBackgroundColor(0);
			        adapter.setSelectedPaymentId(selectedPaymentEleId);
			        renderPaymentElements();
			        // The element is read from this row's adapter, which stays usable after the
			        // redraw above replaced the grid.
			        PaymentElement pelement = adapter.getItem(position);
					if(pelement.getTech() != null && pelement.getService() != null) {
						if(mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), true) && Objects.equals(pelement.getTech().getEnableAcrylic(), true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Applied Turn Amount Percentage");
				        	builder.setIcon(android.R.drawable.ic_dialog_alert);

				        	LayoutInflater inflater = LayoutInflater.from(getContext());
				        	View textEntryView = inflater.inflate(R.layout.layout_option_payment_element, null);
				        	
				        	builder.setView(textEntryView);
				        	
				        	TextView turnAmountTextView = (TextView) textEntryView.findViewById(R.id.turnAmount);
				        	String turnAmountValue = FormatUtils.df2.format(pelement.getService().getSalePrice());
				        	turnAmountTextView.setText(turnAmountValue);
				        	
				        	TextView chargeAmountTextView = (TextView) textEntryView.findViewById(R.id.chargeAmount);
				        	// The charge is the price minus the tech's acrylic percentage, e.g.
				        	// price 40 with 25 gives 30.
				        	double chargeAmount = pelement.getService().getSalePrice() - (pelement.getTech().getDiscountAcrylic()/100*pelement.getService().getSalePrice());
				        	chargeAmountTextView.setText(FormatUtils.df2.format(chargeAmount));
				        	
				        	final EditText txtInputDialog = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
				        	txtInputDialog.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });
				        	
				        	// The input cannot take focus until tapped; a tap clears it and opens
				        	// the keyboard.
				        	txtInputDialog.setShowSoftInputOnFocus(false);
				    	    txtInputDialog.setFocusableInTouchMode(false);
				        	
				        	txtInputDialog.setText(FormatUtils.df2max.format(pelement.getDiscountAcrylic()));
							txtInputDialog.setOnClickListener(new TextView.OnClickListener() {
								@Override
								public void onClick(View v) {
									txtInputDialog.getText().clear();
									txtInputDialog.setShowSoftInputOnFocus(true);
									txtInputDialog.setFocusableInTouchMode(true);
									txtInputDialog.requestFocus();
									showSoftKeyboard(txtInputDialog);
								}
							});
							// Keeps the percentage in range: non-numeric text becomes "0", and a
							// value over 100 keeps only its first character, e.g. 150 becomes 1. A
							// result that leaves no positive charge, or a zero price, resets the
							// input to 0 and shows the full price.
							txtInputDialog.addTextChangedListener(new TextWatcher() {
								@Override
								public void afterTextChanged(Editable edt) {
									String discountAcrylicValue = txtInputDialog.getText().toString();
									if(!NumberUtil.checkTextParseDouble(discountAcrylicValue)) {
										discountAcrylicValue = "0";
										txtInputDialog.setText(discountAcrylicValue);
									}
									if(discountAcrylicValue != "") {
										double discounAcrylic = NumberUtil.parseDouble(discountAcrylicValue);
							        	if(discounAcrylic > 100) {
							        		discountAcrylicValue = discountAcrylicValue.substring(0, 1);
							        		txtInputDialog.setText(discountAcrylicValue);
							        		txtInputDialog.setSelection(txtInputDialog.getText().length());
							        	}
							        	
							        	double newDiscounAcrylic = Double.valueOf(NumberUtil.parseDouble(discountAcrylicValue));
							        	double discountValue = newDiscounAcrylic/100*pelement.getService().getSalePrice();
							        	double editedDiscount = pelement.getService().getSalePrice() - discountValue;
							        	if(editedDiscount > 0 && pelement.getService().getSalePrice() > 0) {
							        		chargeAmountTextView.setText(FormatUtils.df2.format(editedDiscount));
							        	} else {
							        		discountAcrylicValue = "0";
							        		txtInputDialog.setText(discountAcrylicValue);
							        		txtInputDialog.setSelection(txtInputDialog.getText().length());
							        		chargeAmountTextView.setText(FormatUtils.df2.format(pelement.getService().getSalePrice()));
							        	}
									}
									
								}

								@Override
								public void beforeTextChanged(CharSequence str, int start, int count, int after) {}

								@Override
								public void onTextChanged(CharSequence str, int start, int before, int count) {
									
								}
				                
				            });
							
							final TextView txtViewErrorMessage = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
							
				        	builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sync.set(false);
								}
							}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									hideSoftKeyboard(txtInputDialog);
				        			dialog.cancel();
									sync.set(false);
								}
							});
					       
							final AlertDialog dialog = builder.create();
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							dialog.show();
							dialog.getWindow().setLayout(500, LayoutParams.WRAP_CONTENT);
							Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				            theButton.setOnClickListener(new View.OnClickListener() {
				            	@Override
				                public void onClick(View view) {
				            		boolean wantToCloseDialog = false;
				            		String txtUserInput = txtInputDialog.getText().toString();
				            		if(!NumberUtil.checkTextParseDouble(txtUserInput)) {
						        		txtInputDialog.requestFocus();
								        txtViewErrorMessage.setText("Please enter discount!");
				            		} else {
							        	double discountAcrylicValue = NumberUtil.parseDouble(txtInputDialog.getText().toString());
										// The chosen percentage is stored on the element only; the
										// price itself is not changed here.
										pelement.setDiscountAcrylic(discountAcrylicValue);
										sync.set(false);
										wantToCloseDialog = true;
				            		}

					            	if(wantToCloseDialog) {
				            			hideSoftKeyboard(txtInputDialog);
					            		dialog.dismiss();
					            	}
				                }
				            });

				            return true;
				        } else if(mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService(), true) && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), true)) {
				        	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Applied Turn");
				        	builder.setIcon(android.R.drawable.ic_dialog_alert);

				        	LayoutInflater inflater = LayoutInflater.from(getContext());
				        	View textEntryView = inflater.inflate(R.layout.layout_option_payment_element, null);
				        	
				        	builder.setView(textEntryView);
				        	
				        	// The turn dialog reuses the acrylic layout, hiding the amount rows
				        	// and relabelling the input.
				        	TextView turnAmountTextView = (TextView) textEntryView.findViewById(R.id.turnAmount);
				        	LinearLayout turnAmountLayout = (LinearLayout) turnAmountTextView.getParent();
				        	turnAmountLayout.setVisibility(View.GONE);
				        	
				        	TextView chargeAmountTextView = (TextView) textEntryView.findViewById(R.id.chargeAmount);
				        	LinearLayout chargeAmountLayout = (LinearLayout) chargeAmountTextView.getParent();
				        	chargeAmountLayout.setVisibility(View.GONE);
				        	
				        	TextView textView1 = (TextView) textEntryView.findViewById(R.id.textView1);
				        	textView1.setText("No of Turn:");
				        	
				        	TextView textView2 = (TextView) textEntryView.findViewById(R.id.textView2);
				        	textView2.setVisibility(View.GONE);
				        	
				        	
				        	final EditText txtInputDialog = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
				        	txtInputDialog.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });
				        	
				        	txtInputDialog.setShowSoftInputOnFocus(false);
				        	txtInputDialog.setFocusableInTouchMode(false);
				        	
				        	if(pelement.getService() != null && pelement.getService().getNumberOfTurn() != null) {
					        	txtInputDialog.setText(pelement.getService().getNumberOfTurn().toString());
				        	} else {
				        		txtInputDialog.setText("");
				        	}
							txtInputDialog.setOnClickListener(new TextView.OnClickListener() {
								@Override
								public void onClick(View v) {
									txtInputDialog.getText().clear();
									txtInputDialog.setShowSoftInputOnFocus(true);
									txtInputDialog.setFocusableInTouchMode(true);
									txtInputDialog.requestFocus();
									showSoftKeyboard(txtInputDialog);
								}
							});
							
							final TextView txtViewErrorMessage = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
							
				        	builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sync.set(false);
								}
							}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									hideSoftKeyboard(txtInputDialog);
				        			dialog.cancel();
									sync.set(false);
								}
							});
					       
							final AlertDialog dialog = builder.create();
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							dialog.show();
							dialog.getWindow().setLayout(500, LayoutParams.WRAP_CONTENT);
							Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				            theButton.setOnClickListener(new View.OnClickListener() {
				            	@Override
				                public void onClick(View view) {
				            		boolean wantToCloseDialog = false;
				            		String txtUserInput = txtInputDialog.getText().toString();
				            		if(!NumberUtil.checkTextParseDouble(txtUserInput)) {
						        		txtInputDialog.requestFocus();
								        txtViewErrorMessage.setText("Please enter No. of Turn!");
				            		} else {
							        	double newNumberOfTurn = NumberUtil.parseDouble(txtInputDialog.getText().toString());
							        	// The new turn count is written onto the element's service
							        	// copy, not the catalog service.
							        	pelement.getService().setNumberOfTurn(newNumberOfTurn);
										sync.set(false);
										wantToCloseDialog = true;
				            		}

					            	if(wantToCloseDialog) {
				            			hideSoftKeyboard(txtInputDialog);
					            		dialog.dismiss();
					            	}
				                }
				            });

				            return true;
				        
				        }
					}
			 
			        // The long press is consumed even when no dialog opens, so the tap handler
			        // does not also run.
			        return true;
			    }
			});
			// A thicker divider separates groups, with none after the last.
			if(i < paymentGroups.size()-1)
				theRow.findViewById(R.id.divider).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
			
			for(PaymentElement paymentEle :  paymentGroups.get(i).getPaymentElements()) {
				if(paymentEle.getService() != null)
					paymentAmounts += paymentEle.getService().getSalePrice();
				// For techs with ids above 2 that have acrylic enabled, an element whose acrylic
				// discount is 0 takes the tech's default percentage on each redraw.
				if(paymentEle.getTech() != null && (paymentEle.getTech().getId() != null && paymentEle.getTech().getId() > 2) && Objects.equals(paymentEle.getTech().getEnableAcrylic(), true)) {
					if(paymentEle.getTech().getDiscountAcrylic() != null) {
						if(paymentEle.getDiscountAcrylic() == 0) {
							paymentEle.setDiscountAcrylic(paymentEle.getTech().getDiscountAcrylic());
						}
					}
				}
			}
			paymentLayout.addView(theRow);
		}
		
		// An empty bill puts the customer display back to idle; otherwise, with several displays,
		// the display is switched on unless it is already showing with isAdvPos set, and the bill
		// is mirrored to it.
		if(paymentGroups.isEmpty() && extraChargeDetails.isEmpty())
			displayHibernationScreen();
		else {
			WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
	    	if(windowPresenter.getCountDisplay() > 1 && windowPresenter.getHibernationPresenter() != null) {
	    		if(windowPresenter.isHibernationShowing()) {
	    			if(!windowPresenter.getHibernationPresenter().isAdvPos) {
	    				windowPresenter.displayHibernationScreen(true);
	    			}
	    		} else {
	    			windowPresenter.displayHibernationScreen(true);
	    		}
	    	}
	    	if(windowPresenter.getHibernationPresenter() != null) {
	    		windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails, totalExtraCharges);
	    	}
		}
		// Called last, so the labels use the amounts recomputed above.
		displayBillInfo();
	}

	/**
	 * Online, the number comes from the bill model, told whether a loaded queue request already
	 * uses this station's prefix; offline it comes from the local bill sequence.
	 */
	private String generateBillNo() {
		String generateBillId = null;
		if(ConfigUtil.NETWORK_STATUS_ONLINE) {
			Calendar c = Calendar.getInstance();
			// The prefix is the last two digits of the year, then "0", then the station suffix
			// index, e.g. year digits "ab" with suffix 7 give "ab07".
			String posId = String.valueOf(c.get(Calendar.YEAR)).substring(2, 4)+0+mDatabase.getStation().getSuffixIndex();
			boolean alreadyExist = false;
			for(PaymentRequest pRequest : mDatabase.getPaymentRequestModel().getPaymentRequests()) {
				if(pRequest.isLoadedData()) {
					if(pRequest.getBillNumber().contains(posId)) {
						alreadyExist = true;
						break;
					}
				}
			}
			generateBillId = mDatabase.getBillModel().generateBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex(), alreadyExist);
		} else {
			generateBillId = mDatabase.getBillSequenceModel().generateBillIdForPos(mDatabase.getStation().getSuffixIndex());
		}
		return generateBillId;
	}
	
	/**
	 * Fills the horizontal category bar, with no category marked; a tap marks the category and
	 * shows its services.
	 */
	private void renderServiceCategories() {
		List<ServiceCategory> serviceCategories = mDatabase.getServiceCategoryModel().getServiceCategories();
		for(ServiceCategory serviceCategory : serviceCategories)
			serviceCategory.setSelect(false);
		serviceCategoryAdapter = new ServiceCategoryAdapter(getContext(), serviceCategories);
		recyclerServiceCategories.setAdapter(serviceCategoryAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerServiceCategories.setLayoutManager(layoutManager);
		recyclerServiceCategories.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerServiceCategories, new RecyclerItemClickListener.OnItemClickListener() {
		    @Override public void onItemClick(View view, int position) {
		    	// Category taps are ignored while another action holds sync.
		    	if(!sync.get()) {
		    		sync.set(true);
		    		ServiceCategory serviceCategory =  mDatabase.getServiceCategoryModel().getServiceCategories().get(position);
		    		serviceCategoryAdapter.setSelectedPos(position);
		    		serviceCategoryAdapter.notifyDataSetChanged();
		    		renderServices(serviceCategory.getId());
		    		sync.set(false);
		    	}
		    }

		    @Override public void onLongItemClick(View v, int position) {
		    }
		}) {});
	}

    /**
     * Rebuilds the three tech grids from the available techs and staff; it is public so other code
     * can refresh them.
     */
    public void renderTechs() {
        List<Tech> allTechs = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        busyTechs.clear();
        activeTechs.clear();
        inactiveTechs.clear();

        for (Tech tech : allTechs) {
            // Each tech's element list is cleared while the lists are rebuilt.
            tech.getPaymentElements().clear();
            // Active techs go to the busy or active list by their busy flag; a null active flag
            // counts as inactive.
            if (tech.getActive() != null && tech.getActive()) {
                if (tech.getBusy() != null && tech.getBusy()) {
                    busyTechs.add(tech);
                }else {
                    activeTechs.add(tech);
                }
            } else {
                inactiveTechs.add(tech);
            }
        }
        // With display by color, busy and active techs sort by color and then nickname; otherwise
        // by nickname alone, ignoring case.
        boolean developerBooleanValue = mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechByColor();
        Collections.sort(busyTechs,(o1, o2) -> {
            if (!developerBooleanValue) return o1.getNickName().compareToIgnoreCase(o2.getNickName());

            return (o1.getTechColor().compareTo(o2.getTechColor()) == 0) ? o1.getNickName().compareToIgnoreCase(o2.getNickName())
                    : o1.getTechColor().compareTo(o2.getTechColor());
        });
        Collections.sort(activeTechs,(o1, o2) -> {
            if (!developerBooleanValue) return o1.getNickName().compareToIgnoreCase(o2.getNickName());

            return (o1.getTechColor().compareTo(o2.getTechColor()) == 0) ? o1.getNickName().compareToIgnoreCase(o2.getNickName())
                    : o1.getTechColor().compareTo(o2.getTechColor());
        });
        TechAdapter adapter = new TechAdapter(getContext(),busyTechs);

        gridBusyTechs.setAdapter(adapter);
        // A busy-tech tap takes sync and goes through putBusyTechToPaymentElement with the grid
        // position.
        gridBusyTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);

                putBusyTechToPaymentElement(position);
            }
        });
        gridBusyTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(busyTechs.get(position));
            return true;
        });
        // The divider below the busy grid shows only when there are busy techs.
        if (busyTechs.isEmpty()) {
            viewLineBusy.setVisibility(View.GONE);
        } else {
            viewLineBusy.setVisibility(View.VISIBLE);

        }

        adapter = new TechAdapter(getContext(),activeTechs);

        gridActiveTechs.setAdapter(adapter);
        // An active-tech tap takes sync and places the tech through putToPaymentElement.
        gridActiveTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);

                putToPaymentElement(TECH,activeTechs.get(position),null);
            }
        });
        gridActiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(activeTechs.get(position));
            return true;
        });
        // The divider between active and inactive techs shows only when both lists have techs.
        if (activeTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
        } else {
            if (inactiveTechs.isEmpty()) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }

        // Inactive techs sort by nickname only and answer long presses only, so they cannot be
        // placed on a bill.
        Collections.sort(inactiveTechs,(o1, o2) -> {
            return o1.getNickName().compareToIgnoreCase(o2.getNickName());
        });
        adapter = new TechAdapter(getContext(),inactiveTechs);
        gridInactiveTechs.setAdapter(adapter);
        gridInactiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(inactiveTechs.get(position));
            return true;
        });
    }



    /**
     * Shows a tech's daily summary after a passcode; techs without transactions are skipped.
     */
    private void check2showTechSummary(Tech tech) {
        if (tech.getTotalTrans().intValue() == 0) return;

        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);

        TextView different = (TextView) promptsView.findViewById(R.id.textView1);
        different.setText("Enter Last 5 of Mobile Number or Passcode:");

        String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("");
        userInput.setTextSize(30);
        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5)});

        final TextView textViewErrorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.ok_uppercase_msg),
                (dialog, id) -> {

                })
        .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                    sync.set(false);
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            boolean wantToCloseDialog = false;
            String inputPass = userInput.getText().toString();

            String mobile = tech.getMobilePhone();
            // Accepts MASTER_PASS, the discount passcode, or the last five characters of the
            // tech's mobile number when it has at least five.
            if (ConfigUtil.MASTER_PASS.equals(inputPass) || inputPass.equalsIgnoreCase(discountPass) || (mobile != null && mobile.length() >= 5 && inputPass.equalsIgnoreCase(mobile.substring(mobile.length() - 5)))) {
                wantToCloseDialog = true;
            } else {
                textViewErrorMessage.setText("Incorrect Last 5 of Mobile Number or PASSCODE");
            }

            if (wantToCloseDialog) {
                hideSoftKeyboard(userInput);
                showTechSummary(tech);
                alertDialog.dismiss();
            }
            sync.set(false);
        });

    }

    /**
     * Loads the tech's report for today, using the same MM/dd/yyyy date as both start and end.
     */
    private void showTechSummary(Tech tech) {
        String currentDate = DateUtil.formatDate(new Date(),"MM/dd/yyyy");
        new LoadDetailReport().setmReference(this).setTech(tech).execute(String.valueOf(tech.getId()),currentDate,currentDate);
    }
    /**
     * Picks the active automatic discount: each activated setting is checked in list order and a
     * later match overwrites an earlier one.
     */
    private void setDiscountSetting() {
        Date currentDate = new Date();

        Date currentTime = currentDate;

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
        String currentWeekday = simpleDateformat.format(currentDate);
        List<AutoDiscountSetting> discountSettings = mDatabase.getPromotionModel().getDiscountSettingList();

        for (AutoDiscountSetting item : discountSettings) {
            if (item.getStatus() ==  PromotionStatus.ACTIVATED) {
                if (item.getType() ==  AutoDiscountSetting.HappyType.DAY) {
                    // Day settings match when their weekdays contain "All" or today's three-letter
                    // US abbreviation in capitals, e.g. "MON".
                    if (item.getWeekdays().contains("All") || item.getWeekdays().contains(currentWeekday.toUpperCase())) {
                        activedDiscountSetting = item;
                    }
                } else if (item.getType() ==  AutoDiscountSetting.HappyType.HOUR) {
                    // Hour settings first need the same weekday match.
                    if (!item.getWeekdays().contains("All") && !item.getWeekdays().contains(currentWeekday.toUpperCase()))
                        continue;

                    // Each range runs from fromHour:00:00 to toHour:59:59 today, e.g. 9 to 17
                    // covers 09:00:00 through 17:59:59; both ends are strict comparisons.
                    for (HourRange hr : item.getHourRangeList()) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hr.getFromHour());
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date startDate = c.getTime();

                        c.set(Calendar.HOUR_OF_DAY, hr.getToHour());
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        Date endDate = c.getTime();
                        if (startDate.before(currentTime) && endDate.after(currentTime)) {
                            activedDiscountSetting = item;
                        }
                    }
                } else if (item.getType() ==  AutoDiscountSetting.HappyType.MONTH) {
                    // Month settings match when the current time lies after fromDate and before
                    // the end date DateUtil gives for toDate.
                    if (item.getFromDate().before(currentDate) &&  currentDate.before(DateUtil.getEndDate(item.getToDate()))) {
                        activedDiscountSetting = item;
                    }
                }
            }
        }
    }
    /**
     * Copies per-service discounts from the active setting onto the shown services; when the
     * setting applies to all services nothing is written here, so they keep 0.
     */
    private void updateAutoDiscount() {
        if (activedDiscountSetting == null) return;

        if (!activedDiscountSetting.getApplyAllService()) {
            for (Service s : currentServices) {
                for (DiscountServiceDetail detail : activedDiscountSetting.getDetailList()
                     ) {
                    if (Objects.equals(detail.getServiceDTO().getId(), s.getId())) {
                        s.setAutoDiscount(detail.getDiscount());
                    }
                }

            }
        }
    }

    /**
     * Loads a category's services, resets their discount and selection, applies the active
     * automatic discount and optionally sorts by price.
     */
    private void renderServices(Long id) {
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
        for (Service ser : currentServices) {
            ser.setAutoDiscount(0d);
            ser.setSelect(false);
        }

        setDiscountSetting();
        updateAutoDiscount();

        // Price sorting is ascending, with a missing price treated as 0.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice()) {
            Collections.sort(currentServices,(o1, o2) -> {
                return Double.valueOf(o1.getSalePrice() != null ? o1.getSalePrice() : 0d).compareTo(Double.valueOf(o2.getSalePrice() != null ? o2.getSalePrice() : 0d));
            });
        }

        ServiceAdapter adapter = new ServiceAdapter(getContext(),currentServices);
        gridServices.setAdapter(adapter);

        gridServices.setOnItemClickListener((parent, view, position, id1) -> {
            if (!sync.get()) {
                sync.set(true);

                // When no payment element is selected yet (id below 0) but a tech is picked, that
                // tech is put first as TECH, the same call a tap on an active tech makes. The
                // service is added after that.
                if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                    putToPaymentElement(TECH, selectingTech, null);
                }
                Service serviceSelected = currentServices.get(position);
                // Services flagged plus-amount ask for the price and turns before being placed;
                // others are placed directly.
                if (serviceSelected.isPlusAmount()) {
                    LayoutInflater li = LayoutInflater.from(getContext());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                    alertDialogBuilder.setTitle("Price Confirmation");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    View promptsView = li.inflate(R.layout.layout_add_service_plus, null);

                    alertDialogBuilder.setView(promptsView);
                    final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                    final TextView txtDeduction = (TextView) promptsView.findViewById(R.id.tvDeduction);
                    TextView textName = (TextView) promptsView.findViewById(R.id.textName);

                    textName.setText(serviceSelected.getName());
                    // The deduction and turns of the catalog service are shown as starting values.
                    txtDeduction.setText(FormatUtils.df2max.format(serviceSelected.getDeduction()));

                    final EditText editTurn = (EditText) promptsView.findViewById(R.id.editTurn);

                    // The turn row is hidden unless turns are counted by service and may be
                    // edited.
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                        ((View)editTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTurn.setText(FormatUtils.df2max.format(serviceSelected.getNumberOfTurn()));
                    // The turn field is not editable until tapped; a tap clears it and opens the
                    // keyboard.
                    editTurn.setShowSoftInputOnFocus(false);
                    editTurn.setFocusableInTouchMode(false);

                    editTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
                    editTurn.setOnClickListener(v -> {
                        editTurn.getText().clear();
                        editTurn.setShowSoftInputOnFocus(true);
                        editTurn.setFocusableInTouchMode(true);
                        editTurn.requestFocus();
                        showSoftKeyboard(editTurn);
                    });

                    userInput.addTextChangedListener(new TextWatcher() {
                        private String current = "";

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // typed digits are cents, shown as a dollar amount
                            if (s.toString().equals(current)) return;
                            // Example: typing 1234 shows 12.34; current holds the last written
                            // text, so the call triggered by setText returns at once.
                            String digits = s.toString().replaceAll("[^0-9]", "");
                            current = digits.isEmpty() ? "" : String.format(Locale.US, "%.2f", Double.parseDouble(digits) / 100);
                            userInput.removeTextChangedListener(this);
                            userInput.setText(current);
                            userInput.setSelection(current.length());
                            userInput.addTextChangedListener(this);
                        }
                    });
                    // The price field starts locked like the turn field.
                    userInput.setShowSoftInputOnFocus(false);
                    userInput.setFocusableInTouchMode(false);
                    // The price is written in cents, e.g. 25.5 as 2550 if df0 prints whole
                    // numbers, which the watcher then shows as 25.50.
                    userInput.setText(FormatUtils.df0.format(serviceSelected.getSalePrice() * 100));
                    userInput.setOnClickListener(v -> {
                        ((EditText)v).getText().clear();
                        userInput.setShowSoftInputOnFocus(true);
                        userInput.setFocusableInTouchMode(true);
                        userInput.requestFocus();
                        showSoftKeyboard(userInput);
                    });
                    final TextView errrorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);

                    alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("OK",
                            (dialog, which) -> {
                                sync.set(false);
                            })
                    .setNegativeButton("CANCEL",
                            (dialog, which) -> {
                                hideSoftKeyboard(userInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertDialog.show();
                    alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    // Checks price and turns, then places a deep copy of the catalog service with
                    // the entered values, leaving the catalog service unchanged.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        boolean wantToCloseDialog = false;
                        if (!NumberUtil.checkTextParseDouble(userInput.getText().toString())) {
                            userInput.requestFocus();

                            errrorMessage.setText("Please enter amount!");
                        } else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
                            editTurn.requestFocus();

                            errrorMessage.setText("Please enter No of Turn!");
                        } else {
                            wantToCloseDialog = true;

                            Service selectedService = GsonUtils.deepCopy(serviceSelected,Service.class);

                            selectedService.setSalePrice(NumberUtil.parseDouble(userInput.getText().toString()));
                            selectedService.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));
                            putToPaymentElement(SERVICE, null, selectedService);
                        }

                        if (wantToCloseDialog) {
                            hideSoftKeyboard(userInput);
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    putToPaymentElement(SERVICE, null, serviceSelected);
                }
            }
        });
    }
    /**
     * Opens the queue list with the saved requests in reverse order; the new adapter also becomes
     * this.paymentRequestAdapter, which the queue handlers use.
     */
    private void renderPaymentRequestDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupView = inflater.inflate(R.layout.payment_requeset_dialog, null);
        PaymentRequestAdapter paymentRequestAdapter = this.paymentRequestAdapter = new PaymentRequestAdapter(getContext(),mDatabase.getPaymentRequestModel().getReversePayments());

        ListView listPayments = (ListView)popupView.findViewById(R.id.listPayments);
        listPayments.setAdapter(paymentRequestAdapter);

        paymentRequestDialog = new Dialog(getContext());
        paymentRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentRequestDialog.setContentView(popupView);

        paymentRequestDialog.setOnShowListener(dialog -> {

        });
        paymentRequestDialog.show();
        paymentRequestDialog.getWindow().setLayout(1700, WindowManager.LayoutParams.WRAP_CONTENT);
        // Closing the list releases the fragment's sync taken by the queue button.
        paymentRequestDialog.setOnDismissListener(dialog -> {
            sync.set(false);
        });
    }

    /**
     * Asks before cancelling a queued request; offline, or on "no", only the adapter's sync is
     * released.
     */
    public void removePaymentRequest(PaymentRequest paymentRequest, String clientInfo) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning),getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null)
                paymentRequestAdapter.sync.set(false);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Confirmation")
                .setMessage("Are you sure to REMOVE this transaction?\n" + clientInfo)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    executeCancelPaymentRequest(paymentRequest);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    if (paymentRequestAdapter != null)
                        paymentRequestAdapter.sync.set(false);
                })
                .create().show();
    }

    /**
     * The request is saved as CANCELLED through MakePaymentRequest, which afterwards clears the
     * current bill and releases the adapter's sync.
     */
    public void executeCancelPaymentRequest(PaymentRequest payment) {
        payment.setStatus(PaymentRequestStatus.CANCELLED);
        new MakePaymentRequest(this).execute(payment);
    }

    /**
     * Asks before loading a queued request, either to add it as another client or to replace the
     * bill; offline, or on "no", only the adapter's sync is released.
     */
    public void selectPaymentRequest(PaymentRequest payment,String clientInfo, boolean isNewClient) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning),getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null)
                paymentRequestAdapter.sync.set(false);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.confirm))
                .setMessage((isNewClient ? "Would you like to ADD this client?\n" : "Are you sure to SELECT this transaction?\n") + clientInfo)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ProcessPaymentRequestOnClickListener(payment,isNewClient,this))
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    if (paymentRequestAdapter != null)
                        paymentRequestAdapter.sync.set(false);
                })
                .create().show();
    }

    /**
     * Asks before returning a queued request to the queue; offline, or on "no", only the adapter's
     * sync is released.
     */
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

        /**
         * A request that is part of the current bill (its number is in the comma-joined list) is
         * released by reverting the merged requests and clearing the bill; any other request is
         * saved as PENDING.
         */
        public void onClick(DialogInterface dialog, int which) {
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


    /**
     * Shows a read-only view of a queued request's services and product sales.
     */
    public void renderPaymentServiceDialog(PaymentRequest paymentRequest) {
        View paymentServiceDialogView = LayoutInflater.from(getContext()).inflate(R.layout.payment_service_dialog, null);
        NoScrollableListView serviceListView = (NoScrollableListView) paymentServiceDialogView.findViewById(R.id.customer_service);
        PaymentServiceAdapter paymentServiceAdapter = new PaymentServiceAdapter(getContext(), paymentRequest.getPaymentGroups());
        serviceListView.setAdapter(paymentServiceAdapter);
        View dashLine = paymentServiceDialogView.findViewById(R.id.dashline);
        // The dashed divider shows only when the request has both services and product sales.
        if (paymentRequest.getPaymentGroups().isEmpty() || paymentRequest.getExtraChargeDetails().isEmpty()) {
            dashLine.setVisibility(View.GONE);
        }
        // Product sales are shown as an extra group with the customer "Product Sales" and one
        // service-like row per charge.
        if (!paymentRequest.getExtraChargeDetails().isEmpty()) {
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
        // Closing the view releases the adapter's sync.
        dialog.setOnDismissListener(dialogInterface -> {
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
        });
        dialog.show();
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

        /**
         * This isAddClient is the listener's own field, shadowing the fragment's one. Adding a
         * client needs a complete current group; replacing the bill first reverts merged requests
         * and drops the groups.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (isAddClient && getElementStatus() != 0) {
                showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
                if (paymentRequestAdapter != null) {
                    paymentRequestAdapter.sync.set(false);
                }
                return;
            }
            if (!isAddClient) {
                // AsyncTask.execute runs tasks one after another by default, so the revert task
                // finishes before ProcessPaymentRequest starts.
                revertPaymentRequests();
                paymentGroups.clear();
            }
            paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            new ProcessPaymentRequest(fragmentSelectPayment).execute(paymentRequest);
        }
    }

    /**
     * After a day-end run, empties the saved queue table and its in-memory list, then refreshes
     * the count label and any open list.
     */
    private void clearAllPaymentRequest() {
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

    /**
     * Sets merged queued requests back to PENDING in the background; with none, it only releases
     * the adapter's sync.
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


    /**
     * Shows the SMS balance and usage counts when the database has them, leaving a label blank
     * when its value is missing.
     */
    public void updateSMSBalance() {
        if (mDatabase.getSmsBalanceDTO() != null) {
            smsBalance.setText(mDatabase.getSmsBalanceDTO().getBalanceNumber() != null ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getBalanceNumber()) : "");
            smsUsed.setText(mDatabase.getSmsBalanceDTO().getUsageNumber() != null ? FormatUtils.df0.format(mDatabase.getSmsBalanceDTO().getUsageNumber()) : "");
        }
    }

    /**
     * Lets the user pick the customer for a group's first element from the tech's turn tracker,
     * plus an "NA" choice.
     */
    private void renderSelectDialog(PaymentElement paymentElement) {

        LinearLayout dialogLayout = new LinearLayout(getContext());
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setPadding(0, 20, 20, 20);


        Customer customerNA = new Customer();
        customerNA.setId(0L);
        customerNA.setFirstName("NA");

        // The deep copy takes the "NA" entry, so the tech's own turn tracker is left unchanged.
        Tech tech = GsonUtils.deepCopy(paymentElement.getTech(), Tech.class);
        tech.addTurnTracker(customerNA);
        if (tech.getTurnTrackers() != null) {
            Button button;


            for (final Customer customer : tech.getTurnTrackers()) {
                // Customers already assigned to a group are not offered again.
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
                button.getLayoutParams().width = 170;
                button.getLayoutParams().height = 70;
                button.setTag(customer);
                ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).setMargins(20, 0, 0, 0);
                button.setOnClickListener(view -> {
                    // low ids stand for placeholder ("NA") customers
                    if (customer.getId() != null && customer.getId() < 20) {
                        // The placeholder choice uses the current placeholder number, starting at
                        // 1, for the main customer or the added client.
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
                        // A real customer becomes the main customer for the first group and the
                        // added client after that.
                        if (mainCustomer == null) {
                            mainCustomer = customer;
                        } else {
                            addClientCustomer = customer;
                        }
                        paymentElement.setCustomer(customer);
                        paymentGroup.setCustomer(customer);
                    }
                    // After a choice the picker closes, the bill is redrawn and a combo may be
                    // offered.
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
     * set default from date and to date input
     *
     * @param type     : WEEKLY or MONTHLY or DAILY or ...
     * @param editText
     */
    final void renderDefaultDate(String type, EditText editText, EditText editTextTo, TextView tvEditText) {
        // Sets the label and default range for a report type; the end-date field shows only for
        // DATE types.
        reportTypeSelected = type;
        editTextTo.setVisibility(type.contains("DATE") ? View.VISIBLE : View.GONE);
        if (type.contains("BI_MONTHLY")) {
            tvEditText.setText("Select SEMI_MONTHLY:");
        } else if (type.contains("MONTHLY")) {
            tvEditText.setText("Select Month:");
        } else if (type.contains("WEEKLY")) {
            tvEditText.setText("Select Week:");
        } else {
            tvEditText.setText("Select Date:");
        }

        // Semi-monthly snaps to the current half month: day 20 gives a start on the 16th and an
        // end on the month's last day, while day 3 gives the 1st to the 15th.
        if (type.contains("BI_MONTHLY")) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            day = day >= 16 ? 16 : 1;
            weekEndDate = (month <= 9 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
            editText.setText(weekEndDate);
            // The last-day lookup is given month - 1, the Calendar-style month index.
            day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month - 1, year);
            weekEndToDate = (month <= 9 ? "0" : "") + month + "/" + (day < 9 ? "0" : "") + day + "/" + year;
        } else if (type.contains("MONTHLY")) {

            // Calendar months start at 0, so index 2 is shown as "03/yyyy" and gives the range
            // 03/01/yyyy to the last day of that month.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            editText.setText((month < 9 ? "0" : "") + (month + 1) + "/" + year + "");

            weekEndDate = (month < 9 ? "0" : "") + (month + 1) + "/" + "01" + "/" + year;
            weekEndToDate = (month >= 9 ? "" : "0") + (month + 1) + "/" + DateUtil.getLastDayOfTheMonth(month, year) + "/" + year;

        } else if (type.contains("WEEKLY")) {
            // The range runs from DateUtil.getMonday to DateUtil.getSunday for today, and the
            // field shows the week number and that Monday.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);

            SimpleDateFormat sdf = new SimpleDateFormat("w");
            Date sunday = DateUtil.getSunday(year, month, day);
            Date monday = DateUtil.getMonday(year, month, day);
            sdf = new SimpleDateFormat("MM/dd/yyyy");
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
     * Merges groups by customer id: a group whose customer id is already in the bill adds its
     * elements to that group, other groups are appended.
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

    /**
     * Returns the first group whose customer id equals the given group's, comparing ids
     * null-safely.
     */
    private PaymentGroup contained(PaymentGroup aPaymentGroup) {
        for (PaymentGroup aGroup : paymentGroups) {
            if (Objects.equals(aGroup.getCustomer().getId(), aPaymentGroup.getCustomer().getId())) {
                return aGroup;
            }
        }
        return null;
    }

    /**
     * Handles the menu button: builds the popup by role, then routes a chosen item to a screen, a
     * report dialog or logout.
     */
    class MenuOnClickListener implements View.OnClickListener {

        private Button buttonMenu;
        private LayoutInflater inflater;
        private FragmentSelectPayment fragmentMainScreen;

        MenuOnClickListener(LayoutInflater inflater, Button buttonMenu, FragmentSelectPayment fragmentSelectPayment) {
            this.inflater = inflater;
            this.buttonMenu = buttonMenu;
            this.fragmentMainScreen = fragmentSelectPayment;
        }

        @Override
        public void onClick(View v) {

            if(sync.get()){
                return;
            }

            // sync stays set while the popup is open; its dismiss listener releases it.
            sync.set(true);

            PopupMenu popup = new PopupMenu(getContext(), buttonMenu);

            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            // The cycle is re-read here so a changed commission setting applies to this menu.
            reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
            reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
            MenuItem weekEndProcessMenu = popup.getMenu().findItem(R.id.weekEndProcess);

            if(reportType.equalsIgnoreCase("BI_MONTHLY")){
                weekEndProcessMenu.setTitle("SEMI_MONTHLY " + "Process");
            }else if(reportType.equalsIgnoreCase("MONTHLY")){
                weekEndProcessMenu.setTitle("MONTHLY " + "Process");
            }else{
                weekEndProcessMenu.setTitle("WEEKLY " + "Process");
            }

            // This overwrites the cycle-specific title above, so the item reads "CycleEnd
            // Process", which the cycle tasks later show in their completion messages.
            weekEndProcessMenu.setTitle("CycleEnd Process");

            // Each role makes its menu items visible; items not listed keep their menu-file
            // visibility, and the owner also sees bank cards when the station has integrated
            // payment.
            for(String role : mDatabase.getRoles()){
                switch(role){
                    case "SALON_OWNER":
                        popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                        popup.getMenu().findItem(R.id.promotion).setVisible(true);
                        popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                        popup.getMenu().findItem(R.id.membership).setVisible(true);
                        popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                        popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                        popup.getMenu().findItem(R.id.report).setVisible(true);
                        popup.getMenu().findItem(R.id.processes).setVisible(true);
                        popup.getMenu().findItem(R.id.reOrderSupply).setVisible(true);
                        if(mDatabase.getStation().isIntegratedPayment()){
                            popup.getMenu().findItem(R.id.bankCard).setVisible(true);
                        }
                        break;
                    case "SALON_MANAGER":
                        // No extra menu items for this role
                        break;
                    case "RP":
                        popup.getMenu().findItem(R.id.report).setVisible(true);
                        break;
                    case "GS" :
                        popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                        break;
                    case "PC" :
                        popup.getMenu().findItem(R.id.processes).setVisible(true);
                        break;
                    case "PM" :
                        popup.getMenu().findItem(R.id.promotion).setVisible(true);
                        break;
                    case "GC" :
                        popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                        break;
                    case "DI" :
                        popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                        break;
                    case "FT" :
                        popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                        break;
                }
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {

                // value becomes 2 when the chosen item needs a passcode before its screen opens.
                int value = 0;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null){
                    return false;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fm = null;
                switch(item.getItemId()){
                    case R.id.dayEndProcess:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        // Day-end dialog: a date field defaulting to today, with buttons to run
                        // the day-end process or only print its report.
                        final View dialogView1 = inflater.inflate(R.layout.layout_dayend_dialog, null);

                        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(getContext());
                        TextView tv1 = new TextView(getContext());
                        tv1.setText("DAYEND PROCESS");
                        tv1.setPadding(10, 10, 10, 10);
                        tv1.setGravity(Gravity.CENTER);
                        tv1.setTextColor(Color.WHITE);
                        tv1.setTextSize(24);
                        dialogBuilder1.setCustomTitle(tv1);
                        dialogBuilder1.setView(dialogView1);

                        final TextView textView1 = (TextView) dialogView1.findViewById(R.id.textView1);
                        final TextView errorMessageView1 = (TextView) dialogView1.findViewById(R.id.textViewErrorMessage);

                        errorMessageView1.setVisibility(View.GONE);

                        textView1.setText("Select Date:");

                        final EditText userInput1 = (EditText) dialogView1.findViewById(R.id.editTextDialogUserInput);
                        userInput1.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

                        userInput1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        userInput1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // The date field opens a date picker and holds sync while it is open.
                        userInput1.setOnClickListener(clickedView -> {
                            FragmentManager fManager = getActivity().getSupportFragmentManager();
                            if (fManager == null){
                                return;
                            }
                            if(sync.get()){
                                return;
                            }
                            sync.set(true);
                            DatePickerFragment fragment = new DatePickerFragment();
                            fragment.setFragment(FragmentSelectPayment.this);
                            fragment.setActivity(getActivity());
                            fragment.setEditText(userInput1);
                            fragment.setCenter(true);
                            fragment.show(fManager, "");
                        });

                        userInput1.setFocusable(false);
                        userInput1.setShowSoftInputOnFocus(false);
                        userInput1.setFocusableInTouchMode(false);

                        dialogBuilder1.setCancelable(false).setNegativeButton("CANCEL", (dialog, id) -> {
                            hideSoftKeyboard(userInput1);
                            dialog.cancel();
                        });

                        final AlertDialog alert1 = dialogBuilder1.create();

                        Button submitButton1 = (Button) dialogView1.findViewById(R.id.button1);
                        // Runs the day-end process for the shown date under a fresh uuid; an empty
                        // date releases sync, and the dialog closes either way.
                        submitButton1.setOnClickListener(clickedView -> {
                            if(!sync.get()){
                                sync.set(true);
                                String inputStr1 = userInput1.getText().toString();
                                if (!inputStr1.isEmpty()) {
                                    new DayEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(inputStr1);
                                }else{
                                    sync.set(false);
                                }
                                hideSoftKeyboard(userInput1);
                            }
                            alert1.dismiss();
                        });

                        Button printReportButton1 = (Button) dialogView1.findViewById(R.id.button2);
                        // Prints the day-end report for the date without running the process.
                        printReportButton1.setOnClickListener(clickedView -> {
                            if(!sync.get()){
                                sync.set(true);
                                String inputStr1 = userInput1.getText().toString();
                                if (!inputStr1.isEmpty()) {
                                    new PrintDayEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(inputStr1);
                                }else{
                                    sync.set(false);
                                }
                                hideSoftKeyboard(userInput1);
                            }
                            alert1.dismiss();
                        });

                        // With the process passcode setting on, the day-end dialog appears only
                        // after a correct passcode.
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeProcess()){

                            final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                            AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                            dialogBuilderpass.setTitle("Passcode Requirement");
                            dialogBuilderpass.setView(dialogViewpass);

                            TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                            textViewpass.setText("Enter Passcode:");

                            final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                            passcodeInput.setHint("");
                            passcodeInput.setTextSize(30);
                            passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                            final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                            passcodeErrorMessage.setPadding(0, 10, 0, 0);

                            dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                                    }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                hideSoftKeyboard(passcodeInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                            AlertDialog alertpass = dialogBuilderpass.create();

                            if(passcodeInput.getText().length() > 0) {
                                alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }

                            alertpass.show();

                            alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String passcode = passcodeInput.getText().toString();
                                boolean isCorrect = false;
                                if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                                {
                                    hideSoftKeyboard(passcodeInput);
                                    isCorrect = true;
                                    alert1.show();
                                }
                                else
                                {
                                    passcodeErrorMessage.setText("Incorrect passcode");
                                    isCorrect = false;
                                }

                                if(isCorrect) {
                                    alertpass.dismiss();
                                }

                                sync.set(false);
                            });
                        }else{
                            alert1.show();
                        }

                        break;
                    case R.id.weekEndProcess:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        // Cycle-end dialog: choose the configured cycle or a date-to-date range,
                        // pick dates, then run the process or only print.
                        final View dialogView = inflater.inflate(R.layout.layout_cycle_end_dialog, null);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        TextView tv = new TextView(getContext());
                        tv.setPadding(10, 10, 10, 10);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.WHITE);
                        tv.setTextSize(24);
                        dialogBuilder.setCustomTitle(tv);
                        dialogBuilder.setView(dialogView);

                        final TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
                        final TextView errorMessageView = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                        errorMessageView.setVisibility(View.GONE);

                        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                        final EditText edtEndDate = (EditText) dialogView.findViewById(R.id.edtEndDate);


                        String[] items = new String[]{
                                "CYCLE - " + reportType, "DATE TO DATE"
                        };



                        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerType);

                        CustomArrayAdapter spinnerArrayAdapter = new CustomArrayAdapter(getContext(), items).setTextSize(16);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spinner.setAdapter(spinnerArrayAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent, View view, int position, long id) {

                                // Choosing "DATE TO DATE" stores that text as reportTypeSelected,
                                // shows the end field and clears the start; choosing the cycle
                                // restores reportType, hides the end field and clears weekEndDate
                                // so a new pick is needed.
                                if(items.length == 2) {
                                    if (position == 1) {
                                        reportTypeSelected = items[1];
                                        userInput.setText("");
                                        edtEndDate.setVisibility(View.VISIBLE);

                                        textView.setText("From Date:");
                                    }
                                    else {
                                        reportTypeSelected = reportType;
                                        edtEndDate.setVisibility(View.GONE);
                                        if (reportType.equalsIgnoreCase("BI_MONTHLY")) {
                                            textView.setText("Select SEMI_MONTHLY:");
                                        } else if (reportType.equalsIgnoreCase("MONTHLY")) {
                                            textView.setText("Select Month:");
                                        } else {
                                            textView.setText("Select Week:");
                                        }

                                        userInput.setText("");
                                        weekEndDate = "";
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                                if(items.length == 2) {
                                    edtEndDate.setVisibility(View.GONE);
                                    userInput.setText("");
                                    weekEndDate = "";
                                }
                            }
                        });

                        spinner.setSelection(0);

                        edtEndDate.setVisibility(View.GONE);
                        edtEndDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        edtEndDate.setFocusable(false);
                        edtEndDate.setShowSoftInputOnFocus(false);
                        edtEndDate.setFocusableInTouchMode(false);

                        edtEndDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);

                        // The end date picker writes weekEndToDate as MM/dd/yyyy, e.g. month 3 and
                        // day 5 give "03/05/yyyy".
                        edtEndDate.setOnClickListener(clickedView -> {
                            final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                            final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                            dp.setCalendarViewShown(true);
                            dp.setFirstDayOfWeek(Calendar.MONDAY);

                            final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                            dialogBuilderDate1.setTitle("From Date");
                            dialogBuilderDate1.setView(dialogViewDate);

                            dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                int day = dp.getDayOfMonth();
                                int month = dp.getMonth() + 1;
                                int year = dp.getYear();
                                weekEndToDate = (month <= 9 ? "0" : "") + month + "/" + (day > 9 ? "" : "0") + day + "/" + year;

                                edtEndDate.setText(weekEndToDate);
                            });

                            dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                hideSoftKeyboard(edtEndDate);
                                dialog.cancel();
                            });

                            dialogBuilderDate1.create().show();
                            ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                        });

                        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        userInput.setFocusable(false);
                        userInput.setShowSoftInputOnFocus(false);
                        userInput.setFocusableInTouchMode(false);
                        userInput.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        // The picker matches the spinner text; BI_MONTHLY is tested before MONTHLY
                        // because "BI_MONTHLY" also contains "MONTHLY".
                        userInput.setOnClickListener(clickedView -> {
                            String selectType = spinner.getSelectedItem().toString();

                            if(selectType.contains("BI_MONTHLY")){
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Semi-Monthly");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {

                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth();
                                    int year = dp.getYear();

                                    // The picked day snaps to the start of its half month (1 or
                                    // 16), and the end becomes the 15th or the month's last day.
                                    if(day >= 16){
                                        day = 16;
                                    }else{
                                        day = 1;
                                    }

                                    month++;

                                    weekEndDate = (month <= 9 ? "0" : "") + month + "/" + (day <= 9 ? "0" : "") + day + "/" + year;

                                    userInput.setText(weekEndDate);

                                    int endDay = 0;

                                    if(day < 16){
                                        endDay = 15;
                                    }else{
                                        endDay = DateUtil.getLastDayOfTheMonth(month - 1, year);
                                    }

                                    weekEndToDate = (month <= 9 ? "0" + month : month ) + "/" + (endDay >= 9 ? "" : "0") +endDay + "/" +year;

                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                            }else if(selectType.contains("MONTHLY")){
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                // The day column is hidden through the platform's internal "day"
                                // view id, leaving month and year.
                                dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Month");
                                dialogBuilderDate1.setView(dialogViewDate);

                                // Month index 0 shows "01/yyyy" and gives the range 01/01/yyyy to
                                // the last day of that month.
                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                    userInput.setText((dp.getMonth() < 9 ? "0" : "" ) + (dp.getMonth() + 1) + "/" + dp.getYear() + "" );
                                    weekEndDate = (dp.getMonth() < 9 ? "0" : "" )+ (dp.getMonth() + 1) + "/01/" + dp.getYear();
                                    weekEndToDate = (dp.getMonth() >= 9 ? "" : "0") +  (dp.getMonth() + 1) + "/" + DateUtil.getLastDayOfTheMonth(dp.getMonth(), dp.getYear()) + "/" + dp.getYear();
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                            }else if(selectType.contains("WEEKLY")) {
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Week");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {

                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth();
                                    int year = dp.getYear();
                                    SimpleDateFormat sdf = new SimpleDateFormat("w");
                                    // weekEndDate takes the date from DateUtil.getMonday and
                                    // weekEndToDate the one from DateUtil.getSunday.
                                    Date startDate = DateUtil.getSunday(year, month, day);
                                    Date endDate = DateUtil.getMonday(year, month, day);

                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                                    weekEndDate = sdf2.format(endDate);
                                    weekEndToDate = sdf2.format(startDate);

                                    userInput.setText(DateUtil.getWeek(year, month, day) + " - " + sdf2.format(endDate));
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                            }else {
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Date");
                                dialogBuilderDate1.setView(dialogViewDate);

                                // The plain date picker sets only the start; the end comes from
                                // the end-date field.
                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth() + 1;
                                    int year = dp.getYear();
                                    weekEndDate = (month <= 9 ? "0" : "") + month + "/" + (day > 9 ? "" : "0") + day + "/" + year;

                                    userInput.setText(weekEndDate);
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                            }
                        });

                        dialogBuilder.setCancelable(false).setNegativeButton("CANCEL", (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                        });

                        final AlertDialog alert = dialogBuilder.create();
                        final Button submitButton = (Button) dialogView.findViewById(R.id.button1);
                        // Runs the cycle-end process for the picked start with the item title; the
                        // end date is read by the task from weekEndToDate, and the dialog closes
                        // even when no start was picked.
                        submitButton.setOnClickListener(clickedView -> {
                            if(!weekEndDate.isEmpty() && !sync.get()){
                                sync.set(true);
                                new WeekEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(weekEndDate, item.getTitle().toString());
                            }
                            hideSoftKeyboard(userInput);
                            alert.dismiss();
                        });



                        Button printReportButton = (Button) dialogView.findViewById(R.id.button2);
                        // Prints the cycle-end report with the same inputs without running the
                        // process.
                        printReportButton.setOnClickListener(clickedView -> {
                            if(!weekEndDate.isEmpty() && !sync.get()){
                                sync.set(true);
                                new PrintCycleEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(weekEndDate, item.getTitle().toString());
                            }
                            hideSoftKeyboard(userInput);
                            alert.dismiss();
                        });

                        if(reportType.equalsIgnoreCase("BI_MONTHLY")){
                            tv.setText("SEMI_MONTHLY PROCESS");
                            textView.setText("Select SEMI_MONTHLY:");
                            submitButton.setText("SUBMIT\nSemi_Monthly Process");
                        }else if(reportType.equalsIgnoreCase("MONTHLY")){
                            tv.setText("MONTHLY PROCESS");
                            textView.setText("Select Month:");
                            submitButton.setText("SUBMIT\nMonthly Process");
                        }else{
                            tv.setText("WEEKLY PROCESS");
                            textView.setText("Select Week:");
                            submitButton.setText("SUBMIT\nWeekly Process");
                        }



                        // With the process passcode setting on, the cycle dialog appears only
                        // after a correct passcode.
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeProcess()){

                            final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                            AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                            dialogBuilderpass.setTitle("Passcode Requirement");
                            dialogBuilderpass.setView(dialogViewpass);

                            TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                            textViewpass.setText("Enter Passcode:");

                            final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                            passcodeInput.setHint("");
                            passcodeInput.setTextSize(30);
                            passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                            final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                            passcodeErrorMessage.setPadding(0, 10, 0, 0);

                            dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                                    }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                hideSoftKeyboard(passcodeInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                            AlertDialog alertpass = dialogBuilderpass.create();

                            if(passcodeInput.getText().length() > 0) {
                                alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }

                            alertpass.show();

                            alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String passcode = passcodeInput.getText().toString();
                                boolean isCorrect = false;
                                if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                                {
                                    hideSoftKeyboard(passcodeInput);
                                    isCorrect = true;
                                    alert.show();
                                }
                                else
                                {
                                    passcodeErrorMessage.setText("Incorrect passcode");
                                    isCorrect = false;
                                }

                                if(isCorrect) {
                                    alertpass.dismiss();
                                }

                                sync.set(false);
                            });
                        }else{
                            alert.show();
                        }


                        break;
                    // Most screens need the network; offline, a warning shows and the screen is
                    // not opened.
                    case R.id.bankCard:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }
                        fm = new FragmentBankcardVoidCancel();
                        break;
                    case R.id.giftcard:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentGiftCard();
                        break;
                    case R.id.promotion:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        // Accounts with the STANDARD role cannot open promotions and get an
                        // information message instead.
                        if(mDatabase.getRoles().contains("STANDARD"))
                        {
                            showDialog(getContext().getString(R.string.information), getContext().getString(R.string.no_premium_package_message));
                            return true;
                        }

                        fm = new FragmentPromotion();

                        break;
                    case R.id.membership:

                        showDialog("Information Dialog", FragmentSelectPayment.this.getString(R.string.coming_soon));

                        return true;
                    case R.id.service_category:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentServiceCategory();
                        break;
                    case R.id.service:
                        fm = new FragmentService();
                        break;
                    case R.id.drink_category:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentDrinkCategory();
                        break;
                    case R.id.drink:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentDrink();

                        break;
                    case R.id.tech:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentTech();

                        break;
                    case R.id.combo:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentCombo();
                        break;
                    case R.id.fixTicket:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentSearchTicket();
                        break;
                    case R.id.general_setting:
                        fm = new FragmentGeneralSetting();
                        break;
                    case R.id.report:
                        fm = new FragmentReport();
                        break;
                    case R.id.reOrderSupply:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentSupply();
                        break;
                    // Logout asks for confirmation; this dialog is cancelable, unlike the others.
                    case R.id.logout:
                        new AlertDialog.Builder(getContext())
                                .setTitle("Confirm Logout")
                                .setMessage("Are you sure you want to logout ?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    logOut();
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                        break;
                }

                // Data-input screens, settings, bank cards and ticket fixing each need a passcode
                // when their setting is on.
                switch (item.getItemId()){
                    case R.id.service:
                    case R.id.drink_category:
                    case R.id.drink:
                    case R.id.combo:
                    case R.id.tech:
                    case R.id.service_category:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeDataInputs()){
                            value = 2;
                        }
                        break;
                    case R.id.general_setting:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeSettings()){
                            value = 2;
                        }
                        break;
                    case R.id.bankCard:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeBankcard()){
                            value = 2;
                        }
                        break;
                    case R.id.fixTicket:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeFixTicket()){
                            value = 2;
                        }
                        break;
                }

                // For a passcode-guarded item the screen switch waits for a correct passcode; for
                // other items it happens at once.
                if(value == 2){

                    final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                    AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                    dialogBuilderpass.setTitle("Passcode Requirement");
                    dialogBuilderpass.setView(dialogViewpass);

                    TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                    textViewpass.setText("Enter Passcode:");

                    final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                    final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                    passcodeInput.setHint("");
                    passcodeInput.setTextSize(30);
                    passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                    final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                    passcodeErrorMessage.setPadding(0, 10, 0, 0);

                    dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                            .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                            }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                        hideSoftKeyboard(passcodeInput);
                        dialog.cancel();
                        sync.set(false);
                    });

                    AlertDialog alertpass = dialogBuilderpass.create();

                    if(passcodeInput.getText().length() > 0) {
                        alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }

                    alertpass.show();

                    // A final copy of fm for use inside the passcode handler.
                    Fragment currentFragment = fm;

                    alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                        String passcode = passcodeInput.getText().toString();
                        boolean isCorrect = false;
                        if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                        {
                            hideSoftKeyboard(passcodeInput);
                            isCorrect = true;

                            if(currentFragment != null){
                                displayHibernationScreen();
                                transaction.replace(R.id.fragment_container, currentFragment);
                                transaction.commit();
                            }

                        }
                        else
                        {
                            passcodeErrorMessage.setText("Incorrect passcode");
                            isCorrect = false;
                        }

                        if(isCorrect) {
                            alertpass.dismiss();
                        }

                        sync.set(false);
                    });
                    // The passcode path reports the item as not handled; the screen opens later
                    // from the dialog.
                    return false;
                }else{
                    // Items that only show a dialog leave fm null and open no screen.
                    if(fm != null){
                        displayHibernationScreen();
                        transaction.replace(R.id.fragment_container, fm);
                        transaction.commit();
                    }
                }

                return true;
            });

            popup.show();

            // sync is released whenever the popup closes, whether an item was chosen or not.
            popup.setOnDismissListener(menu -> sync.set(false));
        }
    }

    /**
     * Saves a payment request in the background, then clears the current bill; it is used to queue
     * a bill, cancel a request or return one to PENDING.
     */
    private static class MakePaymentRequest extends AsyncTask<PaymentRequest, Void, PaymentRequest> {
        private WeakReference<FragmentSelectPayment> mainReference;

        /**
         * True when started by the queue button, which holds the fragment's sync; otherwise a
         * queue row holds the adapter's sync.
         */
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
            // A loaded station request in PROCESSING is first saved as CANCELLED, then its status
            // goes back to PROCESSING in memory only.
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
            // A request being processed without loaded data gets a new bill number for this bill.
            if (!paymentRequest.isLoadedData()
                    && paymentRequest.getStatus() != null
                    && paymentRequest.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                fragmentMainScreen.billNumber = fragmentMainScreen.generateBillNo();
            }

            // When the request's tablet number equals the bill model's billNo, both bill numbers
            // are reset so the next bill gets a new one.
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
            // A null result comes from a gone or unsafe fragment; sync is released.
            if (paymentRequest == null) {
                fragmentMainScreen.sync.set(false);
                return;
            }
            fragmentMainScreen.hideProcessing();
            // After saving, the screen returns to an empty bill.
            fragmentMainScreen.clearBill();
            fragmentMainScreen.selectingPaymentRequest = null;
            fragmentMainScreen.renderPaymentElements();
            cancel(true);
            // The flag releases the same sync the starting handler took.
            if (isAdded) {
                fragmentMainScreen.sync.set(false);
            } else if (fragmentMainScreen.paymentRequestAdapter != null) {
                fragmentMainScreen.paymentRequestAdapter.sync.set(false);
            }

        }
    }

    /**
     * Saves a queued request as PROCESSING in the background, then opens it on the payment screen
     * or loads it into the bill.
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
                // A request with loaded data goes straight to the payment screen; others are
                // rebuilt as the current bill.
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
         * Loads a queued request into the bill, either merged with the current groups or replacing
         * them.
         */
        void renderPaymentRequestToMainScreen(PaymentRequest paymentRequest) {
            FragmentSelectPayment fragmentMainScreen = mainReference.get();
            if (fragmentMainScreen == null || !fragmentMainScreen.isSafe()) return;
            if (fragmentMainScreen.paymentRequestDialog != null
                    && fragmentMainScreen.paymentRequestDialog.isShowing()) {
                fragmentMainScreen.paymentRequestDialog.dismiss();
            }
            if (paymentRequest != null) {
                // Merging renumbers placeholder customers in the incoming groups to the next free
                // numbers, e.g. with NA 1 in use an incoming NA group becomes NA 2, so mergeGroups
                // keeps it separate.
                if (!fragmentMainScreen.paymentGroups.isEmpty()) { // allow add more payment request from selected payment request
                    for (PaymentGroup paymentGroup : paymentRequest.getPaymentGroups()) {
                        if (paymentGroup.getCustomer().getId() != null && paymentGroup.getCustomer().getId() < 20) {
                            fragmentMainScreen.naCustomerID = fragmentMainScreen.naCustomerID + 1;
                            fragmentMainScreen.addClientCustomer = fragmentMainScreen.mDatabase.getCustomerModel().getNACustomer(fragmentMainScreen.naCustomerID);
                            paymentGroup.setCustomer(fragmentMainScreen.addClientCustomer);
                            for (PaymentElement paymentElement : paymentGroup.getPaymentElements()) {
                                paymentElement.setCustomer(paymentGroup.getCustomer());
                            }
                        }
                    }
                    fragmentMainScreen.isAddClient = paymentRequest.getAddClient();
                    if (fragmentMainScreen.addClientCustomer == null) {
                        fragmentMainScreen.isAddClient = false;
                    }
                    // Extra charges merge by name, and the tablet number is appended to the
                    // comma-joined list used for reverting.
                    for (ExtraChargeDetail extraChargeDetail : paymentRequest.getExtraChargeDetails()) {
                        fragmentMainScreen.addExtraChargeDetail(extraChargeDetail);
                    }
                    fragmentMainScreen.paymentAmounts = fragmentMainScreen.paymentAmounts + paymentRequest.getPaymentAmounts();
                    fragmentMainScreen.mergeGroups(paymentRequest.getPaymentGroups());
                    fragmentMainScreen.bilNumberOnTablet = fragmentMainScreen.bilNumberOnTablet + "," + paymentRequest.getBilNumberOnTablet();
                    if (fragmentMainScreen.paymentGroups.size() > 0) {
                        fragmentMainScreen.paymentGroup = fragmentMainScreen.paymentGroups.get(fragmentMainScreen.paymentGroups.size() - 1);
                    }
                    fragmentMainScreen.selectingPaymentRequest = paymentRequest;
                    fragmentMainScreen.renderPaymentElements();
                } else {

                    // With an empty bill the request's state replaces the local fields, including
                    // its element id counter and customers.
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
            // Releases the fragment's sync after the load.
            fragmentMainScreen.sync.set(false);
        }
    }

    /**
     * Returns the requests listed in a comma-joined tablet number string to PENDING in the
     * background.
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

                // For each number, the first saved request with that tablet number is set to
                // PENDING and saved.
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
            // Releases the adapter's sync whether or not the revert succeeded.
            if (fragmentMainScreen.paymentRequestAdapter != null) {
                fragmentMainScreen.paymentRequestAdapter.sync.set(false);
            }

        }
    }

    /**
     * Assigns the customer for a newly completed element in the background, then offers the
     * customer picker or the combo.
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
            fragmentMainScreen.hideProcessing();
            if (paymentElement == null) return;
            super.onPostExecute(paymentElement);
            // For a group's first element whose tech still has a free real customer, the picker
            // opens; otherwise the bill is redrawn and the combo offer follows.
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
     * Queue button: saves the current bill as a pending request after confirmation.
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
            // The network check comes before sync, like the appointment button.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning",getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) return;
            sync.set(true);
            if (paymentGroups.size() == 0) {
                showMessage("CANNOT Add to Queue\nPlease choose at least one element");
            } else if (getElementStatus() > 0) {
                showMessage("CANNOT  Add to Queue\nPlease complete choosing service and tech");
            } else {
                // A bill loaded from the queue is saved back into its request; a new request gets
                // a creation time, a tablet bill number, the pad id and the STATION type.
                PaymentRequest paymentRequest = selectingPaymentRequest;
                if (paymentRequest == null) {
                    paymentRequest = new PaymentRequest();
                    paymentRequest.setCreateDateOnTable(DateUtil.formatDate(new Date(), "MM/dd/yyyy  HH:mm"));
                    paymentRequest.setBilNumberOnTablet(generateBillNo());
                    paymentRequest.setPadId(mDatabase.getTabletID());
                    paymentRequest.setType(PaymentRequestType.STATION);
                }
                // The request is stored as pending with no loaded data and an empty bill number,
                // carrying the bill's groups, charges, customers and counters.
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
                PaymentRequest finalPaymentRequest = paymentRequest;
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to ADD to Payment Queue ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            // isAdded makes the task release the fragment's sync when done.
                            MakePaymentRequest makePaymentRequest = new MakePaymentRequest(fragmentMainScreen);
                            makePaymentRequest.setAdded(true);
                            makePaymentRequest.execute(finalPaymentRequest);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                        .show();
            }
        }

    }

    /**
     * Runs the cycle-end process for a start date: prints summaries when a printer is connected,
     * then closes the cycle in the database.
     */
    private static class WeekEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";

        String cycleTitle = "";

        private WeakReference<FragmentSelectPayment> mainReference;

        WeekEndProcess(FragmentSelectPayment fragment) {
            mainReference = new WeakReference<>(fragment);
        }

        WeekEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                // A uuid already in cycleEndMap makes this run return null without doing anything.
                if (frag.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }

                frag.cycleEndMap.put(uuid, true);
                // Clearing weekEndDate makes the dialog ask for a new start before another submit.
                frag.weekEndDate = "";

                cycleTitle = params[1];
                    String cycleType = frag.mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                    String cycleName = "MONTHLY";

                    // A "DATE TO DATE" selection prints under that name; otherwise the configured
                    // cycle gives SEMI_MONTHLY, MONTHLY or WEEKLY.
                    if (frag.reportTypeSelected.contains("DATE")) {
                        cycleName = frag.reportTypeSelected;
                    } else {
                        if (cycleType.equalsIgnoreCase("BI_MONTHLY")) {
                            cycleName = "SEMI_MONTHLY";
                        } else if (cycleType.equalsIgnoreCase("MONTHLY")) {
                            cycleName = "MONTHLY";
                        } else {
                            // With bi-weekly cycles the end date moves 7 days later, so a one-week
                            // range becomes two weeks; the change is written to the fragment
                            // field.
                            if(frag.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()){
                                frag.weekEndToDate = DateUtil.formatDate(DateUtil.getFutureDay(DateUtil.formatStringToDate(frag.weekEndToDate,
                                        "MM/dd/yyyy"), 7), "MM/dd/yyyy");
                            }
                            cycleName = "WEEKLY";
                        }
                    }

                if (PrinterFactory.checkConnection()) {
                    CycleEndReport report = frag.mDatabase.getReportModel().getCycleEndReport(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);
                    PrinterUtils.printCycleEndSummary(cycleName, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);

                    PrinterUtils.printCycleEndTechPayout(frag.mDatabase, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);
                    // Payout receipts print for activated tech-type techs that have summary
                    // printing on and payouts above 0; time logs print for activated staff with
                    // log entries.
                    for (TechPayoutDetail detail : report.getTechPayoutDetails()) {
                        Tech tech = frag.mDatabase.getTechModel().findTechByNick(detail.getTechNick());
                        if (tech != null && tech.getUserStatus() == UserStatus.ACTIVATED) {
                            if (tech.isPrintCycleEndSummary()) {
                                if (tech.getTechType() == Tech.TechType.TECH || tech.getTechType() == Tech.TechType.BOTH) {
                                    TechBillReport report2 = frag.mDatabase.getReportModel().getTechBillReportDaily(frag.mDatabase.getStation().getPosId(), detail.getTechId(), params[0], frag.weekEndToDate);
                                    if (detail.getTotalPayouts() > 0) {
                                        try {
                                            PrinterUtils.printTechPayoutReceipt(PrinterFactory.getPrinterConnection(), detail, report2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            if (tech != null && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.getSalonStaff() || tech.getDisplayStaff() || tech.getTechType() == Tech.TechType.STAFF || tech.getTechType() == Tech.TechType.BOTH)) {
                                if (detail.getTimeLogReport() != null && detail.getTimeLogReport() != null) {
                                    if (detail.getTimeLogReport().getTimeLogDetails().size() > 0) {
                                        PrinterUtils.printTechTimeLogs(PrinterFactory.getPrinterConnection(), detail);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The cycle is closed in the database whether or not printing happened.
                boolean success = frag.mDatabase.getReportModel().processWeekEnd(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                return success;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();

                super.onPostExecute(aBoolean);

                // The message shows for any result of the process.
                frag.showMessage(cycleTitle + " run completed!");

                frag.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Prints the cycle-end reports without closing the cycle.
     */
    private static class PrintCycleEnd extends AsyncTask<String, Void, String> {

        private String uuid = "";

        String cycleTitle = "";
        private WeakReference<FragmentSelectPayment> mainReference;

        PrintCycleEnd(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        PrintCycleEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                if (frag.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }

                frag.cycleEndMap.put(uuid, true);
                frag.weekEndDate = "";

                cycleTitle = params[1];

                String cycleType = frag.mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                String cycleName = "MONTHLY";

                if (frag.reportTypeSelected.contains("DATE")) {
                    cycleName = frag.reportTypeSelected;
                } else {
                    if (cycleType.equalsIgnoreCase("BI_MONTHLY")) {
                        cycleName = "SEMI_MONTHLY";
                    } else if (cycleType.equalsIgnoreCase("MONTHLY")) {
                        cycleName = "MONTHLY";
                    } else {
                        if(frag.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()){
                            frag.weekEndToDate = DateUtil.formatDate(DateUtil.getFutureDay(DateUtil.formatStringToDate(frag.weekEndToDate,
                                    "MM/dd/yyyy"), 7), "MM/dd/yyyy");
                        }
                        cycleName = "WEEKLY";
                    }
                }

                CycleEndReport report = frag.mDatabase.getReportModel().getCycleEndReport(frag.mDatabase.getStation().getPosId(), params[0], frag.weekEndToDate);

                // The printer is initialized once if not connected, and the task returns an error
                // message if it is still not connected.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                boolean success = PrinterUtils.printCycleEndSummary(cycleName, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);

                // The tech payout prints only if the summary printed.
                if (success) {
                    success = PrinterUtils.printCycleEndTechPayout(frag.mDatabase, frag.mDatabase.getStation().getName(), params[0], frag.weekEndToDate, report);
                }

                if (success) {
                    return cycleTitle + " summary print completed!";
                } else {
                    return "PRINT ERROR";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aBoolean) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();
                // A null result means a duplicate uuid or a gone fragment; sync is released
                // without a message.
                if (aBoolean == null) {
                    frag.sync.set(false);
                    return;
                }
                super.onPostExecute(aBoolean);
                frag.showMessage(aBoolean);
                frag.sync.set(false);
            }
        }
    }

    /**
     * Prints the day-end summary and tech details for one date without running the process.
     */
    private static class PrintDayEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";

        private WeakReference<FragmentSelectPayment> mainReference;

        PrintDayEnd(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        PrintDayEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                if (frag.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR PrintDayEnd " + uuid);
                    return null;
                }
                frag.dayendMap.put(uuid, true);

                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                // The report covers one day, with the date as both start and end.
                DayEndReport report = frag.mDatabase.getReportModel().getDayEndReport(frag.mDatabase.getStation().getPosId(), params[0], params[0]);
                PrinterUtils.printDayEndSummary(report, params[0]);
                PrinterUtils.printTechDailyDetails(report, params[0], frag.mDatabase);
                return "DayEnd Summary Printing Completed!";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aBoolean) {
            FragmentSelectPayment frag = mainReference.get();
            if (frag != null && frag.isSafe()) {
                super.onPostExecute(aBoolean);
                frag.hideProcessing();
                if (aBoolean != null)
                    frag.showMessage(aBoolean);
                frag.sync.set(false);
            }
        }
    }

    /**
     * Runs the day-end process for one date: prints when enabled, then closes the day in the
     * database.
     */
    private static class DayEndProcess extends AsyncTask<String, Void, Boolean> {

        private String uuid = "";

        private WeakReference<FragmentSelectPayment> mainReference;

        DayEndProcess(FragmentSelectPayment reference) {
            mainReference = new WeakReference<>(reference);
        }

        DayEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainReference.get() != null) {
                mainReference.get().showProcessing();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                if (frag.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR DayEndProcess " + uuid);
                    return null;
                }
                frag.dayendMap.put(uuid, true);

                DayEndReport dayEndReport = frag.mDatabase.getReportModel().getDayEndReport(frag.mDatabase.getStation().getPosId(), params[0], params[0]);

                // The printer is initialized once if not connected; printing below goes ahead
                // without a second check.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(frag.getContext());
                }

                // The store summary prints when the day-end print setting is on.
                if (frag.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isPrintSummary()) {
                    PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                    PrinterUtils.printTechDailyDetails(dayEndReport, params[0], frag.mDatabase);
                }

                // Per-tech summaries print for activated techs with summary or detail printing
                // enabled.
                for (RevenueDetail revenue : dayEndReport.getRevenueDetails()) {

                    Tech tech = frag.mDatabase.getTechModel().findTechByNick(revenue.getTechNick());
                    if (tech != null) {
                        if (tech.getUserStatus() == UserStatus.ACTIVATED) {
                            if (tech.isPrintSummary() || tech.isPrintDetail()) {
                                PrinterUtils.printDayEndSummaryDetail(revenue, tech, params[0]);
                            }
                        }
                    }
                }

                return frag.mDatabase.getReportModel().processDayEnd(frag.mDatabase.getStation().getPosId(), params[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentSelectPayment frag = mainReference.get();

            if (frag != null && frag.isSafe()) {
                super.onPostExecute(aBoolean);
                frag.hideProcessing();
                // Only a duplicate uuid gives null here. Only a run where processDayEnd succeeded
                // clears the pending payment requests.
                if (Boolean.TRUE.equals(aBoolean)) {
                    frag.clearAllPaymentRequest();
                    frag.showMessage("DayEnd Process run completed!");
                }
                frag.sync.set(false);
                cancel(true);
            }
        }
    }

    /**
     * Loads a tech's report and bills for a date range in the background and shows them in
     * FragmentMainScreenDetail.
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechBillReport> {

        private WeakReference<FragmentSelectPayment> mReference;

        private Tech tech;

        private List<TechBill> techBills = new ArrayList<>();

        public LoadDetailReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadDetailReport setmReference(FragmentSelectPayment reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... strings) {
            // Parameters are tech id, start date and end date.
            String fromDate = strings[1];
            String toDate = strings[2];
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {

                TechBillReport report = frag.mDatabase.getReportModel().getTechBillReport(frag.mDatabase.getStation().getPosId(), Long.valueOf(strings[0]), fromDate, toDate);
                techBills = frag.mDatabase.getTechBillModel().getTechBills(tech.getId(), frag.mDatabase.getStation().getPosId(), fromDate, toDate);
                return report;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {

                frag.showProcessing();
            }

        }

        @Override
        protected void onPostExecute(TechBillReport techBillReport) {
            super.onPostExecute(techBillReport);
            FragmentSelectPayment frag = mReference.get();

            if (frag != null && frag.isSafe()) {
                frag.hideProcessing();

                if (techBillReport != null) {
                    FragmentMainScreenDetail fragment = new FragmentMainScreenDetail();
                    // The keys are added to this fragment's own argument bundle when it has one,
                    // or to a new bundle.
                    Bundle args = frag.getArguments();

                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putString("report", new Gson().toJson(techBillReport));
                    args.putString("tech", new Gson().toJson(tech));
                    args.putString("techBills", new Gson().toJson(techBills));
                    fragment.setArguments(args);
                    FragmentManager fm = frag.getActivity().getSupportFragmentManager();

                    // Without a FragmentManager the detail is not shown and sync is released.
                    if (fm == null) {
                        frag.sync.set(false);
                        return;
                    }
                    fragment.show(fm.beginTransaction(), fragment.getClass().getSimpleName());

                }
            }
        }
    }

}
