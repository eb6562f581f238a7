package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceSplitAdapter;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.NumericKeyBoardTransformationMethod;
import com.telrolio.app.util.Utils;
import android.os.AsyncTask;
import android.widget.ListView;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Objects;
import android.util.TypedValue;
import com.telrolio.app.model.ComboServiceDetail;
import android.support.v7.widget.LinearLayoutManager;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.adapter.TechAdapter;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ServiceCategory;
import java.util.Calendar;
import android.view.Window;
import com.telrolio.app.adapter.ServiceAdapter;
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
import com.telrolio.app.enumuration.PaymentRequestStatus;
import java.text.DateFormat;
import android.util.Log;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.model.TechDaily;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import com.telrolio.app.adapter.CustomArrayAdapter;
import java.util.UUID;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.CycleEndReport;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.RevenueDetail;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechPayoutDetail;
import com.telrolio.app.printer.PrinterUtils;

/**
 * Main screen fragment that holds the in-progress bill: customers, payment groups, extra charges
 * and request type.
 *
 * Main screen: builds the current bill from payment groups, payment elements and extra charges,
 * and wires the action buttons. Nearly every handler checks the inherited sync flag and sets it
 * first, so a second tap is ignored while an action runs. Each exit path has to set it back to
 * false.
 *
 * Screen that builds the current bill. It holds one PaymentGroup per customer plus the bill-wide
 * extra charges, and hands all of that state to FragmentPayment as Bundle arguments.
 *
 * Main screen ticket builder: pairs a tech with a service as one payment element, groups elements
 * per customer, and offers combo pricing.
 *
 * Main screen fragment. It shows busy, active and inactive techs in three grids, service
 * categories in a horizontal list, and the current payment groups with extra charges. The shared
 * `sync` flag guards against a second tap starting work before the first one releases it.
 *
 * Builds the current bill as payment groups, one per customer. It also releases techs from turn
 * orders and keeps their daily records up to date.
 *
 * Main screen fragment. Reports, day-end and cycle-end runs, bill numbers and payment requests are
 * handled by the AsyncTasks below. Each task holds the fragment only weakly and checks isSafe()
 * before touching it, so a task that outlives the fragment does nothing. Finished tasks clear the
 * shared sync flag.
 */
public class FragmentMainScreen extends AbstractFragment {
    private static final String TAG = "MAIN";
    Fragment movedFragment = null;

    private static final int TECH = 0;
    private static final int SERVICE = 1;
    public TextView queueSize;
    public FragmentGuestListDialog fragmentGuestListDialog;
    /**
     * The group currently being edited. addClient points it at the newly appended last entry of
     * paymentGroups.
     */
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    /* PaymentElement*/
    private ComboService comboService;
    private View mainView;
    private Bundle savedInstanceState;
    /**
     * Copy of the service being split, kept so that a cancel or a bad total can restore it.
     */
    private Service mainService;
    private List<Service> currentServices;
    private GridView gridServices;
    private Tech selectingTech;
    private LinearLayout paymentLayout;
    /**
     * Running total of sale prices, added when an element gets its tech or service and taken off
     * again when a selected element's service is swapped.
     *
     * Recomputed from zero on every renderPaymentElements() call as the sum of the sale prices of
     * all shown elements.
     */
    private double paymentAmounts = 0;
    /**
     * Last id handed to a new payment element; 0 until the first one is created.
     *
     * Last id handed out; pre-incremented, so element ids start at 1 and the "> 0" selection
     * checks can tell them from -1.
     *
     * Last id given to an element created here. Raise it before use so that ids stay unique.
     */
    private int paymentEleId = 0;
    /**
     * Id of the selected payment element, or -1 when none is selected.
     *
     * -1 means nothing is selected; processDelete acts only on values above 0.
     *
     * -1 means no element is picked for editing; any positive id routes the next tech or service
     * pick to a swap instead of a new element.
     *
     * -1 means no payment element is selected. A payment click and an extra-charge selection clear
     * each other.
     */
    private long selectedPaymentEleId = -1;
    private long selectedExtraCharge = -1;

    private PaymentRequest selectingPaymentRequest;
    /**
     * Pending state of the last group: 0 none pending, 1 tech waiting for a service, 2 or more a
     * service waiting for a tech.
     */
    private int selectedElements = 0;
    private String billNumber = "";
    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;

    }

    private String paymentRequestType = PaymentRequestType.STATION.name();

    /* END OF PaymentElement*/
    /* Customer */
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;

    /**
     * Non-empty when the bill came from a tablet; only then can deleting require the passcode.
     */
    private String bilNumberOnTablet = "";

    AutoDiscountSetting activedDiscountSetting;
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();

    private boolean enableDeletePaymentQueue;
    private LinearLayout layoutExtraCharge;


    public PaymentRequestAdapter paymentRequestAdapter;
    private Button btnAddClient;
    private Dialog paymentRequestDialog;
    /**
     * Starts at 0 and is raised to 1 on the first NA pick. It is never raised further here.
     *
     * Stays 0 until a low-id customer is first replaced, then is 1.
     */
    private long naCustomerID = 0;
    private String weekEndDate = "";
    /**
     * End date of the current cycle in MM/dd/yyyy. Cycle-end tasks read it, and on a bi-weekly
     * setup they overwrite it.
     */
    private String weekEndToDate;
    private TextView textBillNumber;
    private TextView textBillAmounts;


    private Gson gson = new Gson();
    private TextView smsBalance;
    private TextView smsUsed;


    private double totalExtraCharges = 0;


    private boolean supportTech = false;
    /**
     * Each map records every uuid that has already run, and entries are never removed. A uuid is
     * served at most once for the life of this fragment. dayendMap is shared by PrintDayEnd and
     * DayEndProcess, and cycleEndMap by PrintCycleEnd and WeekEndProcess. So a uuid used by one of
     * a pair is refused by the other.
     */
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();


    private RecyclerView recyclerServiceCategories;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private NoScrollableGridView gridActiveTechs, gridBusyTechs, gridInactiveTechs;
    private View viewLine, viewLineBusy;
    private AlertDialog editApptDialog;

    String reportType, reportTypeSelected;


    Order order = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, restore from the fragment arguments instead
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // An empty bundle is treated like no bundle, so every field keeps its initializer value.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // These fields become null when their key is missing, because Gson yields null for
            // null input.
            selectingPaymentRequest = gson.fromJson(savedInstanceState.getString("paymentRequest"), PaymentRequest.class);
            mainCustomer = gson.fromJson(savedInstanceState.getString("mainCustomer"), Customer.class);
            addClientCustomer = gson.fromJson(savedInstanceState.getString("addClientCustomer"), Customer.class);
            paymentEleId = savedInstanceState.getInt("paymentEleId", 0);
            naCustomerID = savedInstanceState.getLong("naCustomerID", 0);
            isAddClient = savedInstanceState.getBoolean("isAddClient", false);
            billNumber = savedInstanceState.getString("billNumber", "");
            // This read has no default, so a missing key is replaced with STATION below.
            paymentRequestType = savedInstanceState.getString("paymentRequestType");
            if (paymentRequestType == null) {
                paymentRequestType = PaymentRequestType.STATION.name();
            }
            bilNumberOnTablet = savedInstanceState.getString("bilNumberOnTablet", "");
            // The anonymous TypeToken subclass keeps the List element type at runtime; a plain
            // List.class would give Gson untyped maps instead of ExtraChargeDetail objects.
            extraChargeDetails = gson.fromJson(savedInstanceState.getString("extraChargeDetails"), new TypeToken<List<ExtraChargeDetail>>() {
            }.getType());
            // Gson returns null when the key is absent, so fall back to an empty list to let later
            // code iterate without null checks.
            if (extraChargeDetails == null) {
                extraChargeDetails = new ArrayList<>();
            }
            // The stored total is restored as saved, not recomputed from the restored groups.
            paymentAmounts = savedInstanceState.getDouble("paymentAmounts", 0);
            paymentGroups = gson.fromJson(savedInstanceState.getString("paymentGroups"), new TypeToken<List<PaymentGroup>>() {
            }.getType());
            if (paymentGroups == null) {
                paymentGroups = new ArrayList<>();
            }
            // The last restored group becomes the active one and is the same object as the list's
            // final element, so edits to either show in both. With no groups, the fresh empty
            // group from the field initializer stays active and is not in the list.
            if (paymentGroups.size() > 0) {
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            }

        }
    }

    /**
     * Inflates the screen and attaches every listener. Most input dialogs replace their OK
     * listener after show(), so failed validation keeps the dialog open instead of dismissing it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        mainView = inflater.inflate(R.layout.fragment_main_screen, container, false);

        TextView textCID = (TextView) mainView.findViewById(R.id.textCiD);
        textCID.setText(mDatabase.getStation().getClientId());

        TextView tvTollFee = (TextView) mainView.findViewById(R.id.textTollFee);
        tvTollFee.setText(ConfigUtil.TOLL_FREE);

        smsBalance = (TextView) mainView.findViewById(R.id.smsBalance);
        smsUsed = (TextView) mainView.findViewById(R.id.smsUsed);

        updateSMSBalance();

        // hide keyboard when tapping the screen background
        mainView.setOnClickListener(view -> hideSoftKeyboard(textCID));

        textBillNumber = (TextView) mainView.findViewById(R.id.billNo);
        textBillAmounts = (TextView) mainView.findViewById(R.id.billAmount);
        paymentLayout = (LinearLayout) mainView.findViewById(R.id.mainScreen_payment);

        //service category list
        recyclerServiceCategories = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        //services grid view
        gridServices = (GridView) mainView.findViewById(R.id.gridService);

        viewLine = mainView.findViewById(R.id.viewLine);
        viewLineBusy = mainView.findViewById(R.id.viewLineBusy);

        //busy techs grid
        gridBusyTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridBusyTech);

        //active techs grid
        gridActiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridActiveTech);

        //inactive techs grid
        gridInactiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridInactiveTech);

        Button btnPaymentQueue = (Button) mainView.findViewById(R.id.btnPMTQueue);
        setButtonEffect(btnPaymentQueue, R.color.color_green_bold);
        PaymentQueueOnClickListener paymentQueueOnClickListener = new PaymentQueueOnClickListener();
        paymentQueueOnClickListener.setFragmentMainScreen(this);
        btnPaymentQueue.setOnClickListener(paymentQueueOnClickListener);

        LinearLayout paymentQueue = (LinearLayout) mainView.findViewById(R.id.btnPaymentQueue);
        setButtonEffect(paymentQueue, R.color.color_green);
        // The flag is still set when this handler returns; the request dialog is left to release
        // it.
        paymentQueue.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            renderPaymentRequestDialog();
        });

        queueSize = (TextView) mainView.findViewById(R.id.queueSize);
        // Shows the pending payment request count as "(3)", or nothing when the queue is empty.
        int size = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        if (size == 0)
            queueSize.setText("");
        else
            queueSize.setText("(" + size + ")");

        Button menu = (Button) mainView.findViewById(R.id.btnMenu);
        setButtonEffect(menu, R.color.color_green);
        menu.setOnClickListener(new MenuOnClickListener(inflater, menu, this));

        //SYNC add new guest
        btnAddClient = (Button) mainView.findViewById(R.id.btnAddClient);
        setButtonEffect(btnAddClient, R.color.color_sky_light);
        btnAddClient.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            // The same setting switches this button. Without a full guest list it adds a client
            // under the sync guard; with one it calls supportTech() without taking the flag.
            if (!mDatabase.getStation().isFullGuestList()) {
                sync.set(true);
                // SYNC add new client
                addClient();
            } else {
                supportTech();
            }
        });
        // With a full guest list, any support-tech selection is cleared each time the view is
        // created.
        if(mDatabase.getStation().isFullGuestList()) {
            unSelectSupportTech();
        }

        Button btnDelete = (Button) mainView.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        btnDelete.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            if (!TextUtils.isEmpty(bilNumberOnTablet)) { //sync from tablet
                // The prompt appears only for a bill with a tablet bill number, while deletion is
                // not yet unlocked and the payment-queue passcode setting is on. In every other
                // case the delete runs directly.
                if (!enableDeletePaymentQueue && LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodePaymentQueue()) {
                    LayoutInflater factory = LayoutInflater.from(getContext());
                    final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Passcode Requirement");
                    builder.setView(textEntryView);
                    TextView mes = (TextView) textEntryView.findViewById(R.id.textView1);
                    mes.setText("Enter Passcode:");
                    final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                    final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
                    input.setHint("");
                    input.setTextSize(30f);
                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
                    error.setPadding(0, 10, 0, 0);
                    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                    }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                        hideSoftKeyboard(input);
                        dialog.cancel();
                        sync.set(false);
                    });
                    final AlertDialog alert = builder.create();
                    if (input.getText().length() > 0)
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alert.show();
                    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The OK handler given to the builder is empty and the real one is attached
                    // here, after show(). getButton returns null until the dialog is shown, and a
                    // builder handler always dismisses the dialog. Attached this way, a wrong
                    // passcode leaves the dialog open for another try.
                    okButton.setOnClickListener(v -> {
                        boolean wantToCloseDialog = false;
                        String pass = input.getText().toString();
                        // MASTER_PASS must match exactly; the configured discount passcode is
                        // compared ignoring case. The input is limited to 5 characters, so a
                        // passcode longer than 5 can never be typed in full.
                        if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(passcode)) {
                            hideSoftKeyboard(input);
                            // Nothing here sets this back to false, so after one correct passcode,
                            // later deletes in this fragment skip the prompt.
                            enableDeletePaymentQueue = true;
                            processDelete();
                            wantToCloseDialog = true;
                        } else {
                            wantToCloseDialog = false;
                            error.setText("Incorrect passcode");
                        }

                        if (wantToCloseDialog)
                            alert.dismiss();
                        sync.set(false);
                    });
                } else {
                    processDelete();
                }
            } else {
                processDelete();
            }

            // Reached on every branch as soon as the tap is handled. show() does not wait for
            // input, so the flag is already cleared while the passcode dialog is still open.
            sync.set(false);
        });

        Button btnDeleteAll = (Button) mainView.findViewById(R.id.btnDeleteAll);
        setButtonEffect(btnDeleteAll, R.color.color_red);
        btnDeleteAll.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Nothing to delete: release the flag and skip the confirmation.
            if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                sync.set(false);
                return;
            }
            new AlertDialog.Builder(getContext()).setTitle("Confirmation").setMessage("Are you sure to delete \"ALL\" items ?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton("YES", (dlog, i) -> {
                revertPaymentRequests();
                clearBill();
                renderPaymentElements();
                sync.set(false);
            }).setNegativeButton("NO", (dlog, i) -> sync.set(false)).create().show();
        });

        Button btnPayment = (Button) mainView.findViewById(R.id.btnPayment);
        setButtonEffect(btnPayment, R.color.color_green_bold);
        btnPayment.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }

            sync.set(true);

            // Payment needs at least one payment group or extra charge, and every element must be
            // complete (status 0).
            if (paymentGroups.size() == 0 && extraChargeDetails.size() == 0) {
                showMessage("CANNOT make payment.\nPlease choose at least one element!");
                return;
            }

            if (getElementStatus() > 0) {
                showMessage("CANNOT make payment.\nPlease complete choosing service and tech!");
                return;
            }

            toPaymentScreen(null);

        });

        Button btnAppointment = (Button) mainView.findViewById(R.id.btnAppointment);
        setButtonEffect(btnAppointment, R.color.color_green);

        btnAppointment.setOnClickListener(view -> {
            // The network check comes before the sync guard, so offline taps only show a warning
            // and never take the flag.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) {
                return;
            }

            sync.set(true);

            clearBill();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The flag is released when there is no fragment manager. On success it is not reset
            // here, because this fragment is being replaced.
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            displayHibernationScreen();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment;
            //SYNC add handler for managing booking layout
            if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragment = new FragmentAppointment();
            } else {
                fragment = new FragmentBookingManagement();
                Bundle bundle = new Bundle();
                bundle.putString("View", "ViewAppt");
                bundle.putString("FROM", "MainScreen");
                fragment.setArguments(bundle);
            }

            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        });

        Button btnGuestList = (Button) mainView.findViewById(R.id.btnGuestListTurnTracker);
        setButtonEffect(btnGuestList, R.color.color_green);
        btnGuestList.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            // With a full guest list, the quick guest list opens in place and the flag is not
            // taken.
            if (!mDatabase.getStation().isFullGuestList()) {
                sync.set(true);
                clearBill();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                FragmentGuestList fragment = new FragmentGuestList();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            } else {
                showQuickGuestList(null);
            }
        });

        layoutExtraCharge = (LinearLayout) mainView.findViewById(R.id.layoutExtraCharge);
        layoutExtraCharge.setOnClickListener(view -> {
            // -1 deselects any payment element, and the extra-charge row turns red.
            selectedPaymentEleId = -1;
            layoutExtraCharge.setBackgroundColor(Color.RED);
            renderPaymentElements();
        });

        Button btnSplitService = (Button) mainView.findViewById(R.id.btnSplitService);
        setButtonEffect(btnSplitService, R.color.color_blue_light);
        btnSplitService.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Only the last element of the current group can be split, and only once it has a
            // service.
            if (paymentGroups.size() < 1 || paymentGroup.getPaymentElements().size() < 1) {
                showMessage("Please add service to split!");
                return;
            }
            PaymentElement pe = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);
            if (pe.getService() == null) {
                showMessage("Please add service to split!");
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("How many sub-services?");
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            final View alertView = inflater.inflate(R.layout.layout_input_dialog, null);
            alert.setView(alertView);

            TextView mes = (TextView) alertView.findViewById(R.id.textView1);
            mes.setVisibility(View.GONE);
            mes.setText("");

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            input.setLayoutParams(params);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                sync.set(false);
            }).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            // While a dialog is open, the dialog itself blocks other taps, not the flag. sync is
            // cleared as soon as the dialog shows and again whenever it closes, so every way out
            // of it releases the flag.
            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view1 -> {
                int no = 5;
                String turnStr = input.getText().toString();
                boolean wantToCloseDialog = true;
                // The input holds at most one character, so only single-character entries reach
                // this check, and only 2 to 5 pass. Any failed check keeps the dialog open with
                // the error shown.
                if (!NumberUtil.checkTextParseInteger(turnStr)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter number of services!");
                } else {
                    no = NumberUtil.parseInt(turnStr);
                    if (no < 2) {
                        wantToCloseDialog = false;
                        input.requestFocus();
                        error.setText("Minimum number of services to split is 2.");
                    }
                    if (no > 5) {
                        wantToCloseDialog = false;
                        input.requestFocus();
                        error.setText("Maximum number of services to split is 5.");
                    }
                }
                if (wantToCloseDialog) {
                    alertDialog.dismiss();
                    // The deep copy keeps the untouched original service. pe's own service is then
                    // renamed in place and keeps its list position as part 1. CANCEL and a failed
                    // total both put this copy back on pe.
                    mainService = GsonUtils.deepCopy(pe.getService(), Service.class);
                    pe.getService().setName(mainService.getName() + " " + 1);
                    // Each part gets half of the original turns, whatever the number of parts. For
                    // example, a 2-turn service split 3 ways gives 1 turn to each part, 3 turns in
                    // all. A service under 1 turn keeps its full count on every part.
                    if (mainService.getNumberOfTurn() >= 1) {
                        pe.getService().setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                    }

                    hideSoftKeyboard(input);

                    final View alertView2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_split_services, null);
                    final NoScrollableGridView listServiceView  = (NoScrollableGridView) alertView2.findViewById(R.id.serviceList);
                    List<Service> services = new ArrayList<>();
                    ServiceSplitAdapter adapter = new ServiceSplitAdapter(getContext(), services);
                    adapter.setTotalPrice(mainService.getSalePrice()).setTotalDiscount(mainService.getDiscount()).setTotalDeduction(mainService.getDeduction());
                    listServiceView.setAdapter(adapter);

                    // Filled after setAdapter; the adapter was given this same list object. Part 1
                    // goes first.
                    services.add(pe.getService());
                    // Parts 2 to no are fresh copies of the original, named "<name> 2" and up.
                    // Their price, deduction and discount are zeroed so the adapter can spread the
                    // totals it was given. Part 1 keeps the full original price until it is
                    // edited.
                    for(int i = 1; i < no; i++) {
                        Service temp = GsonUtils.deepCopy(mainService, Service.class);
                        if (temp.getNumberOfTurn() >= 1) {
                            temp.setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                        }

                        temp.setName(temp.getName() + " " + (i+1));
                        temp.setSalePrice(0d);
                        temp.setDeduction(0d);
                        temp.setDiscount(0d);

                        services.add(temp);
                    }

                    AlertDialog.Builder alert2 = new AlertDialog.Builder(getContext());
                    alert2.setTitle("Split price");
                    alert2.setCancelable(false);
                    alert2.setIcon(android.R.drawable.ic_input_add);
                    alert2.setView(alertView2);

                    // The split is applied only when no other action holds the flag. The flag is
                    // taken here and released once the new elements are added.
                    alert2.setPositiveButton(android.R.string.yes, (dialog2, which) -> {
                        if (sync.get()) {
                            return;
                        }
                        sync.set(true);
                        double total = 0;
                        for (Service s : services) {
                            total += s.getSalePrice();
                        }

                        // Prices are doubles, so the sum is compared within 0.00001 rather than
                        // exactly. For example, 10.00 split as 3.33 + 3.33 + 3.34 can sum to a
                        // value one rounding step away from 10.0. On a mismatch the dialog still
                        // closes and pe gets the original service back, which undoes the split.
                        if (Math.abs(total - mainService.getSalePrice()) > 0.00001) {
                            showMessage("Total split services: " + total + " IS NOT equal with Origin service:" + mainService.getSalePrice() + "\n" + "Please do split again!");
                            pe.setService(mainService);
                            hideSoftKeyboard(listServiceView);
                            return;
                        }

                        // Only new elements are added here. Part 1 is already in the group as pe
                        // and is recognised by its "<original name> 1" name; parts left at 0 are
                        // dropped. For example, "Gel" at 30.00 split 3 ways as 20 / 10 / 0 leaves
                        // "Gel 1" at 20, adds "Gel 2" at 10 and drops "Gel 3".
                        for (Service s : services) {
                            if ((s.getSalePrice() == 0) || (s.getName().equalsIgnoreCase(mainService.getName() + " 1")))
                                continue;
                            PaymentElement paymentElement = new PaymentElement();
                            paymentElement.setService(s);
                            // Pre-increment, so ids start at 1 and every element added in this
                            // fragment gets a new one.
                            paymentElement.setId(++paymentEleId);
                            paymentGroup.getPaymentElements().add(paymentElement);
                        }

                        selectedElements = 2;
                        renderPaymentElements();
                        hideSoftKeyboard(listServiceView);
                        sync.set(false);
                    });
                    // Puts the original service back on pe, undoing the rename and the halved
                    // turns.
                    alert2.setNegativeButton("CANCEL", (dialog21, which) -> {
                        pe.setService(mainService);
                        hideSoftKeyboard(alertView2);
                        dialog21.cancel();
                        sync.set(false);
                    });

                    final AlertDialog alertDialog2 = alert2.create();
                    WindowManager.LayoutParams wmlp2 = alertDialog2.getWindow().getAttributes();
                    wmlp2.gravity = Gravity.CENTER;
                    wmlp2.y = 5;
                    alertDialog2.show();
                    alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // AlertDialog marks its window FLAG_ALT_FOCUSABLE_IM when its content has no
                    // focusable view at creation. Clearing that flag after show() lets the soft
                    // keyboard reach editable fields inside the grid rows.
                    alertDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
        });

        LinearLayout btnOpenCashierDraw = (LinearLayout) mainView.findViewById(R.id.btnOpenCashier);
        setButtonEffect(btnOpenCashierDraw, R.color.color_green_bold);
        btnOpenCashierDraw.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            // When S_CASHIER_DRAW is reported as enabled, the drawer needs a passcode; otherwise
            // it opens at once.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_CASHIER_DRAW")) {
                LayoutInflater factory = LayoutInflater.from(getContext());
                final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(textEntryView);
                TextView mes = (TextView) textEntryView.findViewById(R.id.textView1);
                mes.setText("Enter Passcode:");
                final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30f);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
                error.setPadding(0, 10, 0, 0);
                builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                    hideSoftKeyboard(input);
                    dialog.cancel();
                    sync.set(false);
                });
                final AlertDialog alert = builder.create();
                if (input.getText().length() > 0)
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                alert.show();
                Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

                okButton.setOnClickListener(v -> {
                    boolean closeDialog = false;
                    String pass = input.getText().toString();
                    if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(passcode)) {
                        closeDialog = true;
                        hideSoftKeyboard(input);
                        openCashierDraw();
                        alert.dismiss();
                    } else {
                        // check assigned pass code
                        List<PermissionAccess> permissionAccessList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),  "S_CASHIER_DRAW");
                        // Any staff member with an assigned access entry for S_CASHIER_DRAW can
                        // open the drawer with their own passcode, compared ignoring case. Staff
                        // missing from the activated list, or without a passcode, are skipped.
                        for (PermissionAccess access: permissionAccessList) {
                            if (access.getAssign()
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(pass)) {
                                closeDialog = true;
                                hideSoftKeyboard(input);
                                openCashierDraw();
                                alert.dismiss();
                                break;
                            }
                        }
                        // The error shows only when neither shared passcode nor any assigned staff
                        // passcode matched.
                        if (!closeDialog) {
                            error.setText("Incorrect passcode");
                        }
                    }

                    // Cleared after every OK attempt, right or wrong, even while the dialog stays
                    // open.
                    sync.set(false);
                });
            } else {
                openCashierDraw();
            }
        });
        // INVISIBLE keeps the button's space in the layout, so neighbouring buttons do not shift.
        // Its listener stays attached.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getOpenCashierDraw()) {
            btnOpenCashierDraw.setVisibility(View.INVISIBLE);
        }

        //additional charge
        LinearLayout btnAddService0 = (LinearLayout) mainView.findViewById(R.id.addService0);
        setButtonEffect(btnAddService0, R.color.color_blue_light);
        btnAddService0.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Status 2 is the state the warning describes: a service picked but no tech yet.
            // Adding a charge is refused until a tech is assigned.
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            alert.setIcon(android.R.drawable.ic_input_add);
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            // Read-only label showing this button's deduction. addService0 shows 0 and never sets
            // a deduction on the service; addService1 and addService2 set 1 and 2 to match their
            // labels.
            tvDeduction.setText("0");

            // Focusing the field clears it, so a tap replaces the old value instead of appending
            // to it.
            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();
                boolean wantToCloseDialog = true;
                // Price is checked before turn. The turn field is read and checked even when its
                // row was hidden by the settings above.
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));
                    // With no element selected, a tech picked and the current element complete
                    // (status 0), a new element is started with that tech first. The charge is
                    // then passed in as a service.
                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(TECH, selectingTech, null);
                    }
                    putToPaymentElement(SERVICE, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        View addService1 = mainView.findViewById(R.id.addService1);
        if (!generalSetting.getDisplayAdditionServices()) {
            addService1.setVisibility(View.INVISIBLE);
        }

        LinearLayout btnAddService1 = (LinearLayout) addService1;
        setButtonEffect(btnAddService1, R.color.color_blue_light);
        btnAddService1.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setIcon(android.R.drawable.ic_input_add);
            alert.setTitle("Additional Charge");
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            tvDeduction.setText("1");

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();

                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setDeduction(1d);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(TECH, selectingTech, null);
                    }
                    putToPaymentElement(SERVICE, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) && WindowPresenter.typeIndex >= 0) {
            // Replaces the cashier-drawer listener set earlier in this method. On this station
            // type, and only when WindowPresenter.typeIndex is non-negative, the button tests
            // hibernation and shows the current bill through WindowPresenter instead of opening
            // the drawer or asking for a passcode. It must stay after that earlier
            // setOnClickListener call, or the earlier listener would win.
            btnOpenCashierDraw.setOnClickListener((v) -> {
                WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                windowPresenter.testHibernate();

                if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                    displayHibernationScreen();
                } else {
                    windowPresenter.displayHibernationScreen(true);
                    windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails, totalExtraCharges);
                }
            });
        }

        LinearLayout btnAddService2 = (LinearLayout) mainView.findViewById(R.id.addService2);
        if (!generalSetting.getDisplayAdditionServices()) {
            btnAddService2.setVisibility(View.INVISIBLE);
        }
        setButtonEffect(btnAddService2, R.color.color_blue_light);
        btnAddService2.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            alert.setIcon(android.R.drawable.ic_input_add);
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            tvDeduction.setText("2");

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();

                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setDeduction(2d);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(TECH, selectingTech, null);
                    }
                    putToPaymentElement(SERVICE, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        LinearLayout btnAddService = (LinearLayout) mainView.findViewById(R.id.addService);
        setButtonEffect(btnAddService, R.color.color_blue_light);
        btnAddService.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            final View alertView = inflater.inflate(R.layout.layout_add_service_deduction, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            final EditText edtName = (EditText) alertView.findViewById(R.id.edtServiceName);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            final EditText deduction = (EditText) alertView.findViewById(R.id.editDeduction);
            deduction.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedNumber(deduction, editable, previousText, 100);
                }
            });

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            deduction.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    deduction.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.setIcon(android.R.drawable.ic_input_add);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view13 -> {
                String serviceName = edtName.getText().toString();
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();
                String deductionVal = deduction.getText().toString();

                boolean wantToCloseDialog = true;
                // Checked in this order: name, amount, turn, deduction. The first failure focuses
                // its field and keeps the dialog open.
                if (TextUtils.isEmpty(serviceName)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Service Name!");
                    edtName.requestFocus();
                } else if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Amount!");
                    input.requestFocus();
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else if (!NumberUtil.checkTextParseDouble(deductionVal)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Deduction!");
                    deduction.requestFocus();
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setAdditionalService(true);
                    addition.setName(edtName.getText().toString().trim());
                    addition.setDescription("Additional Charge customized");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setDeduction(NumberUtil.parseDouble(deduction.getText().toString()));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(input_turn.getText().toString()));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(TECH, selectingTech, null);
                    }
                    putToPaymentElement(SERVICE, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        Button btnProductItem = (Button) mainView.findViewById(R.id.btnExtraCharge);
        setButtonEffect(btnProductItem, R.color.color_blue_light);
        btnProductItem.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            View textEntryView = inflater.inflate(R.layout.layout_amount_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setIcon(android.R.drawable.ic_input_add);
            builder.setTitle("Product Sales");
            builder.setView(textEntryView);

            final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, s, previousText, "$");
                }
            });
            final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
            builder.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                sync.set(false);
            }).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alert = builder.create();
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alert.setOnShowListener(dialog -> {
                sync.set(false);
            });
            alert.setOnDismissListener(dialog -> {
                sync.set(false);
            });

            alert.show();
            Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

            okButton.setOnClickListener(v -> {
                String price = input.getText().toString();
                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter amount!");
                } else {
                    ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                    extraChargeDetail.setName("Product Sales");
                    extraChargeDetail.setPrice(NumberUtil.parseDouble(price));

                    // An amount of 0 or less closes the dialog without adding anything.
                    if (extraChargeDetail.getPrice() > 0)
                        addExtraChargeDetail(extraChargeDetail);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alert.dismiss();
                    // On an invalid amount the dialog stays open, and the flag stays cleared as
                    // the show listener left it.
                    sync.set(false);
                }
            });
        });

        LinearLayout btnExtraItem = (LinearLayout) mainView.findViewById(R.id.btnExtraSale);
        setButtonEffect(btnExtraItem, R.color.color_blue_light);
        btnExtraItem.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Product Sales");
            final View alertView = inflater.inflate(R.layout.layout_extra_charge_customized, null);
            alert.setView(alertView);

            final EditText edtItemName = (EditText) alertView.findViewById(R.id.editExtraSaleName);
            final EditText input = (EditText) alertView.findViewById(R.id.editAmount);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, s, previousText, "$");
                }
            });
            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(edtItemName);
                dialog.cancel();
                sync.set(false);
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.setIcon(android.R.drawable.ic_input_add);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

            // Runs before the name field gets its focus listener, so moving focus here never
            // clears the item name.
            input.requestFocus();

            // Focus empties the name for typing. Leaving it empty puts the default extra-charge
            // name back.
            edtItemName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    edtItemName.setText("", TextView.BufferType.EDITABLE);
                } else {
                    if (edtItemName.getText().length() == 0) {
                        edtItemName.setText(R.string.extra_charge_name);
                    }

                }
            });

            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view1 -> {
                boolean wantToCloseDialog = true;
                String itemName = edtItemName.getText().toString().trim();
                if (TextUtils.isEmpty(itemName)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Item Name!");
                    edtItemName.requestFocus();
                } else {
                    if (!NumberUtil.checkTextParseDouble(input.getText().toString().trim())) {
                        wantToCloseDialog = false;
                        error.setText("Please enter Amount!");
                        input.requestFocus();
                    } else {
                        ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                        extraChargeDetail.setName(edtItemName.getText().toString().trim());
                        extraChargeDetail.setPrice(NumberUtil.parseDouble(input.getText().toString().trim()));

                        if (extraChargeDetail.getPrice() > 0)
                            addExtraChargeDetail(extraChargeDetail);
                    }
                }
                if (wantToCloseDialog) {
                    hideSoftKeyboard(edtItemName);
                    alertDialog.dismiss();
                    sync.set(false);
                }
            });
        });
        //SYNC hiding extra charge ad product feature button in main screen
        if (!generalSetting.getDisplayProductSales()) {
            btnProductItem.setVisibility(View.INVISIBLE);
            btnExtraItem.setVisibility(View.INVISIBLE);
        }
        // Services of the first category are shown by default. With no categories, the services
        // grid is left unfilled.
        renderTechs();
        renderServiceCategories();
        if (mDatabase.getServiceCategoryModel().getServiceCategories().size() > 0) {
            renderServices(mDatabase.getServiceCategoryModel().getServiceCategories().get(0).getId());
        }

        // An empty bill shows the hibernation screen; otherwise the existing payment elements are
        // drawn.
        if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
            displayHibernationScreen();
        } else {
            renderPaymentElements();
        }

        // The printer is set up only when WindowPresenter reports more than one display.
        if (WindowPresenter.getInstance(getContext()).getCountDisplay() > 1) {
            PrinterFactory.initialize(getContext());
        }

        return mainView;
    }

    /**
     * Generates a bill number off the main thread and displays it. A null result leaves the
     * current billNumber unchanged.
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
            // New ids follow the highest id present: with charges 2 and 3 present, the added one
            // gets id 4.
            long maxId = 0;
            for (ExtraChargeDetail ecd : extraChargeDetails) {
                if (ecd.getId() != null && ecd.getId() > maxId) maxId = ecd.getId();
            }
            e.setId(maxId + 1);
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
                            // becomes 1.23. "12.34", left by an edit before the point, stays
                            // 12.34. A plain "1" becomes 0.01.
                            long l = Math.round(NumberUtil.parseDouble(s.toString()));
                            if (s.toString().contains(".")) {
                                String[] arr = s.toString().split("\\.");
                                if (arr[1].length() == 1) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                                }
                                if (arr[1].length() == 2) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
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
                                if (arr[1].length() == 2) {
                                    l = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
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
                    putToPaymentElement(SERVICE, null, newService);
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

    /**
     * type 0 means a tech was picked; any other type means the service was picked.
     */
    private void putToPaymentElement(int type, Tech selectingTech, Service service) {

        if (paymentGroups.size() == 0) {
            paymentGroups.add(new PaymentGroup());
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoTechRotaion()) {
            // With no tech anywhere, the nested call first places the rotated tech as its own
            // element; this call then goes on with the original type and fills that element.
            if (selectingTech == null && this.selectingTech == null) {
                this.selectingTech = mDatabase.getTechModel().getAutoTechRotation();
                if (this.selectingTech != null) {
                    putToPaymentElement(TECH, this.selectingTech, null);
                }
            }
            if (service == null && this.selectingTech == null) {
                this.selectingTech = mDatabase.getTechModel().getAutoTechRotation();
            }
            // With rotation on, the field wins over the passed tech from here on; with no active
            // tech to rotate to, the passed one stays.
            if (this.selectingTech != null) {
                selectingTech = this.selectingTech;
            }
        }

        // New elements always go into the last group.
        paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

        selectedElements = getElementStatus();
        if (type == TECH) {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()) {
                this.selectingTech = selectingTech;
            }
            // A selected element takes the new tech in place, in whichever group it lives, and
            // nothing is added.
            if (selectedPaymentEleId > 0) {
                swapTech(selectingTech);
            } else {
                switch (selectedElements) {
                    case 0:
                        PaymentElement paymentElement = new PaymentElement();
                        paymentElement.setId(++paymentEleId);
                        paymentElement.setTech(selectingTech);
                        selectedElements = 1;
                        paymentGroup.getPaymentElements().add(paymentElement);
                        renderPaymentElements();
                        showQuickSelectService();
                        sync.set(false);
                        break;
                    case 1:
                        showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
                        break;
                    default:
                        paymentElement = new PaymentElement();
                        /* Find the Payment Element without a Tech and set the tech on it.
                         * */
                        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
                            // State 2 or more means some element still lacks a tech; it takes this
                            // tech and the pair is complete.
                            if (pe.getTech() == null) {
                                paymentElement = pe;
                                break;
                            }
                        }

                        paymentElement.setTech(selectingTech);
                        // Price counts only once both halves are set, so a lone service added
                        // earlier was not in the total yet.
                        paymentAmounts += paymentElement.getService().getSalePrice();
                        paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());

                        if (!mDatabase.getStation().isFullGuestList()) {
                            new DetectCustomer(this).execute(paymentElement);
                        } else {
                            detectCustomerForFullGuestList(paymentElement);
                        }
                }
            }
        } else {
            if (selectedPaymentEleId > 0) {
                swapService(service);
            } else {
/*If Payment Element is null*/
                switch (selectedElements) {
                    case 0:
                        PaymentElement paymentElement = new PaymentElement();
                        paymentElement.setService(GsonUtils.deepCopy(service, Service.class));
                        // Counted before this element joins the group, so it does not count
                        // itself; a second "Manicure" becomes "Manicure 1".
                        long existTimes = countExistTimes(service);
                        if (existTimes > 0) {
                            paymentElement.getService().setName(service.getName() + " " + existTimes);
                        }
                        paymentElement.setId(++paymentEleId);
                        selectedElements = 2;
                        paymentGroup.getPaymentElements().add(paymentElement);
                        renderPaymentElements();
                        sync.set(false);
                        break;
                    case 1:
                        paymentElement = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);
                        // Counted while this element's service is still null, so it is not counted
                        // against itself.
                        long existTime = countExistTimes(service);
                        paymentElement.setService(GsonUtils.deepCopy(service, Service.class));
                        if (existTime > 0) {
                            paymentElement.getService().setName(service.getName() + " " + existTime);
                        }

                        // Completing a tech-first element is the point where its price enters the
                        // total.
                        paymentAmounts += service.getSalePrice();
                        selectedElements = 0;
                        paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
                        if (!mDatabase.getStation().isFullGuestList()) {
                            new DetectCustomer(this).execute(paymentElement);
                        } else {
                            detectCustomerForFullGuestList(paymentElement);
                        }
                        break;
                    default:
                        showDialog("Warning", "Service selected. Please assign TECH for this service.");
                }
            }
        }
    }

    /**
     * The break leaves only the inner loop, so other groups are still scanned; ids are unique, so
     * at most one element changes.
     */
    private void swapTech(Tech selectingTech) {
        PaymentElement targetPaymentElement = null;
        boolean isFullGuestList = false;
        for (PaymentGroup payGroup : paymentGroups) {
            for (PaymentElement elementTorSwapTech : payGroup.getPaymentElements()) {
                if (selectedPaymentEleId == elementTorSwapTech.getId()) {
                    elementTorSwapTech.setTech(selectingTech);
                    if (elementTorSwapTech.getService() != null) {
                        elementTorSwapTech.getService().setTechNick(elementTorSwapTech.getTech().getNickName());
                    }
                    selectedPaymentEleId = -1;
                    // Clearing the held tech stops the next pick from reusing it.
                    this.selectingTech = null;
                    if (!mDatabase.getStation().isFullGuestList()) {
                        // A customer is looked up only for an element that has a service and no
                        // customer yet.
                        if (elementTorSwapTech.getCustomer() == null && elementTorSwapTech.getService() != null) {
                            new DetectCustomer(this).execute(elementTorSwapTech);
                        }
                    } else {
                        targetPaymentElement = elementTorSwapTech;
                        isFullGuestList = true;
                    }
                    break;
                }
            }
        }
        // Full-guest-list detection runs after the scan and after sync is released.
        sync.set(false);
        if (isFullGuestList) {
            detectCustomerForFullGuestList(targetPaymentElement);
        }
        renderPaymentElements();
    }

    /**
     * The old price is taken off before the new one is added, so the total moves by the
     * difference.
     */
    private void swapService(Service service) {
        PaymentElement targetPaymentElement = null;
        boolean isFullGuestList = false;
        for (PaymentGroup payGroup : paymentGroups) {
            for (PaymentElement elementTorSwapService : payGroup.getPaymentElements()) {
                if (selectedPaymentEleId == elementTorSwapService.getId()) {
                    if (elementTorSwapService.getService() != null) {
                        paymentAmounts -= elementTorSwapService.getService().getSalePrice();
                    }
                    long existTime = countExistTimes(service);
                    elementTorSwapService.setService(GsonUtils.deepCopy(service, Service.class));
                    if (existTime > 0) {
                        elementTorSwapService.getService().setName(service.getName() + " " + existTime);
                    }
                    paymentAmounts += service.getSalePrice();
                    selectedPaymentEleId = -1;
                    if (elementTorSwapService.getTech() != null) {
                        elementTorSwapService.getService().setTechNick(elementTorSwapService.getTech().getNickName());
                    }
                    if (elementTorSwapService.getCustomer() == null) {
                        if (elementTorSwapService.getTech() != null) {
                            if (!mDatabase.getStation().isFullGuestList()) {
                                new DetectCustomer(this).execute(elementTorSwapService);
                            } else {
                                targetPaymentElement = elementTorSwapService;
                                isFullGuestList = true;
                            }
                        }
                    }
                    break;
                }
            }
        }
        sync.set(false);
        if (isFullGuestList) {
            detectCustomerForFullGuestList(targetPaymentElement);
        } else {
            // The combo check looks at the last group's elements, even when the swapped element
            // sits in an earlier group.
            comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
            check2showComboDialog();
        }
        renderPaymentElements();
    }

    /**
     * Same flow as picking a tech, but the tech comes from the busy list and rotation is not used.
     */
    private void putBusyTechToPaymentElement(int position) {
        if (paymentGroups.size() == 0) {
            paymentGroups.add(new PaymentGroup());
        }

        paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
        selectedElements = getElementStatus();
        Tech selectingTech = busyTechs.get(position);
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()) {
            this.selectingTech = selectingTech;
        }

        if (selectedPaymentEleId > 0) {
            swapTech(selectingTech);
        } else {
            switch (selectedElements) {
                case 0:
                    PaymentElement paymentElement = new PaymentElement();
                    paymentElement.setId(++paymentEleId);
                    paymentElement.setTech(selectingTech);
                    selectedElements = 1;
                    paymentGroup.getPaymentElements().add(paymentElement);
                    sync.set(false);
                    // On a full guest list the customer is set right away, even though the element
                    // has no service yet.
                    if (mDatabase.getStation().isFullGuestList()) {
                        detectCustomerForFullGuestList(paymentElement);
                    } else {
                        renderPaymentElements();
                    }
                    showQuickSelectService();
                    break;
                case 1:
                    showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
                    break;
                default:
                    paymentElement = new PaymentElement();
                    /* Find the Payment Element without a Tech and set the tech on it.
                     * */
                    for (PaymentElement pe : paymentGroup.getPaymentElements()) {
                        if (pe.getTech() == null) {
                            paymentElement = pe;
                            break;
                        }
                    }

                    paymentElement.setTech(selectingTech);
                    paymentAmounts += paymentElement.getService().getSalePrice();
                    paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
                    if (!mDatabase.getStation().isFullGuestList()) {
                        new DetectCustomer(this).execute(paymentElement);
                    } else {
                        detectCustomerForFullGuestList(paymentElement);
                    }
            }
        }
    }
    /* END OF PaymentElement*/

    private boolean isExistService(Service service) {
        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
            if (pe.getService() != null && service.getId().equals(pe.getService().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts same-id services plus names already ending in the running suffix. With "Manicure" and
     * "Manicure 1" present, both ids match and neither name ends in " 2", giving 2 and "Manicure
     * 2".
     */
    private long countExistTimes(Service service) {
        long result = 0;

        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
            if (pe.getService() != null && service.getId().equals(pe.getService().getId())) {
                result++;
            }
            if (pe.getService() != null && pe.getService().getName().endsWith(" " + result)) {
                result++;
            }
        }
        return result;
    }

    private void check2showComboDialog() {
        // The combo id is stored before the dialog shows, so each combo is offered once per group
        // whatever the answer.
        if (comboService != null && !paymentGroup.getShowedComboIds().contains(comboService.getId())) {
            paymentGroup.getShowedComboIds().add(comboService.getId());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LinearLayout vg = new LinearLayout(builder.getContext());
            vg.setOrientation(LinearLayout.VERTICAL);
            vg.setPadding(10, 10, 10, 10);
            TextView title = new TextView(builder.getContext());
            title.setText("Do you want to APPLY COMBO ?");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(5, 0, 5, 15);
            vg.addView(title);
            for (ComboServiceDetail comboDetail : comboService.getComboServieDetails()) {
                if (comboDetail.getDeleted()) {
                    continue;
                }
                LinearLayout comboLayout = new LinearLayout(builder.getContext());
                comboLayout.setOrientation(LinearLayout.HORIZONTAL);
                comboLayout.setPadding(15, 5, 5, 5);

                // Widths are in raw pixels, not dp.
                ViewGroup.LayoutParams lprServiceName = new ViewGroup.LayoutParams(180, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView serviceName = new TextView(builder.getContext());
                serviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                serviceName.setText(comboDetail.getName());
                comboLayout.addView(serviceName, lprServiceName);

                TextView originPrice = new TextView(builder.getContext());
                originPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ViewGroup.LayoutParams lprorPrice = new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Shows the combo's price change; with sale 25 and original 30 it shows -5.
                originPrice.setText(FormatUtils.df2.format(comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice()));
                originPrice.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                comboLayout.addView(originPrice, lprorPrice);

                double additionPrice = 0.0;
                for (PaymentElement ele : paymentGroup.getPaymentElements()) {
                    if (comboDetail.getServiceDTO().getId().longValue() == ele.getService().getId().longValue()) {
                        // The element's price plus that change; a 30 service shows 25.
                        additionPrice = ele.getService().getSalePrice() + comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice();
                    }
                }
                TextView additionPriceText = new TextView(builder.getContext());
                additionPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                additionPriceText.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                additionPriceText.setText(FormatUtils.df2.format(additionPrice));
                comboLayout.addView(additionPriceText, lprorPrice);
                vg.addView(comboLayout);
            }


            builder.setTitle("Combo Confirmation");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setView(vg);

            builder.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                for (ComboServiceDetail comboDetail : comboService.getComboServieDetails()) {
                    for (PaymentElement ele : paymentGroup.getPaymentElements()) {
                        if (comboDetail.getServiceDTO().getId().longValue() == ele.getService().getId().longValue()) {
                            // The old price and deduction are saved before they are overwritten,
                            // so the combo values can be told apart from the originals.
                            ele.getService().setOriginalPrice(ele.getService().getSalePrice());
                            ele.getService().setSalePrice(ele.getService().getSalePrice() + comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice());
                            ele.getService().setComboServiceId(comboService.getId());
                            ele.getService().setNumberOfTurn(comboDetail.getNumberOfTurn());
                            ele.getService().setOriginalDeduct(ele.getService().getDeduction());
                            ele.getService().setDeduction(comboDetail.getDeduction());
                        }
                    }
                }
                renderPaymentElements();
                sync.set(false);
            });

            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                sync.set(false);
            });

            builder.create().show();
        } else {
            // Every path, including both dialog buttons, releases sync.
            sync.set(false);
        }
    }

    private PaymentElement detectCustomer(PaymentElement paymentElement) {
        // The first element of a group, or any element with the same tech as the first, is marked
        // as main tech.
        if (paymentGroup.getPaymentElements().size() == 1) {
            paymentElement.setMainTech(true);
        } else {
            if (paymentElement.getTech().getId().longValue() == paymentGroup.getPaymentElements().get(0).getTech().getId().longValue()) {
                paymentElement.setMainTech(true);
            }
        }

        if (mainCustomer == null) {
            // The N/A customer 1 is used only when the tech has no tracked customer that is not
            // already in a group; otherwise mainCustomer stays null here.
            if (!containCust(paymentElement.getTech())) {
                naCustomerID = 1L;
                mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            }
            paymentElement.setCustomer(mainCustomer);
            paymentGroup.setCustomer(mainCustomer);
        } else {
            // N/A ids start at 1, never 0.
            if (naCustomerID == 0) {
                naCustomerID++;
            }
            if (isAddClient && paymentGroup.getPaymentElements().size() == 1) {
                // The add-client customer is recomputed only for a group's first element and only
                // while it is unset or still the current N/A id.
                if (addClientCustomer == null || addClientCustomer.getId().intValue() == naCustomerID) {
                    if (addClientCustomer == null) {
                        addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                    }

                    // One pass moves to the next N/A id each time a group already holds the
                    // current one: groups with 1 then 2 end on 3.
                    for (PaymentGroup paymentGroup : paymentGroups) {
                        if (paymentGroup.getCustomer() != null && addClientCustomer.getId().longValue() == paymentGroup.getCustomer().getId().longValue()) {
                            naCustomerID++;
                            addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                        }
                    }
                }
            }
        }

        if (isAddClient) {
            if (addClientCustomer == null) {
                addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            }
            paymentElement.setCustomer(addClientCustomer);
            paymentGroup.setCustomer(addClientCustomer);
        } else {
            paymentElement.setCustomer(mainCustomer);
            paymentGroup.setCustomer(mainCustomer);
        }
        comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
        return paymentElement;
    }

    private boolean containCust(Tech tech) {
        for (Customer cust : tech.getTurnTrackers()) {
            // Only customer ids above 20 count.
            if (cust.getId() != null && cust.getId() > 20) {
                if (!existCustomer(cust)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean existCustomer(Customer cust) {
        for (PaymentGroup group : paymentGroups) {
            // Ids are compared with Objects.equals, so boxed values are compared by value.
            if (group.getCustomer() != null && group.getCustomer().getId() != null && Objects.equals(group.getCustomer().getId(), cust.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole payment area from paymentGroups on each call, so any change to selection
     * or data is shown by calling this again.
     */
    private void renderPaymentElements() {
        renderExtras();
        paymentLayout.removeAllViews();
        paymentAmounts = 0D;
        // Empty groups are dropped only in full guest list mode. Otherwise an empty group still
        // gets its own block.
        if (mDatabase.getStation().isFullGuestList()) {
            List<PaymentGroup> pgToDels = new ArrayList<>();
            for (int i = 0; i < paymentGroups.size(); i++) {
                if (paymentGroups.get(i).getPaymentElements().size() == 0) {
                    pgToDels.add(paymentGroups.get(i));
                }
            }
            paymentGroups.removeAll(pgToDels);
        }
        for (int i = 0; i < paymentGroups.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_payment_group, null);
            NoScrollableGridView gridPayment = layout.findViewById(R.id.gridPayment);
            PaymentElementAdapter paymentAdapter = new PaymentElementAdapter(getContext(), paymentGroups.get(i).getPaymentElements(), selectedPaymentEleId);
            gridPayment.setAdapter(paymentAdapter);
            gridPayment.setOnItemClickListener((parent, view, position, id) -> {
                selectedPaymentEleId = id;
                selectedExtraCharge = -1;
                layoutExtraCharge.setBackgroundColor(Color.TRANSPARENT);
                paymentAdapter.setSelectedPaymentId(selectedPaymentEleId);
                // The full re-render is what moves the highlight. It builds new adapters with the
                // updated selectedPaymentEleId.
                renderPaymentElements();
            });

            gridPayment.setOnItemLongClickListener((parent, view, position, id) -> {
                selectedPaymentEleId = id;
                selectedExtraCharge = -1;
                layoutExtraCharge.setBackgroundColor(Color.TRANSPARENT);
                paymentAdapter.setSelectedPaymentId(selectedPaymentEleId);
                renderPaymentElements();
                PaymentElement paymentElement = paymentAdapter.getItem(position);
                // Both dialogs below need a tech and a service. Without either, the long press
                // only selects the element.
                if (paymentElement.getTech() == null || paymentElement.getService() == null) {
                    return true;
                }
                // check GenaralSetting is Not Turn by Service
                if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), Boolean.TRUE)
                        && Objects.equals(paymentElement.getTech().getEnableAcrylic(), Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Applied Turn Amount Percentage");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    View promptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_option_payment_element, null);
                    builder.setView(promptView);


                    TextView turnAmount = promptView.findViewById(R.id.turnAmount);
                    turnAmount.setText(FormatUtils.df2.format(paymentElement.getService().getSalePrice()));
                    TextView chargeAmount = promptView.findViewById(R.id.chargeAmount);
                    // Shows the charge after the tech's default percentage. For example, sale
                    // price 40 and discount 25 give 40 - 0.25 * 40 = 30.
                    double chargeNumber = paymentElement.getService().getSalePrice() - (paymentElement.getTech().getDiscountAcrylic() / 100) * paymentElement.getService().getSalePrice();
                    chargeAmount.setText(FormatUtils.df2.format(chargeNumber));
                    final EditText editText = promptView.findViewById(R.id.editTextDialogUserInput);
                    editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

                    // The keyboard stays down until the field is tapped. Tapping clears the value,
                    // so typing replaces it rather than appending to it.
                    editText.setShowSoftInputOnFocus(false);
                    editText.setFocusableInTouchMode(false);

                    editText.setText(FormatUtils.df2max.format(paymentElement.getDiscountAcrylic()));
                    editText.setOnClickListener(view1 -> {

                        editText.getText().clear();
                        editText.setShowSoftInputOnFocus(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        showSoftKeyboard(editText);
                    });
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Empty or unparsable text previews the full sale price.
                            if (NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                double input = NumberUtil.parseDouble(editText.getText().toString());
                                if (input <= 100) {
                                    double cost = paymentElement.getService().getSalePrice() - (input / 100) * paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else if (input > 100) {
                                    double cost = paymentElement.getService().getSalePrice() - paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                }
                                // Both chains always run, and whatever this second chain writes is
                                // the preview left on screen. With a price of 40, input 25 shows
                                // 30, input 150 shows 0, and inputs of 0, exactly 100 or 10000 and
                                // above show 40.
                                if (input > 0 && input < 100) {
                                    double cost = paymentElement.getService().getSalePrice() - (input / 100) * paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else if (input > 100 && input < 10000) {
                                    double cost = paymentElement.getService().getSalePrice() - paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else {
                                    double cost = paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                }
                            } else {
                                double cost = paymentElement.getService().getSalePrice();
                                chargeAmount.setText(FormatUtils.df2.format(cost));
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    TextView errorMessage = promptView.findViewById(R.id.textViewErrorMessage);
                    builder.setCancelable(false)
                            .setPositiveButton("OK", (dialog, which) -> {
                                // Both buttons release `sync`. The dialog is not cancelable, so it
                                // can only end through them.
                                sync.set(false);
                            })
                            .setNegativeButton("CANCEL", (dialog, which) -> {
                                hideSoftKeyboard(editText);
                                dialog.cancel();
                                sync.set(false);
                            });
                    final AlertDialog alertD = builder.create();
                    alertD.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertD.show();
                    // The fixed 500 px width is set after show() so the dialog's own sizing does
                    // not override it.
                    alertD.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    // The OK handler is replaced after show(), because only then does getButton()
                    // return the button. Done this way, invalid input keeps the dialog open
                    // instead of auto-dismissing it.
                    Button button = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            boolean flat = false;
                            if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                editText.requestFocus();
                                errorMessage.setText("Please enter discount!");
                            } else {
                                // The parsed value is stored as typed, with no 0-100 range check.
                                paymentElement.setDiscountAcrylic(NumberUtil.parseDouble(editText.getText().toString()));
                                flat = true;
                                sync.set(false);
                            }
                            if (flat) {
                                hideSoftKeyboard(editText);
                                alertD.dismiss();
                            }
                        }
                    });
                    // Option Turn by applied No of Turn
                } else if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService(), Boolean.TRUE) && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Applied Turn");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    View promptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_option_payment_element, null);
                    builder.setView(promptView);
                    // This reuses the same layout as the percentage dialog. The amount rows are
                    // hidden through their parent layouts.
                    LinearLayout layoutTurnAmount = (LinearLayout) promptView.findViewById(R.id.turnAmount).getParent();
                    layoutTurnAmount.setVisibility(View.GONE);
                    LinearLayout layoutChargeAmount = (LinearLayout) promptView.findViewById(R.id.chargeAmount).getParent();
                    layoutChargeAmount.setVisibility(View.GONE);

                    TextView fixTitle = promptView.findViewById(R.id.textView1);
                    fixTitle.setText("No of Turn:");
                    TextView turnAmount = promptView.findViewById(R.id.textView2);
                    turnAmount.setVisibility(View.GONE);
                    final EditText editText = promptView.findViewById(R.id.editTextDialogUserInput);
                    editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                    editText.setShowSoftInputOnFocus(false);
                    editText.setFocusableInTouchMode(false);
                    if (paymentElement.getService() != null && paymentElement.getService().getNumberOfTurn() != null) {
                        editText.setText(paymentElement.getService().getNumberOfTurn().toString());
                    } else {
                        editText.setText("");
                    }

                    editText.setOnClickListener(view1 -> {
                        editText.getText().clear();
                        editText.setShowSoftInputOnFocus(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        showSoftKeyboard(editText);
                    });
                    TextView errorMessage = promptView.findViewById(R.id.textViewErrorMessage);
                    builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
                        sync.set(false);
                    }).setNegativeButton("CANCEL", (dialog, which) -> {
                        hideSoftKeyboard(editText);
                        dialog.cancel();
                        sync.set(false);
                    });
                    final AlertDialog alertD = builder.create();
                    alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertD.show();
                    alertD.getWindow().setLayout(500,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Button button = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean flat = false;
                            if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                editText.requestFocus();
                                errorMessage.setText("Please enter No. of Turn!");
                            } else {
                                double input = NumberUtil.parseDouble(editText.getText().toString());
                                // The service is known to be non-null from the check at the top of
                                // the handler. The count is written on the element's service, not
                                // on the element itself.
                                paymentElement.getService().setNumberOfTurn(input);
                                flat = true;
                                sync.set(false);
                            }
                            if (flat) {
                                hideSoftKeyboard(editText);
                                alertD.dismiss();
                            }
                        }
                    });
                }
                return true;
            });

            // Dividers go only between groups, so the last group has none. 5 is the divider height
            // in pixels.
            if (i < paymentGroups.size() - 1) {
                View view = layout.findViewById(R.id.divider);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
            }
            for (PaymentElement e : paymentGroups.get(i).getPaymentElements()) {
                if (e.getService() != null)
                    paymentAmounts += (double) e.getService().getSalePrice();
                // Fills in the tech's default acrylic discount only while the element's own
                // discount is 0. An element set to 0 in the dialog therefore gets the tech default
                // again on the next render. Techs with id 1 or 2 are never given a default.
                if (e.getTech() != null && e.getTech().getId() != null && e.getTech().getId() > 2 && Objects.equals(e.getTech().getEnableAcrylic(), Boolean.TRUE) && e.getTech().getDiscountAcrylic() != null && e.getDiscountAcrylic() == 0) {
                    e.setDiscountAcrylic(e.getTech().getDiscountAcrylic());
                }
            }
            paymentLayout.addView(layout);
        }
        // The second display is refreshed whenever there is a payment group or an extra charge.
        // With both lists empty, it goes back to the hibernation screen.
        if (!paymentGroups.isEmpty() || !extraChargeDetails.isEmpty()) {
            WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.getHibernationPresenter() != null) {
                // The only case that skips displayHibernationScreen(true) is when it is already
                // showing and isAdvPos is set.
                if (windowPresenter.isHibernationShowing() && !windowPresenter.getHibernationPresenter().isAdvPos) {
                    windowPresenter.displayHibernationScreen(true);
                } else if (!windowPresenter.isHibernationShowing()) {
                    windowPresenter.displayHibernationScreen(true);
                }
            }
            if (windowPresenter.getHibernationPresenter() != null) {
                windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails,totalExtraCharges);
            }
            displayBillInfo();
        } else {
            // an emptied ticket shows no amount, as displayBillInfo does for a zero total
            textBillAmounts.setText("");
            displayHibernationScreen();
        }

    }


    /**
     * Online, this checks whether any loaded payment request already has a bill number for this
     * year and station. The result is passed to the bill model. Offline, the local sequence model
     * issues the id.
     */
    private String generateBillNo() {
        boolean isContainPayment = false;
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Takes the last two digits of a four-digit year. For year digits "yy" and suffix
            // index 7, strCheck becomes "yy07". The match uses contains(), not a prefix test.
            String yearReverse = String.valueOf(year).substring(2, 4);
            String strCheck = yearReverse + "0" + mDatabase.getStation().getSuffixIndex();
            List<PaymentRequest> paymentRequests = mDatabase.getPaymentRequestModel().getPaymentRequests();
            for (PaymentRequest p : paymentRequests) {
                if (p.isLoadedData()) {
                    if (p.getBillNumber().contains(strCheck)) {
                        isContainPayment = true;
                        break;
                    }
                }
            }
            return mDatabase.getBillModel().generateBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex(), isContainPayment);
        } else {
            return mDatabase.getBillSequenceModel().generateBillIdForPos(mDatabase.getStation().getSuffixIndex());
        }
    }


    private void renderServiceCategories() {
        List<ServiceCategory> serviceCategories = mDatabase.getServiceCategoryModel().getServiceCategories();
        // Selection is cleared on the shared category objects before the adapter is built, so no
        // category starts highlighted.
        for (ServiceCategory s : serviceCategories) {
            s.setSelect(false);
        }

        serviceCategoryAdapter = new ServiceCategoryAdapter(getContext(), serviceCategories);
        recyclerServiceCategories.setAdapter(serviceCategoryAdapter);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerServiceCategories.setLayoutManager(horizontalLayoutManagaer);
        // Each call adds another touch listener to the same RecyclerView.
        recyclerServiceCategories.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerServiceCategories, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The category list is read again here by position, so it must keep the same order
                // the adapter was built with.
                if (!sync.get()) {
                    sync.set(true);
                    ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(position);
                    serviceCategoryAdapter.setSelectedPos(position);
                    serviceCategoryAdapter.notifyDataSetChanged();
                    renderServices(serviceCategory.getId());
                    sync.set(false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });
    }

    /**
     * Splits the available techs into busy, active and inactive. The busy-or-not test applies only
     * to active techs, and a null flag counts as false.
     */
    public void renderTechs() {
        // gọi hàm getAvailableTechsAndStaffs để lấy ra các techs có sẵn tại cửa hàng
        List<Tech> availableTechs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        busyTechs.clear();
        activeTechs.clear();
        inactiveTechs.clear();
        if (mDatabase.getStation().isFullGuestList()) {
            // In full guest list mode the turn-tracker order is applied before the split. Each
            // group keeps that order, because none of the sorts below run in this mode.
            sortOrderByTurnTracker(availableTechs);
        }
        for (Tech tech : availableTechs) {
            tech.getPaymentElements().clear();
            // nếu tech đang là active
            if (tech.getActive() != null && tech.getActive()) {
                // tech bận bỏ vào busyTechs còn không bỏ vào activeTechs
                if (tech.getBusy() != null && tech.getBusy()) {
                    busyTechs.add(tech);
                } else {
                    activeTechs.add(tech);
                }
            } else {
                inactiveTechs.add(tech);
            }
        }
        // Outside full guest list mode there are three orders. Display order takes priority over
        // turn order, which takes priority over name or color.
        if (!mDatabase.getStation().isFullGuestList()) {
            boolean sortDisplayColor = mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechByColor();
            boolean applyTurnOrderOnMain = mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTurnOrderInMain();
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTechDisplayOrder()) {
                // sort by display order
                Collections.sort(busyTechs, (tech1, tech2) -> {
                    Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                    Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                    return displayOrder1.compareTo(displayOrder2);
                });
                Collections.sort(activeTechs, (tech1, tech2) -> {
                    Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                    Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                    return displayOrder1.compareTo(displayOrder2);
                });
                // For active techs only, order 0 or null is moved after all ordered techs.
                // Collections.sort is stable, so each part keeps its sorted order. Busy and
                // inactive techs keep their zeros first.
                List<Tech> listTechHasOrder = new ArrayList();
                List<Tech> listTechNoneOrder = new ArrayList();
                for (int i = 0; i < activeTechs.size(); i++) {
                    if (activeTechs.get(i).getDisplayOrder() == null || activeTechs.get(i).getDisplayOrder().intValue() == 0) {
                        listTechNoneOrder.add(activeTechs.get(i));
                    } else {
                        listTechHasOrder.add(activeTechs.get(i));
                    }
                }
                activeTechs.clear();
                activeTechs.addAll(listTechHasOrder);
                activeTechs.addAll(listTechNoneOrder);

                Collections.sort(inactiveTechs, (tech1, tech2) -> {
                            Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                            Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                            return displayOrder1.compareTo(displayOrder2);
                        }
                );
            } else if (applyTurnOrderOnMain) {
                // The lists are refilled from availableTechs because the split above ran before
                // this sort.
                sortOrderByTurnTracker(availableTechs);

                //clear list => add lai list
                activeTechs.clear();
                busyTechs.clear();
                inactiveTechs.clear();

                for (Tech tech : availableTechs) {
                    tech.getPaymentElements().clear();
                    // nếu tech đang là active
                    if (tech.getActive() != null && tech.getActive()) {
                        // tech bận bỏ vào busyTechs còn không bỏ vào activeTechs
                        if (tech.getBusy() != null && tech.getBusy()) {
                            busyTechs.add(tech);
                        } else {
                            activeTechs.add(tech);
                        }
                    } else {
                        inactiveTechs.add(tech);
                    }
                }
            } else {
                // When color display is on, techs sort by color first and then by nickname.
                // Inactive techs always sort by nickname only.
                Collections.sort(busyTechs, (tech1, tech2) -> !sortDisplayColor ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : (tech1.getTechColor().compareTo(tech2.getTechColor()) == 0 ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : tech1.getTechColor().compareTo(tech2.getTechColor())));
                Collections.sort(activeTechs, (tech1, tech2) -> !sortDisplayColor ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : (tech1.getTechColor().compareTo(tech2.getTechColor()) == 0 ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : tech1.getTechColor().compareTo(tech2.getTechColor())));
                Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
            }
        }
        // Only the busy grid switches screen type in full guest list mode. The other two grids
        // always use MAIN.
        TechAdapter techAdapter = new TechAdapter(getContext(), busyTechs, mDatabase.getStation().isFullGuestList() ? ScreenType.MAIN_FULL_GUESTLIST : ScreenType.MAIN);
        gridBusyTechs.setAdapter(techAdapter);
        gridBusyTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                putBusyTechToPaymentElement(position);
            }
        });
        // The long press does not take `sync`, unlike the tap handlers.
        gridBusyTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            Tech tech = busyTechs.get(position);
            if (mDatabase.getStation().isFullGuestList()) {
                editCustInGuestList(tech);
            } else {
                check2showTechSummary(tech);
            }

            return true;
        });
        if (busyTechs.isEmpty()) {
            viewLineBusy.setVisibility(View.GONE);
        } else {
            viewLineBusy.setVisibility(View.VISIBLE);
        }
        TechAdapter techAdapter2 = new TechAdapter(getContext(), activeTechs, ScreenType.MAIN);
        gridActiveTechs.setAdapter(techAdapter2);
        gridActiveTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                Tech tech = activeTechs.get(position);
                if (mDatabase.getStation().isFullGuestList()) {
                    showQuickGuestList(tech);
                } else {
                    putToPaymentElement(TECH, tech, null);
                }
            }
        });
        gridActiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            Tech tech = activeTechs.get(position);
            check2showTechSummary(tech);
            return true;
        });
        // The line between active and inactive techs appears only when both lists are non-empty.
        if (activeTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
        } else {
            if (inactiveTechs.isEmpty()) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }
        // This runs in every mode, so the final order of inactive techs is always by nickname. It
        // replaces any order given to them above.
        Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
        TechAdapter techAdapter3 = new TechAdapter(getContext(), inactiveTechs, ScreenType.MAIN);
        gridInactiveTechs.setAdapter(techAdapter3);
        gridInactiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            ClockInClockOutHistoryDialog clockInClockOutHistoryDialog = new ClockInClockOutHistoryDialog();
            clockInClockOutHistoryDialog.setFragmentMainScreen(this);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm == null) {
                sync.set(false);
            }
            clockInClockOutHistoryDialog.show(fm.beginTransaction(), clockInClockOutHistoryDialog.getClass().getSimpleName());
            clockInClockOutHistoryDialog.setFragmentMainScreen(this);

            return true;
        });
    }

    /**
     * Sorts the list in place. The first rule whose setting is on wins: display order, then
     * nickname, then manual monitor. The turn-based order applies when none of these is on.
     */
    public void sortOrderByTurnTracker(List<Tech> items) {
        // Turn by price range counts only when both price range and prior-appointment priority are
        // enabled.
        final boolean isTurnByPriceRange = mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByPriceRange() && mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnPriorityAppts();
        // A null setting counts as off, so yesterday's turn is used as a tie-breaker.
        final boolean isClockIn = mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        final boolean isOrderByLastServ = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() : false;
        final boolean isManualMonitor = mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor();
        final boolean isOrderByTurn = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByTurn();
        final boolean isBusyRemainActive = mDatabase.getGeneralSettingModel().getGeneralSetting().getBusyRemain();
        final boolean isOrderByNameActive = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByName();


        boolean isUseAllTechOrderByDisplayOrder = mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTechDisplayOrder() ? true : false;
        if (isUseAllTechOrderByDisplayOrder) {
            Collections.sort(items, (o1, o2) -> {
                // A null display order sorts as 0, the same as an explicit 0.
                Integer o1DisplayOrder = o1.getDisplayOrder() != null ? o1.getDisplayOrder() : 0;
                Integer o2DisplayOrder = o2.getDisplayOrder() != null ? o2.getDisplayOrder() : 0;
                return o1DisplayOrder.compareTo(o2DisplayOrder);
            });

            //techs with a display order
            List<Tech> activeTechs = new ArrayList<>();
            //techs without a display order go last
            List<Tech> deactiveTechs = new ArrayList<>();
            // Collections.sort is stable, so splitting the list here keeps the ascending display
            // order inside each group. Techs with order 0 end up after all others.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getDisplayOrder() == null || items.get(i).getDisplayOrder() == 0) {
                    deactiveTechs.add(items.get(i));
                } else {
                    activeTechs.add(items.get(i));
                }
            }
            items.clear();
            items.addAll(activeTechs);
            items.addAll(deactiveTechs);
        } else {
            if (isOrderByNameActive) {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    // Sort by clock in time
                    if (o1.getClockin() == null || o2.getClockin() == null || o1.getClockin().equals(o2.getClockin())) {
                        // This runs when either clock-in time is missing or both are the same.
                        // Nicknames are compared case-insensitively, so "amy" and "Amy" tie.
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    } else {
                        return o1.getClockin().compareTo(o2.getClockin());
                    }
                });
            } else if (isManualMonitor) {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    if (isOrderByTurn) {
                        // Turns are scaled by 100 and rounded, so they are compared to two
                        // decimals. For example, 1.499 and 1.5 both become 150 and tie, so the
                        // next rule decides.
                        long turn1 = Math.round(o1.getTurn() * 100);
                        long turn2 = Math.round(o2.getTurn() * 100);
                        if ((turn1 - turn2) != 0) {
                            // Smaller turn count first. The long difference is cast to int, which
                            // keeps its sign while turn counts stay small.
                            return (int) (turn1 - turn2);
                        }
                    }

                    //order by clock in time
                    if (o1.getClockin() != null && o2.getClockin() != null && !o1.getClockin().equals(o2.getClockin())) {
                        return o1.getClockin().compareTo(o2.getClockin());
                    } else {
                        // A tech who has clocked in sorts before one who has not.
                        if (o1.getClockin() != null && o2.getClockin() == null) {
                            return -1;
                        }
                        if (o1.getClockin() == null && o2.getClockin() != null) {
                            return 1;
                        }
                    }

                    //order by yesterday's turn
                    if (isClockIn || Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100) == 0) {
                        // Sort by nick name
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    }
                    long turn1 = Math.round(o1.getYesterdayTurn() * 100);
                    long turn2 = Math.round(o2.getYesterdayTurn() * 100);
                    return (int) (turn1 - turn2);
                });
            } else {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    // Unless busy techs remain active, a busy tech drops below every free tech
                    // before turns are compared.
                    if (!isBusyRemainActive) {
                        boolean busy1 = Boolean.TRUE.equals(o1.getBusy());
                        boolean busy2 = Boolean.TRUE.equals(o2.getBusy());
                        if (busy1 && !busy2) {
                            return 1;
                        }
                        if (!busy1 && busy2) {
                            return -1;
                        }
                    }
                    // With price-range turns, the prior-appointment turn count replaces the plain
                    // turn count. Both use the same two-decimal comparison.
                    if (isTurnByPriceRange) {
                        long turn1 = Math.round(o1.getTurnPriorAppt() * 100);
                        long turn2 = Math.round(o2.getTurnPriorAppt() * 100);
                        if ((turn1 - turn2) != 0) {
                            return (int) (turn1 - turn2);
                        }
                    } else {
                        long turn1 = Math.round(o1.getTurn() * 100);
                        long turn2 = Math.round(o2.getTurn() * 100);
                        if ((turn1 - turn2) != 0) {
                            return (int) (turn1 - turn2);
                        }
                    }

                    // With last-service ordering, a tech who has at least one transaction today
                    // sorts before one with none.
                    if (isOrderByLastServ && !isBusyRemainActive) {
                        if (o2.getTotalTrans() == 0 && o1.getTotalTrans() > 0) {
                            return -1;
                        }
                        if (o1.getTotalTrans() == 0 && o2.getTotalTrans() > 0) {
                            return 1;
                        }
                    }

                    if (isOrderByLastServ && !isBusyRemainActive) {
                        // A tech with no available time sorts first. Otherwise the earlier
                        // available time sorts first.
                        if (o1.getTimeAvailable() == null && o2.getTimeAvailable() != null) {
                            return -1;
                        }
                        if (o1.getTimeAvailable() != null && o2.getTimeAvailable() == null) {
                            return 1;
                        }
                        if (o1.getTimeAvailable() != null && o2.getTimeAvailable() != null) {
                            if (o1.getTimeAvailable().compareTo(o2.getTimeAvailable()) != 0) {
                                return o1.getTimeAvailable().compareTo(o2.getTimeAvailable());
                            }
                        }

                        // The previous available time breaks ties left by the current available
                        // time, with the same null-first rule.
                        if (o1.getPrevTimeAvailable() == null && o2.getPrevTimeAvailable() != null) {
                            return -1;
                        }
                        if (o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() == null) {
                            return 1;
                        }
                        if (o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() != null) {
                            if (o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable()) != 0) {
                                return o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable());
                            }
                        }
                    }

                    //order by clock in time
                    if (o1.getClockin() != null && o2.getClockin() != null && !o1.getClockin().equals(o2.getClockin())) {
                        return o1.getClockin().compareTo(o2.getClockin());
                    } else {
                        if (o1.getClockin() != null && o2.getClockin() == null) {
                            return -1;
                        }
                        if (o1.getClockin() == null && o2.getClockin() != null) {
                            return 1;
                        }
                    }

                    //order by yesterday's turn
                    if (isClockIn || Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100) == 0) {
                        // Sort by nick name
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    }
                    long turn1 = Math.round(o1.getYesterdayTurn() * 100);
                    long turn2 = Math.round(o2.getYesterdayTurn() * 100);
                    return (int) (turn1 - turn2);
                });
            }
        }
    }

    /**
     * Opens the tech's summary only after a passcode check. It does nothing when the tech has no
     * transactions. The OK handler is attached after show() so that a wrong entry keeps the dialog
     * open.
     */
    private void check2showTechSummary(final Tech tech) {
        if (tech.getTotalTrans() == 0) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Passcode Requirement");

        // set the input layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);

        TextView header = promptsView.findViewById(R.id.textView1);
        header.setText("Enter Last 5 of Mobile Number or Passcode:");

        final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText passcodeTxt = promptsView.findViewById(R.id.editTextDialogUserInput);
        passcodeTxt.setHint("");
        passcodeTxt.setTextSize(30);
        passcodeTxt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        passcodeTxt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        // Five digits, to match the last five digits of the mobile number.
        passcodeTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogInterface, i) -> {

                })
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                            hideSoftKeyboard(passcodeTxt);
                            dialog.cancel();
                            // Releases the shared tap lock so the screen accepts input again after
                            // cancel.
                            sync.set(false);
                        });
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        if (passcodeTxt.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // show it
        alertDialog.show();

        // getButton returns the button only after show(), so this must stay after the show call.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            boolean closeDlg = false;
            String inputPasscode = passcodeTxt.getText().toString();

            // Accepts the master pass, the discount passcode in any case, or the last five
            // characters of the tech's mobile number. A missing mobile number, or one shorter than
            // five characters, is not compared.
            if (ConfigUtil.MASTER_PASS.equals(inputPasscode) || inputPasscode.equalsIgnoreCase(passcode)
                    || (tech.getMobilePhone() != null && tech.getMobilePhone().length() >= 5
                    && inputPasscode.equalsIgnoreCase(tech.getMobilePhone().substring(tech.getMobilePhone().length() - 5)))) {
                closeDlg = true;
                hideSoftKeyboard(passcodeTxt);
                showTechSummary(tech);
            } else {
                closeDlg = false;
                textViewErrorMessage.setText("Incorrect Last 5 of Mobile Number or PASSCODE");
            }
            if (closeDlg) {
                alertDialog.dismiss();
            }
            // The lock is released on every OK tap, whether the passcode matched or not.
            sync.set(false);
        });
    }

    private void showTechSummary(Tech tech) {
        // The same date is used for start and end, so the report covers today only.
        String currentDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
        new LoadDetailReport().setmReference(this).setTech(tech).execute(String.valueOf(tech.getId()), currentDate, currentDate);
    }

    /**
     * Scans every discount setting, and each later match overwrites an earlier one, so the last
     * match in list order wins. The field is not cleared first.
     */
    private void setDiscountSetting() {
        Date now = new Date();
        // Locale.US gives English day abbreviations such as "Mon". These are upper-cased to "MON"
        // before the substring check against the weekdays text.
        SimpleDateFormat smt = new SimpleDateFormat("EEE", Locale.US);
        String todayWeekName = smt.format(now);
        for (AutoDiscountSetting autoDiscountSetting : mDatabase.getPromotionModel().getDiscountSettingList()) {
            if (autoDiscountSetting.getStatus() == PromotionStatus.ACTIVATED) {
                if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.DAY) {
                    if (autoDiscountSetting.getWeekdays().contains("All") || autoDiscountSetting.getWeekdays().contains(todayWeekName.toUpperCase())) {
                        activedDiscountSetting = autoDiscountSetting;
                    }
                } else if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.HOUR) {
                    if (autoDiscountSetting.getWeekdays().contains("All") || autoDiscountSetting.getWeekdays().contains(todayWeekName.toUpperCase())) {
                        for (HourRange hourRange : autoDiscountSetting.getHourRangeList()) {
                            // The hour window runs from fromHour:00:00 to toHour:59:59 today. For
                            // example, 14 to 16 covers 14:00:00 through 16:59:59. Milliseconds are
                            // not reset, and both ends are strict comparisons.
                            Calendar calendarfromHour = Calendar.getInstance();
                            calendarfromHour.set(Calendar.HOUR_OF_DAY, hourRange.getFromHour());
                            calendarfromHour.set(Calendar.MINUTE, 0);
                            calendarfromHour.set(Calendar.SECOND, 0);
                            Date fromHour = calendarfromHour.getTime();

                            Calendar calendarToHour = Calendar.getInstance();
                            calendarToHour.set(Calendar.HOUR_OF_DAY, hourRange.getToHour());
                            calendarToHour.set(Calendar.MINUTE, 59);
                            calendarToHour.set(Calendar.SECOND, 59);
                            Date ToHour = calendarToHour.getTime();

                            if (fromHour.before(now) && ToHour.after(now)) {
                                activedDiscountSetting = autoDiscountSetting;
                            }
                        }
                    }
                } else if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.MONTH) {
                    // A month-type setting ignores weekdays. It is active strictly after fromDate
                    // and before the end of toDate.
                    if (autoDiscountSetting.getFromDate().before(now) && now.before(DateUtil.getEndDate(autoDiscountSetting.getToDate()))) {
                        activedDiscountSetting = autoDiscountSetting;
                    }
                }
            }
        }
    }

    /**
     * Per-service discounts apply only when the setting does not cover all services. With
     * apply-all, each service keeps the 0 set in renderServices.
     */
    private void updateAutoDiscount() {
        if (activedDiscountSetting == null) {
            return;
        }
        if (!activedDiscountSetting.getApplyAllService()) {
            for (Service service : currentServices) {
                for (DiscountServiceDetail detail : activedDiscountSetting.getDetailList()) {
                    // Objects.equals lets a null id match only another null id, without throwing.
                    if (Objects.equals(detail.getServiceDTO().getId(), service.getId())) {
                        service.setAutoDiscount(detail.getDiscount());
                    }
                }
            }
        }
    }

    /**
     * The steps must stay in this order: reset flags, pick a setting, apply discounts, then sort.
     * Resetting first stops a discount or selection from an earlier render lingering on the cached
     * services.
     */
    private void renderServices(Long categoryId) {
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        for (Service service : currentServices) {
            service.setAutoDiscount(0d);
            service.setSelect(false);
        }

        setDiscountSetting();
        updateAutoDiscount();

        if (null != mDatabase.getGeneralSettingModel().getGeneralSetting()) {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice()) {
                Collections.sort(currentServices, (service, t1) -> {
                    // A null sale price sorts as 0, at the front.
                    Double price1 = service.getSalePrice() != null ? service.getSalePrice() : 0;
                    Double price2 = t1.getSalePrice() != null ? t1.getSalePrice() : 0;
                    return price1.compareTo(price2);
                });
            }
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
        gridServices.setAdapter(serviceAdapter);
        gridServices.setOnItemClickListener((parent, v, position, id) -> {
            // The shared lock drops taps that arrive while an earlier tap is still being handled.
            // This handler sets the lock, and the dialog buttons release it.
            if (!this.sync.get()) {
                this.sync.set(true);
                // When no payment element is selected and a tech is chosen, the tech is added
                // first, before the service.
                if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                    putToPaymentElement(TECH, selectingTech, null);
                }
                Service clicked = currentServices.get(position);
                if (clicked.isPlusAmount()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Price Confirmation");

                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    LayoutInflater li = LayoutInflater.from(getContext());
                    View promptsView = li.inflate(R.layout.layout_add_service_plus, null);
                    alertDialogBuilder.setView(promptsView);

                    final EditText priceTxt = promptsView.findViewById(R.id.editTextDialogUserInput);
                    final TextView tvDeduction = promptsView.findViewById(R.id.tvDeduction);
                    TextView textServiceName = promptsView.findViewById(R.id.textName);
                    textServiceName.setText(clicked.getName());
                    tvDeduction.setText(FormatUtils.df2max.format(clicked.getDeduction()));

                    EditText editTurn = promptsView.findViewById(R.id.editTurn);
                    // The turn field shows only when turn-by-service and turn editing are both
                    // enabled. It is still validated when hidden, using the service's default turn
                    // count.
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
                            || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                        ((View) editTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTurn.setText(FormatUtils.df2max.format(clicked.getNumberOfTurn()));
                    // The keyboard is held back until the field is tapped. The tap also clears the
                    // prefilled value.
                    editTurn.setShowSoftInputOnFocus(false);
                    editTurn.setFocusableInTouchMode(false);
                    editTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                    editTurn.setOnClickListener(view -> {
                        editTurn.getText().clear();
                        editTurn.setShowSoftInputOnFocus(true);
                        editTurn.setFocusableInTouchMode(true);
                        editTurn.requestFocus();
                        showSoftKeyboard(editTurn);
                    });

                    priceTxt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            double amountInput = 0;

                            // The digits are cents, as the price is written below (35.00 as "3500").
                            amountInput = NumberUtil.parseDouble(editable.toString().replaceAll("[^0-9]", "")) / 100;
                            // Commas are stripped so that the text can be parsed back as a number
                            // on the next edit.
                            String priceText = FormatUtils.df2.format(amountInput).toString().replace(",", "");
                            // setText fires this watcher again. This equality check is what stops
                            // the loop.
                            if (!priceTxt.getText().toString().equals(priceText)) {
                                priceTxt.setText(priceText);
                                // Moves the cursor to the end after the text is replaced in code.
                                priceTxt.setSelection(priceTxt.getText().toString().length());
                            }
                        }
                    });

                    priceTxt.setShowSoftInputOnFocus(false);
                    priceTxt.setFocusableInTouchMode(false);
                    // The sale price is written times 100 with no decimals, for example 12.50
                    // becomes "1250", and the watcher then reformats it.
                    priceTxt.setText(FormatUtils.df0.format(clicked.getSalePrice() * 100));
                    priceTxt.setOnClickListener(view -> {
                        priceTxt.getText().clear();
                        priceTxt.setShowSoftInputOnFocus(true);
                        priceTxt.setFocusableInTouchMode(true);
                        priceTxt.requestFocus();
                        showSoftKeyboard(priceTxt);
                    });

                    final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialogInterface, i) -> {
                                sync.set(false);
                            })
                            .setNegativeButton("CANCEL",
                                    (dialog, id1) -> {
                                        hideSoftKeyboard(priceTxt);
                                        dialog.cancel();
                                        sync.set(false);
                                    });
                    AlertDialog priceDialog = alertDialogBuilder.create();
                    priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    priceDialog.show();
                    // The size is set after show(), with a fixed width of 500 pixels.
                    priceDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    Button positiveButton = priceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Price is checked before turns. On any error the dialog stays open and the
                    // faulty field gets focus.
                    positiveButton.setOnClickListener(v1 -> {
                        boolean closeDlg = false;
                        if (!NumberUtil.checkTextParseDouble(priceTxt.getText().toString())) {
                            closeDlg = false;
                            priceTxt.requestFocus();
                            textViewErrorMessage.setText("Please enter amount!");
                        } else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
                            closeDlg = false;
                            editTurn.requestFocus();
                            textViewErrorMessage.setText("Please enter No of Turn!");
                        } else {
                            closeDlg = true;
                            // The entered price and turn count go on a deep copy, so the service
                            // shown in the grid keeps its original values.
                            Service duplicatedSerivce = GsonUtils.deepCopy(clicked, Service.class);
                            duplicatedSerivce.setSalePrice(NumberUtil.parseDouble(priceTxt.getText().toString()));
                            duplicatedSerivce.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));

                            putToPaymentElement(SERVICE, null, duplicatedSerivce);
                        }
                        if (closeDlg) {
                            hideSoftKeyboard(priceTxt);
                            priceDialog.dismiss();
                        }
                    });
                } else {
                    putToPaymentElement(SERVICE, null, clicked);
                }

            }
        });
    }


    /**
     * Builds the list of payment requests, shown in reverse. Dismissing the dialog releases the
     * shared tap lock.
     */
    private void renderPaymentRequestDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View contentView = li.inflate(R.layout.payment_requeset_dialog, null);
        paymentRequestAdapter = new PaymentRequestAdapter(getContext(), mDatabase.getPaymentRequestModel().getReversePayments());
        paymentRequestAdapter.setFragmentMainScreen(this);
        ListView listPaymentView = contentView.findViewById(R.id.listPayments);
        listPaymentView.setAdapter(paymentRequestAdapter);


        paymentRequestDialog = new Dialog(getContext());
        paymentRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentRequestDialog.setContentView(contentView);
        paymentRequestDialog.setOnShowListener(dialog -> {
        });
        paymentRequestDialog.show();
        // The size is set after show(), with a fixed width of 1700 pixels.
        paymentRequestDialog.getWindow().setLayout(1700, WindowManager.LayoutParams.WRAP_CONTENT);
        paymentRequestDialog.setOnDismissListener(dialog -> {
            sync.set(false);
        });
    }

    /**
     * Removal needs the network. Offline, it shows a warning and releases the adapter's lock so
     * the list can be tapped again.
     */
    public void removePaymentRequest(final PaymentRequest entity, final String name) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Confirmation")
                .setMessage("Are you sure to REMOVE this transaction?" + "\n" + name)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    executeCancelPaymentRequest(entity);
                })
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                    // Declining releases the adapter's lock. Confirming leaves the lock for the
                    // cancel step to handle.
                    if (paymentRequestAdapter != null) {
                        paymentRequestAdapter.sync.set(false);
                    }
                })
                .create()
                .show();
    }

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
            weekEndDate = (month <= 9 ? "0" : "") + month
                    + "/" + (fromToDate < 9 ? "0" : "") + fromToDate + "/" + year;
            fromDate.setText(weekEndDate);
            // month is 1-based here, so month - 1 passes the Calendar.MONTH value.
            int endDate = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1, year);
            weekEndToDate = (month <= 9 ? "0" : "") + month + "/" + (endDate < 9 ? "0" : "") + endDate + "/" + year;
        } else if (reportType.contains("MONTHLY")) {
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            fromDate.setText((month <= 9 ? "0" : "") + month + "/" + (year) + "");
            weekEndDate = (month <= 9 ? "0" : "") + month + "/01/" + year;
            weekEndToDate = (month <= 9 ? "0" : "") + month + "/" + DateUtil.getLastDayOfTheMonth(month - 1, year) + "/" + year;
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
    private class UnSelectPaymentRequestClickListener implements DialogInterface.OnClickListener{

        private PaymentRequest paymentRequest;
        private FragmentMainScreen fragmentMainScreen;
        UnSelectPaymentRequestClickListener(PaymentRequest paymentRequest, FragmentMainScreen fragmentMainScreen){
            this.paymentRequest = paymentRequest;
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // If the request's bill number is contained in the bill already on this tablet, the
            // local bill is reverted and cleared instead of sending the request back as PENDING.
            if(!TextUtils.isEmpty(bilNumberOnTablet) && bilNumberOnTablet.contains(paymentRequest.getBilNumberOnTablet())){
                revertPaymentRequests();
                clearBill();
                renderPaymentElements();
                return;
            }
            paymentRequest.setStatus(PaymentRequestStatus.PENDING);
            new MakePaymentRequest(fragmentMainScreen).execute(paymentRequest);
        }
    };

    private class ProcessPaymentRequestOnClickListener implements DialogInterface.OnClickListener{

        private PaymentRequest paymentRequest;
        private FragmentMainScreen fragmentMainScreen;
        private boolean isAddClient = false;
        ProcessPaymentRequestOnClickListener(PaymentRequest paymentRequest, boolean isAddClient, FragmentMainScreen fragmentMainScreen){
            this.paymentRequest = paymentRequest;
            this.fragmentMainScreen = fragmentMainScreen;
            this.isAddClient = isAddClient;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Adding a client is refused while getElementStatus() is non-zero. The adapter's sync
            // flag is cleared on this early return as well.
            if(isAddClient && getElementStatus() != 0){
                showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
                if(paymentRequestAdapter != null){
                    paymentRequestAdapter.sync.set(false);
                }
                return;
            }

            // When not adding a client, the current bill and its groups are dropped before the
            // request is processed. When adding, existing groups are kept.
            if(!isAddClient){
                revertPaymentRequests();
                paymentGroups.clear();
            }

            paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            new ProcessPaymentRequest(fragmentMainScreen).execute(paymentRequest);
        }
    };

    private void checkAndUpdatePaymentGroup(PaymentElement pmtElement, Customer customer){
        // Customers with an id below 20 are swapped for the NA customer looked up by naCustomerID,
        // which is raised from 0 to 1 before the first lookup.
        if(customer.getId() != null && customer.getId()<20){
            if(naCustomerID == 0){
                naCustomerID +=1;
            }
            customer =  mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            pmtElement.setCustomer(customer);
        }

        boolean existCustomerInPaymentGroup = false;
        for (PaymentGroup pmtg : paymentGroups) {
            if (pmtg.getCustomer() != null && pmtg.getCustomer().getId()!=null&&Objects.equals(pmtg.getCustomer().getId(), customer.getId())) {
                existCustomerInPaymentGroup = true;
                // Before moving an element into the matching customer's group, it is taken out of
                // whatever group holds it, so an element sits in at most one group.
                PaymentGroup tempGr = getPaymentGroupContainPaymentEement(pmtElement);
                if(tempGr != null){
                    tempGr.getPaymentElements().remove(pmtElement);
                }
                paymentGroup = pmtg;
                paymentGroup.getPaymentElements().add(pmtElement);
                break;
            }
        }

        if(!existCustomerInPaymentGroup){
            PaymentGroup tempGr = getPaymentGroupContainPaymentEement(pmtElement);
            if(tempGr != null){
                tempGr.getPaymentElements().remove(pmtElement);
            }
            paymentGroups.add(new PaymentGroup());
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            paymentGroup.getPaymentElements().add(pmtElement);
            paymentGroup.setCustomer(pmtElement.getCustomer());
        }

        // Services from the customer's turn order are applied once per group. The flag is set only
        // when the order has at least one selected service, so an empty list leaves the lookup to
        // run again next time.
        if (!paymentGroup.isApplyServices() && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableApplyServices()) {
            this.selectingTech = pmtElement.getTech();
            // Only ids above 20 have their turn order looked up.
            if(customer.getId() != null && customer.getId() > 20){
                Order order = mDatabase.getOrderModel().getLocalTurnTracker(customer);

                if (order != null && order.getSelectedServices() != null) {
                    for (Service service : order.getSelectedServices()) {
                        // The first service not already on the bill fills this element's empty
                        // service slot. Each later one becomes a new element for the same tech and
                        // customer.
                        if (pmtElement.getService() == null && countExistTimes(service) == 0) {
                            pmtElement.setService(service);
                            if(pmtElement.getTech() != null){
                                pmtElement.getService().setTechNick(pmtElement.getTech().getNickName());
                            }
                        } else if (countExistTimes(service) == 0) {
                            PaymentElement pe = new PaymentElement();
                            // Pre-increment keeps element ids unique within this fragment,
                            // starting at 1; e.g. with paymentEleId at 3 the new element gets 4.
                            // Group lookup relies on this, since it matches by id.
                            pe.setId(++paymentEleId);
                            pe.setTech(selectingTech);
                            pe.setCustomer(pmtElement.getCustomer());
                            pe.setService(service);
                            if(pe.getTech() != null){
                                pe.getService().setTechNick(pe.getTech().getNickName());
                            }
                            paymentGroup.getPaymentElements().add(pe);
                        }
                        paymentGroup.setApplyServices(true);
                    }
                }
            }
        }
        renderPaymentElements();
    }

    private PaymentGroup getPaymentGroupContainPaymentEement(PaymentElement pmtElement){
        for(PaymentGroup pmtGroup: paymentGroups){
            for(PaymentElement pmtEle: pmtGroup.getPaymentElements()){
                // Matching is by element id rather than by reference.
                if(pmtEle.getId() == pmtElement.getId())
                    return pmtGroup;
            }
        }
        return null;
    }

    public void editCustInGuestList(Tech unselectTech){
        // The order is reset so that removeCustAndShowGuestList searches afresh for this tech's
        // order.
        order = null;
        String custName = "";
        // Turn tracker first names are joined with " | ", e.g. "Ann | Bo"; with no trackers the
        // labels show an empty name.
        for(Customer customer: unselectTech.getTurnTrackers()){
            if("".equals(custName))
                custName = customer.getFirstName();
            else
                custName += " | "+customer.getFirstName();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_confirm_edit_tech_inturn_dialog, null);
        Dialog logOutDialog = new Dialog(getContext());
        TextView lblUnselectTech = view.findViewById(R.id.lblUnselectTech);
        TextView lblEditCust = view.findViewById(R.id.lblEditCust);
        Button btnClose = view.findViewById(R.id.btnClose);
        Button btnUnselectTech = view.findViewById(R.id.btnUnselectTech);
        Button btnEditCust = view.findViewById(R.id.btnEditCust);
        Button btnAssignMore = view.findViewById(R.id.btnAssignMore);

        setButtonEffect(btnUnselectTech, R.color.color_green);
        setButtonEffect(btnEditCust, R.color.color_green);
        setButtonEffect(btnAssignMore, R.color.color_green);
        setButtonEffect(btnClose, R.color.color_red);

        lblUnselectTech.setText("Release: "+ custName);
        lblEditCust.setText("Edit customer: "+ custName);

        // Every button dismisses the dialog and clears the sync flag before acting.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
            }
        });

        btnUnselectTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                removeCustAndShowGuestList(false, unselectTech);
            }
        });

        btnEditCust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                removeCustAndShowGuestList(true, unselectTech);
            }
        });

        btnAssignMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                showQuickGuestList(unselectTech);
            }
        });

        logOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logOutDialog.setContentView(view);
        // The dialog is sized at a fixed 690 by 435 pixels.
        logOutDialog.getWindow().setLayout(690, 435);
        logOutDialog.show();
    }

    private void removeCustAndShowGuestList(boolean isShowGuestList, Tech unSelectTech){
        // The NA customer (id 0) has no order to release, so it is removed from the tech's turn
        // trackers directly.
        if(unSelectTech.contains(mDatabase.getCustomerModel().getNACustomer(0L))){
            sync.set(false);
            removeNAFromTurnTracker(unSelectTech, isShowGuestList);
            return;
        }
        List<Order> orders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        // The break only leaves the inner loop, so when several of today's TURN orders list this
        // tech, the last one found is kept.
        for (Order order: orders){
            for (Tech tech: order.getSelectingTechs()){
                if(tech.getId().longValue() == unSelectTech.getId().longValue()){
                    this.order = order;
                    break;
                }
            }
        }
        // If no TURN order lists this tech, nothing is started here.
        if(this.order != null && this.order.getStatus() == OrderStatus.TURN) {
            sync.set(false);
            UnServiceOrder unServiceOrder = new UnServiceOrder();
            unServiceOrder.setmReference(this);
            unServiceOrder.setData(isShowGuestList, unSelectTech);
            unServiceOrder.execute(this.order);
        }
    }


    private static class UnServiceOrder extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentMainScreen> mReference;
        private boolean isShowGuestList = false;
        private Tech currentTech = null;
        public void setData(boolean isShowGuestList, Tech tech){
            this.isShowGuestList = isShowGuestList;
            this.currentTech = tech;
        }
        UnServiceOrder setmReference(FragmentMainScreen fragmentMainScreen){
            this.mReference = new WeakReference<>(fragmentMainScreen);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The task holds the fragment weakly, and each step stops if the fragment is gone or
            // not safe to use.
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return false;

            // Only the first order passed is handled.
            Order currentOrder = orders[0];

            currentTech.removeTurnTracker(currentOrder.getCustomer());
            // A tech with no turn trackers left becomes free. An existing available time is kept,
            // so only a tech without one gets the current time.
            if(currentTech.getTurnTrackers().isEmpty()){
                currentTech.setBusy(false);
                if(currentTech.getTimeAvailable() == null){
                    currentTech.setTimeAvailable(new Date());
                }
                currentTech.setEstTimeAvailable(null);
            }else{
                currentTech.setBusy(true);
            }
            // Tech daily data is written locally only while offline.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                fragmentMainScreen.updateTechDaily(currentTech);
            }

            List<Tech> tempList = currentOrder.getSelectingTechs();
            // Removing inside a for-each is only allowed because the loop breaks right after;
            // another iteration would throw ConcurrentModificationException.
            for(Tech t:tempList){
                if(t.getId().longValue() == currentTech.getId().longValue()){
                    tempList.remove(t);
                    break;
                }
            }
            currentOrder.setSelectingTechs(tempList);
            // An order with no selecting techs left goes back to WI, with the current time as its
            // WI time.
            if (tempList.isEmpty()) {
                currentOrder.setStatus(OrderStatus.WI);
                currentOrder.setWiTime(new Date());
            }
            // The order is saved even when other techs still remain on it.
            fragmentMainScreen.mDatabase.getOrderModel().updateOrder(currentOrder);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.hideProcessing();
            if(isShowGuestList){
                fragmentMainScreen.showQuickGuestList(this.currentTech);
            }else{
                // Online, nothing is re-rendered here; offline, the tech list is redrawn from
                // local data.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    fragmentMainScreen.renderTechs();
                }
            }
        }
    }

    private void removeNAFromTurnTracker(Tech unSelectTechNA, boolean isShowGuestList){
        RemoveNATurnTracker removeNATurnTracker = new RemoveNATurnTracker();
        removeNATurnTracker.setmReference(this);
        removeNATurnTracker.setShowGuestList(isShowGuestList);
        removeNATurnTracker.execute(unSelectTechNA);
    }

    private static class RemoveNATurnTracker extends AsyncTask<Tech, Void, Boolean> {
        private WeakReference<FragmentMainScreen> mReference;
        private boolean isShowGuestList = false;
        private Tech currentTech = null;
        public void setShowGuestList(boolean isShowGuestList){
            this.isShowGuestList = isShowGuestList;
        }
        RemoveNATurnTracker setmReference(FragmentMainScreen fragmentMainScreen){
            this.mReference = new WeakReference<>(fragmentMainScreen);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Tech... techs) {
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return false;

             this.currentTech = techs[0];
            // Unlike UnServiceOrder, busy is left unchanged when trackers remain, and the tech
            // daily record is written whether online or not.
            currentTech.removeNaFromTurn();
            if(currentTech.getTurnTrackers().isEmpty()){
                if(currentTech.getTimeAvailable() == null){
                    currentTech.setTimeAvailable(new Date());
                }
                currentTech.setBusy(false);
                currentTech.setEstTimeAvailable(null);
            }
            fragmentMainScreen.updateTechDaily(currentTech);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.hideProcessing();
            if(isShowGuestList){
                fragmentMainScreen.showQuickGuestList(this.currentTech);
            }else{
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    fragmentMainScreen.renderTechs();
                }
            }
        }
    }


    private void updateTechDaily(Tech techModel){
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(techModel.getId(), new Date());
        boolean newRecord = false;
        // A missing record, or one whose id is null or 0, is treated as new and created for
        // today's date and this station's POS id.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(techModel.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
            newRecord = true;
        }
        techDaily.setTurnHistoryList(techModel.getTurnHistoryList());
        techDaily.setAppointments(techModel.getAppointments());
        techDaily.setTurnTrackers(techModel.getTurnTrackers());
        techDaily.setQueued(techModel.getQueued());
        techDaily.setClockin(techModel.getClockin());


        // A busy tech stores the estimated available time, and the record date becomes the tech's
        // start time. A free tech stores the available time. On an existing record, the other
        // field keeps its previous value.
        if(techModel.getBusy()){
            techDaily.setEstTimeAvailable(techModel.getEstTimeAvailable());
            techDaily.setDate(techModel.getStartTime());
        }else{
            techDaily.setTimeAvailable(techModel.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(techModel.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(techModel.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(techModel.getAmountForLastTurn());
        techDaily.setTurn(techModel.getTurn());
        techDaily.setTotal(techModel.getTotalPerDay());
        techDaily.setTip(techModel.getTipPerDay());
        techDaily.setTurnOrder(techModel.getTurnOrder());
        techDaily.setBusy(techModel.getBusy());
        techDaily.setActive(techModel.getActive());
        if (newRecord) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("MAIN", "onResume() renderPaymentElements");
        // Redraws the bill each time the screen comes back, so changes made elsewhere show up.
        renderPaymentElements();
    }

    /**
     * Groups are matched by customer id. Elements of a match are appended without removing
     * duplicates, and unmatched groups are added as they are.
     */
    public void mergeGroups(List<PaymentGroup> paymentGroups){
        for(PaymentGroup paymentGroup : paymentGroups){
            PaymentGroup existedPaymentGroup = contained(paymentGroup);
            if(existedPaymentGroup == null){
                this.paymentGroups.add(paymentGroup);
            }else{
                existedPaymentGroup.getPaymentElements().addAll(paymentGroup.getPaymentElements());
            }
        }
    }

    /**
     * Every group, in both lists, must have a customer, because its id is read without a null
     * check.
     */
    private PaymentGroup contained(PaymentGroup paymentGroup){
        for(PaymentGroup pg: this.paymentGroups){
            if(Objects.equals(pg.getCustomer().getId(), paymentGroup.getCustomer().getId()))
                return pg;
        }
        return null;
    }

    class MenuOnClickListener  implements View.OnClickListener {
        private Button buttonMenu;
        private LayoutInflater inflater;
        private FragmentMainScreen fragmentMainScreen;

        MenuOnClickListener(LayoutInflater inflater, Button buttonMenu, FragmentMainScreen fragmentMainScreen) {
            this.inflater = inflater;
            this.buttonMenu = buttonMenu;
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(View clickedView) {
            if(!sync.get()) {
                sync.set(true);

                PopupMenu popup = new PopupMenu(getContext(),buttonMenu);
                popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());

                reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                MenuItem  cycle_end =  popup.getMenu().findItem(R.id.weekEndProcess);

                if(reportType.equalsIgnoreCase("BI_MONTHLY")) {
                    cycle_end.setTitle("SEMI_MONTHLY Process");
                }else if(reportType.equalsIgnoreCase("MONTHLY")){
                    cycle_end.setTitle("MONTHLY Process");
                }else {
                    cycle_end.setTitle("WEEKLY Process");
                }
                cycle_end.setTitle("CycleEnd Process");

                for(String role : mDatabase.getRoles()) {
                    switch (role) {
                        case "SALON_OWNER":
                            popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                            popup.getMenu().findItem(R.id.promotion).setVisible(true);
                            popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                            if(mDatabase.getStation().isFullGuestList()) {
                                popup.getMenu().findItem(R.id.staffManagement).setVisible(true);
                            }else {
                                popup.getMenu().findItem(R.id.membership).setVisible(true);
                            }

                            popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                            popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                            popup.getMenu().findItem(R.id.report).setVisible(true);
                            popup.getMenu().findItem(R.id.processes).setVisible(true);
                            popup.getMenu().findItem(R.id.reOrderSupply).setVisible(true);
                            if(mDatabase.getStation().isIntegratedPayment()) {
                                popup.getMenu().findItem(R.id.bankCard).setVisible(true);
                            }
                            break;
                        case "RP":
                            popup.getMenu().findItem(R.id.report).setVisible(true);
                            break;
                        case "GS":
                            popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                            break;
                        case "PM":
                            popup.getMenu().findItem(R.id.promotion).setVisible(true);
                            break;
                        case "GC":
                            popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                            break;
                        case "DI":
                            popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                            break;
                        case "FT":
                            popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                            break;
                        case "PC":
                            popup.getMenu().findItem(R.id.processes).setVisible(true);
                            break;
                    }
                }

                popup.setOnMenuItemClickListener(item -> {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if(fragmentManager == null){
                        return false;
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if(item.getItemId() ==  R.id.reOrderSupply) {
                        return true;
                    }

                    if(item.getItemId() ==  R.id.bankCard) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_VOID")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                   .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                       // overridden below to keep the dialog open on a wrong passcode
                                   })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentBankcardVoidCancel();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_VOID");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentBankcardVoidCancel();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        } else {

                            movedFragment = new FragmentBankcardVoidCancel();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();

                        }

                    }

                    if(item.getItemId() ==  R.id.general_setting) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentGeneralSetting();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();

                    }

                    if(item.getItemId() ==  R.id.service_category) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentServiceCategory();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentServiceCategory();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        } else {
                            movedFragment = new FragmentServiceCategory();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.service) {
                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_SERV_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentService();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_SERV_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentService();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        } else {
                            movedFragment = new FragmentService();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.combo) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentCombo();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentCombo();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        } else {
                            movedFragment = new FragmentCombo();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.drink_category) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentDrinkCategory();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentDrinkCategory();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        }
                        else {
                            movedFragment = new FragmentDrinkCategory();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.drink) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();
                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentDrink();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentDrink();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            movedFragment = new FragmentDrink();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.tech) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_TECH_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);

                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentTech();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_TECH_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentTech();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            movedFragment = new FragmentTech();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.promotion) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (mDatabase.getRoles().contains("STANDARD")){
                            showDialog(getContext().getString(R.string.information), getContext().getString(R.string.no_premium_package_message));
                            return true;
                        }
                        movedFragment = new FragmentPromotion();
                        displayHibernationScreen();
                        fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                        fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.giftcard) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentGiftCard();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() == R.id.membership) {
                        showDialog("Information Dialog", getString(R.string.coming_soon));
                        return true;
                    }

                    if(item.getItemId() == R.id.staffManagement) {
                        ClockInClockOutHistoryDialog clockInClockOutHistoryDialog = new ClockInClockOutHistoryDialog();
                        clockInClockOutHistoryDialog.setFragmentMainScreen(FragmentMainScreen.this);
                        FragmentManager ft = getActivity().getSupportFragmentManager();
                        if(ft == null)
                            sync.set(false);
                        clockInClockOutHistoryDialog.show(ft.beginTransaction(), clockInClockOutHistoryDialog.getClass().getSimpleName());
                        clockInClockOutHistoryDialog.setFragmentMainScreen(FragmentMainScreen.this);
                    }

                    if(item.getItemId() ==  R.id.report) {
                            movedFragment = new FragmentReport();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.fixTicket) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentSearchTicket();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.dayEndProcess) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_dayend_dialog, null);

                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());

                        /* title style*/
                        TextView titleTxtView = new TextView(getContext());
                        titleTxtView.setText("DAYEND PROCESS");
                        titleTxtView.setPadding(10, 10, 10, 10);
                        titleTxtView.setGravity(Gravity.CENTER);
                        titleTxtView.setTextColor(Color.WHITE);
                        titleTxtView.setTextSize(24);
                        /* title style*/


                        alertDialogBuilderUserInput.setCustomTitle(titleTxtView);
                        alertDialogBuilderUserInput.setView(mView);

                        final TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
                        final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                        textViewErrorMessage.setVisibility(View.GONE);
                        textView1.setText("Select Date:");
                        final EditText edtGiftCardAmount = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
                        edtGiftCardAmount.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
                        edtGiftCardAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        edtGiftCardAmount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        edtGiftCardAmount.setOnClickListener(view -> {
                            FragmentManager ft = getActivity().getSupportFragmentManager();
                            if(ft == null)
                                return;

                            if (sync.get())
                                return;
                            sync.set(true);

                            AbstractFragment.DatePickerFragment newFragment = new AbstractFragment.DatePickerFragment();
                            newFragment.setFragment(FragmentMainScreen.this);
                            newFragment.setActivity(getActivity());
                            newFragment.setEditText(edtGiftCardAmount);
                            newFragment.setCenter(true);
                            newFragment.show(ft, "");
                        });
                        edtGiftCardAmount.setFocusable(false);
                        edtGiftCardAmount.setShowSoftInputOnFocus(false);
                        edtGiftCardAmount.setFocusableInTouchMode(false);

                        alertDialogBuilderUserInput.setCancelable(false)
                                .setNegativeButton("CANCEL",
                                        (dialogBox, id) -> {
                                            hideSoftKeyboard(edtGiftCardAmount);
                                            dialogBox.cancel();
                                        });

                        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                        final Button btnDayEnd = mView.findViewById(R.id.button1);
                        btnDayEnd.setOnClickListener(v -> {
                            if(!sync.get()) {
                                sync.set(true);

                                String getDate = edtGiftCardAmount.getText().toString();
                                if(!getDate.isEmpty()){
                                    new DayEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(getDate);
                                } else{
                                    sync.set(false);
                                }

                                hideSoftKeyboard(edtGiftCardAmount);
                            }
                            alertDialogAndroid.dismiss();
                        });

                        final Button btnPrintDayEnd = mView.findViewById(R.id.button2);
                        btnPrintDayEnd.setOnClickListener(v -> {
                            if(!sync.get()) {
                                sync.set(true);

                                String getDate = edtGiftCardAmount.getText().toString();
                                if(!getDate.isEmpty()){
                                    new PrintDayEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(getDate);
                                }
                                else{
                                    sync.set(false);
                                }

                                hideSoftKeyboard(edtGiftCardAmount);
                            }
                            alertDialogAndroid.dismiss();
                        });

                        /*
                         * Check for permission
                         */
                        if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView1 = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput1 = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput1.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput1.setView(mView1);
                            TextView txtRequire_passcode = mView1.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView1.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage1 = mView1.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage1.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput1
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid1 = alertDialogBuilderUserInput1.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid1.show();
                            alertDialogAndroid1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    alertDialogAndroid.show();
                                    alertDialogAndroid1.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                alertDialogAndroid.show();
                                                alertDialogAndroid1.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage1.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            alertDialogAndroid.show();
                        }
                    }

                    if(item.getItemId() ==  R.id.weekEndProcess) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_cycle_end_dialog, null);
                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());

                        /* title style*/
                        TextView titleTxtView = new TextView(getContext());
                        titleTxtView.setPadding(10, 10, 10, 10);
                        titleTxtView.setGravity(Gravity.CENTER);
                        titleTxtView.setTextColor(Color.WHITE);
                        titleTxtView.setTextSize(24);
                        /* title style*/

                        alertDialogBuilderUserInput.setCustomTitle(titleTxtView);
                        alertDialogBuilderUserInput.setView(mView);
                        final TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
                        final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                        textViewErrorMessage.setVisibility(View.GONE);

                        final EditText weekEndDate = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
                        final EditText weekEndToDate = (EditText) mView.findViewById(R.id.edtEndDate);

                        String[] data = {"CYCLE - " + reportType, "DATE TO DATE"};

                        Spinner cateSpin = (Spinner) mView.findViewById(R.id.spinnerType);
                        CustomArrayAdapter areaAdapter = new CustomArrayAdapter(getContext(), data).setTextSize(16);
                        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cateSpin.setAdapter(areaAdapter);
                        cateSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (data[position].contains("CYCLE")) {
                                    reportTypeSelected = reportType;
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Date");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;

                                            weekEndToDate.setText(FragmentMainScreen.this.weekEndToDate);
                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));

                                    });
                                }
                                else if(data[position].contains("MONTHLY")) {
                                    reportTypeSelected = "MONTHLY";
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.findViewById(Resources.getSystem().getIdentifier("day","id","android")).setVisibility(View.GONE);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Month");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            FragmentMainScreen.this.weekEndToDate = "";

                                            weekEndToDate.setText((month <= 9 ? "0" : "")+ month + "/" + year + "");
                                            FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/" + "01/" +  year;
                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + DateUtil.getLastDayOfTheMonth(datePicker.getMonth(),datePicker.getYear()) + "/"  + datePicker.getYear();

                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();
                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                                else if(data[position].contains("WEEKLY")) {
                                    weekEndToDate.setVisibility(View.GONE);
                                    reportTypeSelected = "WEEKLY";
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {

                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Week");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            int year = datePicker.getYear();
                                            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                            Date d = DateUtil.getMonday(year,month,day);
                                            Date d_end = DateUtil.getSunday(year,month,day);

                                            FragmentMainScreen.this.weekEndDate = dateFormat.format(d);
                                            FragmentMainScreen.this.weekEndToDate = dateFormat.format(d_end);

                                            weekEndToDate.setText(DateUtil.getWeek(year,month,day) + " - " +  dateFormat.format(d));
                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                                else if(data[position].contains("BI_MONTHLY")) {
                                    reportTypeSelected = "BI_MONTHLY";
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Semi-Monthly");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            day = (day >= 16 ? 16 : 1);

                                            FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/" + (day <= 9 ? "0" : "") + day + "/" +  year;
                                            weekEndToDate.setText(FragmentMainScreen.this.weekEndDate);

                                            day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1,year);


                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day <= 9 ? "0" : "") + day + "/"  + year;

                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        cateSpin.setSelection(0);
                        weekEndToDate.setVisibility(View.GONE);

                        weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        weekEndToDate.setFocusable(false);
                        weekEndToDate.setShowSoftInputOnFocus(false);
                        weekEndToDate.setFocusableInTouchMode(false);
                        weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        weekEndToDate.setOnClickListener(v -> {

                            View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                            DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                            datePicker.setCalendarViewShown(true);
                            datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle("From Date");

                            dialogBuilder.setView(dialogView22);
                            dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                int day = datePicker.getDayOfMonth();
                                int month = datePicker.getMonth();
                                month += 1;
                                int year = datePicker.getYear();

                                FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;

                                weekEndToDate.setText(FragmentMainScreen.this.weekEndToDate );
                            });
                            dialogBuilder.setNegativeButton("CANCEL",
                                    (dialogBox, id) -> {
                                        hideSoftKeyboard(weekEndToDate);
                                        dialogBox.cancel();
                                    });
                            AlertDialog show = dialogBuilder.create();
                            show.show();

                            ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                            View firstChild = linearLayout.getChildAt(0);
                            firstChild.setLayoutParams
                                    (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                            View secondChild = linearLayout.getChildAt(1);
                            secondChild.setLayoutParams
                                    (new LinearLayout.LayoutParams(800,500));

                        });

                        weekEndDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        weekEndDate.setFocusable(false);
                        weekEndDate.setShowSoftInputOnFocus(false);
                        weekEndDate.setFocusableInTouchMode(false);
                        weekEndDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        weekEndDate.setOnClickListener(v -> {

                                String selectedType = cateSpin.getSelectedItem().toString();
                                if(selectedType.contains("BI_MONTHLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Semi-Monthly");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        month += 1;
                                        int year = datePicker2.getYear();

                                        day = (day >= 16 ? 16 : 1);

                                        FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/"  + (day <= 9 ? "0" : "") + day + "/"  + year;
                                        weekEndDate.setText(FragmentMainScreen.this.weekEndDate);

                                        day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1,year);

                                        FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day >= 9 ? "" : "0") + day + "/"  + year;

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);

                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   if(selectedType.contains("MONTHLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.findViewById(Resources.getSystem().getIdentifier("day","id","android")).setVisibility(View.GONE);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Month");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        FragmentMainScreen.this.weekEndDate = (datePicker2.getMonth() <9 ? "0" : "")+ (datePicker2.getMonth()+1) + "/" + "01/" +  datePicker2.getYear();
                                        weekEndDate.setText((datePicker2.getMonth() < 9 ? "0" : "") + (datePicker2.getMonth()+1) + "/"+ datePicker2.getYear()+"");

                                        FragmentMainScreen.this.weekEndToDate = (datePicker2.getMonth() >= 9 ? "" : "0")+ (datePicker2.getMonth()+1) + "/"  + DateUtil.getLastDayOfTheMonth(datePicker2.getMonth(),datePicker2.getYear()) + "/"  + datePicker2.getYear();

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   if(selectedType.contains("WEEKLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Week");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        int year = datePicker2.getYear();
                                        SimpleDateFormat sdf = new SimpleDateFormat("w");

                                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                        Date d = DateUtil.getMonday(year,month,day);
                                        Date d_end = DateUtil.getSunday(year,month,day);

                                        FragmentMainScreen.this.weekEndDate = dateFormat.format(d);
                                        FragmentMainScreen.this.weekEndToDate = dateFormat.format(d_end);

                                        weekEndDate.setText(DateUtil.getWeek(year,month,day) + " - " + dateFormat.format(d));
                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);

                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Date");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        month += 1;
                                        int year = datePicker2.getYear();

                                        FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;
                                        weekEndDate.setText(FragmentMainScreen.this.weekEndDate);

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }

                        });

                        alertDialogBuilderUserInput
                                .setCancelable(false)
                                .setNegativeButton("CANCEL",
                                        (dialogBox, id) -> {
                                            hideSoftKeyboard(weekEndDate);
                                            dialogBox.cancel();
                                        });

                        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

                        final Button btnWeekEnd = mView.findViewById(R.id.button1);
                        btnWeekEnd.setOnClickListener(v -> {
                            if(!FragmentMainScreen.this.weekEndDate.isEmpty() && !sync.get()) {
                                sync.set(true);
                                new WeekEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(FragmentMainScreen.this.weekEndDate,cycle_end.getTitle().toString());
                            }
                            hideSoftKeyboard(weekEndDate);
                            alertDialogAndroid.dismiss();
                        });
                        final Button btnPrintWeekEnd = mView.findViewById(R.id.button2);
                        btnPrintWeekEnd.setOnClickListener(v -> {
                            if(!FragmentMainScreen.this.weekEndDate.isEmpty() && !sync.get()) {
                                sync.set(true);
                                new PrintCycleEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(FragmentMainScreen.this.weekEndDate,cycle_end.getTitle().toString());
                            }
                            hideSoftKeyboard(weekEndDate);
                            alertDialogAndroid.dismiss();
                        });

                        if(reportType.equalsIgnoreCase("BI_MONTHLY")) {
                            titleTxtView.setText("SEMI_MONTHLY PROCESS");
                            textView1.setText("Select SEMI_MONTHLY:");
                            btnWeekEnd.setText("SUBMIT\n"+"Semi_Monthly Process");
                        }else if(reportType.equalsIgnoreCase("MONTHLY")) {
                            titleTxtView.setText("MONTHLY PROCESS");
                            textView1.setText("Select Month:");
                            btnWeekEnd.setText("SUBMIT\n"+"Monthly Process");
                        }else {
                            titleTxtView.setText("WEEKLY PROCESS");
                            textView1.setText("Select Week:");
                            btnWeekEnd.setText("SUBMIT\n"+"Weekly Process");
                        }
                        /*
                         * Check for permission
                         */
                        if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView1 = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput1 = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput1.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput1.setView(mView1);
                            TextView txtRequire_passcode = mView1.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView1.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage1 = mView1.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage1.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput1
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid1 = alertDialogBuilderUserInput1.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid1.show();
                            alertDialogAndroid1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    alertDialogAndroid.show();
                                    alertDialogAndroid1.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                alertDialogAndroid.show();
                                                alertDialogAndroid1.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage1.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            alertDialogAndroid.show();
                        }
                    }

                    if(item.getItemId() ==  R.id.logout) {
                        new android.app.AlertDialog.Builder(getContext())
                                .setTitle("Confirm Logout")
                                .setMessage("Are you sure you want to logout ?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    logOut();
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }

                    return true;
                });

                popup.setOnDismissListener(menu -> sync.set(false));
                popup.show();
            }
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
                            break;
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
                            break;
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
                            break;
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
                            break;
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

    /**
     * Loads one tech's bill report and bills for a date range, then opens FragmentMainScreenDetail
     * with them serialized as JSON. setTech() and setmReference() must be called before execute().
     */
    private static class LoadDetailReport extends AsyncTask<String, Void, TechBillReport> {
        private WeakReference<FragmentMainScreen> mReference;
        private Tech tech;
        private List<TechBill> techBills = new ArrayList<>();

        public LoadDetailReport setTech(Tech tech) {
            this.tech = tech;
            return this;
        }

        LoadDetailReport setmReference(FragmentMainScreen reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected TechBillReport doInBackground(String... params) {
            // params are {techId, from, to}. params[0] must parse as a long.
            String from = params[1];
            String to = params[2];
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                Long techId = Long.valueOf(params[0]);
                TechBillReport report = mMainScreen.mDatabase.getReportModel().getTechBillReport(mMainScreen.mDatabase.getStation().getPosId(),
                        techId, from, to);
                // The bills are looked up by tech.getId(), but the report uses params[0]. Both
                // must name the same tech, or the detail screen mixes two techs.
                techBills = mMainScreen.mDatabase.getTechBillModel().getTechBills(tech.getId(),mMainScreen.mDatabase.getStation().getPosId(),
                        from, to);
                return report;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.showProcessing();
            }
        }

        @Override
        protected void onPostExecute(TechBillReport report) {
            super.onPostExecute(report);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (report != null) {
                    FragmentMainScreenDetail fragmentTechDetail = new FragmentMainScreenDetail();
                    fragmentTechDetail.setParentFragment(mMainScreen);
                    // This is the fragment's own arguments Bundle, not a copy. The "report",
                    // "tech" and "techBills" keys therefore also land in this fragment's
                    // arguments.
                    Bundle bundle = mMainScreen.getArguments();
                    if (bundle == null) bundle = new Bundle();
                    Gson gson = new Gson();
                    String strReport = gson.toJson(report);
                    bundle.putString("report", strReport);
                    String strTech = gson.toJson(tech);
                    bundle.putString("tech", strTech);
                    String strTechBills = gson.toJson(techBills);
                    bundle.putString("techBills", strTechBills);
                    fragmentTechDetail.setArguments(bundle);
                    FragmentManager fm = mMainScreen.getActivity().getSupportFragmentManager();
                    if (fm == null) {
                        mMainScreen.sync.set(false);
                        return;
                    }
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTechDetail.show(fragmentTransaction, FragmentMainScreenDetail.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Reprints the day-end summary and per-tech daily details for the date in params[0]. Nothing
     * is processed. The day-end report covers the single day params[0] to params[0].
     */
    private static class PrintDayEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";
        private WeakReference<FragmentMainScreen> mReference;

        PrintDayEnd(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        PrintDayEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                // Mark the uuid before doing any work, so a repeated request with the same uuid
                // returns null and prints nothing.
                if (mMainScreen.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR PrintDayEnd " + uuid);
                    return null;
                }
                mMainScreen.dayendMap.put(uuid, true);
                // Try one reconnect. If the printer is still down, stop before the report is even
                // fetched.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                DayEndReport dayEndReport = mMainScreen.mDatabase.getReportModel().getDayEndReport(
                        mMainScreen.mDatabase.getStation().getPosId(), params[0], params[0]);
                PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                PrinterUtils.printTechDailyDetails(dayEndReport, params[0], mMainScreen.mDatabase);
                return "DayEnd Summary Printing Completed!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (s != null) {
                    mMainScreen.showMessage(s);
                }
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Reprints the cycle-end summary and tech payouts. params are {fromDate, cycleTitle}, and the
     * end date comes from weekEndToDate. The run is reported as "PRINT ERROR" unless both prints
     * return true.
     */
    private static class PrintCycleEnd extends AsyncTask<String, Void, String> {
        private String uuid = "";
        String cycleTitle = "";
        private WeakReference<FragmentMainScreen> mReference;

        PrintCycleEnd(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        PrintCycleEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (mMainScreen.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }
                mMainScreen.cycleEndMap.put(uuid, true);
                mMainScreen.weekEndDate = "";
                String fromDate = params[0];
                cycleTitle = params[1];
                String commissionCycle = mMainScreen.mDatabase
                        .getGeneralSettingModel()
                        .getCommissionSetting().getCycle();
                // Cycle label passed to the printer. If reportTypeSelected contains "DATE", it is
                // passed through as is. BI_MONTHLY maps to SEMI_MONTHLY, and any other value
                // except MONTHLY maps to WEEKLY. reportTypeSelected must be non-null, and so must
                // the commission cycle whenever the report type lacks "DATE".
                String cycle = "MONTHLY";
                if (mMainScreen.reportTypeSelected.contains("DATE")) {
                    cycle = mMainScreen.reportTypeSelected;
                } else if (commissionCycle.equalsIgnoreCase("BI_MONTHLY")) {
                    cycle = "SEMI_MONTHLY";
                } else if (!commissionCycle.equalsIgnoreCase("MONTHLY")) {
                    cycle = "WEEKLY";
                    // Bi-weekly adds 7 days to the stored end date and saves it back into the
                    // field. With a to-date on the 7th, the report runs through the 14th. Each run
                    // moves the field another week.
                    if (mMainScreen.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()) {
                        Date toDate = DateUtil.formatStringToDate(mMainScreen.weekEndToDate, "MM/dd/yyyy");
                        toDate = DateUtil.getFutureDay(toDate, 7);
                        mMainScreen.weekEndToDate = DateUtil.formatDate(toDate, "MM/dd/yyyy");
                    }
                }

                // The report is fetched before the printer check, so the query runs even when
                // printing is then refused.
                CycleEndReport cycleEndReport = mMainScreen.mDatabase.getReportModel().getCycleEndReport(
                        mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                );
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                if (!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                boolean isPrintSummary = PrinterUtils.printCycleEndSummary(cycle, mMainScreen.mDatabase.getStation().getName(),
                        fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                // The payout part is printed only after the summary prints successfully.
                if (isPrintSummary) {
                    boolean isPrintTechPayout = PrinterUtils.printCycleEndTechPayout(mMainScreen.mDatabase,
                            mMainScreen.mDatabase.getStation().getName(), fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    if (isPrintTechPayout) {
                        return cycleTitle + " summary print completed!";
                    }
                }
                return "PRINT ERROR";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (s == null) {
                    mMainScreen.sync.set(false);
                    return;
                }
                mMainScreen.showMessage(s);
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Runs the day end for the date in params[0]. It prints the summary when the setting asks for
     * it, then a slip for each qualifying tech, then processes the day in the database. A
     * duplicate uuid returns null.
     */
    private static class DayEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";
        private WeakReference<FragmentMainScreen> mReference;

        DayEndProcess(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        DayEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                // A null result lets onPostExecute skip clearing requests and the message, while
                // still releasing sync.
                if (mMainScreen.dayendMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR DayEndProcess " + uuid);
                    return null;
                }
                mMainScreen.dayendMap.put(uuid, true);
                DayEndReport dayEndReport = mMainScreen.mDatabase.getReportModel().
                        getDayEndReport(mMainScreen.mDatabase.getStation().getPosId(), params[0], params[0]);
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                // The reconnect result is not checked. Printing is attempted anyway, and the day
                // end is processed below whatever the printer state.
                if (mMainScreen.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isPrintSummary()) {
                    PrinterUtils.printDayEndSummary(dayEndReport, params[0]);
                    PrinterUtils.printTechDailyDetails(dayEndReport, params[0], mMainScreen.mDatabase);
                }
                // Only techs found by nick that are ACTIVATED and want a summary or a detail slip
                // get a printout.
                for (RevenueDetail revenueDetail: dayEndReport.getRevenueDetails()) {
                    Tech tech = mMainScreen.mDatabase.getTechModel().findTechByNick(revenueDetail.getTechNick());
                    if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.isPrintSummary() || tech.isPrintDetail())) {
                        PrinterUtils.printDayEndSummaryDetail(revenueDetail, tech, params[0]);
                    }
                }
                return mMainScreen.mDatabase.getReportModel().processDayEnd(mMainScreen.mDatabase.getStation().getPosId(), params[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                // Only a true result clears all payment requests and reports completion.
                if (Boolean.TRUE.equals(aBoolean)) {
                    mMainScreen.clearAllPaymentRequest();
                    mMainScreen.showMessage("DayEnd Process run completed!");
                } else if (aBoolean != null) {
                    mMainScreen.showMessage("DayEnd Process run failed!");
                }
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Runs the cycle end from params[0] to weekEndToDate, with params[1] as the title used in the
     * message. Printing is skipped entirely if the printer is not already connected.
     * processWeekEnd runs either way.
     */
    private static class WeekEndProcess extends AsyncTask<String, Void, Boolean> {
        private String uuid = "";
        String cycleTitle = "";
        private WeakReference<FragmentMainScreen> mReference;

        WeekEndProcess(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }
        WeekEndProcess setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (mMainScreen.cycleEndMap.containsKey(uuid)) {
                    Log.i("MAIN", "DUP FOR WeekEndProcess " + uuid);
                    return null;
                }
                mMainScreen.cycleEndMap.put(uuid, true);
                mMainScreen.weekEndDate = "";
                String fromDate = params[0];
                cycleTitle = params[1];

                // There is no reconnect before this check. A disconnected printer skips every
                // print for this run, but not the processing.
                if (PrinterFactory.checkConnection()) {
                    String commissionCycle = mMainScreen.mDatabase
                            .getGeneralSettingModel()
                            .getCommissionSetting().getCycle();
                    String cycle = "MONTHLY";
                    if (mMainScreen.reportTypeSelected.contains("DATE")) {
                        cycle = mMainScreen.reportTypeSelected;
                    } else if (commissionCycle.equalsIgnoreCase("BI_MONTHLY")) {
                        cycle = "SEMI_MONTHLY";
                    } else if (!commissionCycle.equalsIgnoreCase("MONTHLY")) {
                        cycle = "WEEKLY";
                        if (mMainScreen.mDatabase.getGeneralSettingModel().getWeekEndProcessSetting().getBiWeeklyCycle()) {
                            Date toDate = DateUtil.formatStringToDate(mMainScreen.weekEndToDate, "MM/dd/yyyy");
                            toDate = DateUtil.getFutureDay(toDate, 7);
                            mMainScreen.weekEndToDate = DateUtil.formatDate(toDate, "MM/dd/yyyy");
                        }
                    }

                    CycleEndReport cycleEndReport = mMainScreen.mDatabase.getReportModel().getCycleEndReport(
                            mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                    );
                    PrinterUtils.printCycleEndSummary(cycle, mMainScreen.mDatabase.getStation().getName(),
                            fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    PrinterUtils.printCycleEndTechPayout(mMainScreen.mDatabase,
                            mMainScreen.mDatabase.getStation().getName(), fromDate, mMainScreen.weekEndToDate, cycleEndReport);
                    for (TechPayoutDetail detail : cycleEndReport.getTechPayoutDetails()) {
                        Tech tech = mMainScreen.mDatabase.getTechModel().findTechByNick(detail.getTechNick());
                        // A payout receipt goes only to ACTIVATED TECH or BOTH techs that opted
                        // for a cycle-end summary. It is printed only when they have a positive
                        // payout total.
                        if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && tech.isPrintCycleEndSummary() &&
                                (tech.getTechType() == Tech.TechType.TECH || tech.getTechType() == Tech.TechType.BOTH)) {

                            TechBillReport techBillReport = mMainScreen.mDatabase.getReportModel().getTechBillReportDaily(mMainScreen.mDatabase.getStation().getPosId(),
                                    detail.getTechId(), fromDate, mMainScreen.weekEndToDate);
                            // Print failures are caught per tech, so one failed receipt does not
                            // stop the loop or the processing that follows.
                            if (detail.getTotalPayouts() > 0) {
                                try {
                                    PrinterUtils.printTechPayoutReceipt(PrinterFactory.getPrinterConnection(), detail, techBillReport);
                                } catch (Exception xe) {
                                    xe.printStackTrace();
                                }
                            }
                        }
                        // Time logs print for ACTIVATED staff-type techs that have at least one
                        // time-log entry. Errors are caught separately from the payout receipt.
                        try {
                            if (null != tech && tech.getUserStatus() == UserStatus.ACTIVATED && (tech.getSalonStaff() || tech.getDisplayStaff() ||
                                    tech.getTechType() == Tech.TechType.STAFF || tech.getTechType() == Tech.TechType.BOTH) &&
                                    detail.getTimeLogReport() != null && detail
                                    .getTimeLogReport() != null && detail.getTimeLogReport()
                                    .getTimeLogDetails().size() > 0) {
                                PrinterUtils.printTechTimeLogs(PrinterFactory.getPrinterConnection(), detail);
                            }
                        } catch (Exception xe) {
                            xe.printStackTrace();
                        }
                    }
                }

                // The cycle is processed in the database after printing. The reconnect below
                // happens only afterwards.
                boolean status = mMainScreen.mDatabase.getReportModel().processWeekEnd(
                        mMainScreen.mDatabase.getStation().getPosId(), fromDate, mMainScreen.weekEndToDate
                );
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(mMainScreen.getContext());
                }
                return status;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (Boolean.TRUE.equals(aBoolean)) {
                    mMainScreen.showMessage(cycleTitle + " run completed!");
                } else if (aBoolean != null) {
                    mMainScreen.showMessage(cycleTitle + " run failed!");
                }
                mMainScreen.sync.set(false);
            }
        }
    }

    /**
     * Saves a payment request in the background. isAdded decides which lock is released
     * afterwards: the fragment's sync, or the adapter's.
     */
    private static class MakePaymentRequest extends AsyncTask<PaymentRequest, Void, PaymentRequest> {

        boolean isAdded = false;
        private WeakReference<FragmentMainScreen> mReference;

        MakePaymentRequest(FragmentMainScreen mainScreen) {
            mReference = new WeakReference<>(mainScreen);
        }

        public boolean isAdded() {
            return isAdded;
        }

        void setAdded(boolean added) {
            isAdded = added;
        }

        @Override
        protected void onPreExecute() {
            if (mReference.get() != null) {
                mReference.get().showProcessing();
            }
        }

        @Override
        protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                PaymentRequest paymentRequest = paymentRequests[0];
                // A PROCESSING station request with loaded data is stored as CANCELLED. The
                // in-memory object is then set back to PROCESSING, so the returned request still
                // reads PROCESSING.
                if (paymentRequest.getStatus().name().equals(PaymentRequestStatus.PROCESSING.name()) &&
                        paymentRequest.getType() == PaymentRequestType.STATION && paymentRequest.isLoadedData()) {
                    paymentRequest.setStatus(PaymentRequestStatus.CANCELLED);
                    mMainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequest, mMainScreen.mDatabase.getStation().getPosId());
                    paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
                } else {
                    mMainScreen.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequest, mMainScreen.mDatabase.getStation().getPosId());
                }

                // A new PROCESSING request with no loaded data takes a fresh bill number.
                if (!paymentRequest.isLoadedData() && paymentRequest.getStatus() != null &&
                        paymentRequest.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                    mMainScreen.billNumber = mMainScreen.generateBillNo();
                }

                // If the request carries the bill number currently held by the bill model, both
                // that number and the local one are cleared. getBilNumberOnTablet() must be
                // non-null.
                if (paymentRequest.getBilNumberOnTablet().equalsIgnoreCase(mMainScreen.mDatabase.getBillModel().billNo)) {
                    mMainScreen.billNumber = "";
                    mMainScreen.mDatabase.getBillModel().billNo = null;
                }
                return paymentRequest;
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentRequest paymentRequest) {
            FragmentMainScreen mMainScreen = mReference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                if (paymentRequest == null) {
                    mMainScreen.sync.set(false);
                    return;
                }
                mMainScreen.hideProcessing();
                mMainScreen.clearBill();
                mMainScreen.selectingPaymentRequest = null;
                mMainScreen.renderPaymentElements();
                cancel(true);
                if (isAdded) {
                    mMainScreen.sync.set(false);
                } else if (mMainScreen.paymentRequestAdapter != null) {
                        mMainScreen.paymentRequestAdapter.sync.set(false);
                }
            }
        }
    }

	private static class DetectCustomer extends AsyncTask<PaymentElement, Void, PaymentElement> {
        private WeakReference<FragmentMainScreen> reference;

        DetectCustomer(FragmentMainScreen mainScreen) {
            this.reference = new WeakReference<>(mainScreen);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showProcessing();
            }
        }

        @Override
        protected PaymentElement doInBackground(PaymentElement... paymentElements) {
            FragmentMainScreen mMainScreen = reference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                return mMainScreen.detectCustomer(paymentElements[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PaymentElement paymentElement) {
            FragmentMainScreen mMainScreen = reference.get();
            if (mMainScreen != null && mMainScreen.isSafe()) {
                mMainScreen.hideProcessing();
                if (paymentElement == null) return;
                    super.onPostExecute(paymentElement);
                    // A single payment element whose tech is a known customer opens the select
                    // dialog. Otherwise the list is redrawn and the combo dialog may be offered.
                    if (mMainScreen.paymentGroup.getPaymentElements().size() == 1 &&
                            mMainScreen.containCust(paymentElement.getTech())) {
                        mMainScreen.renderSelectDialog(paymentElement);
                    } else {
                        mMainScreen.renderPaymentElements();
                        mMainScreen.check2showComboDialog();
                    }
                }
            }
        }




}
